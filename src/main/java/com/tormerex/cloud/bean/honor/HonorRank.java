/*
 * Carries one honor ranking page: the ranked rows in Models, the caller's own row in MyData and a
 * short list of top honors.
 */
package com.tormerex.cloud.bean.honor;

import java.util.List;

public class HonorRank {
	/**
	 * Starts at 0 when an instance is built through its constructor.
	 */
	public int IsEnable=0;
    public List<HonorRankItem> Models;
    public HonorRankItem MyData;
    public List<TopHonor> TopHonors;

    public static class HonorRankItem {
        public String Id;//荣誉Id
        public String HeadImg;//用户头像
        public String Ranking;//荣誉排名
        public String Name;//用户姓名
        public String OrgName;//部门
        public String PositionName;//岗位
        public String StartTime;//获得时间
        /**
         * Scores are kept as strings, so ordering or arithmetic on them needs parsing first.
         */
        public String Score;//奖分
        public String AvailableScore;//可用荣誉积分
    }

    public static class TopHonor {
        public String HonorName;//荣誉名
        public String CreatorName;//创建者
        public String HonorUserName;//获得者
    }
}
