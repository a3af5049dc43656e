/*
 * Shows a swipeable pager of image-based morning items, fetched ten at a time from a list
 * endpoint, or from a favorites endpoint when the intent's type is -1, with a bottom bar for
 * favorite, like, read count and image download. onCreate reads type and start position, initViews
 * wires the pager and buttons, then loadMornings fetches the first page. Each successful page is
 * appended to morningList, the adapter rebinds, and currentMorning plus the bar are refreshed.
 * onPageSelected keeps currentMorning and currentIndex in step with the pager and fetches the next
 * page near the end. Favorite and like calls change currentMorning in place, and the share button
 * passes its fields to InformationShareActivity.
 */
package com.tormerex.cloud.module.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DuduMorningActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private HeadBar headBar;
    private EmptyView emptyView;
    private ViewPager viewPager;
    /**
     * Start page from the intent; it is copied into currentIndex so the first successful load
     * jumps to it.
     */
    private int position;

    private RelativeLayout bottomLayout;
    private RelativeLayout zanLayout;
    private TextView downloadText;
    private TextView favoriteText;
    private TextView zanText;
    private TextView readCountText;

    private MorningPagerAdapter adapter;
    /**
     * Stays true until a response has put at least one item into morningList; it decides whether
     * the dialog and the error views are shown.
     */
    private boolean isFirstLoad = true;
    /**
     * Set once a page comes back with fewer than ten items or empty; it stops further paging from
     * onPageSelected.
     */
    private boolean noMoreData = false;
    private List<DuduMorning> morningList = new ArrayList<DuduMorning>();
    private DuduMorning currentMorning;
    private int currentIndex = 0;
    /**
     * -1 selects the favorites endpoint and enables favoriteChanged tracking; any other value,
     * default 0, uses the normal list.
     */
    private int type;
    /**
     * True while the like, favorite and read-count layout is showing; false while the download
     * button replaces it.
     */
    private boolean isBottomBarShown = true;
    /**
     * Only set when an item is unfavorited in favorites mode, so the caller gets RESULT_OK and can
     * refresh.
     */
    private boolean favoriteChanged = false;
    /**
     * Raised before each page request and cleared in handFinish, so onPageSelected never starts a
     * second overlapping page load.
     */
    private boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_dudu_morning);

        headBar = (HeadBar) findViewById(R.id.headBar);
        // On API 19 and above the head bar is padded by the status bar height so its content
        // clears the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            headBar.setPadding(0, App.getInstance().getStatusBarHeight(), 0, 0);
        }
        headBar.setHostActivity(this);
        headBar.setTitleText("嘟嘟晨语");
        // The first colour is ARGB with alpha 0x7f, a roughly half-transparent black bar over the
        // image.
        headBar.applyColors(Color.parseColor("#7f000000"), Color.WHITE, Color.WHITE, Color.WHITE, false);
        headBar.setRightIconWithColor(R.drawable.icon_headbar_share, Color.WHITE);
        // Share stays hidden until an item is loaded; onSuccess and updateCurrentView show it
        // again.
        headBar.setRightVisible(false);
        headBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentMorning is non-null here because the share button only becomes visible
                // after a successful load; content type 2 makes the share screen treat the item as
                // a morning item.
                Intent intent = new Intent(DuduMorningActivity.this, InformationShareActivity.class);
                intent.putExtra("informationId", currentMorning.Id);
                intent.putExtra("PageUrl", currentMorning.PageUrl);
                intent.putExtra("informationContentType", 2);
                intent.putExtra("informationTitle", currentMorning.NewTitle);
                intent.putExtra("informationDesc", currentMorning.NewDesc);
                intent.putExtra("ShareIconImage", currentMorning.ShareIconImage);
                LogManager.debug("informationDesc---"+ currentMorning.NewDesc);
                jumpToActivity(intent);
            }
        });
        headBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            position = intent.getIntExtra("position", 0);
        }

        initViews();
        loadMornings();
    }

    @Override
    protected boolean showStatusBar() {
        return false;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected boolean showGuideView() {
        return true;
    }

    /**
     * RESULT_OK is set only after an unfavorite in favorites mode; otherwise the result stays at
     * its default.
     */
    @Override
    public void onBackPressed() {
        if (favoriteChanged) {
            setResult(RESULT_OK, null);
        }
        super.onBackPressed();
    }

    /**
     * Pages by cursor: the first request sends no DateTime, and each later one sends the DataTime
     * of the last loaded item so the server continues after it.
     */
    private void loadMornings() {
        RequestParams params = new RequestParams(App.sessionParams);
        if (morningList.size() > 0) {
            params.put("DateTime", morningList.get(morningList.size() - 1).DataTime);
        }
        String url = "mDuduNews/GetDuduMorningNewsList";
        if (type == -1) {
            url = "mDuduNews/GetDuduMorningFavoriteNewsList";
        }
        int pagesize = 10;
        params.putInt("rows", pagesize);
        isLoading = true;
        HttpUtil.request(mContext, url, params, new ListResponseHandler<DuduMorning>(DuduMorning.class) {

            @Override
            protected void handStart() {
                // The blocking dialog is only used for the first load; later pages load silently
                // while the user swipes.
                if (isFirstLoad) {
                    showMyDialog();
                }
            }

            @Override
            protected void handFinish() {
                if (isFirstLoad) {

                    closeMyDialog();
                }
                isLoading = false;
                // If the first attempt returned nothing or failed, isFirstLoad stays true, so a
                // retry again shows the dialog and error views.
                if (morningList.size() > 0) {
                    isFirstLoad = false;
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, String message) {
                super.onError(errorInfo, message);
                // After the first load, paging errors only get the base handling and the pager
                // keeps its current items.
                if (isFirstLoad) {
                    if (errorInfo.isRetryable()) {
                        // Retryable errors offer a retry button that hides the empty view and
                        // restarts loadMornings with the same cursor; other errors show a plain
                        // server error.
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emptyView.setVisibility(View.GONE);
                                loadMornings();
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(List<DuduMorning> responseBeans) {
                if (responseBeans != null && responseBeans.size() > 0) {
                    // A full page of ten means more may exist; for example, 7 items sets
                    // noMoreData so no further request is made.
                    noMoreData = !(responseBeans.size() == 10);
                    morningList.addAll(responseBeans);
                    adapter.notifyDataSetChanged();
                    // On the first load this moves the pager to the start position from the
                    // intent; on later pages currentIndex is unchanged, so the pager stays where
                    // the user is.
                    viewPager.setCurrentItem(currentIndex);
                    currentMorning = morningList.get(currentIndex);
                    headBar.setTitleText("" + currentMorning.NewTitle);
                    headBar.setRightVisible(true);
                    bottomLayout.setVisibility(View.VISIBLE);
                    updateCurrentView();
                } else {
                    noMoreData = true;
                }
            }

        });
    }


    private void initViews() {
        // The pager guide is shown only on the first visit, and the stored flag is then cleared so
        // it does not appear again.
        if (BaseApplication.getInstance().getBoolean(true, "isDuduMorningFirst", true)) {
            getGuideView().setGuideLayout(R.layout.view_image_pager_guide_layout);
            getGuideView().show();
            BaseApplication.getInstance().putBoolean(true, "isDuduMorningFirst", false);
        }
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        // Hidden until the first page arrives, so the buttons are never used while currentMorning
        // is still null.
        bottomLayout.setVisibility(View.GONE);
        zanLayout = (RelativeLayout) findViewById(R.id.rl_zan);
        downloadText = (TextView) findViewById(R.id.tv_xiazai);
        readCountText = (TextView) findViewById(R.id.tv_readCount);
        favoriteText = (TextView) findViewById(R.id.tv_favorite);
        zanText = (TextView) findViewById(R.id.tv_zan);
        viewPager.addOnPageChangeListener(this);
        adapter = new MorningPagerAdapter();
        viewPager.setAdapter(adapter);
        currentIndex = position;
        LogManager.debug("position--------" + position);

        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is asked with request code 100, and the copy only runs after
                // it is granted.
                requestPermission(100, Permissions.storagePermissions, "保存图片需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
                    @Override
                    protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                        ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                    }

                    @Override
                    protected void onRequestSuccess(int requestCode) {
                        super.onRequestSuccess(requestCode);
                        // The image is saved from the ImageLoader disk cache, not downloaded
                        // again; while the page image has not finished caching, the user is asked
                        // to try later.
                        File file = DiskCacheUtils.findInCache(currentMorning.ImageUrl, ImageLoader.getInstance().getDiskCache());
                        if (file == null) {
                            ToastUtil.show("图片正在加载 请稍后再试");
                        } else {
                            File downloadDir = new File(StoragePaths.downloadDirWithSlash);
                            LogManager.debug(downloadDir.getAbsolutePath() + "  " + downloadDir.exists());
                            if (!downloadDir.exists()) {
                                downloadDir.mkdirs();
                            }
                            // Name is the current millis followed by a nine-digit random number,
                            // since nextInt(900000000) plus 100000000 lies in
                            // 100000000..999999999, then the extension taken from the image URL.
                            String path = downloadDir.getAbsolutePath() + "/" + System.currentTimeMillis() + (new Random().nextInt(900000000) + 100000000)+ FileUtils.getExtension(currentMorning.ImageUrl);
                            boolean success = FileUtils.copyFile(file, path);
                            ToastUtil.show(success ? ("图片已保存到 " + StoragePaths.downloadDir + " 目录") : "图片保存失败");
                            if (success) {
                                // The media scanner broadcast makes the saved file appear in
                                // gallery apps.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                            }
                        }
                    }
                });
            }
        });

        favoriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards taps made before the first page has loaded.
                if ( currentMorning != null) {
                    if (!currentMorning.IsFavorite) {
                        addFavorite();
                    } else {
                        cancelFavorite();
                    }
                }
            }

        });
        zanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMorning != null) {
                    if (!currentMorning.IsAgree) {
                        agreeMorning();
                    } else {
                        // A like cannot be withdrawn; a second tap only shows a toast.
                        ToastUtil.show("已经点过赞了");
                    }
                }
            }
        });

    }

    /**
     * On success the like count is raised by one locally rather than fetched again, and IsAgree
     * blocks further requests for this item.
     */
    private void agreeMorning() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("NewId", currentMorning.Id);
        HttpUtil.request(mContext, "mDuduNews/AddDuduPageAgree", params, new HttpResultHandler() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                LogManager.debug("" + result);
                zanText.setSelected(true);
                currentMorning.AgreeCount = currentMorning.AgreeCount + 1;
                zanText.setText(NumberUtils.formatWan(currentMorning.AgreeCount));
                currentMorning.IsAgree = true;
            }
        });
    }

    /**
     * On success the item is marked not favorite locally; in favorites mode favoriteChanged is
     * raised so the caller's list can refresh on back.
     */
    private void cancelFavorite() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("NewId", currentMorning.Id);
        HttpUtil.request(mContext, "mDuduNews/CancelFavorite", params, new HttpResultHandler() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                LogManager.debug("" + result);
                favoriteText.setSelected(false);
                favoriteText.setText("收藏");
                currentMorning.IsFavorite = false;
                if (type == -1) {
                    favoriteChanged = true;
                }
               DuduMorning.delFavorite(currentMorning);
            }
        });
    }

    /**
     * On success the item is marked favorite locally and also handed to DuduMorning.addFavorite.
     */
    private void addFavorite() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("NewId", currentMorning.Id);
        HttpUtil.request(mContext, "mDuduNews/AddFavorite", params, new HttpResultHandler() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                LogManager.debug("" + result);
                favoriteText.setSelected(true);
                favoriteText.setText("已收藏");
                currentMorning.IsFavorite = true;
               DuduMorning.addFavorite(currentMorning);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The parameter shadows the position field; this is the newly selected page index.
     */
    @Override
    public void onPageSelected(int position) {
        currentMorning = morningList.get(position);
        currentIndex = position;
        headBar.setTitleText("" + currentMorning.NewTitle);
        updateCurrentView();
        // Load the next page when only three items remain
        if (morningList.size()- position == 3 && !noMoreData && !isLoading) {
            loadMornings();
        }
    }

    /**
     * Each page change resets the bar to the like layout and redraws it from the current item's
     * flags and counts.
     */
    private void updateCurrentView() {
        downloadText.setVisibility(View.GONE);
        zanLayout.setVisibility(View.VISIBLE);

        favoriteText.setSelected(currentMorning.IsFavorite);
        favoriteText.setText(currentMorning.IsFavorite ? "已收藏" : "收藏");
        zanText.setSelected(currentMorning.IsAgree);
        readCountText.setText("阅读量 " + NumberUtils.formatWan(currentMorning.ReadCount));
        zanText.setText(NumberUtils.formatWan(currentMorning.AgreeCount));
        isBottomBarShown = true;
        // Share is offered only when the item has a page URL to share.
        if (TextUtils.isEmpty(currentMorning.PageUrl)) {
            headBar.setRightVisible(false);
        } else {
            headBar.setRightVisible(true);
        }
    }

    /**
     * One full-size page; a tap swaps the bottom bar between the download button and the like
     * layout, but only when the item has an image URL.
     */
    private class MorningImageView extends ImageView implements View.OnClickListener {

        private DuduMorning morning;
        private int position;

        public MorningImageView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_XY);
            setClickable(true);
            setFocusable(true);
            setOnClickListener(this);
        }

        /**
         * The position is always updated, but the image is reloaded only when a different item
         * object is bound, so repeated rebinds of the same item do not reload it.
         */
        public void bind(int position, DuduMorning morning) {
            this.position = position;
            if (morning != null && this.morning != morning) {
                this.morning = morning;
                ImageLoader.getInstance().displayImage(morning.ImageUrl, this, BitmapUtils.coverOptions());
            }
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(morning.ImageUrl)) {
                LogManager.debug("onClick");
                if (isBottomBarShown) {
                    downloadText.setVisibility(View.VISIBLE);
                    zanLayout.setVisibility(View.GONE);
                    isBottomBarShown = false;
                } else {
                    downloadText.setVisibility(View.GONE);
                    zanLayout.setVisibility(View.VISIBLE);
                    isBottomBarShown = true;
                }
            }
        }

    }

    /**
     * Detached pages are moved to recycledViews for reuse, and the attached ones are kept in
     * activeViews so they can be rebound after new data arrives.
     */
    private class MorningPagerAdapter extends PagerAdapter {

        private List<MorningImageView> activeViews = new ArrayList<>();
        private List<MorningImageView> recycledViews = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            MorningImageView imageView = (MorningImageView) object;
            container.removeView(imageView);
            activeViews.remove(imageView);
            recycledViews.add(imageView);
        }

        @Override
        public int getCount() {
            // This works out to morningList.size() in each case, 0, 1 or more.
            return morningList == null || morningList.size() == 0 ? 0 : (morningList.size() == 1 ? 1 : morningList.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DuduMorning morning = morningList.get(position);
            // Reuse a recycled view when one is available
            MorningImageView imageView = recycledViews.isEmpty() ? new MorningImageView(mContext) : recycledViews.remove(0);
            imageView.bind(position, morning);
            // Index 0 puts the new page under the existing children.
            container.addView(imageView, 0);
            activeViews.add(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * ViewPager does not rebind pages it already holds, so each attached view is rebound to
         * the item at its stored position.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (morningList.size() > 0) {
                for (int index = 0; index < activeViews.size(); index++) {
                    MorningImageView morningImageView = activeViews.get(index);
                    int position = morningImageView.position;
                    morningImageView.bind(position, morningList.get(position));
                }
            }
        }
    }

}
