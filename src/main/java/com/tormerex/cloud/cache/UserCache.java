/*
 * Keeps static, process-wide state for the signed-in user: the cached menu bundle, a sorted list
 * of visible menus, two id-format caches, and the login, menu-refresh and resign-check tasks. A
 * login goes through login(), which reuses or replaces a LoginTask that reports to the shared
 * listener list through a composite listener. handleLoginInfo() then stores the account, pushes
 * changed profile fields to the IM service, fills the session parameters and sets the logged-in
 * flag. getUserMenu() loads the menu bundle lazily from CacheStore and then rebuilds the visible
 * list through updateMenuHide(), which uses the hidden and ordered menu keys kept in app
 * preferences.
 */
package com.tormerex.cloud.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Banner;
import com.tormerex.cloud.bean.CustomModule;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.bean.Menu;
import com.tormerex.cloud.bean.QuickMenu;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.TodoMenu;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.UserMenu;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.execute.LoginMenuTask;
import com.tormerex.cloud.execute.LoginTask;
import com.tormerex.cloud.execute.ResignValidateTask;
import com.tormerex.cloud.login.callback.CompositeLoginListener;
import com.tormerex.cloud.login.callback.LoginListener;
import com.tormerex.cloud.login.callback.ReadyListener;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.BaseApplication;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCache {
	/**
	 * Maps 36-character dashed ids to their 32-character lowercase form without dashes. Entries
	 * are only added, and only clear() empties it.
	 */
	private static HashMap<String, String> idCache = new HashMap<String, String>();
	/**
	 * Maps 32-character ids to the dashed 8-4-4-4-12 form built by formatUuid().
	 */
	private static HashMap<String, String> uuidCache = new HashMap<String, String>();
	private static UserMenu userMenu;
	private static LoginTask loginSession;
	private static LoginMenuTask loginMenuUpdater;
	private static ResignValidateTask freezeUpdater;
	private static boolean loggedIn;
	/**
	 * Shared with loginListenerHolder, so every listener added here hears the current LoginTask;
	 * login() adds to it under its own lock.
	 */
	private static List<LoginListener> loginListeners = new ArrayList<>();
	private static Set<ReadyListener> menuListeners = new HashSet<ReadyListener>();
	private static CompositeLoginListener loginListenerHolder = new CompositeLoginListener(loginListeners);
	/**
	 * Visible menus in their saved order, rebuilt in place by updateMenuHide(). It is null until
	 * getUserMenu() first loads the bundle, and null again after clear().
	 */
	private static List<Menu> menus;
	private static HashMap<String, String> hiddenCache = new HashMap<String, String>();
	
	public static CustomModule findCustomModule(String key) {
		if (key != null) {
			for (CustomModule cm : getUserMenu().CustomModules)
				if (TextUtils.equals(cm.Key, key)) {
					return cm;
				}
		}
		return null;
	}

	public static String getUserHead(String userid, String defaultVal) {
		if (!TextUtils.isEmpty(userid)) {
			SUser userEntry = UserDBHelper.getInstance().getUser(userid);
			if (userEntry != null) {
				return userEntry.Head;
			}
		}
		return defaultVal;
	}

	/**
	 * The suffix reports the full list size. With five users and maxCount 3 the result is
	 * "A,B,C等5人"; with exactly three users it is "A,B,C" and has no suffix.
	 */
	public static String joinUserNames(List<SUser> users, int maxCount) {
		StringBuffer nmBuffer = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			if(i<maxCount){
				nmBuffer.append(users.get(i).Name);
				if (i < users.size() - 1)
					nmBuffer.append(i < maxCount-1 ? "," : "等" + users.size() + "人");
			}
		}
		return nmBuffer.toString();
	}

	/**
	 * Running tasks are cancelled before they are dropped, so the next login or update call builds
	 * new ones.
	 */
	public static void clear() {
		userMenu = null;
		idCache.clear();
		uuidCache.clear();
		if (loginSession != null) {
			loginSession.cancel();
		}
		if (loginMenuUpdater != null) {
			loginMenuUpdater.cancel();
		}
		if (freezeUpdater != null) {
			freezeUpdater.cancel();
		}
		loginSession = null;
		loginMenuUpdater = null;
		freezeUpdater = null;
		loggedIn = false;
		menus = null;
	}

	/**
	 * Under the listener lock, an existing task is kept only when both account and password match;
	 * otherwise it is cancelled and replaced. Listeners are appended to a list, so repeated calls
	 * with the same listener register it again.
	 */
	public static void login(Context context, LoginType type, String loginName, String password, boolean hasWifi,
			LoginListener loginListener) {
		LogManager.debug("UserCache login name = " + loginName + " " + isLoggedIn() + " from " + context.getClass().getSimpleName());
		synchronized (loginListeners) {
			if (loginSession == null) {
				loginSession = new LoginTask(loginName, password, loginListenerHolder);
			} else {
				if (!TextUtils.equals(loginName, loginSession.getAccount())
						|| !TextUtils.equals(password, loginSession.getPassword())) {
					loginSession.cancel();
					loginSession = new LoginTask(loginName, password, loginListenerHolder);
				}
			}
			if (loginListener != null) {
				loginListeners.add(loginListener);
			}
			loginSession.requestWithParam(hasWifi, type);
		}
	}

	/**
	 * Works as an upsert by Key: a match only gets its Name copied, and otherwise the module is
	 * appended. The whole bundle is then written back to CacheStore. A null module or an empty key
	 * is ignored.
	 */
	public static void saveCustomModule(CustomModule customModule) {
		if (customModule != null && !TextUtils.isEmpty(customModule.Key)) {
			List<CustomModule> modules = getUserMenu().CustomModules;
			boolean find = false;
			for (CustomModule customModule2 : modules) {
				if (TextUtils.equals(customModule2.Key, customModule.Key)) {
					customModule2.Name = customModule.Name;
					find = true;
					break;
				}
			}
			if (!find) {
				modules.add(customModule);
			}
			CacheStore.put(CacheStore.CacheKey.USERMENU, getUserMenu());
		}
	}

	/**
	 * Synchronized on the class, like getUserMenu(). The password is run through DesCipher with
	 * the app signature hash before it is stored. Experience logins are flagged but are not
	 * written to the "loginInfo" preference.
	 */
	public static synchronized void handleLoginInfo(LoginInfo loginInfo, String loginName, String password,
			LoginType loginType) {
		LogManager.debug("UserCache handleLoginInfo name = " + loginName + " " + loginType);
		loginInfo.login = true;
		loginInfo.LoginName = loginName;
		loginInfo.PassWord = DesCipher.encryptDes(App.getInstance().getSignatureHash(), password);
		if (loginType == LoginType.EXPERIENCE)
			loginInfo.IsExperience = true;
		else
			BaseApplication.getInstance().putString("loginInfo", JsonUtils.toJson(loginInfo));

		// Profile sync runs only when the previous login info has the same user id and the IM
		// client is logged in. Only an avatar or name that changed is sent, and an empty avatar
		// goes as "".
		if (App.getInstance().getLoginInfo() != null && TextUtils.equals(App.getInstance().getLoginInfo().Id, loginInfo.Id) && CoreService.isImLoggedIn()) {
			Map<UserInfoFieldEnum, Object> field = new HashMap<UserInfoFieldEnum, Object>();
			if (!TextUtils.equals(App.getInstance().getLoginInfo().HeadIco, loginInfo.HeadIco)) {
				field.put(UserInfoFieldEnum.AVATAR, TextUtils.isEmpty(loginInfo.HeadIco) ? "" : loginInfo.HeadIco);
			}
			if (!TextUtils.equals(App.getInstance().getLoginInfo().UserName, loginInfo.UserName)) {
				field.put(UserInfoFieldEnum.Name, loginInfo.UserName);
			}
			if (field.size() > 0) {
				NIMClient.getService(UserService.class).updateUserInfo(field).setCallback(null);
			}
		}
		App.getInstance().setLoginInfo(loginInfo);

		// designated login names get flagged on the app
		if ("#10000000000#".contains("#" + loginInfo.LoginName + "#")) {
			App.getInstance().setDebugEnabled(true);
		}
		if (App.getInstance().isDebugEnabled())
			App.getInstance().saveBetaHost();
		UserDBHelper.getInstance().saveUser(new UserEntry(loginInfo.Id, loginInfo.UserName, loginInfo.HeadIco, loginInfo.UserPosition, loginInfo.UserType), true);
		App.getInstance().sessionParams.put("currentUserId", loginInfo.Id);
		App.getInstance().sessionParams.put("tenantId", loginInfo.TenantId);
		App.getInstance().sessionParams.put("orgCatgory", String.valueOf(loginInfo.OrgCatgory));
		App.getInstance().sessionParams.put("companyId", loginInfo.CompanyId);
		App.getInstance().sessionParams.put("dataSource", loginInfo.dataSource);
		
		// Flags that the server reports a VersionCode higher than the installed one.
		boolean newApp = loginInfo.VersionCode > App.getInstance().getVersionCode();
		BaseApplication.getInstance().putBoolean("newApp", newApp);
		loggedIn = true;
		CoreService.startIfAvailable(App.getInstance());
		if (loginListeners.size() > 0)
			for (LoginListener l : loginListeners) {
				l.onFailed(loginType);
			}
	}

	public static void registerMenuUpdateListener(ReadyListener readyListener, boolean add) {
		if (readyListener != null) {
			if (add) {
				menuListeners.add(readyListener);
			} else {
				menuListeners.remove(readyListener);
			}
			LogManager.debug("UserCache registerMenuUpdateListener " + add + " " + menuListeners.size());
		}
	}

	/**
	 * Stores the MenuKey order as a JSON list under "menuKeys", and does nothing when logged out
	 * or when the list is empty. The cached list is refilled unless it was passed in itself,
	 * because clearing it first would empty the argument.
	 */
	public static void saveMenuOrder(List<Menu> menus) {
		if (isLoggedIn() && menus.size()>0) {
			List<String> keys = new ArrayList<String>();
			for (Menu menu : menus) {
				keys.add(menu.MenuKey);
			}
			BaseApplication.getInstance().putString(true, "menuKeys", JsonUtils.toJson(keys));
			LogManager.debug("saveMenuOrder "+JsonUtils.toJson(keys));
			if(menus!=UserCache.menus){
				UserCache.menus.clear();
				UserCache.menus.addAll(menus);
			}
		}
	}

	/**
	 * Only 36-character ids are converted and cached. For example,
	 * "1234ABCD-0000-0000-0000-00000000000A" becomes "1234abcd00000000000000000000000a". Ids of
	 * any other length come back unchanged and are not cached, and an empty id gives null.
	 */
	public static String normalizeId(String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		} else if (!idCache.containsKey(id)) {
			if (id.length() == 36)
				idCache.put(id, id.replaceAll("-", "").trim().toLowerCase());
			else
				return id;
		}

		return idCache.get(id);
	}
	
	public static String getUserName(String userid, String defaultVal) {
		if (!TextUtils.isEmpty(userid)) {
			SUser userEntry = UserDBHelper.getInstance().getUser(userid);
			if (userEntry != null) {
				return userEntry.Name;
			}
		}
		return defaultVal;
	}

	/**
	 * One LoginMenuTask is created on first use and reused by later calls until clear().
	 */
	public static void updateLoginMenus() {
		LogManager.debug("UserCache updateLoginMenus");
		if (loginMenuUpdater == null) {
			loginMenuUpdater = new LoginMenuTask();
		}
		loginMenuUpdater.request(true);
	}

	/**
	 * Saves the given menus as the hidden set and rebuilds the visible list from Menus plus
	 * ValueAddedArea, minus those menus. Their keys are first removed from the saved order and
	 * then appended at its end. After sorting, saveMenuOrder() overwrites "menuKeys" with the
	 * visible order alone.
	 */
	public static void hideMenus(List<Menu> menus){
		if(isLoggedIn() && menus!=null)
		{
			List<String> menuKeys = JsonUtils.toArray(BaseApplication.getInstance().getString(true, "menuKeys", null), String.class);
			List<String> keys = new ArrayList<String>();
			for(Menu menu : menus)
			{
				keys.add(menu.MenuKey);
				if(menuKeys!=null){
					menuKeys.remove(menu.MenuKey);
					LogManager.debug("saveHideMenus remove "+menu.MenuKey);
				}
			}
			BaseApplication.getInstance().putString(true, "hideMenus", JsonUtils.toJson(keys));
			UserCache.menus.clear();
			UserCache.menus.addAll(UserCache.getMenus());
			UserCache.menus.addAll(UserCache.getValueAddedMenus());
			UserCache.menus.removeAll(menus);
			for(Menu menu : menus)
			{
				keys.add(menu.MenuKey);
				if(menuKeys!=null && !menuKeys.contains(menu.MenuKey)){
					menuKeys.add(menu.MenuKey);
					LogManager.debug("saveHideMenus add "+menu.MenuKey);
				}
			}
			BaseApplication.getInstance().putString(true, "menuKeys", JsonUtils.toJson(menuKeys));
			if(menuKeys!=null && menuKeys.size()>0)
				Collections.sort(UserCache.menus, new Comparator<Menu>() {
					public int compare(Menu o1, Menu o2) {
						int index1 = menuKeys.indexOf(o1.MenuKey);
						int index2 = menuKeys.indexOf(o2.MenuKey);
						if(index1 == index2)
							return 0;
						if(index1 == -1)
							return 1;
						if(index2 == -1)
							return -1;
						return index1 - index2;
					}
				});
			saveMenuOrder(UserCache.menus);
			LogManager.debug("saveHideMenus");
		}
	}

	/**
	 * Only 32-character ids are formatted. For example, "0123456789abcdef0123456789abcdef" becomes
	 * "01234567-89ab-cdef-0123-456789abcdef". Any other input, including an id that already has
	 * dashes, gives null.
	 */
	public static String formatUuid(String id) {
		if (!uuidCache.containsKey(id)) {
			if (!TextUtils.isEmpty(id) && id.length() == 32) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(id, 0, 8).append("-").append(id, 8, 12).append("-").append(id, 12, 16)
						.append("-").append(id, 16, 20).append("-").append(id, 20, 32);
				uuidCache.put(id, stringBuffer.toString());
			} else {
				return null;
			}
		}
		return uuidCache.get(id);
	}

	public static String getUserNamesSummary(List<SUser> users) {
		return joinUserNames(users, 3);
	}

	/**
	 * Like updateLoginMenus(), it keeps a single lazily created task.
	 */
	public static void updateFreeze() {
		LogManager.debug("UserCache updateFreeze");
		if (freezeUpdater == null) {
			freezeUpdater = new ResignValidateTask();
		}
		freezeUpdater.request(true);
	}

	/**
	 * The id is first put into dashed form, so only 32-character ids resolve to a formatted key.
	 */
	public static SUser getUserById(String userId) {
		return UserDBHelper.getInstance().getUser(formatUuid(userId));
	}

	/**
	 * Drops empty ids and keeps ids of other lengths as they are.
	 */
	public static ArrayList<String> normalizeIds(List<String> ids) {
		ArrayList<String> result = new ArrayList<>();
		for (String id : ids) {
			String normalid = normalizeId(id);
			if (normalid != null) {
				result.add(normalid);
			}
		}
		return result;
	}

	/**
	 * Refills the existing list object instead of replacing it, so a list already returned by
	 * getSortedMenus() stays current. Hiding and key appending happen only when a "hideMenus"
	 * preference exists. Visible menus whose key is not yet in the saved order are appended to it
	 * before it is written back.
	 */
	public static void updateMenuHide(){
		if(menus == null)
			menus = new ArrayList<Menu>();
		else
			menus.clear();
		menus.addAll(getMenus());
		menus.addAll(getValueAddedMenus());
		String hideMenus = BaseApplication.getInstance().getString(true, "hideMenus", null);
		List<String> menuKeys = JsonUtils.toArray(BaseApplication.getInstance().getString(true, "menuKeys", null), String.class);
		if(hideMenus != null)
		{
			List<String> hiddenMenuKeys = JsonUtils.toArray(hideMenus, String.class);
			for(Iterator<Menu> iterator = menus.iterator(); iterator.hasNext(); ){
				Menu menu = iterator.next();
				if(hiddenMenuKeys.contains(menu.MenuKey)){
					iterator.remove();
				}else{
					if(menuKeys!=null && !menuKeys.contains(menu.MenuKey))
						menuKeys.add(menu.MenuKey);
				}
			}
		}
		BaseApplication.getInstance().putString(true, "menuKeys", JsonUtils.toJson(menuKeys));
		if(menuKeys!=null && menuKeys.size()>0)
			Collections.sort(menus, new Comparator<Menu>() {
				public int compare(Menu o1, Menu o2) {
					int index1 = menuKeys.indexOf(o1.MenuKey);
					int index2 = menuKeys.indexOf(o2.MenuKey);
					if(index1 == index2)
						return 0;
					if(index1 == -1)
						return 1;
					if(index2 == -1)
						return -1;
					return index1 - index2;
				}
			});
		LogManager.debug("updateMenuHide");
	}
	
	public static String getUserNameById(String userId) {
		return getNameOrNull(formatUuid(userId));
	}

	public static ArrayList<String> getUserIds(List<SUser> users) {
		ArrayList<String> userids = new ArrayList<>();
		for (SUser user : users) {
			userids.add(user.Id);
		}
		return userids;
	}

	/**
	 * Listeners sit in a HashSet, so the notification order is not defined and a listener
	 * registered twice is called once.
	 */
	public static void handleMenuUpdated() {
		LogManager.debug("UserCache handleMenuUpdated");
		for (ReadyListener listener : menuListeners) {
			listener.onReady();
		}
	}

	public static SUser getUser(String userid) {
		return UserDBHelper.getInstance().getUser(userid);
	}

	/**
	 * userMenu is assigned before updateMenuHide() runs, because that method calls back into
	 * getUserMenu() through getMenus(). Without the assignment the call would recurse. The visible
	 * list is rebuilt only on this first load.
	 */
	public synchronized static UserMenu getUserMenu() {
		if (userMenu == null) {
			userMenu = CacheStore.get(CacheStore.CacheKey.USERMENU, UserMenu.class);
			if (userMenu == null) {
				userMenu = new UserMenu();
			}
			updateMenuHide();
		}
		return userMenu;
	}

	/**
	 * Looks ids up as given, without formatUuid(), and skips any id that has no stored user.
	 */
	public static ArrayList<SUser> getUsers(List<String> userIds) {
		ArrayList<SUser> users = new ArrayList<>();
		for (String userId : userIds) {
			UserEntry user = UserDBHelper.getInstance().getUser(userId);
			if (user != null)
				users.add(user);
		}
		return users;
	}

	public static String getNameOrNull(String userId) {
		return getUserName(userId, null);
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Ids that are not 32 characters long are left out of the result.
	 */
	public static ArrayList<String> formatUuids(List<String> ids) {
		ArrayList<String> result = new ArrayList<>();
		for (String id : ids) {
			String normalid = formatUuid(id);
			if (normalid != null) {
				result.add(normalid);
			}
		}
		return result;
	}

	public static List<Menu> getMenus() {
		return getUserMenu().Menus;
	}
	
	public static List<Menu> getValueAddedMenus() {
		return getUserMenu().ValueAddedArea;
	}
	
	/**
	 * Calls getUserMenu() first so that the sorted list exists before it is returned.
	 */
	public static List<Menu> getSortedMenus() {
		getUserMenu();
		return menus;
	}
	
	public static  List<Banner> getBanners() {
		return getUserMenu().Banners;
	}

	public static List<QuickMenu> getQuickMenus() {
		return getUserMenu().QuickMenus;
	}

	public static List<TodoMenu> getTodoMenus() {
		return getUserMenu().WaittingDoList;
	}

	public static List<CustomModule> getCustomModules() {
		return getUserMenu().CustomModules;
	}
}
