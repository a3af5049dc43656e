/*
 * Shows a text and a title passed in the intent, under a purple header. createIntent puts them in
 * the "txt" and "title" extras, and onCreate reads them back, using fallback text for values that
 * are missing, empty or the string "null".
 */
package com.tormerex.cloud.module.inspection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;

/**
 * 巡检项标准展示
 */
public class ShowDescMessageActivity extends BaseActivity{
    TextView descText;

    /**
     * Builds the intent with the extra keys onCreate reads, so launching through it keeps the keys
     * matched.
     */
    public static Intent createIntent(Activity context , String txt , String title){
        Intent intent = new Intent(context,ShowDescMessageActivity.class);
        intent.putExtra("txt",txt);
        intent.putExtra("title",title);
        return intent;
    }

    /**
     * 应用主题色
     */
    private void applyTheme()
    {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_show_desc_message);
        applyTheme();
        descText = (TextView)findViewById(R.id.tv_txt);
        String desc = getIntent().getStringExtra("txt");
        // A missing, empty or literal "null" text shows "未设置" in its place.
        if (!TextUtils.isEmpty(desc) && !TextUtils.equals("null",desc)) {
            descText.setText(desc);
        }else {
            descText.setText("未设置");
        }
        String title = getIntent().getStringExtra("title");
        // The title follows the same rule, falling back to "巡检项标准".
        if (!TextUtils.isEmpty(title) && !TextUtils.equals("null",title)) {
            getHeadBar().setTitleText(title);
        }else {
            getHeadBar().setTitleText("巡检项标准");
        }
    }

}
