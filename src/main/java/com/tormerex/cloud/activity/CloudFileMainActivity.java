/*
 * Shows one cloud-disk folder as a list: the root when the "ComeId" extra is empty, otherwise the
 * folder with that id. At the root it first fills the list and size bar from the cached CloudDisk,
 * then always asks the server through loadFiles, which refreshes allFiles, the adapter and, at the
 * root only, the cache. Users can open subfolders, which start a new instance of this activity and
 * return their child list. They can switch to multi-select to forward or delete chosen files. They
 * can also upload from the album, the camera, a file chooser, or start a QR scan. Each upload goes
 * through size checks, then FileUploader, then AddFilesToFolder, then a reload.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudDisk;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.UploadFile;
import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.UploadModule;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Each result returned to onActivityResult is routed by its request code: 101 scan, 102 camera,
 * 103 album, 104 forward, 186 preview or search, 189 subfolder, 300 file chooser.
 */
public class CloudFileMainActivity extends BaseActivity {
    /**
     * 网盘当前文件夹下的文件或者文件夹
     */
    private ArrayList<CloudFile> diskFiles;
    private TextView uploadButton;
    private EmptyView emptyView;
    private LinearLayout bottomActionLayout;
    private RelativeLayout sizeLayout;
    private View divider;
    private TextView totalSizeText;
    private TextView usedSizeText;
    private RefreshListContainer refreshContainer;
    private ListView listView;
    private CloudFileAdapter adapter;
    /**
     * Path of the photo the camera is writing. It is kept in the instance state so the result for
     * request 102 can still find it if the activity was recreated while the camera was open.
     */
    private String cameraImagePath;
    /**
     * 网盘总容量
     */
    private long totalSize;
    /**
     * 网盘已用容量
     */
    private long usedSize;
    /**
     * Always totalSize minus usedSize once disk info arrives. It is compared with local
     * File.length() values before any upload.
     */
    private long freeSize;
    /**
     * Upper bound for a single upload, compared with File.length(); a file is refused when its
     * length is equal to or above it.
     */
    private long maxFileSize;
    /**
     * Empty means the root folder. This decides whether the size bar, the search button and the
     * cache are used, and whether parentFolderId/FolderId are sent.
     */
    private String folderId;
    private String folderTitle;
    /** 是否是多选模式 */
    private boolean isMultiSelect = false;
    /** 在当前目录下选中的文件 */
    private Map<String, CloudFile> selectedFiles;
    private TextView selectCountText;
    private TextView rewardButton;
    private TextView deleteButton;
    /**
     * Snapshot of the selection taken when forwarding starts; it is read again when request 104
     * returns with the chosen recipients.
     */
    private List<CloudFile> shareFiles;
    /**
     * Row index of this folder in the parent's list, or -1 when no index was passed; it is sent
     * back unchanged so the parent can update that row.
     */
    private int currentPosition;
    /**
     * The adapter's backing list. It is cleared and refilled in place, never reassigned, so the
     * adapter built once in refreshFileList keeps seeing current data.
     */
    private ArrayList<CloudFile> allFiles = new ArrayList<CloudFile>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_layout);
        // Defaults used until disk info arrives. Measured against File.length(), any file of 5120
        // or more is refused, and so is one of 102400 or more.
        maxFileSize = 5 * 1024;
        freeSize = 100 * 1024;
        selectedFiles = new HashMap<String, CloudFile>();
        Intent intent = getIntent();
        folderId = intent.getStringExtra("ComeId");
        currentPosition = intent.getIntExtra("position", -1);
        folderTitle = intent.getStringExtra("ComeTitle");
        LogManager.debug("comeId-----" + folderId);
        LogManager.debug("comeTitle-----" + folderTitle);
        // Restores the camera path saved in onSaveInstanceState; without it a recreated activity
        // would lose the photo taken for request 102.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
    }

    /**
     * Binds views and listeners, shows cached root data if any, then always starts a server load,
     * so cached content is visible while the request runs.
     */
    private void initViews() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setLeftListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns this folder's current list with its row index; the parent handles
                // it as request 189 to refresh that folder's file count.
                Intent intent = new Intent();
                intent.putExtra("position", currentPosition);
                intent.putParcelableArrayListExtra("childFiles", allFiles);
                setResult(RESULT_OK, intent);
                destroyCurrentActivity();
            }
        });
        getHeadBar().setRight2Text("搜索");
        getHeadBar().setRight2Listener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudFileMainActivity.this, CloudFileSearchActivity.class);
                // The search screen gets the whole current list; when it returns with request 186
                // the list is reloaded.
                intent.putParcelableArrayListExtra("allFiles", allFiles);
                jumpToActivityForResult(intent, 186);
            }
        });
        getHeadBar().setTitleText(TextUtils.isEmpty(folderId) ? "我的文件" : folderTitle);
        getHeadBar().setRightVisible(false);
        // Search is offered only at the root.
        getHeadBar().setRight2Visible(TextUtils.isEmpty(folderId));
        uploadButton = (TextView) findViewById(R.id.update);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        bottomActionLayout = (LinearLayout) findViewById(R.id.ll_deal);
        sizeLayout = (RelativeLayout) findViewById(R.id.rl_size);
        divider = findViewById(R.id.v_line);
        totalSizeText = (TextView) findViewById(R.id.all_size);
        usedSizeText = (TextView) findViewById(R.id.used_size);
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();
        selectCountText = (TextView) findViewById(R.id.tv_select_count);
        rewardButton = (TextView) findViewById(R.id.tv_reward);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        initListeners();
        // Only the root is cached, so subfolders start empty until loadFiles answers.
        if (TextUtils.isEmpty(folderId)) {
            CloudDisk value = CacheStore.get(CacheStore.CacheKey.CLOUDFILE, CloudDisk.class);
            if (value != null) {
                // Server sizes are multiplied by 1024 before use. For example, a cloudSize of 100
                // and a usedSize of 40 give totalSize 102400 and freeSize 61440.
                totalSize = value.cloudSize * 1024L;
                maxFileSize = value.maxFileSize * 1024L;
                usedSize = value.usedSize * 1024L;
                freeSize = totalSize - usedSize;
                diskFiles = value.files;
                if (diskFiles == null) {
                    diskFiles = new ArrayList<CloudFile>();
                }
                totalSizeText.setText("全部:" + FileUtil.formatFileSize(totalSize));
                usedSizeText.setText("已用:" + FileUtil.formatFileSize(usedSize));
                refreshFileList(diskFiles);
            }
        }
        loadFiles();
    }

    /**
     * Routes a row tap. Folders always open a child instance for request 189. Files toggle
     * selection when the checkbox is tapped (isOptView). In multi-select mode, tapping the row
     * body asks whether to select or preview the file. Otherwise the row opens the preview for
     * request 186.
     */
    private void onFileClicked(final CloudFile file, final int position, boolean isOptView) {
        // ModelType 1 is treated as a folder; every other value is handled as a file.
        if (file.ModelType == 1) {// 文件夹--继续进入
            Intent intent = new Intent(mContext, CloudFileMainActivity.class);
            intent.putExtra("ComeId", file.Id);
            intent.putExtra("position", position);
            intent.putExtra("ComeTitle", file.name);
            jumpToActivityForResult(intent, 189);
        } else {// 文件
            if (isOptView) {// 多选
                if (selectedFiles.containsKey(file.Id)) {
                    selectedFiles.remove(file.Id);
                } else {
                    selectedFiles.put(file.Id, file);
                }
                // The count label and checkbox images are refreshed after every toggle so they
                // match selectedFiles.
                selectCountText.setText("已选" + selectedFiles.size() + "个文件");
                adapter.notifyDataSetChanged();
            } else {
                if (isMultiSelect) {
                    DialogBuilderFactory.createBuilder(mContext)
                            .setItems(new String[] {"选择", "预览"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        if (selectedFiles.containsKey(file.Id)) {
                                            selectedFiles.remove(file.Id);
                                        } else {
                                            selectedFiles.put(file.Id, file);
                                        }
                                        selectCountText.setText("已选" + selectedFiles.size() + "个文件");
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        CloudFileShowActivity.startForResult(mContext, 186, file, CloudFileType.MYFILE);
                                    }
                                }
                            }).show();
                } else {
                    CloudFileShowActivity.startForResult(mContext, 186, file, CloudFileType.MYFILE);
                }
            }
        }
    }

    /** 上传选择的文件 */
    private void uploadLocalFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return;
        }
        long uploadFileSize = file.length();
        // With maxFileSize 10240, a 12000-byte file stops here; a 9000-byte file goes on to be
        // checked against freeSize.
        if (uploadFileSize >= maxFileSize) {
            ToastUtil.show("上传文件过大");
            return;
        }
        if (uploadFileSize >= freeSize) {
            ToastUtil.show("网盘空间已不足使用");
            return;
        }
        List<File> files = new ArrayList<File>();
        files.add(file);
        uploadFiles(files);
    }

    /**
     * Copies files into allFiles and updates the header. An empty folder also forces multi-select
     * off, clears the selection and restores the upload button, so an empty list never stays in
     * selection mode.
     */
    private void refreshFileList(List<CloudFile> files) {
        allFiles.clear();
        allFiles.addAll(files);
        LogManager.debug("allFiles" + allFiles.size());
        // The multi-select button is hidden when there is nothing to select.
        if (allFiles.isEmpty()) {
            getHeadBar().setRightVisible(false);
        } else {
            getHeadBar().setRightVisible(true);
        }
        if (allFiles.isEmpty()) {// 当前目录下没有文件时退出多选
            uploadButton.setVisibility(View.VISIBLE);
            selectedFiles.clear();
            isMultiSelect = false;
            selectCountText.setText("已选" + selectedFiles.size() + "个文件");
            bottomActionLayout.setVisibility(View.GONE);
            getHeadBar().setRightText("多选");
        }
        // The adapter is created on the first call only; later calls just notify it, because
        // allFiles is the same list instance.
        if (adapter == null) {
            adapter = new CloudFileAdapter(mContext, allFiles, R.layout.item_cloud_file_layout);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载文件
     */
    private void loadFiles() {
        RequestParams params = new RequestParams(App.sessionParams);
        if (!TextUtils.isEmpty(folderId)) {
            params.put("parentFolderId", folderId);
        }
        // Asks the server to include each folder's children, which feeds the "N files" count shown
        // on folder rows.
        params.putInt("IsGetChild", 1);
        HttpUtil.request(mContext, "mCloudDisk/GetFolders", params, new ObjectResponseHandler(CloudDisk.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(Object value) {
                onDiskLoaded((CloudDisk) value);
            }

            // A null response leaves the previous sizes and list in place but still updates the
            // empty view from allFiles.
            public void onDiskLoaded(CloudDisk value) {
                if (value != null) {
                    totalSize = value.cloudSize * 1024L;
                    maxFileSize = value.maxFileSize * 1024L;
                    usedSize = value.usedSize * 1024L;
                    freeSize = totalSize - usedSize;
                    diskFiles = value.files;
                    if (diskFiles == null) {
                        diskFiles = new ArrayList<CloudFile>();
                    }
                    if (TextUtils.isEmpty(folderId)) {
                        totalSizeText.setText("全部:" + FileUtil.formatFileSize(totalSize));
                        usedSizeText.setText("已用:" + FileUtil.formatFileSize(usedSize));
                        sizeLayout.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        sizeLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                    refreshFileList(diskFiles);
                    // Only root responses are cached, matching the cache read in initViews.
                    if (TextUtils.isEmpty(folderId)) {
                        CacheStore.put(CacheStore.CacheKey.CLOUDFILE, value);
                    }
                }
                if (allFiles.isEmpty()) {
                    emptyView.showEmpty("　　　　没有上传文件?　　　　\n点击右下角上传你的第一个文件");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // When data is already shown, a failed reload keeps the list and hides the error
                // view. With an empty list, a retryable error offers a retry that calls loadFiles
                // again.
                if (allFiles.isEmpty()) {
                    if (error.isRetryable()) {
                        emptyView.showNetError(true, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emptyView.setVisibility(View.GONE);
                                loadFiles();
                            }
                        });
                    } else {
                        emptyView.showServerError();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void handFinish() {
                // Runs after success or error alike, so the pull-to-refresh spinner and the dialog
                // are always dismissed.
                refreshContainer.refreshComplete();
                closeMyDialog();
            }
        });
    }

    /**
     * Binds CloudFile rows over allFiles. Its look depends on the activity's isMultiSelect and
     * selectedFiles, so the adapter must be notified after either changes.
     */
    private class CloudFileAdapter extends BaseListAdapter {

        public CloudFileAdapter(Context context, List<CloudFile> data, int layout) {
            super(context, data, layout);
        }

        @Override
        public void bindData(ViewHolder helper, Object item, int position) {
            bindItemView(helper, (CloudFile)item, position);
        }

        /**
         * Folder rows show an arrow in multi-select mode and a tip icon otherwise. File rows show
         * a checkbox only in multi-select mode, and its image comes from selectedFiles. Listeners
         * are set again on every bind, so recycled views act for the current item and position.
         */
        public void bindItemView(ViewHolder helper, final CloudFile item, final int position) {
            TextView fileSize = (TextView) helper.findView(R.id.file_size);
            TextView fileName = (TextView) helper.findView(R.id.file_name);
            ImageView fileIcon = (ImageView) helper.findView(R.id.file_icon);
            ImageView fileOpt = (ImageView) helper.findView(R.id.file_opt);
            LinearLayout llfileView = (LinearLayout) helper.findView(R.id.ll_file);
            ImageView fileTip = (ImageView) helper.findView(R.id.file_tip);
            fileName.setText(item.name);
            if (item.ModelType == 1) {// 文件夹
                fileIcon.setImageResource(R.drawable.file_ic_folder);
                if (item.childFiles != null) {
                    // Folder size is scaled like the disk sizes. Three children and size 2 show
                    // "共3个文件" followed by the formatted 2048.
                    fileSize.setText("共" + item.childFiles.size() + "个文件　"
                                     + FileUtil.formatFileSize(item.size * 1024L));
                } else {
                    fileSize.setText("");
                }
                fileOpt.setImageResource(R.drawable.arrow_right);
                if (isMultiSelect) {// 多选
                    fileOpt.setVisibility(View.VISIBLE);
                    fileTip.setVisibility(View.GONE);
                } else {
                    fileOpt.setVisibility(View.GONE);
                    fileTip.setVisibility(View.VISIBLE);
                }
            } else {// 文件
                fileTip.setVisibility(View.GONE);
                // The icon is chosen from name plus extension, because the name field holds no
                // extension.
                fileIcon.setImageResource(FileIcons.getIcon(item.name + item.extension));
                fileSize.setText("" + FileUtil.formatFileSize(item.size * 1024L));
                fileOpt.setImageResource(selectedFiles.containsKey(item.Id) ? R.drawable.checkbox_blue : R.drawable.checkbox_not_check);
                if (isMultiSelect) {// 多选
                    fileOpt.setVisibility(View.VISIBLE);
                } else {
                    fileOpt.setVisibility(View.GONE);
                }
            }
            // The checkbox passes isOptView true, so it always toggles selection, even for the
            // same item that the row body would preview.
            fileOpt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFileClicked(item, position, true);
                }
            });
            llfileView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFileClicked(item, position, false);
                }
            });

        }

    }

    /**
     * Sets up the header toggle, the upload menu, pull-to-refresh, and the forward and delete
     * buttons that act on selectedFiles.
     */
    private void initListeners() {
        getHeadBar().setRightText("多选");
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mode is read from the right header text itself: "多选" means enter selection
                // mode and "取消" means leave it. The labels written here and in refreshFileList
                // must stay in step with these checks.
                if (TextUtils.equals("多选", getHeadBar().getTextAt(4))) {
                    uploadButton.setVisibility(View.GONE);
                    isMultiSelect = true;
                    selectCountText.setText("已选" + selectedFiles.size() + "个文件");
                    bottomActionLayout.setVisibility(View.VISIBLE);
                    getHeadBar().setRightText("取消");
                } else if (TextUtils.equals("取消", getHeadBar().getTextAt(4))) {
                    // Leaving selection mode discards the selection, so re-entering starts at
                    // zero.
                    uploadButton.setVisibility(View.VISIBLE);
                    selectedFiles.clear();
                    isMultiSelect = false;
                    selectCountText.setText("已选" + selectedFiles.size() + "个文件");
                    bottomActionLayout.setVisibility(View.GONE);
                    getHeadBar().setRightText("多选");
                }
                // Search shows only at the root and outside selection mode.
                getHeadBar().setRight2Visible(!TextUtils.isEmpty(folderId)||isMultiSelect?false:true);
                // 文件列表切换多选状态
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // 选择上传文件的方式
        uploadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogBuilderFactory.createBuilder(mContext).setTitle("选择上传方式")
                    .setItems(new String[] {"电脑上传", "相册上传", "拍照上传", "文件上传"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // The first menu item opens the QR scanner after camera
                                    // permission is granted; the scan result comes back under
                                    // request 101.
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
                                            // Picked images return under request 103 with a
                                            // "medias" extra.
                                            MediaChooseActivity.launchMultiSelect(mContext, MediaType.IMAGE, 103, 160,
                                                                                   9, null, getCustomTheme());
                                        }
                                    });
                                    break;
                                case 2:
                                    requestPermission(100, Permissions.cameraPermissions, "拍照需要使用相机权限，请授予相机权限", new PermissionHandler() {

                                        @Override
                                        protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                            ToastUtil.show("没有授予拍照权限 相机无法启动");
                                        }

                                        @Override
                                        protected void onRequestSuccess(int requestCode) {
                                            super.onRequestSuccess(requestCode);
                                            // The returned path is stored before the camera runs
                                            // so the result for request 102 can locate the photo.
                                            cameraImagePath = BitmapUtils.startCamera(mContext, 102,
                                                                                      BitmapUtils.defaultFormat);
                                        }
                                    });
                                    break;
                                case 3:
                                    // The chooser's result returns under request 300 with a "path"
                                    // extra.
                                    Intent intent = new Intent(mContext, FileChooseActivity.class);
                                    /** 最多选择20M的文件 */
                                    intent.putExtra("maxLength", 20 * 1024 * 1024L);
                                    jumpToActivityForResult(intent, 300);
                                    break;
                            }
                        }
                    }).show();
            }

        });
        // Pull-down only; each pull reloads the current folder.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFiles();
            }

        });
        // Forwards the selected files: copies the selection into shareFiles, then opens the
        // contact picker for request 104, where the messages are actually sent.
        rewardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedFiles.isEmpty()) {
                    ToastUtil.show("请选择至少一个文件");
                    return;
                }
                Iterator iter = selectedFiles.entrySet().iterator();
                shareFiles = new ArrayList<CloudFile>();
                while (iter.hasNext()) {
                    Entry entry = (Entry) iter.next();
                    shareFiles.add((CloudFile) entry.getValue());
                }
                LogManager.debug("cloudFileList  " + shareFiles.size());
                CloudFile cloudFile = shareFiles.get(0);
                String shareTitle = cloudFile.name;
                ShareToContactsActivity.share(mContext, 104, ShareConfig.build("转发给"));
            }
        });
        // Deletes after confirmation. The ids of every selected entry are sent in one request as a
        // JSON array under the folderId key, and the folder is reloaded on success.
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedFiles.isEmpty()) {
                    ToastUtil.show("请选择至少一个文件");
                    return;
                }
                DialogBuilderFactory.createBuilder(mContext)
                    .setMessage("确定要删除所选的" + selectedFiles.size() + "个文件吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final List<String> ids = new ArrayList<String>();
                            // runInBackground fills ids from selectedFiles. onComplete then clears
                            // the selection and sends the request, so ids must be filled before
                            // the selection is cleared.
                            asyOperation(new OperationCallback() {

                                @Override
                                public void runInBackground() {
                                    for (String idString : selectedFiles.keySet()) {
                                        ids.add(idString);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    selectedFiles.clear();
                                    selectCountText.setText("已选" + selectedFiles.size() + "个文件");
                                    RequestParams params = new RequestParams(App.sessionParams);
                                    params.put("folderId", "" + JsonUtils.toJson(ids));
                                    HttpUtil.request(mContext, "mCloudDisk/DeleteFolder", params, new HttpResultHandler() {

                                        @Override
                                        public void onSuccess(String resultStr) {
                                            ToastUtil.show("删除成功");
                                            // Reloading rebuilds allFiles, and rows no longer show
                                            // the cleared selection.
                                            loadFiles();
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

                                @Override
                                public void prepare() {
                                }
                            });
                        }
                    }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * 上传附件文件到网盘
     */
    private void uploadFiles(final List<File> files) {
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        showMyDialog();
        FileUploader.upload(UploadModule.CloudDisk, paths, new FileUploader.UploadListener() {
            @Override
            public void onResult(Map<String, String> successFiles, List<String> psoRequestFiles, List<String> errorFiles) {
                // Only a result with no successes and at least one error aborts. A partial success
                // goes on with just the files found in successFiles.
                if (successFiles.size() == 0 && errorFiles.size() > 0) {
                    ToastUtil.show("文件上传失败");
                    closeMyDialog();
                    return;
                }
                List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
                for (File file : files) {
                    if (successFiles.containsKey(file.getAbsolutePath())) {
                        // The size is divided by 1024, the inverse of the scaling used for server
                        // sizes. A 5000-byte file is sent as 4, because integer division drops the
                        // remainder.
                        uploadFiles.add(new UploadFile(successFiles.get(file.getAbsolutePath()), FileUtils.getNameWithoutExtension(file), file.length() / 1024));
                    }
                }
                FileUtils.addTempFiles(successFiles.keySet());
                addFilesToFolder(uploadFiles);
            }

            @Override
            public void onProgress(int current, int total) {
            }
        }, new FileUploader.ObjectKeyFactory() {
            private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");

            @Override
            public String createServerPath(UploadModule module, String localPath) {
                // Builds the object key as module code, tenant id, user id, then a millisecond
                // timestamp with the full local path appended directly after it.
                return module.getCode() + "/" + App.getInstance().getLoginInfo().TenantId + "/" + App.getInstance().getLoginInfo().Id + "/" + formatter.format(new Date()) + localPath;
            }
        });

    }

    /**
     * 向网盘添加文件或者文件夹
     */
    private void addFilesToFolder(List<UploadFile> files) {
        RequestParams params = new RequestParams(App.sessionParams);
        if (!TextUtils.isEmpty(folderId)) {
            params.put("FolderId", folderId);
        }
        params.put("files", JsonUtils.toJson(files));
        HttpUtil.request(mContext, "mCloudDisk/AddFilesToFolder", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String resultStr) {
                ToastUtil.show("上传成功");
                loadFiles();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                ToastUtil.show("文件上传失败");
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

        });
    }

    /**
     * Started with the platform's startActivityForResult, so the scan result arrives here as
     * request 101.
     */
    private void openQrScanner() {
        Intent intent = new Intent();
        intent.setClass(mContext, QrCodeScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 101);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.debug("onActivityResult      " + requestCode);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Album pick: collects the image paths, returns on an empty selection, and asks for
            // confirmation before checking sizes.
            case 103:// 相册选择后上传
                List<Media> medias = (List<Media>)data.getSerializableExtra("medias");
                final List<String> paths = new ArrayList<String>();
                for (Media media : medias) {
                    paths.add(media.getData());
                }
                if (paths.isEmpty()) {
                    return;
                }
                LogManager.debug("SELECT_PIC_BY_PICK_PHOTO---paths" + paths.size());
                DialogBuilderFactory.createBuilder(mContext).setMessage("你选择了" + paths.size() + "张图片,是否上传?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        // This totalSize belongs to the listener and hides the activity's field.
                        // Both values are reset on every click, so a second confirmation starts
                        // from zero.
                        String errorMessage = "";
                        long totalSize = 0;
                        
                        public void onClick(DialogInterface dialog, int which) {
                            totalSize = 0;
                            errorMessage = "";
                            List<File> files = new ArrayList<File>();
                            for (int i = 0; i < paths.size(); i++) {
                                File file = new File(paths.get(i));
                                if (!file.exists() || !file.isFile()) {
                                    continue;
                                }
                                // Missing files are skipped and not counted. The first image at or
                                // above maxFileSize cancels the whole batch.
                                long fileSize = file.length();
                                totalSize += fileSize;
                                if (fileSize >= maxFileSize) {
                                    errorMessage = "其中有一张图片过大,请重新选择";
                                    break;
                                }
                                files.add(file);
                            }
                            if (!TextUtils.isEmpty(errorMessage)) {
                                ToastUtil.show("" + errorMessage);
                                return;
                            }
                            // Free space is checked on the combined size. With freeSize 102400,
                            // three images of 40000 bytes total 120000, so nothing is uploaded.
                            if (totalSize < freeSize) {
                                uploadFiles(files);
                            } else {
                                ToastUtil.show("网盘空间已不足使用");
                            }
                        }
                    }).setNegativeButton("取消", null).show();
                break;
            // Camera photo: checked for existence before asking to upload.
            case 102:
                File file = new File(cameraImagePath);
                if (!file.exists()) {
                    ToastUtil.show("图片不存在");
                    return;
                }
                DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传图片?").setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The photo is replaced by the saved compressed copy, and that new
                            // path then goes through the same size checks as a chosen file.
                            cameraImagePath = BitmapUtils.saveCompressedFile(cameraImagePath, BitmapUtils.defaultFormat, 100);
                            uploadLocalFile(cameraImagePath);
                        }
                    }).show();
                break;
            // File chooser result: the path is checked for existence before asking for
            // confirmation.
            case 300:// 上传选择的文件
                final String path = data.getStringExtra("path");
                if (!new File(path).exists()) {
                    ToastUtil.show("文件不存在");
                    return;
                }
                DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传文件?").setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadLocalFile(path);
                        }

                    }).show();
                break;
            case 101:// 扫码返回
                QrCodeHandler.handleScanResult(mContext, data);
                break;
            // Sends every file in shareFiles to every chosen recipient. Two recipients and three
            // files give six messages.
            case 104:
                List<ShareRecent> recents = (List<ShareRecent>)data.getSerializableExtra("recents");
                for (ShareRecent recent : recents) {
                    for (CloudFile cloudFile : shareFiles) {
                        NIMTool.sendDiskFileMessage(recent.account, recent.sessionType, cloudFile.Id,
                                                    cloudFile.name + cloudFile.extension, cloudFile.sourcePath,
                                                    cloudFile.extension, cloudFile.size);
                    }
                }
                ToastUtil.show("文件已发送");
                break;
            // Returning from a preview or from search reloads the folder.
            case 186:
                loadFiles();
                break;
            // A subfolder sends back its child list. That list replaces childFiles on the row at
            // the returned position, which updates the row's "N files" text. Position -1 leaves
            // the rows unchanged.
            case 189:
                if (data != null) {
                    ArrayList<CloudFile> files = data.getParcelableArrayListExtra("childFiles");
                    if (files != null) {
                        int position = data.getIntExtra("position", -1);
                        if (position != -1) {
                            allFiles.get(position).childFiles = files;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

}
