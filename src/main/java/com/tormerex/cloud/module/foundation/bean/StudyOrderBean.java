/*
 * Carries a ranking result made of a single MyRankBean and a list of ReadingRanksBean rows, and
 * both nested classes hold the same ten fields with plain getters and setters. Nothing here sorts,
 * filters or checks the Rank values, and both top-level fields stay null until their setters are
 * called.
 */
package com.tormerex.cloud.module.foundation.bean;

import java.util.List;

/**
 * Setter parameters share the capitalized field names, so each setter needs this. to reach the
 * field rather than reassigning its own parameter.
 */
public class StudyOrderBean {

    private MyRankBean MyRank;
    private List<ReadingRanksBean> ReadingRanks;
    public MyRankBean getMyRank() {
        return MyRank;
    }

    public void setMyRank(MyRankBean MyRank) {
        this.MyRank = MyRank;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by every later
     * getReadingRanks call; the setter likewise keeps the caller's list rather than copying it.
     */
    public List<ReadingRanksBean> getReadingRanks() {
        return ReadingRanks;
    }

    public void setReadingRanks(List<ReadingRanksBean> ReadingRanks) {
        this.ReadingRanks = ReadingRanks;
    }

    /**
     * Declared static, so it can be created without a StudyOrderBean instance. Its fields match
     * ReadingRanksBean exactly, but the two types are unrelated, so one cannot be passed where the
     * other is expected without copying each field.
     */
    public static class MyRankBean {

        private String Id;
        private String Name;
        private String ImgUrl;
        private String OrgName;
        private String PosName;
        /**
         * ClassCount, ReadingCount, ReadingTime and Rank are ints that default to 0 when never
         * set, so a 0 here cannot be told apart from a missing value.
         */
        private int ClassCount;
        private int ReadingCount;
        private int ReadingTime;
        private int Rank;
        private String TenantId;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String ImgUrl) {
            this.ImgUrl = ImgUrl;
        }

        public String getOrgName() {
            return OrgName;
        }

        public void setOrgName(String OrgName) {
            this.OrgName = OrgName;
        }

        public String getPosName() {
            return PosName;
        }

        public void setPosName(String PosName) {
            this.PosName = PosName;
        }

        public int getClassCount() {
            return ClassCount;
        }

        public void setClassCount(int ClassCount) {
            this.ClassCount = ClassCount;
        }

        public int getReadingCount() {
            return ReadingCount;
        }

        public void setReadingCount(int ReadingCount) {
            this.ReadingCount = ReadingCount;
        }

        public int getReadingTime() {
            return ReadingTime;
        }

        public void setReadingTime(int ReadingTime) {
            this.ReadingTime = ReadingTime;
        }

        public int getRank() {
            return Rank;
        }

        public void setRank(int Rank) {
            this.Rank = Rank;
        }

        public String getTenantId() {
            return TenantId;
        }

        public void setTenantId(String TenantId) {
            this.TenantId = TenantId;
        }
    }

    /**
     * Element type of ReadingRanks; each row carries its own Rank, and the list keeps whatever
     * order the setter was given, regardless of those Rank values.
     */
    public static class ReadingRanksBean {

        private String Id;
        private String Name;
        private String ImgUrl;
        private String OrgName;
        private String PosName;
        private int ClassCount;
        private int ReadingCount;
        private int ReadingTime;
        private int Rank;
        /**
         * TenantId is stored per row, so rows in one list may carry different tenant values;
         * nothing here compares them.
         */
        private String TenantId;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String ImgUrl) {
            this.ImgUrl = ImgUrl;
        }

        public String getOrgName() {
            return OrgName;
        }

        public void setOrgName(String OrgName) {
            this.OrgName = OrgName;
        }

        public String getPosName() {
            return PosName;
        }

        public void setPosName(String PosName) {
            this.PosName = PosName;
        }

        public int getClassCount() {
            return ClassCount;
        }

        public void setClassCount(int ClassCount) {
            this.ClassCount = ClassCount;
        }

        public int getReadingCount() {
            return ReadingCount;
        }

        public void setReadingCount(int ReadingCount) {
            this.ReadingCount = ReadingCount;
        }

        public int getReadingTime() {
            return ReadingTime;
        }

        public void setReadingTime(int ReadingTime) {
            this.ReadingTime = ReadingTime;
        }

        public int getRank() {
            return Rank;
        }

        public void setRank(int Rank) {
            this.Rank = Rank;
        }

        public String getTenantId() {
            return TenantId;
        }

        public void setTenantId(String TenantId) {
            this.TenantId = TenantId;
        }
    }
}
