/*
 * Turns a system inspection template, passed in the launching Intent with its check points, into a
 * new inspection by collecting a name, scope, frequency, scoring style, pass score and two groups
 * of users. onCreate reads the template, its list position and the point list, then initViews
 * wires the head bar, the radio groups and the two user grids, and calculateScore sums the item
 * scores into the full score. Tapping a grid's add cell opens a contacts multi-chooser whose
 * result returns through onActivityResult under request code 1 (xunjian list) or 2 (chaosong
 * list), which keeps each CommonUser list and its id list in step. Confirming checks the name and
 * pass score, then createTemplate turns the points into PostPoint objects and posts everything to
 * "Inspection/CreateTemaplate". On success it broadcasts, reopens the template record screen and
 * closes the detail screen and this one.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.inspection.CommonUser;
import com.tormerex.cloud.bean.inspection.PostPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPointItem;
import com.tormerex.cloud.bean.inspection.QSCInspectionTemplateItem;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QSCUserTheInspectionTemplateActivity extends BaseActivity {

    private LinearLayout selectModeLayout;
    private RadioGroup classRadioGroup ;
    private RadioGroup frequencyGroup ;
    private RadioGroup wayGroup ;
    private RecyclerView chaosongRecycler, xunjianRecycler;
    private AppCompatEditText etName ;
    /**
     * Point list from the Intent's "pointList" extra; when it is null, onCreate skips both
     * initViews and calculateScore.
     */
    private List<QSCInspectionCheckPoint> checkPoints;
    private QSCInspectionTemplateItem templateItem;

    /**
     * Created on the first setUsers call for each tag, each wrapping the matching list below by
     * reference, so editing that list and then notifying redraws its grid.
     */
    private UserAdapter xunjianAdapter, chaosongAdapter;
    /**
     * The user lists and the id lists are kept in step: every add, remove or clear on one is
     * matched on the other, and the id lists are what get posted.
     */
    private List<CommonUser> xunjianUsers = new ArrayList<>();
    private List<CommonUser> chaosongUsers = new ArrayList<>();
    private ArrayList<String> xunjianUserIds = new ArrayList<>();
    private ArrayList<String> chaosongUserIds = new ArrayList<>();

    private int type = 1 ;      //1,连锁 2,门店
    private int scoreType = 1;   //1.好差标 2 评分

    /**
     * Stays 0 until a frequency radio is checked, because no default is checked here; 1 is daily,
     * 2 is monthly, and the value is posted as is.
     */
    private int frequency;
    /**
     * Sum of all item scores, set by calculateScore and posted as "score".
     */
    private int totalScore;
    /**
     * Defaults to -1 when the extra is missing, and is passed back to the record screen on
     * success.
     */
    private int templatePosition;

    private LinearLayout scoreLayout ;
    private TextView fullScoreView;
    private TextView passScoreView;
    /**
     * Null until the score dialog is confirmed with non-empty text; the confirm button refuses to
     * submit while it is empty.
     */
    private String passScore;

    /**
     * The tag matches the request code, so 1 refreshes the xunjian grid, 2 the chaosong grid, and
     * any other value does nothing.
     */
    private void refreshAdapter(int tag) {
        if (tag == 1) {
            xunjianAdapter.notifyDataSetChanged();
        } else if (tag == 2) {
            chaosongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The removal runs only from the handler attached to the "确定" button; it drops the user object
     * from the list and its id from the id list, each by its first match.
     */
    private void confirmRemoveUser(final int tag, final CommonUser user) {
        DialogBuilderFactory.createBuilder(this).setTitle("删除").setMessage("确定要删除该人员吗").setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tag == 1) {
                    xunjianUsers.remove(user);
                    xunjianUserIds.remove(user.Id);
                    xunjianAdapter.notifyDataSetChanged();
                } else if (tag == 2) {
                    chaosongUsers.remove(user);
                    chaosongUserIds.remove(user.Id);
                    chaosongAdapter.notifyDataSetChanged();
                }
            }
        }).setPositiveButton("取消",null).create().show();
    }

    /**
     * Replaces a list's contents in place with clear and addAll, so an adapter built earlier keeps
     * pointing at the same list; only the first call per tag builds the adapter and layout
     * manager.
     */
    private void setUsers(final int tag, List<CommonUser> users) {
        if (tag == 1) {
            xunjianUsers.clear();
            xunjianUsers.addAll(users);
            if (xunjianAdapter == null) {
                xunjianAdapter = new UserAdapter(xunjianUsers);
                // Taps on the add cell arrive with a null item, and taps on a user arrive with
                // that CommonUser; onUserClick tells them apart.
                xunjianAdapter.setListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(View itemView, Object item) {
                        CommonUser user = (CommonUser) item;
                        onUserClick(tag, user);
                    }
                });
                // Five columns, so with six users plus the add cell the grid wraps to a second
                // row.
                xunjianRecycler.setLayoutManager(new GridLayoutManager(this, 5));
                xunjianRecycler.setAdapter(xunjianAdapter);
            }
            xunjianAdapter.notifyDataSetChanged();
        } else if (tag == 2) {
            chaosongUsers.clear();
            chaosongUsers.addAll(users);
            if (chaosongAdapter == null) {
                chaosongAdapter = new UserAdapter(chaosongUsers);
                chaosongAdapter.setListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(View itemView, Object item) {
                        CommonUser user = (CommonUser) item;
                        onUserClick(tag, user);
                    }
                });
                chaosongRecycler.setLayoutManager(new GridLayoutManager(this, 5));
                chaosongRecycler.setAdapter(chaosongAdapter);
            }
            chaosongAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Requires templateItem to be set, since its Name and type are read at once; it is called only
     * after checkPoints was found non-null.
     */
    private void initViews(){
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText("使用"+templateItem.Name);
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.debug("onClick");
                // Checks run in order, name first and then pass score; the first failure shows a
                // toast and returns without posting.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    ToastUtil.show("请输入巡检名称");
                    return;
                }
                if (TextUtils.isEmpty(passScore)) {
                    ToastUtil.show("请设置巡检达标分");
                    return;
                }
                createTemplate();
            }
        });
        getHeadBar().setRightVisible(true);

        selectModeLayout = (LinearLayout) findViewById(R.id.ll_select_mode);
        classRadioGroup = (RadioGroup) findViewById(R.id.rg_class);
        frequencyGroup = (RadioGroup) findViewById(R.id.rg_frequency);
        wayGroup = (RadioGroup) findViewById(R.id.rg_way);
        chaosongRecycler = (RecyclerView) findViewById(R.id.recycle_chaosong);
        xunjianRecycler = (RecyclerView) findViewById(R.id.recycle_xunjian);
        etName = (AppCompatEditText) findViewById(R.id.et_name);
        scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
        fullScoreView = (TextView) findViewById(R.id.tv_full_score);
        passScoreView = (TextView) findViewById(R.id.tv_pass_score);


        // Starts from the template's own type; the branches below may override it.
        type = templateItem.type;


        // Only logins outside a store see the scope selector; everyone else is forced to scope 2
        // and the selector is hidden.
        if (App.getInstance().getLoginInfo().isNotInStore()) {
            selectModeLayout.setVisibility(View.VISIBLE);

            // The listener is set before check() is called below, so a programmatic check that
            // changes the selection also updates type; a template type other than 1 or 2 checks
            // nothing and keeps its value.
            classRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (group.getCheckedRadioButtonId()  == R.id.rb_in_store) {
                        type = 2;
                    }else if (group.getCheckedRadioButtonId() == R.id.rb_liansuo_store) {
                        type = 1;
                    }

                }
            });

            if (type == 1) {
                classRadioGroup.check(R.id.rb_liansuo_store);
            }else if (type == 2){
                classRadioGroup.check(R.id.rb_in_store);
            }
        } else {
            type = 2;
            selectModeLayout.setVisibility(View.GONE);
        }

        frequencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId()  == R.id.rb_day) {
                    frequency = 1;
                }else if (group.getCheckedRadioButtonId() == R.id.rb_month) {
                    frequency = 2;
                }

            }
        });

        // scoreType keeps its default of 1 until the scoring radio is chosen.
        wayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId()  == R.id.rb_good) {
                    scoreType = 1;
                }else if (group.getCheckedRadioButtonId() == R.id.rb_score) {
                    scoreType = 2;
                }

            }
        });

        scoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScoreDialog();
            }
        });

        // Starting with empty lists builds both adapters now, so each grid shows only its add
        // cell.
        setUsers(1, new ArrayList<CommonUser>());
        setUsers(2, new ArrayList<CommonUser>());

    }

    /**
     * A null user means the add cell was tapped; the tag is reused as the request code so
     * onActivityResult knows which list to fill.
     */
    private void onUserClick(int tag, CommonUser user) {
        if (user == null) {
            Intent intent = null;
            if (tag == 1) {
                // For the xunjian list, the chaosong ids and the xunjian ids are handed to the
                // chooser; the chaosong branch swaps the two lists.
                intent = ContactsIntents.createMultiChooseIntent(mContext, null, chaosongUserIds, xunjianUserIds);
            } else if (tag == 2) {
                intent = ContactsIntents.createMultiChooseIntent(mContext, null, xunjianUserIds, chaosongUserIds);
            }else{
                // Tags other than 1 and 2 fall back to the single default chooser.
                intent = ContactsIntents.createDefaultChooseIntent(mContext, null);
            }
            jumpToActivityForResult(intent, getCustomTheme(), tag);
        } else {
            confirmRemoveUser(tag, user);
        }
    }

    //设置巡检达标分
    private void showScoreDialog(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.core_alert_edit_layout, null);
        final EditText editText = (EditText) view.findViewById(R.id.editView);

        // Caps input length through MaxLengthInputFilter and limits the keyboard to digits.
        editText.setFilters(new InputFilter[]{new MaxLengthInputFilter(6, "达标分最多输入5位")});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("请设置达标分");

        // Re-opening the dialog pre-fills the last confirmed pass score.
        if (!TextUtils.isEmpty(passScore)) {
            editText.setText(passScore);
        }

        // The positive button is given a null listener and its click handler is replaced after
        // show(), because getButton returns the button only once shown and the replaced handler
        // keeps empty input from dismissing the dialog.
        final AlertDialog dialog = DialogBuilderFactory.createBuilder(this).setTitle("设置达标分").setView(view)
                .setCancelable(true).setPositiveButton("确定", null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("您还没有设置达标分，请设置");
                    return;
                }
                // Kept as the trimmed text and posted unchanged as "passScore".
                passScore = content;
                passScoreView.setText("达标分："+passScore+"分");
                passScoreView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
                // The keyboard is hidden before dismissing so it does not stay open over the
                // activity.
                InputMethodManager imm = (InputMethodManager) (QSCUserTheInspectionTemplateActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
    }

    
    private void createTemplate() {
        LogManager.debug(":pointJosn=======================" + JsonUtils.toJson(checkPoints));

        asyOperation(new OperationCallback() {
            private List<PostPoint> postPoints ;
            
            @Override
            public void prepare() {
            }
            
            @Override
            public void runInBackground() {
                // Builds one PostPoint per check point, in list order, even for points with no
                // items.
                postPoints = new ArrayList<PostPoint>();
                for (QSCInspectionCheckPoint checkPoint : checkPoints){
                    PostPoint postPoint = new PostPoint();
                    postPoint.name = checkPoint.Name;
                    if (!checkPoint.Items.isEmpty()) {

                        for (QSCInspectionCheckPointItem item : checkPoint.Items){
                            // Each item keeps its name, key point, score and image-upload flag; ""
                            // + Name yields a String, and a null name becomes the text "null".
                            PostPoint.PointItem pointItem = new PostPoint.PointItem(""+item.Name,item.KeyPoint,item.Score,item.IsUploadImage);

                            postPoint.items.add(pointItem);
                        }
                    }
                    postPoints.add(postPoint);
                    
                }

            }
            
            @Override
            public void onComplete() {
                // Serialized in onComplete, after runInBackground has filled postPoints.
                String pointJosn = JsonUtils.toJson(postPoints);
                LogManager.debug("toJson--------------"+pointJosn);

                // Starts from the shared session parameters; the id lists are sent as JSON arrays,
                // so ids a and b become ["a","b"].
                RequestParams params = new RequestParams(App.sessionParams);
                params.put("name", "" + etName.getText().toString().trim());
                params.put("type", "" + type);
                params.put("ScoreType", "" + scoreType);
                // The full score sent is the calculateScore total, not anything the user typed.
                params.putInt("score", totalScore);
                params.put("passScore",passScore);
                params.putInt("frequency", frequency);
                params.put("sysTemplateId", "" + templateItem.Id);
                params.put("inspectionUserIds", "" + JsonUtils.toJson(xunjianUserIds));
                params.put("copyUserIds", "" + JsonUtils.toJson(chaosongUserIds));
                params.put("points", "" + pointJosn);
                params.put("qsc","1");
                HttpUtil.request(QSCUserTheInspectionTemplateActivity.this, "Inspection/CreateTemaplate", params, new HttpResultHandler() {

                    @Override
                    public void onSuccess(String resultMessage) {
                        // The broadcast lets other screens refresh; any open record activity is
                        // finished before a fresh one is started with the same template and
                        // position, so only one copy stays.
                        sendBroadcast(new Intent("com.tormerex.dudu.action.qscAddInspection"));
                        ToastUtil.show("" + resultMessage);
                        AppManager.finishActivity(QSCInspectionTemRecActivity.class);
                        Intent intent = new Intent(QSCUserTheInspectionTemplateActivity.this, QSCInspectionTemRecActivity.class);
                        intent.putExtra("templateItem", templateItem);
                        intent.putExtra("templateItem.position", templatePosition);
                        LogManager.debug("onSuccess,,,,,,,,,,"+templatePosition);
                        jumpToActivity(intent);

                        // The detail screen and this one close last, after the new record screen
                        // is launched.
                        AppManager.finishActivity(QSCInspectionTemDetailActivity.class);
                        destroyCurrentActivity();
                    }
                    
                    @Override
                    protected void handStart() {
                        showMyDialog();
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }
                });
            }
        });
            
    }

    /**
     * Adds every item's Score across all points; points with null or empty Items add nothing. Two
     * points with items 10 and 5, then 20, give 35, shown as "35分".
     */
    public void calculateScore(){
        totalScore = 0;
        for (QSCInspectionCheckPoint checkPoint : checkPoints){
            if(checkPoint.Items != null && checkPoint.Items.size() > 0){
                for (QSCInspectionCheckPointItem item : checkPoint.Items){
                    totalScore = totalScore + item.Score;
                }
            }
        }
        fullScoreView.setText(totalScore+"分");
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            LogManager.debug("xunjianList------------------------" + xunjianUsers.size());
            LogManager.debug("chaosongList------------------------" + chaosongUsers.size());

            // The chooser returns its whole selection, so it replaces the list instead of adding
            // to it.
            final ArrayList<SUser> users = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
            if (users != null) {
                LogManager.debug("users" + users.size());
                // The update runs in onComplete, with an empty background step.
                asyOperation(new OperationCallback() {

                    @Override
                    public void runInBackground() {
                    }

                    @Override
                    public void onComplete() {
                        if (requestCode == 1) {
                            xunjianUsers.clear();
                            xunjianUserIds.clear();
                            // Each SUser becomes a CommonUser from its Id, Name and Head, and its
                            // id is appended in the same order.
                            for (int i = 0; i < users.size(); i++) {
                                SUser user = users.get(i);
                                xunjianUsers.add(new CommonUser(user.Id, user.Name, user.Head));
                                xunjianUserIds.add(user.Id);
                            }
                        } else if (requestCode == 2) {
                            chaosongUsers.clear();
                            chaosongUserIds.clear();
                            for (int i = 0; i < users.size(); i++) {
                                SUser user = users.get(i);
                                chaosongUsers.add(new CommonUser(user.Id, user.Name, user.Head));
                                chaosongUserIds.add(user.Id);
                            }
                        }
                        // 刷新用户
                        refreshAdapter(requestCode);

                    }

                    @Override
                    public void prepare() {
                    }
                });
            } else {
                // With no selection returned, the user list and its ids are cleared and refreshed.
                LogManager.debug("null");
                if (requestCode == 1) {
                    xunjianUsers.clear();
                    xunjianUserIds.clear();
                } else if (requestCode == 2) {
                    chaosongUsers.clear();
                    chaosongUserIds.clear();
                }
                refreshAdapter(requestCode);

            }
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_qsc_inspection_use);
        Intent intent = getIntent();
        if (intent != null) {
            templateItem = intent.getParcelableExtra("templateItem");
            templatePosition = intent.getIntExtra("templateItem.position",-1);
            LogManager.debug("onCreate   UserTheInspectionTemplateActivity   "+templatePosition);
            checkPoints = intent.getParcelableArrayListExtra("pointList");
            if (checkPoints != null) {
                initViews();
                calculateScore();
            }
        }
        
    }
    
    /**
     * The item is the clicked view's tag: a CommonUser, or null for the add cell.
     */
    private interface OnItemClickListener {
        public void onItemClick(View itemView, Object item);
    }

    /**
     * Shows every user plus one trailing add cell; with 3 users there are 4 cells, positions 0 to
     * 2 are users and 3 is the add cell.
     */
    private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {

        private final List<CommonUser> users;

        private OnItemClickListener listener;

        public UserAdapter(List<CommonUser> users) {
            super();
            this.users = users;
        }

        private void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's layout parameters are not applied
            // from the parent.
            View view = LayoutInflater.from(QSCUserTheInspectionTemplateActivity.this).inflate(R.layout.inspection_item_common_user_inspection, null);
            UserViewHolder viewHolder = new UserViewHolder(view);
            // One listener per holder reads the view tag at click time, so it follows whatever the
            // holder is bound to after recycling.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, v.getTag());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final UserViewHolder holder, int position) {
            // Holders are recycled, so the head view is reset before each rebind to drop the
            // previous user's image.
            holder.headView.reset();
            if (position == users.size()) {
                // A null tag marks the add cell, which onUserClick treats as opening the chooser.
                holder.itemView.setTag(null);
                holder.headView.setImageResource(R.drawable.add_touxiang);
                holder.nameView.setText("添加");
            } else {
                CommonUser user = users.get(position);
                if (user != null) {
                    holder.itemView.setTag(user);
                    holder.nameView.setText(user.Name);
                    holder.headView.bindUser(user.Id, user.HeadIcon, user.Name, false);
                } else {
                    LogManager.debug("null--------------------------" + position);
                }
            }
            // The head view's own click handler is cleared, and the head made unclickable (setting
            // a listener, even null, makes a view clickable), so a tap reaches the item view
            // listener set in onCreateViewHolder.
            holder.headView.setOnClickListener(null);
            holder.headView.setClickable(false);
        }

        @Override
        public int getItemCount() {
            // The extra count is the add cell, so an empty list still shows one cell.
            return users.size() + 1;
        }

    }

    /**
     * Caches the name and head views found in the item layout, so binding does not look them up
     * again.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        private UserHeadView headView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            headView = (UserHeadView) itemView.findViewById(R.id.iv_head);
        }

    }
}
