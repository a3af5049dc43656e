/*
 * Screen that either creates a department or renames one, depending on whether the launching
 * intent carries an orgInfo extra. The entered name is trimmed and must be non-empty and absent
 * from the orgNames list passed in. A new OrgInfo, or the passed one with its name replaced, is
 * then sent to UserReg/UpdateOrgs. On success the screen returns RESULT_OK and closes.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.OrgInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加或者重命名部门
 *
 */
public class AddOrRenameDepartMent extends BaseActivity {

	private TextView hintView;
	private AppCompatEditText nameEditText;
	private String mode;// 添加 add；重命名 rename
	private OrgInfo orgInfo;// 如果是添加部门，它是null
	private ArrayList<String> orgNames;

	/**
	 * Wraps the single org in a list, since the endpoint takes a JSON array of orgs under
	 * OrgIdsAndNames; adding and renaming both go through this call.
	 */
	private void updateOrg(final OrgInfo orgInfo) {
		RequestParams params = new RequestParams(App.sessionParams);
		List<OrgInfo> orgs = new ArrayList<OrgInfo>();
		orgs.add(orgInfo);
		params.put("OrgIdsAndNames", JsonUtils.toJson(orgs));

		HttpUtil.request(AddOrRenameDepartMent.this, "UserReg/UpdateOrgs", params, new HttpResultHandler() {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				setResult(RESULT_OK, null);
				destroyCurrentActivity();

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addorrename_department);

		hintView = (TextView) findViewById(R.id.tv_text);
		nameEditText = (AppCompatEditText) findViewById(R.id.editView);

		Intent intent = getIntent();
		orgNames = intent.getStringArrayListExtra("orgNames");
		orgInfo = (OrgInfo) intent.getSerializableExtra("orgInfo");
		if (orgInfo == null) {// 添加部门
			getHeadBar().setTitleText("添加部门");
			mode = "add";
		} else {// 重命名部门
			getHeadBar().setTitleText("重命名部门");
			hintView.setText("请输入您需要修改的部门名称：");
			nameEditText.setText(orgInfo.orgName);
			mode = "rename";
		}
		// When renaming, this puts the cursor after the prefilled name; with an empty box it stays
		// at position 0.
		nameEditText.setSelection(nameEditText.getText().toString().length());

		getHeadBar().setLeftVisible(true);
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
			}
		});

		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("完成");
		getHeadBar().setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String nameString = nameEditText.getText().toString().trim();
				if (TextUtils.isEmpty(nameString)) {
					ToastUtil.show("部门名称不能为空哦！");
				} else {
					// Checked against the names supplied by the caller; the match is exact and
					// case-sensitive.
					if (orgNames.contains(nameString)) {
						ToastUtil.show("部门名称不能重复哦！");
					} else {
						if (TextUtils.equals("add", mode)) {
							OrgInfo info = new OrgInfo();
							info.orgName = nameString;
							updateOrg(info);
						} else {
							// Renaming changes the received object's name in place before sending
							// it, so its other fields go into the request unchanged.
							orgInfo.orgName = nameString;
							updateOrg(orgInfo);
						}
					}
				}

			}
		});

	}
}
