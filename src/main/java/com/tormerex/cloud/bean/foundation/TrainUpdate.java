package com.tormerex.cloud.bean.foundation;

import java.util.List;

public class TrainUpdate {

    /**
     * data : ["11","12"]
     * dType : 1
     */

    /**
     *
     *修改类型：
     * 1 学员 2 教师 3 课件 4 范围
     */
    public int dType;
    /**
     * The entries are strings even when they look numeric, as in the sample.
     */
    public List<String> data;
}
