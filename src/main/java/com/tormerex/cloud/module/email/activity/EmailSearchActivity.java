/*
 * Searches mails within one folder, whose code comes from the "type" extra. List rendering and the
 * paged request are handled by EmailSearchProxy. A tap either reopens a draft in
 * EmailWriteActivity under request code 100 or opens EmailDetailActivity over the loaded results.
 * The tapped mail is kept so that an edited draft returned with RESULT_OK can be written back into
 * the same list entry and redrawn.
 */
package com.tormerex.cloud.module.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.email.Email;
import com.tormerex.cloud.bean.email.EmailUser;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;
import java.util.List;

public class EmailSearchActivity extends SearchActivity2<Email> {

	/**
	 * Folder code, left package-private because EmailSearchProxy reads it when binding rows and
	 * building requests.
	 */
	int type;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

	@Override
	protected SearchProxy<Email> createSearchProxy() {
		// This activity is passed twice: once as the outer instance of the inner proxy class and
		// once as its context.
		return new EmailSearchProxy(this, this);
	}

	/**
	 * The last tapped mail. It is set on click and updated in place when the editor returns.
	 */
	private Email selectedEmail;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The mail is updated only when all three conditions hold; a cancelled edit leaves it
		// unchanged.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && selectedEmail != null) {
			selectedEmail.title = data.getStringExtra("title");
			selectedEmail.content = data.getStringExtra("content");
			// Recipients come back as users and are copied into new EmailUser entries with id,
			// name and head.
			List<SUser> users = (List<SUser>) data.getSerializableExtra("addresseeUsers");
			// The old recipients are always dropped, so a draft that had 3 recipients and came
			// back with 2 ends up holding exactly those 2.
			if (selectedEmail.addressees == null) {
				selectedEmail.addressees = new ArrayList<EmailUser>();
			} else {
				selectedEmail.addressees.clear();
			}
			// A missing recipient list leaves the draft with an empty one.
			if (users != null) {
				for (int i = 0; i < users.size(); i++) {
					EmailUser eu = new EmailUser();
					eu.id = users.get(i).Id;
					eu.name = users.get(i).Name;
					eu.head = users.get(i).Head;
					selectedEmail.addressees.add(eu);
				}
			}
			selectedEmail.flagAttachment = data.getBooleanExtra("flagAttachment", false);
			// Redraws the row with the edited title, content, recipients and attachment flag.
			notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when no extra is given, which gives drafts behaviour.
		type = getIntent().getIntExtra("type", 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedEmail = (Email) adapter.getItem(position);
				// Drafts are reopened in the editor; other mails open the detail view
				if (type == 0) {
					Intent intent = new Intent(mContext, EmailWriteActivity.class);
					intent.putExtra("email", selectedEmail);
					intent.putExtra("type", 3);
					jumpToActivityForResult(intent, 100);
				} else {
					Intent intent = new Intent(mContext, EmailDetailActivity.class);
					// The detail screen receives the whole loaded result list, the tapped index,
					// the folder code and whether more pages remain.
					intent.putExtra("emails", getList());
					intent.putExtra("position", position);
					intent.putExtra("type", type);
					intent.putExtra("hasMore", ((RefreshListContainer) refreshLayout).hasMore());
					jumpToActivity(intent);
					// The mail is marked read locally so the unread dot clears without reloading.
					// The redraw is skipped when the mail was already read.
					if (!selectedEmail.flagRead) {
						selectedEmail.flagRead = true;
						notifyDataSetChanged();
					}
				}
			}
		});
	}
	
}
