/*
 * Searches forum posts by keyword or by category and lists the results. Typing a query or tapping
 * a category tile sets paramsContent and paramsType, then startRefreshing runs the ListRequest to
 * "BBS/BBSList", which reads those two fields when it builds its parameters. fillItemView binds
 * each row. Most taps on a row record clickedPosition and open the post detail with request code
 * 710. onActivityResult then writes the returned reply count into that row and moves it to the
 * top. Deleting a post and coming back from a detail screen are both reported to the caller in
 * onBackPressed through the "isChanged" extra.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.inspection.InspectionDataHolder;
import com.tormerex.cloud.bean.inspection.InspectionForum;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.module.inspection.f.MentionSpans;
import com.tormerex.cloud.module.inspection.view.SpanTouchListener;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QSC -- 论坛
 */
@SuppressWarnings("unchecked")
public class InspectionForumSearchActivity extends RefreshListActivity implements View.OnClickListener {

    private SearchView searchView;
    private LinearLayout themeLayout, tipLayout;
    private LinearLayout allLayout, biaoyangLayout, questionLayout, jianyiLayout, baogaoLayout;
    /**
     * Keyword sent as ParamsContent. A category tap clears it, so a tile lists the whole category
     * without the old keyword.
     */
    private String paramsContent;
    /**
     * Category filter set by the tiles in onClick. A typed search resets it to 0, so the keyword
     * covers every type.
     */
    private int paramsType = 0;
    /**
     * Extra from the launching intent. "1" picks the purple theme, and the value is passed on to
     * every post detail screen.
     */
    private String qsc;
    /**
     * Replaced by each onLoadResult call. deleteForum removes entries from it by row position.
     */
    private List<InspectionForum> forums = new ArrayList<>();
    /**
     * Set after a successful delete and reported by onBackPressed.
     */
    private boolean isChanged;
    /**
     * Row index whose detail screen was opened last; -1 means none. onActivityResult only acts
     * when it lies within the current list.
     */
    private int clickedPosition = -1;
    /**
     * Stays -1 until a detail screen returns RESULT_OK. Any other value, even 0, makes
     * onBackPressed report a change.
     */
    private int replyCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // qsc is read before super.onCreate, so it is already set for any initCustomTheme call
        // made during base setup.
        qsc = getIntent().getStringExtra("qsc");
        super.onCreate(savedInstanceState);
        // These ids belong to the layout named in createRefreshListConfig, so they are looked up
        // only after super.onCreate.
        searchView = (SearchView) findViewById(R.id.searchView);
        themeLayout = (LinearLayout) findViewById(R.id.ll_theme);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        biaoyangLayout = (LinearLayout) findViewById(R.id.ll_biaoyang);
        questionLayout = (LinearLayout) findViewById(R.id.ll_question);
        jianyiLayout = (LinearLayout) findViewById(R.id.ll_jianyi);
        baogaoLayout = (LinearLayout) findViewById(R.id.ll_baogao);

        searchView.setHint("热门关键词");
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String s) {
                // A non-empty query reloads the list. An empty commit only shows the category
                // panel again and keeps the current list.
                if (!TextUtils.isEmpty(s)) {
                    paramsContent = s;
                    paramsType = 0;
                    startRefreshing();
                } else {
                    themeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // While the field is empty, the commit button reads as cancel and leaves through
        // onBackPressed, so the result extras are still set.
        searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
            @Override
            public String getCommitText() {
                return "取消";
            }

            @Override
            public boolean isCommitEnabled() {
                return true;
            }

            @Override
            public void onEmptyCommit() {
                onBackPressed();
            }
        });
        allLayout.setOnClickListener(this);
        biaoyangLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        jianyiLayout.setOnClickListener(this);
        baogaoLayout.setOnClickListener(this);
        // The empty view's retry reloads with whatever query and category are currently set.
        setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefreshing();
            }
        }));
    }

    @Override
    protected boolean userDefaultEmptyViewController() {
        return false;
    }

    protected ListPage<InspectionForum> createRefreshDelegate() {
        return new ListPage<InspectionForum>(this) {
            // Binds one row in this order: author, honor badge, type icon, time, an owner-only
            // delete button, content with clickable spans, reply count, images, and the info area.
            // Most click targets set clickedPosition from the bound position before they open the
            // detail screen.
            protected void fillItemView(ViewHolder holder, final InspectionForum forum, final int position) {
                UserHeadView iv_head = holder.findView(R.id.iv_head);
                iv_head.setTag(forum);
                iv_head.bindUser(forum.UserId, forum.UserUrl, forum.UserName, !TextUtils.isEmpty(forum.UserId));
                UserNameView tv_name = holder.findView(R.id.tv_name);
                tv_name.bindUser(forum.UserId, forum.UserName, !TextUtils.isEmpty(forum.UserId));
                // The honor comes from a cache keyed by user id. The badge is hidden when nothing
                // is cached or the honor has no picture.
                UserHonor userHonor = UserHonorCache.getHonor(forum.UserId);
                HonorImageView honorImageView = holder.findView(R.id.honorImage);
                if (userHonor != null && !TextUtils.isEmpty(userHonor.HonorPic)) {
                    honorImageView.setHonorImage(userHonor.HonorPic);
                    honorImageView.setStarAnimating(userHonor.HasDynomic);
                    honorImageView.setVisibility(View.VISIBLE);
                } else {
                    honorImageView.setVisibility(View.GONE);
                }
                holder.setText2(R.id.tv_position, forum.PositionName);
                holder.setText2(R.id.tv_tenant, forum.TenantName);
                ImageView iv_type = holder.findView(R.id.iv_type);
                int tipIconResId = 0;
                // Types 1 to 3 each get their own icon and any Type of 4 or more gets the report
                // icon. For 0 or negative types setImageResource is not called, so the view keeps
                // the image it already had.
                if (forum.Type == 1) {
                    tipIconResId = R.drawable.inspection_tip_biaoyang;//表扬
                    iv_type.setImageResource(tipIconResId);
                } else if (forum.Type == 2) {
                    tipIconResId = R.drawable.inspection_tip_wenti;//问题
                    iv_type.setImageResource(tipIconResId);
                } else if (forum.Type == 3) {
                    tipIconResId = R.drawable.inspection_tip_jianyi;//建议
                    iv_type.setImageResource(tipIconResId);
                } else if (forum.Type >= 4) {
                    tipIconResId = R.drawable.inspection_tip_baogao;//巡检报告
                    iv_type.setImageResource(tipIconResId);
                }
                holder.setText2(R.id.tv_time, DateUtil.relativeTimeFromString(forum.LastTime));
                View deleteView = holder.findView(R.id.deleteView);
                // The delete button appears only when the logged-in user's Id equals the post's
                // UserId.
                if (TextUtils.equals(App.getInstance().getLoginInfo().Id, forum.UserId)) {
                    deleteView.setVisibility(View.VISIBLE);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A post without an Id gets no confirmation dialog when delete is
                            // tapped.
                            if (!TextUtils.isEmpty(forum.Id)) {
                                DialogBuilderFactory.createBuilder(InspectionForumSearchActivity.this).setMessage("确定删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogManager.debug("长按删除动态哦");
                                        // position is the adapter position bound with this row,
                                        // and deleteForum uses it as an index into forums.
                                        if (forums != null && forums.size() > 0) {
                                            deleteForum(position, adapter);
                                        }
                                    }
                                }).setNegativeButton("取消", null).show();
                            }
                        }
                    });
                } else {
                    deleteView.setVisibility(View.GONE);
                }
                TextView textView = holder.findView(R.id.tv_content);
                // The tag holds the bound post and marks a TextView that already has its touch
                // listener, so a recycled view gets the listener only once.
                if (textView.getTag() == null) {
                    textView.setOnTouchListener(new SpanTouchListener() {
                        @Override
                        public void onTextViewClick(TextView textView) {
                            InspectionForum tagged = (InspectionForum) textView.getTag();
                            // The listener is attached only once per TextView, so the position
                            // captured at that first bind would go stale after recycling. The post
                            // is therefore read from the tag and its index looked up in the
                            // current list.
                            clickedPosition = getList().indexOf(tagged);
                            openPostDetail(tagged.Id);
                        }
                    });
                }
                textView.setTag(forum);
                List<String> atUserIds = new ArrayList<>();
                CharSequence atSequence = null;
                StringBuffer atStr = new StringBuffer();
                if (forum.AtUsers != null && forum.AtUsers.size() > 0) {//AtUsers显示
                    for (int i = 0; i < forum.AtUsers.size(); i++) {
                        atStr.append("@").append(forum.AtUsers.get(i).Name + "\u2000");
                        atUserIds.add(forum.AtUsers.get(i).Id);//AtUserId
                    }
                }
                // Report types (4 and up) show the content followed by a "[详情]" link and then the
                // mentions. For Content "abc", start is 3 and end is 3 + 4 = 7, so the link span
                // covers 3..7 and the mentions begin at 7.
                if (forum.Type >= 4) {
                    textView.setVisibility(View.VISIBLE);
                    StringBuffer buffer = new StringBuffer(forum.Content);
                    int start = buffer.length();//内容
                    buffer.append("[详情]");
                    SpannableStringBuilder builder = new SpannableStringBuilder(buffer);
                    ColorClickableSpan detailSpan = new ColorClickableSpan(getResources().getColor(getCustomTheme().getColorId()), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View widget) {
                            openForumItem(forum);
                        }
                    });
                    int end = buffer.length();
                    builder.setSpan(detailSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(atStr.toString());
                    atSequence = MentionSpans.highlightMentions(mContext, builder, atUserIds);
                    // This second span covers 0..Content.length, only the body text, so tapping
                    // the body also opens the report and the mention range keeps its own spans.
                    ColorClickableSpan itemClickSpan = new ColorClickableSpan(getResources().getColor(R.color.defaultTextColor_33), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View widget) {
                            openForumItem(forum);
                        }
                    });
                    ((SpannableStringBuilder) atSequence).setSpan(itemClickSpan, 0, forum.Content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(atSequence);
                } else {
                    // For non-report types the row is hidden only when the body and the mention
                    // text together are empty.
                    String str = forum.Content + atStr.toString();
                    if (TextUtils.isEmpty(str)) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        SpannableStringBuilder builder = new SpannableStringBuilder(str);
                        atSequence = MentionSpans.highlightMentions(mContext, builder, atUserIds);
                        // The body span covers only the content characters. Tapping it opens the
                        // detail screen, or shows a toast while the post has no Id yet.
                        ColorClickableSpan itemClickSpan = new ColorClickableSpan(getResources().getColor(R.color.defaultTextColor_33), new ColorClickableSpan.OnSpanClickListener() {
                            @Override
                            public void onSpanClick(View widget) {
                                if (!TextUtils.isEmpty(forum.Id)) {
                                    clickedPosition = position;
                                    openPostDetail(forum.Id);
                                } else {
                                    ToastUtil.showToast("这条公示正在上传，请耐心等待");
                                }
                            }
                        });
                        ((SpannableStringBuilder) atSequence).setSpan(itemClickSpan, 0, forum.Content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(atSequence);
                    }
                }
                TextView pinglun = holder.findView(R.id.pinglun);//评论数量显示
                // A count of zero or less shows blank rather than "0".
                if (forum.ReplyCount > 0) {
                    pinglun.setText("" + forum.ReplyCount);
                } else {
                    pinglun.setText("");
                }
                pinglun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedPosition = position;
                        openPostDetail(forum.Id);
                    }
                });
                ImageGridView gv_img = holder.findView(R.id.gv_img);//会话图片
                List<Picture> pictures = forum.Imgs;
                // The image grid is shown only when the post has pictures. Tapping it opens the
                // detail like the other row areas.
                if (pictures != null && pictures.size() > 0) {
                    gv_img.setVisibility(View.VISIBLE);
                    gv_img.setPictures(pictures);
                    gv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            openPostDetail(forum.Id);
                        }
                    });
                } else {
                    gv_img.setVisibility(View.GONE);
                }
                LinearLayout llInfo = holder.findView(R.id.ll_info);
                llInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedPosition = position;
                        openPostDetail(forum.Id);
                    }
                });
            }

            // Every bind goes through fillItemView with the adapter's position.
            @Override
            protected void bindItemData(ViewHolder holder, InspectionForum forum, int position) {
                fillItemView(holder, forum, position);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected ViewTypeProvider<InspectionForum> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<InspectionForum>(R.layout.inspection_item_inspection_forum_layout);
            }

            public RefreshListConfig createRefreshListConfig() {
                // RefreshMode.BOTH turns on pull-to-refresh and load-more. The layout,
                // refresh-layout id and empty-view id given here are the ones onCreate looks up.
                return new RefreshListConfig(RefreshMode.BOTH, null, InspectionForum.class, R.layout.inspection_activity_inspection_forum_search, R.id.refreshLayout, R.id.emptyView);
            }

            @Override
            protected PageRequest2<InspectionForum> initRefreshRequest() {
                // initRequestParams reads paramsContent and paramsType each time it builds a
                // request, so values set just before startRefreshing apply to that load.
                return new ListRequest<InspectionForum>(this, "BBS/BBSList", InspectionForum.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        /**
                         * ParamsType：0全部，1表扬，2问题，3建议，4巡检报告；为0时不传
                         * ParamsContent是搜索内容，为空时不传
                         */
                        if (!TextUtils.isEmpty(paramsContent))
                            params.put("ParamsContent", paramsContent);
                        if (paramsType != 0)
                            params.put("ParamsType", "" + paramsType);
                    }
                };
            }

            @Override
            protected boolean onLoadResult(int index, ArrayList<InspectionForum> result, ArrayList<InspectionForum> pageList) {
                // forums becomes the result list passed to this call. The category panel is hidden
                // when results exist and shown again when the result is null or empty.
                boolean loadMoreEnable = super.onLoadResult(index, result, pageList);
                forums = result;
                if (forums != null && forums.size() > 0) {
                    themeLayout.setVisibility(View.GONE);
                } else {
                    themeLayout.setVisibility(View.VISIBLE);
                }
                return loadMoreEnable;
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshDelegate();
    }

    /**
     * 打开巡检内容
     */
    private void openForumItem(InspectionForum forum) {
        // Posts without an Id are still uploading and only show a toast. Params is parsed as JSON
        // into a string map, and an empty or unparsable map stops here with a toast.
        if (!TextUtils.isEmpty(forum.Id)) {
            String reportParams = forum.Params;
            HashMap<String, String> params = JsonUtils.toObject(reportParams, new JsonType<HashMap<String, String>>() {
            });
            String reportFlag = null;
            if (params == null || params.isEmpty()) {
                ToastUtil.showToast("报告内容是空的！");
                return;
            }

            Intent intent = null;
            reportFlag = params.get("qsc");
            // The "qsc" flag must equal "1" for types 5 and 6 to open. Types 4, 7 and 9 ignore it.
            boolean custom = TextUtils.equals(reportFlag, "1");
            switch (forum.Type) {
                case 4:
                    intent = new Intent(mContext, QSCInspectionMainActivity.class);
                    intent.putExtra("type", "forum");
                    intent.putExtra("showOnlyFocus", true);
                    break;
                case 5://巡检总结
                    if (!custom) {
                        return;
                    }
                    intent = new Intent(mContext, QSCInspectionReportActivity.class);
                    intent.putExtra("type", "forum");
                    break;
                case 6://排名情况
                    if (!custom) {
                        return;
                    }
                    intent = new Intent(mContext, QSCInspectionStoreReportActivity.class);
                    intent.putExtra("type", "forum");
                    break;
                case 7://整改分析
                    intent = new Intent(mContext, InspectionRectifyAnalysisActivity.class);
                    intent.putExtra("type", "forum");
                    break;
                case 8://趋势分析
                    // Type 8 opens only when the parsed map has a "url". It returns before the
                    // InspectionDataHolder assignments, so those fields stay unchanged for this
                    // type.
                    if (!TextUtils.isEmpty(params.get("url"))) {
                        String url = params.get("url");
                        Intent tendencyAnalysis = new Intent(mContext, InspectionTendencyAnalysisActivity.class);
                        tendencyAnalysis.putExtra("url", url);
                        tendencyAnalysis.putExtra("type", "forum");
                        jumpToActivity(tendencyAnalysis);
                    }
                    return;
                case 9://关注问题
                    intent = new Intent(getBaseContext(), InspectionProblemFocusDetailActivity.class);
                    intent.putExtra("type", "newForum");
                    break;
                // Any other type, including 1 to 3, opens nothing.
                default:
                    return;
            }
            // Static fields, overwritten on every open, are filled just before the jump so the
            // target screen can read the report data.
            InspectionDataHolder.Params = forum.Params;
            InspectionDataHolder.Json = forum.ProblemsFocusedJson;

            jumpToActivity(intent);
        } else {
            ToastUtil.showToast("正在上传中，请耐心等待");
        }
    }

    /**
     * Request code 710 is what onActivityResult matches to apply the returned reply count.
     */
    private void openPostDetail(String postId) {
        Intent intent = new Intent(this, InspectionPostsDetailActivity.class);
        intent.putExtra("Id", postId);
        intent.putExtra("qsc", qsc);
        jumpToActivityForResult(intent, 710);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK for 710, the clicked row gets the returned replyCount (0 if the extra is
        // missing) and the current time as LastTime. It is then moved to the front, the list is
        // redrawn and scrolled to the top. For example, with clickedPosition 3 in five items, that
        // item becomes index 0 and items 0 to 2 shift to 1 to 3.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 710) {
                replyCount = data.getIntExtra("replyCount", 0);
                List<InspectionForum> inspectionForums = getList();
                if (inspectionForums != null && clickedPosition >= 0 && clickedPosition < inspectionForums.size()) {
                    inspectionForums.get(clickedPosition).ReplyCount = replyCount;
                    inspectionForums.get(clickedPosition).LastTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    // A row already at index 0 needs no move.
                    if (clickedPosition != 0) {
                        InspectionForum forum = inspectionForums.get(clickedPosition);
                        inspectionForums.remove(clickedPosition);
                        inspectionForums.add(0, forum);
                    }
                    LogManager.debug("inspectionForums" + inspectionForums.size());
                    notifyDataSetChanged();
                    scrollToTop();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is always RESULT_OK. isChanged is added only after a detail screen returned
        // OK or a delete succeeded.
        if (replyCount != -1 || isChanged) {
            intent.putExtra("isChanged", true);
        }
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    /**
     * qsc equal to "1" gives the purple theme; every other value, including null, gives blue.
     */
    @Override
    public CustomTheme initCustomTheme() {
        if (TextUtils.equals(qsc, "1"))
            return CustomTheme.PURPLE;
        else
            return CustomTheme.BLUE;
    }

    /**
     * Sends the post's Id as PublishId to "BBS/BBSDelete" and shows the progress dialog from start
     * to finish. On success it shows the raw response as a toast, removes the entry at position
     * from forums, redraws through the given adapter and marks the screen as changed.
     */
    private void deleteForum(final int position, final BaseListAdapter adapter) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("PublishId", forums.get(position).Id);
        HttpUtil.request(InspectionForumSearchActivity.this, "BBS/BBSDelete", params, new HttpResultHandler() {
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
                ToastUtil.showToast("" + result);
                forums.remove(position);
                adapter.notifyDataSetChanged();
                isChanged = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tile tap clears the keyword, sets the category and shows the tile's label in the
        // search box, then reloads. Clicks from any other view return without reloading.
        paramsContent = "";
        if (v.getId() == R.id.ll_all) {
            paramsType = 0;
            searchView.setText("全部");
        } else if (v.getId() == R.id.ll_biaoyang) {
            paramsType = 1;
            searchView.setText("表扬");
        } else if (v.getId() == R.id.ll_question) {
            searchView.setText("问题");
            paramsType = 2;
        } else if (v.getId() == R.id.ll_jianyi) {
            paramsType = 3;
            searchView.setText("建议");
        } else if (v.getId() == R.id.ll_baogao) {
            paramsType = 4;
            searchView.setText("巡检报告");
        } else {
            return;
        }
        startRefreshing();
    }
}
