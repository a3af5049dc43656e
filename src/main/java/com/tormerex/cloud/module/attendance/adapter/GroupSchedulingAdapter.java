/*
 * Binds an expandable list of attendance groups and their filtered members for scheduling, and
 * lets the user assign a shift, leave or rest to one member or to a group's checked members across
 * the dates given to setDates. Group headers toggle a group's multiMode and checked flags, which
 * child rows read back when they bind, and each toggle calls notifyDataSetChanged so both redraw.
 * Tapping a member's shift opens dialogs built from AttendanceModule's ShiftGroup, and the final
 * pick goes to batchChargeShift. That method posts one request for all selected members, rewrites
 * their local Item fields on success and then calls the listener.
 */
package com.tormerex.cloud.module.attendance.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.attendance.GroupScheduling.Group;
import com.tormerex.cloud.bean.attendance.GroupScheduling.Item;
import com.tormerex.cloud.bean.attendance.ShiftGroup;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.module.attendance.activity.AttendanceFastSchedulingActivity;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.CheckBox;

import java.util.ArrayList;
import java.util.List;

public class GroupSchedulingAdapter extends GroupedListAdapter {
	
	/**
	 * Dates sent as a JSON array in TheDates and listed by showDatesDialog; setDates replaces the
	 * contents and parses the first entry with the yyyy-MM-dd pattern.
	 */
	private List<String> dates = new ArrayList<>();
	
	private OnScheduleChangeListener listener;
	
	private BaseActivity activity;
	
	/**
	 * Millis of the first date in dates, and 0 until setDates runs, which keeps the edit check
	 * false. Editing is allowed while server time is below dayTime plus 86400000 ms (one day).
	 */
	private long dayTime;
	
	/**
	 * Loaded on first need and then reused by every child row.
	 */
	private Drawable editDrawable;
	
	/**
	 * Latest shift-picking dialog, kept as a field so the "back" buttons of later dialogs can
	 * re-show it and the item handlers can dismiss it.
	 */
	private AlertDialog dialog;
	
	public GroupSchedulingAdapter(BaseActivity activity, List<Group> list) {
		super(activity, list, R.layout.attendance_item_scheduling_group_layout, R.layout.attendance_item_scheduling_child_layout);
		this.activity = activity;
	}
	
	/**
	 * Children index into filterList; getChild and getChildrenCount use the same list, so
	 * positions and counts agree.
	 */
	public Item getFilterItem(int groupPosition, int childPosition) {
		Group group = (Group) getGroup(groupPosition);
		return group.filterList.get(childPosition);
	}
	
	/**
	 * Joins the dates one per line, so two dates give a two-line message; an empty list gives an
	 * empty message.
	 */
	public void showDatesDialog() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dates.size(); i++) {
			if (sb.length() > 0)
				sb.append("\n");
			sb.append(dates.get(i));
		}
		DialogBuilderFactory.createBuilder(context).setTitle("已选择日期").setMessage(sb).setPositiveButton("确定", null).show();
	}
	
	@Override
	public void bindGroup(ViewHolder holder, Object data, int groupPosition, boolean isExtened) {
		bindGroup(holder, (Group) data, groupPosition, isExtened);
	}
	
	public void bindGroup(ViewHolder holder, final Group group, final int groupPosition, boolean isExpanded) {
		TextView groupView = (TextView) holder.findView(R.id.groupView);
		TextView expandView = (TextView) holder.findView(R.id.expandView);
		TextView multiView = (TextView) holder.findView(R.id.multiView);
		TextView cancelView = (TextView) holder.findView(R.id.cancelView);
		TextView allView = (TextView) holder.findView(R.id.allView);
		TextView cancelAllView = (TextView) holder.findView(R.id.cancelAllView);
		TextView fastView = (TextView) holder.findView(R.id.fastView);
		
		groupView.setText(group.AttendanceGroupName);
		expandView.setText(isExpanded ? "收起" : "展开");
		
		// Stays true for an empty filterList, so an empty group in multi mode shows the cancel-all
		// action rather than select-all.
		boolean isAll = true;
		for (Item item : group.filterList) {
			if (!item.checked) {
				isAll = false;
				break;
			}
		}
		// Multi-select and fast scheduling show only for groups with IsCanCharge and outside multi
		// mode; the three multi-mode actions show only inside it.
		multiView.setVisibility(group.IsCanCharge && !group.multiMode ? View.VISIBLE : View.GONE);
		fastView.setVisibility(group.IsCanCharge && !group.multiMode ? View.VISIBLE : View.GONE);
		cancelView.setVisibility(group.multiMode ? View.VISIBLE : View.GONE);
		allView.setVisibility(group.multiMode && !isAll ? View.VISIBLE : View.GONE);
		cancelAllView.setVisibility(group.multiMode && isAll ? View.VISIBLE : View.GONE);
		
		// Listeners are set on every bind, so a reused header row acts on the group it now shows.
		multiView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				group.multiMode = true;
				notifyDataSetChanged();
			}
		});
		cancelView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving multi mode keeps each item's checked flag, so the same members are still
				// checked on re-entry.
				group.multiMode = false;
				notifyDataSetChanged();
			}
		});
		allView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (Item item : group.filterList)
					item.checked = true;
				notifyDataSetChanged();
			}
		});
		cancelAllView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (Item item : group.filterList)
					item.checked = false;
				notifyDataSetChanged();
			}
		});
		
		fastView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The fast scheduling screen gets the schedule day, the group id and this group's
				// filtered members.
				Intent intent = new Intent(activity, AttendanceFastSchedulingActivity.class);
				intent.putExtra("dayTime", dayTime);
				intent.putExtra("groupId", group.AttendanceGroupId);
				intent.putExtra("users", group.filterList);
				activity.jumpToActivity(intent);
			}
		});
	}
	
	@Override
	public void bindChild(ViewHolder holder, Object data, int groupPosition, int childPosition) {
		bindChild(holder, (Item) data, groupPosition, childPosition);
	}
	
	public void bindChild(final ViewHolder holder, final Item item, final int groupPosition, final int childPosition) {		
		final Group group = (Group) getGroup(groupPosition);
		CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
		TextView nameView = (TextView) holder.findView(R.id.nameView);
		TextView infoView = (TextView) holder.findView(R.id.infoView);
		TextView shiftView = (TextView) holder.findView(R.id.shiftView);
		View lineView = holder.findView(R.id.lineView);
		UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
		
		checkView.setVisibility(group.multiMode ? View.VISIBLE : View.GONE);
		// In multi mode the shift label shows only on checked rows.
		shiftView.setVisibility(!group.multiMode || item.checked ? View.VISIBLE : View.GONE);
		checkView.setChecked(item.checked);
		nameView.setText(item.UserName);
		infoView.setText(item.Station);
		shiftView.setText(item.ShiftName);
		headView.setUserInfo(item.UserId, item.HeadIcon, item.UserName);
		// The whole row toggles the check only in multi mode; the listener is cleared otherwise so
		// a reused row does not keep toggling.
		if (group.multiMode) {
			holder.getRootView().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					item.checked = !item.checked;
					notifyDataSetChanged();
				}
			});
		}else {
			holder.getRootView().setOnClickListener(null);
		}
		
		// With dayTime at D, a row is editable while server time is below D + 86400000, so that
		// day and any later day qualify.
		if (group.IsCanCharge && TimeManager.getInstance().getServerTime() < dayTime + 86400000L) {// 可点击分配工作日的班次
			if (editDrawable == null) {
				editDrawable = context.getResources().getDrawable(R.drawable.attendance_ic_edit);
				editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());
			}
			shiftView.setCompoundDrawables(null, null, editDrawable, null);
			shiftView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at click time because the row may have been bound before that
					// time passed.
					if (TimeManager.getInstance().getServerTime() < dayTime + 86400000L) {
						ShiftGroup shiftGroup = AttendanceModule.getInstance().getShiftGroup();
						if (shiftGroup != null) {
							// items and list stay aligned by index, this group's shifts first and
							// then rest types, so a dialog position maps straight to
							// list.get(position).
							List<String> items = new ArrayList<>();// 班次显示列表数据
							List<ShiftGroup.Item> list = new ArrayList<>();// 封装的班次显示列表数据，和用于显示的数据一一对应，用于传参
							boolean isMaultShift = false;
							if (shiftGroup.ShiftList != null) {
								for (int i = 0; i < shiftGroup.ShiftList.size(); i++) {
									// Only shift sets whose GroupId equals this group's
									// AttendanceGroupId are offered.
									if (TextUtils.equals(shiftGroup.ShiftList.get(i).GroupId, ((Group) getGroup(groupPosition)).AttendanceGroupId)) {
										if (shiftGroup.ShiftList.get(i).ShiftDetail != null) {
											for (int j = 0; j < shiftGroup.ShiftList.get(i).ShiftDetail.size(); j++) {
												ShiftGroup.Item boxItem = new ShiftGroup.Item(shiftGroup.ShiftList.get(i).ShiftDetail.get(j));
												list.add(boxItem);
												items.add(boxItem.name);
												isMaultShift |= boxItem.multiShift;
											}
										}
									}
								}
							}
							// shiftSize marks where shifts end and rest types begin; the half-day
							// branch scans only below it.
							final int shiftSize = items.size();
							if (shiftGroup.RestType != null) {
								for (int i = 0; i < shiftGroup.RestType.size(); i++) {
									// If any offered shift has multiShift set, every rest type is
									// added; otherwise only the one with RestId 3 is.
									if (isMaultShift || shiftGroup.RestType.get(i).RestId == 3) {// 没有半天班次时只显示RestId为3的休息类型
										ShiftGroup.Item boxItem = new ShiftGroup.Item(shiftGroup.RestType.get(i));
										list.add(boxItem);
										items.add(boxItem.name);
									}
								}
							}
							List<ShiftGroup.Leave> leaveTypes = shiftGroup.LeaveType;
							if (items.size() > 0) {
								// The list is given no listener and a handler is put on its list
								// view after show, so the dialog closes only where that handler
								// dismisses it.
								dialog = DialogBuilderFactory.createBuilder(context).setTitle("请选择班次").setItems(items.toArray(new String[0]), null).setNegativeButton("取消", null).show();
								dialog.getListView().setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										final ShiftGroup.Item picked = list.get(position);
										// Leave opens a second dialog of the module's LeaveType
										// entries, and the chosen entry goes to batchChargeShift
										// as detail. "Back" re-shows the first dialog, which is
										// dismissed once this one is open.
										if (picked.type == 1) {// 请假
											final List<String> leaveItem = new ArrayList<>();
											// This list holds the leave items, aligned by index
											// with leaveItem, and shadows the outer list within
											// this branch.
											final List<ShiftGroup.Item> list = new ArrayList<>();
											for (int i = 0; i < AttendanceModule.getInstance().getShiftGroup().LeaveType.size(); i++) {
												ShiftGroup.Item boxItem = new ShiftGroup.Item(AttendanceModule.getInstance().getShiftGroup().LeaveType.get(i));
												list.add(boxItem);
												leaveItem.add(boxItem.name);
											}
											DialogBuilderFactory.createBuilder(context).setTitle("请假,请选择请假类型").setItems(leaveItem.toArray(new String[0]), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													batchChargeShift(group, item, picked, list.get(which));
												}
											}).setNeutralButton("返回上一步", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													GroupSchedulingAdapter.this.dialog.show();
												}
											}).setNegativeButton("取消", null).show();
										}else {
											if (picked.type == 2) {// 休
												// Rest ids "1" and "2" are morning and afternoon
												// half-day rest; any other rest id falls through to
												// a direct request.
												boolean isMorningRest = TextUtils.equals(picked.id, "1");// 上半天休
												boolean isAfternoonRest = TextUtils.equals(picked.id, "2");// 下半天休
												if (isMorningRest || isAfternoonRest) {// 半天休，需选择另外半天的班次
													final List<String> leaveItem = new ArrayList<>();
													final List<ShiftGroup.Item> leaveList = new ArrayList<>();
													
													// The other half can only be one of this group's
													// shifts flagged multiShift.
													for (int i = 0; i < shiftSize; i++) {
														if (list.get(i).multiShift) {
															leaveList.add(list.get(i));
															leaveItem.add(list.get(i).name);
														}
													}
													if (leaveList.size() > 0) {
														final AlertDialog leaveDialog = DialogBuilderFactory.createBuilder(context)
															.setTitle(isMorningRest ? "上午休,请选择下午班次" : "下午休,请选择上午班次")
															.setItems(leaveItem.toArray(new String[0]), null).setNeutralButton("返回上一步", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																GroupSchedulingAdapter.this.dialog.show();
															}
														}).setNegativeButton("取消", null).show();
														// Picking a shift sends morning or afternoon rest
														// plus that shift as the other half.
														leaveDialog.getListView().setOnItemClickListener(new OnItemClickListener() {
															@Override
															public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																batchChargeShift(group, item, picked, leaveList.get(position));
																leaveDialog.dismiss();
															}
														});
														// The first dialog closes only when the pairing
														// dialog opens; with nothing to pair, it stays open
														// next to the toast.
														GroupSchedulingAdapter.this.dialog.dismiss();
													}else {
														ToastUtil.show("没有可选择的" + (isMorningRest ? "下午班次" : "上午班次"));
													}
													// Returning skips the dismiss below, since the first
													// dialog was either closed above or is meant to stay
													// open.
													return;
												}
											}
											// A plain shift, or a rest type other than the two
											// half-days, is sent with no detail.
											batchChargeShift(group, item, picked, null);// 直接下发考勤
										}
										GroupSchedulingAdapter.this.dialog.dismiss();
									}
								});
							}else {
								ToastUtil.show("没有可供设置的班次");
							}
						}else {
							ToastUtil.show("没有可供设置的班次");
						}
					}else {
						ToastUtil.show("不能排今天以前的班次");
					}
				}
			});
		}else {
			shiftView.setCompoundDrawables(null, null, null, null);
			shiftView.setOnClickListener(null);
		}
		
		lineView.setVisibility(childPosition == getChildrenCount(groupPosition) - 1 ? View.GONE : View.VISIBLE);
		
	}
	
	/**
	 * Sends one BatchChargeShift request covering every date and every target user. In multi mode
	 * the targets are the group's checked members, so the tapped item counts only if checked;
	 * otherwise it is just item. Two checked members and three dates send a two-id array and a
	 * three-date array. Type 0 sends ShiftId, type 1 sends the leave detail's id as LeaveType, and
	 * type 2 sends RestType plus the other half's ShiftId when detail is present.
	 */
	private void batchChargeShift(Group group, Item item, final ShiftGroup.Item shift, final ShiftGroup.Item detail) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("TheDates", JsonUtils.toJson(dates));// 《字符串=》需要排班的日期，json数组字符串
	
		// Kept so onSuccess updates these same Item objects.
		final List<Item> selected = new ArrayList<>();// 选中
		List<String> list = new ArrayList<>();// <字符串=》需要排班的目标人员id，json数组字符串
		if (group.multiMode) {
			for (Item item2 : group.filterList) {
				if (item2.checked) {
					list.add(item2.UserId);
					selected.add(item2);
				}
			}
		}else {
			list.add(item.UserId);
			selected.add(item);
		}
		params.put("targetUserIds", JsonUtils.toJson(list));
		if (shift.type == 0) {// 班次
			params.put("ShiftId", shift.id);
		}else if (shift.type == 1) {// 请假
			params.put("LeaveType", detail.id);
		}else if (shift.type == 2) {// 休
			params.put("RestType", shift.id);
			if (detail != null)// 另外半天的班次
				params.put("ShiftId", detail.id);
		}
		HttpUtil.request(context, "AttendancesShift/BatchChargeShift", params, new HttpResultHandler() {
			
			@Override
			public void onSuccess(String data) {
				// Mirrors the change locally so the list redraws without a reload. Morning rest
				// with detail named X gives "休/X", that shift's id and RestType 1; afternoon gives
				// "X/休" and RestType 2; any other rest gives the rest name, no ShiftId and
				// RestType 3.
				for (Item current : selected) {
					if (shift.type == 0) {// 班次
						current.ShiftName = shift.name;
						current.ShiftId = shift.id;
						current.RestType = 0;
					}else if (shift.type == 1) {// 请假
						current.ShiftName = detail.name;
						current.ShiftId = null;
						current.LeaveType = detail.type;
						current.RestType = 0;
						// Skips the reset below so the leave branch keeps the LeaveType it just
						// set; unknown types skip it too.
						continue;
					}else if (shift.type == 2) {// 休
						if (TextUtils.equals(shift.id, "1")) {// 上半天休
							current.ShiftName = "休/" + detail.name;
							current.ShiftId = detail.id;
							current.RestType = 1;
						}else if (TextUtils.equals(shift.id, "2")) {// 下半天休
							current.ShiftName = detail.name + "/休";
							current.ShiftId = detail.id;
							current.RestType = 2;
						}else {// 其他休息类型
							current.ShiftName = shift.name;
							current.ShiftId = null;
							current.RestType = 3;
						}
					}else {
						continue;
					}
					current.LeaveType = 0;// 清空请假类型
				}
				
				notifyDataSetChanged();
				// The response data string is shown as the toast text.
				ToastUtil.show(data);
				
				if (listener != null) {
					listener.onScheduleChanged();
				}
			}
			
			@Override
			protected void handStart() {
				// The activity's progress dialog opens when the request starts and closes when it
				// finishes.
				activity.showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				activity.closeMyDialog();
			}
		});
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getFilterItem(groupPosition, childPosition);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		Group group = (Group) getGroup(groupPosition);
		return group.filterList.size();
	}
	
	public void setOnScheduleChangeListener(OnScheduleChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 设置需要排班的日期列表，以第一天作为排班日期
	 * @param list 需要排班的日期
	 */
	public void setDates(List<String> list) {
		// Copies the caller's entries into this adapter's own list. The list must be non-empty,
		// since its first entry is parsed, and only that first date sets dayTime, even when
		// several are given.
		dates.clear();
		dates.addAll(list);
		dayTime = DateUtil.parseToMillis(dates.get(0), "yyyy-MM-dd");
	}
	
	/**
	 * Called after a batch change succeeds and the local items are updated.
	 */
	public static interface OnScheduleChangeListener {
		public void onScheduleChanged();
	}
}
