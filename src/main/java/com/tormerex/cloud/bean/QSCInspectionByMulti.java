/*
 * Holder for creating inspection tasks from a template: IsFree marks plan or free allocation, the
 * field comments pair PlanUser with plan allocation and Tenants with free allocation, and UserItem
 * holds that user's id, name and head image.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 根据模板去创建巡检任务实体
 */

public class QSCInspectionByMulti implements Serializable {

    /**
     * 巡检人对象，PlanType=2：计划分配
     */
    public UserItem PlanUser;

    /**
     * PlanType = 1：自由分配 门店数量
     */
    public ArrayList<QSCInspectionStore> Tenants;

    /**
     * 模板Id
     */
    public String TemplateId;

    /**
     *  是否自由分配：0：是计划分配； 1 : 自由分配
     */
    public int IsFree;


    /**
     * 用户信息
     */
    public static class UserItem implements Serializable {
        public String Id;//巡检人ID

        public String Name;//巡检人名称

        public String UserHead;//巡检人头像

    }
}
