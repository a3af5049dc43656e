/*
 * Shows one training notice fetched by id and lets the user register, sign in, open the enrollee
 * list and post replies. onCreate binds the views, then loadTrain requests the notice. Only on a
 * non-null result do showTrainInfo fill the screen and bindListeners attach click handlers, so
 * every handler can assume the train field is set. Registration, sign-in and comment calls update
 * the held Train object and its on-screen counters locally instead of reloading. Replies live in
 * one list that the adapter reads directly. Results from the reply editor and the QR scanner
 * return through onActivityResult under request codes 166 and 167.
 */
package com.tormerex.cloud.module.foundation.activity;

import android.app.Activity;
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
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.CommonReplyActivity;
import com.tormerex.cloud.activity.QrCodeScanActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.foundation.Train;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.QrCodeDialog;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TrainDetailActivity extends BaseActivity {

	private RelativeLayout allLayout;
	private LinearLayout userDetailsLayout;
	private LinearLayout addDateLayout;
	private GridView replyGrid;
	private LinearLayout haveReplyLayout;
	private ScrollView scrollView;
	private LinearLayout fileLayout;
	private TextView addNumText;
	private TextView signNumText;
	private TextView endDateText;
	private TextView startDateText;
	private TextView rangeText;
	private TextView userText;
	private TextView titleText;
	private TextView addDateText;
	private ImageGridView imageGrid;
	private TextView noteText;
	private TextView fileNameText;
	private TextView fileSizeText;
	private ImageView filePicView;
	private ImageView deleteView;
	private TextView replyText;
	private TextView titleTypeText;
	private TextView replyCountText;
	
	/**
	 * Taken from the launching intent. It is sent as tNoticeId in every request and compared
	 * against the id carried by a scanned code.
	 */
	private String trainId;
	/**
	 * Copied from train.title in showTrainInfo, so it is null until the notice loads. It feeds the
	 * QR dialog, the enroll list and the register prompt.
	 */
	private String trainName;
	/**
	 * Set only by a successful loadTrain. The click handlers change its flags and counters in
	 * place.
	 */
	private Train train;
	/**
	 * The adapter is built over this same list instance, so it is always cleared, refilled or
	 * prepended, never reassigned; a new list would leave the adapter showing the old one.
	 */
	private List<Train.Comment> comments = new ArrayList<>();
	/**
	 * Created on the first refreshReplies call; later calls only notify it.
	 */
	private BaseListAdapter replyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundation_activity_train_detail_layout);
		initHeadBar();
		// Must be read before loadTrain, which sends it as the notice id.
		this.trainId = getIntent().getStringExtra("trainId");
		findViews();
		loadTrain();
	}
	
	private void initHeadBar(){
		getHeadBar().setTitleText("培训详情");
		getHeadBar().setRight2Visible(true);
	}
	
	/**
	 * Inserts at index 0 so the newest reply shows first. A null comment adds nothing, but the
	 * count and visibility are still refreshed.
	 */
	private void addComment(Train.Comment comment){
		if(comment != null){
			comments.add(0, comment);
		}
		refreshReplies();
	}
	
	/**
	 * 签到
	 * @param trainId 培训ID
	 * */
	private void signTraining(String trainId) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("tNoticeId", trainId);
		HttpUtil.request(this, "TrainNotice/SignTrainingNotice", params, new HttpResultHandler() {

			@Override
			public void onSuccess(String result) {
				ToastUtil.show("签到成功");
				// Marks the user as signed locally. After this, a participant's head-bar tap does
				// nothing and the creator's sign option reports already signed.
				train.currentSign = 1;
				getHeadBar().setRightText("已签到");
				train.signed = train.signed + 1;
				signNumText.setText(train.signed + "");
				getHeadBar().setViewTextColor(4, Color.parseColor("#999999"));
				// The sign button stays visible unless the notice is in state 2, which
				// showTrainInfo labels as ended.
				getHeadBar().setRightVisible(train.state == 2 ? false : true);
			}

			@Override
			protected void handFinish() {
				
			}

			@Override
			protected void handStart() {
			}
		});
	}

	/**
	 * Copies into the shared list rather than replacing it, so the adapter keeps its backing list.
	 */
	private void setComments(List<Train.Comment> comments) {
		this.comments.clear();
		this.comments.addAll(comments);
		refreshReplies();
	}

	private void loadTrain() {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("tNoticeId", trainId);
		// handStart and handFinish wrap the request in the progress dialog.
		HttpUtil.request(this, "TrainNotice/GetTrainingNoticeById", params, new ObjectResponseHandler<Train>(Train.class) {

			@Override
			public void onSuccess(Train train) {
				if(train != null){
					TrainDetailActivity.this.train = train;
					showTrainInfo();
					// Listeners are bound only here, after train is set, because each of them
					// reads train.
					bindListeners();
				}else{
					ToastUtil.show("数据暂未获取");
					// A null body closes the screen, and no listeners are ever bound.
					destroyCurrentActivity();
				}
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
		});
	}
	
	/**
	 * 提交评论
	 * @param text 评论内容
	 * */
	private void submitComment(String text){
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("tNoticeId", trainId);
		params.put("note", text);
		// The server returns the saved comment, which is prepended. A null response shows no toast
		// and changes nothing.
		HttpUtil.request(this, "TrainNotice/CommentTrainingNotice", params, new ObjectResponseHandler<Train.Comment>(Train.Comment.class) {

			@Override
			public void onSuccess(Train.Comment comment) {
				if(comment != null){
					ToastUtil.show("回复成功");
					addComment(comment);
				}
			}

			@Override
			protected void handFinish() {
			}

			@Override
			protected void handStart() {
			}
		});
	}
	
	private void bindListeners(){
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The notice creator gets a menu with sign-in and showing the sign-in QR code.
				// Every other user goes straight to the scanner.
				if(TextUtils.equals(train.creatorId, App.getInstance().getLoginInfo().Id)){
					//发起人
					DialogBuilderFactory.createBuilder(TrainDetailActivity.this)
					.setItems(new String[]{"签到", "签到二维码"}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								String info = "";
								// The creator can sign in only after registering. For example,
								// currentRegister 1 and currentSign 0 calls signTraining and
								// returns before any toast; currentRegister 0 shows the
								// not-registered message.
								if(train.currentRegister == 1){
									if(train.currentSign == 0){
										signTraining(trainId);
										return;
									}else{
										info = "你已签到了";
									}
								}else{
									info = "你还未报名呢";
								}
								ToastUtil.show(info);
							}else if(which == 1){
								//签到二维码
								new QrCodeDialog(TrainDetailActivity.this, trainId, train.endTime, trainName, train.creator).show();
							}
						}
					}).show();
				}else{
					//参与人
					if(train.currentSign == 0){
						// A participant who has already signed gets no response. Otherwise the
						// scanner's result returns as request 167.
						Intent intent = new Intent();
						intent.setClass(TrainDetailActivity.this, QrCodeScanActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 167);
					}
				}
			}
		});
		
		replyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrainDetailActivity.this, CommonReplyActivity.class);
				intent.putExtra("title", "回复");
				// The editor's text comes back as request 166 under the content extra.
				intent.putExtra("maxLength", 200);
				jumpToActivityForResult(intent, 166);
			}
		});
		
		userDetailsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查看报名列表
				Intent intent = new Intent(TrainDetailActivity.this, TrainEnrollDetailActivity.class);
				intent.putExtra("trainId", trainId);
				intent.putExtra("trainName", trainName);
				// Built from the current local counts, so it includes sign-ups and sign-ins made
				// on this screen.
				String trainCase = "已有" + train.registered + "人报名, " + train.signed + "人签到";
				intent.putExtra("trainCase", trainCase);
				intent.putExtra("reward", true);
				jumpToActivity(intent);
			}
		});
		
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 报名参加培训
				String infoTxt = "";
				if(train.currentRegister == 0){
					// Registration is offered only while signEndTime is not yet past. The time
					// string is parsed with the yyyy-MM-dd HH:mm:ss pattern.
					if(!DateUtil.isBeforeNow(train.signEndTime, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")))){
						DialogBuilderFactory.createBuilder(TrainDetailActivity.this).setTitle("报名培训")
						.setMessage("确定参加" + trainName + "的培训课程吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								RequestParams params = new RequestParams(App.sessionParams);
								params.put("tNoticeId", trainId);
								HttpUtil.request(TrainDetailActivity.this, "TrainNotice/RegisteTrainingNotice", params, new HttpResultHandler() {
									
									@Override
									public void onSuccess(String result) {
										ToastUtil.show("报名成功");
										// Flips the flag and bumps the count locally, so a second
										// tap shows the already-registered message instead of the
										// dialog.
										train.currentRegister = 1;
										getHeadBar().setRight2Text("已报名");
										train.registered = train.registered + 1;
										addNumText.setText(train.registered + "");
									}
									
									@Override
									protected void handFinish() {
									}
									
									@Override
									protected void handStart() {
									}
								});
							}
						})
						.setNegativeButton("取消", null).show();
						// Returns so the toast below is skipped while the confirm dialog is
						// showing.
						return;
					}else{
						infoTxt = "报名时间已经截止了";
					}
				}else{
					infoTxt = "你已经报名了";
				}
				ToastUtil.show(infoTxt);
			}
		});
	}
	
	/**
	 * 显示培训信息
	 * */
	private void showTrainInfo(){
		trainName = train.title;
		titleText.setText(train.title);
		// Before the deadline the register button always shows. After it, only users who
		// registered still see it, labelled as registered.
		if(!DateUtil.isBeforeNow(train.signEndTime, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")))){
			if(train.currentRegister == 0){
				getHeadBar().setRight2Text("报名");
			}else{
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
		// state picks the label, colour and buttons. 0 is sign-up open and shows the deadline row.
		// 1 is in training and forces the sign button visible. 2 is ended and hides it. Any other
		// value leaves these views as the layout set them.
		if(train.state == 0){
			titleTypeText.setText(" (报名中)");
			titleTypeText.setTextColor(Color.parseColor("#ffb359"));
			addDateLayout.setVisibility(View.VISIBLE);
			addDateText.setText("报名截止日期:  " + DateUtil.convertDateFormat(train.signEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			if(train.currentSign == 0){
				getHeadBar().setRightText("签到");
			}else{
				getHeadBar().setRightText("已签到");
				getHeadBar().setViewTextColor(4, Color.parseColor("#999999"));
			}
		}else if(train.state == 1){
			titleTypeText.setText(" (培训中)");
			titleTypeText.setTextColor(Color.parseColor("#36bc99"));
			addDateLayout.setVisibility(View.GONE);
			if(train.currentSign == 0){
				getHeadBar().setRightText("签到");
			}else{
				getHeadBar().setRightText("已签到");
				getHeadBar().setViewTextColor(4, Color.parseColor("#999999"));
			}
			getHeadBar().setRightVisible(true);
		}else if(train.state == 2){
			titleTypeText.setText(" (已结束)");
			titleTypeText.setTextColor(Color.parseColor("#999999"));
			addDateLayout.setVisibility(View.GONE);
			getHeadBar().setRightVisible(false);
		}
		startDateText.setText(DateUtil.convertDateFormat(train.beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		endDateText.setText(DateUtil.convertDateFormat(train.endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		// Shows at most two entries. For example, three entries A, B and C show A,B followed by
		// the 等 suffix; one entry shows alone; an empty or null list clears the text.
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
		if(pics != null && pics.size() > 0){
			List<Picture> tempList = new ArrayList<>();
			for (Train.Pic pic : pics) {
				tempList.add(new Picture(pic.Url, pic.MinUrl));
			}
			imageGrid.setPictures(tempList);
			imageGrid.setVisibility(View.VISIBLE);
		}else{
			imageGrid.setVisibility(View.GONE);
		}
		final List<CloudFile> files = train.files;
		if(files == null || files.isEmpty()){
			fileLayout.setVisibility(View.GONE);
		}else{
			// Only the first attached file is shown, and tapping it opens that file.
			final CloudFile file = files.get(0);
			fileNameText.setText(file.name + file.extension);
			// size is multiplied by 1024 before formatting, so it is treated as kilobytes. For
			// example, 2048 is passed on as 2,097,152 bytes.
			fileSizeText.setText(FileUtil.formatFileSize(file.size * 1024L) + "");
			int nameIcon = FileIcons.getIcon(file.name + file.extension);
			filePicView.setBackgroundResource(nameIcon);
			// The shared file row's delete icon is hidden on this screen.
			deleteView.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			fileLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CloudFileShowActivity.start(mContext, file, CloudFileType.MYFILE);
				}
			});
		}
		addNumText.setText(train.registered + "");
		signNumText.setText(train.signed + "");
		// Resets the register label whatever the deadline branch chose, but leaves its visibility
		// alone.
		getHeadBar().setRight2Text(train.currentRegister == 0 ? "报名" : "已报名");
		List<Train.Comment> comments = train.comments;
		// A null list skips setComments, so the reply count and reply block keep their layout
		// state.
		if(comments != null){
			setComments(comments);
		}
		// The content is revealed only after every field is filled.
		allLayout.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Updates the count label, hides the reply block and lightens the background when there are no
	 * replies, then either builds the adapter or notifies it.
	 */
	private void refreshReplies(){
		replyCountText.setText("回复\u3000" + comments.size());
		haveReplyLayout.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
		scrollView.setBackgroundColor(Color.parseColor(comments.isEmpty() ? "#ffffff" : "#fafafa"));
		if(replyAdapter == null){
			replyAdapter = new BaseListAdapter(this, comments, R.layout.foundation_item_train_detail_reply_layout) {

				// Fills one reply row with the avatar, name, position, honor badge, tenant,
				// relative time and text. The divider beside the position shows only when a
				// position exists.
				public void bindComment(ViewHolder holder, Train.Comment item, int index) {
					HonorImageView honorImageView = (HonorImageView) holder.findView(R.id.honorImage);
					UserHeadView userHeadView = (UserHeadView) holder.findView(R.id.iv_head);
					userHeadView.setUserInfo(item.creatorId, item.creatorHeadIco, item.creator, true);
					View v_line = holder.findView(R.id.v_line);
					holder.setText2(R.id.tv_name, item.creator+"");
					if (TextUtils.isEmpty(item.positionName)) {
						v_line.setVisibility(View.GONE);
						holder.setText2(R.id.tv_position, "");
					} else {
						v_line.setVisibility(View.VISIBLE);
						holder.setText2(R.id.tv_position, item.positionName+"");
					}
					// The badge shows only when the cache holds an honor with a non-empty picture
					// for this creator.
					UserHonor honor = UserHonorCache.getHonor(item.creatorId);
					if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
						honorImageView.setHonorImage(honor.HonorPic);
						honorImageView.setStarAnimating(honor.HasDynomic);
						honorImageView.setVisibility (View.VISIBLE);
					} else {
						honorImageView.setVisibility (View.GONE);
					}
					holder.setText2(R.id.tv_tenant, item.tenantName);
					holder.setText2(R.id.tv_time, DateUtil.formatSmartDateDefault(item.createTime)+"");
					TextView tv_content = (TextView)holder.findView(R.id.tv_content);
					tv_content.setText(item.note + "");
				}

				@Override
				public void bindData(ViewHolder holder, Object item, int position) {
					bindComment(holder, (Train.Comment) item, position);
				}
			};
			replyGrid.setAdapter(replyAdapter);
		}else{
			replyAdapter.notifyDataSetChanged();
		}
	}
	
	private void findViews(){
		allLayout = (RelativeLayout) findViewById(R.id.rl_all);
		userDetailsLayout = (LinearLayout) findViewById(R.id.ll_user_details);
		addDateLayout = (LinearLayout) findViewById(R.id.ll_add_date);
		replyText = (TextView) findViewById(R.id.tv_reply);
		scrollView = (ScrollView) findViewById(R.id.sc);
		haveReplyLayout = (LinearLayout) findViewById(R.id.ll_have_reply);
		replyGrid = (GridView) findViewById(R.id.lv);
		replyCountText = (TextView) findViewById(R.id.reply_count);
		signNumText = (TextView) findViewById(R.id.tv_sign_num);
		addNumText = (TextView) findViewById(R.id.tv_add_num);
		fileLayout = (LinearLayout) findViewById(R.id.ll_file);
		deleteView = (ImageView) findViewById(R.id.iv_delete);
		fileSizeText = (TextView) findViewById(R.id.tv_file_size);
		fileNameText = (TextView) findViewById(R.id.tv_file_name);
		filePicView = (ImageView) findViewById(R.id.iv_file_pic);
		imageGrid = (ImageGridView) findViewById(R.id.igv);
		noteText = (TextView) findViewById(R.id.tv_note);
		userText = (TextView) findViewById(R.id.tv_user);
		rangeText = (TextView) findViewById(R.id.tv_range);
		endDateText = (TextView) findViewById(R.id.tv_end_date);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		titleTypeText = (TextView) findViewById(R.id.tv_title_type);
		titleText = (TextView) findViewById(R.id.tv_title);
		addDateText = (TextView) findViewById(R.id.tv_add_date);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from either screen are ignored.
		if(Activity.RESULT_OK == resultCode){
			if(166 == requestCode){
				//添加回复
				if(data != null){
					// Text from the reply editor is posted as a new comment.
					submitComment(data.getStringExtra("content"));
				}
			}else if(167 == requestCode){
				//签到二维码扫描
				if(data != null){
					String resultKey = data.getStringExtra("resultKey");
					data.getStringExtra("resultType");
					// This local trainId shadows the field, so the check below compares the
					// scanned id with this.trainId, the notice on screen.
					String trainId = data.getStringExtra("resultId");
					String companyId = data.getStringExtra("CompanyId");
					String info = "";
					// Only scans with this result key and this training's id count as sign-in
					// codes. Any other code shows the wrong-code toast.
					if(TextUtils.equals(resultKey, "Q100040000") && TextUtils.equals(trainId, this.trainId)){
						// The scanned CompanyId value goes to isBeforeNow with a null format. If
						// it is not before now, sign-in runs with the scanned id; otherwise the
						// expired-code message shows.
						if(!DateUtil.isBeforeNow(companyId, (SimpleDateFormat) null)){
							signTraining(trainId);
							return;
						}else{
							info = "二维码已过期！";
						}
					}else{
						info = "请扫描正确的二维码！";
					}
					ToastUtil.show(info);
				}
			}
		}
	}
}
