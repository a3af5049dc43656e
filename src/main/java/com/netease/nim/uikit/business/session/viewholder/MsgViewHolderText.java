/*
 * Renders a chat text message in one of two forms, chosen each time bindContentView runs. When a
 * received message's remote extension carries a "type" value from a fixed set of codes, the plain
 * body is hidden and a card layout is shown instead. The card has a coloured bubble, a portrait
 * drawable from the static DataProvider, a caption, a content line and an optional status row.
 * Tapping the card builds an implicit Intent whose action is the app package name plus a per-code
 * suffix, then starts it. Every other message, including every sent one, shows the body text with
 * emoji spans and clickable links. Extension values are kept in fields so the card's click
 * listener, which runs later, can still read them.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.ui.imageview.TextHeadView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 文本消息收发;
 */
public class MsgViewHolderText extends MsgViewHolderBase {
    /**
     * Plain text view for ordinary messages; it is set to GONE whenever the message is rendered as
     * a card.
     */
    protected TextView bodyTextView;
    /**
     * Copied from the extension during a bind. type is reset to null at the start of every bind,
     * but the other three are only overwritten when the extension has a "type" key. The click
     * listener reads these fields at tap time, and a missing key gives null, which string
     * concatenation later turns into "null".
     */
    private String itemId, checkorIds, type, hopecontent;
    /**
     * Max line count the content view has in the layout, captured once at inflation. A bind with
     * an approval status lowers the limit to 2, and a later bind on the same recycled holder needs
     * this value to restore it.
     */
    private int contentMaxLines;
    /**
     * Static, so one provider serves every instance of this holder. It must be set before any card
     * message binds, because bindContentView calls it without a null check.
     */
    private static DataProvider dataProvider;

    /**
     * Replaces the shared provider for all instances; holders already bound keep their drawn
     * portrait until their next bind.
     */
    public static void setDataProvider(DataProvider dataProvider) {
        MsgViewHolderText.dataProvider = dataProvider;
    }

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * Left empty on purpose: the portrait is filled in bindContentView, either from the provider's
     * resource or from the sender's account.
     */
    @Override
    protected void updateHead(TextHeadView headView, String headUrl) {

    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
        // Reads the layout's max lines before any bind can change them, giving contentMaxLines its
        // baseline.
        contentMaxLines = ((TextView) findViewById(R.id.nim_message_item_type_content)).getMaxLines();
    }

    @Override
    protected void bindContentView() {
        // Reset so a recycled holder whose last message was a card does not keep the old code when
        // the new message has no extension or no "type" key.
        type = null;

        // Values taken from this map are cast to String here and in the click handler, so each key
        // that is read must hold a string or be absent.
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        String jumpContent = null;
        if (remoteExtension != null) {
            Log.d("message", "message=" + remoteExtension.toString());
            // Only a "type" key triggers reading the other fields; "caption" becomes the card's
            // header text.
            if (remoteExtension.containsKey("type")) {
                type = (String) remoteExtension.get("type");
                itemId = (String) remoteExtension.get("id");
                checkorIds = (String) remoteExtension.get("checkorIds");
                hopecontent = (String) remoteExtension.get("hopecontent");
                Log.e("message", "checkorIds-----------" + checkorIds);
                Log.e("message", "type-----------" + type);
                jumpContent = (String) remoteExtension.get("caption");
            }
        }
        // Card container: its background is the coloured bubble, and it receives the click and
        // long-click listeners for cards.
        View type_layout = findViewById(R.id.nim_message_item_type_layout);
        // Received messages use the left portrait view and sent ones the right, so one layout
        // serves both sides.
        TextHeadView portraitView = findViewById(isReceivedMessage() ? R.id.message_item_portrait_left : R.id.message_item_portrait_right);

        // Starts true and is cleared for sent messages and for unlisted codes, so only a received
        // message with a listed code becomes a card.
        boolean isJumpType = true;
        if (isReceivedMessage()) {
            // type + "" turns a null type into "null", which matches no code, so a missing key
            // falls to the final else. Each branch only picks the bubble colour. The click handler
            // has its own list of codes, and 1001 gets a colour here but has no action branch
            // there.
            if (TextUtils.equals("101", type + "")) {//指令
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_red);

            } else if (TextUtils.equals("201", type + "")) {//通知
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);

            } else if (TextUtils.equals("301", type + "")) {//荣誉
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
            } else if (TextUtils.equals("401", type + "")) {//日程
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_green);
            } else if (TextUtils.equals("501", type + "")) {//检查
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_green);
            } else if (TextUtils.equals("601", type + "")) {//关怀员工
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
            } else if (TextUtils.equals("701", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
            } else if (TextUtils.equals("801", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_red);

            } else if (TextUtils.equals("802", type + "") || TextUtils.equals("803", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_purple);

            } else if (TextUtils.equals("804", type + "") || TextUtils.equals("805", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_purple);

            } else if (TextUtils.equals("901", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
            } else if (TextUtils.equals("1001", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_red);
            } else if (TextUtils.equals("1101", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_gray);
            } else if (TextUtils.equals("1201", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_green);
            } else if (TextUtils.equals("1301", type + "") || TextUtils.equals("1401", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
            } else if (TextUtils.equals("1501", type + "") || TextUtils.equals("1502", type + "") || TextUtils.equals("1503", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
            } else if (TextUtils.equals("1601", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_green);
            } else if (TextUtils.equals("1701", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
            } else if (TextUtils.equals("1801", type + "") || TextUtils.equals("1901", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
            } else if (TextUtils.equals("1902", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
            } else if (TextUtils.equals("2001", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
            } else if (TextUtils.equals("2002", type + "") || TextUtils.equals("2201", type + "") || TextUtils.equals("2202", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_green);
            } else if (TextUtils.equals("2101", type + "") || TextUtils.equals("2102", type + "")|| TextUtils.equals("2103", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
            }else if( TextUtils.equals("2203", type + "") || TextUtils.equals("2204", type + "")){
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_green);
            }else if (TextUtils.equals("3001", type + "") || TextUtils.equals("3101", type + "") || TextUtils.equals("3102", type + "") || TextUtils.equals("3103", type + "") || TextUtils.equals("3104", type + "")
                    || TextUtils.equals("3105", type + "") || TextUtils.equals("3201", type + "") || TextUtils.equals("3202", type + "") || TextUtils.equals("3203", type + "")
                    || TextUtils.equals("3204", type + "") || TextUtils.equals("3205", type + "") || TextUtils.equals("3301", type + "") || TextUtils.equals("3401", type + "")
                    || TextUtils.equals("3402", type + "") || TextUtils.equals("3403", type + "") || TextUtils.equals("3404", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
            } else if (TextUtils.equals("4001", type + "")) {
                type_layout.setBackgroundResource(R.drawable.ic_bubble_left_green);
            } else {
                bodyTextView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
                bodyTextView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
                isJumpType = false;
            }
        } else {
            // Sent messages never become cards, whatever their extension holds.
            isJumpType = false;
            bodyTextView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            bodyTextView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
        // A card shows a drawable chosen by code, for example getHeadRes("802"); any other message
        // shows the sender's avatar by account.
        if (isJumpType) {
            portraitView.setImageResource(dataProvider.getHeadRes(type));
        } else {
            portraitView.showIMUser(message.getFromAccount());
        }
        // Exactly one of the card layout and the body text is visible. Both visibilities are set
        // on every bind because the holder is recycled between both kinds of message.
        type_layout.setVisibility(isJumpType ? View.VISIBLE : View.GONE);
        bodyTextView.setVisibility(isJumpType ? View.GONE : View.VISIBLE);
        if (isJumpType) {
            // Header line of the card; it shows the caption read from the extension, or nothing if
            // the key was absent.
            TextView item_type = (TextView) findViewById(R.id.nim_message_item_type);
            //内容
            TextView item_type_content = (TextView) findViewById(R.id.nim_message_item_type_content);
            //类型
            item_type.setText(jumpContent);

            // remoteExtension is non-null here, because isJumpType can only stay true after a
            // "type" key was read from it.
            String title = (String) remoteExtension.get("title");
            String content = (String) remoteExtension.get("content");

            // Codes 101, 201, 701, 901 and 1701 prefix the title with a full-width colon, so title
            // "A" and content "B" give "A：B". All other codes show the content alone.
            if (TextUtils.equals("101", type + "") || TextUtils.equals("201", type + "")) {//指令
                item_type_content.setText(title + "：" + content);
            } else if (TextUtils.equals("701", type + "")) {
                item_type_content.setText(title + "：" + content);
            } else if (TextUtils.equals("901", type + "")) {
                item_type_content.setText(title + "：" + content);
            } else if (TextUtils.equals("1701", type + "")) {
                item_type_content.setText(title + "：" + content);
            } else {
                item_type_content.setText(content);
            }
            Log.e("message", "title-----------" + title);
            Log.e("message", "typeString-----------" + jumpContent);
            Log.e("message", "content-----------" + content);

            // isAdopt decides whether the status row below the content is shown. An empty value or
            // the literal string "null" hides the row.
            String isAdopt = (String) remoteExtension.get("isAdopt");
            Log.d("QXZ", "QXZ：isAdopt=" + isAdopt + " remoteExtension=" + remoteExtension.toString());
            LinearLayout ll_nim_message_item_type_content_sub = findViewById(R.id.ll_nim_message_item_type_content_sub);
            TextView nim_message_item_type_content_sub_title = findViewById(R.id.nim_message_item_type_content_sub_title);
            TextView nim_message_item_type_content_sub_content = findViewById(R.id.nim_message_item_type_content_sub_content);
            if (!TextUtils.isEmpty(isAdopt) && !TextUtils.equals(isAdopt, "null")) {
                Log.d("QXZ", "QXZ：isAdopt=" + isAdopt + " remoteExtension=" + remoteExtension.toString() + " 符合条件");
                // Content shrinks to two lines to make room for the status row; the else branch
                // restores contentMaxLines.
                item_type_content.setMaxLines(2);
                ll_nim_message_item_type_content_sub.setVisibility(View.VISIBLE);
                nim_message_item_type_content_sub_title.setVisibility(View.VISIBLE);
                nim_message_item_type_content_sub_content.setVisibility(View.VISIBLE);
                // "1" and "2" show the same label with a coloured result word that differs between
                // them.
                if (TextUtils.equals("1", isAdopt)) {//审批 通过
                    Log.d("QXZ", "QXZ：isAdopt=" + isAdopt + " remoteExtension=" + remoteExtension.toString() + " 符合条件 已通过" + isAdopt);
                    nim_message_item_type_content_sub_title.setText("状态变更：");
                    nim_message_item_type_content_sub_content.setText("已通过");
                    nim_message_item_type_content_sub_content.setTextColor(Color.parseColor("#36bc99"));
                } else if (TextUtils.equals("2", isAdopt)) {//审批 驳回
                    Log.d("QXZ", "QXZ：isAdopt=" + isAdopt + " remoteExtension=" + remoteExtension.toString() + " 符合条件 被驳回" + isAdopt);
                    nim_message_item_type_content_sub_title.setText("状态变更：");
                    nim_message_item_type_content_sub_content.setText("被驳回");
                    nim_message_item_type_content_sub_content.setTextColor(Color.parseColor("#f96268"));
                } else if (TextUtils.equals("0", isAdopt)) {
                    Log.d("QXZ", "QXZ：isAdopt=" + isAdopt + " remoteExtension=" + remoteExtension.toString() + " 符合条件 " + isAdopt);
                    String content2 = (String) remoteExtension.get("content");
                    item_type_content.setText(title);
                    nim_message_item_type_content_sub_title.setVisibility(View.GONE);
                    nim_message_item_type_content_sub_content.setText(content2);
                }
            } else {
                // Undoes any status-row state a previous bind left on this recycled holder.
                item_type_content.setMaxLines(contentMaxLines);
                ll_nim_message_item_type_content_sub.setVisibility(View.GONE);
                nim_message_item_type_content_sub_title.setVisibility(View.GONE);
                nim_message_item_type_content_sub_content.setVisibility(View.GONE);
            }
            type_layout.setOnLongClickListener(longClickListener);
            // The listener captures remoteExtension from this bind, while type, itemId, checkorIds
            // and hopecontent are read from the fields at tap time.
            type_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In check mode, a message that can be checked toggles selection through
                    // check() instead of opening a screen.
                    if (!adapter.isCheckMode() || !canCheck()) {
                        Log.e("message", "type----type------type-" + type);
                        Log.e("json--", JSON.toJSONString(message));
                        Intent intent = new Intent();
                        // Common extras sent for every code. For example, type "802" with no "id"
                        // key sends jump "802" and id "null".
                        intent.putExtra("jump", type + "");
                        intent.putExtra("id", itemId + "");
                        intent.putExtra("checkorIds", checkorIds + "");
                        // Implicit intent: the target activity must declare an intent filter for
                        // the built action with the DEFAULT category for startActivity to resolve
                        // it.
                        intent.addCategory("android.intent.category.DEFAULT");
                        if (TextUtils.equals("101", type + "")) {
                            // Actions are built from the running package name, so each target
                            // resolves inside whichever app embeds this kit.
                            intent.setAction(context.getPackageName() + ".action.InstructionDetailActivity");
                        } else if (TextUtils.equals("201", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.NoticeDetailActivity");
                        } else if (TextUtils.equals("301", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.HonorDynamicListActivity");
                        } else if (TextUtils.equals("401", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.ScheduleDetailActivity");
                        } else if (TextUtils.equals("501", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.RegulationDemandReplyActivity");
                        } else if (TextUtils.equals("601", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.StaffCareActivity");
                        } else if (TextUtils.equals("701", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.GuestEvaluationActivity");
                        } else if (TextUtils.equals("801", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.TempActivity");
                        } else if (TextUtils.equals("802", type + "")) {
                            // makeDate is forwarded under a different extra name per screen:
                            // selectDay for 802 to 804, and targetDate for 805.
                            intent.putExtra("selectDay", (String) remoteExtension.get("makeDate"));
                            intent.setAction(context.getPackageName() + ".action.DailyReportEditActivity");
                        } else if (TextUtils.equals("803", type + "")) {
                            // 803 sends the id again under "Id", along with name and tenant,
                            // alongside the common extras.
                            intent.putExtra("Id", itemId);
                            intent.putExtra("name", (String) remoteExtension.get("name"));
                            intent.putExtra("selectDay", (String) remoteExtension.get("makeDate"));
                            intent.putExtra("TenantId", (String) remoteExtension.get("tenantId"));
                            intent.setAction(context.getPackageName() + ".action.DailyReportEditDetailActivity");
                        } else if (TextUtils.equals("804", type + "")) {
                            intent.putExtra("selectDay", (String) remoteExtension.get("makeDate"));
                            intent.setAction(context.getPackageName() + ".action.DailyReportTempActivity");
                        } else if (TextUtils.equals("805", type + "")) {
                            intent.putExtra("targetDate", (String) remoteExtension.get("makeDate"));
                            intent.setAction(context.getPackageName() + ".action.DailyReportTargetCheckActivity");
                        } else if (TextUtils.equals("901", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.TempActivity");
                        } else if (TextUtils.equals("1101", type + "")) {
                            // The user screen receives the message's id as the target user.
                            intent.putExtra("targetUserId", itemId);
                            intent.setAction(context.getPackageName() + ".action.UserInfoActivity");
                        } else if (TextUtils.equals("1201", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.MailboxListActivity");
                        } else if (TextUtils.equals("1301", type + "")) {
                            intent.putExtra("hopecontent", hopecontent + "");
                            // 1301 and 1401 open the same screen and differ only in the integer
                            // type extra, 1 or 2.
                            intent.putExtra("type", 1);
                            intent.setAction(context.getPackageName() + ".action.StaffCareSendHopeActivity");
                        } else if (TextUtils.equals("1401", type + "")) {
                            intent.putExtra("hopecontent", hopecontent + "");
                            intent.putExtra("type", 2);
                            intent.setAction(context.getPackageName() + ".action.StaffCareSendHopeActivity");
                        } else if (TextUtils.equals("1501", type + "")) {//创建巡检
                            intent.setAction(context.getPackageName() + ".action.InspectionHandlerActivity");
                            Log.e("kedududu", "创建巡检模板");
                        } else if (TextUtils.equals("1502", type + "")) {//修改巡检模板
                            intent.setAction(context.getPackageName() + ".action.InspectionTemManActivity");
                            Log.e("kedududu", "修改巡检模板");
                        } else if (TextUtils.equals("1503", type + "")) {//巡检完成
                            Log.e("kedududu", "day" + (String) remoteExtension.get("day"));
                            try {
                                // day must be in yyyy-MM-dd form and is sent as epoch
                                // milliseconds, parsed in the device's default time zone. On
                                // ParseException the day extra is left out and the launch still
                                // goes ahead.
                                intent.putExtra("day", new SimpleDateFormat("yyyy-MM-dd").parse((String) remoteExtension.get("day")).getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("inspectionId", itemId);
                            // The qsc extra is "0" here and "1" in the 2103 branch; the two
                            // branches also target different report screens.
                            intent.putExtra("qsc", "0");
                            intent.putExtra("storeId", (String) remoteExtension.get("storeId"));
                            intent.putExtra("title", (String) remoteExtension.get("tenantName"));
                            intent.putExtra("reportType", (String) remoteExtension.get("reportType"));
                            intent.setAction(context.getPackageName() + ".action.InspectionReportActivity");
                            Log.e("kedududu", "巡检完成");
                        } else if (TextUtils.equals("1601", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.NewMemberListActivity");
                            Log.e("kedududu", "新同事审核");
                        } else if (TextUtils.equals("1701", type + "")) {
                            intent.putExtra("Id", itemId);
                            intent.setAction(context.getPackageName() + ".action.ApprovalDetailActivity");
                            Log.e("kedududu", "审批");
                        } else if (TextUtils.equals("1801", type + "")) {
                            // The id is sent under the name systemPublishId for this screen.
                            intent.putExtra("systemPublishId", itemId);
                            intent.setAction(context.getPackageName() + ".action.InstantReplyDetailActivity");
                        } else if (TextUtils.equals("1901", type + "")) {
                            intent.putExtra("Id", itemId);
                            String qsc = (String) remoteExtension.get("qsc");
                            // The qsc extra is fixed by code, "0" for 1901 and "1" for 1902, and
                            // both codes open the same detail screen.
                            intent.putExtra("qsc", "0");
                            intent.setAction(context.getPackageName() + ".action.InspectionPostsDetailActivity");
                            Log.e("kedududu", "公示栏");
                        }else if (TextUtils.equals("1902", type + "")) {
                            intent.putExtra("Id", itemId);
                            String qsc = (String) remoteExtension.get("qsc");
                            intent.putExtra("qsc", "1");
                            intent.setAction(context.getPackageName() + ".action.InspectionPostsDetailActivity");
                            Log.e("kedududu", "公示栏");
                        } else if (TextUtils.equals("2001", type + "")) {
                            // The exam screen receives the message id as PapersId.
                            intent.putExtra("PapersId", itemId);
                            intent.setAction(context.getPackageName() + ".action.ExamMainActivity");
                            Log.e("kedududu", "考试");
                        } else if (TextUtils.equals("2002", type + "") || TextUtils.equals("2201", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.AttendanceHandlerActivity");
                            intent.putExtra("date", (String) remoteExtension.get("date"));
                            intent.putExtra("position", 0);
                        } else if (TextUtils.equals("2202", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.AttendanceHandlerActivity");
                            intent.putExtra("date", (String) remoteExtension.get("date"));
                            intent.putExtra("position", 1);
                        } else if (TextUtils.equals("2203", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.AttendanceBindApplyInfoActivity");
                            // One screen serves both codes: myself is false for 2203 and true for
                            // 2204.
                            intent.putExtra("myself", false);
                        } else if (TextUtils.equals("2204", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.AttendanceBindApplyInfoActivity");
                            intent.putExtra("myself", true);
                        } else if (TextUtils.equals("2101", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.InspectionHandlerActivity");
                            Log.e("kedududu", "创建QSC巡检模板");
                        } else if (TextUtils.equals("2102", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.QSCAddAndModifyInspectionActivity");
                            // Opens the template screen in preview mode, with the id sent as a
                            // string.
                            intent.putExtra("Id",itemId+"");
                            intent.putExtra("ModifyType","preview");
                            Log.e("kedududu", "修改QSC巡检模板");
                        } else if (TextUtils.equals("2103", type + "")) {

                            Log.e("kedududu", "day" + (String) remoteExtension.get("day"));
                            try {
                                intent.putExtra("day", new SimpleDateFormat("yyyy-MM-dd").parse((String) remoteExtension.get("day")).getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("inspectionId", itemId);
                            intent.putExtra("qsc", "1");
                            intent.putExtra("storeId", (String) remoteExtension.get("storeId"));
                            intent.putExtra("title", (String) remoteExtension.get("tenantName"));
                            intent.putExtra("reportType", (String) remoteExtension.get("reportType"));
                            intent.setAction(context.getPackageName() + ".action.QSCInspectionReportActivity");
                            Log.e("kedududu", "qsc巡检完成");

                        } else if (TextUtils.equals("3001", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.EmailDetailActivity");
                            // emailType must hold a decimal integer string; it is converted to an
                            // int extra before startActivity runs.
                            intent.putExtra("type", Integer.valueOf((String) remoteExtension.get("emailType")));
                            intent.putExtra("emailId",itemId);
                        } else if (TextUtils.equals("3101", type + "") || TextUtils.equals("3103", type + "")) {
                            // 3101/3103 and 3102/3104 send the same three extras and differ only
                            // in their target screen.
                            intent.setAction(context.getPackageName() + ".action.TrainingResultActivity");
                            intent.putExtra("taskId", itemId);
                            intent.putExtra("userId", (String) remoteExtension.get("apprenticeId"));
                            intent.putExtra("userName", (String) remoteExtension.get("apprenticeName"));
                        }else if (TextUtils.equals("3102", type + "") || TextUtils.equals("3104", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.TrainingReportActivity");
                            intent.putExtra("taskId", itemId);
                            intent.putExtra("userId", (String) remoteExtension.get("apprenticeId"));
                            intent.putExtra("userName", (String) remoteExtension.get("apprenticeName"));
                        }else if (TextUtils.equals("3105", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.TrainingTaskInfoActivity");
                            intent.putExtra("taskId", itemId);
                            intent.putExtra("master", (String) remoteExtension.get("master"));
                        }else if (TextUtils.equals("3201", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.PersonnelHandlerActivity");
                            // 3201 to 3204 share one screen and pass their position as the int
                            // type extra, 1 to 4. Only 3201 adds isPrivate.
                            intent.putExtra("type", 1);
                            intent.putExtra("isPrivate", true);
                        }else if (TextUtils.equals("3202", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.PersonnelHandlerActivity");
                            intent.putExtra("type", 2);
                        }else if (TextUtils.equals("3203", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.PersonnelHandlerActivity");
                            intent.putExtra("type", 3);
                        }else if (TextUtils.equals("3204", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.PersonnelHandlerActivity");
                            intent.putExtra("type", 4);
                        }else if (TextUtils.equals("3205", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.PersonnelEntryActivity");
                        }else if (TextUtils.equals("3301", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.KDTenantExtInfoActivity");
                        }else if (TextUtils.equals("3401", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.PersonMissionActivity");
                            // These task screens take their ids and dates from dedicated extension
                            // keys rather than from the itemId field.
                            intent.putExtra("taskType", (String) remoteExtension.get("taskType"));
                            intent.putExtra("title", (String) remoteExtension.get("userName"));
                            intent.putExtra("targetUserId", (String) remoteExtension.get("userId"));
                            intent.putExtra("targetTenantId", (String) remoteExtension.get("tenantId"));
                        }else if (TextUtils.equals("3402", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.MissionShowByDay");
                            intent.putExtra("taskDay", (String) remoteExtension.get("taskDay"));
                            intent.putExtra("taskType", (String) remoteExtension.get("taskType"));
                        }else if (TextUtils.equals("3403", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.MissionMedalMainActivity");
                            intent.putExtra("taskType", "1");
                        }else if (TextUtils.equals("3404", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.PublishRecordShowActivity");
                            intent.putExtra("targetUserId", (String) remoteExtension.get("userId"));
                            intent.putExtra("taskType", (String) remoteExtension.get("taskType"));
                            intent.putExtra("currentYMD", (String) remoteExtension.get("taskDay"));
                            intent.putExtra("taskId", (String) remoteExtension.get("taskId"));
                        }else if (TextUtils.equals("4001", type + "")) {
                            intent.setAction(context.getPackageName() + ".action.WorklogTaskDetailActivity");
                            // taskId is read straight from the extension's "id" key, the same key
                            // itemId was copied from.
                            intent.putExtra("taskId", (String) remoteExtension.get("id"));
                        }
                        // If no activity answers the built action, the exception is caught and a
                        // short toast is shown instead of a crash.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "查看详情失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        check();
                    }
                }
            });
            type_layout.setOnLongClickListener(longClickListener);
            // Returning here skips the body-text setup below, which only plain messages need.
            return;
        }
        // Received bubbles get black text and links, and sent bubbles get white.
        bodyTextView.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
        bodyTextView.setLinkTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
        // Replaces emoji codes with image spans aligned to the bottom. The mention flag is only
        // computed for received messages; sent ones always pass false.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyTextView, getDisplayText(), ImageSpan.ALIGN_BOTTOM, isReceivedMessage() ? NimUIKit.isAtMe(message) : false);
        // LinkMovementMethod lets link spans in the text respond to taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyTextView.setOnLongClickListener(longClickListener);
        // A tap on the plain body always calls check(), whereas the card first tests the adapter's
        // check mode.
        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });
    }

    @Override
    protected int leftBackground() {

        // Returns 0 for both sides; the bubble drawables are set directly on the views in
        // bindContentView.
        return 0;

    }

    @Override
    protected int rightBackground() {

        return 0;

    }


    /**
     * Text handed to the emoji parser; subclasses can override it to render something other than
     * the raw message content.
     */
    protected String getDisplayText() {
        return message.getContent();
    }

    /**
     * Maps a type code string, such as "802", to the drawable resource shown as the card's
     * portrait.
     */
    public interface DataProvider {

        int getHeadRes(String type);
    }
}
