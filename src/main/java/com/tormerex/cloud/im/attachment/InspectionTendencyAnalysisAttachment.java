/*
 * Wraps one tendency-analysis URL as an InspectionTendencyAnalysis attachment, packing it under
 * the key TendencyAnalysisUrl and reading it back from that same key.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

public class InspectionTendencyAnalysisAttachment extends CustomAttachment{
	private String TendencyAnalysisUrl;
	
	public InspectionTendencyAnalysisAttachment() {
		super(CustomAttachmentType.InspectionTendencyAnalysis);
	}
	
	public InspectionTendencyAnalysisAttachment(String TendencyAnalysisUrl){
		this();
		this.TendencyAnalysisUrl=TendencyAnalysisUrl;
	}
	
	public String getTendencyAnalysisUrl() {
		return TendencyAnalysisUrl;
	}
	
	@Override
	protected JSONObject packData() {
		JSONObject data=new JSONObject();
		data.put("TendencyAnalysisUrl", TendencyAnalysisUrl);
		return data;
	}

	@Override
	protected void parseData(JSONObject data) {
		// A payload without the key leaves the URL null, because getString returns null for absent
		// keys.
		TendencyAnalysisUrl=data.getString("TendencyAnalysisUrl");
	}

}
