/*
 * Opens and runs a one-to-one chat screen. start builds the launching intent, and fragment turns
 * that intent's extras into the arguments of a MessageFragment marked as a P2P session. onCreate
 * registers a user-info observer and checks whether the session id is one of a fixed set of
 * accounts, which hides the input panel. It then sets the title and wires the header's right
 * button to the chat settings screen. The observer keeps the title in step with later profile
 * changes until onDestroy unregisters it.
 */
package com.tormerex.cloud.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.tool.NIMTool;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

/**
 * 点对点聊天界面
 * <p/>
 */
public class P2PMessageActivity extends BaseMessageActivity {

    /**
     * Set once in onCreate: true when the session id matches one of the listed accounts, ignoring
     * case; isSystemSession reports it.
     */
    private boolean isSystemAccount;
    private UserInfoObserver mUserInfoObserver;
    
    public static void start(BaseActivity activity, String sessionId) {
        Intent intent = new Intent(activity, P2PMessageActivity.class);
        intent.putExtra("account", sessionId);
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // finished rather than piling more screens on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 添加我们自定义的扩展数据
        intent.putExtra("customization", NIMTool.getCustomization());
        activity.jumpToActivity(intent);
    }

    @Override
    protected MessageFragment fragment() {
        // The extras carry the "account" and "customization" values put in by start; the session
        // type is added so the fragment treats the chat as one-to-one.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.containerView);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_p2p_msg_layout;
    }

    // 注册、解注册监听
    private void registerObservers(boolean register) {
        // The observer is created only on the first register call and reused afterwards;
        // unregistering returns early if none was ever created.
        if (register) {
            if (mUserInfoObserver == null) {
                mUserInfoObserver = new UserInfoObserver() {
                    @Override
                    public void onUserInfoChanged(List<String> accounts) {
                        // Only changes to the current peer retitle the screen; updates for other
                        // accounts are ignored.
                        if (accounts.contains(mSessionId)) {
                            getHeadBar().setTitleText(UserInfoHelper.getUserTitleName(mSessionId, SessionTypeEnum.P2P));
                        }
                    }
                };
            }
            NimUIKitImpl.getUserInfoObservable().registerObserver(mUserInfoObserver, true);
        } else {
            if (mUserInfoObserver == null)
                return;
            NimUIKitImpl.getUserInfoObservable().registerObserver(mUserInfoObserver, false);
        }
    }

    @Override
    protected boolean isSystemSession() {
        return isSystemAccount;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the title is resolved, so a remote profile fetch started below can
        // still update the title when its result arrives.
        registerObservers(true);

        isSystemAccount = "kedududu".equalsIgnoreCase(mSessionId) || "kedududuSys1".equalsIgnoreCase(mSessionId)
                || "kedududuSys2".equalsIgnoreCase(mSessionId) || "kedududuSys3".equalsIgnoreCase(mSessionId)
                || "kedududuSys4".equalsIgnoreCase(mSessionId);
        if (isSystemAccount) {
            showInputPanel(false);
        }

        //获取标题名称
        String titleName = UserInfoHelper.getUserTitleName(mSessionId, SessionTypeEnum.P2P);
        //对比id和name
        if(TextUtils.equals(mSessionId, titleName)){
            // The title helper returned the raw id, so no display name is known locally. The app's
            // own cache is tried next; if that is empty too, a placeholder is shown and a remote
            // fetch starts with no callback, leaving the observer to replace the title.
            String userName = UserCache.getUserNameById(mSessionId);
            getHeadBar().setTitleText(userName == null ? "正在获取用户名" : userName);
            if(userName == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(mSessionId, null);
            }
        }else{
            getHeadBar().setTitleText(titleName);
        }
        // 聊天设置
        getHeadBar().setRightText("聊天设置");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入单聊设置的界面
                P2PSettingActivity.start(P2PMessageActivity.this, mSessionId);
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Unregistering here stops profile updates from reaching this screen after it is
        // destroyed.
        registerObservers(false);
        super.onDestroy();
    }
}
