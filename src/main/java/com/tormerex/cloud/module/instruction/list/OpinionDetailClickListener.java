/*
 * Opens the opinion detail screen for one instruction on click, passing the instruction's
 * RelationId as the "id" extra and starting it through the handler's list fragment.
 */
package com.tormerex.cloud.module.instruction.list;

import android.content.Intent;
import android.view.View;

import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.util.AppIntents;

class OpinionDetailClickListener implements View.OnClickListener {

	final InstructionRefreshHandler handler;
	final Instruction instruction;

	OpinionDetailClickListener(InstructionRefreshHandler handler, Instruction instruction) {
		this.handler = handler;
		this.instruction = instruction;
	}

	@Override
	public void onClick(View v) {
		Intent intent = AppIntents.createActionIntent("OpinionDetailActivity");
		intent.putExtra("id", instruction.RelationId);
		handler.fragment.jumpToActivity(intent);
	}
}
