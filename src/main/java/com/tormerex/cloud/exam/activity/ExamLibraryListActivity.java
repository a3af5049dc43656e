/*
 * Shows a paged list of question-bank categories fetched from the server, and lets the user enter
 * how many questions of each question type to draw from each category before moving on to the next
 * exam-setup screen. Each category row holds a nested RecyclerView with one input row per question
 * type. Typed counts are stored in three maps keyed by category id, one map per question type. A
 * delayed task sums the maps into the summary text. The next button turns the maps into a JSON
 * list of ExamChoose4Library entries and opens the random-selection screen with that list.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ExamChoose4Library;
import com.tormerex.cloud.bean.ExamType;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExamLibraryListActivity extends BaseActivity {

    private Context context;
    /**
     * One-based number of the next page to request; it only advances after a non-null response and
     * is reset to 1 by pull-to-refresh.
     */
    private int page = 1;
    /**
     * Sent as "rows"; a reply shorter than this is taken as the last page.
     */
    private int pageSize = 10;
    private LinearLayout optLayout;
    private SimpleNoDataView noDataView;
    private RefreshListContainer refreshContainer;
    private ListView listView;
    private TextView nextButton, countText;
    private List<ExamType> examTypes = new ArrayList<>();
    private CommonAdapter<ExamType> adapter;
    //Map<分类id，number>
    private Map<String, Integer> askCounts = new HashMap<>();
    /**
     * Counts for rows whose TypeNum is 1; askCounts above receives every TypeNum other than 1 or
     * 2.
     */
    private Map<String, Integer> singleCounts = new HashMap<>();
    private Map<String, Integer> multiCounts = new HashMap<>();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity; refreshCountTask runs there and may touch countText.
     */
    private Handler handler = new Handler();
    /**
     * Posted with a delay on each edit and cancelled by the next one, so a burst of keystrokes
     * redraws the summary only once.
     */
    private Runnable refreshCountTask = new Runnable() {
        @Override
        public void run() {
            updateCountText();
        }
    };

    /**
     * TypeNum 0 and any value other than 1 or 2 fall through to the ask icon, which matches how
     * the watcher routes those rows into askCounts.
     */
    private int iconForType(int type) {
        switch (type) {
            case 0:
            default:
                return R.drawable.exam_ask;
            case 1:
                return R.drawable.exam_single;
            case 2:
                return R.drawable.exam_multi;
        }
    }

    private void initTitle() {
        getHeadBar().setTitleText("组织考试-题库模式");
    }

    private void appendExamTypes(List<ExamType> list) {
        examTypes.addAll(list);
        refreshAdapter();
    }

    /**
     * Requests page number page, then sets the paging mode from the reply size and appends the
     * rows. On failure it leaves page unchanged, so a retry asks for the same page again.
     */
    private void loadExamTypes(final boolean showProgress) {
        RequestParams params = new RequestParams(AppContext.baseUrl);
        params.put("page", page);
        params.put("rows", pageSize);
        HttpHelper.post(context, "mExam/GetExamQuestionBankClass", params, new ListResponseHandler<ExamType>(ExamType.class) {
            @Override
            public void onSuccess(List<ExamType> list) {
                // A null list stops further paging but keeps the rows already shown and does not
                // advance page.
                if (list == null) {
                    refreshContainer.setMode(RefreshMode.NONE);
                } else {
                    // With pageSize 10, a reply of 7 rows ends paging, while 10 rows keeps bottom
                    // loading on. If the total is exactly 10, the next load returns 0 rows, and
                    // that ends paging.
                    if (list.size() < pageSize) {
                        refreshContainer.setMode(RefreshMode.NONE);
                    } else {
                        refreshContainer.setMode(RefreshMode.BOTTOM);
                    }

                    // Old rows are cleared only once a first-page reply arrives, so a
                    // pull-to-refresh keeps the current list on screen until new data replaces it.
                    if (page == 1) {
                        examTypes.clear();
                    }
                    page++;
                    appendExamTypes(list);
                }
                optLayout.setVisibility(examTypes.isEmpty() ? View.GONE : View.VISIBLE);
                noDataView.showIf(examTypes.isEmpty(), R.drawable.exam_empty, "题库没有考题啦", null);
            }

            @Override
            protected void handStart() {
                // Only the initial load from onCreate passes true; pull and load-more triggers
                // pass false.
                if (showProgress) {
                    refreshContainer.startRefreshing(false);
                }
            }

            @Override
            protected void handFinish() {
                refreshContainer.stopRefreshing(500);
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String description) {
                super.onError(errorType, description);
                // With nothing loaded, only pull-down stays enabled so the user can retry from the
                // error view. With rows already shown, loading more is turned off and the list
                // stays visible.
                if (examTypes.isEmpty()) {
                    refreshContainer.setMode(RefreshMode.TOP);
                    noDataView.showError("数据加载失败,请下拉刷新", null);
                    optLayout.setVisibility(View.GONE);
                } else {
                    refreshContainer.setMode(RefreshMode.NONE);
                    noDataView.setVisibility(View.GONE);
                    optLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initViews() {
        optLayout = (LinearLayout) findViewById(R.id.ll_opt);
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        // Placeholder shown until the first reply decides between the list, the empty view and the
        // error view.
        noDataView.showWithPic(R.drawable.exam_empty, "正在加载题库...");
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = (ListView) refreshContainer.getRefreshableView();

        refreshContainer.setMode(RefreshMode.BOTTOM);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only page is reset here; examTypes is cleared later in onSuccess.
                page = 1;
                loadExamTypes(false);
            }
        });
        refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {
            @Override
            public void onLoad() {
                loadExamTypes(false);
            }
        });

        nextButton = (TextView) findViewById(R.id.tv_next);
        countText = (TextView) findViewById(R.id.tv_count);
        countText.setText("已选择0道题 , 单选0题 , 多选0题 , 问答0题 .");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entries are removed when a field is cleared, and zero is never stored, so empty
                // maps mean no count has been entered anywhere.
                if (askCounts.isEmpty() && singleCounts.isEmpty() && multiCounts.isEmpty()) {
                    ToastUtil.show("请选择至少一项考题");
                } else {
                    Intent intent = new Intent(ExamLibraryListActivity.this, ExamRandom4LibraryListActivity.class);
                    List<ExamChoose4Library> list = new ArrayList<>();
                    // Builds one entry per category for each type map: askCounts entries carry 3,
                    // singleCounts entries 1 and multiCounts entries 2, each with the typed count.
                    Iterator<String> iterator1 = askCounts.keySet().iterator();
                    Iterator<String> iterator2 = singleCounts.keySet().iterator();
                    Iterator<String> iterator3 = multiCounts.keySet().iterator();

                    while (iterator1.hasNext()) {
                        String key = iterator1.next();
                        Integer value = askCounts.get(key);
                        ExamChoose4Library examChoose4Library = new ExamChoose4Library(key, 3, value);
                        list.add(examChoose4Library);
                        LogUtil.d(examChoose4Library.toString());
                    }
                    while (iterator2.hasNext()) {
                        String key = iterator2.next();
                        Integer value = singleCounts.get(key);
                        ExamChoose4Library examChoose4Library = new ExamChoose4Library(key, 1, value);
                        list.add(examChoose4Library);
                        LogUtil.d(examChoose4Library.toString());
                    }
                    while (iterator3.hasNext()) {
                        String key = iterator3.next();
                        Integer value = multiCounts.get(key);
                        ExamChoose4Library examChoose4Library = new ExamChoose4Library(key, 2, value);
                        list.add(examChoose4Library);
                        LogUtil.d(examChoose4Library.toString());
                    }
                    // The whole selection travels to the next screen as one JSON string under
                    // "examLibrary".
                    intent.putExtra("examLibrary", JsonUtil.toJson(list));
                    // Brings the summary up to date with the chosen counts, then hands it to the
                    // next screen as it is shown.
                    handler.removeCallbacks(refreshCountTask);
                    updateCountText();
                    // The summary passed on is the one just recomputed, not a version still
                    // waiting on the delayed task.
                    intent.putExtra("examCountText", countText.getText().toString());
                    jumpToActivity(intent);
                }
            }
        });
    }

    /**
     * Creates the adapter once over the examTypes list object itself, and later only notifies it.
     * examTypes must therefore be cleared and filled in place and never reassigned, or the list
     * would stop showing new rows.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter<ExamType>(context, examTypes, R.layout.exam_item_exam_library) {

                // Each bind builds a fresh layout manager and Exam4MapAdapter from a copy of
                // QuestionType; a null QuestionType gives an empty nested list instead of a crash.
                public void bindExamType(ViewHolder holder, final ExamType item, int pos) {
                    TextView typeText = (TextView) holder.getView(R.id.tv_type);
                    typeText.setText(item.ClassName + "(共" + item.QuestionCount + "题)");
                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
                    List<ExamType.Exam4Map> items = new ArrayList<>();
                    if (item.QuestionType != null) {
                        items.addAll(item.QuestionType);
                    }
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(new Exam4MapAdapter(context, item.ClassId, items));
                }

                @Override
                public void bindData(ViewHolder holder, ExamType item, int pos) {
                    bindExamType(holder, item, pos);
                }

            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the question-type rows of one category; classId is the key each row uses in whichever
     * count map matches its TypeNum.
     */
    private class Exam4MapAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<ExamType.Exam4Map> items;
        private String classId;

        public Exam4MapAdapter(Context context, String classId, List<ExamType.Exam4Map> items) {
            super();
            this.context = context;
            this.items = items;
            this.classId = classId;
        }

        public ItemViewHolder onCreateItemView(ViewGroup parent, int type) {
            View v = LayoutInflater.from(context).inflate(R.layout.exam_item_item_exam_library, parent, false);
            return new ItemViewHolder(v);
        }

        /**
         * Shows a row's icon, label and stored count, then attaches a new watcher that writes
         * edits back into the matching count map for this category.
         */
        public void bindItem(final ItemViewHolder holder, int position) {
            final ExamType.Exam4Map item = items.get(position);
            holder.iconView.setImageResource(iconForType(item.TypeNum));
            holder.typeText.setText(item.TypeName + " (" + item.QuestionCount + "题)");
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String sText = s.toString();
                    if (!TextUtils.isEmpty(sText)) {
                        // Out-of-range input is rejected by clearing the field. Clearing fires
                        // afterTextChanged again with empty text, which removes the stored count.
                        // For example, with QuestionCount 5, typing 8 shows the toast and leaves
                        // no entry for this category.
                        if (Integer.parseInt(sText) > item.QuestionCount) {
                            ToastUtil.show("该分类最多可选择" + item.QuestionCount + "道" + item.TypeName + "哦！");
                            holder.numEdit.setText("");
                            return;
                        } else if (Integer.parseInt(sText) == 0) {
                            ToastUtil.show("题目数量不可以为0哦！");
                            holder.numEdit.setText("");
                            return;
                        }
                    }
                    // Same routing as in the restore step below: TypeNum 1 to singleCounts, 2 to
                    // multiCounts, anything else to askCounts.
                    Map<String, Integer> countMap;
                    if (item.TypeNum == 1) {
                        countMap = singleCounts;
                    } else if (item.TypeNum == 2) {
                        countMap = multiCounts;
                    } else {
                        countMap = askCounts;
                    }
                    if (TextUtils.isEmpty(sText)) {
                        if (countMap.containsKey(classId)) {
                            countMap.remove(classId);
                        }
                    } else {
                        countMap.put(classId, Integer.valueOf(sText));
                    }
                    // Restarts the 600 ms delay, so the summary updates only after typing pauses.
                    handler.removeCallbacks(refreshCountTask);
                    handler.postDelayed(refreshCountTask, 600);
                }
            };

            // The tag holds the watcher from this view's previous bind. It must be removed before
            // setText below, or restoring this row's count would fire the old watcher and write
            // into another row's category and map.
            Object tag = holder.numEdit.getTag();
            if (tag != null) {
                if (tag instanceof TextWatcher) {
                    holder.numEdit.removeTextChangedListener((TextWatcher) tag);
                }
            }

            // set number
            Map<String, Integer> countMap;
            if (item.TypeNum == 1) {
                countMap = singleCounts;
            } else if (item.TypeNum == 2) {
                countMap = multiCounts;
            } else {
                countMap = askCounts;
            }
            // Restores the count from the map, so a recycled or rebuilt row shows the right value
            // rather than text left from another row.
            if (countMap.containsKey(classId)) {
                Integer number = countMap.get(classId);
                holder.numEdit.setText(String.valueOf(number));
            } else {
                holder.numEdit.setText("");
            }
            holder.numEdit.addTextChangedListener(watcher);
            // Stored so the next bind of this recycled view can detach it.
            holder.numEdit.setTag(watcher);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemView(parent, viewType);
        }
    }

    /**
     * Caches the icon, label and count field of one question-type row so bindItem avoids repeated
     * lookups.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView iconView;
        private final AppCompatTextView typeText;
        private final AppCompatEditText numEdit;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.iv_type);
            typeText = (AppCompatTextView) itemView.findViewById(R.id.tv_type_and_num);
            numEdit = (AppCompatEditText) itemView.findViewById(R.id.et_num);
        }
    }

    /**
     * Adds up the values of each map for its type and sums all three for the total. For example,
     * askCounts {A:2} and singleCounts {A:3, B:1} give a total of 6: 4 single, 0 multiple and 2
     * ask.
     */
    private void updateCountText() {
        Iterator<String> iterator1 = askCounts.keySet().iterator();
        Iterator<String> iterator2 = singleCounts.keySet().iterator();
        Iterator<String> iterator3 = multiCounts.keySet().iterator();
        int askNum = 0, singleNum = 0, multiNum = 0;
        while (iterator1.hasNext()) {
            String key = iterator1.next();
            Integer value = askCounts.get(key);
            askNum += value;
        }
        while (iterator2.hasNext()) {
            String key = iterator2.next();
            Integer value = singleCounts.get(key);
            singleNum += value;
        }
        while (iterator3.hasNext()) {
            String key = iterator3.next();
            Integer value = multiCounts.get(key);
            multiNum += value;
        }
        countText.setText("已选择" + (askNum + singleNum + multiNum) + "道题 , " + "单选" + singleNum + "题 , 多选" + multiNum + "题 , 问答" + askNum + "题 . ");
    }
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_library);
        context = this;
        initTitle();
        initViews();
        loadExamTypes(true);
    }
}
