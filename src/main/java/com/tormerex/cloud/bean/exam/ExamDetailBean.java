/*
 * Exam paper detail: paper info, start and manager flags as ints, question counts by type, and
 * organisation, position and tenant names. The empty constructor leaves every String null and
 * every int 0.
 */
package com.tormerex.cloud.bean.exam;


public class ExamDetailBean {
	public String PapersId;
	public String PapersName;
	public String CreateTime;
	public String CreatorName;
	public String Note;
	public String CoverUrl;
	public int IsStart;
	public int IsManager;
	public int FillQuestionNum;
	public int RadioQuestionNum;
	public int MultiselectQuestionNum;
	public int SuggestionExactLength;
	public String OrgName;
	public String PositionsName;
	public String TenantName;

	public ExamDetailBean() {
	}
}
