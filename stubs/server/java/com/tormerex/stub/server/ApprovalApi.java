// A stand-in for the app's business server: approvals (templates, the flow of each approval, its lists).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.eval.expr.ExpressionEvaluator;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * mApproval/*. Tables: "approvalTemplateClasses" {ClassId, ClassName, defaultSort, TenantId};
 * "approvalTemplates" {Id, Code, Name, ClassId, ClassName, iconUrl, Desc, Type, DefaultSort, IsUsed, NewTime,
 * TenantId, Items (form fields; the leave form's 请假类型 and 请假时长), Nodes (flow: NodeId, NodeIndex, NodeName, UserIds or
 * RoleIds (NodeType 2), NodeType 3 a countersign that all its UserIds approve,
 * AdditionsApprover (1: its approver may add approvers), Branchs to the next node when
 * the Expression over the ExpressionParams fields holds)}; "approvals" {Id, TemplateId, Name, CompanyId, CreatorId,
 * Status (1 waiting, 2 passed, 3 rejected, 4 withdrawn), Flow [{NodeId, NodeName, UserId}], Step (the node
 * waiting), Fields [{requestItemId, value}], ApproverIds (who must approve now), ApprovedBy, CopyTo, Replies
 * [{UserId, Type (1 agree, 2/3 reject, 4 withdraw, 9 comment), Content, Time, Images, FileIds}], MarkedBy, DeletedBy, CreateTime};
 * an entry approval's "Hire" holds the hire's parameters, carried out when it passes (PersonnelApi), as a 补卡's
 * 补卡日期 and 补卡卡次 become its creator's punch (AttendanceApi); "Images" the
 * pictures sent with it (Image: Url, MinUrl) and "FileIds" the cloud disk files attached. The leave types and their
 * balances are PersonnelApi's. Templates and classes kept under a tenant serve the whole company of that tenant (its stores too).
 */
public final class ApprovalApi implements Api {

    private static final String EXIT = "ffffffff-ffff-ffff-ffff-ffffffffffff";

    @Override
    public void register(Routes routes) {
        routes.user("mApproval/GetApprovalIndexInfo", this::indexInfo);
        routes.user("mApproval/GetMyApprovalList", this::templates);
        routes.user("mApproval/UseSystemTemplate", c -> use(c, true));
        routes.user("mApproval/UnUseSystemTemplate", c -> use(c, false));
        routes.user("mApproval/GetApprovalTemplateDetail", this::templateDetail);
        routes.user("mApproval/CreateApproval", this::create);
        routes.user("mApproval/GetApprovalList", this::list);
        routes.user("mApproval/GetApprovalDetail", this::detail);
        routes.user("mApproval/DoApproval", this::doApproval);
        routes.user("mApproval/AddCopyUser", this::addCopyUser);
        routes.user("mApproval/DelApprovalRequest", this::delete);
        routes.user("mApproval/EditApprovalMark", this::mark);
        routes.user("mApproval/CreateApprovalPdf", this::pdf);
        routes.user("mApproval/GetLeaveLeftInfos", this::leaveLeft);
        routes.user("Character/GetUserByRole", this::roleMembers);
        routes.user("mApproval/GetApprovalHistory", this::history);
        routes.user("mApproval/GetNodeRoleAndUserByNodeId", this::nodeMembers);
    }

    /** The approvals' introduction page, when the object store holds it. */
    private static final String NOTE = "help/approval.html";

    /**
     * The home (ApprovalMainBean): the used templates and classes of the user's company, the counts
     * of approvals waiting for the user, approved by the user, copied to the user and created by the user,
     * and the introduction's address (NoteUrl).
     */
    private Object indexInfo(Call c) {
        String me = c.user.getString("Id");
        List<JSONObject> templates = new ArrayList<>();
        for (JSONObject template : ofCompany(c, "approvalTemplates")) {
            if (template.getBooleanValue("IsUsed")) {
                templates.add(intro(template));
            }
        }
        JSONArray classes = new JSONArray();
        for (JSONObject cls : ofCompany(c, "approvalTemplateClasses")) {
            classes.add(StartApi.copy(cls, "ClassId", "ClassName", "defaultSort"));
        }
        int waiting = 0, approved = 0, copied = 0, mine = 0;
        for (JSONObject approval : c.state.table("approvals")) {
            waiting += approval.getIntValue("Status") == 1 && approval.getJSONArray("ApproverIds").contains(me) ? 1 : 0;
            approved += approval.getJSONArray("ApprovedBy").contains(me) ? 1 : 0;
            copied += approval.getJSONArray("CopyTo").contains(me) ? 1 : 0;
            mine += me.equals(approval.getString("CreatorId")) ? 1 : 0;
        }
        JSONObject result = new JSONObject();
        result.put("Templates", templates);
        result.put("TemplateClass", classes);
        result.put("NoteUrl", c.state.oss.get("example-bucket", NOTE) == null ? "" : c.url("/example-bucket/" + NOTE));
        result.put("UnApprovalCount", waiting);
        result.put("ApprovaledCount", approved);
        result.put("CopyApprovalCount", copied);
        result.put("MyApprovalCount", mine);
        return result;
    }

    private static JSONObject intro(JSONObject template) {
        return StartApi.copy(template, "Id", "Code", "Name", "ClassId", "ClassName", "iconUrl", "Desc",
                "Type", "DefaultSort", "IsUsed", "NewTime");
    }

    /** The rows of the table kept under a tenant of the user's company. */
    static List<JSONObject> ofCompany(Call c, String table) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.table(table)) {
            JSONObject tenant = c.state.tenant(row.getString("TenantId"));
            if (tenant != null && c.company() != null && State.sameValue(tenant.getString("CompanyId"), c.company().getString("Id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Every template of the user's company, used or not (ApprovalTemplateIntro). */
    private Object templates(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject template : ofCompany(c, "approvalTemplates")) {
            list.add(intro(template));
        }
        return list;
    }

    private Object use(Call c, boolean used) {
        template(c, c.required("templateId")).put("IsUsed", used);
        return "操作成功";
    }

    private static JSONObject template(Call c, String id) {
        JSONObject template = c.state.find("approvalTemplates", "Id", id);
        if (template == null || !ofCompany(c, "approvalTemplates").contains(template)) {
            throw Call.fail("审批模板不存在");
        }
        return template;
    }

    /** ApprovalTemplate: its fields and its flow, each node with its approvers as ApprovalUser. */
    private Object templateDetail(Call c) {
        JSONObject template = template(c, c.required("templateId"));
        JSONObject result = StartApi.copy(template, "Id", "Name", "Code", "Desc", "Items");
        JSONArray nodes = new JSONArray();
        for (JSONObject node : nodes(template)) {
            nodes.add(withMembers(c, node, StartApi.copy(node, "NodeId", "NodeIndex", "NodeType", "NodeName", "Branchs")));
        }
        result.put("Nodes", nodes);
        result.put("CopyUsers", new JSONArray());
        return result;
    }

    private static List<JSONObject> nodes(JSONObject template) {
        JSONArray nodes = template.getJSONArray("Nodes");
        return nodes == null ? new ArrayList<>() : nodes.toJavaList(JSONObject.class);
    }

    /** The node as ApprovalNode with its Users (ApprovalUser) and Roles (ApprovalRole, Empty 1 when it has no member). */
    private static JSONObject withMembers(Call c, JSONObject node, JSONObject shown) {
        JSONArray users = new JSONArray();
        for (Object id : userIds(node)) {
            users.add(user(c, id.toString()));
        }
        shown.put("Users", users);
        JSONArray roles = new JSONArray();
        for (Object id : roleIds(node)) {
            JSONObject role = StartApi.copy(c.state.find("roles", "Id", id), "Id", "Name");
            role.put("Empty", members(c, c.user, role.getString("Id")).isEmpty() ? 1 : 0);
            roles.add(role);
        }
        shown.put("Roles", roles);
        return shown;
    }

    /** The users and roles of the node nodeId of the approval requestId's template (a countersign node's members). */
    private Object nodeMembers(Call c) {
        JSONObject a = approval(c, c.required("requestId"));
        for (JSONObject node : nodes(c.state.find("approvalTemplates", "Id", a.getString("TemplateId")))) {
            if (c.required("nodeId").equals(node.getString("NodeId"))) {
                return withMembers(c, node, StartApi.copy(node, "NodeId", "NodeIndex", "NodeType", "NodeName"));
            }
        }
        throw Call.fail("审批节点不存在");
    }

    /** Who must approve a flow step: all the UserIds of a countersign step (NodeType 3), else its UserId. */
    private static List<Object> approvers(JSONObject step) {
        return step.containsKey("UserIds") ? step.getJSONArray("UserIds") : List.<Object>of(step.getString("UserId"));
    }

    private static JSONArray userIds(JSONObject node) {
        return node.containsKey("UserIds") ? node.getJSONArray("UserIds") : new JSONArray();
    }

    /** A role node's roles ("RoleIds"): its approver is the role's first member in the creator's company. */
    private static JSONArray roleIds(JSONObject node) {
        return node.containsKey("RoleIds") ? node.getJSONArray("RoleIds") : new JSONArray();
    }

    /** The active users of the role in the company of this user. */
    private static List<JSONObject> members(Call c, JSONObject of, String roleId) {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.state.companyOf(of))) {
            if (State.isActive(user) && State.sameValue(user.getString("RoleId"), roleId)) {
                members.add(user);
            }
        }
        return members;
    }

    /** RoleMember rows of the roles in "roleIds" (a JSON list), in the company of "targetUserId" (else the caller's). */
    private Object roleMembers(Call c) {
        JSONObject target = c.param("targetUserId").isEmpty() ? null : c.state.user(c.param("targetUserId"));
        JSONArray list = new JSONArray();
        for (Object role : JSON.parseArray(c.required("roleIds"))) {
            for (JSONObject user : members(c, target == null ? c.user : target, String.valueOf(role))) {
                JSONObject member = user(c, user.getString("Id"));
                member.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
                member.put("PositonName", c.state.nameOf("positions", user.getString("PositionId")));
                list.add(member);
            }
        }
        return list;
    }

    /** ApprovalUser / CopyPerson of a user id. */
    private static JSONObject user(Call c, String id) {
        JSONObject user = c.state.user(id);
        JSONObject shown = new JSONObject();
        shown.put("UserId", id);
        shown.put("UserName", user == null ? "" : user.getString("UserName"));
        shown.put("Moblie", user == null ? "" : user.getString("LoginName"));
        shown.put("HeadAddr", "");
        return shown;
    }

    /**
     * Stores the approval. A template with a flow takes the path whose branch conditions the fields meet
     * ("{0}>1000" over the field ExpressionParams names); one without takes the approver the user chose.
     */
    Object create(Call c) {
        JSONObject template = template(c, c.required("templateId"));
        JSONArray fields = JSON.parseArray(c.param("content").isEmpty() ? "[]" : c.param("content"));
        JSONArray flow = new JSONArray();
        List<JSONObject> nodes = nodes(template);
        if (nodes.isEmpty()) {
            JSONObject step = new JSONObject();
            step.put("NodeId", "");
            step.put("NodeName", "审批人");
            step.put("UserId", c.required("nextUserId"));
            flow.add(step);
        } else {
            JSONObject node = nodes.get(0);
            while (node != null) {
                if (node.getIntValue("NodeType") == 3) {
                    JSONObject step = StartApi.copy(node, "NodeId", "NodeName", "NodeType");
                    step.put("UserIds", userIds(node));
                    flow.add(step);
                    node = next(node, nodes, fields);
                    continue;
                }
                List<Object> ids = new ArrayList<>(userIds(node));
                for (Object role : roleIds(node)) {
                    List<JSONObject> members = members(c, c.user, role.toString());
                    if (!members.isEmpty()) {
                        ids.add(members.get(0).getString("Id"));
                    }
                }
                for (Object id : ids) {
                    JSONObject step = StartApi.copy(node, "NodeId", "NodeName", "AdditionsApprover");
                    step.put("UserId", id);
                    flow.add(step);
                }
                node = next(node, nodes, fields);
            }
        }
        JSONObject approval = new JSONObject();
        approval.put("TemplateId", template.getString("Id"));
        approval.put("Name", c.user.getString("UserName") + "的" + template.getString("Name"));
        approval.put("Title", approval.getString("Name"));
        approval.put("CompanyId", c.company() == null ? "" : c.company().getString("Id"));
        approval.put("CreatorId", c.user.getString("Id"));
        approval.put("Status", 1);
        approval.put("Step", 0);
        approval.put("Flow", flow);
        approval.put("Fields", fields);
        JSONArray approvers = new JSONArray();
        approvers.addAll(approvers(flow.getJSONObject(0)));
        approval.put("ApproverIds", approvers);
        approval.put("ApprovedBy", new JSONArray());
        approval.put("CopyTo", JSON.parseArray(c.param("copyUserIds").isEmpty() ? "[]" : c.param("copyUserIds")));
        approval.put("Images", JSON.parseArray(c.param("imageAttachmentFiles").isEmpty() ? "[]" : c.param("imageAttachmentFiles")));
        approval.put("FileIds", JSON.parseArray(c.param("attachmentFileIds").isEmpty() ? "[]" : c.param("attachmentFileIds")));
        approval.put("Replies", new JSONArray());
        approval.put("MarkedBy", new JSONArray());
        approval.put("DeletedBy", new JSONArray());
        approval.put("CreateTime", State.now());
        c.state.insert("approvals", approval);
        Notices.push(c.state, approvers, "P100270000", 1, approval.getString("Id"), approval.getString("Name") + "待您审批");
        Notices.push(c.state, approval.getJSONArray("CopyTo"), "P100270000", 4, approval.getString("Id"), approval.getString("Name") + "抄送给您");
        return approval.getString("Id");
    }

    /** The node the first branch whose condition holds leads to; null at the flow's end. */
    private static JSONObject next(JSONObject node, List<JSONObject> nodes, JSONArray fields) {
        for (Object o : node.getJSONArray("Branchs")) {
            JSONObject branch = (JSONObject) o;
            if (holds(branch, fields)) {
                String next = branch.getString("NextNodeId");
                for (JSONObject candidate : nodes) {
                    if (!EXIT.equals(next) && next.equals(candidate.getString("NodeId"))) {
                        return candidate;
                    }
                }
                return null;
            }
        }
        return null;
    }

    private static boolean holds(JSONObject branch, JSONArray fields) {
        String params = branch.getString("ExpressionParams");
        if (params == null || params.isEmpty()) {
            return true;
        }
        String expression = branch.getString("Expression");
        String[] names = params.split(",");
        for (int i = 0; i < names.length; i++) {
            String value = null;
            for (Object f : fields) {
                if (names[i].equalsIgnoreCase(((JSONObject) f).getString("requestItemId"))) {
                    value = ((JSONObject) f).getString("value");
                }
            }
            if (value == null || value.isEmpty()) {
                return false;
            }
            expression = expression.replace("{" + i + "}", value);
        }
        try {
            return Boolean.TRUE.equals(ExpressionEvaluator.evaluate(expression));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean has(JSONObject approval, String list, String userId) {
        for (Object id : approval.getJSONArray(list)) {
            if (State.sameValue(id, userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ApprovalListBean rows. type 1: waiting for the user; 2: the user acted on; 0: both; 3: the user's own;
     * 4: copied to the user. "keywords" filters on the name and the fields, "classId" on the template's class.
     */
    private Object list(Call c) {
        String me = c.user.getString("Id");
        String type = c.param("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : c.state.table("approvals")) {
            boolean waiting = a.getIntValue("Status") == 1 && has(a, "ApproverIds", me);
            boolean acted = has(a, "ApprovedBy", me);
            boolean in = "1".equals(type) ? waiting : "2".equals(type) ? acted : "3".equals(type)
                    ? State.sameValue(a.getString("CreatorId"), me) : "4".equals(type) ? has(a, "CopyTo", me) : waiting || acted;
            JSONObject template = c.state.find("approvalTemplates", "Id", a.getString("TemplateId"));
            String text = a.getString("Name") + a.getJSONArray("Fields");
            if (in && !has(a, "DeletedBy", me) && text.contains(c.param("keywords"))
                    && (c.param("classId").isEmpty() || c.param("classId").equals(template.getString("ClassId")))) {
                rows.add(row(c, a, template, me));
            }
        }
        rows.sort((x, y) -> y.getString("CreateTime").compareTo(x.getString("CreateTime")));
        return c.page(rows);
    }

    private static JSONObject row(Call c, JSONObject a, JSONObject template, String me) {
        JSONObject creator = c.state.user(a.getString("CreatorId"));
        JSONObject row = StartApi.copy(a, "Id", "Name", "CreateTime");
        row.put("Statu", a.getIntValue("Status"));
        row.put("iconUrl", template.getString("iconUrl"));
        row.put("UserId", creator.getString("Id"));
        row.put("UserName", creator.getString("UserName"));
        row.put("UserOrganization", c.state.nameOf("orgs", creator.getString("OrgId")));
        row.put("UserPosition", c.state.nameOf("positions", creator.getString("PositionId")));
        row.put("MyMarkState", has(a, "MarkedBy", me) ? 1 : 0);
        int operate = -1;
        for (Object r : a.getJSONArray("Replies")) {
            JSONObject reply = (JSONObject) r;
            if (State.sameValue(reply.getString("UserId"), me) && reply.getIntValue("Type") != 9) {
                operate = reply.getIntValue("Type") == 1 ? 1 : 0;
            }
        }
        row.put("MyOperateState", operate);
        if (a.getIntValue("Status") == 1) {
            JSONObject next = c.state.user(a.getJSONArray("ApproverIds").getString(0));
            row.put("NextUserId", next.getString("Id"));
            row.put("NextUserName", next.getString("UserName"));
            row.put("NextUserPhone", next.getString("LoginName"));
        }
        return row;
    }

    private static JSONObject approval(Call c, String id) {
        JSONObject approval = c.state.find("approvals", "Id", id);
        if (approval == null) {
            throw Call.fail("该审批不存在");
        }
        return approval;
    }

    /**
     * ApprovalDetailBean: the template's fields with the values given, and the flow as replies: the
     * submission, each node (named by its approver) done (Statu 1), waiting (0, Operate for its approver) or not reached (-1), and
     * each comment.
     */
    private Object detail(Call c) {
        JSONObject a = approval(c, c.required("approvalId"));
        JSONObject template = c.state.find("approvalTemplates", "Id", a.getString("TemplateId"));
        JSONObject creator = c.state.user(a.getString("CreatorId"));
        String me = c.user.getString("Id");
        JSONObject result = StartApi.copy(a, "Id", "Name", "TemplateId", "CreateTime");
        result.put("Code", template.getString("Code"));
        result.put("HasWorkFlow", !nodes(template).isEmpty());
        result.put("State", a.getIntValue("Status"));
        result.put("UserId", creator.getString("Id"));
        result.put("UserName", creator.getString("UserName"));
        result.put("OrgName", c.state.nameOf("orgs", creator.getString("OrgId")));
        result.put("PositionName", c.state.nameOf("positions", creator.getString("PositionId")));
        result.put("Items", items(template, a));
        JSONArray copies = new JSONArray();
        for (Object id : a.getJSONArray("CopyTo")) {
            copies.add(user(c, id.toString()));
        }
        result.put("CopyUsers", copies);
        JSONArray replies = new JSONArray();
        replies.add(reply(c, null, 1, a.getString("CreatorId"), 0, "", a.getString("CreateTime"), 0));
        List<JSONObject> done = new ArrayList<>();
        for (Object r : a.getJSONArray("Replies")) {
            done.add((JSONObject) r);
        }
        JSONArray flow = a.getJSONArray("Flow");
        for (int i = 0; i < flow.size(); i++) {
            JSONObject step = flow.getJSONObject(i);
            if (step.containsKey("UserIds")) {
                replies.add(countersign(c, a, step, i, done));
                continue;
            }
            JSONObject acted = null;
            for (JSONObject r : done) {
                if (acted == null && r.getIntValue("Type") != 9 && State.sameValue(r.getString("UserId"), step.getString("UserId"))) {
                    acted = r;
                }
            }
            if (acted != null) {
                done.remove(acted);
                replies.add(replied(c, acted));
            } else {
                boolean waiting = a.getIntValue("Status") == 1 && i == a.getIntValue("Step");
                JSONObject reply = reply(c, null, waiting ? 0 : -1, step.getString("UserId"), 1, "", "",
                        waiting && State.sameValue(step.getString("UserId"), me) ? 1 : 0);
                reply.put("Back", i > 0 ? 1 : 0);
                reply.put("AdditionsApprover", step.getIntValue("AdditionsApprover"));
                replies.add(reply);
            }
        }
        for (JSONObject r : done) {
            replies.add(replied(c, r));
        }
        for (int i = 0; i < replies.size(); i++) {
            replies.getJSONObject(i).put("Order", i);
        }
        result.put("Replys", replies);
        result.put("Images", pictures(c, a.getJSONArray("Images")));
        result.put("Files", CloudDiskApi.files(c, a.getJSONArray("FileIds")));
        return result;
    }

    /** The sent images (Image: Url, MinUrl) as Pictures at full addresses; null: none. */
    private static JSONArray pictures(Call c, JSONArray sent) {
        JSONArray images = new JSONArray();
        for (Object o : sent == null ? new JSONArray() : sent) {
            images.add(FeedApi.addressed(c, FeedApi.picture("approval", (JSONObject) o)));
        }
        return images;
    }

    /** A done reply r (agree, reject, withdraw, comment) as shown, with the pictures and cloud disk files sent with it. */
    private static JSONObject replied(Call c, JSONObject r) {
        JSONObject shown = reply(c, null, 1, r.getString("UserId"), r.getIntValue("Type"), r.getString("Content"), r.getString("Time"), 0);
        shown.getJSONArray("Items").getJSONObject(0).put("Images", pictures(c, r.getJSONArray("Images")));
        shown.getJSONArray("Items").getJSONObject(0).put("Files", CloudDiskApi.files(c, r.getJSONArray("FileIds")));
        return shown;
    }

    /**
     * A countersign step as a group reply (ReplyType 3, NodeOrRoleId its NodeId): the items of those of its users
     * who acted (taken from done), waiting (Statu 0, Operate for an approver still due) or not reached (-1) or done (1).
     */
    private static JSONObject countersign(Call c, JSONObject a, JSONObject step, int index, List<JSONObject> done) {
        JSONArray items = new JSONArray();
        for (Object id : step.getJSONArray("UserIds")) {
            for (JSONObject r : new ArrayList<>(done)) {
                if (r.getIntValue("Type") != 9 && State.sameValue(r.getString("UserId"), id) && done.remove(r)) {
                    items.add(replied(c, r).getJSONArray("Items").getJSONObject(0));
                    break;
                }
            }
        }
        boolean waiting = a.getIntValue("Status") == 1 && index == a.getIntValue("Step");
        JSONObject group = new JSONObject();
        group.put("NodeOrRoleName", step.getString("NodeName"));
        group.put("NodeOrRoleId", step.getString("NodeId"));
        group.put("ReplyType", 3);
        group.put("Statu", waiting ? 0 : items.isEmpty() ? -1 : 1);
        group.put("Time", "");
        group.put("Operate", waiting && has(a, "ApproverIds", c.user.getString("Id")) ? 1 : 0);
        group.put("Back", index > 0 ? 1 : 0);
        group.put("Items", items);
        return group;
    }

    /** The template's fields with the values the approval gave them. */
    private static JSONArray items(JSONObject template, JSONObject a) {
        JSONArray items = new JSONArray();
        for (Object o : template.getJSONArray("Items")) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            for (Object f : a.getJSONArray("Fields")) {
                if (item.getString("ItemId").equals(((JSONObject) f).getString("requestItemId"))) {
                    item.put("Value", ((JSONObject) f).getString("value"));
                }
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The approvals "targetUserId" sent from "templateId" (ApprovalDetailBean: Id, Name, CreateTime, State, Items),
     * newest first, "rows" of them older than "DateTime" when it is given.
     */
    private Object history(Call c) {
        JSONObject template = template(c, c.required("templateId"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : c.state.where("approvals", "TemplateId", template.getString("Id"))) {
            if (State.sameValue(a.getString("CreatorId"), c.required("targetUserId"))
                    && (c.param("DateTime").isEmpty() || a.getString("CreateTime").compareTo(c.param("DateTime")) < 0)) {
                JSONObject row = StartApi.copy(a, "Id", "Name", "CreateTime");
                row.put("State", a.getIntValue("Status"));
                row.put("Items", items(template, a));
                rows.add(row);
            }
        }
        rows.sort((x, y) -> y.getString("CreateTime").compareTo(x.getString("CreateTime")));
        int size = c.intParam("rows", 0);
        return size > 0 && rows.size() > size ? new ArrayList<>(rows.subList(0, size)) : rows;
    }

    private static JSONObject reply(Call c, String node, int statu, String userId, int type, String content, String time, int operate) {
        JSONObject user = c.state.user(userId);
        JSONObject item = new JSONObject();
        item.put("UserId", userId);
        item.put("UserName", user.getString("UserName"));
        item.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
        item.put("Type", type);
        item.put("Content", content);
        item.put("ReplyTime", time);
        JSONObject reply = new JSONObject();
        reply.put("NodeOrRoleName", node == null ? user.getString("UserName") : node);
        reply.put("NodeOrRoleId", State.newId());
        reply.put("ReplyType", 1);
        reply.put("Statu", statu);
        reply.put("Time", time);
        reply.put("Operate", operate);
        JSONArray items = new JSONArray();
        items.add(item);
        reply.put("Items", items);
        return reply;
    }

    /**
     * type 1 agrees (with "extraApprovers", added as the nodes next): the flow moves to its next node, or the
     * approval passes after the last; 2 sends it back to
     * the node before (at the first it ends rejected); 3 rejects (it ends); 4 withdraws (the creator); 9 comments. Only the approver waiting may agree or reject.
     */
    private Object doApproval(Call c) {
        c.once();
        JSONObject a = approval(c, c.required("approvalId"));
        String me = c.user.getString("Id");
        int type = c.intParam("type", 0);
        if (type != 9 && a.getIntValue("Status") != 1) {
            throw Call.fail("该审批已结束");
        }
        if ((type == 1 || type == 2 || type == 3) && !has(a, "ApproverIds", me)) {
            throw Call.fail("您不是当前审批人");
        }
        if (type == 4 && !State.sameValue(a.getString("CreatorId"), me)) {
            throw Call.fail("只有发起人可以撤回");
        }
        JSONObject reply = new JSONObject();
        reply.put("UserId", me);
        reply.put("Type", type);
        reply.put("Content", c.param("content"));
        reply.put("Time", State.now());
        reply.put("Images", JSON.parseArray(c.param("imageAttachmentFiles").isEmpty() ? "[]" : c.param("imageAttachmentFiles")));
        reply.put("FileIds", JSON.parseArray(c.param("attachmentFileIds").isEmpty() ? "[]" : c.param("attachmentFileIds")));
        a.getJSONArray("Replies").add(reply);
        if (type == 9) {
            return "评论成功";
        }
        if (type != 4) {
            a.getJSONArray("ApprovedBy").add(me);
        }
        if (type == 1 && a.getJSONArray("ApproverIds").size() > 1) {
            a.getJSONArray("ApproverIds").remove(me);
            return "操作成功";
        }
        a.getJSONArray("ApproverIds").clear();
        int step = a.getIntValue("Step") + (type == 2 ? -1 : 1);
        if (type == 1 && !c.param("extraApprovers").isEmpty()) {
            JSONArray added = JSON.parseArray(c.param("extraApprovers"));
            for (int i = added.size() - 1; i >= 0; i--) {
                JSONObject extra = new JSONObject();
                extra.put("NodeId", "");
                extra.put("NodeName", "加批");
                extra.put("UserId", added.getString(i));
                a.getJSONArray("Flow").add(step, extra);
            }
        }
        if ((type == 1 && step < a.getJSONArray("Flow").size()) || (type == 2 && step >= 0)) {
            a.put("Step", step);
            a.getJSONArray("ApproverIds").addAll(approvers(a.getJSONArray("Flow").getJSONObject(step)));
            Notices.push(c.state, a.getJSONArray("ApproverIds"), "P100270000", 1, a.getString("Id"), a.getString("Name") + "待您审批");
        } else {
            a.put("Status", type == 1 ? 2 : type == 4 ? 4 : 3);
            Notices.push(c.state, type == 4 ? List.of() : List.of(a.getString("CreatorId")), "P100270000", 3, a.getString("Id"),
                    a.getString("Name") + (type == 1 ? "已通过" : "被驳回"));
            if (a.getIntValue("Status") == 2 && a.containsKey("Hire")) {
                PersonnelApi.hire(new Call("Personnel/SetApplyforEmployment", a.getJSONObject("Hire").toJavaObject(java.util.Map.class), c.state, c.user, c.base));
            }
            if (a.getIntValue("Status") == 2) {
                JSONObject template = c.state.find("approvalTemplates", "Id", a.getString("TemplateId"));
                AttendanceApi.makeUp(c.state, a.getString("CreatorId"), field(template, a, "补卡日期"), Integer.parseInt(field(template, a, "补卡卡次")), field(template, a, "补卡事由"));
            }
        }
        return "操作成功";
    }

    private Object addCopyUser(Call c) {
        JSONObject a = approval(c, c.required("RequestId"));
        for (Object id : JSON.parseArray(c.required("CopyUserIds"))) {
            if (!has(a, "CopyTo", id.toString())) {
                a.getJSONArray("CopyTo").add(id);
                Notices.push(c.state, List.of(id), "P100270000", 4, a.getString("Id"), a.getString("Name") + "抄送给您");
            }
        }
        return "添加抄送人成功";
    }

    /** Takes the approval out of the user's lists (the others still see it). */
    private Object delete(Call c) {
        approval(c, c.required("requestId")).getJSONArray("DeletedBy").add(c.user.getString("Id"));
        return "删除成功";
    }

    private Object mark(Call c) {
        JSONArray marked = approval(c, c.required("requestId")).getJSONArray("MarkedBy");
        marked.remove(c.user.getString("Id"));
        if (c.intParam("isMark", 0) == 1) {
            marked.add(c.user.getString("Id"));
        }
        return "操作成功";
    }

    /**
     * The print file of an approval: a PDF (itextg, Song font) with its name, fields and flow, written to
     * java.io.tmpdir/approval-pdf/<Id>.pdf; its path is kept as the approval's "Pdf".
     */
    @SuppressWarnings("unchecked")
    private Object pdf(Call c) {
        JSONObject a = approval(c, c.required("approvalId"));
        JSONObject detail = (JSONObject) detail(c);
        File file = new File(System.getProperty("java.io.tmpdir"), "approval-pdf/" + a.getString("Id") + ".pdf");
        file.getParentFile().mkdirs();
        Document document = new Document();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Font font = new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false), 11);
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(a.getString("Name") + "  " + a.getString("CreateTime"), font));
            for (Object o : detail.getJSONArray("Items")) {
                JSONObject item = (JSONObject) o;
                document.add(new Paragraph(item.getString("Name") + "：" + (item.get("Value") == null ? "" : item.get("Value")), font));
            }
            for (Object o : detail.getJSONArray("Replys")) {
                JSONObject reply = (JSONObject) o;
                JSONObject item = reply.getJSONArray("Items").getJSONObject(0);
                document.add(new Paragraph(item.getString("UserName") + "  " + (reply.getIntValue("Statu") == 1 ? "已处理" : "未处理")
                        + "  " + item.getString("Content"), font));
            }
            document.close();
        } catch (IOException | DocumentException e) {
            throw Call.fail2("生成打印文件失败");
        }
        a.put("Pdf", file.getPath());
        return "打印文件已生成：" + file.getName();
    }

    /**
     * LeftHoliday of each leave type of the user's company: the balance 我的假期 shows (PersonnelApi), Unit 1 hours
     * 2 days, Enable 1 while its remaining leave is counted.
     */
    private Object leaveLeft(Call c) {
        JSONArray list = new JSONArray();
        for (Object each : PersonnelApi.holidaysOf(c, c.user)) {
            JSONObject holiday = (JSONObject) each;
            JSONObject row = StartApi.copy(holiday, "Id", "Name");
            row.put("Unit", "小时".equals(holiday.getString("Unit")) ? 1 : 2);
            row.put("Enable", holiday.getBooleanValue("Enable") ? 1 : 2);
            row.put("Value", holiday.getDoubleValue("LeftTime"));
            list.add(row);
        }
        return list;
    }

    /** The 请假时长 of the user's passed leave forms of the leave type with this name. */
    static java.math.BigDecimal taken(Call c, JSONObject user, String type) {
        java.math.BigDecimal taken = java.math.BigDecimal.ZERO;
        for (JSONObject a : c.state.where("approvals", "CreatorId", user.getString("Id"))) {
            JSONObject template = c.state.find("approvalTemplates", "Id", a.getString("TemplateId"));
            if (a.getIntValue("Status") == 2 && type.equals(field(template, a, "请假类型"))) {
                taken = taken.add(new java.math.BigDecimal(field(template, a, "请假时长")));
            }
        }
        return taken;
    }

    /** The value an approval gave the template's field of this name, or "0". */
    private static String field(JSONObject template, JSONObject approval, String name) {
        for (Object o : template.getJSONArray("Items")) {
            if (name.equals(((JSONObject) o).getString("Name"))) {
                for (Object f : approval.getJSONArray("Fields")) {
                    if (((JSONObject) o).getString("ItemId").equals(((JSONObject) f).getString("requestItemId"))) {
                        String value = ((JSONObject) f).getString("value");
                        return value == null || value.isEmpty() ? "0" : value;
                    }
                }
            }
        }
        return "0";
    }
}
