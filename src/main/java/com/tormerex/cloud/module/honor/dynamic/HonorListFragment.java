/*
 * Shows an honor ranking inside HonorListActivity: the top three entries sit in a list header, the
 * rest in a paged ListView, with a rotating banner of recent honor awards and, for type 1, a row
 * for the signed-in user's own rank. onActivityCreated reads the "type" argument and makes the
 * first loadData call; pull-to-refresh and load-more call it again with refresh true or false.
 * Each response goes through handleRank, which fills the shared rankItems list, rebinds the header
 * slots and banner, and refreshes the adapter. Picking a date range stores startTime and endTime
 * and reloads from page one.
 */
package com.tormerex.cloud.module.honor.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.RefreshFooterView;
import com.tormerex.cloud.bean.honor.HonorRank;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.honor.activity.HonorDynamicListActivity;
import com.tormerex.cloud.module.honor.activity.HonorListActivity;
import com.tormerex.cloud.module.honor.view.DateChooseView;
import com.tormerex.cloud.module.honor.view.OnEmptyClickListener;
import com.tormerex.cloud.module.honor.view.OnEnterClickListener;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.ViewFlipperAdvance;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding one ranking view; its behaviour depends on the integer "type" argument, where 1
 * selects the tenant ranking endpoint and the own-rank row, and any other value selects the
 * company endpoint.
 */
public class HonorListFragment extends BaseFragment {

    private RefreshListContainer refreshContainer;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout layoutUser;
    private BaseListAdapter rankAdapter;
    private TextView tvRank;
    private TextView tvUserName;
    private TextView tvUserPosition;
    private TextView tvUserScore;
    private TextView tvUserTime;
    private UserHeadView ivUserHead;
    /**
     * Full ranking accumulated across pages, including the three entries shown in the header; the
     * adapter reads from index 3 onward.
     */
    private List<HonorRank.HonorRankItem> rankItems = new ArrayList<>();
    private ListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout llChooseDate;
    private TextView tvChooseDate;
    private ImageView ivChooseDate;
    private DateChooseView dateChooseView;
    private RelativeLayout rlContainer;

    /**
     * Read from the arguments in onActivityCreated; loadData compares it with 1 to pick the URL
     * and extra parameters, and onActivityCreated compares it with 2 to show the date chooser.
     */
    private int type;
    /**
     * Both bounds come from the date chooser; loadData sends them only when neither is empty, so
     * clearing either one removes the date filter.
     */
    private String startTime;
    private String endTime;
    /**
     * Next page to request; reset to 1 on refresh and advanced only after a full page arrives.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * For type 1 this holds a JSON array with the login's TenantId; otherwise it stays empty and
     * is never sent.
     */
    private String targetTenantIds = "";
    /**
     * Set from each response's IsEnable flag; controls the available-score label and, with
     * checkRecord, the "checkRecord" extra passed to detail screens.
     */
    private boolean isEnable;
    private String currentUserId;
    private UserHeadView ivFirstHead;
    private TextView tvFirstName;
    private TextView tvFirstPosition;
    private TextView tvFirstScore;
    private UserHeadView ivSecondHead;
    private TextView tvSecondName;
    private TextView tvSecondPosition;
    private TextView tvSecondScore;
    private UserHeadView ivThirdHead;
    private TextView tvThirdName;
    private TextView tvThirdPosition;
    private TextView tvThirdScore;
    private TextView tvStartTime;
    private TextView tvStartTimeCopy;
    private View firstIndexView;
    private View firstIndexLayout;
    private View secondIndexView;
    private View secondIndexLayout;
    private View thirdIndexView;
    private View thirdIndexLayout;
    private LinearLayout firstLayout;
    private LinearLayout topHonorLayout;
    /**
     * True when the user's Score differs from AvailableScore; updated only in bindMyRank and read
     * at click time by every row's detail intent.
     */
    private boolean checkRecord;
    private ViewFlipperAdvance honorFlipper;
    private HonorListActivity honorListActivity;
    private List<HonorRank.TopHonor> topHonors = new ArrayList<>();
    /**
     * Set after a date range is chosen so that refreshRankList re-attaches the adapter once, then
     * cleared.
     */
    private boolean needRefreshAdapter = false;
    private View hintView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // the stored activity supplies the context for the flipper animations.
        honorListActivity = (HonorListActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.honor_fragment_honor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initViews, so hintView and llChooseDate are already bound here.
        currentUserId = App.getInstance().getLoginInfo().Id;
        // getArguments() must carry "type"; a missing key yields 0, which takes the company
        // endpoint path.
        type = getArguments().getInt("type");
        hintView.setVisibility(View.GONE);
        // The date chooser appears only for type 2 and only when the login reports isNotInStore.
        llChooseDate.setVisibility((type == 2 && App.getInstance().getLoginInfo().isNotInStore()) ? View.VISIBLE : View.GONE);
        if (type == 1) {
            // Type 1 rankings are limited to the user's own tenant, sent as a one-element JSON
            // array of its TenantId.
            List<String> list = new ArrayList<>();
            list.add(App.getInstance().getLoginInfo().TenantId);
            targetTenantIds = JsonUtils.toJson(list);
        }
        // First load always starts from page one and clears any previous items.
        loadData(true);
    }

    private void initViews(View view) {
        llChooseDate = (LinearLayout) view.findViewById(R.id.ll_choose);
        LinearLayout ll_choose_date = (LinearLayout) view.findViewById(R.id.ll_choose_date);
        ll_choose_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is built once on the first tap and added full size over rlContainer;
                // later taps just toggle its visibility.
                if (dateChooseView == null) {
                    dateChooseView = new DateChooseView(getContext());
                    dateChooseView.setEnterClickListener(new OnEnterClickListener() {
                        @Override
                        public void onRangeChosen(String data, String num) {
                            tvChooseDate.setSelected(false);
                            ivChooseDate.setSelected(false);
                            dateChooseView.setVisibility(View.GONE);
                            // The chosen range is expected as "start@end"; anything else,
                            // including an empty string, clears both bounds so the next request
                            // carries no date filter.
                            if (!TextUtils.isEmpty(data) && data.contains("@")) {
                                String[] split = data.split("@");
                                startTime = split[0];
                                endTime = split[1];
                            }else {
                                startTime = "";
                                endTime = "";
                            }
                            LogManager.debug("date  " + data);
                            LogManager.debug("showText  " + num);
                            // num is the human-readable label for the range and replaces the
                            // "选择时间段" prompt.
                            tvChooseDate.setText(num);
                            // The adapter is re-attached after this reload so the list is rebuilt
                            // for the new range.
                            needRefreshAdapter = true;
                            loadData(true);
                        }
                    });
                    dateChooseView.setEmptyClickListener(new OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick() {
                            tvChooseDate.setSelected(false);
                            ivChooseDate.setSelected(false);
                        }
                    });
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    dateChooseView.setLayoutParams(params);
                    rlContainer.addView(dateChooseView);
                }
                // Each tap flips visibility and keeps the label and arrow selected state in step
                // with it.
                if (dateChooseView.getVisibility() == View.VISIBLE) {
                    dateChooseView.setVisibility(View.GONE);
                    tvChooseDate.setSelected(false);
                    ivChooseDate.setSelected(false);
                }else {
                    dateChooseView.setVisibility(View.VISIBLE);
                    tvChooseDate.setSelected(true);
                    ivChooseDate.setSelected(true);
                }
            }
        });
        tvChooseDate = (TextView) view.findViewById(R.id.tv_choose_date);
        tvChooseDate.setText("选择时间段");
        ivChooseDate = (ImageView) view.findViewById(R.id.iv_choose_date);
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);

        // Inflated without a parent so it can be added as a ListView header and scroll along with
        // the ranking rows.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.honor_layout_honor_num, null);

        topHonorLayout = (LinearLayout) header.findViewById(R.id.ll_honor);
        hintView = header.findViewById(R.id.hintView);
        honorFlipper = (ViewFlipperAdvance) header.findViewById(R.id.flipper);
        // Each award line stays visible for five seconds before the next one slides up.
        honorFlipper.setFlipInterval(5 * 1000);
        honorFlipper.setInAnimation(honorListActivity,R.anim.flipper_in_from_bottom);
        honorFlipper.setOutAnimation(honorListActivity,R.anim.flipper_out_to_top);

        ImageView ivCupBg = (ImageView) header.findViewById(R.id.iv_cup_bg);
        ivCupBg.setImageResource(R.drawable.honor_cup_bg);
        // The drawable set just above is expected to be a frame animation; another drawable type
        // would fail this cast.
        final AnimationDrawable cupAnimation = (AnimationDrawable) ivCupBg.getDrawable();
        // Posting defers starting the frame animation to the view's message queue instead of
        // starting it while the header is still being set up.
        ivCupBg.post(new Runnable() {
            @Override
            public void run() {
                cupAnimation.run();
            }
        });
        firstLayout = (LinearLayout) header.findViewById(R.id.ll_1);
        ivFirstHead = (UserHeadView) header.findViewById(R.id.iv1);
        tvFirstName = (TextView) header.findViewById(R.id.tv_name1);
        tvFirstPosition = (TextView) header.findViewById(R.id.tv_position1);
        tvFirstScore = (TextView) header.findViewById(R.id.tv_score1);
        firstIndexView = header.findViewById(R.id.indexView1);
        firstIndexLayout = header.findViewById(R.id.indexLayout1);
        secondLayout = (LinearLayout) header.findViewById(R.id.ll_2);
        ivSecondHead = (UserHeadView) header.findViewById(R.id.iv2);
        tvSecondName = (TextView) header.findViewById(R.id.tv_name2);
        tvSecondPosition = (TextView) header.findViewById(R.id.tv_position2);
        tvSecondScore = (TextView) header.findViewById(R.id.tv_score2);
        secondIndexView = header.findViewById(R.id.indexView2);
        secondIndexLayout = header.findViewById(R.id.indexLayout2);
        thirdLayout = (LinearLayout) header.findViewById(R.id.ll_3);
        ivThirdHead = (UserHeadView) header.findViewById(R.id.iv3);
        tvThirdName = (TextView) header.findViewById(R.id.tv_name3);
        tvThirdPosition = (TextView) header.findViewById(R.id.tv_position3);
        tvThirdScore = (TextView) header.findViewById(R.id.tv_score3);
        thirdIndexView = header.findViewById(R.id.indexView3);
        thirdIndexLayout = header.findViewById(R.id.indexLayout3);
        tvStartTime = (TextView) header.findViewById(R.id.tv_start_time);
        tvStartTimeCopy = (TextView) header.findViewById(R.id.tv_start_time_copy);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);

        refreshContainer = (RefreshListContainer) view.findViewById(R.id.refreshLayout);

        listView = refreshContainer.getRefreshableView();
        // Adding the header before setAdapter is called in refreshRankList keeps it as the first
        // item of the list.
        listView.addHeaderView(header, null, true);
        refreshContainer.setLoadController(new RefreshFooterView() {
            @Override public void onViewCreated(View footer) {
                super.onViewCreated(footer);
                footer.setBackgroundColor(Color.WHITE);
            }
        });
        // Enables both pull-to-refresh and load-more: refresh reloads page one, load-more fetches
        // the page stored in page.
        refreshContainer.setMode(RefreshMode.BOTH);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        refreshContainer.setOnLoadListener(new RefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadData(false);
            }
        });

        layoutUser = (LinearLayout) view.findViewById(R.id.ll_user);
        tvRank = (TextView) view.findViewById(R.id.tv_num);
        ivUserHead = (UserHeadView) view.findViewById(R.id.iv_head);
        tvUserName = (TextView) view.findViewById(R.id.tv_name);
        tvUserPosition = (TextView) view.findViewById(R.id.tv_position);
        tvUserScore = (TextView) view.findViewById(R.id.tv_score);
        tvUserTime = (TextView) view.findViewById(R.id.tv_time);

    }

    /**
     * Binds one of the three header podium slots; a null rankItem fills the slot with a
     * placeholder name, default avatar, "无" position and "0分", and removes the avatar click
     * listener.
     */
    private void bindTopRankItem(View indexView, View indexLayout, TextView name, UserHeadView head, TextView position, TextView score, final HonorRank.HonorRankItem rankItem) {
        indexView.setVisibility(View.GONE);
        indexLayout.setVisibility(View.VISIBLE);
        // Replacing the listener on every bind stops an emptied slot from still opening the detail
        // of a previous occupant.
        head.setOnClickListener(rankItem == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HonorDynamicListActivity.class);
                intent.putExtra("isMe", false);
                intent.putExtra("isSomeOneDetail", true);
                intent.putExtra("targetUserId", rankItem.Id);
                intent.putExtra("targetUserName", rankItem.Name);
                intent.putExtra("checkRecord", isEnable && checkRecord);
                baseActivity.jumpToActivity(intent);
            }
        });
        String positionText = "";
        String scoreText = "";
        if (rankItem == null) {
            name.setText("虚位以待");
            head.setImageResource(R.drawable.ic_user_avatar_44);
            positionText = "无";
            scoreText = "0分";
        } else {
            head.bindUser(rankItem.Id, rankItem.HeadImg, rankItem.Name, false);
            name.setText(rankItem.Name);
            // Here org and position are joined without a separator; with both empty the text falls
            // back to "无".
            if (TextUtils.isEmpty(rankItem.OrgName)) {
                positionText = TextUtils.isEmpty(rankItem.PositionName) ? "无" : rankItem.PositionName;
            } else {
                positionText = TextUtils.isEmpty(rankItem.PositionName) ? rankItem.OrgName : rankItem.OrgName + rankItem.PositionName;
            }
            if (!TextUtils.isEmpty(rankItem.Score)) {
                scoreText = rankItem.Score + "分";
            }else {
                scoreText = "0分";
            }
        }
        position.setText(positionText);
        // The span covers every character except the trailing "分", so only the number is enlarged
        // to 24dp; for "85分" (length 3) it spans indices 0 to 2, i.e. "85".
        SpannableStringBuilder strScoreB = new SpannableStringBuilder(scoreText);
        AbsoluteSizeSpan spanScore = new AbsoluteSizeSpan(24, true);
        strScoreB.setSpan(spanScore, 0, scoreText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        score.setText(strScoreB);
    }

    /**
     * Fills the highlighted own-rank row above the list; called from handleRank only for type 1
     * when MyData is present and passes its Id check, after isEnable has been updated.
     */
    private void bindMyRank(final HonorRank.HonorRankItem rankItem) {
        tvStartTime.setVisibility(View.INVISIBLE);
        tvStartTimeCopy.setVisibility(View.INVISIBLE);
        layoutUser.setBackgroundColor(Color.parseColor("#fff7ee"));
        layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HonorDynamicListActivity.class);
                intent.putExtra("isSomeOneDetail", true);
                intent.putExtra("isMe", false);
                intent.putExtra("targetUserId", rankItem.Id);
                intent.putExtra("targetUserName", rankItem.Name);
                intent.putExtra("checkRecord", isEnable && checkRecord);
                baseActivity.jumpToActivity(intent);
            }
        });
        // Clearing the background resource and setting a larger blue text shows the rank as a
        // plain number rather than a badge.
        tvRank.setBackgroundResource(0);
        tvRank.setText(rankItem.Ranking);
        tvRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        tvRank.setTextColor(Color.parseColor("#2eb3e8"));
        ivUserHead.bindUser(rankItem.Id, rankItem.HeadImg, rankItem.Name, false);
        ivUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HonorDynamicListActivity.class);
                intent.putExtra("isSomeOneDetail", true);
                intent.putExtra("isMe", false);
                intent.putExtra("targetUserId", rankItem.Id);
                intent.putExtra("targetUserName", rankItem.Name);
                intent.putExtra("checkRecord", isEnable && checkRecord);
                baseActivity.jumpToActivity(intent);
            }
        });
        tvUserName.setText(rankItem.Name);
        // With neither org nor position the label is hidden; with an org the two are joined by
        // "-", e.g. "Sales-Manager".
        if (TextUtils.isEmpty(rankItem.OrgName)) {
            if (TextUtils.isEmpty(rankItem.PositionName)) {
                tvUserPosition.setText("未设置部门与岗位");
                tvUserPosition.setVisibility(View.GONE);
            }else {
                tvUserPosition.setText(rankItem.PositionName);
                tvUserPosition.setVisibility(View.VISIBLE);
            }
        } else {
            tvUserPosition.setText(TextUtils.isEmpty(rankItem.PositionName) ? rankItem.OrgName : rankItem.OrgName + "-" + rankItem.PositionName);
            tvUserPosition.setVisibility(View.VISIBLE);
        }

        // An empty Score leaves the score blank rather than printing "0分" as the header does.
        if (TextUtils.isEmpty(rankItem.Score)) {
            tvUserScore.setText("");
        } else {
            String scoreText = rankItem.Score + "分";
            SpannableStringBuilder strScoreB = new SpannableStringBuilder(scoreText);
            AbsoluteSizeSpan spanScore = new AbsoluteSizeSpan(24, true);
            strScoreB.setSpan(spanScore, 0, scoreText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvUserScore.setText(strScoreB);
        }
        tvUserScore.setTextColor(Color.parseColor("#333333"));
        tvUserTime.setTextColor(Color.parseColor("#666666"));
        // The available-score line is shown only when the response enabled it.
        tvUserTime.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        tvUserTime.setText("可兑换: " + rankItem.AvailableScore + "分");
        // Stored for later clicks: any row opened afterwards passes isEnable && checkRecord as its
        // "checkRecord" extra.
        checkRecord = !TextUtils.equals(rankItem.Score, rankItem.AvailableScore);
    }

    /**
     * Rebuilds the award banner from a response; called only for the first page, so load-more
     * responses leave it untouched.
     */
    private void bindTopHonors(List<HonorRank.TopHonor> data) {
        topHonors.clear();
        if (data != null) {
            topHonors.addAll(data);
        }
        // Flipping is stopped and old children removed before rebuilding, so views from a previous
        // response never mix with the new ones.
        honorFlipper.stopFlipping();
        honorFlipper.removeAllViews();
        // With no awards, or a null list, the banner area is hidden entirely.
        if (topHonors.isEmpty()) {
            honorFlipper.stopFlipping();
            topHonorLayout.setVisibility(View.GONE);
        }else {
            // When this branch runs data is non-null, since topHonors was filled from it.
            for (HonorRank.TopHonor honor : data) {
                TopHonorView honorView = new TopHonorView(honor);
                honorFlipper.addView(honorView.view);
            }
            honorFlipper.startFlipping();
            topHonorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the adapter on the first successful load and afterwards only notifies it of changes
     * in rankItems.
     */
    private void refreshRankList() {
        if (rankAdapter == null) {
            // the first three entries are shown in the header, the list starts with the fourth
            rankAdapter = new BaseListAdapter(getContext(), rankItems, 3, R.layout.honor_item_fragment_honor_list) {
                public void bindItem(ViewHolder holder, HonorRank.HonorRankItem data, final int position) {
                    LinearLayout layoutUser = (LinearLayout) holder.findView(R.id.ll_user);
                    layoutUser.setVisibility(View.VISIBLE);
                    TextView tvTime = (TextView) holder.findView(R.id.tv_time);
                    TextView tvScore = (TextView) holder.findView(R.id.tv_score);
                    TextView tvPosition = (TextView) holder.findView(R.id.tv_position);
                    TextView tvName = (TextView) holder.findView(R.id.tv_name);
                    UserHeadView ivHead = (UserHeadView) holder.findView(R.id.iv_head);
                    TextView tvRank = (TextView) holder.findView(R.id.tv_num);
                    // position counts list rows, so adding 3 skips the header entries; row 0 shows
                    // rankItems[3] labelled rank 4.
                    final HonorRank.HonorRankItem rankItem = rankItems.get(position + 3);
                    ivHead.bindUser(rankItem.Id, rankItem.HeadImg, rankItem.Name, false);
                    ivHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HonorListFragment.this.getContext(), HonorDynamicListActivity.class);
                            intent.putExtra("isSomeOneDetail", true);
                            intent.putExtra("isMe", false);
                            intent.putExtra("targetUserId", rankItem.Id);
                            intent.putExtra("targetUserName", rankItem.Name);
                            intent.putExtra("checkRecord", isEnable && checkRecord);
                            baseActivity.jumpToActivity(intent);
                        }
                    });
                    // The signed-in user's own row gets the same highlight colour as the own-rank
                    // row above the list.
                    layoutUser.setBackgroundColor(Color.parseColor(TextUtils.equals(rankItem.Id, currentUserId) ? "#fff7ee" : "#ffffff"));
                    tvRank.setText((position + 4) + "");
                    tvRank.setTextColor(Color.parseColor("#666666"));
                    tvName.setText(rankItem.Name);
                    if (TextUtils.isEmpty(rankItem.OrgName)) {
                        if (TextUtils.isEmpty(rankItem.PositionName)) {
                            tvPosition.setText("");
                            tvPosition.setVisibility(View.GONE);
                        }else {
                            tvPosition.setText(rankItem.PositionName);
                            tvPosition.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvPosition.setText(TextUtils.isEmpty(rankItem.PositionName) ? rankItem.OrgName : rankItem.OrgName + "-" + rankItem.PositionName);
                        tvPosition.setVisibility(View.VISIBLE);
                    }

                    // An empty Score shows nothing; otherwise the number before "分" is enlarged
                    // just as in the header.
                    if (TextUtils.isEmpty(rankItem.Score)) {
                        tvScore.setText("");
                    } else {
                        String scoreText = rankItem.Score + "分";
                        SpannableStringBuilder strScoreB = new SpannableStringBuilder(scoreText);
                        AbsoluteSizeSpan spanScore = new AbsoluteSizeSpan(24, true);
                        strScoreB.setSpan(spanScore, 0, scoreText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvScore.setText(strScoreB);
                    }
                    tvScore.setTextColor(Color.parseColor("#333333"));
                    // The time line is only used in the own-rank row, so list rows always hide it.
                    tvTime.setVisibility(View.GONE);
                    layoutUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item is looked up again at click time and the click is ignored
                            // if the list has since become too short for this row.
                            if (rankItems.size() > position + 3) {
                                HonorRank.HonorRankItem rankItem = rankItems.get(position + 3);
                                Intent intent = new Intent(HonorListFragment.this.getContext(), HonorDynamicListActivity.class);
                                intent.putExtra("isSomeOneDetail", true);
                                intent.putExtra("isMe", false);
                                intent.putExtra("targetUserId", rankItem.Id);
                                intent.putExtra("targetUserName", rankItem.Name);
                                intent.putExtra("checkRecord", isEnable && checkRecord);
                                baseActivity.jumpToActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void bindData(ViewHolder holder, Object data, int position) {
                    bindItem(holder, (HonorRank.HonorRankItem) data, position);
                }
            };
            listView.setAdapter(rankAdapter);
        }else {
            rankAdapter.notifyDataSetChanged();
        }
        // Re-attaching the same adapter makes the ListView rebuild its rows from the start; it is
        // done only after a date range change.
        if (needRefreshAdapter) {
            listView.setAdapter(rankAdapter);
            needRefreshAdapter = false;
        }
    }


    /**
     * Requests one page of rankings; refresh true starts again from page one and makes handleRank
     * clear the existing items, false appends the page stored in page.
     */
    public void loadData(final boolean refresh) {
        RequestParams params = new RequestParams(App.sessionParams);
        if (refresh) {
            page = 1;
        }
        // Only type 1 sends type and the tenant filter, matching its own endpoint.
        if (type == 1) {
            params.putInt("type", type);
            params.put("targetTenantIds", targetTenantIds);
        }
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            params.put("StartTime", startTime);
            params.put("EndTime", endTime);
        }
        // page is 1-based and rows is the page size, 10 here; handleRank uses that size to decide
        // whether more pages exist.
        params.putInt("page", page);
        params.putInt("rows", pageSize);
        String url = "Honor/GetCompanyHonorRankings";
        if (type == 1) {
            url = "Honor/GetHonorRankings";
        }
        // The refresh flag is copied into a final local so the response callback can tell whether
        // to clear the list.
        final boolean needReset = refresh;
        HttpUtil.request(getContext(), url, params, new ObjectResponseHandler(HonorRank.class) {
            @Override protected void handStart() {
                // The blocking dialog appears only for first-page requests; load-more relies on
                // the footer instead.
                if (page == 1) {
                    showMyDialog();
                }
            }
            @Override protected void handFinish() {
                // Runs on success and error alike, so the refresh or load indicator always stops.
                refreshContainer.refreshComplete();
                closeMyDialog();
            }
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // On failure the own-rank row and list are hidden and the empty layout is shown,
                // whatever was loaded before.
                layoutUser.setVisibility(View.GONE);
                listView.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(final Object object) {
                handleRank((HonorRank) object);
            }

            public void handleRank(HonorRank data) {
                if (needReset) {
                    rankItems.clear();
                }
                List<HonorRank.HonorRankItem> models = data.Models;
                HonorRank.HonorRankItem myData = data.MyData;
                List<HonorRank.TopHonor> topHonors = data.TopHonors;
                // page still holds the requested page here because it is only advanced further
                // down.
                if (page == 1) {
                    bindTopHonors(topHonors);
                }
                isEnable = data.IsEnable == 1;
                boolean hasMore = false;
                // Load-more is turned off while the page is processed and re-enabled at the end
                // only if a full page arrived.
                refreshContainer.setHasMore(false);
                if (models != null) {
                    // A full page suggests more remain: 10 items with pageSize 10 advances to the
                    // next page, while 7 items leaves hasMore false.
                    if (models.size() == pageSize) {
                        hasMore = true;
                        page++;
                    }
                    // The own-rank row is rebound from every page's MyData, and hidden for other
                    // types or when MyData is missing.
                    if (myData != null && type == 1 && !TextUtils.equals(myData.Id, "00000000-0000-0000-0000-000000000000")) {
                        bindMyRank(myData);
                        layoutUser.setVisibility(View.VISIBLE);
                    }else {
                        layoutUser.setVisibility(View.GONE);
                    }
                    rankItems.addAll(models);
                }
                // The header slots are rebound from the first three accumulated items on every
                // page; fewer than three items leaves the remaining slots as placeholders.
                bindTopRankItem(firstIndexView, firstIndexLayout, tvFirstName, ivFirstHead, tvFirstPosition, tvFirstScore, rankItems.size() > 0 ? rankItems.get(0) : null);
                bindTopRankItem(secondIndexView, secondIndexLayout, tvSecondName, ivSecondHead, tvSecondPosition, tvSecondScore, rankItems.size() > 1 ? rankItems.get(1) : null);
                bindTopRankItem(thirdIndexView, thirdIndexLayout, tvThirdName, ivThirdHead, tvThirdPosition, tvThirdScore, rankItems.size() > 2 ? rankItems.get(2) : null);

                refreshRankList();

                // An empty result hides the list, header included, and shows the empty layout
                // instead.
                listView.setVisibility(rankItems.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                refreshContainer.setHasMore(hasMore);
                emptyLayout.setVisibility(rankItems.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Builds one banner line for the flipper, naming the honored user, the awarding user and the
     * honor.
     */
    private class TopHonorView {

        public View view;

        TopHonorView(HonorRank.TopHonor honor) {
            // Inflated without a parent because the view is added directly to the flipper by
            // bindTopHonors.
            view = LayoutInflater.from(getContext()).inflate(R.layout.honor_flipper_4_honor, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText("祝贺" + honor.HonorUserName + "获得由" + honor.CreatorName + "颁发的[" + honor.HonorName +"]称号和勋章");
        }

    }
}
