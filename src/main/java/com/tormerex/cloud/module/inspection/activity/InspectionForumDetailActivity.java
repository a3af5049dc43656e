/*
 * Shows one comment on an inspection forum post with its nested replies, and lets the signed-in
 * user praise it, reply to it or to any reply under it, and delete their own entries. onCreate
 * reads the post id, the post author, the comment and an optional first reply target from the
 * intent. initViews then wires the input box, and fillReply binds the comment header and builds
 * the reply list. Nested replies are drawn by adapters that recurse through each reply's
 * ReplysItem list, and each line is built as coloured, clickable spans. Tapping a reply's text
 * stores it in replyUserId, replyUserName, parentId and replyTarget, which sendReply later reads
 * to post the reply and to insert it locally. On back, or when the comment is deleted, the comment
 * goes back to the caller as an activity result with type "modify" or "delete".
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.UserHonor;
import com.tormerex.cloud.bean.inspection.InspectionPosts;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.AlignedImageSpan;
import com.tormerex.cloud.view.ClickableLinkMovementMethod;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InspectionForumDetailActivity extends BaseActivity {

    private View deleteView, landlordView, pingView, submitButton;
    AppCompatEditText replyInput;

    private GridView repliesGrid;
    private TextView praiseView, contentView, positionView, timeView, tenantView;
    private LinearLayout replyListLayout, pingLayout;
    private ScrollView scrollView;

    private UserHeadView headView;
    private UserNameView nameView;
    private HonorImageView honorView;


    /**
     * The comment shown on this screen. It is deserialized from the intent, changed in place by
     * the praise and reply actions, and sent back in the activity result.
     */
    InspectionPosts.PostsReplys reply;
    private BaseListAdapter replyAdapter;
    /**
     * Holds only the nested adapter built most recently, since bindSubReplies replaces it for
     * every reply row that has sub-replies.
     */
    BaseListAdapter subReplyAdapter;

    private String publishId, theme;
    /**
     * Current reply target: parentId becomes the ParentId sent by sendReply, and replyUserName
     * feeds the input hint. All of them start from intent extras and change when a reply's text or
     * the reply icon is tapped.
     */
    String postsUserId, parentId, replyUserId, replyUserName;

    /**
     * The reply whose ReplysItem list receives a newly posted reply; it starts as the comment
     * itself.
     */
    InspectionPosts.PostsReplys replyTarget;

    /**
     * Used in top-level reply rows to find the dash that the image span covers.
     */
    Pattern dashPattern = Pattern.compile("-");

    /**
     * Binds the comment header and rebuilds replyAdapter from reply.ReplysItem, so calling it
     * again after that list is replaced makes the grid use the new list. The head and name views
     * get a flag that is true only when the comment has a non-empty Id.
     */
    private void fillReply() {
        headView.setTag(reply);
        headView.setUserInfo(reply.UserId, reply.ReplysUserUrl, reply.UserName, !TextUtils.isEmpty(reply.Id));

        nameView.setUserInfo(reply.UserId, reply.UserName, !TextUtils.isEmpty(reply.Id));
        // The honor icon shows only when the cache holds an honor with a picture for this user;
        // otherwise the view is hidden.
        UserHonor honor = UserHonorCache.getHonor(reply.UserId);
        if (honor != null && !TextUtils.isEmpty(honor.HonorPic)) {
            honorView.setHonorImage(honor.HonorPic);
            honorView.setStarAnimating(honor.HasDynomic);
            honorView.setVisibility(View.VISIBLE);
        } else {
            honorView.setVisibility(View.GONE);
        }
        positionView.setText(reply.ReplysPositionname);
        tenantView.setText(reply.ReplysTenantName);
        timeView.setText(DateUtil.relativeTimeFromString(reply.CreateTime));
        // The marker view shows only when the comment's author is the post's author.
        if (TextUtils.equals(postsUserId, reply.UserId)) {
            landlordView.setVisibility(View.VISIBLE);
        } else {
            landlordView.setVisibility(View.GONE);
        }
        contentView.setText(reply.Content);
        // Zero or negative counts show as blank text rather than as a number.
        String allPraiseCount = reply.PraisesCount > 0 ? reply.PraisesCount + "" : "";
        if (reply.PraisesCount > 0) {
            praiseView.setText(allPraiseCount);
        } else {
            praiseView.setText("");
        }

        // The click handler is attached only while the comment is not yet praised. It checks
        // IsPraises again, so repeated taps send a single praise. The count and the selected state
        // change at once, before sendPraise gets any answer; for example, PraisesCount 3 becomes 4
        // on the first tap and stays 4 after that.
        if (reply.IsPraises == 0) {
            praiseView.setSelected(false);
            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reply.IsPraises == 0) {
                        ++reply.PraisesCount;
                        praiseView.setText(reply.PraisesCount + "");
                        praiseView.setSelected(true);
                        reply.IsPraises = 1;
                        sendPraise();
                    }
                }
            });
        } else {
            praiseView.setSelected(true);
        }

        // Tapping the reply icon makes the comment itself the target again, replacing any nested
        // reply chosen earlier.
        pingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyInput.setHint("对" + reply.UserName + "进行回复");
                replyUserName = reply.UserName;
                replyUserId = reply.UserId;
                parentId = reply.Id;
                replyTarget = reply;
            }
        });
        // Delete is offered only on the signed-in user's own comment.
        if (TextUtils.equals(App.getInstance().getLoginInfo().Id, reply.UserId)) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogBuilderFactory.createBuilder(InspectionForumDetailActivity.this)
                            .setMessage("确定删除吗?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogManager.debug("删除评论哦");
                                    // No request is sent here; the comment goes back to the caller
                                    // with type "delete", and the screen closes.
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "delete");
                                    intent.putExtra("postsReplys", reply);
                                    setResult(RESULT_OK, intent);
                                    destroyCurrentActivity();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }
        if (reply.ReplysItem != null && reply.ReplysItem.size() > 0) {
            replyListLayout.setVisibility(View.VISIBLE);
        } else {
            replyListLayout.setVisibility(View.GONE);
        }
        // Rows use one layout at every depth: each row draws its own text, then recurses into its
        // ReplysItem through bindSubReplies.
        replyAdapter = new BaseListAdapter(this, reply.ReplysItem, R.layout.inspection_item_inspection_discuss_reply_layout) {

            // Hides the nested grid when there are no sub-replies. Otherwise it gives the grid a
            // new adapter whose rows render "name 回复 parent: content time" and recurse again, so
            // the depth is limited only by the data.
            private void bindSubReplies(final InspectionPosts.PostsReplys parentReply, GridView subRepliesGrid, final List<InspectionPosts.PostsReplys> subReplies) {
                if (subReplies == null || subReplies.isEmpty()) {
                    subRepliesGrid.setVisibility(View.GONE);
                } else {
                    subRepliesGrid.setVisibility(View.VISIBLE);
                    subReplyAdapter = new BaseListAdapter(InspectionForumDetailActivity.this, subReplies, R.layout.inspection_item_inspection_discuss_reply_layout) {
                        public void bindReply(ViewHolder holder, final InspectionPosts.PostsReplys subReply, final int position) {
                            View deleteView = holder.findView(R.id.delete_view);
                            // Delete is shown only on the signed-in user's own sub-replies.
                            if (TextUtils.equals(App.getInstance().getLoginInfo().Id, subReply.UserId)) {
                                deleteView.setVisibility(View.VISIBLE);
                                deleteView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogBuilderFactory.createBuilder(InspectionForumDetailActivity.this)
                                                .setMessage("确定删除吗?")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        LogManager.debug("删除评论的回复哦");
                                                        // The server delete request and the local removal
                                                        // run together, without waiting for the response.
                                                        // The removal uses the row position captured when
                                                        // the row was bound.
                                                        if (!(subReplies == null || subReplies.isEmpty())) {
                                                            deleteReply(subReply);
                                                            subReplies.remove(position);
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
                            GridView subRepliesGrid = (GridView) holder.findView(R.id.lv_reply_reply);
                            TextView tvReply = (TextView) holder.findView(R.id.tv_reply);
                            StringBuffer sb;
                            // When the sub-reply's author is the post author, a dash is appended
                            // after the name; an image span covers it later.
                            if (TextUtils.equals(subReply.UserId, postsUserId)) {
                                sb = new StringBuffer(subReply.UserName + "-");
                            } else {
                                sb = new StringBuffer(subReply.UserName);
                            }
                            // Offsets are measured while the text is built. Take "Ann" replying to
                            // "Bob" with both as post author: "Ann-" ends at 4, " 回复 " adds 4
                            // characters to end at 8, "Bob-: " ends at 14, content "hi" ends at
                            // 16, and the time follows.
                            final int subReplyUserNameEnd = sb.length();

                            sb.append(" 回复 ");
                            int replyWordEnd = sb.length();

                            if (TextUtils.equals(parentReply.UserId, postsUserId)) {

                                sb.append(parentReply.UserName + "-: ");
                            } else {
                                sb.append(parentReply.UserName + ": ");
                            }
                            int parentReplyUserNameEnd = sb.length();

                            sb.append(subReply.Content);
                            int subReplyContentEnd = sb.length();
                            sb.append("  " + DateUtil.relativeTimeFromString(subReply.CreateTime));
                            int subReplyContentTimeEnd = sb.length();

                            SpannableStringBuilder ssb = new SpannableStringBuilder(sb);

                            ColorClickableSpan subReplyUserNameSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                                @Override
                                public void onSpanClick(View view) {
                                    LogManager.debug("点击回复者" + subReply.UserName);
                                    // Profile links open only when the screen's comment has an Id,
                                    // matching the flag given to the header views.
                                    if (!TextUtils.isEmpty(reply.Id)) {
                                        UserProfileLauncher.openUserInfo(InspectionForumDetailActivity.this, subReply.UserId);
                                    }
                                }
                            });
                            ColorClickableSpan parentReplyUserNameSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                                @Override
                                public void onSpanClick(View view) {
                                    LogManager.debug("点击被回复者" + parentReply.UserName);
                                    if (!TextUtils.isEmpty(reply.Id)) {
                                        UserProfileLauncher.openUserInfo(InspectionForumDetailActivity.this, parentReply.UserId);
                                    }
                                }
                            });
                            ColorClickableSpan replyContentSpan = new ColorClickableSpan(Color.parseColor("#333333"), new ColorClickableSpan.OnSpanClickListener() {
                                @Override
                                public void onSpanClick(View view) {
                                    LogManager.debug("点击回复内容" + parentReply.UserName);
                                    if (!TextUtils.isEmpty(reply.Id)) {
                                        // Tapping a sub-reply's text makes that sub-reply the
                                        // target, so the next post goes under it with its Id as
                                        // ParentId.
                                        replyInput.setHint("对" + subReply.UserName + "进行回复");
                                        replyUserId = subReply.UserId;
                                        replyUserName = subReply.UserName;
                                        parentId = subReply.Id;
                                        replyTarget = subReply;
                                    }
                                }
                            });
                            // With a null listener, the time part is only coloured.
                            ColorClickableSpan replyTimeSpan = new ColorClickableSpan(Color.parseColor("#999999"), null);
                            // the dashes after the post author's name are replaced by the author badge
                            if (TextUtils.equals(subReply.UserId, postsUserId)) {
                                // Covers the last character of the name part, which is the dash,
                                // e.g. index 3 to 4 in "Ann-".
                                ssb.setSpan(new AlignedImageSpan(InspectionForumDetailActivity.this, R.drawable.inspection_tip_louzhu), subReplyUserNameEnd - 1, subReplyUserNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (TextUtils.equals(parentReply.UserId, postsUserId)) {
                                // The parent part ends in "-: ", so its dash sits three characters
                                // before the end; in the example above that is index 11 to 12.
                                ssb.setSpan(new AlignedImageSpan(InspectionForumDetailActivity.this, R.drawable.inspection_tip_louzhu), parentReplyUserNameEnd - 3, parentReplyUserNameEnd - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            // The parent name span starts after " 回复 ", so the connecting word
                            // keeps the default style.
                            ssb.setSpan(subReplyUserNameSpan, 0, subReplyUserNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(parentReplyUserNameSpan, replyWordEnd, parentReplyUserNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(replyContentSpan, parentReplyUserNameEnd, subReplyContentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(replyTimeSpan, subReplyContentEnd, subReplyContentTimeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvReply.setMovementMethod(LinkMovementMethod.getInstance());
                            tvReply.setText(ssb);


                            // Recurses into this sub-reply's own replies, with it as the parent
                            // shown after 回复.
                            bindSubReplies(subReply, subRepliesGrid, subReply.ReplysItem);

                        }

                        @Override
                        public void bindData(ViewHolder holder, Object obj, int position) {
                            bindReply(holder, (InspectionPosts.PostsReplys) obj, position);
                        }
                    };
                    subRepliesGrid.setAdapter(subReplyAdapter);

                }
            }

            // Draws a direct reply to the comment as "name: content time". It has no 回复 part,
            // since its parent is the comment shown above.
            public void bindReply(ViewHolder holder, final InspectionPosts.PostsReplys replies, final int position) {
                View deleteView = holder.findView(R.id.delete_view);
                if (TextUtils.equals(App.getInstance().getLoginInfo().Id, replies.UserId)) {
                    deleteView.setVisibility(View.VISIBLE);
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogBuilderFactory.createBuilder(InspectionForumDetailActivity.this)
                                    .setMessage("确定删除吗?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LogManager.debug("删除评论的回复哦");
                                            // Removes the entry from the comment's own list at the
                                            // bound position, then refreshes this adapter.
                                            if (!(reply.ReplysItem == null || reply.ReplysItem.isEmpty())) {
                                                deleteReply(replies);
                                                reply.ReplysItem.remove(position);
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
                // Binds this reply's own replies into the row's nested grid.
                bindSubReplies(replies, (GridView) holder.findView(R.id.lv_reply_reply), replies.ReplysItem);
                TextView tvReply = (TextView) holder.findView(R.id.tv_reply);
                StringBuffer sb;
                if (TextUtils.equals(postsUserId, replies.UserId)) {
                    // For example, "Bob" as post author gives "Bob-: ", so userNameEnd is 6 and
                    // the name span also covers the dash and the colon.
                    sb = new StringBuffer(replies.UserName + "-: ");
                } else {
                    sb = new StringBuffer(replies.UserName + ": ");
                }
                int userNameEnd = sb.length();

                sb.append(replies.Content);
                int contentEnd = sb.length();

                sb.append("  " + DateUtil.relativeTimeFromString(replies.CreateTime));

                final SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
                ColorClickableSpan userNameSpan = new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View view) {
                        if (!TextUtils.isEmpty(reply.Id)) {
                            UserProfileLauncher.openUserInfo(InspectionForumDetailActivity.this, replies.UserId);
                        }
                    }
                });
                // Tapping the reply text makes this reply the target for the next post.
                ColorClickableSpan replyContentSpan = new ColorClickableSpan(Color.parseColor("#343434"), new ColorClickableSpan.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View view) {
                        if (!TextUtils.isEmpty(reply.Id)) {
                            replyInput.setHint("对" + replies.UserName + "进行回复");
                            replyUserId = replies.UserId;
                            replyUserName = replies.UserName;
                            parentId = replies.Id;
                            replyTarget = replies;
                        }
                    }
                });
                ColorClickableSpan timeSpan = new ColorClickableSpan(Color.parseColor("#999999"), null);
                ssb.setSpan(userNameSpan, 0, userNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (TextUtils.equals(replies.UserId, postsUserId)) {
                    // The image goes over the first dash found in the built text; for "Bob-: hi"
                    // that is index 3 to 4.
                    Matcher matcher = dashPattern.matcher(ssb);
                    if (matcher.find()) {
                        ssb.setSpan(new AlignedImageSpan(InspectionForumDetailActivity.this, R.drawable.inspection_tip_louzhu), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                ssb.setSpan(replyContentSpan, userNameEnd, contentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // sb.length() is read after the time was appended, so the time span runs to the
                // end of the text.
                ssb.setSpan(timeSpan, contentEnd, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvReply.setMovementMethod(ClickableLinkMovementMethod.getInstance());
                tvReply.setText(ssb);
            }

            @Override
            public void bindData(ViewHolder holder, Object obj, int position) {
                bindReply(holder, (InspectionPosts.PostsReplys) obj, position);
            }
        };
        repliesGrid.setAdapter(replyAdapter);
    }


    /**
     * Posts the reply Id to the delete endpoint with the session parameters, showing the progress
     * dialog from start to finish. The success toast shows the raw response text. Callers remove
     * the entry from their lists themselves.
     */
    private void deleteReply(InspectionPosts.PostsReplys reply) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ReplyId", reply.Id);
        HttpUtil.request(InspectionForumDetailActivity.this, "BBS/DeletePublishReplys", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String json) {
                ToastUtil.show("" + json);
            }
        });
    }

    private void sendReply(final String content) {
        // When no target was chosen, the reply goes under the comment itself.
        if (TextUtils.isEmpty(parentId)) {
            parentId = reply.Id;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("PublishId", publishId);
        params.put("content", content);
        params.put("ParentId", parentId);
        LogManager.debug("userName---------" + replyUserName);
        HttpUtil.request(InspectionForumDetailActivity.this, "BBS/CreateReply", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            // The response body becomes the new reply's Id. A local copy is built from the login
            // info and added to replyTarget's list, so the list updates without reloading.
            @Override
            public void onSuccess(String json) {
                LogManager.debug("回复已发出");

                InspectionPosts.PostsReplys replies = new InspectionPosts.PostsReplys();
                replies.Id = json;
                replies.UserName = App.getInstance().getLoginInfo().UserName;
                replies.UserId = App.getInstance().getLoginInfo().Id;
                replies.Content = content;
                replies.PraisesCount = 0;
                replies.IsPraises = 0;
                replies.ParentId = parentId;
                replies.ReplysUserUrl = App.getInstance().getLoginInfo().HeadIco;
                replies.ReplysPositionname = App.getInstance().getLoginInfo().UserPosition;
                replies.ReplysTenantName = App.getInstance().getLoginInfo().TenantName;
                replies.CreateTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                // When the target has no list yet, a new one is created. If the target is the
                // comment, fillReply then rebuilds replyAdapter, because the existing adapter was
                // built over the old null list.
                if (replyTarget.ReplysItem == null) {
                    replyTarget.ReplysItem = new ArrayList<>();
                    if (replyTarget == reply) {
                        fillReply();
                    }
                }
                // Shown in case the layout was hidden because the comment had no replies.
                replyListLayout.setVisibility(View.VISIBLE);
                replyTarget.ReplysItem.add(replies);
                // Refreshing the top adapter rebinds its rows, and each rebind builds new nested
                // adapters from the current lists, so a reply added under a nested target also
                // appears.
                replyAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Finds the views, themes the send button, sets the hint from the first target and restores
     * the saved draft. It reads theme and replyUserName, so onCreate must set them first.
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
        pingView = findViewById(R.id.pinglun);
        deleteView = findViewById(R.id.iv_delete);
        landlordView = findViewById(R.id.iv_louzhu);

        contentView = (TextView) findViewById(R.id.tv_content);
        replyListLayout = (LinearLayout) findViewById(R.id.ll_reply_list);
        repliesGrid = (GridView) findViewById(R.id.lv_replys);

        replyInput = (AppCompatEditText) findViewById(R.id.et_reply);
        submitButton = findViewById(R.id.bt_submit);
        if (TextUtils.equals(theme, "1")) {
            submitButton.setBackgroundResource(R.drawable.inspection_btn_send_purple);
        } else {
            submitButton.setBackgroundResource(R.drawable.nim_btn_send);
        }


        if (!TextUtils.isEmpty(replyUserName)) {
            replyInput.setHint("对" + replyUserName + "进行回复");
        } else {
            replyInput.setHint("我也说一句...");
        }
        replyInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(401, "")});
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so blank input sends nothing and leaves the box unchanged.
                // The box clears at once, before the request answers.
                final String replyContent = replyInput.getText().toString().trim();
                if (!TextUtils.isEmpty(replyContent)) {
                    sendReply(replyContent);
                    replyInput.setText("");
                }


            }
        });

        // Restores the draft that onPause saves under the same key, and puts the cursor at its
        // end.
        replyInput.setText(InputCache.getInput(1014));
        replyInput.setSelection(replyInput.getText().length());
    }

    /**
     * Sends the praise for the comment. The shown count was already raised by the click handler in
     * fillReply; a failed request does not lower it.
     */
    private void sendPraise() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("systemReplyId", reply.Id);
        HttpUtil.request(InspectionForumDetailActivity.this, "BBS/CreatePraise", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String json) {
                ToastUtil.show("点赞成功");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns the comment, with any praise and locally added replies, to the caller under type
        // "modify", then finishes.
        Intent intent = new Intent();
        intent.putExtra("postsReplys", reply);
        intent.putExtra("type", "modify");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // theme is read before super.onCreate, so it is already set if the base class calls
        // initCustomTheme while creating the screen.
        theme = intent.getStringExtra("qsc");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_forum_detail);
        publishId = intent.getStringExtra("Id");
        postsUserId = intent.getStringExtra("postsUserId");
        // The comment must be present, because reply.UserName is read below with no null check.
        reply = (InspectionPosts.PostsReplys) intent.getSerializableExtra("Reply");
        replyUserId = intent.getStringExtra("UserId");
        replyUserName = intent.getStringExtra("UserName");
        // First reply target from the caller; when replyId is missing, sendReply falls back to the
        // comment's Id.
        parentId = intent.getStringExtra("replyId");

        replyTarget = reply;
        if (TextUtils.isEmpty(reply.UserName)) {
            getHeadBar().setTitleText("评论");
        } else {
            getHeadBar().setTitleText("评论" + reply.UserName);
        }
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (TextUtils.equals(theme, "1")) {
            getHeadBar().applyInvertedTheme(CustomTheme.PURPLE);
        }
        // initViews must run before fillReply, which uses the views it finds.
        initViews();
        fillReply();

        //移动滚动条到最上方
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public CustomTheme initCustomTheme() {
        // Theme "1" selects purple; any other value, null included, selects blue.
        if (TextUtils.equals(theme, "1")) {
            return CustomTheme.PURPLE;
        } else {
            return CustomTheme.BLUE;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the trimmed draft on every pause, including an empty one after a send has cleared
        // the box.
        InputCache.putInput(1014, replyInput.getText().toString().trim());
    }
}
