/*
 * Album picker screen that hosts MediaPickFragment from the layout and returns the choice as an
 * activity result: a "medias" extra in multi-select mode or a single "media" otherwise. The static
 * launchers pack the mode, counts, media type, optional time format and button text into the
 * intent, and initView reads them back with defaults. The fragment reports grid, pager, selection
 * and title events through PickListener, which keeps the head bar title, right button and
 * selectedMedia in step. Back goes to the fragment first.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.fragment.MediaPickFragment;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaChooseActivity extends BaseActivity {
	
	private MediaType mediaType;
	private String rightText;
	private MediaPickFragment pickFragment;
	private boolean multiSelect;
	private int maxCount;
	/**
	 * The media on the current preview page in single mode. onPageChanged sets it and
	 * onPagerHidden clears it.
	 */
	private Media selectedMedia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_choose_layout);
		initView();
	}
	private void initView() {
		mediaType = (MediaType) getIntent().getSerializableExtra("mediaType");
		// Defaults apply when a launcher omits an extra. launchSingleSelect sets neither maxCount
		// nor rightText, which gives a limit of 1 and the button text 确定.
		maxCount = getIntent().getIntExtra("maxCount", 1);
		rightText = getIntent().getStringExtra("rightText");
		if (TextUtils.isEmpty(rightText)) {
			rightText = "确定";
		}
		getHeadBar().applyInvertedTheme(getCustomTheme());
		getHeadBar().setRightText(rightText);
		int minSize = getIntent().getIntExtra("minSize", 1);
		multiSelect = getIntent().getBooleanExtra("multi", false);
		getHeadBar().setTitleText("相册");
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// In multi mode the right button is always shown and returns the fragment's whole
		// selection. In single mode it stays hidden until a preview opens, returns only the media
		// currently paged to, and does nothing when none is set.
		if (multiSelect) {
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("medias", pickFragment.getSelectedMedia());
					setResult(RESULT_OK, intent);
					destroyCurrentActivity();
				}
			});
		} else {
			getHeadBar().setRightVisible(false);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedMedia != null) {
						Intent intent = new Intent();
						intent.putExtra("media", selectedMedia);
						setResult(RESULT_OK, intent);
						destroyCurrentActivity();
					}
				}
			});
		}
		// Thumbnails are cached in memory only and use RGB_565. default_cover is shown while
		// loading, on failure and for an empty URI.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).showImageForEmptyUri(R.drawable.default_cover).showImageOnLoading(R.drawable.default_cover).showImageOnFail(R.drawable.default_cover).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The fragment must be declared in activity_image_choose_layout under R.id.fragment. Image
		// and pick options are applied right after the lookup.
		pickFragment = (MediaPickFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		pickFragment.setImageOptions(ImageLoader.getInstance(), options);
		// timeFormatPath is null for launchers that don't pass it.
		pickFragment.setPickOptions(mediaType, multiSelect, maxCount, minSize, getIntent().getStringExtra("timeFormatPath"), new MediaPickFragment.PickListener() {
			// Album title from onTitleChanged. It is reused in the pager title and restored when
			// the pager closes.
			private String title;
			@Override
			public void onPreview() {
				if (!multiSelect) {
					getHeadBar().setRightVisible(true);
				}
			}
			@Override
			public void onPageChanged(Media media, int position, int count) {
				selectedMedia = media;
				// position is zero-based: page 0 of 5 under the title Camera gives Camera(1/5).
				getHeadBar().setTitleText(title + "(" + (position + 1) + "/" + count + ")");
			}
			@Override
			public void onMediaPicked(Media media) {
				// Picking in single mode returns at once. In multi mode the selection only updates
				// the count through onCountChanged.
				if (!multiSelect) {
					Intent intent = new Intent();
					intent.putExtra("media", media);
					setResult(RESULT_OK, intent);
					destroyCurrentActivity();
				}
			}
			@Override
			public void onLimitReached() {
				ToastUtil.show("最多可选择" + maxCount + "张图片");
			}
			@Override
			public void onGridHidden() {
				title = null;
				getHeadBar().setTitleText("相册");
			}
			@Override
			public void onCountChanged(int selectedCount) {
				// With rightText 确定, 3 picked and maxCount 9, this reads 确定(3/9).
				getHeadBar().setRightText(rightText + "(" + selectedCount + "/" + maxCount + ")");
			}
			@Override
			public void onPagerHidden() {
				getHeadBar().setTitleText(title);
				if (!multiSelect) {
					getHeadBar().setRightVisible(false);
				}
				selectedMedia = null;
			}
			@Override
			public void onTitleChanged(String title) {
				this.title = title;
				getHeadBar().setTitleText(title);
			}
		});
	}
	
	/**
	 * The launchers differ only in which extras they set. Each passes the theme and request code
	 * to the caller's jumpToActivityForResult, so the result goes back to that activity or
	 * fragment.
	 */
	public static void launchMultiSelect(BaseActivity activity, MediaType mediaType, int requestCode, int minSize, int maxCount, String rightText, CustomTheme theme) {
		Intent intent = new Intent(activity, MediaChooseActivity.class);
		intent.putExtra("multi", true);
		intent.putExtra("minSize", minSize);
		intent.putExtra("maxCount", maxCount);
		intent.putExtra("mediaType", mediaType);
		intent.putExtra("rightText", rightText);
		activity.jumpToActivityForResult(intent, theme, requestCode);
	}
	
	/**
	 * @param timeFormatPath 时间格式化模板
	 */
	public static void launchMultiSelectWithTimeFormat(BaseActivity activity, MediaType mediaType, int requestCode, int minSize, int maxCount, String timeFormatPath, String rightText, CustomTheme theme) {
		Intent intent = new Intent(activity, MediaChooseActivity.class);
		intent.putExtra("multi", true);
		intent.putExtra("minSize", minSize);
		intent.putExtra("maxCount", maxCount);
		intent.putExtra("mediaType", mediaType);
		intent.putExtra("timeFormatPath", timeFormatPath);
		intent.putExtra("rightText", rightText);
		activity.jumpToActivityForResult(intent, theme, requestCode);
	}
	
	/**
	 * @param timeFormatPath 时间格式化模板
	 */
	public static void launchSingleSelect(BaseActivity activity, MediaType mediaType, int requestCode, int minSize, String timeFormatPath, CustomTheme theme) {
		Intent intent = new Intent(activity, MediaChooseActivity.class);
		intent.putExtra("multi", false);
		intent.putExtra("minSize", minSize);
		intent.putExtra("mediaType", mediaType);
		intent.putExtra("timeFormatPath", timeFormatPath);
		activity.jumpToActivityForResult(intent, theme, requestCode);
	}
	
	public static void launchFromFragment(BaseFragment fragment, MediaType mediaType, int requestCode, int minSize, int maxCount, String rightText, CustomTheme theme) {
		Intent intent = new Intent(fragment.getContext(), MediaChooseActivity.class);
		intent.putExtra("multi", true);
		intent.putExtra("minSize", minSize);
		intent.putExtra("maxCount", maxCount);
		intent.putExtra("mediaType", mediaType);
		intent.putExtra("rightText", rightText);
		fragment.jumpToActivityForResult(intent, theme, requestCode);
	}
	
	@Override
	public void onBackPressed() {
		//处理Fragment控制的事件
		if (pickFragment.handleBack()) return;
		super.onBackPressed();
	}
	
}
