/*
 * Shows one forum comment with its nested replies, and lets the user praise it, reply to it or to
 * any nested reply, and delete their own entries. onCreate reads the comment and its context from
 * the Intent, initViews wires the input box and restores a draft, and bindPost fills the header
 * and builds an adapter whose rows recurse through bindReplies. The fields replyToUserName,
 * replyToUserId, parentReplyId and replyTarget hold the current reply target. Taps on the comment
 * button or on a reply's text change them, and sendReply reads them. Leaving returns the comment
 * to the caller with type "modify", or with type "delete" after a confirmed delete.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.cache.HonorCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionPosts;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ProfileNavigator;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.CenterImageSpan;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.LinkMovement;
import com.tormerex.cloud.view.LinkSpan;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 论坛贴子回复详情界面
 */
public class InspectionForumDetailActivity extends BaseActivity{

    /**
     * Read from the "qsc" extra; the value "1" selects purple styling in initCustomTheme, the head
     * bar and the send button, and any other value, null included, gives the default look.
     */
    private String themeFlag;   //主题色标识
    /**
     * Taken from the "Id" extra and sent as PublishId with every new reply.
     */
    private String publishId;
    /**
     * Compared with author ids to show the poster mark on the header and the dash-based poster
     * badge in reply rows.
     */
    String postOwnerId;//贴子所有者的Id
    private ScrollView scrollView;
    private LinearLayout pingLayout;
    private UserHeadView headView;
    private UserNameView nameView;
    private TextView positionView;
    private TextView tenantView;
    private TextView timeView;
    private View deleteButton;
    private View posterMarkView;
    private TextView contentView;
    private HonorImageView honorView;

    private LinearLayout replyListLayout;
    private ScrollListView replyListView;
    private CommonAdapter replyAdapter;
    CommonAdapter subReplyAdapter;

    AppCompatEditText replyInput;
    private View submitButton;

    /**
     * Used for the input hint and a log line; it starts from the "UserName" extra and is
     * overwritten whenever the user picks another reply target.
     */
    String replyToUserName;   //当前回复界面 回复谁
    String replyToUserId;
    /**
     * Sent as ParentId by sendReply; when it is empty at send time, sendReply falls back to
     * post.Id.
     */
    String parentReplyId;//所发回复的父级 Id
    /**
     * Deserialized from the "Reply" extra and changed in place by praising, replying and deleting;
     * the same object is handed back to the caller as the activity result.
     */
    InspectionPosts.PostsReplys post;//回复列表中的一个评论

    /**
     * Finds the '-' placed after a thread owner's name in row text, so that character can be
     * covered by the poster badge image.
     */
    Pattern dashPattern = Pattern.compile("-");
    private View commentButton;
    private TextView praiseView;
    /**
     * The reply whose ReplysItem list receives the locally built reply once CreateReply succeeds;
     * it starts as post.
     */
    InspectionPosts.PostsReplys replyTarget;

    /**
     * Needs initViews to have run, because it writes into the looked-up views and installs
     * listeners that read the reply-target fields.
     */
    private void bindPost() {
        //贴子
        headView.setTag(post);
        // The last argument is true only when the comment has a non-empty Id; the same check gates
        // profile opening and retargeting inside the reply rows.
        headView.bindUser(post.UserId, post.ReplysUserUrl, post.UserName,  !TextUtils.isEmpty(post.Id));
        nameView.bindUser(post.UserId, post.UserName, !TextUtils.isEmpty(post.Id));
        // The honor badge is shown only when the cache has an entry for this author and that entry
        // has a non-empty picture.
        UserHonor honor = HonorCache.getHonor(post.UserId);
        if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
            honorView.setHonorImage(honor.HonorPic);
            honorView.setDynamic(honor.HasDynomic );
            honorView.setVisibility(View.VISIBLE);
        } else {
            honorView.setVisibility(View.GONE);
        }
        positionView.setText(post.ReplysPositionname);
        tenantView.setText(post.ReplysTenantName);
        timeView.setText(DateUtils.reformat(post.CreateTime, "MM-dd HH:mm"));

        if (TextUtils.equals(postOwnerId, post.UserId)) {
            posterMarkView.setVisibility(View.VISIBLE);
        } else {
            posterMarkView.setVisibility(View.GONE);
        }
        contentView.setText(post.Content);
        //赞
        if (post.PraisesCount > 0) {
            praiseView.setText(post.PraisesCount + "");
        } else {
            praiseView.setText("");
        }
        //是否点过赞
        if (post.IsPraises == 0) {//没有
            praiseView.setSelected(false);
            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.IsPraises == 0) {
                        post.IsPraises = 1;
                        post.PraisesCount++;
                        praiseView.setText(post.PraisesCount + "");
                        praiseView.setSelected(true);
                        sendPraise();
                    }
                }
            });
        } else {
            praiseView.setSelected(true);
        }
        //点击评论
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyInput.setHint("对" + post.UserName + "进行回复");
                replyToUserName = post.UserName;//给谁回复
                replyToUserId = post.UserId;
                parentReplyId = post.Id;//点击评论，说明对主贴进行评论
                replyTarget = post;
            }
        });
        // Only the comment's own author gets a delete button. Confirming sends no request here; it
        // returns post with type "delete" as the result and closes the activity.
        if (TextUtils.equals(AppContext.getInstance().getUser().Id, post.UserId)) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogUtil.createBuilder(InspectionForumDetailActivity.this).setMessage("确定删除吗?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogUtil.log("删除评论哦");
                                    Intent data = new Intent();
                                    data.putExtra("type", "delete");
                                    data.putExtra("postsReplys", post);
                                    setResult(RESULT_OK, data);
                                    destroyCurrentActivity();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        //评论 List
        if (post.ReplysItem == null || post.ReplysItem.size() <= 0) {
            replyListLayout.setVisibility(View.GONE);
        } else {
            replyListLayout.setVisibility(View.VISIBLE);
        }
//回复列表的一个Item
        if (post.ReplysItem == null) {
            post.ReplysItem = new ArrayList<>();
        }
        // Each row is a direct reply, shown as "Name: content  time", or as "Name-: content  time"
        // when the author is the thread owner, with that reply's own replies nested below through
        // bindReplies.
        replyAdapter = new CommonAdapter(this, post.ReplysItem, R.layout.item_inspection_discuss_reply_layout) {

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindItem(holder, (InspectionPosts.PostsReplys) item, position);
            }

            private void bindItem(ViewHolder holder, final InspectionPosts.PostsReplys replys, final int position) {
                View deleteView = holder.getView(R.id.delete_view);
                if (TextUtils.equals(AppContext.getInstance().getUser().Id, replys.UserId)) {
                    deleteView.setVisibility(View.VISIBLE);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.createBuilder(InspectionForumDetailActivity.this).setMessage("确定删除吗?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LogUtil.log("删除评论的回复哦");
                                            // The server request starts through deleteReply and
                                            // the row is removed by position at once, without
                                            // waiting for the response.
                                            if (post.ReplysItem != null && !post.ReplysItem.isEmpty()) {
                                                deleteReply(replys);
                                                post.ReplysItem.remove(position);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        }
                    });
                } else {
                    deleteView.setVisibility(View.GONE);
                }
                // The nested list inside this row is bound from the row's own ReplysItem;
                // bindReplies hides it when that list is empty.
                ScrollListView listView = (ScrollListView) holder.getView(R.id.lv_reply_reply);
                //回复引用
                bindReplies(replys, listView, replys.ReplysItem);
                //回复文本
                TextView replyView = (TextView) holder.getView(R.id.tv_reply);
                StringBuffer buffer;
                // Example: owner "Li" with content "ok" builds "Li-: ok" and then two spaces and
                // the time. replierEnd is 5, covering "Li-: ", and replyEnd is 7.
                if (TextUtils.equals(postOwnerId, replys.UserId)) {//说明是楼主添加的评论
                    buffer = new StringBuffer(replys.UserName + "-: ");
                } else {
                    buffer = new StringBuffer(replys.UserName + ": ");
                }
                int replierEnd = buffer.length();

                buffer.append(replys.Content);
                int replyEnd = buffer.length();
                buffer.append("  " + DateUtils.reformat(replys.CreateTime, "MM-dd HH:mm"));
                int timeEnd = buffer.length();

                SpannableStringBuilder builder = new SpannableStringBuilder(buffer);

                // The name span opens the author's profile, but only while the comment has a
                // non-empty Id.
                LinkSpan replierSpan = new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        if (!TextUtils.isEmpty(post.Id)) {
                            ProfileNavigator.openProfile(InspectionForumDetailActivity.this, replys.UserId);
                        }
                    }
                });

                // Tapping the reply text makes this reply the target: its Id becomes parentReplyId
                // and the reply sent next is added to its ReplysItem.
                LinkSpan replyContentSpan = new LinkSpan(Color.parseColor("#343434"), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        if (!TextUtils.isEmpty(post.Id)) {
                            replyInput.setHint("对" + replys.UserName + "进行回复");
                            replyToUserId = replys.UserId;
                            replyToUserName = replys.UserName;
                            parentReplyId = replys.Id;
                            replyTarget = replys;
                        }
                    }
                });
                // A null listener leaves the time span as grey colouring only.
                LinkSpan timeSpan = new LinkSpan(Color.parseColor("#999999"), null);

                // The name span runs from 0 to replierEnd, so it also covers the dash and the ": "
                // separator.
                builder.setSpan(replierSpan, 0, replierEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //楼主标记
                if (TextUtils.equals(replys.UserId, postOwnerId)) {
                    Matcher matcher = dashPattern.matcher(builder);
                    if (matcher.find()) {
                        builder.setSpan(new CenterImageSpan(InspectionForumDetailActivity.this, R.drawable.inspection_tip_louzhu), matcher.start(), matcher.end() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // The content span starts where the name part ends, so the name and the content
                // never share a span.
                builder.setSpan(replyContentSpan, replierEnd, replyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(timeSpan, replyEnd, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A movement method is needed for taps on the text to reach the LinkSpan
                // listeners.
                replyView.setMovementMethod(LinkMovement.getInstance());
                replyView.setText(builder);
            }
        };
        replyListView.setAdapter(replyAdapter);
    }
    //给回复添加的回复列表
    private void bindReplies(final InspectionPosts.PostsReplys parentReply, final ScrollListView view, final List<InspectionPosts.PostsReplys> list) {
        if (list == null || list.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        subReplyAdapter = new CommonAdapter(InspectionForumDetailActivity.this, list, R.layout.item_inspection_discuss_reply_layout) {
            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindItem(holder, (InspectionPosts.PostsReplys) item, position);
            }

            private void bindItem(ViewHolder holder, final InspectionPosts.PostsReplys replys, final int position) {
                View deleteView = holder.getView(R.id.delete_view);
                if (TextUtils.equals(AppContext.getInstance().getUser().Id, replys.UserId)) {
                    deleteView.setVisibility(View.VISIBLE);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.createBuilder(InspectionForumDetailActivity.this).setMessage("确定删除吗?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LogUtil.log("删除评论的回复哦");
                                            // Removes by position from the list this adapter
                                            // wraps, which is the parent reply's ReplysItem, and
                                            // sends the server delete in parallel.
                                            if (list != null && !list.isEmpty()) {
                                                deleteReply(replys);
                                                list.remove(position);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        }
                    });
                } else {
                    deleteView.setVisibility(View.GONE);
                }
                //回复文本
                TextView replyView = (TextView) holder.getView(R.id.tv_reply);
                StringBuffer buffer;
                // Row layout is "Replier 回复 Parent: content  time", with '-' after each name that
                // belongs to the thread owner. Example: "Wu", not the owner, replying to owner
                // "Li" gives replierEnd 2, replyTargetStart 6, replyTargetEnd 11, and replyEnd 13
                // for content "ok".
                if (TextUtils.equals(replys.UserId, postOwnerId)) {
                    buffer = new StringBuffer(replys.UserName + "-");
                } else {
                    buffer = new StringBuffer(replys.UserName);
                }

                int replierEnd = buffer.length();
                buffer.append(" 回复 ");
                int replyTargetStart = buffer.length();

                // parentReply is the reply whose ReplysItem holds this row, so the "reply to" name
                // shown is that reply's author.
                if (TextUtils.equals(parentReply.UserId, postOwnerId)) {
                    buffer.append(parentReply.UserName + "-: ");
                } else {
                    buffer.append(parentReply.UserName + ": ");
                }

                int replyTargetEnd = buffer.length();
                buffer.append(replys.Content);
                int replyEnd = buffer.length();
                buffer.append("  " + DateUtils.reformat(replys.CreateTime, "MM-dd HH:mm"));
                int timeEnd = buffer.length();

                SpannableStringBuilder builder = new SpannableStringBuilder(buffer);

                LinkSpan replierSpan = new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        LogUtil.log("点击回复者" + replys.UserName);
                        if (!TextUtils.isEmpty(post.Id)) {
                            ProfileNavigator.openProfile(InspectionForumDetailActivity.this, replys.UserId);
                        }

                    }
                });

                // The target-name span opens the parent author's profile, again only while the
                // comment has an Id.
                LinkSpan replyTargetSpan = new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        LogUtil.log("点击被回复者" + parentReply.UserName);
                        if (!TextUtils.isEmpty(post.Id)) {
                            ProfileNavigator.openProfile(InspectionForumDetailActivity.this,parentReply.UserId);
                        }
                    }
                });

                // Tapping the content retargets the next reply at this nested reply, in the same
                // way as in top-level rows.
                LinkSpan replyContentSpan = new LinkSpan(Color.parseColor("#333333"), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        LogUtil.log("点击回复内容" + parentReply.UserName);
                        if (!TextUtils.isEmpty(post.Id)) {
                            replyInput.setHint("对" + replys.UserName + "进行回复");
                            replyToUserId = replys.UserId;
                            replyToUserName = replys.UserName;
                            parentReplyId = replys.Id;
                            replyTarget = replys;
                        }
                    }
                });
                LinkSpan timeSpan = new LinkSpan(Color.parseColor("#999999"), null);
                //楼主标记
                if (TextUtils.equals(parentReply.UserId, postOwnerId) || TextUtils.equals(replys.UserId, postOwnerId)) {
                    Matcher matcher = dashPattern.matcher(builder);
                    int count = 0;
                    int limit = (TextUtils.equals(parentReply.UserId, postOwnerId) ? 1 : 0) + (TextUtils.equals(replys.UserId, postOwnerId) ? 1 : 0);
                    // The matcher scans from the start of the whole text, and only the first '-'
                    // it finds, one per poster name in the row, get the poster-badge image. A name
                    // containing '-' shifts where the badges land.
                    while (count < limit && matcher.find()) {
                        builder.setSpan(new CenterImageSpan(InspectionForumDetailActivity.this, R.drawable.inspection_tip_louzhu), matcher.start(), matcher.end() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        count ++;
                    }
                }

                // The link spans are added after the badge spans; the badge covers only the dash
                // characters inside the name spans.
                builder.setSpan(replierSpan, 0, replierEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(replyTargetSpan, replyTargetStart, replyTargetEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(replyContentSpan, replyTargetEnd, replyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(timeSpan, replyEnd, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyView.setMovementMethod(LinkMovementMethod.getInstance());
                replyView.setText(builder);

                // Nested replies of this reply are bound last, one level deeper, with this reply
                // as their parent.
                ScrollListView listView = (ScrollListView) holder.getView(R.id.lv_reply_reply);
                bindReplies(replys, listView, replys.ReplysItem);
            }
        };
        view.setAdapter(subReplyAdapter);
    }

    /**
     * Sends the reply's Id as ReplyId to BBS/DeletePublishReplys and shows the progress dialog
     * from start to finish. On success the response text is shown as a toast. Both callers remove
     * the row locally whatever the outcome.
     */
    private void deleteReply(InspectionPosts.PostsReplys replys) {
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("ReplyId", replys.Id);
        HttpHelper.request(this, "BBS/DeletePublishReplys", params, new RequestCallback2() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String s) {
                ToastUtil.show("" + s);
            }
        });
    }

    /**
     * Posts PublishId, the content and ParentId to BBS/CreateReply. On success it builds the new
     * reply locally from the current user's profile and adds it to replyTarget's ReplysItem, so
     * nothing is reloaded from the server.
     */
    private void sendReply(final String content) {

        // No target chosen means a reply to the comment itself.
        if (TextUtils.isEmpty(parentReplyId)) {
            parentReplyId = post.Id;
        }

        RequestParams params = new RequestParams(AppContext.commonParams);

        params.put("PublishId", publishId);
        params.put("content", content);
        params.put("ParentId", parentReplyId);
        LogUtil.log("userName---------" + replyToUserName);
        HttpHelper.request(this, "BBS/CreateReply", params, new RequestCallback2() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.log("回复已发出");
                InspectionPosts.PostsReplys replys = new InspectionPosts.PostsReplys();
                // The response body is used as the new reply's Id, and that Id is what makes the
                // reply later deletable and targetable.
                replys.Id = s;
                replys.UserName = AppContext.getInstance().getUser().UserName;
                replys.UserId = AppContext.getInstance().getUser().Id;
                replys.Content = content;
                replys.PraisesCount = 0;
                replys.IsPraises = 0;
                // The field is read when the response arrives, not when the request was sent.
                replys.ParentId = parentReplyId;
                replys.ReplysUserUrl = AppContext.getInstance().getUser().HeadIco;
                replys.ReplysPositionname = AppContext.getInstance().getUser().UserPosition;
                replys.ReplysTenantName = AppContext.getInstance().getUser().TenantName;
                // Stored in full "yyyy-MM-dd HH:mm:ss" form; rows show it through
                // DateUtils.reformat as "MM-dd HH:mm".
                replys.CreateTime = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                if (replyTarget.ReplysItem == null) {
                    replyTarget.ReplysItem = new ArrayList<>();
                }
                // The list area may still be hidden if this is the first reply to the comment.
                replyListLayout.setVisibility(View.VISIBLE);
                replyTarget.ReplysItem.add(replys);
                // Only the top-level adapter is notified. Rebinding its rows runs bindReplies
                // again with fresh nested adapters, so a reply added to a nested list also shows
                // up.
                replyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Must run after setContentView. It reads themeFlag and replyToUserName, so onCreate sets both
     * before calling it.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sc_all);
        headView = (UserHeadView) findViewById(R.id.iv_head);
        nameView = (UserNameView) findViewById(R.id.tv_name);
        honorView = (HonorImageView) findViewById(R.id.honorImage);
        positionView = (TextView) findViewById(R.id.tv_position);
        tenantView = (TextView) findViewById(R.id.tv_tenant);
        timeView = (TextView) findViewById(R.id.tv_time);
        praiseView = (TextView) findViewById(R.id.tv_praise);
        pingLayout = (LinearLayout) findViewById(R.id.ll_ping);
        commentButton = findViewById(R.id.pinglun);
        deleteButton = findViewById(R.id.iv_delete);
        posterMarkView = findViewById(R.id.iv_louzhu);
        contentView = (TextView) findViewById(R.id.tv_content);

        replyListLayout = (LinearLayout) findViewById(R.id.ll_reply_list);
        replyListView = (ScrollListView) findViewById(R.id.lv_replys);

        replyInput = (AppCompatEditText) findViewById(R.id.et_reply);

        submitButton = findViewById(R.id.bt_submit);
        // 设置主题色
        if (TextUtils.equals(themeFlag, "1")) {
            submitButton.setBackgroundResource(R.drawable.inspection_btn_send_purple);
        } else {
            submitButton.setBackgroundResource(R.drawable.nim_btn_send);
        }
        if (!TextUtils.isEmpty(replyToUserName)) {
            replyInput.setHint("对" + replyToUserName + "进行回复");//这是给谁回复
        } else {
            replyInput.setHint("我也说一句...");
        }
        replyInput.setFilters(new InputFilter[]{new MaxLengthFilter(400 + 1, "")});
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is sent only when it is non-empty. The box is cleared right after
                // the request starts, before any response comes back.
                String content = replyInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    sendReply(content);
                    replyInput.setText("");
                }
            }
        });
        //草稿数据
        replyInput.setText(DraftCache.getDraft(1014));
        replyInput.setSelection(replyInput.getText().length());
    }

    /**
     * Sends the comment's Id as systemReplyId; the praise count and selected state were already
     * updated in the click handler.
     */
    private void sendPraise() {
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("systemReplyId", post.Id);
        HttpHelper.request(this, "BBS/CreatePraise", params, new RequestCallback2() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String s) {
                ToastUtil.show("点赞成功");
            }
        });
    }

    @Override
    public CustomTheme initCustomTheme() {
        // qsc 为 1 时使用紫色主题
        if (TextUtils.equals(themeFlag, "1")) {
            return CustomTheme.PURPLE;
        } else {
            return CustomTheme.BLUE;
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("postsReplys", post);
        data.putExtra("type", "modify");
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // themeFlag is read before super.onCreate, so the field is already set if the base
        // onCreate consults initCustomTheme.
        Intent intent = getIntent();
        themeFlag = intent.getStringExtra("qsc");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inspection_forum_detail);
        publishId = intent.getStringExtra("Id");
        postOwnerId = intent.getStringExtra("postsUserId");
        // The "Reply" extra must be present, because post.UserName is read straight away and
        // bindPost dereferences post throughout.
        post = (InspectionPosts.PostsReplys) intent.getSerializableExtra("Reply");
        replyToUserId = intent.getStringExtra("UserId");
        replyToUserName = intent.getStringExtra("UserName");
        parentReplyId = intent.getStringExtra("replyId");
        // Until the user picks another target, new replies attach to the comment itself.
        replyTarget = post;
        if (TextUtils.isEmpty(post.UserName)) {
            getHeadBar().setTitleText("评论");
        } else {
            getHeadBar().setTitleText("评论" + post.UserName);
        }

        // The head bar's back button goes through onBackPressed, so it also returns the "modify"
        // result.
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // qsc 为 1 时标题栏使用紫色
        if (TextUtils.equals(themeFlag, "1")) {
            getHeadBar().applyTheme(CustomTheme.PURPLE);
        }

        initViews();
        bindPost();
        // Scrolls back to the top once the content and nested lists are bound.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause in trimmed form; after a send, the cleared box saves an empty
        // draft.
        DraftCache.saveDraft(1014, replyInput.getText().toString().trim());
    }
}
