package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.im.CustomAttachmentType;

/**
 * A sticker sent in a chat: its category (catalog) and its name within the category (chartlet).
 */
public class StickerAttachment extends CustomAttachment {
	private String catalog;
	private String chartlet;

	public StickerAttachment() {
		super(CustomAttachmentType.Sticker);
	}

	public StickerAttachment(String catalog, String chartlet) {
		this();
		this.catalog = catalog;
		this.chartlet = chartlet;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getChartlet() {
		return chartlet;
	}

	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		data.put("catalog", catalog);
		data.put("chartlet", chartlet);
		return data;
	}

	@Override
	protected void parseData(JSONObject data) {
		catalog = data.getString("catalog");
		chartlet = data.getString("chartlet");
	}
}
