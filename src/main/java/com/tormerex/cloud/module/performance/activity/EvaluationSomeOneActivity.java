/*
 * Lists the work items a given user can be scored on and lets the current user score each one from
 * its row. onCreate requires a targetUserId extra and closes without it, builds an inline adapter
 * over the shared items list, and calls loadItems to fill that list. Each row keeps its typed
 * score in the item itself through a text watcher, and tracks which row holds input focus through
 * the item's focus flag. Until an item has a checker, the row's name label serves as its submit
 * button. submitScore posts one score and, on success, marks the item as checked so the next bind
 * shows that row read-only.
 */
package com.tormerex.cloud.module.performance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.performance.CheckWorkUpDate;
import com.tormerex.cloud.bean.performance.EvaluationItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class EvaluationSomeOneActivity extends BaseActivity {

    private ListView listView;
    private EmptyView emptyView;
    private BaseAdapter adapter;

    /**
     * Required. It names the user whose work is scored, is sent by loadItems and in every
     * submitted score, and is forwarded to the history screen.
     */
    private String targetUserId;
    /**
     * Shared by the adapter, loadItems and focusItem. loadItems clears and refills this same list,
     * so the adapter keeps working on one list reference.
     */
    private List<EvaluationItem> items = new ArrayList<EvaluationItem>();

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.performance_activity_evaluation_someone_layout);
        Intent intent = getIntent();
        String me = intent.getStringExtra("title");
        targetUserId = intent.getStringExtra("targetUserId");
        // Nothing can be loaded without a target user, so the screen closes before the title or
        // the list is set up.
        if (TextUtils.isEmpty(targetUserId)) {
            destroyCurrentActivity();
            return;
        }
        if (TextUtils.isEmpty(me)) {
            getHeadBar().setTitleText("绩效考核");
        } else {
            getHeadBar().setTitleText("" + me);
        }

        getHeadBar().applyInvertedTheme(CustomTheme.RED);

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.listView);

        adapter = new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rebinds a possibly recycled row to the item at position. Listeners, text, focus
                // and enabled states are all set again for each item, because a recycled view
                // still carries the previous item's state.
                ViewHolder holder = null;
                final EvaluationItem item = items.get(position);
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.performance_item_evaluation_someone_layout, parent, false);
                    holder.historyText = (TextView) convertView.findViewById(R.id.tv_history);
                    holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.standText = (TextView) convertView.findViewById(R.id.tv_stand);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.fullScoreText = (TextView) convertView.findViewById(R.id.tv_full_score);
                    holder.scoreEdit = (AppCompatEditText) convertView.findViewById(R.id.et_score);
                    holder.tipImage = (ImageView) convertView.findViewById(R.id.iv_tip);
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();
                // The watcher from the previous bind is removed first. Otherwise, setting this
                // item's score text below would fire it and write that text into the old item's
                // Score.
                if (holder.scoreEdit.getTag() instanceof TextWatcher) {
                    holder.scoreEdit.removeTextChangedListener((TextWatcher) holder.scoreEdit.getTag());
                }

                if (item.WorkType == 1) {
                    holder.tipImage.setBackgroundResource(R.drawable.performance_ic_day);
                } else if (item.WorkType == 2) {
                    holder.tipImage.setBackgroundResource(R.drawable.performance_ic_month);
                }

                holder.historyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EvaluationSomeOneActivity.this, MyEvaluationDetailActivity.class);
                        intent.putExtra("workId", item.Id);
                        intent.putExtra("targetUserId", targetUserId);
                        jumpToActivity(intent);
                    }
                });

                holder.contentText.setText("" + item.Content);
                holder.fullScoreText.setText("" + item.FullScore);
                if (TextUtils.isEmpty(item.Note)) {
                    holder.standText.setText("暂无");
                } else {
                    holder.standText.setText("" + item.Note);
                }

                // The focus flag decides which row's score field holds focus, so focus follows the
                // item rather than the recycled view as the list scrolls.
                if (item.focus) {
                    if (!holder.scoreEdit.isFocused()) {
                        holder.scoreEdit.requestFocus();
                    }
                } else {
                    if (holder.scoreEdit.isFocused()) {
                        holder.scoreEdit.clearFocus();
                    }
                }
                final ViewHolder current = holder;
                // When the finger lifts, focusItem makes this row's item the only flagged one.
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // itself.
                holder.scoreEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            boolean focused = item.focus;
                            focusItem(position, current.scoreEdit, focused);
                        }
                        return false;
                    }
                });
                // Copies each edit straight into item.Score, which is the value submitScore later
                // sends. It is attached only at the end of this bind.
                SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        item.Score = s.toString();
                    }
                };
                // The name label doubles as the submit button and is enabled only while the item
                // has no CheckPerson.
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitScore(item);
                    }
                });
                // This runs before the new watcher is added, so restoring the saved score does not
                // trigger a write-back into the item.
                if (TextUtils.isEmpty(item.Score)) {
                    holder.scoreEdit.setText("");
                } else {
                    holder.scoreEdit.setText("" + item.Score);
                }
                // For an unchecked item the label reads submit and the score field is editable,
                // with the cursor at the end of any saved score, so "90" puts it at 2. For a
                // checked item the label shows "position - name", or just the name when there is
                // no position, and both the label and the field are disabled.
                if (TextUtils.isEmpty(item.CheckPerson)) {
                    holder.nameText.setBackgroundResource(R.drawable.bt_blue);
                    holder.nameText.setTextColor(Color.parseColor("#ffffff"));
                    holder.nameText.setText("提交");
                    holder.nameText.setEnabled(true);
                    holder.nameText.setClickable(true);
                    holder.scoreEdit.setSelection(TextUtils.isEmpty(item.Score) ? 0 : holder.scoreEdit.getText().toString().length());
                    holder.scoreEdit.setEnabled(true);
                } else {
                    if (TextUtils.isEmpty(item.CheckPersonPositionName)) {
                        holder.nameText.setText("" + item.CheckPerson);
                    } else {
                        holder.nameText.setText("" + item.CheckPersonPositionName + " - " + item.CheckPerson);
                    }
                    holder.nameText.setTextColor(Color.parseColor("#999999"));
                    holder.nameText.setBackgroundResource(R.color.white);
                    holder.nameText.setEnabled(false);
                    holder.nameText.setClickable(false);
                    holder.scoreEdit.setEnabled(false);
                }

                // The watcher is kept in the view's tag so the next bind of this recycled view can
                // find and remove it.
                holder.scoreEdit.addTextChangedListener(textWatcher);
                holder.scoreEdit.setTag(textWatcher);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };
        listView.setAdapter(adapter);

        loadItems();
    }


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView historyText;
        TextView contentText;
        TextView standText;
        TextView nameText;
        
        TextView fullScoreText;
        AppCompatEditText scoreEdit;
        ImageView tipImage;
    }

    /**
     * Requests the target user's items and, on success, replaces the list contents; an empty
     * result shows the empty view. On any error the empty view is shown: a retryable error offers
     * a retry that hides it and calls loadItems again, a SERVER_ERROR shows the server's message,
     * and anything else shows a generic server error.
     */
    private void loadItems() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserId", targetUserId);

        HttpUtil.request(this, "MyWork/GetCheckWorkByUserId", params, new ListResponseHandler<EvaluationItem>(EvaluationItem.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(List<EvaluationItem> items) {
                EvaluationSomeOneActivity.this.items.clear();
                EvaluationSomeOneActivity.this.items.addAll(items);
                adapter.notifyDataSetChanged();
                if (adapter.isEmpty()) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadItems();
                        }
                    });
                } else if (error.getErrorType() == ErrorType.SERVER_ERROR) {
                    emptyView.showError(0, error.getMessage());
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears the focus flag on every item and sets it only on the item at position, inside the
     * callback named runInBackground. In onComplete, if the touched item was not already flagged,
     * its EditText requests focus and is told that the window has focus.
     */
    private void focusItem(final int position, final AppCompatEditText et, final boolean focused) {
        asyOperation(new OperationCallback() {
            @Override
            public void prepare() {

            }

            @Override
            public void runInBackground() {
                for (EvaluationItem item : items) {
                    item.focus = false;
                }
                items.get(position).focus = true;
            }

            @Override
            public void onComplete() {
                if (!focused) {
                    if (!et.isFocused()) {
                        et.requestFocus();
                        et.onWindowFocusChanged(true);
                    }
                }
            }
        });
    }

    /**
     * Returns without doing anything for an item that already has a checker, and asks for a score
     * when none has been typed. The score is sent as JSON of a one-element CheckWorkUpDate list
     * that pairs targetUserId with item.Score, with the item's Id sent as workId.
     */
    private void submitScore(final EvaluationItem item) {
        LogManager.debug(item.toString());
        if (!TextUtils.isEmpty(item.CheckPerson)) return;
        if (TextUtils.isEmpty(item.Score)) {
            ToastUtil.show("请输入分数");
            return;
        }
        List<CheckWorkUpDate> perworks = new ArrayList<CheckWorkUpDate>();
        perworks.add(new CheckWorkUpDate(targetUserId, item.Score));
        String uplist = JsonUtils.toJson(perworks);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("workId", item.Id);
        params.put("userAndScores", uplist);
        //MyWork/CheckWork，入参：workId、userAndScores
        HttpUtil.request(this, "MyWork/CheckWork", params, new HttpResultHandler(false, false) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            // On success, the logged-in user's name and position become the item's checker, which
            // turns the row read-only on the redraw triggered here. RESULT_OK is set without data,
            // telling the caller that something was scored.
            @Override
            public void onSuccess(String obj) {
                ToastUtil.show("评分成功");
                item.CheckPerson = App.getInstance().getLoginInfo().UserName;
                item.CheckPersonPositionName = App.getInstance().getLoginInfo().UserPosition;
                setResult(RESULT_OK);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
