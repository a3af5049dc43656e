package com.tormerex.cloud.bean.training;

/** 查询培训配置信息返回的实体对象 */
public class TraningConfig {
	/**管理员开关状态   true：启用，false:不启用 */
	public boolean EnableManager;
	/**徒弟开关状态   true：启用，false:不启用 */
	public boolean EnableApprentice;
	/**导师开关状态   true：启用，false:不启用 */
	public boolean EnableMaster;
}
