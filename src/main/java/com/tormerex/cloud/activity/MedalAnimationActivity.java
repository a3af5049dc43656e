package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.BaseMedal;
import com.tormerex.cloud.cache.MedalManager;

/**
 * An awarded medal, opened by action name with its "code" (from a medal message of an instruction's
 * discussion): the medal's image grows in with its description under it; a tap closes it.
 */
public class MedalAnimationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_animation_layout);
        getHeadBar().setTitleText("勋章");
        BaseMedal medal = MedalManager.getInstance(mContext).getMedal(getIntent().getStringExtra("code"));
        if (medal == null) {
            destroyCurrentActivity();
            return;
        }
        ImageView medalView = (ImageView) findViewById(R.id.medalView);
        medalView.setImageResource(medal.res);
        ((TextView) findViewById(R.id.desView)).setText(medal.des);
        ScaleAnimation grow = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(800);
        medalView.startAnimation(grow);
        findViewById(R.id.medalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyCurrentActivity();
            }
        });
    }
}
