/*
 * Searches device-binding applications by keyword and opens a tapped one on the detail page,
 * passing any status change back to the page that launched this one. The SearchProxy chooses the
 * same endpoints as the application list, adds targetUserId and the current searchKeyword to the
 * request, and draws rows the same way. A tapped row is kept in selectedApply and opened with
 * request code 100. A positive result updates that row, is passed on through setResult, and the
 * list is redrawn.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.attendance.BindApply;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.Map;

public class AttendanceBindApplySearchActivity extends SearchActivity2<BindApply> {

	/**
	 * This is set on each tap and read back in onActivityResult to store the returned status.
	 */
	private BindApply selectedApply;
	String userId;
	/**
	 * This is read from the extra key isCheckor, the same key the list page sends, and it picks
	 * the red-dot set for each row.
	 */
	boolean isChecker;
	
	@Override
	protected void initViews() {
		super.initViews();
		// The base class provides searchView and listView.
		searchView.setHint("搜索");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is taken from the refresh proxy's adapter by the clicked position.
				selectedApply = ((ListPage<BindApply>) getRefreshProxy()).getAdapter().getItem(position);
				// As in the list page, a non-empty target userId replaces the row's UserId before
				// the detail page opens.
				if (!TextUtils.isEmpty(userId)) {
					selectedApply.UserId = userId;
				}
				Intent intent = new Intent(mContext, AttendanceBindApplyInfoActivity.class);
				intent.putExtra("apply", selectedApply);
				intent.putExtra("hideHistory",getIntent().getBooleanExtra("hideHistory", false));
				jumpToActivityForResult(intent, 100);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result intent is passed on unchanged with setResult. The list page that opened this
		// search also receives RESULT_OK under request code 100, so it can update its own selected
		// row.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// A missing result extra defaults to 1, which draws as agreed or passed.
			selectedApply.CodeStatus = data.getIntExtra("result", 1);
			setResult(RESULT_OK,data);
		}
		((ListPage<BindApply>) getRefreshProxy()).notifyDataSetChanged();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both values are read before super.onCreate, so they are already set if the base class
		// builds the proxy or sends a request during its own onCreate.
		userId = getIntent().getStringExtra("userId");
		isChecker = getIntent().getBooleanExtra("isCheckor", false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected SearchProxy<BindApply> createSearchProxy() {
		return new SearchProxy<BindApply>(this) {

			@Override
			protected void bindItemData(ViewHolder holder, Object item, int position) {
				renderApplyItem(holder, (BindApply) item, position);
			}
			
			protected void renderApplyItem(ViewHolder holder, BindApply info, int position) {
				View newView = holder.findView(R.id.newView);
				UserHeadView headView = holder.findView(R.id.headView);
				TextView titleView = holder.findView(R.id.titleView);
				TextView timeView = holder.findView(R.id.timeView);
				TextView infoView = holder.findView(R.id.infoView);
				ImageView stateView = holder.findView(R.id.stateView);
				// An empty userId selects avatar, name, time and agree/refuse seals; otherwise the
				// row shows the date title and passed/not-passed seals.
				boolean usedByOwner = TextUtils.isEmpty(userId);
				// The dot is shown only when RecordId is in the cached set for the current mode.
				newView.setVisibility(RedDotCache.getDots(isChecker ? DotType.ATTENDANCE_RECEIVE_APPLY : DotType.ATTENDANCE_RECEIVE_APPLY_RESULT).contains(info.RecordId) ? View.VISIBLE : View.INVISIBLE);
				if (usedByOwner) {
					headView.setVisibility(View.VISIBLE);
					timeView.setVisibility(View.VISIBLE);
					
					headView.bindUser(info.UserId, info.ImgUrl, info.UserName);
					titleView.setText(info.UserName);
					timeView.setText(TimeUtil.getTimeShowString(DateUtil.parseToMillis(info.CreateTime, "yyyy-MM-dd HH:mm:ss"),
							true));
					// A status of 0 hides the seal, 1 shows agree, and any other non-zero value
					// shows refuse.
					if (info.CodeStatus != 0) {
						stateView.setVisibility(View.VISIBLE);
						int resId = info.CodeStatus == 1 ? R.drawable.ic_seal_agree : R.drawable.ic_seal_refuse;
						stateView.setImageResource(resId);
					} else {
						stateView.setVisibility(View.INVISIBLE);
					}
				} else {
					headView.setVisibility(View.GONE);
					timeView.setVisibility(View.GONE);
					// The title reformats CreateTime from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd and
					// appends 的申请.
					titleView.setText(DateUtil.convertDateFormat(info.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "的申请");
					if (info.CodeStatus != 0) {
						stateView.setVisibility(View.VISIBLE);
						int resId = info.CodeStatus == 1 ? R.drawable.ic_seal_has_passed : R.drawable.ic_seal_has_not_passed;
						stateView.setImageResource(resId);
					} else {
						stateView.setVisibility(View.INVISIBLE);
					}
				}
				infoView.setText("申请" + info.CurrentDeviceName + "更换为" + info.TargetDeviceName);
			}

			@Override
			protected PageRequest2<BindApply> initRefreshRequest() {
				// The endpoint depends on userId in the same way as in the list page.
				return new ListRequest<BindApply>(this, TextUtils.isEmpty(userId) ? "AttendancesShift/GetAttendanceCodeList" : "AttendancesShift/GetAttendanceCodeListByUser", BindApply.class){
					@Override
					protected void initRequestParams(Map<String, String> params) {
						super.initRequestParams(params);
						if (!TextUtils.isEmpty(userId)) {
							params.put("targetUserId", userId);
						}
						// searchKeyword is read each time the parameters are built. An empty
						// keyword sends no KeyWord parameter at all.
						if (!TextUtils.isEmpty(searchKeyword)) {
							params.put("KeyWord", searchKeyword);
						}
					}
				};
			}

			@Override
			protected ViewTypeProvider<BindApply> initItemLayoutProvider() {
				return new ViewTypeProvider.FixedViewTypeProvider<BindApply>(R.layout.attendance_item_bind_apply_layout);
			}

			@Override
			protected Class<BindApply> getItemClass() {
				// The item class is passed to the base search setup for BindApply rows.
				return BindApply.class;
			}
		};
	}

}
