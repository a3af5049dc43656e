/*
 * Background job that rebuilds the ProblemFocusFragment's lists from a downloaded list of problem
 * groups and then refreshes the screen. ProblemFocusCallback hands it to the activity's
 * asyOperation. prepare shows the dialog. runInBackground splits each group's details into key and
 * non-key copies and counts them into the callback's counters. onComplete updates the radio
 * labels, points the adapter at the list for the current filter, and closes the dialog.
 */
package com.tormerex.cloud.module.inspection.fragment2;

import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.inspection.QSCProFcoItem;

import java.util.ArrayList;
import java.util.List;

class FocusDataLoader  implements  BaseActivity.OperationCallback {
	/**
	 * Raw list; every element is cast to QSCProFcoItem, so any other element type throws
	 * ClassCastException.
	 */
	final List items;
	final ProblemFocusCallback callback;
	FocusDataLoader(ProblemFocusCallback callback, List items) {
		this.callback = callback;
		this.items = items;
	}
	
	@Override
	public void prepare() {
		callback.fragment.showMyDialog();
	}
	
	@Override
	public void runInBackground() {
		// Clearing first keeps a reload from appending to the previous result.
		callback.fragment.shownItems.clear();
		callback.fragment.allItems.clear();
		callback.fragment.keyItems.clear();
		callback.fragment.noKeyItems.clear();
		for (Object object : items) {
			QSCProFcoItem item = (QSCProFcoItem) object;
			// Groups with a null detail list are left out of all three lists and the counts.
			if (item.ItemList != null) {
				callback.fragment.allItems.add(item);
				QSCProFcoItem keyItem = null;
				QSCProFcoItem noKeyItem = null;
				// Details are numbered from 1 in their original order before splitting, so numbers
				// survive the split: details key, normal, key become 1, 2, 3, and the key copy
				// shows 1 and 3.
				int index = 0;
				for (QSCProFcoItem.ItemDetail itemDetail : item.ItemList) {
					index++;
					itemDetail.Index = index;
					if (itemDetail.KeyPoint == 1) {
						// Copies are created lazily, so a group without key details gets no key
						// copy; the copy keeps the whole group's totals unchanged.
						if (keyItem == null) {
							keyItem = new QSCProFcoItem();
							keyItem.Name = item.Name;
							keyItem.ItemList = new ArrayList();
							keyItem.ProblemTotal = item.ProblemTotal;
							keyItem.ProblemLoseScoreTotal = item.ProblemLoseScoreTotal;
						}
						// Counters live on the callback; loadData creates a new one per request,
						// so they start at zero.
						callback.keyCount++;
						keyItem.ItemList.add(itemDetail);
					} else {
						if (noKeyItem == null) {
							noKeyItem = new QSCProFcoItem();
							noKeyItem.Name = item.Name;
							noKeyItem.ItemList = new ArrayList();
							noKeyItem.ProblemTotal = item.ProblemTotal;
							noKeyItem.ProblemLoseScoreTotal = item.ProblemLoseScoreTotal;
						}
						callback.normalCount++;
						noKeyItem.ItemList.add(itemDetail);
					}
				}
				if (keyItem != null) {
					callback.fragment.keyItems.add(keyItem);
				}
				if (noKeyItem != null) {
					callback.fragment.noKeyItems.add(noKeyItem);
				}
			}
		}
	}
	
	@Override
	public void onComplete() {
		callback.fragment.loadFailed = false;
		callback.fragment.rb_all.setText("全部(" + (callback.keyCount + callback.normalCount) + ")");
		callback.fragment.rb_key.setText("重点项(" + callback.keyCount + ")");
		callback.fragment.rb_nokey.setText("非重点(" + callback.normalCount + ")");
		callback.fragment.adapter.notifyDataSetChanged();
		// Any filterType other than 0, 1 or 2 leaves the adapter's current list in place.
		if (callback.fragment.filterType == 0) {
			callback.fragment.adapter.setItems(callback.fragment.allItems);
		} else if (callback.fragment.filterType == 1) {
			callback.fragment.adapter.setItems(callback.fragment.keyItems);
		} else if (callback.fragment.filterType == 2) {
			callback.fragment.adapter.setItems(callback.fragment.noKeyItems);
		}
		// The list view is shown again here because an earlier error may have hidden it.
		if (callback.fragment.adapter.isEmpty()) {
			callback.fragment.emptyView.showEmptyResult();
			callback.fragment.emptyView.setVisibility(View.VISIBLE);
		}else {
			callback.fragment.emptyView.setVisibility(View.GONE);
			callback.fragment.listView.setVisibility(View.VISIBLE);
		}
		callback.fragment.closeMyDialog();
	}
}
