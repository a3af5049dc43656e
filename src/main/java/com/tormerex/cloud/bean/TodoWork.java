package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.R;

import java.io.Serializable;
import java.util.List;

public class TodoWork implements Serializable {
	public int IsAlready;
	public String BusinessId;
	public String Title;
	public String Content;
	public int SortType;
	public String StartTime;
	public int ToDoType;
	public int WorkType;// '待办类型 1：审批， 2：日报， 3：周报， 4：月报， 5：工作， 6：评分， 7：日程',
	public String Note;
	public List<WorkUser> WorkUsers;

	public String NowTime;
	public String FullScore;

	public TodoWork() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public int getIcon() {
		int resId = R.drawable.ic_work_todo;
		switch (ToDoType) {
		// Codes 9, 10 and 12 share the report icon.
		case 9: // 日报
		case 10: // 周报
		case 12: // 月报
			resId = R.drawable.ic_report_todo;
			break;
		case 13: // 巡店
			resId = R.drawable.ic_inspection_todo;
			break;
		case 6: // 听课
			resId = R.drawable.ic_instruction_todo;
			break;
		case 8: // 工作汇报
			resId = R.drawable.ic_worklog_todo;
			break;
		case 7: // 日程
			resId = R.drawable.ic_schedule_todo;
			break;

		case 11: // 奖励
			resId = R.drawable.ic_wallet_todo;
			break;
		default:
			break;
		}
		return resId;
	}
}
