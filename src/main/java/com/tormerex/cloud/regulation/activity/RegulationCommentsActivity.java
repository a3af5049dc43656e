/*
 * Shows one regulation, passed as the intent extra "regulation", with its title, store use count,
 * profile, comment and praise counts, above a paged list of its reviews. The list comes from the
 * ListRefreshProxy built in buildReviewProxy; its requests add the regulation id, and its page
 * parsing also refreshes the comment count. Comments are written in CommentActivity, opened with
 * request code 100, and the returned text is posted to mRegulation/ReviewRegulations. Praising
 * posts to mRegulation/PraiseRegulations. The regulation object is updated in place, and comments
 * and praise made here are returned as the activity result on close.
 */
package com.tormerex.cloud.regulation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.CommentActivity;
import com.tormerex.cloud.activity.BaseActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.RegulationReview;
import com.tormerex.cloud.bean.RegulationReviewPage;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.refresh.DataRequest;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListRefreshConfig;
import com.tormerex.cloud.refresh.ListRefreshProxy;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.regulation.R;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public class RegulationCommentsActivity extends BaseActivity2 {
    private TextView titleView;
    private TextView useCountView;
    private TextView contentView;
    private TextView commentCountView;
    private TextView praiseCountView;
    private View commentLayout;
    private View praiseLayout;
    private Regulation regulation;
    private TextView praiseView;
    private TextView emptyView;
    /**
     * Set once a praise succeeds on this screen; reported to the caller in destroyCurrentActivity.
     */
    private boolean praised;
    /**
     * Number of comments posted successfully on this screen, not the total: two posts give 2
     * whatever ReviewCount is.
     */
    private int commentCount;

    public RegulationCommentsActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Requires a signed-in user, since getCurrentUser().UserName is read directly. On success the
     * local count is bumped for immediate feedback. The list reload then replaces ReviewCount with
     * the server's total in parseList; e.g. with 4 reviews the header shows 评论5 at once, then the
     * server's total.
     */
    private void postComment(String commentContent) {
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("regulationId", this.regulation.Id);
        params.put("content", commentContent);
        params.put("currentUserName", AppContext.getInstance().getCurrentUser().UserName);
        HttpHelper.request(this.mContext, "mRegulation/ReviewRegulations", params, new RequestCallback2() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            protected void handFinish() {
                RegulationCommentsActivity.this.closeMyDialog();
            }

            @Override
            protected void handStart() {
                RegulationCommentsActivity.this.showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ++RegulationCommentsActivity.this.commentCount;
                RegulationCommentsActivity.this.regulation.ReviewCount++;
                RegulationCommentsActivity.this.commentCountView.setText("评论" + RegulationCommentsActivity.this.regulation.ReviewCount);
                ((ListRefreshProxy)RegulationCommentsActivity.this.getRefreshProxy()).refresh();
            }
        });
    }

    /**
     * This method always sends the request; the guard against praising twice is in the click
     * handler, which checks IsPraise.
     */
    private void praiseRegulation() {
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("regulationId", this.regulation.Id);
        HttpHelper.request(this.mContext, "mRegulation/PraiseRegulations", params, new RequestCallback2() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            protected void handFinish() {
                RegulationCommentsActivity.this.closeMyDialog();
            }

            @Override
            protected void handStart() {
                RegulationCommentsActivity.this.showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // Mirrors the praised branch of onCreate: drawable level 0, default blue text and
                // the praised label. IsPraise = 1 makes later taps show the already-praised toast.
                RegulationCommentsActivity.this.praised = true;
                RegulationCommentsActivity.this.regulation.IsPraise = 1;
                RegulationCommentsActivity.this.regulation.PraiseCount++;
                RegulationCommentsActivity.this.praiseCountView.setText("赞" + RegulationCommentsActivity.this.regulation.PraiseCount);
                RegulationCommentsActivity.this.praiseView.getCompoundDrawables()[0].setLevel(0);
                RegulationCommentsActivity.this.praiseView.setTextColor(RegulationCommentsActivity.this.mContext.getResources().getColor(R.color.defaultBlue));
                RegulationCommentsActivity.this.praiseView.setText("已点赞");
            }
        });
    }

    /**
     * The proxy reads regulation both when filling request params and when parsing pages, so
     * regulation must be set before the first refresh, which onCreate triggers only at its end.
     */
    protected ListRefreshProxy<RegulationReview> buildReviewProxy() {
        return new ListRefreshProxy(this) {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object item, int position) {
                this.bindReview(holder, (RegulationReview)item, position);
            }

            protected void bindReview(ViewHolder holder, RegulationReview data, int position) {
                TextView nameView = (TextView)holder.getView(R.id.nameView);
                TextView timeView = (TextView)holder.getView(R.id.timeView);
                TextView contentView = (TextView)holder.getView(R.id.contentView);
                nameView.setText(data.UserName);
                timeView.setText(data.CreateTime);
                contentView.setText(data.Content);
            }

            // Passes the endpoint, RegulationReview as the row class, this screen's content layout
            // with its refresh and stub view ids, and the comment row layout.
            public ListRefreshConfig<RegulationReview> createListRefreshConfig() {
                return new ListRefreshConfig(RefreshMode.BOTH, "mRegulation/GetRegulationReviews", null, RegulationReview.class, R.layout.regulation_activity_regulation_comments_layout, R.id.refreshLayout, R.id.viewStub, 0, R.layout.regulation_item_regulation_comment_layout);
            }

            @Override
            protected DataRequest createDataRequest() {
                // Pages arrive as RegulationReviewPage and are unpacked into review lists by
                // parseList.
                return new ListRequest<RegulationReviewPage, RegulationReview>(this, "mRegulation/GetRegulationReviews", RegulationReviewPage.class) {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Predicate.class);
                        }
                    }

                    @Override
                    protected ArrayList<RegulationReview> parseList(RegulationReviewPage page) {
                        ArrayList list;
                        // A null list yields an empty one and leaves the count untouched.
                        // Otherwise the server's ReviewTotalCount overwrites the local ReviewCount
                        // and the header text.
                        if(page.RegulationReviewList != null) {
                            RegulationCommentsActivity.this.regulation.ReviewCount = page.ReviewTotalCount;
                            RegulationCommentsActivity.this.commentCountView.setText("评论" + RegulationCommentsActivity.this.regulation.ReviewCount);
                            list = page.RegulationReviewList;
                        } else {
                            list = new ArrayList();
                        }

                        return list;
                    }
                };
            }

            @Override
            public RefreshConfig getRefreshConfig() {
                // Builds a new config object on each call.
                return this.createListRefreshConfig();
            }

            @Override
            protected void fillRequestParams(Map params) {
                // Keeps the base parameters and adds regulationId, read at request time.
                super.fillRequestParams(params);
                params.put("regulationId", RegulationCommentsActivity.this.regulation.Id);
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return this.buildReviewProxy();
    }

    @Override
    public void destroyCurrentActivity() {
        // A result is set only when something changed here; otherwise the caller gets the default
        // cancelled result. One comment and no praise returns RESULT_OK with commentCount 1 and
        // praise false.
        if(this.commentCount > 0 || this.praised) {
            Intent intent = new Intent();
            intent.putExtra("commentCount", this.commentCount);
            intent.putExtra("praise", this.praised);
            this.setResult(-1, intent);
        }

        super.destroyCurrentActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == -1) {
            // The comment text comes back under the "content" extra; a successful result is
            // assumed to carry data.
            String content = data.getStringExtra("content");
            this.postComment(content);
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through destroyCurrentActivity, so the result is set before the screen closes.
        this.destroyCurrentActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isPraised = false;
        super.onCreate(savedInstanceState);
        this.getHeadBar().setTitleText("评论列表");
        // Read right after super.onCreate; every view filled below and both request methods
        // dereference it.
        this.regulation = (Regulation)this.getIntent().getSerializableExtra("regulation");
        this.titleView = (TextView)this.findViewById(R.id.nameView);
        this.useCountView = (TextView)this.findViewById(R.id.useCountView);
        this.contentView = (TextView)this.findViewById(R.id.contentView);
        this.commentCountView = (TextView)this.findViewById(R.id.commentCountView);
        this.praiseCountView = (TextView)this.findViewById(R.id.praiseCountView);
        this.commentLayout = this.findViewById(R.id.commentLayout);
        this.praiseLayout = this.findViewById(R.id.praiseLayout);
        this.praiseView = (TextView)this.findViewById(R.id.praiseView);
        this.titleView.setText(this.regulation.Title);
        // TenantUseCount followed by the store-use suffix, e.g. 12 gives 12店使用.
        this.useCountView.setText(this.regulation.TenantUseCount + "店使用");
        this.contentView.setText(this.regulation.Profile);
        this.commentCountView.setText("评论" + this.regulation.ReviewCount);
        this.praiseCountView.setText("赞" + this.regulation.PraiseCount);
        this.commentLayout.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                RegulationCommentsActivity.this.jumpToActivityForResult(CommentActivity.class, 100);
            }
        });
        this.praiseLayout.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                // IsPraise == 1 blocks a second request and only shows a toast.
                if(RegulationCommentsActivity.this.regulation.IsPraise == 1) {
                    ToastUtil.show("您已经点过赞了");
                } else {
                    RegulationCommentsActivity.this.praiseRegulation();
                }

            }
        });
        if(this.regulation.IsPraise == 1) {
            isPraised = true;
        }

        // getCompoundDrawables()[0] is the left drawable, which must exist. Its level is 0 when
        // praised and 2 when not yet praised; praiseRegulation sets 0 after a successful praise.
        byte level;
        if(isPraised) {
            level = 0;
        } else {
            level = 2;
        }

        this.praiseView.getCompoundDrawables()[0].setLevel(level);
        int textColor;
        if(isPraised) {
            textColor = this.mContext.getResources().getColor(R.color.defaultBlue);
        } else {
            textColor = Color.parseColor("#333333");
        }

        this.praiseView.setTextColor(textColor);
        this.praiseView.setText(isPraised?"已点赞":"点赞");
        ((ListRefreshProxy)this.getRefreshProxy()).setEmptyViewController(new EmptyViewController() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onEmptyStateChanged(View view, boolean isEmpty, boolean isSuccess) {
                // A non-empty state changes nothing here. An empty list shows the no-comments text
                // after a successful load and the network message otherwise.
                if(isEmpty) {
                    if(RegulationCommentsActivity.this.emptyView == null) {
                        RegulationCommentsActivity.this.emptyView = (TextView)view.findViewById(R.id.tv_content);
                    }

                    RegulationCommentsActivity.this.emptyView.setText(isSuccess?"暂时还没有评论":"网络不给力呀~");
                }

            }
        });
        ((ListRefreshProxy)this.getRefreshProxy()).refresh();
    }
}
