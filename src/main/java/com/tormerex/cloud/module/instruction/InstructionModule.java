/*
 * Connects the instruction feature to the app's module system. loadModule records an interface
 * version for each of six mInstruction endpoints and registers three background task types under
 * the "instruction" module name. newTask maps one of those type names back to its submit task.
 * Login and logout need no work here.
 */
package com.tormerex.cloud.module.instruction;

import android.text.TextUtils;

import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.instruction.InstructionTaskType;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.instruction.submit.ApplyFinishCommentTask;
import com.tormerex.cloud.module.instruction.submit.CreateInstructionTask;
import com.tormerex.cloud.module.instruction.submit.FileInstructionTask;
import com.tormerex.cloud.net.HttpUtil;

import java.util.Map;

public class InstructionModule implements AppModule {

	@Override
	public String getModuleName() {
		return "instruction";
	}

	@Override
	public void loadModule() {
		HttpUtil.putInterfaceVersion("mInstruction/GetInstructions", "6");
		HttpUtil.putInterfaceVersion("mInstruction/CreateInstructionRelase", "5");
		HttpUtil.putInterfaceVersion("mInstruction/CreateRating", "2");
		HttpUtil.putInterfaceVersion("mInstruction/getInstructionDetail", "2");
		HttpUtil.putInterfaceVersion("mInstruction/ViewInstructionDetail", "2");
		HttpUtil.putInterfaceVersion("mInstruction/GetCoOrganizer", "2");

		// The registered strings are the same InstructionTaskType names that newTask compares
		// against, so the two must change together.
		BackgroundTask.registerTaskType("instruction", InstructionTaskType.INSTRUTION.name());
		BackgroundTask.registerTaskType("instruction", InstructionTaskType.INSTRUTION_FILE.name());
		BackgroundTask.registerTaskType("instruction", InstructionTaskType.APPLY_FINLISH_COMMENT.name());
	}

	@Override
	public void onLogin() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public BackgroundTask newTask(String moduleTaskType, String dataId, Map<String, String> params) {

		// TextUtils.equals returns false for a null type, so a null moduleTaskType falls through
		// to null.
		if (TextUtils.equals(moduleTaskType, InstructionTaskType.INSTRUTION.name())) {
			return new CreateInstructionTask(dataId, params);
		}
		if (TextUtils.equals(moduleTaskType, InstructionTaskType.INSTRUTION_FILE.name())) {
			return new FileInstructionTask(dataId, params);
		}
		if (TextUtils.equals(moduleTaskType, InstructionTaskType.APPLY_FINLISH_COMMENT.name())) {
			return new ApplyFinishCommentTask(dataId, params);
		}

		// Any type other than these three gives null.
		return null;
	}
}
