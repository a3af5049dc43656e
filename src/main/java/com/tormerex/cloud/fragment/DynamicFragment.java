/*
 * Shows a paged feed of Instant posts in a pull-to-refresh list, along with a rotating banner of
 * top honors and an inline reply box. The feed can be the general one, one user's posts, or a
 * single post fetched by id. Cached rows and pending background upload tasks are shown first;
 * loadInstants then fills the shared `instants` list from the server, and DynamicAdapter renders
 * it row by row. Each row's nested reply tree is flattened once into `replyDatas` and shown
 * through a per-row reply adapter. Praise, reply and delete calls patch the in-memory Instant and
 * the row's views on success, using reply-target fields that row click handlers set first.
 * onActivityCreated needs the views found in initViews, and `initialized` holds back reload,
 * loadHonors and scrollToTop until it has run.
 */
package com.tormerex.cloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.AddInstantActivity;
import com.tormerex.cloud.activity.AddInstantByShortVideoActivity;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.BriefInstantReplyActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.BaseVideo;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomModule;
import com.tormerex.cloud.bean.Honor4Dynamic;
import com.tormerex.cloud.bean.Instant;
import com.tormerex.cloud.bean.MainTaskType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.push.InstantReply;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.InputCacheHelper;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ClickableLinkMovementMethod;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.CommonFileView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.ExpandableTextView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.StatusBarView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.ViewFlipperAdvance;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.cloud.view.video.JCVideoPlayerStandard2;
import com.tormerex.cloud.view.video.VideoPlayerManager;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态列表页面
 */
public class DynamicFragment extends BaseFragment implements UserAppendView.AppendListener {
    /**
     * Set in onAttach by casting the host context, so the fragment can only be attached to a
     * BaseActivity; it is used for navigation, dialogs and broadcast registration.
     */
    private BaseActivity activity;
    private HeadBar headBar;
    private StatusBarView headMask;
    /**
     * Remembers a dismissHeadMask call so that a status bar mask created later in initViews starts
     * with the same draw state.
     */
    private boolean maskShown;
    /**
     * Loaded in initViews from the persistent "instantGuide" flag, which defaults to true;
     * onResume shows the guide while it is true and then resets it.
     */
    private boolean guideShown;

    private LinearLayout honorLayout;
    private HonorImageView honorImage;

    private ViewFlipperAdvance honorFlipper;
    private RefreshListContainer refreshContainer;
    private ListViewEx listView;
    private EmptyView emptyView;

    private RelativeLayout newTipView;
    private ImageView newHeadImage;
    private TextView newNameView;

    private LinearLayout replyLayout;
    private TextView sendButton;
    private androidx.appcompat.widget.AppCompatEditText replyEdit;
    private String targetUserId; // 非本人时的动态所属用户id
    private String targetUserName;//非本人时的动态所属用户名称
    private boolean isPerson; // 是不是个人动态
    private String publishId; //查看单一动态的
    /**
     * One-based page index. Pull-to-refresh sets it to 1, load-more increments it before
     * requesting, and a failed request on a later page steps it back.
     */
    private int page = 1;
    /**
     * Also the "has more" threshold: a response with fewer rows than this disables further
     * load-more.
     */
    private int pageSize = 10;
    /**
     * Taken from the arguments and passed on to AddInstantActivity when a text post is created.
     */
    private boolean experience;
    private DynamicAdapter instantAdapter;
    /**
     * For a personal feed the target user id is appended to the key, so each user's posts are
     * cached separately; the general feed shares one key.
     */
    private String cacheKey;
    /**
     * The same list object is handed to DynamicAdapter, so it must be changed in place and
     * followed by updateList rather than replaced.
     */
    private List<Instant> instants = new ArrayList<>();
    private String currentUserId;
    private String currentUserName;
    /**
     * Only the value 1 is tested when sending; any other value sends a reply to the post itself
     * with no parent id.
     */
    private int replyMode = 0; // 评论模式 -1 直接回复,1对某回复的回复
    /**
     * Together with currentInstant and currentReply, this is the reply target that row click
     * handlers set before sendReply or deleteReply runs.
     */
    private DynamicViewHolder currentHolder;
    private Instant currentInstant;
    private Instant.ReplyData currentReply;
    /**
     * Set to the tapped reply's row index in replyDatas, and -1 when replying to the post itself.
     */
    private int replyPosition = -1; //对某回复回复的时候对该回复的childCount坐标安排位置
    /**
     * Set at the end of onActivityCreated; reload, loadHonors and scrollToTop do nothing while it
     * is false.
     */
    private boolean initialized = false; //初始化完成
    private List<Honor4Dynamic> honorList = new ArrayList<>(); //荣誉列表
    /**
     * Looked up by the poster's user id in getView; a user with no entry, or with an empty
     * picture, gets no honor badge.
     */
    private Map<String, UserHonor> userHonors = new HashMap<>(); //用户荣誉
    /**
     * Produces the current time as a string in the same layout as an honor's OverTopTimeStr, so
     * DateUtil can compare the two when deciding whether an honor has expired.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Accumulator filled by countChildReplies; it must be set to 0 before each count, as sendReply
     * does.
     */
    private int childCount; //计算子节点的数目（递归）

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The login id and name read here are later used to mark the user's own posts and replies
        // and to build local praise and reply entries.
        super.onViewCreated(view, savedInstanceState);
        currentUserId = App.getInstance().getLoginInfo().Id;
        currentUserName = App.getInstance().getLoginInfo().UserName;
        // Arguments choose the mode: a non-empty systemPublishId shows one post, isPerson shows
        // targetUserId's posts, and neither gives the general feed.
        Bundle args = getArguments();
        if (args != null) {
            experience = args.getBoolean("experience", false);
            targetUserId = args.getString("targetUserId");
            targetUserName = args.getString("targetUserName");
            isPerson = args.getBoolean("isPerson");
            publishId = args.getString("systemPublishId"); //查看单一动态的id
        }
        // Example: a personal feed for user id "u1" uses the PERSONINSTANT key followed by "u1".
        cacheKey = isPerson ? CacheStore.CacheKey.PERSONINSTANT.getKey() + targetUserId : CacheStore.CacheKey.INSTANT.getKey();

        // Runs after the arguments are read because initViews hides the header and honor banner
        // based on isPerson and publishId.
        initViews(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic, container, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 169 (back from the reply list) reloads the first page. Requests 288 and 121
        // carry a newly created Instant that is put at the top. Request 120 returns a recorded
        // video, which is passed on to the video composer.
        Instant instant;
        if (requestCode == 169) {
            reload(false);
            return;
        } else if (requestCode == 288) { //文字启动
            if (data == null) return;
            instant = (Instant) data.getSerializableExtra("instant");
            if (instant == null) return;
        } else if (requestCode == 120) { //小视频
            if (data == null) return;
            String path = data.getStringExtra("path");
            long duration = data.getLongExtra("duration", 0);
            Intent intent = new Intent(getContext(), AddInstantByShortVideoActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("duration", duration);
            // The composer's result comes back later under request 121 with the created Instant.
            activity.jumpToActivityForResult(intent, 121);
            return;
        } else if (requestCode == 121) { //小视频回调
            LogManager.debug("创建视频之后的");
            if (data == null) return;
            instant = (Instant) data.getSerializableExtra("instant");
            if (instant == null) return;

        } else {
            return;
        }
        // Only requests 288 and 121 with a non-null Instant reach this point; every other path has
        // already returned.
        addInstant(instant);
        scrollToTop();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so that later calls can use activity-only helpers such as jumpToActivityForResult
        // and the guide view.
        activity = (BaseActivity) context;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the adapter first, so the cached rows appended below and the later network
        // results all go into the list the adapter already holds.
        updateList();
        //发表评论
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input only shows a toast; otherwise the text is sent to
                // the current reply target.
                if (TextUtils.isEmpty(replyEdit.getText().toString().trim())) {
                    ToastUtil.show("随便说点什么吧~~");
                } else {
                    sendReply();
                }
            }
        });
        //从缓存中获取首页数据
        if (TextUtils.isEmpty(publishId)) {
            // Cached rows are used only for a feed list, not for a single post; a missing cache is
            // treated as empty.
            List<Instant> caches = CacheStore.getList(cacheKey, Instant.class);
            if (caches == null) caches = new ArrayList<>();
            // Unsent local posts from background tasks are put in front of the cached rows, so
            // they show at the top until the server page replaces the list.
            addLocalInstants(caches);
            LogManager.debug("caches    " + caches.size());
            appendInstants(caches);
        }
        //监听list滚动
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change closes the reply box but keeps the typed text, because
                // hideReply does not clear it.
                hideReply();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // A broadcast with this action reloads the first page; the receiver is unregistered in
        // onDestroyView.
        activity.registerReceiver(refreshReceiver, new IntentFilter("com.tormerex.dudu.action.AddInstant"));
        // Must be set before the two loads below, since loadHonors and reload both check it.
        initialized = true;
        loadHonors();
        loadInstants(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated.
        activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Stops any playing inline video when the fragment is hidden, as onPause does when it
            // pauses.
            VideoPlayerManager.releaseAllVideos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        //首次进入时在主页面显示引导
        if (activity instanceof MainActivity && guideShown) {
            // Only a MainActivity host shows the guide. When the status bar is see-through (KitKat
            // and later), the honor part of the guide is padded down by the status bar height.
            activity.getGuideView().setGuideLayout(R.layout.view_instant_guide_layout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getGuideView().findViewById(R.id.guide_honor).setPadding(0, App.getInstance().getStatusBarHeight(), 0, 0);
            }
            activity.getGuideView().show();
            // Writes false to the persistent flag so the guide is not shown on later launches, and
            // guideShown is reset for this instance.
            BaseApplication.getInstance().putBoolean(true, "instantGuide", false);
            activity.getGuideView().show();
            guideShown = false;
        }
    }

    private void initViews(View parent) {
        // Defaults to true, so the guide shows on the first run, before the flag has ever been
        // written.
        guideShown = BaseApplication.getInstance().getBoolean3(true, "instantGuide", true);
        headBar = (HeadBar) parent.findViewById(R.id.headBar);
        // A long press on the title empties the honor list and switches the banner to its empty
        // state; returning true consumes the event.
        headBar.getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                honorList.clear();
                setHonors(null);
                return true;
            }
        }); //长按title清空荣誉
        // On KitKat and later a status bar mask is put at index 0 of the head bar, with its draw
        // state taken from maskShown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            headMask = new StatusBarView(activity);
            headMask.setDrawEnabled(maskShown);
            headBar.addView(headMask, 0);
        }
        honorLayout = (LinearLayout) parent.findViewById(R.id.ll_honor);
        honorImage = (HonorImageView) parent.findViewById(R.id.honorImage);

        honorFlipper = (ViewFlipperAdvance) parent.findViewById(R.id.viewFlipper);
        // Banner pages change every 5000 ms, sliding in from the bottom and out to the top.
        honorFlipper.setFlipInterval(5000);
        honorFlipper.setInAnimation(activity, R.anim.flipper_in_from_bottom);
        honorFlipper.setOutAnimation(activity, R.anim.flipper_out_to_top);

        // A personal feed or a single post shows neither the head bar nor the honor banner; only
        // the general feed gets the title, create button and banner.
        if (isPerson || !TextUtils.isEmpty(publishId)) {
            headBar.setVisibility(View.GONE);
            honorLayout.setVisibility(View.GONE);
        } else {
            updateTitle();
            headBar.setLeftVisible(false);
            headBar.setRightVisible(true);
            headBar.setRightText("创建");
            // The create button offers two choices: option 0 opens the text composer with request
            // 288, and option 1 starts the short-video flow.
            headBar.setRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogBuilderFactory.createBuilder(getContext())
                            .setItems(new String[]{"创建动态", "小视频"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            switch (which) {
                                case 0: //文字
                                    intent = new Intent(getContext(), AddInstantActivity.class);
                                    intent.putExtra("experience", experience);
                                    activity.jumpToActivityForResult(intent, 288);
                                    break;
                                case 1: //小视频
                                    // A non-empty path here is a saved video draft; it decides
                                    // between asking about the draft and starting a new recording
                                    // with request 120.
                                    final String path = InputCacheHelper.getInput(10004);
                                    LogManager.warn("videoPath1=" + path);
                                    if (!TextUtils.isEmpty(path)) {
                                        // The dialog cannot be cancelled. Continuing reopens the
                                        // composer with the draft path under request 121; clearing
                                        // resets the cached inputs and records anew under request
                                        // 120.
                                        DialogBuilderFactory.createBuilder(activity)
                                                .setMessage("当前存在草稿未发送!")
                                                .setPositiveButton("继续编辑草稿", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getContext(), AddInstantByShortVideoActivity.class);
                                                        intent.putExtra("path", path);
                                                        activity.jumpToActivityForResult(intent, 121);
                                                    }
                                                }).setNegativeButton("清除草稿并重新编辑", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                InputCacheHelper.initExtraDefaults();
                                                MediaProvideActivity.startVideoRecord(activity, 6000, 120);
                                            }
                                        }).setCancelable(false).show();
                                    } else {
                                        MediaProvideActivity.startVideoRecord(activity, 6000, 120);
                                    }
                                    break;
                            }
                        }
                    }).show();
                }
            });

            honorLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppIntents.createActionIntent("HonorListActivity");
                    activity.jumpToActivity(intent);
                }
            });
            honorLayout.setVisibility(View.VISIBLE);
        }


        refreshContainer = (RefreshListContainer) parent.findViewById(R.id.refreshLayout);
        // The ListViewEx inside the refresh container is what the adapter, header and scroll
        // listener attach to.
        listView = refreshContainer.getRefreshableView();

        // The new-message tip is inflated once and kept. It is added as a list header only in feed
        // mode, and showNewTip adds or removes it later.
        newTipView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_dynamic_new_tip, null);
        newHeadImage = (ImageView) newTipView.findViewById(R.id.iv_new_head);
        newNameView = (TextView) newTipView.findViewById(R.id.tv_new_name);
        if (TextUtils.isEmpty(publishId)) {
            listView.addHeaderView(newTipView);
        }
        emptyView = (EmptyView) parent.findViewById(R.id.emptyView);
        //回复输入部分
        replyLayout = (LinearLayout) parent.findViewById(R.id.ll_reply);
        // The watcher only shows a toast once the text reaches 400 characters; it does not trim
        // the text itself.
        replyEdit = (androidx.appcompat.widget.AppCompatEditText) parent.findViewById(R.id.et_reply);
        replyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 400) {
                    ToastUtil.show("输入文字已达上限啦");
                }
            }
        });
        sendButton = (TextView) parent.findViewById(R.id.tv_send);

        // Pulling down resets page to 1. Loading more increments page before the request, and the
        // error handler in loadInstants steps it back if that request fails.
        refreshContainer.setMode(RefreshMode.BOTH);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadInstants(false);
            }
        });
        refreshContainer.setOnLoadListener(new RefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                page += 1;
                loadInstants(false);
            }
        });

    }

    /**
     * Creates the adapter the first time the list view exists and only notifies it afterwards;
     * tapping a row (rather than a span inside it) closes the reply box.
     */
    private void updateList() {
        if (listView != null) {
            if (instantAdapter == null) {
                instantAdapter = new DynamicAdapter(getContext(), instants);
                listView.setAdapter(instantAdapter);
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hideReply();
                    }
                });
            } else {
                instantAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends to the shared list that the adapter reads, then refreshes the list view.
     */
    private void appendInstants(List<Instant> list) {
        instants.addAll(list);
        updateList();
    }

    /**
     * Each parsed task is inserted at index 0 in turn, so later tasks end up above earlier ones
     * and video tasks above text tasks. Example: text tasks [A, B] and video task [V] turn list
     * [S] into [V, B, A, S]. Tasks whose localObject does not parse are skipped.
     */
    private void addLocalInstants(List<Instant> list) {
        List<BackgroundTask> tasks = BackgroundTaskManager.getTasksByType(MainTaskType.INSTANT.name());
        List<BackgroundTask> videoTasks = BackgroundTaskManager.getTasksByType(MainTaskType.systempublish_video.name());

        if (tasks != null && tasks.size() > 0) {
            for (BackgroundTask task : tasks) {
                Instant object = JsonUtils.toObject(task.getValue("localObject"), Instant.class);
                if (object != null) {
                    list.add(0, object);
                }
            }
        }
        if (videoTasks != null && videoTasks.size() > 0) {
            for (BackgroundTask task : videoTasks) {
                Instant object = JsonUtils.toObject(task.getValue("localObject"), Instant.class);
                if (object != null) {
                    list.add(0, object);
                }
            }
        }
    }

    /**
     * Feed mode asks for a page of posts; single-post mode asks for one post by id. The results
     * replace the list on page 1 and are appended otherwise.
     */
    private void loadInstants(boolean showDialog) {
        emptyView.setVisibility(View.GONE);
        String url;
        RequestParams params = new RequestParams(App.sessionParams);
        if (TextUtils.isEmpty(publishId)) {
            url = "mSystemPublish/GetSystemPublishs";
            // On later pages the DataTime of the last loaded row is sent along with the page
            // number as a position marker for the next page.
            if (page > 1 && instants.size() > 0) {
                params.put("dataTime", instants.get(instants.size() - 1).DataTime);
            }
            // Loading the first page hides the new-message tip, hides MainActivity's instant
            // indicator and clears the stored "newInstant" flag.
            if (page == 1) {
                showNewTip(false);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).instantView.setVisibility(View.INVISIBLE);
                    BaseApplication.getInstance().putBoolean(true, "newInstant", false);
                }
            }
            if (isPerson && targetUserId != null) {
                params.put("targetUserId", targetUserId);
            }
            params.put("page", page);
            params.put("rows", pageSize);
        } else {
            url = "mSystemPublish/GetSystemPublishById";
            params.put("systemPublishId", publishId);
        }
        HttpUtil.request(getContext(), url, params, new ListResponseHandler<Instant>(Instant.class, page > 1, page > 1) {
            @Override
            protected void handFinish() {
                // Ends the refresh or load-more animation after 500 ms, on both success and
                // failure.
                refreshContainer.refreshComplete(500);
            }

            @Override
            public void onError(ErrorInfo error, String content) {
                super.onError(error, content);
                // Steps page back so the next load-more asks for the same page again.
                if (page > 1) page--;
                // An error screen is shown only when nothing is on screen. A failed single-post
                // load closes the activity instead, and with rows present the current list simply
                // stays.
                if (instants.isEmpty()) {
                    if (!TextUtils.isEmpty(publishId)) {
                        activity.destroyCurrentActivity();
                    } else {
                        // A retryable error shows a retry button that reruns loadInstants with the
                        // current page; a server error shows its message; anything else shows a
                        // generic server error.
                        if (error.isRetryable()) {
                            emptyView.showNetError(true, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadInstants(true);
                                }
                            });
                        } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                            emptyView.showError(0, error.getMessage());
                        } else {
                            emptyView.showServerError();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onSuccess(List<Instant> countries) {
                // Example: 7 rows with pageSize 10 turns load-more off; exactly 10 keeps it on.
                refreshContainer.setHasMore(countries.size() >= pageSize);
                // Page 1 replaces the list. Only a non-empty feed response is cached, so an empty
                // reply leaves the previous cache in place. Local pending posts are put back in
                // before the server rows are appended.
                if (page == 1) {
                    instants.clear();
                    if (TextUtils.isEmpty(publishId)) {
                        if (!countries.isEmpty()) {
                            CacheStore.put(cacheKey, countries);
                        }
                        addLocalInstants(instants);
                    }
                }

                appendInstants(countries);
                // Checked after the append, so a feed with only local pending posts still counts
                // as non-empty.
                if (instants.isEmpty()) {
                    emptyView.showEmpty("暂无动态");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Puts a newly created post at the top of the list; scrollToTop is called afterwards so it is
     * visible.
     */
    private void addInstant(Instant instant) {
        instants.add(0, instant);
        updateList();
    }

    /**
     * Redraws the rows without reloading, for example after shared state such as titles or honors
     * has changed.
     */
    public void refresh() {
        updateList();
    }


    /**
     * Called by UserAppendView for each user name it appends. The name's character range is
     * wrapped in a coloured clickable span that opens that user's profile.
     */
    @Override
    public void onAppendUser(SpannableString s, int start, int end, final String userId, final String userName) {
        ColorClickableSpan span = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(View v) {
                UserProfileLauncher.openUserInfo(getContext(), userId);
            }
        });
        s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds one banner page with two text lines made from an honor's receiver, issuer and honor
     * name.
     */
    private class HonorFlipperItem {
        public View root;

        public HonorFlipperItem(Honor4Dynamic honor) {
            root = LayoutInflater.from(getContext()).inflate(R.layout.layout_flipper_4_dynamic, null);
            TextView top = (TextView) root.findViewById(R.id.top);
            TextView bottom = (TextView) root.findViewById(R.id.bottom);
            top.setText("祝贺" + honor.HonorUserName + "获得[" + honor.HonorName + "]");
            bottom.setText("由" + honor.CreatorName + "颁发的[" + honor.HonorName + "]称号和勋章");
        }

    }

    /**
     * Reloads the first page when a post is added elsewhere in the app; a call before
     * initialization only logs.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload(false);
        }
    };

    /**
     * Resets to the first page; calls made before onActivityCreated finishes are ignored.
     */
    public void reload(boolean showDialog) {
        if (initialized) {
            page = 1;
            loadInstants(showDialog);
        } else {
            LogManager.debug("数据正在初始化,请稍等");
        }
    }

    /**
     * Only the success path is handled; on failure the banner keeps what it already shows.
     */
    public void loadHonors() {
        if (initialized) {
            RequestParams params = new RequestParams(App.sessionParams);
            HttpUtil.request(getContext(), "Honor/GetTopHonors", params, new ListResponseHandler<Honor4Dynamic>(Honor4Dynamic.class, false, false) {
                @Override
                public void onSuccess(List<Honor4Dynamic> repons) {
                    setHonors(repons);
                }
            });
        }
    }

    /**
     * Copies the given honors into honorList and rebuilds every flipper page from scratch; null or
     * empty input shows the empty banner.
     */
    private void setHonors(List<Honor4Dynamic> honors) {
        honorList.clear();
        if (honors != null) {
            honorList.addAll(honors);
        }
        honorFlipper.stopFlipping();
        honorFlipper.removeAllViews();

        if (honorList.isEmpty()) {
            showEmptyHonor();
        } else {
            // honorList is non-empty only if honors was non-null, so iterating the parameter here
            // is reached only with a list.
            for (Honor4Dynamic honorInfo : honors) {
                HonorFlipperItem flipper = new HonorFlipperItem(honorInfo);
                honorFlipper.addView(flipper.root);
            }
            // On each page change, an index past the end of honorList is ignored. An honor whose
            // end time is before now is removed from both the list and the flipper, and the next
            // page is shown; otherwise the side image switches to that honor's type image.
            honorFlipper.setFlipperListener(new ViewFlipperAdvance.FlipperListener() {
                @Override
                public void onChange(int index) {
                    LogManager.debug("onChange   " + index);
                    LogManager.debug("HonorList.size()   " + honorList.size());
                    if (honorList.isEmpty()) {
                        showEmptyHonor();
                    } else {
                        if (index < honorList.size()) {
                            LogManager.debug(honorList.get(index).HonorUserName);
                            Honor4Dynamic honor = honorList.get(index);

                            // Both values are "yyyy-MM-dd HH:mm:ss" strings; the check holds once
                            // the end time is earlier than the current time.
                            if (DateUtil.isBeforeFullFormat(honor.OverTopTimeStr, dateFormat.format(new Date()))) {
                                honorList.remove(honor);
                                honorFlipper.removeViewAt(index);
                                honorFlipper.showNext();
                            } else {
                                honorImage.setHonorImage(honor.HonorTypeImg);
                            }
                        }
                    }
                }
            });
            // The listener only runs on page changes, so the first honor's image is set here
            // before flipping starts.
            honorImage.setHonorImage(honorList.get(0).HonorTypeImg);
            honorFlipper.startFlipping();
            honorLayout.setBackgroundResource(R.drawable.honor_dynamic_bg);
        }

    }

    /**
     * Uses the logged-in user's logo icon when there is one, otherwise a default drawable, and
     * stops flipping because no honors are left.
     */
    private void showEmptyHonor() {
        honorLayout.setBackgroundResource(R.drawable.honor_dynamic_empty_bg);
        if (!TextUtils.isEmpty(App.getInstance().getLoginInfo().LogoIco)) {
            honorImage.showHonorImage(true, App.getInstance().getLoginInfo().LogoIco);
        } else {
            honorImage.setHonorImage(R.drawable.honor_dynamic_empty_logo);
        }
        honorFlipper.stopFlipping();
    }

    /**
     * Lets the host put the empty banner back without reloading when no honors are held.
     */
    public void showHonorsIfEmpty() {
        if (honorList.isEmpty()) {
            showEmptyHonor();
        }
    }

    /**
     * With show true, the tip header is added back if missing and filled from the stored reply
     * JSON and count. Tapping it clears both stored values and opens the reply list with request
     * 169, whose result reloads the feed. With show false, the header is hidden and removed.
     */
    public void showNewTip(boolean show) {
        if (show) {
            // Checking the header count keeps the same tip view from being added twice.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(newTipView);
            }
            String json = BaseApplication.getInstance().getString4(true, "instant_repaly", null);
            LogManager.debug("json" + json);
            if (!TextUtils.isEmpty(json)) {
                try {
                    int count = BaseApplication.getInstance().getInt3(true, "instant_repaly_count", 0);
                    InstantReply reply = JsonUtils.toObject(json, InstantReply.class);
                    String id = reply.Id;
                    String name = reply.Name;
                    String url = reply.Img;

                    newNameView.setText(count + "条新消息");
                    ImageLoader.getInstance().displayImage(url, newHeadImage, BitmapUtils.avatarOptions());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newTipView.setVisibility(View.VISIBLE);
                newTipView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.getInstance().putString(true, "instant_repaly", "");
                        BaseApplication.getInstance().putInt(true, "instant_repaly_count", 0);
                        newTipView.setVisibility(View.GONE);
                        activity.jumpToActivityForResult(BriefInstantReplyActivity.class, 169);
                    }
                });
            } else {
                newTipView.setVisibility(View.GONE);
            }
        } else {
            newTipView.setVisibility(View.GONE);
            listView.removeHeaderView(newTipView);
        }


    }

    /**
     * 评论
     */
    private void sendReply() {
        // Sends the reply box text for currentInstant; in reply-to-reply mode the tapped reply's
        // id is sent as ParentId. The reply target must already be set by a row click.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("systemPublishId", currentInstant.Id);
        if (replyMode == 1) {
            params.put("ParentId", currentReply.id);
        }
        params.put("content", replyEdit.getText().toString().trim());
        HttpUtil.request(getContext(), "mSystemPublish/CreateSystemPublishReply", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String response) {
                // Cleared before counting so that descendants from an earlier reply are not added
                // to this count.
                childCount = 0;
                Instant.ReplyData replyData = new Instant.ReplyData();
                // The server response body is used as the new reply's id, so it can later be
                // deleted or replied to.
                replyData.id = response;
                replyData.leftId = currentUserId;
                replyData.leftName = currentUserName;
                replyData.Content = replyEdit.getText().toString().trim();
                if (replyMode == 1) {
                    if (currentReply != null) {
                        replyData.parentId = currentReply.id;
                        replyData.rightId = currentReply.leftId;
                        replyData.rightName = currentReply.leftName;
                        countChildReplies(currentReply.id, currentInstant.replyDatas);
                        LogManager.debug("replyPosition" + replyPosition);
                        LogManager.debug("position" + childCount);
                    }
                    // The new child goes after the tapped reply and all its descendants. Example:
                    // [R0, R1 child of R0, R2] and a reply to R0 at position 0 gives childCount 1,
                    // so it is inserted at 0 + 1 + 1 = 2, right after R1. This relies on
                    // flattenReplies placing descendants directly after their parent.
                    currentInstant.replyDatas.add(replyPosition + childCount + 1, replyData);
                } else {
                    // A reply to the post itself goes at the end, after every existing reply.
                    currentInstant.replyDatas.add(replyData);
                }
                // The reply list is rebuilt with a new adapter instead of being notified, then
                // made visible along with the praise-and-reply section.
                BaseListAdapter replyAdapter = buildReplyAdapter(currentInstant, currentHolder);
                currentHolder.replyGridView.setAdapter(replyAdapter);
                currentHolder.replyGridView.setVisibility(View.VISIBLE);
                currentHolder.praiseAndReplyLayout.setVisibility(View.VISIBLE);
                // Clears the text and hides the keyboard and box only after the server accepted
                // the reply, so a failed send keeps what was typed.
                resetReplyBox(true);
                ToastUtil.show("评论成功");
            }

        });

    }

    /**
     * 递归删除子回复
     */
    private void removeChildReplies(Instant.ReplyData removeData, ArrayList<Instant.ReplyData> replyDatas) {
        // Removes every reply whose parentId equals removeData's id, then recurses so each removed
        // reply's own children go too. i is stepped back after a removal because the next element
        // has moved into slot i.
        for (int i = 0; i < replyDatas.size(); i++) {
            Instant.ReplyData data = replyDatas.get(i);
            if (TextUtils.equals(removeData.id, data.parentId)) {

                replyDatas.remove(data);
                removeChildReplies(data, replyDatas);
                i--;
            }
        }
    }

    /**
     * 遍历子回复节点 统计个数
     */
    private void countChildReplies(String parentId, List<Instant.ReplyData> replyDatas) {

        // Adds one for every reply that descends from parentId at any depth. Example: R0 with
        // child R1, and R1 with child R2, gives childCount 2 when started from R0.
        for (int i = 0; i < replyDatas.size(); i++) {
            Instant.ReplyData data = replyDatas.get(i);
            if (TextUtils.equals(parentId, data.parentId)) {
                childCount += 1;
                countChildReplies(data.id, replyDatas);
            }
        }

    }

    /**
     * Builds the per-post reply list, each row as clickable spans. Example: left "ab", right "cd",
     * content "hi" gives "ab 回复 cd: hi", with "ab" [0,2) blue, " 回复 " [2,6) plain, "cd: " [6,10)
     * blue and "hi" [10,12) black.
     */
    private BaseListAdapter buildReplyAdapter(final Instant instant, final DynamicViewHolder holder) {
        return new BaseListAdapter(getContext(), instant.replyDatas, R.layout.item_dynamic_reply) {
            // position is the row's index in instant.replyDatas, which sendReply later uses as
            // replyPosition.
            public void bindReply(ViewHolder vh, final Instant.ReplyData reply, final int position) {


                TextView view = (TextView) vh.findView(R.id.tv_content);
                SpannableStringBuilder contentBuilder;
                // A reply without a right name is shown as "left: content"; the name and colon are
                // one blue profile span and the content is a black span that starts a reply to
                // this reply.
                if (TextUtils.isEmpty(reply.rightName)) {
                    StringBuffer contentBuf = new StringBuffer(reply.leftName + ": ");
                    int start = contentBuf.length();
                    contentBuf.append(reply.Content);

                    contentBuilder = new SpannableStringBuilder(contentBuf);
                    ColorClickableSpan blueSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View v) {
                            // Every span checks instant.Id, so replies on a post with no id do
                            // nothing when tapped.
                            if (!TextUtils.isEmpty(instant.Id)) {
                                UserProfileLauncher.openUserInfo(getContext(), reply.leftId);
                            }
                        }
                    });
                    // Tapping the content sets the reply-to-reply target (mode 1, this reply, its
                    // position) and opens the reply box with a "回复: name" hint.
                    ColorClickableSpan blackSpan = new ColorClickableSpan(Color.parseColor("#000000"), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View v) {
                            if (!TextUtils.isEmpty(instant.Id)) {
                                currentHolder = holder;
                                currentInstant = instant;
                                replyMode = 1;
                                currentReply = reply;
                                replyPosition = position;
                                replyEdit.setHint("回复: " + reply.leftName);
                                replyEdit.requestFocus();
                                replyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    contentBuilder.setSpan(blueSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentBuilder.setSpan(blackSpan, start, contentBuf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without a link movement method the clickable spans would not receive taps.
                    view.setMovementMethod(ClickableLinkMovementMethod.getInstance());
                    view.setText(contentBuilder);
                } else {
                    StringBuffer contentBuf = new StringBuffer(reply.leftName);
                    int midStart1 = contentBuf.length();
                    contentBuf.append(" 回复 ");
                    int midEnd1 = contentBuf.length();
                    contentBuf.append(reply.rightName + ": ");
                    int midEnd2 = contentBuf.length();
                    contentBuf.append(reply.Content);

                    contentBuilder = new SpannableStringBuilder(contentBuf);
                    ColorClickableSpan blueLeftSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View v) {
                            if (!TextUtils.isEmpty(instant.Id)) {
                                UserProfileLauncher.openUserInfo(getContext(), reply.leftId);
                            }
                        }
                    });
                    ColorClickableSpan blueRightSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View v) {
                            if (!TextUtils.isEmpty(instant.Id)) {
                                UserProfileLauncher.openUserInfo(getContext(), reply.rightId);
                            }
                        }
                    });
                    ColorClickableSpan blackSpan = new ColorClickableSpan(Color.parseColor("#000000"), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View v) {
                            if (!TextUtils.isEmpty(instant.Id)) {
                                currentHolder = holder;
                                currentInstant = instant;
                                replyMode = 1;
                                currentReply = reply;
                                replyPosition = position;
                                replyEdit.setHint("回复: " + reply.leftName);
                                replyEdit.requestFocus();
                                replyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    contentBuilder.setSpan(blueLeftSpan, 0, midStart1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentBuilder.setSpan(blueRightSpan, midEnd1, midEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentBuilder.setSpan(blackSpan, midEnd2, contentBuf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    view.setMovementMethod(ClickableLinkMovementMethod.getInstance());
                    view.setText(contentBuilder);
                }
                // Only the author of a reply, on a post with an id, is offered deletion; the long
                // press is consumed in every case.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!TextUtils.isEmpty(instant.Id) && TextUtils.equals(reply.leftId, currentUserId)) {

                            DialogBuilderFactory.createBuilder(getContext())
                                    .setMessage("确定删除此条回复吗?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The target fields are set only when the user
                                            // confirms, right before deleteReply reads them.
                                            if (instant.replyDatas != null && !instant.replyDatas.isEmpty()) {
                                                currentHolder = holder;
                                                currentInstant = instant;
                                                currentReply = reply;
                                                deleteReply();
                                            }
                                        }
                                    }).setNegativeButton("取消", null).show();

                        }
                        return true;
                    }
                });

            }

            @Override
            public void bindData(ViewHolder vh, Object o, int position) {
                // Casts each item of replyDatas and hands it to bindReply with its index.
                bindReply(vh, (Instant.ReplyData) o, position);
            }
        };
    }

    /**
     * @param list 递归所有的评论
     */
    private void flattenReplies(Instant instant, Instant.Reply parent, List<Instant.Reply> list) {
        // Walks the server reply tree depth-first, adding each reply followed directly by all its
        // descendants. parentId and the right id and name come from the direct parent, so
        // top-level replies have no right name. Example: A with child B, and B with child C, gives
        // [A, B (right = A's user), C (right = B's user)].
        for (Instant.Reply r0 : list) {
            Instant.ReplyData replyData = new Instant.ReplyData();

            if (parent != null) {
                replyData.parentId = parent.Id;
            }
            replyData.id = r0.Id;
            replyData.Content = r0.Content;
            replyData.leftId = r0.AimedUserId;
            replyData.leftName = r0.UserName;
            if (parent != null) {
                replyData.rightId = parent.AimedUserId;
            }
            if (parent != null) {
                replyData.rightName = parent.UserName;
            }
            instant.replyDatas.add(replyData);

            // Recursing right after adding r0 is what keeps every subtree next to its parent in
            // the flat list.
            flattenReplies(instant, r0, r0.Replys);
        }

    }

    /**
     * The caller has already checked that the post is not yet praised. On success the button text,
     * the Instant's praise list and flag, and the row's name strip are updated in place without
     * reloading.
     */
    private void praiseInstant(final Instant instant, final TextView praiseText, final RelativeLayout praiseLayout, final UserAppendView appendView, final LinearLayout praiseReplyLayout) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("systemPublishId", instant.Id);
        HttpUtil.request(getContext(), "mSystemPublish/CreateSystemPublishPraise", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String response) {
                praiseText.setText("已点赞");
                if (instant.Parises == null) {
                    instant.Parises = new ArrayList<>();
                }
                if (instant.Parises.isEmpty()) {
                    // The first praise adds the same leading spacer that getView writes before the
                    // names, so the strip looks the same after a reload.
                    appendView.append("\u3000  ");
                }
                Instant.Praise praise = new Instant.Praise();
                praise.Id = currentUserId;
                praise.AimedUserId = currentUserId;
                praise.UserName = currentUserName;
                instant.Parises.add(praise);
                // Setting the flag to "1" makes later taps show the already-praised toast instead
                // of sending again.
                instant.HasParised = "1";
                appendView.appendUser(praise.AimedUserId, " " + praise.UserName);

                praiseLayout.setVisibility(View.VISIBLE);
                praiseReplyLayout.setVisibility(View.VISIBLE);
                ToastUtil.show("成功点赞啦");
            }

        });
    }

    /**
     * 删除子回复
     */
    private void deleteReply() {
        // Deletes currentReply on the server; on success removes it and all its descendants
        // locally, rebuilds the reply list and hides each section that has become empty.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("publishReplysId", currentReply.id);
        HttpUtil.request(getContext(), "mSystemPublish/DeleteSystemPublishReplys", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String response) {
                currentInstant.replyDatas.remove(currentReply);
                // Descendants are matched by parentId, so they can still be found after the reply
                // itself has been removed.
                removeChildReplies(currentReply, currentInstant.replyDatas);
                BaseListAdapter replyAdapter = buildReplyAdapter(currentInstant, currentHolder);
                currentHolder.replyGridView.setAdapter(replyAdapter);
                currentHolder.replyGridView.setVisibility(currentInstant.replyDatas.isEmpty() ? View.GONE : View.VISIBLE);
                // The combined section stays visible while either praises or replies remain.
                currentHolder.praiseAndReplyLayout.setVisibility(((currentInstant.Parises != null && currentInstant.Parises.size() > 0) || (currentInstant.replyDatas != null && currentInstant.replyDatas.size() > 0)) ? View.VISIBLE : View.GONE);
                ToastUtil.show("删除成功");
            }

        });

    }

    /**
     * 重置回复框
     */
    public void resetReplyBox(boolean clear) {
        // Hides the keyboard and the reply box. The text is cleared only when clear is true, which
        // sendReply uses after a successful send; hideReply passes false.
        if (replyEdit != null) {
            hideKeyboard();
            if (clear) {
                replyEdit.setText("");
            }

        }
        if (replyLayout != null) {
            replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
        // Focus is dropped along with the keyboard; the reply handlers request focus again the
        // next time the box is opened.
        replyEdit.clearFocus();
    }

    /**
     * On success the post is removed from the shared list by object and the list is redrawn; a
     * failed request leaves the row in place.
     */
    private void deleteInstant(final Instant instant) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("systemPublishId", (instant.Id));
        HttpUtil.request(getContext(), "mSystemPublish/DeleteSystemPublish", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String response) {
                instants.remove(instant);
                updateList();
                ToastUtil.show("删除成功");
            }

        });

    }

    /**
     * Turns on drawing of the status bar mask if it exists and records the choice for a mask
     * created later in initViews.
     */
    public void dismissHeadMask() {
        if (headMask != null) {
            headMask.setDrawEnabled(true);
        }
        maskShown = true;
    }

    /**
     * The title is the name of the "Affairs" custom module from the user cache, or "动态" when there
     * is none.
     */
    public void updateTitle() {
        if (headBar != null) {
            CustomModule module = UserCache.findCustomModule("Affairs");
            headBar.setTitleText(module == null ? "动态" : module.Name);
        }
    }

    /**
     * Selects the first row, which is the new-message header when that is attached; it is ignored
     * before initialization.
     */
    public void scrollToTop() {
        if (initialized && listView != null) {

            listView.setSelection(0);
        }
    }

    /**
     * Closes the reply box but keeps the typed text.
     */
    public void hideReply() {
        resetReplyBox(false);
    }

    /**
     * isShown also requires every ancestor to be visible, not only the reply layout itself.
     */
    public boolean isReplyShowing() {
        return replyLayout != null && replyLayout.isShown();
    }

    /**
     * Reports false before the views exist.
     */
    public boolean isRefreshing() {
        return refreshContainer != null && refreshContainer.isRefreshing();
    }

    public void stopRefresh() {
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
        }
    }

    /**
     * Caches a row's sub-views and is stored as the row's tag; reply actions keep it as
     * currentHolder to update that row's reply list later.
     */
    private class DynamicViewHolder {
        public UserHeadView headView;
        public UserNameView nameView;
        public HonorImageView honorImage;
        public ExpandableTextView contentView;
        public TextView showMoreView;
        public LinearLayout videoLayout;
        public JCVideoPlayerStandard2 videoView;
        public LinearLayout commonLayout;
        public ImageGridView imageGrid;
        public CommonFileView fileView;

        public View infoLayout;
        public TextView infoTextView;

        public TextView timeView;
        public TextView deleteView;

        public LinearLayout praiseLayout;
        public TextView praiseView;
        public LinearLayout replyButtonLayout;
        public LinearLayout praiseAndReplyLayout;

        public RelativeLayout praiseRelativeLayout;
        public UserAppendView appendView;
        public GridView replyGridView;

    }

    /**
     * Reads the fragment's shared instants list directly, so changes made there appear after
     * notifyDataSetChanged.
     */
    private class DynamicAdapter extends BaseAdapter {
        private List<Instant> instants;
        private Context context;

        private DynamicAdapter(Context context, List<Instant> instants) {
            this.instants = instants;
            this.context = context;
        }

        @Override
        public int getCount() {
            return instants.size();
        }

        @Override
        public Object getItem(int position) {
            return instants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the views below are set again for the bound post; visibilities
            // are reset before each content type is shown.
            final Instant instant = instants.get(position);
            final DynamicViewHolder holder;
            View target;
            if (convertView == null) {
                holder = new DynamicViewHolder();
                target = LayoutInflater.from(context).inflate(R.layout.item_fragment_dynamic, null);
                holder.headView = (UserHeadView) target.findViewById(R.id.headView);
                holder.nameView = (UserNameView) target.findViewById(R.id.nameView);
                holder.honorImage = (HonorImageView) target.findViewById(R.id.honorImage);
                holder.contentView = (ExpandableTextView) target.findViewById(R.id.tv_content);
                holder.showMoreView = (TextView) target.findViewById(R.id.tv_show);
                holder.videoLayout = (LinearLayout) target.findViewById(R.id.ll_video);
                holder.videoView = (JCVideoPlayerStandard2) target.findViewById(R.id.videoView);
                holder.commonLayout = (LinearLayout) target.findViewById(R.id.ll_common);
                holder.imageGrid = (ImageGridView) target.findViewById(R.id.sgv_img);
                holder.fileView = (CommonFileView) target.findViewById(R.id.commitFileView);

                holder.timeView = (TextView) target.findViewById(R.id.tv_time);
                holder.deleteView = (TextView) target.findViewById(R.id.tv_delete);
                holder.praiseLayout = (LinearLayout) target.findViewById(R.id.ll_click_praise);
                holder.praiseView = (TextView) target.findViewById(R.id.tv_click_praise);
                holder.replyButtonLayout = (LinearLayout) target.findViewById(R.id.ll_click_reply);
                holder.praiseAndReplyLayout = (LinearLayout) target.findViewById(R.id.ll_praise_and_reply);
                holder.praiseRelativeLayout = (RelativeLayout) target.findViewById(R.id.rl_praise);
                holder.appendView = (UserAppendView) target.findViewById(R.id.userAppendView);
                holder.replyGridView = (GridView) target.findViewById(R.id.slv_reply);

                holder.infoLayout = target.findViewById(R.id.bInfoLayout);
                holder.infoTextView = (TextView) target.findViewById(R.id.bInfoView);
                target.setTag(holder);
            } else {
                holder = (DynamicViewHolder) convertView.getTag();
                target = convertView;
            }
            // The head view's tag holds the Instant this row showed last. If it has the same
            // non-empty id as this one, the content text and its listeners are not set again.
            Instant tag = (Instant) holder.headView.getTag();
            boolean modelHeaderInfo = false;
            if (tag != null && !TextUtils.isEmpty(tag.Id) && !TextUtils.isEmpty(instant.Id)) {
                if (tag.Id.equals(instant.Id)) {
                    modelHeaderInfo = true;
                }
            }
            // The tag is replaced only after the comparison, so the next bind compares against
            // this post.
            holder.headView.setTag(instant);
            // The last argument is true only for posts with an id, which is the same check the
            // click handlers below use.
            holder.headView.setUser(instant.UserId, instant.ImgAddress, instant.Title, !TextUtils.isEmpty(instant.Id));

            holder.nameView.setUser(instant.UserId, instant.Title, !TextUtils.isEmpty(instant.Id));

            if (userHonors.containsKey(instant.UserId)) {
                UserHonor userHonor = userHonors.get(instant.UserId);
                if (userHonor != null && !TextUtils.isEmpty(userHonor.HonorPic)) {
                    holder.honorImage.setHonorImage(userHonor.HonorPic);
                    holder.honorImage.setStarAnimating(userHonor.HasDynomic);
                    holder.honorImage.setVisibility(View.VISIBLE);
                } else {
                    holder.honorImage.setVisibility(View.GONE);
                }
            } else {
                holder.honorImage.setVisibility(View.GONE);
            }

            if (!modelHeaderInfo) {
                if (TextUtils.isEmpty(instant.Content)) {
                    holder.contentView.setVisibility(View.GONE);
                    holder.showMoreView.setVisibility(View.GONE);
                } else {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
                    holder.contentView.setTextWithMentions(instant.Content, instant.AtUserIds);
                    holder.contentView.setOnExpandListener(new ExpandableTextView.ExpandListener() {
                        @Override
                        public void onExpandChanged(Boolean state) {
                            // A null state hides the toggle; true shows "收起" and false shows "展开".
                            if (state == null) {
                                holder.showMoreView.setVisibility(View.GONE);
                            } else {
                                holder.showMoreView.setText(state ? "收起" : "展开");
                                holder.showMoreView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    holder.showMoreView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.contentView.toggleExpanded();
                        }
                    });
                }
            }

            // Only the first file decides the media type. If it has DicItemCode 1 the post is
            // shown as a short video from that file alone; otherwise all files are shown as
            // images.
            List<Instant.ExtraFile> imageUris = instant.pictures;
            if (imageUris != null && imageUris.size() > 0) {
                Instant.ExtraFile extraFiles = imageUris.get(0);
                if (extraFiles.DicItemCode == 1) { //小视频
                    holder.imageGrid.setVisibility(View.GONE);
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    BaseVideo video = new BaseVideo(instant.Id, extraFiles.PicUrl, extraFiles.minPicUrl);
                    if (TextUtils.isEmpty(instant.Id)) {
                        holder.videoView.setLocalInfo("file://" + extraFiles.PicUrl);
                        ImageLoader.getInstance().displayImage("file://" + extraFiles.minPicUrl, holder.videoView.thumbImageView, holder.videoView.thumbImageView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
                    } else {
                        holder.videoView.setUp(listView, video);
                    }
                } else {
                    holder.videoLayout.setVisibility(View.GONE);
                    // A post without an id passes its thumbnail paths only; otherwise each image
                    // is given as a full-size and thumbnail pair.
                    if (TextUtils.isEmpty(instant.Id)) {
                        List<String> uris = new ArrayList<>();
                        for (Instant.ExtraFile file : imageUris) {
                            uris.add(file.minPicUrl);
                        }
                        holder.imageGrid.setImagePaths(uris);
                    } else {
                        List<Picture> pictures = new ArrayList<>();
                        for (Instant.ExtraFile file : imageUris) {
                            pictures.add(new Picture(file.PicUrl, file.minPicUrl));
                        }
                        holder.imageGrid.setPictures(pictures);
                    }
                    holder.imageGrid.setVisibility(View.VISIBLE);

                }

            } else {
                holder.videoLayout.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.GONE);
            }
            // The file card and info strip are hidden first, and the checks below show at most the
            // ones this post's Type needs.
            holder.fileView.setBackgroundColor("#ebebeb");
            holder.infoLayout.setVisibility(View.GONE);
            holder.fileView.setVisibility(View.GONE);
            // Types 0 and 4 show only the first attached file, with its size followed by "KB".
            // Type 4 may also show the info strip below.
            if (instant.Type == 0 || instant.Type == 4) {//文件
                final List<CloudFile> files = instant.files;
                if (files != null && files.size() > 0) {
                    int icon = FileIcons.getSmallIcon(files.get(0).sourcePath);
                    holder.fileView.getIvCover().setImageResource(icon);
                    holder.fileView.setTitle(files.get(0).name);
                    holder.fileView.setTip(files.get(0).size + "KB");
                    holder.fileView.setVisibility(View.VISIBLE);
                    holder.fileView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CloudFileShowActivity.start(activity, files.get(0), CloudFileType.INSTANT);
                        }
                    });
                }
            }
            // A Type 1 post shows the card as a regulation link and opens the regulation screen
            // with its id.
            if (instant.Type == 1 && instant.DataModel != null) {//规章制度
                holder.fileView.getIvCover().setImageResource(R.drawable.ic_word);
                holder.fileView.setTitle("制度推荐-" + instant.DataModel.Title);

                holder.fileView.setTip(instant.DataModel.Profile);
                holder.fileView.setVisibility(View.VISIBLE);
                holder.fileView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AppIntents.createActionIntent("RegulationShowActivity");
                        intent.putExtra("id", instant.DataModel.Id);
                        activity.jumpToActivity(intent);
                    }
                });
            } else if (instant.Type == 4 && instant.OpData != null) {//意见征集
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.infoTextView.setText(instant.OpData.BTitle);
                holder.infoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AppIntents.createActionIntent("OpinionDetailActivity");
                        intent.putExtra("id", instant.OpData.BId);
                        activity.jumpToActivity(intent);
                    }
                });
            } else if (instant.Type == 3 && instant.news != null) {
                if (TextUtils.isEmpty(instant.news.Imgsrc)) {
                    holder.fileView.getIvCover().setImageResource(R.drawable.logo_information);
                } else {
                    ImageLoader.getInstance().displayImage(instant.news.Imgsrc, holder.fileView.getIvCover(), holder.fileView.getIvCover().getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
                }
                holder.fileView.setTitle(instant.news.Title);
                holder.fileView.setTipVisible(false);
                holder.fileView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // ContentType 1 or 4 opens the web detail and 3 the picture detail; 2 and
                        // any other value do nothing on tap.
                        if (instant.news.ContentType == 1 || instant.news.ContentType == 4) {
                            intent = AppIntents.createActionIntent("NewsDetailByWebModeActivity");
                            intent.putExtra("informationId", instant.news.Id);
                        } else if (instant.news.ContentType == 2) {
                            return;
                        } else if (instant.news.ContentType == 3) {
                            intent = AppIntents.createActionIntent("NewsDetailByPicModeActivity");
                            intent.putExtra("informationId", instant.news.Id);
                            intent.putExtra("shareIconImage", instant.news.Imgsrc);
                        } else {
                            LogManager.debug("news.ContentType---------" + instant.news.ContentType);
                            return;
                        }

                        activity.jumpToActivity(intent);
                    }
                });
                holder.fileView.setVisibility(View.VISIBLE);
            }

            // The creation time is shown relative to now.
            holder.timeView.setText(DateUtil.relativeTimeFromString(instant.CreateTime));
            // The delete link appears only on the user's own posts and opens the confirmation only
            // when the post has an id.
            if (TextUtils.equals(App.getInstance().getLoginInfo().Id, instant.UserId)) {//如果是自己的动态显示删除
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(instant.Id)) {
                            DialogBuilderFactory.createBuilder(getContext())
                                    .setMessage("确定删除此条动态吗?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (instants != null && !instants.isEmpty()) {
                                                deleteInstant(instant);
                                            }
                                        }
                                    }).setNegativeButton("取消", null).show();

                        }
                    }
                });


            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            // Only the exact value "1" counts as already praised.
            if (!TextUtils.isEmpty(instant.HasParised) && TextUtils.equals(instant.HasParised, "1")) {
                holder.praiseView.setText("已点赞");
            } else {
                holder.praiseView.setText("点赞");
            }
            // The name strip is cleared of text and users before refilling; its long-press handler
            // returns true, so long presses are consumed.
            holder.appendView.setText("");
            holder.appendView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            holder.appendView.clearUsers();
            if (instant.Parises == null) {
                instant.Parises = new ArrayList<>();
            }
            // With praises, the strip gets the spacer and then each praising user as a clickable
            // name through onAppendUser; with none, the praise area is hidden.
            if (instant.Parises.isEmpty()) {
                holder.praiseRelativeLayout.setVisibility(View.GONE);
            } else {
                holder.appendView.append("\u3000  ");
                for (Instant.Praise praise : instant.Parises) {
                    holder.appendView.appendUser(praise.AimedUserId, " " + praise.UserName);
                }
                holder.appendView.setAppendListener(DynamicFragment.this);
                holder.appendView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.praiseRelativeLayout.setVisibility(View.VISIBLE);
            }
            //规划回复数据结构
            if (instant.replyDatas == null) {
                // The server tree is flattened only the first time a post is bound. Later binds
                // reuse the same flat list, which sendReply and deleteReply change in place.
                instant.replyDatas = new ArrayList<>();
                if (instant.Replys != null) flattenReplies(instant, null, instant.Replys);
            }
            // A new reply adapter is made on each bind because the reply list belongs to this
            // post.
            BaseListAdapter adapter = buildReplyAdapter(instant, holder);
            holder.replyGridView.setAdapter(adapter);
            if (instant.replyDatas.isEmpty()) {
                holder.replyGridView.setVisibility(View.GONE);
            } else {
                holder.replyGridView.setVisibility(View.VISIBLE);
            }

            // A final alias of the holder so the click handlers below can hand it to praiseInstant
            // and store it as currentHolder.
            final DynamicViewHolder replyHolder = holder;
            //点赞
            holder.praiseLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts without an id ignore the tap; an already praised post only shows a
                    // toast.
                    if (!TextUtils.isEmpty(instant.Id)) {
                        if (TextUtils.equals(instant.HasParised, "1")) {
                            ToastUtil.show("已经点过赞啦");
                        } else {
                            praiseInstant(instant, replyHolder.praiseView, replyHolder.praiseRelativeLayout, replyHolder.appendView, replyHolder.praiseAndReplyLayout);
                        }
                    }

                }
            });
            //回复
            holder.replyButtonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets up a reply to the post itself: mode -1, no parent reply, position -1.
                    // It then opens the box with an empty hint and shows the soft keyboard.
                    if (!TextUtils.isEmpty(instant.Id)) {
                        replyMode = -1;
                        currentHolder = replyHolder;
                        currentInstant = instant;
                        currentReply = null;
                        replyPosition = -1;
                        replyLayout.setVisibility(View.VISIBLE);
                        replyEdit.setHint("");
                        replyEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(replyEdit, 0);
                    }


                }
            });
            // The section holding praises and replies is shown when either list has at least one
            // entry.
            holder.praiseAndReplyLayout.setVisibility(((instant.Parises != null && instant.Parises.size() > 0) || (instant.replyDatas != null && instant.replyDatas.size() > 0)) ? View.VISIBLE : View.GONE);

            return target;
        }

    }

}
