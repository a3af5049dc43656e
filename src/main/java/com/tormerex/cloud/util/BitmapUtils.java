/*
 * Prepares images for upload and display. Photo files are decoded scaled so the shorter side lands
 * near 720 px and turned upright from EXIF. One or two lines of text can be stamped on a
 * translucent band near the top, and the result is written to the temp or per-user directory or to
 * a byte array. Camera and crop requests are started for a result after a temp path is generated,
 * and that path is returned so the caller can read the output later. Lazily built Universal Image
 * Loader option sets are cached in static fields and reused across calls.
 */
package com.tormerex.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.media.picker.model.GenericFileProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import static com.tormerex.cloud.config.StoragePaths.ossDir;
import static com.tormerex.cloud.config.StoragePaths.tempDir;

/**
 * Bitmap 工具类，用于裁剪图片，保存图片，压缩图片，加载图片，加载特效显示图片等操作
 */
public class BitmapUtils {

	/**
	 * Default format offered to callers; WEBP maps to the .webp extension in getImageExtension.
	 */
	public static final CompressFormat defaultFormat = CompressFormat.WEBP;

	// 压缩时短边的基准尺寸
	private static final int IMAGE_MAX_SIZE = 720;

	// 水印布局尺寸
	private static final int waterSpaceWidth = 30;
	private static final int waterLineWidth = 4;
	private static final int waterLineSpace = 8;
	private static final int waterMargin = 16;
	private static final int waterTextSize = 36;
	/**
	 * Fields ending in 1 are used by addTwoLineWatermark in place of the plain ones used by
	 * addWatermark; the remaining sizes are shared by both.
	 */
	private static final int waterTextSize1 = 24;
	private static final int waterTextSpace = 12;
	private static final int waterTextSpace1 = 2;
	private static final int waterTextHeight = 6;
	private static final int waterTextHeight1 = 1;
	private static final int waterBottomSpace = 4;
	private static final int waterBottomLineWidth = 4;

	/**
	 * 画字
	 * @param bitmap
	 * @param text 文字
	 * @param position 绘制位置
	 * @param textColor 文字颜色
	 * @return
	 *
	 */
	public static Bitmap drawText(Context context, Bitmap bitmap, String text, PointF position, int textColor) {
		// Draws on a mutable copy because a Canvas needs a mutable bitmap, so the source is left
		// untouched; a null config falls back to ARGB_8888.
		Config config = bitmap.getConfig();
		if (config == null)
			config = Config.ARGB_8888;
		Bitmap watermarkBitmap = bitmap.copy(config, true);

		Canvas canvas = new Canvas(watermarkBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		int textSize = 30;
		int color = textColor;
		Typeface typeface = Typeface.DEFAULT_BOLD;
		paint.setColor(color);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		// 水印文字大小
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		
		
		// position is the left end of the text baseline, since the paint is LEFT-aligned and
		// drawText takes a baseline y.
		canvas.drawText(text, position.x, position.y, paint);
		return watermarkBitmap;
	}
	
	/**
	 * Same as startCamera, but the result goes to the fragment's onActivityResult. The returned
	 * path is where the camera app writes the photo; null means storage is not mounted or starting
	 * failed, after a toast.
	 */
	public static String startCameraFromFragment(androidx.fragment.app.Fragment fragment, int requestCode, CompressFormat format) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = createTempFilePath(format);
				fragment.startActivityForResult(createCameraIntent(path), requestCode);
				return path;
			} else {
				ToastUtil.show("内存卡不存在");
			}
		} catch (Exception e) {
			ToastUtil.show("启动相机失败");
		}
		return null;
	}

	/**
	 * Works in two passes: the first reads only the size, the second decodes with a sample factor
	 * chosen from the shorter side. The result is then rotated upright from the EXIF orientation.
	 */
	public static Bitmap decodeSampledBitmap(String path) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int degress = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degress = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degress = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degress = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogManager.debug("compressImageSize1-------------------" + options.outWidth + " " + options.outHeight);
		float maxSize = IMAGE_MAX_SIZE;
		int t = Math.min(options.outWidth, options.outHeight);
		// n is the shorter side in units of 720; for a 3000x4000 photo, n = 3000/720 ≈ 4.17.
		float n = t / maxSize;

		// Below 1.5 times the base (a shorter side under 1080 px) the image decodes at full size.
		// An unreadable file gives a non-positive size and also lands here.
		if (n < 1.5F){
			options.inSampleSize = 1;
		} else {
			// The intervals (1,3], (3,5], (5,7] and so on cover every n ≥ 1.5, so the loop ends.
			// For n ≈ 4.17, a = 1 fails and a = 2 holds (3 < 4.17 ≤ 5), giving inSampleSize 4 and
			// a shorter side near 750.
			int a = 1;
			// 找到使 2a-1 < n <= 2a+1 的最小 a
			while (!(n > 2 * a - 1 && n <= 2 * a + 1)) {
				a++;
			}
			int inSampleSize = 2 * a;
			options.inSampleSize = inSampleSize;
		}
		// Returns null when the file cannot be decoded, and the rotation step is then skipped.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		if (bitmap != null && degress != 0) {
			Bitmap rotateBitmap = rotateBitmap(bitmap, degress);
			// Bitmap.createBitmap may hand back the same object, so the source is recycled only
			// when a distinct rotated copy came back.
			if (bitmap != rotateBitmap) {
				bitmap.recycle();
				bitmap = rotateBitmap;
			}
		}
		return bitmap;
	}

	/**
	 * Returns a rotated bitmap; createBitmap with a matrix sizes the output to the rotated bounds,
	 * so a 90° turn swaps width and height. The filter flag smooths resampling.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.postRotate(degress);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	/**
	 * 读取图片EXIF中的旋转角度
	 * @param path 图片路径
	 * @return 旋转角度
	 */
	private static int readExifRotation(String path) {
		// Uses the same orientation mapping as decodeSampledBitmap. Flipped or transposed
		// orientations, a missing tag or an unreadable file all give 0.
		int degress = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degress = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degress = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degress = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degress;
	}

	/**
	 * 添加水印，注意，并不考虑bitmap的ARGB_8888，默认RGB_565
	 * @param bitmap
	 * @param markerName
	 * @return
	 */
	public static Bitmap addWatermark(Bitmap bitmap, String markerName) {
		// Returns a mutable copy with the band drawn and leaves the input unchanged, so the caller
		// still owns and must recycle it; null input gives null.
		if (bitmap != null) {
			Bitmap watermarkBitmap = null;
			// 水印样式
			Config config = bitmap.getConfig();
			if (config == null)
				config = Config.RGB_565;
			watermarkBitmap = bitmap.copy(config, true);

			Canvas canvas = new Canvas(watermarkBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The first strip is a 4 px line at y 30–34; #99ffffff is white at about 60% opacity,
			// and the same paint fills every band rectangle.
			Rect filltRect = new Rect(0, waterSpaceWidth, watermarkBitmap.getWidth(), waterSpaceWidth + waterLineWidth);
			int backColor = Color.parseColor("#99ffffff");
			paint.setColor(backColor);
			canvas.drawRect(filltRect, paint);
			// 水印文字
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(waterTextSize);
			textPaint.setAntiAlias(true);
			// 设置水印文字的宽度
			StaticLayout textLayout = new StaticLayout(markerName, textPaint, watermarkBitmap.getWidth() - 2 * waterMargin, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			// The text box starts 4 px below the strip (y 38) and is the wrapped text's height
			// plus 12 tall. For 42 px of text it spans 38–92, and filltRect2 below it then spans
			// 96–100.
			Rect filltRect1 = new Rect(0, waterSpaceWidth + waterLineSpace, watermarkBitmap.getWidth(), waterSpaceWidth + waterLineSpace + textLayout.getHeight() + waterTextSpace);
			Rect filltRect2 = new Rect(0, filltRect1.bottom + waterBottomSpace, watermarkBitmap.getWidth(), filltRect1.bottom + waterBottomSpace + waterBottomLineWidth);

			canvas.drawRect(filltRect1, paint);
			canvas.drawRect(filltRect2, paint);
			// 绘制文字
			canvas.save();
			// 偏移到背景框内
			canvas.translate(waterMargin, filltRect1.top + waterTextHeight);
			// 将文字写在canvas上
			textLayout.draw(canvas);
			canvas.restore();
			return watermarkBitmap;
		}
		return null;
	}
	
	/**
	 * Two-line variant at 24 px text and 0.5 line spacing. The box height is twice the first
	 * layout's height plus 2, so the second text's own height is not measured. The input is not
	 * recycled, and null gives null.
	 */
	public static Bitmap addTwoLineWatermark(Bitmap bitmap,String markerName1,String markerName2){
		if (bitmap != null) {
			Bitmap watermarkBitmap = null;
			// 水印样式
			Config config = bitmap.getConfig();
			if (config == null)
				config = Config.RGB_565;
			watermarkBitmap = bitmap.copy(config, true);

			Canvas canvas = new Canvas(watermarkBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Rect filltRect = new Rect(0, waterSpaceWidth, watermarkBitmap.getWidth(), waterSpaceWidth + waterLineWidth);
			int backColor = Color.parseColor("#99ffffff");
			paint.setColor(backColor);
			canvas.drawRect(filltRect, paint);
			// 水印文字
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(waterTextSize1);
			textPaint.setAntiAlias(true);
			// 设置水印文字的宽度
			StaticLayout textLayout1 = new StaticLayout(markerName1, textPaint, watermarkBitmap.getWidth() - 2 * waterMargin, Layout.Alignment.ALIGN_NORMAL, 0.5F, 0.0F, true);
			Rect filltRect1 = new Rect(0, waterSpaceWidth + waterLineSpace, watermarkBitmap.getWidth(), waterSpaceWidth + waterLineSpace + textLayout1.getHeight()*2 + waterTextSpace1);
			StaticLayout textLayout2 = new StaticLayout(markerName2, textPaint, watermarkBitmap.getWidth() - 2 * waterMargin, Layout.Alignment.ALIGN_NORMAL, 0.5F, 0.0F, true);
			Rect filltRect2 = new Rect(0, filltRect1.bottom + waterBottomSpace, watermarkBitmap.getWidth(), filltRect1.bottom + waterBottomSpace + waterBottomLineWidth);

			canvas.drawRect(filltRect1, paint);
			canvas.drawRect(filltRect2, paint);
			// 绘制文字
			canvas.save();
			// 偏移到背景框内
			canvas.translate(waterMargin, filltRect1.top + waterTextHeight1);
			// 将文字写在canvas上
			textLayout1.draw(canvas);
			// Moves down by the first layout's height less 2, so the second text starts 2 px above
			// where the first ended.
			canvas.translate(0, textLayout1.getHeight() - 2);
			textLayout2.draw(canvas);
			canvas.restore();
			return watermarkBitmap;
		}
		return null;
	}


	/**
	 * 压缩图片添加水印文字，并返回bitmap
	 * @param filePath
	 * @param markerName
	 * @return
	 */
	public static Bitmap compressWithWatermark(String filePath, String markerName) {
		// Decodes downsampled and upright, then recycles the decoded bitmap once addWatermark has
		// copied it; returns null when the file cannot be decoded.
		LogManager.warn("压缩图片添加水印返回Bitmap  text="+markerName);
		Bitmap bitmap = decodeSampledBitmap(filePath);
		if (bitmap != null) {
			Bitmap filter = addWatermark(bitmap, markerName);
			bitmap.recycle();
			bitmap = filter;
		}
		return bitmap;
	}
	
	/**
	 * 压缩图片添加水印文字，并返回bitmap
	 * @param filePath
	 * @param markerName1
	 * @param markerName2 第二行
	 * @return
	 */
	public static Bitmap compressWithTwoLineWatermark(String filePath, String markerName1, String markerName2) {
		LogManager.warn("压缩图片添加水印返回Bitmap  text="+markerName1+" text2="+markerName2);
		Bitmap bitmap = decodeSampledBitmap(filePath);
		if (bitmap != null) {
			Bitmap filter = null;
			// A null or empty second line falls back to the single-line layout at the larger 36 px
			// size.
			if (!TextUtils.isEmpty(markerName2)) {
				filter = addTwoLineWatermark(bitmap, markerName1, markerName2);
			} else {
				filter = addWatermark(bitmap, markerName1);
			}
			bitmap.recycle();
			bitmap = filter;
		}
		return bitmap;
	}

	/**
	 * Ensures tempDir exists before asking FileUtils for a .jpg path; synchronized on the class
	 * like the other path builders.
	 */
	public static synchronized String createJpegPath() {
		File file = new File(tempDir);
		if(!file.exists()){
			file.mkdirs();
		}
		return FileUtils.createTempFilePath(".jpg");
	}

	/**
	 * Android打开相机
	 * @param activity
	 * @param requestCode
	 * @return
	 */
	public static String startCamera(Activity activity, int requestCode, CompressFormat format) {
		// Returns the path the camera app will write to, which the caller keeps to read the photo
		// in onActivityResult. It returns null, after a toast, when storage is not mounted or
		// starting fails.
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = createTempFilePath(format);
				activity.startActivityForResult(createCameraIntent(path), requestCode);
				return path;
			} else {
				ToastUtil.show("内存卡不存在");
			}
		} catch (Exception e) {
			ToastUtil.show("启动相机失败");
		}
		return null;
	}

	/**
	 * 创建一个裁剪图片的Intent
	 * @param uri 原图片uri
	 * @param outuri 裁剪结果保存uri
	 * @param aspectX 裁剪图片宽高比例
	 * @param aspectY 裁剪图片宽高比例
	 * @return
	 */
	private static Intent createCropIntent(Uri uri, Uri outuri, int aspectX, int aspectY, boolean specifySize, int outputX, int outputY, CompressFormat format) {
		// Targets the system crop action by name. With return-data set to false the cropper writes
		// to outuri instead of putting pixels in the result Intent, and the URI grant flags let it
		// read the source and write the output.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);

		// Without specifySize, outputX and outputY are not sent, and the output size is left to
		// the cropper.
		if (specifySize) {
			intent.putExtra("scale", "true");
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}

		intent.putExtra("return-data", false); // return-data : set false
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		// toString gives the enum constant name, such as WEBP.
		intent.putExtra("outputFormat", format.toString());
		intent.putExtra("noFaceDetection", true); // 关闭人脸检测
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/**
	 * 启动裁剪图片
	 * @param activity
	 * @param from 原图片uri
	 * @param requestCode
	 * @param aspectX 裁剪图片宽高比例
	 * @param aspectY 裁剪图片宽高比例
	 * @param format 裁剪后的图片格式
	 * @return
	 */
	public static String startCrop(Activity activity, Uri from, int requestCode, int aspectX, int aspectY, CompressFormat format) {
		// Delegates with no fixed output size, so the zero sizes are never sent.
		return startCropWithOptions(activity, from, requestCode, aspectX, aspectY, false, 0, 0, format);
	}

	public static String startCropWithOptions(Activity activity, Uri from, int requestCode, int aspectX, int aspectY, boolean specifySize, int outputX, int outputY, CompressFormat format) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = createTempFilePath(format);
				File file = new File(path);
				Uri uri = Uri.fromFile(file);
				activity.startActivityForResult(createCropIntent(from, uri, aspectX, aspectY, specifySize, outputX, outputY, format), requestCode);
				return path;
			} else {
				ToastUtil.show("内存卡不存在");
			}
		} catch (Exception e) {
			ToastUtil.show("图片裁剪失败");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据格式生成后缀名
	 * @param format
	 * @return
	 */
	public synchronized static String getImageExtension(CompressFormat format) {
		String extension;
		// PNG and WEBP get their own extensions; JPEG and any other format get .jpg.
		switch (format){
			case PNG:
				extension = ".png";
				break;
			case WEBP:
				extension = ".webp";
				break;
			default:
				extension = ".jpg";
				break;
		}
		return extension;
	}

	/**
	 * 生成指定格式的临时图片路径
	 * @param format
	 * @return
	 */
	public synchronized static String createTempFilePath(CompressFormat format){
		// Creates tempDir if needed so the file can later be created inside it.
		File file = new File(tempDir);
		if(!file.exists()){
			file.mkdirs();
		}
		// The name is the current millisecond time, kept unique by FileUtils.createTempFilePath.
		return FileUtils.createTempFilePath(getImageExtension(format));
	}

	/**
	 * 在用户图片目录下生成指定格式的图片路径
	 * @param userId 用户id
	 * @param format 图片格式
	 * @return
	 */
	public synchronized static String createUserImagePath(String userId,CompressFormat format){
		// The file name is the current best time in milliseconds plus the extension, such as
		// <userDir>/<millis>.webp; clearExpiredCache reads that number back to judge the file's
		// age.
		String userTempDir = getUserImageDir(userId);
		File file = new File(userTempDir);
		if(!file.exists()){
			file.mkdirs();
		}
		return userTempDir+"/"+TimeManager.getInstance().getBestTime()+ getImageExtension(format);
	}

	public synchronized static String getUserImageDir(String userId){
		// Null or empty ids share the "0" directory; the id is appended to ossDir with no
		// separator added here.
		if (TextUtils.isEmpty(userId)) {
			userId = "0";
		}
		return ossDir + userId;
	}

	/**
	 * 保存Bitmap到临时文件目录
	 * @param bitmap 图片bitmap
	 * @param format 图片格式
	 * @param quality 图片质量
	 * @param recycle 是否回收图片
	 * @return
	 */
	public static String saveBitmapToTempFile(Bitmap bitmap, CompressFormat format, int quality, boolean recycle) {
		// Returns the new temp path, or null when writing failed; with recycle true the bitmap is
		// recycled even on failure.
		String path = BitmapUtils.createTempFilePath(format);
		if(writeBitmapToFile(bitmap,format,quality,recycle,path)){
			return path;
		} else {
			return null;
		}
	}
	
	/**
	 * bitmap添加水印文字,并保存为临时文件
	 * @param srcBitmap
	 * @param quality
	 * @param text
	 * @return
	 */
	public static String compressBitmapWithWatermark(Bitmap srcBitmap, CompressFormat format,int quality, String text){
		// srcBitmap stays owned by the caller; only the watermarked copy is recycled after
		// writing. Returns null when the source is null or the write fails.
		if (srcBitmap != null ){
			Bitmap bitmap = addWatermark(srcBitmap, text);
			if (bitmap != null) {
				String path = BitmapUtils.createTempFilePath(format);
				return writeBitmapToFile(bitmap, format, quality, true,path)?path:null;
			}
		}
		return null;
	}
	
	/**
	 * 压缩图片，同时添加水印，并保存为临时文件
	 * @param path 图片路径
	 * @param format 图片格式
	 * @param quality 图片质量
	 * @param text 水印文字
	 * @return
	 */
	public static String compressFileWithWatermarkToCache(String path, CompressFormat format,int quality,String text) {
		// Decodes downsampled and EXIF-rotated; a null decode passes through
		// compressBitmapWithWatermark and null is returned.
		Bitmap compressBitmap = decodeSampledBitmap(path);// 压缩图片
		String pathString = compressBitmapWithWatermark(compressBitmap, format, quality, text);
		if (compressBitmap != null)
			compressBitmap.recycle();// 回收图片
		return pathString;
	}

	/**
	 * 加载图片，同时添加水印，并保存为临时文件
	 * @param path 图片路径
	 * @param format 目标格式
	 * @param quality 质量
	 * @param text 水印字符串
	 * @return
	 */
	public static String compressFileWithWatermark(String path, CompressFormat format, int quality, String text) {
		// Decodes at full resolution and ignores EXIF rotation, unlike
		// compressFileWithWatermarkToCache.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			String result = compressBitmapWithWatermark(bitmap, format, quality, text);
			bitmap.recycle();
			return result;
		}
		return null;
	}

	//十二小时
	private static final long CACHE_EXPIRE_TIME = 1000 * 60 *60 *12;
	/**
	 * 删除用户图片目录中过期的文件
	 * @param userId 用户id
	 */
	public synchronized static void clearExpiredCache(String userId) {
		// Deletes each file whose name-derived time, read by FileUtils.parseNumberSegment, is more
		// than 12 hours (1000·60·60·12 = 43,200,000 ms) before now. The product is computed in int
		// and fits well below 2^31.
		File file = new File(getUserImageDir(userId));
		if(file.exists()){
			final long now = TimeManager.getInstance().getBestTime();
			File[] files = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					long time = FileUtils.parseNumberSegment(filename);
					return (now - time) > CACHE_EXPIRE_TIME;
				}
			});
			for(File del:files){
				del.delete();
			}
		}
	}
	/**
	 * 压缩图片文件,默认标准压缩大小为720px
	 * @param path 文件路径
	 * @param format 保存的图片格式
	 * @param quality 图片质量
	 * @return 保存成功的文件路径
	 */
	public static String saveCompressedFile(String path,CompressFormat format,int quality){
		// If decoding fails, the null bitmap reaches writeBitmapToFile, where compress throws
		// inside the try, so this returns null.
		return saveBitmapToTempFile(decodeSampledBitmap(path),format,quality, true);
	}

	/**
	 * Bitmap写入指定的文件路径
	 * @param bitmap
	 * @param format 格式
	 * @param quality 质量
	 * @param recycle 是否回收图片
	 * @param path 指定的路径
	 * @return
	 */
	public static boolean writeBitmapToFile(Bitmap bitmap, CompressFormat format, int quality, boolean recycle, String path) {
		// Replaces any existing file. Failures creating the parent or the file are only logged; a
		// failure opening the stream or an exception from compress returns false. Returns true
		// once flush completes without an exception.
		File file = new File(path);
		//文件已经存在 先删除
		if (file.exists()) {
			file.delete();
		}
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycling sits in finally, so with recycle true the bitmap is recycled on success
			// and failure alike.
			if (recycle && bitmap != null)
				bitmap.recycle();
		}
		return true;
	}

	/**
	 * 从路径加载并按给定格式压缩为字节数组
	 * @param path
	 * @param format 压缩格式
	 * @param quality 质量
	 * @return
	 */
	public static byte[] compressFileToBytes(String path, CompressFormat format,int quality) {
		// Decodes at full resolution in RGB_565 (2 bytes per pixel) with no sampling and rotates
		// per EXIF. The decoded bitmap is always recycled, and null is returned when the file
		// cannot be decoded.
		int degress = readExifRotation(path);
		Options options = new Options();
		options.inPreferredConfig = Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if(bitmap !=null && degress != 0){
			Bitmap rotateBitmap = rotateBitmap(bitmap, degress);
			if(bitmap != rotateBitmap){
				bitmap.recycle();
				bitmap = rotateBitmap;
			}
		}
		if(bitmap == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, baos);
		bitmap.recycle();
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * A null bitmap gives null; the bitmap is recycled only when recycle is true, after
	 * compression has finished.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, CompressFormat format, int quality, boolean recycle) {
		if(bitmap == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, baos);
		if (recycle)// 回收
			bitmap.recycle();
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	private static Intent createCameraIntent(String path) {
		File file = new File(path);
		if(!file.exists()){
			file.getParentFile().mkdirs();
		}
		Uri imageUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
				GenericFileProvider.getUriForFile(App.getInstance(), "com.tormerex.cloud.generic.file.provider", file) : Uri.fromFile(file);
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
		return cameraIntent;
	}

	/**
	 * 获取用户头像的图片显示参数
	 * 
	 * @return
	 */
	public static DisplayImageOptions avatarOptions() {
		// Built on first call and kept in roundedOptions; every option getter here follows the
		// same lazy pattern with its own static field. The avatar placeholder covers empty,
		// loading and failed loads.
		if (roundedOptions == null) {
			roundedOptions = new DisplayImageOptions.Builder()//
					.cacheInMemory(true)// 缓存至内存
					.displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))// 圆角半径
																				// 最大为宽高中最小值的一半
					.cacheOnDisk(true) // 启用外存缓存
					.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
					.showImageForEmptyUri(R.drawable.ic_user_avatar_75) // 空地址时显示的图片
					.showImageOnLoading(R.drawable.ic_user_avatar_75)// 加载中显示图片
					.showImageOnFail(R.drawable.ic_user_avatar_75)// 加载失败图片
					.bitmapConfig(Bitmap.Config.RGB_565)//
					.build();//
		}
		return roundedOptions;
	}

	/**
	 * Shows the cover image while loading and the load-fail image for empty URIs and errors.
	 */
	public static DisplayImageOptions failImageOptions() {
		if (failOptions == null) {
			failOptions = new DisplayImageOptions.Builder()//
					.cacheInMemory(true)// 缓存至内存
					.cacheOnDisk(true) // 启用外存缓存
					.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
					.showImageForEmptyUri(R.drawable.ic_image_load_fail) // 空地址时显示的图片
					.showImageOnLoading(R.drawable.default_cover)// 加载中显示图片
					.showImageOnFail(R.drawable.ic_image_load_fail)// 加载失败图片
					.bitmapConfig(Bitmap.Config.RGB_565)//
					.build();//
		}
		return failOptions;
	}

	/**
	 * Like coverOptions, but with no image while loading.
	 */
	public static DisplayImageOptions coverFailImageOptions() {
		if (coverFailOptions == null) {
			coverFailOptions = new DisplayImageOptions.Builder()//
					.cacheInMemory(true)// 缓存至内存
					.cacheOnDisk(true) // 启用外存缓存
					.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
					.showImageForEmptyUri(R.drawable.default_cover) // 空地址时显示的图片
					.showImageOnFail(R.drawable.default_cover)// 加载失败图片
					.bitmapConfig(Bitmap.Config.RGB_565)//
					.build();//
		}
		return coverFailOptions;
	}
	private static DisplayImageOptions coverFailOptions = null;

	/**
	 * Same circular display as avatarOptions, with the honor placeholder.
	 */
	public static DisplayImageOptions honorOptions() {
		if (honorRoundedOptions == null) {
			honorRoundedOptions = new DisplayImageOptions.Builder()//
					.cacheInMemory(true)// 缓存至内存
					.displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))// 圆角半径
																				// 最大为宽高中最小值的一半
					.cacheOnDisk(true) // 启用外存缓存
					.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
					.showImageForEmptyUri(R.drawable.honor_default) // 空地址时显示的图片
					.showImageOnLoading(R.drawable.honor_default)// 加载中显示图片
					.showImageOnFail(R.drawable.honor_default)// 加载失败图片
					.bitmapConfig(Bitmap.Config.RGB_565)//
					.build();//
		}
		return honorRoundedOptions;
	}
	
	/**
	 * 具有内存缓存功能的通用封面图片配置
	 */
	public static DisplayImageOptions coverOptions(){
		if(memoryOptions == null){
			memoryOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 缓存至内存
				.cacheOnDisk(true) // 启用外存缓存
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.showImageForEmptyUri(R.drawable.default_cover) // 空地址时显示的图片
				.showImageOnLoading(R.drawable.default_cover)// 加载中显示图片
				.showImageOnFail(R.drawable.default_cover)// 加载失败图片
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.build();
		}
		return memoryOptions;
	}
	
	/**
	 * 具有内存缓存功能的图片配置
	 */
	public static DisplayImageOptions memoryCacheOptions(){
		// Has no disk cache and no placeholders; displayResourceImage uses it for drawable
		// resources.
		if(defaultOptions == null){
			defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 缓存至内存
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		}
		return defaultOptions;
	}

	/**
	 * 最基本的图片配置
	 */
	public static DisplayImageOptions plainOptions(){
		if(plainOptions == null){
			plainOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)// 缓存至内存
					.cacheOnDisk(true) // 启用外存缓存
					.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return plainOptions;
	}
	private static DisplayImageOptions plainOptions = null;

	private static DisplayImageOptions memoryOptions = null;
	private static DisplayImageOptions failOptions = null;
	private static DisplayImageOptions roundedOptions = null;
	private static DisplayImageOptions honorRoundedOptions = null;
	private static DisplayImageOptions defaultOptions = null;

	/**
	 * 从res加载图片
	 * @param srcId
	 * @param imageView
	 */
	public static void displayResourceImage(final int srcId, final ImageView imageView) {
		// The tag records the requested id, and the listener sets the bitmap only if the view
		// still carries it. A later call on the same view changes the tag, so a stale result is
		// dropped.
		imageView.setTag(srcId);
		String imageUri = "drawable://" + srcId;
		ImageLoader.getInstance().displayImage(imageUri, imageView, BitmapUtils.memoryCacheOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage == null){
					return;
				}
				else if((Integer)view.getTag() == srcId){
					imageView.setImageBitmap(loadedImage);
				}
			}
		});
	}

	/**
	 * 删除临时目录图片
	 * @param path
	 */
	public static void deleteCacheFile(String path) {
		// Null is ignored, and only files whose absolute path starts with tempDir are deleted, so
		// paths outside the temp directory are left in place.
		if (path != null) {
			File file = new File(path);
			if (file.exists() && file.getAbsolutePath().startsWith(tempDir)) {
				file.delete();
			}
		}
	}
}
