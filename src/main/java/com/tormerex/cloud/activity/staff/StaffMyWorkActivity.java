/*
 * Shows the staff member's day and month work lists as two fragments in one container, switched by
 * a radio group, with counts from the server shown on the radio labels. onCreate builds the
 * screen's own head bar, whose title opens a help page in WebViewActivity. It also sets up a
 * dismissible tip whose hidden state is kept in preferences. The day fragment is added at once,
 * and the month fragment is added on its first selection. After that both are toggled with hide
 * and show rather than replaced, so each keeps its state.
 */
package com.tormerex.cloud.activity.staff;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.MyWork;
import com.tormerex.cloud.fragment.work.DayWorkFragment;
import com.tormerex.cloud.fragment.work.MonthWorkFragment;
import com.tormerex.cloud.callback.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.view.HeadBar;
import com.loopj.android.http.RequestParams;

public class StaffMyWorkActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private DayWorkFragment dayWorkFragment;
	private MonthWorkFragment monthWorkFragment;
	public RadioButton dayWorkButton;
	public RadioButton monthWorkButton;

	public StaffMyWorkActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_staff_my_work);
		// The layout supplies its own head bar because showHeadBar returns false for this
		// activity.
		HeadBar headBar = (HeadBar) findViewById(R.id.title);
		headBar.setBackListener(this);
		headBar.setTitleText("我的工作");
		Resources resources = this.mContext.getResources();
		Drawable d = resources.getDrawable(R.drawable.blue_tip);
		// setCompoundDrawables draws a drawable only within its bounds, so they are set to the
		// drawable's minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		headBar.getTitleView().setCompoundDrawables(null, null, d, null);
		headBar.setTitleListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// 跳转到帮助视频界面
				Intent intent = new Intent(StaffMyWorkActivity.this, WebViewActivity.class);
				intent.putExtra("url", "http://m.v.qq.com/page/y/o/0/y0178ki4mo0.html?mreferrer=http%3A%2F%2Fv.qq.com%2Fpage%2Fy%2Fo%2F0%2Fy0178ki4mo0.html&ptag=v.qq.com%23v.play.adaptor%232");
				intent.putExtra("title", "新手帮助");
				intent.putExtra("right", false);
				// The help page opens with the current activity's theme.
				jumpToActivity(intent, getCustomTheme());
			}
		});
		final View tip = findViewById(R.id.tip);
		// "work_tip" defaults to true, so the tip shows until it is tapped once. The tap stores
		// false, and later launches start with the tip hidden.
		tip.setVisibility(PrefUtil.getBoolean(this, true, "work_tip", true)?View.VISIBLE:View.GONE);
		tip.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				tip.setVisibility(View.GONE);
				PrefUtil.putBoolean(StaffMyWorkActivity.this, true, "work_tip", false);
			}
		});
		
		dayWorkFragment = new DayWorkFragment();
		monthWorkFragment = new MonthWorkFragment();
		// Only the day fragment is added up front; the month fragment waits for its radio button.
		getSupportFragmentManager().beginTransaction().add(R.id.ll, dayWorkFragment).commit();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_staff_my_work);
		dayWorkButton = (RadioButton)findViewById(R.id.rb_day);
		monthWorkButton= (RadioButton)findViewById(R.id.rb_month);
		radioGroup.setOnCheckedChangeListener(this);
		
		loadWorkCount(); //加载当前角色的工作数
	}

	/**加载工作数*/
	private void loadWorkCount(){
		RequestParams params = new RequestParams(BaseApp.baseParams);
		// JsonCallback parses the response into MyWork and passes it to onSuccess as an Object.
		HttpHelper.post(this, "MyWork/GetMyWorkCount001", params, new JsonCallback(MyWork.class) {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			/**显示工作数*/
			public void showWorkCount(MyWork model){
				// For example, counts of 3 and 12 give the labels "当日工作(3)" and "当月工作(12)".
				int dayWorkCount=model.DayWorkCount;
				int monthWorkCount=model.MonthWorkCount;
				dayWorkButton.setText("当日工作("+dayWorkCount+")");
				monthWorkButton.setText("当月工作("+monthWorkCount+")");
			}

			// Both hooks are empty, so the counts load without any loading indicator.
			@Override
			protected void handStart() {
			}

			@Override
			protected void handFinish() {
			}

			@Override
			public void onSuccess(Object model) {
				showWorkCount((MyWork) model);
			}
		});
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_day:
			// Each hide and show is committed in its own transaction.
			getSupportFragmentManager().beginTransaction().hide(monthWorkFragment).commit();
			getSupportFragmentManager().beginTransaction().show(dayWorkFragment).commit();
			LogUtil.log("show(dayWorkFragment)");
			break;
		case R.id.rb_month:
			// The isAdded guard keeps the month fragment from being added twice, which
			// FragmentManager rejects with an exception.
			if (!monthWorkFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().add(R.id.ll, monthWorkFragment).commit();
			}
			getSupportFragmentManager().beginTransaction().hide(dayWorkFragment).commit();
			getSupportFragmentManager().beginTransaction().show(monthWorkFragment).commit();
			LogUtil.log("show(monthWorkFragment)");
			break;
		}
		
	}
}
