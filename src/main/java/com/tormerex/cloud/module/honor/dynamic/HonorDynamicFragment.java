/*
 * Shows a paged, refreshable list of honor posts and lets the logged-in user praise them, reply to
 * them, delete their own replies and withdraw honors they created. The list page built in
 * createDynamicList loads rows from the "url" argument, and its bindItem wires each row's controls
 * to the request methods. Those methods change the row's in-memory lists and call
 * notifyDataChanged instead of reloading from the server. All rows share one reply bar: tapping a
 * row's reply control stores that row in currentItem, and replyHonor later posts to it and appends
 * the new reply there. The host is captured in onAttach, and initView reads the arguments and
 * starts the first load.
 */
package com.tormerex.cloud.module.honor.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.honor.HonorDynamicItem;
import com.tormerex.cloud.bean.honor.HonorDynamicItem.Praise;
import com.tormerex.cloud.bean.honor.HonorDynamicItem.Reply;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.module.honor.dialog.HonorFlashDialog;
import com.tormerex.cloud.module.honor.activity.AddHonorActivity;
import com.tormerex.cloud.module.honor.activity.HonorDynamicListActivity;
import com.tormerex.cloud.module.honor.activity.HonorUserDetailActivity;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ClickableLinkMovementMethod;
import com.tormerex.cloud.view.ColorClickableSpan;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HonorImageView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements AppendListener so that onAppendUser can style each name that the praise view appends
 * for a row.
 */
public class HonorDynamicFragment extends BaseListFragment implements UserAppendView.AppendListener {

    /**
     * Assigned in onAttach by casting the context, so the fragment works only inside a
     * HonorDynamicListActivity; any other host throws ClassCastException there.
     */
    private HonorDynamicListActivity activity;
    /**
     * Comes from the "type" argument. It selects the wording of each row's honor tip, and it is
     * sent with the list request only when targetUserId is non-empty.
     */
    private String honorType;
    private String targetUserId;
    /**
     * Captured in initView from the login info and compared with each row's CreatorId to decide
     * whether the withdraw control is shown.
     */
    private String currentUserId;
    /**
     * A template praise that carries only the current user's id. Rows pass it to contains() to
     * tell whether this user already praised, so that test depends on how Praise defines equality.
     */
    private HonorDynamicItem.Praise myPraise;
    private AppCompatEditText replyEditText;
    private TextView sendButton;
    /**
     * The row the shared reply bar posts to. The row's reply control sets it before the bar is
     * shown, and replyHonor reads it both when sending and in the success callback.
     */
    private HonorDynamicItem currentItem;
    private LinearLayout replyLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 199 is the request code used when the header button opens AddHonorActivity, so only a
        // successful return from that screen triggers this.
        if (resultCode == Activity.RESULT_OK && requestCode==199){
            // Waits 1500 ms and then reloads the whole list rather than inserting the new honor
            // locally.
            post(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            },1500);
        }

    }

    /*
    　* @brief 点赞
     */
    private void praiseHonor(final HonorDynamicItem item) {
        // Starts from a copy built from the shared session parameters, so every request carries
        // them along with the honor id.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("honorId", item.HonorId);
        HttpUtil.request(getContext(), "Honor/PraiseHonor", params, new HttpResultHandler() {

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
                // The server list may arrive as null, so it is created on first use before the
                // local praise is added.
                if (item.Parises == null) {
                    item.Parises = new ArrayList<HonorDynamicItem.Praise>();
                }
                // Adds a local praise with the current user's id and name. After
                // notifyDataChanged, bindItem's contains(myPraise) test turns the icon blue and
                // blocks a second praise without a reload.
                Praise praise = new Praise();
                praise.AimedUserId = App.getInstance().getLoginInfo().Id;
                praise.UserName = App.getInstance().getLoginInfo().UserName;
                item.Parises.add(praise);
                notifyDataChanged();
                ToastUtil.show("成功点赞啦");
            }
        });
    }

    /*
    　* @brief 删除回复
     */
    private void deleteReply(final HonorDynamicItem item, final Reply reply) {
        RequestParams params = new RequestParams(App.sessionParams);
        // Sends reply.Id; for replies added in this session, that id is the response body that
        // ReplyHonor returned.
        params.put("ReplyId", reply.Id);
        HttpUtil.request(getContext(), "Honor/DeleteReply", params, new HttpResultHandler() {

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
                // List.remove(Object) drops the first element equal to reply; the reply object is
                // the one bound from this same list.
                item.Replys.remove(reply);
                notifyDataChanged();
                ToastUtil.show("删除成功啦");
            }
        });
    }

    /*
    　* @brief 重置回复框输入状态
     */
    private void resetReplyInput(boolean outputEmpty) {
        // Either view may still be null if this runs before initView has looked them up, so each
        // one is guarded separately.
        if (replyEditText != null) {
            hideKeyboard();
            // hideReplyBox passes false, which keeps a draft while the bar is hidden; only a
            // successful send passes true and clears the text.
            if (outputEmpty) {
                replyEditText.setText("");
            }
        }
        if (replyLayout != null) {
            replyLayout.setVisibility(View.GONE);
        }
    }

    private void deleteHonor(final String honorId) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("honorId", honorId);
        // Uses the host activity as the context, and its start and finish handlers are empty, so
        // no progress dialog appears for this request.
        HttpUtil.request(activity, "Honor/DeleteHonor", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
            }
            @Override
            protected void handStart() {
            }
            @Override
            public void onSuccess(String data) {
                //广播荣誉已删除
                Intent intent=new Intent("Honor/DeleteHonor");
                activity. sendBroadcast(intent);
                // Builds a probe item that carries only HonorId. List.remove(Object) then drops
                // the first entry equal to it, so the removal depends on HonorDynamicItem's
                // equality.
                HonorDynamicItem item=new HonorDynamicItem();
                item.HonorId=honorId;
                //根据honorid 移除颁发的honor item
                getList().remove(item);
                notifyDataChanged();
                ToastUtil.show("撤回成功");
                if(activity!=null){
                    // Hands the withdrawn honor's id to the activity through setKeyword after the
                    // local list has been updated.
                    activity.setKeyword(honorId);
                }
            }
        });

    }

    private void replyHonor() {
        RequestParams params = new RequestParams(App.sessionParams);
        // currentItem must already have been set by a row's reply control; the trimmed text is
        // what gets sent.
        params.put("honorId", currentItem.HonorId);
        params.put("content", replyEditText.getText().toString().trim());
        HttpUtil.request(getContext(), "Honor/ReplyHonor", params, new HttpResultHandler() {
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
                if (currentItem.Replys == null) {
                    currentItem.Replys = new ArrayList<Reply>();
                }
                Reply reply = new Reply();
                // The response body is stored as the reply id so that a later long-press delete
                // can send it back as ReplyId.
                reply.Id = data;
                reply.AimedUserId = App.getInstance().getLoginInfo().Id;
                reply.UserName = App.getInstance().getLoginInfo().UserName;
                // Reads the input again at success time and trims it, which matches what was sent
                // as long as the text did not change in between.
                reply.Content = replyEditText.getText().toString().trim();
                currentItem.Replys.add(reply);
                notifyDataChanged();
                // The input is cleared and hidden only on success, so after a failed request the
                // typed text stays in the bar.
                resetReplyInput(true);
                ToastUtil.show("评论成功啦");
            }
        });
    }

    private void hideReplyBox() {
        resetReplyInput(false);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
        replyEditText.clearFocus();
    }

    @Override
    protected RefreshProxy createPresenter() {
        // The refresh framework gets the list page built in createDynamicList as its presenter.
        return createDynamicList();
    }

    @Override
    public void onAppendUser(SpannableString ss, int start, int end, String userId, String userName) {
        // Colors the appended name #446398 across start to end and opens that user's profile when
        // it is tapped.
        ss.setSpan(new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(View widget) {
                UserProfileLauncher.openUserInfo(getContext(), userId);
            }
        }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void initView(View mainView) {
        super.initView(mainView);
        // The arguments are read without a null check, so the fragment must be created with an
        // arguments bundle.
        Bundle arguments = getArguments();

        currentUserId = App.getInstance().getLoginInfo().Id;
        // An empty targetUserId means no specific user is being viewed: the header button logic
        // and the extra request parameters are then skipped.
        targetUserId = arguments.getString("targetUserId");
        honorType = arguments.getString("type");

        // On page index 1, and only when a target user is set, the header shows a "颁发" button that
        // opens AddHonorActivity. On other pages the button is hidden, and with no target user the
        // listener changes nothing.
        activity.setPageSelectListener(new HonorDynamicListActivity.PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                if (!TextUtils.isEmpty(targetUserId)) {
                    if (position == 1) {
                        baseActivity.getHeadBar().setRightText("颁发");
                        baseActivity.getHeadBar().setRightVisible(true);
                        baseActivity.getHeadBar().setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(baseActivity, AddHonorActivity.class);
                                intent.putExtra("source","荣誉榜");
                                // Uses request code 199, the code that onActivityResult checks
                                // before reloading.
                                activity.jumpToActivityForResult(intent,199);
                            }
                        });
                    } else {
                        baseActivity.getHeadBar().setRightVisible(false);
                    }
                }
            }
        });

        myPraise = new HonorDynamicItem.Praise();
        myPraise.AimedUserId = App.getInstance().getLoginInfo().Id;
        // Any change in scroll state hides the reply bar but keeps its draft text.
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideReplyBox();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Tapping a row body hides the reply bar the same way.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideReplyBox();
            }
        });

        replyLayout = (LinearLayout) mainView.findViewById(R.id.ll_reply);
        replyEditText = (AppCompatEditText) mainView.findViewById(R.id.et_reply);
        replyEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This only shows a toast once the length reaches 400 characters; it does not
                // shorten or block the text.
                if (s.toString().length() >= 400) {
                    ToastUtil.show("已达到最大数字啦");
                }
            }
        });

        sendButton = (TextView) mainView.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of whitespace counts as empty and
                // nothing is sent.
                if (TextUtils.isEmpty(replyEditText.getText().toString().trim())) {
                    ToastUtil.show("随便说点什么吧~~");
                } else {
                    replyHonor();
                }
            }
        });

        // The empty view shows the "tip" argument, and tapping it reloads the list.
        setEmptyViewController(new EmptyView.EmptyViewStateHandler(arguments.getString("tip"), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        }));

        // The first load runs last, after all fields and listeners used by bindItem exist.
        refreshData();
    }

    /**
     * Uses the same probe-item removal as deleteHonor but makes no request and sends no broadcast;
     * it only updates the local list.
     */
    public void removeHonor(String honorId){
        HonorDynamicItem item=new HonorDynamicItem();
        item.HonorId=honorId;
        getList().remove(item);
        notifyDataChanged();
    }
    /**
     * Returns true when startTimeStr parses and lies 0 to hours before endDate, inclusive. For
     * example, with hours 24, a start 30 hours earlier gives diff 108,000,000 ms, which is over
     * 86,400,000, so the result is false. A start after endDate, or a string that fails to parse,
     * also gives false.
     */
    public boolean isWithinHours(String startTimeStr,Date endDate,int hours){

    SimpleDateFormat simpleDateFormat = DateUtil.getFormat("yyyy-MM-dd HH:mm:ss");
    try {
        // A parse failure, or any other exception inside the try block, falls through to the catch
        // block and returns false.
        Date startDate = simpleDateFormat.parse(startTimeStr);
        // 获得两个时间的毫秒时间差异
        long diff = endDate.getTime() - startDate.getTime();
        if(diff<0){
            return false;
        }

        // The limit is computed in int arithmetic; for 24 hours it is 24*60*60*1000 = 86,400,000
        // ms, and a diff exactly equal to the limit still counts.
        if(diff<=hours*60*60*1000){
            return true;
        }else{
            return false;
        }
    }catch (Exception es){
        return false;
    }
    }



    @Override
    protected boolean shouldShowEmptyView() {
        // Returns false for every case.
        return false;
    }

    protected ListPage<HonorDynamicItem> createDynamicList() {
        return new ListPage<HonorDynamicItem>(baseActivity) {
            public RefreshListConfig createListConfig() {
                // Ties the page to the list layout, its refresh layout id, and a view stub that
                // inflates the empty-state layout.
                RefreshListConfig listConfig = new RefreshListConfig(RefreshMode.BOTH, null, HonorDynamicItem.class, R.layout.honor_fragment_honor_dynamic_list, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
                return listConfig;
            }

            // Runs for each row bind. Every visibility and listener is set in both branches, so
            // nothing carries over when the holder's views are bound again for a different item.
            protected void bindItem(ViewHolder holder, final HonorDynamicItem item, int position) {
                HonorImageView honorImage = (HonorImageView) holder.findView(R.id.honorImage);
                ImageView comeBack=(ImageView) holder.findView(R.id.iv_come_back);
                comeBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button labelled "取消" has no action; the one labelled "确定" is the one
                        // that calls deleteHonor.
                        DialogBuilderFactory.createBuilder(activity).setMessage("是否撤回该条荣誉榜?").setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteHonor(item.HonorId);
                            }
                        }).show();

                    }
                });
                // The withdraw control appears only for honors the current user created, and only
                // within 24 hours of CreateTime as measured against the device clock.
                if(TextUtils.equals(item.CreatorId,currentUserId)&&isWithinHours(item.CreateTime,new Date(),24)){
                comeBack.setVisibility(View.VISIBLE);
                }else{
                    comeBack.setVisibility(View.GONE);
                }
                View line = holder.findView(R.id.v_line);
                //点赞 评论 显示布局
                LinearLayout showLl = (LinearLayout) holder.findView(R.id.ll_show);
                TextView honorTextView = (TextView) holder.findView(R.id.tv_honor);
                TextView honorTipTextView = (TextView) holder.findView(R.id.tv_honor_who_to_who);
                TextView contentTextView = (TextView) holder.findView(R.id.tv_content);
                AudioView audioView = (AudioView) holder.findView(R.id.ll_audio);
                ImageGridView picSgv = (ImageGridView) holder.findView(R.id.sgv_pic);
                TextView timeTextView = (TextView) holder.findView(R.id.tv_time);
                //点赞 父布局
                LinearLayout praiseClickLl = (LinearLayout) holder.findView(R.id.ll_click_praise);
                //评论 父布局
                LinearLayout replyClickLl = (LinearLayout) holder.findView(R.id.ll_click_reply);
                ImageView praiseImageView = (ImageView) holder.findView(R.id.iv_praise);
                TextView praiseNumTextView = (TextView) holder.findView(R.id.tv_praise_num);
                //评论/赞
                ImageView replyImageView = (ImageView) holder.findView(R.id.iv_reply);
                //评论数量
                TextView replyNumTextView = (TextView) holder.findView(R.id.tv_reply_num);
                // 点赞 评论 父布局
                LinearLayout praiseOrReplyLl = (LinearLayout) holder.findView(R.id.ll_praise_and_reply);
                //点赞 显示父布局
                LinearLayout praiseLl = (LinearLayout) holder.findView(R.id.ll_praise);
                // 评论 显示父布局
                LinearLayout replyLl = (LinearLayout) holder.findView(R.id.ll_reply);
                //点赞内容
                UserAppendView praiseAv = (UserAppendView) holder.findView(R.id.userAppendView);
                // The long press is consumed and does nothing, so it goes no further.
                praiseAv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                GridView replyGv = (GridView) holder.findView(R.id.slv_reply);

                honorImage.setHonorImage(item.HonorPic);
                // Any non-zero EffectType animates the stars; tapping the image opens
                // HonorFlashDialog with the same picture and effect type.
                honorImage.setStarAnimating(item.EffectType !=0);
                honorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //荣誉特效
                        new HonorFlashDialog(getContext(),item.HonorPic,item.EffectType).show();
                    }
                });
                honorTextView.setText(item.HonorName);


                // A type of "1" shows only the creator, and "2" shows only the recipient range.
                // Any other value, including null, shows both and makes the tip open
                // HonorUserDetailActivity with the creator's details and the honor id.
                if (TextUtils.equals("1", honorType)) {
                    honorTipTextView.setText(item.CreatorName + "颁发");
                } else if (TextUtils.equals("2", honorType)) {
                    honorTipTextView.setText("颁发给"+item.HonorRangeName);
                } else {
                    honorTipTextView.setText(item.CreatorName + "颁发给" + item.HonorRangeName + " >");
                    honorTipTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), HonorUserDetailActivity.class);
                            intent.putExtra("CreatorUrl", item.CreatorUrl);
                            intent.putExtra("CreatorId", item.CreatorId);
                            intent.putExtra("CreatorName", item.CreatorName);
                            intent.putExtra("honorId", item.HonorId);
                            activity.jumpToActivity(intent);
                        }
                    });
                }
                contentTextView.setVisibility(TextUtils.isEmpty(item.Content) ? View.GONE : View.VISIBLE);
                contentTextView.setText(item.Content);

                // Reformats CreateTime from "yyyy-MM-dd HH:mm:ss" to the shorter "MM-dd HH:mm"
                // form.
                timeTextView.setText(DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

                //添加用户名link
                praiseAv.setText("");
                // The praise view is emptied before names are appended, so it never shows names
                // left over from an earlier bind.
                praiseAv.clearUsers();
                // A null list is replaced with an empty one so that the size checks, contains()
                // and the praise click handler below can use it.
                if (item.Parises == null) {
                    item.Parises = new ArrayList<HonorDynamicItem.Praise>();
                }

                if (item.Parises.size() > 0) {
                    praiseNumTextView.setText(item.Parises.size() + "");
                    // contains() compares each praise with myPraise, which carries only the
                    // current user's id.
                    if (item.Parises.contains(myPraise)) {
                        praiseImageView.setImageResource(R.drawable.zan_blue);
                        praiseNumTextView.setTextColor(Color.parseColor("#2eb3e8"));
                    } else {
                        praiseNumTextView.setTextColor(Color.parseColor("#999999"));
                        praiseImageView.setImageResource(R.drawable.zan_gray);
                    }

                    for (HonorDynamicItem.Praise p : item.Parises) {
                        // Each name is appended with a leading space, which separates consecutive
                        // names in the praise line.
                        praiseAv.appendUser(p.AimedUserId, " " + p.UserName);
                    }
                    praiseAv.setAppendListener(HonorDynamicFragment.this);
                    praiseAv.setMovementMethod(LinkMovementMethod.getInstance());
                    praiseLl.setVisibility(View.VISIBLE);
                } else {
                    praiseLl.setVisibility(View.GONE);
                    praiseNumTextView.setText("点赞");
                    praiseNumTextView.setTextColor(Color.parseColor("#999999"));
                    praiseImageView.setImageResource(R.drawable.zan_gray);
                }

                praiseClickLl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checks again at click time against the row's current list, which
                        // praiseHonor may have extended since the row was bound.
                        if (item.Parises.contains(myPraise)) {
                            ToastUtil.show("你已经点过赞啦");
                        } else {
                            praiseHonor(item);
                        }
                    }
                });
                List<Sound> sounds = item.Sounds;
                // Only the first sound's URL and size are given to the audio view, even when there
                // are more.
                if (sounds != null && !item.Sounds.isEmpty()) {
                    audioView.setVisibility(View.VISIBLE);
                    audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
                } else {
                    audioView.setVisibility(View.GONE);
                }

                List<Picture> pics = item.Pics;
                if (pics != null && pics.size() > 0) {
                    picSgv.setPictures(pics);
                    picSgv.setVisibility(View.VISIBLE);
                } else {
                    picSgv.setVisibility(View.GONE);
                }

                // -----------------回复相关
                if (item.Replys == null) {
                    // A null list is normalized so the adapters and the reply count below can read
                    // it.
                    item.Replys = new ArrayList<HonorDynamicItem.Reply>();
                }

                // An adapter over every reply; it is used directly for short lists and swapped in
                // when the user expands a long one.
                final BaseListAdapter adapter = new BaseListAdapter(getContext(), item.Replys, R.layout.item_dynamic_reply) {
                    public void bindReply(ViewHolder holder, final Reply reply, int position) {
                        TextView contentTextView = (TextView) holder.findView(R.id.tv_content);
                        // len is the length of the "name: " prefix, so only that prefix becomes
                        // clickable. For a name "Li", the text starts "Li: ", len is 4, and the
                        // span covers 0 to 4.
                        StringBuffer sb = new StringBuffer(reply.UserName + ": ");
                        //用户名链接不可选中执行
                        int len = sb.length();
                        sb.append(reply.Content);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
                        ssb.setSpan(new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                            @Override
                            public void onSpanClick(View widget) {
                                UserProfileLauncher.openUserInfo(getContext(), reply.AimedUserId);
                            }
                        }), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        contentTextView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
                        contentTextView.setText(ssb);
                        contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Only the reply's author gets the delete dialog; for other users
                                // the long press is still consumed but does nothing.
                                if (TextUtils.equals(reply.AimedUserId, App.getInstance().getLoginInfo().Id)) {
                                    DialogBuilderFactory.createBuilder(getContext()).setMessage("确定删除此条回复吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteReply(item, reply);
                                        }
                                    }).setNegativeButton("取消", null).show();
                                }
                                return true;
                            }
                        });
                    }

                    @Override
                    public void bindData(ViewHolder holder, Object data, int position) {
                        bindReply(holder, (Reply) data, position);
                    }
                };
                // With up to three replies, the full adapter is used and the expand layout is
                // hidden. With more, a second adapter also receives size minus three (5 replies
                // gives 2), and tapping showLl swaps in the full adapter.
                if (item.Replys.size() <= 3) {
                    replyGv.setAdapter(adapter);
                    showLl.setVisibility(View.GONE);
                } else {
                    replyGv.setAdapter(new BaseListAdapter(getContext(), item.Replys, item.Replys.size() - 3, R.layout.item_dynamic_reply) {
                        // Binds each reply the same way as the full adapter: a clickable name
                        // prefix and a long-press delete for the author.
                        public void bindReply(ViewHolder holder, final Reply reply, int position) {
                            TextView contentTextView = (TextView) holder.findView(R.id.tv_content);

                            StringBuffer sb = new StringBuffer(reply.UserName + ": ");
                            //用户名链接不可选中执行
                            int len = sb.length();
                            sb.append(reply.Content);
                            SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
                            ssb.setSpan(new ColorClickableSpan(Color.parseColor("#446398"), new ColorClickableSpan.OnSpanClickListener() {
                                @Override
                                public void onSpanClick(View widget) {
                                    UserProfileLauncher.openUserInfo(getContext(), reply.AimedUserId);
                                }
                            }), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            contentTextView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
                            contentTextView.setText(ssb);
                            contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (TextUtils.equals(reply.AimedUserId, App.getInstance().getLoginInfo().Id)) {
                                        DialogBuilderFactory.createBuilder(getContext()).setMessage("确定删除此条回复吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                deleteReply(item, reply);
                                            }
                                        }).setNegativeButton("取消", null).show();
                                    }
                                    return true;
                                }
                            });
                        }

                        @Override
                        public void bindData(ViewHolder holder, Object data, int position) {
                            bindReply(holder, (Reply) data, position);
                        }

                    });
                    showLl.setVisibility(View.VISIBLE);
                    showLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Captures the full adapter built above, so expanding shows the same
                            // list without creating a new adapter.
                            replyGv.setAdapter(adapter);
                            showLl.setVisibility(View.GONE);
                        }
                    });
                }

                //回复数量
                int replySize = 0;
                // Replys is never null here because it was normalized above; zero replies shows
                // the "评论" label and hides the reply area.
                if (item.Replys != null && item.Replys.size() > 0) {
                    replyNumTextView.setText(item.Replys.size() + "");
                    replySize = item.Replys.size();
                    replyLl.setVisibility(View.VISIBLE);
                } else {
                    replyNumTextView.setText("评论");
                    replyLl.setVisibility(View.GONE);
                }
                replyClickLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores this row first so that replyHonor posts to this honor, then shows
                        // the bar and asks the keyboard to appear for the input.
                        currentItem = item;
                        replyLayout.setVisibility(View.VISIBLE);
                        replyEditText.setHint("");
                        replyEditText.requestFocus();
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(replyEditText, 0);
                    }
                });

                //判断是否有点赞/评论 用来设置分割线
                int praiseSize = 0;
                // The divider shows when the row has any praise or reply. For example, 0 praises
                // and 2 replies makes it visible; it is hidden only when both counts are 0.
                if (item.Parises.size() > 0) {
                    praiseSize = item.Parises.size();
                }
                if (praiseSize > 0 || replySize > 0) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }

            }

            @Override
            protected void bindItemData(ViewHolder holder, HonorDynamicItem data, int position) {
                bindItem(holder, data, position);
            }

            @Override
            protected ViewTypeProvider<HonorDynamicItem> initItemLayoutProvider() {
                // Every row uses the same single item layout.
                return new ViewTypeProvider.FixedViewTypeProvider<HonorDynamicItem>(R.layout.honor_item_fragment_honor_dynamic_list);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createListConfig();
            }

            @Override
            protected PageRequest2<HonorDynamicItem> initRefreshRequest() {
                // The endpoint comes from the "url" argument, which must be present for the list
                // to load.
                return new ListRequest<HonorDynamicItem>(this, getArguments().getString("url"), HonorDynamicItem.class) {
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // Keeps the parameters added by the base request; type and targetUserId
                        // are added only when a specific user is being viewed.
                        super.initRequestParams(params);

                        if (!TextUtils.isEmpty(targetUserId)) {
                            params.put("type", honorType);
                            params.put("targetUserId", targetUserId);
                        }
                    }
                };
            }
        };

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fixes the host type; every later use of activity relies on it.
        activity = (HonorDynamicListActivity) context;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any audio started from a row when the fragment stops, so playback does not
        // continue after it leaves the screen.
        AudioPlayer.stop();
    }

}
