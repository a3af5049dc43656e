/*
 * Shows one folder level of a tenant cloud-disk library as a list. onCreate reads the intent
 * extras (parent id, path, title, back label), sets up the head bar and an optional tip, then
 * calls loadFiles. loadFiles fetches the folder's children and passes them to showFiles, which
 * sorts them into one adapter that is created once and reused. A tap goes through handleItemClick,
 * which may show a view/mark menu or a password prompt before openItem. openItem either pushes
 * another instance of this activity for a subfolder or opens a viewer for a file. filePath joined
 * with each item Id is the key for all unread, read and visited bookkeeping in ReadRecord.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.data.ReadRecord;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.FoundationCommonFile;
import com.tormerex.cloud.bean.FoundationCommonFile.CommonItem;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback.ErrorType;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.FileIconUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ImageOptions;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.utils.PrefUtil;
import com.tormerex.cloud.view.HeadBar;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoundationUpgradeItemActivity extends BaseActivity {

	private HeadBar headBar;
	private ListView listView;
	private CommonAdapter<CommonItem> adapter;
	/**
	 * The adapter is built on this exact list object, so showFiles clears and refills it in place
	 * instead of replacing it, and notifyDataSetChanged is then enough to redraw.
	 */
	private List<CommonItem> items = new ArrayList<>();

	private String itemCode;
	private String parentId;
	private String title;
	/**
	 * Slash-joined chain of folder Ids. A child folder gets filePath + "/" + Id, e.g. "a" with
	 * item 7 becomes "a/7", and that string is what ReadRecord keys read state on.
	 */
	private String filePath;
	private String leftText;
	private String typeString;//类型
	/**
	 * Preference key that remembers whether the tip was dismissed; it stays empty unless itemCode
	 * is one of the two codes handled below.
	 */
	private String codeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foundation_upgrade_item);
		headBar = (HeadBar) findViewById(R.id.title);
		headBar.bindActivity(this);
		headBar.setImmersive(false);
		final View tipView = findViewById(R.id.tip);
		Intent intent = getIntent();
		itemCode = intent.getStringExtra("ItemCode");
		typeString = intent.getStringExtra("typeString");
		final String appUrl = intent.getStringExtra("AppUrl");
		title = intent.getStringExtra("title");
		leftText = intent.getStringExtra("left");
		parentId = intent.getStringExtra("ParentId");
		filePath = intent.getStringExtra("filePath");
		LogUtil.log("appUrl" + appUrl + "  " + filePath);
		codeType = "";
		if(TextUtils.equals("CLOUDDISKQYAL", itemCode)){
			codeType = "CLOUDDISKQYAL";
			tipView.setBackgroundResource(R.drawable.company_tip);
		}else if(TextUtils.equals("CLOUDDISKXSSL", itemCode)){
			codeType = "CLOUDDISKXSSL";
			tipView.setBackgroundResource(R.drawable.need_tip);
		}
		// Only these two codes get the tip and the clickable title. The tip starts visible, and
		// tapping it writes false under codeType, so later visits with the same code keep it
		// hidden.
		if(TextUtils.equals("CLOUDDISKXSSL", itemCode) || TextUtils.equals("CLOUDDISKQYAL", itemCode)){
			tipView.setVisibility(PrefUtil.getBoolean(this, true,codeType, true) ? View.VISIBLE : View.GONE);
			tipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipView.setVisibility(View.GONE);
					PrefUtil.putBoolean(FoundationUpgradeItemActivity.this, true, codeType, false);
				}
			});

			// setCompoundDrawables uses the drawable's current bounds, so they are set first;
			// without setBounds the icon would have empty bounds and not appear beside the title.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.blue_tip);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			headBar.getTitleView().setCompoundDrawables(null, null, drawable, null);
			headBar.setTitleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FoundationUpgradeItemActivity.this, WebViewActivity.class);
					intent.putExtra("url", appUrl);
					intent.putExtra("title", title);
					intent.putExtra("right", false);
					jumpToActivity(intent, getCustomTheme());
				}
			});
		}else{
			tipView.setVisibility(View.GONE);
		}
		// The concatenation turns a missing title extra into the text "null" instead of passing
		// null to the head bar.
		headBar.setTitleText("" + title);
		headBar.setRightText("刷新");
		headBar.setRightIcon(R.drawable.shuaxin);
		headBar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFiles();
			}
		});
		headBar.setRightVisible(true);
		// Labels of five or more characters are cut to four plus "...", e.g. "Documents" becomes
		// "Docu...", while a four-character label is shown whole.
		if (TextUtils.isEmpty(leftText)) {
			headBar.setLeftText("返回");
		} else {
			if(leftText.length() >= 5){
				headBar.setLeftText(leftText.substring(0, 4) + "...");
			}else{
				headBar.setLeftText("" + leftText);
			}
		}
		listView = (ListView) findViewById(R.id.recycle);
		
		
		loadFiles();
	}

	/**
	 * Requests the children of parentId. handStart and handFinish bracket the call with the
	 * progress dialog. The result list is handed to ReadRecord.saveItems before the null check, so
	 * that call can receive null.
	 */
	private void loadFiles() {
		RequestParams requestParams = new RequestParams(BaseApp.baseUrl);
		requestParams.put("ParentId", parentId);
		HttpHelper.request(this, "mCloudDiskByTenant/GetConfigByTenant", requestParams, new JsonCallback<FoundationCommonFile>(FoundationCommonFile.class) {
			public void handleFile(FoundationCommonFile t) {
				if (t != null) {
					List<CommonItem> result = t.files;
					ReadRecord.saveItems(filePath,result);
					if (result != null) {
						showFiles(result);
					}
				}
			};
			
			protected void handStart() {
				showMyDialog();
			}
			
			protected void handFinish() {
				closeMyDialog();
			}
			
			public void onSuccess(FoundationCommonFile t) {
				handleFile(t);
			}
		});
	}

	/**
	 * A null or empty input still clears items and rebinds, so the list is emptied rather than
	 * left showing the previous folder.
	 */
	private void showFiles(List<CommonItem> files) {
		items.clear();
		if (files != null && !files.isEmpty()) {
			items.addAll(files);
			// Orders by ModelType descending (folders, type 1, before files, type 0), then unread
			// before read within a type. Ties return 0, and Collections.sort is stable, so server
			// order is kept among equals.
			Collections.sort(items, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					return compareItems((CommonItem) arg0, (CommonItem) arg1);
				}

				private int compareItems(CommonItem a, CommonItem b) {
					int result = 0;
					if (a.ModelType != b.ModelType) {
						// 文件夹优先
						result = b.ModelType - a.ModelType;
					} else {
						// 未读优先
						if (a.unread == null) {
							// The unread flag is computed lazily here and cached on the item, so
							// bindItem and later sorts reuse it until onResume recomputes it.
							a.unread = ReadRecord.isUnread(filePath+ "/" + a.Id,a.ModelType);
						}
						if (b.unread == null) {
							b.unread = ReadRecord.isUnread(filePath+ "/" + b.Id,b.ModelType);
						}
						if (a.unread != b.unread) {
							result = a.unread ? -1 : 1;
						}
					}
					return result;
				}
			});
		}
		bindAdapter();
	}

	private void bindAdapter() {
		// Only the first call builds the adapter and click listener; later calls, such as after a
		// refresh, just notify, because items is the same list.
		if (adapter == null) {
			adapter = new CommonAdapter<CommonItem>(this, items, R.layout.item_activity_foundation_upgrade_item) {
				@Override
				public void bindData(ViewHolder holder, CommonItem t, int position) {
					bindItem(holder, t, position);
				}

				public void bindItem(ViewHolder holder, CommonItem item, int position) {

					View viewNewMessage = holder.getView(R.id.v_new_message);
					ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
					ImageView ivCoverKey = (ImageView) holder.getView(R.id.iv_cover_key);
					TextView tvName = (TextView) holder.getView(R.id.tv_name);
					RelativeLayout rlItem = (RelativeLayout) holder.getView(R.id.rl_item);
					TextView tvNumber = (TextView) holder.getView(R.id.tv_number);
					ImageView ivTip = (ImageView) holder.getView(R.id.iv_tip);
					TextView tvSize = (TextView) holder.getView(R.id.tv_size);
					// Same lazy fill as in the comparator, for items that were never compared,
					// e.g. when the list holds a single entry.
					if (item.unread == null) {
						item.unread = ReadRecord.isUnread(filePath+"/"+ item.Id,item.ModelType);
					}
					viewNewMessage.setVisibility((item.unread == true ? View.VISIBLE : View.INVISIBLE));
					// IsCode "1" gets the locked icon and "3" the unlocked one, any other value
					// the plain one. Folders show this in the main icon, while files show it as a
					// separate key badge over a type icon.
					if (item.ModelType == 1) {
						if(TextUtils.equals("1", item.IsCode)){
							ivCover.setImageResource(R.drawable.key_file_ic_folder);
						}else if(TextUtils.equals("3", item.IsCode)){
							ivCover.setImageResource(R.drawable.open_file_ic_folder);
						}else{
							ivCover.setImageResource(R.drawable.file_ic_folder);
						}
						ivCoverKey.setVisibility(View.GONE);
					} else {
						ivCover.setImageResource(FileIconUtil.getIconRes(item.Name + item.Extension));
						if(TextUtils.equals("1", item.IsCode)){
							ivCoverKey.setBackgroundResource(R.drawable.file9_key);
							ivCoverKey.setVisibility(View.VISIBLE);
						}else if(TextUtils.equals("3", item.IsCode)){
							ivCoverKey.setBackgroundResource(R.drawable.file9_open);
							ivCoverKey.setVisibility(View.VISIBLE);
						}else{
							ivCoverKey.setVisibility(View.GONE);
						}
					}
					tvNumber.setText(item.Count + "项");
					// Size is multiplied by 1024 before formatting, so it is treated as kilobytes:
					// a Size of 2 is formatted as 2048 bytes.
					tvSize.setText("" + FileUtil.formatFileSize(item.Size * 1024));
					// Folders show their item count. Files show the size row and a learned tick
					// read live from ReadRecord, which is why toggling learned state only needs a
					// redraw.
					if (item.ModelType == 1) {
						tvName.setText("" + item.Name);
						rlItem.setVisibility(View.GONE);
						tvNumber.setVisibility(View.VISIBLE);
					} else {
						tvName.setText(item.Name + item.Extension);
						rlItem.setVisibility(View.VISIBLE);
						tvNumber.setVisibility(View.GONE);
						// 已学的文件显示标记
						ivTip.setVisibility(ReadRecord.isLearned(item.Id) ? View.VISIBLE : View.GONE);
					}
				}
			};
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					CommonItem item = (CommonItem) arg0.getItemAtPosition(position);
					handleItemClick(item, true);
				}

			});
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first tap on a file shows a menu. "View" re-enters with needDialog false so the file
	 * falls through to the password check or openItem, while the other choice flips the learned
	 * flag and redraws. Folders skip the menu entirely.
	 */
	private void handleItemClick(final CommonItem commonItem, boolean needDialog) {
		if (commonItem.ModelType == 0 && needDialog) {
			DialogUtil.createBuilder(this).setItems(new String[] { "查看", ReadRecord.isLearned(commonItem.Id) ? "标记未学" : "标记已学" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								handleItemClick(commonItem, false);
							} else {
								ReadRecord.setLearned(commonItem.Id, !ReadRecord.isLearned(commonItem.Id));
								adapter.notifyDataSetChanged();
							}
						}
					}).show();
		}else if(TextUtils.equals(commonItem.IsCode, "1")){
			ReadRecord.markVisited(filePath+"/"+ commonItem.Id);
			View view = LayoutInflater.from(this).inflate(R.layout.view_share_dialog_layout, null);
			ImageView iconView = (ImageView) view.findViewById(R.id.iconView);
			TextView infoView = (TextView) view.findViewById(R.id.infoView);
			final EditText pwdInput = (EditText) view.findViewById(R.id.inputView);
			infoView.setText(commonItem.Name);
			if(commonItem.ModelType == 1){
				if(TextUtils.isEmpty(commonItem.SourcePath)){
					ImageLoader.getInstance().displayImage("drawable://"+R.drawable.file_folder_share, iconView, ImageOptions.getIconOptions());
				}else{
					ImageLoader.getInstance().displayImage(commonItem.SourcePath, iconView, ImageOptions.getIconOptions());
				}
			}else{
				iconView.setImageResource(FileIconUtil.getIconRes(commonItem.Name + commonItem.Extension));
			}
			pwdInput.setHint("请输入密码");
			DialogUtil.createBuilder(this).setTitle("密码输入").setView(view).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On empty input only a toast is shown and no request is made; the dialog
					// still closes, as the positive button does by default.
					if(TextUtils.isEmpty(pwdInput.getText().toString().trim())){
						ToastUtil.show("请输入密码");
					}else{
						RequestParams params = new RequestParams(BaseApp.baseUrl);
						params.put("Id", commonItem.Id);
						params.put("pwd", pwdInput.getText().toString());
						HttpHelper.requestWithoutContext("mCloudDiskByTenant/PasswordIsCorrect", params, new RequestCallback2() {
							@Override
							protected void handStart() {
								showMyDialog();
							}

							@Override
							protected void handFinish() {
								closeMyDialog();
							}
							
							@Override
							public void onError(ErrorType errorType, String error) {
								super.onError(errorType, error);
								ToastUtil.show(error);
							}
							
							@Override
							public void onSuccess(String t) {
								// The reply must equal this exact text to count as success; any
								// other reply text is shown as a toast. On success IsCode becomes
								// "3" in memory only, so later taps skip the password until the
								// list is reloaded from the server.
								if(TextUtils.equals("密码正确", t)){
									commonItem.IsCode = "3";
									openItem(commonItem);
								}else{
									ToastUtil.show(t);
								}
							}
						});
					}
				}
			}).create().show();
		} else {
			openItem(commonItem);
		}
	}

	/**
	 * Folders start a new instance of this activity with the folder Id as ParentId, the current
	 * title as back label and an extended filePath. Files are marked read first and then opened in
	 * the viewer.
	 */
	private void openItem(CommonItem commonItem) {
		if (commonItem.ModelType == 1) {
			Intent intent = new Intent(this, FoundationUpgradeItemActivity.class);
			intent.putExtra("title", commonItem.Name);
			intent.putExtra("left", "" + title);
			intent.putExtra("ParentId", "" + commonItem.Id);
			intent.putExtra("filePath", filePath + "/" + commonItem.Id);
			jumpToActivity(intent);
		} else {
			// 打开文档设为已读
			commonItem.unread = false;
			ReadRecord.markRead(filePath + "/" + commonItem.Id);
			Intent intent = new Intent(mContext, CloudFileShowActivity.class);
			FileFormat format = FileFormat.getFileFormat(commonItem.SourcePath);
			// When the tapped file is image-viewable, every viewable image in this folder is
			// passed in the current sorted order, so the viewer can page through them starting at
			// the tapped one; otherwise only a single cloudFile is passed.
			if (format != null && format.supportOpenByImage()) {
				// 查找当前文件夹下所有可以查看的图片
				ArrayList<CloudFile> imageFiles = new ArrayList<CloudFile>();
				for (CommonItem item : items) {
					// 跳过目录和需要密码的文件
					if (item.ModelType == 0 && !TextUtils.equals(item.IsCode, "1")) {
						format = FileFormat.getFileFormat(item.SourcePath);
						if (format == null || !format.supportOpenByImage()) {
							continue;
						}
						CloudFile temp = new CloudFile();
						temp.Id = item.Id;
						temp.name = item.Name;
						temp.extension = item.Extension;
						temp.size = item.Size;
						temp.sourcePath = item.SourcePath;
						// Reformatting from seconds precision to minutes drops the seconds from
						// the time shown in the viewer.
						temp.CreateTime = DateUtils.convertFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
						imageFiles.add(temp);
						// An identity comparison works here because commonItem came from this same
						// items list via the adapter.
						if (item == commonItem) {
							intent.putExtra("position", imageFiles.size() - 1);
						}
					}
				}
				intent.putExtra("imageFiles", imageFiles);
			} else {
				CloudFile temp = new CloudFile();
				temp.Id = commonItem.Id;
				temp.name = commonItem.Name;
				temp.extension = commonItem.Extension;
				temp.size = commonItem.Size;
				temp.sourcePath = commonItem.SourcePath;
				temp.CreateTime = DateUtils.convertFormat(commonItem.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
				intent.putExtra("cloudFile", (Parcelable) temp);

				LogUtil.log("cloudFile.Id            " + temp.Id);
				LogUtil.log("cloudFile.name            " + temp.name);
				LogUtil.log("cloudFile.extension            " + temp.extension);
				LogUtil.log("cloudFile.size            " + temp.size);
				LogUtil.log("cloudFile.sourcePath            " + temp.sourcePath);
				LogUtil.log("cloudFile.CreateTime            " + temp.CreateTime);
			}
			intent.putExtra("typeString", typeString);
			intent.putExtra("forward", false);
			intent.putExtra("cloudFileType", CloudFileType.FOUNDATION);
			// Request code 168 is what onActivityResult matches to redraw the list when the viewer
			// returns.
			jumpToActivityForResult(intent, 168);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a redraw is done here, which picks up learned-state changes; unread flags are
		// recomputed in onResume, which also runs on return.
		if (requestCode == 168 && RESULT_OK == resultCode) {
			if (adapter != null) {
				LogUtil.log("onActivityResult");
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until the first response arrives, so the initial onResume does
		// nothing. Later resumes reload every unread flag so reads made in child folders or the
		// viewer show up.
		if (adapter != null) {
			for (CommonItem item : items) {
				item.unread = ReadRecord.isUnread(filePath + "/" + item.Id, item.ModelType);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}
}
