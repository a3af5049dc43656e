/*
 * Lists the positions passed in by ChooseDepartMentActivity. A tap on one sends
 * UserReg/UpdateOtherInfo with targetUserId and the position's Id. On success it shows the server
 * message, opens UserInfoActivity with the department and position names unless where is
 * "newMember", and then closes the department screen and itself.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.PositionInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.List;

/**
 * @Description <选择岗位>
 *
 */
public class ChoosePositionActivity extends BaseActivity {

	private String targetUserId;
	private String departName;
	private String where;

	public ChoosePositionActivity() {
	}

	private void updatePosition(final PositionInfo position) {

		RequestParams params = new RequestParams(App.sessionParams);
		// entryDayOrPosition carries the position Id here, paired with type 2.
		params.put("type", 2);
		params.put("targetUserId", targetUserId);
		params.put("entryDayOrPosition", position.Id);
		HttpUtil.request(this, "UserReg/UpdateOtherInfo", params, new HttpResultHandler() {

			// Set only in onSuccess, and only when where is not "newMember".
			private Intent intent;


			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(String msg) {
				ToastUtil.show(msg);
				// For "my" or "other", that value is passed to UserInfoActivity. Any other value
				// except "newMember", including null, opens UserInfoActivity with no where extra.
				if (!(TextUtils.equals("newMember", where))) {
					intent = new Intent(ChoosePositionActivity.this, UserInfoActivity.class);
					if (TextUtils.equals("my", where)) {
						intent.putExtra("where", "my");
					} else if (TextUtils.equals("other", where)) {
						intent.putExtra("where", "other");
					}
					intent.putExtra("departmentName", departName);
					intent.putExtra("positionName", position.Name);
					jumpToActivity(intent);
				}
				// Both choice screens are closed after a successful save, whichever branch ran
				// above.
				AppManager.finishActivity(ChooseDepartMentActivity.class);
				destroyCurrentActivity();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_position);

		ListView listView = (ListView) findViewById(R.id.lv);
		getHeadBar().setTitleText("设置岗位");

		Intent intent = getIntent();
		if (null != intent) {
			targetUserId = intent.getStringExtra("targetUserId");
			departName = intent.getStringExtra("departName");
			where = intent.getStringExtra("where");
			// The list comes from the positions extra that ChooseDepartMentActivity sends, and
			// that activity only opens this screen when the list is non-empty.
			List<PositionInfo> positions = intent.getParcelableArrayListExtra("positions");

			// Without positions the list gets no adapter or listener.
			if (null != positions && !positions.isEmpty()) {
				listView.setAdapter(new BaseListAdapter<PositionInfo>(this, positions, R.layout.item_choose_position) {

					@Override
					public void bindData(ViewHolder holder, PositionInfo item, int position) {
						holder.setText2(R.id.tv_item_name, item.Name);

					}
				});

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						PositionInfo position2 = (PositionInfo) parent.getItemAtPosition(position);
						// Each tap sends its own request, so quick repeated taps can send several
						// updates.
						if (null != position2) {
							updatePosition(position2);
						}
					}
				});
			}
		}
	}

}
