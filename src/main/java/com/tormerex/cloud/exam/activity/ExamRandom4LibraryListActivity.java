/*
 * Loads random questions for the question bank named in the intent and shows them grouped by type.
 * Within each run of one type the questions are numbered from 1, and their scores are summed.
 * Every load goes through reloadHandler after a delay, so repeated taps on reload start only one
 * request. setQuestions numbers the questions in asyOperation and swaps the results into the
 * shared `questions`, `selectedIds` and `totalScore` only in onFinish. The set button passes the
 * question ids and the total score to ExamCreateActivity.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Exam4Random;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 随机生成题,题库列表
 *
 */
public class ExamRandom4LibraryListActivity extends BaseActivity {
	private Context context;

    private SimpleNoDataView noDataView;
    private ListView listView;
    private RefreshListContainer refreshContainer;
    /**
     * questions and selectedIds are replaced together in onFinish, and selectedIds holds the ids
     * of every loaded question in list order.
     */
    private List<Exam4Random> questions = new ArrayList<Exam4Random>();
    private List<String> selectedIds = new ArrayList<String>();
    private CommonAdapter<Exam4Random> questionAdapter;
    private String questionBank;
    private LinearLayout optionLayout;
    private TextView countView;
    private String countText;
    private int totalScore = 0;//试卷总分
 // 延迟加载考题
    private Handler reloadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 50) {
				requestQuestions(true);
			}
			return true;
		}
	});
    
    /**
     * Any type other than 1 or 2 gets the same label as type 0.
     */
    private String typeName(int type){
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

    private void initHeadBar() {
		getHeadBar().setTitleText("随机生成考题");
    }
    
    /**
     * The input is copied so the background step never touches the list the adapter shows. The
     * score sits in a one-element array because the anonymous class needs a final reference it can
     * still change.
     */
    private void setQuestions(List<Exam4Random> ves){
    	final List<Exam4Random> loaded = new ArrayList<Exam4Random>();
    	final List<String> ids = new ArrayList<String>();
    	final int[] score = new int[1];
    	if(ves != null){
    		loaded.addAll(ves);
    	}
    	
    	asyOperation(new AsyncOperation() {
			
			@Override
			public void doInBackground() {
				// Numbering restarts at 1 whenever a question's type differs from the one before
				// it. For example, types 1,1,2,2,2,1 get the numbers 1,2,1,2,3,1.
				for(int i=0;i<loaded.size();i++){
					if(i==0){
						loaded.get(i).poi = 1;
					}else{
						//题目下标递增
						loaded.get(i).poi = loaded.get(i-1).poi + 1;
						if(loaded.get(i).PapersQuestionType !=
								loaded.get(i-1).PapersQuestionType){
							//题目类型不同
							loaded.get(i).poi = 1;//下标从1开始
						}
					}
					score[0] += loaded.get(i).Score;
					ids.add(loaded.get(i).Id);
				}
			}
			
			@Override
			public void onFinish() {
				// The lists bound to the adapter change only here, after numbering and summing
				// have finished.
				questions.clear();
				questions.addAll(loaded);
				selectedIds.clear();
				selectedIds.addAll(ids);
				totalScore = score[0];
				showQuestions();
			}
			
			@Override
			public void onPrepare() {
				// The score is reset here and summed in doInBackground, so each reload starts
				// from zero and never adds to the previous total.
				score[0] = 0;
			}
		});
    }
    
    @SuppressWarnings("serial")
	private void requestQuestions(final boolean isDlg){
    	// The question bank is sent exactly as it arrived in the intent's examLibrary extra.
    	RequestParams params = new RequestParams(AppContext.baseParams);
    	params.put("QuestionBank", questionBank);
    	HttpHelper.request(context, "mExam/GetRandomQuestion", params, new ListResponseHandler<Exam4Random>(Exam4Random.class) {
    		@Override
    		protected void handStart() {
    			if(isDlg) {
					refreshContainer.startRefresh(false);
				}
    		};
    		@Override
    		public void onResult(java.util.List<Exam4Random> t) {
    			setQuestions(t);
    		};
    		@Override
    		public void onError(HttpResponseHandler.ErrorType errorType, String errorMessage) {
    			super.onError(errorType, errorMessage);
    			// The retry action calls requestQuestions directly, without the handler's delay.
    			noDataView.showError("数据加载失败,请点击重试", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestQuestions(true);
					}
				});
    			optionLayout.setVisibility(View.GONE);
    		};
    		@Override
    		protected void handFinish() {
    			refreshContainer.finishRefresh(500);
    		};
		});
    }

    private void initViews() {
    	optionLayout = (LinearLayout) findViewById(R.id.ll_opt);
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        // This placeholder stays until the first result or error replaces it.
        noDataView.showWithPic(R.drawable.exam_empty, "正在加载考题...");
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = (ListView) refreshContainer.getRefreshableView();
        refreshContainer.setMode(RefreshMode.NONE);
        
        // 重新加载
        TextView reloadButton = (TextView) findViewById(R.id.tv_reload);
	    reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing any pending message first means taps less than 500 ms apart
					// collapse into a single request.
					reloadHandler.removeMessages(50);
					reloadHandler.sendEmptyMessageDelayed(50, 500);
				}
			});
	    
	    TextView setButton = (TextView) findViewById(R.id.tv_set);
	    countView = (TextView) findViewById(R.id.tv_count);
	    setButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty only before the first successful load or when the bank returned no
				// questions.
				if(selectedIds.isEmpty()){
					ToastUtil.show("考题为空，请重新选择");
				}else{
					// The random-mode launch sets model to true, leaves the exam and paper fields
					// empty, sets passScore to -1 and takes fullScore from the summed score.
					Intent intent = new Intent(mContext, ExamCreateActivity.class);
					intent.putExtra("model", true);
					intent.putExtra("examId","");
					intent.putExtra("paperId","");
					intent.putExtra("paperName","");
					intent.putExtra("passScore",-1);
					intent.putExtra("fullScore",totalScore);
					intent.putExtra("startTime","");
					intent.putExtra("endTime","");
					List<SimpleUser> temp1 = new ArrayList<SimpleUser>();
					List<SimpleUser> temp2 = new ArrayList<SimpleUser>();
					List<String> ids1 = new ArrayList<String>();
					List<String> ids2 = new ArrayList<String>();
					
					// 主持人为空时加入当前用户
					if(temp1.isEmpty() || ids1.size() == 0) {
						temp1.add(new SimpleUser(AppContext.getInstance().getUser().Id, AppContext.getInstance().getUser().UserName, AppContext.getInstance().getUser().HeadIco));
						ids1.add(AppContext.getInstance().getUser().Id);
					}
					
					intent.putExtra("mainUsers", (Serializable) temp1);//主持人
					intent.putExtra("examUsers", (Serializable) temp2);//参考人
					intent.putStringArrayListExtra("mainIds", (ArrayList<String>) ids1);
					intent.putStringArrayListExtra("examIds", (ArrayList<String>) ids2);
					
					// The outgoing examLibrary extra carries the JSON of the loaded question ids,
					// while the incoming one named the bank; examCountText forwards the count line
					// with its total score.
					intent.putExtra("examLibrary", JsonUtil.toJson(selectedIds));//题库
					intent.putExtra("examCountText", countView.getText().toString());
					// Started for a result with request code 661.
					startActivityForResult(intent, 661);
				}
			}
		});
	    
    }
    
    /**
     * A type header shows on the first row and wherever the type changes from the previous row,
     * matching the points where numbering restarts in setQuestions.
     */
    private void showQuestions() {
    	if (questionAdapter == null) {	// 第一次加载数据结果
        	questionAdapter = new CommonAdapter<Exam4Random>(context, questions, R.layout.exam_item_exam_random_library) {
        		public void fillItem(ViewHolder holder, Exam4Random v, int position) {
        			View typeLayout = holder.getView(R.id.ll_type);
        			TextView typeView = (TextView) holder.getView(R.id.tv_type);
        			TextView contentView = (TextView) holder.getView(R.id.tv_content);
        			typeView.setText(typeName(v.PapersQuestionType));
        			contentView.setText(v.poi+" "+v.Stem);
        			if(position==0){
        				typeLayout.setVisibility(View.VISIBLE);
        			}else{
        				if(((Exam4Random) getItem(position-1)).PapersQuestionType == v.PapersQuestionType){
            				typeLayout.setVisibility(View.GONE);
            			} else{
            				typeLayout.setVisibility(View.VISIBLE);
            			}
        			}
        		};

        		@Override
        		public void bindData(ViewHolder holder, Exam4Random v, int position) {
        			fillItem(holder, v, position);
        		}
        	};
        	listView.setAdapter(questionAdapter);
        } else {
        	questionAdapter.notifyDataSetChanged();
        }
    	// The intent's count text is followed by the total; for example, "共10题" with a total of
    	// 100 shows "共10题总分100分".
    	countView.setText(countText+"总分"+totalScore+"分");
    	// The option bar is hidden whenever no questions are loaded.
    	optionLayout.setVisibility(questions.isEmpty() ? View.GONE : View.VISIBLE);
    	noDataView.showIf(questions.isEmpty(), R.drawable.exam_empty, "题库没有考题啦", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_random_4_library);
        context = this;
        
        Intent intent = this.getIntent();
    	// examCountText and examLibrary come from the screen that opened this one.
    	countText = intent.getStringExtra("examCountText");//考题数量说明
    	questionBank = intent.getStringExtra("examLibrary");//题库

        initHeadBar();
        initViews();

        // 延迟加载考题
		reloadHandler.sendEmptyMessageDelayed(50, 500);
    }


}
