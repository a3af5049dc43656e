/*
 * Builds Intents for OrganizationActivity, each with a "title" and its option objects under
 * separate keys. The typed and start-org variants both set "userExtra", "orgExtra" and an int
 * "type", and the start-org variant can add "startOrg". createPositionIntent sends a Position with
 * only an OrgExtra.
 */
package com.tormerex.cloud.module.organization;

import android.content.Context;
import android.content.Intent;

import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.Position;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.organization.UserExtra;
import com.tormerex.cloud.module.organization.activity.OrganizationActivity;

public class OrganizationIntents {

	public static Intent createPositionIntent(Context context, String title,OrgExtra orgExtra,Position position){
		Intent intent = new Intent(context, OrganizationActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("position", position);
		intent.putExtra("orgExtra", orgExtra);
		return intent;
	}
	
	public static Intent createTypedOrganizationIntent(Context context, String title,UserExtra userExtra, OrgExtra orgExtra,int type) {
		Intent intent = new Intent(context, OrganizationActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("userExtra", userExtra);
		intent.putExtra("orgExtra", orgExtra);
		intent.putExtra("type", type);
		return intent;
	}
	
	public static Intent createStartOrgIntent(Context context, String title,UserExtra userExtra, OrgExtra orgExtra,OrgNode startOrgNode,int type) {
		Intent intent = new Intent(context, OrganizationActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("userExtra", userExtra);
		intent.putExtra("orgExtra", orgExtra);
		// When startOrgNode is null the "startOrg" key is left out entirely, so the receiver finds
		// it absent.
		if(startOrgNode!=null){
			intent.putExtra("startOrg", startOrgNode);
		}
		intent.putExtra("type", type);
		return intent;
	}
}
