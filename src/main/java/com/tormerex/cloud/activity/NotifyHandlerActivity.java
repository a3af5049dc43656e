/*
 * Handles a tapped notification and then closes itself. When the user is logged in, it reads the
 * session from the NIM notify messages or the RecentContact extra and opens the team, P2P or
 * rich-media chat screen. When the user is not logged in, it forwards both extras to
 * StartAppActivity with "showMessage" set. The finally block destroys the activity on every path,
 * including after exceptions.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.cloud.im.RichMediaMessageActivity;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.util.LogManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;

/**
 * 推送消息点击事件分发
 * 
 */
public class NotifyHandlerActivity extends com.tormerex.cloud.activity.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if(UserCache.isLoggedIn()){
				LogManager.debug("-----------"+NotifyHandlerActivity.class.getSimpleName()+getIntent().hasExtra("imcontact"));
				// When notify messages are present, the first message's session takes priority
				// over the contact extra.
				if (null != getIntent() && (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") || getIntent().hasExtra("imcontact"))) {
					RecentContact ct = (RecentContact) getIntent().getSerializableExtra("imcontact");
					ArrayList<IMMessage> msgs = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
					String sessionid = null;
					SessionTypeEnum sessiontype = null;
					if(msgs!=null && msgs.size()>0){
						IMMessage imm = msgs.get(0);
						sessionid = imm.getSessionId();
						sessiontype = imm.getSessionType();
					}else if (ct!=null) {
							sessionid = ct.getContactId();
							sessiontype = ct.getSessionType();
						}
					LogManager.debug("-----------"+NotifyHandlerActivity.class.getSimpleName()+sessionid+"  "+sessiontype);
					// An empty session id or a null type opens nothing, and the activity simply
					// finishes.
					if (!TextUtils.isEmpty(sessionid)&&sessiontype!=null) { // 点击消息
						switch (sessiontype) {
						  case Team:
							TeamMessageActivity.start(mContext, sessionid);
							break;
						  case P2P:
							  // The two listed system ids (case-insensitive) and ids starting with
							  // "company_" (case-sensitive) open RichMediaMessageActivity; all
							  // other P2P ids open a normal chat.
							  if("kedududuSys1".equalsIgnoreCase(sessionid)||"kedududuSys2".equalsIgnoreCase(sessionid)
								||sessionid.startsWith("company_")){
								RichMediaMessageActivity.start(mContext, sessionid);
							  }else{
								P2PMessageActivity.start(mContext, sessionid);
							  }
							break;
			
						  // Session types other than Team and P2P are ignored.
						  default:
							break;
						}
					}
				}
			}else{
				Intent intent = new Intent(mContext, StartAppActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("showMessage", true);
				// Both extras are passed on unchanged so the start screen can open the same
				// conversation after login.
				intent.putExtra("imcontact", getIntent().getSerializableExtra("imcontact"));
				intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT"));
				jumpToActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			destroyCurrentActivity();
		}
	}
	
	/**
	 * No head bar, since the activity shows no content of its own.
	 */
	@Override
	protected boolean showHeadBar() {
		return false;
	}
}
