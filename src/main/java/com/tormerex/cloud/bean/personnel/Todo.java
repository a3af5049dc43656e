/*
 * One pending personnel action row for an employee, carrying identity, position and organization
 * ids, effective dates and before/after organization names.
 */
package com.tormerex.cloud.bean.personnel;

import java.io.Serializable;

public class Todo implements Serializable {

	public String Id;
    public String UserId;
    public String Name;
    public String Position;
    public String PositionId;
    public String OrgName;
    public String OrgId;
    public String PhotoAddress;
    public int Status;//调动、转正中为4代表执行中,5代表已完成
    public int RelationType;
    public String TenantId;
    public String TenantName;
    public String LeavingReason;
    /**
     * EntryTime and TakeEffectDate are kept as raw strings, and no date parsing happens in this
     * class.
     */
    public String EntryTime;
    public String TakeEffectDate;
    public String ApproveId;//转正中此字段有值代表员工转正申请中，待审核; 离职中此字段有值代表离职待审核  离职审核驳回时，需要将此值置空，避免重复审核
    public String BeforOrgName;
    public String AfterOrgName;
    public String AbnormalInfo;//手动异动描述
    public boolean Integral;//联动积分
    public boolean AwardRecord;// 联动奖惩
}
