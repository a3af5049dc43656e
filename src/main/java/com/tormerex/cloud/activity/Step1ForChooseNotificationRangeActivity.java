/*
 * Shows the first step of choosing who a selection targets. It offers radio options whose
 * visibility depends on the user's headquarters flag and on the caller's "where" extra. Picking
 * all users answers at once with the user's own tenant id. The other options open a
 * store/department list, a group list or a contact picker with request code 98. Whatever those
 * screens return with RESULT_OK is passed straight back to this screen's caller, so the caller
 * reads the same result extras whichever path was taken.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.r.IntentFactory;
import com.tormerex.cloud.r.JsonUtil;

import java.util.ArrayList;

public class Step1ForChooseNotificationRangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Caller-supplied header text; the inspection and exam flows also forward it to the group and
     * contact pickers.
     */
    private String title;
    /**
     * Caller's context key. The values checked are "honor", "teamSignIn", "inspection" and "exam";
     * any other value, including null, takes the default branch.
     */
    private String where;
    /**
     * This list and the next are read from the caller and forwarded unchanged to the group and
     * contact pickers, but only in the inspection and exam flows. Either may be null.
     */
    private ArrayList<String> hideIds;
    private ArrayList<String> selectIds;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result with data from any child screen becomes
        // this screen's result and closes it. A cancel, or a result without data, leaves the user
        // here to pick again.
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            destroyCurrentActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Answers without a second screen. The result is typed "store" and holds a one-element
        // list with the current user's tenant id, both as JSON in "id" and as a string list in
        // "idList", plus a fixed label.
        if (id == R.id.rb_all_user) {
            Intent intent = new Intent();
            intent.putExtra("type", "store");
            ArrayList<String> idList = new ArrayList<>();
            //添加门店ID
            idList.add(AppContext.getInstance().getUser().TenantId);
            intent.putExtra("id", JsonUtil.toJson(idList));
            intent.putStringArrayListExtra("idList", idList);
            intent.putExtra("showText", "本门店所有职员");
            setResult(RESULT_OK, intent);
            destroyCurrentActivity();
        } else if (id == R.id.rb_store) {
            // Only this branch sets IsStore, which makes the list screen load stores. The
            // department branch below omits it, so the list screen falls back to its department
            // mode.
            Intent intent = new Intent(this, StoreOrDepartListActivity.class);
            intent.putExtra("IsStore", true);
            if (TextUtils.equals(where, "honor")) {
                intent.putExtra("title", "选择荣誉对象");
            } else if (TextUtils.equals(where, "teamSignIn")) {
                intent.putExtra("title", "选择统计对象");
            } else {
                intent.putExtra("title", "选择发布范围2/2");
            }
            jumpToActivityForResult(intent, 98);
        } else if (id == R.id.rb_depart) {
            Intent intent = new Intent(this, StoreOrDepartListActivity.class);
            if (TextUtils.equals(where, "honor")) {
                intent.putExtra("title", "选择荣誉对象");
            } else if (TextUtils.equals(where, "teamSignIn")) {
                intent.putExtra("title", "选择统计对象");
            } else {
                intent.putExtra("title", "选择发布范围2/2");
            }
            jumpToActivityForResult(intent, 98);
        } else if (id == R.id.rb_communicate_group) {
            // The group list screen is built by name through IntentFactory. Only the inspection
            // and exam flows pass the caller's title and id lists to it.
            Intent intent = IntentFactory.create("CommunicateGroupListActivity");
            if (TextUtils.equals(where, "teamSignIn")) {
                intent.putExtra("title", "选择统计对象");
            } else if (TextUtils.equals(where, "inspection")) {
                intent.putExtra("title", title);
                intent.putStringArrayListExtra("hideIds", hideIds);
                intent.putStringArrayListExtra("selectIds", selectIds);
            } else if (TextUtils.equals(where, "exam")) {
                intent.putExtra("title", title);
                intent.putStringArrayListExtra("hideIds", hideIds);
                intent.putStringArrayListExtra("selectIds", selectIds);
            } else {
                intent.putExtra("title", "选择发布范围2/2");
            }
            jumpToActivityForResult(intent, 98);
        } else if (id == R.id.rb_contact) {
            Intent intent = new Intent(mContext, ContactsActivity.class);
            intent.putExtra("choose", true);
            if (TextUtils.equals(where, "honor")) {
                intent.putExtra("title", "选择荣誉对象");
            } else if (TextUtils.equals(where, "teamSignIn")) {
                intent.putExtra("title", "选择统计对象");
            } else if (TextUtils.equals(where, "inspection")) {
                intent.putExtra("title", title);
                intent.putStringArrayListExtra("hideIds", hideIds);
                intent.putStringArrayListExtra("selectIds", selectIds);
            } else if (TextUtils.equals(where, "exam")) {
                intent.putExtra("title", title);
                intent.putStringArrayListExtra("hideIds", hideIds);
                intent.putStringArrayListExtra("selectIds", selectIds);
            } else {
                intent.putExtra("title", "选择发布范围2/2");
            }
            // Unlike the title and id lists, which depend on where, these two extras are sent in
            // every flow.
            intent.putExtra("minCount", 1);
            intent.putExtra("jumpTargetActivity", "CreateNotificationActivity");
            jumpToActivityForResult(intent, 98);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step1_for_choose_range);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        where = intent.getStringExtra("where");
        hideIds = intent.getStringArrayListExtra("hideIds");
        selectIds = intent.getStringArrayListExtra("selectIds");
        if (TextUtils.isEmpty(title)) {
            getHeadBar().setTitleText("选择1/2");
        } else {
            getHeadBar().setTitleText(title);
        }

        AppCompatRadioButton rb_store = (AppCompatRadioButton) findViewById(R.id.rb_store);
        AppCompatRadioButton rb_depart = (AppCompatRadioButton) findViewById(R.id.rb_depart);
        AppCompatRadioButton rb_all_user = (AppCompatRadioButton) findViewById(R.id.rb_all_user);
        AppCompatRadioButton rb_communicate_group = (AppCompatRadioButton) findViewById(R.id.rb_communicate_group);
        AppCompatRadioButton rb_contact = (AppCompatRadioButton) findViewById(R.id.rb_contact);
        // Headquarters users get the store option and not the all-users option, and other users
        // get the reverse. The where-based rules below can then hide more options.
        if (AppContext.getInstance().getUser().IsHQ) {//总部管理员
            rb_store.setVisibility(View.VISIBLE);
            rb_all_user.setVisibility(View.GONE);
        } else {//门店管理员
            rb_store.setVisibility(View.GONE);
            rb_all_user.setVisibility(View.VISIBLE);
        }
        if (TextUtils.equals(where, "honor")) {
            rb_communicate_group.setVisibility(View.GONE);
        }
        // For inspection and exam, only the group and contact options stay visible, whatever the
        // headquarters flag chose above.
        if (TextUtils.equals(where, "inspection")) {
            rb_all_user.setVisibility(View.GONE);
            rb_depart.setVisibility(View.GONE);
            rb_store.setVisibility(View.GONE);
        }
        if (TextUtils.equals(where, "exam")) {
            rb_all_user.setVisibility(View.GONE);
            rb_depart.setVisibility(View.GONE);
            rb_store.setVisibility(View.GONE);
        }
        rb_store.setOnClickListener(this);
        rb_depart.setOnClickListener(this);
        rb_all_user.setOnClickListener(this);
        rb_communicate_group.setOnClickListener(this);
        rb_contact.setOnClickListener(this);
    }

}
