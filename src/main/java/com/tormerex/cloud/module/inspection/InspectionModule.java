/*
 * Plugs the inspection feature into the app's module and service framework. When it is loaded, it
 * records endpoint version strings with HttpUtil and registers four background task type names
 * under the module name "inspection". newTask then turns a matching name into the task object. Of
 * the service callbacks, only onDestroyed does any work: it drops the in-memory inspection cache.
 */
package com.tormerex.cloud.module.inspection;

import android.content.Intent;
import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.inspection.cache.QscInspectionCache;
import com.tormerex.cloud.module.inspection.task.InspectionCommentTask;
import com.tormerex.cloud.module.inspection.task.InspectionPostsTask;
import com.tormerex.cloud.module.inspection.task.InspectionSummaryTask;
import com.tormerex.cloud.module.inspection.task.UpdateDutyUserTask;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.service.CoreService;

import java.util.Map;

public class InspectionModule implements AppModule, CoreService.ServiceListener {
    @Override
    public void onCreated(CoreService service) {
    }

    @Override
    public void onNetworkChanged(CoreService service, NetworkState origin, NetworkState cur) {
    }

    @Override
    public void onAction(CoreService service, String action) {
    }

    @Override
    public void onActionWithIntent(CoreService service, String action, Intent intent) {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    /**
     * The map is dropped rather than saved, so only data that QscInspectionCache.saveToCache
     * already wrote persists. The next cache access reloads from CacheStore.
     */
    @Override
    public void onDestroyed(CoreService service) {
        QscInspectionCache.clear();
    }

    @Override
    public String getModuleName() {
        return "inspection";
    }

    @Override
    public void loadModule() {
        // Each call pairs an endpoint path with a version string in HttpUtil; the values are
        // passed as given and are not interpreted here.
        HttpUtil.putInterfaceVersion("BBS/CreateBBS", "2");
        HttpUtil.putInterfaceVersion("Inspection/AreaAndBrandStandard", "3");
        HttpUtil.putInterfaceVersion("Inspection/GetUnOkItemCommentList", "3");

        HttpUtil.putInterfaceVersion("Inspection/GetProblemsFocusRanges", "2");
        HttpUtil.putInterfaceVersion("Inspection/GetInspectionList", "2");
        HttpUtil.putInterfaceVersion("Inspection/GetProblemsFocusByTenant", "3");
        HttpUtil.putInterfaceVersion("Inspection/GetProblemsFocusByUser", "2");
        HttpUtil.putInterfaceVersion("Inspection/GetInspectionLogList", "1");
        registerTaskTypes();
    }

    /**
     * Registers each of the four InspectionTaskType names under "inspection", the same value
     * getModuleName returns; these are the names newTask recognises.
     */
    private void registerTaskTypes() {
        BackgroundTask.registerTaskType("inspection", InspectionTaskType.INSPECTIONUPDATEDUTYUSER.name());
        BackgroundTask.registerTaskType("inspection", InspectionTaskType.INSPECTIONPOSTS.name());
        BackgroundTask.registerTaskType("inspection", InspectionTaskType.INSPECTION_COMMENT.name());
        BackgroundTask.registerTaskType("inspection", InspectionTaskType.INSPECTION_SUMMARY.name());
    }

    /**
     * Builds the task whose InspectionTaskType name equals the module argument and passes type and
     * attr to its constructor unchanged. TextUtils.equals tolerates a null module, and any value
     * that matches no name, including null, returns null.
     */
    @Override
    public BackgroundTask newTask(String module, String type, Map<String, String> attr) {
        if (TextUtils.equals(module, InspectionTaskType.INSPECTIONUPDATEDUTYUSER.name())) {
            return new UpdateDutyUserTask(type, attr);
        } else if (TextUtils.equals(module, InspectionTaskType.INSPECTIONPOSTS.name())) {
            return new InspectionPostsTask(type, attr);
        } else if (TextUtils.equals(module, InspectionTaskType.INSPECTION_COMMENT.name())) {
            return new InspectionCommentTask(type, attr);
        } else if (TextUtils.equals(module, InspectionTaskType.INSPECTION_SUMMARY.name())) {
            return new InspectionSummaryTask(type, attr);
        }
        return null;
    }

}
