/*
 * Shows one folder level of an enterprise cloud disk as a list, either the root (no ComeId
 * argument) or a subfolder, and lets the user browse, multi-select, forward, delete and upload
 * files. At the root, cached disk data is shown first; refreshData then fetches the folder from
 * the server, and updateFileList refills the fileList that FileAdapter draws. Selection state
 * lives in selectedMap and multiSelectMode, which the head bar button and the row checkboxes
 * change and the forward and delete actions read. Uploads start from pickers that return in
 * onActivityResult. They then pass through a size check, uploadFiles sends them to storage, and
 * addFilesToFolder registers them on the disk before a fresh refresh.
 */
package com.tormerex.cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileMainActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.EnterpriseFileMainActivity;
import com.tormerex.cloud.activity.FileChooseActivity;
import com.tormerex.cloud.activity.MediaChooseActivity;
import com.tormerex.cloud.activity.QrCodeScanActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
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
import java.util.Objects;

public class EnterpriseFileFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the host context, so the fragment can only be attached to an
     * EnterpriseFileMainActivity; it is used for results, page callbacks and starting child
     * screens.
     */
    private EnterpriseFileMainActivity activity;
    private int position;
    /**
     * Id of the folder being shown; empty or null means the disk root, which switches on caching,
     * the size bar, the listener callback and the second head bar button.
     */
    private String comeId;

    /**
     * Server sizes are multiplied by 1024 on load so they can be compared directly with
     * File.length() values in the upload checks.
     */
    private long totalSize, usedSize;
    /**
     * Default limit of 5120 until disk info arrives from the cache or the server; a file whose
     * length is equal to or above it is rejected.
     */
    private long maxFileSize = 5 * 1024;
    /**
     * Default of 102400 until real data arrives; recomputed as totalSize minus usedSize, e.g.
     * 2,097,152 minus 1,048,576 leaves 1,048,576.
     */
    private long freeSpace = 100 * 1024;

    private LinearLayout dealLayout;
    private RelativeLayout sizeLayout;
    private View divider;
    private TextView allSizeText;
    private TextView usedSizeText;
    private RefreshListContainer refreshContainer;
    private ListView listView;
    private TextView selectCountText;
    private TextView rewardText;
    private TextView deleteText;

    private FileAdapter adapter;
    /**
     * Last file list taken from the cache or the server, with null replaced by an empty list; it
     * is also what the listener receives.
     */
    private ArrayList<CloudFile> diskFiles;
    /**
     * The list on screen; updateFileList clears and refills this same instance instead of
     * replacing it, and the adapter is built over it only once.
     */
    private ArrayList<CloudFile> fileList = new ArrayList<>();
    /**
     * Snapshot of the selected files taken when forwarding starts; the share result (request 104)
     * iterates it, so it must be filled before that result comes back.
     */
    private List<CloudFile> selectedFiles;
    /**
     * Selection keyed by file Id, so tapping a file twice removes it again; only plain files are
     * ever added, never folders.
     */
    private Map<String, CloudFile> selectedMap = new HashMap<>();

    private boolean multiSelectMode = false;
    /**
     * Path returned when the camera is launched; the request 102 result reads it and replaces it
     * with the compressed file's path.
     */
    private String photoPath;
    private FileListListener listener;
    private TextView updateText;
    private EmptyView emptyView;

    private View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Binds views, reads the arguments, sets head bar visibility, registers listeners, shows
     * cached root data when available and then always asks the server for fresh data.
     */
    private void initViews(View contentView) {
        updateText = (TextView) findView(contentView, R.id.update);
        emptyView = (EmptyView) findView(contentView, R.id.emptyView);
        dealLayout = (LinearLayout) contentView.findViewById(R.id.ll_deal);
        sizeLayout = (RelativeLayout) findView(contentView, R.id.rl_size);
        divider = findView(contentView, R.id.v_line);
        allSizeText = (TextView) findView(contentView, R.id.all_size);
        usedSizeText = (TextView) findView(contentView, R.id.used_size);
        refreshContainer = (RefreshListContainer) findView(contentView, R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();
        selectCountText = (TextView) findView(contentView, R.id.tv_select_count);
        rewardText = (TextView) findView(contentView, R.id.tv_reward);
        deleteText = (TextView) findView(contentView, R.id.tv_delete);

        Bundle data = getArguments();
        if (data != null) {
            position = data.getInt("position");
            comeId = data.getString("ComeId");
            String comeTitle = data.getString("ComeTitle");
        }
        // The second head bar button is only shown at the root; inside a subfolder it stays
        // hidden.
        if (!TextUtils.isEmpty(comeId)) {
            baseActivity.getHeadBar().setRight2Visible(false);
        } else {
            baseActivity.getHeadBar().setRight2Visible(true);
        }
        // On page switches the right button shows only on page 0 with files present, and the
        // second button only at the root, on page 0 and outside multi-select.
        activity.setPageSelectListener(new EnterpriseFileMainActivity.PageSelectListener() {
            @Override
            public void selectPage(int currentPage) {
                baseActivity.getHeadBar().setRightVisible(!fileList.isEmpty() && currentPage == 0);
                baseActivity.getHeadBar().setRight2Visible(TextUtils.isEmpty(comeId) && currentPage == 0 && !multiSelectMode);
            }
        });

        initListeners();


        // Only the root reads the cache, because refreshData only writes the cache for the root.
        if (TextUtils.isEmpty(comeId)) {
            //不是文件夹时，读取本地的缓存
            CloudDisk cloudDisk = CacheStore.get(CacheStore.CacheKey.CLOUDFILE, CloudDisk.class);
            if (cloudDisk != null) {
                // Same scaling as in refreshData, so the cached sizes and the upload limits match
                // the server path until the network reply arrives.
                totalSize = cloudDisk.cloudSize * 1024L;
                maxFileSize = cloudDisk.maxFileSize * 1024L;
                usedSize = cloudDisk.usedSize * 1024L;
                freeSpace = totalSize - usedSize;
                diskFiles = cloudDisk.files;
                if (diskFiles == null) diskFiles = new ArrayList<>();
                allSizeText.setText("全部:" + FileUtil.formatFileSize(totalSize));
                usedSizeText.setText("已用:" + FileUtil.formatFileSize(usedSize));
                updateFileList(diskFiles);
            }
        }
        refreshData();
    }

    /**
     * Decides what a tap does. A folder (ModelType 1) always opens its own screen with request
     * 189, whether or not the checkbox was tapped. For a file, a checkbox tap toggles selection, a
     * row tap in multi-select asks whether to select or preview, and otherwise the tap previews
     * with request 186.
     */
    private void onFileClick(CloudFile cloudFile, int position, boolean isCheck) {
        if (cloudFile.ModelType == 1) { //文件夹
            Intent intent = new Intent(getContext(), CloudFileMainActivity.class);
            // Position is passed along so the folder screen can return it with its child list,
            // which lets the 189 result update the right row.
            intent.putExtra("ComeId", cloudFile.Id);
            intent.putExtra("position", position);
            intent.putExtra("ComeTitle", cloudFile.name);
            activity.jumpToActivityForResult(intent, 189);
        } else {//文件
            // Checkbox taps come from operateImg, which is only visible in multi-select, so a
            // toggle here needs no further mode check.
            if (isCheck) {
                if (selectedMap.containsKey(cloudFile.Id)) {
                    selectedMap.remove(cloudFile.Id);
                } else {
                    selectedMap.put(cloudFile.Id, cloudFile);
                }
                // The count label and the adapter refresh must follow each toggle, or the checkbox
                // icons and the count drift from selectedMap.
                selectCountText.setText("已选" + selectedMap.size() + "个文件");
                adapter.notifyDataSetChanged();
            } else if (multiSelectMode) {
                DialogBuilderFactory.createBuilder(baseActivity)
                        .setItems(new String[]{"选择", "预览"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int pos) {
                                // Item 0 is select and item 1 is preview; select repeats the same
                                // toggle as a checkbox tap.
                                if (pos == 0) {
                                    if (selectedMap.containsKey(cloudFile.Id)) {
                                        selectedMap.remove(cloudFile.Id);
                                    } else {
                                        selectedMap.put(cloudFile.Id, cloudFile);
                                    }
                                    selectCountText.setText("已选" + selectedMap.size() + "个文件");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    CloudFileShowActivity.startForResult(activity, 186, cloudFile, CloudFileType.MYFILE);
                                }
                            }
                        }).show();
            } else {
                CloudFileShowActivity.startForResult(activity, 186, cloudFile, CloudFileType.MYFILE);
            }
        }
    }

    /**
     * @description 上传本地文件
     */
    private void uploadLocalFile(String path) {
        // Checks one local file against the limits and uploads it alone. Missing paths and
        // directories are dropped without a message. With the defaults, a length of 3000 is below
        // 5120 and 102400, so it uploads; a length of 6000 shows the too-large toast; a length
        // under the limit but not below freeSpace shows the out-of-space toast.
        File file = new File(path);
        if (!file.exists() || !file.isFile()) return;
        long length = file.length();
        String message = "";
        if (length >= maxFileSize) {
            message = "上传文件过大";
        } else if (length < freeSpace) {
            //上传文件
            List<File> files = new ArrayList<>();
            files.add(file);
            uploadFiles(files);
            return;
        } else {
            message = "网盘空间已不足使用";
        }
        ToastUtil.show(message);
    }

    /**
     * Replaces the displayed list, syncs the right head bar button with whether any files exist,
     * and creates the adapter on the first call only.
     */
    private void updateFileList(List<CloudFile> data) {
        fileList.clear();
        fileList.addAll(data);
        LogManager.debug("allFiles" + fileList.size());
        if (fileList.isEmpty()) {
            baseActivity.getHeadBar().setRightVisible(false);
        } else {
            baseActivity.getHeadBar().setRightVisible(true);
        }
        // An empty list forces multi-select off and clears the selection, so the selection bar and
        // the button label cannot stay in selection state with nothing to select.
        if (fileList.isEmpty()) {
            updateText.setVisibility(View.VISIBLE);
            //没有数据时清空选择项
            selectedMap.clear();
            multiSelectMode = false;
            selectCountText.setText("已选" + selectedMap.size() + "个文件");
            dealLayout.setVisibility(View.GONE);
            baseActivity.getHeadBar().setRightText("多选");
        }
        if (adapter == null) {
            adapter = new FileAdapter(getContext(), fileList, R.layout.item_cloud_file_layout);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @description 刷新数据
     */
    private void refreshData() {
        // Starts from the session parameters; leaving out parentFolderId fetches the root, and
        // IsGetChild asks the server to include the child files.
        RequestParams params = new RequestParams(App.sessionParams);
        if (!TextUtils.isEmpty(comeId)) {
            params.put("parentFolderId", comeId);
        }
        params.putInt("IsGetChild", 1);
        HttpUtil.request(getContext(), "mCloudDisk/GetFolders", params, new ObjectResponseHandler<CloudDisk>(CloudDisk.class) {

            @Override
            protected void handFinish() {
                // Runs on both success and failure, stopping the pull-to-refresh spinner and
                // closing the loading dialog opened in handStart.
                refreshContainer.refreshComplete();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(CloudDisk cloudDisk) {
                if (cloudDisk != null) {
                    totalSize = cloudDisk.cloudSize * 1024L;
                    maxFileSize = cloudDisk.maxFileSize * 1024L;
                    usedSize = cloudDisk.usedSize * 1024L;
                    freeSpace = totalSize - usedSize;
                    diskFiles = cloudDisk.files;
                    if (diskFiles == null) {
                        diskFiles = new ArrayList<>();
                    }

                    // The size bar and its divider only appear for the root; subfolders hide them.
                    if (TextUtils.isEmpty(comeId)) {
                        allSizeText.setText("全部:" + FileUtil.formatFileSize(totalSize));
                        usedSizeText.setText("已用:" + FileUtil.formatFileSize(usedSize));
                        sizeLayout.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        sizeLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }

                    updateFileList(diskFiles);
                    // Only the root result is cached and reported to the listener, so a subfolder
                    // fetch never overwrites the root cache entry.
                    if (TextUtils.isEmpty(comeId)) {
                        CacheStore.put(CacheStore.CacheKey.CLOUDFILE, cloudDisk);
                        if (listener != null) {
                            listener.onFilesUpdated(diskFiles);
                        }
                    }
                }
                // The empty view is chosen from fileList, which a null cloudDisk leaves unchanged,
                // so an earlier list stays visible in that case.
                if (fileList.isEmpty()) {
                    emptyView.showEmpty("　　　　没有上传文件?　　　　\n点击右下角上传你的第一个文件");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Errors only take over the screen when nothing is shown; with files already
                // listed the old list stays and the empty view is hidden.
                if (fileList.isEmpty()) {
                    if (error.isRetryable()) {
                        // Retryable errors get a retry button that hides the error view and runs
                        // the same request again.
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emptyView.setVisibility(View.GONE);
                                refreshData();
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

        });
    }

    /**
     * Draws one row per CloudFile, showing different controls for folders and files, and routes
     * both row and checkbox taps to onFileClick with the row position.
     */
    private class FileAdapter extends BaseListAdapter {

        public FileAdapter(Context context, List<CloudFile> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void bindData(ViewHolder vh, Object data, int position) {
            CloudFile cloudFile = (CloudFile) data;
            bindFileItem(vh, cloudFile, position);
        }

        public void bindFileItem(ViewHolder holder, CloudFile cloudFile, int position) {
            TextView fileSizeText = (TextView) holder.findView(R.id.file_size);
            TextView fileNameText = (TextView) holder.findView(R.id.file_name);
            ImageView fileIconImg = (ImageView) holder.findView(R.id.file_icon);
            ImageView operateImg = (ImageView) holder.findView(R.id.file_opt);
            LinearLayout fileLayout = (LinearLayout) holder.findView(R.id.ll_file);
            ImageView operateImgArrowRight = (ImageView) holder.findView(R.id.file_tip);
            fileNameText.setText(cloudFile.name);
            // Folders show a child count and size only when childFiles is present, for example 3
            // children and size 2048 read as 3 files plus the formatted 2,097,152; without
            // children the size line is blank.
            if (cloudFile.ModelType == 1) {//文件夹
                fileIconImg.setImageResource(R.drawable.file_ic_folder);
                if (cloudFile.childFiles != null) {
                    fileSizeText.setText("共" + cloudFile.childFiles.size() + "个文件" + "　" + FileUtil.formatFileSize(cloudFile.size * 1024L));
                } else {
                    fileSizeText.setText("");
                }
                operateImg.setImageResource(R.drawable.arrow_right);
                // In multi-select a folder swaps its tip arrow for operateImg showing the same
                // arrow; tapping it still opens the folder, because onFileClick ignores the check
                // flag for folders.
                if (multiSelectMode) {
                    operateImg.setVisibility(View.VISIBLE);
                    operateImgArrowRight.setVisibility(View.GONE);
                } else {
                    operateImg.setVisibility(View.GONE);
                    operateImgArrowRight.setVisibility(View.VISIBLE);
                }
            } else {
                operateImgArrowRight.setVisibility(View.GONE);
                // The icon is picked from the full name, so the extension is appended to the base
                // name first.
                fileIconImg.setImageResource(FileIcons.getIcon(cloudFile.name + cloudFile.extension));
                fileSizeText.setText("" + FileUtil.formatFileSize(cloudFile.size * 1024L));
                // The checkbox icon is re-read from selectedMap on each bind, which is why toggles
                // call notifyDataSetChanged.
                operateImg.setImageResource(selectedMap.containsKey(cloudFile.Id) ? R.drawable.checkbox_blue : R.drawable.checkbox_not_check);
                if (multiSelectMode) {
                    operateImg.setVisibility(View.VISIBLE);
                } else {
                    operateImg.setVisibility(View.GONE);
                }
            }
            operateImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFileClick(cloudFile, position, true);
                }
            });
            fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFileClick(cloudFile, position, false);
                }
            });
        }
    }

    /**
     * Wires the head bar multi-select toggle, the upload chooser, pull-to-refresh, forwarding and
     * deletion; it expects initViews to have bound all views first.
     */
    private void initListeners() {
        baseActivity.getHeadBar().setRightText("多选");
        baseActivity.getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current mode is read back from the label of head bar item 4, so the label
                // strings set here and in updateFileList must stay exactly in step.
                CharSequence headText = baseActivity.getHeadBar().getTextAt(4);
                if (TextUtils.equals("多选", headText)) {
                    updateText.setVisibility(View.GONE);
                    multiSelectMode = true;
                    selectCountText.setText("已选" + selectedMap.size() + "个文件");
                    dealLayout.setVisibility(View.VISIBLE);
                    baseActivity.getHeadBar().setRightText("取消");
                } else if (TextUtils.equals("取消", baseActivity.getHeadBar().getTextAt(4))) {
                    updateText.setVisibility(View.VISIBLE);
                    selectedMap.clear();
                    multiSelectMode = false;
                    selectCountText.setText("已选" + selectedMap.size() + "个文件");
                    dealLayout.setVisibility(View.GONE);
                    baseActivity.getHeadBar().setRightText("多选");
                }
                // After either switch, the second head bar button is shown only at the root and
                // outside multi-select.
                if (TextUtils.isEmpty(comeId) && !multiSelectMode) {
                    baseActivity.getHeadBar().setRight2Visible(true);
                } else {
                    baseActivity.getHeadBar().setRight2Visible(false);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilderFactory.createBuilder(getContext()).setTitle("选择上传方式")
                        .setItems(new String[]{"电脑上传", "相册上传", "拍照上传", "文件上传"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://电脑上传，扫码
                                        // Request code 101 is used here for the camera permission
                                        // and reused for the scan activity result.
                                        baseActivity.requestPermission(101, Permissions.cameraPermissions, "扫码需要使用相机权限，请授予相机权限", Objects.requireNonNull(baseActivity).new SimplePermissionHandler() {
                                            @Override
                                            protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                                ToastUtil.show("没有授予拍照权限 相机无法启动");
                                            }

                                            @Override
                                            protected void onRequestSuccess(int requestCode) {
                                                startQrScan();
                                            }
                                        });
                                        break;
                                    case 1://相册上传
                                        baseActivity.requestPermission(100, Permissions.storagePermissions, "上传图片需要使用SD卡读写权限，请授予SD卡读写权限", Objects.requireNonNull(baseActivity).new SimplePermissionHandler() {
                                            @Override
                                            protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                                ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                                            }

                                            @Override
                                            protected void onRequestSuccess(int requestCode) {
                                                super.onRequestSuccess(requestCode);
                                                // Opens the image picker for up to 9 images, with
                                                // the result arriving under request 103.
                                                MediaChooseActivity.launchFromFragment(EnterpriseFileFragment.this, MediaType.IMAGE, 103, 160, 9, null, baseActivity.getCustomTheme());
                                            }
                                        });
                                        break;
                                    case 2://调用相机上传
                                        baseActivity.requestPermission(100, Permissions.cameraPermissions, "拍照需要使用相机权限，请授予相机权限", Objects.requireNonNull(baseActivity).new SimplePermissionHandler() {

                                            @Override
                                            protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                                                ToastUtil.show("没有授予拍照权限 相机无法启动");
                                            }

                                            @Override
                                            protected void onRequestSuccess(int requestCode) {
                                                // The camera path is kept so the 102 result can find
                                                // the photo.
                                                photoPath = BitmapUtils.startCameraFromFragment(EnterpriseFileFragment.this, 102, BitmapUtils.defaultFormat);
                                            }
                                        });
                                        break;
                                    case 3://文件上传
                                        Intent intent = new Intent(baseActivity, FileChooseActivity.class);
                                        // The chooser receives 20 * 1024 * 1024 = 20,971,520 as
                                        // its maxLength, and the chosen path comes back under
                                        // request 300.
                                        intent.putExtra("maxLength", 20 * 1024 * 1024L);
                                        jumpToActivityForResult(intent, 300);
                                        break;
                                }
                            }
                        }).show();
            }
        });
        // Only pull-from-top refresh is enabled; it reloads the current folder.
        refreshContainer.setMode(RefreshMode.TOP);

        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

        });
        rewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMap.isEmpty()) {
                    ToastUtil.show("请选择至少一个文件");
                    return;
                }
                // Copies the selected values into a new list, since the share result arrives later
                // and reads selectedFiles.
                Iterator<Map.Entry<String, CloudFile>> iterator = selectedMap.entrySet().iterator();
                selectedFiles = new ArrayList<>();
                while (iterator.hasNext()) {
                    Map.Entry<String, CloudFile> next = iterator.next();
                    selectedFiles.add(next.getValue());
                }
                LogManager.debug("cloudFileList  " + selectedFiles.size());
                String s = selectedFiles.get(0).name;
                // Opens the contact picker with request 104; the files are actually sent in
                // onActivityResult.
                ShareToContactsActivity.share(activity, 104, ShareConfig.build("转发给"));
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMap.isEmpty()) {
                    ToastUtil.show("请选择至少一个文件");
                    return;
                }
                // Asks for confirmation showing the selection count; cancelling leaves the
                // selection unchanged.
                DialogBuilderFactory.createBuilder(getContext()).setMessage("确定要删除所选的" + selectedMap.size() + "个文件吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //已选文件的id集合
                        List<String> selectedList = new ArrayList<>();
                        activity.asyOperation(new BaseActivity.OperationCallback() {
                            @Override
                            public void prepare() {

                            }

                            @Override
                            public void runInBackground() {
                                // Collects the selected ids, which onComplete then sends, so the
                                // map is only cleared after this copy.
                                for (String key : selectedMap.keySet()) {
                                    selectedList.add(key);
                                }
                            }

                            @Override
                            public void onComplete() {
                                selectedMap.clear();
                                selectCountText.setText("已选" + selectedMap.size() + "个文件");
                                RequestParams params = new RequestParams(App.sessionParams);
                                // The ids go to the server as a JSON array string in the folderId
                                // parameter.
                                params.put("folderId", "" + JsonUtils.toJson(selectedList));
                                HttpUtil.request(getContext(), "mCloudDisk/DeleteFolder", params, new HttpResultHandler() {

                                    @Override
                                    protected void handFinish() {
                                        closeMyDialog();
                                    }

                                    @Override
                                    protected void handStart() {
                                        showMyDialog();
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        ToastUtil.show("删除成功");
                                        // A successful delete reloads the folder instead of
                                        // removing rows locally.
                                        refreshData();
                                    }
                                });
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * @description 上传本地文件
     */
    private void uploadFiles(final List<File> list) {
        // Uploads the files by absolute path with a loading dialog. When storage reports that
        // every file failed, the dialog is closed here; otherwise the files that got a server path
        // are registered with addFilesToFolder, which closes the dialog when it finishes.
        List<String> sourcePaths = new ArrayList<String>();
        for (File f : list) {
            sourcePaths.add(f.getAbsolutePath());
        }
        showMyDialog();
        FileUploader.upload(UploadModule.CloudDisk, sourcePaths, new FileUploader.UploadListener() {

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onResult(Map<String, String> sourceMap, List<String> successPaths, List<String> failPaths) {
                // An empty sourceMap together with at least one failed path counts as total
                // failure; any partial success still goes on to register the files that worked.
                if (sourceMap.size() == 0 && failPaths.size() > 0) {//全部上传失败
                    ToastUtil.show("文件上传失败");
                    closeMyDialog();
                } else {
                    List<UploadFile> files = new ArrayList<>();
                    for (File f : list) {
                        if (sourceMap.containsKey(f.getAbsolutePath())) {
                            // Only inputs found in sourceMap are registered, each with its server
                            // path, its name without extension and its length divided by 1024,
                            // e.g. 5000 bytes gives 4.
                            UploadFile uploadFile = new UploadFile(sourceMap.get(f.getAbsolutePath()), FileUtils.getNameWithoutExtension(f), f.length() / 1024L);
                            files.add(uploadFile);
                        }
                    }
                    FileUtils.addTempFiles(sourceMap.keySet());
                    addFilesToFolder(files);
                }
            }

        }, new FileUploader.ObjectKeyFactory() {
            // One formatter per upload call, used for the millisecond timestamp in each object
            // key.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");

            @Override
            public String createServerPath(UploadModule module, String extension) {
                // Builds keys as module code, tenant id, user id and timestamp plus extension,
                // e.g. code/tenant/user/20240101120000123.jpg in shape.
                return module.getCode() + "/" + App.getInstance().getLoginInfo().TenantId + "/" + App.getInstance().getLoginInfo().Id + "/" + formatter.format(new Date()) + extension;
            }
        });
    }

    /**
     * Registers uploaded files with the current folder, or with the root when no ComeId is set,
     * then reloads the listing on success.
     */
    private void addFilesToFolder(List<UploadFile> files) {
        RequestParams params = new RequestParams(App.sessionParams);
        if (!TextUtils.isEmpty(comeId)) {
            params.put("FolderId", comeId);
        }
        params.put("files", JsonUtils.toJson(files));
        HttpUtil.request(getContext(), "mCloudDisk/AddFilesToFolder", params, new HttpResultHandler() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.show("上传成功");
                refreshData();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                ToastUtil.show("文件上传失败");
            }
        });
    }

    /**
     * 开始扫一扫
     */
    private void startQrScan() {
        // Starts the scanner with CLEAR_TOP under request 101; the result is passed to
        // QrCodeHandler.
        Intent intent = new Intent();
        intent.setClass(getContext(), QrCodeScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(intent, 101);
    }

    /**
     * 将当前文件列表作为结果回传给宿主Activity
     */
    public void finishWithResult() {
        // Returns the position and the current fileList under the same extras the 189 branch
        // reads, so the screen that opened this folder can update that row.
        LogManager.debug("EnterpriseFileFragment---onDestroy");
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("childFiles", fileList);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    public void setListener(FileListListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the root file list after each successful root refresh; subfolder refreshes do not
     * call it.
     */
    public interface FileListListener {

        public void onFilesUpdated(ArrayList<CloudFile> diskFiles);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.debug("onActivityResult      " + requestCode);
        // Every branch below relies on a successful result, and a cancelled picker returns here
        // without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String message = "";
        // Sends each selected file to each chosen contact, so 2 contacts and 3 files make 6
        // messages.
        if (requestCode == 104) {
            List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");

            for (ShareRecent shareConfig : recents) {
                for (CloudFile cloudFile : selectedFiles) {
                    NIMTool.sendDiskFileMessage(shareConfig.account, shareConfig.sessionType, cloudFile.Id, cloudFile.name + cloudFile.extension, cloudFile.sourcePath, cloudFile.extension, cloudFile.size);
                }
            }
            message = "文件已发送";
        } else if (requestCode == 103) {
            List<Media> mlist = (List<Media>) data.getSerializableExtra("medias");
            final List<String> paths = new ArrayList<String>();
            for (Media photo : mlist) {
                paths.add(photo.getData());
            }
            // An empty pick returns quietly instead of offering an upload of zero images.
            if (paths.isEmpty()) {
                return;
            }
            LogManager.debug("SELECT_PIC_BY_PICK_PHOTO---paths" + paths.size());
            DialogBuilderFactory.createBuilder(getContext()).setMessage("你选择了" + paths.size() + "张图片,是否上传?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                // These fields live on the listener but are reset at the start of each click, so a
                // repeated tap does not add to an old total.
                long totalSize = 0L;
                String message = "";

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    totalSize = 0L;
                    message = "";
                    List<File> list = new ArrayList<>();
                    // Checks images in order and stops at the first one at or above maxFileSize.
                    // Otherwise the lengths are summed: 1000, 2000 and 3000 give 6000, which is
                    // below the default 102400, so all three are uploaded.
                    for (int i = 0; i < paths.size(); i++) {
                        File file = new File(paths.get(i));
                        if (!file.exists() || !file.isFile()) continue;
                        long length = file.length();
                        totalSize += length;
                        if (length >= maxFileSize) {
                            message = "其中有一张图片过大,请重新选择";
                            break;
                        } else {
                            list.add(file);
                        }
                    }
                    if (!TextUtils.isEmpty(message)) {
                        message = "" + message;
                    } else if (totalSize < freeSpace) {
                        uploadFiles(list);
                        return;
                    } else {
                        message = "网盘空间已不足使用";
                    }
                    ToastUtil.show(message);

                }
            }).setNegativeButton("取消", null).show();
            return;
        } else if (requestCode == 102) {
            File file = new File(photoPath);
            if (file.exists()) {
                DialogBuilderFactory.createBuilder(getContext()).setMessage("是否上传图片?").setNegativeButton("取消", null).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The photo is compressed at quality 100 before upload, and
                                // photoPath then points at the compressed file.
                                photoPath = BitmapUtils.saveCompressedFile(photoPath, BitmapUtils.defaultFormat, 100);
                                uploadLocalFile(photoPath);
                            }
                        }).show();
                return;
            } else {
                message = "图片不存在";
            }
        } else if (requestCode == 101) {
            QrCodeHandler.handleScanResult(getContext(), data);
            return;
        } else if (requestCode == 189) {
            if (data != null) {
                // A folder screen hands back its child list, which replaces that row's childFiles
                // so the count and size update without a refetch; position -1 means there is no
                // row to update.
                ArrayList<CloudFile> childFiles = data.getParcelableArrayListExtra("childFiles");
                if (childFiles != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position != -1) {
                        fileList.get(position).childFiles = childFiles;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            return;
        } else if (requestCode == 186) {//返回更新
            refreshData();
            return;
        } else if (requestCode == 300) {
            // Uploads the chosen file only after confirmation; a missing file falls through to the
            // shared toast below.
            final String path = data.getStringExtra("path");
            File file = new File(path);
            if (file.exists()) {
                DialogBuilderFactory.createBuilder(getContext()).setMessage("是否上传文件?").setNegativeButton("取消", null).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadLocalFile(path);
                            }
                        }).show();
            } else {
                message = "文件不存在";
            }
        }
        // Branches that handled their own feedback return earlier; only a set message reaches the
        // toast.
        if (TextUtils.isEmpty(message)) return;
        ToastUtil.show(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EnterpriseFileMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // View setup is postponed to onViewCreated, where the inflated layout is passed to
        // initViews.
        return inflater.inflate(R.layout.fragment_enterprise_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }
}
