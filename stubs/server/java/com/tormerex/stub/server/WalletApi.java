// A stand-in for the app's business server: the wallet (rewards and punishments, commissions).
package com.tormerex.stub.server;

import static com.tormerex.stub.server.Call.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * MyWallet/* and Honor/GetRapCategory. Rewards and punishments are rows of the table
 * "rewardsAndPunishments": {Id, AimedUserId, SenderId, Type (1 reward, 2 punishment), Amount, Content,
 * SendTime, CategoryId, CategoryName, Status (0 open, 1 confirmed, 2 enforced, 3 revoked), Signature,
 * CopyUserIds, Files}; their categories rows of "rapCategories": {Id, Name, Category (0 reward, 1 punishment)}.
 * Commissions: the goods sold are rows of "saleGoods" {Id, TypeName, Name, Unit, Amount (commission a unit)}, a
 * day's sales rows of "sales" {UserId, TenantId, Day, GoodsId, Num, Checked}, and a store's confirmed days rows of
 * "cutChecks" {TenantId, Day}.
 */
public final class WalletApi implements Api {

    private static final String REWARDS = "rewardsAndPunishments";

    @Override
    public void register(Routes routes) {
        routes.user("Honor/GetRapCategory", this::categories);
        routes.user("MyWallet/CreateRewardAndPunish", this::create);
        routes.user("MyWallet/GetRewardsAndPunishsCount", this::counts);
        routes.user("MyWallet/GetRewardsAndPunishsByType", this::byType);
        routes.user("MyWallet/GetRewardsAndPunishDetails", this::details);
        routes.user("MyWallet/UpdateRewardAndPunish", this::update);
        routes.user("MyWallet/GetSaleGoods", this::saleGoods);
        routes.user("MyWallet/GetSaleGoodsInfoByDay", this::goodsOfDay);
        routes.user("MyWallet/AddSaleGoods", this::addSales);
        routes.user("MyWallet/GetCutInfoByMonth", c -> month(c, List.of(c.user), 2));
        routes.user("MyWallet/GetOrgCutInfo", c -> month(c, staff(c), 0));
        routes.user("MyWallet/GetOrgCutInfoByDay", c -> goods(c, salesOf(c, staff(c), c.required("selectedDay")), true));
        routes.user("MyWallet/GetUserCutInfosByDayAndGoods", this::salesOfGood);
        routes.user("MyWallet/CheckOrgCut", this::adjust);
        routes.user("MyWallet/ConfirmAll", this::confirmAll);
        routes.user("MyWallet/GetCutSumInfoByRange", c -> sums(c, List.of(c.user)));
        routes.user("MyWallet/GetOrgCutSumInfoByRange", c -> sums(c, staff(c)));
    }

    private static List<String> ids(Call c, String key) {
        return c.param(key).isEmpty() ? new ArrayList<>() : JSON.parseArray(c.param(key), String.class);
    }

    private static String me(Call c) {
        return c.user.getString("Id");
    }

    /** The categories of one kind ("category": 0 reward, 1 punishment). */
    private Object categories(Call c) {
        JSONArray result = new JSONArray();
        for (JSONObject category : c.state.where("rapCategories", "Category", c.intParam("category", 0))) {
            result.add(StartApi.copy(category, "Id", "Name"));
        }
        return result;
    }

    /** The colleagues chosen by user ids, stores or orgs, positions ("org_position_catgory") and roles under the given keys. */
    private static Set<String> chosen(Call c, String users, String orgs, String stores, String positions, String roles) {
        Set<String> ids = new LinkedHashSet<>();
        List<String> places = ids(c, orgs);
        places.addAll(ids(c, stores));
        List<String> positionIds = new ArrayList<>();
        for (String position : ids(c, positions)) {
            positionIds.add(position.split("_").length > 1 ? position.split("_")[1] : position);
        }
        for (JSONObject user : c.state.usersOf(c.company())) {
            String id = user.getString("Id");
            if (State.isActive(user) && (ids(c, users).stream().anyMatch(u -> State.sameValue(u, id))
                    || places.stream().anyMatch(p -> State.sameValue(p, user.getString("OrgId")) || State.sameValue(p, user.getString("TenantId")))
                    || positionIds.stream().anyMatch(p -> State.sameValue(p, user.getString("PositionId")))
                    || ids(c, roles).contains(user.getString("RoleId")))) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** One row for each chosen person (clientIds ...), copied to the others chosen (targetUserIds ...). */
    private Object create(Call c) {
        c.once();
        Set<String> aimed = chosen(c, "clientIds", "clientOrgIds", "clientStoreIds", "clientPositions", "clientRoleIds");
        if (aimed.isEmpty()) {
            throw fail("请选择你要奖罚的人");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.required("amount"));
        } catch (NumberFormatException e) {
            throw fail("金额不正确");
        }
        String content = c.required("content");
        JSONObject category = c.state.find("rapCategories", "Id", c.param("category"));
        Set<String> copied = chosen(c, "targetUserIds", "orgIds", "storeIds", "positions", "roleIds");
        for (String aimedId : aimed) {
            JSONObject row = new JSONObject();
            row.put("AimedUserId", aimedId);
            row.put("SenderId", me(c));
            row.put("Type", c.intParam("type", 1));
            row.put("Amount", amount);
            row.put("Content", content);
            row.put("SendTime", State.now());
            row.put("CategoryId", category == null ? "" : category.getString("Id"));
            row.put("CategoryName", category == null ? "" : category.getString("Name"));
            row.put("IsSystemPublish", c.intParam("isSystemPublish", 0));
            row.put("Status", 0);
            row.put("CopyUserIds", new ArrayList<>(copied));
            row.put("Files", c.param("images").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("images")));
            c.state.insert(REWARDS, row);
        }
        return "奖罚单已发送";
    }

    /** Whether a row falls under the list type: 1 my rewards, 2 my punishments, 3 copied to me, 4 sent by me, 0 all of them. */
    private static boolean ofType(JSONObject row, String me, int type) {
        boolean aimed = State.sameValue(row.getString("AimedUserId"), me);
        switch (type) {
            case 1: return aimed && row.getIntValue("Type") == 1;
            case 2: return aimed && row.getIntValue("Type") != 1;
            case 3: return row.getJSONArray("CopyUserIds").stream().anyMatch(id -> State.sameValue(id, me));
            case 4: return State.sameValue(row.getString("SenderId"), me);
            default: return aimed || ofType(row, me, 3) || ofType(row, me, 4);
        }
    }

    private Object counts(Call c) {
        int[] counts = new int[5];
        for (JSONObject row : c.state.table(REWARDS)) {
            for (int type = 1; type <= 4; type++) {
                counts[type] += ofType(row, me(c), type) ? 1 : 0;
            }
        }
        JSONObject result = new JSONObject();
        result.put("MyRewardCount", counts[1]);
        result.put("MyPunishCount", counts[2]);
        result.put("CopyToMyCount", counts[3]);
        result.put("CreateByMyCount", counts[4]);
        return result;
    }

    private static JSONObject person(Call c, String id) {
        JSONObject user = c.state.user(id);
        JSONObject person = new JSONObject();
        person.put("UserId", user.getString("Id"));
        person.put("UserName", user.getString("UserName"));
        person.put("ImgUrl", user.getString("HeadIco"));
        person.put("PositionName", c.state.nameOf("positions", user.getString("PositionId")));
        return person;
    }

    /** A row as RewardAndPunish. */
    private static JSONObject bean(Call c, JSONObject row) {
        JSONObject bean = StartApi.copy(row, "Id", "Type", "Amount", "Content", "Status", "Signature", "CategoryName", "Files");
        bean.put("CreateTime", row.getString("SendTime"));
        bean.put("Creator", person(c, row.getString("SenderId")));
        bean.put("AimedUser", person(c, row.getString("AimedUserId")));
        JSONArray copied = new JSONArray();
        for (Object id : row.getJSONArray("CopyUserIds")) {
            copied.add(person(c, id.toString()));
        }
        bean.put("CopyUserNames", copied);
        JSONArray files = new JSONArray();
        for (Object file : row.getJSONArray("Files")) {
            JSONObject image = (JSONObject) file;
            JSONObject picture = new JSONObject();
            picture.put("PicUrl", c.url(FeedApi.stored("wallet", image.getString("Url"))));
            picture.put("minPicUrl", c.url(FeedApi.stored("wallet", image.getString("MinUrl"))));
            files.add(picture);
        }
        bean.put("Files", files);
        return bean;
    }

    /** The rows of the type asked for, newest first, paged. */
    private Object byType(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.table(REWARDS)) {
            if (ofType(row, me(c), c.intParam("type", 0))) {
                rows.add(0, bean(c, row));
            }
        }
        return c.page(rows);
    }

    private JSONObject visible(Call c) {
        JSONObject row = c.state.find(REWARDS, "Id", c.required("id"));
        if (row == null || !ofType(row, me(c), 0)) {
            throw fail("奖罚单不存在");
        }
        return row;
    }

    private Object details(Call c) {
        return bean(c, visible(c));
    }

    /** "type" is the new status: 1 the aimed person confirms with the signature, 2 enforce or 3 revoke by the sender. */
    private Object update(Call c) {
        JSONObject row = visible(c);
        int status = c.intParam("type", 0);
        boolean allowed = status == 1 ? State.sameValue(row.getString("AimedUserId"), me(c))
                : (status == 2 || status == 3) && State.sameValue(row.getString("SenderId"), me(c));
        if (row.getIntValue("Status") != 0 || !allowed) {
            throw fail("该奖罚单不能再处理");
        }
        if (status == 1) {
            row.put("Signature", c.url(FeedApi.stored("sanctionSignature", c.required("signature"))));
        }
        row.put("Status", status);
        return status == 1 ? row.getString("Signature") : "";
    }

    private static final String SALES = "sales";

    /** The sales rows of the users on the day. */
    private static List<JSONObject> salesOf(Call c, List<JSONObject> users, String day) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sale : c.state.table(SALES)) {
            if (day.equals(sale.getString("Day")) && users.stream().anyMatch(u -> State.sameValue(u.getString("Id"), sale.getString("UserId")))) {
                rows.add(sale);
            }
        }
        return rows;
    }

    private static boolean dayChecked(Call c, String tenantId, String day) {
        return c.state.where("cutChecks", "TenantId", tenantId).stream().anyMatch(row -> day.equals(row.getString("Day")));
    }

    /** A day's commission: Num x Amount of each good. */
    private static BigDecimal sum(Call c, List<JSONObject> sales) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject sale : sales) {
            JSONObject good = c.state.find("saleGoods", "Id", sale.getString("GoodsId"));
            sum = sum.add(good.getBigDecimal("Amount").multiply(BigDecimal.valueOf(sale.getIntValue("Num"))));
        }
        return sum;
    }

    /** The active users of the manager's store. */
    private static List<JSONObject> staff(Call c) {
        List<JSONObject> staff = new ArrayList<>();
        for (JSONObject user : c.state.where("users", "TenantId", c.user.getString("TenantId"))) {
            if (State.isActive(user)) {
                staff.add(user);
            }
        }
        return staff;
    }

    /**
     * The day's status for these users: 5 still to come, "unchecked" (2 for one's own, 0 for the store's)
     * sales not yet checked, 1 all checked, 3 no sales on a day the store confirmed, 4 no sales yet.
     */
    private static int status(Call c, List<JSONObject> users, String day, int unchecked) {
        if (day.compareTo(State.today()) > 0) {
            return 5;
        }
        List<JSONObject> sales = salesOf(c, users, day);
        if (sales.isEmpty()) {
            return dayChecked(c, c.user.getString("TenantId"), day) ? 3 : 4;
        }
        return sales.stream().allMatch(sale -> sale.getBooleanValue("Checked")) ? 1 : unchecked;
    }

    /** Each day of "selectedMonth" (yyyy-MM) as MyCommission. */
    private Object month(Call c, List<JSONObject> users, int unchecked) {
        YearMonth month = YearMonth.parse(c.required("selectedMonth"));
        JSONArray days = new JSONArray();
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            JSONObject day = new JSONObject();
            day.put("CurrentDate", month.atDay(d).toString());
            day.put("Statu", status(c, users, month.atDay(d).toString(), unchecked));
            day.put("Content", "");
            days.add(day);
        }
        return days;
    }

    /** Goods grouped by their type as MyCommissionDay, each with the number sold (0 where none). */
    private static JSONObject goods(Call c, List<JSONObject> sales, boolean soldOnly) {
        JSONArray types = new JSONArray();
        for (JSONObject good : c.state.table("saleGoods")) {
            int num = sales.stream().filter(s -> State.sameValue(s.getString("GoodsId"), good.getString("Id"))).mapToInt(s -> s.getIntValue("Num")).sum();
            if (soldOnly && num == 0) {
                continue;
            }
            JSONObject type = types.stream().map(t -> (JSONObject) t).filter(t -> t.getString("TypeName").equals(good.getString("TypeName"))).findFirst().orElse(null);
            if (type == null) {
                type = new JSONObject();
                type.put("TypeName", good.getString("TypeName"));
                type.put("CutGoods", new JSONArray());
                types.add(type);
            }
            JSONObject cut = StartApi.copy(good, "Id", "Name", "Unit", "Amount");
            cut.put("Num", num);
            type.getJSONArray("CutGoods").add(cut);
        }
        JSONObject day = new JSONObject();
        day.put("Sum", sum(c, sales).toPlainString());
        day.put("GoodsTypes", types);
        return day;
    }

    private Object saleGoods(Call c) {
        return goods(c, salesOf(c, List.of(c.user), c.param("selectedDay")), false);
    }

    private Object goodsOfDay(Call c) {
        return goods(c, salesOf(c, List.of(c.user), c.required("selectedDay")), true);
    }

    /** The day's numbers sold ("saleGoodsAndNums": [{Id, Num}]) replace the earlier ones, until the day is checked. */
    private Object addSales(Call c) {
        String day = c.required("selectedDate");
        int status = status(c, List.of(c.user), day, 2);
        if (status == 1 || status == 3 || status == 5) {
            throw fail(status == 5 ? "不能添加以后的提成" : "当日已完成审核,不能添加提成");
        }
        c.state.table(SALES).removeAll(salesOf(c, List.of(c.user), day));
        for (Object item : JSON.parseArray(c.required("saleGoodsAndNums"))) {
            JSONObject entry = (JSONObject) item;
            if (c.state.find("saleGoods", "Id", entry.getString("Id")) == null || entry.getIntValue("Num") <= 0) {
                continue;
            }
            JSONObject sale = new JSONObject();
            sale.put("UserId", me(c));
            sale.put("TenantId", c.user.getString("TenantId"));
            sale.put("Day", day);
            sale.put("GoodsId", entry.getString("Id"));
            sale.put("Num", entry.getIntValue("Num"));
            sale.put("Checked", false);
            c.state.insert(SALES, sale);
        }
        return "提成已保存";
    }

    private static void manager(Call c) {
        if (!c.state.role(c.user).getJSONArray("Permissions").contains("Approve")) {
            throw fail("没有审核提成的权限");
        }
    }

    /** ChangeCheckInfo: each sale of the good ("goodsId") in the store on the day, by seller. */
    private Object salesOfGood(Call c) {
        JSONObject good = c.state.find("saleGoods", "Id", c.required("goodsId"));
        JSONArray rows = new JSONArray();
        int sum = 0;
        for (JSONObject sale : salesOf(c, staff(c), c.required("selectedDay"))) {
            if (State.sameValue(sale.getString("GoodsId"), good.getString("Id"))) {
                JSONObject row = StartApi.copy(sale, "Id", "Num");
                row.put("Name", c.state.user(sale.getString("UserId")).getString("UserName"));
                row.put("Unit", good.getString("Unit"));
                row.put("Amount", good.getBigDecimal("Amount").multiply(BigDecimal.valueOf(sale.getIntValue("Num"))));
                rows.add(row);
                sum += sale.getIntValue("Num");
            }
        }
        JSONObject info = new JSONObject();
        info.put("CutGoods", rows);
        info.put("Sum", sum);
        info.put("Unit", good.getString("Unit"));
        info.put("GoodsName", good.getString("Name"));
        info.put("Amount", good.getBigDecimal("Amount"));
        return info;
    }

    /** The manager adjusts the numbers of sales not yet checked in the store ("saleGoodsAndNums": [{Id, Num}] by sale). */
    private Object adjust(Call c) {
        manager(c);
        for (Object item : JSON.parseArray(c.required("saleGoodsAndNums"))) {
            JSONObject entry = (JSONObject) item;
            JSONObject sale = c.state.find(SALES, "Id", entry.getString("Id"));
            if (sale == null || !State.sameValue(sale.getString("TenantId"), c.user.getString("TenantId")) || sale.getBooleanValue("Checked")) {
                throw fail("该提成不能修改");
            }
            sale.put("Num", Math.max(0, entry.getIntValue("Num")));
        }
        return "修改成功";
    }

    /** The manager confirms every sale of the store on the day ("selectedDay"). */
    private Object confirmAll(Call c) {
        manager(c);
        String day = c.required("selectedDay");
        for (JSONObject sale : salesOf(c, staff(c), day)) {
            sale.put("Checked", true);
        }
        if (!dayChecked(c, c.user.getString("TenantId"), day)) {
            JSONObject check = new JSONObject();
            check.put("TenantId", c.user.getString("TenantId"));
            check.put("Day", day);
            c.state.insert("cutChecks", check);
        }
        return "确认完成";
    }

    /** DepartSearch: the commissions of the users from startDate to endDate, checked and not yet checked. */
    private Object sums(Call c, List<JSONObject> users) {
        LocalDate from = LocalDate.parse(c.required("startDate"));
        LocalDate to = LocalDate.parse(c.required("endDate"));
        List<JSONObject> checked = new ArrayList<>();
        List<JSONObject> unchecked = new ArrayList<>();
        for (JSONObject user : users) {
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                for (JSONObject sale : salesOf(c, List.of(user), day.toString())) {
                    (sale.getBooleanValue("Checked") ? checked : unchecked).add(sale);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("CheckedSum", sum(c, checked));
        result.put("UnCheckSum", sum(c, unchecked));
        result.put("Sum", sum(c, checked).add(sum(c, unchecked)));
        return result;
    }
}
