/*
 * Builds the instruction list request and unwraps its response. initRequestParams turns the owning
 * fragment's filter fields into query parameters. parseResult stores the full Instruction6
 * response on the fragment and gives the page its Data list.
 */
package com.tormerex.cloud.module.instruction.list;

import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.Instruction6;
import com.tormerex.cloud.refresh.BaseRefreshPage;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.Map;

class InstructionRequest extends ConvertRequest<Instruction6, Instruction> {

	final InstructionRefreshHandler handler;

	InstructionRequest(InstructionRefreshHandler handler, BaseRefreshPage contextProvider, String url, Class<Instruction6> clazz) {
		super(contextProvider, url, clazz);
		this.handler = handler;
	}

	@Override
	protected ArrayList<Instruction> parseResult(Instruction6 result) {
		// Saving the whole response lets the fragment reach fields of the response beyond the item
		// list; result is dereferenced without a null check.
		handler.fragment.instructionResult = result;
		return result.Data;
	}

	@Override
	protected void initRequestParams(Map<String, String> params) {
		params.put("type", handler.fragment.listType + "");
		params.put("bType", handler.fragment.businessType + "");
		// Only business types 1 and 2 add the handler's startDate and endDate. The fragment's
		// startTime and endTime are sent for every type, as empty strings when unset.
		if (handler.fragment.businessType == 1 || handler.fragment.businessType == 2) {
            params.put("startDate", handler.startDate);
            params.put("endDate", handler.endDate);
        }
		
		params.put("startTime", handler.fragment.startTime);
		params.put("endTime", handler.fragment.endTime);
		LogManager.warn("XYZ:paramsMap=" + params.toString());
	}
}
