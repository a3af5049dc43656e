/*
 * Registers the wallet module. Loading it records the wallet background-task type and sets two
 * MyWallet interfaces to version 2. newTask builds an AddRewardOrPunishEvent for the WALLET module
 * type and returns null for any other. Login and logout need no work here.
 */
package com.tormerex.cloud.module.wallet;

import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.wallet.WalletTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.wallet.task.AddRewardOrPunishEvent;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

public class WalletModule implements AppModule {

    @Override
    public String getModuleName() {
        return "wallet";
    }

    @Override
    public void loadModule() {
        BackgroundTask.registerTaskType("wallet", WalletTaskType.WALLET.name());
        HttpUtil.putInterfaceVersion("MyWallet/GetRewardsAndPunishsByType", "2");
        HttpUtil.putInterfaceVersion("MyWallet/CreateRewardAndPunish", "2");
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public BackgroundTask newTask(String moduleType, String taskType, Map<String, String> params) {
        // TextUtils.equals accepts null, so a null moduleType just falls through to the null
        // return.
        if (TextUtils.equals(moduleType, WalletTaskType.WALLET.name())) {
            return new AddRewardOrPunishEvent(taskType, params);
        }
        return null;
    }

}
