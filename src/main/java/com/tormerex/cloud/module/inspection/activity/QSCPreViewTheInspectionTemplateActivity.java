/*
 * Shows a read-only preview of an inspection template, with one swipeable zoom page per check
 * point and each page listing that point's check items and scores. The title and the point list
 * come from the launching Intent's "title" and "pointList" extras. setPoints copies the points
 * into the activity's own list, recomputes each point's total score, and builds the pager adapter
 * over that same list. Each page fills a RecyclerView through ItemAdapter and ItemViewHolder,
 * while a page listener keeps the top counter label in step with swiping.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPointItem;
import com.tormerex.cloud.module.inspection.view.zoom.ZoomItem;
import com.tormerex.cloud.module.inspection.view.zoom.ZoomViewPager;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * QSC模板预览
 */
public class QSCPreViewTheInspectionTemplateActivity extends BaseActivity {
    private TextView countLabel, currentLabel;
    private ZoomViewPager viewPager;
    /**
     * Shared with the pager adapter, which is given this same list; setPoints refills it in place
     * rather than replacing it.
     */
    private ArrayList<QSCInspectionCheckPoint> points = new ArrayList<>();
    private ZoomViewPager.ZoomPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_preview_the_inspection_template);
        // initViews must run first, because setPoints writes to countLabel and attaches the
        // adapter to viewPager.
        initViews();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        getHeadBar().setTitleText(title + "");
        setPoints(intent.<QSCInspectionCheckPoint>getParcelableArrayListExtra("pointList"));
    }

    private void setPoints(ArrayList<QSCInspectionCheckPoint> points) {
        // Clearing before addAll replaces any earlier points instead of appending to them.
        this.points.clear();
        this.points.addAll(points);
        // An empty list leaves the counter blank; otherwise it starts on page 1, e.g.
        // "当前第1个巡检点/共4个" for four points.
        countLabel.setText(this.points.isEmpty() ? "" : "当前第1个巡检点/共" + this.points.size() + "个");
        for (QSCInspectionCheckPoint point : this.points) {
            // A point with null or empty Items keeps whatever TotalScore it arrived with;
            // otherwise the total is rebuilt from scratch, e.g. item scores 5, 10 and 3 give 18.
            if (point.Items != null && point.Items.size() > 0) {
                point.TotalScore = 0;
                for (QSCInspectionCheckPointItem item : point.Items) {
                    point.TotalScore = point.TotalScore + item.Score;
                }
            }
        }
        // The adapter and page listener are built only on the first call; later calls reuse them
        // over the refilled list.
        if (null == adapter) {
            adapter = new ZoomViewPager.ZoomPagerAdapter<QSCInspectionCheckPoint>(this
                    , this.points, R.layout.inspection_item_for_zoom_preview_the_inspection) {
                @Override
                public void setupHolder(ZoomItem item, View convertView) {
                    // Records the inflated page and its test_layout child on the ZoomItem for the
                    // pager's use.
                    RelativeLayout testLayout = (RelativeLayout) convertView.findViewById(R.id.test_layout);
                    item.view = convertView;
                    item.layout = testLayout;
                }

                @Override
                public void bindItem(int position, QSCInspectionCheckPoint inspectionCheckPoint, View view) {
                    // Reads the point from the activity's list by page position, alongside the
                    // point passed in as a parameter.
                    QSCInspectionCheckPoint checkPoint = QSCPreViewTheInspectionTemplateActivity.this.points.get(position);

                    TextView checkTitleTv = (TextView) view.findViewById(R.id.tv_check_title);
                    TextView countTv = (TextView) view.findViewById(R.id.tv_count);

                    final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(QSCPreViewTheInspectionTemplateActivity.this));
                    if (null != checkPoint && null != checkPoint.Items) {
                        // For three items totalling 18 this reads "检查项(3)项,总分18分"; the total is
                        // the value computed in setPoints.
                        countTv.setText("检查项" + "(" + inspectionCheckPoint.Items.size() + ")项,"
                                + "总分" + inspectionCheckPoint.TotalScore + "分");
                        // A fresh item adapter is created each time a page is bound, wrapping that
                        // point's Items list directly.
                        final ItemAdapter adapter = new ItemAdapter(checkPoint.Items);
                        recyclerView.setLayoutManager(new LinearLayoutManager(QSCPreViewTheInspectionTemplateActivity.this));
                        recyclerView.setAdapter(adapter);
                    } else {
                        // With no items list, only a zero count is shown and no total score.
                        countTv.setText("检查项(0)项");
                    }
                    checkTitleTv.setText(inspectionCheckPoint.Name + "");
                }
            };
            viewPager.setAdapter(adapter);
            // Wraps the selection callback in the pager's ZoomPageChangeListener so each page
            // change updates countLabel.
            viewPager.setOnPageChangeListenerDelegate(
                    viewPager.new ZoomPageChangeListener(new ZoomViewPager.ZoomPageSelectedListener() {
                        @Override
                        public void onPageSelected3(int position) {
                            LogManager.debug("current" + "----------" + position);
                            // position is the zero-based page index. For example, page 2 of 5 shows
                            // "当前第3个巡检点/共5个".
                            countLabel.setText("当前第" + (position + 1) + "个巡检点" + "/共" + points.size() + "个");
                        }
                    }));
        }
    }

    private void initViews() {
        // Same purple theme that initCustomTheme returns.
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        countLabel = (TextView) findViewById(R.id.tv_count);
        currentLabel = (TextView) findViewById(R.id.tv_current);
        viewPager = (ZoomViewPager) findViewById(R.id.zoomViewPager);
    }

    /**
     * Lists one check point's items as rows in a page's RecyclerView, with getItemCount taken
     * straight from the wrapped list.
     */
    private class ItemAdapter extends RecyclerView.Adapter {

        private List<QSCInspectionCheckPointItem> items;

        public ItemAdapter(List<QSCInspectionCheckPointItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int type) {
            View convertView = LayoutInflater.from(QSCPreViewTheInspectionTemplateActivity.this).
                    inflate(R.layout.inspection_item_qsc_inspection_tem_check_point_detail, parent, false);
            return new ItemViewHolder(convertView);
        }

        public void bindItem(final ItemViewHolder holder, int position) {
            QSCInspectionCheckPointItem item = items.get(position);
            // The tag lets code holding only the row view get back to its item.
            holder.itemView.setTag(item);
            //数据
            if (item != null) {
                // The preview is read-only, so the add, change and delete controls are hidden and
                // only the data row is shown.
                holder.addLayout.setVisibility(View.GONE);
                holder.changeView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
                holder.dataLayout.setVisibility(View.VISIBLE);
                // Resets the name text to full width and wrap-content height on every bind.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.contentView.setLayoutParams(layoutParams);
                holder.contentView.setText(item.Name + "");
                // KeyPoint equal to 1 marks a key item with its own icon; any other value gets the
                // gray circle.
                holder.typeIcon.setImageResource(item.KeyPoint == 1 ? R.drawable.inspection_icon_qsc_key_point : R.drawable.inspection_circle_gray);
                // A score of 5 shows as "5分".
                holder.scoreView.setText(item.Score + "分");
            } else {
                // For a null item only a log line is written, and the row's views are not changed.
                LogManager.debug("position" + "---------------null");
            }
        }
    }

    /**
     * Looks up the row's child views once per holder so binding does not repeat findViewById.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout addLayout;
        private LinearLayout dataLayout;
        private TextView deleteView;
        private TextView changeView;
        private TextView contentView;
        private TextView scoreView;
        private ImageView typeIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            addLayout = (LinearLayout) itemView.findViewById(R.id.ll_add);
            dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_data);
            deleteView = (TextView) itemView.findViewById(R.id.tv_deldete);
            changeView = (TextView) itemView.findViewById(R.id.tv_change);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
        }
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }
}
