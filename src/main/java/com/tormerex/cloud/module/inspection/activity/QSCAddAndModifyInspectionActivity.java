/*
 * Builds or edits an inspection template in one of four modes, read from the "ModifyType" extra:
 * "add", "modify", "use" and "preview". The name, inspectors, copy recipients, check points, pass
 * and excellent scores and honor settings are gathered through dialogs and through child screens
 * started for a result, and onActivityResult writes each result back into fields and views. In add
 * mode each change is also written to draft keys in BaseApplication storage; onCreate offers to
 * restore them, and the handler's message 2 clears them. CheckPointAdapter shows the shared
 * checkPoints list in a draggable two-column grid that ends with an add tile, and
 * refreshTotalScore keeps fullScore equal to the sum of all item scores. Save validates the input
 * and then calls createTemplate, updateTemplate or submitInspection; on success each one
 * broadcasts, sets RESULT_OK and closes the screen.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.inspection.PostPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPointItem;
import com.tormerex.cloud.bean.inspection.QSCTemplateManageDetail;
import com.tormerex.cloud.bean.inspection.UserHead;
import com.tormerex.cloud.module.honor.activity.HonorChooseActivity;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.drag.DragRecyclerAdapter;
import com.tormerex.cloud.view.drag.DragRecyclerView;
import com.tormerex.cloud.view.drag.DragViewHolder;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QSCAddAndModifyInspectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by issuedType: index 0 issues across the whole store, and index 1 issues by
     * position. Index 1 is the only value that shows positionLayout and that makes validateInput
     * require selectedPosition when auto-issue is on.
     */
    private static final String[] ISSUED_TYPES = {"全门店颁发", "按岗位颁发"};

    private EmptyView emptyView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private Button previewButton,saveButton;
    private LinearLayout selectModeLayout;
    private TextView nameView;
    private TextView inspectionPersonView;
    private TextView copyPersonView;
    private DragRecyclerView dragRecyclerView;
    private CheckPointAdapter checkPointAdapter;
    private TextView fullScoreView;
    private TextView passScoreView;

    private RadioGroup classGroup;
    private LinearLayout frequencyLayout;
    private RadioGroup frequencyGroup;
    private LinearLayout wayLayout;
    private RadioGroup wayGroup;
    private LinearLayout moreLayout;
    private TextView tipView;
    private LinearLayout positionLayout;
    private TextView excellentScoreView;
    private TextView issuedTypeView;
    private TextView positionView;
    private TextView honorNameView;
    private SwitchCompat autoIssueSwitch;

    /**
     * Every CheckPointHolder that has been bound is added here, so the head bar's right button and
     * onDragStarted can toggle remove icons on all of them at once. Because it is a HashSet,
     * rebinding a recycled holder adds nothing new.
     */
    private Set<CheckPointHolder> checkPointHolders = new HashSet<>();

    /**
     * These three flags mirror the radio groups. Save turns them into type, frequency and
     * scoreType only after validation passes; for example, inStore true gives type 2 and false
     * gives type 1.
     */
    private boolean inStore = true;
    private boolean dayFrequency = true;
    private boolean goodScoreType = true;//true 为好中差标准，false为评分标准
    /**
     * Id lists rebuilt from inspectionUsers and copyUsers by collectUserIds just before they are
     * sent or passed on. Results 320 to 350 clear them so stale ids are not reused.
     */
    private ArrayList<String> inspectionUserIds = new ArrayList<>();
    private ArrayList<String> copyUserIds = new ArrayList<>();
    //巡检人与抄送人用来传值，其它情况使用Userhead
    private ArrayList<UserHead> inspectionUsers = new ArrayList<>();
    private ArrayList<UserHead> copyUsers = new ArrayList<>();
    /**
     * The adapter receives this same list object in setCheckPoints, so any change here followed by
     * notifyDataSetChanged shows in the grid. Its order is the order that updateTemplate sends as
     * pointIds.
     */
    private ArrayList<QSCInspectionCheckPoint> checkPoints = new ArrayList<>();

    private String modifyType;
    /**
     * Set only by bindDetail after a successful load. updateTemplate reads its TemplateId, so a
     * modify-mode save depends on the detail having loaded first.
     */
    private QSCTemplateManageDetail templateDetail;
    private String templateName;
    /**
     * Never entered by the user; refreshTotalScore recomputes it as the sum of every item's Score
     * across all check points.
     */
    private int fullScore;
    /**
     * Both scores are kept as digit strings from the score dialog. An empty or null excellentScore
     * means "not set" and is sent as "0".
     */
    private String passScore;
    private String excellentScore;
    private String honorId;
    private int type;
    private int scoreType;//巡检区域分类（1:好中差，2：评分）
    private int frequency;//巡检频率（1：日、2：月）
    //修改和使用模板时
    private String templateId;
    private int freedom;// 1排班，2安排
    /**
     * Falls back to -1 when the extra is absent. It is read only when building isHideUser in
     * loadTemplateDetail.
     */
    private int tiPtype; //默认 -1
    private int issuedType;
    private Position selectedPosition;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_qsc_add_or_modify_inspection);
        Intent intent = getIntent();
        // The mode string decides titles, which rows are editable, what save does and whether
        // draft keys are written.
        modifyType = intent.getStringExtra("ModifyType");
        templateId = intent.getStringExtra("Id");
        tiPtype = intent.getIntExtra("tiPtype", -1);
        // A value of 2 blocks choosing inspectors in onClick; a missing extra gives 1.
        freedom = intent.getIntExtra("Freedom", 1);
        LogManager.debug("tiPtype          "+tiPtype);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including each return from a child screen, so the form jumps back
        // to the top.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Opens a numeric input dialog for the pass score (kind 0) or the excellent score (kind 1),
     * prefilled with the current value. Confirmed text is stored as typed and shown in the
     * matching label. Range checks against fullScore are left to validateInput. In add mode, only
     * the pass score is also saved as a draft key.
     */
    private void showScoreDialog(final int kind) { // 0 表示 达标分 1 表示 优秀 分
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.core_alert_edit_layout, null);
        final EditText inputView = (EditText) view.findViewById(R.id.editView);
        inputView.setFilters(new InputFilter[]{new MaxLengthInputFilter(6, "达标分最多输入5位")});
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputView.setHint("请设置达标分");
        inputView.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                // Each pass strips one leading zero inside a posted Runnable, outside the running
                // afterTextChanged call. The text is rechecked there because it may have changed.
                // Changing the text fires the watcher again, so "007" becomes "07" and then "7",
                // while a lone "0" stays.
                if (str.startsWith("0") && str.length() > 1) {
                    inputView.post(new Runnable() {

                        @Override
                        public void run() {
                            String str = inputView.getText().toString().trim();
                            if (str.startsWith("0") && str.length() > 1) {
                                inputView.setText(str.subSequence(1, str.length()));
                                // The new text is one character shorter than str, so length - 1
                                // puts the cursor at its end.
                                inputView.setSelection(str.length() - 1);
                            }
                        }
                    });
                }
            }
        });
        String defaultValue = null;
        if(kind == 0){defaultValue=passScore;}else{defaultValue=excellentScore;}
        if (!TextUtils.isEmpty(defaultValue)) {
            inputView.setText(defaultValue);
            inputView.setSelection(defaultValue.length());
        }
        // The positive button is given a null listener and re-wired after show. That way, pressing
        // it with empty input leaves the dialog open; only non-empty text saves and dismisses.
        final AlertDialog dialog = DialogBuilderFactory.createBuilder(this).setTitle(kind == 0 ? "设置达标分" : "设置优秀分").setView(view).setCancelable(true).setPositiveButton("确定", null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if(kind == 0){passScore = text;passScoreView.setText(new StringBuilder().append("达标分：").append(passScore).append("分").toString());}else{excellentScore = text;excellentScoreView.setText(new StringBuilder().append(excellentScore).append("分").toString());}
                    if (kind == 0 && TextUtils.equals(modifyType, "add")) {
                        // Writing the hasHistory flag together with the value lets onCreate offer
                        // this pass score back on the next add session.
                        BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_passScore", passScore);
                        BaseApplication.getInstance().putBoolean(App.getInstance().getLoginInfo().Id+"qsc_addInspection_hasHistory", true);
                    }
                    // The keyboard is hidden before dismissing so it does not stay up over the
                    // form.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Looks up the views, wires the radio groups and click listeners, and applies mode-specific
     * titles and visibility. In add mode it starts with an empty list; in the other modes it loads
     * the template from the server.
     */
    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        scrollView = (ScrollView) findViewById(R.id.sc_all);
        contentLayout = (LinearLayout) findViewById(R.id.ll_all);

        getHeadBar().setRightText("取消");

        // Hidden until a drag starts. It then acts as the button that leaves delete mode.
        getHeadBar().setRightVisible(false);

        // Leaves delete mode by hiding this button and the remove icon on every tracked holder.
        // Holders bound later follow the head bar state in bind.
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHeadBar().setRightVisible(false);
                Iterator<CheckPointHolder> iterator = checkPointHolders.iterator();
                LogManager.debug("iterator---------"+checkPointHolders.size());
                while (iterator.hasNext()){
                    CheckPointHolder next = iterator.next();
                    next.setDeleteVisible(false);
                }
            }
        });

        previewButton = (Button) findViewById(R.id.btn_preview);
        saveButton = (Button) findViewById(R.id.btn_save);
        selectModeLayout = (LinearLayout) findViewById(R.id.ll_select_mode);


        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.rl_inspection_name);
        RelativeLayout personLayout = (RelativeLayout) findViewById(R.id.rl_inspection_person);
        RelativeLayout copyPersonLayout = (RelativeLayout) findViewById(R.id.rl_copy_person);

        nameView = (TextView) findViewById(R.id.tv_inspection_name);
        View iv_right1 = findViewById(R.id.iv_right1);
        View iv_right2 = findViewById(R.id.iv_right2);
        View iv_right3 = findViewById(R.id.iv_right3);
        inspectionPersonView = (TextView) findViewById(R.id.tv_inspection_person);
        copyPersonView = (TextView) findViewById(R.id.tv_copy_person);


        dragRecyclerView = (DragRecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager gridManager = new GridLayoutManager(mContext, 2);
        dragRecyclerView.setLayoutManager(gridManager);

        LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
        fullScoreView = (TextView) findViewById(R.id.tv_full_score);
        passScoreView = (TextView) findViewById(R.id.tv_pass_score);
        View iv_right4 = findViewById(R.id.iv_right4);

        //更多设置
        selectModeLayout = (LinearLayout) findViewById(R.id.ll_select_mode);
        classGroup = (RadioGroup) findViewById(R.id.rg_class);
        frequencyLayout = (LinearLayout) findViewById(R.id.ll_frequency);
        frequencyGroup = (RadioGroup) findViewById(R.id.rg_frequency);
        wayLayout = (LinearLayout) findViewById(R.id.ll_way);
        wayGroup = (RadioGroup) findViewById(R.id.rg_way);
        View iv_right5 = findViewById(R.id.iv_right5);//更多设置的iv
        View iv_right6 = findViewById(R.id.iv_right6);
        View iv_right7 = findViewById(R.id.iv_right7);
        View iv_right8 = findViewById(R.id.iv_right8);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        tipView = (TextView) findViewById(R.id.tipView);

        positionLayout = (LinearLayout) findViewById(R.id.ll_position);
        excellentScoreView = (TextView) findViewById(R.id.et_excellent_score);
        issuedTypeView = (TextView) findViewById(R.id.tv_type_name);
        positionView = (TextView) findViewById(R.id.tv_position_name);
        honorNameView = (TextView) findViewById(R.id.tv_honor_name);
        autoIssueSwitch = (SwitchCompat) findViewById(R.id.sw_auto);

        //更多设置点击
        classGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rb_in_store) {
                    inStore = true;
                } else if(group.getCheckedRadioButtonId()==R.id.rb_liansuo_store){
                    inStore = false;
                } else {
                    return;
                }
            }
        });
        frequencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rb_day) {
                    dayFrequency = true;
                } else if(group.getCheckedRadioButtonId()==R.id.rb_month){
                    dayFrequency = false;
                } else {
                    return;
                }
            }
        });
        wayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rb_good) {
                    goodScoreType = true;
                } else if(group.getCheckedRadioButtonId()==R.id.rb_score){
                    goodScoreType = false;
                } else {
                    return;
                }
            }
        });
        // Only the four known mode strings are handled. Any other value keeps the layout's default
        // visibility and still reaches the load branch below.
        if (TextUtils.equals("add", modifyType)) {
            getHeadBar().setTitleText("新增巡检路径");
            saveButton.setText("保存");
            // The prompt cannot be dismissed by touching outside it, so the user must choose.
            // Confirm restores the draft into the form; cancel queues message 2, which wipes every
            // draft key.
            if (BaseApplication.getInstance().getBoolean2(App.getInstance().getLoginInfo().Id+"qsc_addInspection_hasHistory", false)) {
                final AlertDialog dialog = DialogBuilderFactory.createBuilder(this).setMessage("你有已修改的模板，是否继续修改").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreDraft();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(2);
                        dialog.dismiss();
                    }
                }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            // Select mode is offered only to a multi-tenant login that is not in a store. All
            // other modes hide it.
            if (App.getInstance().getLoginInfo().IsMultiTenant()&&App.getInstance().getLoginInfo().isNotInStore()) {
                selectModeLayout.setVisibility(View.VISIBLE);
            }else{
                selectModeLayout.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals("modify", modifyType)) {
            getHeadBar().setTitleText("编辑模板");
            saveButton.setText("保存");
            selectModeLayout.setVisibility(View.GONE);
            frequencyLayout.setVisibility(View.GONE);
            wayLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        } else if (TextUtils.equals("use", modifyType)) {
            getHeadBar().setTitleText("使用模板");
            saveButton.setText("我要巡检");
            tipView.setVisibility(View.GONE);
            frequencyLayout.setVisibility(View.GONE);
            selectModeLayout.setVisibility(View.GONE);
            wayLayout.setVisibility(View.GONE);
            iv_right1.setVisibility(View.INVISIBLE);
            iv_right2.setVisibility(View.INVISIBLE);
            iv_right3.setVisibility(View.INVISIBLE);
            iv_right4.setVisibility(View.INVISIBLE);
            iv_right5.setVisibility(View.INVISIBLE);
            iv_right6.setVisibility(View.INVISIBLE);
            iv_right7.setVisibility(View.INVISIBLE);
            iv_right8.setVisibility(View.INVISIBLE);
            copyPersonView.setHint(null);
            inspectionPersonView.setHint(null);
        } else if(TextUtils.equals("preview", modifyType)){
            getHeadBar().setTitleText("查看模板");
            saveButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            frequencyLayout.setVisibility(View.GONE);
            selectModeLayout.setVisibility(View.GONE);
            wayLayout.setVisibility(View.GONE);
            iv_right1.setVisibility(View.INVISIBLE);
            iv_right2.setVisibility(View.INVISIBLE);
            iv_right3.setVisibility(View.INVISIBLE);
            iv_right4.setVisibility(View.INVISIBLE);
            iv_right5.setVisibility(View.INVISIBLE);
            iv_right6.setVisibility(View.INVISIBLE);
            iv_right7.setVisibility(View.INVISIBLE);
            iv_right8.setVisibility(View.INVISIBLE);
        }
        nameLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        copyPersonLayout.setOnClickListener(this);
        previewButton.setOnClickListener(this);//预览
        saveButton.setOnClickListener(this);
        excellentScoreView.setOnClickListener(this);
        positionView.setOnClickListener(this);
        issuedTypeView.setOnClickListener(this);
        honorNameView.setOnClickListener(this);
        // Add mode passes the empty field list to setCheckPoints, which builds the adapter so only
        // the add tile shows. Other modes build it once the server detail arrives.
        if (TextUtils.equals(modifyType, "add")) {//新增加载默认数据，否则从服务器获取
            moreLayout.setVisibility(View.VISIBLE);
            setCheckPoints(checkPoints);
        }else{
            loadTemplateDetail();
        }
    }

    /**
     * Reads back the draft keys written in onActivityResult and the pass score dialog. Each key
     * starts with the current user's Id, so drafts never cross accounts. Empty values leave the
     * matching view untouched.
     */
    private void restoreDraft() {
        templateName = BaseApplication.getInstance().getString3(App.getInstance().getLoginInfo().Id+"qsc_addInspection_name");
        String cacheInspectionUsers = BaseApplication.getInstance().getString3(App.getInstance().getLoginInfo().Id+"qsc_addInspection_inspectionUsers");
        String cacheCopyUsers = BaseApplication.getInstance().getString3(App.getInstance().getLoginInfo().Id+"qsc_addInspection_copyUsers");
        passScore = BaseApplication.getInstance().getString3(App.getInstance().getLoginInfo().Id+"qsc_addInspection_passScore");
        String cachePointList = BaseApplication.getInstance().getString3(App.getInstance().getLoginInfo().Id+"qsc_addInspection_pointList");
        if (!TextUtils.isEmpty(templateName)) {
            nameView.setText(templateName);
        }
        if (!TextUtils.isEmpty(passScore)) {
            passScoreView.setText("达标分：" + passScore + "分");
        }

        if (!TextUtils.isEmpty(cacheInspectionUsers)) {
            ArrayList<UserHead> inspectionUsers = JsonUtils.toArray(cacheInspectionUsers, UserHead.class);
            this.inspectionUsers.addAll(inspectionUsers);
            inspectionPersonView.setText("已选" + this.inspectionUsers.size() + "人");
        }

        if (!TextUtils.isEmpty(cacheCopyUsers)) {
            ArrayList<UserHead> copyUsers = JsonUtils.toArray(cacheCopyUsers, UserHead.class);
            this.copyUsers.addAll(copyUsers);
            copyPersonView.setText("已选" + this.copyUsers.size() + "人");
        }

        if (!TextUtils.isEmpty(cachePointList)) {
            ArrayList<QSCInspectionCheckPoint> cachePoints = JsonUtils.toArray(cachePointList, QSCInspectionCheckPoint.class);
            setCheckPoints(cachePoints);
        }
    }

    /**
     * Used only in modify mode, where check points live on the server. operate 2 creates a point:
     * the Id is blanked before sending, and the "Id" field of the JSON reply is assigned before
     * the point is appended. operate 1 updates a point: Name and Items are copied into each entry
     * with the same Id. The local list changes only after the server succeeds.
     */
    private void saveCheckPoint(final int operate, final QSCInspectionCheckPoint point) {
        RequestParams params = new RequestParams(App.sessionParams);
        if(operate == 2){//新增
            point.Id="";
        }
        params.put("id", point.Id);
        params.put("name", point.Name);
        params.put("templateId", templateId);
        params.put("items", JsonUtils.toJson(point.Items));
        params.putInt("qsc", 1);
        LogManager.warn("XYZ:addOrUpdatePoint  requestParams="+params.toString());
        HttpUtil.request(this, "Inspection/CreateOrUpdatePoint", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(String result) {
                if(operate == 2) {//添加
                    ToastUtil.show("添加成功");
                    try {
                        JSONObject jo = new JSONObject(result);
                        // optString returns an empty string when the reply has no "Id", so the
                        // point is still appended. A JSONException skips appending and refreshing.
                        point.Id = jo.optString("Id");
                        checkPoints.add(point);
                        refreshTotalScore();
                        checkPointAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(operate == 1){//修改
                    ToastUtil.show("修改成功");
                    for (int i = 0; i < checkPoints.size(); i++) {//更新集合中的数据
                        if (TextUtils.equals(point.Id, checkPoints.get(i).Id)) {
                            checkPoints.get(i).Name = point.Name;
                            checkPoints.get(i).Items = point.Items;
                        }
                    }
                    refreshTotalScore();
                    checkPointAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Deletes a server-side point by Id, then removes that same object from checkPoints and
     * refreshes the score and grid. A failed request leaves the list unchanged.
     */
    private void deleteCheckPoint(final QSCInspectionCheckPoint point) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("pointId", point.Id);
        params.putInt("qsc", 1);
        HttpUtil.request(this, "Inspection/DeletePoint", params, new HttpResultHandler() {
            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("删除巡检点成功");
                checkPoints.remove(point);
                // The score and grid refresh runs 100 ms later through the handler, and
                // runOnUiThread places it on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshTotalScore();
                                checkPointAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                },100);
            }
        });
    }

    /**
     * Copies the given list into this.checkPoints by clearing first and then adding. Passing
     * this.checkPoints itself therefore empties it. It recomputes fullScore and creates the
     * adapter only on the first call; later calls only notify. Dragging is enabled only outside
     * use and preview.
     */
    private void setCheckPoints(List<QSCInspectionCheckPoint> checkPoints) {
        this.checkPoints.clear();
        this.checkPoints.addAll(checkPoints);
        refreshTotalScore();
        if (checkPointAdapter == null) {
            checkPointAdapter = new CheckPointAdapter(this.checkPoints);
            dragRecyclerView.attachAdapter(checkPointAdapter, !TextUtils.equals("use", modifyType)&&!TextUtils.equals("preview", modifyType));
            checkPointAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, Object tag) {
                    QSCInspectionCheckPoint cp = (QSCInspectionCheckPoint)tag;
                    if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType)){
                        if(cp!=null){
                            Intent intent = new Intent(mContext, QSCPreViewTheInspectionTemplateActivity.class);
                            intent.putExtra("title", templateName);
                            intent.putParcelableArrayListExtra("pointList", QSCAddAndModifyInspectionActivity.this.checkPoints);
                            jumpToActivity(intent);
                        }
                        return;
                    }
                    // In editable modes, an existing point opens the detail screen under request
                    // 1, and the add tile opens it under request 2 with operate 2.
                    // onActivityResult tells the two apart by these codes.
                    Intent intent = new Intent(QSCAddAndModifyInspectionActivity.this,QSCInspectionCheckPointDetailActivity.class);
                    intent.putExtra("checkPoint", cp);
                    intent.putExtra("ModifyType", modifyType);
                    if(cp != null){
                        intent.putExtra("activityName", "QSCAddAndModifyInspectionActivity1"+templateId);
                        jumpToActivityForResult(intent,1);
                    }else {
                        intent.putExtra("activityName", "QSCAddAndModifyInspectionActivity2"+templateId);
                        intent.putExtra("operate", 2);
                        jumpToActivityForResult(intent,2);
                    }
                }
            });
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType)){

            }else {
                // Removal is wired only in editable modes. In use and preview, remove clicks find
                // no listener and do nothing.
                checkPointAdapter.setItemRemoveListener(new ItemRemoveListener() {
                    @Override
                    public void onItemRemove(View v, Object tag) {
                        final QSCInspectionCheckPoint cp = (QSCInspectionCheckPoint) tag;
                        if (cp != null) {
                            // In modify mode a point with a server Id is deleted remotely first.
                            // In add mode, or for a point with a null Id, it is removed locally
                            // straight away.
                            if(TextUtils.equals(modifyType,"modify")&&cp.Id != null){//删除网络巡检点
                                deleteCheckPoint(cp);
                            }else {       //删除本地巡检点
                                QSCAddAndModifyInspectionActivity.this.checkPoints.remove(cp);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshTotalScore();
                                                checkPointAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                },100);
                            }
                        }
                    }
                });
            }
        }
        checkPointAdapter.notifyDataSetChanged();
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the thread that constructs the activity, so its messages and posted Runnables run
     * on that thread's looper. Message 2 resets hasHistory and nulls every draft key; it is sent
     * when the user declines restoring and before createTemplate.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    BaseApplication.getInstance().putBoolean(App.getInstance().getLoginInfo().Id+"qsc_addInspection_hasHistory", false);
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_name", null);
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_inspectionUsers", null);
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_copyUsers", null);
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_passScore", null);
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_pointList", null);
                    break;
            }
        }
    };

    /**
     * Fetches the template detail for templateId and hands it to bindDetail. The loading dialog
     * brackets the request. A failure replaces the form with the empty view.
     */
    private void loadTemplateDetail() { // 获取模板详情
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TemplateId", templateId);
        // isHideUser is "0" for a not-in-store login with tiPtype 1, or an in-store login with
        // tiPtype 2 or 3. Anything else gives "1"; for example, the default tiPtype of -1 always
        // gives "1".
        params.put("isHideUser", (App.getInstance().getLoginInfo().isNotInStore()&& tiPtype == 1)||(!App.getInstance().getLoginInfo().isNotInStore()&& tiPtype == 2)
                ||(!App.getInstance().getLoginInfo().isNotInStore()&& tiPtype == 3
        )?"0":"1");
        params.putInt("qsc", 1);//判断巡检类型
        HttpUtil.request(this, "Inspection/GetPointsItme", params, new ObjectResponseHandler<QSCTemplateManageDetail>(QSCTemplateManageDetail.class,false,false) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // A retryable error shows a network error whose retry calls loadTemplateDetail
                // again. Any other error shows a server error with no retry.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadTemplateDetail();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(QSCTemplateManageDetail result) {
                bindDetail(result);
            }

            // Copies the detail into fields and views. A null detail changes nothing, and the
            // loading dialog is still closed by handFinish.
            public void bindDetail(QSCTemplateManageDetail detail) {
                if (detail != null) {
                    templateDetail = detail;
                    if (!TextUtils.isEmpty(detail.TemplateName)) {
                        nameView.setText(detail.TemplateName);
                    }
                    // The user lists are cleared before filling, so a retry after a partial load
                    // cannot duplicate entries.
                    inspectionUsers.clear();
                    copyUsers.clear();
                    if (detail.InspectionUser != null && detail.InspectionUser.size() > 0) {
                        inspectionPersonView.setText("已选" + detail.InspectionUser.size() + "人");
                        inspectionUsers.addAll(detail.InspectionUser);
                    }
                    if (detail.CcUser != null && detail.CcUser.size() > 0) {
                        copyPersonView.setText("已选" + detail.CcUser.size() + "人");
                        copyUsers.addAll(detail.CcUser);
                    }
                    templateName = detail.TemplateName;
                    // QualifiedScore becomes a digit string such as "60", the same form the score
                    // dialog produces, so validateInput can decode it.
                    passScore = detail.QualifiedScore+"";
                    passScoreView.setText("达标分："+detail.QualifiedScore+"分");

                    // Type 2 checks the in-store button and any other value the chain-store
                    // button. Frequency 1 selects day and ScoreType 1 selects good. Each check
                    // fires its listener, and the assignments that follow set the flags directly.
                    classGroup.check(detail.Type == 2 ? R.id.rb_in_store : R.id.rb_liansuo_store);//更新更多设置
                    inStore = detail.Type == 2;
                    frequencyGroup.check(detail.Frequency == 1 ? R.id.rb_day : R.id.rb_month);
                    dayFrequency = detail.Frequency == 1;
                    wayGroup.check(detail.ScoreType == 1 ? R.id.rb_good : R.id.rb_score);
                    goodScoreType = detail.ScoreType != 2;
                    moreLayout.setVisibility(TextUtils.equals("preview", modifyType)||TextUtils.equals("use", modifyType)?View.GONE:View.VISIBLE);

                    // An ExcellentScore of 0 or less leaves excellentScore null, so validateInput
                    // skips the excellent checks and saves send "0". The label still shows the raw
                    // number followed by the unit.
                    excellentScore = detail.ExcellentScore > 0 ? detail.ExcellentScore+"" : null;
                    excellentScoreView.setText(new StringBuilder().append(detail.ExcellentScore).append("分").toString());
                    issuedType = detail.IssuedType;
                    // IssuedType must be 0 or 1 to index ISSUED_TYPES. Only 1 restores the
                    // position and shows its row.
                    issuedTypeView.setText(ISSUED_TYPES[detail.IssuedType]);
                    if(issuedType ==1){
                        selectedPosition = new Position(detail.PostId,detail.PostName);
                        positionView.setText(detail.PostName);
                    }
                    positionLayout.setVisibility(issuedType==1?View.VISIBLE:View.GONE);
                    honorId = detail.HonorId;
                    honorNameView.setText(detail.HonorName);
                    autoIssueSwitch.setChecked(detail.IsAutoIssued);

                    // A null PointsList passes the field itself, which setCheckPoints empties,
                    // leaving only the add tile.
                    if (detail.PointsList != null) {
                        setCheckPoints(detail.PointsList);
                    } else {
                        setCheckPoints(checkPoints);
                    }
                    emptyView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: name, at least one point, pass score present, pass below full,
     * then excellent above pass and not above full. The first failure shows a toast and returns
     * false. Auto-issue requirements come next, and the per-point item check comes last.
     */
    private boolean validateInput() {
        String msg = null;
        if (TextUtils.isEmpty(templateName)) {
            msg = "巡检名称不可以为空";
        } else if (checkPoints == null) {
            ToastUtil.show("您还没有添加巡检点");
            return false;
        }else if (checkPoints.size()<= 0) {
        ToastUtil.show("您还没有添加巡检点");
        return false;
    } else if (TextUtils.isEmpty(passScore)) {
            msg  = "您还没有设置达标分";
        } else if (Integer.decode(passScore) >= fullScore) {
            msg  = "达标分必须小于满分";
        }else if(!TextUtils.isEmpty(excellentScore)){
            if(Integer.decode(excellentScore)<=Integer.decode(passScore)){
                msg  = "优秀分必须大于达标分";
            }else if(Integer.decode(excellentScore)>fullScore){
                msg  = "优秀分必须小于等于满分";
            }
        }
        if(!TextUtils.isEmpty(msg)){ToastUtil.show(msg);return false;}
        // With auto-issue on, an excellent score and an honor are needed. A position is also
        // needed when issuing by position (issuedType 1).
        if (autoIssueSwitch.isChecked()) {
            if(TextUtils.isEmpty(excellentScore)){
                ToastUtil.show("您还没有设置优秀分");
                return false;
            }
            if (TextUtils.isEmpty(honorId)) {
                ToastUtil.show("您还没有设置勋章");
                return false;
            }
            if (issuedType==1&&selectedPosition == null) {
                ToastUtil.show("您还没有设置岗位");
                return false;
            }
        }

        // Every check point needs at least one item. Because this runs last, its toast appears
        // only when every earlier rule has passed.
        for (int i = 0; i < checkPoints.size(); i++) {
            if (checkPoints.get(i).Items == null || checkPoints.get(i).Items.isEmpty()) {
                ToastUtil.show("您还有巡检点未添加巡检项");
                return false;
            }
        }
        return true;
    }

    /**
     * Use mode's save: it sends only the template id and the qsc flag, with no validation. The
     * same broadcast, result and close follow on success as in the other save paths.
     */
    private void submitInspection() { //提交数据
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("templateId", templateId);
        params.putInt("qsc", 1);
        HttpUtil.request(mContext, "Inspection/Inspection", params, new HttpResultHandler() {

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
                ToastUtil.show(result+"");
                // The broadcast action lets other screens that listen for it refresh. RESULT_OK
                // tells the caller that something changed.
                sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
                setResult(RESULT_OK, new Intent());
                destroyCurrentActivity();

            }
        });
    }

    /**
     * Saves an existing template in modify mode. Check points are already saved one by one through
     * saveCheckPoint, so only their Ids are sent, along with the template fields.
     */
    private void updateTemplate() { // 编辑保存
        collectUserIds();
        List<String> pointIds = new ArrayList<>();
        // Ids are taken in the current grid order, so a drag reorder is saved here.
        for (int i = 0; i < checkPoints.size(); i++) {
            pointIds.add(checkPoints.get(i).Id);
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("id", templateDetail.TemplateId);
        params.put("name", templateName);
        params.put("inspectionUserIds", JsonUtils.toJson(inspectionUserIds));
        params.put("copyUserIds", JsonUtils.toJson(copyUserIds));
        params.put("pointIds", JsonUtils.toJson(pointIds));
        params.putInt("qsc", 1);
        params.putInt("score", fullScore);//满分
        params.put("passScore", passScore);//达标分

        params.putInt("type", type);//本店（联勤）
        params.putInt("frequency", frequency);//周期
        params.put("excellentScore", TextUtils.isEmpty(excellentScore)?"0":excellentScore);
        params.putInt("issuedType", issuedType);
        // The position id is sent only when issuing by position and a position is chosen;
        // otherwise the constant id string is sent. honorId follows the same rule below.
        params.put("postId",issuedType==1&&selectedPosition!=null?selectedPosition.Id:"00000000-0000-0000-0000-000000000000");
        params.putBoolean("isAutoIssued", autoIssueSwitch.isChecked());
        params.put("honorId",!TextUtils.isEmpty(honorId)?honorId:"00000000-0000-0000-0000-000000000000");

        HttpUtil.request(mContext, "Inspection/UpdateTemplate", params, new HttpResultHandler() {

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
                ToastUtil.show(result+"");
                sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
                setResult(RESULT_OK, new Intent());
                destroyCurrentActivity();
            }
        });
    }

    /**
     * Creates a new template in add mode. The background step converts checkPoints into PostPoint
     * objects, and onComplete serialises them and posts everything in one request. validateInput
     * has already ensured that every point's Items list is non-null and non-empty.
     */
    private void createTemplate() {
        LogManager.debug(":pointJosn======================="+JsonUtils.toJson(checkPoints));
        asyOperation(new OperationCallback() {
            private List<PostPoint> postPoints;

            @Override
            public void runInBackground() { // 允许在这里执行一些耗时的操作
                // The Id lists are refreshed here so the request built in onComplete carries the
                // current selections.
                collectUserIds();
                postPoints = new ArrayList<PostPoint>();
                for (QSCInspectionCheckPoint qscCP : checkPoints) {
                    PostPoint postPoint = new PostPoint();
                    postPoint.name = qscCP.Name;
                    if (!qscCP.Items.isEmpty()) {
                        for (QSCInspectionCheckPointItem item : qscCP.Items) {
                            // Each item keeps its name, key point, score and image-upload flag.
                            // The ""+ concatenation makes the name a String.
                            postPoint.items.add(new PostPoint.PointItem(""+item.Name,item.KeyPoint, item.Score, item.IsUploadImage));
                        }
                    }
                    postPoints.add(postPoint);
                }
            }

            @Override
            public void prepare() {

            }

            @Override
            public void onComplete() { //耗时的操作执行后回到这里
                String pointJson = JsonUtils.toJson(postPoints);
                LogManager.debug("toJson--------------"+pointJson);
                LogManager.warn("XYZ:添加后的结果：postPoints="+pointJson);
                RequestParams params = new RequestParams(App.sessionParams);
                params.put("name", templateName);

                params.putInt("type", type);
                params.putInt("ScoreType", scoreType);
                params.putInt("score", fullScore);//满分
                params.put("passScore",passScore);//达标分
                params.putInt("frequency", frequency);//周期

                params.put("inspectionUserIds", JsonUtils.toJson(inspectionUserIds));
                params.put("copyUserIds", JsonUtils.toJson(copyUserIds));

                params.put("points", pointJson);
                params.putInt("qsc", 1);
                params.put("excellentScore", TextUtils.isEmpty(excellentScore)?"0":excellentScore);
                params.putInt("issuedType", issuedType);
                params.put("postId",issuedType==1&&selectedPosition!=null?selectedPosition.Id:"00000000-0000-0000-0000-000000000000");
                params.putBoolean("isAutoIssued", autoIssueSwitch.isChecked());
                params.put("honorId",!TextUtils.isEmpty(honorId)?honorId:"00000000-0000-0000-0000-000000000000");
                HttpUtil.request(mContext, "Inspection/CreateTemaplate", params, new HttpResultHandler() {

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
                        ToastUtil.show(result+"");
                        sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
                        setResult(RESULT_OK, new Intent());
                        destroyCurrentActivity();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds both Id lists from the UserHead lists, so they always match the current selection
     * at the moment they are used.
     */
    private void collectUserIds() {
        inspectionUserIds.clear();
        for (UserHead uh : inspectionUsers) {
            inspectionUserIds.add(uh.UserId);
        }

        copyUserIds.clear();
        for (UserHead uh : copyUsers) {
            copyUserIds.add( uh.UserId);
        }
    }

    /**
     * Routes clicks by view id or by the view field. In use and preview, every editable row
     * returns early, leaving only the preview button active.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_inspection_name){//巡检名称
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType)) return;
            Intent nameIntent = new Intent(mContext, QSCAddOrChangeInspectionInfoActivity.class);
            nameIntent.putExtra("type", 2);
            nameIntent.putExtra("content", templateName);
            nameIntent.putExtra("maxLength", 20);
            if (TextUtils.isEmpty(templateName)) {
                nameIntent.putExtra("title", "添加巡检名称");
                nameIntent.putExtra("isModify", false);
            } else {
                nameIntent.putExtra("title", "修改巡检名称");
                nameIntent.putExtra("isModify", true);
            }
            jumpToActivityForResult(nameIntent, 310);
        }else if(v.getId() == R.id.ll_score){//满 达标 分
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType)){
            }else{
                showScoreDialog(0);
            }
        }else if(v.getId()==R.id.rl_inspection_person){//巡检人
            // This check runs before the mode check, so an arranged-type template shows its toast
            // in every mode.
            if (freedom == 2) { //安排
                ToastUtil.show("安排型巡检不需要设置巡检人");
                return;
            }
            Intent intent;
            CustomTheme customTheme;
            int code=-1;
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType)) return;
            // With inspectors already chosen, the edit screen opens (320) with the current
            // inspectors and with copy users as hideUsers. With none chosen, the contacts
            // multi-chooser opens (330), built from the freshly collected Id lists.
            if (inspectionUsers.size() > 0) {
                intent = new Intent(mContext, ModifyInspectionPersonActivity.class);
                intent.putExtra("modifyTitle", "修改巡检人");
                intent.putExtra("selectTitle", "选择巡检人");
                collectUserIds();
                intent.putParcelableArrayListExtra("selectUsers", inspectionUsers);
                intent.putParcelableArrayListExtra("hideUsers", copyUsers);
                intent.putExtra("qsc","1");
                customTheme = CustomTheme.PURPLE;
                code = 320;

            } else {
                collectUserIds();
                intent = ContactsIntents.createMultiChooseIntent(mContext, "选择巡检人", copyUserIds, inspectionUserIds);
                intent.putExtra("showRightSubmit",false);
                customTheme = getCustomTheme();
                code = 330;
            }
            jumpToActivityForResult(intent, customTheme,code);
        }else if(v.getId()==R.id.rl_copy_person){//抄送
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType)) return;
            Intent intent;
            CustomTheme customTheme;
            int code=-1;
            // Mirrors the inspector row: the edit screen (340) when copy users exist, otherwise
            // the multi-chooser (350). The inspector and copy lists swap roles.
            if (copyUsers.size() > 0) {
                intent = new Intent(mContext, ModifyInspectionPersonActivity.class);
                intent.putExtra("modifyTitle", "修改抄送人");
                collectUserIds();
                intent.putParcelableArrayListExtra("hideUsers", inspectionUsers);
                intent.putParcelableArrayListExtra("selectUsers", copyUsers);
                intent.putExtra("selectTitle", "选择抄送人");
                intent.putExtra("qsc","1");
                customTheme = CustomTheme.PURPLE;
                code = 340;
            } else {
                collectUserIds();
                intent = ContactsIntents.createMultiChooseIntent(mContext, "选择抄送人", inspectionUserIds, copyUserIds);
                intent.putExtra("showRightSubmit",false);
                customTheme = getCustomTheme();
                code = 350;
            }
            jumpToActivityForResult(intent, customTheme,code);
        }else if(v.getId()==R.id.btn_preview){//预览
            // Preview needs at least one check point. The title falls back to a default label when
            // no name is set yet.
            if(checkPoints == null|| checkPoints.size()<=0){
                ToastUtil.show("添加后再预览该模板");
                return;
            }
            Intent previewIntent = new Intent(mContext,QSCPreViewTheInspectionTemplateActivity.class);
            previewIntent.putExtra("title",TextUtils.isEmpty(templateName)?"概况":templateName);
            previewIntent.putParcelableArrayListExtra("pointList",checkPoints);
            jumpToActivity(previewIntent);
        }else if(v.getId()==R.id.btn_save){//保存
            // Add and modify both validate and then map the flags: inStore gives type 2, otherwise
            // 1; goodScoreType gives 1, otherwise 2; dayFrequency gives 1, otherwise 2. Add also
            // queues the draft wipe before creating, since the draft will be saved as a real
            // template.
            if (TextUtils.equals("add", modifyType)) {
                if (validateInput()) {
                    type = inStore? 2:1;
                    scoreType = goodScoreType? 1:2;
                    frequency = dayFrequency? 1:2;
                    LogManager.debug("add-------"+type);
                    handler.sendEmptyMessage(2);//清空临时保存的数据
                    createTemplate();
                }
            }else if(TextUtils.equals("modify", modifyType)){
                if (validateInput()){
                    type = inStore? 2:1;
                    scoreType = goodScoreType? 1:2;
                    frequency = dayFrequency? 1:2;
                    LogManager.debug("modify-------"+type);
                    updateTemplate();
                }
            }else if(TextUtils.equals("use", modifyType)){
                submitInspection();
            }
        }else if(v == excellentScoreView){
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType))return;
            showScoreDialog(1);
        }else if(v == issuedTypeView){
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType))return;
            // The chosen row index becomes issuedType, and the position row appears only for index
            // 1. This choice is not written to the draft keys.
            DialogBuilderFactory.createBuilder(mContext).setTitle("颁发类型").setItems(ISSUED_TYPES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    issuedType = which;
                    issuedTypeView.setText(ISSUED_TYPES[which]);
                    positionLayout.setVisibility(which==1?View.VISIBLE:View.GONE);
                }
            }).setNegativeButton("取消",null).show();
        }else if(v== positionView){
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType))return;
            Intent positionIntent = new Intent(mContext,ContactsPositionActicity.class);
            jumpToActivityForResult(positionIntent,102);
        }else if(v == honorNameView){
            if(TextUtils.equals("use", modifyType)||TextUtils.equals("preview", modifyType))return;
            jumpToActivityForResult(HonorChooseActivity.class,getCustomTheme(),99);
        }
    }

    /**
     * The tag is the clicked check point, or null for the add tile.
     */
    private interface ItemClickListener {
        void onItemClick(View v, Object tag);
    }

    private interface ItemRemoveListener {
        void onItemRemove(View v, Object tag);
    }

    /**
     * Shows one tile per check point plus a final add tile. It holds the activity's own list, so
     * edits made there need only a notify here.
     */
    private class CheckPointAdapter extends DragRecyclerAdapter {
        private ItemClickListener itemClickListener;
        private ItemRemoveListener itemRemoveListener;
        private List<QSCInspectionCheckPoint> checkPoints;

        public CheckPointAdapter(List<QSCInspectionCheckPoint> checkPoints) {
            super(checkPoints);
            this.checkPoints = checkPoints;
        }

        /**
         * A null listener is ignored, so an existing listener is never cleared.
         */
        private void setItemClickListener(ItemClickListener itemClickListener) {
            if (itemClickListener != null) {
                this.itemClickListener = itemClickListener;
            }
        }

        private void setItemRemoveListener(ItemRemoveListener itemRemoveListener) {
            if (itemRemoveListener != null) {
                this.itemRemoveListener = itemRemoveListener;
            }
        }

        /**
         * The item click passes the clicked view's tag. The remove icon's click passes itemView's
         * tag, because there v is the icon and has no tag.
         */
        public CheckPointHolder createHolder(ViewGroup parent,  int viewType) {
            final View itemView = LayoutInflater.from(QSCAddAndModifyInspectionActivity.this).inflate(R.layout.inspection_item_activity_inspection_tem_detail, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, v.getTag());
                    }
                }
            });
            ImageView item_iv_tm = (ImageView) itemView.findViewById(R.id.iv_remove);
            item_iv_tm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemRemoveListener != null) {
                        itemRemoveListener.onItemRemove(v, itemView.getTag());
                    }
                }
            });
            return new CheckPointHolder(itemView);
        }

        protected void bindCheckPoint(CheckPointHolder holder, int position) {
            // The last position is always the add tile and gets a null point. Example: with 3
            // points the count is 4, positions 0 to 2 bind points, and position 3 binds null.
            QSCInspectionCheckPoint checkPoint = position == getItemCount() - 1 ? null : checkPoints.get(position);
            holder.setCheckPoint(checkPoint);
            // Registered so that delete-mode toggles reach this holder.
            checkPointHolders.add(holder);
            holder.bind(position);
        }

        @Override
        protected void onBindItem(DragViewHolder holder, int position) {
            bindCheckPoint((CheckPointHolder) holder, position);
        }

        @Override
        public boolean isItemDraggable(int position) {
            // The add tile cannot be dragged; every point tile can.
            return position != getItemCount()-1;
        }

        @Override
        public boolean moveItem(int fromPosition, int toPosition) {
            // After the base move, each tracked holder is renumbered from its point's index in
            // checkPoints. The add-tile holder gets indexOf(null), which is -1 while the list
            // holds no null, and bind ignores position for a null point.
            boolean move = super.moveItem(fromPosition,toPosition);
            LogManager.debug("fromPosition:      "+fromPosition+"     toPosition:    "+toPosition);
            Iterator<CheckPointHolder> iterator = checkPointHolders.iterator();
            while (iterator.hasNext()){
                CheckPointHolder next = iterator.next();
                next.bind(checkPoints.indexOf(next.checkPoint));
            }
            return move;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the trailing add tile.
            return checkPoints.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }
    }

    /**
     * One grid tile. It shows either a numbered check point or the add tile, depending on whether
     * checkPoint is null.
     */
    private class CheckPointHolder extends DragViewHolder {

        private View contentView;
        private TextView positionView;
        private TextView titleView;
        private TextView summaryView;
        private ImageView removeIcon;
        private ImageView typeIcon;
        private ImageView addIcon;

        private QSCInspectionCheckPoint checkPoint;

        public CheckPointHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.ll_content);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            summaryView = (TextView) itemView.findViewById(R.id.tv_content);
            removeIcon = (ImageView) itemView.findViewById(R.id.iv_remove);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            addIcon = (ImageView) itemView.findViewById(R.id.iv_add);

            titleView.setMaxLines(2);
            // The summary starts hidden; bind still sets its text.
            summaryView.setVisibility(View.GONE);
        }

        public void setCheckPoint(QSCInspectionCheckPoint checkPoint) {
            this.checkPoint = checkPoint;
        }

        /**
         * A tile with a null point, the add tile, never shows a remove icon.
         */
        public void setDeleteVisible(boolean isVisible){
            if(checkPoint != null) {
                removeIcon.setVisibility(isVisible? View.VISIBLE:View.GONE);
            }
        }

        /**
         * Starting a drag enters delete mode: the head bar's right button appears and every
         * tracked holder shows its remove icon. Only that button leaves delete mode, because
         * onDragFinished does nothing.
         */
        @Override
        public void onDragStarted() {
            getHeadBar().setRightVisible(true);
            Iterator<CheckPointHolder> iterator = checkPointHolders.iterator();
            while (iterator.hasNext()){
                CheckPointHolder next = iterator.next();
                next.setDeleteVisible(true);
            }
        }

        @Override
        public void onDragFinished() {

        }

        /**
         * A null point shows the add icon in editable modes, or hides the whole tile with a null
         * tag in use and preview. A real point sets the tag, a 1-based number (position 0 shows
         * "1"), a random icon level, the name and the item count. The remove icon follows the head
         * bar state.
         */
        public void bind( int position) {
            // Reset first because a recycled holder may have been hidden by an earlier add-tile
            // bind.
            itemView.setVisibility(View.VISIBLE);
            if (checkPoint == null) {
                if(TextUtils.equals("use",modifyType)||TextUtils.equals("preview",modifyType)) {
                    itemView.setTag(null);
                    itemView.setVisibility(View.GONE);
                }else{
                    addIcon.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    removeIcon.setVisibility(View.GONE);
                    itemView.setTag(null);
                }
            } else {
                addIcon.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                itemView.setTag(checkPoint);
                positionView.setText("" + (position + 1));
                typeIcon.setImageLevel(SystemUtil.randomInt(11));
                titleView.setText("" + checkPoint.Name);
                if(checkPoint.Items!=null){
                    summaryView.setText(checkPoint.Items.size() + "个检查项");
                }else{
                    summaryView.setText("0个检查项");
                }

                // Matching the head bar means tiles bound during delete mode also show their
                // remove icon.
                if(getHeadBar().isRightVisible()){
                    removeIcon.setVisibility(View.VISIBLE);
                }else{
                    removeIcon.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Sums every item's Score across all points into fullScore, skipping points with null or empty
     * Items. Example: items of 10 and 20 plus one of 30 give 60. It warns only when a previous
     * total above 0 changes while a pass score is set, so the first computation from 0 never
     * warns.
     */
    public void refreshTotalScore() {
        int previousFullScore = fullScore;
        fullScore = 0;
        for (QSCInspectionCheckPoint checkPoint : checkPoints) {
            if(checkPoint.Items != null && checkPoint.Items.size() > 0){
                for (QSCInspectionCheckPointItem item : checkPoint.Items) {
                    fullScore += item.Score;
                }
            }
        }
        fullScoreView.setText(fullScore + "分");

        if (previousFullScore > 0 && !TextUtils.isEmpty(passScore) && previousFullScore != fullScore) {
            ToastUtil.show("满分发生变化，请检查达标分是否合理！");
        }
    }


    /**
     * Only RESULT_OK results are handled. The codes are 310 name, 320/330 inspectors, 340/350 copy
     * users, 1 edited point, 2 new point, 99 honor and 102 position. Branches other than 99 read
     * data without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 310) {//巡检名称
                templateName = data.getStringExtra("result");
                nameView.setText(templateName);
                if (TextUtils.equals(modifyType, "add")) {
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_name", templateName);
                }
            } else if (requestCode == 320) {// 巡检人
                inspectionUserIds.clear();
                // The edit screen returns the full new list, which replaces the field object
                // instead of being merged into it.
                inspectionUsers = data.getParcelableArrayListExtra("selectUsers");
                if (inspectionUsers.size() > 0) {
                    inspectionPersonView.setText("已选" + inspectionUsers.size() + "人");
                } else {
                    inspectionPersonView.setText(null);
                }
                if (TextUtils.equals(modifyType, "add")) {
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_inspectionUsers", JsonUtils.toJson(inspectionUsers));
                }

            }else if(requestCode == 330){
                inspectionUserIds.clear();
                // Reached only when the multi-chooser was opened, which happens only while
                // inspectionUsers was empty. Each SUser is converted into a UserHead and appended.
                ArrayList<SUser> sUsers = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
                for (SUser user:sUsers){
                    UserHead uh = new UserHead();
                    uh.UserId = user.Id;
                    uh.UserName = user.Name;
                    uh.HeadAddr = user.Head;
                    inspectionUsers.add(uh);
                }
                if (inspectionUsers.size() > 0) {
                    inspectionPersonView.setText("已选" + inspectionUsers.size() + "人");
                } else {
                    inspectionPersonView.setText(null);
                }
                if (TextUtils.equals(modifyType, "add")) {
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_inspectionUsers", JsonUtils.toJson(inspectionUsers));
                }
            }else if (requestCode == 340) {//抄送
                copyUserIds.clear();
                copyUsers = data.getParcelableArrayListExtra("selectUsers");
                if (copyUsers.size() > 0) {
                    copyPersonView.setText("已选" + copyUsers.size() + "人");
                } else {
                    copyPersonView.setText(null);
                }
                if (TextUtils.equals(modifyType, "add")) {
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_copyUsers", JsonUtils.toJson(copyUsers));
                }
            }else if(requestCode == 350){
                copyUserIds.clear();
                // Cleared first so the chooser's result fully replaces any earlier copy users.
                copyUsers.clear();
                ArrayList<SUser> sUsers = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
                for (SUser user:sUsers){
                    UserHead uh = new UserHead();
                    uh.UserId = user.Id;
                    uh.UserName = user.Name;
                    uh.HeadAddr = user.Head;
                    copyUsers.add(uh);
                }
                if (copyUsers.size() > 0) {
                    copyPersonView.setText("已选" + copyUsers.size() + "人");
                } else {
                    copyPersonView.setText(null);
                }
                if (TextUtils.equals(modifyType, "add")) {
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_copyUsers", JsonUtils.toJson(copyUsers));
                }
            } else if (requestCode == 1) {// 巡检点
                QSCInspectionCheckPoint checkPoint = data.getParcelableExtra("checkPoint");
                // In modify mode the edit is saved to the server, and the list updates on success.
                // In other modes the entry with the same Id gets the new Name and Items directly.
                if(TextUtils.equals(modifyType,"modify")){//修改巡检点
                    saveCheckPoint(1,checkPoint);
                }else{
                    for (int i = 0; i < checkPoints.size(); i++) {//更新集合中的数据
                        LogManager.debug("checkPoint.Id-----"+checkPoint.Id+"----pointList.get(i).Id"+checkPoints.get(i).Id);
                        if (TextUtils.equals(checkPoint.Id, checkPoints.get(i).Id)) {
                            checkPoints.get(i).Name = checkPoint.Name;
                            checkPoints.get(i).Items = checkPoint.Items;
                        }
                    }
                    refreshTotalScore();
                    checkPointAdapter.notifyDataSetChanged();
                }
                // Add mode saves the whole current list as a draft after each point edit or
                // addition.
                if (TextUtils.equals(modifyType, "add")) {
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_pointList", JsonUtils.toJson(checkPoints));
                }
            } else if(requestCode == 2){//添加巡检点
                QSCInspectionCheckPoint checkPoint = data.getParcelableExtra("checkPoint");
                if(TextUtils.equals(modifyType,"modify")){//添加到网络
                    // In modify mode the new point is created on the server and appended once the
                    // reply gives its Id. Otherwise it is appended locally right away.
                    saveCheckPoint(2,checkPoint);
                }else{//数据添加到本地
                    checkPoints.add(checkPoint);
                    refreshTotalScore();
                    checkPointAdapter.notifyDataSetChanged();
                }
                if (TextUtils.equals(modifyType, "add")) {
                    BaseApplication.getInstance().putString(App.getInstance().getLoginInfo().Id+"qsc_addInspection_pointList", JsonUtils.toJson(checkPoints));
                }
            }else if(requestCode == 99){
                // Only this branch guards against null data. A null result leaves the honor
                // unchanged.
                if(data != null) {
                    honorId = data.getStringExtra("honorId");
                    honorNameView.setText(data.getStringExtra("honorName"));
                }
            }else if(requestCode == 102){
                // A null position clears the label. selectedPosition is then null, which fails
                // validation when issuing by position with auto-issue on.
                selectedPosition = (Position)data.getSerializableExtra("selectPosition");
                if(selectedPosition != null){
                    positionView.setText(selectedPosition.Name);
                }else{
                    positionView.setText(null);
                }
            }
            // In add mode, any successful result marks the draft as present. This includes honor
            // and position choices, which restoreDraft does not read back.
            if (TextUtils.equals(modifyType, "add")) {
                BaseApplication.getInstance().putBoolean(App.getInstance().getLoginInfo().Id+"qsc_addInspection_hasHistory", true);
            }
        }
    }

}
