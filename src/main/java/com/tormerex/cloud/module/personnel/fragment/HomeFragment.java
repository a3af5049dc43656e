/*
 * Shows the signed-in user's personnel record. When the view is created, initViews binds every
 * widget and loadRecord posts "Personnel/GetMyRecord" with the session parameters. A successful
 * response is stored in info, and bindData then fills the header, the details rows and two lists:
 * leave balances in a five-column grid and a growth timeline. A failed request shows the empty
 * view with either a retry action or a server error. Tapping the user block opens a detail screen
 * for result code 300, whose returned data patches info and the visible fields.
 */
package com.tormerex.cloud.module.personnel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.bean.personnel.MyHoliday;
import com.tormerex.cloud.bean.personnel.MyInfo;
import com.tormerex.cloud.bean.personnel.UserBaseInfo;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.personnel.PersonnelModule;
import com.tormerex.cloud.module.personnel.activity.MyLeftHolidayActivity;
import com.tormerex.cloud.module.personnel.activity.PersonnelUserInfoActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.DisenableScrollLayoutManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.List;

public class HomeFragment extends BaseFragment implements OnClickListener {

	private EmptyView emptyView;
	private NestedScrollView scrollView;
	private View userInfoLayout;

	private UserHeadView headView;
	private TextView nameView;
	private TextView orgView;
	private TextView positionView;
	private TextView dayView;
	private TextView editView;

	private TextView subNameView;
	private TextView emailView;
	private TextView storeView;
	private TextView timeView;
	private TextView holidayView;

	/**
	 * Record from the last successful load; it is null until onSuccess runs, and bindData,
	 * onActivityResult and the user-block click all read it.
	 */
	private MyInfo info;
	private RecyclerView holidayRecyclerView;
	private RecyclerView growthRecyclerView;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personnel_fragment_home_layout,
				container, false);
		initViews(view);
		// The request starts right after initViews, so every view field is already bound before
		// any callback touches it.
		loadRecord();
		return view;
	}

	private void initViews(View view) {
		scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
		emptyView = (EmptyView) view.findViewById(R.id.emptyView);
		headView = (UserHeadView) view.findViewById(R.id.headView);
		nameView = (TextView) view.findViewById(R.id.nameView);
		orgView = (TextView) view.findViewById(R.id.orgView);
		positionView = (TextView) view.findViewById(R.id.positionView);
		dayView = (TextView) view.findViewById(R.id.dayView);
		editView = (TextView) view.findViewById(R.id.editView);

		subNameView = (TextView) view.findViewById(R.id.nameView2);
		emailView = (TextView) view.findViewById(R.id.emailView);
		storeView = (TextView) view.findViewById(R.id.storeView);
		timeView = (TextView) view.findViewById(R.id.timeView);
		holidayView = (TextView) view.findViewById(R.id.holidayView);

		holidayRecyclerView = (RecyclerView) view.findViewById(R.id.holidayRecyclerView);
		growthRecyclerView = (RecyclerView) view.findViewById(R.id.growthRecyclerView);

		userInfoLayout = view.findViewById(R.id.userInfoLayout);
		holidayView.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
	}

	private void loadRecord() {
		RequestParams params = new RequestParams(App.sessionParams);
		// The overridden handStart and handFinish wrap the request with the progress dialog, so it
		// opens when the call starts and closes when it ends.
		HttpUtil.request(getContext(), "Personnel/GetMyRecord", params, new ObjectResponseHandler<MyInfo>(MyInfo.class, false, false) {

			@Override
			public void onSuccess(MyInfo info) {
				emptyView.setVisibility(View.GONE);
				HomeFragment.this.info = info;
				bindData();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				emptyView.setVisibility(View.VISIBLE);
				if (error.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The empty view is hidden before retrying; if the retry fails,
							// onError makes it visible again with a fresh retry or error state.
							emptyView.setVisibility(View.INVISIBLE);
							loadRecord();
						}
					});
				} else {
					emptyView.showServerError();
				}
			}

			@Override
			protected void handStart() {
				super.handStart();
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
		});
	}

	private void bindData() {
		// Theme color used to highlight the state label in the name and the numbers in the tenure
		// line.
		int color = getResources().getColor(baseActivity.getCustomTheme().getColorId());
		scrollView.setVisibility(View.VISIBLE);
		headView.setUser(info.UserId, info.PhotoAddress, info.UserName);

		StringBuilder nameText = new StringBuilder(info.UserName);
		// Name length is taken before any suffix so the spans below can start just past it.
		int length = nameText.length();
		if (info.State == 1) {
			nameText.append("(试用)");
		} else if (info.State == 2) {
			nameText.append("(正式)");
		} else if (info.State == 3) {
			nameText.append("(待离职)");
		} else if (info.State == 4) {
			nameText.append("(已离职)");
		}
		SpannableString spannableName = new SpannableString(nameText.toString());
		// The spans cover only the text inside the parentheses: length + 1 skips "(" and
		// nameText.length() - 1 stops before ")". A two-character name plus "(试用)" gives length 6
		// and a span from 3 to 5. A State outside 1 to 4 adds no suffix and no span.
		if (nameText.length() > length) {
			spannableName.setSpan(new ForegroundColorSpan(color), length + 1,
					nameText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableName.setSpan(new RelativeSizeSpan(0.7f), length + 1,
					nameText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		nameView.setText(spannableName);

		String orgText = StringHelper.joinPath(info.OrgName,
				info.Department);
		orgView.setText(orgText);
		positionView.setText(TextUtils.isEmpty(info.Position) ? "未分配岗位"
				: info.Position);

		StringBuilder dayText = new StringBuilder(
				"在" + App.getInstance().getLoginInfo().TenantName + "工作");
		// start is the index of the first digit after the tenant phrase.
		int start = dayText.length();
		SpannableString spannableText;
		// Tenure is split into 365-day years with no leap-year handling. For 800 days, year is 2
		// and day is 70, giving "…2年70天". The first span runs from start to end and covers "2";
		// the second runs from end + 1, past "年", to length - 1, before "天", and covers "70". For
		// 730 days only "2年" is added and only the year is colored.
		if (info.EntryLength >= 365) {
			int year = info.EntryLength / 365;
			int day = info.EntryLength % 365;

			dayText.append(year);
			int end = dayText.length();
			dayText.append("年");
			if (day > 0) {
				dayText.append(day);
				dayText.append("天");
			}
			spannableText = new SpannableString(dayText);
			spannableText.setSpan(new ForegroundColorSpan(color), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (day > 0) {
				spannableText.setSpan(new ForegroundColorSpan(color), end + 1,
						spannableText.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			// Under a year, 45 days gives "45天", and the span covers the digits but not the final
			// "天".
			dayText.append(info.EntryLength).append("天");
			spannableText = new SpannableString(dayText);
			spannableText.setSpan(new ForegroundColorSpan(color), start,
					spannableText.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		dayView.setText(spannableText);

		// Without edit permission the label is set to empty text; only the text changes here.
		editView.setText(PersonnelModule.personnelConfig.EditPermission ? "编辑" : "");
		subNameView.setText(info.UserName);
		emailView.setText(info.Email);
		storeView.setText(info.OrgName);
		// EntryDay is parsed as "yyyy-MM-dd HH:mm:ss" and shown as the date only.
		timeView.setText(DateUtil.convertDateFormat(info.EntryDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

		// Both lists get a new layout manager and adapter each time bindData runs.
		holidayRecyclerView.setLayoutManager(new GridLayoutManager(baseActivity, 5));
		holidayRecyclerView.setAdapter(new HolidayAdapter(baseActivity, info.Holidays));
		growthRecyclerView.setLayoutManager(new DisenableScrollLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false));
		growthRecyclerView.setAdapter(new GrowthAdapter(baseActivity, info.Growth));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 300 is the request code passed in onClick for the user-info screen. Only the name, entry
		// day and org are written back into info; position and email are shown from the result
		// without being stored.
		if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
			UserBaseInfo personinfo = (UserBaseInfo) data.getSerializableExtra("userInfo");
			info.UserName = personinfo.UserName;
			info.EntryDay = personinfo.EntryDay;
			info.OrgName = personinfo.OrgName;
			headView.setUser(info.UserId, info.PhotoAddress, info.UserName);
			// The name is set as plain text here, so the state suffix and its colored span are not
			// shown until bindData runs again.
			nameView.setText(info.UserName);
			String text = StringHelper.joinPath(info.OrgName, info.Department);
			orgView.setText(text);
			positionView.setText(personinfo.Position);
			subNameView.setText(personinfo.UserName);
			emailView.setText(personinfo.Email);
			timeView.setText(DateUtil.convertDateFormat(info.EntryDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields bound in initViews.
		if (v == holidayView) {
			Intent intent = new Intent(baseActivity, MyLeftHolidayActivity.class);
			jumpToActivity(intent);
		} else if (v == userInfoLayout) {
			Intent intent = new Intent(baseActivity, PersonnelUserInfoActivity.class);
			// The detail screen receives the loaded user's id and the private flag set to true.
			intent.putExtra("userId", info.UserId);
			intent.putExtra("isPrivate", true);
			jumpToActivityForResult(intent, 300);
		}
	}

	/**
	 * 假期
	 */
	class HolidayAdapter extends ItemAdapter {

		/**
		 * Every row uses the holiday item layout, and each element of datas is one leave type.
		 */
		public HolidayAdapter(Context context, List<MyHoliday> datas) {
			super(context, datas, R.layout.personnel_item_home_holiday_layout);
		}

		@Override
		public void updateView(int position, ViewHolder holder, Object data) {
			// The list items are cast to MyHoliday before binding, so they must be of that type.
			bindHolidayItem(position, holder, (MyHoliday) data);
		}

		public void bindHolidayItem(int position, ViewHolder<MyHoliday> holder, MyHoliday item) {
			TextView nameView = (TextView) holder.getView(R.id.nameView);
			TextView leftView = (TextView) holder.getView(R.id.leftView);
			nameView.setText(item.Name);

			// The remaining amount and its unit are joined into one string, and then the unit is
			// shrunk to 0.7 size.
			SpannableString text = new SpannableString(item.LeftTime + item.Unit);
			// "天" is one character, so the span covers only the last character; for example, "12天"
			// gets a span from 2 to 3. "小时" is two characters, so it covers the last two. Any
			// other unit is left unstyled.
			if (TextUtils.equals(item.Unit, "天")) {
				text.setSpan(new RelativeSizeSpan(0.7f), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (TextUtils.equals(item.Unit, "小时")) {
				text.setSpan(new RelativeSizeSpan(0.7f), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			leftView.setText(text);
		}
	}

	/**
	 * 成长轨迹
	 */
	class GrowthAdapter extends ItemAdapter {
		public GrowthAdapter(Context context, List<MyInfo.Growth> list) {
			// Every row uses the growth item layout, one entry per timeline event.
			super(context, list, R.layout.personnel_item_home_growth_layout);
		}

		@Override
		public void updateView(int position, ViewHolder holder, Object data) {
			bindGrowthItem(position, holder, (MyInfo.Growth) data);
		}

		public void bindGrowthItem(int position, ItemAdapter.ViewHolder<MyInfo.Growth> holder, MyInfo.Growth item) {
			TextView dateView = (TextView) holder.getView(R.id.dateView);
			TextView titleView = (TextView) holder.getView(R.id.titleView);
			TextView infoView = (TextView) holder.getView(R.id.infoView);
			View lineView1 = holder.getView(R.id.lineView1);
			View lineView2 = holder.getView(R.id.lineView2);

			// The time is parsed as "yyyy-MM-dd HH:mm:ss" and shown as the year above the
			// month/day on two lines.
			dateView.setText(DateUtil.convertDateFormat(item.Time, "yyyy-MM-dd HH:mm:ss", "yyyy\nMM/dd"));
			titleView.setText(item.Type);
			infoView.setText(item.Status);
			// The connector above the first item and the one below the last item are hidden so the
			// timeline has clean ends. With a single item, position 0 is also getItemCount() - 1,
			// so both lines are hidden.
			lineView1.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			lineView2.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
