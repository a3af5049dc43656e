// A stand-in for the app's business server: the interfaces of the start (version, login, menus, account).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static com.tormerex.stub.server.Call.fail;

/**
 * MobileBase/*, Login/*, User/ResignValidate, mCommon/* (sendShortMessage too), UserReg/* of the login screens and
 * eExperience/GetExperienceUser. Registrations: RegisterStatus "0" waits, "2" was refused, "3"
 * was cancelled. Red dots of IsExistUnRead are rows {UserId, Type} of the table "unread"; the
 * mailbox's (type 2) are its letters' (MailboxApi).
 */
public final class StartApi implements Api {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** UserInfo fields a user row may hold besides the ones computed here. */
    private static final String[] PROFILE = {"Constellation", "Height", "Weight", "BloodType", "ContractEndDay",
            "HealthDay", "ExaminationResults", "Islunarorsolar"};

    @Override
    public void register(Routes routes) {
        routes.open("MobileBase/GetVersion", this::getVersion);
        routes.open("Login/Login", this::login);
        routes.open("Login/ValidateUser", this::validateUser);
        routes.open("Login/UpdatePasswordForce", this::updatePasswordForce);
        routes.user("Login/LoginMenus", this::loginMenus);
        routes.user("Login/GetBanners", c -> banners(c));
        routes.user("Login/GetUserInfo", this::getUserInfo);
        routes.user("User/ResignValidate", this::resignValidate);
        routes.user("mCommon/GetIsAccountNonExpired", this::accountNonExpired);
        routes.open("mCommon/GetDate", c -> State.now());
        routes.user("mCommon/SyncUserData", this::syncUserData);
        routes.user("mCommon/RegisteUserToIM", this::registerToIm);
        routes.user("MobileBase/IsExistUnRead", c -> "2".equals(c.param("type")) ? (MailboxApi.unread(c) ? "yes" : "no") :
                c.state.where("unread", "UserId", c.user.getString("Id")).stream()
                        .anyMatch(row -> c.param("type").equals(row.getString("Type"))) ? "yes" : "no");
        routes.open("MobileBase/AddExceptionLog", this::addExceptionLog);
        routes.open("mCommon/sendShortMessage", this::sendShortMessage);
        routes.open("UserReg/GetVerificationCode", this::verificationCode);
        routes.open("UserReg/CreateTasteTenant", this::createTasteTenant);
        routes.open("UserReg/AfreshReg", this::afreshReg);
        routes.open("UserReg/CancelReg", this::cancelReg);
        routes.open("UserReg/HideApply", this::hideApply);
        routes.open("eExperience/GetExperienceUser", this::experienceUser);
    }

    private Object getVersion(Call c) {
        JSONObject latest = null;
        for (JSONObject version : c.state.where("versions", "OsType", c.param("osType").isEmpty() ? "1" : c.param("osType"))) {
            if (latest == null || version.getIntValue("Code") > latest.getIntValue("Code")) {
                latest = version;
            }
        }
        if (latest == null) {
            throw fail("没有版本信息");
        }
        JSONObject info = copy(latest, "Version", "Note", "Url", "Code", "Mandatory", "packages");
        info.put("Url", c.url(info.getString("Url")));
        return info;
    }

    private Object login(Call c) {
        JSONObject user = c.state.userByLogin(c.required("name"));
        if (user == null || !user.getString("Password").equals(c.param("pwd"))) {
            throw fail("用户名或密码错误");
        }
        if (user.getIntValue("IsFreeze") != 0) {
            throw fail("账号已被冻结，请联系管理员");
        }
        if (user.getIntValue("IsDimission") != 0) {
            throw fail("账号已离职");
        }
        JSONArray reglist = new JSONArray();
        for (JSONObject registration : c.state.where("registrations", "UserId", user.getString("Id"))) {
            String status = registration.getString("RegisterStatus");
            if (!registration.getBooleanValue("Hidden") && ("0".equals(status) || "2".equals(status))) {
                reglist.add(loginCheck(c.state, registration));
            }
        }
        JSONObject result = new JSONObject();
        if (c.state.tenant(user.getString("TenantId")) == null) {
            if (reglist.isEmpty()) {
                throw fail("账号尚未加入企业");
            }
            JSONObject info = copy(user, "Id", "LoginName", "UserName");
            info.put("isHas", 0);
            info.put("dataSource", "");
            result.put("user", info);
        } else {
            if (daysLeft(c.state.companyOf(user)) < 0) {
                throw fail("企业使用期限已到，请联系管理员续费");
            }
            result.put("user", loginInfo(c, user, c.state.issueToken(user)));
        }
        if (!reglist.isEmpty()) {
            result.put("reglist", reglist);
        }
        return result;
    }

    /** The LoginInfo bean of a user who belongs to a tenant. */
    private static JSONObject loginInfo(Call c, JSONObject user, String token) {
        State s = c.state;
        JSONObject tenant = s.tenant(user.getString("TenantId"));
        JSONObject company = s.companyOf(user);
        JSONObject role = s.role(user);
        JSONObject info = copy(user, "Id", "LoginName", "UserName", "HeadIco", "TenantId");
        info.put("CompanyId", company.getString("Id"));
        info.put("CompanyName", company.getString("Name"));
        info.put("LogoIco", c.url(company.getString("LogoIco")));
        info.put("dataSource", company.getString("DataSource"));
        info.put("IsVipTenant", company.getIntValue("IsVip"));
        info.put("TenantName", tenant.getString("Name"));
        info.put("OrgCatgory", tenant.getIntValue("OrgCatgory"));
        info.put("BrandId", tenant.getString("BrandId"));
        info.put("BrandName", s.nameOf("brands", tenant.getString("BrandId")));
        info.put("UserOrganization", s.nameOf("orgs", user.getString("OrgId")));
        info.put("UserPosition", s.nameOf("positions", user.getString("PositionId")));
        info.put("UserType", role.getIntValue("UserType"));
        info.put("IsAdmin", role.getIntValue("IsAdmin"));
        info.put("hasCStore", role.getIntValue("IsAdmin") != 0 ? 1 : 0); // an administrator may create trial stores (MgmtApi)
        info.put("UserPositionType", role.getJSONArray("Permissions"));
        info.put("Code", imAccount(user));
        info.put("IsRealPhone", !Boolean.FALSE.equals(user.getBoolean("IsRealPhone"))); // verified unless the row says not
        info.put("ExternalUserType", 0);
        info.put("token", token);
        JSONObject version = null;
        for (JSONObject v : s.where("versions", "OsType", "1")) {
            if (version == null || v.getIntValue("Code") > version.getIntValue("Code")) {
                version = v;
            }
        }
        if (version != null) {
            info.put("VersionCode", version.getIntValue("Code"));
            info.put("Mandatory", version.getBooleanValue("Mandatory"));
        }
        List<JSONObject> honors = honorsOf(s, user);
        int score = 0;
        for (JSONObject honor : honors) {
            score += honor.getIntValue("Score");
        }
        info.put("HonorCount", honors.size());
        info.put("AllHonorScore", score);
        if (!honors.isEmpty()) {
            info.put("DefaultHonorPic", c.url(honors.get(honors.size() - 1).getString("HonorPic")));
        }
        JSONObject shown = user.getString("DefaultHonorTypeId") == null ? null : s.find("honorTypes", "Id", user.getString("DefaultHonorTypeId"));
        if (shown != null) {
            info.put("DefaultHonorPic", c.url(shown.getString("HonorPic")));
        }
        info.put("isHas", 1);
        return info;
    }

    /** The user's honors, oldest first. */
    static List<JSONObject> honorsOf(State s, JSONObject user) {
        List<JSONObject> honors = new ArrayList<>(s.where("honors", "UserId", user.getString("Id")));
        honors.sort((a, b) -> String.valueOf(a.getString("CreateTime")).compareTo(String.valueOf(b.getString("CreateTime"))));
        return honors;
    }

    /** The IM account: the user id without dashes, lower case. */
    static String imAccount(JSONObject user) {
        return user.getString("Id").replace("-", "").toLowerCase();
    }

    private static JSONObject loginCheck(State s, JSONObject registration) {
        JSONObject tenant = s.tenant(registration.getString("TenantId"));
        JSONObject company = tenant == null ? null : s.find("companies", "Id", tenant.getString("CompanyId"));
        JSONObject check = copy(registration, "RegisterStatus", "RegisterId", "InviterId", "InviterTime");
        check.put("TenantName", tenant == null ? "" : tenant.getString("Name"));
        check.put("CompanyName", company == null ? "" : company.getString("Name"));
        JSONObject inviter = s.user(registration.getString("InviterId"));
        if (inviter != null) {
            check.put("InviterName", inviter.getString("UserName"));
        }
        JSONArray checkors = new JSONArray();
        for (JSONObject admin : s.usersOf(company)) {
            int isAdmin = s.role(admin).getIntValue("IsAdmin");
            boolean ofTenant = State.sameValue(admin.getString("TenantId"), registration.getString("TenantId"));
            if (State.isActive(admin) && (isAdmin == 3 || isAdmin == 1 && ofTenant) && !admin.containsKey("Experience")) {
                JSONObject checkor = copy(admin, "UserName", "Id");
                checkor.put("Ico", admin.getString("HeadIco"));
                checkor.put("UserRegisterId", registration.getString("RegisterId"));
                checkor.put("PhoneNumber", admin.getString("LoginName"));
                checkor.put("PositionName", s.nameOf("positions", admin.getString("PositionId")));
                checkor.put("TenantName", s.nameOf("tenants", admin.getString("TenantId")));
                checkors.add(checkor);
            }
        }
        check.put("Checkors", checkors);
        return check;
    }

    /** Days from today to the company's ExpireDate; negative once it has passed. */
    static long daysLeft(JSONObject company) {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(company.getString("ExpireDate")));
    }

    /**
     * Checks the account behind a login that the app keeps. The password comes encrypted with
     * the app's own cipher key, which this stand-in does not hold, so the account alone is checked.
     */
    private Object validateUser(Call c) {
        JSONObject user = c.state.userByLogin(c.required("mobile"));
        if (user == null) {
            throw fail("账号不存在");
        }
        if (!State.isActive(user)) {
            throw fail("账号已停用");
        }
        JSONObject company = c.state.companyOf(user);
        if (company == null || daysLeft(company) < 0) {
            throw fail("企业使用期限已到，请联系管理员续费");
        }
        return "";
    }

    /**
     * The menus of the caller's role; the quick menus and to-do cards of the parts among them (a row's "Menu", else
     * its MenuKey); the banners and custom modules of the caller's company.
     */
    private Object loginMenus(Call c) {
        String roleId = c.user.getString("RoleId");
        JSONObject menu = new JSONObject();
        JSONArray menus = new JSONArray();
        JSONArray valueAdded = new JSONArray();
        List<String> keys = new ArrayList<>();
        for (JSONObject row : c.state.table("menus")) {
            JSONArray roles = row.getJSONArray("Roles");
            if (roles == null || roles.contains(roleId)) {
                keys.add(row.getString("MenuKey"));
                JSONObject item = copy(row, "Name", "MenuKey", "ImgUrl", "Position", "TargetUrl", "MenuStatu", "MenuShowUrl",
                        "Additional", "IsOpenPlatformApp", "OpenPlatUserCode", "IsVip");
                ("ValueAddedArea".equals(row.getString("Area")) ? valueAdded : menus).add(item);
            }
        }
        menu.put("Menus", menus);
        menu.put("ValueAddedArea", valueAdded);
        menu.put("Banners", banners(c));
        menu.put("QuickMenus", c.state.table("quickMenus").stream().filter(row -> keys.contains(row.getOrDefault("Menu", row.get("MenuKey")))).toArray());
        menu.put("WaittingDoList", c.state.table("todoMenus").stream().filter(row -> keys.contains(row.getString("MenuKey"))).toArray());
        menu.put("CustomModules", c.state.where("customModules", "CompanyId", c.company().getString("Id")));
        return menu;
    }

    private static JSONArray banners(Call c) {
        JSONArray banners = new JSONArray();
        for (JSONObject row : c.state.where("banners", "CompanyId", c.company().getString("Id"))) {
            JSONObject banner = copy(row, "PicUrl", "TargetUrl", "TargetTitle", "BannerType");
            banner.put("PicUrl", c.url(banner.getString("PicUrl")));
            banners.add(banner);
        }
        return banners;
    }

    private Object getUserInfo(Call c) {
        String targetId = c.param("targetUserId").isEmpty() ? c.user.getString("Id") : c.param("targetUserId");
        JSONObject user = c.state.user(targetId);
        JSONObject company = user == null ? null : c.state.companyOf(user);
        if (company == null || !company.equals(c.company())) {
            throw fail("用户不存在");
        }
        State s = c.state;
        JSONObject tenant = s.tenant(user.getString("TenantId"));
        JSONObject info = copy(user, "Id", "TenantId", "LoginName", "HeadIco", "IsFreeze", "OrgId", "PositionId", "JoinDate",
                "IsDimission");
        info.putAll(copy(user, PROFILE));
        info.put("Name", user.getString("UserName"));
        info.put("Mobile", user.getString("LoginName"));
        info.put("sex", user.getString("Sex"));
        info.put("BirthDay", user.getString("Birthday"));
        info.put("CompanyId", company.getString("Id"));
        info.put("CompanyName", company.getString("Name"));
        info.put("OrgName", s.nameOf("orgs", user.getString("OrgId")));
        info.put("OrgCatgory", tenant.getIntValue("OrgCatgory"));
        info.put("PositionName", s.nameOf("positions", user.getString("PositionId")));
        info.put("UserType", s.role(user).getIntValue("UserType"));
        info.put("TenantName", tenant.getString("Name"));
        info.put("BrandId", tenant.getString("BrandId"));
        info.put("BrandName", s.nameOf("brands", tenant.getString("BrandId")));
        info.put("ShowPhoneNumber", 1);
        JSONArray pics = new JSONArray();
        int score = 0;
        for (JSONObject honor : honorsOf(s, user)) {
            JSONObject pic = new JSONObject();
            pic.put("HonorPic", c.url(honor.getString("HonorPic")));
            pic.put("EffectType", honor.getIntValue("EffectType"));
            pics.add(pic);
            score += honor.getIntValue("Score");
            info.put("DefaultHonorPic", pic.getString("HonorPic"));
        }
        info.put("UserHonorInfos", pics);
        info.put("HonorCount", pics.size());
        info.put("AllHonorScore", score);
        // the pictures of the person's latest posts (each one's thumbnail, a video's cover), newest first, as many as the strip shows
        List<JSONObject> posts = s.where("publishes", "UserId", targetId);
        posts.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        JSONArray posted = new JSONArray();
        for (JSONObject post : posts) {
            for (Object o : post.getJSONArray("Pictures")) {
                if (posted.size() < 4) {
                    posted.add(c.url(((JSONObject) o).getString("minPicUrl")));
                }
            }
        }
        info.put("systemPublishPics", posted);
        return info;
    }

    /** Of the ids sent, those whose user left or no longer exists. */
    private Object resignValidate(Call c) {
        JSONArray gone = new JSONArray();
        for (Object id : JSON.parseArray(c.required("userIds"))) {
            JSONObject user = c.state.user(String.valueOf(id));
            if (user == null || user.getIntValue("IsDimission") != 0) {
                gone.add(id);
            }
        }
        return gone;
    }

    private Object accountNonExpired(Call c) {
        long days = daysLeft(c.company());
        JSONObject info = new JSONObject();
        info.put("IntervalDays", Math.max(0, days));
        info.put("IsRemind", days <= c.state.settings().getIntValue("ExpiryRemindDays") ? 1 : 0);
        return info;
    }

    private Object syncUserData(Call c) {
        JSONObject row = new JSONObject();
        row.put("UserId", c.user.getString("Id"));
        row.put("DataType", c.param("DataType"));
        row.put("Data", c.param("Data"));
        row.put("MobileModel", c.param("MobileModel"));
        row.put("CreateTime", State.now());
        c.state.insert("userData", row);
        return "";
    }

    private Object registerToIm(Call c) {
        JSONObject user = c.state.user(c.param("userId").isEmpty() ? c.user.getString("Id") : c.param("userId"));
        if (user == null) {
            throw fail("用户不存在");
        }
        user.put("ImRegistered", true);
        Notices.register(user);
        return imAccount(user);
    }

    private Object addExceptionLog(Call c) {
        JSONObject row = new JSONObject();
        row.put("LogName", c.param("logName"));
        row.put("Message", c.param("message"));
        row.put("Track", c.param("track"));
        row.put("Activity", c.param("activty"));
        row.put("CreateTime", State.now());
        c.state.insert("exceptionLogs", row);
        return "";
    }

    /** Keeps a text message to the target users (a join request's reviewer, an approver, ...) in "shortMessages". */
    private Object sendShortMessage(Call c) {
        JSONArray targets = JSON.parseArray(c.required("TargetUserIds"));
        for (Object id : targets) {
            if (c.state.user(String.valueOf(id)) == null) {
                throw fail("用户不存在");
            }
        }
        JSONObject row = new JSONObject();
        row.put("Type", c.param("Type"));
        row.put("BusinessId", c.param("BusinessId"));
        row.put("TargetUserIds", targets);
        row.put("SenderId", c.user == null ? "" : c.user.getString("Id"));
        row.put("CreateTime", State.now());
        c.state.insert("shortMessages", row);
        return "发送成功";
    }

    /** Sends (keeps) a 4-digit code for the phone; type 999 (password reset) needs an existing account. */
    private Object verificationCode(Call c) {
        String phone = c.required("phoneNumber");
        boolean exists = c.state.userByLogin(phone) != null;
        JSONObject result = new JSONObject();
        result.put("IsExist", exists ? 1 : 0);
        if (exists || !"999".equals(c.param("type"))) {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            c.state.codes.put(phone, code);
            result.put("Code", code);
        }
        return result;
    }

    static void checkCode(Call c, String phone, String code) {
        if (code.isEmpty() || !code.equals(c.state.codes.get(phone))) {
            throw fail("验证码错误");
        }
        c.state.codes.remove(phone);
    }

    /** A trial company of its own, with the applicant as its first user; the trial runs TrialDays. */
    private Object createTasteTenant(Call c) {
        String phone = c.required("PhoneNumber");
        String companyName = c.required("TenantName");
        String userName = c.required("UserName");
        if (c.state.userByLogin(phone) != null) {
            throw fail("该手机号已注册");
        }
        checkCode(c, phone, c.param("VerificationCode"));
        JSONObject company = new JSONObject();
        company.put("Name", companyName);
        company.put("LogoIco", "");
        company.put("DataSource", "trial");
        company.put("ExpireDate", LocalDate.now().plusDays(c.state.settings().getIntValue("TrialDays")).toString());
        company.put("IsVip", 0);
        c.state.insert("companies", company);
        JSONObject tenant = new JSONObject();
        tenant.put("Id", State.newId());
        JSONObject org = new JSONObject();
        org.put("Name", companyName);
        org.put("ParentId", "");
        org.put("CompanyId", company.getString("Id"));
        org.put("TenantId", tenant.getString("Id"));
        org.put("OrgCatgory", 1);
        c.state.insert("orgs", org);
        tenant.put("Name", companyName);
        tenant.put("CompanyId", company.getString("Id"));
        tenant.put("OrgId", org.getString("Id"));
        tenant.put("OrgCatgory", 1);
        c.state.insert("tenants", tenant);
        JSONObject role = c.state.find("roles", "UserType", c.intParam("UserType", 1));
        JSONObject user = new JSONObject();
        user.put("LoginName", phone);
        user.put("Password", phone.length() > 6 ? phone.substring(phone.length() - 6) : phone);
        user.put("UserName", userName);
        user.put("TenantId", tenant.getString("Id"));
        user.put("OrgId", org.getString("Id"));
        user.put("PositionId", "");
        user.put("RoleId", role == null ? "admin" : role.getString("Id"));
        user.put("JoinDate", State.today());
        user.put("IsFreeze", 0);
        user.put("IsDimission", 0);
        c.state.insert("users", user);
        return "体验企业" + companyName + "已创建，登录密码为手机号后6位，有效期至" + company.getString("ExpireDate");
    }

    private static JSONObject registration(Call c) {
        JSONObject registration = c.state.find("registrations", "RegisterId", c.required("registerId"));
        if (registration == null) {
            throw fail("申请不存在");
        }
        return registration;
    }

    private Object afreshReg(Call c) {
        JSONObject registration = registration(c);
        if (!"2".equals(registration.getString("RegisterStatus"))) {
            throw fail("申请正在审核中");
        }
        registration.put("RegisterStatus", "0");
        registration.put("InviterTime", State.now());
        return "已重新提交申请，请等待审核";
    }

    private Object cancelReg(Call c) {
        JSONObject registration = registration(c);
        if (!"0".equals(registration.getString("RegisterStatus"))) {
            throw fail("申请已处理，无法取消");
        }
        registration.put("RegisterStatus", "3");
        return "已取消申请";
    }

    private Object hideApply(Call c) {
        registration(c).put("Hidden", true);
        return "";
    }

    private Object updatePasswordForce(Call c) {
        String phone = c.required("PhoneNumber");
        JSONObject user = c.state.userByLogin(phone);
        if (user == null) {
            throw fail("该账号未注册");
        }
        String password = c.required("newPwd");
        if (password.length() < 6) {
            throw fail("密码长度不能少于6位");
        }
        checkCode(c, phone, c.param("Code"));
        user.put("Password", password);
        return "密码修改成功";
    }

    private Object experienceUser(Call c) {
        for (JSONObject user : c.state.where("users", "Experience", c.intParam("userType", 0))) {
            if (State.isActive(user)) {
                JSONObject account = new JSONObject();
                account.put("LogonName", user.getString("LoginName"));
                account.put("Password", user.getString("Password"));
                return account;
            }
        }
        throw fail("暂无该角色的体验账号");
    }

    /** A new object with the given keys of the row (those it has). */
    static JSONObject copy(JSONObject row, String... keys) {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            if (row.containsKey(key)) {
                copy.put(key, row.get(key));
            }
        }
        return copy;
    }
}
