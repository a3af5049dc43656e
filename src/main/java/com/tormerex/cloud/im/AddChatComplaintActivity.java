/*
 * Collects a complaint about a chat target and posts it to the server. onCreate fills the screen
 * from intent extras: two ChatComplaint levels shown as parent->child, a target name, the chat id
 * and a type. The submit button runs commit(), which validates the phone and the description and
 * builds the request. upload() then sends any selected pictures first, and only afterwards calls
 * commit(RequestParams) to post the complaint. A progress dialog opened in upload() is closed when
 * the upload fails or when the HTTP request finishes. On success the activity returns RESULT_OK
 * and closes.
 */
package com.tormerex.cloud.im;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.ChatComplaint;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.EditText;
import com.tormerex.core.view.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 新建会话投诉举报页面
 */
public class AddChatComplaintActivity extends BaseActivity {
    
    /**
     * 主要原因
     */
    private TextView mReasonView;
    /**
     * 子原因
     */
    private ChatComplaint childComplaint;
    /**
     * 目标信息：type
     */
    private TextView mTypeView;
    /**
     * 目标信息：name
     */
    private TextView mNameView;
    /**
     * 目标信息：time
     */
    private TextView mDateView;
    private EditText mPhoneEditText, mDescEditText;
    private SelectPicFragment mContentPicFragment;
    /**
     * Read from the "type" extra, with a default of 1. It is sent to the server as the "id"
     * parameter, and a value of 1 also sets the target type label.
     */
    private int type;
    private ChatComplaint parentComplaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_complaint_layout);
        
        type = getIntent().getIntExtra("type", 1);
        // Both complaint extras must be present, since their Name fields are read below without a
        // null check.
        parentComplaint = (ChatComplaint) getIntent().getSerializableExtra("parentComplaint");
        childComplaint = (ChatComplaint) getIntent().getSerializableExtra("childComplaint");
        
        getHeadBar().setTitleText("投诉举报");
        getHeadBar().setRightText("提交");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        mReasonView = (TextView) findViewById(R.id.reasonTextView);
        mReasonView.setText(parentComplaint.Name + "->" + childComplaint.Name);
        mTypeView = (TextView) findViewById(R.id.typeTextView);
        mNameView = (TextView) findViewById(R.id.nameTextView);
        mDateView = (TextView) findViewById(R.id.dateTextView);
        mPhoneEditText = (EditText) findViewById(R.id.phoneTextView);
        mDescEditText = (EditText) findViewById(R.id.descTextView);
        mContentPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.contentPicFragment);
        // For any type other than 1, the type label keeps whatever text the layout gives it.
        if (type == 1) {
            mTypeView.setText("举报相关人");
        }
        mNameView.setText(getIntent().getStringExtra("name"));
        // Defaults the incident time to TimeManager's best time, using the same pattern the date
        // dialog writes, so the "time" value always has one format.
        mDateView.setText(DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss"));
        mDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateChooseDialog();
            }
        });
        // Caps the picture picker at nine images, so at most nine files reach upload().
        mContentPicFragment.setMaxCount(9);
    }
    
    /**
     * 发布投诉举报
     */
    private void commit() {
        RequestParams params = new RequestParams(App.sessionParams);
        // The time is taken as displayed text: either the default set in onCreate or the last
        // choice the date dialog accepted.
        params.putValue("time", mDateView.getText());
        String phoneNum = mPhoneEditText.getText().toString().trim();
        String desc = mDescEditText.getText().toString().trim();
        // After trimming, the phone must be exactly 11 characters, so an 11-digit entry with
        // spaces around it passes and a 10-digit one is rejected. Failing either check shows a
        // toast and returns before the dialog opens or any request is sent.
        if (phoneNum.length() != 11) {
            ToastUtil.show("请输入问题发生人手机号");
            return;
        } else if (desc.length() == 0) {
            ToastUtil.show("请输入问题描述");
            return;
        } 
        // The chat id comes from the "id" extra, while the request's own "id" key carries the
        // type; the two are separate keys.
        params.put("chatId", getIntent().getStringExtra("id"));
        params.putValue("id", type);
        params.put("desc", desc);
        params.put("behaviorId", parentComplaint.Id);
        params.put("categoryId", childComplaint.Id);
        params.put("targetUserLogonName", phoneNum);
        // Hands off to upload(), which sends the pictures if there are any and then posts these
        // params.
        upload(mContentPicFragment.getSelectedImages(), params);
    }
    
    /**
     * 请求网络：会话投诉
     * @param params
     */
    private void commit(RequestParams params) {
        // Passing mContext ties the request to this activity, so HttpUtil.cancelByContext can
        // cancel it. Both flags make the handler toast HTTP errors and server messages itself.
        HttpUtil.request(mContext, "mCommon/AddComplaintBehavior", params, new HttpResultHandler(true, true) {
            
            @Override
            public void onFinish() {
                // Runs after both success and failure, and closes the progress dialog opened in
                // upload().
                super.onFinish();
                closeMyDialog();
            }
            
            @Override
            public void onSuccess(String result) {
                // Shows the server's result string, then reports RESULT_OK to the caller before
                // finishing.
                ToastUtil.show(result);
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
        });
    }
    
    /**
     * 日期选择对话框
     */
    private void showDateChooseDialog() {
        View dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_picker, null);
        final DayTimePicker picker = (DayTimePicker) dialogContentView.findViewById(R.id.picker);
        // The picker starts at the current device clock, not at the time already shown in the date
        // view.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        picker.initWithFlag(c, true, null);
        final androidx.appcompat.app.AlertDialog dialogDateChoose = DialogBuilderFactory.createBuilder(mContext)
                .setTitle("设置时间")
                .setView(dialogContentView)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // The listener is attached after show() because AlertDialog only creates its buttons at
        // that point. Replacing the default handler leaves dismissal to the code below.
        dialogDateChoose.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Calendar date = picker.getCalendar();
                // Only a moment strictly before now is accepted. A future choice leaves the
                // previous time in place and shows a toast, and the dialog closes in both cases.
                if (date.before(Calendar.getInstance())) {
                    mDateView.setText(DateUtil.formatTime(date.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    ToastUtil.show("请选择当前时间之前的时间");
                }
                dialogDateChoose.dismiss();
            }
        });
    }
    
    /**
     * Opens the progress dialog first. Each branch below closes it, either through the onFinish of
     * commit(RequestParams) or through the upload-failure branch.
     */
    private void upload(final List<SelectImage> imgs, final RequestParams params) {
        showMyDialog();
        if (imgs == null || imgs.size() == 0) {
            commit(params);
        } else {
            ImageUploader.upload(UploadModule.Communicate, imgs, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
                
                @Override
                public void onResult(Map<String, Image> localPath2path, List<Image> result, List<String> failedList, List<String> fileNotExist) {
                    // A single failed file aborts the whole submission: no request is sent, a
                    // toast is shown and the dialog is closed.
                    if (failedList.size() <= 0) {
                        List<Image> localImgs = new ArrayList<Image>();
                        String picsStr;
                        // Walks the selection in order, so the uploaded Image list keeps the
                        // user's picture order; paths missing from the map are skipped.
                        for (SelectImage img : imgs) {
                            if (localPath2path != null && localPath2path.containsKey(img.path)) {
                                localImgs.add(localPath2path.get(img.path));
                            }
                        }
                        // The "pics" key is only added when at least one picture mapped to an
                        // uploaded Image.
                        if (localImgs.size() > 0) {
                            picsStr = JsonUtils.toJson(localImgs);
                            params.put("pics", picsStr);
                        }
                        // The local files used for the upload are registered with FileUtils as
                        // temp files before the complaint is posted.
                        FileUtils.addTempFiles(localPath2path.keySet());
                        commit(params);
                    } else {
                        ToastUtil.show("图片上传失败");
                        closeMyDialog();
                    }
                }
                
                @Override
                public void onProgress(int finished, int total) {
                    
                }
            });
        }
    }
    
}
