/*
 * Shows a paged list of customer opinions from mCustomerOpinions/GetOpinions, filtered by type,
 * optional store, date range and a marked-only flag. Each row shows the author, time, rating, an
 * optional phone number that asks for confirmation before dialling, pictures, a positive or
 * negative badge and who has marked it. Tapping a row or its reply button opens
 * OpinionDetailActivity with request code 100. The mark button calls AttentionEvaluation directly.
 * Both paths end in updateMarkState, which edits the shared selectedOpinion for the logged-in user
 * and redraws the list, so selectedOpinion must point at the affected row first.
 */
package com.tormerex.cloud.module.opinion.focus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.opinion.Opinion;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.opinion.activity.OpinionDetailActivity;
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
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.Map;

public class OpinionListFragment extends BaseListFragment {
    /**
     * Captured from the "type" argument in createListController and sent as opinionType on every
     * list request.
     */
    private int opinionType;
    private String storeId;
    private String startDate;
    private String endDate;
    /**
     * Marked-only filter, false by default; toggleMarkFilter flips it and it is sent as isMark "1"
     * or "0".
     */
    private boolean markFilter;

    /**
     * The row whose mark state is being changed, set on a row tap, reply tap or mark tap;
     * updateMarkState and onActivityResult both act on it.
     */
    private Opinion selectedOpinion;

    @Override
    protected RefreshProxy createPresenter() {
        return createListController();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        startDate = getArguments().getString("startDate");
        endDate = getArguments().getString("endDate");
        // Divider height is 10dp in pixels, so a density of 3.0 gives 30 px; SRC_IN recolours the
        // existing divider drawable to light gray.
        int margin = (int) (App.getInstance().getScreenDensity() * 10);
        listView.setDividerHeight(margin);
        listView.getDivider().setColorFilter(0xffebebeb, PorterDuff.Mode.SRC_IN);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOpinion = (Opinion) adapter.getItem(position);
                Intent intent = new Intent(baseActivity, OpinionDetailActivity.class);
                intent.putExtra("opinion", selectedOpinion);
                // onActivityResult matches request code 100 to read back the mark state from the
                // detail screen.
                jumpToActivityForResult(intent, 100);
            }
        });
        // Loads at once unless the caller passes autoLoad=false; the default is true.
        if (getArguments().getBoolean("autoLoad", true))
            refreshData();
    }

    protected ListPage<Opinion> createListController() {
        // Type and store are read here when the controller is built, while the dates are read in
        // initView.
        opinionType = getArguments().getInt("type");
        storeId = getArguments().getString("storeId");
        return new ListPage(baseActivity) {

            protected RefreshListConfig buildOpinionRefreshConfig() {
                // Uses BOTH refresh mode and the shared empty layout for Opinion rows.
                RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, null, Opinion.class, R.layout.view_include_empty_layout);
                return config;
            }

            protected void bindOpinion(ViewHolder vh, final Opinion opinion, int position) {
                // When a table name is present it is appended in parentheses, giving "UserName
                // (TableName)".
                vh.setText2(R.id.nameView, TextUtils.isEmpty(opinion.TableName) ? opinion.UserName : opinion.UserName + " (" + opinion.TableName + ")");
                vh.setText2(R.id.dateView, DateUtil.convertDateFormat(opinion.Date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
                RatingBar scoreView = (RatingBar) vh.findView(R.id.scoreView);
                scoreView.setRating(opinion.Satisfaction);
                // Both branches set the phone label and value, so a reused row never keeps the
                // previous opinion's visibility.
                if (TextUtils.isEmpty(opinion.PhoneNumber)) {
                    vh.setVisibility2(R.id.phoneTitleView, View.GONE);
                    vh.setVisibility2(R.id.phoneView, View.GONE);
                } else {
                    vh.setVisibility2(R.id.phoneTitleView, View.VISIBLE);
                    vh.setVisibility2(R.id.phoneView, View.VISIBLE);
                    vh.setText2(R.id.phoneView, opinion.PhoneNumber);
                    vh.findView(R.id.phoneView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation first; ACTION_DIAL then opens the dialer with
                            // the number filled in, without placing the call.
                            DialogBuilderFactory.createBuilder(baseActivity).setMessage("确定要拨打" + opinion.PhoneNumber + "吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + opinion.PhoneNumber));
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    });
                }
                vh.setText2(R.id.contentView, opinion.Content);
                ImageGridView imageGridView = (ImageGridView) vh.findView(R.id.imageGridView);
                // Shows at most 3 images with index and download options; the grid is hidden when
                // Pics is null or empty.
                imageGridView.setMaxCount(3);
                imageGridView.setShowIndex(true);
                imageGridView.setShowDownload(true);
                if (opinion.Pics != null && opinion.Pics.size() > 0) {
                    imageGridView.setImages(opinion.Pics);
                    imageGridView.setVisibility(View.VISIBLE);
                } else
                    imageGridView.setVisibility(View.GONE);
                UserAppendView markInfoView = (UserAppendView) vh.findView(R.id.markInfoView);
                // Cleared first so text from a previously bound opinion does not stay in a reused
                // row.
                markInfoView.reset();
                markInfoView.setUserController(userController);
                // Marker text shows at most two names: one marker gives "A已标记", two give "A、B已标记",
                // and three or more give "A、B等3人已标记" with the full count.
                if (opinion.MarkUsers == null || opinion.MarkUsers.size() == 0) {
                    markInfoView.setText("0人已标记");
                } else {
                    markInfoView.reset();
                    markInfoView.appendUser(opinion.MarkUsers.get(0).Id, opinion.MarkUsers.get(0).Name);
                    if (opinion.MarkUsers.size() > 1) {
                        markInfoView.append("、");
                        markInfoView.appendUser(opinion.MarkUsers.get(1).Id, opinion.MarkUsers.get(1).Name);
                    }
                    if (opinion.MarkUsers.size() > 2) {
                        markInfoView.append("等" + opinion.MarkUsers.size() + "人");
                    }
                    markInfoView.append("已标记");
                    markInfoView.complete();
                }
                ImageView markView = (ImageView) vh.findView(R.id.markView);
                View replyView = vh.findView(R.id.replyView);
                // Both the icon and the selected state follow IsMark.
                markView.setImageResource(opinion.IsMark ? R.drawable.opinion_ic_yibiaoji : R.drawable.opinion_ic_biaoji);
                markView.setSelected(opinion.IsMark);
                replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedOpinion = opinion;
                        Intent intent = new Intent(baseActivity, OpinionDetailActivity.class);
                        intent.putExtra("opinion", selectedOpinion);
                        intent.putExtra("showReply", true);
                        jumpToActivityForResult(intent, 100);
                    }
                });
                markView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // updateMarkState works on selectedOpinion, so it is pointed at this row
                        // before the request is sent.
                        selectedOpinion = opinion;
                        RequestParams params = new RequestParams(App.sessionParams);
                        params.put("evaluationId", opinion.Id);
                        // The target state is the opposite of the current one, and the type is
                        // chosen from the state before the flip: 2 asks to unmark a marked
                        // opinion, 1 asks to mark an unmarked one.
                        final boolean mark = !opinion.IsMark;
                        params.putInt("type", opinion.IsMark ? 2 : 1);
                        HttpUtil.request(baseActivity, "mCustomerOpinions/AttentionEvaluation", params, new HttpResultHandler() {
                            @Override
                            public void onSuccess(String returnValue) {
                                // Local state is set to the requested state only after the server
                                // call succeeds. On failure the icon and the marker list stay unchanged.
                                opinion.IsMark = mark;
                                updateMarkState();
                            }
                        });
                    }
                });
                View stateView = vh.findView(R.id.stateView);
                // OpinionType 1 shows the positive badge, 2 the negative one, and any other value
                // hides the badge.
                if (opinion.OpinionType == 1) {
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setBackgroundResource(R.drawable.opinion_ic_state_positive);
                } else if (opinion.OpinionType == 2) {
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setBackgroundResource(R.drawable.opinion_ic_state_negative);
                } else
                    stateView.setVisibility(View.GONE);
            }

            // Turns each user name appended to a marker view into a clickable coloured span that
            // opens that user's profile.
            UserAppendView.AppendListener userController = new UserAppendView.AppendListener() {

                @Override
                public void onAppendUser(SpannableString str, int start, int end, final String userId, final String userName) {
                    str.setSpan(new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View view) {
                            UserProfileLauncher.openUserInfo(getContext(), userId);
                        }
                    }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            };

            @Override
            protected ViewTypeProvider<Opinion> initItemLayoutProvider() {
                ViewTypeProvider<Opinion> provider = new ViewTypeProvider.FixedViewTypeProvider<Opinion>(R.layout.opinion_item_opinion_list_layout);
                return provider;
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return buildOpinionRefreshConfig();
            }

            @Override
            protected PageRequest2<Opinion> initRefreshRequest() {
                // Reads the fragment's current field values each time it is called, so a filter
                // changed before refreshData is sent with that refresh.
                PageRequest2<Opinion> request = new ListRequest<Opinion>(this, "mCustomerOpinions/GetOpinions", Opinion.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("opinionType", opinionType + "");
                        params.put("isMark", markFilter ? "1" : "0");
                        params.put("startDate", startDate);
                        params.put("endDate", endDate);
                        // An empty or null storeId is left out rather than sent as a blank value.
                        if (!TextUtils.isEmpty(storeId))
                            params.put("storeId", storeId);
                    };
                };
                return request;
            }

            @Override
            protected void bindItemData(ViewHolder vh, Object item, int position) {
                bindOpinion(vh, (Opinion) item, position);
            }
        };
    }

    /**
     * Makes the logged-in user's entry in selectedOpinion.MarkUsers match IsMark. It adds an entry
     * with the login Id and name when the opinion is marked and the entry is missing, and removes
     * it when the opinion is unmarked and the entry is present. In every other case it changes
     * nothing, so repeated calls never add the same entry twice. The list is then redrawn.
     */
    private void updateMarkState() {
        Opinion.MarkUser user = null;
        if (selectedOpinion.MarkUsers != null)
            for (int i = 0; i < selectedOpinion.MarkUsers.size(); i++) {
                // Matches by Id against the current login and stops at the first match.
                if (TextUtils.equals(selectedOpinion.MarkUsers.get(i).Id, App.getInstance().getLoginInfo().Id)) {
                    user = selectedOpinion.MarkUsers.get(i);
                    break;
                }
            }
        if (selectedOpinion.IsMark && user == null) {
            user = new Opinion.MarkUser();
            user.Id = App.getInstance().getLoginInfo().Id;
            user.Name = App.getInstance().getLoginInfo().UserName;
            if (selectedOpinion.MarkUsers == null)
                selectedOpinion.MarkUsers = new ArrayList<Opinion.MarkUser>();
            selectedOpinion.MarkUsers.add(user);
        } else if (!selectedOpinion.IsMark && user != null) {
            selectedOpinion.MarkUsers.remove(user);
        }
        // Rebinds the rows so the icon and marker text show the change.
        notifyDataChanged();
    }

    /**
     * Flips the marked-only filter and reloads the list so the new isMark value is requested.
     */
    public void toggleMarkFilter() {
        markFilter = !markFilter;
        refreshData();
    }

    public boolean isMarkFilter() {
        return markFilter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The detail screen returns its mark state under "mark", which defaults to false;
            // selectedOpinion is the row that was opened with request code 100.
            selectedOpinion.IsMark = data.getBooleanExtra("mark", false);
            updateMarkState();
        }
    }
}
