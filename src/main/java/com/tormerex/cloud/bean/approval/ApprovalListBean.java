/*
 * One row of an approval list, with applicant, next handler and unread-count data; equality rests
 * on Id alone.
 */
package com.tormerex.cloud.bean.approval;

public class ApprovalListBean {
    public String Name;
    public String Id;
    public String CreateTime;
    public int Statu;
    public int MyOperateState;
    public int MyMarkState;
    public String NextUserName;
    public String NextUserId;
    public String NextUserPhone;
    public String UserName;
    public String UserId;
    public String UserIcon;
    public String UserOrganization;
    public String UserPosition;
    public String UserTenant;
    public int LocalType;
    public String iconUrl;
    public int UnReadCount;

    @Override
    public boolean equals(Object o) {
        // Compares Id alone; a bean whose Id is null equals no object, not even itself.
        if (o == null || !(o instanceof ApprovalListBean)) return false;
        ApprovalListBean bean = (ApprovalListBean) o;
        return Id != null && Id.equals(bean.Id);
    }
}
