// A stand-in for the app's business server: contacts (organisation tree, people search, phone contacts).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.tormerex.stub.server.Call.fail;

/**
 * Foundation/*, Personnel/GetUserPositions and YUserContact/*, read from the company's orgs, positions
 * and users. A position selection is "orgId_positionId_catgory". SMS invitations go to the table "smsInvites".
 * mCommon/GetUserBySearch finds colleagues by name, phone, store or position; mCommon/AddFriend keeps whom a user
 * added as a contact in the table "friends" ({UserId, FriendUserId}).
 */
public final class ContactsApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("Foundation/GetOrgTree", this::orgTree);
        routes.user("Foundation/GetTenantsTree", c -> tenantsTree(c, null, ""));
        routes.user("Foundation/GetUsersByKey", this::usersByKey);
        routes.user("mCommon/GetUserBySearch", this::usersBySearch);
        routes.user("mCommon/AddFriend", this::addFriends);
        routes.user("Foundation/GetUserByOrgOrPosition", this::usersBySelection);
        routes.user("Foundation/GetUserInfoByNodePostIds", c -> usersOfPositions(c, ids(c, "positions")));
        routes.user("Personnel/GetUserPositions", this::userPositions);
        routes.user("YUserContact/GetUserContactListsByUserId", this::contactsOfMobiles);
        routes.user("YUserContact/sendSMStoUsers", this::sendSms);
        routes.user("Character/GetRoleList", this::roles);
        // "true" when the caller's role sees every store of the company (the store picker then offers them all)
        routes.user("Character/GetStorePermissionsByUserId", c -> String.valueOf(c.state.role(c.user).getJSONArray("Permissions").contains("ViewAllStores")));
        routes.user("FoundationInfo/GetAllPositionsList", this::positions);
        routes.user("FoundationInfo/GetPositionByOrgId", this::positions);
    }

    private static List<String> ids(Call c, String key) {
        List<String> ids = new ArrayList<>();
        if (!c.param(key).isEmpty()) {
            for (Object id : JSON.parseArray(c.param(key))) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    private static List<JSONObject> orgsOf(Call c) {
        return c.state.where("orgs", "CompanyId", c.company().getString("Id"));
    }

    private static List<JSONObject> children(Call c, String orgId) {
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject org : orgsOf(c)) {
            if (State.sameValue(org.getString("ParentId"), orgId)) {
                children.add(org);
            }
        }
        children.sort((a, b) -> Integer.compare(a.getIntValue("Sort"), b.getIntValue("Sort")));
        return children;
    }

    /** The org and every org below it. */
    private static List<String> subtree(Call c, String orgId) {
        List<String> ids = new ArrayList<>();
        ids.add(orgId);
        for (int i = 0; i < ids.size(); i++) {
            for (JSONObject child : children(c, ids.get(i))) {
                ids.add(child.getString("Id"));
            }
        }
        return ids;
    }

    private static JSONObject node(Call c, JSONObject org) {
        JSONObject node = StartApi.copy(org, "Id", "Name", "Remark");
        node.put("Catgory", org.getIntValue("OrgCatgory"));
        JSONArray childIds = new JSONArray();
        for (JSONObject child : children(c, org.getString("Id"))) {
            childIds.add(child.getString("Id"));
        }
        node.put("ChildrenIds", childIds);
        List<String> all = subtree(c, org.getString("Id"));
        node.put("AllChildrenIds", new JSONArray(new ArrayList<>(all.subList(1, all.size()))));
        return node;
    }

    /**
     * The company's head office and stores as OrgNodes (Id the tenant's, Catgory its OrgCatgory: 2 a store), each
     * under the tenant whose org is the nearest above its own org; parent null gives the top ones.
     */
    private static JSONArray tenantsTree(Call c, String parent, String path) {
        JSONArray nodes = new JSONArray();
        for (JSONObject tenant : c.state.where("tenants", "CompanyId", c.company().getString("Id"))) {
            JSONObject above = orgAbove(c, tenant);
            if (State.sameValue(above == null ? null : above.getString("TenantId"), parent)) {
                JSONObject node = StartApi.copy(tenant, "Id", "Name");
                node.put("Catgory", tenant.getIntValue("OrgCatgory"));
                node.put("Path", path + "/" + tenant.getString("Id"));
                JSONArray children = tenantsTree(c, tenant.getString("Id"), node.getString("Path"));
                node.put("Children", children);
                JSONArray childIds = new JSONArray();
                JSONArray allIds = new JSONArray();
                for (Object child : children) {
                    childIds.add(((JSONObject) child).getString("Id"));
                    allIds.add(((JSONObject) child).getString("Id"));
                    allIds.addAll(((JSONObject) child).getJSONArray("AllChildrenIds"));
                }
                node.put("ChildrenIds", childIds);
                node.put("AllChildrenIds", allIds);
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The nearest org above the tenant's own org that belongs to another tenant, or null. */
    private static JSONObject orgAbove(Call c, JSONObject tenant) {
        JSONObject org = c.state.find("orgs", "Id", tenant.getString("OrgId"));
        while (org != null) {
            org = c.state.find("orgs", "Id", org.getString("ParentId"));
            if (org != null && !State.sameValue(org.getString("TenantId"), tenant.getString("Id"))) {
                return org;
            }
        }
        return null;
    }

    /** A UserEntry: {Id, Name, Head, Position, Type 0 (a colleague)}. */
    static JSONObject entry(Call c, JSONObject user) {
        JSONObject entry = new JSONObject();
        entry.put("Id", user.getString("Id"));
        entry.put("Name", user.getString("UserName"));
        entry.put("Head", c.url(user.getString("HeadIco")));
        entry.put("Position", c.state.nameOf("positions", user.getString("PositionId")));
        entry.put("Type", 0);
        entry.put("UpdateTime", System.currentTimeMillis());
        return entry;
    }

    private static List<JSONObject> colleagues(Call c) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : c.state.usersOf(c.company())) {
            if (State.isActive(user)) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * OrgResult of a node (nodeId; the company's top org without it): ParentTree from the top down to
     * the node, CurrentTree its child orgs, CurrentUsers the colleagues placed in it (with positionId,
     * only those holding a position of that name).
     */
    private Object orgTree(Call c) {
        JSONObject org = null;
        if (!c.param("nodeId").isEmpty()) {
            org = c.state.find("orgs", "Id", c.param("nodeId"));
        } else {
            for (JSONObject row : orgsOf(c)) {
                if (row.getString("ParentId") == null || row.getString("ParentId").isEmpty()) {
                    org = row;
                }
            }
        }
        if (org == null || !State.sameValue(org.getString("CompanyId"), c.company().getString("Id"))) {
            throw fail("组织不存在");
        }
        JSONArray parents = new JSONArray();
        for (JSONObject up = org; up != null; up = c.state.find("orgs", "Id", up.getString("ParentId"))) {
            parents.add(0, node(c, up));
        }
        JSONArray current = new JSONArray();
        for (JSONObject child : children(c, org.getString("Id"))) {
            current.add(node(c, child));
        }
        JSONArray users = new JSONArray();
        String position = c.param("positionId").isEmpty() ? null : c.state.nameOf("positions", c.param("positionId"));
        for (JSONObject user : colleagues(c)) {
            if (State.sameValue(user.getString("OrgId"), org.getString("Id"))
                    && (position == null || position.equals(c.state.nameOf("positions", user.getString("PositionId"))))) {
                users.add(entry(c, user));
            }
        }
        JSONObject result = new JSONObject();
        result.put("ParentTree", parents);
        result.put("CurrentTree", current);
        result.put("CurrentUsers", users);
        return result;
    }

    /**
     * {Id, Name} of the company's positions: those of one org (FoundationId, GetPositionByOrgId), or all of them, one per
     * name when IsColation is 1.
     */
    private Object positions(Call c) {
        List<String> orgs = new ArrayList<>();
        for (JSONObject org : orgsOf(c)) {
            if (!c.name.endsWith("GetPositionByOrgId") || State.sameValue(org.getString("Id"), c.param("FoundationId"))) {
                orgs.add(org.getString("Id"));
            }
        }
        Set<String> names = new LinkedHashSet<>();
        JSONArray positions = new JSONArray();
        for (JSONObject position : c.state.table("positions")) {
            if (orgs.contains(position.getString("OrgId")) && (!"1".equals(c.param("IsColation")) || names.add(position.getString("Name")))) {
                positions.add(StartApi.copy(position, "Id", "Name"));
            }
        }
        return positions;
    }

    /** The roles of the caller's company, those its colleagues hold: {Id, Name}. */
    private Object roles(Call c) {
        JSONArray roles = new JSONArray();
        for (JSONObject role : c.state.table("roles")) {
            if (colleagues(c).stream().anyMatch(user -> State.sameValue(user.get("RoleId"), role.get("Id")))) {
                roles.add(StartApi.copy(role, "Id", "Name"));
            }
        }
        return roles;
    }

    /** Colleagues whose name or phone holds the keyword, paged. */
    private Object usersByKey(Call c) {
        String key = c.required("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : colleagues(c)) {
            if (user.getString("UserName").contains(key) || user.getString("LoginName").contains(key)) {
                found.add(entry(c, user));
            }
        }
        return c.page(found);
    }

    /** {Users: a page of the other colleagues whose name, phone, store or position holds "search", Rows: how many}. */
    private Object usersBySearch(Call c) {
        String key = c.param("search").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : colleagues(c)) {
            String position = c.state.nameOf("positions", user.getString("PositionId"));
            String store = c.state.tenant(user.getString("TenantId")) == null ? "" : c.state.tenant(user.getString("TenantId")).getString("Name");
            if (!State.sameValue(user.getString("Id"), c.user.getString("Id")) && (user.getString("UserName").contains(key)
                    || user.getString("LoginName").contains(key) || store.contains(key) || position.contains(key))) {
                JSONObject row = StartApi.copy(user, "Id", "UserName", "TenantId");
                row.put("Mobile", user.getString("LoginName"));
                row.put("HeadImgAddress", c.url(user.getString("HeadIco")));
                row.put("Position", position);
                row.put("TenantName", store);
                found.add(row);
            }
        }
        JSONObject result = new JSONObject();
        result.put("Users", c.page(found));
        result.put("Rows", found.size());
        return result;
    }

    /** FriendUserId: a JSON array of the colleagues' ids to add. */
    private Object addFriends(Call c) {
        JSONArray ids = JSON.parseArray(c.required("FriendUserId"));
        for (Object id : ids) {
            JSONObject friend = c.state.user(String.valueOf(id));
            if (friend == null || !c.company().equals(c.state.companyOf(friend))) {
                throw fail("联系人不存在");
            }
        }
        for (Object id : ids) {
            String friendId = c.state.user(String.valueOf(id)).getString("Id");
            boolean known = c.state.where("friends", "UserId", c.user.getString("Id")).stream()
                    .anyMatch(row -> State.sameValue(row.getString("FriendUserId"), friendId));
            if (!known) {
                JSONObject row = new JSONObject();
                row.put("UserId", c.user.getString("Id"));
                row.put("FriendUserId", friendId);
                c.state.insert("friends", row);
            }
        }
        return "添加成功";
    }

    /** Ids of the colleagues with one of the positions "orgId_positionId_catgory" (the org and those below it). */
    private static Set<String> usersOfPositions(Call c, List<String> positions) {
        Set<String> ids = new LinkedHashSet<>();
        for (String selection : positions) {
            String[] parts = selection.split("_");
            List<String> orgs = subtree(c, parts[0]);
            for (JSONObject user : colleagues(c)) {
                if (parts.length > 1 && State.sameValue(user.getString("PositionId"), parts[1])
                        && orgs.stream().anyMatch(org -> State.sameValue(org, user.getString("OrgId")))) {
                    ids.add(user.getString("Id"));
                }
            }
        }
        return ids;
    }

    /** Ids of the chosen users and of the colleagues in the chosen orgs, stores, positions and roles. */
    Object usersBySelection(Call c) {
        Set<String> ids = new LinkedHashSet<>();
        List<JSONObject> colleagues = colleagues(c);
        for (String id : ids(c, "targetUserIds")) {
            if (colleagues.stream().anyMatch(user -> State.sameValue(user.getString("Id"), id))) {
                ids.add(c.state.user(id).getString("Id"));
            }
        }
        List<String> orgs = new ArrayList<>();
        for (String org : ids(c, "orgIds")) {
            orgs.addAll(subtree(c, org));
        }
        for (String store : ids(c, "storeIds")) {
            orgs.addAll(subtree(c, store));
        }
        List<String> roles = ids(c, "roleIds");
        for (JSONObject user : colleagues) {
            if (orgs.stream().anyMatch(org -> State.sameValue(org, user.getString("OrgId"))) || roles.contains(user.getString("RoleId"))) {
                ids.add(user.getString("Id"));
            }
        }
        ids.addAll(usersOfPositions(c, ids(c, "positions")));
        return new JSONArray(new ArrayList<>(ids));
    }

    /** {Id, Name} of each user asked for: Name is the position's name. */
    private Object userPositions(Call c) {
        JSONArray result = new JSONArray();
        for (String id : ids(c, "userIds")) {
            JSONObject user = c.state.user(id);
            if (user != null && c.company().equals(c.state.companyOf(user))) {
                JSONObject row = new JSONObject();
                row.put("Id", user.getString("Id"));
                row.put("Name", c.state.nameOf("positions", user.getString("PositionId")));
                result.add(row);
            }
        }
        return result;
    }

    /** Of the phone numbers sent, those of colleagues: LocalContact {Name, Mobile}. */
    private Object contactsOfMobiles(Call c) {
        JSONArray result = new JSONArray();
        for (String mobile : ids(c, "Mobiles")) {
            for (JSONObject user : colleagues(c)) {
                if (mobile.equals(user.getString("LoginName"))) {
                    JSONObject contact = new JSONObject();
                    contact.put("Name", user.getString("UserName"));
                    contact.put("Mobile", mobile);
                    contact.put("IsRegeist", true);
                    result.add(contact);
                }
            }
        }
        return result;
    }

    /** Keeps an invitation text for each number to the tenant (targetTenantId, the caller's without it). */
    private Object sendSms(Call c) {
        String tenantId = c.param("targetTenantId").isEmpty() ? c.user.getString("TenantId") : c.param("targetTenantId");
        JSONObject tenant = c.state.tenant(tenantId);
        if (tenant == null || !State.sameValue(tenant.getString("CompanyId"), c.company().getString("Id"))) {
            throw fail("门店不存在");
        }
        List<String> mobiles = ids(c, "toMobiles");
        if (mobiles.isEmpty()) {
            throw fail("请选择要邀请的联系人");
        }
        for (String mobile : mobiles) {
            JSONObject invite = new JSONObject();
            invite.put("Mobile", mobile);
            invite.put("TenantId", tenant.getString("Id"));
            invite.put("InviterId", c.user.getString("Id"));
            invite.put("InviteCode", tenant.getString("InviteCode"));
            invite.put("CreateTime", State.now());
            c.state.insert("smsInvites", invite);
        }
        return "已发送邀请短信";
    }
}
