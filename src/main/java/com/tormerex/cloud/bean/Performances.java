/*
 * Serializable holder of a list of performance assessments and their total score, kept in private
 * fields behind getters and setters. Each assessment records the checker, work date, score, work
 * content, an appeal-state code and attached pictures.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class Performances implements Serializable{

	private List<PerformancesEntity> Performances;
	//考核总分
	private String TotalScore;

	public List<PerformancesEntity> getPerformances() {
		return Performances;
	}
	public String getTotalScore() {
		return TotalScore;
	}
	/**
	 * Stores the list reference as given; the total score is set separately and is not derived
	 * from the entries.
	 */
	public void setPerformances(List<PerformancesEntity> performances) {
		Performances = performances;
	}
	public void setTotalScore(String totalScore) {
		TotalScore = totalScore;
	}

	public static class PerformancesEntity implements Serializable{

		private String Id;
		/*创建人ID*/private String CheckorId;
		/*考核人姓名*/private String CheckorName;
		/*工作日期*/private String WorkDate;
		/*考核分*/private String Score;
		/*工作内容*/private String WorkContent;

		/*是否允许申述 0：不可申诉 1：可申诉2:申诉中 3：申诉成功 4：申诉失败*/private int IsAllowAppeal;
		/**
		 * The element type is the private nested Picture below, so only code inside Performances
		 * can name it.
		 */
		private List<Picture> Files;


		public String getId() {
			return Id;
		}
		public String getCheckorId() {
			return CheckorId;
		}
		public String getCheckorName() {
			return CheckorName;
		}
		public String getWorkDate() {
			return WorkDate;
		}
		public String getScore() {
			return Score;
		}
		public String getWorkContent() {
			return WorkContent;
		}
		public int getIsAllowAppeal() {
			return IsAllowAppeal;
		}
		public List<Picture> getFiles() {
			return Files;
		}
		public void setId(String id) {
			Id = id;
		}
		public void setCheckorId(String checkorId) {
			CheckorId = checkorId;
		}
		public void setCheckorName(String checkorName) {
			CheckorName = checkorName;
		}
		public void setWorkDate(String workDate) {
			WorkDate = workDate;
		}
		public void setScore(String score) {
			Score = score;
		}
		public void setWorkContent(String workContent) {
			WorkContent = workContent;
		}
		/**
		 * Takes the appeal-state code described in the field comment; the value is stored without
		 * any range check.
		 */
		public void setIsAllowAppeal(int isAllowAppeal) {
			IsAllowAppeal = isAllowAppeal;
		}
		public void setFiles(List<Picture> files) {
			Files = files;
		}

		private static class Picture implements Serializable{

			private String PicUrl;

			public String getPicUrl() {
				return PicUrl;
			}

			public void setPicUrl(String picUrl) {
				PicUrl = picUrl;
			}
		}

	}
}
