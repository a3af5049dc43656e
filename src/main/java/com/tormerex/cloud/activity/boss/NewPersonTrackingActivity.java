/*
 * Shows the reward or punishment records the server returns for one chosen person and one of the
 * three most recent months, with a monthly total and a list of entries. The person comes from the
 * contacts screen (request code 9), the month from a dialog, and the kind from the radio group;
 * each of these, and the head bar button, leads to loadRecords. loadRecords sends the month,
 * person and kind to mUserThings/GetThingsByUser, and the matching handler shows the total, stores
 * the entries in a static list and passes them to showRewardList or showPunishList. Those methods
 * keep one adapter per kind and attach it to the single ListView, and the EmptyView stands in for
 * the list when it has no rows or a request fails.
 */
package com.tormerex.cloud.activity.boss;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.PeopleTrackingRewardOrPunish;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The screen's state is spread over fields: targetUserId is set only by onActivityResult,
 * trackingType only by the radio group, and the month only by the time view's text. Every load
 * reads all three at the moment it runs.
 */
public class NewPersonTrackingActivity extends BaseActivity implements View.OnClickListener {

    private TextView timeView;
    private TextView nameView;
    private RadioButton leftRadio, rightRadio;
    /**
     * Holds the monthly total. Each new request or tab switch hides it, and a response shows it
     * again only when its amount is non-empty.
     */
    private LinearLayout amountLayout;

    private ImageView typeImage;

    private TextView scoreView;

    private ListView listView;

    /**
     * Stays null until a contact is picked, and loadRecords sends nothing while it is empty.
     */
    private String targetUserId;
    private String targetUserName;
    private String currentMonth, lastMonth, monthBeforeLast;//当前月份及前两个月

    private BaseListAdapter<PeopleTrackingRewardOrPunish.SanctionsEntity> rewardAdapter;//奖励适配器
    private BaseListAdapter<PeopleTrackingRewardOrPunish.SanctionsEntity> punishAdapter;//处罚适配器

    private EmptyView emptyView;

    /**
     * Its listener is the only place that sets trackingType to 2 or 3.
     */
    private RadioGroup trackingGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window rather than resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.new_activity_person_tracking);
        setupViews();
    }

    /**
     * 初始化控件
     */
    private void setupViews() {
        // The listeners set up here use timeView, emptyView and the other views found further down
        // this method. They only run on user input, after setupViews has returned, so the fields
        // are assigned by then.
        getHeadBar().setTitleText("人事跟踪");
        getHeadBar().setRightText("开始追踪");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The time view starts with the current month, so this check fails only if its
                // text is cleared.
                String time = timeView.getText().toString().trim();

                if(TextUtils.isEmpty(targetUserId)){
                    ToastUtil.show("请选择人");
                    return;
                }

                if(TextUtils.isEmpty(time)){
                    ToastUtil.show("请选择时间");
                    return;
                }

                // Both adapters are emptied before the new request so that rows and the total from
                // the previous person or month do not show while it runs.
                amountLayout.setVisibility(View.GONE);
                if(rewardAdapter != null){
                    rewardAdapter.refreshData(new ArrayList<PeopleTrackingRewardOrPunish.SanctionsEntity>());
                }
                if (punishAdapter != null){
                    punishAdapter.refreshData(new ArrayList<PeopleTrackingRewardOrPunish.SanctionsEntity>());
                }
                // If no radio button has been checked yet, trackingType is still 1 and loadRecords
                // returns without a request.
                loadRecords(timeView.getText().toString(),trackingType);
            }
        });

        // With Calendar.MONTH going back one step and then another, a current month of yyyy-MM
        // gives the previous month and the one before it, and the year rolls back across January.
        // These three strings are the only choices the date dialog offers.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();

        currentMonth = sf.format(new Date());
        calendar.add(Calendar.MONTH, -1);
        lastMonth = sf.format(calendar.getTime());
        calendar.add(Calendar.MONTH, -1);
        monthBeforeLast = sf.format(calendar.getTime());

        LogManager.debug("----------------"+currentMonth+"----------------"+lastMonth+"----------------"+monthBeforeLast);

        // This lookup must come before any load, because both handlers and the button listener
        // change its visibility.
        amountLayout = (LinearLayout) findViewById(R.id.ll);

        trackingGroup = (RadioGroup) findViewById(R.id.rg_people_tracking);

        // Both adapters are cleared on every switch, so the list never mixes rewards and
        // punishments. The amount is hidden until the new response arrives.
        trackingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogManager.debug("切换");
                if(rewardAdapter != null){
                    rewardAdapter.refreshData(new ArrayList<PeopleTrackingRewardOrPunish.SanctionsEntity>());
                }
                if (punishAdapter != null){
                    punishAdapter.refreshData(new ArrayList<PeopleTrackingRewardOrPunish.SanctionsEntity>());
                }
                amountLayout.setVisibility(View.GONE);
                switch (checkedId) {

                    case R.id.rb_left:
                        // trackingType is set before the person check, so a later month or person
                        // choice still loads the tab now selected.
                        trackingType = 2;
                        leftRadio.setChecked(true);
                        rightRadio.setChecked(false);
                        // This checks the shown name, not targetUserId. Both are set together in
                        // onActivityResult, so they agree.
                        if(TextUtils.isEmpty(nameView.getText().toString().trim())){
                            ToastUtil.show("请选择人");
                            emptyView.showEmpty("您还未选择追踪的人");
                            return;
                        }
                        // This message is set first and stays visible if the list comes back
                        // empty. A failed request replaces it with an error view.
                        emptyView.showEmpty("TA还没有奖励记录");
                        LogManager.debug("点了请求" + timeView.getText().toString() + "-------------" + trackingType);
                        loadRecords(timeView.getText().toString(), trackingType);
                        break;

                    case R.id.rb_right:
                        trackingType = 3;
                        leftRadio.setChecked(false);
                        rightRadio.setChecked(true);
                        if(TextUtils.isEmpty(nameView.getText().toString().trim())){
                            ToastUtil.show("请选择人");
                            emptyView.showEmpty("您还未选择追踪的人");
                            return;
                        }
                        emptyView.showEmpty("TA还没有处罚记录");
                        LogManager.debug("点了请求" + timeView.getText().toString() + "-------------" + trackingType);
                        loadRecords(timeView.getText().toString(), trackingType);
                        break;
                }
            }
        });

        typeImage = (ImageView) findViewById(R.id.iv_type);

        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setOnClickListener(this);

        timeView = (TextView) findViewById(R.id.tv_time);
        // The screen opens on the current month, which is also the first entry in the date dialog.
        timeView.setText("" + currentMonth);
        timeView.setOnClickListener(this);
        scoreView = (TextView) findViewById(R.id.tv_score);

        leftRadio = (RadioButton) findViewById(R.id.rb_left);
        rightRadio = (RadioButton) findViewById(R.id.rb_right);

        listView = (ListView) findViewById(R.id.listView);

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // The view starts hidden, and after setEmptyView the ListView shows it whenever the
        // attached adapter is empty or missing.
        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);
        emptyView.showEmpty("您还未选择追踪的人");

    }

    /**
     * 网络异常重试监听
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        // Repeats the last request with the month now shown and the current kind, so a failed load
        // can be retried without choosing again.
        @Override
        public void onClick(View v) {
            loadRecords(timeView.getText().toString(), trackingType);
        }
    };

    //2:奖励, 3:处罚
    private int trackingType = 1;

    /**
     * 加载奖罚或者金额记录
     *
     * @param date
     * @param type 2:奖励, 3:处罚, 其他类型不请求
     */
    private void loadRecords(String date, int type) {

        // This guard repeats the caller's check because the date dialog and the retry listener
        // call in without one.
        if(TextUtils.isEmpty(targetUserId)){
            ToastUtil.show("请选择人");
            return;
        }

        // Copies the session parameters and adds the query fields to them.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", type);
        // The server receives the first day of the chosen month, so yyyy-MM is sent as yyyy-MM-01.
        params.put("date", date + "-01");
        params.put("targetUserId", targetUserId);

        // Only types 2 and 3 get a handler. Any other type returns at the default case before a
        // request is made.
        ObjectResponseHandler<PeopleTrackingRewardOrPunish> myResponseHandler = null;

        switch (type) {

            case 3:
                // Handler for punishments. It matches the reward handler except for its labels,
                // the static list it fills and the adapter it uses.
                myResponseHandler = new ObjectResponseHandler<PeopleTrackingRewardOrPunish>(PeopleTrackingRewardOrPunish.class) {
                    @Override
                    protected void handStart() {
                        showMyDialog();
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }

                    @Override
                    public void onSuccess(PeopleTrackingRewardOrPunish response) {
                        // A null response leaves the screen as it was after clearing: empty list,
                        // total hidden.
                        if (response != null) {
                            String amount = response.amount;
                            typeImage.setBackgroundResource(R.drawable.person_tracking_money);
                            // An empty amount hides the total and sets the text to show none. A
                            // non-empty amount shows it next to the label.
                            if(TextUtils.isEmpty(amount)){
                                amountLayout.setVisibility(View.GONE);
                                scoreView.setText("本月处罚:无");
                            }else{
                                amountLayout.setVisibility(View.VISIBLE);
                                scoreView.setText("本月处罚:" + amount);
                            }
                            // The static field is replaced by the response's list, so it always
                            // holds the most recently loaded punishments.
                            punishList = response.sanctions;
                            if (punishList != null) {
                                showPunishList(punishList);
                            }
                            // The empty message is set when no adapter exists yet (for example,
                            // sanctions was null on the first load) or when the list has no rows.
                            if (punishAdapter == null || punishAdapter.isEmpty()) {
                                emptyView.showEmpty("TA还没有处罚记录");
                            }
                        }
                    }

                    // super.onError runs first. Then a retryable error gets a retry button wired
                    // to retryListener, and any other error shows the server error view.
                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        if (error.isRetryable()) {
                            emptyView.showNetError(true, retryListener);
                        } else {
                            emptyView.showServerError();
                        }
                    }
                };
                break;
            // Handler for rewards. It fills rewardList and rewardAdapter and uses the reward
            // labels.
            case 2:
                myResponseHandler = new ObjectResponseHandler<PeopleTrackingRewardOrPunish>(PeopleTrackingRewardOrPunish.class) {
                    @Override
                    protected void handStart() {
                        showMyDialog();
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }

                    @Override
                    public void onSuccess(PeopleTrackingRewardOrPunish response) {
                        if (response != null) {
                            String amount = response.amount;
                            typeImage.setBackgroundResource(R.drawable.person_tracking_money);
                            if(TextUtils.isEmpty(amount)){
                                amountLayout.setVisibility(View.GONE);
                                scoreView.setText("本月奖励:无");
                            }else{
                                amountLayout.setVisibility(View.VISIBLE);
                                scoreView.setText("本月奖励:" + amount);
                            }
                            rewardList = response.sanctions;
                            if (rewardList != null) {
                                showRewardList(rewardList);
                            }
                            if (rewardAdapter == null || rewardAdapter.isEmpty()) {
                                emptyView.showEmpty("TA还没有奖励记录");
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        if (error.isRetryable()) {
                            emptyView.showNetError(true, retryListener);
                        } else {
                            emptyView.showServerError();
                        }
                    }
                };
                break;
            // Covers the starting value 1 and any other type: the method returns, and no request
            // or dialog is shown.
            default:
                return;
        }

        // The handler's handStart and handFinish open and close the loading dialog around this
        // request.
        HttpUtil.request(this, "mUserThings/GetThingsByUser", params, myResponseHandler);
    }

    /**
     * 最近一次加载的处罚记录
     */
    public static List<PeopleTrackingRewardOrPunish.SanctionsEntity> punishList = new ArrayList<PeopleTrackingRewardOrPunish.SanctionsEntity>();

    /**
     * 最近一次加载的奖励记录
     */
    public static List<PeopleTrackingRewardOrPunish.SanctionsEntity> rewardList = new ArrayList<PeopleTrackingRewardOrPunish.SanctionsEntity>();

    /**
     * The parameter hides the static punishList of the same name. The first call builds the
     * adapter around the given list, and later calls pass the new list to refreshData.
     */
    private void showPunishList(List<PeopleTrackingRewardOrPunish.SanctionsEntity> punishList) {
        // The adapter is kept for the life of the activity, so the row binding below is set up
        // only once.
        if (punishAdapter == null) {
            punishAdapter = new BaseListAdapter<PeopleTrackingRewardOrPunish.SanctionsEntity>(this, punishList, R.layout.fragment_my_reward_or_punish_item) {

                @Override
                public void bindData(ViewHolder holder, PeopleTrackingRewardOrPunish.SanctionsEntity item, int position) {

                    LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.ll_bg);
                    linearLayout.setBackgroundResource(R.color.punish_bg);
                    // A missing send time leaves the field blank, because DateUtil is called only
                    // for non-empty strings.
                    holder.setText2(R.id.tv_time, TextUtils.isEmpty(item.sendTime) ? "" : DateUtil.formatSmartDateDefault(item.sendTime) + "");

                    holder.setText2(R.id.tv_name, "创建人:" + item.sender);
                    // Tapping the creator line opens the profile of AimedUserId.
                    holder.setUserInfoClick(NewPersonTrackingActivity.this, R.id.tv_name, item.AimedUserId);
                    holder.setText2(R.id.tv_money, "处罚:" + item.amount);

                    ImageGridView gridView = (ImageGridView) holder.findView(R.id.sgv_img);
                    List<Picture> pictures = item.Files;
                    // The picture grid is hidden when Files is null or empty, so a recycled row
                    // never shows the previous entry's images.
                    if (pictures != null && pictures.size() > 0) {
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setPictures(pictures);
                    } else {
                        gridView.setVisibility(View.GONE);
                    }

                    final TextView contentView = (TextView) holder.findView(R.id.tv_content);
                    contentView.setText("处罚事件:" + item.content);
                    // Each bind resets the row to two lines with an ellipsis, so an expanded
                    // recycled row goes back to collapsed.
                    contentView.setMaxLines(2);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                    // 点击在展开全文与两行省略之间切换
                    contentView.setOnClickListener(new View.OnClickListener() {

                        // A new listener is made on every bind, so this flag starts true and the
                        // first tap always expands.
                        Boolean issClick = true;

                        @Override
                        public void onClick(View v) {
                            // The flag is set false before setSingleLine, so the view gets false
                            // and may span several lines. The next tap sets two lines and the
                            // ellipsis again.
                            if (issClick) {
                                issClick = false;
                                contentView.setEllipsize(null);
                                contentView.setSingleLine(issClick);

                            } else {
                                issClick = true;
                                contentView.setMaxLines(2);
                                contentView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    });
                }
            };
        } else {
            // Later loads replace the rows in the existing adapter instead of building a new one.
            punishAdapter.refreshData(punishList);
        }
        // The adapter is attached on every call because the reward and punishment adapters share
        // this one ListView.
        listView.setAdapter(punishAdapter);
    }

    /**
     * 日期选择对话框
     */

    private void showDatePicker() {
        // The order here sets which index the click handler receives: 0 is the current month, 1
        // the previous, 2 the one before.
        final String[] dates = new String[]{ currentMonth, lastMonth, monthBeforeLast};

        DialogBuilderFactory.createBuilder(this)
                .setTitle("选择时间")
                .setItems(dates, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is set before the load so that a retry, which reads timeView,
                        // asks for the same month.
                        timeView.setText(dates[which]);
                        loadRecords(dates[which], trackingType);
                    }
                }).show();
    }


    /**
     * Works like showPunishList but uses the reward colour, labels and adapter. The parameter
     * hides the static rewardList.
     */
    private void showRewardList(List<PeopleTrackingRewardOrPunish.SanctionsEntity> rewardList) {
        if (rewardAdapter == null) {
            rewardAdapter = new BaseListAdapter<PeopleTrackingRewardOrPunish.SanctionsEntity>(this, rewardList, R.layout.fragment_my_reward_or_punish_item) {

                @Override
                public void bindData(ViewHolder holder, PeopleTrackingRewardOrPunish.SanctionsEntity item, int position) {
                    LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.ll_bg);
                    linearLayout.setBackgroundResource(R.color.reward_bg);
                    holder.setText2(R.id.tv_time, TextUtils.isEmpty(item.sendTime) ? "" : DateUtil.formatSmartDateDefault(item.sendTime) + "");
                    holder.setText2(R.id.tv_name, "发奖人:" + item.sender);
                    holder.setUserInfoClick(NewPersonTrackingActivity.this, R.id.tv_name, item.AimedUserId);
                    holder.setText2(R.id.tv_money, "奖励:" + item.amount + " ");

                    ImageGridView gridView = (ImageGridView) holder.findView(R.id.sgv_img);
                    List<Picture> pictures = item.Files;
                    if (pictures != null && pictures.size() > 0) {
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setPictures(pictures);
                    } else {
                        gridView.setVisibility(View.GONE);
                    }

                    final TextView contentView = (TextView) holder.findView(R.id.tv_content);
                    contentView.setText("奖励事件:" + item.content);
                    contentView.setMaxLines(2);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                    // 点击在展开全文与两行省略之间切换
                    contentView.setOnClickListener(new View.OnClickListener() {
                        Boolean issClick = true;

                        @Override
                        public void onClick(View v) {
                            if (issClick) {
                                issClick = false;
                                contentView.setEllipsize(null);
                                contentView.setSingleLine(issClick);

                            } else {
                                issClick = true;
                                contentView.setMaxLines(2);
                                contentView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    });
                }
            };
        } else {
            // refreshData swaps in the new rows, and the attach call below makes this adapter the
            // one the list displays.
            rewardAdapter.refreshData(rewardList);
        }
        listView.setAdapter(rewardAdapter);
    }

    /**
     * Only results with RESULT_OK and request code 9 change the screen. Any other result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9://人名
                    // The contacts screen returns the chosen person as the serializable extra
                    // selectUser. Its Id and Name replace the previous target.
                    SUser user = (SUser) data.getSerializableExtra("selectUser");
                    targetUserId = user.Id;
                    targetUserName = user.Name;
                    LogManager.debug("name:::" + targetUserName + "id:::" + targetUserId);
                    nameView.setText(targetUserName);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Handles taps on the name and time views, which setupViews registers with this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time:
                showDatePicker();
                break;
            case R.id.tv_name:
                // Request code 9 must match the case in onActivityResult for the chosen person to
                // be read back.
                jumpToActivityForResult(ContactsIntents.createContactsIntent(mContext, null), 9);
                break;
            default:
                break;
        }
    }

}
