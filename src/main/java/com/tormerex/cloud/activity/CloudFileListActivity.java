/*
 * Lets the user browse one cloud disk folder, select one or several files, and upload local
 * images, camera photos or files into that folder. Each folder level is its own instance of this
 * activity. Opening a subfolder starts a new instance under request 104 and passes the current
 * selection down. On return, each instance hands back its selection, its loaded list and its row
 * index in the parent. loadFolder fills the shared files list that the adapter renders, while
 * selectedFileMap keeps the selection across rebinds. Uploads go through FileUploader, then
 * addFilesToFolder registers the uploaded objects with the folder and reloads it.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudDisk;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.UploadFile;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.QrCodeHandler;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudFileListActivity extends BaseActivity{
	private RelativeLayout configLayout;
	private TextView allSizeView;
	private TextView usedSizeView;
	private RefreshListContainer refreshContainer;
	private ListView listView;
	private TextView updateView;
	private EmptyView emptyView;
	private TextView titleView;
	private TextView confirmButton;
	private BaseListAdapter adapter;
	/**
	 * Backing list for the adapter. loadFolder clears and refills it in place, so the adapter
	 * keeps the same reference. onBackPressed returns it to the parent as childFiles.
	 */
	private ArrayList<CloudFile> files = new ArrayList<>();
	/**
	 * Current selection keyed by CloudFile.Id, so two entries with the same Id count once. Its
	 * size drives both the confirm button count and the maxCount limit.
	 */
	private Map<String, CloudFile> selectedFileMap = new HashMap<>();
	/**
	 * Empty or null means the root folder: loadFolder then omits parentFolderId and
	 * addFilesToFolder omits FolderId.
	 */
	private String folderId;
	private String folderName;
	/**
	 * Path of the photo being taken. It is kept across recreation through the saved instance state
	 * and read when request 102 returns.
	 */
	private String cameraPath;
	private boolean isMultiSelect;
	private int maxCount;
	/**
	 * Index of this folder in the parent instance's list. It is read from the intent and echoed
	 * back in onBackPressed so the parent can update that row.
	 */
	private int position;
	/**
	 * Limits compared against File.length() before any upload. They start at 5120 and 102400 and
	 * are replaced by a successful loadFolder, which multiplies the server's values by 1024.
	 */
	private long maxFileSize = 5 * 1024;
	private long remainingSize = 100 * 1024;
	
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.BLUE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files_choose_from_cloud_disk);
		Intent intent = getIntent();
		isMultiSelect = intent.getBooleanExtra("multiSelect", false);
		// The selection limit defaults to 3 when the caller passes none.
		maxCount = intent.getIntExtra("maxCount", 3);
		// Initial selection. It is applied only after initHeadBar, because setSelectedFiles writes
		// to confirmButton, which is created there.
		ArrayList<CloudFile> files = intent.getParcelableArrayListExtra("selectedFiles");

        folderId = intent.getStringExtra("folderId");
        folderName = intent.getStringExtra("folderName");
        position = intent.getIntExtra("position", 0);
        folderName = TextUtils.isEmpty(folderName) ? "选择文件" : folderName;
		// Restores the camera output path, so a photo taken while the activity was being recreated
		// can still be found for request 102.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		// Call order matters here: the head bar must exist before setSelectedFiles, and initViews
		// must create the adapter and views before loadFolder's handler touches them.
		initHeadBar();
		initViews();
		setSelectedFiles(files);
		loadFolder(folderId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	private void initHeadBar() {
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow goes through onBackPressed, so it returns the same close=false
				// result as the system back key.
				onBackPressed();
			}
		});
		// The confirm button is shown only in multi-select mode; single-select returns straight
		// from the item dialog.
		getHeadBar().setRightVisible(isMultiSelect);
		// The title and confirm views are fetched from the head bar by child index.
		titleView = (TextView) getHeadBar().getViewAt(2);
		titleView.setText(folderName);
		confirmButton = (TextView) getHeadBar().getViewAt(4);
		confirmButton.setText("("+selectedFileMap.size()+")确定");
		confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // close=true makes every parent instance, in its request 104 branch, forward this
                // result and finish. The selection therefore reaches the first caller in one step.
                intent.putExtra("close", true);
                intent.putParcelableArrayListExtra("selectedFiles", getSelectedFiles());
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
	}

	/**加载文件列表*/
	private void loadFolder(final String parentId) {
		// Requests mCloudDisk/GetFolders with the session parameters. With an empty parentId no
		// parentFolderId is sent, so the root is requested. IsGetChild is always sent as 1.
		RequestParams params = new RequestParams(App.sessionParams);
		if(!TextUtils.isEmpty(parentId)) {
			params.put("parentFolderId", parentId);
		}
		params.putInt("IsGetChild", 1);
		HttpUtil.request(mContext, "mCloudDisk/GetFolders", params, new ObjectResponseHandler(CloudDisk.class, false, false) {
            // Called only from onSuccess below. The quota fields are multiplied by 1024: for
            // example, cloudSize 1048576 and usedSize 524288 give remainingSize 536870912, the
            // value later compared with File.length().
            public void handleDisk(CloudDisk disk) {
                //网盘剩余空间
                maxFileSize = disk.maxFileSize * 1024L;
                remainingSize = disk.cloudSize * 1024L - disk.usedSize * 1024L;
                // Clearing first makes a reload replace the entries instead of appending them. A
                // null disk.files leaves the list empty and shows the empty placeholder.
                files.clear();
                if (disk.files != null) {
                    files.addAll(disk.files);
                }
                adapter.notifyDataSetChanged();
                if (files.isEmpty()) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // The total and used storage line is shown only at the root, and only when the
                    // root has entries.
                    if (TextUtils.isEmpty(parentId)) {
                        configLayout.setVisibility(View.VISIBLE);
                        allSizeView.setText("全部:" + FileUtil.formatFileSize(disk.cloudSize * 1024L));
                        usedSizeView.setText("已用:" + FileUtil.formatFileSize(disk.usedSize * 1024L));
                    }
                    emptyView.setVisibility(View.GONE);
                }
                // The upload entry is shown after every successful load, including an empty one,
                // so an empty folder can still receive files.
                updateView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void handFinish() {
                // Runs after success or error. It stops the pull-to-refresh indicator and closes
                // the progress dialog opened in handStart.
                refreshContainer.refreshComplete();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String resultObject) {
                super.onError(error, resultObject);
                // The error placeholder only replaces an empty list. If earlier contents are on
                // screen, they stay visible and the placeholder is hidden.
                if (files.isEmpty()) {
                    if (error.isRetryable()) {
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry hides the placeholder and reloads the same parentId this
                                // request used.
                                emptyView.setVisibility(View.GONE);
                                loadFolder(parentId);
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    updateView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleDisk((CloudDisk) result);
            }
        });
	}

	private void initViews() {
		configLayout = (RelativeLayout) findViewById(R.id.rl_config);
		allSizeView = (TextView) findViewById(R.id.all_size);
		usedSizeView = (TextView) findViewById(R.id.used_size);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
		listView = refreshContainer.getRefreshableView();
        // Only pulling from the top is enabled, and it reloads the current folderId.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFolder(folderId);
            }
        });
		updateView = (TextView) findViewById(R.id.tv_update);
		//上传文件
		updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog items are matched by index in the switch below. 0 scans a QR code, 1
                // opens the image chooser, 2 takes a photo and 3 picks a file. Each result returns
                // to onActivityResult under the request code used in its case.
                DialogBuilderFactory.createBuilder(mContext).setTitle("选择上传方式").setItems(new String[] {"电脑上传", "相册上传", "拍照上传", "文件上传"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Scanning needs the camera permission. On success, openQrScanner
                                // starts the scanner for request 101, whose result goes to
                                // QrCodeHandler.
                                requestPermission(101, Permissions.cameraPermissions, "扫码需要使用相机权限，请授予相机权限", new SimplePermissionHandler() {
                                    @Override
                                    protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                        ToastUtil.show("没有授予拍照权限 相机无法启动");
                                    }

                                    @Override
                                    protected void onRequestSuccess(int requestCode) {
                                        super.onRequestSuccess(requestCode);
                                        openQrScanner();
                                    }
                                });
                                break;
                            case 1:
                                requestPermission(100, Permissions.storagePermissions, "上传图片需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
                                    @Override
                                    protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                        ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                                    }

                                    @Override
                                    protected void onRequestSuccess(int requestCode) {
                                        super.onRequestSuccess(requestCode);
                                        MediaChooseActivity.launchMultiSelect(CloudFileListActivity.this, MediaType.IMAGE, 103, 160, 9, null, getCustomTheme());
                                    }
                                });
                                break;
                            case 2:
                                requestPermission(100, Permissions.cameraPermissions, "拍照需要使用相机权限，请授予相机权限", new SimplePermissionHandler() {
                                    @Override
                                    protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                        ToastUtil.show("没有授予拍照权限 相机无法启动");
                                    }

                                    @Override
                                    protected void onRequestSuccess(int requestCode) {
                                        super.onRequestSuccess(requestCode);
                                        // The returned output path is kept in cameraPath, which is
                                        // saved across recreation and read back when request 102
                                        // returns.
                                        cameraPath = BitmapUtils.startCamera(CloudFileListActivity.this, 102, BitmapUtils.defaultFormat);
                                    }
                                });
                                break;
                            case 3:
                                Intent intent = new Intent(mContext, FileChooseActivity.class);
                                // maxLength is 20 * 1024 * 1024 = 20971520. The chosen path comes
                                // back as the "path" extra under request 300.
                                intent.putExtra("maxLength", 20 * 1024 * 1024L);
                                jumpToActivityForResult(intent, 300);
                                break;
                        }

                    }
                }).show();
            }
        });
		//文件列表管理
		adapter = new BaseListAdapter(mContext, files, R.layout.item_activity_files_choose_from_cloud_disk) {

			@Override
			public void bindData(ViewHolder holder, Object item, int position) {
				bindItem(holder, (CloudFile)item, position);
			}

			// Binds one row from the CloudFile and wires its two click targets. index is the row
			// position, later sent to a child instance as its position.
			public void bindItem(ViewHolder holder, final CloudFile file, final int index) {
				TextView sizeView = (TextView) holder.findView(R.id.file_size);
				TextView nameView = (TextView) holder.findView(R.id.file_name);
				ImageView iconView = (ImageView) holder.findView(R.id.file_icon);
				ImageView optView = (ImageView) holder.findView(R.id.file_opt);
				LinearLayout fileLayout = (LinearLayout) holder.findView(R.id.ll_file);
				ImageView tipView = (ImageView) holder.findView(R.id.file_tip);
				nameView.setText(file.name);
				// ModelType 1 marks a folder; any other value is drawn as a file.
				if(file.ModelType == 1) {
					iconView.setImageResource(R.drawable.file_ic_folder);
					if (file.childFiles != null) {
                        // The size line appears only once childFiles is set, for example after a
                        // child instance returns under request 104. Sizes are multiplied by 1024
                        // before formatting, the inverse of the division by 1024 in uploadFiles.
                        sizeView.setText("共" + file.childFiles.size() + "个文件　" + FileUtil.formatFileSize(file.size * 1024));
                    } else {
                        sizeView.setText("");
                    }
                    // INVISIBLE in multi-select keeps the checkbox slot, so folder rows line up
                    // with file rows. GONE drops the slot in single-select.
                    optView.setVisibility(isMultiSelect ? View.INVISIBLE : View.GONE);
					tipView.setVisibility(View.VISIBLE);
				} else {
					iconView.setImageResource(FileIcons.getIcon(file.name + file.extension));
					sizeView.setText("" + FileUtil.formatFileSize(file.size * 1024));
					tipView.setVisibility(View.GONE);
					// The checkbox is derived from the map at bind time, so notifyDataSetChanged
					// after a toggle redraws every row with its current state.
					optView.setImageResource(selectedFileMap.containsKey(file.Id) ? R.drawable.checkbox_blue : R.drawable.checkbox_not_check);
                    optView.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
				}
				optView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(file.ModelType == 1) {
                            final Intent intent = new Intent(mContext, CloudFileListActivity.class);
                            intent.putExtra("multiSelect", isMultiSelect);
                            intent.putExtra("folderId", file.Id);
                            intent.putExtra("folderName",file.name);
                            intent.putExtra("position", index);
                            intent.putExtra("maxCount", maxCount);
                            intent.putParcelableArrayListExtra("selectedFiles", getSelectedFiles());
                            jumpToActivityForResult(intent, getCustomTheme(), 104);
                        } else {
                            if (selectedFileMap.containsKey(file.Id)) {
                                selectedFileMap.remove(file.Id);
                            } else {
                                // Adding is refused once the map holds maxCount entries. For
                                // example, with maxCount 3 and three files selected, a fourth tap
                                // only shows the toast, while tapping a selected file still
                                // removes it.
                                if (selectedFileMap.size() >= maxCount) {
                                    ToastUtil.show("最多只能选择"+maxCount+"个文件");
                                } else {
                                    selectedFileMap.put(file.Id, file);
                                }
                            }
                            // The count label is refreshed after every toggle, including a refused
                            // add, so it always matches the map size.
                            confirmButton.setText("("+selectedFileMap.size()+")确定");
                            notifyDataSetChanged();
                        }
                    }
                });
				fileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Folders open a new instance of this activity under request 104. It
                        // receives the current selection and this row's index, so the returned
                        // childFiles and selection can be applied to this row.
                        if(file.ModelType == 1) {
                            final Intent intent = new Intent(mContext, CloudFileListActivity.class);
                            intent.putExtra("multiSelect", isMultiSelect);
                            intent.putExtra("folderId", file.Id);
                            intent.putExtra("folderName",file.name);
                            intent.putExtra("position", index);
                            intent.putExtra("maxCount", maxCount);
                            intent.putParcelableArrayListExtra("selectedFiles", getSelectedFiles());
                            jumpToActivityForResult(intent, getCustomTheme(), 104);
                        } else {
                            // The first item selects the file; any other choice previews it.
                            DialogBuilderFactory.createBuilder(mContext).setItems(new String[]{"选择", "预览"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        if (isMultiSelect) {
                                            if (selectedFileMap.containsKey(file.Id)) {
                                                selectedFileMap.remove(file.Id);
                                            } else {
                                                if (selectedFileMap.size() >= maxCount) {
                                                    ToastUtil.show("最多只能选择"+maxCount+"个文件");
                                                } else {
                                                    selectedFileMap.put(file.Id, file);
                                                }
                                            }
                                            confirmButton.setText("("+selectedFileMap.size()+")确定");
                                            notifyDataSetChanged();
                                        } else {
                                            // Single-select returns at once with a one-element
                                            // list and close=true, so every parent instance
                                            // forwards it and finishes too.
                                            Intent intent = new Intent();
                                            ArrayList<CloudFile> files = new ArrayList<>();
                                            files.add(file);
                                            intent.putParcelableArrayListExtra("selectedFiles", files);
                                            intent.putExtra("close", true);
                                            setResult(RESULT_OK, intent);
                                            destroyCurrentActivity();
                                        }
                                    } else {
                                        Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
                                        // The file is passed as a Parcelable for the preview
                                        // screen, with the MYFILE type.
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
	}

    /**上传本地文件*/
	private void uploadLocalFile(String path) {
		// Missing paths and directories are ignored with no message. A file must be strictly below
		// maxFileSize and strictly below remainingSize. For example, with maxFileSize 2097152, a
		// file of exactly 2097152 bytes is rejected as too large.
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			long fileLength = file.length();
			if (fileLength >= maxFileSize) {
				ToastUtil.show("上传文件过大");
			} else if (fileLength < remainingSize) {
				List<File> files = new ArrayList<>();
				files.add(file);
				uploadFiles(files);
			} else {
				ToastUtil.show("网盘空间已不足使用");
			}
		}
	}

	/**上传文件*/
	private void uploadFiles(final List<File> files) {
		// Absolute paths are what FileUploader receives, and they are the keys later looked up in
		// resultMap.
		List<String> paths = new ArrayList<String>();
		for(File file:files) {
			paths.add(file.getAbsolutePath());
		}
		// This progress dialog is closed either in the total-failure branch below or by handFinish
		// in addFilesToFolder.
		showMyDialog();
		FileUploader.upload(UploadModule.CloudDisk, paths, new FileUploader.UploadListener() {

			@Override
			public void onProgress(int current, int total) { }

			@Override
			public void onResult(Map<String, String> resultMap, List<String> succeedTasks, List<String> errorTasks) {
				// Only a result with no uploaded entries and at least one error counts as failure.
				// Partial failures continue with the files that did upload. An empty result with
				// no errors reaches addFilesToFolder with an empty list.
				if(resultMap.size() == 0 && errorTasks.size() > 0) {
					ToastUtil.show("文件上传失败");
					closeMyDialog();
				} else {
					List<UploadFile> fileList = new ArrayList<>();
					for(File file:files) {
						// Files are matched to results by absolute path, and files without a
						// result entry are skipped. Size is stored as length / 1024 with integer
						// division, so a 1500-byte file is recorded as 1.
						if(resultMap.containsKey(file.getAbsolutePath())) {
							UploadFile uploadFile = new UploadFile(resultMap.get(file.getAbsolutePath()), FileUtils.getNameWithoutExtension(file), file.length()/1024);
							fileList.add(uploadFile);
						}
					}
					// The local paths of the uploaded files are handed to FileUtils.addTempFiles
					// before the folder request is made.
					FileUtils.addTempFiles(resultMap.keySet());
					addFilesToFolder(fileList);
				}
			}
		}, new FileUploader.ObjectKeyFactory() {
			
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			
			@Override
			public String createServerPath(UploadModule module, String localPath) {
				// The key is the module code, tenant Id and user Id joined by slashes, then a
				// 17-digit millisecond timestamp from the pattern above. The local path is
				// appended directly after the timestamp with no separator added.
				return module.getCode() + "/" + App.getInstance().getLoginInfo().TenantId + "/" + App.getInstance().getLoginInfo().Id + "/" + format.format(new Date()) + localPath;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch requires RESULT_OK, so a cancelled chooser or child folder changes nothing
		// here. Branches that need confirmation only build a dialog, which is shown once at the
		// end; early returns skip it.
		if (RESULT_OK == resultCode) {
		    AlertDialog.Builder dialogBuilder = null;
			if (requestCode == 103) {
                List<Media> medias = (List<Media>)data.getSerializableExtra("medias");
                final List<String> paths = new ArrayList<>();
                for (final Media media: medias) {
                    paths.add(media.getData());
                }
                // An empty choice returns before any dialog is built.
                if (paths.isEmpty()) {
                    return;
                }
                LogManager.debug("SELECT_PIC_BY_PICK_PHOTO---paths" + paths.size());
                dialogBuilder = DialogBuilderFactory.createBuilder(mContext).setMessage("你选择了" + paths.size() + "张图片,是否上传?").setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    private String errorMessage;
                    private long allSize = 0;
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Totals are reset on every click because they are fields of this
                        // listener, which would otherwise keep values from an earlier click.
                        allSize = 0;
                        errorMessage = "";
                        List<File> files = new ArrayList<>();
                        // Missing paths are skipped. The first image at or above maxFileSize stops
                        // the loop with an error; its length is already in allSize, but the error
                        // branch is checked first.
                        for (int i = 0; i < paths.size(); i++) {
                            String path = paths.get(i);
                            File file = new File(path);
                            if (file.exists() && file.isFile()) {
                                long fileLength = file.length();
                                allSize += fileLength;
                                if (fileLength >= maxFileSize) {
                                    errorMessage = "其中有一一张图片过大,请重新选择";
                                    break;
                                }
                                files.add(file);
                            }
                        }
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtil.show("" + errorMessage);
                        } else if (allSize < remainingSize) {
                            uploadFiles(files);
                        } else {
                            ToastUtil.show("网盘空间已不足使用");
                        }
                    }
                }).setNegativeButton("取消", null);
            } else if (requestCode == 102) {
				// cameraPath was set by startCamera, or restored in onCreate if the activity was
				// recreated while the camera was open.
				File file = new File(cameraPath);
				if (!file.exists()) {
					ToastUtil.show("图片不存在");
					return;
				}
				dialogBuilder = DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传图片?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
                    public void onClick(DialogInterface dialog, int which) {
						// The photo is compressed first, and cameraPath is replaced with the
						// returned path, so the upload reads the compressed file.
						cameraPath = BitmapUtils.saveCompressedFile(cameraPath,BitmapUtils.defaultFormat,100);
						uploadLocalFile(cameraPath);
					}
				});
			} else if(requestCode == 300) {
				// Path returned by FileChooseActivity. The existence check runs before the dialog,
				// and uploadLocalFile checks again when the user confirms.
				final String path = data.getStringExtra("path");
				File file = new File(path);
				if (!file.exists()) {
					ToastUtil.show("文件不存在");
					return;
				}
				dialogBuilder = DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传文件?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadLocalFile(path);
					}
				});
			} else if (requestCode == 101) {// 扫描二维码
				// The scan result is handled entirely by QrCodeHandler, with no dialog.
				QrCodeHandler.handleScanResult(mContext, data);
			} else if(requestCode == 104) {
				LogManager.debug("requestCode == CHOOSE_FILE");
                //子文件夹页面回调
				if(data != null) {
					ArrayList<CloudFile> childFiles = data.getParcelableArrayListExtra("childFiles");
					// close defaults to true when missing. onBackPressed sends false, while the
					// confirm button and single-select send true.
					boolean close = data.getBooleanExtra("close", true);
					LogManager.debug("requestCode ==  " + close);
					if(close) {
						// Forwards the child's data unchanged and finishes. With nested folders,
						// each level does the same in turn until the first caller receives the
						// selection.
						setResult(resultCode, data);
						destroyCurrentActivity();
						return;
					} else if (childFiles != null) {
                        // position is the row index this instance passed to the child. The
                        // folder's size becomes the sum of its children's sizes, so children of 3
                        // and 5 give 8.
                        int position = data.getIntExtra("position", -1);
                        if(position != -1) {
                            CloudFile cloudFile = files.get(position);
                            cloudFile.childFiles = childFiles;
                            cloudFile.size = 0L;
                            for(CloudFile file:childFiles) {
                                cloudFile.size += file.size;
                            }
                        }
                    }
                    // The child's selection replaces this level's selection entirely, including
                    // files selected or removed in deeper folders.
                    setSelectedFiles(data.getParcelableArrayListExtra("selectedFiles"));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
				}
			}
			if (dialogBuilder != null) {
			    dialogBuilder.show();
            }
		}
	}

	/**添加文件至文件夹*/
	private void addFilesToFolder(List<UploadFile> fileList) {
		// Registers the uploaded objects with the current folder, or with the root when folderId
		// is empty, sending the list as JSON in "files". Success reloads the folder so the new
		// entries appear.
		RequestParams params = new RequestParams(App.sessionParams);
		if(!TextUtils.isEmpty(folderId)) {
			params.put("FolderId", folderId);
		}
		params.put("files", JsonUtils.toJson(fileList));
		HttpUtil.request(mContext, "mCloudDisk/AddFilesToFolder", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String resultObject) {
                super.onError(error, resultObject);
                // Failing at this step also reports an upload failure, even though the objects
                // themselves were uploaded.
                ToastUtil.show("文件上传失败");
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("上传成功");
                loadFolder(folderId);
            }
        });
	}

	private ArrayList<CloudFile> getSelectedFiles() {
		// A new list is built on each call, so callers can parcel it without touching the map. Its
		// order follows HashMap iteration and is unspecified.
		return new ArrayList<>(selectedFileMap.values());
	}

	private void setSelectedFiles(List<CloudFile> files) {
		// Replaces rather than merges the selection, and null gives an empty selection. It must
		// run after initHeadBar because it updates confirmButton.
		selectedFileMap.clear();
		if(files != null) {
			for(CloudFile file:files) {
				selectedFileMap.put(file.Id, file);	
			}
		}
		confirmButton.setText("("+selectedFileMap.size()+")确定");
	}

	private void openQrScanner() {
		Intent intent = new Intent();
		intent.setClass(mContext, QrCodeScanActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP is set on the scanner intent; the result arrives under request
		// 101.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 101);
	}

	@Override
	public void onBackPressed() {
		// Back is reported as RESULT_OK with close=false, so the parent stays open and applies
		// this folder's list and current selection to the row at position.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("close", false);
		intent.putParcelableArrayListExtra("childFiles", files);
		intent.putParcelableArrayListExtra("selectedFiles", getSelectedFiles());
		setResult(RESULT_OK, intent);
		destroyCurrentActivity();
	}
}
