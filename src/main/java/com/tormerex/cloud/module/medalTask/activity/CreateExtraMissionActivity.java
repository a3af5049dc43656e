/*
 * Lets a user create an extra task for one target person, whose tenant and user ids arrive in the
 * launching intent, and posts it to the server. Each field row opens MissionEditActivity with its
 * own request code, and onActivityResult writes the returned "data" string into the matching
 * TextView. Those TextViews are the only place the entered values are kept. The header's confirm
 * button calls submit, which reads them back, stops at the first empty field, then sends every
 * value plus the image-switch state to Honor/CreatExtraTaskForUser. On success it returns
 * RESULT_OK to its caller and closes.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.TextView;

/**
 * 新建额外任务
 */
public class CreateExtraMissionActivity extends BaseActivity{

    private LinearLayout ll_time;
    private TextView tv_time;
    private LinearLayout ll_name;
    private TextView tv_name;
    private LinearLayout ll_content;
    private TextView tv_content;
    private LinearLayout ll_standard;
    private TextView tv_standard;
    private LinearLayout ll_star;
    private TextView tv_star;
    private LinearLayout ll_autoFinish;
    private TextView tv_autoFinish;

    private SwitchCompat sw_img;

    private MyOnClickListener myOnClickListener;

    /**
     * Read once in onCreate; getStringExtra yields null when the caller did not supply an id, and
     * that value is still put into the request.
     */
    private String targetTenantId;
    private String targetUserId;
    /**
     * Sent as the IsUploadImage parameter; only the switch's change listener writes it, so it
     * stays false until the switch is toggled.
     */
    private boolean IsUploadImage= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minssion_create_extr_amission_activity);

        targetTenantId = getIntent().getStringExtra("targetTenantId");
        targetUserId = getIntent().getStringExtra("targetUserId");

        initHeadBar();
        initView();
    }

    private void initHeadBar() {
        getHeadBar().setTitleText("新建额外任务");
        getHeadBar().applyCustomTheme(getCustomTheme());
        // The right-hand "确认" (confirm) text is the only trigger for submit.
        getHeadBar().setRightText("确认");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightEnable(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initView() {
        ll_time = findViewById(R.id.ll_time);
        tv_time = findViewById(R.id.tv_time);
        // Prefilled with today's date and sent as "day"; ll_time matches no case in
        // MyOnClickListener, so nothing in this class changes it afterwards.
        tv_time.setText(TimeManager.getCurrentDate());

        ll_name = findViewById(R.id.ll_name);
        tv_name = findViewById(R.id.tv_name);

        ll_content = findViewById(R.id.ll_content);
        tv_content = findViewById(R.id.tv_content);

        ll_standard = findViewById(R.id.ll_standard);
        tv_standard = findViewById(R.id.tv_standard);

        ll_star = findViewById(R.id.ll_star);
        tv_star = findViewById(R.id.tv_star);

        ll_autoFinish = findViewById(R.id.ll_autoFinish);
        tv_autoFinish = findViewById(R.id.tv_autoFinish);

        sw_img = findViewById(R.id.sw_img);

        // One listener instance serves all rows and branches on the clicked view's id.
        myOnClickListener = new MyOnClickListener();
        ll_time.setOnClickListener(myOnClickListener);
        ll_name.setOnClickListener(myOnClickListener);
        ll_content.setOnClickListener(myOnClickListener);
        ll_standard.setOnClickListener(myOnClickListener);
        ll_star.setOnClickListener(myOnClickListener);
        ll_autoFinish.setOnClickListener(myOnClickListener);
        sw_img.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            IsUploadImage = isChecked;
        }
    };


    /**
     * Builds a fresh editor intent per click; the title, hint and operate extras configure
     * MissionEditActivity, and the request codes 1000–1004 must stay in step with the branches in
     * onActivityResult.
     */
    class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Runs for every click, including ll_time, which has no case below and so only logs.
            LogManager.warn("XYZ:点击");
            Intent intent = new Intent(mContext,MissionEditActivity.class);
            switch (v.getId()) {
                case R.id.ll_name: {
                    intent.putExtra("title", "任务名称");
                    intent.putExtra("hint", "请输入任务名称 2到20个字符");
                    intent.putExtra("operate", "name");
                    // Example: tapping the name row starts the editor with code 1000, and an OK
                    // result with "data" = "Read" later sets tv_name to "Read".
                    jumpToActivityForResult(intent, 1000);
                    break;
                }
                case R.id.ll_content: {
                    intent.putExtra("title", "任务内容");
                    intent.putExtra("hint", "请输入任务内容 2到100个字符");
                    intent.putExtra("operate", "content");
                    jumpToActivityForResult(intent, 1001);
                    break;
                }
                case R.id.ll_standard: {
                    intent.putExtra("title", "评分标准");
                    intent.putExtra("hint", "请输入任务评分标准 2到100个字符");
                    intent.putExtra("operate", "standard");
                    jumpToActivityForResult(intent, 1002);
                    break;
                }
                case R.id.ll_star: {
                    intent.putExtra("title", "可获得星星数");
                    intent.putExtra("hint", "请输入可获得星星数 (1~100)");
                    intent.putExtra("operate", "star");
                    jumpToActivityForResult(intent, 1003);
                    break;
                }
                case R.id.ll_autoFinish: {
                    intent.putExtra("title", "自动审核时间");
                    // The hint tells the user that 0 means automatic review is off; the value is
                    // passed through unchanged as text.
                    intent.putExtra("hint", "请输入自动审核时间（1~100，0表示不开启）");
                    intent.putExtra("operate", "autoFinish");
                    jumpToActivityForResult(intent, 1004);
                    break;
                }
            }
        }
    }


    /**
     * 提交
     */
    private void submit() {
        // Values come straight from the TextViews, trimmed, so whitespace-only input counts as
        // empty below.
        String time = tv_time.getText().toString().trim();
        String name = tv_name.getText().toString().trim();
        String content = tv_content.getText().toString().trim();
        String standard = tv_standard.getText().toString().trim();
        String star = tv_star.getText().toString().trim();
        String autoFinish = tv_autoFinish.getText().toString().trim();

        // Checks run in field order and return at the first empty one, before the dialog or
        // request. For example, a filled name with empty content shows only the content toast.
        if(TextUtils.isEmpty(name)){
            ToastUtil.show("请输入任务名称！");
            return;
        }
        if(TextUtils.isEmpty(content)){
            ToastUtil.show("请输入任务内容！");
            return;
        }
        if(TextUtils.isEmpty(standard)){
            ToastUtil.show("请输入任务标准！");
            return;
        }
        if(TextUtils.isEmpty(star)){
            ToastUtil.show("请输入任务可获得的星星数！");
            return;
        }
        if(TextUtils.isEmpty(autoFinish)){
            ToastUtil.show("请输入自动完成审核小时时间！");
            return;
        }
        // The progress dialog is shown only once every field has passed validation.
        showMyDialog();
        // Starts from the shared session parameters, and the task fields are added on top of them.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", targetTenantId);   // 目标人员所在企业
        params.put("targetUserId", targetUserId);       // 目标人员id
        params.put("day", time);                        // 任务日期
        params.put("name", name);                       // 任务名称
        params.put("content", content);                 // 任务内容
        params.put("standard", standard);               // 评分标准
        params.put("count", star);                      // 可获得的星星数
        // Sent as a boolean, unlike the other task fields, which are sent as strings.
        params.put("IsUploadImage", IsUploadImage);     // 是否需要上传照片
        // The review-hours value goes under the key "atuoDelay", spelled exactly as the server
        // call here uses it.
        params.put("atuoDelay", autoFinish);            // 自动完成审核小时时间
        HttpUtil.request(mContext, "Honor/CreatExtraTaskForUser", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                closeMyDialog();
                ToastUtil.show("添加成功！");
                // Lets an activity that started this screen for a result see that a task was
                // created.
                setResult(Activity.RESULT_OK);
                destroyCurrentActivity();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results leave every field as it was.
        if(resultCode == RESULT_OK) {
            // Each request code maps to exactly one TextView, mirroring the codes sent in
            // MyOnClickListener.
            if(requestCode == 1000){
                String name = data.getStringExtra("data");
                tv_name.setText(name);
            }
            if(requestCode == 1001){
                String content = data.getStringExtra("data");
                tv_content.setText(content);
            }
            if(requestCode == 1002){
                String standard = data.getStringExtra("data");
                tv_standard.setText(standard);
            }
            if(requestCode == 1003){
                String star = data.getStringExtra("data");
                tv_star.setText(star);
            }
            if(requestCode == 1004){
                String autoFinish = data.getStringExtra("data");
                tv_autoFinish.setText(autoFinish);
            }
        }
    }

}
