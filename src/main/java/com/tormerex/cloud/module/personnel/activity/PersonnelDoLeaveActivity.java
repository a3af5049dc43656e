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
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 办理-离职
 **/
public class PersonnelDoLeaveActivity extends BaseActivity {

    private Todo todo;
    private RecyclerView recyclerView;
    private List<EditableItem> items = new ArrayList<EditableItem>();
    private EditableItem lastWorkDateItem;
    private EditableItem leavingReasonItem;
    /**
     * Kept as a field because submitLeave reads the handover choice from it.
     */
    private EditableItem handoverItem;
    private EditableItemAdapter adapter;

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results to the adapter, which only exists once onCreate has finished.
        adapter.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyCustomTheme(getCustomTheme());
        setContentView(R.layout.personnel_activity_do_leave_layout);
        todo = (Todo) getIntent().getSerializableExtra("todo");
        getHeadBar().setTitleText("办理离职");
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same required check as the other screens. handoverItem never sets IsMust
                // here, so whether it can block submission depends on EditableItem's default.
                for(EditableItem item : items) {
                    if(item.Editable && item.IsMust && TextUtils.isEmpty(item.ModifyValue)) {
                        ToastUtil.show("请设置" + item.Name);
                        adapter.setShowTip(true);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                submitLeave();
            }
        });
        getHeadBar().setRightVisible(true);
        EditableItem item = new EditableItem();
        item.Name = "姓名";
        item.Type = 0;
        item.Value = todo.Name;
        item.Editable = false;
        items.add(item);
        lastWorkDateItem = new EditableItem();
        lastWorkDateItem.Name = "最后工作日";
        lastWorkDateItem.Type = 0;
        // Shown as date only, converted from the task's "yyyy-MM-dd HH:mm:ss" string.
        lastWorkDateItem.Value = DateUtil.convertDateFormat(todo.TakeEffectDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        lastWorkDateItem.Editable = false;
        items.add(lastWorkDateItem);
        handoverItem = new EditableItem();
        handoverItem.Name = "工作交接";
        handoverItem.Type = 16;
        items.add(handoverItem);
        leavingReasonItem = new EditableItem();
        leavingReasonItem.Name = "离职原因";
        leavingReasonItem.Type = 0;
        // The leaving reason is displayed but never added to the request.
        leavingReasonItem.Value = todo.LeavingReason;
        leavingReasonItem.Editable = false;
        items.add(leavingReasonItem);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EditableItemAdapter(this, items, false, false);
        recyclerView.setAdapter(adapter);
    }

    private void submitLeave() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("id", todo.Id);
        // The null check covers the case where no handover person was picked; the request then
        // carries only id, otherwise userId holds the picked Item's Id.
        Item handover = handoverItem.getModifyObject(Item.class);
        if(handover != null) {
            params.put("userId", handover.Id);
        }
        // Uses the no-argument HttpResultHandler, unlike the entry screen's (true, true) form. On
        // success it shows the result text, sets RESULT_OK and closes the screen.
        HttpUtil.request(this, "Personnel/SetUserResignation", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.show(result);
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
        });
    }
}
