/*
 * Holds an entry template id and an entry-authority flag, each behind a plain getter and setter.
 */
package com.tormerex.cloud.bean.personnel;

/**
 * 获取入职字段返回的实体类
 *
 */
public class GetEntryDataBean {

	private String EntryTemplateId;
	private boolean HasEntryAuthority;

	public String getEntryTemplateId() {
		return EntryTemplateId;
	}

	public boolean isHasEntryAuthority() {
		return HasEntryAuthority;
	}

	public void setEntryTemplateId(String EntryTemplateId) {
		this.EntryTemplateId = EntryTemplateId;
	}

	public void setHasEntryAuthority(boolean HasEntryAuthority) {
		this.HasEntryAuthority = HasEntryAuthority;
	}

}
