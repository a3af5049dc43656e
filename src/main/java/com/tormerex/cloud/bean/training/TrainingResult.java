package com.tormerex.cloud.bean.training;

import java.util.ArrayList;

public class TrainingResult {
	public String MasterId;
	public String EndTime;
	public boolean IsAbnormal;// 是否是异常，true：是异常，false：不是异常
	public boolean HasSignature;
	/**
	 * Stages uses the same Stage type that Task holds.
	 */
	public ArrayList<Stage> Stages;
}
