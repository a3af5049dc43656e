/*
 * Collects a handwritten signature and returns the path of a stamped JPEG to the calling screen in
 * the result intent's "path" extra. Each touch the PaintView reports is recorded as a node in the
 * shared PathNode, and that list's emptiness decides whether confirming has anything to save.
 * Confirming stamps the canvas bitmap with the user name, time and the "mark" extra through
 * saveSignedImage, then finishWithPath. A signature picked in SignHistoryActivity (request code
 * 771) goes through the same stamping. When the "necessary" extra is true, confirming an empty
 * canvas does nothing and the screen stays open.
 */
package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.PathNode;
import com.tormerex.cloud.cache.ImageCacheFiles;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.PaintView;

public class SignMainActivity extends BaseActivity {
	/**是否必须签字认证*/
	private boolean isNecessary;
	/**
	 * Record of every touch point since the last clear, filled by the PaintView listener and
	 * emptied by clearSignature.
	 */
	private PathNode pathNode;
	private PaintView paintView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_main_layout);
		initViews();
	}
	
	/**初始化控件*/
	private void initViews() {
		pathNode = new PathNode();
		// A missing extra defaults to false, so an empty confirm then finishes with a null path.
		isNecessary = getIntent().getBooleanExtra("necessary", false);
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTopHeadHeight((int) (App.getInstance().getScreenDensity() * 36));
		getHeadBar().setTitleText("签字确认");
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRight2Text("清除");
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty list means at least one point was drawn since the last clear; a null
				// or empty list goes to the skip branch.
				if (pathNode.getPathList() != null && !pathNode.getPathList().isEmpty()) {
					//将画布的内容生成位图并缓存
					Bitmap orgBitmap = paintView.getmBitmap();
					// The cache gets the canvas bitmap before saveSignedImage draws the text on
					// it.
					ImageCacheFiles.saveImage(orgBitmap);
					finishWithPath(saveSignedImage(orgBitmap));
				} else {
					// When a signature is required and nothing was drawn, the click is ignored.
					if (!isNecessary) {
						finishWithPath(null);
					}
				}
			}
		});
		getHeadBar().setRight2Listener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSignature();
				// The clear button stays hidden until the next drawn point makes onPathPoint show
				// it again.
				getHeadBar().setRight2Visible(false);
			}
		});
		paintView = (PaintView) findViewById(R.id.paintView);
		paintView.attachPathNode(true, pathNode);
		paintView.setOnPathListener(new PaintView.PathListener() {
			@Override
			public void onPathPoint(float x, float y, int TouchEvent, boolean IsPaint) {
				// Drawing anything makes the clear button visible.
				getHeadBar().setRight2Visible(true);
				PathNode.Node node = new PathNode.Node();
				node.x = paintView.convertCoordinate(x);
				node.y= paintView.convertCoordinate(y);
				// Pen points store colour and width, while eraser points store only the eraser
				// width; the other fields keep their defaults.
				if (IsPaint) {
					node.PenColor= PaintView.penColor;
					node.PenWidth= PaintView.penWidth;
				} else {
					node.EraserWidth = PaintView.eraserWidth;
				}
				node.IsPaint= IsPaint;
				node.TouchEvent = TouchEvent;
				node.time = System.currentTimeMillis();
				pathNode.addNode(node);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the history screen, matched by 771, is handled; its "path"
		// extra is decoded and stamped like a fresh drawing.
		if (resultCode == RESULT_OK && requestCode == 771) {
			String path = data.getStringExtra("path");
			Bitmap orgBitmap = BitmapFactory.decodeFile(path);
			String shareFilePath = saveSignedImage(orgBitmap);
			finishWithPath(shareFilePath);
		}
	}
	
	public void onClick(View v){
		// Only the history icon is handled; it starts SignHistoryActivity with the same 771 that
		// onActivityResult checks.
		switch (v.getId()) {
		case R.id.iv_sign_history:
			//查看历史签名
			jumpToActivityForResult(SignHistoryActivity.class, this.getCustomTheme(), 771);
			break;
		default:
			break;
		}
	}
	
	private String saveSignedImage(Bitmap bitmap) {
		//签字图片加上签名人、时间和用途文字，保存为JPEG文件
		PointF starP = new PointF(40, bitmap.getHeight() - 40);
		String time = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
		String mark = getIntent().getStringExtra("mark");
		// The stamp reads user name, " 签于 ", the minute-precision time, " 用于" and the mark extra,
		// in gray; a missing mark extra is appended as "null".
		bitmap = BitmapUtils.drawText(this, bitmap, App.getInstance().getLoginInfo().UserName + " 签于 " + time + " 用于" + mark, starP, 0xff999999);
		String shareFilePath = BitmapUtils.createTempFilePath(CompressFormat.JPEG);
		BitmapUtils.writeBitmapToFile(bitmap, CompressFormat.JPEG, 100, false, shareFilePath);
		return shareFilePath;
	}
	
	/**
	 * The result is always RESULT_OK, so a caller tells a skipped signature apart only by a null
	 * "path" extra.
	 */
	private void finishWithPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		setResult(Activity.RESULT_OK, intent);
		destroyCurrentActivity();
	}
	
	/**清除签字画布*/
	private void clearSignature() {
		paintView.clear();
		paintView.reset();
		pathNode.clearList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paintView.pause();
	}
	
}
