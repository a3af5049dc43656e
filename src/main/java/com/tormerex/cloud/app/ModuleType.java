/*
 * Lists the app's feature modules, each by the class name of its AppModule implementation. A
 * constant creates its module by reflection only when a lookup or loadAllModules first reaches it.
 * Each constant tries to load at most once, whether or not the load works. A module that loads is
 * kept on its constant and added to registeredModules. Login and logout notices go only to modules
 * that are already loaded.
 */
package com.tormerex.cloud.app;

import android.text.TextUtils;

import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.MainModule;
import com.tormerex.cloud.module.approval.ApprovalModule;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.module.email.EmailModule;
import com.tormerex.cloud.module.exam.ExamModule;
import com.tormerex.cloud.module.foundation.FoundationModule;
import com.tormerex.cloud.module.honor.HonorModule;
import com.tormerex.cloud.module.inspection.InspectionModule;
import com.tormerex.cloud.module.instruction.InstructionModule;
import com.tormerex.cloud.module.mailbox.MailboxModule;
import com.tormerex.cloud.module.medalTask.MedalTaskModule;
import com.tormerex.cloud.module.news.NewsModule;
import com.tormerex.cloud.module.notice.NoticeModule;
import com.tormerex.cloud.module.opinion.OpinionModule;
import com.tormerex.cloud.module.performance.PerformanceModule;
import com.tormerex.cloud.module.personnel.PersonnelModule;
import com.tormerex.cloud.module.regulation.RegulationModule;
import com.tormerex.cloud.module.report.ReportModule;
import com.tormerex.cloud.module.schedule.ScheduleModule;
import com.tormerex.cloud.module.signin.SigninModule;
import com.tormerex.cloud.module.training.TrainingModule;
import com.tormerex.cloud.module.wallet.WalletModule;
import com.tormerex.cloud.module.worklog.WorklogModule;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public enum ModuleType {
    /**
     * Declaration order is the order in which modules are loaded, searched and notified.
     */
    MAIN(MainModule.class.getName()), NEWS(NewsModule.class.getName()),
    EMAIL(EmailModule.class.getName()), WORKLOG(WorklogModule.class.getName()),
    INSTRUCTION(InstructionModule.class.getName()), REPORT(ReportModule.class.getName()),
    NOTICE(NoticeModule.class.getName()), SCHEDULE(ScheduleModule.class.getName()),
    SIGNIN(SigninModule.class.getName()), ATTENDANCE(AttendanceModule.class.getName()),
    MAILBOX(MailboxModule.class.getName()),  MEDALTASK(MedalTaskModule.class.getName()),
    REGULATION(RegulationModule.class.getName()),
    INSPECTION(InspectionModule.class.getName()), HONOR(HonorModule.class.getName()),
    EXAM(ExamModule.class.getName()), WALLET(WalletModule.class.getName()),
    OPINION(OpinionModule.class.getName()), FOUNDATION(FoundationModule.class.getName()),
    PERFORMANCE(PerformanceModule.class.getName()),  TRAINING(TrainingModule.class.getName()),
    PERSONNEL(PersonnelModule.class.getName()),APPROVAL(ApprovalModule.class.getName());

    String moduleClassName;
    /**
     * Because enum constants are process-wide singletons, these fields act as shared global state
     * for each module.
     */
    AppModule module;
    boolean loadAttempted;
    /**
     * Holds modules in the order they loaded successfully. An entry is added only after
     * module.loadModule returns.
     */
    static List<AppModule> registeredModules = new ArrayList<AppModule>();

    ModuleType(String moduleClassName) {
        this.moduleClassName = moduleClassName;
    }

    /** 查找并反射加载模块 */
    public static AppModule findModuleByName(String moduleName) {
        // Loads modules as the loop goes and stops at the first one whose name matches, so modules
        // declared after the match stay unloaded.
        for (ModuleType type : ModuleType.values()) {
            type.loadModule();
            if (type.module != null && TextUtils.equals(moduleName, type.module.getModuleName()))
                return type.module;
        }
        return null;
    }

    /** 加载所有模块 */
    public static void loadAllModules() {
        for (ModuleType type : ModuleType.values()) {
            type.loadModule();
        }
    }

    public static void notifyLogin() {
        for (ModuleType type : ModuleType.values()) {
            // Modules not loaded yet are skipped. loadAllModules has to run first for every module
            // to get the login notice.
            if (type.module != null) {
                type.module.onLogin();
            }
        }
    }

    public static void notifyLogout() {
        for (ModuleType type : ModuleType.values()) {
            if (type.module != null) {
                type.module.onLogout();
            }
        }
    }

    /** 反射创建模块，每个模块只尝试一次 */
    private void loadModule() {
        // Returns early if a module is already held or a load was already tried, so a class that
        // failed to load is not tried again.
        if (module != null || loadAttempted)
            return;
        try {
            // The module class needs a public no-argument constructor. If module.loadModule
            // throws, the instance is still kept in module but is not added to registeredModules.
            module = (AppModule) Class.forName(moduleClassName).newInstance();
            module.loadModule();
            registeredModules.add(module);
            LogManager.debug("loadModule end " + name() + "-" + module);
        } catch (Exception e) {
            LogManager.debug("loadModule error " + name() + "-" + e.getMessage());
        } finally {
            // Set in finally, so it is set whether the load worked or failed.
            loadAttempted = true;
        }
    }

}
