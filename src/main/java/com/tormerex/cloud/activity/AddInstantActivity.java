/*
 * Composes and publishes a post made of text with @mentions, picked pictures, one cloud file, or a
 * business item passed in through intent extras. onCreate reads the extras, then initViews lays
 * out the screen by bizType and restores a draft from InputCacheHelper keys. Mentions live in
 * callUserMap as user id to display name, and each appears in the text as "@name" followed by
 * U+2000. A text watcher drops entries whose token is gone, and refreshMentionSpans draws each
 * token as an image span. publish sends types 1 and 3 straight to the server; other types queue a
 * PublishInstantTask and return a local Instant copy to the caller.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.publish.PublishInstantTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.cache.InputCacheHelper;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CallUser;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.Instant;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 添加动态界面
 */
public class AddInstantActivity extends BaseActivity implements OnClickListener {
    private EditText contentEdit;

    private SelectPicFragment selectPicFragment;

    private TextView countText, infoText;//文字计数tv, bInfo
    private LinearLayout picLayout, fileLayout, oprLayout;//图片选择布局，文件布局，操作布局
    private TextView fileNameText, fileSizeText;
    private ImageView filePicView;
    private ImageView deleteView;
    private View iconView, infoLayout;

    /**
     * The single attached file, or null for none. It is set by the file chooser result or a
     * restored draft, and cleared by the delete icon.
     */
    private CloudFile cloudFile;// 关联的文档

    /**
     * Types handled below are 0 for a plain post, plus 1, 3 and 4. initViews resets any type to 0
     * when bizId is empty.
     */
    private int bizType; // 业务类型
    private String bizId; // 业务id
    private String bizTitle; // 业务标题
    private String bizInfo; // 业务描述
    private String bizIcon; // 业务图标
    private boolean isExperience; //是否是体验馆进入

    /**
     * When false, a mention result also removes the character just before the cursor. The shown
     * code assigns it only true.
     */
    private boolean fromCallUser = true;
    /**
     * Maps user id to the name as inserted in the text. ensureUniqueName makes each name distinct,
     * so no two entries share a token.
     */
    private Map<String, String> callUserMap = new HashMap<>();
    /**
     * Position and id pairs built by publish so the ids can be sorted by where their tokens appear
     * in the text.
     */
    private List<CallUser> callUsers = new ArrayList<>();

    /**
     * Draws str in a fixed blue at 15 times the screen density, so density 2 gives a 30 px size.
     * The bitmap is as wide as measureText and as tall as the text bounds. Drawing at y = height -
     * rect.bottom puts the baseline so that descenders fit inside the bitmap.
     */
    private Bitmap createTextBitmap(String str) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#446398"));
        paint.setAntiAlias(true);
        paint.setTextSize(15 * App.getInstance().getScreenDensity());// 字号
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        // 创建指定宽高的bitmap对象
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(str), rect.height(), Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas c = new Canvas(bitmap);
        // 画字符串
        c.drawText(str + "", rect.left, rect.height() - rect.bottom, paint);
        return bitmap;
    }


    /**
     * Relies on the biz fields that onCreate reads first. restoreDraft runs last because it fills
     * views that are found here.
     */
    private void initViews() {
        // 设置标题栏
        getHeadBar().setTitleText("创建动态");
        getHeadBar().setRightText("发布");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the network is down, nothing is sent or queued and only a toast is shown.
                if (SystemUtil.isNetworkAvailable(AddInstantActivity.this)) {
                    publish();
                } else {
                    ToastUtil.show("网络连接不可用,请设置网络");
                }
            }
        });

        contentEdit = (EditText) findViewById(R.id.et_content);
        countText = (TextView) findViewById(R.id.tv_count);

        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                LogManager.debug("callIdAndNames     " + callUserMap.size());
                Iterator<Entry<String, String>> iterator = callUserMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String newName = "@" + entry.getValue() + "\u2000";
                    if (!editable.toString().contains(newName)) {
                        iterator.remove();
                    }
                    LogManager.debug("newName      " + newName);

                }
                LogManager.debug("callIdAndNames         " + callUserMap.size());
                // The counter shows the raw length, mention tokens included. A 500-char limit is
                // set only in plain mode, further down.
                countText.setText(" " + contentEdit.getText().toString().length() + "/500");
            }
        });
        countText.setText(" " + contentEdit.getText().toString().length() + "/500");

        infoText = (TextView) findViewById(R.id.bInfoView);
        infoLayout = findViewById(R.id.bInfoLayout);
        iconView = findViewById(R.id.bIconView);

        picLayout = (LinearLayout) findViewById(R.id.ll_pic);

        // 获取选择图片的fragment
        selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
        selectPicFragment.setShowAdd(false);// 设置不是选择模式
        selectPicFragment.setOnImageCountChangedListener(new SelectPicFragment.OnImageCountChangedListener() {

            @Override
            public void onImageCountChanged(SelectPicFragment fragment, int count,
                                            boolean willOverMaxCount) {
                picLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                // Count is never negative, so every change is cached under key 10001, including an
                // empty list, which restoreDraft then ignores.
                if (count >= 0) {
                    // 实时缓存最新的图片数据
                    InputCacheHelper.setInput(10001, JsonUtils.toJson(selectPicFragment.getSelectedImages()));
                }
            }
        });

        fileLayout = (LinearLayout) findViewById(R.id.ll_file);
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        fileSizeText = (TextView) findViewById(R.id.tv_file_size);
        filePicView = (ImageView) findViewById(R.id.iv_file_pic);
        deleteView = (ImageView) findViewById(R.id.iv_delete);
        oprLayout = (LinearLayout) findViewById(R.id.ll_opr);

        ImageView addImageView = (ImageView) findViewById(R.id.addImage);
        ImageView addCameraView = (ImageView) findViewById(R.id.addCamera);
        ImageView addFileView = (ImageView) findViewById(R.id.addFile);
        ImageView callUserView = (ImageView) findViewById(R.id.callUser);

        // 来源业务
        if (bizType == 0 || TextUtils.isEmpty(bizId)) {
            bizType = 0;
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
            fileLayout.setVisibility(View.GONE);
            oprLayout.setVisibility(View.VISIBLE);
            // Entries from the experience area cannot attach cloud files.
            if (isExperience)
                addFileView.setVisibility(View.GONE);
        } else {
            // Types 1 and 3 show the business item as a card in the file row and hide the toolbar
            // and delete icon, so nothing else can be attached. Type 4 keeps the toolbar and adds
            // an info row. Other types keep the layout's defaults.
            switch (bizType) {
                case 1:
                    fileLayout.setVisibility(View.VISIBLE);
                    oprLayout.setVisibility(View.GONE);
                    filePicView.setBackgroundResource(R.drawable.ic_word);
                    fileNameText.setText("制度推荐 - " + bizTitle);
                    fileSizeText.setText(bizInfo);
                    fileNameText.setVisibility(View.VISIBLE);
                    fileSizeText.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    break;
                case 4:
                    infoLayout.setVisibility(View.VISIBLE);
                    infoText.setText(bizTitle);
                    break;
                case 3:
                    fileLayout.setVisibility(View.VISIBLE);
                    oprLayout.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(bizIcon)) {
                        filePicView.setBackgroundResource(R.drawable.logo_information);
                    } else {
                        // The image options depend on whether the view already holds a drawable.
                        ImageLoader.getInstance().displayImage(bizIcon, filePicView,
                                filePicView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils
                                        .coverFailImageOptions());
                    }
                    fileNameText.setText(bizTitle);
                    fileNameText.setVisibility(View.VISIBLE);
                    fileSizeText.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    break;
            }
        }

        deleteView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        addCameraView.setOnClickListener(this);
        addFileView.setOnClickListener(this);
        callUserView.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        bindLeftListener();
        restoreDraft();
    }

    /**
     * Appends a space and checks again until the name matches no value in the map, changing the
     * user object itself. If "Ann" and "Ann " are both taken, the result is "Ann  ". The same user
     * chosen twice also gets a new spaced name.
     */
    private void ensureUniqueName(SUser user) {
        if (callUserMap.containsValue(user.Name)) {
            user.Name = user.Name + " ";
            ensureUniqueName(user);
        }
    }

    /**
     * Shows the progress dialog when the request starts and closes it when it finishes. On success
     * it toasts, sets RESULT_OK without data and closes the screen.
     */
    private void submitRequest(RequestParams params, String url) {
        HttpUtil.request(AddInstantActivity.this, url, params, new HttpResultHandler() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String responseBody) {
                ToastUtil.show("转发成功啦,可进入嘟嘟动态进行查看啦");
                setResult(RESULT_OK);
                destroyCurrentActivity();
            }
        });
    }

    /**
     * 发布动态
     */
    private void publish() {
        // 动态内容
        String myContent = contentEdit.getText().toString();
        // When the text ends with a mention token it is kept as typed; otherwise both ends are
        // trimmed.
        if (!myContent.endsWith("\u2000")) {
            myContent = myContent.trim();
        }
        // 图片
        List<SelectImage> imageList = selectPicFragment.getSelectedImages();
        // 内容是否为空
        boolean isEmpty = TextUtils.isEmpty(myContent);

        // Type 3 is posted immediately with the session params, skipping the empty check,
        // mentions, pictures and the background queue.
        if (bizType == 3) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("content", "" + myContent);
            params.put("bid", bizId);
            params.put("btype", "" + bizType);
            submitRequest(params, "mSystemPublish/CreateSystemPublishRelase");
            return;
        }

        // Type 1 is likewise sent at once and returns, with only content and regulationId as
        // fields.
        if (bizType == 1) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("content", "" + myContent);
            params.put("regulationId", bizId);
            submitRequest(params, "mRegulation/ForwardRegulations");
            return;
        }


        boolean isFeildEmpty = cloudFile == null;

        // Only a plain post can be rejected as empty. Type 4 passes even with no text, since it
        // still carries its business item.
        if (imageList.size() == 0 && isEmpty && isFeildEmpty && bizType == 0) {
            ToastUtil.show("请输入内容或者选择照片~~");
            return;
        }

        List<String> userIds;

        for (Map.Entry<String, String> entry : callUserMap.entrySet()) {
            String atName = "@" + entry.getValue() + "\u2000";
            String id = entry.getKey();
            if (myContent.contains(atName)) {
                LogManager.debug(atName + "     " + myContent.indexOf(atName));
                CallUser callUser = new CallUser(myContent.indexOf(atName), id);
                callUsers.add(callUser);
            }
        }

        // 按@在内容中出现的位置排序
        Collections.sort(callUsers, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CallUser first = (CallUser) o1;
                CallUser second = (CallUser) o2;
                // Subtracting two string indices cannot overflow because both are non-negative.
                return first.num - second.num;
            }
        });

        userIds = new ArrayList<>();
        for (CallUser callUser : callUsers) {
            userIds.add(callUser.Id);
        }

        // atUserIds is a JSON array of ids in the order their tokens appear in the text.
        String atId = JsonUtils.toJson(userIds);


        Intent intent = new Intent();
        Instant instant = new Instant();
        // 发布参数：动态内容、@的人id、文件id、图片
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", "" + myContent);
        map.put("atUserIds", "" + atId);


        // The attached file id is sent as a one-element JSON array.
        if (!isFeildEmpty) {
            List<String> list = new ArrayList<>();
            list.add(cloudFile.Id);
            String field = JsonUtils.toJson(list);
            map.put("instantFileId", field);
        }

        // Type 4 sends the business id, type and title, and mirrors them into the local Instant's
        // OpData.
        if (bizType == 4) {
            map.put("bid", bizId);
            map.put("btype", "" + bizType);
            map.put("bTitle", bizTitle);
            instant.Type = 4;
            instant.OpData = new Instant.OpinionData();
            instant.OpData.BId = bizId;
            instant.OpData.BTitle = bizTitle;
        }

        map.put("images", JsonUtils.toJson(selectPicFragment.getSelectedImages()));

        List<Instant.ExtraFile> pictures = new ArrayList<>();
        ArrayList<SelectImage> selectImages = selectPicFragment.getSelectedImages();
        if (selectImages != null && !selectImages.isEmpty()) {
            for (SelectImage selectImage : selectImages) {
                Instant.ExtraFile extraFile = new Instant.ExtraFile();
                extraFile.minPicUrl = "file://" + selectImage.path;
                extraFile.PicUrl = "file://" + selectImage.path;
                pictures.add(extraFile);
            }
        }

        List<CloudFile> files = new ArrayList<>();
        if (cloudFile != null) {
            files.add(cloudFile);
        }

        instant.files = files;
        instant.pictures = pictures;
        // Any type other than 4, which here can only be 0, becomes 0.
        instant.Type = bizType == 4 ? 4 : 0;
        // The local copy has an empty Id and a creation time taken from the device clock. Its
        // author name, id and avatar come from the login info.
        instant.Id = "";
        instant.Content = "" + myContent;
        instant.Title = "" + App.getInstance().getLoginInfo().UserName;
        instant.CreateTime = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date());
        instant.UserId = "" + App.getInstance().getLoginInfo().Id;
        instant.HasParised = "0";
        instant.ImgAddress = "" + App.getInstance().getLoginInfo().HeadIco;
        instant.AtUserIds = userIds;
        // The whole local Instant goes with the request fields as JSON under "localObject".
        map.put("localObject", JsonUtils.toJson(instant));

        // The upload is queued and the screen closes at once; its outcome is not observed here.
        BackgroundTaskManager.addTask(new PublishInstantTask("com.tormerex.dudu.action.AddInstant", map));

        intent.putExtra("instant", instant);

        // Clearing the text fires the watcher, which empties callUserMap because no token is left.
        contentEdit.setText(null);
        InputCacheHelper.initDefaults();

        // The caller receives the local Instant under "instant".
        setResult(RESULT_OK, intent);
        destroyCurrentActivity();
    }


    /**
     * The ids already mentioned are passed to the chooser. Its answer returns under request code
     * 168.
     */
    private void selectUsers() {

        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> entry : callUserMap.entrySet()) {
            ids.add(entry.getKey());
        }
        Intent intent = ContactsIntents.createMultiUserChooseIntent(mContext, null, false, false, false, ids, null);
        intent.putExtra("showRightSubmit", false);
        jumpToActivityForResult(intent, 168);
    }

    /**
     * Rebuilds the text as a SpannableString after dropping a trailing "@". The first occurrence
     * of each mention token is covered by a bitmap span, so the token shows as one colored image.
     * Exclusive span flags keep text typed at the token's edges outside the span.
     */
    private void refreshMentionSpans() {

        String content = contentEdit.getText().toString();
        if (content.endsWith("@")) {
            content = content.substring(0, content.length() - 1);
        }
        SpannableString spannableString = new SpannableString(content);
        if (!callUserMap.isEmpty()) {
            for (Entry<String, String> entry : callUserMap.entrySet()) {
                String name = entry.getValue();
                if (name != null && name.trim().length() > 0) {

                    String atName = "@" + name + "\u2000";
                    final Bitmap bitmap = createTextBitmap(atName);

                    if ((0 <= content.indexOf(atName))
                            && (content.indexOf(atName) + atName.length() <= content.length())) {
                        spannableString.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                            @Override
                            public Drawable getDrawable() {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                return drawable;
                            }
                        }, content.indexOf(atName), content.indexOf(atName) + atName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // setTextKeepState keeps the cursor where it was after the text is replaced.
        contentEdit.setTextKeepState(spannableString);
    }

    /**
     * 返回时缓存未发送的内容
     */
    private void bindLeftListener() {
        // The head bar's back button stores the trimmed text under 1002, the file under 10002 and
        // the mention map under 10003. Images are already cached under 10001 by the count
        // listener.
        getHeadBar().setLeftListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 缓存未发送的内容
                InputCacheHelper.setInput(1002, contentEdit.getText().toString().trim());
                InputCacheHelper.setInput(10002, JsonUtils.toJson(cloudFile));
                InputCacheHelper.setInput(10003, JsonUtils.toJson(callUserMap));
                destroyCurrentActivity();
            }
        });
    }

    /**
     * 恢复草稿的内容
     */
    private void restoreDraft() {
        // Keys match those written by the back button and the image listener.
        String content = InputCacheHelper.getInput(1002);
        String jsonStrImg = InputCacheHelper.getInput(10001);
        String jsonStrFile = InputCacheHelper.getInput(10002);
        String jsonStrCallUser = InputCacheHelper.getInput(10003);

        LogManager.warn("content=" + content + " jsonStrImg=" + jsonStrImg + "  jsonStrFile=" + jsonStrFile
                + "  jsonStrCallUser=" + jsonStrCallUser);

        // A draft counts only if there is text, or the image or file JSON is longer than 4 chars.
        // So "[]" or "null" alone is not enough.
        if (!TextUtils.isEmpty(content)
                || (!TextUtils.isEmpty(jsonStrImg) && jsonStrImg.length() > 4)
                || (!TextUtils.isEmpty(jsonStrFile) && jsonStrFile.length() > 4)) {
            LogManager.warn("当前存在草稿未发送，继续编辑草稿，清除草稿并重新编辑");

            // Setting the text fires the watcher before the saved mention map is loaded further
            // down.
            contentEdit.setText(content);
            @SuppressWarnings("unchecked")
            ArrayList<SelectImage> imgs = JsonUtils.toArray(jsonStrImg, SelectImage.class);
            if (imgs != null && imgs.size() > 0) {
                picLayout.setVisibility(View.VISIBLE);
                // 设置选择图片的fragment
                selectPicFragment.addSelectedImages(imgs);
            } else {
                picLayout.setVisibility(View.GONE);
            }

            // 编辑文档
            CloudFile file = JsonUtils.toObject(jsonStrFile, CloudFile.class);
            if (file != null) { // 直接判断file对象是否为空
                if (!TextUtils.isEmpty(file.Id)) { // 再判断id是否为空
                    // The file row is restored only when the file has an id, the same rule
                    // onActivityResult applies.
                    int fileResId = FileIcons.getIcon(file.name + file.extension);
                    filePicView.setBackgroundResource(fileResId);
                    fileNameText.setText(file.name + file.extension);
                    // The stored size is multiplied by 1024 before formatting, so 3 becomes 3072.
                    fileSizeText.setText(FileUtil.formatFileSize(file.size * 1024l));
                    // 设置文件布局的可见性
                    fileLayout.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                    cloudFile = file;
                }
            }


            // Mentions are restored only when the JSON is longer than 2 chars, which skips "{}".
            // The map is then replaced wholesale.
            if (!TextUtils.isEmpty(jsonStrCallUser) && jsonStrCallUser.length() > 2) {

                callUserMap = JsonUtils.toMap(jsonStrCallUser);
                String content1 = contentEdit.getText().toString();
                for (Entry<String, String> entry : callUserMap.entrySet()) {
                    String name = entry.getValue();

                    String oldName = "@" + name;
                    String newName = "@" + name + "\u2000";
                    if (content1.contains(newName)) {
                        content1.replace(oldName, newName);
                    }
                }
                contentEdit.setText(content1);
                // Spans are applied after the text is set, because setText would drop them.
                refreshMentionSpans();
                LogManager.debug("callIdAndNames         " + callUserMap.size());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK) {
            LogManager.debug("获取文件");
            if (data != null) {
                final ArrayList<CloudFile> files = data.getParcelableArrayListExtra("selectedFiles");
                if (files != null && files.size() > 0) {
                    // Only the first returned file is used, and only when it has an id. It
                    // replaces any file attached before.
                    CloudFile file = files.get(0);
                    if (file != null) {
                        if (!TextUtils.isEmpty(file.Id)) {
                            int fileResId = FileIcons.getIcon(file.name + file.extension);
                            filePicView.setBackgroundResource(fileResId);
                            fileNameText.setText(file.name + file.extension);
                            fileSizeText.setText(FileUtil.formatFileSize(file.size * 1024l));
                            // 设置文件布局可见
                            fileLayout.setVisibility(View.VISIBLE);
                            deleteView.setVisibility(View.VISIBLE);
                            cloudFile = file;
                        }
                    }
                }
            }


        } else if (requestCode == 168 && RESULT_OK == resultCode) {
            LogManager.debug("@ren ");
            if (data != null) {
                // Each chosen user is renamed to be unique before being put in the map, so two
                // users with the same name in one batch get distinct tokens. All tokens are
                // inserted at the cursor as one string.
                List<SUser> users = (List<SUser>) data.getSerializableExtra("selectUsers");
                StringBuilder builder = new StringBuilder();
                for (SUser user : users) {
                    ensureUniqueName(user);
                    callUserMap.put(user.Id, user.Name);
                    builder.append("@" + user.Name + "\u2000");
                }
                int index = contentEdit.getSelectionStart();
                Editable editable = contentEdit.getText();
                editable.insert(index, builder.toString());

                // The removed character is the one before the old cursor position, which lies
                // before the inserted tokens.
                if (index >= 1 && !fromCallUser) {
                    editable.replace(index - 1, index, "");
                }

                refreshMentionSpans();
            }
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 选择照片
            case R.id.addImage:
                selectPicFragment.openAlbum();
                break;
            // 拍照
            case R.id.addCamera:
                selectPicFragment.openCameraDefault(false);
                break;
            // 选择文件
            case R.id.addFile:
                Intent intent = new Intent(this, CloudFileListActivity.class);
                // The result arrives in onActivityResult under request code 7.
                jumpToActivityForResult(intent, getCustomTheme(), 7);
                break;
            // 打开文件
            case R.id.ll_file:
                // Tapping the file row does nothing when no file is attached.
                if (cloudFile != null)
                    CloudFileShowActivity.start(mContext, cloudFile, CloudFileType.MYFILE);
                break;

            // 删除文件
            case R.id.iv_delete:
                // Only the in-memory file is cleared; key 10002 is rewritten only when the back
                // button is pressed.
                cloudFile = null;
                fileLayout.setVisibility(View.GONE);
                break;

            case R.id.callUser:
                fromCallUser = true;
                selectUsers();
                break;

            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_instant);
        Intent intent = getIntent();
        // 来源的动态类型
        bizType = intent.getIntExtra("bType", 0);
        bizId = intent.getStringExtra("bId");
        bizTitle = intent.getStringExtra("bTitle");
        bizInfo = intent.getStringExtra("bInfo");
        bizIcon = intent.getStringExtra("bIcon");
        isExperience = intent.getBooleanExtra("experience", false);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also runs after publish has cleared the text, so an empty string is stored then.
        InputCache.putInput(1002, contentEdit.getText().toString().trim());
    }

}
