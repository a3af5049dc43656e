/*
 * Shows a single work item read from the launching Intent: its content, its assessment standard
 * note (a placeholder when empty) and, based on the integer type, a title and a day or month
 * badge.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.sortkey.LogUtil;

public class WorkDetailActivity extends BaseActivity {
	private int type;
	private String content;
	private String note;
	
	private void updateViews() {
		TextView day_or_month = (TextView) findViewById(R.id.tv_day_or_month);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		TextView tvNote = (TextView) findViewById(R.id.tv_content_note);
		// Types 1 and 3 get the assessment title, 2 and 4 the plain one; other values keep the
		// default title.
		switch (type) {
		case 1:
		case 3:
			getHeadBar().setTitleText("考核工作项");
			break;
		case 2:
		case 4:
			getHeadBar().setTitleText("工作项");
			break;

		default:
			break;
		}
		
		// Types 1 and 2 use the day badge, 3 and 4 the month badge.
		switch (type) {
		case 1:
		case 2:
			day_or_month.setBackgroundResource(R.drawable.ri);
			break;
		case 3:
		case 4:
			day_or_month.setBackgroundResource(R.drawable.yue);
			break;

		default:
			break;
		}
		// String concatenation turns a missing content extra into the text "null".
		tvContent.setText(""+content);
		if (TextUtils.isEmpty(note)) {
			tvNote.setText("考核标准 :\r\n" + "无");
		}else{
			tvNote.setText("考核标准 :\r\n" + note);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_detail);
		Intent intent = getIntent();
		// Views are only filled in when an Intent is present; type defaults to 0, which matches no
		// case.
		if(intent != null){
			type = intent.getIntExtra("type", 0);
			content = intent.getStringExtra("content");
			note = intent.getStringExtra("note");
			
			LogUtil.log("type"+type);
			LogUtil.log("content"+content);
			LogUtil.log("note"+note);
			updateViews();
		}
		
	}
	
	
}
