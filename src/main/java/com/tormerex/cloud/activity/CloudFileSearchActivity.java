/*
 * Searches a tree of `CloudFile` items, passed in through the intent, for names that contain the
 * keyword, and lists the matches. Each refresh clears `searchResults` and walks the whole tree
 * recursively, filling that same list. The list is then handed to the page request as its data.
 * Tapping a match opens a folder screen for folders, or a file viewer for files. When the folder
 * screen returns `childFiles`, they replace that folder's children in `searchResults` at the
 * position it was opened from.
 */
package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.adapter.ViewTypeProvider.FixedViewTypeProvider;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.refresh.AsyncPageRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.LogManager;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘搜索界面
 *
 */
public class CloudFileSearchActivity extends SearchActivity2<CloudFile> {
	
	/**
	 * This list is shared: `loadData` refills and returns it, and `onActivityResult` indexes into
	 * it by the position passed to the folder screen.
	 */
	ArrayList<CloudFile> searchResults = new ArrayList<>();
	
	List<CloudFile> allFiles;  // 搜索范围
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra is replaced by an empty list, so searches then return no results instead
		// of failing.
		allFiles = getIntent().getParcelableArrayListExtra("allFiles"); // 文件夹下可能有下级文件夹
		if (allFiles == null) {
			allFiles = new ArrayList<>();
		}
		LogManager.debug(allFiles.size()+"");
		searchView.setHint("搜索文件名");
	}

	/**
	 * A `ModelType` of 1 marks a folder. Request code 169 is the only one handled when a screen
	 * returns; 170 results are ignored here.
	 */
	private void openFile(final CloudFile CloudFile, final int position) {
		if(CloudFile.ModelType == 1){ // 文件夹
			
			Intent intent = new Intent(CloudFileSearchActivity.this,
					CloudFileMainActivity.class);
			intent.putExtra("ComeId", CloudFile.Id);
			intent.putExtra("position", position); // 在搜索列表的position
			intent.putExtra("ComeTitle", CloudFile.name);
			jumpToActivityForResult(intent, 169);
		}else{ // 文件
			CloudFileShowActivity.startForResult(CloudFileSearchActivity.this, 170, CloudFile, CloudFileType.MYFILE);
		}	

	}
	
	/**
	 * The tree is walked depth-first with the parent checked before its children, using
	 * case-sensitive `String.contains`. With key "doc", a folder "docs" holding "docs2" yields
	 * [docs, docs2]. An empty key matches every node.
	 */
	private void searchFiles(String key, List<CloudFile> allFiles) {
		if (null != allFiles) {   // list中有些元素包含的子列表(childFiles)可能为null
			for (CloudFile cloudFile : allFiles) {
				LogManager.debug("cloudFile.name" + "        " + cloudFile.name);
				if (cloudFile.name.contains(key)) {
					searchResults.add(cloudFile);
				}
				searchFiles(key, cloudFile.childFiles);
			}
		}
	}

	@Override
	protected SearchActivity2<CloudFile>.SearchProxy<CloudFile> createSearchProxy() {
		return new SearchProxy<CloudFile>(this) {
			
			@Override
			protected Class<CloudFile> getItemClass() {
				return CloudFile.class;
			}

			protected void bindItemView(ViewHolder holder,
					final CloudFile CloudFile, final int position) {
				
		        TextView fileSize = (TextView) holder.findView(R.id.file_size);
		        TextView fileName = (TextView) holder.findView(R.id.file_name);
		        ImageView fileIcon = (ImageView) holder.findView(R.id.file_icon);
		        ImageView fileOpt = (ImageView) holder.findView(R.id.file_opt);
		        LinearLayout llFile = (LinearLayout) holder.findView(R.id.ll_file);
		        ImageView fileTip = (ImageView) holder.findView(R.id.file_tip);
		        
				fileName.setText(CloudFile.name);
				if (CloudFile.ModelType == 1) {  // 文件夹	
					fileIcon.setImageResource(R.drawable.file_ic_folder); 
					// A folder whose `childFiles` is null shows a blank size instead of an item
					// count.
					if (CloudFile.childFiles != null) {
						fileSize.setText(CloudFile.childFiles.size() + "项");
					} else {
						fileSize.setText("");
					}

					fileOpt.setImageResource(R.drawable.arrow_right); 
					fileOpt.setVisibility(View.GONE);
					fileTip.setVisibility(View.VISIBLE);
				} else {                         // 文件
					// The icon is looked up from the name and extension joined together.
					fileIcon.setImageResource(FileIcons.getIcon(CloudFile.name + CloudFile.extension));
					// `size` is multiplied by 1024 before formatting, so a stored 2 is formatted
					// as 2048 bytes.
					fileSize.setText(FileUtil.formatFileSize(CloudFile.size * 1024) + "");

					fileOpt.setVisibility(View.GONE);
					fileTip.setVisibility(View.GONE);
				}

				fileOpt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LogManager.debug(" holder.fileOpt.setOnClickListener");
						openFile(CloudFile, position);
					}
				});

				// A tap anywhere on the row opens the item, the same as the option button.
				llFile.setOnClickListener(new OnClickListener() { // 整行点击

							@Override
							public void onClick(View v) {
								LogManager
										.debug(" holder.ll_file.setOnClickListener");
								openFile(CloudFile, position);
							}
						});
				
			}
			
			@Override
			protected void bindItemData(ViewHolder holder,
					Object item, int position) {
				bindItemView(holder, (CloudFile)item, position);
			}

			@Override
			protected ViewTypeProvider<CloudFile> initItemLayoutProvider() {
				// Every result row uses the same layout.
				return new FixedViewTypeProvider<CloudFile>(R.layout.item_cloud_file_layout);
			}
			
			@Override
			protected PageRequest2<CloudFile> initRefreshRequest() {
				// `pageIndex` and `pageSize` are not used, so each load returns the full match
				// list at once.
				return new AsyncPageRequest<CloudFile>(this) {

					@Override
					protected ArrayList<CloudFile> loadData(Context context,
							int pageIndex, int pageSize) {
						// The list is cleared first because `searchFiles` only appends to it.
						searchResults.clear();
						searchFiles(searchKeyword, allFiles);
						return searchResults;
					}
				};
			}
		};
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从CloudFileMainActivity中返回时List<CloudFile> allFiles更新下
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 169: {
				if (data != null) {
					ArrayList<CloudFile> childFiles = data
							.<CloudFile> getParcelableArrayListExtra("childFiles");  // 孩子数据
					if (childFiles != null) {
						// -1 is the fallback when the folder screen returns no position; in that
						// case only the refresh below runs.
						int position = data.getIntExtra("position", -1); // 父类在搜索结果中的下标
						if (position != -1) {
							// Replacing the children makes the folder's item count reflect what
							// the folder screen returned once rows are rebound.
							searchResults.get(position).childFiles = childFiles;
						}
						notifyDataSetChanged();
					}
				}
			}
			}
		}
    }
}
