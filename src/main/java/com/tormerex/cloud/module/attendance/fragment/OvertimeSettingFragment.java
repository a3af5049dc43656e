/*
 * Lets the user pick a date and view, add or remove the users set for overtime on that date, using
 * three server endpoints. onCreateView inflates the layout and calls initViews, which wires the
 * views and a grid adapter backed by overtimeUsers. Tapping the date row opens a picker whose
 * confirm button calls loadOvertimeUsers, and a successful load sets selectedDate and editable.
 * The trailing add cell starts a chooser with request code 100, whose result goes to
 * saveOvertimeUsers; tapping a head while editable calls removeOvertimeUser. Each response updates
 * the list only if selectedDate still equals the date it was sent for.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.attendance.OvertimeUser;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OvertimeSettingFragment extends BaseFragment implements OnClickListener {
    private TextView dateView;
    private View dateLayout;
    private View lineView;
    private TextView userView;
    private View userLayout;
    private TextView userHintView;
    private GridView userGridView;
    private AlertDialog dateDialog;

    /**
     * Read from the "type" argument and sent as "type" with every request; a value of 1 only
     * changes the date hint here.
     */
    private int overtimeType;
    /**
     * The yyyy-MM-dd date whose users are on screen. It stays null until the first successful
     * load, and the add cell only appears after such a load.
     */
    private String selectedDate;
    /**
     * True when the loaded date is today or later by server time. It adds the trailing add cell
     * and lets a head tap remove that user.
     */
    private boolean editable;
    /**
     * The adapter holds this same list, so it is always changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<OvertimeUser> overtimeUsers = new ArrayList<>();
    private BaseListAdapter userAdapter;
    /**
     * Ids matching overtimeUsers; they are handed to the user chooser and rebuilt after each load,
     * save or remove.
     */
    private ArrayList<String> selectedUserIds = new ArrayList<>();

    private void initViews(View parentView) {
        // getInt returns 0 when the "type" key is absent, so a missing argument behaves as type 0.
        overtimeType = getArguments().getInt("type");

        lineView = parentView.findViewById(R.id.line);
        dateLayout = parentView.findViewById(R.id.dateLayout);
        userLayout = parentView.findViewById(R.id.userLayout);

        dateView = (TextView) parentView.findViewById(R.id.dateView);
        userView = (TextView) parentView.findViewById(R.id.userView);
        userHintView = (TextView) parentView.findViewById(R.id.userHintView);

        dateLayout.setOnClickListener(this);

        userGridView = (GridView) parentView.findViewById(R.id.userGridView);

        // Only type 1 gets its own hint; any other type keeps the hint from the layout.
        if (overtimeType == 1) {
            dateView.setHint("请选择补钟日期");
        }

        userAdapter = new BaseListAdapter(baseActivity, overtimeUsers, R.layout.attendance_item_user_layout) {
            // Positions past the real users yield null. For example, with 3 users and editable
            // set, getCount is 4 and position 3 returns null, which bindUserItem draws as the add
            // cell.
            public OvertimeUser getUserAt(int position) {
                if (position < super.getCount()) {
                    return (OvertimeUser) super.getItem(position);
                }
                return null;
            }

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindUserItem(holder, (OvertimeUser) item, position);
            }

            // A null user is the trailing "add" cell shown while the date is editable
            public void bindUserItem(ViewHolder holder, final OvertimeUser user, int position) {
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
                if (user == null) {
                    headView.setImageResource(R.drawable.add_touxiang);
                    headView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrgNode tenant = new OrgNode(App.getInstance().getLoginInfo().TenantId, App.getInstance().getLoginInfo().TenantName, App.getInstance().getLoginInfo().OrgCatgory);
                            // The chooser receives selectedUserIds along with the current tenant
                            // node built just above.
                            UserExtra extra = UserExtra.newMultiChooseExtra(false, false, false, null, selectedUserIds, null, 0, Integer.MAX_VALUE);
                            Intent intent = OrganizationIntents.createStartOrgIntent(baseActivity, null, extra, null, tenant, 4);
                            intent.putExtra("chooseOther", false);
                            intent.putExtra("showRecent", false);
                            // Request code 100 is the value onActivityResult checks before saving
                            // the chosen users.
                            jumpToActivityForResult(intent, baseActivity.getCustomTheme(), 100);
                        }
                    });
                    nameView.setText("添加");
                } else {
                    nameView.setText(user.UserName);
                    headView.setUserInfo(user.UserId, user.PhotoAddress, user.UserName);
                    // Grid cells are recycled, so both branches must set a click listener.
                    // Otherwise a cell bound while editable would keep its remove handler after
                    // the list turns read-only.
                    if (editable) {
                        headView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeOvertimeUser(selectedDate, user);
                            }
                        });
                    } else {
                        headView.setOnClickListener(headView);
                    }
                }
            }

            @Override
            public int getCount() {
                // The extra count slot holds the add cell, which exists only while editable.
                return super.getCount() + (editable ? 1 : 0);
            }

            @Override
            public Object getItem(int i) {
                return getUserAt(i);
            }
        };
        userGridView.setAdapter(userAdapter);
    }

    private void loadOvertimeUsers(final String date, final boolean dateEditable) {
        // Each request copies the shared session parameters before adding its own date and type.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetDate", date);
        params.putInt("type", overtimeType);
        // handStart and handFinish wrap every request in this file with the progress dialog.
        HttpUtil.request(baseActivity, "AttendancesShift/GetOvertimeWorkUsers", params, new ListResponseHandler<OvertimeUser>(OvertimeUser.class) {
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onSuccess(java.util.List<OvertimeUser> t) {
                // selectedDate and editable only change when the load succeeds, so the later save
                // and remove calls target the date whose users are on screen.
                selectedDate = date;
                editable = dateEditable;
                dateView.setText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy年MM月dd日"));
                // The id list and the user list are both rebuilt from the server result, so they
                // stay in the same order and size.
                selectedUserIds.clear();
                for (OvertimeUser u : t) {
                    selectedUserIds.add(u.UserId);
                }
                overtimeUsers.clear();
                overtimeUsers.addAll(t);
                userAdapter.notifyDataSetChanged();
                userView.setText("已选择(" + overtimeUsers.size() + ")人");
                // The hint only shows for editable dates. The user section is made visible here,
                // after the first successful load.
                userHintView.setVisibility(editable ? View.VISIBLE : View.GONE);
                lineView.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.VISIBLE);
                userGridView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void removeOvertimeUser(final String date, final OvertimeUser user) {
        // Removal sends a one-element id list as JSON, the same targetUserIds shape that the save
        // request uses.
        final List<String> userIds = new ArrayList<>();
        userIds.add(user.UserId);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetDate", date);
        params.put("targetUserIds", JsonUtils.toJson(userIds));
        params.putInt("type", overtimeType);
        HttpUtil.request(baseActivity, "AttendancesShift/DeleteOvertimeWorkUsers", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onSuccess(String msg) {
                ToastUtil.show(msg);
                // A response for a date the user has since moved away from leaves the current list
                // untouched.
                if (TextUtils.equals(selectedDate, date)) {
                    selectedUserIds.removeAll(userIds);
                    overtimeUsers.remove(user);
                    userAdapter.notifyDataSetChanged();
                    userView.setText("已选择(" + overtimeUsers.size() + ")人");
                }
            }
        });
    }

    private void saveOvertimeUsers(final String date, final List<SUser> users) {
        // The whole chosen set is sent, and on success the local lists are replaced rather than
        // merged with the previous users.
        final List<String> userIds = new ArrayList<String>();
        for (SUser u : users) {
            userIds.add(u.Id);
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetDate", date);
        params.put("targetUserIds", JsonUtils.toJson(userIds));
        params.putInt("type", overtimeType);
        HttpUtil.request(baseActivity, "AttendancesShift/SetOvertimeWorkUsers", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onSuccess(String msg) {
                ToastUtil.show(msg);
                if (TextUtils.equals(selectedDate, date)) {
                    selectedUserIds.clear();
                    selectedUserIds.addAll(userIds);
                    overtimeUsers.clear();
                    for (SUser u : users) {
                        // Each chosen SUser becomes an OvertimeUser from its Id, Name and Head,
                        // which is enough to draw the head and name in the grid.
                        overtimeUsers.add(new OvertimeUser(u.Id, u.Name, u.Head));
                    }
                    userAdapter.notifyDataSetChanged();
                    userView.setText("已选择(" + overtimeUsers.size() + ")人");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, another request code or a missing intent leaves the list unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // This is an unchecked cast; the extra is expected to hold a serializable list of
            // SUser under "selectUsers".
            List<SUser> selectedUsers = (List<SUser>) data.getSerializableExtra("selectUsers");
            if (selectedUsers != null) {//选人
                // selectedDate is captured now, so the save's success handler can compare it with
                // whatever date is loaded by the time the response arrives.
                saveOvertimeUsers(selectedDate, selectedUsers);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == dateLayout) {
            // The dialog is built once and then reused, so the picker keeps the last date chosen.
            if (dateDialog == null) {
                View dateView = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_date_picker, null);
                final DayTimePicker picker = (DayTimePicker) dateView.findViewById(R.id.picker);
                final Calendar c = Calendar.getInstance();
                // The picker starts from server time rather than the device clock, in line with
                // the editable check below.
                c.setTimeInMillis(TimeManager.getInstance().getServerTime());
                picker.initWithFlag(c, false, null);
                dateDialog = DialogBuilderFactory.createBuilder(baseActivity).setView(dateView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = picker.getCalendar();
                        // now is cut to midnight of the server's current day. For example, any
                        // time on today's date compares as at least midnight today, so it is
                        // editable, while any date before today is not.
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(TimeManager.getInstance().getServerTime());
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        // The editable flag is applied only when the load succeeds, so the adapter
                        // count and click handlers keep matching the date whose users are on screen.
                        // The server expects dates as yyyy-MM-dd; onSuccess converts the same
                        // string back for display.
                        loadOvertimeUsers(DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM-dd"), c.compareTo(now) >= 0);
                    }
                }).setNegativeButton("取消", null).show();
            } else {
                dateDialog.show();
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        View v = inflater.inflate(R.layout.attendance_fragment_overtime_setting_layout, container, false);
        initViews(v);
        return v;
    }
}
