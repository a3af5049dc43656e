/*
 * Builds the Intents that open the contact and organization pickers, and turns a returned
 * selection back into text and request parameters. The picker factories pack a title and
 * per-category option objects into one "extraGroup" extra for ContactsMainActivity. Several of
 * them delegate down a chain to createFullUserChooseIntent, using default flags and a 0 to
 * Integer.MAX_VALUE range. On the way back, readSelection copies the lists from a result Intent
 * into lists the caller owns, and describeSelection, putSelectionParams and putSelectionMap then
 * read those lists. Those last three split OrgNode entries into shop and non-shop groups by
 * comparing Catgory with OrgPickerFragment.ORGTYPE_SHOP.
 */
package com.tormerex.cloud.module.organization;

import android.content.Context;
import android.content.Intent;

import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.PositionOrgNode;
import com.tormerex.cloud.bean.Role;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.organization.ExtraGroup;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.organization.PositionExtra;
import com.tormerex.cloud.bean.organization.RoleExtra;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.module.organization.activity.ContactsMainActivity;
import com.tormerex.cloud.module.organization.activity.ContactsSearchActivity;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;
import com.tormerex.cloud.module.organization.fragment.OrgPickerFragment;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选人Intent的生成
 */
public class ContactsIntents {
	
	/**
	 * Opens the single-choice user picker with all three flags false and no pre-checked ids.
	 */
	public static Intent createContactsIntent(Context context,String title){
		return createSingleUserChooseIntent(context, title, false, false, false, null);
	}
	
	public static Intent createMultiChooseIntent(Context context,String title,ArrayList<String> checkedIds,ArrayList<String> disableIds){
		// Multi-choice with all display flags off and a selection range of 0 to Integer.MAX_VALUE.
		return createRangeUserChooseIntent(context, title, false, false, false, checkedIds, disableIds, 0,Integer.MAX_VALUE);
	}
	
	/**
	 * Opens one picker that covers users, organizations, positions and roles, each with its own
	 * checked and disabled ids. A null or empty checked-object list produces an empty id list
	 * here.
	 */
	public static Intent createMixChooseIntent(Context context,String title,ArrayList<String> userCheckedIds,
			ArrayList<SUser> userCheckedUsers,ArrayList<String> userDisabledIds,
			ArrayList<OrgNode> orgCheckedOrgs,ArrayList<String> orgDisabledIds,
			ArrayList<PositionOrgNode> positionOrgCheckedOrgs,ArrayList<String> positionOrgDisabledIds,
			ArrayList<Role> roleCheckedRoles,ArrayList<String> roleDisabledIds){
		// These ids come from the userCheckedUsers objects and are kept apart from the caller's
		// userCheckedIds; UserExtra receives both lists.
		ArrayList<String> userCheckedIds_s = new ArrayList<>();
		if(userCheckedUsers!=null&&userCheckedUsers.size()>0){
			for(SUser user:userCheckedUsers){
				userCheckedIds_s.add(user.Id);
				// Each pre-checked user's Id, Name and Head is written to UserDBHelper before the
				// Intent is built, with false as the second argument. A user listed twice is saved
				// twice.
				UserDBHelper.getInstance().saveUser(new UserEntry(user.Id, user.Name, user.Head), false);
			}
		}
		
		ArrayList<String> orgCheckedIds = new ArrayList<>();
		if(orgCheckedOrgs!=null&&orgCheckedOrgs.size()>0){
			for(OrgNode org:orgCheckedOrgs){
				orgCheckedIds.add(org.Id);
			}
		}
		
		ArrayList<String> positionOrgCheckedIds = new ArrayList<>();
		if(positionOrgCheckedOrgs!=null&&positionOrgCheckedOrgs.size()>0){
			for(PositionOrgNode org:positionOrgCheckedOrgs){
				positionOrgCheckedIds.add(org.getId());
			}
		}
		
		Intent intent = new Intent(context, ContactsMainActivity.class);
		// The position option gets null as its first argument. The user option uses the same 0 to
		// Integer.MAX_VALUE range as the other multi-choice factories.
		ExtraGroup extras = ExtraGroup.newMixChooseExtra(title, 
				OrgExtra.newMultiChooseExtra(orgCheckedIds, orgDisabledIds),
				PositionExtra.newMultiChooseExtra(null, positionOrgCheckedIds, positionOrgDisabledIds),
				UserExtra.newMultiChooseExtra(false, false, false, userCheckedIds, userCheckedIds_s, userDisabledIds, 0,
						Integer.MAX_VALUE),
				RoleExtra.newMultiChooseExtra(roleCheckedRoles, roleDisabledIds));
		// The whole option set travels as one "extraGroup" extra, the same key every
		// ContactsMainActivity factory in this class uses.
		intent.putExtra("extraGroup",extras);
		// These are the original object lists, which may be null, not the id lists built above.
		// They use the same keys that readSelection reads from a result Intent.
		intent.putExtra("selectOrgs", orgCheckedOrgs);
		intent.putExtra("selectPositionOrgs", positionOrgCheckedOrgs);
		return intent;
	}
	
	/**
	 * Builds exactly the same extras as createMixChooseIntent and adds one boolean under
	 * "showRightSubmit".
	 */
	public static Intent createMixChooseIntentWithSubmit(Context context,String title,ArrayList<String> userCheckedIds,
			ArrayList<SUser> userCheckedUsers,ArrayList<String> userDisabledIds,
			ArrayList<OrgNode> orgCheckedOrgs,ArrayList<String> orgDisabledIds,
			ArrayList<PositionOrgNode> positionOrgCheckedOrgs,ArrayList<String> positionOrgDisabledIds,
			ArrayList<Role> roleCheckedRoles,ArrayList<String> roleDisabledIds,boolean isShowRightSubmit){
		ArrayList<String> userCheckedIds_s = new ArrayList<>();
		if(userCheckedUsers!=null&&userCheckedUsers.size()>0){
			for(SUser user:userCheckedUsers){
				userCheckedIds_s.add(user.Id);
				UserDBHelper.getInstance().saveUser(new UserEntry(user.Id, user.Name, user.Head), false);
			}
		}
		
		ArrayList<String> orgCheckedIds = new ArrayList<>();
		if(orgCheckedOrgs!=null&&orgCheckedOrgs.size()>0){
			for(OrgNode org:orgCheckedOrgs){
				orgCheckedIds.add(org.Id);
			}
		}
		
		ArrayList<String> positionOrgCheckedIds = new ArrayList<>();
		if(positionOrgCheckedOrgs!=null&&positionOrgCheckedOrgs.size()>0){
			for(PositionOrgNode org:positionOrgCheckedOrgs){
				positionOrgCheckedIds.add(org.getId());
			}
		}
		
		Intent intent = new Intent(context, ContactsMainActivity.class);
		ExtraGroup extras = ExtraGroup.newMixChooseExtra(title, 
				OrgExtra.newMultiChooseExtra(orgCheckedIds, orgDisabledIds),
				PositionExtra.newMultiChooseExtra(null, positionOrgCheckedIds, positionOrgDisabledIds),
				UserExtra.newMultiChooseExtra(false, false, false, userCheckedIds, userCheckedIds_s, userDisabledIds, 0,
						Integer.MAX_VALUE),
				RoleExtra.newMultiChooseExtra(roleCheckedRoles, roleDisabledIds));
		intent.putExtra("extraGroup",extras);
		intent.putExtra("selectOrgs", orgCheckedOrgs);
		intent.putExtra("selectPositionOrgs", positionOrgCheckedOrgs);
		intent.putExtra("showRightSubmit", isShowRightSubmit);
		return intent;
	}
	
	/**
	 * 创建带有标题的人员选择窗口，单项选择，带checked的项
	 * @param context
	 * @return
	 */
	public static Intent createSingleUserChooseIntent(Context context,String title,boolean showAll,boolean isOrg,boolean showSearch,ArrayList<String> checkedIds){
		Intent intent = new Intent(context, ContactsMainActivity.class);
		// Only the flags and checked ids reach newSingleChooseExtra; the single-choice path has no
		// disabled ids, hidden ids or count range.
		ExtraGroup extras = ExtraGroup.newUserChooseExtra(title,
				 UserExtra.newSingleChooseExtra(showAll, isOrg, showSearch, checkedIds));
		intent.putExtra("extraGroup",extras);
		return intent;
	}
	
	/**
	 * 创建带有标题的人员选择窗口，多项选择，带checked的项
	 * @param context
	 * @return
	 */
	public static Intent createMultiUserChooseIntent(Context context,String title,boolean showAll,boolean isOrg,boolean showSearch,ArrayList<String> checkedIds,ArrayList<String> disableIds){
		// Same as createMultiChooseIntent, except that the caller supplies the showAll, isOrg and
		// showSearch flags.
		return createRangeUserChooseIntent(context, title, showAll, isOrg,showSearch, checkedIds, disableIds, 0,Integer.MAX_VALUE);
	}
	
	/**
	 * 创建 选人控件 的Intent
	 * @param context
	 * @param title 标题
	 * @param showAll
	 * @param isOrg
	 * @param showSearch  是否显示搜索框
	 * @param checkedIds 默认选择的id
	 * @param disableIds 不可取消选择的id
	 * @param hidenIds 不显示的id
	 * @param minSelectNumber 最小选择几个人
	 * @param maxSelectNumber 最大选择几个人
	 * @return
	 */
	public static Intent createFullUserChooseIntent(Context context,String title,boolean showAll,boolean isOrg,boolean showSearch,ArrayList<String> checkedIds,ArrayList<String> disableIds,ArrayList<String> hidenIds,int minSelectNumber,int maxSelectNumber){
		// Every multi-choice user factory ends here. minSelectNumber and maxSelectNumber go to
		// UserExtra as given, with no range check in this method.
		Intent intent = new Intent(context, ContactsMainActivity.class);
		ExtraGroup extras = ExtraGroup.newUserChooseExtra(title,
				 UserExtra.newMultiChooseExtra(showAll, isOrg, showSearch, checkedIds,disableIds,hidenIds, minSelectNumber, maxSelectNumber));
		intent.putExtra("extraGroup",extras);
		return intent;
	}
	
	/**
	 * 创建 选人控件 的Intent
	 * @param context
	 * @param title 标题
	 * @param showAll
	 * @param isOrg
	 * @param showSearch  是否显示搜索框
	 * @param checkedIds 默认选择的id
	 * @param disableIds 不可取消选择的id
	 * @param minSelectNumber 最小选择几个人
	 * @param maxSelectNumber 最大选择几个人
	 * @return
	 */
	public static Intent createRangeUserChooseIntent(Context context,String title,boolean showAll,boolean isOrg,boolean showSearch,ArrayList<String> checkedIds,ArrayList<String> disableIds,int minSelectNumber,int maxSelectNumber){
		// Passes null for hidenIds and leaves the other arguments unchanged.
		return createFullUserChooseIntent(context, title, showAll, isOrg, showSearch,checkedIds,disableIds,null, minSelectNumber, maxSelectNumber);
	}
	
	/**
	 * 创建搜索人员的页面
	 * @param context
	 * @return
	 */
	public static Intent createSearchIntent(Context context,boolean selectMode){
		// selectMode is the only extra; ContactsSearchActivity receives no ExtraGroup.
		Intent intent = new Intent(context, ContactsSearchActivity.class);
		intent.putExtra("selectMode",selectMode);
		return intent;
	}
	
	// 生成选择结果的摘要文字；Catgory 为 2 的组织节点按门店计数
	public static String describeSelection(List<SUser> selectedUsers,List<OrgNode> selectedOrgs,List<PositionOrgNode> selectedPositions,List<Role> selectedRoles){
		// The result stays empty when all four lists are empty. All four lists must be non-null,
		// because size() is called on each of them.
		String result = "";
		// Count text is built whenever any organization, position or role is selected. A selection
		// of users only falls through to UserCache.getUserNamesSummary.
		if(selectedOrgs.size()>0||selectedPositions.size()>0||selectedRoles.size()>0){
			StringBuffer sb = new StringBuffer();
			sb.append("\u5df2\u9009\u62e9");
			if (selectedUsers.size() > 0) {
				// Every segment appended after the prefix ends in a comma. Example: 3 users, 2
				// ordinary orgs, 1 shop and 1 role give four comma-terminated segments.
				sb.append(selectedUsers.size() + "\u4eba,");
			}
			int orgSize = 0;
			int shopSize = 0;
			if (selectedOrgs.size() > 0) {
				for (OrgNode node : selectedOrgs) {
					// Shop nodes and all other nodes are counted separately, so they produce two
					// separate segments.
					if(node.Catgory == OrgPickerFragment.ORGTYPE_SHOP){
						shopSize++;
					}else{
						orgSize++;
					}
				}
			}
			if (orgSize > 0) {
				sb.append(orgSize + "\u4e2a\u7ec4\u7ec7\u90e8\u95e8,");
			}
			if (shopSize > 0) {
				sb.append(shopSize + "\u4e2a\u95e8\u5e97,");
			}
			if (selectedPositions.size() > 0) {
				sb.append(selectedPositions.size() + "\u4e2a\u5c97\u4f4d\u7ec4\u7ec7,");
			}
			if(selectedRoles.size()>0){
				sb.append(selectedRoles.size()+"\u4e2a\u89d2\u8272,");
			}
			// This branch runs only when orgs, positions or roles are non-empty, so at least one
			// comma-terminated segment exists. The cut therefore removes that trailing comma and
			// never part of the prefix.
			result = sb.substring(0, sb.length() - 1);
		}else if (selectedUsers.size() > 0) {
			result = UserCache.getUserNamesSummary(selectedUsers);
		}
		return result;
	}
	
	public static void putDefaultSelectionParams(RequestParams params, List<SUser> selectedUsers, List<OrgNode> selectedOrgs, List<PositionOrgNode> selectedPositions, List<Role> selectedRoles) {
		// Fixed keys: "targetUserIds" for users, "orgIds", "storeIds" for shops, "positions" and
		// "roleIds".
		putSelectionParams(params, "targetUserIds", selectedUsers, "orgIds", "storeIds", selectedOrgs, "positions", selectedPositions, "roleIds", selectedRoles);
	}
	
	/**
	 * All five keys are always written, including categories with nothing selected, each holding
	 * the JsonUtils form of an id list. All list arguments must be non-null.
	 */
	public static void putSelectionParams(RequestParams params, String targetKey, List<SUser> selectedUsers, String orgKey, String shopKey, List<OrgNode> selectedOrgs, String positionKey, List<PositionOrgNode> selectedPositions, String roleKey, List<Role> selectedRoles) {
		List<String> selectedOrgIds = new ArrayList<String>();
		List<String> selectedShopIds = new ArrayList<String>();
		List<String> selectedPositionIds = new ArrayList<String>();
		List<String> selectedUserIds = new ArrayList<String>();
		List<String> selectedRoleIds = new ArrayList<String>();
		
		if (selectedUsers.size() > 0) {
			for (SUser user : selectedUsers) {
				selectedUserIds.add(user.Id);
			}
		}
		
		if (selectedOrgs.size() > 0) {
			for (OrgNode node : selectedOrgs) {
				// A node goes to shopKey when its Catgory equals ORGTYPE_SHOP and to orgKey
				// otherwise, the same split describeSelection uses.
				if (node.Catgory == OrgPickerFragment.ORGTYPE_SHOP) {
					selectedShopIds.add(node.Id);
				} else {
					selectedOrgIds.add(node.Id);
				}
			}
		}
		
		if (selectedPositions.size() > 0) {
			for (PositionOrgNode node : selectedPositions) {
				selectedPositionIds.add(node.getId());
			}
		}
		
		if (selectedRoles.size() > 0) {
			for (Role role : selectedRoles) {
				// Role and PositionOrgNode expose their ids through getId(), while SUser and
				// OrgNode use the public Id field.
				selectedRoleIds.add(role.getId());
			}
		}
		
		params.put(targetKey, JsonUtils.toJson(selectedUserIds));
		params.put(orgKey, JsonUtils.toJson(selectedOrgIds));
		params.put(shopKey, JsonUtils.toJson(selectedShopIds));
		params.put(positionKey, JsonUtils.toJson(selectedPositionIds));
		params.put(roleKey, JsonUtils.toJson(selectedRoleIds));
	}
	
	/**
	 * data must be non-null. Each target list is cleared before it is refilled, so a missing extra
	 * leaves that list empty rather than keeping older entries. The casts are unchecked, and an
	 * extra that is not an ArrayList throws ClassCastException.
	 */
	public static void readSelection(List<SUser> selectedUsers, List<OrgNode> selectedOrgs, List<PositionOrgNode> selectedPositions, List<Role> selectedRoles, Intent data) {
		// 人员
		ArrayList<SUser> users = (ArrayList<SUser>) data.getSerializableExtra("selectUsers");
		// 组织部门
		ArrayList<OrgNode> orgs = (ArrayList<OrgNode>) data.getSerializableExtra("selectOrgs");
		// 岗位
		ArrayList<PositionOrgNode> positions = (ArrayList<PositionOrgNode>) data.getSerializableExtra("selectPositionOrgs");
		// 角色
		ArrayList<Role> roles = (ArrayList<Role>) data.getSerializableExtra("selectRoles");
		
		// 保存选择结果
		selectedUsers.clear();
		if (users != null) {
			selectedUsers.addAll(users);
		}
		
		selectedOrgs.clear();
		if (orgs != null) {
			selectedOrgs.addAll(orgs);
		}
		
		selectedPositions.clear();
		if (positions != null) {
			selectedPositions.addAll(positions);
		}
		
		selectedRoles.clear();
		if (roles != null) {
			selectedRoles.addAll(roles);
		}
	}
	
	/**
	 * Uses the same fixed keys as putDefaultSelectionParams, written into a plain map.
	 */
	public static void putDefaultSelectionMap(Map<String, String> map, List<SUser> selectedUsers, List<OrgNode> selectedOrgs, List<PositionOrgNode> selectedPositions, List<Role> selectedRoles) {
		putSelectionMap(map, "targetUserIds", selectedUsers, "orgIds", "storeIds", selectedOrgs, "positions", selectedPositions, "roleIds", selectedRoles);
	}
	
	/**
	 * Matches putSelectionParams key for key but writes into a Map<String, String>. Map.put
	 * replaces any value already stored under these keys.
	 */
	public static void putSelectionMap(Map<String, String> map, String targetKey, List<SUser> selectedUsers, String orgKey, String shopKey, List<OrgNode> selectedOrgs, String positionKey, List<PositionOrgNode> selectedPositions, String roleKey, List<Role> selectedRoles) {
		List<String> selectedOrgIds = new ArrayList<String>();
		List<String> selectedShopIds = new ArrayList<String>();
		List<String> selectedPositionIds = new ArrayList<String>();
		List<String> selectedUserIds = new ArrayList<String>();
		List<String> selectedRoleIds = new ArrayList<String>();
		
		if (selectedUsers.size() > 0) {
			for (SUser user : selectedUsers) {
				selectedUserIds.add(user.Id);
			}
		}
		
		if (selectedOrgs.size() > 0) {
			for (OrgNode node : selectedOrgs) {
				if (node.Catgory == OrgPickerFragment.ORGTYPE_SHOP) {
					selectedShopIds.add(node.Id);
				} else {
					selectedOrgIds.add(node.Id);
				}
			}
		}
		
		if (selectedPositions.size() > 0) {
			for (PositionOrgNode node : selectedPositions) {
				selectedPositionIds.add(node.getId());
			}
		}
		
		if (selectedRoles.size() > 0) {
			for (Role role : selectedRoles) {
				selectedRoleIds.add(role.getId());
			}
		}
		
		map.put(targetKey, JsonUtils.toJson(selectedUserIds));
		map.put(orgKey, JsonUtils.toJson(selectedOrgIds));
		map.put(shopKey, JsonUtils.toJson(selectedShopIds));
		map.put(positionKey, JsonUtils.toJson(selectedPositionIds));
		map.put(roleKey, JsonUtils.toJson(selectedRoleIds));
	}
	
	/**
	 * 创建一个默认的 进行条件的人员选择 窗口
	 * @param context
	 * @return
	 */
	public static Intent createDefaultChooseIntent(Context context,String title){
		// All flags false, nothing checked or disabled, and a range of 0 to Integer.MAX_VALUE.
		return createRangeUserChooseIntent(context, title, false, false,false, null,null, 0,Integer.MAX_VALUE);
	}
		
	/**
	 * 打开组织架构页面，带默认的人员选择参数
	 * @param context
	 * @return
	 */
	public static Intent createOrganizationIntent(Context context,String title,boolean showAll,boolean isOrg,boolean showSearch,ArrayList<String> checkedIds){
		// Opens OrganizationActivity instead, and sends the title and a default UserExtra as
		// separate "title" and "userExtra" extras rather than an ExtraGroup.
		Intent intent = new Intent(context, OrganizationActivity.class);
		intent.putExtra("title", title);
		UserExtra userExtra = UserExtra.newDefaultExtra(showAll, isOrg, showSearch,checkedIds);
		intent.putExtra("userExtra", userExtra);
		return intent;
	}
	
	
}
