/*
 * Shows one training notice, fetched by the trainId intent extra, and lets the user register, sign
 * in by menu or QR scan, and reply. onCreate binds the views and then requests the notice. Only
 * when a non-null notice arrives are the fields filled and the click listeners bound, so every
 * listener can rely on the train field being set. Registering, signing in and commenting each send
 * one request and, on success, patch the cached train and the views in place instead of reloading.
 * Replies come back from a child screen under request code 166 and scan results under 167, and
 * onActivityResult handles both.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Train;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.FileIconUtil;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.SignQrCodeDialog;
import com.tormerex.cloud.view.UserHeadView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 培训详情
 */
public class TrainDetailActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private TextView replyText;
    private ScrollView scrollView;
    private LinearLayout haveReplyLayout;
    private LinearLayout userDetailsLayout;
    private ScrollListView listView;
    private TextView replyCountText;
    private TextView signNumText;
    private TextView addNumText;
    private LinearLayout fileLayout;
    private ImageView deleteImage;
    private TextView fileSizeText;
    private TextView fileNameText;
    private ImageView filePicImage;
    private ImageGridView imageGridView;
    private TextView noteText;
    private TextView userText;
    private TextView rangeText;
    private TextView endDateText;
    private TextView startDateText;
    private TextView titleTypeText;
    private TextView titleText;
    private LinearLayout addDateLayout;
    private TextView addDateText;
    
    /**
     * Read once from the intent in onCreate and sent as tNoticeId in every request on this screen.
     */
    private String trainId;
    /**
     * Copied from train.title in fillTrainInfo, so it is null until the notice has loaded; the
     * dialogs and the enroll screen read it after that.
     */
    private String trainName;
    /**
     * Created lazily on the first refreshReplyList call and only notified after that.
     */
    private CommonAdapter commentAdapter;
    /**
     * Kept for the whole screen life: setComments and addComment change it in place, so it stays
     * the list instance given to the adapter constructor.
     */
    private List<Train.Comment> comments = new ArrayList<Train.Comment>();
    /**
     * Set only from a non-null server response; the listeners read its flags and update its
     * counters locally after each successful request.
     */
    private Train train;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_detail);
        setupHeadBar();
        trainId = getIntent().getStringExtra("trainId");
        // Views must be bound before the request starts, because its callback fills them.
        findViews();
        loadTrainDetail();
    }

    private void setupHeadBar() {
        getHeadBar().setTitleText("培训详情");
        getHeadBar().setRight2Visible(true);
    }

    /**
     * The progress dialog covers the request from start to finish; a null parse result shows a
     * toast and closes the screen instead of leaving empty views.
     */
    private void loadTrainDetail() {
        RequestParams params = new RequestParams(BaseApp.instance);
        params.put("tNoticeId", trainId);
        HttpHelper.request(this, "TrainNotice/GetTrainingNoticeById", params, new JsonCallback(Train.class) {
            @Override
            protected void handStart() {showMyDialog();}
            
            @Override
            protected void handFinish() {closeMyDialog();}
            
            @Override
            public void onSuccess(Object t) {
                handleTrain((Train) t);
            }
            
            public void handleTrain(Train train) {
                if (train != null) {
                    // The outer field is set first because fillTrainInfo and bindListeners both
                    // read it.
                    TrainDetailActivity.this.train = train;
                    fillTrainInfo();
                    // Listeners are bound only here, so no click can reach them while train is
                    // still null.
                    bindListeners();
                }else{
                    ToastUtil.show("数据暂未获取");
                    destroyCurrentActivity();
                }
            }
        });
    }

    /**
     * Wires four actions: the right head-bar item for sign-in, the reply text, the enroll summary
     * row, and the right2 item for registration.
     */
    private void bindListeners() {
        getHeadBar().setRightListener(new View.OnClickListener() {//签到、二维码签到
            @Override
            public void onClick(View v) {
                // The creator is found by comparing train.creatorId with the logged-in user's Id;
                // TextUtils.equals also counts two nulls as equal.
                if(TextUtils.equals(train.creatorId, AppContext.getInstance().getUser().Id)){//负责人
                    DialogUtil.createBuilder(TrainDetailActivity.this).setItems(new String[]{"签到", "签到二维码"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0){//签到
                                // Item 0 signs in only when the creator is registered
                                // (currentRegister 1) and not yet signed (currentSign 0); every
                                // other case only shows a toast.
                                if(train.currentRegister == 1){//也报名了，可以签到
                                    if(train.currentSign == 0){
                                        signTraining(trainId);
                                    }else{
                                        ToastUtil.show("你已签到了");
                                    }
                                }else{//还未报名
                                    ToastUtil.show("你还未报名呢");
                                }
                            }else if(which == 1){//签到二维码
                                // Item 1 opens the QR dialog built from trainId, endTime,
                                // trainName and the creator name.
                                new SignQrCodeDialog(TrainDetailActivity.this, trainId, train.endTime, trainName, train.creator).show();
                            }
                        }
                    }).show();
                }else{//学习者
                    // Other users can only scan; once currentSign is nonzero the click does
                    // nothing. The scan result returns under request code 167.
                    if(train.currentSign == 0){
                        //扫描签到二维码
                        Intent intent = new Intent();
                        intent.setClass(TrainDetailActivity.this, QrCodeScanActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 167);
                    }
                }
            }
        });
        
        replyText.setOnClickListener(new View.OnClickListener() {//回复
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainDetailActivity.this, CommonReplyActivity.class);
                intent.putExtra("title", "回复");
                intent.putExtra("maxLength", 200);
                // The written text comes back under request code 166, and onActivityResult hands
                // it to submitComment.
                jumpToActivityForResult(intent, 166);
            }
        });
        
        userDetailsLayout.setOnClickListener(new View.OnClickListener() {//已报名或签到人数点击
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainDetailActivity.this, TrainEnrollDetailActivity.class);
                intent.putExtra("trainId", trainId);
                intent.putExtra("trainName", trainName);
                // The summary is built from the current counters, e.g. registered 12 and signed 8
                // give 已有12人报名, 8人签到.
                intent.putExtra("trainCase", "已有" + train.registered + "人报名" + ", " + train.signed + "人签到");
                intent.putExtra("reward", true);//是否有奖励
                jumpToActivity(intent);
            }
        });
        
        getHeadBar().setRight2Listener(new View.OnClickListener() {//报名
            @Override
            public void onClick(View v) {
                // Registering needs currentRegister 0 and a signEndTime not yet passed under the
                // yyyy-MM-dd HH:mm:ss pattern; a confirm dialog guards the request.
                if(train.currentRegister == 0){//未报名
                    if(!DateUtils.isExpired(train.signEndTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))){
                        DialogUtil.createBuilder(TrainDetailActivity.this).setTitle("报名培训").setMessage(
                                "确定参加" + trainName + "的培训课程吗?").setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RequestParams params = new RequestParams(BaseApp.instance);
                                        params.put("tNoticeId", trainId);
                                        HttpHelper.request(TrainDetailActivity.this, "TrainNotice/RegisteTrainingNotice", params, new RequestCallback2() {
                                            @Override
                                            protected void handStart() {}
                                            
                                            @Override
                                            protected void handFinish() {}
                                            
                                            @Override
                                            public void onSuccess(String content) {
                                                ToastUtil.show("报名成功");
                                                // Flag and counter are patched locally, e.g.
                                                // registered 5 becomes 6 and shows at once; a second
                                                // tap then reaches the already-registered toast.
                                                train.currentRegister = 1;//报名成功后，设置为已报名
                                                getHeadBar().setRight2Text("已报名");
                                                train.registered = train.registered + 1;
                                                addNumText.setText("" + train.registered);
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", null).show();
                    }else{
                        ToastUtil.show("报名时间已经截止了");
                    }
                }else{//已报名
                    ToastUtil.show("你已经报名了");
                }
            }
        });
    }

    /**
     * Takes the id as a parameter because the scan path passes the scanned resultId, while the
     * menu passes trainId.
     */
    private void signTraining(String trainId) {
        // 签到请求参数
        RequestParams params = new RequestParams(BaseApp.instance);
        params.put("tNoticeId", trainId);
        HttpHelper.request(TrainDetailActivity.this, "TrainNotice/SignTrainingNotice", params, new RequestCallback2() {
            @Override
            protected void handStart() {}
            
            @Override
            protected void handFinish() {}
            
            @Override
            public void onSuccess(String content) {
                ToastUtil.show("签到成功");
                // Marking the local train as signed makes both the menu and the scan check refuse
                // a second sign-in.
                train.currentSign = 1;
                getHeadBar().setRightText("已签到");
                train.signed = train.signed + 1;
                signNumText.setText("" + train.signed);
                // Head-bar item 4 is recolored to #999999, the same color fillTrainInfo uses for
                // an already-signed notice.
                getHeadBar().setItemTextColor(4, Color.parseColor("#999999"));
                // The right item stays visible unless state is 2.
                getHeadBar().setRightVisible(train.state == 2 ? false : true);
            }
        });
    }

    /**
     * Copies the loaded notice into the views, sets the head-bar texts and visibility from the
     * date and state, and only then reveals the root layout.
     */
    private void fillTrainInfo() {
        trainName = train.title;
        titleText.setText(train.title);
        // Before signEndTime the right2 item shows 报名 or 已报名 by currentRegister; after it, the
        // item stays visible only for users who registered.
        if(!DateUtils.isExpired(train.signEndTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))){//报名中，未超过报名时间
            if(train.currentRegister == 0){//未报名
                getHeadBar().setRight2Text("报名");
            }else{//已报名
                getHeadBar().setRight2Text("已报名");
            }
            getHeadBar().setRight2Visible(true);
        }else{
            if(train.currentRegister == 0){
                getHeadBar().setRight2Text("报名");
                getHeadBar().setRight2Visible(false);
            }else{
                getHeadBar().setRight2Text("已报名");
                getHeadBar().setRight2Visible(true);
            }
        }
        // States 0 and 1 set the sign-in text from currentSign; state 2 hides the right item; any
        // other state leaves the tag and the right item unchanged.
        if(train.state == 0){//报名中
            titleTypeText.setText(" (报名中)");
            titleTypeText.setTextColor(Color.parseColor("#ffb359"));
            addDateLayout.setVisibility(View.VISIBLE);
            // The deadline drops its seconds, reformatted from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd
            // HH:mm; the begin and end times below are reformatted the same way.
            addDateText.setText("报名截止日期:  " + DateUtils.formatDate(train.signEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
            if(train.currentSign == 0){
                getHeadBar().setRightText("签到");
            }else{
                getHeadBar().setRightText("已签到");
                getHeadBar().setItemTextColor(4, Color.parseColor("#999999"));
            }
        }else if(train.state == 1){//培训中
            titleTypeText.setText(" (培训中)");
            titleTypeText.setTextColor(Color.parseColor("#36bc99"));
            addDateLayout.setVisibility(View.GONE);
            if(train.currentSign == 0){
                getHeadBar().setRightText("签到");
            }else{
                getHeadBar().setRightText("已签到");
                getHeadBar().setItemTextColor(4, Color.parseColor("#999999"));
            }
            // Only state 1 forces the right item visible here; state 0 leaves its visibility as
            // set before.
            getHeadBar().setRightVisible(true);
        }else if(train.state == 2){//已结束
            titleTypeText.setText(" (已结束)");
            titleTypeText.setTextColor(Color.parseColor("#999999"));
            addDateLayout.setVisibility(View.GONE);
            getHeadBar().setRightVisible(false);
        }
        startDateText.setText(DateUtils.formatDate(train.beginTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
        endDateText.setText(DateUtils.formatDate(train.endTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
        // At most two range names are shown: one gives A, two give A,B, three or more give A,B等; a
        // null or empty list clears the text.
        if(train.dRange != null && train.dRange.size() > 0){
            if(train.dRange.size() == 1){
                rangeText.setText(train.dRange.get(0));
            }else if(train.dRange.size() == 2){
                rangeText.setText(train.dRange.get(0) + "," + train.dRange.get(1));
            }else{
                rangeText.setText(train.dRange.get(0) + "," + train.dRange.get(1) + "等");
            }
        }else{
            rangeText.setText("");
        }
        
        userText.setText(train.tenantName + " - " + train.creator);
        noteText.setText(train.note);
        List<Train.Pic> pics = train.pics;
        if (pics != null && pics.size() > 0) {
            List<Picture> imgList = new ArrayList<Picture>();
            for (Train.Pic pic : pics) {
                // Each pic becomes a Picture from its Url and MinUrl; with no pics the grid is
                // hidden.
                imgList.add(new Picture(pic.Url, pic.MinUrl));
            }
            imageGridView.setPictures(imgList);
            imageGridView.setVisibility(View.VISIBLE);
        }else{
            imageGridView.setVisibility(View.GONE);
        }
        
        final List<CloudFile> files = train.files;
        if (files != null && files.isEmpty() == false) {
            // Only the first attached file is shown; a null or empty list hides the file row.
            final CloudFile file = files.get(0);
            fileNameText.setText(file.name + file.extension);
            // The size is scaled by 1024 before formatting, e.g. 5 becomes 5120; the long literal
            // keeps the product in long arithmetic.
            fileSizeText.setText(FileUtil.formatFileSize(file.size * 1024L) + "");
            int picId = FileIconUtil.getIconRes(file.name + file.extension);
            filePicImage.setBackgroundResource(picId);
            // The delete icon is hidden; this row only opens the file.
            deleteImage.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
            fileLayout.setOnClickListener(new View.OnClickListener() {//跳转到文件详情
                @Override
                public void onClick(View v) {
                    
                    // Opens the captured first file with the MYFILE type.
                    CloudFileShowActivity.launch(mContext, file, CloudFileType.MYFILE);
                }
            });
        }else{
            fileLayout.setVisibility(View.GONE);
        }
        addNumText.setText("" + train.registered);
        signNumText.setText("" + train.signed);
        // Sets the right2 text again from currentRegister, after the date-based branches above.
        getHeadBar().setRight2Text(train.currentRegister == 0 ? "报名" : "已报名");
        // This local shadows the comments field; setComments copies it into the field. A null list
        // leaves the reply area as it was.
        List<Train.Comment> comments = train.comments;
        if(comments != null){
            setComments(comments);
        }
        // The root layout is made visible only after every field above is filled.
        rootLayout.setVisibility(View.VISIBLE);//数据加载完成后显示布局
    }
    
    /**
     * Replaces the contents in place so the same list instance stays in use.
     */
    private void setComments(List<Train.Comment> comments){
        this.comments.clear();
        this.comments.addAll(comments);;
        refreshReplyList();
    }
    
    /**
     * New replies go to index 0, the top of the list; a null comment still refreshes the count and
     * visibility.
     */
    private void addComment(Train.Comment comment){
        if(comment != null){
            comments.add(0, comment);
        }
        refreshReplyList();
    }

    private void refreshReplyList() {
        replyCountText.setText("回复　" + comments.size());
        haveReplyLayout.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
        scrollView.setBackgroundColor(comments.isEmpty() ? Color.parseColor("#ffffff") : Color.parseColor("#fafafa"));
        // The adapter is built once; later calls only notify it, relying on the field list being
        // changed in place.
        if (commentAdapter == null) {
            commentAdapter = new CommonAdapter(this, comments, R.layout.item_train_detail_reply) {
                public void bindComment(ViewHolder holder, Train.Comment comment, int position) {
                    HonorImageView honorImage = (HonorImageView) holder.getView(R.id.honorImage);
                    UserHeadView headView = (UserHeadView) holder.getView(R.id.iv_head);
                    // The head view gets the creator's id, head icon and name for each row.
                    headView.bindUser(comment.creatorId, comment.creatorHeadIco, comment.creator, true);
                    View vLine = holder.getView(R.id.v_line);
                    holder.setText(R.id.tv_name, "" + comment.creator);
                    // Without a position name the divider is hidden and the text cleared, so a
                    // reused row keeps no old value.
                    if (TextUtils.isEmpty(comment.positionName)) {//职位
                        vLine.setVisibility(View.GONE);
                        holder.setText(R.id.tv_position, "");
                    } else {
                        vLine.setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_position, "" + comment.positionName);
                    }
                    // 头衔
                    UserHonor honor = HonorCache.getHonor(comment.creatorId);
                    // The honor image shows only when HonorCache returns an honor with a non-empty
                    // HonorPic; otherwise it is hidden.
                    if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
                        honorImage.setHonorImage(honor.HonorPic);
                        honorImage.setDynamic(honor.HasDynomic);
                        honorImage.setVisibility(View.VISIBLE);
                    } else {
                        honorImage.setVisibility(View.GONE);
                    }
                    // 公司
                    holder.setText(R.id.tv_tenant, comment.tenantName);
                    //时间
                    holder.setText(R.id.tv_time, "" + DateUtils.formatDisplayTime(comment.createTime));
                    ((TextView)holder.getView(R.id.tv_content)).setText("" + comment.note);
                }

                @Override
                public void bindData(ViewHolder holder, Object obj, int position) {
                    // Each item is cast to Train.Comment, the only type added to the list.
                    bindComment(holder, (Train.Comment) obj, position);
                }
            };
            listView.setAdapter(commentAdapter);
        }else{
            commentAdapter.notifyDataSetChanged();;
        }
    }

    // 寻找控件
    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_all);
        userDetailsLayout = (LinearLayout) findViewById(R.id.ll_user_details);
        addDateLayout = (LinearLayout) findViewById(R.id.ll_add_date);
        replyText = (TextView) findViewById(R.id.tv_reply);
        scrollView = (ScrollView) findViewById(R.id.sc);
        haveReplyLayout = (LinearLayout) findViewById(R.id.ll_have_reply);
        listView = (ScrollListView) findViewById(R.id.lv);
        replyCountText = (TextView) findViewById(R.id.reply_count);
        signNumText = (TextView) findViewById(R.id.tv_sign_num);
        addNumText = (TextView) findViewById(R.id.tv_add_num);
        fileLayout = (LinearLayout) findViewById(R.id.ll_file);
        deleteImage = (ImageView) findViewById(R.id.iv_delete);
        fileSizeText = (TextView) findViewById(R.id.tv_file_size);
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        filePicImage = (ImageView) findViewById(R.id.iv_file_pic);
        imageGridView = (ImageGridView) findViewById(R.id.igv);
        noteText = (TextView) findViewById(R.id.tv_note);
        userText = (TextView) findViewById(R.id.tv_user);
        rangeText = (TextView) findViewById(R.id.tv_range);
        endDateText = (TextView) findViewById(R.id.tv_end_date);
        startDateText = (TextView) findViewById(R.id.tv_start_date);
        titleTypeText = (TextView) findViewById(R.id.tv_title_type);
        titleText = (TextView) findViewById(R.id.tv_title);
        addDateText = (TextView) findViewById(R.id.tv_add_date);
    }
    
    // startActivityForResult 返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and a null data intent is ignored for both request
        // codes.
        if (RESULT_OK == resultCode) {  // 成功
            if (166 == requestCode) { // 回复
                if (data != null) {
                    submitComment(data.getStringExtra("content"));
                }
            } else if (167 == requestCode) {
                if (data != null) {
                    String resultKey = data.getStringExtra("resultKey");  // 为【Q100040000】时为培训签到二维码
                    String resultType = data.getStringExtra("resultType");
                    String resultId = data.getStringExtra("resultId");
                    String CompanyId = data.getStringExtra("CompanyId");
                    // Only scans whose resultKey equals the training sign-in key and whose resultId
                    // is this training are accepted. Any other code only shows a toast.
                    if(TextUtils.equals(resultKey, "Q100040000") && TextUtils.equals(resultId, trainId)){//培训
                        // The scanned CompanyId extra goes to the expiry check with no format.
                        // Only a false result lets the sign-in go ahead, with the scanned resultId,
                        // which equals this screen's trainId.
                        boolean booDOut = DateUtils.isExpired(CompanyId, (SimpleDateFormat) null);//这里false表示未过期，true标示过期
                        if(!booDOut){
                            // On success, signTraining updates this screen's train counters and
                            // head bar.
                            signTraining(resultId);
                        }else{
                            ToastUtil.show("二维码已过期！");
                        }
                    }else{
                        ToastUtil.show("请扫描正确的二维码！");
                    }
                }
            }
        }
    }
    
    /**
     * Posts the reply with trainId and content; the response parses to one Train.Comment, which is
     * prepended on success, and a null parse result changes nothing.
     */
    private void submitComment(String content) {
        RequestParams params = new RequestParams(BaseApp.instance);
        params.put("tNoticeId", trainId);
        params.put("note", content);
        HttpHelper.request(this, "TrainNotice/CommentTrainingNotice", params, new JsonCallback(Train.Comment.class) {
            @Override
            protected void handStart() {}
            
            @Override
            protected void handFinish() {}
            
            @Override
            public void onSuccess(Object t) {
                handleComment((Train.Comment) t);
            }

            public void handleComment(Train.Comment comment) {
                if (comment != null) {
                    // The toast and the list update happen only after the server returns the
                    // created comment.
                    ToastUtil.show("回复成功");
                    addComment(comment);
                }
            }
        });
    }
}
