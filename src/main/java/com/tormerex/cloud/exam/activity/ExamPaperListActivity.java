/*
 * Shows a list of paper groups for organising an exam, where each row holds a title and a nested
 * vertical RecyclerView of that group's papers. onCreate first fills the list from DataCache, then
 * loadPapers fetches the groups from the server, shows them and writes them back under the same
 * cache key. The `papers` list is shared state: the ListView adapter is built over it once, and
 * every later load changes it in place. Tapping a paper's organise button starts
 * ExamCreateActivity with that paper's id, name and score, and with the current user as the host.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.cache.DataCache;
import com.tormerex.cloud.bean.Exam4Paper;
import com.tormerex.cloud.bean.Exam4PaperList;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 试卷组织,试卷列表
 */
public class ExamPaperListActivity extends BaseActivity {
	/**
	 * Assigned in onCreate before any data is shown, because the nested adapters use it to build
	 * layout managers and to inflate rows.
	 */
	private Context context;

    private SimpleNoDataView noDataView;
    private ListView listView;
    private RefreshListContainer refreshContainer;
    /**
     * Backing list handed to the adapter once; it is only cleared and refilled in place so the
     * same adapter keeps seeing the current data.
     */
    private List<Exam4PaperList> papers = new ArrayList<Exam4PaperList>();
    private CommonAdapter<Exam4PaperList> paperAdapter;

    private void initHeadBar() {
    	getHeadBar().setRightVisible(false);
    	getHeadBar().setTitleText("组织考试-试卷模式");
    }
    
    /**
     * Replaces the list contents, and null gives an empty list. The first call creates the adapter
     * and attaches it, and later calls only notify it. For example, 3 cached groups followed by 5
     * from the network leaves 5 groups and calls notifyDataSetChanged.
     */
    private void showPapers(List<Exam4PaperList> ves){
    	papers.clear();
    	if(ves != null){
    		papers.addAll(ves);
    	}
    	
    	if(paperAdapter == null){
    		paperAdapter = new CommonAdapter<Exam4PaperList>(this, papers, R.layout.exam_item_exam_paper) {
    			public void fillItem(ViewHolder holder, Exam4PaperList v, int position) {
    				TextView titleView = (TextView) holder.getView(R.id.tv_title);
    				titleView.setText(v.Name);
    				RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
    				// Each bind builds a fresh list and a new inner adapter, so a recycled row
    				// never keeps the previous group's papers; a null PapersList shows no papers.
    				List<Exam4Paper> ePapers = new ArrayList<>();
    				if(v.PapersList != null){
    					ePapers.addAll(v.PapersList);
    				}
    				recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    				ExamPaperAdapter paperAdapter = new ExamPaperAdapter(context, ePapers);
					recyclerView.setAdapter(paperAdapter);
    			};

    			@Override
    			public void bindData(ViewHolder holder, Exam4PaperList v, int position) {
    				fillItem(holder, v, position);
    			}
    		};
    		listView.setAdapter(paperAdapter);
    	}else{
    		paperAdapter.notifyDataSetChanged();
    	}
    }
    
    @SuppressWarnings("serial")
	private void loadPapers(final boolean isDlg){
    	// Sends only the base parameters. isDlg decides whether handStart starts the container's
    	// refresh indicator: onCreate passes true and the swipe listener passes false.
    	HttpHelper.request(this, "mExam/GetPapersListByAllTypes", new RequestParams(AppContext.baseParams), new ListResponseHandler<Exam4PaperList>(Exam4PaperList.class) {
    		@Override
    		protected void handStart() {
    			if(isDlg) {
					refreshContainer.startRefresh(false);
				}
    		};
    		@Override
    		public void onResult(java.util.List<Exam4PaperList> t) {
    			showPapers(t);
    			// Saved after showPapers so the cache holds exactly what the list shows, under the
    			// key onCreate reads on the next launch.
    			DataCache.save(DataCache.CacheKey.EXAM_MAIN, papers);
    			
    			// 显示页面
    			noDataView.showIf(papers.isEmpty(), R.drawable.exam_empty, "暂无试卷", null);
    		};
    		@Override
    		public void onError(HttpResponseHandler.ErrorType errorType, String errorMessage) {
    			super.onError(errorType, errorMessage);
    			// On failure, papers that are already shown (for example from the cache) stay
    			// visible, and only an empty list gets the error view.
    			if(papers.isEmpty()) {
    				noDataView.showError("数据加载失败", null);
    			}else {
    				noDataView.setVisibility(View.GONE);
    			}
    		};
    		@Override
    		protected void handFinish() {
    			refreshContainer.finishRefresh(500);
    		};
		});
    }

    private void initViews() {
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = (ListView) refreshContainer.getRefreshableView();
        refreshContainer.setMode(RefreshMode.NONE);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadPapers(false);
			}
		});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_activity_exam_paper_list);
        context = this;

        initHeadBar();
        initViews();

        // 读取缓存
        List<Exam4PaperList> ves = DataCache.load(DataCache.CacheKey.EXAM_MAIN, Exam4PaperList.class);
        if(ves != null && ves.size()>0) {
        	showPapers(ves);
        }
        // 没有数据时先显示加载中
        if(papers.isEmpty()) {
        	noDataView.showWithPic(R.drawable.exam_empty, "正在加载...");
        }else {
        	noDataView.showIf(false, 0, "", null);
        }
        // 网络加载试卷
        loadPapers(true);
    }

	/**
	 * Adapter for one group's papers, which routes RecyclerView's create and bind calls to
	 * createHolder and bindHolder.
	 */
	private class ExamPaperAdapter extends RecyclerView.Adapter {
		
		private List<Exam4Paper> items;
		private Context context;
		
		public ExamPaperAdapter(Context context, List<Exam4Paper> items) {
			this.context = context;
			this.items = items;
		}

	    public ExamPaperHolder createHolder(ViewGroup parent, int viewType) {
	        View itemView = LayoutInflater.from(context).inflate(R.layout.exam_item_item_exam_paper, parent, false);
	        ExamPaperHolder holder = new ExamPaperHolder(itemView);
	        return holder;
	    }

		public void bindHolder(ExamPaperHolder holder, int position) {
			// The click listener is set again on every bind, so a recycled holder launches with
			// the paper currently bound to it.
			final Exam4Paper paper = items.get(position);
			holder.nameView.setText(paper.PapersName);
			holder.pointView.setText("总分" + paper.Score + "分");
			holder.orgButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The paper-mode launch sets model to false, passScore to -1 and empty start
					// and end times, and takes fullScore from the paper's Score.
					Intent intent = new Intent(ExamPaperAdapter.this.context, ExamCreateActivity.class);
					intent.putExtra("model", false);
					intent.putExtra("paperId", paper.PapersId);
					intent.putExtra("paperName", paper.PapersName);
					intent.putExtra("passScore", -1);
					intent.putExtra("fullScore", paper.Score);
					intent.putExtra("startTime", "");
					intent.putExtra("endTime", "");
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
					// The casts hold because ids1 and ids2 are created as ArrayList instances.
					intent.putStringArrayListExtra("mainIds", (ArrayList<String>) ids1);
					intent.putStringArrayListExtra("examIds", (ArrayList<String>) ids2);
					jumpToActivity(intent);
				}
			});
		}

	    @Override
	    public int getItemCount() {
	        return items.size();
	    }
		
	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	        bindHolder((ExamPaperHolder)holder, position);
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
	        return createHolder(parent, position);
	    }
	}
	
	/**
	 * Looks up the name, score and organise views once for each inflated row.
	 */
	private class ExamPaperHolder extends RecyclerView.ViewHolder{
		private TextView nameView;//名称
		private TextView pointView;//总分
		private TextView orgButton;//去组织
		public ExamPaperHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			pointView = (TextView) itemView.findViewById(R.id.tv_point);
			orgButton = (TextView) itemView.findViewById(R.id.btn_organization);
		}
	}
	
}
