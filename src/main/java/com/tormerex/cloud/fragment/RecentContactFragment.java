package com.tormerex.cloud.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.cache.RecentContactCache;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.cloud.im.RichMediaMessageActivity;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.login.callback.RecentContactsListener;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.StatusBarView;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.viewholder.CommonRecentViewHolder;
import com.netease.nim.uikit.business.recent.viewholder.RecentContactAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages tab: the recent conversations with their unread counts, pinned ones first. CoreService keeps the list
 * and reports every change; a tap opens the conversation, a long press pins or deletes it.
 */
public class RecentContactFragment extends BaseFragment implements RecentContactsListener, RecentContactsCallback {

	/** Bit 0 of a recent contact's tag: pinned. */
	private static final long TAG_TOP = 1L;

	private final List<RecentContact> items = new ArrayList<>();
	private RecentContactAdapter adapter;
	private View emptyView;
	private StatusBarView statusBar;
	private boolean maskShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recent_contact, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.recent_empty);
		// The spacer above the title keeps it below the translucent status bar; fitStatusBar may have run before it existed.
		statusBar = new StatusBarView(getActivity());
		statusBar.setDrawEnabled(maskShown);
		((ViewGroup) view).addView(statusBar, 0);
		ListView listView = (ListView) view.findViewById(R.id.recent_list);
		adapter = new RecentContactAdapter(getActivity(), items, new TAdapterDelegate() {

			@Override
			public int getViewTypeCount() {
				// RecentContactAdapter tells pinned rows (type 1) from the others (type 0).
				return 2;
			}

			@Override
			public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
				return CommonRecentViewHolder.class;
			}

			@Override
			public boolean enabled(int position) {
				return true;
			}
		});
		adapter.setCallback(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openSession(items.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				showMenu(items.get(position));
				return true;
			}
		});
		CoreService.setRecentListener(this);
		NimUIKitImpl.getUserInfoObservable().registerObserver(namesFetched, true);
		// The people picked become a new group (MainActivity handles the picker's result, request 100).
		view.findViewById(R.id.recent_create_team).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseActivity.jumpToActivityForResult(ContactsIntents.createMixChooseIntent(baseActivity, "发起群聊",
						null, null, null, null, null, null, null, null, null), 100);
			}
		});
	}

	/** A row shows the account until the IM service's profile of it comes: then the rows are drawn again. */
	private final UserInfoObserver namesFetched = new UserInfoObserver() {
		@Override
		public void onUserInfoChanged(List<String> accounts) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onDestroyView() {
		NimUIKitImpl.getUserInfoObservable().registerObserver(namesFetched, false);
		CoreService.setRecentListener(null);
		super.onDestroyView();
	}

	/** Called again when the tab is tapped while shown: reads the list from the IM service. */
	public void refreshContacts() {
		NIMTool.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {
			@Override
			public void onResult(int code, List<RecentContact> recents, Throwable exception) {
				if (recents != null) {
					onRecentContactsLoaded(recents);
				}
			}
		});
	}

	/** Dark status text failed: the spacer draws its mask under the light text. */
	public void fitStatusBar() {
		if (statusBar != null) {
			statusBar.setDrawEnabled(true);
		}
		maskShown = true;
	}

	@Override
	public void onRecentContactsLoaded(List<RecentContact> recentContacts) {
		if (adapter == null) {
			return;
		}
		items.clear();
		for (RecentContact recent : recentContacts) {
			// A draft left in the chat's input box shows instead of the last message.
			String draft = RecentContactCache.getRecentName(recent.getContactId());
			Map<String, Object> extension = recent.getExtension() == null ? new HashMap<String, Object>() : recent.getExtension();
			if (TextUtils.isEmpty(draft)) {
				extension.remove("local");
			} else {
				extension.put("local", draft);
			}
			recent.setExtension(extension);
			items.add(recent);
		}
		Collections.sort(items, new Comparator<RecentContact>() {
			@Override
			public int compare(RecentContact a, RecentContact b) {
				long topA = a.getTag() & TAG_TOP, topB = b.getTag() & TAG_TOP;
				return topA != topB ? Long.compare(topB, topA) : Long.compare(b.getTime(), a.getTime());
			}
		});
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void openSession(RecentContact recent) {
		String contactId = recent.getContactId();
		if (recent.getSessionType() == SessionTypeEnum.Team) {
			TeamMessageActivity.start(baseActivity, contactId);
		} else if ("kedududuSys1".equalsIgnoreCase(contactId) || "kedududuSys2".equalsIgnoreCase(contactId) || contactId.startsWith("company_")) {
			RichMediaMessageActivity.start(baseActivity, contactId);
		} else {
			P2PMessageActivity.start(baseActivity, contactId);
		}
	}

	private void showMenu(final RecentContact recent) {
		final boolean top = (recent.getTag() & TAG_TOP) != 0;
		String[] names = {top ? "取消置顶" : "置顶该聊天", "删除该聊天"};
		new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					recent.setTag(top ? recent.getTag() & ~TAG_TOP : recent.getTag() | TAG_TOP);
					NIMTool.updateRecent(recent);
				} else {
					NIMTool.deleteRecentContact(recent);
				}
			}
		}).show();
	}

	@Override
	public int getAtStatus(RecentContact recent) {
		return recent.getSessionType() == SessionTypeEnum.Team ? NIMTool.isAtMe(recent.getContactId()) : 0;
	}

	@Override
	public void onHeadClick(RecentContact recent) {
		UserProfileLauncher.openUserInfo(getActivity(), UserCache.formatUuid(recent.getContactId()));
	}
}
