/*
 * Shows and searches the chat history of one account or team session. It takes the account,
 * session type, an optional anchor message and a show-search flag from the launching Intent; with
 * search shown, typed text runs a history search whose hits fill a list, and tapping a hit reopens
 * this screen without search on that message. Filter buttons open member, date, image, video and
 * file pickers, and the member result and a day result handled in onActivityResult refill the same
 * list. It also serves as the ModuleProxy for the embedded message panel, mostly with no-op
 * callbacks.
 */
package com.tormerex.cloud.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter2;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天历史记录界面。
 */

public class MessageHistoryActivity extends BaseActivity implements ModuleProxy {

    // 聊天对象的id和类型
    private static final String EXTRA_DATA_ACCOUNT = "EXTRA_DATA_ACCOUNT";
    /**
     * Both start overloads and onParseIntent read and write the extras through these keys, so
     * changing one breaks the round trip.
     */
    private static final String EXTRA_DATA_SESSION_TYPE = "EXTRA_DATA_SESSION_TYPE";
    private static final String EXTRA_DATA_FIRST_START = "EXTRA_DATA_FIRST_START";

    // 聊天记录中的锚点消息
    private IMMessage firstStart;

    // 聊天内容展示
    private MessageListPanelEx messageListPanel;
    /**
     * Container for the message panel; shown only when search is off, so it and searchResultView
     * take turns on screen.
     */
    private View messageLayout;

    private SessionTypeEnum sessionType;
    private String account;

    private SearchView searchView;

    /**
     * Time anchor for text searches, made lazily on the first search and then reused, so later
     * searches keep the first time; the member filter replaces it with a fresh one.
     */
    private IMMessage emptyMessage;

    private BaseListAdapter<IMMessage> adapter;
    /**
     * Backing list the adapter reads directly; each callback clears and refills it before
     * notifyDataSetChanged, so results never pile up across searches.
     */
    private List<IMMessage> searchMessages = new ArrayList<>();
    private ListView searchResultView;

    /**
     * Row of filter buttons, shown only while the search text is empty and hidden once any result
     * list is on screen.
     */
    private LinearLayout ll_searchTypeLayout;
    private TextView tv_byGroupPerson;
    private View v_byGroupPerson;
    private TextView tv_null;
    private TextView tv_byDate;
    private TextView tv_byMedia;
    private TextView tv_byVideo;
    private TextView tv_byFile;

    private String key;

    /**
     * One handler serves all five filter buttons and picks the target screen by view id, passing
     * the account, plus the session type and media type where needed.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent=null;
            switch (v.getId()) {
                case R.id.tv_byGroupPerson:
                    LogManager.warn("按群成员 account="+account);
                    intent=new Intent(MessageHistoryActivity.this,TeamMemberListActivity.class);
                    intent.putExtra("account",account);
                    // Request code 1001 is the one onActivityResult matches to run a search by the
                    // chosen member.
                    jumpToActivityForResult(intent,1001);
                    break;
                case R.id.tv_byDate:
                    LogManager.warn("按日期");
                    intent=new Intent(MessageHistoryActivity.this,MessageHistoryByDateV2Activity.class);
                    intent.putExtra("account",account);
                    intent.putExtra("sessionType",sessionType);
                    // Started without a request code, so no result from this screen comes back to
                    // onActivityResult.
                    jumpToActivity(intent);
                    break;
                case R.id.tv_byMedia:
                    LogManager.warn("按 图片");
                    intent=new Intent(MessageHistoryActivity.this,MessageHistoryByMediaActivity.class);
                    intent.putExtra("account",account);
                    intent.putExtra("sessionType",sessionType);
                    intent.putExtra("mediaType",MediaType.IMAGE);
                    jumpToActivityForResult(intent,1003);
                    break;
                case R.id.tv_byVideo:
                    LogManager.warn("按 视频");
                    intent=new Intent(MessageHistoryActivity.this,MessageHistoryByMediaActivity.class);
                    intent.putExtra("account",account);
                    intent.putExtra("sessionType",sessionType);
                    intent.putExtra("mediaType",MediaType.VIDEO);
                    jumpToActivityForResult(intent,1005);
                    break;
                case R.id.tv_byFile:
                    LogManager.warn("按 文件");
                    intent=new Intent(MessageHistoryActivity.this,MessageHistoryByFileActivity.class);
                    intent.putExtra("account",account);
                    intent.putExtra("sessionType",sessionType);
                    jumpToActivityForResult(intent,1004);
                    break;
                default:
                    break;
            }
        }
    }


    private void setStyle(){
        // Team sessions show the member filter; tv_null becomes INVISIBLE so it keeps its space in
        // the row. P2P hides all three with GONE so the row closes up; other session types keep
        // the layout defaults.
        if(sessionType==SessionTypeEnum.Team){
            tv_byGroupPerson.setVisibility(View.VISIBLE);
            v_byGroupPerson.setVisibility(View.VISIBLE);
            tv_null.setVisibility(View.INVISIBLE);
        }else if(sessionType==SessionTypeEnum.P2P){
            tv_byGroupPerson.setVisibility(View.GONE);
            v_byGroupPerson.setVisibility(View.GONE);
            tv_null.setVisibility(View.GONE);
        }

    }


    /**
     * 启动聊天记录查询界面
     *
     * @param context
     * @param account 聊天对象帐号
     * @param type    聊天类型
     */
    public static void start(Context context, String account, SessionTypeEnum type) {
        // This overload sets no show-search extra, so onParseIntent defaults it to true and the
        // screen opens in search mode with no anchor.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATA_ACCOUNT, account);
        intent.putExtra(EXTRA_DATA_SESSION_TYPE, type);
        intent.setClass(context, MessageHistoryActivity.class);
        context.startActivity(intent);
    }

    private boolean showSearch;

    /**
     * @param showSearch 决定打开界面后是否显示搜索栏
     */
    public static void start(Context context, String account, SessionTypeEnum type, IMMessage anchor, boolean showSearch) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATA_ACCOUNT, account);
        intent.putExtra(EXTRA_DATA_SESSION_TYPE, type);
        intent.putExtra(EXTRA_DATA_FIRST_START, anchor);
        intent.putExtra(EXTRA_DATA_SHOWSEARCH, showSearch);
        intent.setClass(context, MessageHistoryActivity.class);
        context.startActivity(intent);
    }


    private final static String EXTRA_DATA_SHOWSEARCH = "EXTRA_DATA_SHOWSEARCH";

    /****************************************
     * 生命周期
     ******************************/

    @Override
    protected void onResume() {
        super.onResume();

        // When coming back from a picker with a result list or the history panel visible, the
        // filter row is hidden again so it does not cover them.
        if (messageLayout.getVisibility() == View.VISIBLE || searchResultView.getVisibility() == View.VISIBLE) {
            ll_searchTypeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Member filter: the picker returns a serialized team member item whose account becomes
        // the only sender in the search.
        if (requestCode == 1001 && resultCode == RESULT_OK) {//按群成员
            searchResultView.setVisibility(View.VISIBLE);
            ll_searchTypeLayout.setVisibility(View.GONE);
            TeamMemberAdapter2.TeamMemberItem teamMemeber=(TeamMemberAdapter2.TeamMemberItem)data.getSerializableExtra("teamMember");
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int, so the anchor
            // sits three days after the server's current time.
            emptyMessage = MessageBuilder.createEmptyMessage(account, sessionType, TimeManager.getInstance().getServerTime() + 3 * 24 * 60 * 60 * 1000);//服务器当前时间向后三天
            List<String> fromSenders=new ArrayList<String>();
            fromSenders.add(teamMemeber.getAccount());
            // The text argument is the literal "text" and the sender list holds one account, with
            // Integer.MAX_VALUE as the result limit.
            NIMTool.searchMessageHistory("text",fromSenders, emptyMessage, Integer.MAX_VALUE, new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> imMessages, Throwable e) {
                    LogManager.warn("XYZ:imMessages="+JsonUtils.toDebugJson(imMessages));
                    searchMessages.clear();
                    if(imMessages!=null&&imMessages.size()>0){
                        for(int i=0;i<imMessages.size();i++){
                            IMMessage msg=imMessages.get(i);//排除MsgTypeEnum.notification类型的消息
                            // Notification messages are dropped by comparing enum values, so the
                            // list keeps only messages that member actually sent.
                            if(msg.getMsgType().getValue()!=MsgTypeEnum.notification.getValue()){
                                searchMessages.add(msg);
                            }
                        }
                    }

                    // The toast checks the filtered list, so a member with only notifications also
                    // reports an empty result.
                    if(searchMessages.size()<=0){
                        ToastUtil.showToast("查询结果为空！");
                    }
                    adapter.notifyDataSetChanged();
                    searchResultView.setVisibility(View.VISIBLE);
                    ll_searchTypeLayout.setVisibility(View.GONE);
                }
            });
        }else if (requestCode == 1002 && resultCode == RESULT_OK) {//按 日期
            // The day string is expected as yyyy-MM-dd; adding " 00:00:00" and " 23:59:59" spans
            // that whole day to the last second in the format passed to parseToMillis.
            String mSeleteDay=data.getStringExtra("mSeleteDay");
            LogManager.warn("XYZ:接收mSeleteDay="+mSeleteDay);
            String start=mSeleteDay+" 00:00:00";
            String end=mSeleteDay+" 23:59:59";
            long startTIme=DateUtil.parseToMillis(start,"yyyy-MM-dd HH:mm:ss");
            long endTime=DateUtil.parseToMillis(end,"yyyy-MM-dd HH:mm:ss");
            // A day whose start lies after the device clock cannot hold messages, so the list is
            // emptied and shown at once without a query.
            if (startTIme>System.currentTimeMillis()){
                ToastUtil.showToast("时间超过当前，查询结果为空！");
                searchMessages.clear();
                adapter.notifyDataSetChanged();
                searchResultView.setVisibility(View.VISIBLE);
                ll_searchTypeLayout.setVisibility(View.GONE);
                return;
            }

            IMMessage message = MessageBuilder.createEmptyMessage(account, sessionType, startTIme);
            // Queries from the day's start toward newer messages, stopping at the day's end or
            // after 1000 messages, whichever comes first.
            NIMClient.getService(MsgService.class).queryMessageListExTime(message, endTime, QueryDirectionEnum.QUERY_NEW, 1000).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> imMessages, Throwable throwable) {
                    LogManager.warn("XYZ:结果imMessages="+imMessages);
                    // The toast fires on null or empty results, but the list is still cleared and
                    // shown so older hits do not stay on screen.
                    if(imMessages==null||imMessages.size()<=0){
                        ToastUtil.showToast("查询结果为空！");
                    }
                    searchMessages.clear();
                    if(imMessages!=null){
                        searchMessages.addAll(imMessages);
                    }
                    adapter.notifyDataSetChanged();
                    searchResultView.setVisibility(View.VISIBLE);
                    ll_searchTypeLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the activity's own back handling so the message panel can release its state
        // as the screen closes.
        messageListPanel.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_message_history_layout, null);
        setContentView(rootView);
        getHeadBar().setTitleText("聊天记录搜索");
        // Must run before the Container and panel are built, since both read account, sessionType
        // and firstStart from the parsed extras.
        onParseIntent();

        Container container = new Container(this, account, sessionType, this);

        messageListPanel = new MessageListPanelEx(container, rootView, firstStart, true, false);

        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setClearCommit(true);
        // In TEXT_CHANGED mode onSearch fires as the text changes, so every edit starts a new
        // search and clearing the text hides the results.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String text) {
                LogManager.warn("XYZ:text="+text);
                // Any text hides the filter row; clearing the text brings it back so filters can
                // be picked again.
                if(text.length()>0){
                    ll_searchTypeLayout.setVisibility(View.GONE);
                }else{
                    ll_searchTypeLayout.setVisibility(View.VISIBLE);
                }
                if (emptyMessage == null)
                    emptyMessage = MessageBuilder.createEmptyMessage(account, sessionType, TimeManager.getInstance().getServerTime() + 3 * 24 * 60 * 60 * 1000);//服务器当前时间向后三天
                key = text;
                if (TextUtils.isEmpty(text)) {
                    searchResultView.setVisibility(View.GONE);
                } else {
                    // No sender filter here; hits from all senders before the shared anchor are
                    // shown unfiltered, notifications included.
                    NIMTool.searchMessageHistory(text,null, emptyMessage, Integer.MAX_VALUE, new RequestCallbackWrapper<List<IMMessage>>() {
                        @Override
                        public void onResult(int code, List<IMMessage> imMessages, Throwable e) {
                            searchMessages.clear();
                            if (imMessages != null) {
                                searchMessages.addAll(imMessages);
                            }
                            adapter.notifyDataSetChanged();
                            searchResultView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        // showSearch picks the mode: search bar visible and history panel hidden, or the reverse
        // for an anchored view.
        searchView.setVisibility(showSearch ? View.VISIBLE : View.GONE);

        messageLayout = rootView.findViewById(R.id.messageLayout);
        searchResultView = (ListView) rootView.findViewById(R.id.searchResultView);
        messageLayout.setVisibility(showSearch ? View.GONE : View.VISIBLE);
        adapter = new BaseListAdapter<IMMessage>(mContext, searchMessages, R.layout.item_search_message_layout) {
            @Override
            public void bindData(ViewHolder holder, final IMMessage item, int position) {
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                TextView timeView = (TextView) holder.findView(R.id.timeView);
                TextView contentView = (TextView) holder.findView(R.id.contentView);
                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);

                // Team rows show the sender's member display name within the team, P2P rows the
                // user's display name.
                nameView.setText(item.getSessionType() == SessionTypeEnum.Team ? TeamHelper.getTeamMemberDisplayName(item.getSessionId(), item.getFromAccount()) : UserInfoHelper.getUserDisplayName(item.getFromAccount()));
                timeView.setText(TimeUtil.getTimeShowString(item.getTime(), true));
                // Renders emoji and links in the text; the movement method lets tapped links
                // respond inside the row.
                MoonUtil.identifyFaceExpression(NimUIKit.getContext(), contentView, item.getContent(), 0, NimUIKit.isAtMe(item));
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                // Non-text messages overwrite the rendered content with a bracketed type tip, so
                // this must come after the emoji step.
                if (item.getMsgType().getValue() != MsgTypeEnum.text.getValue()) {
                    contentView.setText("[" + item.getMsgType().getSendMessageTip() + "]");
                }
                headView.showIMUser(item.getFromAccount());

                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new history screen anchored at the tapped message with search
                        // off, leaving this result list on the back stack.
                        MessageHistoryActivity.start(mContext, account, sessionType, item, false);
                    }
                });
            }
        };
        searchResultView.setAdapter(adapter);

        // These lookups run after the search listener is set but still inside onCreate, before
        // setStyle, which needs them present.
        ll_searchTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_searchTypeLayout);
        tv_byGroupPerson = (TextView) rootView.findViewById(R.id.tv_byGroupPerson);
        v_byGroupPerson = rootView.findViewById(R.id.v_byGroupPerson);
        tv_null = (TextView) rootView.findViewById(R.id.tv_null);
        tv_byDate = (TextView) rootView.findViewById(R.id.tv_byDate);
        tv_byMedia = (TextView) rootView.findViewById(R.id.tv_byMedia);
        tv_byVideo = (TextView) rootView.findViewById(R.id.tv_byVideo);
        tv_byFile = (TextView) rootView.findViewById(R.id.tv_byFile);

        tv_byGroupPerson.setOnClickListener(new MyOnClickListener());
        tv_byDate.setOnClickListener(new MyOnClickListener());
        tv_byMedia.setOnClickListener(new MyOnClickListener());
        tv_byVideo.setOnClickListener(new MyOnClickListener());
        tv_byFile.setOnClickListener(new MyOnClickListener());

        // Must run after the filter views above are found, or the visibility calls would hit null
        // fields.
        setStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
    }


    protected void onParseIntent() {
        account = getIntent().getStringExtra(EXTRA_DATA_ACCOUNT);
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_DATA_SESSION_TYPE);
        firstStart = (IMMessage) getIntent().getSerializableExtra(EXTRA_DATA_FIRST_START);
        // Defaults to true, so callers that omit the flag get the search layout.
        showSearch = getIntent().getBooleanExtra(EXTRA_DATA_SHOWSEARCH, true);
    }


    /**
     * Returning false tells the panel nothing was sent, since this screen only displays history.
     */
    @Override
    public boolean sendMessage(IMMessage msg) {
        return false;
    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public void shouldCollapseInputPanel() {

    }

    /**
     * Keeps long-press menus on messages in the history panel.
     */
    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public void onItemFooterClick(IMMessage message) {

    }
}
