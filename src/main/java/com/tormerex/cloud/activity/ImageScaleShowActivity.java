/*
 * Full-screen image viewer that pages through one list of images, lets each be zoomed and panned,
 * and animates between the screen rectangle of the thumbnail that launched it and the full pager.
 * onCreate reads the intent, takes the first non-empty list among pictures, imagePaths, imageUrls
 * and images, and wraps it in the matching ImagePagerAdapter subclass. Each page's PhotoView loads
 * a thumbnail and then the full image through the shared ImageLoader, recording per-page progress
 * in loadStates, which drives a delayed spinner. The first load of the start page triggers
 * playEnterAnimation. A tap or back press sets exiting and plays playExitAnimation before the
 * activity is destroyed. A long press or the download button asks for storage permission and then
 * offers to copy the cached full image into the download directory.
 */
package com.tormerex.cloud.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.HackyViewPager;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片缩放查看页面 （效果：缩放，移动）
 *
 */
public class ImageScaleShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Cast to HackyViewPager in onCreate; its lock state is saved and restored across recreation.
     */
    ViewPager viewPager;
    private LinearLayout dotLayout;

    /**
     * 图片数据下标,用于显示 x/total
     **/
    private TextView indexView;
    private TextView downloadView;
    AlertDialog shareDialog;
    private MaterialProgressView progressBar;
    /**
     * Set by playEnterAnimation and never cleared here; createPage checks it so later page loads
     * do not ask for the enter animation again.
     */
    private boolean entering;
    /**
     * 是否在退场动画
     */
    private boolean exiting;
    /**
     * Start page index from the intent. createPage compares it with each page index to decide
     * which page's load starts the enter animation.
     */
    private int position;
    private boolean showIndex;
    private boolean showDownload;
    /**
     * Keyed by page index: false while that page's full image is loading, true once it completed,
     * failed or was cancelled. A missing entry reads as null, which still shows the spinner.
     */
    private SparseArray<Boolean> loadStates = new SparseArray<>();

    /**
     * Left null when the intent carries no non-empty list, in which case onCreate destroys the
     * activity.
     */
    ImagePagerAdapter adapter;

    /**
     * Created by addDots only when there is more than one page and no text index; stays null
     * otherwise, and updateIndicator checks for that.
     */
    private ArrayList<View> dotViews;

    private View blackView;
    private View contentView;

    private AnimatorSet enterAnimator;

    private AnimatorSet exitAnimator;
    /**
     * Screen rectangle of the source thumbnail, used as the start of the enter animation and the
     * target of the exit animation; it is replaced by an entry of imageLocations when that list is
     * supplied.
     */
    private ImageLocation imageLocation;
    private List<ImageLocation> imageLocations;

    private ArrayList<Picture> pictures;
    private ArrayList<String> imagePaths;
    private ArrayList<Image> images;

    private String prefixFileScheme(String path) {
        if (path != null && !path.contains("://"))
            return "file://" + path;
        return path;
    }

    /**
     * Builds one dot per page, each 5dp square with half that size as margin on each side. A
     * single page gets no dots, and dotViews stays null.
     */
    private void addDots() {
        int len = viewPager.getAdapter().getCount();
        if (len > 1) {
            dotViews = new ArrayList<>();
            int dotSize = DensityUtil.dip2px(mContext, 5.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            for (int i = 0; i < len; i++) {
                View dot = new View(mContext);
                dot.setBackgroundResource(R.drawable.dot_image_show);
                dotLayout.addView(dot, params);
                dotViews.add(dot);
            }
        }
    }

    private void updateIndicator(int position) {
        if (showIndex) {
            // Text form, e.g. page index 2 of 7 pages shows "3/7".
            indexView.setText((position + 1) + "/" + adapter.getCount());
        } else if (dotViews != null) {
            // Dot form marks only the dot at the given index as selected, for the selector
            // background.
            for (int i = 0; i < dotViews.size(); i++) {
                dotViews.get(i).setSelected(i == position);
            }
        }
        if (showDownload) {
            String imagePath = adapter.getFullUrl(adapter.getItem(viewPager.getCurrentItem()));
            downloadView.setVisibility(imagePath.startsWith("file://") ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the viewer for a single image at position 0 with no index text and no download button.
     * The ImageView's on-screen location is captured so the enter and exit animations can grow
     * from and shrink to it.
     */
    public static void start(Context context, ImageView iv,
                             String imagePath) {
        Intent it = new Intent(context, ImageScaleShowActivity.class);
        ImageLocation location = new ImageLocation(iv);
        ArrayList<String> list = new ArrayList<>();
        list.add(imagePath);
        it.putExtra("imagePaths", list);
        it.putExtra("position", 0);
        it.putExtra("imageLocation", location);
        it.putExtra("showIndex", false);
        it.putExtra("showDownload", false);
        context.startActivity(it);
    }

    /**
     * Request code 100. On success it builds the save dialog once, with a single item, keeps it in
     * shareDialog and shows it again on later requests.
     */
    private void requestStoragePermission() {
        requestPermission(100, Permissions.storagePermissions, "下载图片需要使用SD卡读写权限，请授予SD卡读写权限",
                new PermissionHandler() {

                    @Override
                    protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                        ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                    }

                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        super.onRequestSuccess(requestCode);
                        if (shareDialog == null) {
                            shareDialog = DialogBuilderFactory.createBuilder(mContext).setItems(new String[]{"另存到本地"}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Copies the full image from the loader's disk cache instead
                                    // of downloading again, so nothing can be saved until the full
                                    // image for the current page has been cached.
                                    String imagePath = adapter.getFullUrl(adapter.getItem(viewPager.getCurrentItem()));
                                    File file = DiskCacheUtils.findInCache(imagePath, ImageLoader.getInstance().getDiskCache());
                                    if (file == null) {
                                        ToastUtil.show("图片正在加载 请稍后再试");
                                    } else {
                                        File downDir = new File(StoragePaths.downloadDirWithSlash);
                                        LogManager.debug(downDir.getAbsolutePath() + "  " + downDir.exists());
                                        if (!downDir.exists()) {
                                            downDir.mkdirs();
                                        }
                                        // File name is the current time in milliseconds, then a
                                        // random number from 100000000 to 999999999 (always nine
                                        // digits), then the extension taken from the image URL.
                                        String toFilePath = downDir.getAbsolutePath() + "/" + System.currentTimeMillis() + (new Random().nextInt(900000000) + 100000000) + FileUtils.getExtension2(imagePath);
                                        boolean result = FileUtils.copyFile(file, toFilePath);
                                        ToastUtil.show(result ? "图片已保存到 " + StoragePaths.downloadDir + " 目录" : "图片保存失败");
                                        if (result) {
                                            // Asks the media scanner to index the new file so it
                                            // shows up in gallery apps.
                                            sendBroadcast(new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.parse("file://" + toFilePath)));
                                        }
                                    }
                                }
                            }).create();
                        }
                        shareDialog.show();
                    }
                });
    }

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    /**
     * Required by the listener interface; only onPageSelected reacts to paging.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * viewPager 是否支持锁定
     */
    private boolean isLockable() {
        // True when the pager is a HackyViewPager, the only pager type whose lock flag is saved.
        return viewPager != null && viewPager instanceof HackyViewPager;
    }

    /**
     * 更新加载中图标
     */
    private void updateLoadingIndicator() {
        // Runs 200 ms later and reads the state of whichever page is current at that moment, not
        // the page that asked. Several queued calls therefore all settle on the current page's
        // state.
        post(new Runnable() {

            @Override
            public void run() {
                Boolean loaded = loadStates.get(viewPager.getCurrentItem());
                progressBar.setVisibility(loaded == Boolean.TRUE ? View.GONE : View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public void onPageSelected(int pos) {
        updateLoadingIndicator();
        updateIndicator(pos);
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the lock flag under "isLocked"; onCreate reads it back when savedInstanceState is
        // not null.
        if (isLockable()) {
            outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scale_show_layout);
        indexView = (TextView) findViewById(R.id.indexView);
        downloadView = (TextView) findViewById(R.id.downloadView);
        blackView = findViewById(R.id.blackView);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        contentView = findViewById(R.id.contentView);
        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        progressBar = (MaterialProgressView) findViewById(R.id.progressBar);
        viewPager.addOnPageChangeListener(this);
        Intent it = getIntent();
        if (it != null) {
            showIndex = it.getBooleanExtra("showIndex", false);
            showDownload = it.getBooleanExtra("showDownload", false);
            position = it.getIntExtra("position", 0);
            // imageLocation serves single-image launches; with imageLocations present, the entry
            // at the start position replaces it.
            imageLocation = (ImageLocation) it.getSerializableExtra("imageLocation");
            imageLocations = (List<ImageLocation>) it.getSerializableExtra("imageLocations");
            if (imageLocations != null) {
                imageLocation = imageLocations.get(position);
            }
            // Priority order: pictures, then imagePaths, then imageUrls, then images. The first
            // non-empty list picks the adapter, and later extras are not read.
            pictures = (ArrayList<Picture>) it.getSerializableExtra("pictures");
            if (pictures != null && pictures.size() > 0) {
                adapter = new PictureBeanPagerAdapter(pictures);
            } else {
                imagePaths = it.getStringArrayListExtra("imagePaths");
                if (imagePaths != null && imagePaths.size() > 0) {
                    adapter = new StringPagerAdapter(imagePaths);
                } else {
                    imagePaths = it.getStringArrayListExtra("imageUrls");
                    if (imagePaths != null && !imagePaths.isEmpty()) {
                        adapter = new StringPagerAdapter(imagePaths);
                    } else {
                        images = (ArrayList<Image>) it.getSerializableExtra("images");
                        if (images != null && !images.isEmpty()) {
                            adapter = new ImageBeanPagerAdapter(images);
                        }
                    }
                }
            }
        }
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }
        if (adapter != null) {
            viewPager.setAdapter(adapter);
            // The start page is selected before the indicators are built, so updateIndicator reads
            // the right current item.
            viewPager.setCurrentItem(position);
            // The text index and the dots are exclusive; the dots are added only when showIndex is
            // false.
            if (showIndex) {
                indexView.setVisibility(View.VISIBLE);
            } else {
                addDots();
            }
            updateIndicator(viewPager.getCurrentItem());
            downloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestStoragePermission();
                }
            });
        } else {
            // No usable image list, so the viewer closes at once.
            destroyCurrentActivity();
        }
    }

    /**
     * Base adapter for every source type. Subclasses only map an item to a thumbnail URL and a
     * full URL. The adapter also serves as each page's long-click and tap listener, so those
     * handlers act on the pager's current item.
     */
    abstract class ImagePagerAdapter<T> extends PagerAdapter implements View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener {

        public ImagePagerAdapter(ArrayList<T> items) {
            this.items = items;
        }

        private ArrayList<T> items;

        public T getItem(int position) {
            return items.get(position);
        }

        /**
         * May return null or empty to skip the thumbnail stage; createPage then loads the full
         * image directly.
         */
        protected abstract String getThumbUrl(T t);

        protected abstract String getFullUrl(T t);

        /**
         * Loads the full image into the page and keeps loadStates and the spinner in step.
         * needPlayEnterAnimator is true only when there was no thumbnail stage and this is the
         * start page. Callbacks that arrive after the exit animation has begun leave the state
         * alone.
         */
        private void loadImage(final int position, final PhotoView photoView, String url, boolean needPlayEnterAnimator) {
            ImageLoader.getInstance().displayImage(url, photoView, BitmapUtils.plainOptions(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String url, View view) {
                    if (!exiting) {
                        loadStates.put(position, false);
                        if (!needPlayEnterAnimator)
                            updateLoadingIndicator();
                        if (needPlayEnterAnimator)
                            playEnterAnimation();
                    }
                }

                @Override
                public void onLoadingComplete(String url, View view, final Bitmap bitmap) {
                    if (!exiting) {
                        // Records the full image's pixel size for this page only if its location
                        // entry is not yet valid, so the exit animation has a size to shrink to.
                        if (imageLocations != null && position < imageLocations.size() && !imageLocations.get(position).isValid()) {
                            imageLocations.get(position).initImage(bitmap.getWidth(), bitmap.getHeight());
                        }
                        loadStates.put(position, true);
                        updateLoadingIndicator();
                    }
                }

                @Override
                public void onLoadingFailed(String url, View view, FailReason failReason) {
                    if (!exiting) {
                        loadStates.put(position, true);
                        updateLoadingIndicator();
                    }
                    // On failure the page is shown centred and not zoomable. This happens even
                    // while exiting, since it changes only the page view.
                    if (view instanceof PhotoView) {//当原图加载失败的时候，部分图片需要设置固定显示
                        PhotoView photoView = (PhotoView) view;
                        photoView.setScaleType(ImageView.ScaleType.CENTER);
                        photoView.setZoomable(false);
                    }
                }

                @Override
                public void onLoadingCancelled(String url, View view) {
                    if (!exiting) {
                        loadStates.put(position, true);
                        updateLoadingIndicator();
                    }
                }
            });
        }

        /**
         * Two-stage load: the thumbnail is shown first, and the full image is then loaded whether
         * the thumbnail succeeds or fails. Without a thumbnail URL the full image is loaded at
         * once.
         */
        public View createPage(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final T item = items.get(position);
            String url = prefixFileScheme(getThumbUrl(item));
            photoView.setOnLongClickListener(this);
            photoView.setOnViewTapListener(this);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, photoView, BitmapUtils.plainOptions(), new ImageLoadingListener() {

                    /**
                     * 缩略图显示失败的话，加载原图
                     */
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loadImage(position, photoView, getOuter().prefixFileScheme(getFullUrl(item)), false);
                    }

                    /**
                     * 图片开始显示的地方，播放进入动画
                     */
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The enter animation starts as soon as the start page's thumbnail begins
                        // loading, before its pixels arrive.
                        if (ImageScaleShowActivity.this.position == position && !entering) {
                            playEnterAnimation();
                        }
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        // Unlike the full-image path, this overwrites the page's location entry
                        // with the thumbnail size on every thumbnail load.
                        if (imageLocations != null && position < imageLocations.size()) {
                            imageLocations.get(position).initImage(loadedImage.getWidth(), loadedImage.getHeight());
                        }
                        loadImage(position, photoView, getOuter().prefixFileScheme(getFullUrl(item)), false);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                // Without a thumbnail, this full-image load has to trigger the enter animation
                // itself for the start page.
                loadImage(position, photoView, prefixFileScheme(getFullUrl(item)), ImageScaleShowActivity.this.position == position && !entering);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because createPage returns the view as the page key.
            return view == object;
        }

        @Override
        public boolean onLongClick(View v) {
            String imagePath = adapter.getFullUrl(adapter.getItem(viewPager.getCurrentItem()));
            if (!imagePath.startsWith("file://")) {
                requestStoragePermission();
            }
            return true;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            // The exiting flag blocks repeated taps and back presses. The zoom is reset to 1 with
            // animation so the exit shrinks the unzoomed image.
            if (!exiting) {
                exiting = true;
                ((PhotoView) view).setScale(1.0F, true);
                playExitAnimation();
            }
        }

        final ImageScaleShowActivity getOuter() {
            return ImageScaleShowActivity.this;
        }
    }

    /**
     * 播放退场动画
     */
    private void playExitAnimation() {
        // Index text, download button and dots are hidden before the pager starts moving.
        indexView.setVisibility(View.GONE);
        downloadView.setVisibility(View.GONE);
        dotLayout.setVisibility(View.GONE);
        // Prefers the current page's location when it is valid. Math.min keeps the index inside
        // the list when it is shorter than the page count.
        if (imageLocations != null) {
            ImageLocation location = imageLocations.get(Math.min(imageLocations.size() - 1, viewPager.getCurrentItem()));
            if (location.isValid()) {
                imageLocation = location;
            }
        }
        // With no valid target rectangle, the activity closes without animation.
        if (imageLocation == null || !imageLocation.isValid()) {
            destroyCurrentActivity();
            return;
        }
        blackView.setVisibility(View.INVISIBLE);
        int[] outLocation = new int[2];
        viewPager.getLocationInWindow(outLocation);
        // Pager centre in window coordinates, compared with the thumbnail centre.
        int viewX = outLocation[0] + viewPager.getWidth() / 2;
        int viewY = outLocation[1] + viewPager.getHeight() / 2;

        // Offset from thumbnail centre to pager centre. E.g. pager centre x 540 and thumbnail
        // centre x 100 give changeX 440, so x moves from its current value to 440 pixels less.
        float changeX = viewX - imageLocation.getCenterX();
        float changeY = viewY - imageLocation.getCenterY();
        exitAnimator = new AnimatorSet();
        ObjectAnimator tranX = ObjectAnimator.ofFloat(viewPager, "x", viewPager.getX(), viewPager.getX() - changeX);
        tranX.setDuration(200);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(viewPager, "y", viewPager.getY(), viewPager.getY() - changeY);
        tranY.setDuration(200);
        float sw;
        int vw;
        // Compares aspect ratios to choose the fitting side. E.g. an image 200 wide and 100 high
        // (ratio 2) in a 1080 by 1920 pager (ratio 0.5625) uses widths, so scale = 200 / 1080,
        // about 0.185.
        if (imageLocation.getImageWidth() / imageLocation.getImageHeight() > viewPager.getWidth() * 1f / viewPager.getHeight()) {
            sw = imageLocation.getImageWidth();
            vw = viewPager.getWidth();
        } else {
            sw = imageLocation.getImageHeight();
            vw = viewPager.getHeight();
        }
        float scale = sw / vw;
        ObjectAnimator sX = ObjectAnimator.ofFloat(viewPager, "scaleX", 1f, scale);
        sX.setDuration(200);
        ObjectAnimator sY = ObjectAnimator.ofFloat(viewPager, "scaleY", 1f, scale);
        sY.setDuration(200);
        // The fade takes only the last 50 ms of the 200 ms move, so the image stays visible almost
        // until it reaches the thumbnail.
        ObjectAnimator disAlpha = ObjectAnimator.ofFloat(viewPager, "alpha", 1f, 0);
        disAlpha.setDuration(50);
        disAlpha.setStartDelay(150);
        exitAnimator.playTogether(tranX, tranY, sX, sY, disAlpha);
        exitAnimator.setInterpolator(new LinearInterpolator());
        // The activity is destroyed only after the shrink finishes.
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                destroyCurrentActivity();
            }
        });
        exitAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // Back plays the exit animation instead of calling super, and a second press while exiting
        // is ignored.
        if (!exiting) {
            exiting = true;
            playExitAnimation();
        }
    }

    /**
     * 进入动画
     */
    private void playEnterAnimation() {
        // Set immediately, before the delayed work, so the checks in createPage see it during the
        // 50 ms delay. The delay lets the pager be measured before its size and window position
        // are read.
        entering = true;
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.setVisibility(View.VISIBLE);
                // With no valid source rectangle, the content appears in place without movement
                // and the dots are shown at once.
                if (imageLocation == null || !imageLocation.isValid()) {
                    dotLayout.setVisibility(View.VISIBLE);
                    return;
                }
                int[] outLocation = new int[2];
                viewPager.getLocationInWindow(outLocation);
                final int viewX = outLocation[0] + viewPager.getWidth() / 2;
                int viewY = outLocation[1] + viewPager.getHeight() / 2;

                float changeX = viewX - imageLocation.getCenterX();
                float changeY = viewY - imageLocation.getCenterY();
                enterAnimator = new AnimatorSet();
                // Mirror of the exit animation: the pager starts offset and scaled onto the
                // thumbnail and moves back to rest over 200 ms.
                ObjectAnimator tranX = ObjectAnimator.ofFloat(viewPager, "x", viewPager.getX() - changeX, viewPager.getX());
                ObjectAnimator tranY = ObjectAnimator.ofFloat(viewPager, "y", viewPager.getY() - changeY, viewPager.getY());
                float sw;
                int vw;
                if (imageLocation.getImageWidth() / imageLocation.getImageHeight() > viewPager.getWidth() * 1f / viewPager.getHeight()) {
                    sw = imageLocation.getImageWidth();
                    vw = viewPager.getWidth();
                } else {
                    sw = imageLocation.getImageHeight();
                    vw = viewPager.getHeight();
                }
                float scale = sw / vw;
                ObjectAnimator sX = ObjectAnimator.ofFloat(viewPager, "scaleX", scale, 1);
                ObjectAnimator sY = ObjectAnimator.ofFloat(viewPager, "scaleY", scale, 1);
                enterAnimator.playTogether(tranX, tranY, sX, sY);
                enterAnimator.setDuration(200);
                enterAnimator.setInterpolator(new LinearInterpolator());
                enterAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dots appear only after the pager has reached full size.
                        dotLayout.setVisibility(View.VISIBLE);
                    }
                });
                enterAnimator.start();
            }
        }, 50);
    }

    /**
     * Plain strings are full URLs or paths with no thumbnail, so each page goes straight to
     * loadImage.
     */
    private class StringPagerAdapter extends ImagePagerAdapter<String> {

        public StringPagerAdapter(ArrayList<String> items) {
            super(items);
        }

        @Override
        protected String getThumbUrl(String t) {
            return null;
        }

        @Override
        protected String getFullUrl(String t) {
            return t;
        }
    }

    private class ImageBeanPagerAdapter extends ImagePagerAdapter<Image> {

        public ImageBeanPagerAdapter(ArrayList<Image> items) {
            super(items);
        }

        @Override
        protected String getThumbUrl(Image t) {
            // Uses MinUrl when present; otherwise it appends an image-processing query to the full
            // URL asking the server for a 200 by 200 copy.
            return TextUtils.isEmpty(t.MinUrl) ? t.Url + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100" : t.MinUrl;
        }

        @Override
        protected String getFullUrl(Image t) {
            return t.Url;
        }
    }

    private class PictureBeanPagerAdapter extends ImagePagerAdapter<Picture> {

        public PictureBeanPagerAdapter(ArrayList<Picture> items) {
            super(items);
        }

        @Override
        protected String getThumbUrl(Picture t) {
            // Same thumbnail rule as for Image, using minPicUrl and PicUrl.
            return TextUtils.isEmpty(t.minPicUrl) ? t.PicUrl + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100" : t.minPicUrl;
        }

        @Override
        protected String getFullUrl(Picture t) {
            return t.PicUrl;
        }
    }
}
