/*
 * Shows one training evaluation with its reply thread and, when the caller allows it, lets the
 * user post a reply. onCreate reads the type, task id and reply flag from the launching Intent,
 * binds the views and calls loadEvaluation, which requests the evaluation and fills the header and
 * a ReplyAdapter over the evaluation's Replys list. sendReply posts the text and, on success,
 * appends a locally built reply to that same list, so the adapter, the count label and the result
 * sent back to the caller all follow one list. sendReply does nothing until an evaluation has
 * loaded.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.training.Evaluation;
import com.tormerex.cloud.bean.training.EvaluationReply;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class TrainingEvaluationActivity extends BaseActivity implements OnClickListener {

    /**
     * Sent as the "type" request parameter; it is 0 when the Intent lacks the extra.
     */
    private int evaluationType;
    /**
     * The "id" extra is used only to look up the evaluation; replies are posted against the loaded
     * evaluation's own Id instead.
     */
    private String taskId;
    // 是否显示回复区域
    private boolean showReply;

    private UserHeadView headView;
    private UserNameView nameView;
    private TextView positionView, contentView, countView;
    private ListView listView;
    private EditText inputView;
    private TextView sendView;
    private EmptyView emptyView;
    private View contentLayout;
    private View replyLayout;

    private ReplyAdapter replyAdapter;
    /**
     * Stays null until the first successful load, and sendReply checks it, so a send before then
     * makes no request.
     */
    private Evaluation evaluation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evaluationType = getIntent().getIntExtra("type", 0);
        taskId = getIntent().getStringExtra("id");
        showReply = getIntent().getBooleanExtra("reply", false);
        setContentView(R.layout.training_activity_evaluation_layout);
        getHeadBar().setTitleText("评价与回复");
        headView = (UserHeadView) findViewById(R.id.headView);
        nameView = (UserNameView) findViewById(R.id.nameView);
        positionView = (TextView) findViewById(R.id.positionView);
        contentView = (TextView) findViewById(R.id.contentView);
        countView = (TextView) findViewById(R.id.countView);
        inputView = (EditText) findViewById(R.id.inputView);
        sendView = (TextView) findViewById(R.id.sendView);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        contentLayout = findViewById(R.id.contentLayout);
        replyLayout = findViewById(R.id.replyLayout);
        // The whole input area is hidden unless the caller passed reply=true, so the send button
        // can only be reached when replying is allowed.
        replyLayout.setVisibility(showReply ? View.VISIBLE : View.GONE);
        sendView.setOnClickListener(this);
        loadEvaluation();
    }

    /**
     * Each call makes a fresh request, and on success it replaces both the evaluation and the
     * adapter rather than merging with earlier data.
     */
    private void loadEvaluation() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("id", taskId);
        params.putInt("type", evaluationType);
        // The handler parses the response body into an Evaluation; the two false flags are passed
        // to ObjectResponseHandler as they stand.
        HttpUtil.request(this, "TrainingTask/GetEvaluationAndReplys", params, new ObjectResponseHandler<Evaluation>(Evaluation.class, false, false) {

            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors get a retry action that hides the error view and calls
                // loadEvaluation again; any other error shows a server error with no retry.
                if (error.isRetryable())
                    emptyView.showNetError(true, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadEvaluation();
                        }
                    });
                else
                    emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Evaluation data) {
                showEvaluation(data);
            }

            public void showEvaluation(Evaluation data) {
                evaluation = data;
                // A null reply list becomes an empty list, so the count reads "回复0" and a later
                // sendReply adds to the list the adapter shows.
                if (data.Replys == null)
                    data.Replys = new ArrayList<EvaluationReply>();
                // The adapter holds the same list object as evaluation.Replys, so sendReply's
                // appends appear after notifyDataSetChanged without a new adapter.
                replyAdapter = new ReplyAdapter(mContext, evaluation.Replys);
                listView.setAdapter(replyAdapter);

                headView.bindUser(data.UserId, data.UserHead, data.UserName);
                nameView.bindUser(data.UserId, data.UserName);
                positionView.setText(data.UserPosition);

                // The label is "回复" followed by the count, for example "回复2" for two replies.
                countView.setText("回复" + data.Replys.size());
                contentView.setText(data.Content);

                // The content area is shown only here, after every field is bound, so a failed
                // load leaves it untouched.
                contentLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * reply arrives trimmed and non-empty, because onClick filters it first.
     */
    private void sendReply(final String reply) {
        if (evaluation == null)
            return;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("id", evaluation.Id);
        params.put("content", reply);
        HttpUtil.request(this, "TrainingTask/ReplyEvaluation", params, new HttpResultHandler() {

            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }

            @Override
            public void onSuccess(String message) {
                // The new reply is built from the logged-in user's profile and the text that was
                // sent, so the thread updates without reloading it from the server.
                EvaluationReply entity = new EvaluationReply();
                entity.UserId = App.getInstance().getLoginInfo().Id;
                entity.UserName = App.getInstance().getLoginInfo().UserName;
                entity.UserHead = App.getInstance().getLoginInfo().HeadIco;
                entity.UserPosition = App.getInstance().getLoginInfo().UserPosition;
                entity.UserOrg = App.getInstance().getLoginInfo().UserOrganization;
                entity.Content = reply;
                // Uses server time in the same "yyyy-MM-dd HH:mm:ss" form that the adapter parses,
                // so this row renders like replies that came from the server.
                entity.Date = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");

                evaluation.Replys.add(entity);
                replyAdapter.notifyDataSetChanged();
                // The input is cleared only on success, so the text stays for another try if the
                // request fails.
                inputView.setText(null);
                countView.setText("回复" + evaluation.Replys.size());

                // The caller receives the new total as "count": an evaluation that loaded with 2
                // replies returns 3 after one send, and each later send overwrites the result with
                // the newer count.
                Intent data = new Intent();
                data.putExtra("count", evaluation.Replys.size());
                setResult(RESULT_OK, data);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Because of the trim, text made only of spaces sends nothing and leaves the keyboard
        // open.
        String reply = inputView.getText().toString().trim();
        if (reply.length() > 0) {
            hideSoftInput();
            sendReply(reply);
        }
    }

    /**
     * Binds each EvaluationReply to a training_item_evaluation_layout row through the base
     * adapter's ViewHolder.
     */
    private class ReplyAdapter extends BaseListAdapter {

        public ReplyAdapter(Context context, List<EvaluationReply> dataSource) {
            super(context, dataSource, R.layout.training_item_evaluation_layout);
        }

        public void bindReply(ViewHolder holder, EvaluationReply reply, int position) {
            UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
            UserNameView nameView = (UserNameView) holder.findView(R.id.nameView);
            TextView positionView = (TextView) holder.findView(R.id.positionView);
            TextView timeView = (TextView) holder.findView(R.id.timeView);
            TextView orgView = (TextView) holder.findView(R.id.orgView);
            TextView contentView = (TextView) holder.findView(R.id.contentView);

            headView.bindUser(reply.UserId, reply.UserHead, reply.UserName);
            nameView.bindUser(reply.UserId, reply.UserName);
            positionView.setText(reply.UserPosition);
            // A stored value in "yyyy-MM-dd HH:mm:ss" form is shown as "MM-dd HH:mm", which drops
            // the year and the seconds.
            timeView.setText(DateUtil.convertDateFormat(reply.Date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
            orgView.setText(reply.UserOrg);
            contentView.setText(reply.Content);
        }

        @Override
        public void bindData(ViewHolder holder, Object obj, int position) {
            bindReply(holder, (EvaluationReply) obj, position);
        }

    }

}
