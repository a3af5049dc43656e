/*
 * Shows one instruction and the chat about it. A header at the top of the list holds the creator,
 * the executor, helpers, CC users, content, pictures, audio, a cloud file, a shared item, the
 * finish time and the rating. Below it is a paged message list, and an input panel sends text,
 * stickers, voice and images. onCreate takes either a whole Instruction or just an id from the
 * intent and renders what it has. loadInstructionDetail then fetches the full detail and, in
 * parallel, reloads page 1 of the messages. Sent messages are appended to chatMessages before any
 * request goes out. AudioPlayCallback walks every bound holder to show play state and, when a
 * voice message finishes, goes on to the next incoming one. Child screens report back through
 * onActivityResult by request code: 123 rating, 124 members, 100/101 images, 102 mentions,
 * 1000/1001 apply-finish.
 */
package com.tormerex.cloud.module.instruction.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.Sticker;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.InstructionChatMessage;
import com.tormerex.cloud.bean.instruction.InstructionMsgType;
import com.tormerex.cloud.bean.instruction.InstructionUser;
import com.tormerex.cloud.bean.instruction.SendTipMedal;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.cache.MedalManager;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.instruction.bean.ApplyFinishParamBean;
import com.tormerex.cloud.module.instruction.submit.FileInstructionTask;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.ExpandableTextLayout;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.InputPanel;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.GifView;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.emoji.StickerItem;
import com.netease.nim.uikit.business.session.emoji.StickerManager;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides being the screen, the activity is the input's TextWatcher (a typed "@" opens the member
 * picker), the click listener for the executor avatar, the content block and the share row, and
 * the InputPanel listener that receives sends, recording checks and the more-function button.
 */
public class InstructionDetailActivity extends BaseActivity implements TextWatcher, OnClickListener, InputPanel.InputListener {

	//协助人
	private View assistLayout;
	//抄送
	private View copyLayout;
	/**
	 * Shows HelpersString, or an "add helper" prompt when there are none; onActivityResult for 124
	 * overwrites it with the picker's "helpString".
	 */
	private TextView assistView;
	private TextView copyView;
	//展开-折叠箭头
	private View arrowView;
	
	/**
	 * Set by renderInstruction. It is true when HelpersString is non-empty, or when it could be
	 * built from the Helpers list.
	 */
	private boolean hasHelpers;
	/**
	 * Same rule as hasHelpers, applied to CCUsersString and the CCUsers list.
	 */
	private boolean hasCCUsers;
	
	// 指令概述
	private UserHeadView fromHeadView;
	private TextView fromNameView;
	private UserHeadView toHeadView;
	private TextView toNameView;
	/**
	 * Its background is picked by updateRatingIcon from RatingStatus. It stays gone while
	 * RatingStatus is 0.
	 */
	private View stateView;// 显示 指令评价 图标
	private TextView endTimeView;
	/**
	 * Visible only while the executor is someone other than the current user and has not looked at
	 * the instruction yet (Executor.IsLook false).
	 */
	private TextView toLookView;

	// 内容
	private View contentLayout;
	/**
	 * Collapsed to two lines by setDefaultLines in initViews. Clicking the content block calls
	 * toggleExpanded on it.
	 */
	private ExpandableTextLayout contentView;// 指令内容
	private ImageGridView imageGridView;
	private AudioView audioView;
	private LinearLayout fileLayout;
    private ImageView fileTypeView;
    private TextView fileNameView;
    private TextView fileSizeView;

	private View shareLayout;
	private TextView shareView;
	/**
	 * Shows chatMessages with two row layouts; the choice is made by the ViewTypeProvider built in
	 * initViews.
	 */
	private BaseListAdapter adapter;


    /**
     * Flipped by each click on the content block. When false, updateContentVisibility shows only
     * the first non-empty section.
     */
    private boolean expanded;
	/**
	 * hasContent, hasImages, hasSounds and hasCloudFiles are set in renderInstruction and read by
	 * updateContentVisibility to choose which sections to show.
	 */
	private boolean hasContent;
	private boolean hasImages;
	private boolean hasSounds;
	private boolean hasCloudFiles;

    //指令详情
	private Instruction instruction;
	/**
	 * Created and passed to setResult in onCreate. Later extras ("read", "stateChanged",
	 * "timeSet") are put into this same Intent object.
	 */
	private Intent resultIntent;

	/**
	 * 1-based number of the next message page to request. A reload resets it to 1, and every
	 * successful load adds one.
	 */
	private int pageIndex = 1;
	/**
	 * Same pattern as the "NowTime" paging value.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * "NowTime" sent with every page, taken when page 1 is requested.
	 */
	private String pageAnchorTime;
	/**
	 * True when the last page came back with 10 or more rows, the page size requested. It shows
	 * the "more" row on the first list item.
	 */
	private boolean hasMoreMessages;
    private ListView listView;
    private EmptyView emptyView;
    private InputPanel inputPanel;

    /**
     * Path returned by the image picker. It is cleared after a voice or image message is queued.
     */
    private String pickedImagePath;

    /**
     * Built on the first click and kept, so a later click re-shows the same dialog and keeps its
     * picker state.
     */
    private AlertDialog timeDialog;
    /**
     * Index chosen in the pick-image dialog: 0 takes a photo (request 101), 1 picks from the album
     * (request 100).
     */
    private int pickChoice = -1;
    /**
     * Collects every holder ever bound. The audio callback walks this set to update the voice rows
     * on screen. Holders whose voiceMessage is null are skipped.
     */
    private Set<ChatItemHolder> holders = new HashSet<>();
    /**
     * Oldest first. Older pages are inserted at index 0, and new or pushed messages are appended
     * at the end.
     */
    private List<InstructionChatMessage> chatMessages = new ArrayList<>();
    /**
     * One callback is shared by every play request, so pendingMessage and playingMessage describe
     * only the latest playback.
     */
    private AudioPlayCallback audioCallback = new AudioPlayCallback();

	/**
	 * Must run after inputPanel.inflateViewStub in onCreate, because the ListView is looked up
	 * inside the inflated input panel layout.
	 */
	protected void initViews() {
        listView = inputPanel.findViewById(R.id.listView);
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.instruction_view_instruction_detail_layout, null);
        // Two row types: ordinary messages and apply-finish/report messages. Each gets its own
        // layout, so rows of one kind are never recycled into the other.
        adapter = new BaseListAdapter<InstructionChatMessage>(mContext, chatMessages, new ViewTypeProvider<InstructionChatMessage>() {
            @Override
            public int getTypeCount() {
                return 2;
            }

            @Override
            public int getTypeAt(int position) {
                // Turns the 0/1 value from getTypeFor into a layout: 1 is the apply-finish layout,
                // anything else is the ordinary message layout.
                if(position == 1){
                    return R.layout.instruction_item_instruction_message_layout_applyfinish;
                }else {
                    return R.layout.instruction_item_instruction_message_layout;
                }
            }

            @Override
            public int getTypeFor(int position, InstructionChatMessage message) {
                // The same test opens bindChatItem. Keeping them equal makes each row hold the
                // holder class its layout was built for.
                if (null != message && ((null != message.msgType && message.msgType == InstructionMsgType.APPLY_FINISH) || message.IsReport)) { // 有某些情况消息变为申请完成特殊类型消息
                    return 1;
                } else {
                    return 0;
                }
            }
        }) {
            @Override
            public void bindData(ViewHolder vh, InstructionChatMessage item, int position) {
                bindChatItem(vh, item, position);
            }
        };
        // The header goes in before setAdapter, which ListView needs on older Android versions.
        // Because of it, message rows start at list position 1.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
		// 设置标题
		getHeadBar().setTitleText("指令详情");
		// "End and evaluate" stays hidden here. updateRatingIcon shows it only to the creator
		// while RatingStatus is 0.
		getHeadBar().setRightText("结束并评价");
		getHeadBar().setRightVisible(false);
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the evaluation screen with request 123. On RESULT_OK, onActivityResult
				// stores the returned rating type and refreshes the icon.
				Intent intent = new Intent(mContext, InstructionEvaluateActivity.class);
				intent.putExtra("id", instruction.Id);
				jumpToActivityForResult(intent, 123);
			}
		});

		shareLayout = headerView.findViewById(R.id.bInfoLayout);
		shareView = (TextView) headerView.findViewById(R.id.bInfoView);

		//协助人
		assistLayout = headerView.findViewById(R.id.ll_assist);
		//抄送
		copyLayout = headerView.findViewById(R.id.ll_copy);
		assistView = (TextView) headerView.findViewById(R.id.assistView);
		copyView = (TextView) headerView.findViewById(R.id.copyView);

		//展开-折叠箭头
		arrowView = headerView.findViewById(R.id.arrowView);


		// 指令概述
		fromHeadView = (UserHeadView) headerView.findViewById(R.id.iv_from);
		// These header views come from headerView. The content views further down are looked up on
		// the activity instead.
		fromNameView = (TextView) headerView.findViewById(R.id.tv_from);
		toHeadView = (UserHeadView) headerView.findViewById(R.id.iv_to);
		toHeadView.setOnClickListener(this);
		toNameView = (TextView) headerView.findViewById(R.id.tv_to);
		stateView = headerView.findViewById(R.id.stateView);
		endTimeView = (TextView) headerView.findViewById(R.id.tv_end_time);
		toLookView = (TextView) headerView.findViewById(R.id.tv_to_look);
		

		contentLayout = findViewById(R.id.ll_content);
		// 指令内容
		contentView = (ExpandableTextLayout) findViewById(R.id.tv_content);
        // The expandable layout is given its inner TextView, which it collapses to the default
        // line count set just below.
        contentView.bindTextView((TextView) findViewById(R.id.innerView));
		imageGridView = (ImageGridView) findViewById(R.id.gv_img);
		audioView = (AudioView) findViewById(R.id.ll_audio);
		fileLayout = (LinearLayout) findViewById(R.id.ll_file);
        fileTypeView = (ImageView) findViewById(R.id.iv_file_type);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);


        // Two lines when collapsed. The expand listener then decides whether the arrow is needed.
        contentView.setDefaultLines(2);

		contentLayout.setOnClickListener(this);
		// Runs only when there is text. renderInstruction itself decides the arrow only when
		// hasContent is false.
		contentView.setOnExpandListener(new ExpandableTextLayout.ExpandListener() {

			@Override
			public void onExpandChanged(Boolean expandedFlag) {
				// Hides the arrow only when the listener passes null and the instruction has no
				// sounds, image files, cloud files or showable share item. Any other case,
				// including a non-null flag, shows it.
				if (expandedFlag == null && instruction != null
                        && (instruction.sounds == null || instruction.sounds.size() == 0)
                        && (instruction.files == null || instruction.files.size() == 0)
                        && (null == instruction.cloudFiles() || instruction.cloudFiles().size() == 0)
                        && (instruction.RelationType == 0 || instruction.RelationType == 2 || TextUtils.isEmpty(instruction.ShareTitle))){
                    arrowView.setVisibility(View.GONE);
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                }
			}
		});
	}

    /**
     * Binds one row. Apply-finish and report messages get an ApplyFinishHolder with report audio,
     * pictures and approve/reject buttons; all others get a ChatItemHolder and are rendered by
     * message type. Both branches pick the in (other user) or out (current user) views from the
     * sender.
     */
    protected void bindChatItem(ViewHolder vh, final InstructionChatMessage chatMessage, int position) {

        // Must match getTypeFor in initViews, or the row's layout would not contain the views this
        // branch looks up.
        if (null != chatMessage && ((null != chatMessage.msgType && chatMessage.msgType == InstructionMsgType.APPLY_FINISH) || chatMessage.IsReport)) {
            //说明是申请完成特殊消息
            ApplyFinishHolder holder = (ApplyFinishHolder) vh.getExtra("holderApplyFinish");
            // The holder is cached on the ViewHolder under "holderApplyFinish", a separate key
            // from ordinary rows' "holder", so the two holder classes never mix.
            if (holder == null) {
                holder = new ApplyFinishHolder();
                vh.putExtra("holderApplyFinish", holder);
            }
            // Cleared on every bind so a recycled holder no longer counts as a voice row for the
            // audio callback. Report audio here plays through AudioView, not the callback.
            holder.voiceMessage = null;
            holders.add(holder);

            // Recomputed on each bind: 0 when UserId equals the logged-in user, 1 otherwise. The
            // choice of in or out views below depends on it.
            chatMessage.type = TextUtils.equals(chatMessage.UserId, App.getInstance().getLoginInfo().Id) ? 0 : 1;
            holder.moreView = (TextView) vh.findView(R.id.chat_more);
            holder.medalView = (ImageView) vh.findView(R.id.chat_medal);
            holder.medalView.setVisibility(View.GONE);
            holder.createDateView = (TextView) vh.findView(R.id.chat_createDate);
            holder.chatOutLayout = vh.findView(R.id.chat_out_layout);
            holder.chatInLayout = vh.findView(R.id.chat_in_layout);
            holder.outContentLayout = vh.findView(R.id.chat_out_content_layout);
            holder.inContentLayout = vh.findView(R.id.chat_in_content_layout);
            // Every view reference is fetched again on each bind, because the same holder may now
            // show the other side's layout.
            if (chatMessage.type == 1) { // 他人消息
                holder.inContentLayout.setVisibility(View.VISIBLE);
                holder.textView = (TextView) vh.findView(R.id.chat_in_text);
                holder.nameView = (TextView) vh.findView(R.id.chat_in_name);
                holder.headView = (UserHeadView) vh.findView(R.id.chat_in_icon);
                holder.imageView = (ImageView) vh.findView(R.id.chat_in_image);
                holder.stickerView = (ImageView) vh.findView(R.id.chat_in_sticker);
                holder.gifStickerView = (GifView) vh.findView(R.id.chat_in_gif_sticker);
                holder.audioLayout = vh.findView(R.id.chat_in_audio_layout);
                holder.audioAnimView = (ImageView) vh.findView(R.id.chat_in_audio_animation);
                holder.audioDurationView = (TextView) vh.findView(R.id.chat_in_audio_duration);
                holder.reportAudioView = (AudioView) vh.findView(R.id.chat_in_audioView);
                holder.reportImageGridView = (ImageGridView) vh.findView(R.id.chat_in_sgv_img);
                holder.loadingView = (ProgressBar) vh.findView(R.id.chat_in_loadingView);
                holder.chatInLayout.setVisibility(View.VISIBLE);
                holder.chatOutLayout.setVisibility(View.GONE);

                holder.reportLayout = (LinearLayout) vh.findView(R.id.ll_reportOperate);
                holder.reportNoButton = (Button) vh.findView(R.id.btn_reportOperate_no);
                holder.reportOkButton = (Button) vh.findView(R.id.btn_reportOperate_ok);
            } else { // 本人消息
                holder.outContentLayout.setVisibility(View.VISIBLE);
                holder.textView = (TextView) vh.findView(R.id.chat_out_text);
                holder.nameView = (TextView) vh.findView(R.id.chat_out_name);
                holder.headView = (UserHeadView) vh.findView(R.id.chat_out_icon);
                holder.imageView = (ImageView) vh.findView(R.id.chat_out_image);
                holder.stickerView = (ImageView) vh.findView(R.id.chat_out_sticker);
                holder.gifStickerView = (GifView) vh.findView(R.id.chat_out_gif_sticker);
                holder.audioLayout = vh.findView(R.id.chat_out_audio_layout);
                holder.audioAnimView = (ImageView) vh.findView(R.id.chat_out_audio_animation);
                holder.audioDurationView = (TextView) vh.findView(R.id.chat_out_audio_duration);
                holder.reportAudioView = (AudioView) vh.findView(R.id.chat_out_audioView);
                holder.reportImageGridView = (ImageGridView) vh.findView(R.id.chat_out_sgv_img);
                holder.loadingView = (ProgressBar) vh.findView(R.id.chat_out_loadingView);
                holder.chatInLayout.setVisibility(View.GONE);
                holder.chatOutLayout.setVisibility(View.VISIBLE);
            }

            // The "more" row appears only on the first message and only while older pages exist. A
            // click loads pageIndex without resetting it, so it fetches the next older page.
            holder.moreView.setVisibility(position == 0 && this.hasMoreMessages ? View.VISIBLE : View.GONE);
            holder.moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMessages(false, false);
                }
            });

            // Renders the report body. Text, audio and pictures come first from the server fields,
            // then from localExtJson when this row was added on this device.
            if (chatMessage.parseMsgType() == InstructionMsgType.APPLY_FINISH || chatMessage.IsReport) {
                LogManager.warn("ABC:申请完成类型");
                holder.medalView.setVisibility(View.GONE);
                holder.audioDurationView.setVisibility(View.GONE);
                // 消息文字 设置
                holder.textView.setVisibility(View.VISIBLE);
                // Shows the raw Message with clickable links; no emoji parsing happens in this
                // branch.
                holder.textView.setText(chatMessage.Message);
                holder.textView.setMovementMethod(LinkMovementMethod.getInstance());

                // 音频 设置
                if (!TextUtils.isEmpty(chatMessage.ReportSound)) {
                    // Server-side report audio is built from FileSize and the ReportSound URL.
                    Sound sound = new Sound(chatMessage.FileSize, chatMessage.ReportSound);
                    if (null != holder.reportAudioView) {
                        holder.audioLayout.setVisibility(View.VISIBLE);
                        holder.reportAudioView.setVisibility(View.VISIBLE);
                        holder.reportAudioView.setAudio(sound.Url, sound.Size);
                    } else {
                        holder.audioLayout.setVisibility(View.GONE);
                        if (null != holder.reportAudioView) holder.reportAudioView.setVisibility(View.GONE);
                    }
                } else {
                    holder.audioLayout.setVisibility(View.GONE);
                    if (null != holder.reportAudioView) holder.reportAudioView.setVisibility(View.GONE);
                }
                // 图片 设置
                if (null != chatMessage.ReportPics && chatMessage.ReportPics.size() > 0) {
                    // Report pictures from the server go to the row's image grid, if that grid
                    // exists in the layout.
                    List<Picture> images = chatMessage.ReportPics;
                    if (null != images && images.size() > 0 && null != holder.reportImageGridView) {
                        holder.reportImageGridView.setVisibility(View.VISIBLE);
                        holder.reportImageGridView.setPictures(images);
                    } else {
                        if (null != holder.reportImageGridView) holder.reportImageGridView.setVisibility(View.GONE);
                    }
                } else {
                    if (null != holder.reportImageGridView) holder.reportImageGridView.setVisibility(View.GONE);
                }

                // 解析 当前消息 localExtJson
                String applyFinishParamBeanStr = chatMessage.localExtJson;
                // localExtJson is set only by addApplyFinishMessage. It holds the
                // ApplyFinishParamBean just submitted, and its voice and pics overwrite what the
                // server fields showed above.
                if (!TextUtils.isEmpty(applyFinishParamBeanStr)) {
                    ApplyFinishParamBean applyFinishParamBean = JsonUtils.toObject(applyFinishParamBeanStr, ApplyFinishParamBean.class);
                    LogManager.warn("ABC:申请完成类型 applyFinishParamBean=" + JsonUtils.toJson(applyFinishParamBean));
                    // 音频
                    Sound sound = applyFinishParamBean.voice;
                    // A null voice in the bean hides the audio views, even when ReportSound had
                    // shown them.
                    if (null != sound) {
                        if (null != holder.reportAudioView) {
                            holder.audioLayout.setVisibility(View.VISIBLE);
                            holder.reportAudioView.setVisibility(View.VISIBLE);
                            holder.reportAudioView.setAudio(sound.Url, sound.Size);
                        } else {
                            holder.audioLayout.setVisibility(View.GONE);
                            if (null != holder.reportAudioView) holder.reportAudioView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.audioLayout.setVisibility(View.GONE);
                        if (null != holder.reportAudioView) holder.reportAudioView.setVisibility(View.GONE);
                    }
                    // 图片
                    List<Picture> images = applyFinishParamBean.pics;
                    // Pictures from the bean replace the server pictures, and an empty list hides
                    // the grid.
                    if (null != images && images.size() > 0 && null != holder.reportImageGridView) {
                        holder.reportImageGridView.setVisibility(View.VISIBLE);
                        holder.reportImageGridView.setPictures(images);
                    } else {
                        if (null != holder.reportImageGridView) holder.reportImageGridView.setVisibility(View.GONE);
                    }
                }

                // Only the instruction's creator sees approve and reject, and only while
                // ApplyStatus is 0, meaning not yet processed. Opened by id, the messages can come
                // before the detail that names the creator.
                if (instruction.Creator != null && TextUtils.equals(instruction.Creator.Id, App.getInstance().getLoginInfo().Id) && chatMessage.ApplyStatus == 0) {
                    // 当前登录用户是 指令创建人 且 申请尚未处理
                    if (null != holder.reportLayout) holder.reportLayout.setVisibility(View.VISIBLE);
                    // Reject opens the comment screen with request 1001 and passes this message's
                    // Id as "key". onActivityResult hands that key and the typed reason to
                    // processApply with isAdopt false.
                    if (null != holder.reportNoButton) {
                        holder.reportNoButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 驳回 填写驳回原因
                                LogManager.warn("ABC:驳回");
                                Intent rejectReasonEditIntent = new Intent(mContext, ApplyFinishCommentActivity.class);
                                rejectReasonEditIntent.putExtra("title", "填写驳回原因");
                                rejectReasonEditIntent.putExtra("desc", "填写驳回原因...");
                                rejectReasonEditIntent.putExtra("instructionId", instruction.Id);
                                rejectReasonEditIntent.putExtra("isShowOperateLayout", "hide");
                                rejectReasonEditIntent.putExtra("key", chatMessage.Id);
                                jumpToActivityForResult(rejectReasonEditIntent, 1001);
                            }
                        });
                    }
                    // Approve needs no reason: it calls processApply at once with isAdopt true and
                    // an empty message.
                    if (null != holder.reportOkButton) {
                        holder.reportOkButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogManager.warn("ABC:通过");
                                processApply(chatMessage.Id, true, "");
                            }
                        });
                    }
                } else {
                    // Covers non-creators, already processed applications, and the time before the
                    // detail with the creator has loaded.
                    if (null != holder.reportLayout) holder.reportLayout.setVisibility(View.GONE);
                }
            }
            // Name, time and avatar are set after the report body, so they apply whether or not
            // the type test above passed.
            holder.nameView.setText(chatMessage.Name);
            holder.createDateView.setText(chatMessage.SendTime);

            // Other people's rows use the sender fields stored in the message. The user's own rows
            // always use the current login info.
            if (chatMessage.type == 1) {
                holder.headView.bindUser(chatMessage.UserId, chatMessage.HeadIco, chatMessage.Name);
            } else {
                holder.headView.bindUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().HeadIco, App.getInstance().getLoginInfo().UserName);
            }
        } else {

            // Ordinary rows cache their holder under "holder". The audio callback can later reach
            // this same holder through the holders set.
            ChatItemHolder holder = (ChatItemHolder) vh.getExtra("holder");
            if (holder == null) {
                holder = new ChatItemHolder();
                vh.putExtra("holder", holder);
            }
            // voiceMessage is set again below only for AUDIO messages, so only those rows react to
            // playback events.
            holder.voiceMessage = null;
            holders.add(holder);

            // Same rule as the apply-finish branch: 0 for the logged-in user's own messages, 1 for
            // everyone else.
            chatMessage.type = TextUtils.equals(chatMessage.UserId, App.getInstance().getLoginInfo().Id) ? 0 : 1;
            holder.moreView = (TextView) vh.findView(R.id.chat_more);
            holder.medalView = (ImageView) vh.findView(R.id.chat_medal);
            holder.createDateView = (TextView) vh.findView(R.id.chat_createDate);
            holder.chatOutLayout = vh.findView(R.id.chat_out_layout);
            holder.chatInLayout = vh.findView(R.id.chat_in_layout);
            holder.outContentLayout = vh.findView(R.id.chat_out_content_layout);
            holder.inContentLayout = vh.findView(R.id.chat_in_content_layout);
            if (chatMessage.type == 1) { // 他人消息
                holder.inContentLayout.setVisibility(View.VISIBLE);
                holder.textView = (TextView) vh.findView(R.id.chat_in_text);
                holder.nameView = (TextView) vh.findView(R.id.chat_in_name);
                holder.headView = (UserHeadView) vh.findView(R.id.chat_in_icon);
                holder.imageView = (ImageView) vh.findView(R.id.chat_in_image);
                holder.stickerView = (ImageView) vh.findView(R.id.chat_in_sticker);
                holder.gifStickerView = (GifView) vh.findView(R.id.chat_in_gif_sticker);
                holder.audioLayout = vh.findView(R.id.chat_in_audio_layout);
                holder.audioAnimView = (ImageView) vh.findView(R.id.chat_in_audio_animation);
                holder.audioDurationView = (TextView) vh.findView(R.id.chat_in_audio_duration);
                holder.loadingView = (ProgressBar) vh.findView(R.id.chat_in_loadingView);
                holder.chatInLayout.setVisibility(View.VISIBLE);
                holder.chatOutLayout.setVisibility(View.GONE);
            } else { // 本人消息
                holder.outContentLayout.setVisibility(View.VISIBLE);
                holder.textView = (TextView) vh.findView(R.id.chat_out_text);
                holder.nameView = (TextView) vh.findView(R.id.chat_out_name);
                holder.headView = (UserHeadView) vh.findView(R.id.chat_out_icon);
                holder.imageView = (ImageView) vh.findView(R.id.chat_out_image);
                holder.stickerView = (ImageView) vh.findView(R.id.chat_out_sticker);
                holder.gifStickerView = (GifView) vh.findView(R.id.chat_out_gif_sticker);
                holder.audioLayout = vh.findView(R.id.chat_out_audio_layout);
                holder.audioAnimView = (ImageView) vh.findView(R.id.chat_out_audio_animation);
                holder.audioDurationView = (TextView) vh.findView(R.id.chat_out_audio_duration);
                holder.loadingView = (ProgressBar) vh.findView(R.id.chat_out_loadingView);
                holder.chatInLayout.setVisibility(View.GONE);
                holder.chatOutLayout.setVisibility(View.VISIBLE);
            }
            // Shown only on the first row while older pages exist. Every row sets a listener, but
            // only the visible one can be clicked.
            holder.moreView.setVisibility(position == 0 && this.hasMoreMessages ? View.VISIBLE : View.GONE);
            holder.moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMessages(false, false);
                }
            });

            // Each branch sets the visibility of every content view itself, because a recycled
            // holder may last have shown a different kind of message.
            InstructionMsgType msgType = chatMessage.parseMsgType();
            if (msgType == InstructionMsgType.STICKER) {
                // 消息文字 设置
                holder.textView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.medalView.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.GONE);

                // Message holds sticker JSON with catalog and chartlet ids. If StickerManager has
                // no matching item, the method returns here, before name, time and avatar are set.
                Sticker sticker = JsonUtils.toObject(chatMessage.Message, Sticker.class);
                StickerItem item = StickerManager.getInstance().getStickerItem(sticker.catalogId, sticker.chartletId);
                if (item == null) {
                    return;
                }

                // GIF stickers play from the asset path "sticker/<category>/<name>". Static ones
                // load through Glide from the sticker URI with no disk cache, and show a failure
                // image on error.
                if (item.isGif()) {
                    holder.gifStickerView.setVisibility(View.VISIBLE);
                    holder.stickerView.setVisibility(View.GONE);
                    holder.gifStickerView.loadAssets("sticker/" + item.getCategory() + "/" + item.getName());
                } else {
                    holder.gifStickerView.setVisibility(View.GONE);
                    holder.stickerView.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions()
                            .error(R.drawable.nim_default_img_failed)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    Glide.with(mContext)
                            .load(StickerManager.getInstance().getStickerUri(item.getCategory(), item.getName()))
                            .apply(options.dontAnimate())
                            .into(holder.stickerView);
                }

                View l = chatMessage.type == 1 ? holder.inContentLayout : holder.outContentLayout;
                // Hides the bubble content layout of the sender's side. The next bind of this
                // holder sets it visible again at the top.
                l.setVisibility(View.GONE);
            } else if (msgType == InstructionMsgType.MEDAL) {
                // 消息文字 设置
                SendTipMedal sendTipMedal = JsonUtils.toObject(chatMessage.Message, SendTipMedal.class);
                // Message holds SendTipMedal JSON: msg is shown as text, and code picks the medal
                // icon and is passed to the animation screen on click.
                holder.textView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.medalView.setVisibility(View.VISIBLE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.gifStickerView.setVisibility(View.GONE);
                holder.stickerView.setVisibility(View.GONE);
                holder.textView.setText(sendTipMedal.msg);
                // 勋章点击事件
                holder.medalView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = AppIntents.createActionIntent("MedalAnimationActivity");
                        i.putExtra("code", sendTipMedal.code);
                        jumpToActivity(i);

                    }
                });
                BitmapUtils.displayResourceImage(MedalManager.getInstance(mContext).getMedal(sendTipMedal.code).res, holder.medalView);
            } else if (msgType == InstructionMsgType.AUDIO) {
                // 音频 设置

                holder.voiceMessage = chatMessage;
                // Only text, image and sticker views are hidden; the audio layout is shown with
                // its duration and animation.
                holder.textView.setVisibility(View.GONE);
                holder.medalView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.gifStickerView.setVisibility(View.GONE);
                holder.stickerView.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.VISIBLE);
                // For voice messages FileSize holds the duration in milliseconds, and integer
                // division gives whole seconds: 4500 shows 4".
                holder.audioDurationView.setText(chatMessage.FileSize / 1000 + "\"");
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioAnimView.getBackground();
                // A row bound while its file is playing keeps animating. Otherwise the animation
                // stops on frame 2, the idle frame used throughout this class.
                if (AudioPlayer.isCurrent(chatMessage.File)) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(2);
                }

                holder.audioLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogManager.debug("onClick " + chatMessage.File);

                        // A tap stops this file if it is the one playing. Otherwise it records the
                        // message as pending, so onStart can pair the path with the message for
                        // auto-play of the next one.
                        if (AudioPlayer.isCurrent(chatMessage.File)) {
                            AudioPlayer.stopIfCurrent(chatMessage.File);
                        } else {
                            audioCallback.setPendingMessage(chatMessage);
                            AudioPlayer.play(chatMessage.File, audioCallback);
                        }
                    }
                });

                holder.audioLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press records the pending message too, then lets AudioPlayer ask
                        // for an audio output before playing.
                        audioCallback.setPendingMessage(chatMessage);
                        AudioPlayer.showOutputChoiceAndPlay(mContext, chatMessage.File, audioCallback);
                        return true;
                    }
                });

            } else if (msgType == InstructionMsgType.IMAGE) {
                // 图片消息设置
                holder.textView.setVisibility(View.GONE);
                holder.medalView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.gifStickerView.setVisibility(View.GONE);
                holder.stickerView.setVisibility(View.GONE);
                if (StringHelper.isUrl(chatMessage.File)) {
                    ImageLoader.getInstance().displayImage(chatMessage.File, holder.imageView, BitmapUtils.coverOptions());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + chatMessage.File, holder.imageView, BitmapUtils.coverOptions());
                }

                // A final copy so the click listener can pass this row's ImageView to the preview
                // transition.
                final ChatItemHolder imageHolder = holder;
                holder.imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openImagePreview(chatMessage.File, imageHolder.imageView);
                    }
                });

            } else if (msgType == InstructionMsgType.TEXT || msgType == InstructionMsgType.UNKNOWN) {
                // 消息文字 设置
                holder.textView.setVisibility(View.VISIBLE);
                // TEXT and UNKNOWN are shown as text. MoonUtil turns emoji codes into image spans
                // aligned to the bottom, and links stay clickable.
                holder.imageView.setVisibility(View.GONE);
                holder.medalView.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.GONE);
                holder.gifStickerView.setVisibility(View.GONE);
                holder.stickerView.setVisibility(View.GONE);
                MoonUtil.identifyFaceExpression(mContext, holder.textView, chatMessage.Message, ImageSpan.ALIGN_BOTTOM);
                holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            holder.nameView.setText(chatMessage.Name);
            holder.createDateView.setText(chatMessage.SendTime);

            if (chatMessage.type == 1) {
                holder.headView.bindUser(chatMessage.UserId, chatMessage.HeadIco, chatMessage.Name);
            } else {
                holder.headView.bindUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().HeadIco, App.getInstance().getLoginInfo().UserName);
            }
        }
    }

    @Override
    public void sendSticker(String category, String name) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return;
        }

        // The file extension is dropped from the sticker name before it is serialized.
        Sticker sticker = new Sticker(category, FileUtil.getFileNameNoEx(name));
        sendTextMessage(instruction.Id, JsonUtils.toJson(sticker), instruction.Creator.Id, "1", null);
        // The sticker is sent as JSON text of type "1" to the creator. It is appended locally,
        // then the list scrolls after a short delay.
        scrollToBottom();
    }


    /**
     * Resets paging so the next load clears chatMessages and takes a new NowTime anchor.
     */
    public void reloadMessages(boolean showDialog, boolean loadfromCache) {
        pageIndex = 1;
        loadMessages(showDialog, loadfromCache);
    }

	@Override
	public boolean sendAudio(File file, long duration) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return false;
        }

		// Duration is in milliseconds, so anything up to one second counts as too short: that file
		// is deleted and nothing is sent.
		if (duration > 1000) {
            sendSoundMessage(instruction.Id, new Sound(duration, file.getAbsolutePath()));
			scrollToBottom();
		} else {
			file.delete();
			ToastUtil.show("录音时间太短，请重新再录");
		}

        // Returns true once an instruction exists, whether or not the recording was long enough to
        // send.
        return true;
	}

    @Override
    public boolean sendText(String text) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return false;
        }
        // Goes to the instruction's creator as type "1". Returning false leaves the caller to keep
        // the input when the instruction is missing.
        sendTextMessage(instruction.Id, text, instruction.Creator.Id, "1", null);
        scrollToBottom();
        return true;
    }

    @Override
    public boolean sendTextWithMentions(String text, List<String> atUserIds) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return false;
        }
        // Same as sendText, with the mentioned user ids added as a JSON array.
        sendTextMessage(instruction.Id, text, instruction.Creator.Id, "1", atUserIds);
        scrollToBottom();
        return true;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    /**
     * Appends the voice row right away, then queues an upload task. Without network nothing is
     * added and only a toast is shown; the caller does the scrolling.
     */
    private void sendSoundMessage(String instructionId, Sound sound) {
        if (SystemUtil.isNetworkAvailable(mContext)) {

            InstructionChatMessage m = new InstructionChatMessage();
            m.Name = App.getInstance().getLoginInfo().UserName;
            m.type = 0;
            m.InstructionId = instructionId;
            m.SendTime = dateFormat.format(new Date());
            m.HeadIco = App.getInstance().getLoginInfo().HeadIco;
            m.File = sound.Url;
            m.FileSize = sound.Size;
            m.UserId = App.getInstance().getLoginInfo().Id;
            chatMessages.add(m);
            adapter.notifyDataSetChanged();

            pickedImagePath = "";

            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("instructionId", instructionId);
            // The Sound is rebuilt with duration and path for the request, in the same (size, url)
            // order the constructor takes elsewhere.
            params.put("sound", JsonUtils.toJson(new Sound(sound.Size, sound.Url)));
            // The same endpoint as text messages, sent through the background task manager, which
            // handles the local file.
            FileInstructionTask messagePushTask = new FileInstructionTask("mInstruction/SendTalkMessageRelase", params);
            BackgroundTaskManager.addTask(messagePushTask);
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }


    /**
     * 添加本地的 申请完成 消息 到消息列表（评论+语音+图片）
     */
    private void addApplyFinishMessage(String instructionId, String comment, Sound sound, ApplyFinishParamBean applyFinishParamBean) {

        // The row is marked APPLY_FINISH so getTypeFor gives it the report layout. localExtJson
        // carries the submitted bean, from which bindChatItem reads voice and pictures.
        InstructionChatMessage m = new InstructionChatMessage();

        m.msgType = InstructionMsgType.APPLY_FINISH;
        m.localExtJson = JsonUtils.toJson(applyFinishParamBean);

        m.Name = App.getInstance().getLoginInfo().UserName;
        m.type = 0;
        m.InstructionId = instructionId;
        m.SendTime = dateFormat.format(new Date());
        m.HeadIco = App.getInstance().getLoginInfo().HeadIco;
        m.UserId = App.getInstance().getLoginInfo().Id;
        // 评论不为空显示 评论
        if (!TextUtils.isEmpty(comment)) {
            // Message stays unset when the comment is empty.
            m.Message = comment;
        }
        // 设置语音
        if (null != sound) {
            m.File = sound.Url;
            m.FileSize = sound.Size;
        }

        // Local only. The server copy shows up on the next page-1 reload, which clears and refills
        // the list.
        chatMessages.add(m);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }


    private void sendTextMessage(String instructionId, String message, String targetUserId, String messageClass, List<String> atids) {

        // Empty text is dropped before a row is added or a request is sent.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        InstructionChatMessage m = new InstructionChatMessage();
        m.Name = App.getInstance().getLoginInfo().UserName;
        m.Message = message;
        m.type = 0;
        m.InstructionId = instructionId;
        m.SendTime = dateFormat.format(new Date());
        m.HeadIco = App.getInstance().getLoginInfo().HeadIco;
        m.UserId = App.getInstance().getLoginInfo().Id;

        // The row is added before the request, and the empty handlers leave it in place whatever
        // the server answers.
        chatMessages.add(m);
        adapter.notifyDataSetChanged();

        RequestParams params = new RequestParams(App.sessionParams);
        params.put("instructionId", instructionId);
        params.put("message", message);
        params.put("targetUserId", targetUserId);
        params.put("type", messageClass);
        // atUserIds goes out only for mention sends, as a JSON array of ids.
        if (null != atids) params.put("atUserIds", JsonUtils.toJson(atids));

        HttpUtil.request(this, "mInstruction/SendTalkMessageRelase", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String json) {
            }

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }
        });
    }

    /**
     * 申请完成 处理（通过、驳回）
     */
    private void processApply(String key, boolean isAdopt, String msg) {
        // key is the apply message's Id, msg is the reject reason (empty for approve), and
        // communicateId is the instruction Id. On success the list reloads from page 1 without a
        // dialog, so the handled row loses its buttons.
        showMyDialog();
        RequestParams applyFinishProcessParams = new RequestParams(App.sessionParams);
        applyFinishProcessParams.put("key", key);
        applyFinishProcessParams.putBoolean("isAdopt", isAdopt); // 是否通过
        applyFinishProcessParams.put("msg", msg); // 驳回原因
        applyFinishProcessParams.put("communicateId", instruction.Id); // 指令id
        LogManager.warn("ABC:参数requestParams=" + JsonUtils.toJson(applyFinishProcessParams));
        HttpUtil.request(mContext, "mInstruction/ProcessApply", applyFinishProcessParams, new HttpResultHandler() {
            @Override
            public void onSuccess(String json) {
                closeMyDialog();
                pageIndex = 1;
                // 重新加载
                loadMessages(false, false);
            }
        });
    }


    /**
     * Copies the instruction into the header views. onCreate calls it with false when a full
     * Instruction came in the intent; the detail response calls it with true, which also refreshes
     * the rating icon and the evaluate button.
     */
    private void renderInstruction(boolean renderRating) {
        if (instruction == null) {
            return;
        }

        // Creator and Executor are checked here, but needEvaluate further down reads both ids
        // directly.
        if (instruction.Creator != null) {
            fromHeadView.bindUser(instruction.Creator.Id, instruction.Creator.HeadIcon, instruction.Creator.Name);
            fromNameView.setText(instruction.Creator.Name);
        }
        if (instruction.Executor != null) {
            toHeadView.bindUser(instruction.Executor.Id, instruction.Executor.HeadIcon, instruction.Executor.Name);
            // The not-looked label is hidden when the current user is the executor or has already
            // looked.
            if (TextUtils.equals(instruction.Executor.Id, App.getInstance().getLoginInfo().Id) || instruction.Executor.IsLook) {
                toLookView.setVisibility(View.GONE);
            } else {
                toLookView.setVisibility(View.VISIBLE);
            }
            toNameView.setText(instruction.Executor.Name);
        }

        LogManager.debug("------------" + JsonUtils.toJson(instruction));
        // 刷新评分图标
        if (renderRating) updateRatingIcon();

        // When the server sends only the Helpers list, joinUserNames builds the text and caches it
        // back into HelpersString, so later renders take the first path.
        hasHelpers = !TextUtils.isEmpty(instruction.HelpersString);
        if(!hasHelpers && instruction.Helpers != null && instruction.Helpers.size() > 0){
            instruction.HelpersString = joinUserNames(instruction.Helpers);
            hasHelpers = true;
        }
        hasCCUsers = !TextUtils.isEmpty(instruction.CCUsersString);
        if(!hasCCUsers && instruction.CCUsers != null && instruction.CCUsers.size() > 0){
            instruction.CCUsersString = joinUserNames(instruction.CCUsers);
            hasCCUsers = true;
        }

        // Creator or executor while unrated sees the helper and CC rows even when empty, as "add"
        // prompts. Others see them only when they have names.
        boolean needEvaluate = instruction.RatingStatus==0 && (TextUtils.equals(instruction.Creator.Id, App.getInstance().getLoginInfo().Id) || TextUtils.equals(instruction.Executor.Id, App.getInstance().getLoginInfo().Id));
        if(needEvaluate || hasHelpers){
            assistLayout.setVisibility(View.VISIBLE);
            // Opens the member screen as type 1 (helpers), or type 2 for CC below, with request
            // 124. The result only replaces the row texts.
            assistLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(instruction == null){
                        ToastUtil.show("获取指令信息失败 无法查看协助人");
                        return;
                    }
                    Intent i = new Intent(mContext, InstructionMemberActivity.class);
                    i.putExtra("type", 1);
                    i.putExtra("instruction", instruction);
                    jumpToActivityForResult(i, 124);
                }
            });

            assistView.setText(hasHelpers ? instruction.HelpersString : "添加协助人");
        } else {
            assistLayout.setVisibility(View.GONE);
        }

        if(needEvaluate || hasCCUsers){
            copyLayout.setVisibility(View.VISIBLE);
            copyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(instruction == null){
                        ToastUtil.show("获取指令信息失败 无法查看抄送人");
                        return;
                    }
                    Intent i = new Intent(mContext, InstructionMemberActivity.class);
                    i.putExtra("type", 2);
                    i.putExtra("instruction", instruction);
                    jumpToActivityForResult(i, 124);
                }
            });

            copyView.setText(hasCCUsers ? instruction.CCUsersString : "添加抄送人");
        } else {
            copyLayout.setVisibility(View.GONE);
        }

        // hasContent drives the text block and whether the expand listener or renderInstruction
        // controls the arrow.
        hasContent = !TextUtils.isEmpty(instruction.Content);
        if (hasContent) {
            contentView.setText(instruction.Content);
        }

        // Counts the non-text sections: images, sound, cloud file and share item. For example, no
        // text with images and a sound gives 2, so the arrow shows; only images gives 1, so it
        // stays hidden.
        int titleNum = 0;
        hasImages = instruction.files != null && !instruction.files.isEmpty();
        if (hasImages) {
            ++titleNum;
            imageGridView.setVisibility(View.VISIBLE);
            imageGridView.setPictures(instruction.files);
        }
        hasSounds = instruction.sounds != null && !instruction.sounds.isEmpty();
        if (hasSounds) {
            ++titleNum;
            // Only the first sound of the list is shown.
            audioView.setAudio(instruction.sounds.get(0).Url, instruction.sounds.get(0).Size);
        }
        hasCloudFiles = instruction.cloudFiles()!=null && !instruction.cloudFiles().isEmpty();
        if(hasCloudFiles){
            ++titleNum;
            // Only the first cloud file is shown, and a click opens its viewer with the
            // INSTRUCTION file type.
            final CloudFile file = instruction.cloudFiles().get(0);
            fileNameView.setText(file.name + "");
            // size is multiplied by 1024 before formatting, so it is taken as kilobytes: 2048
            // becomes 2,097,152 bytes.
            fileSizeView.setText(FileUtils.formatFileSize(file.size * 1024L));
            int icon = FileIcons.getSmallIcon(file.sourcePath + "");
            fileTypeView.setImageResource(icon);
            fileLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
                    intent.putExtra("cloudFile", (Parcelable)file);
                    intent.putExtra("cloudFileType", CloudFileType.INSTRUCTION);
                    jumpToActivity(intent);
                }
            });
        }

        // Share items count only when RelationType is neither 0 nor 2 and a title exists. onClick
        // handles the click by comparing the view with shareLayout.
        if (instruction.RelationType != 0 && instruction.RelationType != 2 && !TextUtils.isEmpty(instruction.ShareTitle)) {
            ++titleNum;
            shareView.setText(instruction.ShareTitle);
            shareLayout.setOnClickListener(this);
        }

        // With text present, the expand listener in initViews sets the arrow instead.
        if (!hasContent) {
            arrowView.setVisibility(titleNum > 1 ? View.VISIBLE : View.GONE);
        }
        updateContentVisibility();
        // Without a finish time the label prompts the executor when Type is 1, and otherwise says
        // the executor sets it. A set time is shown without its seconds.
        endTimeView.setText(TextUtils.isEmpty(instruction.FinishTime) ? (instruction.Type == 1 ? "您是责任人，点击此处选择完成时间！" : "该时间由责任人指定！") : DateUtil.convertDateFormat(instruction.FinishTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

    }

    /**
     * Joins up to three names with commas and appends "等N人" after the third when there are more.
     * [A,B,C,D] gives "A,B,C等4人", [A,B,C] gives "A,B,C", and an empty or null list gives "".
     */
    private String joinUserNames(List<InstructionUser> users){
        StringBuffer buffer = new StringBuffer();
        if(users != null){
            for (int i = 0; i < users.size(); i++) {
                // Names past index 2 are skipped; only the total in the suffix counts them.
                if(i <= 2){
                    buffer.append(users.get(i).Name);
                    if(i < users.size() - 1){
                        // Between the first three names a comma is added. After the third, the
                        // suffix is added only when more names follow.
                        buffer.append(i < 2 ? "," : "等" + users.size() + "人");
                    }
                }
            }
        }
        return buffer.toString();
    }

    /**
     * 刷新评分图标（0 不显示，5 满意，6 一般，7 不满意）
     */
    private void updateRatingIcon() {
        // The "end and evaluate" button shows only for the creator and only while RatingStatus is
        // 0.
        getHeadBar().setRightVisible(TextUtils.equals(App.getInstance().getLoginInfo().Id, instruction.Creator.Id) && instruction.RatingStatus == 0);
        if (instruction.RatingStatus == 0) {
            stateView.setVisibility(View.GONE);
        } else {
            if (instruction.RatingStatus == 5) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setBackgroundResource(R.drawable.instruction_manyi);
            } else if (instruction.RatingStatus == 6) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setBackgroundResource(R.drawable.instruction_yiban);
            } else if (instruction.RatingStatus == 7) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setBackgroundResource(R.drawable.instruction_bumanyi);
            } else {
                // Any other non-zero status shows the view with whatever background it already
                // had.
                stateView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In collapsed mode the sections are tried in order (text, images, audio, share item, cloud
     * file) and only the first present one shows; b records that one is already shown. Expanded
     * mode shows every present section.
     */
    private void updateContentVisibility() {

        boolean b = false;
        if (hasContent) {
            b = true;
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (hasImages) {
            if (expanded) {
                imageGridView.setPictures(instruction.files);
                imageGridView.setVisibility(View.VISIBLE);
                b = true;
            } else {
                if (!b) {
                    // With no text and collapsed, at most three pictures show: five images display
                    // the first three as a sublist.
                    imageGridView.setPictures(instruction.files.size() > 3 ? instruction.files.subList(0, 3) : instruction.files);
                    imageGridView.setVisibility(View.VISIBLE);
                    b = true;
                } else {
                    imageGridView.setVisibility(View.GONE);
                }
            }
        } else {
            imageGridView.setVisibility(View.GONE);
        }

        // Parsed as (!expanded && b) || !hasSounds. Audio hides when there is none, or when
        // collapsed and something earlier already shows. Collapsed with no text and no images,
        // audio is the shown section.
        if (!expanded && b || !hasSounds) {
            audioView.setVisibility(View.GONE);
        } else {
            audioView.setVisibility(View.VISIBLE);
            b = true;
        }

        // The share item shows when expanded, or when collapsed and nothing before it is visible,
        // and only under the same RelationType and title rule as renderInstruction.
        if ((expanded || !b) && instruction.RelationType != 0 && instruction.RelationType != 2 && !TextUtils.isEmpty(instruction.ShareTitle)) {
            shareLayout.setVisibility(View.VISIBLE);
            b = true;
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        // The cloud file follows the same rule as audio. Collapsed, it shows only when no earlier
        // section did.
        if (!expanded && b || !hasCloudFiles) {
            fileLayout.setVisibility(View.GONE);
        } else {
            fileLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadInstructionDetail() {
        // Uses instruction.Id, so onCreate and onNewIntent must set at least an Instruction with
        // an Id before calling.
        putData("instructionId", instruction.Id);


        // 请求指令详情，并渲染指令内容
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("instructionId", instruction.Id);
        // The detail request and the page-1 message reload at the end of this method run at the
        // same time. Either response may come first.
        HttpUtil.request(this, "mInstruction/getInstructionDetail", params, new ObjectResponseHandler(Instruction.class, false, false) {

            @Override
            protected void handStart() {
                // 获取指令详情时，显示dialog
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                // 获取指令详情完成，dialog不再显示
                closeMyDialog();
            }

            @Override
            public void onSuccess(Object data) {
                handleInstruction((Instruction) data);
            }

            public void handleInstruction(final Instruction inst) {
                // The fetched object replaces the stub or the intent copy. Only after that do the
                // rating icon and the apply-finish button have the data they need.
                instruction = inst;
                // The input panel opens only after a successful detail load; onError hides it.
                inputPanel.setVisibility(View.VISIBLE);
                // 渲染指令详情
                emptyView.setVisibility(View.GONE);
                renderInstruction(true);
                // Must follow the assignment above, because it reads HasApplyBtn, Finished and
                // Executor from the fetched instruction.
                updateApplyFinishButton();
                // messages bound before the detail came learn now whether the creator reads them
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorInfo errorInfo, String data) {
                super.onError(errorInfo, data);
                // 加载指令详情失败，显示错误页
                if (errorInfo.isRetryable()) {
                    // Retryable errors offer a retry that calls this method again, so the messages
                    // are reloaded as well. Server errors show their own message, and everything
                    // else shows a generic server error.
                    emptyView.showNetError(true, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadInstructionDetail();
                        }
                    });
                } else if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, errorInfo.getMessage());
                } else {
                    emptyView.showServerError();
                }

                // 隐藏输入框
                inputPanel.setVisibility(View.GONE);

                // The empty view covers the screen on every error path, after its content has been
                // chosen.
                emptyView.setVisibility(View.VISIBLE);
            }
        });

        // Runs whether or not the detail request succeeds; loadMessages needs only instruction.Id.
        reloadMessages(false, false);
    }

    private void scrollToBottom() {
        // Delayed 200 ms so the list has laid out rows that were just added. Integer.MAX_VALUE is
        // passed as the position to reach the last row.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(Integer.MAX_VALUE);
            }
        }, 200);
    }


    private void showPickImageDialog() {
        DialogBuilderFactory.createBuilder(this).setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickChoice = which;
                if (pickChoice == 0) {
                    // Choice 0 opens the camera crop flow with request 101. Its result is sent as
                    // a CAMERA image.
                    MediaProvideActivity.startCropImageFromActivity(mContext, 101, false, false, false, BitmapUtils.defaultFormat);
                } else if (pickChoice == 1) {
                    // Choice 1 opens the album crop flow with request 100. Its result is sent as a
                    // PICK image.
                    MediaProvideActivity.startImageCrop(mContext, 100, false, false, getCustomTheme());
                }

            }
        }).show();
    }


    private void showFinishTimePicker() {
        // 设置完成时间
        final View view = LayoutInflater.from(this).inflate(R.layout.instruction_dialog_instruction_select_finish_time_layout, null);
        // The picker is set up with the current time. Only a later time is accepted when
        // confirming.
        final DayTimePicker picker = (DayTimePicker) view.findViewById(R.id.picker);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        picker.initWithFlag(c, true, null);
        // Both buttons are created with null listeners and replaced after show(). This way the
        // positive button can keep the dialog open when the chosen time is not valid.
        timeDialog = DialogBuilderFactory.createBuilder(this).setTitle("指令结束时间").setView(view).setPositiveButton("确定", null).setNegativeButton("取消", null).show();


        // 设置时间
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = picker.getCalendar();
                // Rejects any time that is not after the moment of the click, and leaves the
                // dialog open with a toast.
                if (c.after(Calendar.getInstance())) {
                    String Date_time = DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM-dd HH:mm");
                    LogManager.debug("Date_time-----" + Date_time);
                    endTimeView.setText(Date_time);
                    // The label text ("yyyy-MM-dd HH:mm") is what gets sent to the server as the
                    // date.
                    setFinishTime(instruction, endTimeView.getText().toString());

                    timeDialog.dismiss();
                } else {
                    ToastUtil.show("请选择当前时间之后的时间");
                }
            }
        });

        timeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
    }

    /**
     * 设置完成 时间
     */
    private void setFinishTime(final Instruction instruction, final String finishTime) {
        // On success FinishTime becomes non-empty, so the end-time click no longer opens the
        // picker. The caller also gets "timeSet" in the result.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("instructionId", instruction.Id);
        params.put("date", finishTime);

        HttpUtil.request(this, "mInstruction/SetTimeInstruction", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String json) {
                // A chat message is also sent through sendText, and the server response is shown
                // as a toast.
                resultIntent.putExtra("timeSet", finishTime); // 设置时间成功
                instruction.FinishTime = finishTime; // 设置完成时间
                sendText("已经设置完成时间了");
                ToastUtil.show(json);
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

    private void handleApplyFinishResult(Intent data) {
        // The comment screen returns an ApplyFinishParamBean. Its report text and voice fill the
        // local row, and the whole bean goes into localExtJson.
        ApplyFinishParamBean applyFinishParamBean = (ApplyFinishParamBean) data.getSerializableExtra("result");
        LogManager.warn("ABC：结果：" + JsonUtils.toJson(applyFinishParamBean));
        // 添加视图进入
        addApplyFinishMessage(instruction.Id, applyFinishParamBean.report, applyFinishParamBean.voice, applyFinishParamBean);
        // Hides the apply button right away, without waiting for a new detail load.
        getHeadBar().setRight2Visible(false); // 设置申请完成 隐藏
    }

    /**
     * Per-row view references for ordinary messages. They are refilled on every bind from the in
     * or out views that match the sender.
     */
    private class ChatItemHolder {

        TextView textView;
        TextView moreView;
        TextView nameView;
        TextView createDateView;
        UserHeadView headView;
        ImageView imageView;
        View chatInLayout;
        View chatOutLayout;
        View inContentLayout;
        View outContentLayout;
        ImageView medalView;

        ImageView stickerView;
        GifView gifStickerView;
        View audioLayout;
        TextView audioDurationView;
        ImageView audioAnimView;
        ProgressBar loadingView;
        /**
         * Non-null only while the row shows an AUDIO message. The audio callback updates only
         * those rows.
         */
        InstructionChatMessage voiceMessage;
    }

    /**
     * 申请完成 特殊 聊天消息 viewholder
     */
    private class ApplyFinishHolder extends ChatItemHolder {

        /**
         * 申请完成 报告中的音频
         */
        AudioView reportAudioView;

        /**
         * 申请完成 报告中的 图片集合
         */
        ImageGridView reportImageGridView;

        /**
         * Holds the approve and reject buttons. It shows only to the creator while ApplyStatus is
         * 0.
         */
        LinearLayout reportLayout;

        Button reportNoButton;
        Button reportOkButton;

    }

    /**
     * Keeps playback feedback in step with the visible rows. pendingMessage is recorded before
     * each play call, and onStart turns it into playingMessage so a finished clip can find its
     * neighbour in the list.
     */
    public class AudioPlayCallback implements AudioPlayer.PlayListener {
        private InstructionChatMessage playingMessage;
        private InstructionChatMessage pendingMessage;

        /**
         * Puts every voice row back to idle: spinner off, full duration shown, animation stopped
         * on frame 2. Only onComplete passes playNext, to continue with the following voice
         * message.
         */
        private void handlePlayEnd(String path, boolean playNext) {
            boolean find = false;
            for (ChatItemHolder h : holders) {
                if (h.voiceMessage != null) {
                    h.loadingView.setVisibility(View.GONE);
                    h.audioAnimView.setVisibility(View.VISIBLE);
                    h.audioDurationView.setText(h.voiceMessage.FileSize / 1000 + "\"");

                    AnimationDrawable animationDrawable = (AnimationDrawable) h.audioAnimView.getBackground();
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(2);

                    // If the finished file is on screen, its row's message is the starting point
                    // for the next voice.
                    if (playNext && h.voiceMessage.File.equals(path)) {
                        playNextVoice(h.voiceMessage);
                        find = true;
                    }
                }
            }
            // When no visible row matched, for example because the row scrolled away and its
            // holder was reused, the message recorded at onStart is used.
            if (playNext && !find) {// 语音不在当前列表中
                playNextVoice(playingMessage);
            }
        }

        /**
         * Must be called before AudioPlayer.play, because onStart copies this value.
         */
        public void setPendingMessage(InstructionChatMessage voiceMessage) {
            pendingMessage = voiceMessage;
        }

        /**
         * Shows the spinner on the row whose file is being prepared and the idle icon on every
         * other voice row.
         */
        @Override
        public void onPrepare(String path) {
            for (ChatItemHolder h : holders) {
                if (h.voiceMessage != null) {
                    if (h.voiceMessage.File.equals(path)) {
                        h.loadingView.setVisibility(View.VISIBLE);
                        h.audioAnimView.setVisibility(View.GONE);
                    } else {
                        h.loadingView.setVisibility(View.GONE);
                        h.audioAnimView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onStart(String path) {
            // Turns the pending message into the playing one, so handlePlayEnd can still continue
            // when the row is off screen.
            playingMessage = pendingMessage;
            for (ChatItemHolder h : holders) {
                if (h.voiceMessage != null) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) h.audioAnimView.getBackground();

                    h.loadingView.setVisibility(View.GONE);
                    h.audioAnimView.setVisibility(View.VISIBLE);

                    // Only the matching row animates; every other voice row is set back to the
                    // idle frame.
                    if (h.voiceMessage.File.equals(path)) {
                        animationDrawable.start();
                    } else {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(2);
                    }
                }
            }
        }

        @Override
        public void onProgress(String path, long current, long total) {
            for (ChatItemHolder h : holders) {
                if (h.voiceMessage != null) {
                    h.loadingView.setVisibility(View.GONE);
                    h.audioAnimView.setVisibility(View.VISIBLE);

                    // The playing row counts elapsed seconds, e.g. current 2300 shows 2". The
                    // others show their full length.
                    if (h.voiceMessage.File.equals(path)) {
                        h.audioDurationView.setText(current / 1000 + "\"");
                    } else {
                        h.audioDurationView.setText(h.voiceMessage.FileSize / 1000 + "\"");
                    }
                }
            }
        }

        @Override
        public void onStop(String path) {
            // A manual stop resets the rows without continuing to the next voice.
            handlePlayEnd(path, false);
        }

        @Override
        public void onError(String oldPath) {
            ToastUtil.show("语音播放失败");
            // A failed play is shown as a toast, and the rows are reset without continuing.
            handlePlayEnd(oldPath, false);
        }

        @Override
        public void onComplete(String path) {
            // Only a natural end continues to the next voice message.
            handlePlayEnd(path, true);
        }
    }


    /**
     * Runs on the next loop pass through post. It looks at the message right after the given one:
     * an incoming ".aac" plays, an own ".aac" is skipped by recursing from it, and anything else
     * ends the chain. For [A in, B own, C in] with all audio, A ending skips B and plays C.
     */
    private void playNextVoice(final InstructionChatMessage voiceMessage) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // indexOf uses equals on InstructionChatMessage. If the message is no longer in
                // the list, the result is -1 and nothing plays.
                int position = chatMessages.indexOf(voiceMessage);
                if (position >= 0 && chatMessages.size() > (position + 1)) {
                    InstructionChatMessage chatMessage = chatMessages.get(position + 1);
                    // Voice files are recognised only by the ".aac" ending. The same test keeps
                    // them out of the image preview.
                    if (!TextUtils.isEmpty(chatMessage.File) && chatMessage.File.endsWith(".aac")) {

                        if (chatMessage.type == 1) {//语音，播放
                            audioCallback.setPendingMessage(chatMessage);
                            AudioPlayer.play(chatMessage.File, audioCallback);
                        } else {//继续找
                            playNextVoice(chatMessage);
                        }
                    }
                }
            }
        };
        // Posting rather than playing inline lets the completion callback finish before the next
        // play starts.
        post(r);
    }

    /**
     * Gathers every message with a non-".aac" file into a gallery and opens it at the tapped one.
     * For files [x.jpg, v.aac, y.jpg], tapping y gives urls [x, y] and position 1.
     */
    private void openImagePreview(String uri, ImageView imageView) {

        ArrayList<String> imageUrls = new ArrayList<>();
        int current = 0;
        for (InstructionChatMessage chatMessage : chatMessages) {
            if (!TextUtils.isEmpty(chatMessage.File) && !chatMessage.File.endsWith(".aac")) {
                String url = StringHelper.isUrl(chatMessage.File) ? chatMessage.File : "file://" + chatMessage.File;
                imageUrls.add(url);

                if (chatMessage.File.equals(uri)) {
                    // If the same file appears more than once, the last match decides the start
                    // position; if none matches, it starts at 0.
                    current = imageUrls.size() - 1;
                }
            }
        }

        Intent intent = new Intent(this, ImageScaleShowActivity.class);
        intent.putExtra("position", current);
        intent.putExtra("imageUrls", imageUrls);
        intent.putExtra("imageLocation", new ImageLocation(imageView));
        jumpToActivity(intent);
    }
    /**
     * Same flow as sendSoundMessage: the row is added and the list scrolls at once, then the image
     * upload is queued. Without network only a toast is shown.
     */
    private void sendImageMessage(String instructionId, SelectImage image) {
        if (SystemUtil.isNetworkAvailable(mContext)) {

            InstructionChatMessage m = new InstructionChatMessage();
            m.Name = App.getInstance().getLoginInfo().UserName;
            m.type = 0;
            m.InstructionId = instructionId;
            m.SendTime = dateFormat.format(new Date());
            m.HeadIco = App.getInstance().getLoginInfo().HeadIco;
            m.File = image.path;
            m.UserId = App.getInstance().getLoginInfo().Id;
            chatMessages.add(m);
            adapter.notifyDataSetChanged();
            scrollToBottom();

            pickedImagePath = "";

            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("instructionId", instructionId);
            params.put("image", JsonUtils.toJson(image));
            FileInstructionTask messagePushTask = new FileInstructionTask("mInstruction/SendTalkMessageRelase", params);
            BackgroundTaskManager.addTask(messagePushTask);
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }

    /**
     * Loads one page of 10 messages. Page 1 replaces the list; later pages are older ones inserted
     * at the top. The loading flag decides only whether a dialog shows when the request starts.
     */
    public void loadMessages(final boolean loading, boolean useCache) {
        LogManager.debug("loadData ");

        RequestParams params = new RequestParams(App.sessionParams);
        params.put("instructionId", instruction.Id);
        params.put("page", "" + pageIndex);
        params.put("rows", "10");
        // Paging is anchored on TimeManager's best time, taken when page 1 is requested and kept
        // for later pages. It uses the "yyyy-MM-dd HH:mm:ss" pattern of the dateFormat field.
        if (pageIndex == 1) {
            // pageAnchorTime keeps this value for every later page until the next reset to page 1.
            pageAnchorTime = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss");
        }
        params.put("NowTime", pageAnchorTime);

        HttpUtil.request(mContext, "mInstruction/ViewInstructionDetail", params, new ListResponseHandler<InstructionChatMessage>(InstructionChatMessage.class, useCache) {

            @Override
            protected void handStart() {
                if (loading)
                    showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(List<InstructionChatMessage> data) {
                // Page 1 clears the list before merging, so local rows not yet on the server
                // disappear on a reload.
                if (pageIndex == 1) {
                    chatMessages.clear();
                }
                // Based on the raw page size before duplicates are removed. A full page of 10
                // always offers "more", even if the next page turns out empty.
                hasMoreMessages = data.size() >= 10;
                // Drops rows already in the list, by equals, so overlapping pages and pushed
                // messages appear once.
                data.removeAll(chatMessages);

                int size = data.size();
                if (size > 0) {
                    // Reverses the page in place before adding it at the top. For [c,b,a]: i=1
                    // moves b to the front, giving [b,c,a]; i=2 moves a to the front, giving
                    // [a,b,c].
                    for (int i = 1; i < size; i++) {
                        data.add(0, data.remove(i));
                    }
                    chatMessages.addAll(0, data);
                }

                // Advances even when nothing new came back. The "more" row then asks for the page
                // after that.
                pageIndex++;

                adapter.notifyDataSetChanged();

                // After at least one older page, an empty result (after duplicates are removed)
                // shows a "no more messages" toast. An empty first page stays quiet.
                if (pageIndex > 2 && data.size() == 0) {
                    ToastUtil.show("没有更多消息了");
                }
            }
        });
    }

    @Override
    public boolean canStartRecord() {
        // Returns the permission check result, so recording starts only when the permission is
        // already held. After a grant the user is told to start recording again.
        return requestPermission(200, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new PermissionHandler() {

            @Override
            protected void onRequestDenied(List<String> denied, int requestCode) {
                ToastUtil.show("没有授予录音权限 无法发送语音消息");
            }

            @Override
            protected void onRequestSuccess(int requestCode) {
                super.onRequestSuccess(requestCode);
                ToastUtil.show("已获取录音权限 请重新开始录音");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The more-function button opens only the image choice, and only once an instruction exists.
     */
    @Override
    public void onMoreFunctionClick() {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return;
        }
        showPickImageDialog();
    }

    /**
     * 设置头部 申请完成 按钮 逻辑
     */
    private void updateApplyFinishButton() {
        if (null != instruction) {
            // 且 当前登录用户 是 该指令 的 负责人
            LogManager.warn("处理 申请完成 按钮");
            // The "apply finish" button shows only when the server allows it (HasApplyBtn), the
            // instruction is unfinished, and the current user is the executor. It opens the
            // comment screen with request 1000.
            if (instruction.HasApplyBtn && instruction.Finished == 0 && TextUtils.equals(App.getInstance().getLoginInfo().Id, instruction.Executor.Id)) {
                getHeadBar().setRight2Text("申请完成");
                getHeadBar().setRight2Visible(true);
                getHeadBar().setRight2Listener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转申请完成界面 传入当前 指令id
                        Intent applyFinishIntent = new Intent(mContext, ApplyFinishCommentActivity.class);
                        applyFinishIntent.putExtra("instructionId", instruction.Id);
                        jumpToActivityForResult(applyFinishIntent, 1000);
                    }
                });
            } else {
                LogManager.warn("处理 申请完成 按钮 隐藏");
                getHeadBar().setRight2Visible(false);
            }
        }
    }

    @Override
    public void onInputShown() {
        scrollToBottom();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Push notifications arrive as cmd 1 with the message JSON under "messageString". Messages for
     * other instructions are ignored.
     */
    @Override
    public void notifySometingChanged(int cmd, Bundle data) {
        super.notifySometingChanged(cmd, data);
        if (cmd == 1) { // 校验是否收到 本指令发送的 新消息

            if (data != null && data.containsKey("messageString")) {
                InstructionChatMessage chatMessage = JsonUtils.toObject(data.getString("messageString"), InstructionChatMessage.class);
                if (null != chatMessage) {
                    LogManager.debug("addChatMessage    " + chatMessage.InstructionId + "------------" + instruction.Id);
                    if (!TextUtils.equals(chatMessage.InstructionId, instruction.Id)) return; // 不是本指令的相关消息
                    // Pushed messages are always drawn as incoming; bindChatItem then recomputes
                    // type from UserId.
                    chatMessage.type = 1;
                    // Skips a message already in the list, by equals, so a push and a page load do
                    // not add the same row twice.
                    if (!chatMessages.contains(chatMessage)) {
                        chatMessages.add(chatMessage);
                        adapter.notifyDataSetChanged();
                        // Because the header takes position 0, position size is the last message
                        // row.
                        listView.setSelection(chatMessages.size());
                    }
                }
            }

        }
    }

    /**
     * Only RESULT_OK results are handled. Each request code maps to one child screen opened from
     * this activity, and super is always called at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {// 操作成功
            if (requestCode == 123) {//评分改变
                // A missing "type" counts as 6. The caller learns through "stateChanged" that the
                // rating changed.
                instruction.RatingStatus = data.getIntExtra("type", 6);
                resultIntent.putExtra("stateChanged", true);
                updateRatingIcon();
            }else if(requestCode == 124) {//更换了协助人或抄送人
                // Only the row texts are replaced; the instruction's helper and CC fields stay as
                // loaded.
                assistView.setText(data.getStringExtra("helpString"));
                copyView.setText(data.getStringExtra("copyString"));
            } else if (requestCode == 100) {
                // 100 comes from the album and 101 from the camera. A missing path shows a toast
                // instead of sending.
                pickedImagePath = data.getStringExtra("path");
                if (pickedImagePath == null) {
                    ToastUtil.show("获取图片失败");
                } else {
                    sendImageMessage(instruction.Id, new SelectImage(pickedImagePath, SelectImage.Type.PICK));
                }

            } else if (requestCode == 101) {
                pickedImagePath = data.getStringExtra("path");
                if (pickedImagePath == null) {
                    ToastUtil.show("获取图片失败");
                } else {
                    sendImageMessage(instruction.Id, new SelectImage(pickedImagePath, SelectImage.Type.CAMERA));
                }
            } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("all", false)) {
                    // "all" is the id used for mentioning everyone, labelled "全体成员".
                    inputPanel.insertAtMention("all", "全体成员" + NimUIKit.getAtBlank(mContext));
                } else {
                    InstructionUser user = (InstructionUser) data.getSerializableExtra("user");
                    inputPanel.insertAtMention(user.Id, user.Name + NimUIKit.getAtBlank(mContext));
                }
            } else if (requestCode == 1000) { // 申请完成返回
                // Request 1000: the executor submitted an application, which is added as a local
                // row.
                handleApplyFinishResult(data);
            } else if (requestCode == 1001) { // 处理申请完成（驳回，含有驳回原因，故而单独处理）
                // Request 1001: the creator rejected. "key" is the message Id sent with the reject
                // click, and "content" is the reason.
                String message = data.getStringExtra("content");
                processApply(data.getStringExtra("key"), false, message);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the emoticon picker if it is open. Only when nothing was
        // collapsed does the activity handle back.
        boolean processed = inputPanel.collapseEmoticonPicker(true);
        if (!processed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        //设置完成时间
        if (v.getId() == R.id.tv_end_time) {
            // Only the executor can set the finish time, and only while none is set yet.
            if (TextUtils.equals(instruction.Executor.Id, App.getInstance().getLoginInfo().Id) && TextUtils.isEmpty(instruction.FinishTime)) {
                // The dialog is built once; later clicks show it again.
                if (timeDialog == null) {
                    showFinishTimePicker();
                } else {
                    timeDialog.show();
                }
            }
        } else if (v.getId() == R.id.iv_to) { // 打开被指派人信息
            if (instruction != null) {
                // Type 2 instructions give a menu about the executor; any other type opens the
                // executor's profile directly.
                if(instruction.Type==2){
                    // When the executor has already looked, the SMS reminder is left out, so
                    // indices 0 to 2 are phone, medal and profile. The other menu puts SMS at 0
                    // and shifts the rest by one.
                    if(instruction.Executor.IsLook){
                        DialogBuilderFactory.createBuilder(this).setItems(new String[]{"电话提醒", "颁发勋章", "查看个人资料"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if (!TextUtils.isEmpty(instruction.Executor.TelNum)) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + instruction.Executor.TelNum));
                                            startActivity(intent);
                                        } else {
                                            ToastUtil.show("暂无联系方式");
                                        }
                                        break;
                                    case 1:
                                        Intent i = AppIntents.createActionIntent("AddHonorActivity");
                                        i.putExtra("targetUserId", instruction.Executor.Id);
                                        i.putExtra("targetUserName", instruction.Executor.Name);
                                        i.putExtra("source", "指令");
                                        jumpToActivity(i);
                                        break;
                                    case 2:
                                        UserProfileLauncher.openUserInfo(InstructionDetailActivity.this, instruction.Executor.Id);
                                        break;
                                }
                            }
                        }).show();
                    }else {
                        DialogBuilderFactory.createBuilder(this).setItems(new String[]{"短信提醒", "电话提醒", "颁发勋章", "查看个人资料"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        List<String> UserIds = new ArrayList<String>();
                                        UserIds.add(instruction.Executor.Id);
                                        String targetUserIds = JsonUtils.toJson(UserIds);
                                        RequestParams params = new RequestParams(App.sessionParams);
                                        // The SMS reminder request carries Type "1", the
                                        // instruction as BusinessId, and a JSON array holding only
                                        // the executor's id.
                                        params.put("Type", "1");
                                        params.put("BusinessId", instruction.Id);
                                        params.put("TargetUserIds", targetUserIds);
                                        HttpUtil.request(InstructionDetailActivity.this, "mCommon/sendShortMessage", params, new HttpResultHandler() {
                                            @Override
                                            public void onSuccess(String json) {
                                                ToastUtil.show("发送成功");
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
                                        break;
                                    case 1:
                                        if (!TextUtils.isEmpty(instruction.Executor.TelNum)) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + instruction.Executor.TelNum));
                                            startActivity(intent);
                                        } else {
                                            ToastUtil.show("暂无联系方式");
                                        }
                                        break;
                                    case 2:
                                        Intent i = AppIntents.createActionIntent("AddHonorActivity");
                                        i.putExtra("targetUserId", instruction.Executor.Id);
                                        i.putExtra("targetUserName", instruction.Executor.Name);
                                        i.putExtra("source", "指令");
                                        jumpToActivity(i);
                                        break;
                                    case 3:
                                        UserProfileLauncher.openUserInfo(InstructionDetailActivity.this, instruction.Executor.Id);
                                        break;
                                }
                            }
                        }).show();
                    }
                }else {
                    // Other instruction types just open the executor's profile.
                    UserProfileLauncher.openUserInfo(this, instruction.Executor.Id);
                }
            }
        } else if (v.getId() == R.id.ll_content) {
            // Each click flips collapsed and expanded for the whole content block. The arrow's
            // selected state follows.
            expanded = !expanded;
            arrowView.setSelected(expanded);

            updateContentVisibility();
            // The text expands or collapses after the other sections have been shown or hidden.
            contentView.toggleExpanded();
        } else if (v == shareLayout) {
            Intent intent = AppIntents.createActionIntent("OpinionDetailActivity");
            // Opens the related item by RelationId.
            intent.putExtra("id", instruction.RelationId);
            jumpToActivity(intent);
        }
    }

    /**
     * Setup order matters: the result intent is set first, the input panel stub is inflated before
     * initViews looks up the list inside it, then the instruction is read from the intent and
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_activity_instruction_detail_layout);
        resultIntent = new Intent();
        // The result is OK from the start, so the caller gets it even when the user only looks and
        // leaves.
        setResult(Activity.RESULT_OK, resultIntent);

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        inputPanel = (InputPanel) findViewById(R.id.inputPanel);
        // The message list layout lives in this stub, so initViews can find the ListView only
        // after this call.
        inputPanel.inflateViewStub(R.layout.instruction_activity_instruction_message_layout);
        inputPanel.setHint("汇报进展、提问、讨论...");
        inputPanel.setInputListener(this);
        inputPanel.addTextWatcher(this);
        // Restores the draft stored under key 1005; onPause saves under the same key.
        inputPanel.setInput(InputCache.getInput(1005));
        inputPanel.setMaxLength(200);

        // 初始化view
        initViews();

        // 获取指令信息
        Intent intent = getIntent();
        if (intent != null) {
            // A full Instruction extra is drawn at once without the rating, which waits for the
            // detail. Otherwise an "id" extra, or a RedDot item id, gives a stub with only Id.
            // With none of them the screen closes.
            Instruction inst = (Instruction) intent.getSerializableExtra("instruction");

            LogManager.debug("data------------1 " + inst);

            if (inst != null) {
                instruction = inst;
                // 渲染详情
                renderInstruction(false);
            } else {
                String instructionId = intent.getStringExtra("id");
                RedDot reddot = (RedDot) intent.getSerializableExtra("serializable");
                LogManager.debug("data------------2 " + instructionId);
                LogManager.debug("data------------3 " + reddot);

                if (!TextUtils.isEmpty(instructionId)) {
                    instruction = new Instruction();
                    instruction.Id = instructionId;
                } else if (reddot != null && !TextUtils.isEmpty(reddot.getItemId())) {
                    instruction = new Instruction();
                    instruction.Id = reddot.getItemId();
                } else {
                    // Without any id nothing can be loaded, so a toast is shown and the activity
                    // is destroyed before any request.
                    ToastUtil.show("获取指令信息失败");
                    destroyCurrentActivity();
                    return;
                }
            }

            LogManager.debug("data------------4 " + inst);

            if (inst != null) {
                instruction = inst;
            }
        }

        //判断列表是否已读
        if (RedDotDBHelper.getInstance().readItem("P100010000", instruction.Id)) {
            // A true result from readItem is reported to the caller as "read".
            resultIntent.putExtra("read", true);
        }

        // Loads the full detail and page 1 of the messages, whichever way the instruction was
        // given.
        loadInstructionDetail();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent replaces the instruction from its "serializable" extra, an Instruction
            // or a RedDot naming one, and the screen reloads only when one is found.
            Object extra = intent.getSerializableExtra("serializable");
            Instruction inst = null;
            if (extra instanceof Instruction) {
                inst = (Instruction) extra;
            } else if (extra instanceof RedDot && !TextUtils.isEmpty(((RedDot) extra).getItemId())) {
                inst = new Instruction();
                inst.Id = ((RedDot) extra).getItemId();
            }
            LogManager.debug("key == 2-----instruction------------instruction--------" + inst);
            // loadInstructionDetail reloads both the detail and the messages from page 1 for the
            // new instruction.
            if (inst != null) {
                instruction = inst;
                loadInstructionDetail();
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the unsent draft under the same key onCreate reads it from.
        InputCache.putInput(1005, inputPanel.getInput());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (instruction != null) {
            // Clears notifications keyed by this instruction's id each time the screen comes to
            // the front.
            NotificationHelper.cancelByKey(instruction.Id);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the activity is no longer visible.
        AudioPlayer.stop();
    }


    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only insertions count (count > 0). The text up to the end of the inserted part is
        // checked, so typing "@" anywhere opens the picker.
        if (count > 0) {
            CharSequence newInputStr = charSequence.subSequence(0, start + count);
            if (newInputStr.toString().endsWith("@")) {
                if (instruction == null) {
                    ToastUtil.show("获取指令信息失败 无法@人");
                    return;
                }
                // Opens the member list in choose mode without the current user, with request 102.
                // onActivityResult then inserts the chosen mention.
                Intent intent = new Intent(mContext, InstructionMemberActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("hideMe", true);
                intent.putExtra("chooseMode", true);
                intent.putExtra("instruction", instruction);
                jumpToActivityForResult(intent, 102);
            }
        }
    }


}
