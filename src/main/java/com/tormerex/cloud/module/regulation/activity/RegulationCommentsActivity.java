/*
 * Shows one regulation's header (title, store-use count, profile, comment and like counts) above a
 * paged list of its reviews from GetRegulationReviews. The regulation comes in as the "regulation"
 * extra and is changed in place as the counts change. Tapping the comment area opens
 * CommentActivity with request code 100; the "content" it returns is posted to ReviewRegulations,
 * then the counts go up and the list reloads. Tapping the like area posts to PraiseRegulations
 * unless IsPraise is already 1. When the screen closes, the comments added and whether a like was
 * made are returned as the result.
 */
package com.tormerex.cloud.module.regulation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CommentActivity;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.RegulationReview;
import com.tormerex.cloud.bean.regulation.RegulationReviewPage;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class RegulationCommentsActivity extends RefreshListActivity {

	private Regulation regulation;
	private TextView nameView;
	private TextView useCountView;
	private TextView contentView;
	private TextView commentCountView;
	private TextView praiseCountView;
	private View commentLayout;
	private View praiseLayout;
	private TextView praiseView;
	/**
	 * Counts only the comments added during this visit, not the total; it is returned to the
	 * caller when the screen closes.
	 */
	private int commentCount;
	/**
	 * Becomes true only after a like succeeds during this visit.
	 */
	private boolean praised;

	protected ListPage<RegulationReview> createRefreshAdapter() {
		return new ListPage<RegulationReview>(this) {

			@Override
			protected void bindItemData(ViewHolder holder, RegulationReview item, int startIndex) {
				TextView nameView = (TextView) holder.findView(R.id.nameView);
				TextView timeView = (TextView) holder.findView(R.id.timeView);
				TextView contentView = (TextView) holder.findView(R.id.contentView);
				nameView.setText(item.UserName);
				timeView.setText(item.CreateTime);
				contentView.setText(item.Content);
			}
		
			@Override
			public RefreshConfig initRefreshConfig() {
				RefreshListConfig config = new RefreshListConfig(RefreshMode.BOTH, 
						null, RegulationReview.class, R.layout.regulation_activity_regulation_comments_layout, R.id.refreshLayout, R.id.viewStub, 0);
				return config;
			}

			@Override
			protected ViewTypeProvider<RegulationReview> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<RegulationReview>(R.layout.regulation_item_regulation_comment_layout);
			}

			@Override
			protected PageRequest2<RegulationReview> initRefreshRequest() {
				ConvertRequest<RegulationReviewPage, RegulationReview> request = new ConvertRequest<RegulationReviewPage, RegulationReview>(this, "mRegulation/GetRegulationReviews", RegulationReviewPage.class) {

					@Override
					protected ArrayList<RegulationReview> parseResult(RegulationReviewPage rawResult) {
						// When the list is null, an empty page is returned and the header count is
						// left alone. Otherwise the header takes the server total, so
						// ReviewTotalCount 8 shows "评论8".
						if (rawResult.RegulationReviewList != null) {
							regulation.ReviewCount = rawResult.ReviewTotalCount;
							commentCountView.setText("评论" + regulation.ReviewCount);
							return rawResult.RegulationReviewList;
						}
						return new ArrayList<RegulationReview>();
					}
					
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						// Every page request, including load-more, adds the regulation id to the
						// base parameters.
						params.put("regulationId", regulation.Id);
					}
					
				};
				return request;
			}

		};
	}

	@Override
	protected RefreshProxy createRefreshProxy() {
		return createRefreshAdapter();
	}
	
	@Override
	public void onBackPressed() {
		destroyCurrentActivity();
	}
	
	@Override
	public void destroyCurrentActivity() {
		// A result is set only when something changed. For example, two comments and no like
		// return commentCount 2 and praise false; with no changes, no Intent is attached.
		if(commentCount > 0 || praised){
			Intent intent = new Intent();
			intent.putExtra("commentCount", commentCount);
			intent.putExtra("praise", praised);
			RegulationCommentsActivity.this.setResult(RESULT_OK, intent);
		}
		super.destroyCurrentActivity();
	}
	
	private void submitComment(String content) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("regulationId", regulation.Id);
		params.put("content", content);
		// Requires a logged-in user, because the login info's UserName is read directly.
		params.put("currentUserName", App.getInstance().getLoginInfo().UserName);
		HttpUtil.request(mContext, "mRegulation/ReviewRegulations", params, new HttpResultHandler() {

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
				// The header count goes up at once, and the reload that follows replaces it with
				// the server total through parseResult.
				commentCount++;
				regulation.ReviewCount++;
				commentCountView.setText("评论" + regulation.ReviewCount);
				((ListPage) getRefreshProxy()).startRefreshing();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && resultCode == RESULT_OK){
			// CommentActivity must return the text as the "content" extra together with RESULT_OK.
			submitComment(data.getStringExtra("content"));
		}
	}
	
	private void praise() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("regulationId", regulation.Id);
		HttpUtil.request(mContext, "mRegulation/PraiseRegulations", params, new HttpResultHandler() {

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
				// Both the visit flag and the regulation's IsPraise are set, so a second tap shows
				// the already-liked toast instead of posting again.
				praised = true;
				regulation.IsPraise = 1;
				regulation.PraiseCount++;
				praiseCountView.setText("赞" + regulation.PraiseCount);
				// Level 0 is the liked icon state, matching onCreate, which uses level 0 for liked
				// and 2 otherwise.
				praiseView.getCompoundDrawables()[0].setLevel(0);
				praiseView.setTextColor(mContext.getResources().getColor(R.color.defaultBlue));
				praiseView.setText("已点赞");
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeadBar().setTitleText("评论列表");
		// The regulation must be read first: the header text, parseResult and the request
		// parameters all use it.
		regulation = (Regulation) getIntent().getSerializableExtra("regulation");
		nameView = findViewById(R.id.nameView);
		useCountView = findViewById(R.id.useCountView);
		contentView = findViewById(R.id.contentView);
		commentCountView = findViewById(R.id.commentCountView);
		praiseCountView = findViewById(R.id.praiseCountView);
		commentLayout = findViewById(R.id.commentLayout);
		praiseLayout = findViewById(R.id.praiseLayout);
		praiseView = findViewById(R.id.praiseView);
		
		nameView.setText(regulation.Title);
		useCountView.setText(regulation.TenantUseCount + "店使用");
		contentView.setText(regulation.Profile);
		commentCountView.setText("评论" + regulation.ReviewCount);
		praiseCountView.setText("赞" + regulation.PraiseCount);
		commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToActivityForResult(CommentActivity.class, 100);
			}
		});
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check reads the regulation's own state, which praise updates after a
				// successful like.
				if(regulation.IsPraise == 1){
					ToastUtil.show("您已经点过赞了");
				}else{
					praise();
				}
			}
		});
		// The initial icon level, text colour and label all follow the IsPraise value passed in.
		boolean isPraise = regulation.IsPraise == 1;
		Drawable drawable = praiseView.getCompoundDrawables()[0];
		drawable.setLevel(isPraise ? 0 : 2);
		praiseView.setTextColor(isPraise ? mContext.getResources().getColor(R.color.defaultBlue) : Color.parseColor("#333333"));
		praiseView.setText(isPraise ? "已点赞" : "点赞");
		((ListPage)getRefreshProxy()).startRefreshing();
	}
}
