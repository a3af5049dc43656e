/*
 * Two integer settings, ShowInspectionSetting and ShowProblemFocus; this class gives them no
 * meaning.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;

public class InspectionSetting implements Serializable{

	public int ShowInspectionSetting;
	public int ShowProblemFocus;
}
