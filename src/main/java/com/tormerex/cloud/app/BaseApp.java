/*
 * Acts as the application object that supplies AppContext with fixed identity values, delegated
 * encryption and event logging, login-state persistence, status-bar notifications and process
 * startup wiring. initialize sets up the IM and push tools in every process; only in the main
 * process does it register custom IM message parsing and layouts, load patch jars, initialise
 * ModuleManager, start CoreService, install activity listeners and fill the hint map. AppService
 * is then started in every process. The hint map is written only by initialize, so hint lookups
 * return null until the main process has run it. lastNotifyTime carries state between
 * showNotification calls to throttle sound and vibration.
 */
package com.tormerex.cloud.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.R;
import com.tormerex.cloud.account.AccountUtil;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.NotifyHandlerActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.bean.HintType;
import com.tormerex.cloud.bean.PatchPackage;
import com.tormerex.cloud.event.EventLogger;
import com.tormerex.cloud.im.CustomAttachParser;
import com.tormerex.cloud.im.attachment.ApprovalFileAttachment;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.im.attachment.InspectionNewProFocAttachment;
import com.tormerex.cloud.im.attachment.InspectionProFocAttachment;
import com.tormerex.cloud.im.attachment.InspectionRectifyAnalysisAttachment;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.attachment.InspectionTendencyAnalysisAttachment;
import com.tormerex.cloud.im.attachment.NewsAttachment;
import com.tormerex.cloud.im.attachment.RegulationAttachment;
import com.tormerex.cloud.im.attachment.SignInReportCardAttachment;
import com.tormerex.cloud.im.attachment.StickerAttachment;
import com.tormerex.cloud.im.attachment.TrainEnrollAttachment;
import com.tormerex.cloud.im.attachment.WorklogAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.im.tool.UMTool;
import com.tormerex.cloud.im.viewholder.MsgViewHolderApprovalFile;
import com.tormerex.cloud.im.viewholder.MsgViewHolderDiskFile;
import com.tormerex.cloud.im.viewholder.MsgViewHolderExam;
import com.tormerex.cloud.im.viewholder.MsgViewHolderFile;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspection;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionNewProFoc;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionProFoc;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionRectifyAnalysis;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionReport;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionTendencyAnalysis;
import com.tormerex.cloud.im.viewholder.MsgViewHolderNews;
import com.tormerex.cloud.im.viewholder.MsgViewHolderRegulation;
import com.tormerex.cloud.im.viewholder.MsgViewHolderSignInReportCard;
import com.tormerex.cloud.im.viewholder.MsgViewHolderSticker;
import com.tormerex.cloud.im.viewholder.MsgViewHolderTip;
import com.tormerex.cloud.im.viewholder.MsgViewHolderTrainEnrollReportCard;
import com.tormerex.cloud.im.viewholder.MsgViewHolderWorklog;
import com.tormerex.cloud.module.IModule;
import com.tormerex.cloud.sortkey.AudioPlayer;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.PatchLoader;
import com.tormerex.cloud.sortkey.PrefUtil;
import com.tormerex.cloud.service.AppService;
import com.tormerex.cloud.service.CoreService;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApp extends AppContext {

    /**
     * Maps each hint type to an activity's simple name; filled only by initHintActivities. Several
     * keys are stored with a null value, so get returns null both for those and for types never
     * put.
     */
    private HashMap<HintType, String> hintActivityMap = new HashMap<>();
    /**
     * SystemClock.elapsedRealtime value, in milliseconds, of the last notification that was
     * allowed sound or vibration defaults; starts at 0.
     */
    private long lastNotifyTime;

    public BaseApp() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public String getAppId() {
        return "com.tormerex.cloud";
    }

    @Override
    public String getVersionName() {
        return "2.10.2";
    }

    /**
     * Must stay equal to the 21002 literals in initialize, which store this code under the
     * version_code preference.
     */
    @Override
    public int getVersionCode() {
        return 21002;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String decryptText(String key, String text) {
        return AccountUtil.decrypt(key, text);
    }

    @Override
    public String encryptText(String key, String text) {
        return AccountUtil.encrypt(key, text);
    }

    @Override
    public void logEvent(String log, String eventId) {
        EventLogger.log(log, eventId);
    }

    /**
     * True only when exactly one module is registered; zero modules also gives false.
     */
    @Override
    public boolean isSingleActivity() {
        return ModuleManager.getModules().size() == 1;
    }

    /**
     * Marks the current config as logged out, stops CoreService, then relaunches StartAppActivity
     * with the command and extras so the start screen can act on them.
     */
    @Override
    public void startCommandActivity(BaseActivity activity, int command, Map<String, String> extras) {
        // With no config there is nothing to mark, and the loginInfo preference is left unchanged.
        if (getApp().getConfig() != null) {
            boolean isExperience = getApp().getConfig().IsExperience;
            getApp().getConfig().login = false;
            if (!isExperience) {
                // Experience configs are never written, so the stored loginInfo keeps whatever was
                // saved before; only the in-memory login flag is cleared for them.
                PrefUtil.put(getApp(), "loginInfo", JsonUtil.toJson(getApp().getConfig()));
            }
        }
        CoreService.stop(getApp());
        Intent intent = new Intent(activity, StartAppActivity.class);
        // CLEAR_TOP finishes any activities above an existing StartAppActivity in the task instead
        // of stacking a second one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("command", command);
        // Each extra is copied as a String extra under its own key; with null extras the intent
        // carries only the command.
        if (extras != null) {
            for (String key : extras.keySet()) {
                intent.putExtra(key, extras.get(key));
            }
        }
        activity.jumpToActivity(intent);
    }

    @Override
    public void initialize(boolean maiProcess) {
        // These two calls run in every process and before the main-process branch, so IM and push
        // are set up even where nothing else is.
        NIMTool.init(this, null);
        UMTool.initPush(this);

        if (maiProcess) {
            AudioPlayer.init(this);
            //添加数据版本
            int verCode = PrefUtil.getInt(this, "version_code", -1);
            LogUtil.debug("BuildConfig.VERSION_CODE = 21002");
            // Writes only on change; on a first install the -1 default differs from 21002, so the
            // code is stored once and later starts skip the write.
            if (verCode != 21002) {
                PrefUtil.put(this, "version_code", 21002);
            }

            //注册云信自定义消息
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

            //注册云信自定义布局
            NimUIKit.registerMsgItemViewHolder(StickerAttachment.class, MsgViewHolderSticker.class);
            // Each call binds an attachment class to the view holder the IM UI uses to draw
            // messages carrying it; the parser registered just above must yield these classes for
            // the layouts to be used.
            NimUIKit.registerMsgItemViewHolder(DiskFileAttachment.class, MsgViewHolderDiskFile.class);
            NimUIKit.registerMsgItemViewHolder(RegulationAttachment.class, MsgViewHolderRegulation.class);
            NimUIKit.registerMsgItemViewHolder(NewsAttachment.class, MsgViewHolderNews.class);
            NimUIKit.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
            NimUIKit.registerMsgItemViewHolder(InspectionAttachment.class, MsgViewHolderInspection.class);
            //审批信息
            NimUIKit.registerMsgItemViewHolder(ApprovalFileAttachment.class, MsgViewHolderApprovalFile.class);
            NimUIKit.registerMsgItemViewHolder(InspectionReportAttachment.class, MsgViewHolderInspectionReport.class);
            NimUIKit.registerMsgItemViewHolder(InspectionProFocAttachment.class, MsgViewHolderInspectionProFoc.class);
            NimUIKit.registerMsgItemViewHolder(InspectionNewProFocAttachment.class, MsgViewHolderInspectionNewProFoc.class);
            NimUIKit.registerMsgItemViewHolder(InspectionRectifyAnalysisAttachment.class, MsgViewHolderInspectionRectifyAnalysis.class);
            NimUIKit.registerMsgItemViewHolder(InspectionTendencyAnalysisAttachment.class, MsgViewHolderInspectionTendencyAnalysis.class);
            NimUIKit.registerMsgItemViewHolder(WorklogAttachment.class, MsgViewHolderWorklog.class);
            //其他
            NimUIKit.registerMsgItemViewHolder(SignInReportCardAttachment.class, MsgViewHolderSignInReportCard.class);
            //培训
            NimUIKit.registerMsgItemViewHolder(TrainEnrollAttachment.class, MsgViewHolderTrainEnrollReportCard.class);
            //考试
            NimUIKit.registerMsgItemViewHolder(ExamAttachment.class, MsgViewHolderExam.class);

            // Tip messages get a separate holder rather than an attachment-keyed one.
            NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip.class);

            // Runs after every view holder is registered and before the patch step below.
            NIMTool.initMainProcessProvider();

            //注入补丁
            List<PatchPackage> packages = PatchManager.getInstance().getPatchPackages();
            // A null or empty patch list skips injection entirely.
            if (packages != null && !packages.isEmpty()) {
                for (PatchPackage pp : packages) {
                    LogUtil.info("patchPackage " + pp.localPath);
                    // Only non-empty paths ending in .jar, compared case-insensitively, are
                    // loaded, in list order; for example "fix.JAR" is injected while "fix.zip" is
                    // only logged.
                    if (!TextUtils.isEmpty(pp.localPath) && pp.localPath.toLowerCase().endsWith(".jar")) {
                        LogUtil.info("injectPatch " + pp.localPath);
                        // The Remark field is passed along with the path; loading happens before
                        // ModuleManager.init and CoreService.start below.
                        PatchLoader.load(this, pp.localPath, pp.Remark);
                    }
                }
            }

            //初始化 ModuleManager
            ModuleManager.init();

            //启动常驻服务
            CoreService.start(new CoreServiceListener(), true);

            //设置Activity观察器
            BaseActivity.setLifeCycleListener(new LifeCycleListener());

            //设置Activity栈观察器
            ActivityStack.addListener(new ActivityListener());

            // Runs last and only in the main process, so getHintActivity returns null in other
            // processes.
            initHintActivities();
        }

        // Sits outside the main-process branch, so AppService is started in every process that
        // initializes the app.
        AppService.start(this);
    }

    /**
     * Only command 1 is handled; any other value is ignored without error.
     */
    @Override
    public void handleCommand(int command, Bundle extra) {
        switch (command) {
            case 1:
                // If MainActivity is not on the activity stack, nothing is refreshed.
                MainActivity main = (MainActivity) ActivityStack.find(MainActivity.class);
                if (main != null) {
                    main.refresh();
                }
                break;
        }
    }

    @Override
    public IModule getModule(String moduleId) {
        return ModuleManager.find(moduleId);
    }

    /**
     * Persists the logged-out state under the same rules as startCommandActivity, stops
     * CoreService, then finishes every tracked activity without launching a new one.
     */
    @Override
    public void logout() {
        if (getApp().getConfig() != null && !getApp().getConfig().IsExperience) {
            getApp().getConfig().login = false;
            PrefUtil.put(getApp(), "loginInfo", JsonUtil.toJson(getApp().getConfig()));
        }
        CoreService.stop(getApp());
        try {
            // Any exception from finishing the activities is printed and swallowed, so logout
            // still returns normally after the state has been saved.
            ActivityStack.finishAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and posts an auto-cancelling notification whose tap opens openIntent; id is used both
     * as the PendingIntent request code and as the notification id, so a repeat id replaces the
     * earlier notification and updates its intent extras.
     */
    @Override
    public void showNotification(int id, Intent openIntent, CharSequence ticker, CharSequence title, CharSequence content) {
        PendingIntent contentIntent = PendingIntent.getActivity(getApp(), id, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApp());
        builder.setAutoCancel(true);
        builder.setContentText(content);
        builder.setContentTitle(title);
        builder.setTicker(ticker);
        builder.setSmallIcon(getNotifyIconId());
        builder.setLargeIcon(BitmapFactory.decodeResource(getApp().getResources(), R.mipmap.ic_launcher));

        long now = SystemClock.elapsedRealtime();
        // Throttles alerts: sound and vibration are added only if more than 1000 ms have passed
        // since the last alerting notification. For example, calls at 5000 ms and 5600 ms give the
        // second a gap of 600, so it posts silently; a third at 6100 ms gives a gap of 1100 and
        // alerts.
        if (now - lastNotifyTime > 1000) {
            // Both preferences default to true when unset.
            boolean isVoice = PrefUtil.getBoolean(getApp(), "voice", true);
            boolean isVibration = PrefUtil.getBoolean(getApp(), "vibration", true);
            // With both preferences off no defaults are set, yet lastNotifyTime is still advanced
            // below.
            if (isVibration && isVoice) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            } else if (isVibration) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            } else if (isVoice) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }
            // Updated only inside the throttle branch, so silent notifications inside the window
            // do not extend it.
            lastNotifyTime = now;
        }
        builder.setContentIntent(contentIntent);
        getApp().getNotificationManager().notify(id, builder.build());
    }

    /**
     * Picks the white icon from Lollipop on and the other drawable on older versions; shared by
     * showNotification and the IM notification config.
     */
    public static int getNotifyIconId() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notify : R.drawable.ic_notify_white;
    }

    /**
     * Builds a fresh config on each call from the current voice and vibration preferences, which
     * default to true; unlike showNotification, there is no one-second throttle here.
     */
    @Override
    public StatusBarNotificationConfig getNotificationConfig() {
        boolean isVoice = PrefUtil.getBoolean(this, "voice", true);
        boolean isVibration = PrefUtil.getBoolean(this, "vibration", true);

        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = NotifyHandlerActivity.class;
        config.notificationSmallIconId = getNotifyIconId();
        config.downTimeBegin = "23:00";
        config.downTimeEnd = "07:00";
        // The 23:00 to 07:00 quiet window is filled in, but the toggle is off, so it is not
        // enabled.
        config.downTimeToggle = false;
        config.ring = isVoice;
        config.vibrate = isVibration;
        return config;
    }

    /**
     * Returns null for unmapped types, for types mapped to null, and for every type before
     * initHintActivities has run.
     */
    @Override
    public String getHintActivity(HintType hintType) {
        return hintActivityMap.get(hintType);
    }

    /**
     * Shows a hint only when the app config is an experience config and hintType.isHint() is
     * false; a null activity returns at once. The config is read without a null check, so it must
     * exist when this is called.
     */
    public static void showHint(final BaseActivity activity, final HintType hintType, boolean forDialog, final HintHelper.HintCallback callback) {
        if (activity == null || !AppContext.getApp().getConfig().IsExperience || hintType.isHint()) return;
        activity.post(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            // Runs on the activity after the delay, which is 200 ms when the hint is for a dialog
            // and 50 ms otherwise.
            public void run() {
                HintHelper.of(activity).show(hintType, callback);
            }
        }, forDialog ? 200 : 50);
    }

    /**
     * Fills three chains of hint types, one per role prefix, each pairing a step with the activity
     * name that follows it; for example BOSS_BACK_FROM_FOUNDATION gives "ExamMainActivity". The
     * INTO_FOUNDATION entries are stored as null.
     */
    private void initHintActivities() {
        hintActivityMap.put(HintType.BOSS_INTO_MAIN, "FoundationUpgradeMainActivity");
        hintActivityMap.put(HintType.BOSS_INTO_FOUNDATION, null);
        hintActivityMap.put(HintType.BOSS_BACK_FROM_FOUNDATION, "ExamMainActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_EXAMIONATION, "NewsMainActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_INSPECTION, "ImportantTipActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_IMPORTANT, "ApprovalToDoActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_APPROVAL, "GuestEvaluationActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_EVALUATION, "RegulationRecommendActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_REGULATION, "MyReceiveWorklogActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_WORKLOG, "StaffCareActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_STAFFCARE, "HonorListActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_HONOR, "InstructionMainActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_INSTRUCTION, "NoticeListActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_NOTICE, "NewBossMailboxActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_MAILBOX, "ScheduleActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_SCHEDULE, "DailyReportTempActivity");
        hintActivityMap.put(HintType.BOSS_BACK_FROM_REPORT, "WebViewActivity");

        // The manager chain shares its opening steps with the others but adds CLICK entries for
        // the inspection screens.
        hintActivityMap.put(HintType.MANAGER_INTO_MAIN, "FoundationUpgradeMainActivity");
        hintActivityMap.put(HintType.MANAGER_INTO_FOUNDATION, null);
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_FOUNDATION, "ExamMainActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_EXAMIONATION, "NewsMainActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_NEWS, "StaffMyWorkActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_WORK, "QSCInspectionMainActivity");
        hintActivityMap.put(HintType.MANAGER_CLICK_TEMPLATE_MANAGER, "QSCInspectionTemManActivity");
        hintActivityMap.put(HintType.MANAGER_CLICK_PROBLEM_FOCUS, "InspectionProblemFocusActivity");
        hintActivityMap.put(HintType.MANAGER_CLICK_FORUM, "InspectionForumActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_INSPECTION, "PerformanceEvaluationActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_PERFORMANCE, "ApprovalToDoActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_APPROVAL, "GuestEvaluationActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_EVALUATION, "RegulationRecommendActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_REGULATION, "MyReceiveWorklogActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_WORKLOG, "StaffCareActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_STAFFCARE, "HonorListActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_HONOR, "InstructionMainActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_INSTRUCTION, "NoticeListActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_NOTICE, "ScheduleActivity");
        hintActivityMap.put(HintType.MANAGER_BACK_FROM_SCHEDULE, "WebViewActivity");

        // The staff chain ends, like the other two, by mapping its last step to "WebViewActivity".
        hintActivityMap.put(HintType.STAFF_INTO_MAIN, "FoundationUpgradeMainActivity");
        hintActivityMap.put(HintType.STAFF_INTO_FOUNDATION, null);
        hintActivityMap.put(HintType.STAFF_BACK_FROM_FOUNDATION, "ExamMainActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_EXAMIONATION, "NewsMainActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_NEWS, "StaffMyWorkActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_WORK, "QSCInspectionMainActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_INSPECTION, "MySendApprovalActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_APPROVAL, "MySendWorklogActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_WORKLOG, "PerformanceEvaluationActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_PERFORMANCE, "HonorListActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_HONOR, "InstructionMainActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_INSTRUCTION, "NoticeListActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_NOTICE, "StaffMyWalletActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_WALLET, "ScheduleActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_SCHEDULE, "NewBossMailboxActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_MAILBOX, "RegulationRecommendActivity");
        hintActivityMap.put(HintType.STAFF_BACK_FROM_REGULATION, "WebViewActivity");
    }

}
