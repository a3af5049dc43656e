/*
 * Shows a paged list of the user's submitted feedback loaded from "mDuduOpinion/GetAdvices". Each
 * row shows the text, when it was created, who replied and when, and the reply text, and tapping
 * either text toggles between two lines and full length. The base RefreshListActivity obtains its
 * refresh proxy from createRefreshProxy. That proxy is an anonymous ListPage which supplies the
 * refresh config, the single row layout, the request and the row binding. onCreate sets the title
 * and starts the first load.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.ToastDuDu;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.refresh.RefreshMode;

/**  
 *  我的吐槽详情
 */
public class ToastDetailActivity extends RefreshListActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getHeadBar().setTitleText("我的吐槽");
		// Starts the first load as soon as the screen is created, after super.onCreate has run.
		startRefreshing();
    }
    /**
     * Builds a new ListPage on each call; createRefreshProxy is its caller here.
     */
    protected ListPage<ToastDuDu> createRefreshHelper() {
        return new ListPage<ToastDuDu>(this) {

            public RefreshListConfig createRefreshConfig() {
                // Uses top-only refresh mode and passes the item class and a layout resource along
                // with a null second argument.
                return new RefreshListConfig(RefreshMode.TOP, null, ToastDuDu.class, R.layout.view_include_empty_layout);
            }

            // Every field is set on every branch, including the fallback texts, so a row reused
            // for another item never keeps the previous item's text.
            protected void fillItem(ViewHolder holder, final ToastDuDu item, int position) {
                final TextView tvCreat = (TextView) holder.findView(R.id.tv_creat);
                final TextView tv_reply = (TextView) holder.findView(R.id.tv_reply);
                // Appending "" shows the text "null" rather than failing when Content is null.
                tvCreat.setText(item.Content + "");
                tvCreat.setMaxLines(2);
                tvCreat.setEllipsize(TextUtils.TruncateAt.END);
                tv_reply.setMaxLines(2);
                tv_reply.setEllipsize(TextUtils.TruncateAt.END);
                // A null or empty CreatTime shows a blank time instead of being formatted.
                holder.setText2(R.id.tv_creat_time, TextUtils.isEmpty(item.CreatTime) ? "" : DateUtil.formatSmartDateDefault(item.CreatTime) + "");

                // Example: ReplyUser "Li" shows "Li回复:"; a null or empty ReplyUser shows "暂无回复".
                holder.setText2(R.id.tv_reply_name, TextUtils.isEmpty(item.ReplyUser) ? "暂无回复" : item.ReplyUser + "回复:");
                if (TextUtils.isEmpty(item.ReplyTime)) {
                    holder.setText2(R.id.tv_reply_time, "暂无");

                } else {
                    holder.setText2(R.id.tv_reply_time, DateUtil.formatSmartDateDefault(item.ReplyTime) + "");
                }
                if (TextUtils.isEmpty(item.Reply)) {
                    tv_reply.setText("暂无");
                } else {
                    tv_reply.setText(item.Reply + "");
                }

                // A new listener is made on each bind, so the toggle state restarts with every
                // bind; expanded is true while the text is in its two-line, ellipsized form.
                tvCreat.setOnClickListener(new View.OnClickListener() {
                    Boolean expanded = true;

                    @Override
                    public void onClick(View v) {
                        // 点击展开或收起
                        if (expanded) {
                            expanded = false;
                            tvCreat.setEllipsize(null);
                            // With expanded now false, setSingleLine(false) lifts the line limit,
                            // and with the ellipsis cleared the full text shows; the next tap
                            // restores two lines and the end ellipsis.
                            tvCreat.setSingleLine(expanded);
                        } else {
                            expanded = true;
                            tvCreat.setMaxLines(2);
                            tvCreat.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                });
                // Same two-line toggle as the content text, with its own flag so the two texts
                // expand independently.
                tv_reply.setOnClickListener(new View.OnClickListener() {
                    Boolean expanded = true;

                    @Override
                    public void onClick(View v) {
                        // 点击展开或收起
                        if (expanded) {
                            expanded = false;
                            tv_reply.setEllipsize(null);
                            tv_reply.setSingleLine(expanded);
                        } else {
                            expanded = true;
                            tv_reply.setMaxLines(2);
                            tv_reply.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                });

            }

            @Override
            protected void bindItemData(ViewHolder holder, ToastDuDu data, int position) {
                // Binding goes entirely through fillItem.
                fillItem(holder, data, position);
            }

            @Override
            protected ViewTypeProvider<ToastDuDu> initItemLayoutProvider() {
                // Every row uses the same item layout.
                return new ViewTypeProvider.FixedViewTypeProvider<ToastDuDu>(R.layout.activity_toast_dudu_item);
            }


            @Override
            public RefreshConfig initRefreshConfig() {
                // Returns the same config that createRefreshConfig builds.
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<ToastDuDu> initRefreshRequest() {
                // Results from this path are parsed as ToastDuDu items.
                return new ListRequest<ToastDuDu>(this, "mDuduOpinion/GetAdvices", ToastDuDu.class);
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        // Hands the ListPage to the base activity, which drives refresh and loading through it.
        return createRefreshHelper();
    }


}
