/*
 * Lets the user pick cache categories and delete them. Each row shows one `FileCache` value with
 * its file count and size. Tapping a row adds it to or removes it from `selectedCaches`; for
 * `IM_AUDIO` and `IM_FILE`, adding waits for a confirmation dialog. The header's right button
 * reads the same `selectedCaches` list. It asks for storage permission only when `SAVE_FILE` is
 * selected, then clears every selected category through `asyOperation`, empties the selection and
 * rebinds the list.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.FileCache;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 	清理缓存activity
 *
 */
public class ClearCacheActivity extends BaseActivity {
	
	/**
	 * 	所有缓存项
	 */
	private List<FileCache> allCaches;
	/**
	 * 	选中的清理项
	 */
	private List<FileCache> selectedCaches = new ArrayList<>();
	private ListView listView;
	private BaseListAdapter<FileCache> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_cache_layout);
		
		getHeadBar().setTitleText("清理缓存");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("清理");
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast; no permission request or clearing
				// happens.
				if (selectedCaches.size() == 0) {
					ToastUtil.show("未选择清理项");
				} else {
						// One handler serves both paths: the permission request calls it back, or
						// the code below calls `onRequestSuccess` on it directly.
						SimplePermissionHandler handler = new SimplePermissionHandler() {
							
							@Override
							protected void onRequestSuccess(int requestCode) {
								super.onRequestSuccess(requestCode);
								// The callback shows the progress dialog, calls `clear()` on each
								// selected cache, then reports, closes the dialog and resets the
								// list.
								asyOperation(new OperationCallback() {
									@Override
									public void prepare() {
										showMyDialog();
									}
									
									@Override
									public void runInBackground() {
										for (FileCache cache : selectedCaches) {
											cache.clear();
										}
									}
									
									@Override
									public void onComplete() {
										ToastUtil.show("已清理选择项");
										closeMyDialog();
										// The selection is emptied before `notifyDataSetChanged`,
										// so rebound rows appear unchecked and re-read their file
										// counts after clearing.
										selectedCaches.clear();
										adapter.notifyDataSetChanged();
									}
								});
							}
							
							@Override
							protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
								ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
							}
						};
					// only the saved files need the storage permission; the other caches are cleared at once
					if (selectedCaches.contains(FileCache.SAVE_FILE)) {
						requestPermission(100, Permissions.storagePermissions, "删除文件需要使用SD卡读写权限，请授予SD卡读写权限", handler);
					} else {
						// No permission is needed here, so the success path runs at once with the
						// same request code.
						handler.onRequestSuccess(100);
					}
				}
			}
		});
		
		listView = (ListView) findViewById(R.id.listView);
		// `Arrays.asList` wraps the enum values in declaration order as a fixed-size list, so the
		// rows never change, only their contents.
		allCaches = Arrays.asList(FileCache.values());
		adapter = new BaseListAdapter(mContext, allCaches, R.layout.item_clear_cache_layout) {
			public void bindCacheView(ViewHolder holder, final FileCache cache, int position) {
				final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
				TextView nameView = (TextView) holder.findView(R.id.nameView);
				TextView infoView = (TextView) holder.findView(R.id.infoView);
				// A red suffix is appended to these two labels. `pos` is where the suffix starts,
				// so for a 4-character description the span covers characters 4 to 8, exactly the
				// 4-character suffix.
				if (cache == FileCache.IM_AUDIO || cache == FileCache.IM_FILE) {
					StringBuffer buffer = new StringBuffer(cache.getDesc());
					int pos = buffer.length();
					buffer.append("(慎重)");
					SpannableString spannableString = new SpannableString(buffer.toString());
					spannableString.setSpan(new ForegroundColorSpan(Color.RED), pos, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					nameView.setText(spannableString);
				} else {
					nameView.setText(cache.getDesc());
				}
				// The count is captured as final, so the click listener uses the count from bind
				// time, not a fresh one.
				final int count = cache.getFileCount();
				infoView.setText(count > 0 ? count + "个缓存文件共" + FileUtils.formatFileSize(cache.getSize()) : "不需要清理");
				// A row with no files is never shown as checked, even if its cache is still in the
				// selection.
				checkBox.setChecked((count > 0) && selectedCaches.contains(cache));
				checkBox.setEnabled(count > 0);

				holder.getRootView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks on rows with nothing to clear are ignored.
						if (count <= 0) {
							return;
						}
						if (!selectedCaches.contains(cache)) {
							if (cache == FileCache.IM_AUDIO) {
								// The cache is added only from the positive button; the negative
								// button has no listener, so cancelling leaves the selection
								// unchanged.
								DialogBuilderFactory.createBuilder(mContext).setMessage("此项清理后,相关语音消息将不可播放").setPositiveButton("清理", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										selectedCaches.add(cache);
										checkBox.setChecked(true);
									}
								}).setNegativeButton("取消", null).show();
							} else if (cache == FileCache.IM_FILE) {
								DialogBuilderFactory.createBuilder(mContext).setMessage("此项清理后,相关文件消息将不能重新下载").setPositiveButton("清理", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										selectedCaches.add(cache);
										checkBox.setChecked(true);
									}
								}).setNegativeButton("取消", null).show();
							} else {
								selectedCaches.add(cache);
								checkBox.setChecked(true);
							}
						} else {
							// A second tap on a selected row deselects it without any dialog.
							selectedCaches.remove(cache);
							checkBox.setChecked(false);
						}
					}
				});
			}

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				// The adapter is created raw, so each item arrives as `Object` and is cast to
				// `FileCache` here.
				bindCacheView(holder, (FileCache) item, position);
			}
		};
		listView.setAdapter(adapter);
	}

}
