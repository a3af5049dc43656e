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
import com.tormerex.cloud.bean.personnel.EditableItem;
import com.tormerex.cloud.module.personnel.editable.EditableItemAdapter;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 办理-转正
 **/
public class PersonnelDoPositiveActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<EditableItem> items = new ArrayList<EditableItem>();
    /**
     * From the "id" extra; the only identifier sent in submitPositive.
     */
    private String employeeId;
    private EditableItem entryDateItem;
    /**
     * Its ModifyValue is the only form value submitted.
     */
    private EditableItem positiveDateItem;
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
        // Forwards picker results, such as the chosen regular date, to the adapter built at the
        // end of onCreate.
        adapter.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().applyCustomTheme(getCustomTheme());
        setContentView(R.layout.personnel_activity_do_safety_layout);
        // userName and entryTime only fill rows, so they stay local to onCreate.
        employeeId = getIntent().getStringExtra("id");
        String userName = getIntent().getStringExtra("userName");
        String entryTime = getIntent().getStringExtra("entryTime");
        getHeadBar().setTitleText("办理转正");
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check reads ModifyValue, not Value, so a required editable row counts as
                // empty until the user sets it, even when a Value is already shown.
                for(EditableItem item : items) {
                    if(item.Editable && item.IsMust && TextUtils.isEmpty(item.ModifyValue)) {
                        ToastUtil.show("请设置" + item.Name);
                        adapter.setShowTip(true);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                submitPositive();
            }
        });
        getHeadBar().setRightVisible(true);
        EditableItem item = new EditableItem();
        item.Name = "姓名";
        item.Type = 0;
        item.Value = userName;
        item.Editable = false;
        items.add(item);
        entryDateItem = new EditableItem();
        // positiveDateItem's UpperLevel refers to this ItemId, "date1", linking the regular-date
        // row to this entry-date row.
        entryDateItem.ItemId = "date1";
        entryDateItem.Name = "入职日期";
        entryDateItem.Type = 0;
        entryDateItem.IsMust = true;
        entryDateItem.DefaultValue = "2";
        // Entry time is cut from date-and-time to yyyy-MM-dd for display.
        entryDateItem.Value = DateUtil.convertDateFormat(entryTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        items.add(entryDateItem);
        positiveDateItem = new EditableItem();
        positiveDateItem.Name = "转正日期";
        positiveDateItem.ItemId = "date2";
        positiveDateItem.Type = 7;
        positiveDateItem.IsMust = true;
        positiveDateItem.DefaultValue = "2";
        positiveDateItem.UpperLevel = "date1";
        // Limit and UpperLevel are row settings handed to the adapter together with the list.
        positiveDateItem.Limit = 2;
        items.add(positiveDateItem);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EditableItemAdapter(this, items, false, false);
        recyclerView.setAdapter(adapter);
    }

    private void submitPositive() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("id", employeeId);
        // The regular date goes under the key "data", next to the employee id.
        params.put("data", positiveDateItem.ModifyValue);
        HttpUtil.request(this, "Personnel/ProcessRegular", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                // On success it shows the server's text, sets RESULT_OK for the caller and closes
                // the screen.
                ToastUtil.show(result);
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
        });
    }
}
