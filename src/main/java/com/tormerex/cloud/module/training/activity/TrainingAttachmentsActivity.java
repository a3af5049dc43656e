/*
 * Lists the assessment attachments that one trainee has for one practical item, and lets the user
 * upload, forward and delete them. On creation the intent extras set the item and trainee ids;
 * initViews builds the list, the upload chooser and the bottom action bar, and loadAttachments
 * then fetches the list. Each upload source returns through onActivityResult, and the user
 * confirms in a dialog before uploadFiles sends the files. submitAttachments then registers them
 * against the item, and the list reloads. Multi-select mode shares selectedMap between the row
 * adapter, the forward button and the delete button, and the activity saves cameraImagePath and
 * selectedAttachments in its state so camera and share results still work after the activity is
 * recreated.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.FileChooseActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.UploadFile;
import com.tormerex.cloud.bean.training.Attachment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 被考核人考核附件的查看、上传、转发与删除
 */
public class TrainingAttachmentsActivity extends BaseActivity {

    /**
     * 任务id
     */
    private String taskId;
    /**
     * 考核实践id
     */
    private String practicalId;
    /**
     * 考核实践名称
     */
    private String practicalName;
    /**
     * 被考核人id
     */
    private String apprenticeId;
    /**
     * 被考核人姓名
     */
    private String apprenticeName;
    /**
     * 被考核人得分
     */
    private String apprenticeScore;
    /**
     * 打分师傅
     */
    private String revisorName;
    private TextView hintView;
    private EmptyView emptyView;
    /**
     * The list is handed to the adapter when the adapter is built, and loadAttachments clears and
     * refills this same list in place and then calls notifyDataSetChanged.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private ListView listView;
    private RefreshListContainer refreshContainer;
    private BaseListAdapter adapter;
    private TextView updateView;

    /**
     * Bottom bar with the selection counter and the forward and delete actions; it is visible only
     * in multi-select mode, and the upload button is visible only outside it.
     */
    private LinearLayout dealLayout;
    private TextView selectCountView;
    private TextView rewardView;
    private TextView deleteView;

    /**
     * Holds the selected attachments keyed by their Id, so a second tap on the same row removes
     * it. Its size is the number shown in the counter and in the delete prompt.
     */
    private Map<String, Attachment> selectedMap = new HashMap<>();
    /**
     * When true, rows show a checkbox and a row tap toggles selection; when false, a row tap opens
     * the detail screen.
     */
    private boolean multiSelectMode;

    /**
     * Holds the path that startCamera returns before the camera opens, so the 102 result can find
     * the photo. It is written to the saved state so it survives recreation while the camera is in
     * front.
     */
    private String cameraImagePath;
    /**
     * Holds a snapshot of the selection taken when forwarding starts, which the 104 result reads.
     * It is saved and restored with the instance state.
     */
    private ArrayList<Attachment> selectedAttachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_attachments_layout);
        // savedInstanceState is non-null only when the activity is recreated, so this branch
        // brings back the camera path and the forward snapshot from before.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
            selectedAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("selectedAttachments");
        }
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        practicalId = intent.getStringExtra("practicalId");
        practicalName = intent.getStringExtra("practicalName");
        apprenticeId = intent.getStringExtra("apprenticeId");
        apprenticeName = intent.getStringExtra("apprenticeName");
        apprenticeScore = intent.getStringExtra("apprenticeScore");
        revisorName = intent.getStringExtra("revisorName");
        // initViews must run before loadAttachments, because the load callbacks use emptyView,
        // adapter, updateView and dealLayout, which initViews assigns.
        initHeadBar();
        initViews();
        loadAttachments(practicalId, apprenticeId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
        outState.putSerializable("selectedAttachments", selectedAttachments);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

    private void initHeadBar() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getHeadBar().setTitleText("考核附件");
        getHeadBar().setRightText("多选");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering or leaving multi-select clears the selection in both directions, so the
                // counter always restarts at 0. Notifying the adapter shows or hides the row
                // checkboxes, and the bottom bar and the upload button are switched so only one of
                // them is visible.
                multiSelectMode = !multiSelectMode;
                selectedMap.clear();
                selectCountView.setText("已选(" + selectedMap.size() + ")个文件");
                adapter.notifyDataSetChanged();
                getHeadBar().setRightText(multiSelectMode ? "取消" : "多选");
                dealLayout.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
                updateView.setVisibility(multiSelectMode ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initViews() {
        hintView = findViewById(R.id.hintView);
        emptyView = findViewById(R.id.emptyView);
        refreshContainer = findViewById(R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();
        // Only a pull from the top is allowed, and that pull reloads the whole list.
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAttachments(practicalId, apprenticeId);
            }
        });
        // If the score is empty, the hint is the trainee name, the item name and the attachments
        // suffix. Otherwise the current score and the scoring master are added after them.
        hintView.setText(TextUtils.isEmpty(apprenticeScore) ?
                (apprenticeName + practicalName + "的考核附件") :
                apprenticeName + practicalName + "的考核附件，当前得分" + apprenticeScore + "分，打分师傅" + revisorName);

        selectCountView = findViewById(R.id.tv_select_count);
        rewardView = findViewById(R.id.tv_reward);
        deleteView = findViewById(R.id.tv_delete);
        dealLayout = findViewById(R.id.ll_deal);
        updateView = findViewById(R.id.tv_update);
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index of the chosen item picks the source: 0 is the album, 1 is a photo, 2
                // is a video recording and 3 is a file from storage. Each source's result is
                // handled in onActivityResult.
                DialogBuilderFactory.createBuilder(mContext).setTitle("选择上传方式")
                        .setItems(new String[]{"相册上传", "拍照上传", "拍摄上传", "文件上传"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // All three permission requests use code 100, and the
                                        // outcome arrives through the handler's success or denied
                                        // callback, not through onActivityResult.
                                        requestPermission(100,
                                                Permissions.storagePermissions,
                                                "上传图片需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {
                                                    @Override
                                                    protected void onRequestSuccess(int requestCode) {
                                                        super.onRequestSuccess(requestCode);
                                                        // The picked image paths come back in the 103 case
                                                        // of onActivityResult.
                                                        MediaProvideActivity.startMultiImage(mContext, 103, false, 9, getCustomTheme());
                                                    }

                                                    @Override
                                                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                                                        ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
                                                    }
                                                });
                                        break;
                                    case 1:
                                        requestPermission(100,
                                                Permissions.cameraPermissions,
                                                "拍照需要使用相机权限，请授予相机权限", new SimplePermissionHandler() {
                                                    @Override
                                                    protected void onRequestSuccess(int requestCode) {
                                                        super.onRequestSuccess(requestCode);
                                                        // The path is stored before the camera opens,
                                                        // because the 102 result only checks and uploads
                                                        // this stored path.
                                                        cameraImagePath = BitmapUtils.startCamera(TrainingAttachmentsActivity.this, 102, BitmapUtils.defaultFormat);
                                                    }

                                                    @Override
                                                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                                                        ToastUtil.show("没有授予拍照权限 相机无法启动");
                                                    }
                                                });
                                        break;
                                    case 2:
                                        requestPermission(100,
                                                Permissions.cameraAndAudioPermissions,
                                                "拍摄视频需要使用相机和录音权限，请授予相机和录音权限", new SimplePermissionHandler() {
                                                    @Override
                                                    protected void onRequestSuccess(int requestCode) {
                                                        super.onRequestSuccess(requestCode);
                                                        MediaProvideActivity.startVideoRecord(mContext, 600 * 1000, 300);
                                                    }

                                                    @Override
                                                    protected void onRequestDenied(List<String> permissions, int requestCode) {
                                                        ToastUtil.show("没有授予拍照权限 相机无法启动");
                                                    }
                                                });
                                        break;
                                    case 3:
                                        Intent intent = new Intent(mContext, FileChooseActivity.class);
                                        // 20 * 1024 * 1024L is 20,971,520 bytes and is passed as
                                        // the chooser's maxLength; the L suffix makes the product
                                        // a long.
                                        intent.putExtra("maxLength", 20 * 1024 * 1024L);
                                        jumpToActivityForResult(intent, 400);
                                        break;
                                }
                            }
                        }).show();
            }
        });

        // Each row shows the name, an icon chosen from the Url, the formatted size and a checkbox
        // that reflects selectedMap and is visible only in multi-select mode.
        adapter = new BaseListAdapter(mContext, attachments, R.layout.item_activity_files_choose_from_cloud_disk) {
            public void renderItem(ViewHolder holder, final Attachment attachment, int position) {
                TextView fileSize = (TextView) holder.findView(R.id.file_size);
                TextView fileName = (TextView) holder.findView(R.id.file_name);
                ImageView fileIcon = (ImageView) holder.findView(R.id.file_icon);
                final ImageView fileOpt = (ImageView) holder.findView(R.id.file_opt);
                LinearLayout ll_file = (LinearLayout) holder.findView(R.id.ll_file);
                ImageView file_tip = (ImageView) holder.findView(R.id.file_tip);
                fileName.setText(attachment.Name);
                fileIcon.setImageResource(FileIcons.getIcon(attachment.Url));
                fileSize.setText("" + FileUtil.formatFileSize(attachment.Size));
                file_tip.setVisibility(View.GONE);
                // The checkbox image is worked out again from selectedMap each time a row is
                // bound, so notifyDataSetChanged is enough to redraw the checks after a toggle.
                fileOpt.setImageResource(selectedMap.containsKey(attachment.Id) ? R.drawable.checkbox_blue : R.drawable.checkbox_not_check);
                fileOpt.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
                // Tapping the checkbox toggles this attachment in selectedMap, updates the counter
                // and redraws the list.
                fileOpt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedMap.containsKey(attachment.Id)) {
                            selectedMap.remove(attachment.Id);
                        } else {
                            selectedMap.put(attachment.Id, attachment);
                        }
                        selectCountView.setText("已选(" + selectedMap.size() + ")个文件");
                        notifyDataSetChanged();
                    }
                });
                ll_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In multi-select mode, a row tap does the same toggle as the checkbox.
                        if (multiSelectMode) {
                            if (selectedMap.containsKey(attachment.Id)) {
                                selectedMap.remove(attachment.Id);
                            } else {
                                selectedMap.put(attachment.Id, attachment);
                            }
                            selectCountView.setText("已选(" + selectedMap.size() + ")个文件");
                            notifyDataSetChanged();
                        } else {
                            // Outside multi-select, the attachment opens in the detail screen, and
                            // its result is handled by the 500 case.
                            Intent intent = new Intent(mContext, AttachmentShowActivity.class);
                            intent.putExtra("cloudFile", attachment);
                            jumpToActivityForResult(intent, 500);
                        }
                    }
                });
            }

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                renderItem(holder, (Attachment) item, position);
            }
        };
        listView.setAdapter(adapter);

        rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarding needs at least one selected file.
                if (selectedMap.isEmpty()) {
                    ToastUtil.show("请选择至少一个文件");
                    return;
                }
                // The selection is copied into a list before the share screen opens, because the
                // 104 result sends from this list and the list is kept in the saved state.
                selectedAttachments = new ArrayList<>(selectedMap.values());
                ShareToContactsActivity.share(mContext, 104, ShareConfig.build("转发给"));
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMap.isEmpty()) {
                    ToastUtil.show("请选择至少一个文件");
                    return;
                }
                // The prompt shows how many files are selected, for example 3 gives a prompt to
                // delete 3 files.
                DialogBuilderFactory.createBuilder(mContext).setMessage("确定要删除所选的" + selectedMap.size() + "个文件吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The ids are gathered from selectedMap in runInBackground, and
                                // then onComplete clears the selection and sends the delete
                                // request. The ids must be collected before the clear, or the
                                // request would carry an empty list.
                                asyOperation(new OperationCallback() {
                                    // This list carries the gathered ids from the background step
                                    // to onComplete.
                                    List ids = new ArrayList();

                                    @Override
                                    public void prepare() {

                                    }

                                    @Override
                                    public void runInBackground() {
                                        Iterator<Attachment> iterator = selectedMap.values().iterator();
                                        while (iterator.hasNext()) {
                                            ids.add(iterator.next().Id);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        selectedMap.clear();
                                        selectCountView.setText("已选" + selectedMap.size() + "个文件");
                                        removeAttachments(ids);
                                    }
                                });

                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * description：上传多个文件
     *
     * @param files
     */
    private void uploadFiles(final List<File> files) {
        // Absolute paths are built here because the upload result's states map is looked up by the
        // same absolute paths further down.
        List<String> list = new ArrayList<>();
        for (File file : files) {
            list.add(file.getAbsolutePath());
        }
        // The progress dialog opened here closes in the failure branch below, or in
        // submitAttachments' handFinish once the files are registered.
        showMyDialog();
        FileUploader.upload(UploadModule.Training, list, new FileUploader.UploadListener() {
            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onResult(Map<String, String> states, List<String> successes, List<String> failed) {
                // The upload counts as a total failure only when states is empty and at least one
                // file failed. Otherwise the entries that did upload are submitted.
                if (states.size() == 0 && failed.size() > 0) {
                    ToastUtil.show("文件上传失败");
                    closeMyDialog();
                } else {
                    List<UploadFile> uploadFileList = new ArrayList<>();
                    // The loop walks the original files so the order is kept, and it keeps only
                    // those with an entry in states. Example: if 3 files are sent and 2 paths
                    // appear in states, 2 UploadFile entries are built, each with its states
                    // value, its name without extension and its length in bytes.
                    for (File file : files) {
                        if (states.containsKey(file.getAbsolutePath())) {
                            uploadFileList.add(new UploadFile(states.get(file.getAbsolutePath()), FileUtils.getNameWithoutExtension(file), file.length()));
                        }
                    }
                    // The uploaded local paths are registered with addTempFiles before the
                    // attachments are submitted.
                    FileUtils.addTempFiles(states.keySet());
                    submitAttachments(uploadFileList);
                }
            }
        });
    }

    /**
     * description：上传单个文件
     *
     * @param filePath
     */
    private void uploadFile(String filePath) {
        File sourceFile = new File(filePath);
        // A path that is missing or is a directory is skipped, and no dialog or upload starts.
        if (sourceFile.exists() && sourceFile.isFile()) {
            List<File> files = new ArrayList<>();
            files.add(sourceFile);
            uploadFiles(files);
        }
    }

    /**
     * description：将上传后的文件提交为考核附件
     *
     * @param uploadFiles
     */
    private void submitAttachments(List<UploadFile> uploadFiles) {
        // The request copies the session parameters and adds the uploaded files as JSON, the item
        // id as stageItemId and the trainee id as targetUserId.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("files", JsonUtils.toJson(uploadFiles));
        params.put("stageItemId", practicalId);
        params.put("targetUserId", apprenticeId);
        HttpUtil.request(mContext, "TrainingTask/UploadOperAttachment", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("上传成功");
                // After a successful submit the list is fetched again, so the new attachments show
                // up.
                loadAttachments(practicalId, apprenticeId);
            }

            @Override
            public void onError(ErrorInfo error, String retMsg) {
                super.onError(error, retMsg);
                ToastUtil.show("文件上传失败");
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

        });
    }

    /**
     * description：获取考核附件
     *
     * @param practicalId
     * @param apprenticeId
     */
    private void loadAttachments(final String practicalId, String apprenticeId) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("stageItemId", practicalId);
        params.put("targetUserId", apprenticeId);
        HttpUtil.request(mContext, "TrainingTask/GetOperAttachments", params, new ListResponseHandler<Attachment>(Attachment.class, false, false) {
            @Override
            public void onSuccess(List<Attachment> list) {
                // The list contents are replaced, not appended, and a null list leaves the screen
                // empty.
                attachments.clear();
                if (list != null) {
                    attachments.addAll(list);
                }
                if (attachments.isEmpty()) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);

                    // An empty result forces multi-select off, and the right button is hidden
                    // further down because the list size is 0.
                    multiSelectMode = false;
                    getHeadBar().setRightText("多选");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

                // After each load, the upload button, the bottom bar and the right button text are
                // brought back in line with the current mode.
                updateView.setVisibility(multiSelectMode ? View.GONE : View.VISIBLE);
                dealLayout.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
                getHeadBar().setRightText(multiSelectMode ? "取消" : "多选");
                getHeadBar().setRightVisible(attachments.size() > 0);
            }

            @Override
            public void onError(ErrorInfo error, String desc) {
                super.onError(error, desc);
                // An error replaces the screen only when nothing is shown yet. A list that is
                // already shown stays, and only the empty view is hidden.
                if (attachments.isEmpty()) {
                    if (error.isRetryable()) {
                        // A retryable error shows a retry action that hides the empty view and
                        // repeats the load.
                        emptyView.showNetError(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emptyView.setVisibility(View.GONE);
                                // The field apprenticeId is used here because the method parameter
                                // of the same name is not final and cannot be captured.
                                // practicalId is captured from the final parameter.
                                loadAttachments(practicalId, TrainingAttachmentsActivity.this.apprenticeId);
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
            protected void handStart() {
                // The progress dialog follows the request: it opens in handStart and closes in
                // handFinish.
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                // The pull-to-refresh spinner is stopped whichever way the request ends.
                refreshContainer.refreshComplete();
                closeMyDialog();
            }
        });
    }

    /**
     * description：删除附件
     *
     * @param ids
     */
    private void removeAttachments(List<String> ids) {
        RequestParams params = new RequestParams(App.sessionParams);
        // The ids travel as one JSON array string under the ids key. Both the bulk delete and the
        // single delete from the detail screen use this method.
        params.put("ids", "" + JsonUtils.toJson(ids));
        HttpUtil.request(mContext, "TrainingTask/RemoveOperAttachment", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.show("删除成功");
                // A successful delete reloads the list, so removed rows disappear and an empty
                // result leaves multi-select.
                loadAttachments(practicalId, apprenticeId);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker, camera or share screen does
        // nothing here.
        if (RESULT_OK == resultCode) {
            // path is final so the dialog listeners can capture it, and each case assigns it at
            // most once.
            final String path;
            switch (requestCode) {
                case 400:
                    path = data.getStringExtra("path");
                    // A file from the chooser is uploaded only if it still exists and the user
                    // confirms.
                    if (new File(path).exists()) {
                        DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传文件?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadFile(path);
                            }
                        }).show();
                    } else {
                        ToastUtil.show("文件不存在");
                    }
                    break;
                case 103:
                    final List<String> paths = data.getStringArrayListExtra("paths");
                    // An empty selection ends here without a prompt.
                    if (paths.isEmpty()) {
                        return;
                    }
                    DialogBuilderFactory.createBuilder(mContext).setMessage("你选择了" + paths.size() + "张图片或视频,是否上传?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Paths that no longer exist or are not regular files are
                                    // dropped, so the upload may send fewer files than the count
                                    // shown in the prompt.
                                    List<File> files = new ArrayList<>();
                                    for (int i = 0; i < paths.size(); i++) {
                                        File file = new File(paths.get(i));
                                        if (file.exists() && file.isFile()) {
                                            files.add(file);
                                        }
                                    }
                                    uploadFiles(files);
                                }
                            }).setNegativeButton("取消", null).show();
                    break;
                case 102:
                    // This case uses the path stored before the camera opened, not data from the
                    // result intent.
                    if (new File(cameraImagePath).exists()) {
                        DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传图片?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cameraImagePath is set to the path that saveCompressedFile
                                // returns, and that path is the one uploaded.
                                cameraImagePath = BitmapUtils.saveCompressedFile(cameraImagePath, BitmapUtils.defaultFormat, 100);
                                uploadFile(cameraImagePath);
                            }
                        }).show();
                    } else {
                        ToastUtil.show("图片不存在");
                    }
                    break;
                case 300:
                    // A video path is uploaded only if the file exists and its length is above
                    // zero.
                    path = data.getStringExtra("path");
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        DialogBuilderFactory.createBuilder(mContext).setMessage("是否上传视频?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadFile(path);
                            }
                        }).show();
                    } else {
                        ToastUtil.show("文件不存在");
                    }
                    break;
                case 104:
                    List<ShareRecent> receivers = (List<ShareRecent>) data.getSerializableExtra("recents");
                    // Every selected attachment is sent to every chosen receiver, so 2 receivers
                    // and 3 files send 6 messages.
                    for (ShareRecent receiver : receivers) {
                        Iterator<Attachment> iterator = selectedAttachments.iterator();
                        while (iterator.hasNext()) {
                            Attachment attachment = iterator.next();

                            // The extension taken from the Url gets a leading dot and is added to
                            // the display name. For example, an Url ending in pdf gives a name
                            // ending in .pdf, and an empty extension leaves the name unchanged.
                            String extensionName = FileUtil.getExtensionName(attachment.Url);
                            if (!TextUtils.isEmpty(extensionName)) {
                                extensionName = "." + extensionName;
                            }
                            LogManager.debug("=====" + extensionName);
                            // Each message carries the attachment id, the name with its extension,
                            // the Url, the extension and the size divided by 1024.
                            NIMTool.sendDiskFileMessage(receiver.account, receiver.sessionType,
                                    attachment.Id, attachment.Name + extensionName,
                                    attachment.Url, extensionName,
                                    attachment.Size / 1024);
                        }
                    }
                    ToastUtil.show("文件已发送");
                    break;
                case 500:
                    // The detail screen returns a delete flag and the attachment id, and a
                    // single-id delete runs only when the flag is set and the id is not empty.
                    boolean needDelete = data.getBooleanExtra("delete", false);
                    String deleteId = data.getStringExtra("id");
                    if (needDelete && !TextUtils.isEmpty(deleteId)) {
                        List<String> ids = new ArrayList<>();
                        ids.add(deleteId);
                        removeAttachments(ids);
                    }
                    break;
            }
        }
    }
}
