/*
 * Shows one cloud-disk folder loaded from the server and lets the user pick files from it. The
 * picks go back to the caller as CloudFile parcelables and, in IM mode, as DiskFileAttachment
 * objects too. Tapping a folder starts another instance of this activity for that folder with
 * request code 104. Each level passes its current selection down, and results travel back up
 * through onActivityResult. loadFolders fetches the listing and quota, updateFiles and
 * refreshAdapter show them, and the upload bar sends gallery images or a camera photo before
 * reloading. Selection state lives in selectedFiles, which list rows, the confirm button and the
 * result intents all share.
 */
package com.tormerex.cloud.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CloudDisk;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.CameraUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ImageOptions;
import com.tormerex.cloud.util.IntentFactory;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PermissionUtils;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 从我的网盘中选择文件
 */
public class FilesChooseFromCloudDiskActivity extends BaseActivity{
	/**
	 * is4Im makes every result also carry DiskFileAttachment objects. isMultiSelect shows
	 * checkboxes and the confirm button; without it, picking a file returns at once.
	 */
	private boolean is4Im, isMultiSelect;
	/**
	 * folderId "main" stands for the root level. That value is never sent to the server, which
	 * gets no folder parameter in that case.
	 */
	private String folderId, folderName;
	private TextView updateView, allSizeView, usedSizeView;
	private View lineView;
	private SimpleNoDataView noDataView;
	private RefreshListContainer refreshContainer;
	private ListView listView;
	private CommonAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so the list is cleared and refilled in
	 * place and never replaced.
	 */
	private ArrayList<CloudFile> files = new ArrayList<CloudFile>();
	private Context context;
	/** 上传文件大小限制 */
	long maxFileSize;
	/**
	 * Keyed by file Id, so a file picked at one level and seen again in a sub folder counts once.
	 * It is a HashMap, so the order of returned files is not the order of picking.
	 */
	private Map<String, CloudFile> selectedFiles = new HashMap<String, CloudFile>();
	/**
	 * Path handed out by ImageOptions.takePhoto and read back when request 102 returns.
	 */
	private String cameraImagePath;
	private TextView titleView;
	private TextView confirmView;
	private int maxCount;
	private LinearLayout allLayout;
	private RelativeLayout configLayout;
	/**
	 * Byte quotas set on each successful load. Before the first load both stay 0, so every upload
	 * is refused: any size is >= 0.
	 */
	long remainingSize;
	/**
	 * Index of this folder's row in the parent list, echoed back on back press so the parent knows
	 * which row to update.
	 */
	private int position;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files_choose_from_cloud_disk);
		context = this;
		Intent intent = getIntent();
		is4Im = intent.getBooleanExtra("is4Im", false);
		isMultiSelect = intent.getBooleanExtra("isMultiSelect", false);
		// Defaults to 3 when the caller gives no limit.
		maxCount = intent.getIntExtra("maxCount", 3);
		// The caller's earlier picks are seeded here so this level shows them checked and counts
		// them toward maxCount.
		ArrayList<CloudFile> selectedFileList = intent.getParcelableArrayListExtra("selectedFiles");
		if (selectedFileList != null) {
			for (CloudFile file : selectedFileList) {
				selectedFiles.put(file.Id, file);
			}
		}
		folderId = intent.getStringExtra("folderId");
		folderName = intent.getStringExtra("folderName");
		position = intent.getIntExtra("position", 0);
		// A missing or empty id means the root level; a missing name falls back to a default
		// title.
		folderId = TextUtils.isEmpty(folderId) ? "main" : folderId;
		folderName = TextUtils.isEmpty(folderName) ? "选择文件" : folderName;
		initHeadBar();
		initViews();
		// The quota and upload bar appear only at the root level.
		if (!TextUtils.equals("main", folderId)) {
			configLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		loadFolders(folderId);
	}

	@Override
	public void onBackPressed() {
		// Back is not a cancel. It returns RESULT_OK with close=false, the row position and this
		// folder's current listing, so the parent can refresh that row's child count. Picks made
		// here are not included.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("close", false);
		intent.putParcelableArrayListExtra("childFiles", files);
		setResult(RESULT_OK, intent);
		destroyCurrentActivity();
	}

	private void initHeadBar() {
		getHeadBar().applyTheme(getCustomTheme());
		getHeadBar().setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getHeadBar().setRightVisible(isMultiSelect);
		titleView = (TextView) getHeadBar().getViewByType(2);
		titleView.setText(folderName);
		confirmView = (TextView) getHeadBar().getViewByType(4);
		// The count in the label is rewritten after every toggle.
		confirmView.setText("(" + selectedFiles.size() + ")确定");
		confirmView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The file list and the attachment list are built from the same map pass, so they
				// hold the same files.
				Iterator<String> iterator = selectedFiles.keySet().iterator();
				ArrayList<CloudFile> selectedAtta = new ArrayList<>();
				ArrayList<DiskFileAttachment> attas = new ArrayList<>();
				while (iterator.hasNext()) {
					CloudFile file = selectedFiles.get(iterator.next());
					selectedAtta.add(file);
					if (is4Im) {
						DiskFileAttachment attachment = new DiskFileAttachment(file.Id, file.sourcePath, file.name + file.extension, file.extension, file.size);
						attas.add(attachment);
					}
				}
				// close=true makes each parent level forward this intent unchanged and finish,
				// unwinding the chain to the first caller.
				intent.putExtra("close", true);
				intent.putParcelableArrayListExtra("selectedFiles", selectedAtta);
				if(is4Im){
					intent.putExtra("attachments", attas);
				}
				setResult(RESULT_OK, intent);
				destroyCurrentActivity();
			}
		});
	}

	/**
	 * On success the folder is reloaded so new files and the updated quota show. The progress
	 * dialog spans the whole request.
	 */
	private void uploadFile(final RequestParams params) {
		if (!TextUtils.equals("main", folderId)) {
			params.put("FolderId", folderId);
		}
		HttpHelper.requestWithClient(HttpHelper.getUploadClient(), context, "mCloudDisk/AddFilesToFolder", params, new RequestCallback2() {

			@Override
			public void onSuccess(String result) {
				ToastUtil.show("上传成功");
				loadFolders(folderId);
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

		});
	}

	private void loadFolders(final String folderId) {
		RequestParams params = new RequestParams(AppContext.defaultParams);
		if (!TextUtils.equals("main", folderId)) {
			params.put("parentFolderId", folderId);
		}

		params.put("IsGetChild", 1);

		HttpHelper.request(context, "mCloudDisk/GetFolders", params, new JsonCallback(CloudDisk.class) {

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				// Stopping here ends the pull-to-refresh spinner on both success and failure.
				refreshContainer.stopRefreshing();
				closeMyDialog();
			}

			@Override
			public void onSuccess(Object object) {
				handleDisk((CloudDisk) object);
			}

			public void handleDisk(CloudDisk disk) {
				if (disk != null) {
					// Server sizes are multiplied by 1024 to compare with File.length() bytes. For
					// example, cloudSize 2048 and usedSize 1024 give remainingSize 2097152 -
					// 1048576 = 1048576.
					maxFileSize = disk.maxFileSize * 1024L;

					remainingSize = disk.cloudSize * 1024L - disk.usedSize * 1024L;
					allSizeView.setText("全部:" + FileUtil.formatFileSize(disk.cloudSize * 1024L));
					usedSizeView.setText("已用:" + FileUtil.formatFileSize(disk.usedSize * 1024L));
					updateFiles(disk.files);
				} else {
					// A null parse result keeps any rows already shown. Only an empty list gets
					// the error view with a retry.
					if (files.isEmpty()) {
						refreshContainer.setMode(RefreshMode.TOP);
						noDataView.showError("数据加载失败,请下拉刷新", new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadFolders(folderId);
							}
						});
					} else {
						noDataView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType type, String msg) {
				super.onError(type, msg);
				// Same rule on a request error: existing rows stay, and the retry view appears
				// only when nothing is listed.
				if (files.isEmpty()) {
					refreshContainer.setMode(RefreshMode.TOP);
					noDataView.showError("数据加载失败,请下拉刷新", new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadFolders(folderId);
						}
					});
				} else {
					noDataView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * A null list clears the rows, and refreshAdapter then shows the no-data view.
	 */
	private void updateFiles(List<CloudFile> fs) {
		files.clear();
		if (fs != null) {
			files.addAll(fs);
		}
		refreshAdapter();
	}

	private void refreshAdapter() {
		// The adapter is created once, bound to files; later calls only notify it.
		if (adapter == null) {
			adapter = new CommonAdapter(context, files, R.layout.item_activity_files_choose_from_cloud_disk) {

				@Override
				public void bindData(ViewHolder holder, Object o, int position) {
					fillView(holder, (CloudFile) o, position);
				}

				public void fillView(ViewHolder holder, final CloudFile file, final int position) {
					final TextView sizeView = (TextView) holder.getView(R.id.file_size);
					TextView nameView = (TextView) holder.getView(R.id.file_name);
					ImageView iconView = (ImageView) holder.getView(R.id.file_icon);
					final ImageView optView = (ImageView) holder.getView(R.id.file_opt);
					LinearLayout fileLayout = (LinearLayout) holder.getView(R.id.ll_file);
					ImageView tipView = (ImageView) holder.getView(R.id.file_tip);
					nameView.setText(file.name);

					// ModelType 1 rows are shown as folders; every other value is shown as a file.
					if (file.ModelType == 1) {
						iconView.setImageResource(R.drawable.file_ic_folder);
						if (file.childFiles != null) {
							// The count comes from childFiles, which onActivityResult replaces
							// when a sub folder returns.
							sizeView.setText("共" + file.childFiles.size() + "个文件　" + FileUtil.formatFileSize(file.size * 1024L));
						} else {
							sizeView.setText("");
						}

						optView.setImageResource(R.drawable.arrow_right);
						// In multi-select mode a folder's optView shows an arrow that opens it. In
						// single-select mode the tip icon shows instead.
						if (isMultiSelect) {
							optView.setVisibility(View.VISIBLE);
							tipView.setVisibility(View.GONE);
						} else {
							optView.setVisibility(View.GONE);
							tipView.setVisibility(View.VISIBLE);
						}

					} else {
						iconView.setImageResource(FileIconUtil.getIconRes(file.name + file.extension));
						sizeView.setText("" + FileUtil.formatFileSize(file.size * 1024L));
						tipView.setVisibility(View.GONE);
						// The checkbox state is taken from selectedFiles on every bind, so
						// recycled row views never keep a stale check.
						optView.setImageResource(selectedFiles.containsKey(file.Id) ? R.drawable.checkbox_blue : R.drawable.checkbox_not_check);
						if (isMultiSelect) {
							optView.setVisibility(View.VISIBLE);
						} else {
							optView.setVisibility(View.GONE);
						}

					}

					// For a file, removal is always allowed, but adding needs size < maxCount.
					// With maxCount 3 and three picked, a fourth tap only shows the toast.
					optView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (file.ModelType == 1) {
								Intent intent = new Intent(context, FilesChooseFromCloudDiskActivity.class);
								intent.putExtra("is4Im", is4Im);
								intent.putExtra("isMultiSelect", isMultiSelect);
								intent.putExtra("folderId", file.Id);
								intent.putExtra("folderName", file.name);
								// The row index goes down so the child can return it with its
								// listing.
								intent.putExtra("position", position);
								Iterator<String> iterator = selectedFiles.keySet().iterator();
								ArrayList<CloudFile> selectedFileList = new ArrayList<>();
								while (iterator.hasNext()) {
									CloudFile file = selectedFiles.get(iterator.next());
									selectedFileList.add(file);
								}
								// The child gets a snapshot of the current selection as a list.
								intent.putParcelableArrayListExtra("selectedFiles", selectedFileList);
								// 104: choose from a sub folder
								jumpToActivityForResult(intent, getCustomTheme(), 104);
							} else {
								if (selectedFiles.containsKey(file.Id)) {
									selectedFiles.remove(file.Id);
								} else {
									if(selectedFiles.size()<maxCount){
										selectedFiles.put(file.Id, file);
									}else{
										ToastUtil.show("最多只能选择三个文件");
									}
									
								}
								confirmView.setText("(" + selectedFiles.size() + ")确定");
								notifyDataSetChanged();
							}
						}
					});

					// A row tap opens folders the same way as optView. On a file it offers select
					// or preview.
					fileLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (file.ModelType == 1) {
								Intent intent = new Intent(context, FilesChooseFromCloudDiskActivity.class);
								intent.putExtra("is4Im", is4Im);
								intent.putExtra("isMultiSelect", isMultiSelect);
								intent.putExtra("folderId", file.Id);
								intent.putExtra("folderName", file.name);
								intent.putExtra("position", position);
								Iterator<String> iterator = selectedFiles.keySet().iterator();
								ArrayList<CloudFile> selectedFileList = new ArrayList<>();
								while (iterator.hasNext()) {
									CloudFile file = selectedFiles.get(iterator.next());
									selectedFileList.add(file);
								}
								intent.putParcelableArrayListExtra("selectedFiles", selectedFileList);
								jumpToActivityForResult(intent, getCustomTheme(), 104);
							} else {
								DialogUtil.builder(context).setItems(new String[] { "选择", "预览" }, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == 0) {// 选择
											// Multi-select toggles with the same limit as the
											// checkbox. Single-select returns this one file at
											// once with close=true.
											if (isMultiSelect){
												if (selectedFiles.containsKey(file.Id)) {
													selectedFiles.remove(file.Id);
												} else {
													if(selectedFiles.size()<maxCount){
														selectedFiles.put(file.Id, file);
													}else{
														ToastUtil.show("最多只能选择三个文件");
													}
													
												}
												confirmView.setText("(" + selectedFiles.size() + ")确定");
												notifyDataSetChanged();
											}else{
												Intent intent = new Intent();
												ArrayList<CloudFile> selectedAtta = new ArrayList<>();
												selectedAtta.add(file);
												intent.putParcelableArrayListExtra("selectedFiles", selectedAtta);
												if (is4Im){

													ArrayList<DiskFileAttachment>  attas = new ArrayList<>();
													DiskFileAttachment attachment = new DiskFileAttachment(file.Id, file.sourcePath, file.name + file.extension, file.extension, file.size);
													attas.add(attachment);
													intent.putExtra("attachments", attas);
												}
													
												intent.putExtra("close", true);
												setResult(RESULT_OK, intent);
												destroyCurrentActivity();
											}
											
										
										} else {// 预览
											// Preview opens a separate viewer and does not change
											// the selection.
											Intent intent = IntentFactory.create("CloudFileShowActivity");
											intent.putExtra("cloudFile", (Parcelable) file);
											intent.putExtra("cloudFileType", CloudFileType.MYFILE);
											jumpToActivity(intent);
										}
									}
								}).show();
							}
						}
					});

				}

			};
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The empty view shows only when files is empty; tapping it reloads the same folder.
		noDataView.showIf(files.isEmpty(), R.drawable.image_no_data, "　　　　没有上传文件?　　　　\n点击右下角上传你的第一个文件", new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadFolders(folderId);
			}
		});
	}

	/**
	 * A path that is not an existing regular file is ignored without a message. The file must be
	 * smaller than maxFileSize and strictly smaller than remainingSize: with 1048576 bytes left, a
	 * 1048576-byte file is refused.
	 */
	private void uploadLocalFile(String path) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			long size = file.length();
			if (size >= maxFileSize) {
				ToastUtil.show("上传文件过大");
			} else {
				if (size < remainingSize) {
					RequestParams params = new RequestParams(AppContext.defaultParams);
					try {
						params.put("file", new File(path));
					}
					catch(FileNotFoundException e) {
						e.printStackTrace();
					}

					uploadFile(params);
				} else {
					ToastUtil.show("网盘空间已不足使用");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled sub folder or picker changes nothing.
		if (RESULT_OK == resultCode) {
			if (requestCode == 103) {// 相册选图
				@SuppressWarnings("unchecked")
				List<Media> medias = (List<Media>) data.getSerializableExtra("medias");
				// The upload request is built from these file paths.
				final ArrayList<String> paths = new ArrayList<>();
				for (Media mediaChooseModel : medias) {
					paths.add(mediaChooseModel.getData());
				}

				if (!paths.isEmpty()) {
					LogUtil.log("SELECT_PIC_BY_PICK_PHOTO---paths" + paths.size());
					DialogUtil.builder(context).setMessage("你选择了" + paths.size() + "张图片,是否上传?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						String errorMessage;

						long totalSize = 0;

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The listener's fields live as long as the dialog listener, so they
							// are reset on each confirm.
							totalSize = 0;
							errorMessage = "";
							final RequestParams params = new RequestParams(AppContext.defaultParams);
							asyOperation(new AsyncOperation() {

								@Override
								public void onPreExecute() {

								}

								@Override
								public void doInBackground() {
									// Each part is named "file" plus its index. Missing files are
									// skipped but keep their index, so valid paths 0 and 2 give
									// file0 and file2. The loop stops at the first file at or
									// above maxFileSize.
									for (int i = 0; i < paths.size(); i++) {
										File file = new File(paths.get(i));
										if (file.exists() && file.isFile()) {
											long size = file.length();
											// The size is added before the limit check, so an
											// oversize file still counts toward the total.
											totalSize = totalSize + size;
											if (size >= maxFileSize) {
												errorMessage = "其中有一一张图片过大,请重新选择";
												break;
											} else {
												try {
													params.put("file" + i, new File(paths.get(i)));
												}
												catch(FileNotFoundException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}

								@Override
								public void onPostExecute() {
									if (!TextUtils.isEmpty(errorMessage)) {
										ToastUtil.show("" + errorMessage);
									} else {
										// The combined size must be strictly below remainingSize,
										// the same rule as for a single file.
										if (totalSize >= remainingSize) {
											ToastUtil.show("网盘空间已不足使用");
										} else {
											uploadFile(params);
										}
									}

								}
							});

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}
			} else if (requestCode == 102) {// 拍照
				// The photo is uploaded only if takePhoto gave a path and the user confirms.
				if (!TextUtils.isEmpty(cameraImagePath)) {
					DialogUtil.builder(context).setMessage("是否上传图片?").setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (cameraImagePath != null) {
								// The path is replaced by the compressed copy's path before the
								// upload.
								cameraImagePath = ImageOptions.compress(cameraImagePath, ImageOptions.imageDir, 100);
								uploadLocalFile(cameraImagePath);
							} else {
								ToastUtil.show("选择图片文件不正确");
							}
						}
					}).show();
				}
			} else if (requestCode == 101) {// 扫一扫
				CameraUtils.handleScanResult(context, data);
			} else if (requestCode == 104) {
				LogUtil.log("requestCode == CHOOSE_FILE");
				if (data != null) {
					ArrayList<CloudFile> childFiles = data.getParcelableArrayListExtra("childFiles");
					// A result without the flag is treated as close=true and forwarded upward.
					boolean close = data.getBooleanExtra("close", true);
					LogUtil.log("requestCode ==  "+close);
					if (close) {
						setResult(resultCode, data);
						destroyCurrentActivity();
					} else {
						if (childFiles != null) {
							// The row index defaults to -1 when absent, which skips the row update
							// but still refreshes the list.
							int position = data.getIntExtra("position", -1);
							if (position != -1) {
								files.get(position).childFiles = childFiles;
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

				}
			}
		}
	}

	private void initViews() {
		allLayout = (LinearLayout) findViewById(R.id.ll_all);
		configLayout = (RelativeLayout) findViewById(R.id.rl_config);
		allSizeView = (TextView) findViewById(R.id.all_size);
		usedSizeView = (TextView) findViewById(R.id.used_size);
		lineView = findViewById(R.id.v_line);
		noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
		refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
		listView = (ListView) refreshContainer.getRefreshableView();
		// Pull-down refresh reloads the same folder.
		refreshContainer.setMode(RefreshMode.TOP);
		refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadFolders(folderId);
			}
		});
		updateView = (TextView) findViewById(R.id.tv_update);
		updateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Choice 0 opens the QR scanner (request 101), choice 1 opens the image chooser
				// (request 103), and choice 2 takes a photo (request 102). Both camera choices
				// need the CAMERA permission first.
				DialogUtil.builder(context).setTitle("选择上传方式").setItems(new String[] { "电脑上传", "相册上传", "拍照上传" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							// When requestIfNeeded returns false, the action is started from
							// onRequestPermissionsResult once the matching code comes back
							// granted.
							if (PermissionUtils.requestIfNeeded(FilesChooseFromCloudDiskActivity.this, Manifest.permission.CAMERA, CAMERA_REQUEST_CODE, "请您授予拍照的权限 否则无法启动相机")) {
								openScanner();
							}
							break;
						case 1:
							MediaChooseActivity.start(FilesChooseFromCloudDiskActivity.this, MediaType.IMAGE, 103, 160, 9, null, getCustomTheme());
							break;
						case 2:
							if (PermissionUtils.requestIfNeeded(FilesChooseFromCloudDiskActivity.this, Manifest.permission.CAMERA, CAMERA_REQUEST_TACK_CODE, "请您授予拍照的权限 否则无法启动相机")) {
								cameraImagePath = ImageOptions.takePhoto(FilesChooseFromCloudDiskActivity.this, 102, ImageOptions.imageDir);
							}
							break;
						default:
							break;
						}
					}
				}).show();

			}
		});
	}

	private void openScanner() {
		Intent intent = new Intent();
		intent.setClass(context, QrCodeScanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 101);
	}

	/**
	 * Permission request codes are separate from the activity request codes. 101 is used for both,
	 * but the two arrive through different callbacks.
	 */
	private static final int CAMERA_REQUEST_TACK_CODE = 100;
	private static final int CAMERA_REQUEST_CODE = 101;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only single-permission replies are handled. The grant is also checked again through
		// isGranted before the camera is used.
		if (requestCode == CAMERA_REQUEST_TACK_CODE && grantResults.length == 1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.isGranted(context, Manifest.permission.CAMERA)) {
				cameraImagePath = ImageOptions.takePhoto(this, 102, ImageOptions.imageDir);
			} else {
				ToastUtil.show("没有授予拍照权限 相机无法启动");
			}
		} else if (requestCode == CAMERA_REQUEST_CODE && grantResults.length == 1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtils.isGranted(context, Manifest.permission.CAMERA)) {
				openScanner();
			} else {
				ToastUtil.show("没有授予拍照权限 相机无法启动");
			}
		}
	}
}
