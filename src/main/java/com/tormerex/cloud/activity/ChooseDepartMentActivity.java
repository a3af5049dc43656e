/*
 * Lists the departments from UserReg/GetOrgsForEdit. A tap on one fetches that department's
 * positions from UserReg/GetPositionByOrg. If positions come back, ChoosePositionActivity opens
 * with them; otherwise a dialog asks for another department. targetUserId and where come from the
 * launching intent and are passed on unchanged. Each request shows the loading dialog in handStart
 * and closes it in handFinish.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgInfo;
import com.tormerex.cloud.bean.PositionInfo;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description <选择部门>
 *
 */
public class ChooseDepartMentActivity extends BaseActivity {

	private String targetUserId;
	private ListView listView;
	private List<OrgInfo> departments;
	private BaseListAdapter<OrgInfo> adapter;
	/**
	 * Only passed on to ChoosePositionActivity, which uses it to pick what happens after saving.
	 */
	private String where;

	public ChooseDepartMentActivity() {
	}

	private void loadDepartments() {
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(this, "UserReg/GetOrgsForEdit", params, new ListResponseHandler<OrgInfo>(OrgInfo.class) {

			@Override
			public void onSuccess(List<OrgInfo> departs) {
				// A null or empty result leaves the list with no adapter and no click listener, so
				// the screen stays blank.
				if ((null != departs) && (departs.size() > 0)) {
					departments = departs;
					showDepartments();
				}

			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}

	private void loadPositions(String orgId, final String departName) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("orgId", orgId);
		HttpUtil.request(this, "UserReg/GetPositionByOrg", params, new ListResponseHandler<PositionInfo>(
				PositionInfo.class) {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(List<PositionInfo> positions) {

				if ((null != positions) && !positions.isEmpty()) {
					Intent intent = new Intent(ChooseDepartMentActivity.this, ChoosePositionActivity.class);
					intent.putExtra("targetUserId", targetUserId);
					intent.putExtra("departName", departName);
					intent.putExtra("where", where);
					// The cast is needed because putParcelableArrayListExtra takes an ArrayList,
					// while the handler gives a List.
					intent.putParcelableArrayListExtra("positions", (ArrayList<? extends Parcelable>) positions);
					jumpToActivity(intent);
				} else {
					// The string concatenation turns a null departName into the title "null"
					// instead of passing null to setTitle.
					DialogBuilderFactory.createBuilder(ChooseDepartMentActivity.this).setTitle("" + departName).setPositiveButton("确定", null)
							.setMessage("该部门未设置岗位,请选择其它部门").show();
				}
			}

		});
	}

	private void showDepartments() {

		// The listener is set only once data has arrived, so taps can't happen before departments
		// exist.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter's list, so orgId and orgName belong to the row
				// that was tapped.
				OrgInfo department = (OrgInfo) parent.getItemAtPosition(position);
				loadPositions(department.orgId, department.orgName);

			}
		});

		adapter = new BaseListAdapter<OrgInfo>(this, departments, R.layout.item_department) {

			@Override
			public void bindData(ViewHolder holder, OrgInfo item, int position) {
				((TextView) holder.findView(R.id.tv_orgName)).setText(item.orgName);
			}
		};

		listView.setAdapter(adapter);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_department);

		Intent intent = getIntent();
		// Views and loading are set up only when an intent is present.
		if (null != intent) {
			targetUserId = intent.getStringExtra("targetUserId");
			where = intent.getStringExtra("where");
			getHeadBar().setTitleText("设置部门");
			initViews();
			loadDepartments();
		}
	}

}
