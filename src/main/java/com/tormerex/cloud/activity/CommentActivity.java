/*
 * Shows a single comment box and hands the typed text back to the caller as an activity result.
 * When the launching intent carries an integer "cacheType", the draft is restored from InputCache
 * in onCreate and saved back, trimmed, on every pause, so unsent text survives leaving the screen.
 * The chat checkbox appears only when the caller passes exactly "show" under "isShowStartChat";
 * only then are the chat choice and the creator id copied into the result.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

//评论
public class CommentActivity extends BaseActivity {

    private EditText editView;
    private CheckBox startChatCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_layout);

        getHeadBar().applyCustomTheme(getCustomTheme());

        getHeadBar().setTitleText("发表评论");
        getHeadBar().setRightText("发送");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty and shows a toast, but the text returned
                // on success is the untrimmed original.
                if (editView.getText().toString().trim().length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("content", editView.getText().toString());
                    // Chat extras are added only while the checkbox is visible, so callers that
                    // did not opt in receive only "content".
                    if (startChatCheckBox.getVisibility() == View.VISIBLE) {
                        intent.putExtra("isStartChatUI", startChatCheckBox.isChecked() && startChatCheckBox.getVisibility() == View.VISIBLE ? "toChatUI" : "noToChatUI");

                        intent.putExtra("CreatorId", getIntent().getStringExtra("CreatorId"));
                    }

                    setResult(RESULT_OK, intent);

                    destroyCurrentActivity();
                } else {
                    ToastUtil.show("请输入评论内容");
                }

            }
        });

        editView = (EditText) findViewById(R.id.editView);
        // The cache key is read only when the extra exists, so the fallback 0 is never used as a
        // key here.
        if (getIntent().hasExtra("cacheType")) {
            editView.setText(InputCache.getInput(getIntent().getIntExtra("cacheType", 0)));
            // Puts the cursor after the restored draft instead of at the start.
            editView.setSelection(editView.getText().length());
        }

        editView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Warns on every edit once the length is 200 or more; this watcher does not itself
                // cut the text.
                if (s.length() >= 200) {
                    ToastUtil.show("字数已经达到200上限！");
                }
            }
        });

        //对“聊一聊”UI的一些设置
        setupStartChatCheckBox();
    }

    @Override
    protected void onPause() {

        super.onPause();

        //在页面暂停时缓存输入内容
        if (getIntent().hasExtra("cacheType")) {
            // Guarded by the same extra as the restore in onCreate, so only screens opened with a
            // cache key keep drafts.
            InputCache.putInput(getIntent().getIntExtra("cacheType", 0), editView.getText().toString().trim());
        }
    }

    /**
     * 设置对“聊一聊”UI的一些设置
     */
    private void setupStartChatCheckBox() {
        startChatCheckBox = (CheckBox) findViewById(R.id.cb_startChat);
        // Hidden by default; the early return below leaves it hidden unless the caller opts in.
        startChatCheckBox.setVisibility(View.GONE);

        String isShowStartChatUI = "";
        if (null != getIntent())
            isShowStartChatUI = getIntent().getStringExtra("isShowStartChat");

        // isEmpty covers a missing extra (null), and any value other than "show" also keeps the
        // box hidden.
        if (TextUtils.isEmpty(isShowStartChatUI) || !TextUtils.equals("show", isShowStartChatUI))
            return;

        startChatCheckBox.setVisibility(View.VISIBLE);
    }

}
