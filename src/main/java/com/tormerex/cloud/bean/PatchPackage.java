package com.tormerex.cloud.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PatchPackage implements Serializable {
	
	/**补丁包id*/
	public String Id;
	public String Remark;
	public String CreateTime;
	public int VersionCode;
	public int code;
	/**补丁包存放地址*/
	public String Address;
	
	/**是否已经下载*/
	public boolean hasDownload;
	/**补丁包保存到本地的路径*/
	public String localPath;
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof PatchPackage){
			PatchPackage pp = (PatchPackage) o;
			if(code == pp.code && VersionCode == pp.VersionCode && TextUtils.equals(Address, pp.Address)){
				result = true;
			}
		}
		return result;
	}
}
