/*
 * Builds the reward-or-penalty form. The user picks recipients and copy recipients through a
 * contacts picker, chooses reward or penalty, and enters an amount, a category, text, images and a
 * system-publish switch. Picker results come back through onActivityResult into the to* and copy*
 * lists, which are shown as summary text and passed back to the picker as the current selection.
 * The radio group keeps type and categoryKind in step and reloads the category list for that kind,
 * and that list feeds the category dialog. Sending checks the network, validates the form,
 * flattens all state into a string map, queues it as an AddRewardOrPunishEvent and closes the
 * screen.
 */
package com.tormerex.cloud.module.wallet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.wallet.GetRapCategoryBean;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.wallet.task.AddRewardOrPunishEvent;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddRewardOrPunishActivity extends BaseActivity implements View.OnClickListener {

    private EditText moneyInputView;
    private View toLayout, copyLayout;
    private TextView moneyView, toView, copyView;
    private Button sendView;
    private RadioGroup radioGroup;
    private EditText inputView;
    //奖励1  惩罚2
    private int type = 1;
    /**
     * Excluded from both contact pickers whenever non-empty; submit overwrites it just before
     * sending.
     */
    private String targetUserId = "";
    private String remark = "";
    private LinearLayout picLayout;
    private ImageView picImage;
    private SelectPicFragment picFragment;
    // isSystemPublish：0否，1是
    private String systemPublishFlag = "0";
    // 抄送人
    private ArrayList<SUser> copyUsers = new ArrayList<>();
    /**
     * Together with copyUsers, copyPositionOrgNodes and copyRoles this is the copy selection,
     * replaced from the picker result for request code 100 and written into the request under the
     * default selection keys.
     */
    private ArrayList<OrgNode> copyOrgNodes = new ArrayList<>();
    private ArrayList<PositionOrgNode> copyPositionOrgNodes = new ArrayList<>();
    private ArrayList<Role> copyRoles = new ArrayList<>();

    /**
     * The recipient selection, filled from the selectUsers extra or from picker result 99 and sent
     * under the client* keys.
     */
    private ArrayList<SUser> toUsers = new ArrayList<>();
    private ArrayList<OrgNode> toOrgNodes = new ArrayList<>();
    private ArrayList<PositionOrgNode> toPositionOrgNodes = new ArrayList<>();
    private ArrayList<Role> toRoles = new ArrayList<>();

    private TextView typeView;//奖惩类别
    private SwitchCompat switchView;

    // 为1时提交传入的category
    private int from;
    private List<GetRapCategoryBean> categories;//奖惩类别列表
    /**
     * Names shown in the category dialog, rebuilt from categoryMap keys on each tap, so their
     * order follows the HashMap rather than the server list.
     */
    private String[] categoryNames;

    private int categoryKind = 0; // 0 奖励  1惩罚
    /**
     * Maps category name to bean; a later category with the same name replaces an earlier one, so
     * the dialog shows each name once.
     */
    private HashMap<String, GetRapCategoryBean> categoryMap = new HashMap<>();
    /**
     * Index into categoryNames of the current pick, -1 meaning none; reset together with
     * categoryId whenever the reward/penalty kind changes.
     */
    private int selectedIndex = -1;
    private String categoryId = "0";// 奖惩类别的ID

    @Override
    protected boolean isModuleMain() {
        return super.isModuleMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_activity_add_reward_or_punish_layout);
        getHeadBar().setTitleText("开奖罚单");
        toView = (TextView) findViewById(R.id.toView);
        toLayout = findViewById(R.id.toLayout);

        // When from is 1, submit sends the category passed in the intent instead of the one picked
        // here.
        from = getIntent().getIntExtra("from", 0);

        // A non-empty selectUsers extra fixes the recipients: the recipient row is disabled, its
        // arrow hidden and the category row removed.
        List<SUser> list = (List<SUser>) getIntent().getSerializableExtra("selectUsers");
        if (list != null && list.size() > 0) {
            toUsers.addAll(list);
            String text = ContactsIntents.describeSelection(toUsers, toOrgNodes, toPositionOrgNodes, toRoles);
            toView.setText(text);
            toLayout.setEnabled(false);
            findViewById(R.id.toArraowView).setVisibility(View.INVISIBLE);
            findViewById(R.id.typeLineView).setVisibility(View.GONE);
            findViewById(R.id.typeLayout).setVisibility(View.GONE);
        }

        copyView = (TextView) findViewById(R.id.copyView);
        copyLayout = findViewById(R.id.copyLayout);
        moneyView = (TextView) findViewById(R.id.moneyView);
        moneyInputView = (EditText) findViewById(R.id.moneyInputView);

        picLayout = ((LinearLayout) findViewById(R.id.picLayout));
        picImage = (ImageView) findViewById(R.id.picView);
        picFragment = ((SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.picFragment));
        // Swaps the add-image placeholder for the image strip once at least one image is selected,
        // and back when the count drops to 0.
        picFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int num, boolean initiative) {
                picImage.setVisibility(num > 0 ? View.GONE : View.VISIBLE);
                picLayout.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            }
        });

        sendView = (Button) findViewById(R.id.sendView);

        // All four views dispatch to onClick, which branches on the view id.
        picImage.setOnClickListener(this);
        sendView.setOnClickListener(this);
        toLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // type (1 reward, 2 penalty) and categoryKind (0 reward, 1 penalty) encode the
                // same choice with different numbers, so both are set together in each case.
                switch (checkedId) {
                    case R.id.rewardRadio:
                        type = 1;
                        moneyView.setText("奖励金额");
                        moneyInputView.setHint("请输入奖励金额");
                        categoryKind = 0;
                        break;
                    case R.id.punishRadio:
                        moneyView.setText("惩罚金额");
                        moneyInputView.setHint("请输入惩罚金额");
                        type = 2;
                        categoryKind = 1;
                        break;
                }
                // A category picked for the other kind no longer applies, so the pick is cleared
                // and the list for the new kind is fetched.
                typeView.setText("请选择");
                selectedIndex = -1;
                categoryId = "0";
                loadCategories(categoryKind);
            }
        });

        moneyInputView.addTextChangedListener(new SimpleTextWatcher() {

            private int i;
            boolean update = false;

            @Override
            public void afterTextChanged(Editable s) {
                update = false;
                try {
                    if (s != null && s.length() > 0) {
                        // Detached while editing so that clearing and appending to s does not call
                        // this method again recursively.
                        moneyInputView.removeTextChangedListener(this);
                        String input = s.toString();
                        String integral;
                        String dot = null;
                        if (input.contains(".")) {
                            int index = input.indexOf(".");
                            integral = input.substring(0, index);
                            dot = input.substring(index + 1);
                        } else {
                            integral = input;
                        }
                        // 去掉整数部分的前导0
                        while (integral.length() > 1 && integral.startsWith("0")) {
                            integral = integral.substring(1);
                            update = true;
                        }
                        try {
                            // An all-digit integer part too long for an int is capped below. Any
                            // other that can't be parsed, such as "" from input ".", counts as 0.
                            // It is written back only if another rule also set update.
                            i = Integer.parseInt(integral);
                        } catch (NumberFormatException e) {
                            i = integral.length() > 0 && TextUtils.isDigitsOnly(integral) ? Integer.MAX_VALUE : 0;
                        }
                        // Example: 2000000 is replaced by 1000000 with a toast naming the limit,
                        // and any decimal part is kept.
                        if (i > 1000000) {
                            update = true;
                            i = 1000000;
                            ToastUtil.show("金额整数部分不能超过1000000");
                        }
                        // 小数最多保留两位
                        if (dot != null && dot.length() > 2) {
                            dot = dot.substring(0, 2);
                            update = true;
                        }
                        // Only when a rule changed something is the text rewritten; ordinary
                        // typing leaves it untouched.
                        if (update) {
                            s.clear();
                            s.append(String.valueOf(i));
                            if (dot != null) {
                                s.append(".");
                                s.append(dot);
                            }
                        }
                        moneyInputView.addTextChangedListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        inputView = (EditText) findViewById(R.id.inputView);
        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows a toast at 280 characters or more; the text itself is not shortened here.
                if (editable.toString().length() >= 280) {
                    ToastUtil.show("字数已达到280字上限，不能再输入了");
                }

            }
        });

        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops scrolling parents from taking the gesture while the finger is on the
                // content field, so the field can scroll its own text; the hold is released on
                // ACTION_UP. Returning false keeps normal EditText touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        switchView = (SwitchCompat) findViewById(R.id.switchView);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Sent as the isSystemPublish string in the request.
                    systemPublishFlag = "1";
                } else {
                    systemPublishFlag = "0";
                }
                LogManager.debug("isSystemPublish" + systemPublishFlag);
            }
        });

        typeView = (TextView) findViewById(R.id.tv_type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // categories is null until the list for the current kind arrives, so a tap before
                // then does nothing.
                if (categories == null)
                    return;
                categoryMap.clear();
                for (int i = 0; i < categories.size(); i++) {
                    categoryMap.put(categories.get(i).getName(), categories.get(i));
                }
                categoryNames = categoryMap.keySet().toArray(new String[categoryMap.size()]);
                DialogBuilderFactory.createBuilder(mContext)
                        .setSingleChoiceItems(categoryNames, selectedIndex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // which is a position in categoryNames; the name is looked
                                        // up in categoryMap to get the bean whose id is later sent
                                        // as category.
                                        selectedIndex = which;
                                        if (categories != null && categories.size() > 0) {
                                            typeView.setText(categoryNames[selectedIndex]);
                                        }
                                        GetRapCategoryBean categoryBean = categoryMap.get(categoryNames[selectedIndex]);
                                        categoryId = categoryBean.getId();
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });
        // Fetches the reward categories at start, since categoryKind begins at 0.
        loadCategories(categoryKind);
    }

    private void submit() {
        // Checks run in this order and stop at the first empty value: recipient text, amount,
        // content. The amount prompt reuses the current label, so it names the reward or penalty
        // amount.
        if (TextUtils.isEmpty(toView.getText().toString())) {
            ToastUtil.show("请选择你要奖罚的人");
            return;
        }

        if (TextUtils.isEmpty(moneyInputView.getText().toString().trim())) {
            ToastUtil.show("请输入" + moneyView.getText().toString());
            return;
        }

        if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
            ToastUtil.show("请输入内容");
            return;
        }

        targetUserId = "00000000-0000-0000-0000-000000000000";
        // Every value is a string; images holds the selected images serialized as JSON.
        Map<String, String> map = new HashMap<>();
        map.put("type", type + "");
        map.put("from", from + "");
        map.put("category", from == 1 ? getIntent().getStringExtra("category") : categoryId);
        map.put("targetUserId", targetUserId);
        map.put("amount", moneyInputView.getText().toString().trim());
        map.put("content", inputView.getText().toString().trim());
        map.put("isSystemPublish", systemPublishFlag);
        String picStr = JsonUtils.toJson(picFragment.getSelectedImages());
        map.put("images", picStr);

        // Copy recipients go under the helper's default keys, and recipients under the client*
        // keys given here.
        ContactsIntents.putDefaultSelectionMap(map, copyUsers, copyOrgNodes, copyPositionOrgNodes, copyRoles);
        ContactsIntents.putSelectionMap(map, "clientIds", toUsers, "clientOrgIds",
                "clientStoreIds", toOrgNodes, "clientPositions", toPositionOrgNodes,
                "clientRoleIds", toRoles);

        // Submission runs through the background task manager, so the screen closes at once
        // without waiting for the server.
        AddRewardOrPunishEvent event = new AddRewardOrPunishEvent("AddRewardOrPunishFragment", map);
        BackgroundTaskManager.addTask(event);
        destroyCurrentActivity();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 99 and 100 are the ones onClick uses for the recipient and copy pickers;
        // each result replaces that selection and its summary text.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99 && data != null) {
                ContactsIntents.readSelection(toUsers, toOrgNodes, toPositionOrgNodes, toRoles, data);
                String text = ContactsIntents.describeSelection(toUsers, toOrgNodes, toPositionOrgNodes, toRoles);
                toView.setText(text);
            } else if (requestCode == 100 && data != null) {
                ContactsIntents.readSelection(copyUsers, copyOrgNodes, copyPositionOrgNodes, copyRoles, data);
                String text = ContactsIntents.describeSelection(copyUsers, copyOrgNodes, copyPositionOrgNodes, copyRoles);
                copyView.setText(text);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        int requestCode = 0;
        if (id == R.id.toLayout) {
            // The logged-in user, and targetUserId when set, are excluded from the picker; the
            // current selection is passed so the picker opens with it.
            ArrayList<String> donts = new ArrayList<>();
            donts.add(App.getInstance().getLoginInfo().Id);

            if (!TextUtils.isEmpty(targetUserId)) {
                donts.add(targetUserId);
            }
            intent = ContactsIntents.createMixChooseIntentWithSubmit(mContext, "选择当事人", donts, toUsers, null, toOrgNodes, null, toPositionOrgNodes, null, toRoles, null, false);
            requestCode = 99;
        } else if (id == R.id.copyLayout) {
            ArrayList<String> donts = new ArrayList<>();
            donts.add(App.getInstance().getLoginInfo().Id);

            if (!TextUtils.isEmpty(targetUserId)) {
                donts.add(targetUserId);
            }
            intent = ContactsIntents.createMixChooseIntentWithSubmit(mContext, "选择抄送人", donts, copyUsers, null, copyOrgNodes, null, copyPositionOrgNodes, null, copyRoles, null, false);
            requestCode = 100;
        } else if (id == R.id.sendView) {
            // Without a network the form stays open and nothing is validated or queued.
            boolean connected = SystemUtil.isNetworkAvailable(mContext);
            if (!connected) {
                ToastUtil.show("请检查网络连接");
                return;
            }
            submit();
        } else if (id == R.id.picView) {
            picFragment.showPickDialog();
        }
        // Only the two picker branches set intent; send and image taps are handled in place.
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 获取奖惩类别
     *
     * @param category 奖罚类别。 0奖励，1惩罚。
     */
    private void loadCategories(final int category) {
        // Only a response for the current kind replaces categories. Nothing is kept from the
        // previous kind.
        categories = null;
        // Requests the list with the session parameters, the kind as category and status 0.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("category", category);
        params.put("status", 0);
        HttpUtil.request(mContext, "Honor/GetRapCategory", params, new ListResponseHandler<GetRapCategoryBean>(GetRapCategoryBean.class) {
            @Override
            public void onSuccess(List<GetRapCategoryBean> data) {
                // Example: switching to penalty before the reward list arrives makes categoryKind
                // 1, so the late response for 0 is dropped and categories stays null until the
                // penalty list arrives.
                if (category != categoryKind) {
                    return;
                }
                categories = data;
                LogManager.warn("GetRapCategory=" + JsonUtils.toDebugJson(categories));
            }
        });
    }
}
