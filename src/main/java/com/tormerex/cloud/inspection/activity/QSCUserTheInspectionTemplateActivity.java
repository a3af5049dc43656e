/*
 * Screen for creating an inspection from a QSC template, fed by the intent's template item, list
 * position and check points. It shows the full score, summed from every check point item, and
 * collects a name, an apply type, a frequency, a scoring way and a pass score. It also collects
 * two user lists, inspectors (list type 1) and copy recipients (list type 2). Each list is picked
 * on the contacts screen, and its list type doubles as the request code. On confirm, the check
 * points are turned into PostPoint objects and posted to "Inspection/CreateTemaplate" together
 * with the id lists. A success broadcasts, reopens the record screen, and closes the detail screen
 * and this one.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.ActivityStack;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CommonUser;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.PostPoint;
import com.tormerex.cloud.bean.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.QSCInspectionCheckPointItem;
import com.tormerex.cloud.bean.QSCInspectionTemplateItem;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.k.RequestCallback2;
import com.tormerex.cloud.r.DialogUtil;
import com.tormerex.cloud.r.HttpHelper;
import com.tormerex.cloud.r.JsonUtil;
import com.tormerex.cloud.r.LogUtil;
import com.tormerex.cloud.r.ToastUtil;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用QSC巡检模板
 */

public class QSCUserTheInspectionTemplateActivity extends BaseActivity {
    private AppCompatEditText nameEdit;
    private RecyclerView inspectorRecycler;
    private RecyclerView copyRecycler;
    private LinearLayout selectModeLayout;
    private RadioGroup frequencyGroup;
    private RadioGroup wayGroup;
    private TextView fullScoreText;
    private TextView passScoreText;
    private LinearLayout scoreLayout;
    /**
     * Holds 1 for rb_day and 2 for rb_month; it keeps its default 0 unless the frequency group
     * reports a check change after its listener is attached, and it is sent as-is.
     */
    private int frequency;
    /**
     * Null until the pass score dialog confirms; the header confirm button refuses to submit while
     * it is null or empty.
     */
    private String passScore;
    /**
     * Sum of every check point item's Score, set by calculateTotalScore and sent as "score".
     */
    private int totalScore;
    private List<CommonUser> inspectors = new ArrayList<>();
    private List<CommonUser> copyUsers = new ArrayList<>();
    private UserAdapter inspectorAdapter;
    private UserAdapter copyAdapter;
    /**
     * Ids kept alongside inspectors by onActivityResult and the delete dialog; they are passed to
     * the contacts screen and serialized to JSON for the request.
     */
    private ArrayList<String> inspectorIds = new ArrayList<>();
    private ArrayList<String> copyUserIds = new ArrayList<>();
    private List<QSCInspectionCheckPoint> checkPoints;
    /**
     * 1 means chain and 2 means store, per the request comment; it is seeded from
     * templateItem.type in initView and forced to 2 for non-HQ companies.
     */
    private int applyType = 1;
    /**
     * 1 for rate-as-good and 2 for scoring, following the wayGroup radio buttons.
     */
    private int scoreType = 1;
    /**
     * Defaults to -1 when the intent lacks the extra; it is handed back unchanged to the record
     * screen on success.
     */
    private int templatePosition;
    private QSCInspectionTemplateItem templateItem;
    private RadioGroup classGroup;

    /**
     * The object passed on is the clicked view's tag, a CommonUser for a person tile or null for
     * the add tile.
     */
    private interface OnItemClickListener {
        public void onItemClick(View view, Object object);
    }

    /**
     * Grid adapter over a user list, with one extra add tile at the end; it keeps the list
     * reference it is given, so callers mutate that list and then call notifyDataSetChanged.
     */
    private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
        private OnItemClickListener itemClickListener;
        private final List<CommonUser> users;

        public UserAdapter(List<CommonUser> users) {
            this.users = users;
        }

        private void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        @Override
        public int getItemCount() {
            // The extra slot is the add tile, so an empty list still shows one item.
            return users.size() + 1;
        }

        public UserViewHolder onCreateItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(QSCUserTheInspectionTemplateActivity.this).inflate(R.layout.item_common_user_inspection, null);
            UserViewHolder holder = new UserViewHolder(view);
            // The tag is read at click time, so a recycled holder reports whichever user was bound
            // to it last.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, v.getTag());
                    }
                }
            });
            return holder;
        }

        public void bindItemView(UserViewHolder holder, int position) {
            holder.headView.reset();
            // The last slot is the add tile; its null tag makes selectUser open the contacts
            // screen instead of the delete dialog.
            if (position == users.size()) {
                holder.itemView.setTag(null);
                holder.headView.setImageResource(R.drawable.add_touxiang);
                holder.nameText.setText("添加");
            } else {
                CommonUser user = users.get(position);
                if (user != null) {
                    holder.itemView.setTag(user);
                    holder.nameText.setText(user.Name);
                    holder.headView.bindUser(user.Id, user.HeadIcon, user.Name, false);
                } else {
                    // A null entry is only logged, and its tile's tag and name are not set here.
                    LogUtil.log("null--------------------------" + position);
                }
            }
            holder.headView.setOnClickListener(null);
        }

    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private UserHeadView headView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            headView = (UserHeadView) itemView.findViewById(R.id.iv_head);
        }
    }

    /**
     * Request code 1 refreshes the inspector grid and 2 the copy grid; any other code does
     * nothing.
     */
    private void refreshList(int requestCode) {
        if (requestCode == 1) {
            inspectorAdapter.notifyDataSetChanged();
        } else if (requestCode == 2) {
            copyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The confirming "确定" sits on the negative button and "取消" on the positive one; confirming
     * removes both the user object and the first matching id from the chosen list pair.
     */
    private void showDeleteDialog(final int listType, final CommonUser user) {
        DialogUtil.createBuilder(this).setTitle("删除").setMessage("确定要删除该人员吗").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listType == 1) {
                    inspectors.remove(user);
                    inspectorIds.remove(user.Id);
                    inspectorAdapter.notifyDataSetChanged();
                } else if (listType == 2) {
                    copyUsers.remove(user);
                    copyUserIds.remove(user.Id);
                    copyAdapter.notifyDataSetChanged();
                }
            }
        }).setPositiveButton("取消", null).create().show();
    }

    /**
     * Replaces the list's contents and, on first use only, creates the adapter with a 5-column
     * grid and a click handler routed to selectUser; the matching id list is not touched here.
     */
    private void setUsers(final int listType, List<CommonUser> users) {
        if (listType == 1) {
            inspectors.clear();
            inspectors.addAll(users);
            if (inspectorAdapter == null) {
                inspectorAdapter = new UserAdapter(inspectors);
                inspectorAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object object) {
                        // A null object here means the add tile was tapped.
                        final CommonUser u = (CommonUser) object;
                        selectUser(listType, u);
                    }
                });
                inspectorRecycler.setLayoutManager(new GridLayoutManager(QSCUserTheInspectionTemplateActivity.this, 5));
                inspectorRecycler.setAdapter(inspectorAdapter);
            }
            inspectorAdapter.notifyDataSetChanged();
        } else if (listType == 2) {
            copyUsers.clear();
            copyUsers.addAll(users);
            if (copyAdapter == null) {
                copyAdapter = new UserAdapter(copyUsers);
                copyAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object object) {
                        CommonUser u = (CommonUser) object;
                        selectUser(listType, u);
                    }
                });
                copyRecycler.setLayoutManager(new GridLayoutManager(QSCUserTheInspectionTemplateActivity.this, 5));
                copyRecycler.setAdapter(copyAdapter);
            }
            copyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs templateItem to be set, since the title and the initial apply type come from it.
     */
    private void initView() {
        getHeadBar().applyTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("使用" + templateItem.Name);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("onClick");
                // Checks run in order: name first, then pass score; frequency is not checked
                // before createTemplate.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtil.show("请输入巡检名称");
                } else if (TextUtils.isEmpty(passScore)) {
                    ToastUtil.show("请设置巡检达标分");
                } else {
                    createTemplate();
                }
            }
        });
        getHeadBar().setRightVisible(true);
        selectModeLayout = (LinearLayout) findViewById(R.id.ll_select_mode);
        classGroup = (RadioGroup) findViewById(R.id.rg_class);
        frequencyGroup = (RadioGroup) findViewById(R.id.rg_frequency);
        wayGroup = (RadioGroup) findViewById(R.id.rg_way);
        copyRecycler = (RecyclerView) findViewById(R.id.recycle_chaosong);
        inspectorRecycler = (RecyclerView) findViewById(R.id.recycle_xunjian);
        nameEdit = (AppCompatEditText) findViewById(R.id.et_name);
        scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
        fullScoreText = (TextView) findViewById(R.id.tv_full_score);
        passScoreText = (TextView) findViewById(R.id.tv_pass_score);
        applyType = templateItem.type;
        // HQ companies see the apply type chooser preselected to match the template; others get
        // type 2 with the chooser hidden.
        if (AppContext.getInstance().getCompanyInfo().IsHQ) {
            selectModeLayout.setVisibility(View.VISIBLE);
            // The listener is attached before check(), so the preselection below fires it, and it
            // writes back the same value. If templateItem.type is neither 1 nor 2, no button is
            // checked and applyType keeps that value.
            classGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (group.getCheckedRadioButtonId() == R.id.rb_in_store) {
                        applyType = 2;
                    } else if (group.getCheckedRadioButtonId() == R.id.rb_liansuo_store) {
                        applyType = 1;
                    }
                }
            });
            if (applyType == 1) {
                classGroup.check(R.id.rb_liansuo_store);
            } else if (applyType == 2) {
                classGroup.check(R.id.rb_in_store);
            }
        } else {
            applyType = 2;
            selectModeLayout.setVisibility(View.GONE);
        }
        frequencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rb_day) {
                    frequency = 1;
                } else if (group.getCheckedRadioButtonId() == R.id.rb_month) {
                    frequency = 2;
                }
            }
        });
        wayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rb_good) {
                    scoreType = 1;
                } else if (group.getCheckedRadioButtonId() == R.id.rb_score) {
                    scoreType = 2;
                }
            }
        });
        scoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassScoreDialog();
            }
        });
        // Both grids are built here with only the add tile, so the adapters exist before
        // onActivityResult calls refreshList.
        setUsers(1, new ArrayList<CommonUser>());
        setUsers(2, new ArrayList<CommonUser>());
    }

    /**
     * When the add tile is tapped, the contacts screen opens in choose mode with this list's ids
     * preselected. The other list's ids are hidden, so a person cannot be both inspector and copy
     * recipient. Tapping a person tile opens the delete dialog instead.
     */
    private void selectUser(final int listType, CommonUser user) {
        if (user == null) {
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("choose", true);
            if (listType == 1) {
                intent.putStringArrayListExtra("hideIds", copyUserIds);
                intent.putStringArrayListExtra("selectIds", inspectorIds);
            } else if (listType == 2) {
                intent.putStringArrayListExtra("hideIds", inspectorIds);
                intent.putStringArrayListExtra("selectIds", copyUserIds);
            }
            // listType is the request code, which onActivityResult uses to decide which list to
            // replace.
            jumpToActivityForResult(intent, getCustomTheme(), listType);
        } else {
            showDeleteDialog(listType, user);
        }
    }

    private void showPassScoreDialog() {
        View editLayout = LayoutInflater.from(mContext).inflate(R.layout.core_alert_edit_layout, null);
        final EditText editText = (EditText) editLayout.findViewById(R.id.editView);
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(6, "达标分最多输入5位")});
        // Number input type limits the keyboard to digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("请设置达标分");
        if (!TextUtils.isEmpty(passScore)) {
            editText.setText(passScore);
        }

        // The positive button gets a null listener, and its own listener is attached after show(),
        // so the dialog stays open on empty input and only closes through the explicit dismiss
        // below.
        final AlertDialog alertDialog = DialogUtil.createBuilder(this).setTitle("设置达标分").setView(editLayout).setCancelable(true).setPositiveButton("确定", null).show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passScore is assigned before the empty check. Confirming an empty field
                // therefore wipes an earlier value to "", and the header confirm then reports the
                // pass score as unset.
                passScore = editText.getText().toString().trim();
                if (TextUtils.isEmpty(passScore)) {
                    ToastUtil.show("您还没有设置达标分，请设置");
                } else {
                    passScoreText.setText("达标分：" + passScore + "分");
                    passScoreText.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before dismissing, using the edit field's window
                    // token.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Points are built in doInBackground and read in onFinish, so the request depends on
     * doInBackground having filled the points field first.
     */
    private void createTemplate() {
        LogUtil.log(":pointJosn=======================" + JsonUtil.toJson(checkPoints));
        asyOperation(new AsyncOperation() {

            private List<PostPoint> points;

            @Override
            public void prepare() {

            }

            @Override
            public void doInBackground() {
                points = new ArrayList<>();
                for (QSCInspectionCheckPoint point : checkPoints) {
                    PostPoint postPoint = new PostPoint();
                    postPoint.name = point.Name;
                    if (!point.Items.isEmpty()) {
                        for (QSCInspectionCheckPointItem item : point.Items) {
                            // item.Name + "" turns a null name into the text "null"; key point and
                            // score are copied as-is.
                            PostPoint.PointItem pointItem = new PostPoint.PointItem(item.Name + "", item.KeyPoint, item.Score);
                            postPoint.items.add(pointItem);
                        }
                    }
                    // A check point with no items is still added, with its name set and no items
                    // added by this loop.
                    points.add(postPoint);
                }
            }

            @Override
            public void onFinish() {
                String pointsJson = JsonUtil.toJson(points);
                LogUtil.log("toJson--------------" + pointsJson);
                // Starts from the shared common request parameters and adds this form's fields on
                // top.
                RequestParams params = new RequestParams(AppContext.commonParams);
                params.put("name", nameEdit.getText().toString().trim() + "");
                params.put("type", applyType + "");//应用类型。1 连锁，2店面
                params.put("ScoreType", scoreType + "");//评分方式 1-评良好  2-评分
                // Score and frequency go in as ints, while the type fields are turned into
                // strings.
                params.put("score", totalScore);
                params.put("passScore", passScore); //达标分
                params.put("frequency", frequency);
                params.put("sysTemplateId", templateItem.Id + "");
                // Id lists are sent as JSON array strings, for example two ids "a" and "b" become
                // ["a","b"].
                params.put("inspectionUserIds", JsonUtil.toJson(inspectorIds) + "");//检查人员ids
                params.put("copyUserIds", JsonUtil.toJson(copyUserIds) + "");//抄送人员ids
                params.put("points", pointsJson + "");
                params.put("qsc", "1");
                HttpHelper.request(QSCUserTheInspectionTemplateActivity.this, "Inspection/CreateTemaplate", params, new RequestCallback2() {

                    @Override
                    protected void handFinish() {
                        // Closes the progress dialog that handStart opened.
                        closeMyDialog();
                    }

                    @Override
                    protected void handStart() {
                        showMyDialog();
                    }

                    @Override
                    public void onSuccess(String result) {

                        // Listeners for the add-inspection action are told to reload before the
                        // screens are swapped.
                        sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
                        ToastUtil.show(result + "");
                        //关闭栈里的QSCInspectionTemRecActivity
                        ActivityStack.finishActivity(QSCInspectionTemRecActivity.class);
                        Intent intent = new Intent(QSCUserTheInspectionTemplateActivity.this, QSCInspectionTemRecActivity.class);
                        intent.putExtra("templateItem", templateItem);
                        intent.putExtra("templateItem.position", templatePosition);
                        LogUtil.log("onSuccess,,,,,,,,,," + templatePosition);
                        jumpToActivity(intent);
                        //关闭栈里的QSCInspectionTemDetailActivity
                        ActivityStack.finishActivity(QSCInspectionTemDetailActivity.class);
                        destroyCurrentActivity();
                    }

                });
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    /**
     * Only RESULT_OK is handled; requestCode is the list type passed by selectUser.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            LogUtil.log("xunjianList------------------------" + inspectors.size());
            LogUtil.log("chaosongList------------------------" + copyUsers.size());
            // The returned selection replaces the whole list, since the contacts screen was given
            // the current ids as preselected.
            final ArrayList<SimpleUser> selectedUsers = (ArrayList<SimpleUser>) data.getSerializableExtra("selectUsers");

            if (selectedUsers != null) { //选择了人员
                LogUtil.log("users" + selectedUsers.size());
                // The background step is empty; the list replacement happens in onFinish.
                asyOperation(new AsyncOperation() {
                    @Override
                    public void prepare() {
                    }

                    @Override
                    public void doInBackground() {
                    }

                    @Override
                    public void onFinish() {
                        if (requestCode == 1) {
                            inspectors.clear();
                            inspectorIds.clear();
                            for (int i = 0; i < selectedUsers.size(); i++) {
                                SimpleUser u = selectedUsers.get(i);
                                // Each SimpleUser becomes a CommonUser built from its Id, UserName
                                // and HeadImgAddress, and its id is added at the same index in the
                                // id list.
                                inspectors.add(new CommonUser(u.Id, u.UserName, u.HeadImgAddress));
                                inspectorIds.add(u.Id);
                            }
                        } else if (requestCode == 2) {
                            copyUsers.clear();
                            copyUserIds.clear();
                            for (int i = 0; i < selectedUsers.size(); i++) {
                                SimpleUser u = selectedUsers.get(i);
                                copyUsers.add(new CommonUser(u.Id, u.UserName, u.HeadImgAddress));
                                copyUserIds.add(u.Id);
                            }
                        }
                        refreshList(requestCode);
                    }
                });
            } else { //没选择人员
                // A result with no selectUsers extra clears the chosen list and its ids.
                LogUtil.log("null");
                if (requestCode == 1) {
                    inspectors.clear();
                    inspectorIds.clear();
                } else if (requestCode == 2) {
                    copyUsers.clear();
                    copyUserIds.clear();
                }
                refreshList(requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsc_inspection_use);
        Intent intent = getIntent();
        if (intent != null) {
            templateItem = intent.getParcelableExtra("templateItem");
            // -1 marks a missing position and is passed through unchanged on success.
            templatePosition = intent.getIntExtra("templateItem.position", -1);
            LogUtil.log("onCreate   UserTheInspectionTemplateActivity   " + templatePosition);
            checkPoints = intent.getParcelableArrayListExtra("pointList");
            // The views are wired only when the point list extra is present; without it the screen
            // stays unwired.
            if (checkPoints != null) {
                initView();
                // Must run after initView, because it writes to fullScoreText, which initView
                // looks up.
                calculateTotalScore();
            }
        }
    }

    /**
     * 计算总分
     */
    public void calculateTotalScore() {
        // Points with null or empty Items add nothing. For example, items scoring 10 and 5 under
        // one point and 20 under another give 35, shown as "35分".
        totalScore = 0;
        for (QSCInspectionCheckPoint point : checkPoints) {
            if (point.Items != null && point.Items.size() > 0) {
                for (QSCInspectionCheckPointItem item : point.Items) {
                    totalScore += item.Score;
                }
            }
        }
        fullScoreText.setText(totalScore + "分");
    }
}
