/*
 * Practice menu with three options. Each click stores its mode code in selectedMode and
 * immediately starts the matching practice through startSelectedMode, so selectedMode only carries
 * the choice from the click into that call.
 */
package com.tormerex.cloud.module.exam.activity;

import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;

public class ExamPracticeChooseActivity extends BaseActivity {

    /**
     * Mode codes: 1 starts random practice, 2 opens special practice, and 3 or any other value
     * starts wrong-question practice.
     */
    private int selectedMode = 1;

    private View normalModeView;
    private View specialModeView;
    private View randomModeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_practice_choose);
        getHeadBar().setTitleText("练习");
        normalModeView = findViewById(R.id.ll_1);
        specialModeView = findViewById(R.id.ll_2);
        randomModeView = findViewById(R.id.ll_3);
        
        normalModeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                selectedMode = 1;
                startSelectedMode();
            }
        });
        
        specialModeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                selectedMode = 2;
                startSelectedMode();
            }
        });
        
        randomModeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                selectedMode = 3;
                startSelectedMode();
            }
        });
        
        // Only the first two option views are cleared of their selected state; randomModeView is
        // left unchanged.
        normalModeView.setSelected(false);
        specialModeView.setSelected(false);
        
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }
    
    private void startSelectedMode() {
        // Values other than 1 and 2 fall through to the last branch, so an unexpected code still
        // starts wrong-question practice.
        if (selectedMode == 1) {
            // 随机
            ExamPracticeActivity.startRandomPractice(this);
        } else if (selectedMode == 2) {
            // 专项
            jumpToActivity(ExamSpecialPracticeActivity.class);
        } else {
            ExamPracticeActivity.startWrongPractice(this);
        }
    }

}
