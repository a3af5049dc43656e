/*
 * Sends a greeting message to staff, either a birthday greeting (type 1) or a work-anniversary
 * one. Candidates come from an ImportantDayTip passed in the Intent or fetched from the server.
 * Users already pushed and the logged-in user are filtered out, and a name summary is built in
 * `allNames`. A multi-choice dialog fills an Id-to-Name map; the send button posts the content
 * with a comma-joined id list (all candidates if nothing was picked). If the checkbox is ticked, a
 * second request then publishes a summary built from `selectedNames`. `type` is fixed in onCreate
 * and picks which list, map and snow view each step uses; the chosen snow view's sensor is
 * registered in onCreate, paused and resumed with the activity, and unregistered in onDestroy.
 */
package com.tormerex.cloud.activity.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImportantDayTip;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.SnowBirView;
import com.tormerex.cloud.view.SnowEntView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 员工关怀发送祝福页面
 */
public class StaffCareSendHopeActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    private ImageView titleImage;
    private TextView namesView;
    private LinearLayout instantLayout;
    private CheckBox publishCheckBox;
    private Button sendButton;
    private SnowBirView birthdaySnowView;
    private SnowEntView entrySnowView;

    /**
     * Passed to whichever snow view matches `type`; that same view unregisters it in onDestroy.
     */
    private SensorManager sensorManager;

    /**
     * The candidate lists hold the filtered users from collectUsers, while birthdayUsers and
     * entryUsers hold the server's unfiltered lists.
     */
    private List<ImportantDayTip.Users> birthdayCandidates = new ArrayList<>();
    private List<ImportantDayTip.Users> birthdayUsers = new ArrayList<>();
    private List<ImportantDayTip.Users> entryUsers = new ArrayList<>();
    private List<ImportantDayTip.Users> entryCandidates = new ArrayList<>();
    /**
     * Keys are user Ids and values are names. HashMap iteration order is unspecified, so both the
     * displayed names and the sent ids follow hash order, not pick order.
     */
    private HashMap<String, String> selectedBirthdayIds = new HashMap<>();
    private HashMap<String, String> selectedEntryIds = new HashMap<>();
    private ImportantDayTip importantDayTip;
    /**
     * 1 means birthday; in onCreate, onClick and the lifecycle methods, any other value is treated
     * as anniversary, but handleTip only fills anniversary candidates when the value is exactly 2.
     */
    private int type = 0;
    /**
     * The recipient text used in the published post: either a copy of allNames or the list of
     * picked names.
     */
    private StringBuilder selectedNames = new StringBuilder();
    /**
     * Only appended to in the shown code, never cleared.
     */
    private StringBuilder allNames = new StringBuilder();
    private String titlePrefix = "";
    private String hopeContent;
    private String presetContent;

    /**
     * Asks the server for default greeting text for the current type and puts the response string
     * into the editor. Called only when the Intent gave no preset text.
     */
    private void loadHopeContent() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.putInt("type", type);
        HttpUtil.request(this, "mStaffCare/GetImportDayCues", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String content) {
                contentEdit.setText("" + content);
            }
        });
    }

    private void showSelectedNames(HashMap<String, String> selectedMap) {
        Set<String> keySet = selectedMap.keySet();
        // Cleared first so that confirming the dialog again replaces the list instead of adding to
        // it.
        selectedNames.setLength(0);
        int count = 1;
        for (String key : keySet) {
            if (count <= 20) {
                if (count > 1)
                    selectedNames.append(",");
                selectedNames.append(selectedMap.get(key) + "");
            }
            count++;
        }
        // count ends one past the number of entries. For example, with 25 selected, 20 names are
        // listed and the suffix carries 25.
        if (count - 1 > 20) {
            selectedNames.append("等" + (count - 1) + "人");
        }
        namesView.setText(selectedNames);
    }

    /**
     * 从所有候选人里面收集出候选人列表，并初始化到“全部”里面去
     */
    private void collectUsers(List<ImportantDayTip.Users> fromUsers, List<ImportantDayTip.Users> toUsers) {
        // `count` only advances for kept users, so it counts accepted candidates. For example,
        // with three users where one has isPush set and one is the logged-in user, one user is
        // added and allNames gets just that name.
        int count = 1;
        for (ImportantDayTip.Users users : fromUsers) {
            // Skips users whose isPush is true and the user whose Id matches the current login Id.
            if (!users.isPush && !TextUtils.equals(users.Id, App.getInstance().getLoginInfo().Id)) {
                toUsers.add(users);
                if (count <= 20) {
                    if (count > 1)
                        allNames.append(",");
                    allNames.append(users.Name);
                }
                count++;
            }
        }
        // Same cap as showSelectedNames: at most 20 names, then a "等N人" suffix holding the
        // number collected.
        if (count - 1 > 20) {
            allNames.append("等" + (count - 1) + "人");
        }
    }


    /**
     * Fetches the ImportantDayTip when none came with the Intent, fills the candidate list for the
     * current type, and closes the screen if nobody is left to greet.
     */
    private void loadImportantDayUsers() {
        final RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(mContext,
                "mStaffCare/GetImportDayUsers",
                params,
                new ObjectResponseHandler<ImportantDayTip>(ImportantDayTip.class) {

                    // A plain helper called from onSuccess, not an override.
                    public void handleTip(ImportantDayTip object) {
                        // Once this is non-null, the name and send clicks in onClick start
                        // working; until then, both do nothing.
                        importantDayTip = object;
                        birthdayUsers = importantDayTip.BirthdayUsers;
                        entryUsers = importantDayTip.EntrydayUsers;
                        if (type == 1 && birthdayUsers != null && birthdayUsers.size() > 0) {
                            collectUsers(birthdayUsers, birthdayCandidates);
                        }
                        if (type == 2 && entryUsers != null && entryUsers.size() > 0) {
                            collectUsers(entryUsers, entryCandidates);
                        }
                        // onCreate already copied allNames into selectedNames before this response
                        // arrived, when it was still empty, so the copy is redone here with the
                        // collected names.
                        selectedNames.setLength(0);
                        selectedNames.append(allNames);
                        if (type == 1 && birthdayCandidates.size() == 0) {
                            ToastUtil.show("没有可发送祝福的人");
                            // Shows the toast, then closes the activity through a post with a 500
                            // delay.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    destroyCurrentActivity();
                                }
                            }, 500);
                        }
                        if (type == 2 && entryCandidates.size() == 0) {
                            ToastUtil.show("没有可发送祝福的人");
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    destroyCurrentActivity();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onSuccess(ImportantDayTip object) {
                        handleTip(object);
                    }
                });
    }

    /**
     * 生日多选框
     */
    private void showBirthdayUserPicker() {
        // Builds the dialog rows in candidate-list order and pre-checks any row whose Id is
        // already in the map, so earlier picks stay ticked when the dialog is reopened.
        int count = birthdayCandidates.size();
        String[] items = new String[count];
        boolean[] checkedItems = new boolean[count];
        for (int i = 0; i < birthdayCandidates.size(); i++) {
            items[i] = birthdayCandidates.get(i).Name;
            checkedItems[i] = selectedBirthdayIds.containsKey(birthdayCandidates.get(i).Id);
        }
        DialogBuilderFactory.createBuilder(this)
                .setTitle("选择人")
                .setMultiChoiceItems(items, checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                // Each tick or untick changes the map at once. The dialog cannot
                                // be cancelled and has only a confirm button, so the changes are
                                // always kept.
                                if (isChecked) {
                                    if (!selectedBirthdayIds.containsKey(birthdayCandidates.get(which).Id))
                                        selectedBirthdayIds.put(birthdayCandidates.get(which).Id, birthdayCandidates.get(which).Name);
                                } else {
                                    selectedBirthdayIds.remove(birthdayCandidates.get(which).Id);
                                }
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击确定按钮
                        if (!selectedBirthdayIds.isEmpty()) {
                            showSelectedNames(selectedBirthdayIds);
                        } else {
                            namesView.setText("当月生日所有人");
                            selectedNames.setLength(0);
                            selectedNames.append(allNames);
                        }
                    }
                }).setCancelable(false).show();
    }


    /**
     * 入职周年多选框
     */
    private void showEntryUserPicker() {
        // Same flow as the birthday picker, but it works on the anniversary candidates and
        // selectedEntryIds.
        int count = entryCandidates.size();
        String[] items = new String[count];
        boolean[] checkedItems = new boolean[count];
        for (int i = 0; i < entryCandidates.size(); i++) {
            items[i] = entryCandidates.get(i).Name;
            checkedItems[i] = selectedEntryIds.containsKey(entryCandidates.get(i).Id);
        }
        DialogBuilderFactory.createBuilder(this)
                .setTitle("选择人")
                .setMultiChoiceItems(items, checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                if (isChecked) {
                                    if (!selectedEntryIds.containsKey(entryCandidates.get(which).Id))
                                        selectedEntryIds.put(entryCandidates.get(which).Id, entryCandidates.get(which).Name);
                                } else {
                                    selectedEntryIds.remove(entryCandidates.get(which).Id);
                                }
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击确定按钮
                        if (!selectedEntryIds.isEmpty()) {
                            showSelectedNames(selectedEntryIds);
                        } else {
                            namesView.setText("入职周年所有人");
                            selectedNames.setLength(0);
                            selectedNames.append(allNames);
                        }
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // tv_more is namesView, so tapping the recipient label opens the picker for the
            // current type.
            case R.id.tv_more:
                // Without a tip from the Intent or the server response, the tap is ignored.
                if (importantDayTip != null) {
                    if (type == 1) {
                        showBirthdayUserPicker();
                    } else {
                        showEntryUserPicker();
                    }
                }
                break;
            case R.id.bt_send:
                if (importantDayTip != null) {
                    // Trimmed, so content made only of whitespace counts as empty and is rejected
                    // with a toast.
                    hopeContent = contentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(hopeContent)) {
                        ToastUtil.show("请输入祝福内容");
                        return;
                    }
                    // `params` drives the push request and `publishParams` the optional publish
                    // request. Both carry the content and type, but only `params` gets toUserIds,
                    // and the publish content is replaced later.
                    final RequestParams params = new RequestParams(App.sessionParams);
                    final RequestParams publishParams = new RequestParams(App.sessionParams);
                    params.put("content", hopeContent);
                    publishParams.put("content", hopeContent);
                    params.putInt("type", type);
                    publishParams.putInt("type", type);
                    LogManager.debug("type" + type);
                    if (type == 1) {
                        //生日
                        StringBuilder toUserIds = new StringBuilder();
                        if (!selectedBirthdayIds.isEmpty()) {
                            for (String key : selectedBirthdayIds.keySet()) {
                                toUserIds.append(key + ",");
                            }
                        } else {
                            // Nothing picked means the greeting goes to every filtered candidate.
                            for (ImportantDayTip.Users user : birthdayCandidates) {
                                toUserIds.append(user.Id + ",");
                            }
                        }
                        params.put("toUserIds", toUserIds.toString());
                        LogManager.debug("toUserIds" + toUserIds);
                    } else {
                        //入职周年
                        StringBuilder toUserIds = new StringBuilder();
                        if (!selectedEntryIds.isEmpty()) {
                            for (String key : selectedEntryIds.keySet()) {
                                toUserIds.append(key + ",");
                            }
                        } else {
                            for (ImportantDayTip.Users user : entryCandidates) {
                                toUserIds.append(user.Id + ",");
                            }
                            // Only the anniversary branch resets the label here when sending to
                            // everyone.
                            namesView.setText("入职周年所有人");
                        }
                        params.put("toUserIds", toUserIds.toString());
                        LogManager.debug("toUserIds" + toUserIds);
                    }
                    LogManager.debug("content" + hopeContent);
                    LogManager.debug("names" + namesView);
                    // The start and finish hooks show and close the progress dialog around the
                    // request.
                    HttpUtil.request(this, "mStaffCare/PushMessageByImportDayUser", params, new HttpResultHandler() {
                        @Override
                        protected void handStart() {
                            showMyDialog();
                        }

                        @Override
                        protected void handFinish() {
                            closeMyDialog();
                        }

                        @Override
                        public void onSuccess(String s) {
                            ToastUtil.show("发送成功");
                            Intent intent = new Intent();
                            // The caller receives RESULT_OK with refresh=true as soon as the push
                            // succeeds, whether or not the publish step follows.
                            intent.putExtra("refresh", true);
                            setResult(RESULT_OK, intent);
                            // When ticked, a second request publishes a summary. For example, with
                            // selectedNames "A,B" and the birthday prefix, the content becomes
                            // "我给A,B发送了生日祝福" plus a newline, "祝福语:" and the greeting.
                            if (publishCheckBox.isChecked()) {
                                LogManager.debug("checked");
                                String content = "我给" + selectedNames.toString() + "发送了" + titlePrefix
                                        + "\n祝福语:" + hopeContent;
                                publishParams.put("content", content);
                                // The publish request also sends btype set to 0, along with the
                                // content and type copied earlier.
                                publishParams.putInt("btype", 0);
                                HttpUtil.request(StaffCareSendHopeActivity.this, "mSystemPublish/CreateSystemPublishRelase", publishParams, new HttpResultHandler() {
                                    @Override
                                    protected void handStart() {
                                        showMyDialog();
                                    }

                                    @Override
                                    protected void handFinish() {
                                        closeMyDialog();
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        // Stores true under the "un_read_system" key through the
                                        // application instance, then closes the screen. The screen
                                        // closes only on publish success; otherwise it stays open.
                                        BaseApplication.getInstance().putBoolean(true, "un_read_system",true);
                                        destroyCurrentActivity();
                                    }
                                });
                            } else {
                                LogManager.debug("no------checked");
                                destroyCurrentActivity();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: views are bound first, then the Intent extras set `type`, then the
     * type-specific setup fills the candidates, and only after that are allNames copied and
     * listeners attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_hope);
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        contentEdit = (EditText) findViewById(R.id.et_content);
        InputFilter[] filters = {new MaxLengthInputFilter(201, "字数已达到200字上限，不能再输入了")};
        contentEdit.setFilters(filters);
        titleImage = (ImageView) findViewById(R.id.iv_title);
        namesView = (TextView) findViewById(R.id.tv_more);
        instantLayout = (LinearLayout) findViewById(R.id.ll_instant);
        publishCheckBox = (CheckBox) findViewById(R.id.cb_publish);
        sendButton = (Button) findViewById(R.id.bt_send);
        birthdaySnowView = (SnowBirView) findViewById(R.id.showView1);
        entrySnowView = (SnowEntView) findViewById(R.id.showView2);
        // Both snow views start hidden; only the one matching `type` is made visible and given the
        // sensor.
        birthdaySnowView.setVisibility(View.GONE);
        entrySnowView.setVisibility(View.GONE);
        Intent intent = getIntent();
        importantDayTip = (ImportantDayTip) intent.getSerializableExtra("importantDayTip");
        // Defaults to 1 (birthday) when the extra is missing.
        type = intent.getIntExtra("type", 1);
        presetContent = intent.getStringExtra("hopecontent");
        // Hides instantLayout when no tip was passed and the logged-in user's UserType is not 1.
        if (importantDayTip == null && App.getInstance().getLoginInfo().UserType != 1) {
            instantLayout.setVisibility(View.GONE);
        }
        if (type == 1) {
            titlePrefix = "生日祝福";
            birthdaySnowView.registerSensor(sensorManager);
            birthdaySnowView.setNumSnows(3);
            birthdaySnowView.setVisibility(View.VISIBLE);
            getHeadBar().setTitleText("发送生日祝福");
            namesView.setText("当月生日所有人");
            titleImage.setBackgroundResource(R.drawable.care_title_bir);
            // With no tip from the Intent, the candidates arrive later from the server; otherwise
            // they are collected here from the passed object.
            if (importantDayTip == null)
                // 加载生日人员
                loadImportantDayUsers();
            else {
                birthdayUsers = importantDayTip.BirthdayUsers;
                collectUsers(birthdayUsers, birthdayCandidates);
                LogManager.debug("经过处理的" + birthdayCandidates.size());
                LogManager.debug("进来的" + birthdayUsers.size());
            }
        } else {
            titlePrefix = "入职周年祝福";
            entrySnowView.registerSensor(sensorManager);
            entrySnowView.setNumSnows(3);
            entrySnowView.setVisibility(View.VISIBLE);
            getHeadBar().setTitleText("发送入职周年祝福");
            namesView.setText("入职周年所有人");
            titleImage.setBackgroundResource(R.drawable.care_title_ent);
            if (importantDayTip == null) {
                // 加载入职周年人员
                loadImportantDayUsers();
            } else {
                entryUsers = importantDayTip.EntrydayUsers;
                collectUsers(entryUsers, entryCandidates);
                LogManager.debug("进来的" + entryUsers.size());
                LogManager.debug("经过处理的" + entryCandidates.size());
            }
        }
        namesView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // When the candidates were collected synchronously, this fills selectedNames with the full
        // summary; in the server path, allNames is still empty here and handleTip redoes the copy.
        selectedNames.append(allNames);
        // isEmpty is true for both null and "", so a missing extra also triggers the server
        // request.
        if (TextUtils.isEmpty(presetContent))
            loadHopeContent();
        else {
            contentEdit.setText(presetContent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `type` does not change after onCreate, so this unregisters the same view that registered
        // the sensor there.
        if (type == 1) {
            birthdaySnowView.unregisterSensor(sensorManager);
        } else {
            entrySnowView.unregisterSensor(sensorManager);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only the snow view that is in use for this type.
        if (type == 1) {
            birthdaySnowView.pause();
        } else {
            entrySnowView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the same view that onPause paused.
        if (type == 1) {
            birthdaySnowView.resume();
        } else {
            entrySnowView.resume();
        }
    }


}
