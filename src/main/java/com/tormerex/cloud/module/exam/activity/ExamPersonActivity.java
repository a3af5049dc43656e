/*
 * Lists the people taking an exam. The exam name and a list of ExamUser objects are read from the
 * launching intent. A count summary is shown above a grid of head images and names, and the exam
 * name appears in a single-line, ellipsized title.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.exam.ExamUser;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;
import java.util.List;

public class ExamPersonActivity extends BaseActivity {

    private TextView descriptionView;
    private GridView gridView;

    private String summaryText;

    private String examName;
    private List<ExamUser> executors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so summaryText is ready once the views exist;
        // with a null intent summaryText stays null.
        Intent intent = getIntent();
        if (intent != null) {
            examName = intent.getStringExtra("examName");
            // The ExamUser list arrives under the "executorIds" key; 3 users give "共3人参加本次考试", and
            // a null list counts as 0.
            executors = (ArrayList<ExamUser>) intent.getSerializableExtra("executorIds");
            summaryText = String.format("共%d人参加本次考试", (executors == null ? 0 : executors.size()));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_person);
        setupTitle();
        // findViews has to run before the setText and bindExecutors calls below, because both use
        // the fields it assigns.
        findViews();
        descriptionView.setText(summaryText);
        bindExecutors(executors);
    }

    private void bindExecutors(List<ExamUser> executors) {
        // A null or empty list leaves the grid with no adapter, so only the count text shows.
        if (executors == null || executors.isEmpty())
            return;
        BaseListAdapter<ExamUser> adapter = new BaseListAdapter<ExamUser>(this, executors, R.layout.exam_item_exam_person) {
            @Override
            public void bindData(ViewHolder holder, ExamUser data, int position) {
                bindUser(holder, data, position);
            }

            public void bindUser(ViewHolder holder, ExamUser data, int position) {
                UserHeadView headView = (UserHeadView) holder.findView(R.id.iv_head);
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                nameView.setText(data.userName);
                headView.setUser(data.userId, data.userIco, data.userName, true);
            }
        };
        gridView.setAdapter(adapter);
    }

    private void setupTitle() {
        TextView titleView = getHeadBar().getTitleView();
        titleView.setSingleLine();
        // Long exam names are kept to one line of about 16 ems and end with an ellipsis.
        titleView.setMaxEms(16);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(examName);
    }

    private void findViews() {
        descriptionView = (TextView)findViewById(R.id.tv_executorDescription);
        gridView = (GridView)findViewById(R.id.listview);
    }

}
