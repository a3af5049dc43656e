/*
 * Shows a pre-exam summary for the exam passed in the ExamManListBean extra: its name, its full
 * score and pass line, and the question counts by type. The confirm button opens the question
 * screen with that exam's fields and then closes this screen.
 */
package com.tormerex.cloud.module.exam.activity2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.exam.ExamManListBean;
import com.tormerex.cloud.module.exam.activity.ExaminationQuestionsActivity;

/**
 * 开始答题准备页面
 */
public class StartExamActivity extends BaseActivity {

    TextView okButton; // 确定按钮
    ExamManListBean examBean;

    private void initViews() {
        // The extra must be present, because examBean is used with no null check.
        examBean = (ExamManListBean) getIntent().getSerializableExtra("ExamManListBean");
        getHeadBar().setTitleText(examBean.ExamName);
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExaminationQuestionsActivity.start(mContext, examBean.ExamName, examBean.Id, examBean.StartTime, examBean.EndTime, examBean.PapersId,
                        examBean.FullScore, examBean.RelationType, examBean.RelationId);
                destroyCurrentActivity();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(examBean.ExamName);
        ((TextView) findViewById(R.id.tv_desc1)).setText("共" + examBean.FullScore + "分，" + examBean.PassLine + "分合格");
        ((TextView) findViewById(R.id.tv_desc2)).setText("共" + (examBean.RadioCount + examBean.CheckboxCount + examBean.QuestionCount) + "题");
        ((TextView) findViewById(R.id.tv_desc3)).setText("含单选题" + examBean.RadioCount + "题，多选题" + examBean.CheckboxCount + "题，问答题" + examBean.QuestionCount + "题");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.exam_start_exam_activity);
        initViews();
    }

}
