/*
 * Lists and searches customer opinions fetched page by page from the
 * "mCustomerOpinions/GetOpinions" endpoint. The results are filtered by the type, mark flag, date
 * range and optional store passed in the launching intent, plus the current search keyword.
 * onCreate copies those filters into fields that the list request reads each time it builds its
 * parameters. Tapping a row or its reply control opens OpinionDetailActivity with request code
 * 100, and the mark control toggles the mark state on the server. Both paths record the row in
 * selectedOpinion, which the result and success callbacks update through updateMarkUsers before
 * the list redraws.
 */
package com.tormerex.cloud.module.opinion.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.opinion.Opinion;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.core.app.DialogBuilderFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * listView, adapter, searchView, mContext and searchKeyword are used here without being declared,
 * so they come from SearchActivity2.
 */
public class OpinionSearchActivity extends SearchActivity2<Opinion> {

    /**
     * Filter values read once in onCreate. The type defaults to 0 and the mark flag to false; the
     * dates and storeId stay null when the intent lacks them.
     */
    int opinionType;
    boolean isMark;
    String startDate;
    String endDate;
    String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opinionType = getIntent().getIntExtra("type", 0);
        isMark = getIntent().getBooleanExtra("mark", false);
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        storeId = getIntent().getStringExtra("storeId");

        // Converts 10 density-independent units to pixels, e.g. density 3.0 gives 30 px, with the
        // cast truncating any fraction.
        int spacing = (int) (App.getInstance().getScreenDensity() * 10);
        listView.setDividerHeight(spacing);
        // SRC_IN keeps the divider drawable's shape but replaces its colour with the given one.
        listView.getDivider().setColorFilter(0xffebebeb, PorterDuff.Mode.SRC_IN);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Remembering the tapped row lets onActivityResult know which opinion to update.
                // Passing it as an extra requires Opinion to be Serializable or Parcelable.
                selectedOpinion = (Opinion)adapter.getItem(position);
                Intent intent = new Intent(mContext, OpinionDetailActivity.class);
                intent.putExtra("opinion", selectedOpinion);
                jumpToActivityForResult(intent, 100);
            };
        });
        searchView.setHint("请输入内容");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the detail screen is handled. Its mark state arrives under
        // "mark" and defaults to false when absent.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            selectedOpinion.IsMark = data.getBooleanExtra("mark", false);
            updateMarkUsers();
        }
    }

    /**
     * The opinion last opened or marked, shared by the click handlers, onActivityResult and
     * updateMarkUsers. updateMarkUsers dereferences it directly, so it must be set before any of
     * those callbacks run.
     */
    Opinion selectedOpinion;

    // Adds or removes the current user in the selected opinion's mark list to match its IsMark flag.
    final void updateMarkUsers() {
        Opinion.MarkUser markUser = null;
        // Finds the current user by comparing ids with TextUtils.equals, where two null ids count
        // as equal.
        if (selectedOpinion.MarkUsers != null) {
            for (int i = 0; i < selectedOpinion.MarkUsers.size(); i++) {
                if (TextUtils.equals(selectedOpinion.MarkUsers.get(i).Id, App.getInstance().getLoginInfo().Id)) {
                    markUser = selectedOpinion.MarkUsers.get(i);
                    break;
                }
            }
        }
        // Four cases: marked but absent appends the user at the end, unmarked but present removes
        // them, and the other two leave the list untouched, so the user is never added twice.
        if (selectedOpinion.IsMark && markUser == null) {
            markUser = new Opinion.MarkUser();
            markUser.Id = App.getInstance().getLoginInfo().Id;
            markUser.Name = App.getInstance().getLoginInfo().UserName;
            if (selectedOpinion.MarkUsers == null) {
                selectedOpinion.MarkUsers = new ArrayList<Opinion.MarkUser>();
            }
            selectedOpinion.MarkUsers.add(markUser);
        } else if (!selectedOpinion.IsMark && markUser != null){
            selectedOpinion.MarkUsers.remove(markUser);
        }
        // Redraws the rows so the marker text and mark icon reflect the change.
        notifyDataSetChanged();
    }

    @Override
    protected SearchProxy<Opinion> createSearchProxy() {
        return new SearchProxy<Opinion>(this) {
            @Override
            protected PageRequest2<Opinion> initRefreshRequest() {
                return new ListRequest<Opinion>(this, "mCustomerOpinions/GetOpinions", Opinion.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // The flag is sent as "1" or "0". Both dates are put even when null, while
                        // storeId is only sent when non-empty.
                        params.put("opinionType", opinionType + "");
                        params.put("isMark", isMark ? "1" : "0");
                        params.put("startDate", startDate);
                        params.put("endDate", endDate);
                        params.put("searchKey", searchKeyword);
                        if (!TextUtils.isEmpty(storeId))
                            params.put("storeId", storeId);
                    }
                };
            }
            
            @Override
            protected ViewTypeProvider<Opinion> initItemLayoutProvider() {
                // Every row uses the same layout, so there is one view type.
                return new ViewTypeProvider.FixedViewTypeProvider<Opinion>(R.layout.opinion_item_opinion_list_layout);
            }
            
            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                fillItemView(holder, (Opinion)item, position);
            }
            
            @Override
            protected Class<Opinion> getItemClass() {
                return Opinion.class;
            }
            
            protected void fillItemView(ViewHolder holder, final Opinion opinion, int position) {
                // The table name is appended in parentheses only when present; otherwise just the
                // user name shows.
                holder.setText2(R.id.nameView, TextUtils.isEmpty(opinion.TableName) ? opinion.UserName : opinion.UserName + " (" + opinion.TableName + ")");
                // Reformats the full timestamp into a shorter month-day hour:minute form.
                holder.setText2(R.id.dateView, DateUtil.convertDateFormat(opinion.Date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
                final RatingBar scoreView = ((RatingBar)holder.findView(R.id.scoreView));
                scoreView.setRating(opinion.Satisfaction);
                // Rows are recycled, so both branches set visibility explicitly; otherwise a
                // reused row could show the previous opinion's phone fields.
                if (TextUtils.isEmpty(opinion.PhoneNumber)) {
                    holder.setVisibility2(R.id.phoneTitleView, View.GONE);
                    holder.setVisibility2(R.id.phoneView, View.GONE);
                }
                else {
                    holder.setVisibility2(R.id.phoneTitleView, View.VISIBLE);
                    holder.setVisibility2(R.id.phoneView, View.VISIBLE);
                    holder.setText2(R.id.phoneView, opinion.PhoneNumber);
                    // Asks for confirmation first, then ACTION_DIAL opens the dialer with the
                    // number filled in rather than placing the call itself.
                    holder.findView(R.id.phoneView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogBuilderFactory.createBuilder(mContext).setMessage("确定要拨打" + opinion.PhoneNumber + "吗?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + opinion.PhoneNumber));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        }
                    });
                }
                holder.setText2(R.id.contentView, opinion.Content);
                ImageGridView imageGridView = (ImageGridView)holder.findView(R.id.imageGridView);
                // At most three images are shown in the grid, with index and download controls
                // enabled.
                imageGridView.setMaxCount(3);
                imageGridView.setShowIndex(true);
                imageGridView.setShowDownload(true);
                if (opinion.Pics != null && opinion.Pics.size() > 0) {
                    imageGridView.setImages(opinion.Pics);
                    imageGridView.setVisibility(View.VISIBLE);
                }
                else {
                    imageGridView.setVisibility(View.GONE);
                }
                UserAppendView markInfoView = ((UserAppendView)holder.findView(R.id.markInfoView));
                // Clearing first stops names from a recycled row carrying over into this one.
                markInfoView.clear();
                if (opinion.MarkUsers == null || opinion.MarkUsers.size() == 0) {
                    markInfoView.setText("0人已标记");
                }
                else {
                    markInfoView.clear();
                    // Shows at most the first two markers' names, joined by a separator. With more
                    // than two, the total count follows, e.g. five markers show two names and then
                    // the count 5 before the closing text.
                    markInfoView.appendUser(opinion.MarkUsers.get(0).Id, opinion.MarkUsers.get(0).Name);
                    if (opinion.MarkUsers.size() > 1) {
                        markInfoView.append("、");
                        markInfoView.appendUser(opinion.MarkUsers.get(1).Id, opinion.MarkUsers.get(1).Name);
                    }
                    if (opinion.MarkUsers.size() > 2) {
                        markInfoView.append("等" + opinion.MarkUsers.size() + "人");
                    }
                    markInfoView.append("已标记");
                    // The listener is attached only when names were appended, so each name can
                    // become a clickable span.
                    markInfoView.setAppendListener(userAppendListener);
                }
                final ImageView markView = ((ImageView)holder.findView(R.id.markView));
                final View replyView = holder.findView(R.id.replyView);
                // Both the icon and the selected state follow IsMark, so a recycled row never
                // keeps a stale mark look.
                markView.setImageResource(opinion.IsMark ? R.drawable.opinion_ic_yibiaoji : R.drawable.opinion_ic_biaoji);
                markView.setSelected(opinion.IsMark);
                replyView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectedOpinion = opinion;
                        Intent intent = new Intent(mContext, OpinionDetailActivity.class);
                        intent.putExtra("opinion", selectedOpinion);
                        intent.putExtra("showReply", true);
                        jumpToActivityForResult(intent, 100);
                    };
                });
                markView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectedOpinion = opinion;
                        // Builds the request from the shared session parameters plus the opinion
                        // id.
                        final RequestParams params = new RequestParams(App.sessionParams);
                        params.put("evaluationId", opinion.Id);
                        // mark is the state being requested. Type 1 is sent when the opinion is
                        // not yet marked and type 2 when it is.
                        final boolean mark = !opinion.IsMark;
                        params.putInt("type", opinion.IsMark ? 2 : 1);
                        HttpUtil.request(mContext, "mCustomerOpinions/AttentionEvaluation", params, new HttpResultHandler() {
                            public void onSuccess(String rstJson) {
                                // The flag is set to the requested state only inside the success callback
                                // and before updateMarkUsers, so the marker list is rebuilt from the new
                                // state. A failed request leaves the row as it was.
                                opinion.IsMark = mark;
                                updateMarkUsers();
                            };
                        });
                    };
                });
                View stateView = holder.findView(R.id.stateView);
                // Only types 1 and 2 get a badge with different backgrounds; any other value hides
                // the view.
                if (opinion.OpinionType == 1) {
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setBackgroundResource(R.drawable.opinion_ic_state_positive);
                }
                else if (opinion.OpinionType == 2) {
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setBackgroundResource(R.drawable.opinion_ic_state_negative);
                }
                else {
                    stateView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Turns each appended marker name into a coloured clickable span that opens that user's
     * profile.
     */
    UserAppendView.AppendListener userAppendListener = new UserAppendView.AppendListener() {
        @Override
        public void onAppendUser(SpannableString sp, int start, int end, final String userId, final String userName) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the name out of the
            // clickable range.
            sp.setSpan(new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View view) {
                            UserProfileLauncher.openUserInfo(mContext, userId);
                        }
                    }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    };

    @Override
    public CustomTheme initCustomTheme() {
        // This search screen uses the yellow theme.
        return CustomTheme.YELLOW;
    }

}
