/*
 * Shows the personnel settings screen in the BLUE2 theme. Its one interactive view, the to-do
 * reminder row, opens PersonnelRemindActivity when tapped.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;

public class PersonnelSettingActivity extends BaseActivity implements View.OnClickListener {

    private View todoRemindLayout;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_setting_layout);
        getHeadBar().setTitleText("设置");
        getHeadBar().applyCustomTheme(getCustomTheme());
        
        todoRemindLayout = findViewById(R.id.todoRemindLayout);  
        todoRemindLayout.setOnClickListener(this);
    }
    
       @Override
        protected boolean darkStatusBar() {
            return false;
        }
    
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }
    @Override
    public void onClick(View v) {
        // This handler reacts only to clicks on the reminder row; any other view wired to it does
        // nothing.
        if(v == todoRemindLayout){
            jumpToActivity(PersonnelRemindActivity.class);
        }
    }
    

}
