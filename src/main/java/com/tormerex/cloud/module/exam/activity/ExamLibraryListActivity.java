/*
 * Shows the exam question-bank categories loaded from "mExam/GetExamQuestionBankClass" and lets
 * the user choose how many questions of each type to draw from each category. Each category row
 * holds its own nested RecyclerView of question types, and each type row has a number field. Typed
 * counts go into three activity-level maps, one per question type, keyed by the category's
 * ClassId, and a debounced task rebuilds the summary text from them. The next button turns the
 * maps into a list of ExamChoose4Library, serialises it to JSON and passes it with the summary
 * text to ExamRandom4LibraryListActivity.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.exam.ExamChoose4Library;
import com.tormerex.cloud.bean.exam.ExamType;
import com.tormerex.cloud.bean.exam.ExamType.Exam4Map;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
    题库
 */
public class ExamLibraryListActivity extends RefreshListActivity {

    // 组织考试--题库模式
    private LinearLayout optLayout;
    private TextView nextButton;
    /**
     * Summary line, rewritten in full by updateCountText from the three maps.
     */
    private TextView countText;
    // 组织考试--题库模式，各题型
    private Map<String, Integer> askCounts = new HashMap<>(); // 问答
    /**
     * Each map holds at most one count per category ClassId, and an entry is removed when its
     * field is cleared. An empty map therefore means nothing of that type is chosen, which the
     * next button relies on.
     */
    private Map<String, Integer> singleCounts = new HashMap<>(); // 单选
    private Map<String, Integer> multiCounts = new HashMap<>(); // 多选

    /**
     * TypeNum 1 gives the single-choice icon and 2 the multiple-choice icon; 0 and any other value
     * fall back to the question-and-answer icon.
     */
    private int getTypeIcon(int typeNum){
        switch (typeNum) {
            case 0:
                return R.drawable.exam_ask;
            case 1: //单选
                return R.drawable.exam_single;
            case 2: //多选
                return R.drawable.exam_multi;
        }
        return R.drawable.exam_ask;
    }

    /**
     * Used only to debounce the summary update; it posts to the thread that created the activity.
     */
    private Handler handler = new Handler();
    /**
     * A single shared instance, so that removeCallbacks can cancel whatever update is still
     * pending.
     */
    private Runnable updateCountTask = new Runnable() {

        @Override
        public void run() {
            updateCountText();
        }
    };
    /**
     * Sums every value in each map on every call. For example, single {A:3, B:2}, multi {A:1} and
     * ask empty gives "已选择6道题 , 单选5题 , 多选1题 , 问答0题 . ".
     */
    private void updateCountText(){

        int multiCount = 0;
        int singleCount = 0;
        int askCount = 0;

        int count;
        for(Iterator<String> it= askCounts.keySet().iterator();it.hasNext();){
            String id = it.next();
            count = askCounts.get(id);
            askCount += count;
        }

        for(Iterator<String> it= singleCounts.keySet().iterator();it.hasNext();){
            String id = it.next();
            count = singleCounts.get(id);
            singleCount += count;
        }

        for(Iterator<String> it= multiCounts.keySet().iterator();it.hasNext();){
            String id = it.next();
            count = multiCounts.get(id);
            multiCount += count;
        }

        countText.setText("已选择" + (askCount + singleCount + multiCount) + "道题 , " +
                "单选" + singleCount + "题 , " +
                "多选" + multiCount + "题 , " +
                "问答" + askCount + "题 . ");
    }

    /**
     * Non-static inner class, so every nested adapter writes into the activity's shared maps. One
     * instance is built per category, carrying that category's ClassId as the map key.
     */
    private class ExamLibraryAdapter extends RecyclerView.Adapter{
        private Context context;
        private List<Exam4Map> items;

        private String classId;

        public ExamLibraryAdapter(Context context, String classId,
                                  List<Exam4Map> items) {
            super();
            this.context = context;
            this.items = items;
            this.classId = classId;
        }

        public ExamLibraryItemViewHolder createItemViewHolder(
                ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.exam_item_item_exam_library, parent, false);
            ExamLibraryItemViewHolder holder = new ExamLibraryItemViewHolder(rootView);
            return holder;
        }

        /**
         * Order matters here. The watcher left by an earlier bind of this recycled holder is
         * detached first, the stored value is written, and only then is the new watcher attached.
         * Without this, restoring the text would fire a watcher that belongs to another row or
         * category.
         */
        public void bindItemViewHolder(
                final ExamLibraryItemViewHolder holder, int position) {

            final Exam4Map item = items.get(position);

            holder.iconView.setImageResource(getTypeIcon(item.TypeNum));
            holder.titleView.setText(item.TypeName + " (" + item.QuestionCount + "题)");

            SimpleTextWatcher watcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                    String string = s.toString();

                    // An out-of-range value clears the field, which runs this watcher again with
                    // an empty string and so removes the map entry. For example, with
                    // QuestionCount 5, typing "7" shows a toast, and the re-entry then drops this
                    // ClassId from the map.
                    if(!TextUtils.isEmpty(string)){
                        if(Integer.parseInt(string) > item.QuestionCount){
                            ToastUtil.show("该分类最多可选择" + item.QuestionCount + "道" + item.TypeName + "哦！");
                            holder.numInput.setText("");
                            return;
                        }else if (Integer.parseInt(string) == 0){
                            ToastUtil.show("题目数量不可以为0哦！");
                            holder.numInput.setText("");
                            return;
                        }
                    }

                    Map<String, Integer> counts;
                    // 根据题型分类修改
                    if(item.TypeNum == 1){
                        counts = singleCounts;
                    }else if(item.TypeNum == 2){
                        counts = multiCounts;
                    }else{
                        counts = askCounts;
                    }

                    // Clearing removes the key; any other valid number overwrites the previous
                    // count for this category.
                    if(TextUtils.isEmpty(string)){
                        if(counts.containsKey(classId)){
                            counts.remove(classId);
                        }
                    }else{
                        counts.put(classId, Integer.valueOf(string));
                    }


                    // Each keystroke cancels the pending update and schedules a new one, so the
                    // summary refreshes 600 ms after the last change.
                    handler.removeCallbacks(updateCountTask);//每次先移除之前的runnable
                    handler.postDelayed(updateCountTask, 600);//延迟再开启

                }
            };

            // The tag holds the watcher attached by the previous bind of this holder, or nothing
            // on its first bind.
            Object tag = holder.numInput.getTag();
            if (tag != null && tag instanceof TextWatcher) {
                holder.numInput.removeTextChangedListener((TextWatcher) tag);
            }

            Map<String, Integer> counts;
            // 根据题型分类显示
            if(item.TypeNum == 1){
                counts = singleCounts;
            }else if(item.TypeNum == 2){
                counts = multiCounts;
            }else{
                counts = askCounts;
            }

            // Restores the count already chosen for this category and type, so scrolled-away rows
            // keep their input.
            if(counts.containsKey(classId)){
                int count = counts.get(classId);
                holder.numInput.setText(String.valueOf(count));
            }else{
                holder.numInput.setText("");
            }

            holder.numInput.addTextChangedListener(watcher);
            // Stored so that the next bind of this holder can detach it.
            holder.numInput.setTag(watcher);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ExamLibraryItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

    }

    private class ExamLibraryItemViewHolder extends RecyclerView.ViewHolder{

        private final AppCompatImageView iconView;
        private final AppCompatTextView titleView;
        private final AppCompatEditText numInput;

        public ExamLibraryItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_type);
            titleView = itemView.findViewById(R.id.tv_type_and_num);
            numInput = itemView.findViewById(R.id.et_num);
        }

    }

    /**
     * Builds the single-page category list (RefreshMode.TOP) that uses exam_activity_exam_library
     * as the activity layout; every row uses exam_item_exam_library.
     */
    protected ListPage<ExamType> createTypeListProxy(){
        return new ListPage<ExamType>(this) {

            protected RefreshListConfig createConfig() {
                RefreshListConfig config = new RefreshListConfig(RefreshMode.TOP, null, ExamType.class, R.layout.exam_activity_exam_library, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
                return config;
            }

            // Each bind copies QuestionType into a new list (an empty list when it is null) and
            // installs a fresh layout manager and adapter. Typed values survive rebinding only
            // through the shared maps.
            protected void fillItemView(ViewHolder holder, ExamType item, int position) {
                holder.<TextView>findView(R.id.tv_type).setText(item.ClassName + "(共" + item.QuestionCount + "题)");

                RecyclerView recyclerView = holder.findView(R.id.recyclerView);
                List<Exam4Map> list = new ArrayList<Exam4Map>();
                if(null != item.QuestionType) list.addAll(item.QuestionType);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(new ExamLibraryAdapter(context, item.ClassId, list));
            }

            @Override
            protected void bindItemData(ViewHolder holder, ExamType item, int position) {
                fillItemView(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<ExamType> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<ExamType>(R.layout.exam_item_exam_library);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createConfig();
            }

            @Override
            protected PageRequest2<ExamType> initRefreshRequest() {
                return new ListRequest<ExamType>(this, "mExam/GetExamQuestionBankClass", ExamType.class);
            }

            @Override
            protected void onRequestFinish(ErrorInfo error, int requestType) {
                super.onRequestFinish(error, requestType);
                if(null != error && getList().size() == 0){
                    optLayout.setVisibility(View.GONE);
                }else{
                    optLayout.setVisibility(View.VISIBLE);
                }
            }

        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createTypeListProxy();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

    /**
     * optLayout must be found before startRefreshing runs, because onRequestFinish uses it.
     */
    @Override
    protected void initViews() {
        super.initViews();

        getHeadBar().setTitleText("组织考试-题库模式");

        optLayout = (LinearLayout) findViewById(R.id.ll_opt);
        nextButton = (TextView) findViewById(R.id.tv_next);
        countText = (TextView) findViewById(R.id.tv_count);
        countText.setText("已选择0道题 , 单选0题 , 多选0题 , 问答0题 .");

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three maps empty means no field holds a valid count.
                if(askCounts.isEmpty() && singleCounts.isEmpty() && multiCounts.isEmpty()){
                    ToastUtil.show("请选择至少一项考题");
                    return;
                }

                Intent intent = new Intent(ExamLibraryListActivity.this, ExamRandom4LibraryListActivity.class);

                List<ExamChoose4Library> chooses = new ArrayList<ExamChoose4Library>();

                int count;
                // Question-and-answer picks are sent with type code 3, single choice with 1 and
                // multiple choice with 2. The ask code differs from the TypeNum value 0 used in
                // the adapter.
                for(Iterator<String> it= askCounts.keySet().iterator(); it.hasNext();){
                    String classId = it.next();
                    count = askCounts.get(classId);
                    ExamChoose4Library choose = new ExamChoose4Library(classId, 3, count);
                    chooses.add(choose);
                    LogManager.debug(choose.toString());
                }

                for(Iterator<String> it= singleCounts.keySet().iterator(); it.hasNext();){
                    String classId = it.next();
                    count = singleCounts.get(classId);
                    ExamChoose4Library choose = new ExamChoose4Library(classId, 1, count);
                    chooses.add(choose);
                    LogManager.debug(choose.toString());
                }

                for(Iterator<String> it= multiCounts.keySet().iterator(); it.hasNext();){
                    String classId = it.next();
                    count = multiCounts.get(classId);
                    ExamChoose4Library choose = new ExamChoose4Library(classId, 2, count);
                    chooses.add(choose);
                    LogManager.debug(choose.toString());
                }

                // The receiving screen gets one ExamChoose4Library per category and type pair that
                // has a count.
                intent.putExtra("examLibrary", JsonUtils.toJson(chooses));
                // Brings the summary up to date with the chosen counts, then passes it as shown.
                handler.removeCallbacks(updateCountTask);
                updateCountText();
                intent.putExtra("examCountText", countText.getText().toString());

                jumpToActivity(intent);

            }

        });

        // Starts the first load only after the views and the click handler are in place.
        startRefreshing();

    }

}
