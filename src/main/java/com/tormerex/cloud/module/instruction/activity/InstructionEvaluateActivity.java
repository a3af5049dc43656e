/*
 * A translucent rating screen for an instruction. onStart fades the content in. Choosing one of
 * three options asks for confirmation, then posts a rating code to "mInstruction/CreateRating"; on
 * success the code is returned as the "type" extra and the screen closes. Back or a tap outside
 * the panel fades the content out and then finishes. The animating flag and the running state of
 * fadeOutAnimator keep back presses and clicks from overlapping the fades.
 */
package com.tormerex.cloud.module.instruction.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.app.DialogBuilderFactory;

/**
 * @description 透明背景，带缓慢渐显和渐隐点击不同选项进行消失的评价页面(对指令评价)
 */
public class InstructionEvaluateActivity extends BaseActivity implements View.OnClickListener {

    private View yibanView, manyiView, bumanyiView, centerLayout, contentLayout;
    /**
     * Set by both fadeIn and fadeOutAndExit, and cleared when either animation ends.
     */
    private boolean animating;
    private ObjectAnimator fadeInAnimator, fadeOutAnimator;
    private AnimatorListenerAdapter fadeInListener, fadeOutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_activity_instruction_evaluate_layout);
        yibanView = findViewById(R.id.yiban);
        manyiView = findViewById(R.id.manyi);
        bumanyiView = findViewById(R.id.bumanyi);
        centerLayout = findViewById(R.id.centerLayout);
        contentLayout = findViewById(R.id.contentLayout);
        yibanView.setOnClickListener(this);
        manyiView.setOnClickListener(this);
        bumanyiView.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        // Kept hidden until fadeIn makes it visible in onStart.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // animating is also true during fade-out, so repeated back presses do not restart the
        // exit.
        if (!animating) {    //渐显动画进行中不响应返回
            fadeOutAndExit();
        }
    }

    @Override
    public void onClick(View v) {
        // Once the exit fade is running, every click is ignored.
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning())
            return;
        // -1 marks a view that is not a rating option; those views fall through to the dismiss and
        // absorb branches.
        int type = -1;
        if (v == yibanView) {
            type = 6;    //一般
        } else if (v == manyiView) {
            type = 5;    //满意
        } else if (v == bumanyiView) {
            type = 7;    //不满意
        }
        if (type != -1) {
            submitRating(type);
        } else if (v == contentLayout) {
            onBackPressed();
        } else if (v == centerLayout) {
            //吸收事件
        }
    }

    //提交评价结果
    private void submitRating(final int type) {
        DialogBuilderFactory.createBuilder(mContext).setMessage("是否对指令进行评价？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds on App.sessionParams, then adds the instruction id taken from the
                        // "id" extra and the chosen rating code.
                        RequestParams params = new RequestParams(App.sessionParams);
                        params.put("instructionId", getIntent().getStringExtra("id"));
                        params.putInt("RatingType", type);
                        HttpUtil.request(mContext, "mInstruction/CreateRating", params, new HttpResultHandler() {
                            @Override
                            protected void handFinish() {
                                // A progress dialog is shown from handStart until handFinish.
                                closeMyDialog();
                            }

                            @Override
                            protected void handStart() {
                                showMyDialog();
                            }

                            // The result is set only here, so the screen stays open unless the
                            // request succeeds.
                            @Override
                            public void onSuccess(String data) {
                                //返回评价结果
                                Intent intent = new Intent();
                                intent.putExtra("type", type);
                                setResult(RESULT_OK, intent);
                                destroyCurrentActivity();
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    protected boolean showHeadBar() {
        // This and the next three overrides turn off the BaseActivity head bar, status bar and
        // start/finish animation hooks; only this class's own fades run.
        return false;
    }

    @Override
    protected boolean showStatusBar() {
        return false;
    }

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the fade-in repeats whenever the activity returns to the
        // foreground.
        fadeIn();
    }

    //渐显
    private void fadeIn() {
        animating = true;
        contentLayout.setVisibility(View.VISIBLE);
        // Built once on first use and reused by later starts; the listener is attached only at
        // creation, so it is never added twice.
        if (fadeInAnimator == null) {
            // Animates contentLayout's "alpha" property from 0 to 1 over 200 ms. animating is
            // cleared when it ends.
            fadeInAnimator = ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f);
            fadeInAnimator.setDuration(200);
            fadeInListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            };
            fadeInAnimator.addListener(fadeInListener);
        }
        fadeInAnimator.start();
    }

    //整体渐隐，消失退出
    private void fadeOutAndExit() {
        animating = true;
        if (fadeOutAnimator == null) {
            fadeOutAnimator = ObjectAnimator.ofFloat(contentLayout, "alpha", 1f, 0f);
            fadeOutAnimator.setDuration(200);
            fadeOutListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // The activity finishes only after the fade-out has ended.
                    destroyCurrentActivity();
                }
            };
            fadeOutAnimator.addListener(fadeOutListener);
        }
        fadeOutAnimator.start();
    }
}
