/*
 * Integrates the instruction feature into the module framework. loadModule sets interface versions
 * for six mInstruction endpoints and registers two task tags under NAME, and newTask builds a
 * CreateInstructionRequest or an InstructionFileTask for those tags. Login, logout and change
 * notifications do nothing, and getMainPath returns InstructionMainActivity.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.bean.InstructionTaskType;
import com.tormerex.cloud.instruction.activity.InstructionMainActivity;
import com.tormerex.cloud.instruction.task.CreateInstructionRequest;
import com.tormerex.cloud.instruction.task.InstructionFileTask;
import com.tormerex.cloud.task.background.BackgroundTask;
import com.tormerex.cloud.http.HttpHelper;

import java.util.Map;

public class InstructionModule implements IModule {

    public final static String NAME = "instruction";

    public InstructionModule() {
        // 保留对Predicate类的引用，不会执行
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public String getModuleName() {
        return NAME;
    }

    @Override
    public boolean notifySomethingChanged(int reason, Bundle bundle) {
        return false;
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {
    }

    @Override
    public void loadModule() {
        // The list and create endpoints get version "4", and the rating, detail, rating-detail and
        // co-organizer endpoints get "2"; all are set before the task tags are registered.
        HttpHelper.setInterfaceVersion("mInstruction/GetInstructions", "4");//指令列表
        HttpHelper.setInterfaceVersion("mInstruction/CreateInstructionRelase", "4");//创建指令
        HttpHelper.setInterfaceVersion("mInstruction/CreateRating", "2");//指令评价
        HttpHelper.setInterfaceVersion("mInstruction/getInstructionDetail", "2");//获取指令详情
        HttpHelper.setInterfaceVersion("mInstruction/ViewInstructionDetail", "2");//评分详情列表
        HttpHelper.setInterfaceVersion("mInstruction/GetCoOrganizer", "2");//协助人员列表
        // Both tags use NAME as their group, the same string getModuleName returns. INSTRUTION and
        // INSTRUTION_FILE are used exactly as the enum spells them, and newTask compares against
        // those same name() strings.
        BackgroundTask.registerTaskType(NAME, InstructionTaskType.INSTRUTION.name());
        BackgroundTask.registerTaskType(NAME, InstructionTaskType.INSTRUTION_FILE.name());
    }

    @Override
    public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
        // A null or unregistered tag matches no branch and yields null. The two checks cannot both
        // match, so their order does not change the result.
        if (TextUtils.equals(tag, InstructionTaskType.INSTRUTION.name())) {
            return new CreateInstructionRequest(json, extras);
        } else if (TextUtils.equals(tag, InstructionTaskType.INSTRUTION_FILE.name())) {
            return new InstructionFileTask(json, extras);
        }
        return null;
    }

    @Override
    public Class getMainPath() {
        return InstructionMainActivity.class;
    }

}
