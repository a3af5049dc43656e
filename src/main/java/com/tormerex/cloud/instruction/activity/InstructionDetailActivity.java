/*
 * Shows one instruction with its participants, content, attachments and rating state in a list
 * header, and below it a paged chat thread where the user sends text, @ mentions, stickers, voice
 * and images. onCreate builds an InputBar-wrapped layout and takes an Instruction, an id or a
 * RedDot item id from the intent; loadInstructionDetail then fetches the full instruction and page
 * 1 of messages, and bindInstruction and updateContentVisibility redraw the header from the
 * instruction field. Chat rows flow from chatMessages through CommonAdapter into bindChatItem,
 * which caches views in a MessageHolder per row and registers it in holders so AudioCallback can
 * update bound voice rows during playback. Child screens report back through onActivityResult by
 * request code. Changes the caller should see are added to resultIntent, which is registered with
 * setResult before anything else runs.
 */
package com.tormerex.cloud.instruction.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.g_2;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.cache.MedalCache;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.bean.Instruction;
import com.tormerex.cloud.bean.InstructionChatMessage;
import com.tormerex.cloud.bean.InstructionMsgType;
import com.tormerex.cloud.bean.InstructionUser;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.SendTipMedal;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.Sticker;
import com.tormerex.cloud.manager.RedDotManager;
import com.tormerex.cloud.instruction.R;
import com.tormerex.cloud.instruction.task.InstructionFileTask;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.task.manager.RequestManager;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.FileIconUtil;
import com.tormerex.cloud.util.FileSizeFormatter;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.ImageOptions;
import com.tormerex.cloud.util.IntentFactory;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.util.PermissionUtils;
import com.tormerex.cloud.util.ProfileNavigator;
import com.tormerex.cloud.util.StringUtils;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.DayTimePicker;
import com.tormerex.cloud.view.ExpandableTextLayout;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.InputBar;
import com.tormerex.cloud.view.UserHeadView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.session.emoji.GifView;
import com.netease.nim.uikit.session.emoji.StickerItem;
import com.netease.nim.uikit.session.emoji.StickerManager;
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
 * 指令详情
 */

public class InstructionDetailActivity extends BaseActivity implements InputBar.InputBarListener, TextWatcher, View.OnClickListener {

    /**
     * Root view of the screen. The activity layout is placed inside it, so views such as the list
     * are looked up through it, and it delivers send, record, sticker and picker events to this
     * activity.
     */
    private InputBar inputBar;
    /**
     * Shows the header inflated in initViews at position 0, followed by chatMessages, so message
     * index i sits at list position i + 1.
     */
    private ListView listView;
    private View assistLayout; // 协助人
    private View copyLayout; // 抄送人
    private TextView assistView; // 协助人名字
    private TextView copyView; // 抄送人名字
    private View arrowView; // 展开收起箭头
    // 创建/接收
    private UserHeadView fromHeadView;
    private TextView fromNameView;
    // 负责人
    private UserHeadView toHeadView;
    private TextView toNameView;
    // 指令状态/结束时间
    private View stateView;
    private TextView endTimeView;
    private TextView toLookView;
    // 文件附件
    private View contentLayout; // 内容布局
    private ExpandableTextLayout contentTextView; // 指令内容
    private ImageGridView imageGridView; // 图片附件
    private AudioView audioView; // 音频附件
    private LinearLayout fileLayout; // 本地/云盘文件附件
    private ImageView fileTypeView;
    private TextView fileNameView;
    private TextView fileSizeView;

    /**
     * Binds chatMessages into rows, and every row goes through bindChatItem.
     */
    private CommonAdapter messageAdapter;
    /**
     * Toggled by tapping the content layout. While false, updateContentVisibility shows only the
     * first available item.
     */
    private boolean expanded; // 是否展开收起
    /**
     * Set by bindInstruction from the current instruction and read by updateContentVisibility, so
     * they must be recomputed whenever instruction is replaced.
     */
    private boolean hasHelpers, hasCcUsers, hasContent, hasFiles, hasSounds, hasCloudFiles;

    /**
     * Next page of messages to request. reloadData resets it to 1, and each page response
     * increments it.
     */
    private int pageIndex = 1;
    /**
     * Registered with setResult in onCreate. Extras added later (read, stateChanged, timeSet)
     * reach the caller in this same object.
     */
    private Intent resultIntent;
    /**
     * Built on the first finish-time tap and kept, so later taps only show it again with the
     * picker left as it was.
     */
    private AlertDialog timeDialog;
    /**
     * Path from the camera or album result, handed to sendImageMessage. The send methods reset it
     * to an empty string.
     */
    private String pendingImagePath;
    /**
     * Dialog item last chosen in showPickDialog: 0 is camera, 1 is album, and -1 means no choice
     * has been made yet.
     */
    private int pickSource = -1;
    private Instruction instruction;
    /**
     * Created by initDb. Only clearChatCache uses it, to delete stored messages of the current
     * instruction.
     */
    private DbUtils dbUtils;
    /**
     * Formats the SendTime of messages added locally before the server answers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String pageAnchorTime; // "NowTime" sent with every page, taken when page 1 is requested
    /**
     * Every MessageHolder bound so far. AudioCallback walks this set to update voice rows.
     */
    private Set<MessageHolder> holders = new HashSet<MessageHolder>();
    /**
     * Single listener passed to each AudioPlayer.play call from this screen, so its pendingMessage
     * names the message most recently started here.
     */
    private AudioCallback audioCallback = new AudioCallback();
    /**
     * Messages in display order. Local sends are appended at the end, and loadMessages inserts
     * older pages at the front.
     */
    private List<InstructionChatMessage> chatMessages = new ArrayList<InstructionChatMessage>();
    /**
     * True when the last page response held 10 or more messages. The first row then shows the
     * load-more link.
     */
    private boolean hasMoreMessages;

    /**
     * Wires the header, the list and the head bar. It must run after setContentView in onCreate,
     * because it looks views up through inputBar and the activity.
     */
    protected void initViews() {
        listView = (ListView) inputBar.findViewById(R.id.listView);
        View headView = LayoutInflater.from(mContext).inflate(R.layout.instruction_view_instruction_detail_layout, null);
        messageAdapter = new CommonAdapter(mContext, chatMessages, R.layout.instruction_item_instruction_message_layout) {

            @Override
            public void bindData(ViewHolder vh, Object item, int index) {
                bindChatItem(vh, (InstructionChatMessage)item, index);
            }

        };
        // The header is added before setAdapter, which ListView requires on older Android versions
        // for the header to be accepted.
        listView.addHeaderView(headView);
        listView.setAdapter(messageAdapter);
        getHeadBar().setTitleText("指令详情");
        getHeadBar().setRightText("结束并评价");
        // The evaluate button stays hidden until updateRatingView finds that the current user is
        // the creator of an unrated instruction.
        getHeadBar().setRightVisible(false);
        getHeadBar().setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Request code 123 sends the returned rating to onActivityResult, which updates
                // RatingStatus and the header.
                if (instruction != null) {
                    Intent intent = new Intent(mContext, InstructionEvaluateActivity.class);
                    intent.putExtra("id", instruction.Id);
                    jumpToActivityForResult(intent, 123);
                }
            }

        });

        // 顶部布局
        assistLayout = headView.findViewById(R.id.ll_assist);
        copyLayout = headView.findViewById(R.id.ll_copy);
        assistView = (TextView) headView.findViewById(R.id.assistView);
        copyView = (TextView) headView.findViewById(R.id.copyView);
        arrowView = headView.findViewById(R.id.arrowView);
        fromHeadView = (UserHeadView) headView.findViewById(R.id.iv_from);
        fromNameView = (TextView) headView.findViewById(R.id.tv_from);
        toHeadView = (UserHeadView) headView.findViewById(R.id.iv_to);
        // A tap on the executor avatar is handled in onClick under R.id.iv_to.
        toHeadView.setOnClickListener(this);
        toNameView = (TextView) headView.findViewById(R.id.tv_to);
        stateView = headView.findViewById(R.id.stateView);
        endTimeView = (TextView) headView.findViewById(R.id.tv_end_time);
        toLookView = (TextView) headView.findViewById(R.id.tv_to_look);

        // 内容布局
        contentLayout = findViewById(R.id.ll_content);
        contentTextView = (ExpandableTextLayout) findViewById(R.id.tv_content);
        contentTextView.setInnerView((TextView)findViewById(R.id.innerView));
        imageGridView = (ImageGridView) findViewById(R.id.gv_img);
        audioView = (AudioView) findViewById(R.id.ll_audio);
        fileLayout = (LinearLayout) findViewById(R.id.ll_file);
        fileTypeView = (ImageView) findViewById(R.id.iv_file_type);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);

        // Collapsed content shows two lines until the content layout is tapped.
        contentTextView.setDefaultLines(2);
        contentLayout.setOnClickListener(this);
        contentTextView.setOnExpandListener(new ExpandableTextLayout.OnExpandListener() {
            @Override
            public void onExpand(Boolean expanded) {
                //无音频,无图片,无云文件,隐藏箭头
                if(null == expanded && null != instruction && (null == instruction.sounds || instruction.sounds.size() == 0) && (null == instruction.files || instruction.files.size() == 0)&&(null == instruction.cloudFiles() || instruction.cloudFiles().size() == 0)){

                    arrowView.setVisibility(View.GONE);

                }else{

                    arrowView.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    /**
     * Opens the xUtils database used for cached chat messages, with transactions and debug logging
     * enabled.
     */
    private void initDb() {
        dbUtils = DbUtils.create(this);
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
    }

    /**
     * Redraws the whole header from the instruction field. initRating also refreshes the rating
     * badge and the evaluate button: onCreate skips that step for an instruction passed in the
     * intent, and loadInstructionDetail performs it after fetching.
     */
    private void bindInstruction(boolean initRating) {
        if (instruction != null) {
            // 创建/接收
            if (instruction.Creator != null) {
                fromHeadView.setUser(instruction.Creator.Id, instruction.Creator.HeadIcon, instruction.Creator.Name);
                fromNameView.setText(instruction.Creator.Name);
            }
            // 负责人
            if (instruction.Executor != null) {
                toHeadView.setUser(instruction.Executor.Id, instruction.Executor.HeadIcon, instruction.Executor.Name);
                // The marker beside the executor is shown only when the executor is someone other
                // than the current user and IsLook is false.
                if (TextUtils.equals(instruction.Executor.Id, AppContext.getInstance().getUser().Id)) {
                    // 隐藏
                    toLookView.setVisibility(View.GONE);
                } else if (instruction.Executor.IsLook) {
                    // 隐藏
                    toLookView.setVisibility(View.GONE);
                } else {
                    //显示
                    toLookView.setVisibility(View.VISIBLE);
                }
                toNameView.setText(instruction.Executor.Name);
            }

            // show assist , has help user, not judge
            // show copy , has cc user, not judge
            LogUtil.debug("------------" + JsonUtil.toJson(instruction));
            if (initRating) {
                updateRatingView();
            }

            // 顶部布局
            hasHelpers = !TextUtils.isEmpty(instruction.HelpersString);
            hasCcUsers = !TextUtils.isEmpty(instruction.CCUsersString);
            // True only for an unrated instruction (RatingStatus 0) whose creator or executor is
            // the current user. The helper and copy rows then appear even when empty, with a
            // prompt to add members.
            boolean isMeOrExecutor = instruction.RatingStatus == 0 && (TextUtils.equals(instruction.Creator.Id,
                    AppContext.getInstance().getUser().Id) || TextUtils.equals(instruction.Executor.Id, AppContext.getInstance().getUser().Id));
            if (isMeOrExecutor || hasHelpers) {
                assistLayout.setVisibility(View.VISIBLE);
                assistLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (instruction == null) {
                            ToastUtil.show("获取指令信息失败 无法查看协办人");
                        } else {
                            Intent intent = new Intent(mContext, InstructionMemberActivity.class);
                            // type 1 opens the helper list and type 2 the copy list. Both return
                            // through request code 124, which sets the text of both rows from the
                            // result.
                            intent.putExtra("type", 1);
                            intent.putExtra("instruction", instruction);
                            jumpToActivityForResult(intent, 124);
                        }
                    }
                });
                assistView.setText(hasHelpers ? instruction.HelpersString : "添加协办人");
            } else {
                assistLayout.setVisibility(View.GONE);
            }
            if (isMeOrExecutor || hasCcUsers) {
                copyLayout.setVisibility(View.VISIBLE);
                copyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (instruction == null) {
                            ToastUtil.show("获取指令信息失败 无法查看抄送人");
                        } else {
                            Intent intent = new Intent(mContext, InstructionMemberActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("instruction", instruction);
                            jumpToActivityForResult(intent, 124);
                        }
                    }
                });
                copyView.setText(hasCcUsers ? instruction.CCUsersString : "添加抄送人");
            } else {
                copyLayout.setVisibility(View.GONE);
            }
            // 内容布局
            hasContent = !TextUtils.isEmpty(instruction.Content);
            if (hasContent) {
                contentTextView.setText(instruction.Content);
            }
            // Counts the attachment kinds present, at most 3 (images, sound, cloud file), for the
            // arrow rule below.
            int attachmentCount = 0;
            hasFiles = instruction.files != null && !instruction.files.isEmpty();
            if (hasFiles) {
                imageGridView.setVisibility(View.VISIBLE);
                imageGridView.setImages(instruction.files);
                attachmentCount++;
            }
            hasSounds = instruction.sounds != null && !instruction.sounds.isEmpty();
            if (hasSounds) {
                // Only the first sound is shown, with its url and size.
                audioView.setAudio(instruction.sounds.get(0).Url, instruction.sounds.get(0).Size);
                attachmentCount++;
            }
            hasCloudFiles = instruction.cloudFiles() != null && !instruction.cloudFiles().isEmpty();
            if (hasCloudFiles) {
                // Only the first cloud file is shown, and tapping it opens the cloud file screen
                // for it with the instruction file type.
                final CloudFile cloudFile = (CloudFile) instruction.cloudFiles().get(0);
                fileNameView.setText("" + cloudFile.name);
                // The stored size is multiplied by 1024 before formatting. For example, a size of
                // 2048 is passed on as 2097152.
                fileSizeView.setText(FileSizeFormatter.format(cloudFile.size * 1024L));
                int type = FileIconUtil.getIconRes("" + cloudFile.sourcePath);
                fileTypeView.setImageResource(type);
                fileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = IntentFactory.create("CloudFileShowActivity");
                        intent.putExtra("cloudFile", (Parcelable) cloudFile);
                        intent.putExtra("cloudFileType", CloudFileType.INSTRUCTION);
                        jumpToActivity(intent);
                    }
                });
                attachmentCount++;
            }
            if (!hasContent) {
                // Reached only when there is no content, so the arrow shows only when two or more
                // attachment kinds exist. When content exists, this line is skipped.
                arrowView.setVisibility(hasContent || attachmentCount > 1 ? View.VISIBLE : View.GONE);
            }
            // Runs after the flags above are set, because it reads them to decide what the
            // collapsed view shows.
            updateContentVisibility();

            // 结束时间
            endTimeView.setText(TextUtils.isEmpty(instruction.FinishTime) ?
                    (instruction.Type == 1 ? "您是责任人，点击此处选择完成时间！" : "该时间由责任人指定！")
                    : DateUtils.convert(instruction.FinishTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * Shows the evaluate button only to the creator while RatingStatus is 0, and shows the status
     * badge only once the instruction is rated. A nonzero status other than 5, 6 or 7 shows the
     * badge with whatever background it already had.
     */
    private void updateRatingView() {
        // 评价中心
        // 创建人
        // 状态 0未评价 5满意 6一般 7不满意
        if (TextUtils.equals(AppContext.getInstance().getUser().Id, instruction.Creator.Id) && instruction.RatingStatus == 0) {
            getHeadBar().setRightVisible(true);
        } else {
            getHeadBar().setRightVisible(false);
        }
        if (instruction.RatingStatus == 0) {
            stateView.setVisibility(View.GONE);
        } else {
            if (instruction.RatingStatus == 5) {
                stateView.setBackgroundResource(R.drawable.instruction_manyi);
            } else if (instruction.RatingStatus == 6) {
                stateView.setBackgroundResource(R.drawable.instruction_yiban);
            } else if (instruction.RatingStatus == 7) {
                stateView.setBackgroundResource(R.drawable.instruction_bumanyi);
            }
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapsed, shows just the first item present, in the order content, images (at most 3),
     * sound, cloud file. Expanded, shows every item present. hide stays true until something is
     * shown. Example: collapsed with no text, 5 images and a sound shows the first 3 images and
     * hides the sound and file, and expanding then shows all 5 images and the sound.
     */
    private void updateContentVisibility() {
        boolean hide = true;
        if (hasContent) {
            contentTextView.setVisibility(View.VISIBLE);
            hide = false;
        } else {
            contentTextView.setVisibility(View.GONE);
        }
        if (hasFiles) {
            if (expanded) {
                imageGridView.setImages(instruction.files);
                imageGridView.setVisibility(View.VISIBLE);
                hide = false;
            } else if (hide) {
                // The collapsed image preview is capped at 3 images.
                if (instruction.files.size() > 3) {
                    imageGridView.setImages(instruction.files.subList(0, 3));
                } else {
                    imageGridView.setImages(instruction.files);
                }
                imageGridView.setVisibility(View.VISIBLE);
                hide = false;
            } else {
                imageGridView.setVisibility(View.GONE);
            }
        } else {
            imageGridView.setVisibility(View.GONE);
        }
        if ((expanded || hide) && hasSounds) {
            audioView.setVisibility(View.VISIBLE);
            hide = false;
        } else {
            audioView.setVisibility(View.GONE);
        }
        // The cloud file shows only when expanded, or when nothing above it was shown.
        if ((!expanded && !hide) || !hasCloudFiles) {
            fileLayout.setVisibility(View.GONE);
        } else {
            fileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the row at adapter position index. The row's MessageHolder is created once per
     * ViewHolder and reused, so every view is set visible or gone here. Otherwise a view keeps the
     * state of the message bound to it before.
     */
    protected void bindChatItem(final ViewHolder viewHolder, final InstructionChatMessage message,
            int position) {
        MessageHolder messageHolder = (MessageHolder) viewHolder.getTag("holder");
        if (messageHolder == null) {
            messageHolder = new MessageHolder();
            viewHolder.setTag("holder", messageHolder);
        }
        // Cleared on each bind so that a recycled row which showed voice before is not updated by
        // AudioCallback for another message.
        messageHolder.audioMessage = null;
        // Registered so AudioCallback can reach this row.
        holders.add(messageHolder);
        // Direction is recomputed from the sender: 0 for the current user, drawn on the out side,
        // and 1 for everyone else, drawn on the in side.
        message.type = TextUtils.equals(message.UserId, AppContext.getInstance().getUser().Id) ? 0 : 1;
        messageHolder.moreView = (TextView) viewHolder.getView(R.id.chat_more);
        messageHolder.medalView = (ImageView) viewHolder.getView(R.id.chat_medal);
        messageHolder.createDateView = (TextView) viewHolder.getView(R.id.chat_createDate);
        messageHolder.outLayout = viewHolder.getView(R.id.chat_out_layout);
        messageHolder.inLayout = viewHolder.getView(R.id.chat_in_layout);
        messageHolder.outContentLayout = viewHolder.getView(R.id.chat_out_content_layout);
        messageHolder.inContentLayout = viewHolder.getView(R.id.chat_in_content_layout);
        if (message.type == 1) {
            messageHolder.inContentLayout.setVisibility(View.VISIBLE);
            messageHolder.textView = (TextView) viewHolder.getView(R.id.chat_in_text);
            messageHolder.nameView = (TextView) viewHolder.getView(R.id.chat_in_name);
            messageHolder.headView = (UserHeadView) viewHolder.getView(R.id.chat_in_icon);
            messageHolder.imageView = (ImageView) viewHolder.getView(R.id.chat_in_image);
            messageHolder.stickerView = (ImageView) viewHolder.getView(R.id.chat_in_sticker);
            messageHolder.gifStickerView = (GifView) viewHolder.getView(R.id.chat_in_gif_sticker);
            messageHolder.audioLayout = viewHolder.getView(R.id.chat_in_audio_layout);
            messageHolder.audioAnimationView = (ImageView) viewHolder.getView(R.id.chat_in_audio_animation);
            messageHolder.audioDurationView = (TextView) viewHolder.getView(R.id.chat_in_audio_duration);
            messageHolder.loadingView = (ProgressBar) viewHolder.getView(R.id.chat_in_loadingView);
            messageHolder.inLayout.setVisibility(View.VISIBLE);
            messageHolder.outLayout.setVisibility(View.GONE);
        } else {
            messageHolder.outContentLayout.setVisibility(View.VISIBLE);
            messageHolder.textView = (TextView) viewHolder.getView(R.id.chat_out_text);
            messageHolder.nameView = (TextView) viewHolder.getView(R.id.chat_out_name);
            messageHolder.headView = (UserHeadView) viewHolder.getView(R.id.chat_out_icon);
            messageHolder.imageView = (ImageView) viewHolder.getView(R.id.chat_out_image);
            messageHolder.stickerView = (ImageView) viewHolder.getView(R.id.chat_out_sticker);
            messageHolder.gifStickerView = (GifView) viewHolder.getView(R.id.chat_out_gif_sticker);
            messageHolder.audioLayout = viewHolder.getView(R.id.chat_out_audio_layout);
            messageHolder.audioAnimationView = (ImageView) viewHolder.getView(R.id.chat_out_audio_animation);
            messageHolder.audioDurationView = (TextView) viewHolder.getView(R.id.chat_out_audio_duration);
            messageHolder.loadingView = (ProgressBar) viewHolder.getView(R.id.chat_out_loadingView);
            messageHolder.inLayout.setVisibility(View.GONE);
            messageHolder.outLayout.setVisibility(View.VISIBLE);
        }
        // Only the first row shows the load-more link, and only when the last page was full.
        // Tapping it requests the page held in pageIndex without resetting it.
        messageHolder.moreView.setVisibility(position == 0 && hasMoreMessages ? View.VISIBLE: View.GONE);
        messageHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessages(false, false);
            }
        });

        InstructionMsgType type = message.parseMsgType();
        if (type == InstructionMsgType.STICKER) {
            messageHolder.textView.setVisibility(View.GONE);
            messageHolder.imageView.setVisibility(View.GONE);
            messageHolder.medalView.setVisibility(View.GONE);
            messageHolder.audioLayout.setVisibility(View.GONE);
            // Sticker messages carry their catalog and chartlet ids as JSON in Message, in the
            // form built by sendSticker.
            Sticker sticker = JsonUtil.fromJson(message.Message, Sticker.class);
            StickerItem item = StickerManager.getInstance().getStickerItem(sticker.catalogId, sticker.chartletId);
            // When StickerManager has no matching sticker, the method returns here.
            if (item == null) {
                return;
            }
            if (item.isGif()) {
                messageHolder.gifStickerView.setVisibility(View.VISIBLE);
                messageHolder.stickerView.setVisibility(View.GONE);
                // GIF stickers load from the assets path sticker/category/name.
                messageHolder.gifStickerView.loadAssets("sticker" + "/" + item.getCategory() + "/" + item.getName());
            } else {
                messageHolder.gifStickerView.setVisibility(View.GONE);
                messageHolder.stickerView.setVisibility(View.VISIBLE);
                g_2.a(mContext)
                        .a(StickerManager.getInstance().getStickerUri(item.getCategory(), item.getName()))
                        .b(com.netease.nim.uikit.R.drawable.nim_default_img_failed)
                        .a(com.a.a.d.b.b_2.NONE)
                        .d()
                        .a(messageHolder.stickerView);
            }
            // Stickers are drawn without the bubble, so the content layout on the row's side is
            // hidden.
            if (message.type == 1) {
                messageHolder.inContentLayout.setVisibility(View.GONE);
            } else {
                messageHolder.outContentLayout.setVisibility(View.GONE);
            }

        } else if (type == InstructionMsgType.MEDAL) {
            // Medal messages are JSON holding a text and a medal code. Tapping the medal opens its
            // animation screen for that code.
            final SendTipMedal medal = JsonUtil.fromJson(message.Message, SendTipMedal.class);
            messageHolder.textView.setVisibility(View.VISIBLE);
            messageHolder.imageView.setVisibility(View.GONE);
            messageHolder.medalView.setVisibility(View.VISIBLE);
            messageHolder.audioLayout.setVisibility(View.GONE);
            messageHolder.gifStickerView.setVisibility(View.GONE);
            messageHolder.stickerView.setVisibility(View.GONE);
            messageHolder.textView.setText(medal.msg);
            messageHolder.medalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = IntentFactory.create("MedalAnimationActivity");
                    intent.putExtra("code", medal.code);
                    jumpToActivity(intent);
                }
            });
            // The medal picture is the resource that MedalCache holds for the code.
            ImageOptions.displayResource(MedalCache.getInstance(mContext).getMedal(medal.code).res, messageHolder.medalView);
        } else if (type == InstructionMsgType.AUDIO) {
            messageHolder.audioMessage = message;
            messageHolder.textView.setVisibility(View.GONE);
            messageHolder.medalView.setVisibility(View.GONE);
            messageHolder.imageView.setVisibility(View.GONE);
            messageHolder.gifStickerView.setVisibility(View.GONE);
            messageHolder.stickerView.setVisibility(View.GONE);
            messageHolder.audioLayout.setVisibility(View.VISIBLE);
            // For locally sent voice, FileSize is the recorded duration in milliseconds, shown as
            // whole seconds: 5300 becomes 5".
            messageHolder.audioDurationView.setText(message.FileSize / 1000 + "\"");
            AnimationDrawable animationDrawable = (AnimationDrawable) messageHolder.audioAnimationView.getBackground();
            // A row rebound while its file is playing resumes the animation. Otherwise the
            // animation rests on frame 2.
            if (AudioPlayer.isPlaying(message.File)) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                animationDrawable.selectDrawable(2);
            }
            messageHolder.audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug("onClick " + message.File);
                    // A tap on the playing file stops it. Otherwise the message is first recorded
                    // as pending so that onPlayStarted can take it as playingMessage.
                    if (AudioPlayer.isPlaying(message.File)) {
                        AudioPlayer.stop(message.File);
                    } else {
                        audioCallback.setPendingMessage(message);
                        AudioPlayer.play(message.File, audioCallback);
                    }
                }
            });
            messageHolder.audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press opens AudioPlayer's play menu for the same file, with the same
                    // callback and pending message.
                    audioCallback.setPendingMessage(message);
                    AudioPlayer.showPlayMenu(mContext, message.File, audioCallback);
                    return true;
                }
            });
        } else if (type == InstructionMsgType.IMAGE) {
            messageHolder.textView.setVisibility(View.GONE);
            messageHolder.medalView.setVisibility(View.GONE);
            messageHolder.imageView.setVisibility(View.VISIBLE);
            messageHolder.audioLayout.setVisibility(View.GONE);
            messageHolder.gifStickerView.setVisibility(View.GONE);
            messageHolder.stickerView.setVisibility(View.GONE);
            if (StringUtils.isUrl(message.File)) {
                ImageLoader.getInstance().displayImage(message.File, messageHolder.imageView, ImageOptions.getDisplayOptions());
            } else {
                ImageLoader.getInstance().displayImage("file://" + message.File, messageHolder.imageView, ImageOptions.getDisplayOptions());
            }
            // Copied to a final local so the click listener can pass this row's image view to
            // previewImage.
            final MessageHolder finalMessageHolder = messageHolder;
            messageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewImage(message.File, finalMessageHolder.imageView);
                }
            });
        } else if (type == InstructionMsgType.TEXT || type == InstructionMsgType.UNKNOWN) {
            messageHolder.textView.setVisibility(View.VISIBLE);
            messageHolder.imageView.setVisibility(View.GONE);
            messageHolder.medalView.setVisibility(View.GONE);
            messageHolder.audioLayout.setVisibility(View.GONE);
            messageHolder.gifStickerView.setVisibility(View.GONE);
            messageHolder.stickerView.setVisibility(View.GONE);
            // parseContent turns the stored message into displayable text, and the link movement
            // method makes links in it tappable.
            messageHolder.textView.setText(message.parseContent(mContext));
            messageHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        messageHolder.nameView.setText(message.Name);
        messageHolder.createDateView.setText(message.SendTime);
        // Rows from others use the sender fields of the message. Own rows use the logged-in user's
        // profile instead.
        if (message.type == 1) {
            messageHolder.headView.setUser(message.UserId, message.HeadIco, message.Name);
        } else {
            messageHolder.headView.setUser(AppContext.getInstance().getUser().Id, AppContext.getInstance().getUser().HeadIco, AppContext.getInstance().getUser().UserName);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * When the text up to the end of the insertion ends in @, opens the member picker in choose
     * mode. The chosen user comes back under request code 102 and is inserted by
     * inputBar.addAtUser. Example: typing @ after "hi " gives start 3 and count 1, so "hi @" is
     * checked. Deletions (count 0) never trigger it.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (count > 0) {
            String text = charSequence.subSequence(0, start + count).toString();
            if (text.endsWith("@")) {
                if (instruction == null) {
                    ToastUtil.show("获取指令信息失败 无法@人");
                } else {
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

    /**
     * Receives pushed chat messages. Flag 1 with a messageString extra is parsed, and the message
     * is appended only if it belongs to the shown instruction and is not already in the list.
     */
    @Override
    public void notifySometingChanged(int flag, Bundle args) {
        super.notifySometingChanged(flag, args);
        if (flag == 1 && args != null && args.containsKey("messageString")) {
            final InstructionChatMessage message = JsonUtil.fromJson(args.getString("messageString"), InstructionChatMessage.class);
            if (message != null) {
                LogUtil.debug("addChatMessage    " + message.InstructionId + "------------" + instruction.Id);
                if (TextUtils.equals(message.InstructionId, instruction.Id)) {
                    // Set to incoming here, but bindChatItem still recomputes type from UserId
                    // when the row is drawn.
                    message.type = 1;
                    if (!chatMessages.contains(message)) {
                        chatMessages.add(message);
                        messageAdapter.notifyDataSetChanged();
                        // Because the header occupies position 0, chatMessages.size() is the list
                        // position of the last message.
                        listView.setSelection(chatMessages.size());
                    }
                }
            }
        }
    }

    /**
     * Dispatches child results by request code: 123 is a rating, 124 member lists, 100 an album
     * image, 101 a camera image, and 102 an @ mention. Only RESULT_OK results are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 123) {
                // A missing type extra counts as 6.
                instruction.RatingStatus = data.getIntExtra("type", 6);
                resultIntent.putExtra("stateChanged", true);
                updateRatingView();
            } else if (requestCode == 124) {
                assistView.setText(data.getStringExtra("helpString"));
                copyView.setText(data.getStringExtra("copyString"));
            } else if (requestCode == 100) {
                pendingImagePath = data.getStringExtra("path");
                if (pendingImagePath == null) {
                    ToastUtil.show("获取图片失败");
                } else {
                    // Album images are sent as PICK and camera images as CAMERA, both with the
                    // session's image option.
                    sendImageMessage(instruction.Id, new SelectImage(pendingImagePath, SelectImage.Type.PICK, AppSession.getInstance().getImageOption()));
                }
            } else if (requestCode == 101) {
                pendingImagePath = data.getStringExtra("path");
                if (pendingImagePath == null) {
                    ToastUtil.show("获取图片失败");
                } else {
                    sendImageMessage(instruction.Id, new SelectImage(pendingImagePath, SelectImage.Type.CAMERA, AppSession.getInstance().getImageOption()));
                }
            } else if (requestCode == 102 && resultCode == RESULT_OK) {
                boolean all = data.getBooleanExtra("all", false);
                if (all) {
                    // Choosing everyone inserts the id all, with a display name followed by
                    // StringUtil's at blank.
                    inputBar.addAtUser("all", "全体成员" + StringUtil.getAtBlank(mContext));
                } else {
                    InstructionUser user = (InstructionUser) data.getSerializableExtra("user");
                    inputBar.addAtUser(user.Id, user.Name + StringUtil.getAtBlank(mContext));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the full instruction by id and, without waiting for it, reloads page 1 of the chat;
     * instruction must hold at least an Id. On success the fetched object replaces instruction,
     * the caller is told it was read, its red dot is marked read and the header is redrawn with
     * the rating. A null result or an error closes the screen.
     */
    private void loadInstructionDetail() {
        putData("instructionId", instruction.Id);
        RequestParams params = new RequestParams(AppContext.defaultParams);
        params.put("instructionId", instruction.Id);
        HttpHelper.request(this, "mInstruction/getInstructionDetail", params, new JsonCallback(Instruction.class) {

            @Override
            public void onSuccess(Object object) {
                Instruction data = (Instruction) object;
                handleInstruction(data);
            }

            public void handleInstruction(Instruction data) {
                if (data != null) {
                    LogUtil.debug("获取指令详情---onSuccess");
                    instruction = data;
                    resultIntent.putExtra("read", true);
                    RedDotManager.getInstance().markRead("P100010000", instruction.Id);
                    bindInstruction(true);
                } else {
                    ToastUtil.show("获取指令失败");
                    destroyCurrentActivity();
                }
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String message) {
                super.onError(errorType, message);
                destroyCurrentActivity();
            }

        });
        reloadData(false, false);
    }

    /**
     * Delayed 200 ms so that the list has laid out rows just added. ListView clamps
     * Integer.MAX_VALUE to the last position.
     */
    private void scrollToBottom() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(Integer.MAX_VALUE);
            }
        }, 200);
    }

    /**
     * Appends the message to the list at once, then posts it, and ignores empty text. The
     * callbacks are empty, so the appended row stays as it is whatever the server answers. In
     * every caller shown, targetId is the creator's id and type is "1".
     */
    private void sendText(String instructionId, String message, String targetId, String type, List<String> atUserIds) {
        if (!TextUtils.isEmpty(message)) {
            InstructionChatMessage chatMessage = new InstructionChatMessage();
            chatMessage.Name = AppContext.getInstance().getUser().UserName;
            chatMessage.Message = message;
            chatMessage.type = 0;
            chatMessage.InstructionId = instructionId;
            chatMessage.SendTime = dateFormat.format(new Date());
            chatMessage.HeadIco = AppContext.getInstance().getUser().HeadIco;
            chatMessage.UserId = AppContext.getInstance().getUser().Id;
            chatMessages.add(chatMessage);
            messageAdapter.notifyDataSetChanged();

            RequestParams params = new RequestParams(AppContext.defaultParams);
            params.put("instructionId", instructionId);
            params.put("message", message);
            params.put("targetUserId", targetId);
            params.put("type", type);
            // @ mentions are sent as a JSON array of user ids. Plain messages leave the field out.
            if (atUserIds != null) {
                params.put("atUserIds", JsonUtil.toJson(atUserIds));
            }
            HttpHelper.request(InstructionDetailActivity.this, "mInstruction/SendTalkMessageRelase", params, new RequestCallback2() {

                @Override
                public void onSuccess(String bindData) {
                }

                @Override
                protected void handStart() {
                }

                @Override
                protected void handFinish() {
                }

            });
        }
    }

    /**
     * Works only with a network connection: it appends a voice row with the local file path and
     * duration, then queues an upload task that posts the sound JSON to the same endpoint as text.
     * Without a connection it shows a toast and adds nothing.
     */
    private void sendSoundMessage(String instructionId, Sound sound) {
        if (NetworkUtil.isConnected(mContext)) {
            InstructionChatMessage chatMessage = new InstructionChatMessage();
            chatMessage.Name = AppContext.getInstance().getUser().UserName;
            chatMessage.type = 0;
            chatMessage.InstructionId = instructionId;
            chatMessage.SendTime = dateFormat.format(new Date());
            chatMessage.HeadIco = AppContext.getInstance().getUser().HeadIco;
            chatMessage.File = sound.Url;
            chatMessage.FileSize = sound.Size;
            chatMessage.UserId = AppContext.getInstance().getUser().Id;
            chatMessages.add(chatMessage);
            messageAdapter.notifyDataSetChanged();

            pendingImagePath = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "1");
            map.put("instructionId", instructionId);
            map.put("sound", JsonUtil.toJson(new Sound(sound.Size, sound.Url)));
            RequestManager.submit(new InstructionFileTask("mInstruction/SendTalkMessageRelase", map));
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }

    /**
     * Works only with a network connection: it appends an image row with the local path, scrolls
     * down itself, then queues an upload task carrying the image JSON. Without a connection it
     * shows a toast and adds nothing.
     */
    private void sendImageMessage(String instructionId, SelectImage image) {
        if (NetworkUtil.isConnected(mContext)) {
            InstructionChatMessage chatMessage = new InstructionChatMessage();
            chatMessage.Name = AppContext.getInstance().getUser().UserName;
            chatMessage.type = 0;
            chatMessage.InstructionId = instructionId;
            chatMessage.SendTime = dateFormat.format(new Date());
            chatMessage.HeadIco = AppContext.getInstance().getUser().HeadIco;
            chatMessage.File = image.path;
            chatMessage.UserId = AppContext.getInstance().getUser().Id;
            chatMessages.add(chatMessage);
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();

            pendingImagePath = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "1");
            map.put("instructionId", instructionId);
            map.put("image", JsonUtil.toJson(image));
            RequestManager.submit(new InstructionFileTask("mInstruction/SendTalkMessageRelase", map));
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }

    /**
     * InputBar entry point for plain text. setFinishTime also uses it to announce the chosen time
     * in the chat. It returns false when no instruction is loaded.
     */
    @Override
    public boolean sendText(String text) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return false;
        }
        sendText(instruction.Id, text, instruction.Creator.Id, "1", null);
        scrollToBottom();
        return true;
    }

    /**
     * A recording of 1000 ms or less is deleted and rejected with a toast, yet the method still
     * returns true; only a missing instruction returns false. Example: a 1500 ms recording is sent
     * and shows as 1".
     */
    @Override
    public boolean sendRecord(File audioFile, long duration) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return false;
        } else {
            if (duration > 1000) {
                sendSoundMessage(instruction.Id, new Sound(duration, audioFile.getAbsolutePath()));
                scrollToBottom();
            } else {
                audioFile.delete();
                ToastUtil.show("录音时间太短，请重新再录");
            }
        }
        return true;
    }

    @Override
    public boolean sendTextWithAt(String text, List<String> atUserIds) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
            return false;
        }
        sendText(instruction.Id, text, instruction.Creator.Id, "1", atUserIds);
        scrollToBottom();
        return true;
    }

    /**
     * Request code 200 is answered in onRequestPermissionsResult.
     */
    @Override
    public boolean checkRecordPermission() {
        return PermissionUtils.checkOrRequest(mContext, Manifest.permission.RECORD_AUDIO,
                200, "请您授予录音的权限 否则无法发送语音消息");
    }

    @Override
    public void openImagePicker() {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
        } else {
            showPickDialog();
        }
    }

    /**
     * Item 0 starts the camera with request code 101 and item 1 opens the album with 100. Both
     * results reach onActivityResult as a path extra.
     */
    private void showPickDialog() {
        DialogUtil.createBuilder(this)
                .setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickSource = which;
                        if (pickSource == 0) {
                            MediaProvideActivity.startCamera(mContext, 101, false, false, false,
                                    ImageOptions.cameraOption);
                        } else if (pickSource == 1) {
                            MediaProvideActivity.startAlbum(mContext, 100, false, false,
                                    getCustomTheme());
                        }
                    }

                })
                .show();
    }

    /**
     * Scrolls to the newest message when the keyboard opens.
     */
    @Override
    public void onKeyboardShown() {
        scrollToBottom();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Handles three views: the end time row, the executor avatar and the content layout.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_end_time) {
            // Only the executor may set a finish time, and only while none is set.
            if (TextUtils.equals(instruction.Executor.Id, AppContext.getInstance().getUser().Id) && TextUtils.isEmpty(instruction.FinishTime)) {
                if (timeDialog == null) {
                    showFinishTimePicker();
                } else {
                    timeDialog.show();
                }
            }
        } else if (v.getId() == R.id.iv_to) {
            if(null != instruction){
                // Type 2 instructions get an action menu on the executor avatar. Any other type
                // opens the executor's profile directly.
                if(instruction.Type ==2){
                    // With IsLook true the SMS reminder is left out, so the items shift: 0 is
                    // call, 1 is medal and 2 is profile.
                    if(instruction.Executor.IsLook){
                        //不显示短信提醒
                        DialogUtil.createBuilder(this).setItems(new String[]{"电话提醒", "颁发勋章", "查看个人资料"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if (!TextUtils.isEmpty(instruction.Executor.TelNum)) {
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in. It places no call.
                                            Intent i = new Intent(Intent.ACTION_DIAL,
                                                    Uri.parse("tel:" + instruction.Executor.TelNum));
                                            startActivity(i);
                                        } else {
                                            ToastUtil.show("暂无联系方式");
                                        }
                                        break;
                                    case 1:
                                        Intent intent2 = IntentFactory.create("AddHonorActivity");
                                        // The medal screen takes its target ids as a JSON array,
                                        // here holding only the executor.
                                        ArrayList<String> rangeids = new ArrayList<>();
                                        rangeids.add(instruction.Executor.Id + "");
                                        intent2.putExtra("rangeIds", JsonUtil.toJson(rangeids));
                                        intent2.putExtra("rangeName", instruction.Executor.Name);
                                        jumpToActivity(intent2);
                                        break;
                                    case 2:
                                        ProfileNavigator.open(InstructionDetailActivity.this, instruction.Executor.Id);

                                        break;
                                }
                            }
                        }).show();
                    }else{
                        //全部的
                        DialogUtil.createBuilder(this).setItems(new String[]{"短信提醒", "电话提醒", "颁发勋章", "查看个人资料"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // In this full menu, 0 is SMS, 1 is call, 2 is medal and 3 is
                                // profile.
                                switch (which) {
                                    case 0:
                                        List<String> userIds = new ArrayList<>();
                                        userIds.add(instruction.Executor.Id);
                                        String s = JsonUtil.toJson(userIds);
                                        // Sends an SMS reminder through the common endpoint, with
                                        // Type 1, this instruction as BusinessId and the executor
                                        // as the only target.
                                        RequestParams params = new RequestParams(AppContext.defaultParams);
                                        params.put("Type", "1");
                                        params.put("BusinessId", instruction.Id);
                                        params.put("TargetUserIds", s);
                                        HttpHelper.request(InstructionDetailActivity.this, "mCommon/sendShortMessage", params, new RequestCallback2() {

                                            @Override
                                            protected void handStart() {
                                                showMyDialog();
                                            }

                                            @Override
                                            protected void handFinish() {
                                                closeMyDialog();
                                            }

                                            @Override
                                            public void onSuccess(String bindData) {
                                                ToastUtil.show("发送成功");
                                            }

                                        });
                                        break;
                                    case 1:
                                        if (!TextUtils.isEmpty(instruction.Executor.TelNum)) {
                                            Intent i = new Intent(Intent.ACTION_DIAL,
                                                    Uri.parse("tel:" + instruction.Executor.TelNum));
                                            startActivity(i);
                                        } else {
                                            ToastUtil.show("暂无联系方式");
                                        }
                                        break;
                                    case 2:
                                        Intent intent2 = IntentFactory.create("AddHonorActivity");
                                        ArrayList<String> rangeids = new ArrayList<>();
                                        rangeids.add(instruction.Executor.Id + "");
                                        intent2.putExtra("rangeIds", JsonUtil.toJson(rangeids));
                                        intent2.putExtra("rangeName", instruction.Executor.Name);
                                        jumpToActivity(intent2);
                                        break;
                                    case 3:
                                        ProfileNavigator.open(InstructionDetailActivity.this, instruction.Executor.Id);
                                        break;
                                }
                            }
                        }).show();

                    }
                }else{
                    ProfileNavigator.open(InstructionDetailActivity.this, instruction.Executor.Id);
                }
            }
        } else if (v.getId() == R.id.ll_content) {
            // Flips expanded, then updates the arrow, the attachments and the text together so
            // they agree.
            expanded = !expanded;
            arrowView.setSelected(expanded);
            updateContentVisibility();
            contentTextView.toggle();
        }
    }

    /**
     * Posts the chosen finish time. On success it records the time in resultIntent and in the
     * instruction, announces it in the chat through sendText, and toasts the text the server
     * returned. The parameter shadows the field, and the picker passes the field itself.
     */
    private void setFinishTime(final Instruction instruction, final String date) {
        RequestParams params = new RequestParams(AppContext.defaultParams);
        params.put("instructionId", instruction.Id);
        params.put("date", date);
        HttpHelper.request(this, "mInstruction/SetTimeInstruction", params, new RequestCallback2() {

            @Override
            public void onSuccess(String tag) {
                resultIntent.putExtra("timeSet", date);
                instruction.FinishTime = date;
                sendText("已经设置完成时间了");
                ToastUtil.show(tag);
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

    /**
     * Builds the dialog once, with the picker starting at the current time.
     */
    private void showFinishTimePicker() {
        View timeView = LayoutInflater.from(this).inflate(R.layout.instruction_dialog_instruction_select_finish_time_layout, null);
        final DayTimePicker picker = (DayTimePicker) timeView.findViewById(R.id.picker);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        picker.init(cal, true, null);
        timeDialog = DialogUtil.createBuilder(this)
                .setTitle("指令结束时间")
                .setView(timeView)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // The positive listener is replaced after show() so the dialog stays open when the chosen
        // time is not in the future. AlertDialog buttons exist only once the dialog is shown.
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = picker.getCalendar();
                // Any time up to now is rejected. An accepted time is formatted to minutes, shown
                // in the row, and sent from the row's text.
                if (cal.after(Calendar.getInstance())) {
                    String dateTime = DateUtils.format(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm");
                    LogUtil.debug("Date_time-----" + dateTime);
                    endTimeView.setText(dateTime);
                    setFinishTime(instruction, endTimeView.getText().toString());
                    timeDialog.dismiss();
                } else {
                    ToastUtil.show("请选择当前时间之后的时间");
                }
            }

        });
        timeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog.dismiss();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultIntent = new Intent();
        // Set first so the caller receives RESULT_OK with this intent even when the screen closes
        // early.
        setResult(RESULT_OK, resultIntent);
        inputBar = new InputBar(mContext);
        inputBar.setContentLayout(R.layout.instruction_activity_instruction_detail_layout);
        inputBar.setHint("汇报进展、提问、讨论...");
        inputBar.setInputListener(this);
        inputBar.setInputBarListener(this);
        // Restores the unsent draft kept under key 1005, which onPause saves again.
        inputBar.setInput(DraftCache.getDraft(1005));
        setContentView(inputBar);
        initViews();
        initDb();
        Intent intent = getIntent();
        // The instruction comes from, in order: a full Instruction extra, drawn at once without
        // the rating; an id extra; or a RedDot item id. With none of these, the screen toasts and
        // closes before any request.
        if (intent != null) {
            Instruction data = (Instruction) intent.getSerializableExtra("instruction");
            LogUtil.debug("data------------1 " + data);
            if (data != null) {
                instruction = data;
                bindInstruction(false);
            } else {
                String id = intent.getStringExtra("id");
                RedDot redDot = (RedDot) intent.getSerializableExtra("serializable");
                LogUtil.debug("data------------2 " + id);
                LogUtil.debug("data------------3 " + redDot);
                if (!TextUtils.isEmpty(id)) {
                    instruction = new Instruction();
                    instruction.Id = id;
                } else if (redDot == null || TextUtils.isEmpty(redDot.getItemId())) {
                    ToastUtil.show("获取指令信息失败");
                    destroyCurrentActivity();
                    return;
                } else {
                    instruction = new Instruction();
                    instruction.Id = redDot.getItemId();
                }
            }
            LogUtil.debug("data------------4 " + data);
            if(null!=data){
                instruction=data;
            }
        }
        // Fetches the full detail and the first chat page, even when a full instruction was passed
        // in.
        loadInstructionDetail();
    }

    /**
     * Reuses the screen for another instruction. The stored messages of the current instruction
     * are deleted first, then the new one is loaded if the extra identifies it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        clearChatCache();
        if (intent != null) {
            // "serializable" holds an Instruction or a RedDot naming one. If neither is found,
            // nothing is loaded.
            Object extra = intent.getSerializableExtra("serializable");
            Instruction inst = null;
            if (extra instanceof Instruction) {
                inst = (Instruction) extra;
            } else if (extra instanceof RedDot && !TextUtils.isEmpty(((RedDot) extra).getItemId())) {
                inst = new Instruction();
                inst.Id = ((RedDot) extra).getItemId();
            }
            LogUtil.debug("key == 2-----instruction------------instruction--------" + inst);
            if (inst != null) {
                instruction = inst;
                loadInstructionDetail();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves whatever is typed under the draft key restored in onCreate.
        DraftCache.saveDraft(1005, inputBar.getInput());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (instruction != null) {
            // Marks this instruction as the active one in the app context.
            AppContext.getInstance().setActiveId(instruction.Id);
        }
    }

    /**
     * Deletes stored InstructionChatMessage rows whose instructionId matches the current
     * instruction. A database error is only printed.
     */
    private void clearChatCache() {
        if (instruction != null) {
            try {
                dbUtils.delete(InstructionChatMessage.class, WhereBuilder.b("instructionId", "=", instruction.Id));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Continues playback after a voice message finishes. The work is posted, then finds the
     * message after current and plays it if it is an incoming .aac file; own voice messages are
     * skipped by recursing. The chain stops at the end of the list or at the first message without
     * an .aac file. Example: with A (incoming), B (own) and C (incoming) voice messages in a row,
     * A finishing skips B and plays C.
     */
    private void playAudioAfter(final InstructionChatMessage current) {
        post(new Runnable() {
            @Override
            public void run() {
                int index = chatMessages.indexOf(current);
                if (index >= 0 && chatMessages.size() > index + 1) {
                    InstructionChatMessage next = chatMessages.get(index + 1);
                    if (!TextUtils.isEmpty(next.File) && next.File.endsWith(".aac")) {
                        if (next.type == 1) {
                            audioCallback.setPendingMessage(next);
                            AudioPlayer.play(next.File, audioCallback);
                        } else {
                            playAudioAfter(next);
                        }
                    }
                }
            }

        });
    }

    /**
     * Stickers travel as text messages whose body is JSON of the catalog id and the chartlet name
     * without its extension, which bindChatItem parses back.
     */
    @Override
    public void sendSticker(String catalogId, String chartletId) {
        if (instruction == null) {
            ToastUtil.show("无法获取指令信息 无法发送消息");
        } else {
            Sticker sticker = new Sticker(catalogId, FileUtil.getFileNameNoEx(chartletId));
            sendText(instruction.Id, JsonUtil.toJson(sticker), instruction.Creator.Id, "1", null);
            scrollToBottom();
        }
    }

    /**
     * Keeps voice rows in step with AudioPlayer and chains playback. setPendingMessage must be
     * called before each play so onPlayStarted can record which message is playing, and completion
     * hands off to playAudioAfter.
     */
    public class AudioCallback implements AudioPlayer.AudioPlayListener {

        private InstructionChatMessage pendingMessage, playingMessage;

        public void setPendingMessage(InstructionChatMessage message) {
            pendingMessage = message;
        }

        /**
         * Resets every bound voice row to its idle frame and full duration. outside is true only
         * on completion. Playback then continues from a row whose message has the finished path,
         * or from playingMessage when no bound row has it, as after that row was rebound to
         * another message.
         */
        private void updateAudioViews(String path, boolean outside) {
            boolean next = false;
            for (MessageHolder holder : holders) {
                if (holder.audioMessage != null) {
                    holder.loadingView.setVisibility(View.GONE);
                    holder.audioAnimationView.setVisibility(View.VISIBLE);
                    holder.audioDurationView.setText(holder.audioMessage.FileSize / 1000 + "\"");
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioAnimationView.getBackground();
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(2);
                    if (outside && holder.audioMessage.File.equals(path)) {
                        playAudioAfter(holder.audioMessage);
                        next = true;
                    }
                }
            }
            if (outside && !next) {
                playAudioAfter(playingMessage);
            }
        }

        @Override
        public void onPlayStarted(String path) {
            // The message set just before play becomes the one whose successor plays on
            // completion.
            playingMessage = pendingMessage;
            for (MessageHolder holder : holders) {
                if (holder.audioMessage != null) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder
                            .audioAnimationView.getBackground();
                    holder.loadingView.setVisibility(View.GONE);
                    holder.audioAnimationView.setVisibility(View.VISIBLE);
                    if (holder.audioMessage.File.equals(path)) {
                        animationDrawable.start();
                    } else {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(2);
                    }
                }
            }
        }

        /**
         * The playing row counts up in whole seconds from current, so 3400 ms shows 3". All other
         * rows show their full length.
         */
        @Override
        public void onPlayProgress(String path, long current, long total) {
            for (MessageHolder holder : holders) {
                if (holder.audioMessage != null) {
                    holder.loadingView.setVisibility(View.GONE);
                    holder.audioAnimationView.setVisibility(View.VISIBLE);
                    if (holder.audioMessage.File.equals(path)) {
                        holder.audioDurationView.setText(current / 1000 + "\"");
                    } else {
                        holder.audioDurationView
                                .setText(holder.audioMessage.FileSize / 1000 + "\"");
                    }
                }
            }
        }

        /**
         * The row being prepared shows the spinner instead of the animation until playback starts.
         */
        @Override
        public void onPlayPreparing(String path) {
            for (MessageHolder holder : holders) {
                if (holder.audioMessage != null) {
                    if (holder.audioMessage.File.equals(path)) {
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.audioAnimationView.setVisibility(View.GONE);
                    } else {
                        holder.loadingView.setVisibility(View.GONE);
                        holder.audioAnimationView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onPlayCompleted(String path) {
            updateAudioViews(path, true);
        }

        /**
         * A manual stop, like an error, resets the rows without continuing to the next message.
         */
        @Override
        public void onPlayStopped(String path) {
            updateAudioViews(path, false);
        }

        @Override
        public void onPlayError(String path) {
            ToastUtil.show("语音播放失败");
            updateAudioViews(path, false);
        }

    }

    /**
     * Collects every message with a non-audio file, in list order, as the gallery, and opens it at
     * the clicked file. Example: text, image X, voice, image Y, with Y clicked, gives [X, Y] and
     * position 1. If the same file appears twice, the later one sets the index; if the file is not
     * found, the position stays 0.
     */
    private void previewImage(String clickFile, ImageView imageView) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        int currentIndex = 0;
        for (int i = 0; i < chatMessages.size(); i++) {
            InstructionChatMessage entity = chatMessages.get(i);
            if (TextUtils.isEmpty(entity.File) || entity.File.endsWith(".aac")) {
                continue;
            } else if (StringUtils.isUrl(entity.File)) {
                imageUrls.add(entity.File);
            } else {
                imageUrls.add("file://" + entity.File);
            }
            if (entity.File.equals(clickFile)) {
                currentIndex = imageUrls.size() - 1;
            }

        }
        Intent intent = new Intent(InstructionDetailActivity.this, ImageScaleShowActivity.class);
        intent.putExtra("position", currentIndex);
        intent.putExtra("imageUrls", imageUrls);
        // The tapped view is passed to the zoom screen as an ImageLocation.
        intent.putExtra("imageLocation", new ImageLocation(imageView));
        jumpToActivity(intent);
    }

    /**
     * Views of one chat row, for the side (in or out) chosen at the last bind. audioMessage is set
     * only while the row shows a voice message.
     */
    private class MessageHolder {

        TextView nameView;
        UserHeadView headView;
        TextView textView;
        ImageView imageView;
        ImageView medalView;
        ImageView stickerView;
        GifView gifStickerView;
        View audioLayout;
        ImageView audioAnimationView;
        TextView audioDurationView;
        ProgressBar loadingView;
        TextView createDateView;
        TextView moreView;
        View inLayout, outLayout, outContentLayout, inContentLayout;
        InstructionChatMessage audioMessage;

    }

    /**
     * Starts over from page 1. loadMessages then takes a new NowTime anchor, and the response
     * replaces the list.
     */
    public void reloadData(final boolean showDialog, final boolean getCache) {
        pageIndex = 1;
        loadMessages(showDialog, getCache);
    }

    /**
     * Requests page pageIndex with 10 rows; instruction must hold an Id. getCache is passed
     * through to the response handler.
     */
    public void loadMessages(final boolean showDialog, final boolean getCache) {
        LogUtil.debug("loadData ");
        RequestParams params = new RequestParams(AppContext.defaultParams);
        params.put("instructionId", instruction.Id);
        params.put("page", "" + pageIndex);
        params.put("rows", "10");
        // NowTime is the session's current time, taken when page 1 is requested and kept for later
        // pages.
        if (pageIndex == 1)
            pageAnchorTime = DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM-dd HH:mm:ss");
        params.put("NowTime", pageAnchorTime);
        HttpHelper.request(mContext, "mInstruction/ViewInstructionDetail", params,
                new ListResponseHandler<InstructionChatMessage>(InstructionChatMessage.class, getCache) {

                    @Override
                    protected void handStart() {
                        if (showDialog) {
                            showMyDialog();
                        }
                    }

                    @Override
                    protected void handFinish() {
                        closeMyDialog();
                    }

                    @Override
                    public void handleMessages(List<InstructionChatMessage> messages) {
                        // Page 1 replaces the list.
                        if (pageIndex == 1) {
                            chatMessages.clear();
                        }
                        // Measured before duplicates are removed, so a full page of 10 still
                        // offers more even if every message was already shown.
                        hasMoreMessages = messages.size() >= 10;
                        // Drops messages already present, as judged by InstructionChatMessage
                        // equality.
                        messages.removeAll(chatMessages);
                        int size = messages.size();
                        if (size > 0) {
                            // Reverses the page in place before inserting it at the front.
                            // Example: [c, b, a] becomes [b, c, a] at i = 1 and [a, b, c] at i =
                            // 2.
                            for (int i = 1; i < size; i++) {
                                messages.add(0, messages.remove(i));
                            }
                            chatMessages.addAll(0, messages);
                        }
                        pageIndex++;
                        messageAdapter.notifyDataSetChanged();
                        // After the increment, pageIndex > 2 means page 2 or later was loaded. An
                        // empty result there reports that no older messages exist.
                        if (pageIndex > 2 && messages.size() == 0) {
                            ToastUtil.show("没有更多消息了");
                        }
                    }

                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any playback once the screen is no longer visible.
        AudioPlayer.stopAll();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open input panel, and leaves the screen only when no panel was
        // open.
        if (!inputBar.closePanels(true)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 is the code used by checkRecordPermission. The user is asked to start recording
        // again, because the attempt that asked for the permission is not resumed.
        if (requestCode == 200
                && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && PermissionUtils.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
                ToastUtil.show("已获取录音权限 请重新开始录音");
            } else {
                ToastUtil.show("没有授予录音权限 无法发送语音消息");
            }
        }
    }

}
