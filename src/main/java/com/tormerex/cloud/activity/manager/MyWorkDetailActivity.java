/*
 * Shows the CheckWork passed in the Intent under "checkWork" and lets the reviewer score each of
 * its WorkUsers, then posts the scores to "MyWork/CheckWork". onCreate reads the extra and hands
 * it to showWork, which fills the header views, binds the score list and wires the done button to
 * submitCheck. Each row's watcher writes typed text into both the row's WorkUser.Score and
 * scoreMap, keyed by user Id. submitCheck reads only scoreMap, drops blank values and sends the
 * rest as JSON. On success it shows a toast and closes the screen.
 */
package com.tormerex.cloud.activity.manager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.CheckWork;
import com.tormerex.cloud.bean.CheckWorkUpDate;
import com.tormerex.cloud.bean.WorkUser;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ProfileNavigator;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 我的考核---去考核界面
 */
public class MyWorkDetailActivity extends BaseActivity {

	/**
	 * User Id to the score typed on this screen. A cleared field leaves an empty string here
	 * rather than removing the key. The adapter also reads it to keep rows the reviewer has
	 * touched editable.
	 */
	private HashMap<String, String> scoreMap = new HashMap<String, String>();

	private List<WorkUser> workUsers;
	private CheckWork checkWork;
	private Integer position = -1;

	public MyWorkDetailActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts with the soft keyboard hidden and resizes the window when it opens, so the list
		// and the done button stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_manager_my_work_detail);
		// The extra must be present, since the next line calls toString on it.
		checkWork = (CheckWork) getIntent().getSerializableExtra("checkWork");
		LogUtil.log("" + checkWork.toString());

		showWork(checkWork);

	}

	/**
	 * 提交
	 */
	private void submitCheck() {
		// Keys come in HashMap order, so the order of entries in the JSON is not fixed.
		Set<String> set = scoreMap.keySet();

		List<CheckWorkUpDate> dateList = new ArrayList<CheckWorkUpDate>();
		for (String string : set) {
			LogUtil.log("key" + string + "----" + scoreMap.get(string));
			// Blank scores are skipped. For example, {"u1":"80","u2":""} yields one
			// CheckWorkUpDate for u1; if every value is blank the list is empty and only the toast
			// is shown.
			if (!TextUtils.isEmpty(scoreMap.get(string))) {
				dateList.add(new CheckWorkUpDate(string, scoreMap.get(string)));
			}
		}
		if (dateList.isEmpty()) {
			ToastUtil.show("请给需审核人员打分");
		} else {
			String jsonStr = JsonUtil.toJson(dateList);
			LogUtil.log("json====" + jsonStr);
			// Copies the shared BaseApp parameters, then adds the work Id and the JSON array of
			// user/score pairs.
			RequestParams params = new RequestParams(BaseApp.commonParams);
			params.put("workId", checkWork.getId());
			params.put("userAndScores", jsonStr);

			HttpHelper.request(MyWorkDetailActivity.this, "MyWork/CheckWork", params, new RequestCallback2(false, false) {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				protected void handStart() {
					// The progress dialog opens when the request starts and closes in handFinish.
					showMyDialog();
				}

				@Override
				protected void handFinish() {
					closeMyDialog();
				}

				@Override
				public void onSuccess(String result) {
					boolean isDone = true;
					for (WorkUser work : workUsers) {
						LogUtil.log("date---" + work.Score);
						isDone = isDone && !TextUtils.isEmpty(work.Score);
						if (!isDone) {
							break;
						}
					}
					ToastUtil.show("审核成功");
					destroyCurrentActivity();
				}
			});

		}

	}

	private void showWork(CheckWork work) {
		getHeadBar().setTitleText("审核工作");
		final TextView tv_day_or_month = (TextView) findViewById(R.id.tv_day_or_month);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView tv_content_note = (TextView) findViewById(R.id.tv_content_note);
		TextView tv_full_score = (TextView) findViewById(R.id.tv_full_score);
		ScrollListView slv_check = (ScrollListView) findViewById(R.id.slv_check);
		Button bt_done = (Button) findViewById(R.id.bt_done);
		bt_done.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			public void onClick(View v) {
				submitCheck();
			}
		});

		// A workType of 1 selects drawable ri; any other value selects yue.
		if (work.getWorkType() == 1) {
			tv_day_or_month.setBackgroundResource(R.drawable.ri);
		} else {
			tv_day_or_month.setBackgroundResource(R.drawable.yue);
		}
		tv_content.setText(work.getContent() + "");
		// A missing or empty note is shown as a placeholder under the heading.
		if (TextUtils.isEmpty(work.getNote())) {
			tv_content_note.setText("考核标准 :" + "\r\n" + "无");
		} else {
			tv_content_note.setText("考核标准 :" + "\r\n" + work.getNote());
		}
		tv_full_score.setText("满分 :" + work.getFullScore() + "分");

		// The same list is read by the adapter and mutated by the row watchers, so Score changes
		// made there are visible to the success callback.
		workUsers = work.getWorkUsers();
		slv_check.setAdapter(new BaseAdapter() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			// A new row is inflated on every call and convertView is ignored. Each EditText
			// therefore carries only the one watcher added below.
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.activity_my_work_check_item, null);

				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setOnClickListener(new View.OnClickListener() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					public void onClick(View v) {
						// position is the row index captured when the row was bound.
						ProfileNavigator.openProfile(MyWorkDetailActivity.this, workUsers.get(position).Id);
					}
				});
				final EditText et_score = (EditText) view.findViewById(R.id.et_score);
				// A user whose Score arrived set is shown read-only. A null Score, or one typed
				// on this screen, stays editable.
				if (!TextUtils.isEmpty(workUsers.get(position).Score) && !scoreMap.containsKey(workUsers.get(position).Id)) {
					et_score.setClickable(false);
					et_score.setFocusable(false);
					et_score.setEnabled(false);
					et_score.setText(workUsers.get(position).Score);

				} else {
					et_score.setClickable(true);
					et_score.setFocusable(true);
					et_score.setEnabled(true);
					// Text is set before the watcher is attached, so pre-filled scores never enter
					// scoreMap.
					et_score.setText(workUsers.get(position).Score);
				}

				// The watcher reads the row index back from this tag.
				et_score.setTag(position);
				tv_name.setText(workUsers.get(position).Name);
				et_score.addTextChangedListener(new TextWatcher() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						// Non-blank text is stored untrimmed in both places; typing "9" and then
						// "95" leaves "95". Blank text sets Score to "" and keeps the key in
						// scoreMap with "", which submitCheck then skips.
						if (!TextUtils.isEmpty(s.toString().trim())) {
							int pos = (Integer) et_score.getTag();
							workUsers.get(pos).Score = s.toString();
							LogUtil.log("s" + workUsers.get(pos).Name + "------" + workUsers.get(pos).Score);
							scoreMap.put(workUsers.get(pos).Id, "" + s.toString());
						} else {
							int pos = (Integer) et_score.getTag();
							workUsers.get(pos).Score = "";
							scoreMap.put(workUsers.get(pos).Id, "");
						}

					}
				});

				return view;
			}

			public long getItemId(int position) {
				return 0;
			}

			public Object getItem(int position) {
				return null;
			}

			// Rows are addressed only by position, so getItem and getItemId return fixed values.
			public int getCount() {
				return workUsers.size();
			}
		});
	}

}
