// A stand-in for the app's business server: the "me" tab (profile, account, settings, feedback, new members).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.tormerex.stub.server.Call.fail;

/**
 * The profile edits (user rows), the account (login name, password, freeze), the visible-users
 * setting (a user's "PermittedUsers" ids; "VisibleToOthersEnable" of the user or its company), the
 * feedback (table "advices") and the review of join requests (table "registrations", RegisterStatus
 * "0" waits, "1" agreed, "2" refused, "3" cancelled). A tenant's invite link and page show its "InviteCode".
 */
public final class MeApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("MobileBase/UpdateUserInfoRelase", this::updateHead);
        routes.user("UserReg/UpdateMyInfo", this::updateMyInfo);
        routes.user("UserReg/UpdateOtherInfo", this::updateOtherInfo);
        routes.user("UserReg/UpdateLogonName", this::updateLogonName);
        routes.user("UserReg/VerificationRealPhone", this::verifyRealPhone);
        routes.user("UserReg/GetTenantShareUrl", this::tenantShareUrl);
        routes.page("UserReg/Invite", this::invitePage);
        routes.user("UserReg/GetUsersForCheck", this::usersForCheck);
        routes.user("UserReg/CheckUser", this::checkUser);
        routes.user("UserReg/RefuseUser", this::refuseUser);
        routes.user("Login/UpdatePassword", this::updatePassword);
        routes.user("mCommon/Freeze", this::freeze);
        routes.user("mCommon/GetPermittedUsers", this::permittedUsers);
        routes.user("mCommon/SavePermittedUsersChange", this::savePermittedUsers);
        routes.user("mCommon/GetUserSettings", this::userSettings);
        routes.user("mDuduOpinion/CreateAdvice", this::createAdvice);
        routes.user("mDuduOpinion/GetAdvices", this::advices);
    }

    /** The new avatar: the first of the uploaded images (Attachments: [{Url, MinUrl}], Url the last part of its key under Person/). */
    private Object updateHead(Call c) {
        JSONArray images = JSON.parseArray(c.required("Attachments"));
        if (images.isEmpty()) {
            throw fail("请选择头像");
        }
        c.once();
        c.user.put("HeadIco", FeedApi.stored("Person", images.getJSONObject(0).getString("Url")));
        return "头像修改成功";
    }

    /** type 1: solar birthday, 2: sex, 3: lunar birthday. */
    private Object updateMyInfo(Call c) {
        String value = c.required("birthdayOrGender");
        switch (c.param("type")) {
            case "1":
            case "3":
                c.user.put("Birthday", value);
                c.user.put("Islunarorsolar", "3".equals(c.param("type")));
                break;
            case "2":
                c.user.put("Sex", value);
                break;
            default:
                throw fail("未知的修改类型 " + c.param("type"));
        }
        return "修改成功";
    }

    /** A user of the caller's company: the caller, or anyone for a manager. */
    private static JSONObject editable(Call c, String targetId) {
        JSONObject target = targetId.isEmpty() ? c.user : c.state.user(targetId);
        if (target == null || !c.company().equals(c.state.companyOf(target))) {
            throw fail("用户不存在");
        }
        if (target != c.user && c.state.role(c.user).getIntValue("IsAdmin") == 0) {
            throw fail("没有权限修改他人的信息");
        }
        return target;
    }

    /** type 1: join date, 2: position ("positionId" or "orgId,positionId"), 3: health certificate, 4: contract end. */
    private Object updateOtherInfo(Call c) {
        JSONObject target = editable(c, c.param("targetUserId"));
        switch (c.param("type")) {
            case "1":
                target.put("JoinDate", c.required("entryDayOrPosition"));
                break;
            case "2":
                String[] ids = c.required("entryDayOrPosition").split(",");
                JSONObject position = c.state.find("positions", "Id", ids[ids.length - 1]);
                JSONObject org = c.state.find("orgs", "Id", ids.length > 1 ? ids[0] : position == null ? null : position.getString("OrgId"));
                if (position == null || org == null || !State.sameValue(org.getString("CompanyId"), c.company().getString("Id"))) {
                    throw fail("岗位不存在");
                }
                target.put("PositionId", position.getString("Id"));
                target.put("OrgId", org.getString("Id"));
                target.put("TenantId", org.getString("TenantId"));
                break;
            case "3":
                target.put("HealthDay", c.required("HealthDay"));
                break;
            case "4":
                target.put("ContractEndDay", c.required("ContractEndDay"));
                break;
            default:
                throw fail("未知的修改类型 " + c.param("type"));
        }
        return "修改成功";
    }

    private Object updateLogonName(Call c) {
        String phone = c.required("LogonName");
        if (c.state.userByLogin(phone) != null) {
            throw fail("该手机号已注册");
        }
        StartApi.checkCode(c, phone, c.param("VerificationCode"));
        c.user.put("LoginName", phone);
        c.user.put("IsRealPhone", true);
        return "手机号修改成功";
    }

    private Object verifyRealPhone(Call c) {
        String phone = c.required("LogonName");
        if (!phone.equals(c.user.getString("LoginName"))) {
            throw fail("只能验证本人的手机号");
        }
        StartApi.checkCode(c, phone, c.param("VerificationCode"));
        c.user.put("IsRealPhone", true);
        return "手机号验证成功";
    }

    /** The invite page of the caller's store; a store without an invite code is given one, kept on it. */
    private Object tenantShareUrl(Call c) {
        JSONObject tenant = c.state.tenant(c.user.getString("TenantId"));
        String code = tenant.getString("InviteCode");
        while (code == null || code.isEmpty()) {
            String made = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            code = c.state.find("tenants", "InviteCode", made) == null ? made : null;
        }
        tenant.put("InviteCode", code);
        return c.base + "/UserReg/Invite?UserId=" + c.user.getString("Id") + "&code=" + code;
    }

    /** The invite page the link opens: who invites to which store, and its code. */
    private Object invitePage(Call c) {
        JSONObject tenant = c.state.find("tenants", "InviteCode", c.param("code"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请同事加入</title></head><body><h3>" + (tenant == null ? "邀请码无效</h3>"
                : c.user.getString("UserName") + "邀请您加入" + tenant.getString("Name") + "</h3><p>第一步：下载应用；第二步：输入邀请码 " + c.param("code") + "，完成注册。</p>")
                + "</body></html>";
    }

    /** The join requests the caller reviews: all of the company for IsAdmin 3, the own tenant's for IsAdmin 1. */
    private static List<JSONObject> reviewed(Call c) {
        int isAdmin = c.state.role(c.user).getIntValue("IsAdmin");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject registration : c.state.table("registrations")) {
            JSONObject tenant = c.state.tenant(registration.getString("TenantId"));
            boolean ofCompany = tenant != null && State.sameValue(tenant.getString("CompanyId"), c.company().getString("Id"));
            boolean ofTenant = State.sameValue(registration.getString("TenantId"), c.user.getString("TenantId"));
            if (ofCompany && (isAdmin == 3 || isAdmin == 1 && ofTenant)) {
                rows.add(registration);
            }
        }
        return rows;
    }

    private static JSONObject registration(Call c) {
        String id = c.required("targetUserId");
        for (JSONObject registration : reviewed(c)) {
            if (State.sameValue(registration.getString("RegisterId"), id)) {
                if (!"0".equals(registration.getString("RegisterStatus"))) {
                    throw fail("该申请已处理");
                }
                return registration;
            }
        }
        throw fail("申请不存在或没有权限");
    }

    /** UserNeedCheck rows, newest first, filtered by keyWord (name or phone). */
    private Object usersForCheck(Call c) {
        String key = c.param("keyWord");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject registration : reviewed(c)) {
            JSONObject user = c.state.user(registration.getString("UserId"));
            if (user == null || !user.getString("UserName").contains(key) && !user.getString("LoginName").contains(key)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("Id", registration.getString("RegisterId"));
            row.put("UserId", user.getString("Id"));
            row.put("Name", user.getString("UserName"));
            row.put("LogonName", user.getString("LoginName"));
            row.put("UserIcon", c.url(user.getString("HeadIco")));
            row.put("Status", registration.getIntValue("RegisterStatus"));
            row.put("CreateTime", registration.getString("InviterTime"));
            row.put("CheckTime", registration.getString("CheckTime"));
            row.put("TenantName", c.state.nameOf("tenants", registration.getString("TenantId")));
            row.put("IsExist", c.state.tenant(user.getString("TenantId")) != null ? "1" : "0");
            JSONObject inviter = c.state.user(registration.getString("InviterId"));
            if (inviter != null) {
                row.put("InviterId", inviter.getString("Id"));
                row.put("InviterName", inviter.getString("UserName"));
                row.put("InviterIcon", c.url(inviter.getString("HeadIco")));
            }
            JSONObject checkor = c.state.user(registration.getString("CheckorId"));
            if (checkor != null) {
                row.put("CheckorId", checkor.getString("Id"));
                row.put("CheckorName", checkor.getString("UserName"));
                row.put("CheckPositionName", c.state.nameOf("positions", registration.getString("CheckPositionId")));
                row.put("UserTypeStr", c.state.role(user).getString("Name"));
            }
            rows.add(row);
        }
        rows.sort((a, b) -> String.valueOf(b.getString("CreateTime")).compareTo(String.valueOf(a.getString("CreateTime"))));
        return c.page(rows);
    }

    /** Agrees a join request: the applicant joins the org's tenant with the position and the role of userType. */
    private Object checkUser(Call c) {
        JSONObject registration = registration(c);
        if (c.intParam("status", 1) != 1) {
            return refuseUser(c);
        }
        JSONObject org = c.state.find("orgs", "Id", c.required("orgId"));
        JSONObject position = c.state.find("positions", "Id", c.required("positionId"));
        JSONObject role = c.state.find("roles", "UserType", c.intParam("userType", 0));
        if (org == null || !State.sameValue(org.getString("CompanyId"), c.company().getString("Id")) || position == null) {
            throw fail("部门或岗位不存在");
        }
        if (role == null) {
            throw fail("请选择身份");
        }
        JSONObject user = c.state.user(registration.getString("UserId"));
        user.put("TenantId", org.getString("TenantId"));
        user.put("OrgId", org.getString("Id"));
        user.put("PositionId", position.getString("Id"));
        user.put("RoleId", role.getString("Id"));
        user.put("JoinDate", State.today());
        registration.put("RegisterStatus", "1");
        registration.put("CheckorId", c.user.getString("Id"));
        registration.put("CheckPositionId", position.getString("Id"));
        registration.put("CheckTime", State.now());
        JSONObject result = new JSONObject();
        result.put("StrSuccess", user.getString("UserName") + "已加入" + c.state.nameOf("tenants", org.getString("TenantId")));
        result.put("Id", user.getString("Id"));
        return result;
    }

    private Object refuseUser(Call c) {
        JSONObject registration = registration(c);
        registration.put("RegisterStatus", "2");
        registration.put("CheckorId", c.user.getString("Id"));
        registration.put("CheckTime", State.now());
        return "已拒绝该申请";
    }

    private Object updatePassword(Call c) {
        if (!c.required("name").equals(c.user.getString("LoginName"))) {
            throw fail("只能修改本人的密码");
        }
        if (!c.user.getString("Password").equals(c.param("oldPwd"))) {
            throw fail("原密码错误");
        }
        String password = c.required("newPwd");
        if (password.length() < 6) {
            throw fail("密码长度不能少于6位");
        }
        c.user.put("Password", password);
        return "密码修改成功";
    }

    private Object freeze(Call c) {
        JSONObject target = editable(c, c.required("targetUserId"));
        if (target == c.user) {
            throw fail("不能冻结自己的账号");
        }
        target.put("IsFreeze", 1);
        return "已冻结" + target.getString("UserName") + "的账号";
    }

    private static JSONArray permittedIds(JSONObject user) {
        JSONArray ids = user.getJSONArray("PermittedUsers");
        if (ids == null) {
            ids = new JSONArray();
            user.put("PermittedUsers", ids);
        }
        return ids;
    }

    /** BaseUser rows {Id, Name, UserHead} of the users the caller lets see it. */
    private Object permittedUsers(Call c) {
        JSONArray users = new JSONArray();
        for (Object id : permittedIds(c.user)) {
            JSONObject user = c.state.user(String.valueOf(id));
            if (user != null) {
                JSONObject row = new JSONObject();
                row.put("Id", user.getString("Id"));
                row.put("Name", user.getString("UserName"));
                row.put("UserHead", c.url(user.getString("HeadIco")));
                users.add(row);
            }
        }
        return users;
    }

    private Object savePermittedUsers(Call c) {
        JSONArray ids = permittedIds(editable(c, c.param("targetUserId")));
        if (!c.param("remove").isEmpty()) {
            for (Object id : JSON.parseArray(c.param("remove"))) {
                ids.removeIf(old -> State.sameValue(old, id));
            }
        }
        if (!c.param("add").isEmpty()) {
            for (Object id : JSON.parseArray(c.param("add"))) {
                if (c.state.user(String.valueOf(id)) == null) {
                    throw fail("用户不存在");
                }
                if (ids.stream().noneMatch(old -> State.sameValue(old, id))) {
                    ids.add(id);
                }
            }
        }
        return "保存成功";
    }

    private Object userSettings(Call c) {
        Object own = c.user.get("VisibleToOthersEnable");
        JSONObject setting = new JSONObject();
        setting.put("VisibleToOthersEnable", own != null ? c.user.getIntValue("VisibleToOthersEnable")
                : c.company().getIntValue("VisibleToOthersEnable"));
        return setting;
    }

    private Object createAdvice(Call c) {
        JSONObject advice = new JSONObject();
        advice.put("Content", c.required("content"));
        advice.put("Ext", c.param("ext"));
        advice.put("CreatorId", c.user.getString("Id"));
        advice.put("Creator", c.user.getString("UserName"));
        advice.put("CreatTime", State.now());
        c.state.insert("advices", advice);
        return "感谢您的反馈";
    }

    /** The caller's feedback with its replies (ToastDuDu), newest first. */
    private Object advices(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject advice : c.state.where("advices", "CreatorId", c.user.getString("Id"))) {
            rows.add(StartApi.copy(advice, "Id", "Content", "CreatTime", "Creator", "Reply", "ReplyUser", "ReplyTime"));
        }
        rows.sort((a, b) -> b.getString("CreatTime").compareTo(a.getString("CreatTime")));
        return c.page(rows);
    }
}
