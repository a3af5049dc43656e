/*
 * Shows a video player view full screen after taking it over from a list row. launch keeps the
 * player in a static field before starting this screen for a result, and onCreate moves that view
 * into its own layout. Zooming out clears the field, returns RESULT_OK with the latest favorite
 * flag and closes the screen. A head bar over the video toggles the favorite and appears for five
 * seconds after each tap on the video surface.
 */
package com.tormerex.cloud.module.news.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.DefaultVideoView;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.core.toast.ToastUtil;

public class NewsVideoActivity extends BaseActivity {
	/**
	 * Both overloads do the same work for an activity or a fragment caller. The static field must
	 * be set before the screen is created, because onCreate reads it.
	 */
	public static void launch(BaseActivity activity, DuduNews news, DefaultVideoView videoView, int requestCode) {
		sharedVideoView = videoView;
		Intent intent = new Intent(activity, NewsVideoActivity.class);
		intent.putExtra("news", news);
		activity.jumpToActivityForResult(intent, requestCode);
	}

	public static void launch(BaseFragment fragment, DuduNews news, DefaultVideoView videoView, int requestCode) {
		sharedVideoView = videoView;
		Intent intent = new Intent(fragment.getContext(), NewsVideoActivity.class);
		intent.putExtra("news", news);
		fragment.jumpToActivityForResult(intent, requestCode);
	}

	private HeadBar headBar;
	/**
	 * Shared between launch and the running screen. Null means no player is handed over, or it has
	 * already been given back.
	 */
	private static DefaultVideoView sharedVideoView;
	private RelativeLayout videoLayout;
	private DuduNews news;
	/**
	 * Receives the starting favorite flag in onCreate and each change after that, so the caller
	 * always gets the latest value.
	 */
	private Intent resultIntent = new Intent();

	/**
	 * Chooses the cancel or add endpoint from the current flag and flips the flag only on success.
	 * For example, a flag of true calls CancelFavorite, and the flag then becomes false with the
	 * label "收藏". A dialog is shown from start to finish of the request.
	 */
	private void toggleFavorite() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("NewId", "" + news.Id);

		HttpUtil.request(mContext, news.IsFavorite ? "mDuduNews/CancelFavorite" : "mDuduNews/AddFavorite", params, new HttpResultHandler() {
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
				news.IsFavorite = !news.IsFavorite;
				resultIntent.putExtra("favorite", news.IsFavorite);
				headBar.setRightText(news.IsFavorite ? "已收藏" : "收藏");
				headBar.getViewAt(4).setSelected(news.IsFavorite);
				ToastUtil.showToast(news.IsFavorite ? "收藏成功" : "取消收藏成功");
			}
		});

	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the video view's zoom control, the same path the zoom-out listener
		// below handles. Once zoom-out has cleared the reference the screen is already finishing.
		if (sharedVideoView != null) {
			sharedVideoView.triggerZoomClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restarted by the system after the process ended, no list handed a view over: nothing to show.
		if (sharedVideoView == null) {
			finish();
			return;
		}
		setContentView(R.layout.news_acticity_video_layout);
		news = (DuduNews) getIntent().getSerializableExtra("news");
		headBar = (HeadBar) findViewById(R.id.headBar);
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		((ViewGroup) sharedVideoView.getParent()).removeView(sharedVideoView);
		videoLayout.addView(sharedVideoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		headBar.bringToFront();
		headBar.applyColors(Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.WHITE, false);
		headBar.setViewTextColorList(4, getResources().getColorStateList(R.color.theme_select_color_white_yellow));
		headBar.setRightIcon(R.drawable.ic_shoucang_orange_selector);
		headBar.setViewDrawablePadding(4, (int) (App.getInstance().getScreenDensity() * 5));
		headBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sharedVideoView.triggerZoomClick();
			}
		});
		headBar.setTitleText(news.Title);
		headBar.setRightVisible(true);
		headBar.setRightText(news.IsFavorite ? "已收藏" : "收藏");
		headBar.getViewAt(4).setSelected(news.IsFavorite);
		headBar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFavorite();
			}
		});
		// The back arrow takes the same route as the system back key.
		headBar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The head bar starts hidden. A surface tap shows it, and hideHeadBarTask hides it again
		// 5000 ms after the last tap.
		headBar.setVisibility(View.INVISIBLE);
		sharedVideoView.postHideControl(0);
		resultIntent.putExtra("favorite", news.IsFavorite);
		// On zoom-out, both listeners and the static field are cleared so this screen no longer
		// holds the player. The result is set before the screen is destroyed, which lets the
		// caller re-attach the view in onActivityResult.
		sharedVideoView.setZoomOutClickListener(new DefaultVideoView.OnZoomOutListener() {
			@Override
			public boolean onZoomOut() {
				headBar.setVisibility(View.INVISIBLE);
				sharedVideoView.setZoomOutClickListener(null);
				sharedVideoView.setOnSurfaceClickListener(null);
				sharedVideoView = null;
				setResult(RESULT_OK, resultIntent);
				NewsVideoActivity.this.destroyCurrentActivity();
				return true;
			}
		});
		sharedVideoView.setOnSurfaceClickListener(new DefaultVideoView.OnSurfaceClickListener() {
			@Override
			public void onSurfaceClick() {
				headBar.setVisibility(View.VISIBLE);
				// Removing before posting restarts the timer on every tap. For example, taps at 0
				// s and 3 s hide the bar at 8 s.
				removeCallbacks(hideHeadBarTask);
				post(hideHeadBarTask, 5000);
			}
		});
	}

	private Runnable hideHeadBarTask = new Runnable() {
		@Override
		public void run() {
			headBar.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only while the player is still held. After zoom-out the field is null, so the
		// player handed back is left alone.
		if (sharedVideoView != null) {
			sharedVideoView.pause();
		}
	}
}
