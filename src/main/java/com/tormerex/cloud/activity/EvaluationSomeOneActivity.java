/*
 * Loads the work-check items of one target user from the server, lists them, and lets the current
 * user score each unchecked item and submit that score. onCreate requires a targetUserId extra,
 * then loadData fetches the items and refreshList copies them into the shared items list behind a
 * single adapter. Each row's score field writes into its EvaluationItem through a TextWatcher, and
 * its button calls submitScore. On success submitScore marks the item as checked, sets RESULT_OK
 * and redraws the list. A per-item focus flag, set by setItemFocus, decides which recycled row's
 * score field takes focus when rows are rebound.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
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

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.BaseApp;
import com.tormerex.cloud.bean.CheckWorkUpDate;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.EvaluationItem;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 绩效评分页面
 */
public class EvaluationSomeOneActivity extends BaseActivity {
    
    private ListView listView;
    /**
     * Backing data for the adapter, setItemFocus and refreshList; the adapter reads this same
     * instance, so new data is cleared and refilled into it rather than assigned.
     */
    private List<EvaluationItem> items = new ArrayList<EvaluationItem>();
    /**
     * Sent with both the load and the submit request, and passed on to the detail screen from each
     * row.
     */
    private String targetUserId;
    
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_someone);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        targetUserId = intent.getStringExtra("targetUserId");
        // Without a target user there is nothing to query, so the screen closes and the return
        // skips view setup and loading.
        if (TextUtils.isEmpty(targetUserId)) {
            destroyCurrentActivity();
            return;
        }
        if (TextUtils.isEmpty(title))
            getHeadBar().setTitleText("绩效考核");
        else 
            getHeadBar().setTitleText(title + "");
        getHeadBar().applyTheme(CustomTheme.RED);
        initViews();
        loadData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
    }

    private void loadData() {
        RequestParams params = new RequestParams(BaseApp.defaultParams);
        params.put("targetUserId", targetUserId);
        // The progress dialog opens in handStart and closes in handFinish; a null result leaves
        // the rows already shown unchanged.
        HttpHelper.request(EvaluationSomeOneActivity.this, "MyWork/GetCheckWorkByUserId", params, new ListResponseHandler<EvaluationItem>(EvaluationItem.class) {
            @Override
            public void onResult(List<EvaluationItem> list) {
                if (list != null)
                    refreshList(list);
            }
            @Override
            protected void handFinish() {
                closeMyDialog();
            }
            @Override
            protected void handStart() {
                showMyDialog();
            }
        });
    }

    /**
     * Created on the first refreshList and reused afterwards; submitScore's success handler
     * notifies it, and that handler can only run from a row the adapter has drawn.
     */
    private BaseAdapter adapter;
    /**
     * Holds a row's subviews and is stored as the row view's tag, so a recycled row is rebound
     * without repeated findViewById lookups.
     */
    static class ViewHolder {
        TextView historyView;
        TextView contentView;
        TextView standView;
        TextView nameView;
        TextView fullScoreView;
        AppCompatEditText scoreView;
        ImageView tipView;
    }
    private void refreshList(List<EvaluationItem> list) {
        items.clear();
        items.addAll(list);
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override public int getCount() {
                    return items.size();
                }
                @Override public Object getItem(int position) {
                    return items.get(position);
                }
                // Ids are not used by this list, so every row reports 0.
                @Override public long getItemId(int position) {
                    return 0;
                }
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final ViewHolder viewHolder;
                    final EvaluationItem item = items.get(position);
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluation_someone, parent, false);
                        viewHolder.historyView = (TextView) convertView.findViewById(R.id.tv_history);
                        viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                        viewHolder.standView = (TextView) convertView.findViewById(R.id.tv_stand);
                        viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                        viewHolder.fullScoreView = (TextView) convertView.findViewById(R.id.tv_full_score);
                        viewHolder.scoreView = (AppCompatEditText) convertView.findViewById(R.id.et_score);
                        viewHolder.tipView = (ImageView) convertView.findViewById(R.id.iv_tip);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    // 复用的输入框先移除旧的监听，避免分数写入其他条目
                    if (viewHolder.scoreView.getTag() instanceof TextWatcher) {
                        viewHolder.scoreView.removeTextChangedListener((TextWatcher)viewHolder.scoreView.getTag());
                    }
                    
                    // Only types 1 and 2 set an icon; any other type keeps whatever icon the
                    // recycled row showed before.
                    if (item.WorkType == 1) {
                        viewHolder.tipView.setBackgroundResource(R.drawable.day);
                    } else if (item.WorkType == 2) {
                        viewHolder.tipView.setBackgroundResource(R.drawable.month);
                    }
                    viewHolder.historyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EvaluationSomeOneActivity.this, MyEvaluationDetailActivity.class);
                            intent.putExtra("workId", item.Id);
                            intent.putExtra("targetUserId", targetUserId);
                            jumpToActivity(intent);
                        }
                    });
                    viewHolder.contentView.setText("" + item.Content);
                    viewHolder.fullScoreView.setText("" + item.FullScore);
                    if (TextUtils.isEmpty(item.Note)) viewHolder.standView.setText("暂无");
                    else viewHolder.standView.setText("" + item.Note);
                    // Rebinding restores focus from the item's flag, so scrolling does not leave
                    // focus on a recycled field that now shows a different item.
                    if (item.focus) {
                        if (!viewHolder.scoreView.isFocused()) viewHolder.scoreView.requestFocus();
                    }
                    else {
                        if (viewHolder.scoreView.isFocused()) viewHolder.scoreView.clearFocus();
                    }
                    // Returning false lets the field handle the touch normally; on release the
                    // item's focus flag as it was before the touch is passed to setItemFocus.
                    viewHolder.scoreView.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                setItemFocus(position, viewHolder.scoreView, item.focus);
                            }
                            return false;
                        }
                    });
                    // Built here but added only after the setText calls below, so filling the
                    // field from item.Score does not trigger it while binding.
                    final TextWatcher scoreWatcher = new TextWatcher() {
                        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override public void afterTextChanged(Editable s) {
                            item.Score = s.toString();
                        }
                    };
                    viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitScore(item);
                        }
                    });
                    // Clears the field explicitly when the item has no score, so a recycled row
                    // does not show another item's digits.
                    if (TextUtils.isEmpty(item.Score))
                        viewHolder.scoreView.setText("");
                    else viewHolder.scoreView.setText("" + item.Score);
                    // An empty CheckPerson means the item is not yet scored: the field is editable
                    // and the button reads "提交" (submit).
                    if (TextUtils.isEmpty(item.CheckPerson))
                    {
                        viewHolder.nameView.setBackgroundResource(R.drawable.bt_blue);
                        viewHolder.nameView.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.nameView.setText("提交");
                        viewHolder.nameView.setEnabled(true);
                        viewHolder.nameView.setClickable(true);
                        // Puts the cursor after any existing text; for a Score of "85" the
                        // selection is 2, and for an empty score it is 0.
                        viewHolder.scoreView.setSelection(TextUtils.isEmpty(item.Score) ? 0 : viewHolder.scoreView.getText().toString().length());
                        viewHolder.scoreView.setEnabled(true);
                    }
                    else 
                    {
                        // A checked row shows "PositionName - CheckPerson", or only the person
                        // when there is no position name; the field and button are disabled.
                        if (TextUtils.isEmpty(item.CheckPersonPositionName)) {
                            viewHolder.nameView.setText("" + item.CheckPerson);
                        }else {
                            viewHolder.nameView.setText(item.CheckPersonPositionName+" - "+item.CheckPerson);
                        }
                        viewHolder.nameView.setTextColor(Color.parseColor("#999999"));
                        viewHolder.nameView.setBackgroundResource(R.color.white);
                        viewHolder.nameView.setEnabled(false);
                        viewHolder.nameView.setClickable(false);
                        viewHolder.scoreView.setEnabled(false);
                    }
                    viewHolder.scoreView.addTextChangedListener(scoreWatcher);
                    // Keeping the watcher in the field's tag lets the next bind of this view find
                    // it and remove it.
                    viewHolder.scoreView.setTag(scoreWatcher);
                    return convertView;
                }
            };
            // The first load attaches the adapter; later loads only tell it that items changed.
            listView.setAdapter(adapter);
        }else 
            adapter.notifyDataSetChanged();
    }
    
    /**
     * Posts one item's score. It returns early for items already checked or with no score entered,
     * showing "请输入分数" (enter a score) in the second case.
     */
    private void submitScore(final EvaluationItem item) {
        LogUtil.log(item.toString());
        if (!TextUtils.isEmpty(item.CheckPerson))
            return;
        if (TextUtils.isEmpty(item.Score)) {
            ToastUtil.show("请输入分数");
            return;
        }
        // The payload is a one-element list pairing the target user with the typed score,
        // serialized to JSON; workId names the item being scored.
        List<CheckWorkUpDate> userAndScores = new ArrayList<CheckWorkUpDate>();
        userAndScores.add(new CheckWorkUpDate(targetUserId, item.Score));
        String userAndScoresJson = JsonUtil.toJson(userAndScores);
        RequestParams params = new RequestParams(BaseApp.defaultParams);
        params.put("workId", item.Id);
        params.put("userAndScores", userAndScoresJson);
        HttpHelper.request(this, "MyWork/CheckWork", params, new RequestCallback2(false, false) {

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("评分成功");
                // Records the current user as checker on the local item, so the redraw shows the
                // row as read-only without reloading. RESULT_OK tells the calling screen that a
                // score was submitted.
                item.CheckPerson = AppContext.getInstance().getUser().UserName;
                item.CheckPersonPositionName = AppContext.getInstance().getUser().UserPosition;
                setResult(RESULT_OK);
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Moves the focus flag to the touched item and, when that item was not already focused,
     * focuses its score field once the flag update has finished.
     */
    private void setItemFocus(final int position, final AppCompatEditText scoreView, final boolean focus) {
        asyOperation(new AsyncOperation() {
            
            @Override
            public void doInBackground() {
                // Clears every flag before setting one, so at most one item is marked focused;
                // position must still index into items when this runs.
                for (EvaluationItem evaluationItem : items) {
                    evaluationItem.focus = false;
                }
                items.get(position).focus = true;
            }
            @Override
            public void onPrepare() {
            }
            
            @Override
            public void onComplete() {
                // Acts only when the item was not already marked focused and its field does not
                // yet have focus, so repeated taps on the same field request nothing further.
                if (!focus && !scoreView.isFocused()) {
                    scoreView.requestFocus();
                    scoreView.onWindowFocusChanged(true);
                }
            }
        });
        
    }
}
