/*
 * Shows news headlines two to a page in a ViewFlipper that turns pages every 5 seconds. Cached
 * headlines are shown first. loadNews then requests fresh ones when the network is available; on
 * success they replace the list and the cache, and handFinish rebuilds the pages and restarts
 * flipping. When a load is skipped, needRefresh is set, so onResume or a reconnect reported
 * through the listener registered with AppService retries it. Tapping the news area opens the news
 * screen with the ids of the headlines on the page being shown.
 */
package com.tormerex.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduNewsHeadline;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.CacheStore.CacheKey;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.login.callback.NetworkStateListener;
import com.tormerex.cloud.service.AppService;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeadlineFragment extends BaseFragment implements View.OnClickListener,NetworkStateListener{

	// 新闻头条的ViewFlipper
	private ViewFlipper viewFlipper;
	// 头条数据
	private List<DuduNewsHeadline> headlines;
	private final int pageCount = 5;
	// 翻页控件的内容view列表
	private List<FlipperPage> flipperPages = new ArrayList<>();
	/**
	 * True after a load was skipped; cleared only by a successful request.
	 */
	private boolean needRefresh;
	private View newsLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_headline_layout, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		headlines = CacheStore.getList(CacheKey.NEWS_HEADLINE, DuduNewsHeadline.class);
		if (headlines == null) {
			headlines = new ArrayList<>();
		}
		newsLayout = view.findViewById(R.id.newsLayout);
		newsLayout.setOnClickListener(this);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		refreshFlipper();
		viewFlipper.setFlipInterval(5000);
		viewFlipper.setInAnimation(baseActivity,R.anim.flipper_in_from_bottom);
		viewFlipper.setOutAnimation(baseActivity,R.anim.flipper_out_to_top);
		loadNews(false);
		AppService.updateListener(this, true);
	}
	
	private void refreshFlipper() {
		viewFlipper.removeAllViews();
		// Pairs headlines two per page. For example, 5 headlines give pages 0–2, and page 2 holds
		// headline 4 with no second item, since 4 < 4 is false.
		for (int pageIndex = 0; pageIndex * 2 < headlines.size(); pageIndex++) {
			final FlipperPage flipperPage;
			if (pageIndex < flipperPages.size()) {
				flipperPage = flipperPages.get(pageIndex);
			} else {
				flipperPage = new FlipperPage();
				flipperPages.add(flipperPage);
			}
			// All children were removed above, so reused page views can be re-added without
			// already having a parent.
			viewFlipper.addView(flipperPage.itemView);
			DuduNewsHeadline firstHeadline = headlines.get(pageIndex * 2);
			DuduNewsHeadline secondHeadline = (pageIndex * 2 < headlines.size() - 1) ? headlines.get(pageIndex * 2 + 1) : null;
			flipperPage.bind(firstHeadline, secondHeadline);
		}
	}
	
	/**
	 * Always posted with a 500 ms delay and preceded by removeCallbacks, so only one start is
	 * pending at a time.
	 */
	private Runnable flipRunnable = new Runnable() {
		@Override
		public void run() {
			viewFlipper.startFlipping();
		}
	};
	 
	@Override
	public void onStop() {
		viewFlipper.stopFlipping();
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		removeCallbacks(refreshRunnable);
		// Retries a skipped load first; otherwise resumes flipping when there is more than one
		// page and it is not already running.
		if (needRefresh) {
			post(refreshRunnable);
		} else {
			if (viewFlipper.getChildCount() > 1 && !viewFlipper.isFlipping()) {
				removeCallbacks(flipRunnable);
				post(flipRunnable, 500);
			}
		}
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadNews(false);
		}
	};
	
	@Override
	public void onNetworkChanged(NetworkState oldState, NetworkState newState) {
		// Reacts only to going from no network to some network, and only if a load is still owed.
		if (oldState == NetworkState.NONE && newState != NetworkState.NONE) {
			if (needRefresh) {
				loadNews(false);
			}
		}
	}
	
	/**
	 * With isAutoRefresh true, no request is sent now; instead one is scheduled after a random
	 * delay of 0 to 599,999 ms. In either skip case, flipping of the current pages continues and
	 * needRefresh is set.
	 */
	public void loadNews(boolean isAutoRefresh) {
		// 有网且非自动刷新：获取最新头条；自动刷新：随机时间后再请求
		if (SystemUtil.isNetworkAvailable(baseActivity) && isAutoRefresh == false) {
			RequestParams params = new RequestParams(App.sessionParams);
			HttpUtil.request(baseActivity, "mDuduNews/GetNewDuduNewsListIndex", params, new ListResponseHandler<DuduNewsHeadline>(DuduNewsHeadline.class) {
				
				@Override
				protected void handStart() {
				}
				
				@Override
				protected void handFinish() {
					// Runs after success or failure, so the pages are rebuilt from whatever
					// headlines are held at that point.
					viewFlipper.stopFlipping();
					refreshFlipper();
					if (viewFlipper.getChildCount() > 1) {
						removeCallbacks(flipRunnable);
						post(flipRunnable, 500);
					}
				}
				
				@Override
				public void onSuccess(List<DuduNewsHeadline> list) {
					needRefresh = false;
					// A null list keeps the old headlines, but needRefresh is still cleared.
					if (list != null) {
						headlines.clear();
						headlines.addAll(list);
						CacheStore.put(CacheKey.NEWS_HEADLINE, list);
					}
				}
			});
		} else {
			// 异常情况时 或 还没有请求时  切换页面
			if (viewFlipper.isFlipping() == false && viewFlipper.getChildCount() > 1) {
				removeCallbacks(flipRunnable);
				post(flipRunnable, 500);
			}
			if (isAutoRefresh) {
				post(new Runnable() {
					@Override
					public void run() {
						loadNews(false);
					}
				}, new Random().nextInt(10 * 60 * 1000));
			}
			needRefresh = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == newsLayout) {
			if (viewFlipper.getChildCount() == 0) {
				return;
			}
			int currentIndex = viewFlipper.getDisplayedChild();
			// The displayed child index picks the matching FlipperPage, because refreshFlipper
			// adds pages in list order.
			FlipperPage page = flipperPages.get(currentIndex);
			ArrayList<String> ids = new ArrayList<>();
			if (page.firstHeadline != null) {
				ids.add(page.firstHeadline.Id);
			}
			if (page.secondHeadline != null) {
				ids.add(page.secondHeadline.Id);
			}
			Intent intent = AppIntents.createActionIntent("NewsMainActivity");
			intent.putExtra("ids", ids);
			baseActivity.jumpToActivity(intent);
		}
	}
	
	@Override
	public void onDestroyView() {
		AppService.updateListener(this, false);
		super.onDestroyView();
	}
	
	private class FlipperPage {
		View itemView;
		TextView TopTitle;
		TextView bottomTitle;
		ImageView imageView;
		View imageLayout;
		DuduNewsHeadline firstHeadline;
		DuduNewsHeadline secondHeadline;
		
		public FlipperPage() {
			itemView = LayoutInflater.from(baseActivity).inflate(R.layout.item_headline_layout, null);
			TopTitle = (TextView) itemView.findViewById(R.id.topTitle);
			bottomTitle = (TextView) itemView.findViewById(R.id.bottomTitle);
			imageView = (ImageView) itemView.findViewById(R.id.imageView);
			imageLayout = itemView.findViewById(R.id.imageLayout);
		}
		
		/**
		 * The image comes from the first headline if it has one, otherwise from the second; if
		 * neither has one, the image area is hidden.
		 */
		public void bind(DuduNewsHeadline first, DuduNewsHeadline second) {
			firstHeadline = first;
			secondHeadline = second;
			setTitle(first, TopTitle);
			setTitle(second, bottomTitle);
			// 图片url显示优先级  第一张大于第二张
			if (first != null && !TextUtils.isEmpty(first.NewsImgSrc)) {
				imageLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(first.NewsImgSrc,imageView);
			} else if (second != null && !TextUtils.isEmpty(second.NewsImgSrc)) {
				imageLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(second.NewsImgSrc,imageView);
			} else {
				imageLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * A null headline clears the text. Otherwise the category is bracketed before the title,
		 * so a category "Tech" and title "X" give "【Tech】 X".
		 */
		private void setTitle(DuduNewsHeadline headline, TextView textView) {
			if (headline == null) {
				textView.setText("");
			} else {
				// 新闻分类和新闻标题
				StringBuffer sb = new StringBuffer();
				if (!TextUtils.isEmpty(headline.NewsClassName)) {
					sb.append("【" + headline.NewsClassName + "】 ");
				}
				if (!TextUtils.isEmpty(headline.NewTitleName)) {
					sb.append(headline.NewTitleName);
				}
				textView.setText(sb);
			}
		}
	}
}
