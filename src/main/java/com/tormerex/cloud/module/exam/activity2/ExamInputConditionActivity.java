/*
 * Collects one filter value for an exam list, either a score or a rank, and returns it to the
 * caller as a string result. The "operateType" extra picks the mode once in onCreate. It sets the
 * title, shows one of the two input rows and decides which field the confirm button reads. On
 * confirm, a rank is checked against the "maxOrder" extra and a score against the "maxScore"
 * extra. A value that passes, or whose limit can't be read, is returned under "data" with
 * RESULT_OK.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

public class ExamInputConditionActivity extends BaseActivity {
    
    /**按总分*/
    LinearLayout scoreLayout;
    /**按排名*/
    LinearLayout orderLayout;
    /**总分输入框*/
    EditText scoreEdit;
    /**排名输入框*/
    EditText orderEdit;
    
    /**
     * onCreate replaces this default with the extra. When the extra is missing, getStringExtra
     * gives null, which is not "byScore", so rank mode is used.
     */
    String operateType = "byScore";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_input_condition_activity);
        operateType = getIntent().getStringExtra("operateType");
        getHeadBar().setTitleText("byScore".equals(operateType) ? "选择分数范围" : "选择名次范围");
        scoreLayout = (LinearLayout) findViewById(R.id.ll_byScore);
        orderLayout = (LinearLayout) findViewById(R.id.ll_byOrder);
        if ("byScore".equals(operateType)) {
            scoreLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
        } else {
            scoreLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
        }
        scoreEdit = (EditText) findViewById(R.id.et_score);
        orderEdit = (EditText) findViewById(R.id.et_order);
        
        getHeadBar().setRightText("确定");
        getHeadBar().setRightEnable(true);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The score text is read first and replaced only in rank mode, so in score mode
                // result always holds the score field.
                String result = scoreEdit.getText().toString();
                
                if (!"byScore".equals(operateType)) {
                    result = orderEdit.getText().toString();
                    // Without a "maxOrder" extra the limit is 100. With maxOrder 50, input "60"
                    // gives 50 < 60 and stops with a toast, while "50" passes.
                    int maxOrder = getIntent().getIntExtra("maxOrder", 100);
                    try {
                        if (maxOrder < Integer.parseInt(result)) {
                            ToastUtil.show("输入的排名不能操过总人数" + maxOrder);
                            return;
                        }
                    } catch (Exception e) {
                        // Non-numeric rank text such as "abc" stops here. An empty field falls
                        // through, so the emptiness check below then asks for a rank.
                        ToastUtil.show("请检查输入数据是否正确！");
                        if (!TextUtils.isEmpty(result)) {
                            return;
                        }
                    }
                }
                
                if ("byScore".equals(operateType)) {
                    boolean scoreParsed = false;
                    try {
                        float score = Float.parseFloat(result);
                        scoreParsed = true;
                        // The limit is optional: when "maxScore" is missing or empty, no upper
                        // bound applies. With "100" as the limit, "105.5" is refused and "100"
                        // passes.
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("maxScore"))) {
                            float maxScore = Float.parseFloat(getIntent().getStringExtra("maxScore"));
                            if (maxScore < score) {
                                ToastUtil.show("输入的分数超过最高分了（" + maxScore + ")");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure here is logged. An empty score makes parseFloat
                        // throw, so it reaches the emptiness check below, and a malformed limit
                        // skips the range check; a score that is not a number stops here.
                        LogManager.warn("数字转换异常："+e.getMessage());
                        // A failure after scoreParsed is set can only come from parsing the limit,
                        // so the score itself is still accepted.
                        if (!scoreParsed && !TextUtils.isEmpty(result)) {
                            ToastUtil.show("请检查输入数据是否正确！");
                            return;
                        }
                    }
                }
                
                // Both modes reach this check. The text returned is the raw input, not the parsed
                // number, so "085" comes back as "085".
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.show("byScore".equals(operateType)  ? "请输入分数" : "请输入名次");
                    return;
                }
                
                Intent intent = new Intent();
                intent.putExtra("data", result);
                // The result is set before destroyCurrentActivity is called, because Android
                // delivers the result that is set when the activity finishes.
                ExamInputConditionActivity.this.setResult(Activity.RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
    }
    
}
