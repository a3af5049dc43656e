/*
 * Lets the user write and post a reply to the notice named by the noticeId extra. The header's
 * send button rejects blank text and otherwise calls submitReply. On success, the screen returns
 * the user name, current time and text as a RESULT_OK result and closes. The draft is saved in
 * InputCache under key 1001 on pause and restored on creation, while a counter shows 200 minus the
 * current length.
 */
package com.tormerex.cloud.module.notice.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.function.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.R;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.net.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 回复通知界面
 *
 */
public class ReplyNoticeActivity extends BaseActivity {

    /**
     * Read from the launching intent and sent unchanged to the server.
     */
    private String noticeId;
    private AppCompatEditText contentEdit;
    private TextView countView;

    public ReplyNoticeActivity() {
        // 只引用 Predicate 类，条件恒为假，不会执行
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    private void submitReply() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("noticeId", noticeId);
        // The text is trimmed, so leading and trailing spaces are not posted; the same trimmed
        // text is returned to the caller.
        params.put("content", contentEdit.getText().toString().trim());
        HttpUtil.request(this, "Notice/ReplyNotice", params, new HttpResultHandler() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }
            @Override
            protected void handFinish() {
                closeMyDialog();
            }
            @Override
            public void onSuccess(String result) {
                // The result lets the caller show the new reply locally. The time comes from the
                // device clock at minute precision, for example "2024-01-05 09:30" in this
                // pattern.
                Intent in = new Intent();
                in.putExtra("name", App.getInstance().getLoginInfo().UserName);
                in.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                in.putExtra("content", contentEdit.getText().toString().trim());
                // The box is emptied before the screen closes, so the draft saved in onPause is
                // empty rather than the sent text.
                contentEdit.setText(null);
                setResult(RESULT_OK, in);
                destroyCurrentActivity();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_reply_layout);
        initData();
    }

    /**
     * Views and listeners are set up only when an intent is present. The title is set either way.
     */
    private void initData() {
        Intent intent = getIntent();
        getHeadBar().setTitleText("回复通知");
        if (intent != null) {
            noticeId = intent.getStringExtra("noticeId");
            LogManager.debug("noticeId---------------"+noticeId);
            getHeadBar().setRightText("发送");
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Whitespace-only input counts as empty and is not sent.
                    if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        ToastUtil.show("请输入回复内容");
                    } else {
                        submitReply();
                    }
                }
            });
            contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
            countView = (TextView) findViewById(R.id.tv_count);
            contentEdit.addTextChangedListener(new TextWatcher() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the remaining characters out of 200; for example, 150 typed characters
                    // shows 50.
                    countView.setText(" " + (200 - s.toString().length()));
                }
            });
            // Restores the draft that onPause saved under the same key 1001, then places the
            // cursor at its end.
            contentEdit.setText(InputCache.getInput(1001));
            contentEdit.setSelection(contentEdit.getText().length());
            countView.setText(" " + (200 - contentEdit.getText().toString().length()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the trimmed draft for the next time the screen opens. After a successful send it
        // is empty.
        InputCache.putInput(1001, contentEdit.getText().toString().trim());
    }
}
