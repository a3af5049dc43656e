package com.tormerex.cloud.bean.training;

import java.util.ArrayList;

/** 成长记录 */
public class Growth {
    /** 从业天数 */
    public int EntryDays;
    /** 接受任务数 */
    public int TakeCount;
    /** 任务通过数 */
    public int PassCount;
    /** 任务列表 */
    public ArrayList<Item> Tasks;

    /**
     * This Item is Growth's own nested type, not com.tormerex.cloud.bean.Item.
     */
    public static class Item {
        public String Id;
        public String Name;
        public String CreateTime;
        public String PassDesc;
        public int DescType;
    }

}
