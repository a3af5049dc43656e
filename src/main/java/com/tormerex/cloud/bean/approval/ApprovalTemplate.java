/*
 * Defines an approval template, identified by Id, Name and Code, with its form items, flow nodes
 * and copy recipients.
 */
package com.tormerex.cloud.bean.approval;

import com.tormerex.cloud.bean.personnel.EditableItem;

import java.io.Serializable;
import java.util.List;

public class ApprovalTemplate implements Serializable {
    public String Id;
    public String Name;
    public String Code;
    public String Desc;
    public List<EditableItem> Items;
    public List<ApprovalNode> Nodes;
    public List<CopyPerson> CopyUsers;
}
