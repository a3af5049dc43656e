/*
 * Serializable task item with nested subtasks, duty and copy users, timing, progress and a numeric
 * status. Status indexes the parallel tagNames and tagColors arrays to give a label and a color.
 * Equality rests only on Id. initTextWatcher creates two inner watchers that write edited text
 * straight back into Rate and Content, so an input field bound to them keeps this task up to date.
 */
package com.tormerex.cloud.bean.worklog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;

import java.io.Serializable;
import java.util.ArrayList;

public class WorklogTask implements Serializable {
	public String Id;
	public String Content;
	public boolean MainTask;
	// 子任务
	public ArrayList<WorklogTask> Sub;

	// 权重
	public float Rate;

	// 负责人
	public String PrimaryTaskUser;
	public String PrimaryTaskUserName;
	public ArrayList<WorklogTaskUser> DutyList;

	public ArrayList<WorklogTaskUser> CopyList;

	// 开始时间
	public String BeginTime;
	// 预计结束时间
	public String EndTime;
	// 实际完成时间
	public String DoneTime;
	// 审核通过时间
	public String PassTime;

	/** 点评数 */
	public int CommentNum;

	/** 状态码（0：进行中 1：待审核 2：审核拒绝 3：已完成 4：已完成（延期） 5：已延期） */
	public int Status;
	/** 状态码显示文字 */
	public static String tagNames[] = new String[] { "进行中", "待审核", "审核拒绝", "已完成", "延期完成", "已延期" };
	/** 状态码显示颜色 */
	public static int tagColors[] = new int[] {R.color.defaultBlue,R.color.defaultPurple,R.color.defaultRed,R.color.defaultGreen,R.color.defaultPurple,R.color.defaultYellow };

	/** 是否风险（包括延期） */
	public boolean Risk;
	/** 是否展开 */
	public boolean Expand = false;

	/** 是否有子任务未读 */
	public boolean HasSubUnRead;

	/** 完成度（完成比例） */
	public float Progress;

	public int Level;

	public float Original;

	public ArrayList<CloudFile> Attachments;
	
	/**
	 * Tasks are equal when their Id strings match. TextUtils.equals treats two null Ids as equal,
	 * and the getClass check keeps subclasses from matching.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		WorklogTask that = (WorklogTask) o;
		return TextUtils.equals(Id, that.Id);
	}
	
	/** 进度显示文字颜色 */
	public int getProgressColorRes() {
		// The finished statuses 3 and 4 come before Risk, so a Status 4 task with Risk set is
		// still green. Otherwise Risk gives yellow and everything else gives blue.
		if (Status == 3 || Status == 4) {
			return R.color.defaultGreen;
		} else if (Risk) {
			return R.color.defaultYellow;
		} else {
			return R.color.defaultBlue;
		}
	}

	/** 状态码显示文字 */
	public String getStatusTag() {
		// tagNames has six entries, so Status 6, or any negative value, returns null.
		if (Status >= 0 && Status < tagNames.length) {
			return tagNames[Status];
		} else {
			return null;
		}
	}

	/** 状态码显示颜色 */
	public int getStatusTagColor() {
		// Uses the same bounds as getStatusTag. An out-of-range Status gives 0, which Android
		// never assigns as a resource id.
		if (Status >= 0 && Status < tagColors.length) {
			return tagColors[Status];
		} else {
			return 0;
		}
	}

	public boolean isDuty(String UserId) {
		// Compares UserId with the Id of each DutyList entry. A null list or an empty UserId
		// returns false instead of throwing.
		if (DutyList != null && !TextUtils.isEmpty(UserId)) {
			for (WorklogTaskUser user : DutyList) {
				if (UserId.equals(user.Id)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isPass() {
		return Status == 3 || Status == 4;
	}

	/**
	 * transient keeps the watchers out of Java serialization, so a deserialized task has null
	 * watchers until initTextWatcher runs again.
	 */
	public transient WeightTextWatcher weightTextWatcher;
	public transient ContentTextWatcher contentTextWatcher;

	public void initTextWatcher() {
		// Each watcher is created only once, so repeated calls return the same instances.
		if (weightTextWatcher == null) {
			weightTextWatcher = new WeightTextWatcher();
		}
		if (contentTextWatcher == null) {
			contentTextWatcher = new ContentTextWatcher();
		}
	}

	/**
	 * Empty before and on-change callbacks leave subclasses to implement only afterTextChanged.
	 * The class is a non-static inner class, so each watcher writes to the task that created it.
	 */
	private abstract class SimpleTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	public class WeightTextWatcher extends SimpleTextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			if (editable.length() > 0) {
				// Empty text resets Rate to 0, and so does text that is not yet a number (a lone point).
				try {
					// Typing 12.5 sets Rate to 12.5. Text that Float.valueOf rejects, such as
					// 1.2.3, goes through the catch.
					Rate = Float.valueOf(editable.toString());
				} catch (NumberFormatException e) {
					Rate = 0;
				}
			} else {
				Rate = 0;
			}
		}

	}

	public class ContentTextWatcher extends SimpleTextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			// Content is overwritten on every edit, so it always holds the field's latest full
			// text.
			Content = editable.toString();
		}

	}
}
