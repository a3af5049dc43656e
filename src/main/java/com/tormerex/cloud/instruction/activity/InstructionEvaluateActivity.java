/*
 * A rating panel that fades its content in each time the activity starts and offers three choices,
 * each sending rating code 6, 5 or 7. A choice opens a confirmation dialog; confirming posts the
 * instruction id from the "id" extra and the code to mInstruction/CreateRating, and on success
 * returns RESULT_OK with the code in "type" and closes without fading. Back presses and taps on
 * contentLayout fade the content out and close the activity when that animation ends. The
 * animating flag keeps back presses from starting a second fade while either animation runs.
 */
package com.tormerex.cloud.instruction.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.instruction.R;
import com.tormerex.cloud.callback.RequestCallback2;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.loopj.android.http.RequestParams;

//指令评价
public class InstructionEvaluateActivity extends BaseActivity implements View.OnClickListener {
	private View yibanView;
	private View manyiView;
	private View bumanyiView;
	private View contentLayout;
	
	/**
	 * Set true at the start of fadeIn and fadeOut and cleared when either animator ends. While it is true,
	 * back presses are ignored.
	 */
	private boolean animating;
	/**
	 * Both animators are built on first use and reused, so their listeners are attached only once.
	 */
	private ObjectAnimator fadeOutAnimator;
	private ObjectAnimator fadeInAnimator;
	private AnimatorListenerAdapter fadeInListener;
	private AnimatorListenerAdapter fadeOutListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity_instruction_evaluate_layout);
		
		yibanView = findViewById(R.id.yiban);
		manyiView = findViewById(R.id.manyi);
		bumanyiView = findViewById(R.id.bumanyi);
		
		View centerLayout = findViewById(R.id.centerLayout);
		contentLayout = findViewById(R.id.contentLayout);
		
		yibanView.setOnClickListener(this);
		manyiView.setOnClickListener(this);
		bumanyiView.setOnClickListener(this);
		centerLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		
		// Starts hidden; fadeIn makes it visible before raising alpha from 0.
		contentLayout.setVisibility(View.GONE);
	}
	
	protected boolean finishWithAnimation() {
		return false;
	}
	
	protected boolean startWithAnimation() {
		return false;
	}
	
	protected boolean showHeadBar() {
		return false;
	}
	
	/**
	 * Runs on every start, including a return from the background, so the content fades in again
	 * each time.
	 */
	protected void onStart() {
		super.onStart();
		fadeIn();
	}
	
	private void fadeIn() {
		animating = true;
		contentLayout.setVisibility(View.VISIBLE);
		if (fadeInAnimator == null) {
			// ObjectAnimator drives contentLayout's "alpha" through its setAlpha(float) setter.
			fadeInAnimator = ObjectAnimator.ofFloat(contentLayout, "alpha", 0.0f, 1.0f);
			// 200 ms for both fades.
			fadeInAnimator.setDuration(200);
			fadeInListener = new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					animating = false;
				}
			};
			fadeInAnimator.addListener(fadeInListener);
		}
		fadeInAnimator.start();
	}
	
	/**
	 * ratingType is final so the nested dialog and request callbacks can capture it; the
	 * instruction id is read from the intent only when the user confirms.
	 */
	private void showRatingDialog(final int ratingType) {
		DialogUtil.builder(mContext).setMessage("是否对指令进行评价？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RequestParams params = new RequestParams(AppContext.commonParams);
				params.put("instructionId", getIntent().getStringExtra("id"));
				params.put("RatingType", ratingType);
				HttpHelper.request(mContext, "mInstruction/CreateRating", params, new RequestCallback2() {
					// A progress dialog is shown for the request's duration.
					protected void handStart() {
						InstructionEvaluateActivity.this.showMyDialog();
					}
					
					protected void handFinish() {
						InstructionEvaluateActivity.this.closeMyDialog();
					}
					
					@Override
					public void onSuccess(String returnJson) {
						Intent data = new Intent();
						data.putExtra("type", ratingType);
						InstructionEvaluateActivity.this.setResult(RESULT_OK, data);
						destroyCurrentActivity();
					}
				});
			}
		}).setNegativeButton("取消", null).show();
	}
	
	private void fadeOut() {
		animating = true;
		if (fadeOutAnimator == null) {
			fadeOutAnimator = ObjectAnimator.ofFloat(contentLayout, "alpha", 1.0f, 0.0f);
			fadeOutAnimator.setDuration(200);
			fadeOutListener = new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					animating = false;
					// The activity closes only after the fade-out has finished.
					destroyCurrentActivity();
				}
			};
			fadeOutAnimator.addListener(fadeOutListener);
		}
		fadeOutAnimator.start();
	}
	
	/**
	 * Does not call super, so back never closes the activity directly; it only starts the
	 * fade-out, and only when no fade is running.
	 */
	public void onBackPressed() {
		if (!animating)
			fadeOut();
	}

	public void onClick(View v) {
		// Clicks are ignored during the fade-out but still handled during the fade-in.
		if (fadeOutAnimator != null && fadeOutAnimator.isRunning())
			return;
		// centerLayout also uses this listener but matches no branch, so taps on it do nothing.
		if (v == yibanView) {
			showRatingDialog(6);
		} else if (v == manyiView) {
			showRatingDialog(5);
		} else if (v == bumanyiView) {
			showRatingDialog(7);
		} else if (v == contentLayout) {
			// 点击此视图消失
			onBackPressed();
		}
	}

}
