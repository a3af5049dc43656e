/*
 * Shows a paged, refreshable list of employees who have employment-safety problems, filtered by
 * one checked status radio and an optional organization node. Every filter change (a radio being
 * checked, an organization being picked, or the launching intent's type) calls startRefreshing.
 * That sends Personnel/GetEmploymentSafety with the type and nodeId built from checkedRadio and
 * selectedOrg. Each response relabels the radios with per-category counts and also supplies the
 * rows. Each row shows the employee's state and a colour-coded list of problem labels. Tapping a
 * row opens the user's detail screen, and an edited result patches that row in place instead of
 * reloading.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.Safety;
import com.tormerex.cloud.bean.personnel.UserBaseInfo;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.Map;

/**
 *  安全活动面
 *
 */
public class PersonnelSafetyActivity extends RefreshListActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    /**
     * checkedRadio points at the radio that defines the current filter. It starts as allRadio, is
     * swapped in onCheckedChanged, and initRequestParams compares it by identity against the other
     * radios to pick the request type.
     */
    private RadioButton allRadio,contractExpiredRadio,unContractRadio,healthCertExpiredRadio
    ,contractComingRadio,healthCertComingRadio,identityCardComingRadio,identityCardExpiredRadio,foodSecurityExpiredRadio,foodSecurityComingRadio,checkedRadio;
    private View orgFilterView;
    private TextView orgFilterTextView;
    
    /**
     * Null means no organization filter, so no nodeId is sent. It is set only from the picker
     * result of request 101.
     */
    private OrgNode selectedOrg;
    /**
     * The row whose detail screen was opened last. onActivityResult writes the returned user
     * fields into this object, so it must be set before a request 300 result arrives.
     */
    private Safety.Item selectedItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below run right after this line, and this class never calls
        // setContentView, so the content view must already be in place when super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("用工安全");
        getHeadBar().applyCustomTheme(getCustomTheme());
        // Optional preset filter from the caller; a missing extra gives 0, which loads the all
        // filter.
        int type = getIntent().getIntExtra("type", 0);
        // allRadio starts as the current filter, so the first onCheckedChanged has a previous
        // radio to uncheck.
        allRadio = checkedRadio = (RadioButton) findViewById(R.id.checkBox1);
        contractExpiredRadio = (RadioButton) findViewById(R.id.checkBox2);
        unContractRadio = (RadioButton) findViewById(R.id.checkBox3);
        healthCertExpiredRadio = (RadioButton) findViewById(R.id.checkBox4);
        contractComingRadio = (RadioButton) findViewById(R.id.checkBox5);
        healthCertComingRadio = (RadioButton) findViewById(R.id.checkBox6);
        identityCardComingRadio = (RadioButton) findViewById(R.id.checkBox7);
        identityCardExpiredRadio = (RadioButton) findViewById(R.id.checkBox8);
        foodSecurityExpiredRadio = (RadioButton) findViewById(R.id.checkBox9);
        foodSecurityComingRadio = (RadioButton) findViewById(R.id.checkBox10);
        orgFilterView = findViewById(R.id.orgFilterView);
        orgFilterTextView = (TextView) findViewById(R.id.orgFilterTextView);
        orgFilterView.setOnClickListener(this);
        
        // All ten radios share one listener. Checking any of them, whether the user or the code
        // does it, unchecks the previous radio and triggers a reload.
        allRadio.setOnCheckedChangeListener(this);
        contractExpiredRadio.setOnCheckedChangeListener(this);
        unContractRadio.setOnCheckedChangeListener(this);
        healthCertExpiredRadio.setOnCheckedChangeListener(this);
        contractComingRadio.setOnCheckedChangeListener(this);
        healthCertComingRadio.setOnCheckedChangeListener(this);
        identityCardComingRadio.setOnCheckedChangeListener(this);
        identityCardExpiredRadio.setOnCheckedChangeListener(this);
        foodSecurityExpiredRadio.setOnCheckedChangeListener(this);
        foodSecurityComingRadio.setOnCheckedChangeListener(this);
        // The clicked item is stored before launching, so the values edited on the detail screen
        // can be written back into that same row object.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,PersonnelUserInfoActivity.class);
                selectedItem = (Safety.Item) getList().get(position);
                intent.putExtra("userId", selectedItem.Id);
                jumpToActivityForResult(intent, 300);
            }
        });
        // Checking a radio fires onCheckedChanged, which already calls startRefreshing, so only
        // the default branch refreshes directly. For example, type 3 checks
        // healthCertExpiredRadio, which unchecks allRadio and loads with type "3". A value with no
        // case here, such as 4, falls to the default and loads with the all filter.
        switch (type) {
            case 1:                 //合同到期
                contractExpiredRadio.setChecked(true);
                break;
            case 2:                 //未签订合同
                unContractRadio.setChecked(true);
                break;
            case 3:                 //健康证到期
                healthCertExpiredRadio.setChecked(true);
                break;
            case 5:                 //合同即将到期
                contractComingRadio.setChecked(true);
                break;
            case 6:                 //健康证即将到期
                healthCertComingRadio.setChecked(true);
                break;
            default:
                startRefreshing();
                break;
        }
    }
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }
      @Override
        protected boolean darkStatusBar() {
            return false;
        }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the edited user's fields into the cached row and redraws the list without a new
        // request. The detail's OrgName becomes the row's TenantName and its Department becomes
        // the row's OrgName, the two parts that bindItemView joins into the org path.
        if (requestCode == 300 && resultCode == RESULT_OK) { //更新数据
            UserBaseInfo userBaseInfo = (UserBaseInfo) data.getSerializableExtra("userInfo");
            selectedItem.Name = userBaseInfo.UserName;
            selectedItem.EntryDay = userBaseInfo.EntryDay;
            selectedItem.TenantName = userBaseInfo.OrgName;
            selectedItem.OrgName = userBaseInfo.Department;
            notifyDataSetChanged();
        }else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The chosen node replaces any earlier one, its name is shown in the filter bar, and
            // the reload sends its Id as nodeId.
            selectedOrg = (OrgNode) data.getSerializableExtra("selectOrg");
            orgFilterTextView.setText(selectedOrg.Name);
            startRefreshing();
        } 
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the previous radio fires this listener again with isChecked false, and that
        // call is ignored, so the swap does not recurse.
        if(isChecked){
            checkedRadio.setChecked(false);
            checkedRadio = (RadioButton) buttonView;
            startRefreshing();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Opens the organization picker in single-choose mode with type 3. Its result returns
        // through onActivityResult as request 101.
        if(v == orgFilterView){
            Intent intent = OrganizationIntents.createTypedOrganizationIntent(
                    mContext, "选择组织门店部门", null, OrgExtra.newSingleChooseExtra(), 3);
            jumpToActivityForResult(intent, getCustomTheme(), 101);
        }
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshHelper();
    }
    
    /**
     * Builds the list page that owns this screen's paging, layouts, row binding and request. Its
     * config uses RefreshMode.BOTH, the screen layout, the refresh view, and a stub that shows the
     * empty-state layout.
     */
    protected ListPage<Safety.Item> createRefreshHelper() {
        return new ListPage<Safety.Item>(this) {
            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }
            
            protected RefreshListConfig createRefreshListConfig() {
                return new RefreshListConfig(RefreshMode.BOTH, null, Safety.Item.class, R.layout.personnel_activity_safety_layout,
                        R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }
            
            // Fills one row with the head image, name, org path, position, entry date, a state
            // badge, and a remark made of coloured problem labels.
            protected void bindItemView(ViewHolder viewHolder, Safety.Item item, int position) {
                UserHeadView headView = (UserHeadView) viewHolder.findView(R.id.headView);
                TextView nameView = (TextView) viewHolder.findView(R.id.nameView);
                TextView orgView = (TextView) viewHolder.findView(R.id.orgView);
                TextView positionView = (TextView) viewHolder.findView(R.id.positionView);
                TextView dateView = (TextView) viewHolder.findView(R.id.dateView);
                TextView statuView = (TextView) viewHolder.findView(R.id.statuView);
                TextView remarkView = (TextView) viewHolder.findView(R.id.remarkView);
                
                headView.setUser(item.Id, null, item.Name);
                nameView.setText(item.Name);
                // joinPath combines the tenant and department names; an empty result shows the
                // unassigned-department text.
                String orgName = StringHelper.joinPath(item.TenantName, item.OrgName);
                orgView.setText(TextUtils.isEmpty(orgName) ? "未分配部门" : orgName);
                positionView.setText(TextUtils.isEmpty(item.Position) ? "未分配岗位" : item.Position);
                // Entry dates arrive as full timestamps and are shown as the date only; an empty
                // conversion result shows the no-data text instead.
                String entryDate = DateUtil.convertDateFormat(item.EntryDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                dateView.setText("入职日期："+(TextUtils.isEmpty(entryDate)?"暂无":entryDate));
                
                // States 1, 2 and 3 map to formal, probation and pending-leave, shown in blue,
                // green and red. Any other value leaves the badge text empty.
                if(item.State == 1){
                    statuView.setText("正式");
                    statuView.setTextColor(getResources().getColor(R.color.defaultBlue2));
                }else if(item.State == 2){
                    statuView.setText("试用");
                    statuView.setTextColor(getResources().getColor(R.color.defaultGreen));
                }else if(item.State == 3){
                    statuView.setText("待离职");
                    statuView.setTextColor(getResources().getColor(R.color.defaultRed));
                }else{
                    statuView.setText("");
                }
                LogManager.debug("----"+JsonUtils.toJson(item.Status));
                // A null or empty Status collection leaves the remark blank. Otherwise the remark
                // is always wrapped in parentheses, so a Status holding no known code shows "()".
                if(item.Status == null || item.Status.size()<=0){
                    remarkView.setText("");
                }else{
                    StringBuilder sbs = new StringBuilder();
                    sbs.append("(");
                    // Each colour and each start/end pair stays 0 for any group that adds no
                    // label.
                    int color1 = 0,color2 = 0,color3 = 0,color4 = 0,start1=0,end=0,start2=0,end2=0,start3=0,end3=0,start4=0,end4=0;
                    // Status codes fall into four groups: contract, health certificate, ID card
                    // and food safety. Each group adds at most one label, and the code checked
                    // first wins, so a Status with both 1 and 5 shows only the expired-contract
                    // label. contains compares whole elements, so "10" is not matched as "1".
                    if(item.Status.contains("1")){  //合同到期  #Red
                        sbs.append("合同到期");
                        color1 = getResources().getColor(R.color.defaultRed);
                    }else if(item.Status.contains("2")){   //未签订劳动合同、#Red
                        sbs.append("未签订劳动合同");
                        color1 = getResources().getColor(R.color.defaultRed);
                    }else if(item.Status.contains("5")){   //合同即将到期 #Yellow
                        sbs.append("合同即将到期");
                        color1 = getResources().getColor(R.color.defaultYellow);
                    }
                    if(item.Status.contains("3")){  //健康证到期#Red
                        // A length above 1 means a label already follows "(", so a comma separator
                        // is added first.
                        if(sbs.length() > 1.0){
                            sbs.append(",");
                            
                        }
                        sbs.append("健康证到期");
                        color2 = getResources().getColor(R.color.defaultRed);
                    }else if(item.Status.contains("6")){   //健康证即将到期  #Yellow
                        if(sbs.length() > 1.0){
                            sbs.append(",");
                            
                        }
                        sbs.append("健康证即将到期");
                        color2 = getResources().getColor(R.color.defaultYellow);
                    }
                    
                    if(item.Status.contains("9")){  //身份证到期#Red
                        if(sbs.length() > 1.0){
                            sbs.append(",");
                            
                        }
                        sbs.append("身份证到期");
                        color4 = getResources().getColor(R.color.defaultRed);
                    }else if(item.Status.contains("8")){   //身份证即将到期  #Yellow
                        if(sbs.length() > 1.0){
                            sbs.append(",");
                            
                        }
                        sbs.append("身份证即将到期");
                        color4 = getResources().getColor(R.color.defaultYellow);
                    }
                    if (item.Status.contains("10")){
                        if(sbs.length() > 1.0){
                            sbs.append(",");
                        }
                        sbs.append("食品安全知识合格证过期");
                        color3 = getResources().getColor(R.color.defaultRed);
                    }else if(item.Status.contains("11")){
                        if(sbs.length() > 1.0){
                            sbs.append(",");
                        }
                        sbs.append("食品安全知识合格证即将到期");
                        color3 = getResources().getColor(R.color.defaultYellow);
                    }
                    sbs.append(")");
                    // The colour spans go on this copy, while sb4 is the plain String used to find
                    // where each label starts.
                    SpannableString spanna = new SpannableString(sbs);
                    String sb4 = sbs.toString();
                    
                    
                    // Each span starts where its label is found and runs for that label's fixed
                    // character count. For example, Status ["1","3"] builds "(合同到期,健康证到期)", so the
                    // contract span covers 1..5.
                    if(sb4.contains("合同到期")){
                        start1 = sb4.indexOf("合同到期");
                        end = start1+4;
                    }else if (sb4.contains("未签订劳动合同")){
                        start1 = sb4.indexOf("未签订劳动合同");
                        end = start1 + 7 ;
                    }else if (sb4.contains("合同即将到期")){
                        start1 = sb4.indexOf("合同即将到期");
                        end = start1 + 6 ;
                    }
                    LogManager.warn("sbs="+sb4+" start1="+start1+" end="+end);
                    // When the contract group added no label, start1 and end stay 0, so this span
                    // is empty and its colour value 0 has no visible effect.
                    spanna.setSpan(new ForegroundColorSpan(color1), start1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    if(sb4.contains("健康证到期")){
                        start2 = sb4.indexOf("健康证到期");
                        end2 = start2+5;
                    }else if(sb4.contains("健康证即将到期")){
                        start2 = sb4.indexOf("健康证即将到期");
                        end2 = start2+7;
                    }
                    // end2 ends the span at the label's end. In the example above it
                    // covers 6..11, which stops before the closing ")".
                    spanna.setSpan(new ForegroundColorSpan(color2), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    // Same lookup for the ID card label: 5 characters when expired and 7 when
                    // expiring. This span is coloured with color4.
                    if(sb4.contains("身份证到期")){
                        start3 = sb4.indexOf("身份证到期");
                        end3 = start3+5;
                    }else if(sb4.contains("身份证即将到期")){
                        start3 = sb4.indexOf("身份证即将到期");
                        end3 = start3+7;
                    }
                    spanna.setSpan(new ForegroundColorSpan(color4), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    
                    // The food-safety labels are 11 and 13 characters long, and their span uses
                    // color3.
                    if(sb4.contains("食品安全知识合格证过期")){
                        start4 = sb4.indexOf("食品安全知识合格证过期");
                        end4 = start4 + 11 ;
                    }else if(sb4.contains("食品安全知识合格证即将到期")){
                        start4 = sb4.indexOf("食品安全知识合格证即将到期");
                        end4 = start4 + 13 ;
                    }
                    LogManager.warn("sbs4="+sb4+" start="+start4+" end="+end4);
                    spanna.setSpan(new ForegroundColorSpan(color3), start4, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    
                    // The parentheses, the commas and any label without a span keep the TextView's
                    // default colour.
                    remarkView.setText(spanna);
                }
        		
            }
            
            @Override
            protected ViewTypeProvider<Safety.Item> initItemLayoutProvider() {
                // Every row uses the same item layout.
                return new ViewTypeProvider.FixedViewTypeProvider<Safety.Item>(R.layout.personnel_item_safety_layout);
            }
            
            @Override
            protected void bindItemData(ViewHolder viewHolder, Safety.Item item, int position) {
                bindItemView(viewHolder, item, position);
            }
            
            @Override
            protected PageRequest2<Safety.Item> initRefreshRequest() {
                // Each page request goes to Personnel/GetEmploymentSafety. The Safety response
                // carries both the per-category counts and the page's records.
                return new ConvertRequest<Safety, Safety.Item>(this, "Personnel/GetEmploymentSafety", Safety.class) {

                    @Override
                    protected ArrayList<Safety.Item> parseResult(Safety t) {
                        // Runs on every response, so the radio labels show the counts from the
                        // latest load; for example, ContractExpired 4 gives "合同到期(4)". allRadio is
                        // not relabelled, and only Records.Data becomes the list items.
                        contractExpiredRadio.setText("合同到期("+t.ContractExpired+")");       
                        unContractRadio.setText("未签订劳动合同("+t.UnContract+")");       
                        healthCertExpiredRadio.setText("健康证到期("+t.HealthCertificate+")");      
                        contractComingRadio.setText("合同即将到期("+t.ComingContract+")");       
                        healthCertComingRadio.setText("健康证即将到期("+t.ComingHealth+")");       
                        identityCardComingRadio.setText("身份证即将到期("+t.IdentityCard+")");     
                        identityCardExpiredRadio.setText("身份证到期("+t.UnIdentityCard+")");       
                        foodSecurityExpiredRadio.setText("食品安全合格证过期("+t.FoodSecurity+")");      
                        foodSecurityComingRadio.setText("食品安全合格证即将到期("+t.FoodSecurityComing+")");
                        return t.Records.Data;
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // The base parameters are filled first, and the type and nodeId filters
                        // are added on top of them.
                        super.initRequestParams(params);
                        String type = null;
                        // Maps the checked radio, compared by identity, to the server's type code;
                        // for example, healthCertComingRadio sends "6". If checkedRadio matched no
                        // radio, no type entry would be sent.
                        if(checkedRadio == allRadio){
                            type="0";
                        }else if(checkedRadio == contractExpiredRadio){
                            type = "1";
                        }else if(checkedRadio == unContractRadio){
                            type = "2";
                        }else if(checkedRadio == healthCertExpiredRadio){
                            type = "3";
                        }else if(checkedRadio == contractComingRadio){
                            type = "5";
                        }else if(checkedRadio == healthCertComingRadio){
                            type = "6";
                        }else if(checkedRadio == identityCardComingRadio){
                            type = "9";
                        }else if(checkedRadio == identityCardExpiredRadio){
                            type = "10";
                        }else if(checkedRadio == foodSecurityExpiredRadio){
                            type = "11";
                        }else if(checkedRadio == foodSecurityComingRadio){
                            type = "12";
                        }
                        if(type != null){
                            params.put("type", type);
                        }
                        // nodeId is added only after an organization has been picked.
                        if(selectedOrg != null){
                            params.put("nodeId", selectedOrg.Id);
                        }
                    }
                };
            }
            
            @Override
            public void onTotalCountUpdate(int totalCount) {
                // Only delegates to the base behaviour; nothing in this screen reads the count.
                super.onTotalCountUpdate(totalCount);
            }
        };
    }
    
}
