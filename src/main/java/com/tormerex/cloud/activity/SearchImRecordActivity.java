/*
 * Sets up the chat-record search screen: it finds the result text and list views, then builds a
 * list adapter over an initially empty items list whose bindData leaves each row as inflated.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯聊天记录的搜索页
 *
 */
public class SearchImRecordActivity extends BaseActivity {

	
	private TextView resultView;
	private ScrollListView listView;
	private BaseListAdapter adapter;
	/**
	 * Backing list of the adapter; it starts empty.
	 */
	private List<String> items = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_im_record);
		initViews();
		adapter = new BaseListAdapter(mContext, items, R.layout.item_search_im_record_layout) {
			
			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				
			}
		};
	}

	/**
	 * Must run after setContentView so the lookups find views in the inflated layout.
	 */
	private void initViews() {
		resultView = (TextView) findViewById(R.id.tv_result);
		listView = (ScrollListView) findViewById(R.id.listView);
	}
}
