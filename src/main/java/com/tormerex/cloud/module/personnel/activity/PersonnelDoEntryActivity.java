package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.bean.personnel.EditableItem;
import com.tormerex.cloud.bean.personnel.Todo;
import com.tormerex.cloud.module.personnel.editable.EditableItemAdapter;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 办理-确认到岗
 **/
public class PersonnelDoEntryActivity extends BaseActivity {

    /**
     * Read once from the "approval" extra, false when absent; it decides the title in onCreate and
     * the endpoint in submitEntry.
     */
    private boolean approval;
    /**
     * Task from the "data" extra. Its name, effective date and tenant, org and position fields
     * seed the rows, and its Id and Name go into the request.
     */
    private Todo todo;
    private RecyclerView recyclerView;
    /**
     * Rows in display order; the same list object is given to the adapter and scanned by the
     * confirm listener.
     */
    private List<EditableItem> items = new ArrayList<EditableItem>();
    /**
     * These row references let submitEntry read each row's ModifyValue without searching items, so
     * they must all be built in onCreate before any submit can run.
     */
    private EditableItem identityItem;
    private EditableItem staffTypeItem;
    private EditableItem entryDateItem;
    private EditableItem positiveDateItem;
    private EditableItem orgItem;
    private EditableItem departmentItem;
    private EditableItem positionItem;
    private EditableItemAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the adapter pick up values chosen on screens it started; adapter is only assigned
        // at the end of onCreate, so this relies on onCreate having completed.
        adapter.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyCustomTheme(getCustomTheme());
        setContentView(R.layout.personnel_activity_do_entry_layout);
        approval = getIntent().getBooleanExtra("approval", false);
        todo = (Todo) getIntent().getSerializableExtra("data");
        getHeadBar().setTitleText(approval ? "转审批入职" : "确认到岗");
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at the first row that is editable, required and still empty. For example,
                // with no identity chosen it shows "请设置员工身份", turns on the adapter's tip display,
                // redraws, and sends nothing.
                for(EditableItem item : items) {
                    if(item.Editable && item.IsMust && TextUtils.isEmpty(item.ModifyValue)) {
                        ToastUtil.show("请设置" + item.Name);
                        adapter.setShowTip(true);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                submitEntry();
            }
        });
        getHeadBar().setRightVisible(true);
        // Read-only name row; Editable false keeps it out of the required check.
        EditableItem item = new EditableItem();
        item.Name = "姓名";
        item.Type = 0;
        item.Value = todo.Name;
        item.Editable = false;
        items.add(item);
        identityItem = new EditableItem();
        identityItem.Name = "员工身份";
        identityItem.Type = 15;
        identityItem.MaskText = "请选择";
        identityItem.IsMust = true;
        List<Item> identityTypes = new ArrayList<Item>();
        identityTypes.add(new Item("1", "老板"));
        identityTypes.add(new Item("3", "管理层"));
        identityTypes.add(new Item("4", "员工"));
        // The choice list is stored on the row as a JSON string of Item id/label pairs.
        identityItem.EnumItem = JsonUtils.toJson(identityTypes);
        items.add(identityItem);
        staffTypeItem = new EditableItem();
        staffTypeItem.Name = "员工类型";
        staffTypeItem.Type = 15;
        staffTypeItem.MaskText = "请选择";
        staffTypeItem.IsMust = true;
        List<Item> staffTypes = new ArrayList<Item>();
        staffTypes.add(new Item("0", "全职"));
        staffTypes.add(new Item("1", "兼职"));
        staffTypes.add(new Item("2", "实习"));
        staffTypes.add(new Item("3", "无配置"));
        staffTypes.add(new Item("4", "外派"));
        staffTypeItem.EnumItem = JsonUtils.toJson(staffTypes);
        items.add(staffTypeItem);
        entryDateItem = new EditableItem();
        entryDateItem.Name = "入职日期";
        entryDateItem.Type = 7;
        // Pre-filled from the task's effective date, cut from a date-and-time string down to
        // yyyy-MM-dd.
        entryDateItem.Value = DateUtil.convertDateFormat(todo.TakeEffectDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        entryDateItem.MaskText = "请选择";
        entryDateItem.IsMust = true;
        entryDateItem.DefaultValue = "2";
        items.add(entryDateItem);
        positiveDateItem = new EditableItem();
        positiveDateItem.Name = "转正日期";
        positiveDateItem.Type = 7;
        positiveDateItem.MaskText = "请选择";
        positiveDateItem.IsMust = true;
        positiveDateItem.DefaultValue = "2";
        items.add(positiveDateItem);
        orgItem = new EditableItem();
        orgItem.ItemId = "org";
        orgItem.Name = "组织/门店";
        orgItem.Type = 17;
        // The initial value is JSON of Item(id, name) taken from the task, while submitEntry reads
        // the id back through getModifyObject rather than from Value.
        orgItem.Value = JsonUtils.toJson(new Item(todo.TenantId, todo.TenantName));
        orgItem.MaskText = "请选择";
        orgItem.IsMust = true;
        items.add(orgItem);
        departmentItem = new EditableItem();
        departmentItem.ItemId = "department";
        departmentItem.Name = "部门";
        departmentItem.Type = 11;
        departmentItem.Value = JsonUtils.toJson(new Item(todo.OrgId, todo.OrgName));
        departmentItem.MaskText = "请选择";
        departmentItem.IsMust = true;
        // UpperLevel holds the ItemId of another row: department points to org, and position
        // points to department.
        departmentItem.UpperLevel = "org";
        items.add(departmentItem);
        positionItem = new EditableItem();
        positionItem.ItemId = "position";
        positionItem.Name = "岗位";
        positionItem.Value = JsonUtils.toJson(new Item(todo.PositionId, todo.Position));
        positionItem.Type = 12;
        positionItem.MaskText = "请选择";
        positionItem.IsMust = true;
        positionItem.UpperLevel = "department";
        items.add(positionItem);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EditableItemAdapter(this, items, false, false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    private void submitEntry() {
        // Starts from the shared session parameters and adds the form fields. It runs only after
        // the click check, so each required editable row has a non-empty ModifyValue.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("id", todo.Id);
        params.put("name", todo.Name);
        params.put("userType", identityItem.ModifyValue);
        params.put("type", staffTypeItem.ModifyValue);
        params.put("entryTime", entryDateItem.ModifyValue);
        // The trial period is always sent as 0 from this screen.
        params.putInt("trialTime", 0);
        params.put("positiveDate", positiveDateItem.ModifyValue);
        // getModifyObject turns each row's chosen value into an Item, and these three lines take
        // its Id directly.
        params.put("tenantId", orgItem.getModifyObject(Item.class).Id);
        params.put("departmentId", departmentItem.getModifyObject(Item.class).Id);
        params.put("positionId", positionItem.getModifyObject(Item.class).Id);
        // When approval is true the request goes to mApproval/TransformToApproval, otherwise to
        // Personnel/SetApplyforEmployment; both endpoints get the same parameters.
        HttpUtil.request(this, approval ? "mApproval/TransformToApproval" : "Personnel/SetApplyforEmployment", params, new HttpResultHandler(true, true) {
            @Override
            public void onSuccess(String result) {
                // Shows the server's result text as it is, and sets RESULT_OK so the caller sees
                // the task was handled before this screen closes.
                ToastUtil.show(result);
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
        });
    }
}
