/*
 * Searches the tenant's foundation cloud-disk files by keyword and lets the user view them or
 * toggle their learned marker. The search proxy built in createSearchProxy sends the keyword with
 * each page request and binds every result row, deriving its unread dot, lock badge and learned
 * tip. Taps go through handleItemClick, which may show a view/mark menu or a password dialog
 * before openFile starts the viewer with request code 0xa8. The CommonItem objects are shared with
 * the adapter and changed in place (unread, IsCode, IsMarked), so each change appears only after
 * notifyDataSetChanged.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.foundation.FoundationCommonFile;
import com.tormerex.cloud.bean.foundation.FoundationCommonFile.CommonItem;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * listView, getList, the progress dialog helpers, jumpToActivityForResult and notifyDataSetChanged
 * are inherited from the base search activity.
 */
public class FoundationFileSearchActivity extends SearchActivity2<CommonItem> {

    /**
     * Starts CloudFileShowActivity for any item whose ModelType is not 1 and does nothing for
     * ModelType 1. An image-capable format opens as a gallery of the eligible images in the
     * current result list, while any other format passes a single CloudFile.
     */
    private void openFile(CommonItem item) {
        if (item.ModelType != 1) {
            // Clearing both the in-memory flag and the tracker entry matters because fillItemView
            // recomputes unread from the tracker on every bind.
            item.unread = false;
            UnreadTracker.removeUnreadFileId(item.Id);
            Intent intent = new Intent(mContext, CloudFileShowActivity.class);
            FileFormat format = FileFormat.getFileFormat(item.SourcePath);
            // A null format, meaning the path is not recognised, falls to the single-file branch
            // below.
            if (format != null && format.supportOpenByImage()) {
                ArrayList<CloudFile> imageFiles = new ArrayList<>();
                for (CommonItem data : (List<CommonItem>) getList()) {
                    // Only ModelType 0 rows that are not still locked (IsCode "1") join the
                    // gallery. An item unlocked in this session carries IsCode "3" and so is
                    // included.
                    if (data.ModelType == 0 && !TextUtils.equals(data.IsCode, "1")) {
                        FileFormat fileFormat = FileFormat.getFileFormat(data.SourcePath);
                        if (fileFormat != null && fileFormat.supportOpenByImage()) {
                            CloudFile file = new CloudFile();
                            file.Id = data.Id;
                            file.name = data.Name;
                            file.extension = data.Extension;
                            file.size = data.Size;
                            file.sourcePath = data.SourcePath;
                            file.canCollect = data.HasAllowForwarding == 1;
                            // Reformats the timestamp from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd
                            // HH:mm, dropping the seconds.
                            file.CreateTime = DateUtil.convertDateFormat(data.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                            imageFiles.add(file);
                            // position is an index into imageFiles, not into the list. For results
                            // [doc, imgA, folder, imgB], tapping imgB gives position 1. It is set
                            // only when the clicked item passes the filters above itself.
                            if (data == item) {
                                intent.putExtra("position", imageFiles.size() - 1);
                            }
                        }
                    }
                }
                intent.putExtra("imageFiles", imageFiles);
            } else {
                // Builds the same CloudFile fields as the gallery branch, but only for the clicked
                // item.
                CloudFile file = new CloudFile();
                file.Id = item.Id;
                file.name = item.Name;
                file.extension = item.Extension;
                file.size = item.Size;
                file.sourcePath = item.SourcePath;
                file.canCollect = item.HasAllowForwarding == 1;
                file.CreateTime = DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                // The cast selects the Parcelable overload of putExtra for the single file.
                intent.putExtra("cloudFile", (Parcelable) file);
                LogManager.debug("cloudFile.Id            " + file.Id);
                LogManager.debug("cloudFile.name            " + file.name);
                LogManager.debug("cloudFile.extension            " + file.extension);
                LogManager.debug("cloudFile.size            " + file.size);
                LogManager.debug("cloudFile.sourcePath            " + file.sourcePath);
                LogManager.debug("cloudFile.CreateTime            " + file.CreateTime);
            }
            // Both branches share these extras, so the viewer always gets forwarding off and the
            // FOUNDATION file type.
            intent.putExtra("forward", false);
            intent.putExtra("cloudFileType", CloudFileType.FOUNDATION);
            // onActivityResult matches 0xa8 and redraws the list when the viewer returns
            // RESULT_OK.
            jumpToActivityForResult(intent, 0xa8);
        }
    }

    /**
     * With isLongClick true, a ModelType 0 item shows a two-entry menu. The first entry re-enters
     * with isLongClick false to open the item, and the second toggles its learned marker.
     * Otherwise an item whose IsCode is "1" must pass a server password check first, and any other
     * item goes straight to openFile.
     */
    private void handleItemClick(final CommonItem item, boolean isLongClick) {
        if (item.ModelType == 0 && isLongClick) {
            DialogBuilderFactory.createBuilder(this)
                    .setItems(new String[] {"查看", item.IsMarked == 1 ? "标记未学" : "标记已学"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                handleItemClick(item, false);
                            } else {
                                setReadMarker(item);
                            }
                        }
                    }).show();
        } else {
            // The unread entry is cleared before the dialog appears, so the dot disappears even if
            // the user cancels or enters a wrong password.
            if (TextUtils.equals(item.IsCode, "1")) { //加密
                UnreadTracker.removeUnreadFileId(item.Id);
                notifyDataSetChanged();
                View view = LayoutInflater.from(this).inflate(R.layout.view_share_dialog_layout, null);
                ImageView iconView = (ImageView) view.findViewById(R.id.iconView);
                TextView infoView = (TextView) view.findViewById(R.id.infoView);
                final EditText passwordInput = (EditText) view.findViewById(R.id.inputView);
                infoView.setText(item.Name);
                // Folders show their SourcePath as a cover image, or a shared-folder drawable when
                // the path is empty. Files get a type icon derived from name plus extension.
                if (item.ModelType == 1) {
                    if (TextUtils.isEmpty(item.SourcePath))
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.file_folder_share, iconView, BitmapUtils.coverOptions());
                    else
                        ImageLoader.getInstance().displayImage(item.SourcePath, iconView, BitmapUtils.coverOptions());
                } else {
                    iconView.setImageResource(FileIcons.getIcon(item.Name + item.Extension));
                }
                passwordInput.setHint("请输入密码");
                DialogBuilderFactory.createBuilder(this)
                        .setTitle("密码输入")
                        .setView(view)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The blank check uses the trimmed text, but the untrimmed text is
                                // what gets sent.
                                if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                                    ToastUtil.show("请输入密码");
                                } else {
                                    RequestParams params = new RequestParams(App.sessionParams);
                                    params.put("Id", item.Id);
                                    params.put("pwd", passwordInput.getText().toString());
                                    // handStart and handFinish show and close the progress dialog
                                    // around the request.
                                    HttpUtil.request("mCloudDiskByTenant/PasswordIsCorrect", params, new HttpResultHandler() {
                                        @Override
                                        protected void handFinish() {
                                            closeMyDialog();
                                        }

                                        @Override
                                        protected void handStart() {
                                            showMyDialog();
                                        }

                                        @Override
                                        public void onError(ErrorInfo errorInfo, String content) {
                                            super.onError(errorInfo, content);
                                            ToastUtil.show(content);
                                        }

                                        @Override
                                        public void onSuccess(String content) {
                                            // Success is decided by comparing the response body
                                            // with one fixed text. Any other body is shown as a
                                            // toast and the item stays locked.
                                            if (TextUtils.equals("密码正确", content)) {
                                                // Setting IsCode to "3" keeps the item unlocked for
                                                // as long as this list object lives. Its badge
                                                // switches to the open icon, and later taps skip the
                                                // dialog.
                                                item.IsCode = "3";
                                                openFile(item);
                                            } else {
                                                ToastUtil.show(content);
                                            }
                                        }
                                    });
                                }
                            }
                        }).create().show();
            } else {
                openFile(item);
            }
        }
    }

    /**
     * 设置已读标记
     */
    private void setReadMarker(final CommonItem item) {
        // Toggles the marker: IsMarked 0 sends 1, and any other value sends 0, so an item with
        // IsMarked 1 is sent as 0.
        final int readFlag = item.IsMarked == 0 ? 1 : 0;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("fileId", item.Id);
        params.put("read", readFlag);
        HttpUtil.request(this, "mCloudDiskByTenant/SetFileReadMarker", params, new HttpResultHandler() {
            protected void handStart() {
                showMyDialog();
            }
            protected void handFinish() {
                closeMyDialog();
            }
            public void onSuccess(String content) {
                ToastUtil.show(content);
                // The local flag changes only after the server call succeeds. The redraw then
                // updates the row's tip icon, and the menu label follows on the next long click.
                item.IsMarked = readFlag;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected SearchProxy<CommonItem> createSearchProxy() {
        // Supplies the item class, the row layout, the binding and the paged request that the base
        // search screen uses for its results.
        return new SearchProxy<CommonItem>(this) {

            @Override
            protected Class<CommonItem> getItemClass() {
                return CommonItem.class;
            }

            @Override
            protected ViewTypeProvider<CommonItem> initItemLayoutProvider() {
                // Every row, file or folder, uses one layout. fillItemView hides the parts that do
                // not apply.
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.foundation_item_activity_foundation_upgrade_layout);
            }

            protected void bindItemData(ViewHolder holder, Object item, int position) {
                fillItemView(holder, (CommonItem) item, position);
            }

            private void fillItemView(final ViewHolder holder, final CommonItem item, int position) {
                View rl_new_message = holder.findView(R.id.v_new_message);
                ImageView icon = (ImageView) holder.findView(R.id.iv_cover);
                ImageView iv_cover_key = (ImageView) holder.findView(R.id.iv_cover_key);
                TextView tv_name = (TextView) holder.findView(R.id.tv_name);
                final RelativeLayout rl_item = (RelativeLayout) holder.findView(R.id.rl_item);
                TextView tv_number = (TextView) holder.findView(R.id.tv_number);
                ImageView iv_tip = (ImageView) holder.findView(R.id.iv_tip);
                TextView tv_size = (TextView) holder.findView(R.id.tv_size);
                // unread is recomputed on each bind from UnreadTracker, keyed on both Id and
                // ModelType, replacing whatever value the item held.
                item.unread = UnreadTracker.hasUnreadFileFuzzy(item.Id, item.ModelType);
                rl_new_message.setVisibility(item.unread ? View.VISIBLE : View.INVISIBLE);
                // For files the key badge encodes IsCode: "1" shows the locked drawable, "3" the
                // opened one, and any other value hides the badge.
                if (item.ModelType != 1) {
                    icon.setImageResource(FileIcons.getIcon(item.Name + item.Extension));
                    if (TextUtils.equals("1", item.IsCode)) {
                        iv_cover_key.setBackgroundResource(R.drawable.foundation_file_key);
                        iv_cover_key.setVisibility(View.VISIBLE);
                    } else if (TextUtils.equals("3", item.IsCode)) {
                        iv_cover_key.setBackgroundResource(R.drawable.foundation_file_open);
                        iv_cover_key.setVisibility(View.VISIBLE);
                    } else {
                        iv_cover_key.setVisibility(View.GONE);
                    }
                } else {
                    // Folders carry the lock state in the folder icon itself instead of the badge.
                    icon.setImageResource(TextUtils.equals("1", item.IsCode) ? R.drawable.foundation_key_file_ic_folder : (TextUtils.equals("3", item.IsCode) ? R.drawable.foundation_open_file_ic_folder : R.drawable.file_ic_folder));
                    iv_cover_key.setVisibility(View.GONE);
                }

                // Count and size are set on every row, although bindItemData hides the count for
                // files and the size block for folders.
                tv_number.setText(item.Count + "项");
                // Size is multiplied by 1024 before formatting, so a Size of 2 is passed to
                // formatFileSize as 2048.
                tv_size.setText("" + FileUtil.formatFileSize(item.Size * 1024));
                // Folders show the bare name and the item count. Files show name plus extension,
                // the size block, and the learned tip when IsMarked is 1.
                if (item.ModelType == 1) {
                    tv_name.setText("" + item.Name);
                    rl_item.setVisibility(View.GONE);
                    tv_number.setVisibility(View.VISIBLE);
                } else {
                    tv_name.setText(item.Name + item.Extension);
                    rl_item.setVisibility(View.VISIBLE);
                    tv_number.setVisibility(View.GONE);
                    iv_tip.setVisibility(item.IsMarked == 1 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            protected PageRequest2<FoundationCommonFile.CommonItem> initRefreshRequest() {
                // Adds the current searchKeyword to the params the base ListRequest builds, so
                // each refresh and each page uses the latest keyword.
                return new ListRequest<CommonItem>(this, "mCloudDiskByTenant/GetCloudDiskByTenant", CommonItem.class) {
                    @Override
                    protected void initRequestParams(Map map) {
                        super.initRequestParams(map);
                        map.put("keyword", searchKeyword);
                    }
                };
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are left to the superclass handling above.
        if (requestCode == 0xa8 && Activity.RESULT_OK == resultCode) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every tap is routed with isLongClick true. Tapping a ModelType 0 item therefore shows
        // the view/mark menu, while other items go straight to the unlock or open path.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonItem item = (CommonItem) parent.getItemAtPosition(position);
                handleItemClick(item, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on return makes every row re-read UnreadTracker, so unread dots match the
        // tracker's current state.
        notifyDataSetChanged();
    }
}
