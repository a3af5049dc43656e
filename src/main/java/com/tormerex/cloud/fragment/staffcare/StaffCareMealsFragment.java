/*
 * Lists the meals for the current day for one tenant, fetched from mStaffCare/GetMeals with a date
 * and a target tenant id. onViewCreated fixes the date and the default tenant from the login info
 * before the first refresh, and the request reads both fields on every load. Users marked as not
 * in a store whose UserType is not 4 see a store chooser. Picking a different organization there
 * changes targetTenantId and the shown name, then reloads the list.
 */
package com.tormerex.cloud.fragment.staffcare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.StaffCareMeals;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class StaffCareMealsFragment extends BaseListFragment {

    /**
     * Today's date as yyyy-MM-dd, set once in onViewCreated, so later reloads keep the same day.
     */
    private String date;
    /**
     * Tenant whose meals are loaded. It starts as the login tenant and changes only through the
     * chooser result.
     */
    private String targetTenantId;


    private TextView storeNameView;
    private TextView timeView;

    @Override
    protected RefreshProxy createPresenter() {
        return createMealsHelper();
    }

    protected ListPage<StaffCareMeals> createMealsHelper() {
        return new ListPage<StaffCareMeals>(baseActivity) {
            public RefreshListConfig createListConfig() {
                // Uses RefreshMode.TOP with the fragment layout as container, and passes 0 where
                // an empty-state layout would go.
                return new RefreshListConfig(RefreshMode.TOP, null, StaffCareMeals.class, R.layout.fragment_staff_care_meals, R.id.refreshLayout, R.id.viewStub, 0);
            }

            @Override
            protected void bindItemData(ViewHolder holder, StaffCareMeals mealsInfo, int position) {
              ImageView view = (ImageView) holder.findView(R.id.iv_meal);
                // The meal name picks the icon: breakfast, lunch, dinner and late-night snack use
                // shift_meal1 to shift_meal4. Any other name gets resource 0, which removes a
                // background left from a recycled row.
                if(TextUtils.equals("早餐",mealsInfo.name)){
                  view.setBackgroundResource(R.drawable.shift_meal1);
                }else if(TextUtils.equals("中餐",mealsInfo.name)){
                    view.setBackgroundResource(R.drawable.shift_meal2);
                }else if(TextUtils.equals("晚餐",mealsInfo.name)){
                    view.setBackgroundResource(R.drawable.shift_meal3);
                }else if(TextUtils.equals("宵夜",mealsInfo.name)){
                    view.setBackgroundResource(R.drawable.shift_meal4);
              }else{
                    view.setBackgroundResource(0);
              }
              holder.setText2(R.id.tv_name,mealsInfo.name);
              holder.setText2(R.id.tv_content,mealsInfo.content);
            }

            @Override
            protected ViewTypeProvider<StaffCareMeals> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<StaffCareMeals>(R.layout.item_fragment_staff_care_meals);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createListConfig();
            }

            @Override
            protected PageRequest2<StaffCareMeals> initRefreshRequest() {
                return new ListRequest<StaffCareMeals>(this, "mStaffCare/GetMeals", StaffCareMeals.class) {

                    @Override
                    public void initRequestParams(Map<String, String> params) {
                        // Both values are read when each request is built, so a changed tenant
                        // takes effect on the next refresh.
                        params.put("date", date);
                        params.put("targetTenantId", targetTenantId);
                    }
                };
            }
        };


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 9 comes from the store chooser. A null intent or an unchanged tenant id leaves the
        // list as it is, so picking the current store again does not reload.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == 9) {
                if(data!=null){
                    OrgNode org = (OrgNode) data.getSerializableExtra("selectOrg");
                    LogManager.debug("targettenantId----before---"+targetTenantId);
                    if(!(TextUtils.equals(targetTenantId, org.Id))){
                        targetTenantId = org.Id;
                        storeNameView.setText(org.Name);
                        refreshData();
                    }

                }

            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Calendar instance = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array; for example, Wednesday is 4, giving index 3 and 星期三.
        int weekNum = instance.get(Calendar.DAY_OF_WEEK);
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        int index = weekNum - 1;
        LogManager.debug("weekDays" + weekDays[index]);
        targetTenantId = App.getInstance().getLoginInfo().TenantId;
        LinearLayout ll_chooseStore = (LinearLayout) view.findViewById(R.id.ll_choose_store);
        RelativeLayout rl_storeName = (RelativeLayout) view.findViewById(R.id.rl_choose_store);
        storeNameView = (TextView) view.findViewById(R.id.tv_store_name);
        // The store row appears only for users the login info marks as not in a store whose
        // UserType is not 4, and it shows the current tenant name.
        if (App.getInstance().getLoginInfo().isNotInStore()&&App.getInstance().getLoginInfo().UserType!=4){
            rl_storeName.setVisibility(View.VISIBLE);
            storeNameView.setText(""+App.getInstance().getLoginInfo().TenantName);
        }else {
            rl_storeName.setVisibility(View.GONE);
        }


        ll_chooseStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-choice organization picker with type argument 2 through
                // startActivityForResult; it returns with request code 9.
                Intent intent = OrganizationIntents.createTypedOrganizationIntent(baseActivity, "选择组织或门店",
                        null,
                        OrgExtra.newSingleChooseExtra(), 2);
                startActivityForResult(intent, 9);
            }
        });




        timeView = (TextView) view.findViewById(R.id.tv_time);
        // The header shows the date followed by the weekday in parentheses.
        timeView.setText(date+"   ("+weekDays[index]+")");
        refreshData();
    }
}
