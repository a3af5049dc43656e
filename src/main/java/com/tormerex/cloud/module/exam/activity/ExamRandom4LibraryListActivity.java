/*
 * Draws a random set of questions from the question bank named by the "examLibrary" extra via
 * "mExam/GetRandomQuestion", then lists them grouped by type with numbering per type. onLoadResult
 * recomputes totalScore, selectedIds and the count text on every load, and the set button reads
 * that state to open ExamCreateActivity in random mode with the question ids as JSON. The reload
 * button repeats the request to draw a new set. initViews reads the extras and finds the views
 * before the first load, because onLoadResult writes to countView and optionsLayout.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.exam.Exam4Random;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.toast.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamRandom4LibraryListActivity extends RefreshListActivity {

    /**
     * Sum of Score over the most recently loaded questions, reset to 0 at the start of each load.
     */
    private int totalScore = 0;
    
    private TextView countView;
    private LinearLayout optionsLayout;
    
    /**
     * Ids of the loaded questions in list order; rebuilt on every load and empty until a load
     * returns questions.
     */
    private List<String> selectedIds = new ArrayList<>();
    
    /**
     * Caller-supplied prefix for the count text; onLoadResult appends the total score to it.
     */
    private String countLabel;
    private String libraryId;
    
    
    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        countLabel = intent.getStringExtra("examCountText");
        libraryId = intent.getStringExtra("examLibrary");
        
        getHeadBar().setTitleText("随机生成考题");
        optionsLayout = (LinearLayout)findViewById(R.id.ll_opt);
        TextView reloadView = (TextView)findViewById(R.id.tv_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading repeats the request and draws a new set; with refresh mode NONE, this
                // button and the first load in initViews are the only loads started here.
                startRefreshing();
            }
        });
        TextView setView = (TextView)findViewById(R.id.tv_set);
        countView = (TextView) findViewById(R.id.tv_count);
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without loaded questions there is nothing to build an exam from, so the user is
                // asked to choose again.
                if (selectedIds.isEmpty()) {
                    ToastUtil.show("考题为空，请重新选择");
                    return;
                }
                
                Intent intent = new Intent(mContext, ExamCreateActivity.class);
                // Random mode passes model true with empty exam, paper and name values, and
                // fullScore set to the total from the last load.
                intent.putExtra("model", true);
                intent.putExtra("examId", "");
                intent.putExtra("paperId", "");
                intent.putExtra("paperName", "");
                intent.putExtra("passScore", -1);
                intent.putExtra("fullScore", totalScore);
                intent.putExtra("startTime", "");
                intent.putExtra("endTime", "");
                
                // As in paper mode, the lists start empty, so the logged-in user always becomes
                // the only main user and main id.
                List<SUser> mainUsers = new ArrayList<>();
                List<SUser> examUsers = new ArrayList<>();
                List<String> mainIds = new ArrayList<>();
                List<String> examIds = new ArrayList<>();
                if (mainUsers.isEmpty() || mainIds.isEmpty()) {
                    mainUsers.add(new SUser(App.getInstance().getLoginInfo().Id, App.getInstance().getLoginInfo().UserName, App.getInstance().getLoginInfo().HeadIco));
                    mainIds.add(App.getInstance().getLoginInfo().Id);
                }
                intent.putExtra("mainUsers", (Serializable) mainUsers);
                intent.putExtra("examUsers", (Serializable) examUsers);
                
                intent.putStringArrayListExtra("mainIds", (ArrayList<String>) mainIds);
                
                intent.putStringArrayListExtra("examIds", (ArrayList<String>) examIds);
                // The selected question ids travel as one JSON string rather than a list extra.
                intent.putExtra("examLibrary", JsonUtils.toJson(selectedIds));
                // The text currently shown is passed on, for example the caller's label followed
                // by "总分20分".
                intent.putExtra("examCountText", countView.getText().toString());
                
                startActivityForResult(intent, 661);
            }
        });
        
        // The first load starts only after countView and optionsLayout are assigned above, since
        // onLoadResult and onRequestFinish write to both.
        startRefreshing();
        
    }
    
    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshHelper();
    }
    
    protected ListPage<Exam4Random> createRefreshHelper() {
        return new ListPage<Exam4Random>(this) {

            public RefreshListConfig createRefreshConfig() {
                // No pull refresh and a null cache key, with this activity's layout and the ids of
                // its refresh container and empty view.
                return new RefreshListConfig(RefreshMode.NONE, null, Exam4Random.class, R.layout.exam_activity_exam_random_4_library, R.id.refreshLayout, R.id.emptyView);
            }

            protected void bindList(ViewHolder holder, Exam4Random item, int position) {
                View typeLayout = holder.findView(R.id.ll_type);
                TextView typeView = (TextView) holder.findView(R.id.tv_type);
                TextView contentView = (TextView) holder.findView(R.id.tv_content);
                typeView.setText(typeLabel(item.PapersQuestionType));
                // poi is the number within the question's type run, assigned in onLoadResult
                // before rows are bound.
                contentView.setText(item.poi + " " + item.Stem);
                // A type header shows on the first row and wherever the type differs from the row
                // above, so each run of same-type questions gets one header.
                typeLayout.setVisibility(position == 0  || getList().get(position - 1).PapersQuestionType != item.PapersQuestionType ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Exam4Random item, int position) {
                bindList(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<Exam4Random> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<Exam4Random>(R.layout.exam_item_exam_random_library);
            }

            @Override
            public RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<Exam4Random> initRefreshRequest() {
                return new ListRequest<Exam4Random>(this, "mExam/GetRandomQuestion", Exam4Random.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // The bank id from the "examLibrary" extra is sent as QuestionBank.
                        params.put("QuestionBank", libraryId);
                    }
                    
                };
            }
            
            @Override
            protected boolean onLoadResult(int pageOrder, ArrayList<Exam4Random> array, ArrayList<Exam4Random> list) {
                // State is rebuilt from the full list on each load, so earlier draws leave no ids
                // or score behind.
                totalScore = 0;
                selectedIds.clear();
                // Numbering restarts at 1 whenever the type changes: types 1,1,2,2,2,0 get poi
                // 1,2,1,2,3,1. Scores add up, so 5, 5 and 10 give a totalScore of 20.
                for (int i = 0; i < list.size(); i++) {
                    if (i != 0) {
                        list.get(i).poi = list.get(i - 1).poi + 1;
                        if (list.get(i).PapersQuestionType != list.get(i - 1).PapersQuestionType)
                            list.get(i).poi = 1;
                    } else
                        list.get(i).poi = 1;
                    
                    totalScore += list.get(i).Score;
                    selectedIds.add(list.get(i).Id);
                    
                }
                countView.setText(countLabel + "总分" + totalScore + "分");
                // The options bar is hidden when the load returned no questions.
                optionsLayout.setVisibility(selectedIds.isEmpty() ? View.GONE : View.VISIBLE);
                return super.onLoadResult(pageOrder, array, list);
            }
            
            @Override
            protected void onRequestFinish(ErrorInfo error, int directionNum) {
                super.onRequestFinish(error, directionNum);
                // When the request ends, the options bar is shown if error is null and hidden
                // otherwise.
                optionsLayout.setVisibility(error == null ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Maps a question-type code to its label; code 0 and any unknown code both show "问答题".
     */
    private String typeLabel(int type) {
        switch (type) {
        case 0:
            return "问答题";
        case 1:
            return "单选题";
        case 2:
            return "多选题";
        default:
            return "问答题";
        }
    }
    
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE;
    }

}
