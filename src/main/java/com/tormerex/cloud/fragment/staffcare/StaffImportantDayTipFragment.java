/*
 * Shows staff-care reminders for birthdays, entry anniversaries, contract expiry and
 * health-certificate expiry, each in its own grid section. onViewCreated binds the views, records
 * today's year, month and day, and calls loadData. loadData fetches an ImportantDayTip, reorders
 * each user list and notes who is not yet pushed in the asyOperation background step, then fills
 * the grids and send buttons in onComplete. The birthday and anniversary buttons open
 * StaffCareSendHopeActivity, and an OK result with a refresh flag resets the state and reloads.
 * The contract and health buttons message each unpushed user after a confirmation dialog, and
 * tapping a row opens a chat with that user.
 */
package com.tormerex.cloud.fragment.staffcare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.manager.StaffCareActivity;
import com.tormerex.cloud.activity.manager.StaffCareSendHopeActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImportantDayTip;
import com.tormerex.cloud.bean.ImportantDayTip.Users;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description :员工关怀-重要日期提醒
 */
public class StaffImportantDayTipFragment extends BaseFragment implements View.OnClickListener, GridView.OnItemClickListener {

	/**
	 * Today's date, set once in onViewCreated before the first loadData. The month is 1-based.
	 * currentDay drives both the past/upcoming split in loadData and the today/tomorrow labels.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private TextView birthdayTotalView;
	private TextView sendBirthdayView;
	private TextView entryYearTotalView;
	private TextView sendEntryYearView;
	private TextView contractTotalView;
	private TextView sendContractView;
	private TextView healthTotalView;
	private TextView sendHealthView;
	private View birthdaySeparator;
	private View entryYearSeparator;
	private View contractSeparator;
	private View healthLayout;
	private View contractLayout;
	private GridView birthdayList;
	private GridView entryYearList;
	private GridView contractExpiredList;
	private GridView healthCardList;

	/**
	 * Lists taken by reference from the server response. loadData reorders them in place, so they
	 * are the same objects held by importantDayTip, and onItemClick reads them by position.
	 */
	private List<Users> birthdayUsers;
	private List<Users> entryYearUsers;
	private List<Users> contractUsers;
	private List<Users> healthUsers;
	/**
	 * Users whose isPush is false, appended during each loadData run. onActivityResult clears them
	 * before reloading so a second load does not duplicate entries. The contract and health send
	 * actions message exactly these users.
	 */
	private List<Users> unpushedEntryYearUsers = new ArrayList<>();
	private List<Users> unpushedBirthdayUsers = new ArrayList<>();
	private List<Users> unpushedContractUsers = new ArrayList<>();
	private List<Users> unpushedHealthUsers = new ArrayList<>();
	/**
	 * AND of isPush over each list, starting from true. An empty or null list therefore leaves the
	 * flag true, and the matching send button stays hidden.
	 */
	private boolean allBirthdayPushed = true;
	private boolean allEntryYearPushed = true;
	private boolean allContractPushed = true;
	private boolean allHealthPushed = true;
	/**
	 * Host activity, cast in onAttach and used as the Intent context for the send screens.
	 */
	private StaffCareActivity staffCareActivity;
    /**
     * Whole response, kept so it can be passed as an extra to StaffCareSendHopeActivity. Its user
     * lists carry the reordering done in loadData.
     */
    private ImportantDayTip importantDayTip;
    /**
     * Adapters for the contract and health grids, created in onComplete of loadData.
     */
    private BaseListAdapter<Users> contractAdapter;
    private BaseListAdapter<Users> healthAdapter;

    /**
     * 获取工作的年份
     */
    private int getWorkYears(String entryTime) {
		// Subtracts the four-digit year prefix of entryTime from currentYear. A prefix five below
		// currentYear gives 5, and the same year gives 0, which is reported as 1. A null string,
		// one of four characters or fewer, or a non-numeric prefix (the NumberFormatException is
		// caught) also gives 1.
		try {
			if (entryTime != null && entryTime.length() > 4) {
				int years = currentYear - Integer.valueOf(entryTime.substring(0, 4));
				return years == 0 ? 1 : years;
			}
		} catch (Exception e) {
			// 日期格式不正确时按1年计
		}
		return 1;
	}

    /**
     * 生成用户适配器
     * @param importTipUsers 用户数据集合
     * @param isDateOfDay 是否按月/日显示
     */
    private BaseListAdapter<Users> createUserAdapter(final List<Users> importTipUsers, final boolean isDateOfDay) {
        // Row adapter shared by the birthday, contract and health grids. isDateOfDay true selects
        // the month-and-day birthday rendering in setUserDateText, and false selects the
        // day-of-month rendering of setDateText.
        return new BaseListAdapter<Users>(getActivity(), importTipUsers, R.layout.item_fragment_import_day_tip) {
            @Override
            public void bindData(ViewHolder holder, Users importantDayTipUser, int position) {
                UserHeadView ivHead = (UserHeadView) holder.findView(R.id.iv_head);
                // The row's Users object is stored as the head view's tag.
                ivHead.setTag(importantDayTipUser);
                // Head and name get a true last argument only when the user has a non-empty Id.
                ivHead.setHead(importantDayTipUser.Id, importantDayTipUser.HeadICon, importantDayTipUser.Name, !TextUtils.isEmpty(importantDayTipUser.Id));
                UserNameView tvUserName = (UserNameView) holder.findView(R.id.tv_name);
                tvUserName.setUserName(importantDayTipUser.Id, importantDayTipUser.Name, !TextUtils.isEmpty(importantDayTipUser.Id));
                ((TextView) holder.findView(R.id.tv_entryYear)).setVisibility(View.GONE);
                final TextView tvDateTime = (TextView) holder.findView(R.id.tv_time);
                setUserDateText(importantDayTipUser, tvDateTime, isDateOfDay);
                // The tenant line reads TenantName-PositionName, or just TenantName when the
                // position is empty.
                holder.setText2(R.id.tv_tenant, !TextUtils.isEmpty(importantDayTipUser.PositionName) ? importantDayTipUser.TenantName + "-" + importantDayTipUser.PositionName : importantDayTipUser.TenantName);
                // The sent marker appears only for users whose isPush is true.
                holder.findView(R.id.tv_yifasong).setVisibility(importantDayTipUser.isPush ? View.VISIBLE : View.GONE);
                View lineView = holder.findView(R.id.line);
                // 显示/隐藏 最后一个分割线
                if (position == importTipUsers.size() - 1) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The request carries the session parameters from App. The progress dialog opens in
		// handStart and closes in handFinish, and it is opened and closed again around the
		// asyOperation steps.
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(getActivity(), "mStaffCare/GetImportDayUsers", params,new ObjectResponseHandler<ImportantDayTip>(ImportantDayTip.class) {
					@Override
					public void onSuccess(final ImportantDayTip tip) {
						baseActivity.asyOperation(new BaseActivity.OperationCallback() {
							@Override
							public void prepare() {
							    showMyDialog();
							}

							@Override
							public void runInBackground() {
								// Lists are assigned by reference, so the in-place reordering
								// below also changes the lists inside importantDayTip that onClick
								// later passes on.
								importantDayTip = tip;
								birthdayUsers = tip.BirthdayUsers;
								entryYearUsers = tip.EntrydayUsers;
								contractUsers = tip.ContractEnddayUsers;
								healthUsers = tip.HealthdayUsers;
								// 生日提醒
								if (birthdayUsers != null && birthdayUsers.size() > 0) {
									// Birthdays sort by month first, then by getDateofDay(true)
									// within the same month.
									Collections.sort(birthdayUsers, new Comparator<Users>() {
										@Override
										public int compare(Users o1, Users o2) {
										    return o1.getDateofMonth() - o2.getDateofMonth() != 0 ? o1.getDateofMonth() - o2.getDateofMonth() : o1.getDateofDay(true) - o2.getDateofDay(true);
										}
									});
									// 已过去的生日排到后面
									List<Users> checkTimeBir = new ArrayList<Users>();
									List<Users> tempuser = new ArrayList<Users>();
									// One pass both accumulates the pushed flag and the unpushed
									// list, and splits the sorted list so entries whose day is
									// before currentDay go to the end in their sorted order. With
									// currentDay 15 and sorted days 3, 10, 15, 20, the result is
									// 15, 20, 3, 10. Only the day is compared here, not the month.
									for (Users user : birthdayUsers) {
									    allBirthdayPushed = user.isPush && allBirthdayPushed;
										if (!user.isPush) {
										    unpushedBirthdayUsers.add(user);
									    }
										// 当日以下为过去
										if (user.getDateofDay(true) < currentDay) {
											checkTimeBir.add(user);
										} else {
											tempuser.add(user);
										}
									}
									// The list is cleared and refilled in place rather than
									// replaced, so the response object sees the new order.
									birthdayUsers.clear();
									birthdayUsers.addAll(tempuser);
									birthdayUsers.addAll(checkTimeBir);
								}

								// 入职周年日
								if (entryYearUsers != null && entryYearUsers.size() > 0) {
									// Anniversaries, contracts and health certificates sort only
									// by getDateofDay(false), with no month key.
									Collections.sort(entryYearUsers,new Comparator<Users>() {
										@Override
										public int compare(Users o1, Users o2) {
										    return o1.getDateofDay(false) - o2.getDateofDay(false);
										}
									});
									// 已过去的周年排到后面
									List<Users> checkTimeEnt = new ArrayList<Users>();
									List<Users> tempuser = new ArrayList<Users>();
									// Same split as for birthdays: days before currentDay move to
									// the end and keep their relative order.
									for (Users user : entryYearUsers) {
									    allEntryYearPushed = user.isPush && allEntryYearPushed;
										if (!user.isPush) {
										    unpushedEntryYearUsers.add(user);
									    }
										// 当日以下为过去
										if (user.getDateofDay(false) < currentDay) {
											checkTimeEnt.add(user);
										} else {
											tempuser.add(user);
										}
									}
									entryYearUsers.clear();
									entryYearUsers.addAll(tempuser);
									entryYearUsers.addAll(checkTimeEnt);
								}

								// 合同到期
								if (contractUsers != null && contractUsers.size() > 0) {
									Collections.sort(contractUsers, new Comparator<Users>() {
										@Override
										public int compare(Users o1, Users o2) {
										    return o1.getDateofDay(false) - o2.getDateofDay(false);
										}
									});
									// 已过去的日期排到后面
									List<Users> checkTimeEnt = new ArrayList<Users>();
									List<Users> tempuser = new ArrayList<Users>();
									// Same pass for contracts. Its flag and unpushed list control
									// the contract send button and the recipients of the contract
									// message.
									for (Users user : contractUsers) {
									    allContractPushed = user.isPush && allContractPushed;
										if (!user.isPush) {
										    unpushedContractUsers.add(user);
									    }
										// 当日以下为过去
										if (user.getDateofDay(false) < currentDay) {
											checkTimeEnt.add(user);
										} else {
											tempuser.add(user);
										}
									}
									contractUsers.clear();
									contractUsers.addAll(tempuser);
									contractUsers.addAll(checkTimeEnt);
								}

								// 健康证到期  healthUsers
                                if (healthUsers != null && healthUsers.size() > 0) {
                                    Collections.sort(healthUsers, new Comparator<Users>() {
                                        @Override
                                        public int compare(Users o1, Users o2) {
                                            return o1.getDateofDay(false) - o2.getDateofDay(false);
                                        }
                                    });
                                    // 已过去的日期排到后面
                                    List<Users> checkTimeEnt = new ArrayList<Users>();
                                    List<Users> tempuser = new ArrayList<Users>();
                                    // Same pass for health certificates. It feeds the health send
                                    // button and the health message loop.
                                    for (Users user : healthUsers) {
                                        allHealthPushed = user.isPush && allHealthPushed;
                                        if (!user.isPush) {
                                            unpushedHealthUsers.add(user);
                                        }
                                        // 当日以下为过去
                                        if (user.getDateofDay(false) < currentDay) {
                                            checkTimeEnt.add(user);
                                        } else {
                                            tempuser.add(user);
                                        }
                                    }
                                    healthUsers.clear();
                                    healthUsers.addAll(tempuser);
                                    healthUsers.addAll(checkTimeEnt);
                                }
							}

							@Override
							public void onComplete() {
								// 生日提醒
								if (birthdayUsers != null && birthdayUsers.size() > 0) {
									// The separator is shown only while the section is empty.
									birthdaySeparator.setVisibility(View.GONE);
									// The title carries the count, so five users give 当月生日(5).
									birthdayTotalView.setText("当月生日" + "(" +birthdayUsers.size() + ")");
									birthdayList.setAdapter(createUserAdapter(birthdayUsers,true));
                                    LogManager.debug("birthdayUsers.loadComplete" + allBirthdayPushed);
									// The send button shows only when three conditions hold:
									// someone is unpushed, the login user type is not 4, and the
									// unpushed users are not just the logged-in user alone.
									// INVISIBLE rather than GONE keeps the button's space in the
									// layout.
									if (!allBirthdayPushed && App.getInstance().getLoginInfo().UserType != 4 && !(unpushedBirthdayUsers.size() == 1 && TextUtils.equals(unpushedBirthdayUsers.get(0).Id, App.getInstance().getLoginInfo().Id))) {
										sendBirthdayView.setVisibility(View.VISIBLE);
									} else {
										sendBirthdayView.setVisibility(View.INVISIBLE);
									}
								} else {
									sendBirthdayView.setVisibility(View.INVISIBLE);
									birthdaySeparator.setVisibility(View.VISIBLE);
								}
								// 入职纪念
								if (entryYearUsers != null && entryYearUsers.size() > 0) {
									entryYearSeparator.setVisibility(View.GONE);
									entryYearTotalView.setText("入职纪念日" + "(" +entryYearUsers.size() + ")");
									// Anniversaries use their own adapter so that the years label
									// is shown.
									showEntryYearList(entryYearUsers);
                                    LogManager.debug("entrydayUsers.loadComplete" + allEntryYearPushed);
									// Same visibility rule as the birthday send button.
									if (!allEntryYearPushed && App.getInstance().getLoginInfo().UserType != 4 && !(unpushedEntryYearUsers.size() == 1 && TextUtils.equals(unpushedEntryYearUsers.get(0).Id, App.getInstance().getLoginInfo().Id))) {
										sendEntryYearView.setVisibility(View.VISIBLE);
									} else {
										sendEntryYearView.setVisibility(View.INVISIBLE);
									}
								} else {
									entryYearSeparator.setVisibility(View.VISIBLE);
									sendEntryYearView.setVisibility(View.INVISIBLE);
								}

								// 合同到期
								if (contractUsers != null && contractUsers.size() > 0) {
									contractSeparator.setVisibility(View.GONE);
									contractTotalView.setText("合同即将到期" + "(" +contractUsers.size() + ")");
									// The adapter is kept in a field, and the grid shows the
									// reordered contract list.
									contractAdapter = createUserAdapter(contractUsers,false);
									contractExpiredList.setAdapter(contractAdapter);
									LogManager.debug("contractUsers.loadComplete" + allContractPushed);
    								// This rule has no user-type check. For type 4, onViewCreated
    								// already hides the whole contract and health layouts.
    								if (!allContractPushed && !(unpushedContractUsers.size() == 1 && TextUtils.equals(unpushedContractUsers.get(0).Id,App.getInstance().getLoginInfo().Id))) {
										sendContractView.setVisibility(View.VISIBLE);
									} else {
										sendContractView.setVisibility(View.INVISIBLE);
									}
								} else {
									contractSeparator.setVisibility(View.VISIBLE);
									sendContractView.setVisibility(View.INVISIBLE);
								}
								// 健康证到期
								if (healthUsers != null && healthUsers.size() > 0) {
									// The health section has no separator view, so only the title,
									// grid and button change.
									healthTotalView.setText("健康证即将到期" + "(" +healthUsers.size() + ")");
                                    healthAdapter = createUserAdapter(healthUsers,false);
									healthCardList.setAdapter(healthAdapter);
									LogManager.debug("healthUsers.loadComplete" + allHealthPushed);
    								if (!allHealthPushed && !(unpushedHealthUsers.size() == 1 && TextUtils.equals(unpushedHealthUsers.get(0).Id,App.getInstance().getLoginInfo().Id))) {
										sendHealthView.setVisibility(View.VISIBLE);
									} else {
										sendHealthView.setVisibility(View.INVISIBLE);
									}
								} else {
									sendHealthView.setVisibility(View.INVISIBLE);
								}
								// Closes the dialog opened in prepare once every section is
								// filled.
								closeMyDialog();
							}

						});
					}

					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}
				});
	}

	/**
	 * 设置日期文本
	 */
	private void setDateText(int date, TextView timeText) {
		// Compares only the day of month with currentDay, and always prints currentMonth. With
		// currentDay 15, day 15 shows today and 16 shows tomorrow, both in the highlight color.
		// Day 20 shows currentMonth and 20 in the dark text color, and day 10 uses the same format
		// in the lighter color used for past days.
		if (date == currentDay) {
			timeText.setText("今天");
			timeText.setTextColor(Color.parseColor("#e93225"));
		} else if (date == currentDay + 1) {
			timeText.setText("明天");
			timeText.setTextColor(Color.parseColor("#e93225"));
		} else {
			if (date > currentDay + 1) {
				timeText.setText((currentMonth + "月" + date + "日"));
				timeText.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
			} else {
				timeText.setText((currentMonth + "月" + date + "日"));
				timeText.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
			}
		}
	}
	/**
	 * 设置用户日期文本
	 */
	private void setUserDateText(Users importantDayTipUser, TextView timeText, boolean isDateOfDay) {
		try {
			// Rows built with isDateOfDay false, meaning contract and health, go through
			// setDateText.
			if (!isDateOfDay) {
				setDateText(importantDayTipUser.getDateofDay(false), timeText);
			} else {
				// 生日 --农历
				int day = importantDayTipUser.getDateofDay(true);
				int month = importantDayTipUser.getDateofMonth();
				// Birthdays compare month and day. With currentMonth 6 and currentDay 15: month 6
				// day 15 is today, month 6 day 16 is tomorrow, and month 7 day 20 is upcoming in
				// the dark color. Month 6 day 10 and month 7 day 3 both fall to the last, lighter
				// branch, because the day check fails.
				if (month == currentMonth && day == currentDay) {
					timeText.setText("今天");
					timeText.setTextColor(Color.parseColor("#e93225"));
				} else if (month == currentMonth && day == currentDay + 1) {
					timeText.setText("明天");
					timeText.setTextColor(Color.parseColor("#e93225"));
				} else if (month >= currentMonth && day > currentDay + 1) {
					// Reformats date from the year-month-day pattern to month-day, with the lunar
					// prefix 农历 when Islunarorsolar is true.
					timeText.setText((importantDayTipUser.Islunarorsolar ? "农历" : "")+ DateUtil.convertDateFormat(importantDayTipUser.date,"yyyy年MM月dd日", "M月dd日"));
					timeText.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
				} else {
					timeText.setText((importantDayTipUser.Islunarorsolar ? "农历" : "")+ DateUtil.convertDateFormat(importantDayTipUser.date, "yyyy年MM月dd日", "M月dd日"));
					timeText.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				}
			}
		} catch (Exception e) {
			// Any failure, such as a date not matching the pattern, falls back to showing the raw
			// date string.
			e.printStackTrace();
			timeText.setText(importantDayTipUser.date);
		}
	}
	/**
	 * 显示入职周年的列表
	 */
	private void showEntryYearList(final List<Users> entrydayUserList) {
	    // Anniversary rows show the years label computed by getWorkYears from EntryDay, and use
	    // setDateText for the day.
	    BaseListAdapter<Users> adapter = new BaseListAdapter<Users>(getActivity(), entrydayUserList, R.layout.item_fragment_import_day_tip) {
            @Override
            public void bindData(ViewHolder holder, Users importantDayTipUser, int position) {
                UserHeadView ivHead = (UserHeadView) holder.findView(R.id.iv_head);
                ivHead.setTag(importantDayTipUser);
                ivHead.setHead(importantDayTipUser.Id, importantDayTipUser.HeadICon, importantDayTipUser.Name, !TextUtils.isEmpty(importantDayTipUser.Id));
                UserNameView tvUserName = (UserNameView) holder.findView(R.id.tv_name);
                tvUserName.setUserName(importantDayTipUser.Id, importantDayTipUser.Name, !TextUtils.isEmpty(importantDayTipUser.Id));
                ((TextView) holder.findView(R.id.tv_entryYear)).setVisibility(View.VISIBLE);
                final TextView tvDateTime = (TextView) holder.findView(R.id.tv_time);
                int date = importantDayTipUser.getDateofDay(false);
                setDateText(date, tvDateTime);
                holder.findView(R.id.tv_yifasong).setVisibility(importantDayTipUser.isPush ? View.VISIBLE : View.GONE);
                holder.setText2(R.id.tv_tenant, !TextUtils.isEmpty(importantDayTipUser.PositionName) ? importantDayTipUser.TenantName + "-" + importantDayTipUser.PositionName : importantDayTipUser.TenantName);
                // A result of 3 years shows 3周年.
                holder.setText2(R.id.tv_entryYear, getWorkYears(importantDayTipUser.EntryDay) + "周年");
                View lineView = holder.findView(R.id.line);
                // 显示/隐藏 最后一个分割线
                if (position == entrydayUserList.size() - 1) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            }
        };
		// This adapter is not kept in a field; each load replaces it.
		entryYearList.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 10 and 11 are the ones the birthday and anniversary send buttons use in
		// onClick.
		if (resultCode == Activity.RESULT_OK && (requestCode == 11 || requestCode ==10)) {
			if (data == null) {
				return;
			}
			// Only a true refresh extra triggers a reload; otherwise the shown data stays as it
			// is.
			if (data.getBooleanExtra("refresh", false)) {
			    LogManager.debug("刷新数据");
				// Flags and unpushed lists must be reset first, because loadData ANDs into the
				// flags and appends to the lists instead of rebuilding them.
				allEntryYearPushed = true;
				allBirthdayPushed = true;
				allContractPushed = true;
				allHealthPushed = true;
				if (birthdayUsers != null) {
					birthdayUsers.clear();
				}
				if (entryYearUsers != null) {
					entryYearUsers.clear();
				}
                unpushedEntryYearUsers.clear();
                unpushedBirthdayUsers.clear();
                unpushedContractUsers.clear();
                unpushedHealthUsers.clear();
				// Fetches again, and the sections are rebuilt from the new response in onComplete.
				loadData();
			}
		}
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a StaffCareActivity; the cast throws ClassCastException otherwise.
		staffCareActivity = (StaffCareActivity) activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
            case R.id.tv_send_bir:
                // Type 1 with request code 10 marks the birthday send. The whole response goes
                // along so the next screen has the user lists.
                LogManager.debug("birthdayUsers" + birthdayUsers.size());
                intent = new Intent(staffCareActivity, StaffCareSendHopeActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("importantDayTip",importantDayTip);
                startActivityForResult(intent, 10);
                break;
            case R.id.tv_send_year:
                LogManager.debug("entrydayUsers" + entryYearUsers.size());
                intent = new Intent(staffCareActivity, StaffCareSendHopeActivity.class);
                // Type 2 with request code 11 marks the anniversary send, handled by the same
                // onActivityResult path.
                intent.putExtra("type", 2);
                intent.putExtra("importantDayTip", importantDayTip);
                startActivityForResult(intent, 11);
                break;
            case R.id.tv_send_contract:
                // Contract reminders are sent from this screen after confirmation, without opening
                // another activity.
                DialogBuilderFactory.createBuilder(baseActivity).setTitle("提示").setMessage("您确定要给所有人发送合同即将到期的提醒吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        baseActivity.asyOperation(new BaseActivity.OperationCallback() {
                            @Override
                            public void prepare() {
                                showMyDialog();
                            }

                            @Override
                            public void runInBackground() {
                                // This iterates over unpushedContractUsers, skipping the current
                                // user.
                                for (Users users:unpushedContractUsers) {
                                    if (TextUtils.equals(users.Id, App.getInstance().getLoginInfo().Id)) {
                                        continue;
                                    }
                                    // Users whose normalized Id is null are skipped without
                                    // sending.
                                    String accountId = UserCache.normalizeId(users.Id);
                                    if (accountId != null) {
                                        // Each message is a peer-to-peer text sent through
                                        // NIMTool.
                                        NIMTool.sendTextMessage(accountId, SessionTypeEnum.P2P, "你的合同要到期啦!");
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                // The toast appears after the loop finishes. No per-message result
                                // is checked here.
                                closeMyDialog();
                                ToastUtil.show("已成功发送");
                            }
                        });
                    }
                }).create().show();
                break;
            case R.id.tv_send_health:
                DialogBuilderFactory.createBuilder(baseActivity).setTitle("提示").setMessage("您确定要给所有人发送健康证即将到期的提醒吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        baseActivity.asyOperation(new BaseActivity.OperationCallback() {
                            @Override
                            public void prepare() {
                                showMyDialog();
                            }

                            @Override
                            public void runInBackground() {
                                // Same loop as for contracts, over the unpushed health-certificate
                                // users with a different text.
                                for (Users users:unpushedHealthUsers) {
                                    if (TextUtils.equals(users.Id, App.getInstance().getLoginInfo().Id)) {
                                        continue;
                                    }
                                    String accountId = UserCache.normalizeId(users.Id);
                                    if (accountId != null) {
                                        NIMTool.sendTextMessage(accountId, SessionTypeEnum.P2P, "你的健康证要到期啦!");
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                closeMyDialog();
                                ToastUtil.show("已成功发送");
                            }
                        });
                    }
                }).create().show();
                break;
            default:
                break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null root means the root's layout attributes are not resolved against
		// container.
		return inflater.inflate(R.layout.fragment_staff_important_day_tip, null);
	}

    @Override
    public void onItemClick(GridView parent, View view, int position) {
		// The tapped grid is matched by identity to pick its list. position indexes that list in
		// the order loadData left it.
		Users item = null;
		if (parent == birthdayList) {
			item = birthdayUsers.get(position);
		} else if (parent == entryYearList) {
			item = entryYearUsers.get(position);
		} else if (parent == contractExpiredList) {
            item = contractUsers.get(position);
        } else if (parent == healthCardList) {
            item = healthUsers.get(position);
		}
		if (item != null) {
			// Opens a chat with the tapped user's normalized Id.
			NIMTool.startChat(baseActivity, UserCache.normalizeId(item.Id));
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds every section view; the send buttons and grids all route to this fragment's
		// onClick and onItemClick.
		healthLayout = view.findViewById(R.id.healthLayout);
		contractLayout = view.findViewById(R.id.contractLayout);
		birthdayTotalView = (TextView) view.findViewById(R.id.tv_today_bir_total);
        sendBirthdayView = (TextView) view.findViewById(R.id.tv_send_bir);
        entryYearTotalView = (TextView) view.findViewById(R.id.tv_in_year_total);
        sendEntryYearView = (TextView) view.findViewById(R.id.tv_send_year);
        contractTotalView = (TextView) view.findViewById(R.id.tv_contract_total);
        sendContractView = (TextView) view.findViewById(R.id.tv_send_contract);
		healthTotalView = (TextView) view.findViewById(R.id.tv_health_total);
		sendHealthView = (TextView) view.findViewById(R.id.tv_send_health);
		birthdaySeparator = view.findViewById(R.id.separateView1);
		entryYearSeparator = view.findViewById(R.id.separateView2);
		contractSeparator = view.findViewById(R.id.separateView3);
		birthdayList = (GridView) view.findViewById(R.id.birthday_list);
		entryYearList = (GridView) view.findViewById(R.id.entryYear_list);
		contractExpiredList = (GridView) view.findViewById(R.id.contractExpired_list);
		healthCardList = (GridView) view.findViewById(R.id.healthCard_list);
		sendBirthdayView.setOnClickListener(this);
		sendEntryYearView.setOnClickListener(this);
		sendContractView.setOnClickListener(this);
		sendHealthView.setOnClickListener(this);
		birthdayList.setOnItemClickListener(this);
        entryYearList.setOnItemClickListener(this);
        contractExpiredList.setOnItemClickListener(this);
        healthCardList.setOnItemClickListener(this);
		// The date is read once here, before loadData, because the background split and every date
		// label compare against these fields. Calendar.MONTH is 0-based, hence the plus one.
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// For login user type 4, the contract and health sections and two of the separators are
		// hidden.
		boolean visible = App.getInstance().getLoginInfo().UserType != 4;
		contractLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		healthLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		entryYearSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
		contractSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
		// First load; every later load comes from onActivityResult.
		loadData();
	}

}
