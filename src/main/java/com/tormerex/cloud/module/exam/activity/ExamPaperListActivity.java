/*
 * Loads paper groups from "mExam/GetPapersListByAllTypes" into a refreshable list. Each group row
 * shows the group name above a nested vertical RecyclerView of its papers, built by PaperAdapter.
 * The anonymous ListPage returned by createRefreshHelper supplies the list config, the fixed row
 * layout, the request and the row binding. Tapping a paper's organize button opens
 * ExamCreateActivity in paper mode, with that paper's id, name and score and the logged-in user as
 * the only main user. onCreate sets up the head bar first and then starts the first load.
 */
package com.tormerex.cloud.module.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.exam.Exam4Paper;
import com.tormerex.cloud.bean.exam.Exam4PaperList;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组织考试-试卷模式
 */
public class ExamPaperListActivity extends RefreshListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setRightVisible(false);
        getHeadBar().setTitleText("组织考试-试卷模式");
        // The first load starts here, after the head bar has been configured.
        startRefreshing();
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        // The refresh proxy is the ListPage built below, which holds config, request and row
        // binding together.
        return createRefreshHelper();
    }
    
    protected ListPage<Exam4PaperList> createRefreshHelper() {
        return new ListPage<Exam4PaperList>(this) {

            protected RefreshListConfig createRefreshConfig() {
                // Arguments are the TOP refresh mode, the key of the EXAM_MAIN cache entry, the
                // row class Exam4PaperList and an empty-state layout.
                return new RefreshListConfig(RefreshMode.TOP, CacheStore.CacheKey.EXAM_MAIN.getKey(), Exam4PaperList.class, R.layout.view_include_empty_layout);
            }

            protected void bindList(ViewHolder holder, Exam4PaperList item, int position) {
                TextView titleView = (TextView) holder.findView(R.id.tv_title);
                titleView.setText(item.Name);
                RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
                // Papers are copied into a fresh list, so a null PapersList becomes an empty
                // nested list rather than a null that PaperAdapter.getItemCount would dereference.
                List<Exam4Paper> papers = new ArrayList<>();
                if (item.PapersList != null)
                    papers.addAll(item.PapersList);
                
                // A new layout manager and adapter are set on every bind, so a recycled row never
                // keeps showing the papers of the group it held before.
                LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layout);
                PaperAdapter adapter = new PaperAdapter(context, papers);
                recyclerView.setAdapter(adapter);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Exam4PaperList item, int position) {
                bindList(holder, item, position);
            }

            @Override
            protected ViewTypeProvider<Exam4PaperList> initItemLayoutProvider() {
                // Every group row uses exam_item_exam_paper, which must contain tv_title and
                // recyclerView for bindList's casts and lookups.
                return new ViewTypeProvider.FixedViewTypeProvider<Exam4PaperList>(R.layout.exam_item_exam_paper);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<Exam4PaperList> initRefreshRequest() {
                // Rows are parsed as Exam4PaperList; no extra request parameters are added here.
                return new ListRequest<Exam4PaperList>(this, "mExam/GetPapersListByAllTypes", Exam4PaperList.class);
            }
        };
    }

    /**
     * The three views of one paper row are looked up once, when the row view is created, and
     * reused on every bind.
     */
    private class PaperViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView pointView;
        private TextView organizationButton;

        public PaperViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            pointView = (TextView)itemView.findViewById(R.id.tv_point);
            organizationButton = (TextView)itemView.findViewById(R.id.btn_organization);
        }

    }

    /**
     * Binds one group's papers in the nested list; bindList always passes it a non-null list.
     */
    private class PaperAdapter extends RecyclerView.Adapter<PaperViewHolder> {

        private Context context;
        private List<Exam4Paper> papers;

        public PaperAdapter(Context context, List<Exam4Paper> papers) {
            this.context = context;
            this.papers = papers;
        }

        @Override
        public int getItemCount() {
            return papers.size();
        }

        @Override
        public void onBindViewHolder(PaperViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(PaperViewHolder holder, int position) {
            final Exam4Paper paper = papers.get(position);
            holder.nameView.setText(paper.PapersName);
            // For example, a Score of 100 shows as "总分100分".
            holder.pointView.setText("总分" + paper.Score + "分");
            // The listener is replaced on each bind, so the captured paper always matches the
            // row's current position after recycling.
            holder.organizationButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ExamCreateActivity.class);
                    // Paper mode passes model false, with passScore -1 and empty start and end
                    // times as fixed values.
                    intent.putExtra("model", false);
                    intent.putExtra("paperId", paper.PapersId);
                    intent.putExtra("paperName", paper.PapersName);
                    intent.putExtra("passScore", -1);
                    intent.putExtra("fullScore", paper.Score);
                    intent.putExtra("startTime", "");
                    intent.putExtra("endTime", "");

                    // All four lists start empty, so the check below always passes: the logged-in
                    // user becomes the only main user and main id, and examUsers and examIds go
                    // out empty.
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
                    
                    // The casts to ArrayList hold because these lists were created as ArrayList
                    // just above.
                    intent.putStringArrayListExtra("mainIds", (ArrayList<String>) mainIds);
                    
                    intent.putStringArrayListExtra("examIds", (ArrayList<String>) examIds);
                    jumpToActivity(intent);
                }
            });
        }

        @Override
        public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public PaperViewHolder inflateHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against the parent but not attached (false), so the RecyclerView adds the
            // view itself while the parent's layout params still apply.
            View paperView = inflater.inflate(R.layout.exam_item_item_exam_paper, parent, false);
            return new PaperViewHolder(paperView);
        }

    }

}
