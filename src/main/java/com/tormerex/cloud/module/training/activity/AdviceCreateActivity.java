/*
 * Lets the user write a piece of feedback of at most 200 characters and posts it to
 * TrainingTask/CreateAdvice, together with the type and task id from the launching Intent.
 * onCreate reads the extras and wires up the live character counter and the commit button. The
 * button trims the text and passes it to submitAdvice. That method shows a progress dialog for the
 * life of the request, and on success it toasts the server's reply and closes the screen.
 */
package com.tormerex.cloud.module.training.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.Button;

/**
 * Description 意见反馈
 */
public class AdviceCreateActivity extends BaseActivity {

    private AppCompatEditText contentView;
    private TextView countView;
    private String taskId;
    private int adviceType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_advide_create_layout);
        // A missing "type" extra falls back to 0, and a missing "taskId" leaves the field null,
        // which is passed to params.put unchanged.
        adviceType = getIntent().getIntExtra("type", 0);
        taskId = getIntent().getStringExtra("taskId");
        getHeadBar().setTitleText("提意见");
        contentView =  findViewById(R.id.contentView);
        // The LengthFilter caps the field at 200 characters, so the watcher below never sees a
        // longer text.
        contentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        countView = (TextView) findViewById(R.id.countView);
        contentView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Uses >= because the filter keeps the length from going past 200, so reaching
                // exactly 200 is the case that triggers the warning.
                if (editable.length() >=  200) {
                    ToastUtil.show("输入文字上限是200！");
                }
                countView.setText(editable.toString().length() + "/200");
            }
        });
        // Sets the counter once for the starting text, because the watcher only reacts to later
        // edits; an empty field shows "0/200".
        countView.setText(contentView.getText().length() + "/200");
        ((Button)findViewById(R.id.commitView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it is rejected with a
                // toast, and the trimmed text is what gets submitted.
                String value = contentView.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.show("请输入回复内容");
                    return;
                }
                submitAdvice(value);
            }
        });
    }

    /**
     * 提交意见
     * @param msg 意见
     */
    private void submitAdvice(final String msg) {
        // Starts from the shared session parameters in App.sessionParams and adds the three advice
        // fields on top of them.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", adviceType);
        params.put("taskId", taskId);
        params.put("content", msg);
        HttpUtil.request(this, "TrainingTask/CreateAdvice", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                // handStart shows the dialog and handFinish closes it, so the dialog brackets the
                // request.
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                // The server's result string is used directly as the toast text before the screen
                // is finished.
                ToastUtil.show(result);
                destroyCurrentActivity();
            }
        });
    }
}
