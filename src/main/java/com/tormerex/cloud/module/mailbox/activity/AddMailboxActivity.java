/*
 * Screen for composing a mailbox message. onCreate reads relationType and relationId from the
 * intent, then sets up the head bar and the views. The draft text is restored from InputCache slot
 * 1007 and saved back there on every pause. The head bar's send button checks for content and a
 * network connection, then packs type, content, anonymity, selected images as JSON, mail type and
 * task id into a map. That map goes into a MailboxCreateTask queued on BackgroundTaskManager, and
 * the screen returns the chosen type as RESULT_OK and closes.
 */
package com.tormerex.cloud.module.mailbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.mailbox.task.MailboxCreateTask;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

// 创建总经理信箱界面
public class AddMailboxActivity extends BaseActivity {
    private SwitchCompat anonymousSwitch; // 匿名开关
    private RadioGroup typeGroup; // 选择类型
    private AppCompatEditText contentInput; // 留言输入框
    private LinearLayout picLayout; // 图片父布局
    private ImageView contentPic; // 添加图片的空位
    private TextView countText; // 统计输入文字
    /**
     * Worked out again on each send: 1 for the left radio button, 2 for anything else.
     */
    private int type = 1;
    /**
     * Set again on each send: "2" when the anonymous switch is on, "1" when it is off.
     */
    private String isRealName = "2";

    private SelectPicFragment picFragment; // 选照片

    /**
     * Intent extra, 0 when absent; 1 hides the type choice and forces the right option, and the
     * value is always sent as MailType.
     */
    private int relationType;
    private View typeLayout;
    /**
     * When the extra is missing, String.valueOf turns this into the text "null" in the TaskId
     * parameter.
     */
    private String relationId;
    private int maxLength = 400;

    private void initViews() {
        typeLayout = findViewById(R.id.typeLayout);
        anonymousSwitch = (SwitchCompat) findViewById(R.id.switchCompat);
        typeGroup = (RadioGroup) findViewById(R.id.rg);
        picLayout = (LinearLayout) findViewById(R.id.contentPicLayout);
        contentPic = (ImageView) findViewById(R.id.contentPic);
        countText = (TextView) findViewById(R.id.tv_count);
        contentInput = (AppCompatEditText) findViewById(R.id.et_content);

        picFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.contentPicFragment);
        // Depends on onCreate reading relationType before initViews runs.
        if (relationType == 1) {
            // 隐藏类型选择，固定选中右侧选项
            typeLayout.setVisibility(View.GONE);
            typeGroup.check(R.id.rb_right);
        }
        countText.setText("0/" + maxLength);
        // The length filter caps input at 400, so the watcher's >= test fires exactly when the
        // text reaches the cap, for example a toast with the counter at 400/400.
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        contentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= maxLength) {
                    ToastUtil.show("输入文字上限是" + maxLength + "！");
                }
                countText.setText(s.toString().length() + "/" + maxLength);
            }
        });
        // Setting the cached draft fires the watcher, so the counter matches the restored text at
        // once, and a full 400-character draft shows the limit toast on open.
        contentInput.setText(InputCache.getInput(1007));
        contentInput.setSelection(contentInput.getText().length());
        picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int count, boolean isSelectSourceInited) {
                // The empty placeholder shows only while no picture is selected; the picture strip
                // shows otherwise.
                contentPic.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                picLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
        contentPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picFragment.showPickDialog();
            }
        });
    }

    private void initHeadBar() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("总经理信箱");
        getHeadBar().setRightText("发送");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only content count as empty.
                if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                    ToastUtil.show("您未发表想法，不能提交！");
                    return;
                }
                if (SystemUtil.isNetworkAvailable(AddMailboxActivity.this)) {
                    // No checked button (id -1) also maps to type 2.
                    type = typeGroup.getCheckedRadioButtonId() == R.id.rb_left ? 1 : 2;
                    isRealName = anonymousSwitch.isChecked() ? "2" : "1";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", type + "");
                    params.put("content", contentInput.getText().toString().trim());
                    params.put("isRealName", isRealName);
                    params.put("images", JsonUtils.toJson(picFragment.getSelectedImages()));
                    params.put("MailType", String.valueOf(relationType));
                    params.put("TaskId", String.valueOf(relationId));
                    BackgroundTask task = new MailboxCreateTask("mMailsBox/CreateMailRelase", params);
                    BackgroundTaskManager.addTask(task);
                    // Clearing the input before closing makes the onPause save store an empty
                    // draft, so sent text is not restored next time.
                    contentInput.setText(null);
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    setResult(Activity.RESULT_OK, intent);
                    ToastUtil.show("正在创建总经理信箱");
                    destroyCurrentActivity();
                } else {
                    ToastUtil.show("请检查网络连接");
                }
            }
        });
        getHeadBar().setRightVisible(true);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity_add_mail_box);
        relationType = getIntent().getIntExtra("relationType", 0);
        relationId = getIntent().getStringExtra("relationId");
        // The head bar listener reads contentInput only when clicked, so building it before
        // initViews is fine.
        initHeadBar();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The saved draft is trimmed, so leading and trailing whitespace is lost when it is
        // restored.
        InputCache.putInput(1007, contentInput.getText().toString().trim());
    }
}
