/*
 * Shows the saved signature images as a thumbnail grid and, on a tap, opens a full-screen pager at
 * the same index, animating it out of the thumbnail's position on screen. Both adapters are built
 * on the one path list from SignatureManager, so a grid position and a pager page always refer to
 * the same file. A dot row and a time label follow the selected page, and the header's "use"
 * button returns the current page's path as the activity result. Tapping a photo or pressing back
 * plays the reverse animation, which is built together with the zoom-in, and then hides the pager.
 */
package com.tormerex.cloud.approval.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.approval.manager.SignatureManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DensityUtils;
import com.tormerex.cloud.utils.FileSizeFormatter;
import com.tormerex.cloud.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SignHistoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private GridView gridView;
    private TextView timeView;
    private LinearLayout bottomLayout;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private ThumbnailAdapter thumbnailAdapter;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Set when a zoom-in starts and cleared only when the zoom-out ends or zoomBackToGrid hides
     * the pager directly, so grid taps are ignored for the whole time the pager is open.
     */
    private boolean isAnimating;
    private AnimatorSet zoomInAnimator;
    /**
     * Built alongside the zoom-in from the same offsets so the return path mirrors it; null means
     * the thumbnail gave no valid geometry and zoomBackToGrid must hide the pager without
     * animating.
     */
    private AnimatorSet zoomOutAnimator;
    private List<String> imagePaths;

    /**
     * One dot per page, created only when there are at least two images; it stays null otherwise,
     * and updateIndicator then does nothing, including leaving the time label unset.
     */
    private ArrayList<View> dotViews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_sign_history_layout);
        setupViews();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    private void setupViews() {
        // Converts 36 dp to pixels with the app-wide density factor.
        getHeadBar().setHeight((int) (AppContext.getInstance().getDensity() * 36.0F));
        getHeadBar().setTheme(CustomTheme.YELLOW);
        getHeadBar().setTitleText("历史签名");
        getHeadBar().setRightText("使用");
        // Kept hidden until a zoom-in finishes, so "use" is only offered while a single image
        // fills the screen.
        getHeadBar().setRightVisible(false);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePaths != null) {
                    // The pager's current item doubles as an index into imagePaths because the
                    // pager adapter is built on this same list.
                    int position = viewPager.getCurrentItem();
                    String path = imagePaths.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isAnimating) {
                    // Selecting the page first means the pager already shows the tapped image when
                    // it becomes visible; a page change also fires onPageSelected, which refreshes
                    // the dots and time.
                    viewPager.setCurrentItem(position);
                    zoomFromThumbnail(new ImageLocation((ImageView) view.findViewById(R.id.iv)));
                }
            }
        });

        timeView = (TextView) findViewById(R.id.timeView);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);

        // The same list instance is handed to both adapters to keep grid positions and pages
        // aligned.
        imagePaths = SignatureManager.getSignaturePaths();
        thumbnailAdapter = new ThumbnailAdapter(imagePaths);
        pagerAdapter = new ImagePagerAdapter(imagePaths);

        viewPager.setAdapter(pagerAdapter);
        gridView.setAdapter(thumbnailAdapter);

        // Must run after the pager has its adapter, because updateDots reads the page count from
        // it.
        updateDots();

    }

    private void updateIndicator(int position) {
        if (dotViews != null) {
            for (int i = 0; i < dotViews.size(); i++) {
                dotViews.get(i).setSelected(i == position);
                if (i == position) {
                    String time = null;
                    try {
                        // The file's base name is parsed as a long and formatted as a date; if
                        // that fails, for example on a non-numeric name, the exception is printed
                        // and the label is set to null.
                        time = DateUtils.format(Long.valueOf(FileSizeFormatter.getBaseName(imagePaths.get(position))), "yyyy-MM-dd HH:mm");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeView.setText(time);
                }
            }
        }
    }

    /**
     * Grid adapter that loads each local path into a recycled item view.
     */
    private class ThumbnailAdapter extends BaseAdapter {

        private List<String> imagePaths;

        public ThumbnailAdapter(List<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a holder only for new views; recycled views reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SignHistoryActivity.this).inflate(R.layout.approval_item_sign_history, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage("file://" + imagePaths.get(position), holder.imageView);
            return convertView;
        }

        class ViewHolder {
            public ImageView imageView;
        }
    }

    /**
     * Creates one zoomable PhotoView per page and also handles taps on those views.
     */
    private class ImagePagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener {
        private List<String> imagePaths;

        public ImagePagerAdapter(List<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        public View createPhotoView(ViewGroup container, int position) {
            PhotoView imageView = new PhotoView(container.getContext());
            // The view is added to the container here and returned as the page key, which is why
            // isViewFromObject compares by identity and destroyItem casts the key back to a View
            // to remove it.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String path = imagePaths.get(position);
            imageView.setOnViewTapListener(this);
            ImageLoader.getInstance().displayImage("file://" + path, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Resets any pinch zoom on the tapped photo with an animation, then starts the shrink back
         * to the grid.
         */
        @Override
        public void onViewTap(View view, float x, float y) {
            ((PhotoView) view).setScale(1.0F, true);
            zoomBackToGrid();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The work runs 50 ms later, posted through the grid. The pager is shown first, then its
     * window position is read, and moveX and moveY are taken as the pager centre minus the
     * thumbnail centre. For example, a 1080x1600 pager at (0,100) has its centre at (540,900), and
     * a thumbnail centred at (200,400) gives offsets of 340 and 500. The zoom-in starts the pager
     * shifted back by those offsets, so it sits centred on the thumbnail, and slides it to its
     * rest position.
     */
    private void zoomFromThumbnail(final ImageLocation location) {
        isAnimating = true;
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                // Without valid geometry the pager is simply shown and no animators exist;
                // isAnimating stays true until zoomBackToGrid takes its non-animated branch.
                if (location == null || !location.isValid()) {
                    zoomOutAnimator = null;
                    return;
                }
                int[] loc = new int[2];
                viewPager.getLocationInWindow(loc);
                int endX = loc[0] + viewPager.getWidth() / 2;
                int endY = loc[1] + viewPager.getHeight() / 2;
                float moveX = endX - location.getCenterX();
                float moveY = endY - location.getCenterY();
                zoomInAnimator = new AnimatorSet();
                zoomOutAnimator = new AnimatorSet();

                // 位移
                ObjectAnimator animatorInTransX = ObjectAnimator.ofFloat(viewPager, "x", viewPager.getX() - moveX, viewPager.getX());
                ObjectAnimator animatorInTransY = ObjectAnimator.ofFloat(viewPager, "y", viewPager.getY() - moveY, viewPager.getY());
                ObjectAnimator animatorOutTransX = ObjectAnimator.ofFloat(viewPager, "x", viewPager.getX(), viewPager.getX() - moveX);
                ObjectAnimator animatorOutTransY = ObjectAnimator.ofFloat(viewPager, "y", viewPager.getY(), viewPager.getY() - moveY);
                // 缩放
                float scale;
                float imageRatio = location.getImageWidth() / location.getImageHeight();
                float screenRatio = viewPager.getWidth() * 1.0f / viewPager.getHeight();
                // Scale is the thumbnail size over the pager size along the limiting side: width
                // when the image is proportionally wider than the pager, height otherwise.
                if (imageRatio > screenRatio) {
                    // 图片比屏幕宽
                    scale = location.getImageWidth() / viewPager.getWidth();
                } else {
                    scale = location.getImageHeight() / viewPager.getHeight();
                }
                ObjectAnimator animatorInScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", scale, 1);
                ObjectAnimator animatorInScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", scale, 1);
                ObjectAnimator animatorOutScaleX = ObjectAnimator.ofFloat(viewPager, "scaleX", 1, scale);
                ObjectAnimator animatorOutScaleY = ObjectAnimator.ofFloat(viewPager, "scaleY", 1, scale);
                // 透明度
                ObjectAnimator animatorInAlpha = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0, 1);
                ObjectAnimator animatorOutAlpha = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1, 0);

                zoomInAnimator.playTogether(animatorInTransX, animatorInTransY, animatorInScaleX, animatorInScaleY, animatorInAlpha);
                zoomInAnimator.setDuration(300);
                zoomInAnimator.setInterpolator(new AccelerateInterpolator());
                zoomInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The grid is hidden only once the pager fully covers it, and the "use"
                        // button appears at the same moment.
                        gridView.setVisibility(View.GONE);
                        getHeadBar().setRightVisible(true);
                    }
                });
                zoomInAnimator.start();

                // Prepared here but not started; zoomBackToGrid starts it.
                zoomOutAnimator.playTogether(animatorOutTransX, animatorOutTransY, animatorOutScaleX, animatorOutScaleY, animatorOutAlpha);
                zoomOutAnimator.setDuration(300);
                zoomOutAnimator.setInterpolator(new AccelerateInterpolator());
                zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores scale 1 and x/y 0 so the next zoom-in, which treats the current
                        // getX/getY as the rest position, starts from a reset pager.
                        isAnimating = false;
                        viewPager.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        viewPager.setScaleX(1);
                        viewPager.setScaleY(1);
                        viewPager.setX(0);
                        viewPager.setY(0);
                        getHeadBar().setRightVisible(false);
                    }
                });
            }
        }, 50);
    }

    /**
     * Adds 5 dp square dots with half-width margins on each side, one per page, and only when
     * there is more than one page. The layout is not cleared first, so this relies on being called
     * once.
     */
    private void updateDots() {
        int dotCount = viewPager.getAdapter().getCount();
        if (dotCount > 1) {
            dotViews = new ArrayList<>(); //将点点加入到ViewGroup中

            int width = DensityUtils.dip2px(5f, mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.setMargins(width / 2, 0, width / 2, 0);
            for (int i = 0; i < dotCount; i++) {
                View view = new View(mContext);
                view.setBackgroundResource(R.drawable.dot_image_show);
                dotLayout.addView(view, params);
                dotViews.add(view);
            }
            // onPageSelected does not fire for the initial page, so the first dot and the time
            // label are set here.
            updateIndicator(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        // While the pager is visible, a scale below 1 means an animation is still running, so back
        // is ignored in that state; a full-size pager zooms back to the grid, and a hidden pager
        // lets back leave the activity.
        if (viewPager.getVisibility() == View.VISIBLE && viewPager.getScaleX() >= 1) {
            zoomBackToGrid();
        } else if (viewPager.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    private boolean isUsingHackyPager() {
        return viewPager != null && (viewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isUsingHackyPager()) {
            final HackyViewPager pager = (HackyViewPager) viewPager;
            // Stores the pager's lock flag under "isLocked" before the framework saves the rest of
            // the state.
            outState.putBoolean("isLocked", pager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    private void zoomBackToGrid() {
        // The grid is made visible first so it is already behind the shrinking pager.
        gridView.setVisibility(View.VISIBLE);
        if (zoomOutAnimator == null) {
            isAnimating = false;
            viewPager.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            getHeadBar().setRightVisible(false);
            return;
        }
        zoomOutAnimator.start();
    }
}
