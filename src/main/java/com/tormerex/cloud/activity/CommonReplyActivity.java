/*
 * Generic reply screen: the caller supplies the title and an optional "maxLength" (200 when
 * absent), and the trimmed text comes back under "content" with RESULT_OK. A LengthFilter enforces
 * the limit, while a watcher keeps a "typed/max" counter current and warns on reaching the cap.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

/**
 * 描述 回复
 * */
public class CommonReplyActivity extends BaseActivity {

    private AppCompatEditText replyInput;
    private TextView countView;
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_reply_layout);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Must be read before the LengthFilter below is built, since the filter takes the value
        // once and later changes to the field would not reach it.
        maxLength = intent.getIntExtra("maxLength", 200);
        getHeadBar().setTitleText(title);
        getHeadBar().setRightText("发送");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The trimmed text is both checked and returned, so leading and trailing spaces
                // never reach the caller.
                if (TextUtils.isEmpty(replyInput.getText().toString().trim())) {

                    ToastUtil.show("请输入回复内容");

                } else {

                    Intent intent = new Intent();
                    intent.putExtra("content", replyInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                }
            }
        });
        replyInput = (AppCompatEditText) findViewById(R.id.et_content);
        // Replaces any filters declared in the layout with this single length cap.
        replyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        countView = (TextView) findViewById(R.id.tv_count);
        replyInput.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable editable) {

                // Because the filter blocks input beyond maxLength, this fires when the text
                // reaches exactly the cap, e.g. at 200/200.
                if (editable.length() >= maxLength) {
                    ToastUtil.show("输入文字上限是" + maxLength + "！");
                }
                countView.setText(editable.toString().length() + "/" + maxLength);
            }
        });
        replyInput.setSelection(replyInput.getText().length());
        // Sets the counter once up front because the watcher runs only on later edits; an empty
        // field with the default cap reads 0/200.
        countView.setText(replyInput.getText().length() + "/" + maxLength);
    }
}
