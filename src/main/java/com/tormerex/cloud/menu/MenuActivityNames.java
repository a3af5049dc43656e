package com.tormerex.cloud.menu;

/**
 * Action names of the parts' screens that other parts open without naming their classes: each is
 * the screen's simple class name, opened as {@code <package>.action.<name>} (AppIntents).
 */
public class MenuActivityNames {

	public static final String trainingMainActivity = "TrainingMainActivity";
	public static final String trainingReportActivity = "TrainingReportActivity";
	public static final String trainingGrowthActivity = "TrainingGrowthActivity";
	public static final String honorChooseActivity = "HonorChooseToShowActivity";
	public static final String dailyReportByGroupActivity = "CheckDailyReportByGroupActivity";
}
