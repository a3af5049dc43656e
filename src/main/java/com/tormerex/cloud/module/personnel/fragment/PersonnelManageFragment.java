/*
 * Shows a personnel management dashboard with pending-task counts, staff counts by employment type
 * and a grouped icon menu, all filled from one ManageResult fetched when the view is created.
 * onCreateView binds every view field and then calls loadManageData. On success its callback
 * stores the result and calls renderData; on failure it shows the empty view in a retry or
 * server-error state. renderData fills the texts, builds the menu groups from login and module
 * config flags, and registers this fragment as the click listener. onClick and the nested item
 * adapter turn a tapped view or menu type into an activity launch, passing type codes that the
 * target screens read.
 */
package com.tormerex.cloud.module.personnel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.personnel.ManageGroup;
import com.tormerex.cloud.bean.personnel.ManageResult;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.personnel.PersonnelModule;
import com.tormerex.cloud.module.personnel.activity.PersonnelCareActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelEntryActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelHolidayActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelLeaveActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelRosterActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelSafetyActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelSettingActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelTodoActivity;
import com.tormerex.cloud.module.personnel.activity.SalaryStatisticsActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonnelManageFragment extends BaseFragment implements View.OnClickListener {
    private View scrollView;
    private EmptyView emptyView;

    private View allTodoView;

    private TextView entryView;
    private TextView regularView;
    private TextView expiredView;
    private TextView leaveView;

    private View staffLayout;
    private TextView staffCountView;
    private View fullTimeLayout;
    private TextView fullTimeCountView;
    private View expatriateLayout;
    private TextView expatriateCountView;
    private View partTimeLayout;
    private TextView partTimeCountView;
    private View traineeLayout;
    private TextView traineeCountView;

    private RecyclerView recyclerView;

    /**
     * Holds the last successful server result and stays null until the first load succeeds. The
     * click handlers read it, but renderData registers them only after it is set, so they never
     * see null.
     */
    private ManageResult manageResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.personnel_fragment_manage_layout, container, false);
        scrollView = rootView.findViewById(R.id.scrollView);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
        allTodoView = rootView.findViewById(R.id.allTodoView);
        entryView = (TextView) rootView.findViewById(R.id.entryView);
        regularView = (TextView) rootView.findViewById(R.id.regularView);
        expiredView = (TextView) rootView.findViewById(R.id.expiredView);
        leaveView = (TextView) rootView.findViewById(R.id.leaveView);

        staffLayout = rootView.findViewById(R.id.staffLayout);
        staffCountView = (TextView) rootView.findViewById(R.id.staffCountView);
        fullTimeLayout = rootView.findViewById(R.id.fullTimeLayout);
        fullTimeCountView = (TextView) rootView.findViewById(R.id.fullTimeCountView);
        expatriateLayout = rootView.findViewById(R.id.expatriateLayout);
        expatriateCountView = (TextView) rootView.findViewById(R.id.expatriateCountView);
        partTimeLayout = rootView.findViewById(R.id.partTimeLayout);
        partTimeCountView = (TextView) rootView.findViewById(R.id.partTimeCountView);
        traineeLayout = rootView.findViewById(R.id.traineeLayout);
        traineeCountView = (TextView) rootView.findViewById(R.id.traineeCountView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The request starts before the view is returned, and its callback writes to the fields
        // bound above, so every lookup must come before this call.
        loadManageData();
        return rootView;
    }

    private void loadManageData() {
        // The request carries the shared session parameters with nothing page-specific added.
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(getContext(), "Personnel/GetManageData", params, new ObjectResponseHandler<ManageResult>(ManageResult.class, false, false) {
            public void showResult(ManageResult manageResult) {
                // Hides the empty view in case an earlier failed attempt left it showing.
                emptyView.setVisibility(View.GONE);
                PersonnelManageFragment.this.manageResult = manageResult;
                renderData();
            }

            @Override
            protected void handFinish() {
                super.handFinish();
                // Closes the progress dialog that handStart opened for this request.
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo info, String message) {
                super.onError(info, message);
                emptyView.setVisibility(View.VISIBLE);
                // A retryable failure gets a retry action that starts the same request again; any
                // other failure only shows the server-error state with no way to retry.
                if (info.isRetryable()) {
                    //可重试的通信异常
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The empty view is hidden as INVISIBLE before re-requesting;
                            // showResult or onError sets its final visibility again.
                            emptyView.setVisibility(View.INVISIBLE);
                            loadManageData();
                        }
                    });
                } else {
                    //不可重试的通信异常
                    emptyView.showServerError();
                }
            }

            @Override
            public void onSuccess(ManageResult manageResult) {
                // All success handling goes through showResult, which stores the result before
                // rendering it.
                showResult(manageResult);
            }
        });
    }

    /**
     * This one list is reused across renders and is cleared at the start of each menu build.
     */
    private List<ManageGroup> groups = new ArrayList<>();
    /**
     * Replaced by a new adapter on every call to renderData.
     */
    private ManageGroupAdapter groupAdapter;

    private void renderData() {
        scrollView.setVisibility(View.VISIBLE);

        //待办栏
        allTodoView.setOnClickListener(this);
        // Each count is concatenated between a fixed prefix and the word for people, so a value of
        // 3 is shown as a bare number inside the label.
        entryView.setText("待入职 " + manageResult.WaitingEntry + " 人");
        regularView.setText("待转正 " + manageResult.WaitingRegular + " 人");
        expiredView.setText("合同到期 " + manageResult.ContractExpired + " 人");
        leaveView.setText("待离职 " + manageResult.WaitingLeave + " 人");

        //员工花名册
        staffLayout.setOnClickListener(this);
        staffCountView.setText(manageResult.OnTheJob);
        // Maps each Type entry's Id to its count. A null Type leaves the map empty, so all four
        // counts below show "0". If an Id appears twice, the later entry wins.
        Map<String, String> map = new HashMap<>();
        if (manageResult.Type != null) {
            for (ManageResult.Item item : manageResult.Type) {
                map.put(item.Id, item.Value);
            }
        }
        // Ids "0" to "3" mean full-time, part-time, trainee and expatriate. onClick passes the
        // same codes to the roster screen.
        setCountText(fullTimeCountView, map.get("0"));
        setCountText(partTimeCountView, map.get("1"));
        setCountText(traineeCountView, map.get("2"));
        setCountText(expatriateCountView, map.get("3"));

        //人事菜单
        ManageGroup manageGroup = new ManageGroup("人事管理");
        // Entry (0), leave (1), holiday (2) and settings (5) need ExternalUserType 0 plus their
        // own config flag. Safety (3), care (4) and agreements (6) are always added. For example,
        // an external user sees only items 3, 4 and 6, in that order.
        if (App.getInstance().getLoginInfo().ExternalUserType == 0 && PersonnelModule.personnelConfig.ConfirmPosition) {
            manageGroup.addItem(new ManageGroup.ManageItem("办理入职", 0, R.drawable.personnel_ic_menu_entry));
        }
        if (App.getInstance().getLoginInfo().ExternalUserType == 0 && PersonnelModule.personnelConfig.LeavePermission) {
            manageGroup.addItem(new ManageGroup.ManageItem("办理离职", 1, R.drawable.personnel_ic_menu_leave));
        }
        if (App.getInstance().getLoginInfo().ExternalUserType == 0 && PersonnelModule.personnelConfig.HolidayPermission) {
            manageGroup.addItem(new ManageGroup.ManageItem("假期管理", 2, R.drawable.personnel_ic_menu_holiday));
        }
        manageGroup.addItem(new ManageGroup.ManageItem("用工安全", 3, R.drawable.personnel_ic_menu_safety));
        manageGroup.addItem(new ManageGroup.ManageItem("员工关怀", 4, R.drawable.menu_employee_care));
        if (App.getInstance().getLoginInfo().ExternalUserType == 0 && PersonnelModule.personnelConfig.WarnPermission) {
            manageGroup.addItem(new ManageGroup.ManageItem("设置", 5, R.drawable.personnel_ic_menu_setting));
        }
        manageGroup.addItem(new ManageGroup.ManageItem("协议管理", 6, R.drawable.personnel_ic_menu_safety));
        // Clearing first keeps a second successful load from appending a duplicate menu group.
        groups.clear();
        groups.add(manageGroup);

        //薪资管理
        if (PersonnelModule.personnelConfig.SalaryManagement) {
            ManageGroup manageGroup2 = new ManageGroup("薪资管理");
            manageGroup2.addItem(new ManageGroup.ManageItem("薪资分析", 7, R.drawable.personnel_ic_menu_salary_stat));
            groups.add(manageGroup2);
        }
        // The outer list uses a vertical LinearLayoutManager, and each group row lays out its own
        // items in a grid.
        groupAdapter = new ManageGroupAdapter(getContext(), groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(groupAdapter);

        // All click listeners are attached only here, after data has arrived, so taps made before
        // the first successful load do nothing.
        fullTimeLayout.setOnClickListener(this);
        expatriateLayout.setOnClickListener(this);
        partTimeLayout.setOnClickListener(this);
        traineeLayout.setOnClickListener(this);

        entryView.setOnClickListener(this);
        regularView.setOnClickListener(this);
        expiredView.setOnClickListener(this);
        leaveView.setOnClickListener(this);
    }

    private void setCountText(TextView textView, String count) {
        // A missing count is shown as "0" rather than as empty text.
        textView.setText(count == null ? "0" : count);
    }

    @Override
    public void onClick(View v) {
        // Every handled view assigns an intent below; any other view returns before the launch.
        Intent intent = null;
        if (v == allTodoView) {
            intent = new Intent(getContext(), PersonnelTodoActivity.class);
            intent.putExtra("data", manageResult);
            intent.putExtra("type", 0);
        } else if (v == entryView) {
            intent = new Intent(getContext(), PersonnelTodoActivity.class);
            intent.putExtra("data", manageResult);
            intent.putExtra("type", 1);
        } else if (v == regularView) {
            intent = new Intent(getContext(), PersonnelTodoActivity.class);
            intent.putExtra("data", manageResult);
            intent.putExtra("type", 2);
        } else if (v == leaveView) {
            intent = new Intent(getContext(), PersonnelTodoActivity.class);
            intent.putExtra("data", manageResult);
            intent.putExtra("type", 3);
        } else if (v == expiredView) {
            intent = new Intent(getContext(), PersonnelSafetyActivity.class);
            intent.putExtra("type", 1);
        } else if (v == staffLayout) {
            intent = new Intent(getContext(), PersonnelRosterActivity.class);
            // -1 asks the roster for all staff. The per-type layouts below pass the same 0 to 3
            // codes used for the counts.
            intent.putExtra("type", -1);
        } else if (v == fullTimeLayout) {
            intent = new Intent(getContext(), PersonnelRosterActivity.class);
            intent.putExtra("type", 0);
        } else if (v == partTimeLayout) {
            intent = new Intent(getContext(), PersonnelRosterActivity.class);
            intent.putExtra("type", 1);
        } else if (v == traineeLayout) {
            intent = new Intent(getContext(), PersonnelRosterActivity.class);
            intent.putExtra("type", 2);
        } else if (v == expatriateLayout) {
            intent = new Intent(getContext(), PersonnelRosterActivity.class);
            intent.putExtra("type", 3);
        } else {
            // Returning here keeps jumpToActivity from receiving a null intent.
            return;
        }
        jumpToActivity(intent);
    }

    /**
     * Outer list adapter with one row per ManageGroup, showing the group title above a nested
     * RecyclerView of that group's items.
     */
    private class ManageGroupAdapter extends ItemAdapter<ManageGroup> {

        public ManageGroupAdapter(Context context, List<ManageGroup> items) {
            super(context, items, R.layout.personnel_item_affairs_group_layout);
        }

        @Override
        public void updateView(int position, ViewHolder holder, ManageGroup item) {
            bindView(position, holder, item);
        }

        public void bindView(int position, ViewHolder holder, ManageGroup item) {
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            nameView.setText(item.name);
            // Each row's nested RecyclerView keeps its adapter between binds, which is how the
            // check below tells a first bind from a rebind.
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
            ManageItemAdapter itemAdapter = (ManageItemAdapter) recyclerView.getAdapter();
            // The inner grid adapter and its 4-column layout are created on a holder's first bind.
            // Later binds hand that adapter the bound group's items.
            if (itemAdapter == null) {
                itemAdapter = new ManageItemAdapter(PersonnelManageFragment.this.getContext(), item.items);
                GridLayoutManager layoutManager = new GridLayoutManager(PersonnelManageFragment.this.getContext(), 4);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(itemAdapter);
            } else {
                itemAdapter.refreshData(item.items);
            }
        }
    }

    /**
     * Grid adapter for one group's menu items. Its click listener dispatches on item.type, so the
     * codes given in renderData must match the branches here.
     */
    private class ManageItemAdapter extends ItemAdapter<ManageGroup.ManageItem> {

        public ManageItemAdapter(Context ctx, List<ManageGroup.ManageItem> items) {
            super(ctx, items, R.layout.personnel_item_menu_layout);
            this.setOnItemClickListener(new OnItemClickListener<ManageGroup.ManageItem>() {
                @Override
                public void onItemClick(View view, int position, ManageGroup.ManageItem item) {
                    // A type with no branch below does nothing when tapped.
                    if (item.type == 0) {
                        Intent intent = new Intent(PersonnelManageFragment.this.getContext(), PersonnelEntryActivity.class);
                        // The entry screen receives the template id from the last loaded result.
                        intent.putExtra("templateId", manageResult.EntryTemplateId);
                        jumpToActivity(intent);
                        //办理入职
                    } else if (item.type == 1) {
                        //办理离职
                        jumpToActivity(PersonnelLeaveActivity.class);
                    } else if (item.type == 2) {
                        //假期管理
                        jumpToActivity(PersonnelHolidayActivity.class);
                    } else if (item.type == 3) {
                        //用工安全
                        jumpToActivity(PersonnelSafetyActivity.class);
                    } else if (item.type == 4) {
                        //员工关怀
                        jumpToActivity(PersonnelCareActivity.class);
                    } else if (item.type == 5) {
                        //设置
                        jumpToActivity(PersonnelSettingActivity.class);
                    } else if (item.type == 6) {
                        //协议管理
                        String staticBase = HttpUtil.getStaticBaseUrl();
                        // The page address is the static base URL plus this path, with the login
                        // token as t and the user id as u. For a base B, that gives B +
                        // "new/PersonnelNew/mAgreement?t=<token>&u=<id>".
                        String url = staticBase + "new/PersonnelNew/mAgreement";
                        url += "?t=" + App.getInstance().getLoginInfo().token + "&u=" + App.getInstance().getLoginInfo().Id;
                        // Unlike the other items, this page opens in the shared WebViewActivity,
                        // started from the host activity and launched with that activity's custom
                        // theme.
                        Intent intent = new Intent(baseActivity, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("right", false);
                        intent.putExtra("title", "协议管理");
                        jumpToActivity(intent, baseActivity.getCustomTheme());
                    } else if (item.type == 7) {
                        //薪资分析
                        jumpToActivity(SalaryStatisticsActivity.class);
                    }
                }
            });
        }

        @Override
        public void updateView(int position, ViewHolder holder, ManageGroup.ManageItem item) {
            bindView(position, holder, item);
        }

        public void bindView(int position, ViewHolder holder, ManageGroup.ManageItem sort) {
            ImageView iconView = (ImageView) holder.findView(R.id.iconView);
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            // The icon comes from the drawable resource id stored on the item when the menu was
            // built.
            iconView.setImageResource(sort.icon);
            nameView.setText(sort.name);
        }
    }

}
