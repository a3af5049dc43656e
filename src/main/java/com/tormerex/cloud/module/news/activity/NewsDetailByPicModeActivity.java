/*
 * Shows a news item as a swipeable gallery of zoomable photos, with an optional last page that
 * lists related galleries as a grid. It also has a sliding caption panel and share, favorite, like
 * and save-to-disk actions. The news id comes from the launch intent in onCreate or a later one in
 * onNewIntent. loadData fetches the gallery, and refreshView fills picList and relationPicList,
 * builds a PicPagerAdapter over them and sets up page zero. onPageSelected, togglePanel and the
 * error path then switch the header, bottom bars and panel between a reading layout, a bare
 * download layout and the grid page, while favorite and like results go back to the caller through
 * resultIntent.
 */
package com.tormerex.cloud.module.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.bean.NewsPush;
import com.tormerex.cloud.bean.news.NewsDetailByPic;
import com.tormerex.cloud.bean.news.NewsDetailByPic.Pic;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.module.news.view.slidinguppanel.SlidingUpPanelLayout;
import com.tormerex.cloud.module.news.view.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NumberUtils;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HackyViewPager;
import com.tormerex.cloud.view.TintedDrawable;
import com.tormerex.core.app.BaseApplication;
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
 * Serves as its own click listener for the header and bottom-bar buttons and as the ViewPager page
 * listener, so taps and page changes are all handled by methods of this class.
 */
public class NewsDetailByPicModeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout downBottomLayout;
    private LinearLayout readBottomLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout headLayout;
    private SlidingUpPanelLayout slidingLayout;
    private TextView leftText;
    private TextView centerText;
    private ImageView rightIcon;
    private TextView collectText;
    private TextView readNumText;
    private TextView downText;
    private TextView downCurrentText;
    private TextView contentText;
    private HackyViewPager viewPager;
    private TextView titleText;
    private TextView currentText;
    private TextView praiseText;
    private EmptyView emptyView;

    /**
     * URL of the image on the current page, which the save action uses to find its disk-cache
     * file; it is empty on the grid page or when there are no photos, and then save only shows a
     * not-found toast.
     */
    String currentImageUrl = "";
    /**
     * Endpoint path chosen by onClick for the next favorite or like request; submitFavoriteOrAgree
     * sends to it, and its success callback compares against it to decide which flag and view to
     * update.
     */
    private String currentAction;
    /**
     * Id of the news item being shown, sent as NewId by loadData; it starts empty and is set from
     * the launch or new intent before loading.
     */
    private String informationId = "";

    /**
     * Last successful response, null until loadData succeeds, which is why share, favorite and
     * like check it first.
     */
    private NewsDetailByPic newsDetail;

    private Drawable collectedIcon;
    private Drawable collectIcon;
    private Drawable praisedIcon;
    private Drawable praiseIcon;


    /**
     * Photos of the gallery; refreshView clears and refills this same list and the pager adapter
     * keeps a reference to it, so its size also marks the position where the grid page starts.
     */
    private List<Pic> picList = new ArrayList<>();
    /**
     * Related galleries shown on the last page; while it is empty the adapter adds no grid page.
     */
    private List<Pic> relationPicList = new ArrayList<>();
    /**
     * Created together with the activity, so it posts to the main thread; used for the delayed
     * panel reset on the grid page.
     */
    private Handler handler = new Handler();
    /**
     * Passed to setResult in onCreate and onNewIntent; the isRead, isFavor and isPraise extras are
     * later put into this same Intent object.
     */
    private Intent resultIntent = new Intent();


    /**
     * Shows a share-success toast for each broadcast with the action registered in initViews.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.debug("---onReceive---NewsDetailByWebModeActivity---              ");
            ToastUtil.show("分享成功");
        }
    };

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Registration happens in initViews, which onCreate calls before it can bail out on an
        // invalid item, so this unregister has a matching registration.
        unregisterReceiver(shareReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_acticity_information_detail_pic);
        // Sets RESULT_OK up front so the caller gets an OK result carrying whatever extras are
        // added later, even if the user leaves early.
        setResult(RESULT_OK, resultIntent);

        initViews();
        Intent intent = getIntent();
        // Two launch shapes are handled. From a list, the id comes from a serialized DuduNews.
        // Otherwise it comes from an informationId string extra, replaced by a serialized
        // NewsPush's NewsId when one is present.
        String where = intent.getStringExtra("where");
        if (TextUtils.equals("list", where)) {
            DuduNews news = (DuduNews) intent.getSerializableExtra("information");
            if (null != news) {
                informationId = news.Id;
                loadData();
                return;
            }
        } else {
            informationId = intent.getStringExtra("informationId");
            NewsPush newsPush = (NewsPush) intent.getSerializableExtra("serializable");
            if (null != newsPush) {
                informationId = newsPush.NewsId;
            }

            if (! TextUtils.isEmpty(informationId)) {
                loadData();
                return;
            }
        }

        // Reached when no usable id was found: either a list launch without the DuduNews extra, or
        // any other launch whose id ends up empty or null.
        ToastUtil.show("该新闻无效");
        destroyCurrentActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            setResult(RESULT_OK, resultIntent);
            informationId = intent.getStringExtra("informationId");
            LogManager.debug("onNewIntent" + informationId);
            loadData();
        } else {
            destroyCurrentActivity();
        }
    }

    private void initViews() {
        registerReceiver(shareReceiver, new IntentFilter("com.tormerex.dudu.action.AddInstant"));

        collectedIcon = getResources().getDrawable(R.drawable.icon_have_shoucang);
        collectIcon = getResources().getDrawable(R.drawable.icon_shoucang);
        praisedIcon = getResources().getDrawable(R.drawable.news_information_have_zan);
        praiseIcon = getResources().getDrawable(R.drawable.news_information_zan);

        RelativeLayout rl_tip = findViewById(R.id.rl_tip);
        //第一次打开详情给出提示
        if (BaseApplication.getInstance().getBoolean3(true, "isInformationDetailByPicModeFirst", true)) {
            getGuideView().setGuideLayout(R.layout.view_image_pager_guide_layout);
            getGuideView().show();
            BaseApplication.getInstance().putBoolean(true, "isInformationDetailByPicModeFirst", false);
        }

        headLayout = findViewById(R.id.ll_head);
        rightIcon = findViewById(R.id.tv_right);
        centerText = findViewById(R.id.tv_center);
        leftText = findViewById(R.id.tv_left);
        // The back arrow is tinted white and given its intrinsic bounds by hand, because
        // setCompoundDrawables, unlike its WithIntrinsicBounds counterpart, uses whatever bounds
        // the drawable already has.
        TintedDrawable backDrawable = new TintedDrawable(mContext,R.drawable.icon_headbar_back);
        backDrawable.setBounds(0,0,backDrawable.getIntrinsicWidth(),backDrawable.getIntrinsicHeight());
        int white = getResources().getColor(R.color.white);
        backDrawable.setTintColor(white);
        leftText.setCompoundDrawables(backDrawable,null,null,null);
        slidingLayout = findViewById(R.id.sliding_layout);
        // The collapsed panel shows 120dp of caption; the same height is reapplied wherever the
        // reading layout is restored, and 0 is used to hide the panel.
        float infoPanelItemHeight = DensityUtil.dipToPx(this, 120.0f);
        slidingLayout.setPanelHeight((int) infoPanelItemHeight);
        viewPager = findViewById(R.id.viewPager);
        bottomLayout = findViewById(R.id.rl_bottom);
        readBottomLayout = findViewById(R.id.ll_read_bottom);
        praiseText = findViewById(R.id.tv_praise_and_num);
        collectText = findViewById(R.id.tv_collec);
        readNumText = findViewById(R.id.tv_read_num);
        downBottomLayout = findViewById(R.id.ll_down_bottom);
        downCurrentText = findViewById(R.id.tv_down_current);
        downText = findViewById(R.id.tv_down);
        contentText = findViewById(R.id.tv_content);
        currentText = findViewById(R.id.tv_current);
        titleText = findViewById(R.id.tv_title);

        emptyView = findViewById(R.id.emptyView);

        rightIcon.setOnClickListener(this);
        leftText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        praiseText.setOnClickListener(this);
        downText.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);

        // Starts in the reading layout: header and read bar shown, download bar hidden.
        headLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        readBottomLayout.setVisibility(View.VISIBLE);
        downBottomLayout.setVisibility(View.GONE);
    }

    private void loadData() {
        // Session parameters are copied into the request and NewId is added to them.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("NewId", informationId);
        HttpUtil.request(this, "mDuduNews/GetDuduPicList", params, new ObjectResponseHandler(
                NewsDetailByPic.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object detail) {
                setDetail((NewsDetailByPic) detail);
            }

            @Override
            public void onError(ErrorInfo errorInfo, String errorMsg) {
                super.onError(errorInfo, errorMsg);

                // Retryable errors get a retry action that hides the empty view and calls loadData
                // again; other errors show a server-error state with no retry. In both cases the
                // share icon is hidden and the panel locked at zero height, since nothing was
                // loaded.
                if (errorInfo.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.INVISIBLE);
                slidingLayout.setTouchEnabled(false);
                slidingLayout.setPanelHeight(0);
            }

            // Stores the response for the other handlers, marks the item as read in the result and
            // then redraws.
            protected void setDetail(NewsDetailByPic detail) {
                newsDetail = detail;

                resultIntent.putExtra("isRead", true);
                refreshView();
            }

        });
    }

    /**
     * The lists are refilled before the adapter is built, because the adapter's page count and the
     * grid page's position are computed from picList and relationPicList.
     */
    private void refreshView() {
        rightIcon.setVisibility(View.VISIBLE);
        slidingLayout.setTouchEnabled(true);
        float infoPanelItemHeight = DensityUtil.dipToPx(this, 120.0f);
        slidingLayout.setPanelHeight((int) infoPanelItemHeight);
        List<Pic> modeList = newsDetail.Modelist;
        List<Pic> tempRelationPicList = newsDetail.RelationModelList;
        relationPicList.clear();
        if (null != tempRelationPicList) {
            relationPicList.addAll(tempRelationPicList);
        }
        picList.clear();
        if (null != modeList) {
            picList.addAll(modeList);
        }
        // With at least one photo, the caption, counter, counts and favorite and like icons are
        // filled from page zero. With none, the panel is locked and the bottom bar hidden, leaving
        // at most the grid page.
        if (null != modeList && ! modeList.isEmpty()) {
            slidingLayout.setTouchEnabled(true);
            float infoPanelItemHeight1 = DensityUtil.dipToPx(this, 120.0f);
            slidingLayout.setPanelHeight((int) infoPanelItemHeight1);
            bottomLayout.setVisibility(View.VISIBLE);

            // The counter reads position over total, for example "1/8"; the size span covers index
            // 0 to 1, so only the first character gets the 18dp size.
            SpannableStringBuilder current = new SpannableStringBuilder("1/" + picList.size());
            current.setSpan(new AbsoluteSizeSpan(DensityUtil.dipToPx(this, 18.0f)), 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentText.setText(current);

            downCurrentText.setText(current);
            titleText.setText("" + newsDetail.NewTitle);
            contentText.setText("" + picList.get(0).NewDesc);

            // formatWan turns the raw read count into display text; the same text is set again
            // below.
            readNumText.setText("阅读量" + NumberUtils.formatWan(newsDetail.ReadCount));

            if (newsDetail.IsFavorite) {
                collectText.setText("已收藏");
                collectText.setCompoundDrawablesWithIntrinsicBounds(collectedIcon, null, null, null);
            } else {
                collectText.setCompoundDrawablesWithIntrinsicBounds(collectIcon, null, null, null);
                collectText.setText("收藏");
            }
            if (newsDetail.IsAgree) {
                praiseText.setCompoundDrawablesWithIntrinsicBounds(praisedIcon, null, null, null);
            } else {
                praiseText.setCompoundDrawablesWithIntrinsicBounds(praiseIcon, null, null, null);
            }

            praiseText.setText("" + NumberUtils.formatWan(newsDetail.AgreeCount));
            readNumText.setText("阅读量" + NumberUtils.formatWan(newsDetail.ReadCount));


        } else {
            slidingLayout.setTouchEnabled(false);
            bottomLayout.setVisibility(View.GONE);
        }


        // A fresh adapter on each load replaces any pages left from a previous item, such as after
        // onNewIntent; currentImageUrl is set here for page zero and is empty when there are no
        // photos.
        PicPagerAdapter adapter = new PicPagerAdapter(picList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        currentImageUrl = picList.isEmpty() ? "" : picList.get(0).ImageUrl;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            destroyCurrentActivity();
        } else if (v.getId() == R.id.tv_right) {
            // Share needs both an id and a loaded response; the share screen receives the id, page
            // URL, content type 3, title, description and share icon taken from the response.
            if (TextUtils.isEmpty(informationId)) {
                ToastUtil.show("网页已损坏");
                return;
            }

            if (null != newsDetail) {
                Intent intent = new Intent(this, InformationShareActivity.class);

                intent.putExtra("informationId", informationId);
                intent.putExtra("PageUrl", newsDetail.PageUrl);
                intent.putExtra("informationContentType", 3);
                intent.putExtra("informationTitle", newsDetail.NewTitle);
                intent.putExtra("informationDesc", newsDetail.ImgDesc);
                intent.putExtra("ShareIconImage", newsDetail.ShareIconImage);
                LogManager.debug("informationDesc---" + newsDetail.ImgDesc);
                LogManager.debug("ShareIconImage---" + newsDetail.ShareIconImage);
                jumpToActivity(intent);

            } else {
                ToastUtil.show("正在加载,请稍后重试");
            }
        } else if (v.getId() == R.id.tv_collec) {
            LogManager.debug("tv_collec");
            if (newsDetail == null) {
                return;
            }
            // Favorite toggles: the endpoint is picked from the current IsFavorite flag, so an
            // item already favorited sends CancelFavorite and any other sends AddFavorite.
            currentAction = newsDetail.IsFavorite ? "mDuduNews/CancelFavorite" : "mDuduNews/AddFavorite";
            submitFavoriteOrAgree();
        } else if (v.getId() == R.id.tv_praise_and_num) {
            if (newsDetail == null) {
                return;
            }
            // Like only goes one way; an item already liked just shows a toast and sends nothing.
            if (! newsDetail.IsAgree) {
                currentAction = "mDuduNews/AddDuduPageAgree";
                submitFavoriteOrAgree();
            } else {
                ToastUtil.show("已经点过赞了");
            }
        } else if (v.getId() == R.id.tv_down) {
            // Saving needs storage permission, requested with code 100; if it is denied, only a
            // toast is shown.
            requestPermission(100, Permissions.storagePermissions, "保存图片需要使用SD卡读写权限，请授予SD卡读写权限", new BaseActivity.SimplePermissionHandler() {

                @Override
                protected void onRequestDenied(List<String> permissions, int requestCode) {
                    ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                }

                @Override
                protected void onRequestSuccess(int requestCode) {
                    super.onRequestSuccess(requestCode);
                    LogManager.debug("down");
                    if (TextUtils.isEmpty(currentImageUrl)) ToastUtil.show("该图片未找到, 请稍后再试");
                    else {
                        // The image is copied from the image loader's disk cache rather than
                        // downloaded again, so a photo that has not yet been cached cannot be
                        // saved and a please-wait toast is shown.
                        File cache = DiskCacheUtils.findInCache(currentImageUrl, ImageLoader.getInstance().getDiskCache());
                        if (cache != null) {
                            File goal = new File(StoragePaths.downloadDirWithSlash);
                            LogManager.debug(goal.getAbsolutePath() + "  " + goal.exists());
                            if (! goal.exists()) {
                                goal.mkdirs();
                            }
                            // The file name is the current time in milliseconds, then a random
                            // 9-digit number (nextInt(900000000) gives 0 to 899999999, and adding
                            // 100000000 gives 100000000 to 999999999), then the extension taken
                            // from the URL.
                            String current = System.currentTimeMillis() + "" + (new Random().nextInt(900000000) + 100000000) + FileUtils.getExtension2(currentImageUrl);
                            String path = goal.getAbsolutePath() + "/" + current;
                            boolean done = FileUtils.copyFile(cache, path);
                            ToastUtil.show(done ? ("图片已保存到 " + StoragePaths.downloadDir + " 目录") : "图片保存失败");
                            if (done) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.parse("file://" + path);
                                intent.setData(uri);
                                sendBroadcast(intent);
                            }

                        } else {
                            ToastUtil.show("图片正在加载 请稍后再试");
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the header and bars to the reading layout, then starts this activity again with the
     * related gallery's Id as informationId.
     */
    private void openPicDetail(Pic relType) {
        centerText.setText("");
        rightIcon.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        readBottomLayout.setVisibility(View.VISIBLE);
        downBottomLayout.setVisibility(View.GONE);
        Intent intent = new Intent(this, NewsDetailByPicModeActivity.class);
        intent.putExtra("informationId", relType.Id);
        jumpToActivity(intent);
    }

    /**
     * Called on a photo tap. An expanded or anchored panel is collapsed first. The layout then
     * flips between reading mode and a bare view with only the download bar and a zero-height,
     * untouchable panel, and the header's visibility tells which mode is current.
     */
    private void togglePanel() {
        if (slidingLayout.getPanelState() == PanelState.EXPANDED || slidingLayout.getPanelState() == PanelState.ANCHORED) {
            LogManager.debug("clickItemPhoto");
            slidingLayout.setPanelState(PanelState.COLLAPSED);
        }

        if (headLayout.getVisibility() == View.GONE) {
            headLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            readBottomLayout.setVisibility(View.VISIBLE);
            downBottomLayout.setVisibility(View.GONE);
            slidingLayout.setTouchEnabled(true);
            float infoPanelItemHeight = DensityUtil.dipToPx(this, 120.0f);
            slidingLayout.setPanelHeight((int) infoPanelItemHeight);
        } else {
            headLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            readBottomLayout.setVisibility(View.GONE);
            downBottomLayout.setVisibility(View.VISIBLE);
            slidingLayout.setTouchEnabled(false);
            slidingLayout.setPanelHeight(0);
        }
    }

    private void submitFavoriteOrAgree() {
        RequestParams params = new RequestParams(App.sessionParams);
        // Sends the Id from the loaded response, not informationId.
        params.put("NewId", newsDetail.Id + "");
        HttpUtil.request(this, currentAction, params, new HttpResultHandler() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // Favorite results go into isFavor as "1" after a cancel and "2" after an add;
                // isPraise carries the current IsAgree flag after every successful request.
                if (TextUtils.equals("mDuduNews/CancelFavorite", currentAction)) {
                    newsDetail.IsFavorite = false;
                    collectText.setCompoundDrawablesWithIntrinsicBounds(collectIcon, null, null, null);
                    collectText.setText("收藏");
                    resultIntent.putExtra("isFavor", "1");
                } else if (TextUtils.equals("mDuduNews/AddFavorite", currentAction)) {
                    newsDetail.IsFavorite = true;
                    collectText.setCompoundDrawablesWithIntrinsicBounds(collectedIcon, null, null, null);
                    collectText.setText("已收藏");
                    resultIntent.putExtra("isFavor", "2");
                } else if (TextUtils.equals("mDuduNews/AddDuduPageAgree", currentAction)) {
                    newsDetail.IsAgree = true;
                    // AgreeCount itself stays unchanged and only the display shows one more; for
                    // example, a count of 41 is shown as 42.
                    praiseText.setText("" + NumberUtils.formatWan(newsDetail.AgreeCount + 1));
                    praiseText.setCompoundDrawablesWithIntrinsicBounds(praisedIcon, null, null, null);
                }
                resultIntent.putExtra("isPraise", newsDetail.IsAgree);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogManager.debug("onPageScrollStateChanged");
        if (slidingLayout.getPanelState() == PanelState.EXPANDED || slidingLayout.getPanelState() == PanelState.ANCHORED) {
            LogManager.debug("setPanelState");
            slidingLayout.setPanelState(PanelState.COLLAPSED);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only logs whether the panel is open and changes no state.
        LogManager.debug("onPageScrolled");
        LogManager.debug(
                         slidingLayout.getPanelState() == PanelState.EXPANDED || slidingLayout.getPanelState() == PanelState.ANCHORED ? "111111"
                                         : "222222");

    }

    @Override
    public void onPageSelected(int position) {
        // A position equal to picList.size() is the extra grid page, which exists only while
        // relationPicList is non-empty. There the title is set, the save URL and captions are
        // cleared, share and the bottom bar are hidden, and the panel shrinks to 0.
        if (position == picList.size()) {
            centerText.setText("图集推荐");
            currentImageUrl = "";
            currentText.setText("");
            contentText.setText("");
            headLayout.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.GONE);
            slidingLayout.setTouchEnabled(false);
            slidingLayout.setPanelHeight(0);
            // The zero panel height is applied once more after 200 ms through the main-thread
            // handler.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            slidingLayout.setPanelHeight(0);
                        }
                    });
                }
            }, 200);
        } else {
            // On a photo page the counter shows position plus one of the total; for example,
            // position 2 of 8 gives "3/8". The reading layout is restored, which also undoes the
            // bare mode set by togglePanel.
            currentImageUrl = picList.get(position).ImageUrl;
            centerText.setText("");
            SpannableStringBuilder current = new SpannableStringBuilder((position + 1) + "/" + picList.size());
            current.setSpan(new AbsoluteSizeSpan(DensityUtil.dipToPx(this, 18.0f)), 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentText.setText(current);
            contentText.setText("" + picList.get(position).NewDesc);
            headLayout.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);

            downCurrentText.setText(current);

            bottomLayout.setVisibility(View.VISIBLE);
            readBottomLayout.setVisibility(View.VISIBLE);
            downBottomLayout.setVisibility(View.GONE);
            slidingLayout.setTouchEnabled(true);
            float infoPanelItemHeight = DensityUtil.dipToPx(this, 120.0f);
            slidingLayout.setPanelHeight((int) infoPanelItemHeight);
        }
    }

    @Override
    protected boolean showGuideView() {
        return true;
    }

    private class PicPagerAdapter extends PagerAdapter {
        /**
         * Holds the same list object that refreshView fills.
         */
        private final List<Pic> pics;

        public PicPagerAdapter(List<Pic> pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            // For example, 8 photos with some related galleries give 9 pages, the last being the
            // grid; with no related galleries the count is exactly 8.
            int size = pics.size();
            // one extra page for the related galleries grid
            return relationPicList.isEmpty() ? size : size + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Photo pages get a PhotoView whose tap toggles the reading layout; every callback of
            // the loading listener is empty.
            if (position < pics.size()) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    @Override
                    public void onViewTap(View view, float x, float y) {
                        NewsDetailByPicModeActivity.this.togglePanel();
                    }
                });
                container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                ImageLoader
                    .getInstance()
                    .displayImage(pics.get(position).ImageUrl, photoView, BitmapUtils.coverOptions(),
                        new ImageLoadingListener() {

                                      @Override
                                      public void onLoadingStarted(String imageUri, View view) {
                                      }

                                      @Override
                                      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                      }

                                      @Override
                                      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                      }

                                      @Override
                                      public void onLoadingCancelled(String imageUri, View view) {
                                      }
                                  });
                return photoView;
            } else {
                // The grid page is inflated without a parent and added at full size, and its cells
                // are bound from relationPicList by position.
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.news_acticity_information_gridview,
                    null);
                final GridView gridView = (GridView) view.findViewById(R.id.gridView);

                container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                gridView
                    .setAdapter(new BaseListAdapter(container.getContext(), relationPicList,
                            R.layout.news_item_acticity_information_gridview) {
                                @Override
                                public void bindData(ViewHolder holder, Object o, int position) {
                                    bindPic(holder, (Pic) o, position);
                                };

                                public void bindPic(ViewHolder holder, Pic relType, int position) {

                                    ImageView coverView = (ImageView) holder.findView(R.id.iv_cover);
                                    ImageLoader.getInstance().displayImage(relationPicList.get(position).ImageUrl, coverView,
                                            BitmapUtils.coverOptions(), null);

                                    holder.setText2(R.id.tv_title, "" + relationPicList.get(position).NewTitle);
                                }
                            });

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // getItemAtPosition returns the grid adapter's item, a related Pic, and
                        // its Id opens that gallery.
                        Pic relType = (Pic) parent.getItemAtPosition(position);
                        if (null != relType) {
                            openPicDetail(relType);
                        }
                    }
                });
                return view;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the object works because instantiateItem returns the page View itself,
            // which isViewFromObject compares by identity.
            container.removeView((View) object);
        }

    }

}
