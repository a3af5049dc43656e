/*
 * Shows one user's profile, picked by the "targetUserId" argument, and lets the viewer edit parts
 * of it depending on who they are. onCreateView reads the target id, initViews wires click
 * handlers by checking whether the target is the logged-in user and whether that user is an admin,
 * and loadUserInfo fetches the profile, fills every field and stores it in userInfo. Birthday
 * edits go through updateMyInfo, and entry, health and contract dates go through updateOtherInfo;
 * each updates its text view only when the request succeeds. A new head image comes back from a
 * media activity in onActivityResult and is queued for upload by uploadHeadIcon.
 */
package com.tormerex.cloud.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.ChangePhoneActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.PersonInstantActivity;
import com.tormerex.cloud.activity.VerifyPhoneActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.publish.UserHeadTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.UserInfo;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.module.organization.activity.ContactsPositionActicity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.LunarView.view.GregorianLunarCalendarView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds references to the profile views plus the loaded UserInfo; the department and position
 * handlers refuse to act until userInfo is set.
 */
public class MyInfoFragment extends BaseFragment{
	private ScrollView scrollView;
	private LinearLayout instantLayout;
	private GridView gridView;
	private RelativeLayout departmentLayout, positionLayout, birthdayLayout, goWorkTimeLayout, agreementTimeLayout, healthTimeLayout;
	private TextView accountVerifyText, loginAccountText, userNameText, goWorkTimeText, agreementTimeText, healthTimeText;
	private TextView departmentText, positionText, birthdayText;
	private ImageView departmentIcon, positionIcon, birthdayIcon, goWorkTimeIcon, agreementTimeIcon, healthTimeIcon;
	private HonorImageView honorImageView;
	private UserHeadView headView;
	
	/**
	 * Head image address from the last successful load; the head click for another user's profile
	 * opens the viewer only when this is non-empty.
	 */
	private String headIconUrl;
	/**
	 * Starts empty so uploadHeadIcon refuses to run until onActivityResult has stored a picked
	 * path.
	 */
	private String selectedImagePath = "";
	/**
	 * Shared yyyy-MM-dd format used both to build today's date string and to parse dates in
	 * isDateBefore, so both sides of the comparison use the same pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Built on the first birthday click and reused afterwards, so the calendar keeps its last
	 * position between openings.
	 */
	private AlertDialog birthdayDialog;
	private String targetUserId;
	private UserInfo userInfo;
	/**
	 * Holds the last date string built by showDatePicker, whichever of the three date types it was
	 * for.
	 */
	private String birthDate;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The fragment must be created with arguments, because getArguments() is dereferenced
		// directly; a missing bundle throws here before any view is set up.
		View view = inflater.inflate(R.layout.fragment_my_info, null);
		targetUserId = getArguments().getString("targetUserId");
		initViews(view);
		loadUserInfo();
		return view;
	}

	private void initViews(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.sc_all);
		headView = (UserHeadView) view.findViewById(R.id.iv_head);
		// The head shows the logged-in user until loadUserInfo succeeds and rebinds it to the
		// target user's id, image and name.
		headView.bindUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().HeadIco, App.getInstance().getLoginInfo().UserName);
		headView.setOnClickListener(null);
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On one's own profile the head opens the camera, album and view menu; on anyone
				// else's it can only be viewed.
				if(TextUtils.equals(targetUserId, App.getInstance().getLoginInfo().Id)) {
					showPhotoOptions("选择", new String[]{"拍照", "相册", "查看"});
				} else {
					if(TextUtils.isEmpty(headIconUrl)) {
						ToastUtil.show("该用户未上传头像");
					} else {
						Intent intent = new Intent(baseActivity,ImageScaleShowActivity.class);
						ArrayList<String> data = new ArrayList<>();
						data.add(headIconUrl);
						// The extra key depends on the address prefix: a value starting with
						// "http" goes under imageUrls, and anything else, such as a local path,
						// goes under imagePaths.
						intent.putExtra(headIconUrl.startsWith("http") ? "imageUrls" : "imagePaths",data);
						intent.putExtra("imageLocation", new ImageLocation(headView.getImageView()));
						startActivity(intent);
					}
				}
			}
		});
		
		instantLayout = (LinearLayout) view.findViewById(R.id.ll_instant);
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setLayout(4, 0, DensityUtil.dpToPx(baseActivity, 4.0F), 0);
		departmentLayout = (RelativeLayout) view.findViewById(R.id.rl_department);
		positionLayout = (RelativeLayout) view.findViewById(R.id.rl_position);
		birthdayLayout = (RelativeLayout) view.findViewById(R.id.rl_birthday);
		goWorkTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_go_work_time);
		agreementTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_agreement_time);
		healthTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_health_time);
		accountVerifyText = (TextView) view.findViewById(R.id.tv_account_verify);
		loginAccountText = (TextView) view.findViewById(R.id.tv_login_account);
		honorImageView = (HonorImageView) view.findViewById(R.id.honorImageName);
		userNameText = (TextView) view.findViewById(R.id.tv_user_name);
		departmentText = (TextView) view.findViewById(R.id.tv_department);
		positionText = (TextView) view.findViewById(R.id.tv_position);
		birthdayText = (TextView) view.findViewById(R.id.tv_birthday);
		goWorkTimeText = (TextView) view.findViewById(R.id.tv_go_work_time);
		agreementTimeText = (TextView) view.findViewById(R.id.tv_agreement_time);
		healthTimeText = (TextView) view.findViewById(R.id.tv_health_time);
		departmentIcon = (ImageView) view.findViewById(R.id.iv_department);
		positionIcon = (ImageView) view.findViewById(R.id.iv_position);
		birthdayIcon = (ImageView) view.findViewById(R.id.iv_birthday);		
		goWorkTimeIcon = (ImageView) view.findViewById(R.id.iv_go_work_time);
		agreementTimeIcon = (ImageView) view.findViewById(R.id.iv_agreement_time);
		healthTimeIcon = (ImageView) view.findViewById(R.id.iv_health_time);
		
		// The birthday can be edited only on one's own profile; on others the row's arrow icon is
		// hidden and no listener is attached.
		if(TextUtils.equals(App.getInstance().getLoginInfo().Id, targetUserId)) {
			birthdayIcon.setVisibility(View.VISIBLE);
			birthdayLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Integrated users, meaning a non-zero ExternalUserType, are rejected before
					// the experience-user check is reached.
					if(App.getInstance().getLoginInfo().ExternalUserType != 0) {
						ToastUtil.show("集成用户没有此操作权限");
						return;
					}
					if (!App.getInstance().getLoginInfo().IsExperience) {
						// The dialog content is inflated once; on later clicks the else branch
						// just shows the same dialog again.
						if(birthdayDialog == null) {
			                View contentView = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_info_date_picker, null);
			                final AppCompatCheckBox checkBox = (AppCompatCheckBox) contentView.findViewById(R.id.cb);
			                final GregorianLunarCalendarView calendarView = (GregorianLunarCalendarView) contentView.findViewById(R.id.my_view);
			                calendarView.init(Calendar.getInstance(), true);
			                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			                    @Override
			                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			                        // A checked box switches the calendar out of Gregorian mode,
			                        // and the same box later decides whether the lunar or the
			                        // Gregorian string is sent.
			                        calendarView.setGregorian(!isChecked);
			                    }
			                });
			                // The listener given to the builder does nothing; the real handling is
			                // attached to the button after show() returns.
			                birthdayDialog = DialogBuilderFactory.createBuilder(baseActivity).setTitle("选择时间").setView(contentView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setNegativeButton("取消", null).show();
			                // The positive button's listener is replaced
			                // after show() so the dialog stays open when the date is rejected;
			                // only a valid date calls dismiss().
			                birthdayDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			                    @Override
			                    public void onClick(View v) {
			                        GregorianLunarCalendarView.CalendarData data = calendarView.getCalendarData();

			                        String tempDate;
			                        String tempNongDate;
			                        String day;//公历天
			                        String mouthDate;//公历月
			                        String nongDay;//农历天
			                        String nongMouthDate;//农历月

			                        // The day and month are read as ints, turned into strings and
			                        // parsed back only to decide on zero padding.
			                        day = "" + data.getCalendar().get(Calendar.DAY_OF_MONTH);
			                        nongDay = "" + data.getCalendar().get(GregorianLunarCalendarView.ChineseCalendar.CHINESE_DATE);

			                        mouthDate = "" + (data.getCalendar().get(Calendar.MONTH) + 1);
			                        // Padding example: a month index of 2 becomes "3" and then
			                        // "-03-", and a day of 7 becomes "07"; months 10 to 12 and
			                        // days 10 or more are left as they are.
			                        if (Integer.parseInt(mouthDate) < 10) {
			                            tempDate = data.getCalendar().get(Calendar.YEAR) + "-0" + mouthDate + "-"
			                                    + (Integer.parseInt(day) < 10 ? ("0" + day) : day);
			                        } else {
			                            tempDate = data.getCalendar().get(Calendar.YEAR) + "-" + mouthDate + "-"
			                                    + (Integer.parseInt(day) < 10 ? ("0" + day) : day);
			                        }

			                        // The lunar string is built the same way from the
			                        // CHINESE_YEAR, CHINESE_MONTH and CHINESE_DATE fields of the
			                        // same Calendar object.
			                        nongMouthDate = "" + data.getCalendar().get(GregorianLunarCalendarView.ChineseCalendar.CHINESE_MONTH);
			                        if (Integer.parseInt(nongMouthDate) < 10) {
			                            tempNongDate = data.getCalendar().get(GregorianLunarCalendarView.ChineseCalendar.CHINESE_YEAR) + "-0" + data.getCalendar().get(GregorianLunarCalendarView.ChineseCalendar.CHINESE_MONTH) + "-"
			                                    + (Integer.parseInt(nongDay) < 10 ? ("0" + nongDay) : nongDay);
			                        } else {
			                            tempNongDate = data.getCalendar().get(GregorianLunarCalendarView.ChineseCalendar.CHINESE_YEAR) + "-" + data.getCalendar().get(GregorianLunarCalendarView.ChineseCalendar.CHINESE_MONTH) + "-"
			                                    + (Integer.parseInt(nongDay) < 10 ? ("0" + nongDay) : nongDay);
			                        }

			                        LogManager.debug("new Date" + dateFormat.format(new Date()));

			                        if (checkBox.isChecked()) {
			                            LogManager.debug("tempDate" + tempDate);
			                        } else {
			                            LogManager.debug("tempNongDate" + tempNongDate);
			                        }

			                        //跟当前系统时间比较，选择了今天以前的日期才调用更新用户信息接口更新生日值
			                        if (isDateBefore(tempDate, dateFormat.format(new Date()))) {
			                            // A checked box sends type 3 with the lunar string;
			                            // otherwise type 1 is sent with the Gregorian string.
			                            if (checkBox.isChecked()) {
			                                updateMyInfo(3, "" + tempNongDate);//农历
			                            } else {
			                                updateMyInfo(1, "" + tempDate);//公历
			                            }
	
			                            // Dismissing only here keeps the dialog open after an
			                            // invalid choice so the user can pick again.
			                            birthdayDialog.dismiss();
			                        } else {
			                            ToastUtil.show("请选择今天之前的日期");
			                        }

			                    }
			                });
			            } else {
			                birthdayDialog.show();
			            }
					} else {
						ToastUtil.show("体验用户没有此操作权限");
					}
				}
			});
		} else {
			birthdayIcon.setVisibility(View.INVISIBLE);
		}
        
        // The admin flag belongs to the logged-in user, not the target, so an admin can edit these
        // rows on any profile. Non-admins get hidden icons and no listeners at all.
        if(App.getInstance().getLoginInfo().IsAdmin == 1) {
        	departmentIcon.setVisibility(View.VISIBLE);
    		positionIcon.setVisibility(View.VISIBLE);
    		goWorkTimeIcon.setVisibility(View.VISIBLE);
    		agreementTimeIcon.setVisibility(View.VISIBLE);
    		healthTimeIcon.setVisibility(View.VISIBLE);
    		// Each date row passes its own type to showDatePicker: contract end is 4, health
    		// certificate is 3 and entry date is 1, matching the keys chosen in updateOtherInfo.
    		agreementTimeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(App.getInstance().getLoginInfo().ExternalUserType != 0) {
						ToastUtil.show("集成用户没有此操作权限");
						return;
					}
					showDatePicker(4);
				}
			});
    		healthTimeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(App.getInstance().getLoginInfo().ExternalUserType != 0) {
						ToastUtil.show("集成用户没有此操作权限");
						return;
					}
					showDatePicker(3);
				}
			});
        	departmentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (App.getInstance().getLoginInfo().IsExperience) {
						ToastUtil.show("体验用户没有此操作权限");
						return;
					}
					if(App.getInstance().getLoginInfo().ExternalUserType != 0) {
						ToastUtil.show("集成用户没有此操作权限");
						return;
					}
					// userInfo stays null until loadUserInfo succeeds, so tapping before the
					// profile arrives only shows a toast.
					if(userInfo == null) {
						ToastUtil.show("未获取个人详情");
						return;
					}
					// The organisation tree starts at the target user's tenant, using its name and
					// org category.
					OrgNode node = new OrgNode(userInfo.TenantId , userInfo.TenantName, userInfo.OrgCatgory);
					Intent intent = new Intent(baseActivity, ContactsPositionActicity.class);
					intent.putExtra("title", "选择岗位");
					intent.putExtra("modifyPosition", true); //判断是否是修改岗位还是修改信息
					intent.putExtra("userId", targetUserId);
					OrgExtra e = OrgExtra.newSingleChooseExtra();
					e.setStoreEnable(false);
					e.setOrgEnable(false);
					// The department chooser is started with the position-picker intent attached
					// as the "jumpIntent" extra; its result comes back under request code 300.
					Intent intent2 = OrganizationIntents.createStartOrgIntent(baseActivity, "选择部门", null, e, node, 5);
					intent2.putExtra("jumpIntent", intent);
					jumpToActivityForResult(intent2, 300);
				}
			});
        	positionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (App.getInstance().getLoginInfo().IsExperience) {
						ToastUtil.show("体验用户没有此操作权限");
						return;
					}
					if(App.getInstance().getLoginInfo().ExternalUserType != 0) {
						ToastUtil.show("集成用户没有此操作权限");
						return;
					}
					if(userInfo == null) {
						ToastUtil.show("未获取个人详情");
						return;
					}
					Intent intent = new Intent(baseActivity, ContactsPositionActicity.class);
					intent.putExtra("title", "选择岗位");
					intent.putExtra("modifyPosition", true); //判断是否是修改岗位还是修改信息
					intent.putExtra("userId", targetUserId);
					// Unlike the department row, this picker is scoped to the user's current org,
					// passed with level 3, and reports back under request code 400.
					intent.putExtra("selectOrg", new OrgNode(userInfo.OrgId,userInfo.OrgName,3));
					jumpToActivityForResult(intent, 400);
				}
			});
        	goWorkTimeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(App.getInstance().getLoginInfo().ExternalUserType != 0) {
						ToastUtil.show("集成用户没有此操作权限");
						return;
					}
					showDatePicker(1);
				}
			});
        } else {
        	departmentIcon.setVisibility(View.INVISIBLE);
    		positionIcon.setVisibility(View.INVISIBLE);
    		goWorkTimeIcon.setVisibility(View.INVISIBLE);    		
    		agreementTimeIcon.setVisibility(View.INVISIBLE);
    		healthTimeIcon.setVisibility(View.INVISIBLE);    		
        }
        
        
	}
	
	/**
	 * 入职日期，健康证日期，合同日期选择
	 */
	@SuppressWarnings("deprecation")
	private void showDatePicker(final int type) {
		// The Calendar is set to the current time so the picker opens on today and, for type 1,
		// today becomes the latest date allowed.
		Calendar calendar = Calendar.getInstance();
        final DatePicker picker = new DatePicker(baseActivity);
        
        calendar.setTimeInMillis(System.currentTimeMillis());
        // No change listener is given; the date is read from the picker only when the positive
        // button is pressed.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        // Only on API 11 and above is the calendar view hidden and the max date set. Only the
        // entry date (type 1) is capped at today, so health and contract dates may lie in the
        // future.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            picker.setCalendarViewShown(false);
            if(type == 1) {
            	picker.setMaxDate(calendar.getTimeInMillis());//最大可选时间-当前系统时间
            }
        }
        // Blocking descendant focus stops the picker's inner fields from taking focus, so values
        // change through the spinners rather than by typing.
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        DialogBuilderFactory.createBuilder(baseActivity).setView(picker).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int mYear = picker.getYear();
	            // DatePicker months are zero-based, so 1 is added before formatting, just as in
	            // the birthday dialog.
	            int mMonth = picker.getMonth() + 1;
	            int mDay = picker.getDayOfMonth();

	            String sMonth = ("" + (mMonth));
	            String Day = ("" + mDay);
	            
	            // Pads single digits so the value matches yyyy-MM-dd; for example month 4 and day
	            // 9 give "-04-09".
	            if(mMonth<10) {
	            	sMonth = "0" + mMonth;
	            }
	            if(mDay<10) {
	            	Day = "0" + mDay;
	            }
	            

	            LogManager.debug("mYear--" + mYear);
	            LogManager.debug("mMonth--" + mMonth);
	            LogManager.debug("mDay--" + mDay);
	            birthDate = mYear + "-" + sMonth + "-" + Day;
	            LogManager.debug("bir_Date-----" + birthDate);
	            
	            updateOtherInfo(type,"" + birthDate);

			}
		}).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * 更新员工信息接口
	 * @param type 1 入职日期 3.健康证时间 4.合同到期日期
	 * @param value 
	 */
	private void updateOtherInfo(final int type, final String value) {
        // Session parameters form the base of every request, and the type plus a type-specific key
        // is added on top.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", type);//(1入职日期 3 健康证时间 4 合同到期时间)
        // Only types 1, 3 and 4 add a date key; any other type would send just the type and the
        // target user id.
        if (type == 1) {
            params.put("entryDayOrPosition", value);
        } else if (type == 3) {
            params.put("HealthDay", value);
        } else if (type == 4) {
            params.put("ContractEndDay", value);
        }
        params.put("targetUserId", targetUserId);
        // A progress dialog covers the request from start to finish; only onSuccess changes the
        // UI, so on failure the old text remains.
        HttpUtil.request(baseActivity, "UserReg/UpdateOtherInfo", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String resultResponse) {
                // The text view updated is chosen by the same type that chose the request key, so
                // each row shows exactly the value that was sent.
                if (type == 1) {
                    goWorkTimeText.setText("" + value);
                } else if (type == 3) {
                    healthTimeText.setText("" + value);
                } else if (type == 4) {
                    agreementTimeText.setText("" + value);
                }
            }
        });
    }
	
	/**
	 * 选择类型操作
	 */
	private void showPhotoOptions(String actionTitle, String[] items) {
		DialogBuilderFactory.createBuilder(baseActivity).setTitle(actionTitle).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index follows the order of the items array passed in initViews: 0 is
					// camera, 1 is album and 2 is view.
					switch(which) {
					case 0:
						//拍照
						MediaProvideActivity.startCropImageFromActivity(baseActivity,100,true,false,false, Bitmap.CompressFormat.JPEG);
						break;
					case 1:
						//相册
						MediaProvideActivity.startImageCrop(baseActivity,100,true,false, baseActivity == null ? null : baseActivity.getCustomTheme());
						break;
					case 2:
						//查看
						if(App.getInstance().getLoginInfo().HeadIco == null || TextUtils.isEmpty(App.getInstance().getLoginInfo().HeadIco)) {
    						ToastUtil.show("您还未上传头像");
    					} else {
    						Intent intent = new Intent(baseActivity,ImageScaleShowActivity.class);
							ArrayList<String> data = new ArrayList<>();
							data.add(App.getInstance().getLoginInfo().HeadIco);
							intent.putExtra("imageUrls",data);
							intent.putExtra("imageLocation", new ImageLocation(headView.getImageView()));
							startActivity(intent);
    					}
						break;
					}
				}
			}).show();
	}
	
	/**
	 * 设置系统图片  目前最多显示4张
	 */
	private void showSystemPublishPics(final List<String> paths) {
		// A null or empty list hides the grid entirely, so no blank cells are shown.
		if(paths == null || paths.size() <= 0) {
			gridView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new BaseListAdapter(baseActivity, paths, R.layout.item_image_layout) {

				@Override
				public int getCount() {
					// The count is fixed at 4, so the grid always has four cells; a list longer
					// than four shows only its first four entries.
					return 4;
				}

				@Override
				public Object getItem(int position) {
					return getPath(position);
				}

				public String getPath(int position) {
					String path = null;
					// Positions beyond the list return null; with two paths, cells 0 and 1 show
					// images while cells 2 and 3 get null.
					if(position < paths.size()) {
						path = paths.get(position);
					}
					return path;
				}

				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					bindItem(holder, (String) item, position);
				}

				public void bindItem(ViewHolder holder, String path, int postion) {
					final ImageView imageView = (ImageView) holder.findView(R.id.imageView);
					// A null or empty path makes the cell INVISIBLE rather than GONE, so the
					// four-cell spacing stays the same.
					if(TextUtils.isEmpty(path)) {
						imageView.setVisibility(View.INVISIBLE);
					} else {
						imageView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(path, imageView, BitmapUtils.coverOptions(), null);
					}
				}
				
			});
		}
	}
	
	/**
	 * 两个日期时间比较
	 */
	private boolean isDateBefore(String date1, String date2) {
        // Both strings go through the shared yyyy-MM-dd format, and the result is strictly before,
        // so equal dates return false.
        try {
            Date dt1 = dateFormat.parse(date1);
            Date dt2 = dateFormat.parse(date2);
            return dt1.before(dt2);
        } catch (ParseException e) {
            // An unparseable date counts as not before, so the birthday dialog rejects it like a
            // future date.
            return false;
        }
    }
	
	/**
	 * 获取用户信息接口
	 */
	private void loadUserInfo() {
		RequestParams params = new RequestParams(App.sessionParams);
        // The profile requested is the target's, which may be the logged-in user or someone else.
        params.put("targetUserId", targetUserId);
        HttpUtil.request(baseActivity, "Login/GetUserInfo", params, new ObjectResponseHandler<UserInfo>(UserInfo.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(final UserInfo user) {
            	// A null body leaves every field unbound and skips making the scroll view visible
            	// at the end.
            	if(user != null) {
            		userInfo = user;
            		
            		// The loaded user is also saved to the local user database as a UserEntry
            		// built from id, name, head image, position and user type.
            		UserDBHelper.getInstance().saveUser(new UserEntry(user.Id, user.Name, user.HeadIco,user.PositionName, user.UserType),true);
	                // These listeners are attached only here because they need the loaded user's
	                // name for the next screen.
	                instantLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(baseActivity, PersonInstantActivity.class);
							intent.putExtra("targetUserId", targetUserId);
							intent.putExtra("targetUserName", user.Name);
							startActivity(intent);
						}
					});
	                gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
						@Override
						public void onItemClick(GridView parent, View convertView, int position) {
							Intent intent = new Intent(baseActivity, PersonInstantActivity.class);
							intent.putExtra("targetUserId", targetUserId);
							intent.putExtra("targetUserName", user.Name);
							startActivity(intent);
						}
					});
	                
	                // Stored for the head click handler and for the avatar value sent in
	                // uploadHeadIcon.
	                headIconUrl = user.HeadIco;
	                headView.bindUser(user.Id, user.HeadIco, user.Name);
	                // The honor badge shows only when a picture is set, and it animates only when
	                // EffectType is non-zero.
	                if( TextUtils.isEmpty(user.DefaultHonorPic)) {
	                	honorImageView.setVisibility(View.GONE);
	                } else {
	                	honorImageView.setHonorImage(user.DefaultHonorPic);
	                	honorImageView.setStarAnimating(user.EffectType == 0 ? false : true);
	                	honorImageView.setVisibility(View.VISIBLE);
	                }
	                
	                loginAccountText.setText(user.LoginName);
	                userNameText.setText(user.Name);
					// Each optional field falls back to the same placeholder text when the server
					// value is empty or null.
					if(TextUtils.isEmpty(user.OrgName)) { //部门
						departmentText.setText("未设置");
					} else {
						departmentText.setText(user.OrgName);
					}
					if(TextUtils.isEmpty(user.PositionName)) {
						positionText.setText("未设置");
					} else {
						positionText.setText(user.PositionName);
					}
					if(TextUtils.isEmpty(user.BirthDay)) {
						birthdayText.setText("未设置");
					} else {
						// A lunar birthday gets the same prefix that updateMyInfo adds after a
						// type 3 edit, so the text looks the same after a reload.
						if(user.Islunarorsolar) {
							birthdayText.setText("农历　" + user.BirthDay);
						} else {
							birthdayText.setText(user.BirthDay);
						}
					}
					if(TextUtils.isEmpty(user.JoinDate)) {
						goWorkTimeText.setText("未设置");
					} else {
						goWorkTimeText.setText(user.JoinDate);
					}
					if(TextUtils.isEmpty(user.HealthDay)) {
						healthTimeText.setText("未设置");
					} else {
						healthTimeText.setText(user.HealthDay);
					}
					if(TextUtils.isEmpty(user.ContractEndDay)) {
						agreementTimeText.setText("未设置");
					} else {
						agreementTimeText.setText(user.ContractEndDay);
					}
					showSystemPublishPics(user.systemPublishPics);
					
					// The verify prompt's visibility is set only on one's own profile; on other
					// profiles it keeps its layout default, although the click listener below is
					// still attached.
					if(targetUserId.equals(App.getInstance().getLoginInfo().Id)) {
						accountVerifyText.setVisibility(App.getInstance().getLoginInfo().IsRealPhone ? View.GONE : View.VISIBLE);
					}
					accountVerifyText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (App.getInstance().getLoginInfo().IsExperience) {
								ToastUtil.show("体验用户没有此操作权限");
								return;
							}
							Intent intent = new Intent(baseActivity, VerifyPhoneActivity.class);
							startActivityForResult(intent, 101);
						}
					});
					// On one's own profile this opens the phone change screen when the phone is
					// real, or verification under code 101 when it is not; on another user's
					// profile it offers to dial their LoginName.
					loginAccountText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(TextUtils.equals(App.getInstance().getLoginInfo().Id, user.Id)) {
								if (App.getInstance().getLoginInfo().IsExperience) {
									ToastUtil.show("体验用户没有此操作权限");
									return;
								}
								if(App.getInstance().getLoginInfo().IsRealPhone) {
									if(App.getInstance().getLoginInfo().ExternalUserType != 0) {
										ToastUtil.show("集成用户没有此操作权限");
										return;
									}
									Intent intent = new Intent(baseActivity, ChangePhoneActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(baseActivity, VerifyPhoneActivity.class);
									startActivityForResult(intent, 101);
								}
							} else {
								DialogBuilderFactory.createBuilder(baseActivity).setMessage("确定要拨打" + user.Name + "吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// ACTION_DIAL only opens the dialer with the number filled
										// in; the user still has to place the call.
										Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + user.LoginName));
				    					startActivity(intent);
									}
								}).setNegativeButton("取消" ,new DialogInterface.OnClickListener(){
									 @Override
		                                public void onClick(DialogInterface dialog, int which) {
		                                    dialog.cancel();
		                                }	
								}).show();
								
							}
						}
					});
					// The content becomes visible only after all fields are bound, so a failed
					// load leaves the content hidden.
					scrollView.setVisibility(View.VISIBLE);
            	}
            }
        });
	}
	
	/**
	 * 修改个人信息接口
	 * @param type  1.修改生日(公历) 2.修改性别 3.修改生日(农历)
	 * @param value 需要修改的内容
	 */
	private void updateMyInfo(final int type, final String value) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", type);
        // One key carries either a birthday string or a gender value, depending on type.
        params.put("birthdayOrGender", value);
        HttpUtil.request(baseActivity, "UserReg/UpdateMyInfo", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String resultResponse) {
                // Type 2 changes nothing on screen here; types 1 and 3 differ only by the lunar
                // prefix.
                if (type != 2) {
                    if (type == 1) {//修改公历
                    	birthdayText.setText("" + value);
                    } else if (type == 3) {//修改农历
                    	birthdayText.setText("农历　" + value);
                    }
                }
            }
        });
    }
	
	/**
	 * 上传照片接口
	 */
	private void uploadHeadIcon() {
		if(TextUtils.isEmpty(selectedImagePath)) {
			ToastUtil.show("未选择头像");
			return;
		}
		if(SystemUtil.isNetworkAvailable(baseActivity)) {
			//预更新图片
			App app = App.getInstance();
			// The login info is updated before the upload finishes, so the new head image shows
			// right away from the local file.
			app.getLoginInfo().HeadIco = "file://"+selectedImagePath; //为适应ImageLoader规则
			app.getLoginInfo().isHeadIconChange = true;
			
			LogManager.debug("headIcon----" + App.getInstance().getLoginInfo().HeadIco);
			
			//更新网易云信头像
			Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>();
			// The avatar sent to the messaging service is the headIconUrl from the last load, or
			// an empty string when none was loaded.
			fields.put(UserInfoFieldEnum.AVATAR, TextUtils.isEmpty(headIconUrl) ? "" : headIconUrl);
            NIMTool.updateUserInfo(fields,null);
            // Refreshes head views for the logged-in user's id with the local file address set
            // above.
            UserHeadView.updateHeadIcon(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().HeadIco);
            
            List<SelectImage> list = new ArrayList<SelectImage>();
            list.add(new SelectImage(selectedImagePath, SelectImage.Type.PICK));
			Map<String, String> body = new HashMap<String, String>();
			// The task body holds one image of type PICK under "images", serialised to JSON; the
			// upload runs in the background task queue.
			body.put("images", JsonUtils.toJson(list));
			BackgroundTaskManager.addTask(new UserHeadTask(null, body));
		} else {
			ToastUtil.show("请检查网络连接");
		}
	}
	
	/**
	 * Returns null until loadUserInfo has received a non-null user.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	/**
	 * 处理返回的所选的部门和岗位
	 * @param orgId 部门id
	 * @param orgName 部门name
	 * @param positionId 岗位id
	 * @param positionName 岗位name
	 */
	public void updateOrgAndPosition(String orgId, String orgName, String positionId, String positionName) {
		// The login info is changed even when userInfo is null; the screen text and userInfo
		// change only after a successful load.
		App.getInstance().getLoginInfo().UserOrganization = orgName;
		App.getInstance().getLoginInfo().UserPosition = positionName;
		
		if(userInfo != null) {
			departmentText.setText(orgName);
			positionText.setText(positionName);
			userInfo.OrgId = orgId;
			userInfo.OrgName = orgName;
			userInfo.PositionId = positionId;
			userInfo.PositionName = positionName;
			LogManager.debug("修改成功");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogManager.debug("onActivityResult");
		// Each request code is handled only with RESULT_OK: 100 uploads the picked head image, 101
		// refreshes the verify prompt from IsRealPhone, and 199 redraws the honor image from the
		// login info.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// With RESULT_OK the intent is dereferenced directly, so the media activity must
			// return one carrying a "path" extra.
			selectedImagePath = data.getStringExtra("path");
			uploadHeadIcon();
		}
		else if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
			accountVerifyText.setVisibility(App.getInstance().getLoginInfo().IsRealPhone ? View.GONE : View.VISIBLE);
		}
		else if (requestCode == 199 && resultCode == Activity.RESULT_OK){
			honorImageView.setHonorImage(App.getInstance().getLoginInfo().DefaultHonorPic);
		}
		// The superclass receives every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
