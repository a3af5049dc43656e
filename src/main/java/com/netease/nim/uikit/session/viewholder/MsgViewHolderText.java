/*
 * Renders a chat text message either as a plain text bubble or, for a received message whose
 * remote extension carries a recognised "type" code, as a coloured notification card.
 * bindContentView reads the extension into instance fields, picks the bubble drawable and
 * portrait, fills the card or the text view, and wires the card's click to an implicit Intent. The
 * click listener reads those same fields when it runs, so it always sees the values from the
 * latest bind. The static DataProvider supplies portrait drawables for typed cards and must be set
 * before any typed message is bound.
 */
package com.netease.nim.uikit.session.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.TextHeadView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.emoji.MoonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * View holder for text messages. Views are looked up on every bind rather than cached, and every
 * visibility, background and listener is set on each bind because holders are recycled between
 * messages.
 */
public class MsgViewHolderText extends MsgViewHolderBase {
    /**
     * Shared by all instances and set once through setDataProvider. A typed card calls getHeadRes
     * on it, so it must be set before such a message binds.
     */
    private static DataProvider dataProvider;
    /**
     * Copied from the remote extension during bind and sent as the "checkorIds" extra on every
     * card click.
     */
    private String checkorIds;
    /**
     * Read from the extension and only forwarded for types 1301 and 1401.
     */
    private String hopecontent;
    /**
     * Extension "id". Sent as the generic "id" extra and, per type, under names such as "Id",
     * "inspectionId", "emailId" or "targetUserId".
     */
    private String id;
    /**
     * Type code string from the extension. Null means the message shows as plain text.
     */
    private String type;

    /**
     * Replaces the shared provider for every holder, including ones already bound.
     */
    public static void setDataProvider(DataProvider dataProvider) {
        MsgViewHolderText.dataProvider = dataProvider;
    }

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        // Reset first so a recycled holder cannot keep the previous message's code. With no "type"
        // key it stays null, "" + type gives "null", which matches no code, and the message falls
        // through to the plain bubble.
        type = null;
        Map remoteExtension = message.getRemoteExtension();
        String caption = null;
        // The other keys are only read when "type" exists. Otherwise caption stays null, and id,
        // checkorIds and hopecontent keep whatever they held before.
        if (remoteExtension != null && remoteExtension.containsKey("type")) {
            type = (String) remoteExtension.get("type");
            id = (String) remoteExtension.get("id");
            checkorIds = (String) remoteExtension.get("checkorIds");
            hopecontent = (String) remoteExtension.get("hopecontent");
            Log.e("message", "checkorIds-----------" + checkorIds);
            Log.e("message", "type-----------" + type);
            caption = (String) remoteExtension.get("caption");
        }
        TextView textView = findViewById(R.id.nim_message_item_text_body);
        View cardLayout = findViewById(R.id.nim_message_item_type_layout);
        // Received and sent messages put the portrait in different views, so the side picks the
        // id.
        TextHeadView iv = findViewById(isReceivedMessage() ? R.id.message_item_portrait_left : R.id.message_item_portrait_right);
        // Becomes true only in the received branch, so sent messages never show as cards.
        boolean showType = false;
        // Each recognised code sets a coloured card background and enables the card. Several codes
        // share a colour, and a few are grouped in one condition because they look the same.
        if (isReceivedMessage()) {
            if (TextUtils.equals("101", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_red);
                showType = true;
            } else if (TextUtils.equals("201", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("301", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("401", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_green);
                showType = true;
            } else if (TextUtils.equals("501", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_green);
                showType = true;
            } else if (TextUtils.equals("601", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("701", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("801", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_red);
                showType = true;
            } else if (TextUtils.equals("802", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
                showType = true;
            } else if (TextUtils.equals("803", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
                showType = true;
            } else if (TextUtils.equals("804", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
                showType = true;
            } else if (TextUtils.equals("805", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
                showType = true;
            } else if (TextUtils.equals("901", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("1001", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_red);
                showType = true;
            } else if (TextUtils.equals("1101", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_gray);
                showType = true;
            } else if (TextUtils.equals("1201", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_green);
                showType = true;
            } else if (TextUtils.equals("1301", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("1401", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("1501", "" + type) || TextUtils.equals("1502", "" + type) || TextUtils.equals("1503", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
                showType = true;
            } else if (TextUtils.equals("1601", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_green);
                showType = true;
            } else if (TextUtils.equals("1701", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_yellow);
                showType = true;
            } else if (TextUtils.equals("1801", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
                showType = true;
            } else if (TextUtils.equals("1901", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
                showType = true;
            } else if (TextUtils.equals("1902", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
                showType = true;
            } else if (TextUtils.equals("2001", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
                showType = true;
            } else if (TextUtils.equals("2002", "" + type)||TextUtils.equals("2201", "" + type)||TextUtils.equals("2202", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_green);
                showType = true;
            } else if (TextUtils.equals("2101", "" + type) || TextUtils.equals("2102", "" + type) || TextUtils.equals("2103", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_purple);
                showType = true;
            } else if (TextUtils.equals("3001", "" + type)) {
                cardLayout.setBackgroundResource(R.drawable.ic_bubble_left_blue);
                showType = true;
            }else{
                textView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
                textView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10),
                        ScreenUtil.dip2px(8));
            }
        } else {
            // Outgoing messages get the mirrored padding, with 15dp on the right instead of the
            // left.
            textView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            textView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15),
                    ScreenUtil.dip2px(8));
        }
        // Typed cards show a drawable picked by code from the DataProvider. Everything else shows
        // the sender's account avatar.
        if (showType) {
            iv.setImageResource(dataProvider.getHeadRes(type));
        }else {
            iv.showIMUser(message.getFromAccount());
        }
        // Exactly one of card and text is visible. Both are set every time so a recycled view does
        // not keep a stale state.
        cardLayout.setVisibility(showType ? View.VISIBLE : View.GONE);
        textView.setVisibility(!showType ? View.VISIBLE : View.GONE);
        if (showType) {
            TextView typeTextTv = findViewById(R.id.nim_message_item_type);
            TextView tvContent = findViewById(R.id.nim_message_item_type_content);
            typeTextTv.setText(caption);

            // remoteExtension cannot be null here: showType is only true when type matched a code,
            // and type is only set from a non-null extension.
            String title = (String) remoteExtension.get("title");
            String content = (String) remoteExtension.get("content");
            // These five codes show "title：content" with a full-width colon, so title "A" and
            // content "B" give "A：B". Other codes show the content alone.
            if (TextUtils.equals("101", "" + type)
                    || TextUtils.equals("201", "" + type)
                    || TextUtils.equals("701", "" + type)
                    || TextUtils.equals("901", "" + type)
                    || TextUtils.equals("1701", "" + type)) {
                tvContent.setText(title + "：" + content);
            } else {
                tvContent.setText(content);
            }
            Log.e("message", "title-----------" + title);
            Log.e("message", "typeString-----------" + caption);
            Log.e("message", "content-----------" + content);

            // The listener reads the fields and remoteExtension when tapped, not when bound. The
            // Intent is implicit: its action is the app's package name plus ".action.<Screen>", so
            // a receiving activity must declare that action.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("message", "type----type------type-" + type);
                    Log.e("json--", JSON.toJSONString(message));
                    Intent intent = new Intent();
                    // String concatenation turns a missing value into the literal "null", so these
                    // three extras are always non-null strings.
                    intent.putExtra("jump", "" + type);
                    intent.putExtra("id", "" + id);
                    intent.putExtra("checkorIds", "" + checkorIds);
                    // Some intent filter in the app must declare the default category for this
                    // implicit Intent to resolve.
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Each branch sets the target action and any screen-specific extras. Every
                    // code that enables the card above has a branch here.
                    if (TextUtils.equals("101", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.InstructionDetailActivity");
                    } else if (TextUtils.equals("201", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.NoticeDetailActivity");
                    } else if (TextUtils.equals("301", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.HonorDynamicListActivity");
                    } else if (TextUtils.equals("401", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.ScheduleDetailActivity");
                    } else if (TextUtils.equals("501", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.RegulationDemandReplyActivity");
                    } else if (TextUtils.equals("601", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.StaffCareActivity");
                    } else if (TextUtils.equals("701", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.GuestEvaluationActivity");
                    } else if (TextUtils.equals("801", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.TempActivity");
                    } else if (TextUtils.equals("802", "" + type)) {
                        // 802, 803 and 804 pass "makeDate" as "selectDay". 805 passes it as
                        // "targetDate".
                        intent.putExtra("selectDay", (String) remoteExtension.get("makeDate"));
                        intent.setAction(context.getPackageName() + ".action.DailyReportEditActivity");
                    } else if (TextUtils.equals("803", "" + type)) {
                        // Key "Id" (capital I) is set in addition to the lowercase "id" added
                        // above.
                        intent.putExtra("Id", id);
                        intent.putExtra("name", (String) remoteExtension.get("name"));
                        intent.putExtra("selectDay", (String) remoteExtension.get("makeDate"));
                        intent.setAction(context.getPackageName() + ".action.DailyReportEditDetailActivity");
                    } else if (TextUtils.equals("804", "" + type)) {
                        intent.putExtra("selectDay", (String) remoteExtension.get("makeDate"));
                        intent.setAction(context.getPackageName() + ".action.DailyReportTempActivity");
                    } else if (TextUtils.equals("805", "" + type)) {
                        intent.putExtra("targetDate", (String) remoteExtension.get("makeDate"));
                        intent.setAction(context.getPackageName() + ".action.DailyReportTargetCheckActivity");
                    } else if (TextUtils.equals("901", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.TempActivity");
                    } else if (TextUtils.equals("1001", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.ImportantTipActivity");
                    } else if (TextUtils.equals("1101", "" + type)) {
                        // The extension id is treated as the target user here.
                        intent.putExtra("targetUserId", id);
                        intent.setAction(context.getPackageName() + ".action.UserInfoActivity");
                    } else if (TextUtils.equals("1201", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.NewBossMailboxActivity");
                    } else if (TextUtils.equals("1301", "" + type)) {
                        // 1301 and 1401 open the same screen and differ only in the int "type"
                        // extra, 1 or 2. This extra is separate from the string "jump" extra.
                        intent.putExtra("hopecontent", "" + hopecontent);
                        intent.putExtra("type", 1);
                        intent.setAction(context.getPackageName() + ".action.StaffCareSendHopeActivity");
                    } else if (TextUtils.equals("1401", "" + type)) {
                        intent.putExtra("hopecontent", "" + hopecontent);
                        intent.putExtra("type", 2);
                        intent.setAction(context.getPackageName() + ".action.StaffCareSendHopeActivity");
                    } else if (TextUtils.equals("1501", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.InspectionMainActivity");
                        Log.e("msgjump", "创建巡检模板");
                    } else if (TextUtils.equals("1502", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.InspectionTemManActivity");
                        Log.e("msgjump", "修改巡检模板");
                    } else if (TextUtils.equals("1503", "" + type)) {
                        // 1503 and 2103 build the same report Intent. They differ in the action
                        // and in the fixed "qsc" extra, "0" here and "1" for 2103.
                        Log.e("msgjump", "day" + (String) remoteExtension.get("day"));
                        try {
                            //创建SimpleDateFormat对象,并制定字符串格式
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            //Date对象表示指定的毫秒数出现的日期和时间
                            Date date = sdf.parse((String) remoteExtension.get("day"));
                            // The "yyyy-MM-dd" string is parsed in the device's default time zone,
                            // so the extra is the epoch milliseconds of local midnight on that
                            // day.
                            intent.putExtra("day", date.getTime());
                        } catch (ParseException e) {
                            // On a ParseException the "day" extra is left out and the Intent is
                            // still built and started.
                            e.printStackTrace();
                        }
                        intent.putExtra("inspectionId", id);
                        // Fixed literal, not read from the extension.
                        intent.putExtra("qsc", "0");
                        intent.putExtra("storeId", (String) remoteExtension.get("storeId"));
                        intent.putExtra("title", (String) remoteExtension.get("tenantName"));
                        intent.putExtra("reportType", (String) remoteExtension.get("reportType"));
                        intent.setAction(context.getPackageName() + ".action.InspectionReportActivity");
                        Log.e("msgjump", "巡检完成");
                    } else if (TextUtils.equals("1601", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.NewMemberVerifyActivity");
                        Log.e("msgjump", "新同事审核");
                    } else if (TextUtils.equals("1701", "" + type)) {
                        // Key "Id" carries the extension id.
                        intent.putExtra("Id", id);//审批id
                        intent.setAction(context.getPackageName() + ".action.ApprovalDetailActivity");
                        Log.e("msgjump", "审批");
                    }else if (TextUtils.equals("1801", "" + type)) {
                        // For this code the id is sent as "systemPublishId".
                        intent.putExtra("systemPublishId", id);
                        intent.setAction(context.getPackageName() + ".action.InstantReplyDetailActivity");
                    }else if (TextUtils.equals("1901", "" + type)) {
                        intent.putExtra("Id", id);
                        String qsc = (String) remoteExtension.get("qsc");
                        // 1901 and 1902 open the same screen and differ only in the hard-coded
                        // "qsc" value, "0" here and "1" below. The local qsc read from the
                        // extension is not put into the Intent.
                        intent.putExtra("qsc", "0");
                        intent.setAction(context.getPackageName() + ".action.InspectionPostsDetailActivity");
                        Log.e("msgjump", "公示栏" );
                    }else if (TextUtils.equals("1902", "" + type)) {
                        intent.putExtra("Id", id);
                        String qsc = (String) remoteExtension.get("qsc");
                        intent.putExtra("qsc", "1");
                        intent.setAction(context.getPackageName() + ".action.InspectionPostsDetailActivity");
                        Log.e("msgjump", "公示栏" );
                    } else if (TextUtils.equals("2001", "" + type)) {
                        intent.putExtra("PapersId", id);
                        intent.setAction(context.getPackageName() + ".action.ExamMainActivity");
                        Log.e("msgjump", "考试" );
                    } else if (TextUtils.equals("2002", "" + type)||TextUtils.equals("2201", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.AttendanceMainActivity");
                        intent.putExtra("date", (String) remoteExtension.get("date"));
                        intent.putExtra("position", 0);
                    } else if (TextUtils.equals("2202", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.AttendanceMainActivity");
                        intent.putExtra("date", (String) remoteExtension.get("date"));
                        intent.putExtra("position", 1);
                    } else if (TextUtils.equals("2101", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.QSCInspectionMainActivity");
                        Log.e("msgjump", "创建QSC巡检模板");
                    } else if (TextUtils.equals("2102", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.QSCInspectionTemManActivity");
                        Log.e("msgjump", "修改QSC巡检模板");
                    } else if (TextUtils.equals("2103", "" + type)) {
                        Log.e("msgjump", "day" + (String) remoteExtension.get("day"));
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = null;
                            // Same parsing as 1503: local-midnight epoch millis, and the extra is
                            // left out if parsing fails.
                            date = sdf.parse((String) remoteExtension.get("day"));
                            intent.putExtra("day", date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("inspectionId", id);
                        intent.putExtra("qsc", "1");
                        intent.putExtra("storeId", (String) remoteExtension.get("storeId"));
                        intent.putExtra("title", (String) remoteExtension.get("tenantName"));
                        intent.putExtra("reportType", (String) remoteExtension.get("reportType"));
                        intent.setAction(context.getPackageName() + ".action.QSCInspectionReportActivity");
                        Log.e("msgjump", "qsc巡检完成");
                    }else if (TextUtils.equals("3001", "" + type)) {
                        intent.setAction(context.getPackageName() + ".action.EmailDetailActivity");
                        // "emailType" is parsed to an int, so "2" becomes 2, and sent under the
                        // same "type" key that 1301/1401 use.
                        intent.putExtra("type", Integer.valueOf((String) remoteExtension.get("emailType")));
                        intent.putExtra("emailId", id);
                    }
                    // Any exception from startActivity is caught here, including no matching
                    // activity for the action. The tap then shows a short toast and the app keeps
                    // running.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "查看详情失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Received text is black and sent text is white. Link colour matches the text colour.
            textView.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
            textView.setLinkTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
            // The display text is handed to MoonUtil with bottom-aligned image spans. The last
            // flag is true only for received messages that NimUIKit.isAtMe reports.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), textView, getDisplayText(), ImageSpan.ALIGN_BOTTOM,
                    isReceivedMessage() && NimUIKit.isAtMe(message));
            // LinkMovementMethod makes clickable spans in the text respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Only the plain text path gets the long-click listener. The card path only has the
            // click handler.
            textView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Text used for the plain bubble. It defaults to the message content, and subclasses can
     * override it to show something else.
     */
    protected String getDisplayText() {
        return message.getContent();
    }

    @Override
    protected void updateHead(TextHeadView head, String accid) {
    }

    @Override
    protected int leftBackground() {
        // No background resource is returned here. bindContentView sets the bubble backgrounds
        // directly on the text view and card.
        return 0;
    }

    @Override
    protected int rightBackground() {
        // Returns 0 like leftBackground, for the same reason.
        return 0;
    }

    /**
     * Callback supplied by the host through setDataProvider.
     */
    public interface DataProvider {
        /**
         * Returns a drawable resource id for a card's portrait. It is only called with codes that
         * enabled the card.
         */
        int getHeadRes(String type);

        /**
         * Not called anywhere in this file.
         */
        boolean isMultiTenant();
    }

}
