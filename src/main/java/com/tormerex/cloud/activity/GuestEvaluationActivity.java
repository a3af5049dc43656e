/*
 * Activity showing a paged, pull-refreshable list of customer evaluations from
 * "mCustomerOpinions/GetCustomerEvaluations". The base list class calls initRequestParams before
 * each load, so the current filterType ("1" all, "2" marked) and keyWord set by the head bar
 * button and the search box decide what comes back, and bindOpinion fills each row. Tapping a
 * row's reply area stores that row's id and lists in fields, and the shared reply box's submit in
 * onClick sends them through replyToEvaluation and reloads. Marking and unmarking go through
 * toggleAttention, which edits the bound Opinion in place. A QR-code overlay, a reply draft kept
 * in DraftCache under key 1015, and back-key handling close these extra layers before the screen
 * itself.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ViewStubCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.Opinion;
import com.tormerex.cloud.bean.Opinion.OpinionAttention;
import com.tormerex.cloud.bean.Opinion.OpinionReply;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListRefreshConfig;
import com.tormerex.cloud.refresh.ListRefreshProxy;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.DensityUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.NetworkUtil;
import com.tormerex.cloud.sortkey.PrefUtil;
import com.tormerex.cloud.sortkey.ProfileNavigator;
import com.tormerex.cloud.sortkey.StringUtils;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.LinkSpan;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.UserAppendView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 来客评价列表界面
 *
 */
public class GuestEvaluationActivity extends BaseListActivity implements UserAppendView.UserClickListener {

    private SearchView searchView;
    /**
     * One input box serves every row. Its text is restored from DraftCache in onCreate and written
     * back in onPause.
     */
    private EditText replyEditText;
    /**
     * Submit bar shown by a row's reply tap. It is hidden again by list scrolling, a list item tap
     * or the back key, all through hideReplyBox.
     */
    private View replyLayout;

    /**
     * Id of the row whose reply area was tapped last. onClick sends the reply to this evaluation.
     */
    private String evaluationId;//评论的id
    private LinearLayout replyParentLayout;//点击回复区域整体
    /**
     * Captured together with evaluationId from the same tapped row.
     */
    private List<OpinionReply> replyList;//点击的item对象列表

    /**
     * Sent as the "type" request parameter. Only "1" and "2" are ever assigned, and the head bar
     * right button swaps between them.
     */
    private String filterType = "1";//过滤类型，2--只看标记的，1--全部
    /**
     * Null until the first search or empty commit. It is sent as "keyWord" on every load.
     */
    private String keyWord;
    /**
     * True only from a filter button tap until the next onRefreshComplete, so the right-hand label
     * changes only after a filter switch reloads.
     */
    private boolean markedMode = false;

    private String emptyText = "";
    private String qrCodeUrl;
    private ViewStubCompat emptyViewStub;
    private View emptyView;
    private TextView emptyTextView;
    private RelativeLayout coderLayout;
    /**
     * Mirrors whether coderLayout is visible. The title tap, QR image tap, left button and back
     * press all keep it in step with the view.
     */
    private boolean coderVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the URL encoded in the QR code from the base URL plus the current user's TenantId
        // and CompanyId, so user info must already be loaded when the screen is created.
        qrCodeUrl = HttpHelper.getBaseUrl() + "AddCustomerOpinion/Index/?TenantId=" + AppContext.getInstance().getUserInfo().TenantId + "&CompanyId=" + AppContext.getInstance().getUserInfo().CompanyId;

        // The QR bitmap is square at three quarters of the display width. For example, a 1080 px
        // wide display gives 810 x 810.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        Bitmap qrBmp = NetworkUtil.createQrCode(qrCodeUrl, width * 3 / 4, width * 3 / 4);

        //初始化二维码
        coderLayout = (RelativeLayout) findViewById(R.id.rl_coder);
        // Setting a listener makes the overlay clickable even though the listener is null, so taps
        // on it are consumed and never reach the list underneath.
        coderLayout.setOnClickListener(null);
        ImageView imageView = (ImageView) findViewById(R.id.iv_coder);
        imageView.setImageBitmap(qrBmp);

        View titleView = LayoutInflater.from(this).inflate(R.layout.activity_title_guest, null);
        TextView tv_sao = (TextView) titleView.findViewById(R.id.tv_sao);
        tv_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the overlay, then flips coderVisible so the next tap does the
                // opposite.
                if (coderVisible) {
                    coderLayout.setVisibility(View.GONE);
                } else {
                    coderLayout.setVisibility(View.VISIBLE);
                }
                coderVisible = !coderVisible ? true : false;
            }
        });

        // Tapping the QR image itself closes the overlay.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coderLayout.setVisibility(View.GONE);
                coderVisible = false;
            }
        });

        //新来客提示
        if (PrefUtil.getBoolean(BaseApp.getInstance(), "newGuestEvaluation", false)) {
            // Opening this screen clears the new-guest flag, so the stored value reads false
            // afterwards.
            PrefUtil.putBoolean(BaseApp.getInstance(), "newGuestEvaluation", false);
        }

        getHeadBar().setCustomView(titleView);
        getHeadBar().setCustomViewVisible(true);
        // The initial label matches filterType "1": the button offers a switch to marked items.
        getHeadBar().setRightText("已标记");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets onRefreshComplete know that this reload came from the filter button and the
                // label must be updated.
                markedMode = true;

                // Flips between "1" and "2" and reloads. The label changes only once the refresh
                // completes.
                if (TextUtils.equals(filterType, "1")) {
                    filterType = "2";
                    autoRefresh(true, false);
                } else if (TextUtils.equals(filterType, "2")) {
                    filterType = "1";
                    autoRefresh(true, false);
                }
            }
        });

        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button first closes an open QR overlay and only leaves the screen when
                // no overlay is showing.
                if (coderVisible) {
                    coderLayout.setVisibility(View.GONE);
                    coderVisible = coderVisible ? false : true;
                } else {
                    destroyCurrentActivity();
                }
            }
        });

        //初始化搜索框
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setHint("搜索门店/内容");
        searchView.setClearCommit(true);
        // Committing with empty text clears keyWord and reloads, so clearing the box brings back
        // the unfiltered list.
        searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {

            @Override
            public void onCommitClick() {
                keyWord = "";
                autoRefresh(false, false);
            }

            @Override
            public boolean isCommitEnabled() {
                return true;
            }

            @Override
            public String getCommitText() {
                return "搜索";
            }
        });
        searchView.setOnSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String text) {
                // keyWord must be stored before the reload because initRequestParams reads it.
                // Non-empty and empty text pass different first arguments to autoRefresh.
                keyWord = text;
                if (!TextUtils.isEmpty(keyWord)) {
                    autoRefresh(true, false);
                } else {
                    autoRefresh(false, false);
                }
            }

        });

        replyEditText = (EditText) findViewById(R.id.et_reply);
        replyLayout = findViewById(R.id.rl_submit_reply);

        int imgWidth = (int) ((DensityUtils.getScreenWidth(GuestEvaluationActivity.this)) / 3.3f);
        ((ListRefreshProxy)getRefreshProxy()).getListView().addOnScrollListener(new AbsListView.OnScrollListener() {

            // Any scroll state change closes the reply box, so it never stays attached to a row
            // that has scrolled away.
            public void onScrollStateChanged(AbsListView listview, int scrollState) {
                hideReplyBox();
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
        //点击列表项时收起回复框
        ((ListRefreshProxy)getRefreshProxy()).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideReplyBox();
            }
        });
        replyEditText.setFilters(new InputFilter[]{new MaxLengthFilter(401, "字数已达到400上限！")});
        // Restores the draft saved in onPause under key 1015, the same key that onClick clears
        // after submitting, and puts the cursor after the text.
        replyEditText.setText(DraftCache.get(1015));
        replyEditText.setSelection(replyEditText.length());

        // The empty view is inflated up front and its text speaks only of marked comments, because
        // it is shown just for filter "2".
        emptyViewStub = (ViewStubCompat) findViewById(R.id.viewStub1);
        emptyView = emptyViewStub.inflate();
        emptyTextView = (TextView) findViewById(R.id.tv_content);
        emptyTextView.setText("你还没有标记的评论！");

        // Hidden at start. The controller below shows it only when a load returns nothing while
        // filterType is "2". An empty list under "1" leaves it hidden.
        emptyView.setVisibility(View.GONE);
        setEmptyViewController(new EmptyViewController() {

            @Override
            public void onEmptyStateChanged(View emptyView, boolean isEmpty, boolean hasErrorOccur) {
                if (isEmpty && TextUtils.equals(filterType, "2")) {
                    GuestEvaluationActivity.this.emptyView.setVisibility(View.VISIBLE);
                } else {
                    GuestEvaluationActivity.this.emptyView.setVisibility(View.GONE);
                }
            }

        });

        // First load, once the filter, search and empty-view setup are in place.
        autoRefresh(true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the trimmed draft whenever the screen pauses. onClick writes an empty draft after
        // submitting, so a sent reply is not restored.
        DraftCache.put(1015, replyEditText.getText().toString().trim());
    }

    @Override
    protected ListRefreshConfig initListRefreshConfig() {
        // Loads in both pull directions from the evaluations endpoint, parses each item as
        // Opinion, and uses the screen and item layouts given here.
        return new ListRefreshConfig(RefreshMode.BOTH,
                "mCustomerOpinions/GetCustomerEvaluations", null, Opinion.class,
                R.layout.activity_guest_evaluation,
                R.id.refreshLayout, R.id.viewStub,
                R.layout.item_guest_evaluation);
    }

    @Override
    protected void initRequestParams(Map params) {
        LogUtil.log("initRequestParams");
        // Runs before each request, so whatever filterType and keyWord hold at that moment are
        // sent.
        params.put("type", filterType);
        params.put("keyWord", keyWord);
    }

    @Override
    protected void onRefreshComplete(int newCount, boolean success) {
        super.onRefreshComplete(newCount, success);
        // The label names the other filter: under "1" it offers "已标记", under "2" it offers "全部".
        // Rows bound earlier keep their state until they are bound again.
        if (markedMode) {
            if (TextUtils.equals(filterType, "1")) {
                getHeadBar().setRightText("已标记");
            } else if(TextUtils.equals(filterType, "2")) {
                getHeadBar().setRightText("全部");
            }
        }
        // Cleared whether or not the load succeeded, so ordinary refreshes never touch the label.
        markedMode = false;
    }

    @Override
    protected void bindItemData(ViewHolder holder, Object item, int position) {
        bindOpinion(holder, (Opinion) item, position);
    }

    protected void bindOpinion(ViewHolder holder, final Opinion opinion, int pos) {
    	// The name line adds whichever of TenantName and TableNo is present. For example, creator
    	// "A", tenant "B" and table "5" give "A (B — 5)". With only the table it gives "A (5)".
    	if (!TextUtils.isEmpty(opinion.TenantName) && !TextUtils.isEmpty(opinion.TableNo)) {
    		holder.setText(R.id.tv_name, opinion.CreatorName + " (" + opinion.TenantName + " — " + opinion.TableNo + ")");
    	}else if (!TextUtils.isEmpty(opinion.TenantName)) {
			holder.setText(R.id.tv_name,  opinion.CreatorName + " (" + opinion.TenantName +")");
		}else if (!TextUtils.isEmpty(opinion.TableNo)) {
			holder.setText(R.id.tv_name, opinion.CreatorName + " (" + opinion.TableNo + ")");
		}else {
			holder.setText(R.id.tv_name, opinion.CreatorName);
		}
        
        TextView tv_phone = (TextView) holder.getView(R.id.tv_phone);
        // The phone row is hidden when there is no number. Otherwise only the number part gets the
        // default text color.
        if (TextUtils.isEmpty(opinion.PhoneNum)) {
            tv_phone.setVisibility(View.GONE);
        } else {
            tv_phone.setVisibility(View.VISIBLE);
            //联系方式
            SpannableStringBuilder phoneBuilder = new SpannableStringBuilder("联系方式:");
            // Offset where the number begins, just past the "联系方式:" label, so the color span
            // covers the number only.
            int phone = phoneBuilder.length();
            phoneBuilder.append(opinion.PhoneNum);
            phoneBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultTextColor)),phone,phoneBuilder.length(),SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_phone.setText(phoneBuilder);

            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog item indices 0, 1 and 2 match the switch below: dial, SMS and
                    // cancel.
                    final String[] items = {"呼叫", "发送短信", "取消"};
                    DialogUtil.createBuilder(mContext)
                            .setTitle("提示：" + opinion.PhoneNum)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0://跳转至拨号界面
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in and does not place the call.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + opinion.PhoneNum));
                                            startActivity(intent);
                                            break;
                                        case 1://跳转至短信界面
                                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + opinion.PhoneNum));
                                            startActivity(smsIntent);
                                            break;
                                        case 2:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            }).create().show();
                }
            });
        }

        holder.setText(R.id.tv_content, opinion.Content);
        holder.setText(R.id.tv_time, DateUtils.formatTime(opinion.CreateTime));
        final RatingBar rb_Dscore = (RatingBar) holder.getView(R.id.rb_Dscore);
        rb_Dscore.setRating(opinion.DScore);
        RatingBar rb_Escore = (RatingBar) holder.getView(R.id.rb_Escore);
        rb_Escore.setRating(opinion.EScore);
        RatingBar rb_Sscore = (RatingBar) holder.getView(R.id.rb_Sscore);
        rb_Sscore.setRating(opinion.SScore);

        ((TextView)holder.getView(R.id.tv_dscore)).setText(StringUtils.removeTrailing(opinion.DScore + "", "0"));
        ((TextView)holder.getView(R.id.tv_escore)).setText(StringUtils.removeTrailing(opinion.EScore + "", "0"));
        ((TextView)holder.getView(R.id.tv_sscore)).setText(StringUtils.removeTrailing(opinion.SScore + "", "0"));

        ImageGridView imgGridView = (ImageGridView) holder.getView(R.id.gv_img);
        // The image grid is shown only when the item has at least one file.
        if (opinion.Files != null && opinion.Files.size() > 0) {
            imgGridView.setVisibility(View.VISIBLE);
            imgGridView.setImageFiles(opinion.Files);
        } else {
            imgGridView.setVisibility(View.GONE);
        }

        final LinearLayout parisesRepliesLayout = (LinearLayout) holder.getView(R.id.ll_parises_replys);
        final UserAppendView parisesView = (UserAppendView) holder.getView(R.id.tv_parises);
        final LinearLayout parisesContainer = (LinearLayout) holder.getView(R.id.ll_parises);
        ScrollListView repliesView = (ScrollListView) holder.getView(R.id.lv_replys);

        final List<OpinionAttention> attentions = opinion.Attentions;
        final List<OpinionReply> replies = opinion.Replys;

        // The block holding likes and replies is visible if either list is non-empty. Each part is
        // then shown or hidden separately below.
        parisesRepliesLayout.setVisibility((replies != null && replies.size() > 0) || (attentions != null && attentions.size() > 0) ? View.VISIBLE : View.GONE);

        // A new adapter is set on every bind, so a recycled row always shows this item's replies.
        // replies may be null.
        repliesView.setAdapter(new CommonAdapter(this, replies, R.layout.item_instant_replys_reply) {

            public void bindReply(ViewHolder holder, final OpinionReply reply, int pos) {
                TextView tv_content = (TextView) holder.getView(R.id.tv_content);

                // start is the length of "UserName：". For example, "Li：hello" gives start 3, so
                // only the name and colon become the link.
                StringBuffer sb = new StringBuffer(reply.UserName + "：");
                int start = sb.length();
                sb.append(reply.Content);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sb);
                stringBuilder.setSpan(new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View widget) {
                        LogUtil.log("item" + reply.AimedUserId);
                        // A tap on the name opens the profile of the reply's AimedUserId.
                        ProfileNavigator.openProfile(GuestEvaluationActivity.this, reply.AimedUserId);
                    }
                }), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the TextView would not pass clicks to the LinkSpan.
                tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                tv_content.setText(stringBuilder);
            }

            @Override
            public void bindData(ViewHolder holder, Object item, int pos) {
                bindReply(holder, (OpinionReply) item, pos);
            }

        });

        // Rows are reused, so users and text left over from a previous item are cleared before
        // appending.
        parisesView.setText("");
        parisesView.clearUsers();
        parisesView.setLongClickable(false);
        // A null or empty attention list hides the container. Otherwise each user is appended with
        // a trailing space as separator.
        if(attentions != null && attentions.isEmpty()){
        	parisesContainer.setVisibility(View.GONE);
        } else if(attentions != null){
            for (OpinionAttention parise : attentions) {
                parisesView.appendUser(parise.AimedUserId, parise.UserName + " ");
            }

            // The activity acts as the click listener, and its applyLinkSpan turns each appended
            // name into a link.
            parisesView.setUserClickListener(GuestEvaluationActivity.this);
            parisesView.setMovementMethod(LinkMovementMethod.getInstance());
            parisesContainer.setVisibility(View.VISIBLE);
        }else{
        	parisesContainer.setVisibility(View.GONE);
        }

        if(replies != null && !replies.isEmpty()){
        	repliesView.setVisibility(View.VISIBLE);
        }else{
        	repliesView.setVisibility(View.GONE);
        }

        final RelativeLayout attentionLayout = (RelativeLayout) holder.getView(R.id.rl_attention);
        final RelativeLayout repliesLayout = (RelativeLayout) holder.getView(R.id.rl_replys);

        // HasFocused "1" means marked. Any other value shows the unmarked icon.
        if (TextUtils.equals("1", opinion.HasFocused)) {
            attentionLayout.setBackgroundResource(R.drawable.ic_yibiaoji);
        }else{
        	attentionLayout.setBackgroundResource(R.drawable.ic_biaoji);
        }

        attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's own lists and views, so a success response can update this row
                // in place.
                toggleAttention(attentions, opinion.Id, parisesContainer, parisesView, opinion);
            }
        });

        repliesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single reply box serves every row, so the target row is remembered in fields
                // for onClick to use on submit.
                evaluationId = opinion.Id;
                replyList = replies;
                replyParentLayout = parisesRepliesLayout;
                // Showing the box and focusing the input are what lead to the soft keyboard.
                replyLayout.setVisibility(View.VISIBLE);
                replyEditText.requestFocus();
            }
        });
    }

    // 标记/取消标记
    private void toggleAttention(final List<OpinionAttention> attentions, String evaluationId,final LinearLayout parentLayout, final UserAppendView userView, final Opinion opinion) {
        // Starts from a copy of the shared base parameters and adds the evaluation id.
        RequestParams params = new RequestParams(BaseApp.baseParams);
        params.put("evaluationId", evaluationId);
        // Unmarked ("2") sends type 1 to mark, and marked ("1") sends type 2 to unmark. Any other
        // HasFocused value sends no type.
        if (TextUtils.equals("2", opinion.HasFocused)) {
            params.put("type", 1);
        } else if(TextUtils.equals("1", opinion.HasFocused)){
            params.put("type", 2);
        }
        
        HttpHelper.request(GuestEvaluationActivity.this, "mCustomerOpinions/AttentionEvaluation", params, new RequestCallback2() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String body) {
                // The branch is chosen by the state before the request. This branch adds the
                // current user as an attention and sets HasFocused to "1", then rebinds so the
                // name list is redrawn.
                if(TextUtils.equals(opinion.HasFocused, "2")){//之前未标记,响应后为已标记
                	if(!parentLayout.isShown()){
                		parentLayout.setVisibility(View.VISIBLE);
                	}
                	
                	OpinionAttention attention = new OpinionAttention();
                	attention.AimedUserId = AppContext.getInstance().getUserInfo().Id;
                	attention.UserName = AppContext.getInstance().getUserInfo().UserName;
                    if (opinion.Attentions == null) {
                        opinion.Attentions = new ArrayList<OpinionAttention>();
                    }
                    opinion.Attentions.add(attention);
                    
                    opinion.HasFocused = "1";
                    
                    userView.clearUsers();
                    userView.setText("");
                    userView.setVisibility(View.VISIBLE);
                    
                    GuestEvaluationActivity.this.notifyDataSetChanged();
                }else if(TextUtils.equals(opinion.HasFocused, "1")){//之前已标记,响应后为未标记
                	// Under the marked-only filter an unmarked item has to leave the list, so the
                	// whole list is reloaded instead of edited locally.
                	if(TextUtils.equals(filterType, "2")){
                		autoRefresh(true, false);
                	}else{
                		userView.clearUsers();
                        userView.setText("");
                        
                        // Under the "all" filter the item stays. It is switched to unmarked, and
                        // the current user's entries are removed from its attention list.
                        opinion.HasFocused = "2";
                        
                        LogUtil.log("attentionsList---" + attentions.size());
                        for(int i = 0; i < attentions.size(); i++){
                        	if(TextUtils.equals(attentions.get(i).AimedUserId, AppContext.getInstance().getUserInfo().Id)){
                        		attentions.remove(i);
                        	}
                        }
                        LogUtil.log("attentionsList---" + attentions.size());
                        
                        // Once no attention is left, the like container is hidden.
                        if(attentions.isEmpty()){
                        	parentLayout.setVisibility(View.GONE);
                        }
                        
                        GuestEvaluationActivity.this.notifyDataSetChanged();
                	}
                }

                // The server's response body is shown as a toast in every branch.
                ToastUtil.show(body);
            }

        });
    }

    @Override
    public void applyLinkSpan(SpannableString spannableString, int start, int end, final String userId, final String label) {
        spannableString.setSpan(new LinkSpan(Color.parseColor("#446398"), new LinkSpan.OnLinkClickListener() {
            @Override
            public void onLinkClick(View widget) {
                LogUtil.log("getClickableSpan------------" + label);
                ProfileNavigator.openProfile(GuestEvaluationActivity.this, userId);
            }
        }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 提交
    private void replyToEvaluation(final List<OpinionReply> replies, String evaluationId, String content, final LinearLayout layout) {
        // Sends the evaluation id and the reply text.
        RequestParams params = new RequestParams(BaseApp.baseParams);
        params.put("evaluationId", evaluationId);
        params.put("content", content);
        HttpHelper.request(this, "mCustomerOpinions/ReplyCustomerEvaluation", params, new RequestCallback2() {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String body) {
                // After a successful reply the whole list is reloaded, so the new reply comes from
                // the server rather than being appended locally.
                ToastUtil.show(body);
                autoRefresh(true,false);
            }
        });
    }

    /**
     * Hides the soft keyboard using the reply box's window token, then clears focus so it does not
     * come back.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
        replyEditText.clearFocus();
    }

    /**
     * Only the submit button is handled. Empty text is rejected, but whitespace-only text passes
     * because the raw text is checked.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                if (TextUtils.isEmpty(replyEditText.getText().toString())) {
                    ToastUtil.show("请输入评价内容");
                    return;
                }
                // The request goes to the row captured by the last reply tap.
                replyToEvaluation(replyList, evaluationId, replyEditText.getText().toString(), replyParentLayout);
                // The box and the saved draft are cleared right after the request is sent, before
                // any response arrives.
                replyEditText.setText("");
                DraftCache.put(1015, "");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open reply box and reports the key as handled. Only
        // otherwise is it passed on to the base class.
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (replyLayout != null && replyLayout.isShown()) {
                hideReplyBox();
                isHandle = true;
            } else {
                isHandle = super.onKeyDown(keyCode, event);
            }
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void hideReplyBox() {
        // Does nothing when the box is not showing, so the scroll listener and item-click listener
        // can call it freely.
        if (null != replyLayout && replyLayout.isShown()) {
            replyLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open QR overlay and only leaves the screen when none is showing.
        if (coderVisible) {
            coderLayout.setVisibility(View.GONE);
            coderVisible = coderVisible ? false : true;
        } else {
            super.onBackPressed();
        }
    }
}
