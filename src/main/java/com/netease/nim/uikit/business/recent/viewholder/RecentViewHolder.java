/*
 * Binds one RecentContact to a list row. refresh stores the contact, then updates the divider,
 * portrait, unread badge, nickname and message preview in that order, and inflate must have looked
 * up the views first. Subclasses supply the preview text through getContent. The adapter's
 * callback supplies the at-status and head-click handling, and because getCallback casts the
 * adapter to RecentContactAdapter, the holder only works inside that adapter.
 */
package com.netease.nim.uikit.business.recent.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

public abstract class RecentViewHolder extends TViewHolder implements View.OnClickListener{

    protected GroupHeadView imgHead;
    protected TextView tvNickname;
    protected TextView tvMessage;
    protected TextView tvUnread;
    protected TextView tvDatetime;
    /**
     * Holds the contact last bound by refresh and is null until then, which refreshCurrentItem
     * checks.
     */
    protected RecentContact recent;
    protected ImageView imgMsgStatus;
    protected View bottomLine;

    protected RecentContactsCallback getCallback() {
        return ((RecentContactAdapter) getAdapter()).getCallback();
    }

    @Override
    protected int getResId() {
        return R.layout.nim_recent_contact_list_item2;
    }

    @Override
    public void inflate() {
        imgHead = (GroupHeadView) view.findViewById(R.id.img_head);
        tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvUnread = (TextView) view.findViewById(R.id.unread_number_tip);
        tvDatetime = (TextView) view.findViewById(R.id.tv_date_time);
        imgMsgStatus = (ImageView) view.findViewById(R.id.img_msg_status);
        bottomLine = view.findViewById(R.id.bottom_line);
    }

    @Override
    public void refresh(Object item) {
        // The field is set first because every update step below reads this.recent rather than a
        // parameter.
        RecentContact recent = (RecentContact) item;
        this.recent = recent;
        updateBackground();

        loadPortrait();
        updateNewIndicator();
        updateNickLabel(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
        updateMsgLabel();
    }

    public void refreshCurrentItem() {
        // Skips holders that were never bound, because every update step dereferences recent.
        if (recent != null) {
            refresh(recent);
        }
    }

    private void updateBackground() {
        // The last row has no divider, and every other row shows one whose colour depends on the
        // pinned bit.
        if (isLastItem()) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            // 置顶项的分隔线使用蓝色
            if ((recent.getTag() & 1L) == 0) {
                bottomLine.setBackgroundColor(bottomLine.getResources().getColor(R.color.color_gray_d9d9d9));
            } else {
                bottomLine.setBackgroundColor(Color.parseColor("#2eb3e8"));
            }
        }
    }

    private void updateNewIndicator() {
        int unreadNum = recent.getUnreadCount();
        // 未读数红点
        tvUnread.setVisibility(unreadNum > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, so a count of 0 writes "0" into a gone
        // view.
        tvUnread.setText(unreadCountShowRule(unreadNum));
    }

    protected void updateNickLabel(String nick) {
        // Caps the nickname width at the screen width minus 120dp. If that difference is not
        // positive, the previous max width is left in place.
        int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
        if (maxWidth > 0) {
            tvNickname.setMaxWidth(maxWidth);
        }
        tvNickname.setText(nick);
    }

    protected abstract String getContent();

    /**
     * ***************************** 消息 **********************************
     */
    private void updateMsgLabel() {
        // status
        switch (recent.getMsgStatus()) {
            case fail:
                imgMsgStatus.setImageResource(R.drawable.nim_g_ic_failed_small);
                imgMsgStatus.setVisibility(View.VISIBLE);
                break;
            case sending:
                imgMsgStatus.setImageResource(R.drawable.nim_recent_contact_ic_sending);
                imgMsgStatus.setVisibility(View.VISIBLE);

                break;
            default:
                imgMsgStatus.setVisibility(View.GONE);
                break;
        }

        // 时间
        String time = TimeUtil.getTimeShowString(recent.getTime(), true);
        tvDatetime.setText(time);
        // Hides the time label only when the formatted text equals the fixed date string.
        // Otherwise it is shown again explicitly, because holders are reused.
        if(!TextUtils.isEmpty(time)&&time.equals("1970-01-01")){
            tvDatetime.setVisibility(View.GONE);
        }else{
            tvDatetime.setVisibility(View.VISIBLE);
        }
        // 内容
        Map<String, Object> map = recent.getExtension();
        // A non-empty "local" extension string is shown as a draft, with the first four characters
        // coloured red. The method then returns before the at-status lookup and getContent.
        if (map != null) {
            String content = (String) map.get("local");
            if (!TextUtils.isEmpty(content)) {
                SpannableString spannableString = new SpannableString("[草稿]" + content);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMessage.setText(spannableString);

                return;
            }
        }

        // Reached only when no draft applies, and it throws if the adapter has no callback set.
        int atStatus = getCallback().getAtStatus(recent);

        // Passes the subclass content, bottom image alignment, the 0.45f factor and the at-status
        // to MoonUtil, which writes the result into tvMessage.
        MoonUtil.identifyFaceExpressionAndTags(context, tvMessage, getContent(), ImageSpan.ALIGN_BOTTOM, 0.45f, atStatus);
    }

    /**
     * 通过ID加载头像
     */
    protected void loadPortrait() {

        // P2P heads report clicks through the callback. Team heads clear both the listener and
        // clickability, so a recycled P2P row does not keep its handler, and other session types
        // leave the head unchanged.
        if(recent.getSessionType() == SessionTypeEnum.P2P){
            imgHead.showUser(null,recent.getContactId(),null,null);
            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallback().onHeadClick(recent);
                }
            });
        }else if(recent.getSessionType() == SessionTypeEnum.Team){
            imgHead.showTeam(recent.getContactId());
            imgHead.setOnClickListener(null);
            imgHead.setClickable(false);
        }
    }

    /**
     * 点击事件响应处理。
     */
    @Override
    public void onClick(View v) {

    }

    protected String unreadCountShowRule(int unread) {
        // Counts up to 99 are shown as they are and 100 or more become "99+", while negative
        // values take the first branch and print as numbers.
        if (unread < 100) {
            return String.valueOf(unread);
        } else {
            return "99+";
        }
    }
}
