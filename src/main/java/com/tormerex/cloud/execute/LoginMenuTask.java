/*
 * Fetches the signed-in user's menu configuration from the "Login/LoginMenus" endpoint and loads
 * it into UserCache. execute sends the session parameters plus two flags taken from the login
 * info. The response handler refills each UserCache list, stores the whole response in CacheStore,
 * signals the update and reports the outcome through onFinished. The request is tagged with the
 * task so that cancel can abort it.
 */
package com.tormerex.cloud.execute;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.bean.UserMenu;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;

/**
 * 任务：登陆菜单获取
 *
 */
public class LoginMenuTask extends ExecuteTask<String> {

    public LoginMenuTask() {
        super(false, true, 3000, -1);
    }

    @Override
    protected void execute(long networkTime, String t) {
        // Copies the session parameters into a new RequestParams, then adds the isHQ and
        // isMultiTenant flags read from the current login info.
        RequestParams params = new RequestParams(App.sessionParams);
        params.add("isHQ", App.getInstance().getLoginInfo().isNotInStore());
        params.add("isMultiTenant", App.getInstance().getLoginInfo().IsMultiTenant());
        HttpUtil.request(App.getInstance(), "Login/LoginMenus", params, new ObjectResponseHandler<UserMenu>(UserMenu.class, false, false) {

            @Override
            public void onSuccess(UserMenu menu) {
                // A null body skips every cache update but still ends the task as SUCCESSFUL.
                if (menu != null) {
                    // Each list is cleared before addAll, so it holds only this response's entries
                    // instead of accumulating across runs.
                    UserCache.getBanners().clear();
                    UserCache.getBanners().addAll(menu.Banners);
                    UserCache.getMenus().clear();
                    UserCache.getMenus().addAll(menu.Menus);
                    UserCache.getValueAddedMenus().clear();
                    UserCache.getValueAddedMenus().addAll(menu.ValueAddedArea);
                    // Value-added entries are flagged Super only after they have been added to the
                    // cache list.
                    for (Menu valueMenu : menu.ValueAddedArea) valueMenu.Super = true;
                    UserCache.updateMenuHide();
                    UserCache.getQuickMenus().clear();
                    UserCache.getQuickMenus().addAll(menu.QuickMenus);
                    UserCache.getTodoMenus().clear();
                    UserCache.getTodoMenus().addAll(menu.WaittingDoList);
                    // 自定义菜单
                    UserCache.getCustomModules().clear();
                    UserCache.getCustomModules().addAll(menu.CustomModules);
                    // 缓存
                    CacheStore.put(CacheStore.CacheKey.USERMENU, menu);
                    // Runs only after every list and the stored copy are updated, so anything it
                    // triggers sees the complete new menu set.
                    UserCache.handleMenuUpdated();
                }
                onFinished(ExecuteResult.SUCCESSFUL);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                onFinished(ExecuteResult.CANCELED);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                onFinished(ExecuteResult.FAILED);
            }

        }).setTag(this);
    }

    @Override
    public void cancel() {
        // Aborts the in-flight request, found by the tag set in execute, before the base cancel
        // runs.
        HttpUtil.cancelByTag(this);
        super.cancel();
    }

}
