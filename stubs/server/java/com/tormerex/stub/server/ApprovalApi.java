// A stand-in for the app's business server: approvals (the approval home's counts and templates).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mApproval/GetApprovalIndexInfo. Tables: "approvalTemplateClasses" {ClassId, ClassName, defaultSort,
 * TenantId}; "approvalTemplates" {Id, Code, Name, ClassId, ClassName, iconUrl, Desc, Type, DefaultSort,
 * IsUsed, NewTime, TenantId}; "approvals" {Id, TemplateId, CreatorId, Status (0 waiting, 1 passed,
 * 2 rejected), ApproverIds (who must still approve), ApprovedBy, CopyTo, CreateTime}.
 */
public final class ApprovalApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mApproval/GetApprovalIndexInfo", this::indexInfo);
    }

    /**
     * The home (ApprovalMainBean): the used templates and classes of the user's tenant, and the counts
     * of approvals waiting for the user, approved by the user, copied to the user and created by the user.
     */
    private Object indexInfo(Call c) {
        String me = c.user.getString("Id");
        String tenant = c.user.getString("TenantId");
        List<JSONObject> templates = new ArrayList<>();
        for (JSONObject template : c.state.where("approvalTemplates", "TenantId", tenant)) {
            if (template.getBooleanValue("IsUsed")) {
                templates.add(StartApi.copy(template, "Id", "Code", "Name", "ClassId", "ClassName", "iconUrl", "Desc",
                        "Type", "DefaultSort", "IsUsed", "NewTime"));
            }
        }
        JSONArray classes = new JSONArray();
        for (JSONObject cls : c.state.where("approvalTemplateClasses", "TenantId", tenant)) {
            classes.add(StartApi.copy(cls, "ClassId", "ClassName", "defaultSort"));
        }
        int waiting = 0, approved = 0, copied = 0, mine = 0;
        for (JSONObject approval : c.state.table("approvals")) {
            waiting += approval.getIntValue("Status") == 0 && approval.getJSONArray("ApproverIds").contains(me) ? 1 : 0;
            approved += approval.getJSONArray("ApprovedBy").contains(me) ? 1 : 0;
            copied += approval.getJSONArray("CopyTo").contains(me) ? 1 : 0;
            mine += me.equals(approval.getString("CreatorId")) ? 1 : 0;
        }
        JSONObject result = new JSONObject();
        result.put("Templates", templates);
        result.put("TemplateClass", classes);
        result.put("NoteUrl", "");
        result.put("UnApprovalCount", waiting);
        result.put("ApprovaledCount", approved);
        result.put("CopyApprovalCount", copied);
        result.put("MyApprovalCount", mine);
        return result;
    }
}
