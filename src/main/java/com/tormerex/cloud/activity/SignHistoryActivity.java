/*
 * Shows the user's cached signature images as a thumbnail grid and, on a tap, zooms a full-screen
 * pager out from that thumbnail's spot on screen; the head bar's right button then returns the
 * current image's path as the result. Both adapters are built on the one path list loaded in
 * initView, so a grid position and a pager position always name the same file. A dot row and a
 * time label follow the selected page. isPreviewing blocks further grid taps from the start of a
 * zoom until the exit animation (or zoomBack's no-animator branch) ends, and the exit animator
 * built in zoomFromLocation is the one zoomBack later plays.
 */
package com.tormerex.cloud.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.ImageCacheFiles;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SignHistoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	private GridView gridView;

	private ThumbnailAdapter gridAdapter;

	private PhotoPagerAdapter pagerAdapter;

	private ArrayList<View> dots;

	private LinearLayout dotLayout;

	private LinearLayout bottomLayout;

	private List<String> imagePaths;

	private AnimatorSet enterAnimator, exitAnimator;

	private TextView timeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_history_layout);
		initView();
	}

	/**
	 * Set at the very start of zoomFromLocation, before its 50 ms delay, so a second tap during
	 * that delay is already ignored; cleared only when the preview is fully hidden again.
	 */
	private boolean isPreviewing;

	private void initView() {

		// Header height is 36 scaled by screen density, e.g. density 3 gives 108 px.
		getHeadBar().setTopHeadHeight((int) (36 * App.getInstance().getScreenDensity()));

		getHeadBar().applyCustomTheme(getCustomTheme());

		getHeadBar().setTitleText("历史签名");
		getHeadBar().setRightText("使用");
		// Kept hidden until an enter animation finishes, so the button only shows while one image
		// is previewed.
		getHeadBar().setRightVisible(false);

		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imagePaths != null) {
					// The pager index maps straight into imagePaths because the pager adapter was
					// built from this same list.
					int position = viewPager.getCurrentItem();
					String path = imagePaths.get(position);
					Intent data = new Intent();
					data.putExtra("path", path);
					setResult(RESULT_OK, data);
					destroyCurrentActivity();
				}
			}

		});

		gridView = (GridView) findViewById(R.id.gridView);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isPreviewing) {
					// The page is switched before the zoom starts so the pager already holds the
					// tapped image when it becomes visible.
					viewPager.setCurrentItem(position);
					ImageLocation imageLocation = new ImageLocation(((ImageView) view.findViewById(R.id.iv)));
					zoomFromLocation(imageLocation);
				}
			}

		});

		timeView = (TextView) findViewById(R.id.timeView);

		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		viewPager = (HackyViewPager) findViewById(R.id.viewPager);

		viewPager.addOnPageChangeListener(this);

		// One list instance is handed to both adapters below; they keep the reference, so their
		// counts and positions stay in step.
		imagePaths = ImageCacheFiles.listUserImages();

		gridAdapter = new ThumbnailAdapter(imagePaths);
		pagerAdapter = new PhotoPagerAdapter(imagePaths);

		viewPager.setAdapter(pagerAdapter);

		gridView.setAdapter(gridAdapter);

		// Runs after setAdapter because initDots reads the count through viewPager.getAdapter().
		initDots();
	}

	/**
	 * Marks only the dot at position as selected and shows that file's time. Does nothing when
	 * dots is null, which happens with zero or one image, so the time label is then never filled.
	 * The file name without extension is parsed as a long, e.g. "12345.png" gives 12345; if
	 * parsing fails the exception is printed and the label is set to null.
	 */
	private void selectPage(int position) {
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				dots.get(i).setSelected(i == position);
				if (i == position) {

					String time = null;
					try {
						time = DateUtil.formatTime(Long.valueOf(FileUtils.getNameWithoutExtension(imagePaths.get(position))), "yyyy-MM-dd HH:mm");
					} catch (Exception e) {
						e.printStackTrace();
					}
					timeView.setText(time);
				}
			}
		}
	}

	private void zoomFromLocation(final ImageLocation imageLocation) {
		isPreviewing = true;
		// The layout work runs 50 ms later on the grid's message queue.
		gridView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 可见第一步
				viewPager.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				// 位置第二步
				if (imageLocation != null && imageLocation.isValid()) {
					int[] location = new int[2];
					viewPager.getLocationInWindow(location);
					// Pager center in window coordinates minus the thumbnail center gives the
					// offset to start from, e.g. pager center (540, 960) and thumbnail center
					// (200, 300) give deltaX 340 and deltaY 660, so the enter animation begins
					// with the pager shifted 340 left and 660 up, centered over the thumbnail.
					int k = location[0] + viewPager.getWidth() / 2;
					int p = location[1] + viewPager.getHeight() / 2;
					float deltaX = k - imageLocation.getCenterX();
					float deltaY = p - imageLocation.getCenterY();

					// Both sets are rebuilt on every zoom from the same geometry; the exit set
					// plays the enter values in reverse.
					enterAnimator = new AnimatorSet();
					exitAnimator = new AnimatorSet();

					ObjectAnimator enterTranslateX = ObjectAnimator.ofFloat(viewPager, "x", (viewPager.getX() - deltaX), viewPager.getX());
					ObjectAnimator enterTranslateY = ObjectAnimator.ofFloat(viewPager, "y", (viewPager.getY() - deltaY), viewPager.getY());

					ObjectAnimator exitTranslateX = ObjectAnimator.ofFloat(viewPager, "x", viewPager.getX(), (viewPager.getX() - deltaX));
					ObjectAnimator exitTranslateY = ObjectAnimator.ofFloat(viewPager, "y", viewPager.getY(), (viewPager.getY() - deltaY));

					float scale = 0;

					// Picks the side on which the thumbnail is relatively wider than the pager and
					// scales so that side matches, letting the shrunken pager cover the thumbnail
					// along that edge.
					if ((imageLocation.getImageWidth() / imageLocation.getImageHeight()) > (viewPager.getWidth() * 1.0f / viewPager.getHeight())) {// 按宽度
						scale = imageLocation.getImageWidth() / viewPager.getWidth();
					} else {
						scale = imageLocation.getImageHeight() / viewPager.getHeight();
					}

					ObjectAnimator enterScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", scale, 1f);
					ObjectAnimator enterScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", scale, 1f);

					ObjectAnimator exitScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", 1f, scale);
					ObjectAnimator exitScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", 1f, scale);

					ObjectAnimator enterAlpha = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0f, 1f);
					ObjectAnimator exitAlpha = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1f, 0f);

					enterAnimator.playTogether(enterTranslateX, enterTranslateY, enterScaleX, enterScaleY, enterAlpha);
					enterAnimator.setDuration(300);
					enterAnimator.setInterpolator(new AccelerateInterpolator());
					enterAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The grid is hidden and "使用" shown only once the pager fully covers
							// the screen.
							gridView.setVisibility(View.GONE);
							getHeadBar().setRightVisible(true);
						}
					});
					enterAnimator.start();

					exitAnimator.playTogether(exitTranslateX, exitTranslateY, exitScaleX, exitScaleY, exitAlpha);
					exitAnimator.setDuration(300);
					exitAnimator.setInterpolator(new AccelerateInterpolator());
					exitAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// After the exit, scale returns to 1 and x/y to 0, which the next zoom
							// reads through getX/getY as the resting position for its animators.
							isPreviewing = false;
							viewPager.setVisibility(View.GONE);
							bottomLayout.setVisibility(View.GONE);
							viewPager.setScaleX(1f);
							viewPager.setScaleY(1f);
							viewPager.setX(0f);
							viewPager.setY(0f);
							getHeadBar().setRightVisible(false);
						}
					});

				}
			}
		}, 50);
	}

	private void initDots() {
		int size = viewPager.getAdapter().getCount();
		if (size > 1) {
			dots = new ArrayList<>();
			int dotSize = DensityUtil.dp2px(5, mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			for (int i = 0; i < size; i++) {
				View view = new View(mContext);
				view.setBackgroundResource(R.drawable.dot_image_show);
				dotLayout.addView(view, params);
				dots.add(view);
			}
			selectPage(viewPager.getCurrentItem());
		}
	}

	private boolean isHackyPager() {
		return viewPager != null && viewPager instanceof HackyViewPager;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		if (isHackyPager()) {
			outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	// 退出动画
	private void zoomBack() {
		// The grid is shown first so it is already visible under the shrinking pager. Without an
		// exit animator, which happens when the thumbnail location was invalid, the preview is
		// hidden at once instead.
		gridView.setVisibility(View.VISIBLE);
		if (exitAnimator != null) {
			exitAnimator.start();
		} else {
			isPreviewing = false;
			viewPager.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			getHeadBar().setRightVisible(false);
		}
	}

	/**
	 * Grid adapter that reuses convertView and finds the ImageView through a holder stored in the
	 * view's tag, so findViewById runs once per created cell.
	 */
	private class ThumbnailAdapter extends BaseAdapter {

		private List<String> imagePaths;

		public ThumbnailAdapter(List<String> imagePaths) {
			this.imagePaths = imagePaths;
		}

		@Override
		public int getCount() {
			return this.imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ThumbnailViewHolder holder;
			if (convertView == null) {
				holder = new ThumbnailViewHolder();
				convertView = LayoutInflater.from(SignHistoryActivity.this).inflate(R.layout.item_sign_history_layout, null);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ThumbnailViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage("file://" + imagePaths.get(position), holder.thumbnail);
			return convertView;
		}

		class ThumbnailViewHolder {
			public ImageView thumbnail;
		}
	}

	/**
	 * Each page is a new PhotoView added to the container and removed again in destroyItem; the
	 * adapter also listens for taps on every page.
	 */
	private class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener {

		private List<String> imagePaths;

		public PhotoPagerAdapter(List<String> imagePaths) {
			this.imagePaths = imagePaths;
		}

		public View createPhotoView(ViewGroup container, int position) {
			PhotoView view = new PhotoView(container.getContext());
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			String imagePath = imagePaths.get(position);
			view.setOnViewTapListener(this);
			ImageLoader.getInstance().displayImage("file://" + imagePath, view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return this.imagePaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void onViewTap(View view, float x, float y) {

			((PhotoView) view).setScale(1f, true);
			// Runs right after the page's zoom is set back to 1 with animation, so the exit
			// animation shrinks the unzoomed image.
			zoomBack();
		}
	}

	@Override
	public void onBackPressed() {
		// While visible at full scale, back closes the preview. While visible but scaled below 1,
		// i.e. mid-enter, back is ignored, and it is also ignored when the pager is INVISIBLE.
		// Only when the pager is GONE does back leave the activity.
		if (viewPager.getVisibility() == View.VISIBLE && viewPager.getScaleX() >= 1f) {
			zoomBack();
		} else if (viewPager.getVisibility() == View.GONE) {
			super.onBackPressed();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots and time label in step with swipes.
		selectPage(position);
	}
}
