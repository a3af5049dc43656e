/*
 * Basic profile of one user: identity, organization, status, dates and contact fields. Several
 * coded values are paired with a display string: UserStatus/UserStatusName, UserType/UserTypeStr,
 * Gender/GenderStr and UserCategory/UserCategoryName. Roles uses the shared Item bean from the
 * parent package, not a personnel type.
 */
package com.tormerex.cloud.bean.personnel;

import com.tormerex.cloud.bean.Item;

import java.io.Serializable;
import java.util.List;

public class UserBaseInfo implements Serializable {
	  /** 是否农历出生 */
    public boolean Islunarorsolar;
    public String UserId;
    public String TenantId;
    public String UserName;
    public String Position ;
    public String PositionId;
    public String OrgName ;
    public String Department ;
    public String DepartmentId ;
    public String PhotoAddress ;
    public int UserStatus ;
    public String UserStatusName ;
    public int UserType ;
    public String UserTypeStr ;
    public int EntryLength ;
    public String EntryDay ;// 入职时间 yyyy-MM-dd
    public String Birthday ;// 出生年月 yyyy-MM-dd
    public boolean Gender ;
    public String GenderStr ;
    public String Email ;
    public String Mobile ;
    /** 是否冻结 */
    public boolean IsFreeze ;
    /** 合同到期时间 */
    public String ContractEndDay ;
    /** 冻结-员工编码属性 */
    public int UserCategory ;
    public String UserCategoryName ;
    /** 冻结-健康证到期日 */
    public String HealthDay ;
    public List<Item> Roles ;
    /**
     * Kept as a String, unlike the boolean flags IsFreeze and Gender.
     */
    public String Editable;
}
