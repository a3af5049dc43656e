/*
 * Base ranking entry: SUser plus department, position and an Index rank.
 */
package com.tormerex.cloud.bean.training;

import com.tormerex.cloud.bean.SUser;

public class OrderUser extends SUser {
    /** 部门 */
    public String Department;
    /** 岗位 */
    public String Position;
    /** 排名，为  0  时，为尚未排序 */
    public int Index;
}
