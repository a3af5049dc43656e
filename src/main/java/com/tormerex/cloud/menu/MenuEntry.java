package com.tormerex.cloud.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.bean.QuickMenu;
import com.tormerex.cloud.bean.RedDotGroup;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The menus the server sends (Login/LoginMenus), by MenuKey: each part's entry screen, opened by its
 * action name ({@code <package>.action.<SimpleName>}), its icon and its red dot. Quick menus ("+") use
 * the key "Add_" + MenuKey.
 */
public enum MenuEntry {
	Approval("审批", "ApprovalMainActivity", R.drawable.menu_icon_blue, "P100270000"),
	Attendance("考勤", "AttendanceHandlerActivity", R.drawable.menu_icon_green, null),
	SignIn("签到", "SignInMainActivity", R.drawable.menu_icon_green, null),
	DayWarn("备忘", "ScheduleActivity", R.drawable.menu_icon_orange, null),
	MyWorkLog("工作日志", "WorklogActivity", R.drawable.menu_icon_green, "P100170000"),
	Task("任务", "MyWorklogTaskActivity", R.drawable.menu_icon_green, "P100170000"),
	Notice("通知", "NoticeListActivity", R.drawable.menu_icon_orange, "P100020000"),
	TempWork("指令", "InstructionMainActivity", R.drawable.menu_icon_red, "P100010000"),
	PerformanceEvaluation("绩效考评", "PerformanceEvaluationActivity", R.drawable.menu_icon_purple, null),
	KDEnterpriseMailView("企业邮箱", "EmailMainActivity", R.drawable.menu_icon_blue, null),
	QSCInspection("巡检", "InspectionHandlerActivity", R.drawable.menu_icon_red, null),
	Exam("考试", "ExamMainActivity", R.drawable.menu_icon_purple, null),
	Foundation("基础学习", "FoundationUpgradeMainActivity", R.drawable.menu_icon_orange, null),
	Training("培训", MenuActivityNames.trainingMainActivity, R.drawable.menu_icon_green, null),
	DailyReport("日报", "DailyReportTempActivity", R.drawable.menu_icon_blue, null),
	Honor("荣誉", "HonorListActivity", R.drawable.menu_icon_orange, null),
	MedalTask("勋章任务", "MissionMedalMainActivity", R.drawable.menu_icon_purple, null),
	News("新闻", "NewsMainActivity", R.drawable.menu_icon_blue, null),
	Regulation("规章制度", "RegulationRecommendActivity", R.drawable.menu_icon_green, null),
	Opinion("意见反馈", "OpinionMainActivity", R.drawable.menu_icon_orange, null),
	Mailbox("总经理信箱", "MailboxListActivity", R.drawable.menu_icon_red, null),
	Personnel("人事", "PersonnelHandlerActivity", R.drawable.menu_icon_purple, null),
	CloudDisk("云盘", "CloudFileMainActivity", R.drawable.menu_icon_blue, null),
	Organization("组织架构", "OrganizationActivity", R.drawable.menu_icon_green, null),
	Wallet("钱包", "WalletMainActivity", R.drawable.menu_icon_orange, null),
	Add_MyWorkLog("写日志", "WorklogActivity", R.drawable.menu_icon_green, null),
	Add_Approval("发审批", "ApprovalMainActivity", R.drawable.menu_icon_blue, null),
	Add_TempWork("发指令", "AddInstructionActivity", R.drawable.menu_icon_red, null),
	Add_Notice("发通知", "NoticeCreateActivity", R.drawable.menu_icon_orange, null),
	Add_DayWarn("记备忘", "CreateOrModifyScheduleActivity", R.drawable.menu_icon_orange, null),
	Add_InspectionCapture("巡检拍照", null, R.drawable.menu_icon_red, null),
	Add_Invite("邀请同事", "InviteWorkMatesActivity", R.drawable.menu_icon_purple, null);

	/** MainActivity's request code for a photo taken from the quick menu. */
	private static final int REQUEST_CODE_TAKE_PHOTO = 301;

	private final String menuName;
	private final String actionName;
	private final int iconRes;
	private final String redDotCode;

	MenuEntry(String menuName, String actionName, int iconRes, String redDotCode) {
		this.menuName = menuName;
		this.actionName = actionName;
		this.iconRes = iconRes;
		this.redDotCode = redDotCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public static MenuEntry find(String menuKey) {
		if (!TextUtils.isEmpty(menuKey)) {
			for (MenuEntry entry : values()) {
				if (entry.name().equals(menuKey)) {
					return entry;
				}
			}
		}
		return null;
	}

	public static boolean isKnown(String menuKey) {
		return find(menuKey) != null;
	}

	public static int getIconRes(String menuKey) {
		MenuEntry entry = find(menuKey);
		return entry != null ? entry.iconRes : R.drawable.menu_icon_blue;
	}

	public static void setMenuIcon(ImageView iconView, View vipView, Menu menu) {
		if (!TextUtils.isEmpty(menu.ImgUrl)) {
			ImageLoader.getInstance().displayImage(menu.ImgUrl, iconView);
		} else {
			iconView.setImageResource(getIconRes(menu.MenuKey));
		}
		if (vipView != null) {
			vipView.setVisibility(menu.IsVip == 1 ? View.VISIBLE : View.GONE);
		}
	}

	public static void setTodoIcon(View iconView, TodoMenu item) {
		((ImageView) iconView).setImageResource(getIconRes(item.MenuKey));
	}

	/** Shows the menu's red dot: unread items of its push code, or the mail flags the unread check stores. */
	public static void setBadgeVisibility(String menuKey, View badgeView, DbUtils dbUtils) {
		if (badgeView != null) {
			badgeView.setVisibility(hasBadge(menuKey) ? View.VISIBLE : View.GONE);
		}
	}

	private static boolean hasBadge(String menuKey) {
		MenuEntry entry = find(menuKey);
		if (entry == null) {
			return false;
		}
		if (entry.redDotCode != null) {
			RedDotGroup group = RedDotDBHelper.getInstance().getGroup(entry.redDotCode);
			return group != null && group.getUnReadCount() > 0;
		}
		BaseApplication prefs = BaseApplication.getInstance();
		if (entry == KDEnterpriseMailView) {
			return prefs.getBoolean(true, "newEmail", false);
		}
		if (entry == Mailbox) {
			return prefs.getBoolean(true, "newBossMail", false) || prefs.getBoolean(true, "bossMailReply", false);
		}
		return false;
	}

	/** Opens a menu of the grid or of "more": its web page when it has one, else its part's entry screen. */
	public static void openMenu(Context context, Menu menu) {
		if (!TextUtils.isEmpty(menu.TargetUrl)) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", menu.TargetUrl);
			intent.putExtra("title", menu.Name);
			context.startActivity(intent);
			return;
		}
		open(context, find(menu.MenuKey));
	}

	public static void openTodoMenu(Context context, TodoMenu todoMenu) {
		open(context, find(todoMenu.MenuKey));
	}

	public static void openQuickMenu(Context context, QuickMenu menu) {
		if (menu == null) {
			return;
		}
		MenuEntry entry = find(menu.addedMenuKey());
		if (entry == Add_InspectionCapture && context instanceof BaseActivity) {
			MediaProvideActivity.startCropImageFromActivity((BaseActivity) context, REQUEST_CODE_TAKE_PHOTO, false, true, true, Bitmap.CompressFormat.JPEG);
			return;
		}
		open(context, entry);
	}

	private static void open(Context context, MenuEntry entry) {
		if (entry == null || entry.actionName == null) {
			ToastUtil.show("暂不支持该功能");
			return;
		}
		Intent intent = AppIntents.createActionIntent(entry.actionName);
		if (entry == MyWorkLog || entry == Add_MyWorkLog) {
			// WorklogActivity opens the user's own logs by user id.
			LoginInfo user = App.getInstance().getLoginInfo();
			intent.putExtra("userId", user.Id);
			intent.putExtra("userName", user.UserName);
		}
		if (entry == Mailbox) {
			// Staff write to the company's head (their own letters, 创建); the company's admin (IsAdmin 3) reads them all.
			intent.putExtra("showCreate", App.getInstance().getLoginInfo().IsAdmin != 3);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.show("暂不支持该功能");
		}
	}
}
