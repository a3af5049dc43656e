/*
 * Plain data holder: training and task names, content text and creation time.
 */
package com.tormerex.cloud.bean.training;

public class Advice {
    public String TrainingName;
    public String TaskName;
    public String Content;
    public String CreateTime;
}
