/*
 * Edits a single task attribute. The caller supplies the title, hint and an operate key through
 * the Intent, and the head bar's confirm button checks the trimmed text against that key's rules.
 * If the text passes, the button returns it as the data extra with RESULT_OK and closes the
 * screen.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.EditText;

//任务信息编辑
public class MissionEditActivity extends BaseActivity {


    String title = "";
    String operate;
    String hint = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_edit_activity);
        // A missing title falls back to a default title below; operate picks both the validation
        // and the keyboard.
        title = getIntent().getStringExtra("title");
        operate = getIntent().getStringExtra("operate");
        hint = getIntent().getStringExtra("hint");

        initView();
    }


    EditText et_content;

    //headbar初始化
    private void initView() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "任务" : title);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("确定");

        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lengths are checked on the trimmed text, and the trimmed text is also what gets
                // returned.
                String content = et_content.getText().toString().trim();
                if ("name".equals(operate)) {
                    //修改任务名称的操作
                    if (content.length() < 2 || content.length() > 20) {
                        ToastUtil.show("任务名称请输入2到20个字符！");
                        return;
                    }
                } else if ("content".equals(operate)) {
                    //修改任务内容的操作
                    if (content.length() < 2 || content.length() > 100) {
                        ToastUtil.show("任务内容请输入2到100个字符！");
                        return;
                    }
                } else if ("standard".equals(operate)) {
                    //修改任务标准的操作
                    if (content.length() < 2 || content.length() > 100) {
                        ToastUtil.show("任务标准请输入2到100个字符！");
                        return;
                    }
                } else if ("star".equals(operate)) {
                    //修改星星数的操作
                    int star;
                    try {
                        // Non-numeric input counts as 0 and so fails the 1 to 100 check: "abc" and
                        // "0" are both rejected, while "100" passes.
                        star = Integer.parseInt(content);
                    } catch (NumberFormatException e) {
                        star = 0;
                    }
                    if (star < 1 || star > 100) {
                        ToastUtil.show("获得的星星数范围是1到100个星星数");
                        return;
                    }
                }

                // Any operate value not checked above, such as autoFinish, is returned without
                // validation.
                Intent intent = new Intent();
                intent.putExtra("data", content);
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });

        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setHint(hint);
        // Only the star and autoFinish operations get a numeric keyboard.
        if ("star".equals(operate) || "autoFinish".equals(operate)) {
            et_content.setInputType(InputType.TYPE_CLASS_NUMBER);  //数字键盘
        }
    }


}
