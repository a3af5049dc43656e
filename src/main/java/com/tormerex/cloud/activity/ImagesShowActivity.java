/*
 * Shows a swipeable full-screen viewer for the image paths passed in the intent, and can let the
 * user delete images and hand the remaining list back to the caller. The adapter loads each page
 * in up to two stages: first a thumbnail, then the full image. Only the full-image stage records
 * per-position load state in loadStates. updateProgressVisibility reads that state for the current
 * page, so the progress bar follows whichever page is selected. The exiting flag stops late loader
 * callbacks from touching the progress bar once the screen is closing. The pager's lock state is
 * saved and restored across recreation.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.HackyViewPager;
import com.tormerex.cloud.view.MaterialProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/** 图片查看Activity */
public class ImagesShowActivity extends BaseActivity implements OnPageChangeListener {
	
	private ViewPager viewPager;
	private MaterialProgressView progressBar;
	private ImagePagerAdapter<?> adapter;
	private ArrayList<String> imagePaths;
	/**
	 * Keyed by page position: false while the full image loads, true once it finishes, fails or is
	 * cancelled. A position with no entry counts as not loaded, so the progress bar stays visible.
	 */
	private SparseArray<Boolean> loadStates = new SparseArray<>();
	private boolean exiting;
	private boolean canRemove;
	
	private boolean isHackyPager() {
		// True only when the pager supports a lock state to save in onSaveInstanceState.
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	private abstract class ImagePagerAdapter<T> extends PagerAdapter {

		private ArrayList<T> items;

		public ImagePagerAdapter(ArrayList<T> items) {
			this.items = items;
		}
		
		/**
		 * Loads the full-size image and records its state under the page position, so the progress
		 * bar can react when this page is current.
		 */
		private void loadImage(final int position, final ImageView photoView, String url) {
			
			ImageLoader.getInstance().displayImage(url, photoView, BitmapUtils.plainOptions(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (!outerActivity().exiting) {
						loadStates.put(position, false);
						updateProgressVisibility();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (!outerActivity().exiting) {
						loadStates.put(position, true);
						updateProgressVisibility();
					}
					// On failure, whatever the loader left in the view is shown centred with zoom
					// turned off.
					if (view instanceof PhotoView) {
						PhotoView photoView = (PhotoView) view;
						photoView.setScaleType(ImageView.ScaleType.CENTER);
						photoView.setZoomable(false);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (!outerActivity().exiting) {
						loadStates.put(position, true);
						updateProgressVisibility();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (!outerActivity().exiting) {
						loadStates.put(position, true);
						updateProgressVisibility();
					}
				}
			});
		}
		
		/**
		 * Returns the PhotoView itself as the page object, which lets isViewFromObject compare by
		 * identity and destroyItem cast it back to View.
		 */
		public View createPageView(ViewGroup container, final int position) {
			final PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			final T item = items.get(position);
			// toDisplayUrl passes null through unchanged, and isEmpty treats null as empty, so a
			// missing thumbnail skips straight to the full image.
			String url = outerActivity().toDisplayUrl(getThumbnailUrl(item));
			LogManager.debug("instantiateItem  " + url);
			if (!TextUtils.isEmpty(url)) {
				// The thumbnail stage uses cover options and never touches loadStates. Whether it
				// succeeds or fails, the full image is then loaded into the same view.
				ImageLoader.getInstance().displayImage(url, photoView, BitmapUtils.coverOptions(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loadImage(position, photoView, outerActivity().toDisplayUrl(getImageUrl(item)));
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadImage(position, photoView, outerActivity().toDisplayUrl(getImageUrl(item)));
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			} else {
				loadImage(position, photoView, outerActivity().toDisplayUrl(getImageUrl(item)));
			}
			
			return photoView;
		}
		
		// 缩略图路径
		protected abstract String getThumbnailUrl(T item);
		// 原始图路径
		protected abstract String getImageUrl(T item);

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		final ImagesShowActivity outerActivity() {
			return ImagesShowActivity.this;
		}

	}
	
	/** 原始Url数据源Adapter */
	private class UrlImagePagerAdapter extends ImagePagerAdapter<String> {		
		
		public UrlImagePagerAdapter(ArrayList<String> data, boolean isLocal) {
			super(data);
		}

		@Override
		protected String getThumbnailUrl(String imagePath) {
			// With no thumbnail, every page in this adapter goes straight to the full-image load.
			return null;
		}

		@Override
		protected String getImageUrl(String imagePath) {
			return imagePath;
		}

	}
	
	/** 本地文件路径转显示路径 */
	private String toDisplayUrl(String url) {
		if (url != null && !url.contains("://")) {
			url = "file://" + url;
		}
		return url;
	}
	
	/** 删除当前图片 */
	private void deleteCurrentImage() {
		if (adapter == null || imagePaths == null || imagePaths.size() <= 0) {
			return;
		}
		
		int position = viewPager.getCurrentItem();
		// imagePaths is the same list the adapter was built with, so removing the entry here also
		// shrinks the adapter's count.
		String imagePath = imagePaths.remove(position);
		BitmapUtils.deleteCacheFile(imagePath);
		
		if (imagePaths.size() == 0) {
			// Deleting the last image closes the screen through onBackPressed, which returns the
			// now-empty list.
			onBackPressed();
		} else {
			// Detaching and reattaching the adapter forces the pager to rebuild its pages. The
			// adapter keeps PagerAdapter's default item positions, so existing pages would
			// otherwise stay on screen.
			viewPager.setAdapter(null);
			viewPager.setAdapter(adapter);
			// With 3 images, deleting index 2 leaves size 2, and position equals size, so index 1
			// is selected. Deleting index 0 keeps index 0, which now shows the former second
			// image.
			viewPager.setCurrentItem(position == imagePaths.size() ? position - 1 : position);
		}
	}
	
	/** 更新进度条可见性 */
	private void updateProgressVisibility() {
		int position = viewPager.getCurrentItem();
		Boolean loaded = loadStates.get(position);
		// Comparing by identity works because autoboxed true is always the Boolean.TRUE constant,
		// and a missing entry (null) shows the bar.
		progressBar.setVisibility(loaded == Boolean.TRUE ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// Set first so that loader callbacks arriving during shutdown no longer update the
		// progress bar.
		exiting = true;
		if (canRemove) {
			Intent data = new Intent();
			// When deletion is enabled, the caller receives the remaining paths under
			// "stringArrayList" with RESULT_OK.
			data.putExtra("stringArrayList", imagePaths);
			setResult(RESULT_OK, data);
			destroyCurrentActivity();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_show);
		
		// The layout's pager must be a HackyViewPager, or this cast fails.
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		progressBar = (MaterialProgressView) findViewById(R.id.progressBar);
		if (getCustomTheme() != null) {
			progressBar.setColorSchemeColors(getResources().getColor(getCustomTheme().getColorId()));
		}
		viewPager.addOnPageChangeListener(this);
		
		getHeadBar().setTitleText("图片查看");
		Intent intent = getIntent();
		if (intent != null) {
			int position = intent.getIntExtra("position", 0);
			canRemove = intent.getBooleanExtra("canRemove", false);
			imagePaths = intent.getStringArrayListExtra("imagePaths");
			// A missing or empty list leaves adapter null, so the pager shows no pages.
			if (imagePaths != null && imagePaths.size() > 0) {
				adapter = new UrlImagePagerAdapter(imagePaths, true);
			}
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(position);
		}
		// Restores the lock state written in onSaveInstanceState.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
			((HackyViewPager) viewPager).setLocked(isLocked);
		}
		// The delete button and the custom back handling exist only when the caller allows
		// removal.
		if (canRemove) {
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightText("删除");
			getHeadBar().setRightListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteCurrentImage();
				}
			});
			getHeadBar().setLeftListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int i) {
		// Switching pages re-evaluates the progress bar against the new page's load state.
		updateProgressVisibility();
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		if (isHackyPager()) {
			outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

}
