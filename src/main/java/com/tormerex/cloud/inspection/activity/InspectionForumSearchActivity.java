/*
 * Searches inspection forum posts by keyword or by post type, shows the matches in a refreshable
 * list, and lets the user open post or report details and delete their own posts. A search-box
 * entry or one of five type buttons sets keyword or typeFilter and calls autoRefresh, after which
 * the base list class loads "BBS/BBSList" with the fields added in initRequestParams. onLoadResult
 * switches between the type panel and the result panel, and bindForumItem renders each row.
 * Opening a post records clickedPosition and uses request code 710, so onActivityResult can write
 * back the reply count and move that post to the top. onBackPressed reports isChanged to the
 * caller when a detail result came back or a delete succeeded.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseListActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.InspectionForum;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.util.MentionSpanHelper;
import com.tormerex.cloud.inspection.view.TextViewClickListener;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.list.ListLoadResult;
import com.tormerex.cloud.list.ListRefreshConfig;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DensityUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.LinkSpan;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionForumSearchActivity extends BaseListActivity implements OnClickListener {

    private SearchView searchView;
    private LinearLayout themeLayout;//所有主题部分
    private LinearLayout tipLayout;//类型部分

    private LinearLayout allLayout;//全部
    private LinearLayout biaoyangLayout;//表扬
    private LinearLayout questionLayout;//问题
    private LinearLayout jianyiLayout;//建议
    private LinearLayout baogaoLayout;//巡检报告

    private LinearLayout dataLayout;//数据部分

    /**
     * Pixel values of 100dp, 10dp and 10dp, computed in onCreate once the activity context exists.
     */
    private int itemWidth, margin, spacing;
    /**
     * Zero leaves ParamsType out of the request entirely. A keyword search resets this to 0, and
     * the type buttons set it to 1–4.
     */
    private int typeFilter = 0;//0：全部，1：表扬，2：问题，3:建议，4:巡检报告
    /**
     * Sent as ParamsContent only when non-empty. The type buttons clear it, so a request built
     * after a button tap carries only the type filter.
     */
    private String keyword;
    /**
     * Set after a successful delete so that onBackPressed tells the caller the list changed.
     */
    private boolean dataChanged;

    /**
     * Also forwarded to the post detail page as the "qsc" extra.
     */
    private String qscFlag;//是否为QSC，"1"表示是
    /**
     * Row index saved just before a post detail opens, so onActivityResult knows which item to
     * update and move.
     */
    private int clickedPosition = -1;//点击的postion
    /**
     * Stays -1 until a detail page returns RESULT_OK. Any other value makes onBackPressed report
     * isChanged.
     */
    private int replyCount = -1;//详情页返回的回复数量
    /**
     * Replaced by the loaded data source in onLoadResult. deleteForum reads and removes items
     * through this reference.
     */
    private List<InspectionForum> forums = new ArrayList<>();

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        // A null or missing flag falls to BLUE. qscFlag is assigned in onCreate before
        // super.onCreate runs, so it is already set if the base class asks for the theme at that
        // point.
        return TextUtils.equals(qscFlag, "1") ? CustomTheme.PURPLE : CustomTheme.BLUE;
    }

    @Override
    protected void bindItemData(ViewHolder holder, Object item, int position) {
        // The cast holds because initListRefreshConfig registers InspectionForum as the item
        // class.
        InspectionForum post = (InspectionForum) item;
        bindForumItem(holder, post, position);
    }

    /**
     * 绑定帖子数据
     */
    protected void bindForumItem(ViewHolder holder, final InspectionForum forum, final int position) {
        // 头像
        UserHeadView userHeadView = holder.getView(R.id.iv_head);
        userHeadView.setTag(forum);
        // The last argument is true only when the post has a non-empty UserId.
        userHeadView.setUserInfo(forum.UserId, forum.UserUrl, forum.UserName, !TextUtils.isEmpty(forum.UserId));

        // 用户名
        UserNameView userNameView = holder.getView(R.id.tv_name);
        userNameView.setUserInfo(forum.UserId, forum.UserName, !TextUtils.isEmpty(forum.UserId));

        //勋章
        UserHonor honor = HonorCache.getHonor(forum.UserId);
        HonorImageView honorImage = (HonorImageView) holder.getView(R.id.honorImage);
        // The badge shows only when the cache has an honor with a picture. Otherwise it is hidden,
        // so a recycled row does not keep the previous user's badge.
        if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
            honorImage.setHonorImage(honor.HonorPic);
            honorImage.setDynamic(honor.HasDynomic);
            honorImage.setVisibility(View.VISIBLE);
        } else {
            honorImage.setVisibility(View.GONE);
        }

        // 位置
        holder.setText(R.id.tv_position, forum.PositionName);

        // 租户
        holder.setText(R.id.tv_tenant, forum.TenantName);

        // 类型
        ImageView ivType = (ImageView) holder.getView(R.id.iv_type);
        // Types 1–3 map to the praise, problem and suggestion icons, and every type from 4 upward
        // uses the report icon. Values below 1 set no icon here.
        if (forum.Type == 1) {
            ivType.setImageResource(R.drawable.inspection_tip_biaoyang);
        } else if (forum.Type == 2) {
            ivType.setImageResource(R.drawable.inspection_tip_wenti);
        } else if (forum.Type == 3) {
            ivType.setImageResource(R.drawable.inspection_tip_jianyi);
        } else if(forum.Type >= 4){//报告
            ivType.setImageResource(R.drawable.inspection_tip_baogao);
        }

        // LastTime is shown as month-day hour:minute, for example "03-07 14:05".
        String time = DateUtils.formatTime(forum.LastTime, "MM-dd HH:mm");
        // 时间
        holder.setText(R.id.tv_time, time);

        View deleteView = holder.getView(R.id.deleteView);
        // The delete control appears only on the current user's own posts. Its listener is rebuilt
        // on every bind, so the captured position and forum match this row.
        if (TextUtils.equals(AppContext.getInstance().getUser().Id, forum.UserId)) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A post without an Id is ignored here. The toast text elsewhere calls such a
                    // post still uploading.
                    if (!TextUtils.isEmpty(forum.Id)) {
                        DialogUtil.create(InspectionForumSearchActivity.this).setMessage("确定删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.log("长按删除动态哦");
                                if (forums != null && !forums.isEmpty()) {
                                    // The position was captured when the row was bound.
                                    // deleteForum uses it as the index into forums.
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

        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        // The touch listener is attached only once per view, with the empty-string tag marking
        // that it is already set. The row index is stored under a separate key and updated on
        // every bind, so a recycled view opens whichever post it currently shows.
        if (tvContent.getTag() == null) {
            tvContent.setOnTouchListener(new TextViewClickListener() {

                @Override
                public void onClick(TextView view) {
                    clickedPosition = (Integer) view.getTag(R.id.tv_content);
                    // The post is looked up through getList() at click time rather than captured,
                    // because this listener outlives the bind that created it.
                    openPostsDetail(((InspectionForum) getList().get(clickedPosition)).Id);
                }
            });
            tvContent.setTag("");
        }
        tvContent.setTag(R.id.tv_content, position);

        List<String> ids = new ArrayList<>();
        String attachText = "";
        if (forum.AtUsers != null && forum.AtUsers.size() > 0) {
            for (int i = 0; i < forum.AtUsers.size(); i++) {
                attachText += "@" + forum.AtUsers.get(i).Name + "\u2000";
                ids.add(forum.AtUsers.get(i).Id);
            }
        }

        // A report row is built as its content, then a "[详情]" link in the theme colour, then the
        // mentions. For example, Content "Weekly" gives start=6, the link covers 6..10, mentions
        // follow from 10, and the later default-coloured link covers 0..6. Both links open the
        // report page.
        if(forum.Type >= 4){//报告
            tvContent.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer(forum.Content);
            int start = sb.length();
            sb.append("[详情]");
            SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
            ssb.setSpan(new LinkSpan(getResources().getColor(getCustomTheme().getColorId()), new LinkSpan.OnLinkClickListener() {

                @Override
                public void onLinkClick(View view) {
                    openForumDetail(forum);
                }
            }),
                    start, sb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(attachText);
            // Mentions are applied after the append so their text is already in the builder. The
            // helper's return value replaces ssb.
            ssb = MentionSpanHelper.applyMentionSpans(mContext, ssb, ids);

            ssb.setSpan(new LinkSpan(getResources().getColor(R.color.defaultTextColor_33), new LinkSpan.OnLinkClickListener() {

                @Override
                public void onLinkClick(View view) {
                    openForumDetail(forum);
                }
            }), 0, forum.Content.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(ssb);
        } else {
            // Content and mentions are combined, and the row hides the text view only when both
            // are empty.
            String content = forum.Content + attachText;

            if (TextUtils.isEmpty(content)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);

                ssb = MentionSpanHelper.applyMentionSpans(mContext, ssb, ids);

                // Only the original content range links to the post detail. A post with no Id
                // shows an uploading toast instead of opening.
                ssb.setSpan(new LinkSpan(getResources().getColor(R.color.defaultTextColor_33), new LinkSpan.OnLinkClickListener() {

                    @Override
                    public void onLinkClick(View view) {
                        if (!TextUtils.isEmpty(forum.Id)) {
                            clickedPosition = position;
                            openPostsDetail(forum.Id);
                        } else {
                            ToastUtil.show("这条公示正在上传，请耐心等待");
                        }
                    }
                }), 0, forum.Content.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(ssb);
            }
        }

        // 评论
        TextView tvPinLun = (TextView) holder.getView(R.id.pinglun);
        // A zero reply count shows blank text rather than "0".
        if (forum.ReplyCount > 0) {
            tvPinLun.setText(forum.ReplyCount + "");
        } else {
            tvPinLun.setText("");
        }

        // Like the image grid and the info area below, this records the position before opening
        // the detail, so the result can be written back to the same row.
        tvPinLun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = position;
                openPostsDetail(forum.Id);
            }
        });

        // 图片列表部分
        ImageGridView ivPhoto = (ImageGridView) holder.getView(R.id.gv_img);
        List<Picture> pictures = forum.Imgs;
        if (pictures != null && pictures.size() > 0) {
            ivPhoto.setVisibility(View.VISIBLE);
            ivPhoto.setImages(pictures);
            ivPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    openPostsDetail(forum.Id);
                }
            });
        } else {
            ivPhoto.setVisibility(View.GONE);
        }

        // 内容布局部分
        LinearLayout llInfo = (LinearLayout) holder.getView(R.id.ll_info);
        llInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = position;
                openPostsDetail(forum.Id);
            }
        });
    }

    /**
     * forums now refers to the same list the base class received. An empty result shows the type
     * panel again with a no-data toast before the base handling runs.
     */
    @Override
    protected boolean onLoadResult(ListLoadResult result, ArrayList dataSource, ArrayList ds) {
        forums = dataSource;

        if (forums != null && forums.size() > 0) {
            themeLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.GONE);
            themeLayout.setVisibility(View.VISIBLE);
            ToastUtil.show("当前的查询条件下没有数据！");
        }

        return super.onLoadResult(result, dataSource, ds);
    }

    /**
     * 打开报告详情
     */
    private void openForumDetail(final InspectionForum forum) {
        // A post without an Id is treated as still uploading.
        if (!TextUtils.isEmpty(forum.Id)) {
            // Params must be a JSON object of string pairs. A null or empty map is reported as
            // empty report content.
            HashMap<String, String> params = JsonUtil.fromJson(forum.Params,
                    new JsonType<HashMap<String, String>>() {
                    });

            if (params != null && !params.isEmpty()) {
                // The report's own "qsc" value selects the QSC variants for types 5 and 6.
                String qsc = params.get("qsc");
                // Types 4–9 each open a different report screen, and any other type does nothing.
                // Except for type 8, the Params and ProblemsFocusedJson values are placed in the
                // static InspectionDataHolder fields before the jump, so the target screen reads
                // them from there instead of from the intent.
                switch (forum.Type) {
                    case 4://问题重点
                        Intent intent4 = new Intent(mContext, InspectionProblemFocusActivity.class);
                        intent4.putExtra("type", "forum");
                        InspectionDataHolder.Params = forum.Params;
                        InspectionDataHolder.Json = forum.ProblemsFocusedJson;
                        jumpToActivity(intent4);
                        break;
                    case 5://巡场报告
                        if (TextUtils.equals(qsc, "1")) {//QSC
                            Intent qscIntent = new Intent(mContext, QSCInspectionReportActivity.class);
                            qscIntent.putExtra("type", "forum");
                            InspectionDataHolder.Params = forum.Params;
                            InspectionDataHolder.Json = forum.ProblemsFocusedJson;
                            jumpToActivity(qscIntent);
                        } else {
                            Intent reportIntent = new Intent(mContext, InspectionReportActivity.class);
                            reportIntent.putExtra("type", "forum");
                            InspectionDataHolder.Params = forum.Params;
                            InspectionDataHolder.Json = forum.ProblemsFocusedJson;
                            jumpToActivity(reportIntent);
                        }
                        break;
                    case 6://门店报告
                        if (TextUtils.equals(qsc, "1")) {//QSC
                            Intent qscStoreIntent = new Intent(mContext, QSCInspectionStoreReportActivity.class);
                            qscStoreIntent.putExtra("type", "forum");
                            InspectionDataHolder.Params = forum.Params;
                            InspectionDataHolder.Json = forum.ProblemsFocusedJson;
                            jumpToActivity(qscStoreIntent);
                        } else {
                            Intent storeIntent = new Intent(mContext, InspectionStoreReportActivity.class);
                            storeIntent.putExtra("type", "forum");
                            InspectionDataHolder.Params = forum.Params;
                            InspectionDataHolder.Json = forum.ProblemsFocusedJson;
                            jumpToActivity(storeIntent);
                        }
                        break;
                    case 7://整改分析
                        Intent intent7 = new Intent(mContext, QSCRectifyAnalysisActivity.class);
                        intent7.putExtra("type", "forum");
                        InspectionDataHolder.Params = forum.Params;
                        InspectionDataHolder.Json = forum.ProblemsFocusedJson;
                        jumpToActivity(intent7);
                        break;
                    case 8://巡检趋势分析
                        // A trend report opens only when its params carry a non-empty "url", which
                        // is passed as an extra. Without one the tap does nothing.
                        if(!TextUtils.isEmpty(params.get("url"))){
                            String url = params.get("url");
                            Intent trendIntent = new Intent(mContext, InspectionTendencyAnalysisActivity.class);
                            trendIntent.putExtra("url", url);
                            trendIntent.putExtra("type", "forum");
                            jumpToActivity(trendIntent);
                        }
                        break;
                    case 9://问题重点详情
                        Intent intent9 = new Intent(getBaseContext(), InspectionProblemFocusDetailActivity.class);
                        // This target receives "newForum" as its type, while the other report
                        // screens receive "forum".
                        intent9.putExtra("type","newForum");
                        InspectionDataHolder.Params = forum.Params;
                        InspectionDataHolder.Json = forum.ProblemsFocusedJson;
                        jumpToActivity(intent9);
                        break;
                    default:

                        break;
                }

            } else {
                ToastUtil.show("报告内容是空的！");
            }
        } else {
            ToastUtil.show("正在上传中，请耐心等待");
        }
    }

    private void openPostsDetail(String forumId) {
        // Request code 710 is the one onActivityResult matches to write back the reply count.
        Intent intent = new Intent(this, InspectionPostsDetailActivity.class);
        intent.putExtra("Id", forumId);
        intent.putExtra("qsc", qscFlag);
        jumpToActivityForResult(intent, 710);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is available to initCustomTheme during base
        // setup.
        qscFlag = getIntent().getStringExtra("qsc");

        super.onCreate(savedInstanceState);
        itemWidth = DensityUtils.dip2px(this, 100);
        margin = DensityUtils.dip2px(this, 10);
        spacing = DensityUtils.dip2px(this, 10);
        searchView = (SearchView) findViewById(R.id.searchView);
        themeLayout = (LinearLayout) findViewById(R.id.ll_theme);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        biaoyangLayout = (LinearLayout) findViewById(R.id.ll_biaoyang);
        questionLayout = (LinearLayout) findViewById(R.id.ll_question);
        jianyiLayout = (LinearLayout) findViewById(R.id.ll_jianyi);
        baogaoLayout = (LinearLayout) findViewById(R.id.ll_baogao);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);

        searchView.setHint("热门关键词");
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String input) {
                // A non-empty search clears the type filter and reloads. An empty one only
                // restores the type panel and leaves the current list data in place.
                if (!TextUtils.isEmpty(input)) {
                    keyword = input;
                    typeFilter = 0;
                    autoRefresh(true, false);
                } else {
                    dataLayout.setVisibility(View.GONE);
                    themeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // With an empty box, the commit button reads "取消" and acts as back, so leaving still
        // passes through onBackPressed and sets the result.
        searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
            @Override
            public boolean isCommitEnabled() {
                return true;
            }

            @Override
            public String getCommitText() {
                return "取消";
            }

            @Override
            public void onCommitClick() {
                onBackPressed();
            }
        });

        allLayout.setOnClickListener(this);
        biaoyangLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        jianyiLayout.setOnClickListener(this);
        baogaoLayout.setOnClickListener(this);
    }

    @Override
    protected void initRequestParams(Map params) {
        // The base parameters come first, and then the optional filters are added. For example, a
        // keyword "leak" with typeFilter 0 adds only ParamsContent=leak, while tapping 表扬 adds
        // only ParamsType=1 because the keyword was cleared.
        super.initRequestParams(params);

        if (!TextUtils.isEmpty(keyword)) {
            params.put("ParamsContent", keyword);
        }

        if (typeFilter != 0) {
            params.put("ParamsType", typeFilter + "");
        }
    }

    @Override
    protected ListRefreshConfig initListRefreshConfig() {
        // The list refreshes in both directions from "BBS/BBSList" and binds each InspectionForum
        // into the item layout inside the search activity's refresh layout.
        ListRefreshConfig config = new ListRefreshConfig(RefreshMode.BOTH, "BBS/BBSList", null, InspectionForum.class,
                R.layout.activity_inspection_forum_search, R.id.refreshLayout, 0, R.layout.item_inspection_forum_item);
        return config;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 710 is handled. The reply count defaults to 0 when the
        // extra is absent, and LastTime is set to the current time.
        if (resultCode == RESULT_OK) {
            if (requestCode == 710) {// 帖子详情
                replyCount = data.getIntExtra("replyCount", 0);
                List dataSource = getList();
                if (dataSource != null) {
                    ((InspectionForum) dataSource.get(clickedPosition)).ReplyCount = replyCount;
                    ((InspectionForum) dataSource.get(clickedPosition)).LastTime = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

                    // The updated post moves to the front unless it is already first. For example,
                    // clickedPosition 3 is removed and reinserted at 0, and rows 0–2 shift to 1–3.
                    if (clickedPosition != 0) {
                        InspectionForum forum = (InspectionForum) dataSource.get(clickedPosition);
                        dataSource.remove(clickedPosition);
                        dataSource.add(0, forum);
                    }
                    LogUtil.log("inspectionForums" + dataSource.size());
                    notifyDataSetChanged();
                    scrollToTop();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();

        // The result is always RESULT_OK. isChanged is added only after a detail result or a
        // successful delete.
        if (replyCount != -1 || dataChanged) {
            data.putExtra("isChanged", true);
        }

        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A type button clears the keyword, sets the matching filter, shows its label in the
        // search box and reloads from the start.
        keyword = "";
        if (v.getId() == R.id.ll_all) {
            typeFilter = 0;
            searchView.setText("全部");
            autoRefresh(true, false);
        } else if (v.getId() == R.id.ll_biaoyang) {
            typeFilter = 1;
            searchView.setText("表扬");
            autoRefresh(true, false);
        } else if (v.getId() == R.id.ll_question) {
            searchView.setText("问题");
            typeFilter = 2;
            autoRefresh(true, false);
        } else if (v.getId() == R.id.ll_jianyi) {
            typeFilter = 3;
            searchView.setText("建议");
            autoRefresh(true, false);
        } else if (v.getId() == R.id.ll_baogao) {
            typeFilter = 4;
            searchView.setText("巡检报告");
            autoRefresh(true, false);
        }
    }

    /**
     * 删除帖子
     */
    private void deleteForum(final int position, final CommonAdapter adapter) {
        // The base request parameters are copied and PublishId is set from forums at the row's
        // bound position. A progress dialog stays open from request start to finish.
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("PublishId", forums.get(position).Id);
        HttpHelper.post(InspectionForumSearchActivity.this, "BBS/BBSDelete", params, new RequestCallback2() {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // On success the server's text is shown as a toast, the item is removed locally
                // without a reload, and dataChanged is set for the back result.
                ToastUtil.show(result + "");
                forums.remove(position);
                adapter.notifyDataSetChanged();
                dataChanged = true;
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

        });
    }
}
