/*
 * Loads one template's detail from the server by the id and type passed in the intent, then fills
 * the name, score, inspector and copy-recipient views and the check-point grid. loadDetail sends
 * the request, and its callback stores the result and copies the check points into the list that
 * backs the grid adapter. Tapping a grid item or the preview button opens the preview screen with
 * all check points and the template name. Both of these are only set once the detail has loaded.
 * Each resume scrolls the page back to the top.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.QSCTemplateManageDetail;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.net.JsonCallback;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.NetworkUtil;
import com.tormerex.cloud.view.GridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：模板管理的详情界面
 */
public class QSCInspectionTemManDetailActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private TextView nameView;//模板名称
    private TextView personView;//巡检人数
    private TextView copyPersonView;//抄送人数
    private TextView fullScoreView;//满分分值
    private TextView passScoreView;//达标分值
    private GridView gridView;//检查点的列表
    private CommonAdapter<QSCInspectionCheckPoint> pointAdapter;//检查点列表的适配器
    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced, and the
     * preview screen receives a copy of it.
     */
    private List<QSCInspectionCheckPoint> points = new ArrayList<>();//检查点的集合
    private QSCTemplateManageDetail templateDetail;//模板的详情
    private Button previewButton;//预览整个模板

    /**
     * Read from the tiPtype extra and set to -1 when the extra is absent. loadDetail compares it
     * with 1, 2 and 3 to choose isHideUser.
     */
    private int inspectionType;
    private String templateId;//模板的Id
    /**
     * Null until the detail loads, so a preview opened earlier gets no title.
     */
    private String templateName;//模板的名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_tem_man_detail);
        templateId = getIntent().getStringExtra("Id");
        inspectionType = getIntent().getIntExtra("tiPtype",-1);
        LogUtil.log("tiPtype          "+inspectionType);
        initViews();
        loadDetail();
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    private void initViews() {
        getHeadBar().setCustomTheme(CustomTheme.PURPLE);
        scrollView = (ScrollView) findViewById(R.id.sc_all);//ScrollView
        nameView = (TextView) findViewById(R.id.tv_inspection_name);//模板名称
        View personLayout = findViewById(R.id.rl_inspection_person);//巡检人
        personView = (TextView) findViewById(R.id.tv_inspection_person);//巡检人数
        View copyPersonLayout = findViewById(R.id.rl_copy_person);//抄送人
        copyPersonView = (TextView) findViewById(R.id.tv_copy_person);//抄送人数
        View scoreLayout = findViewById(R.id.ll_score);
        fullScoreView = (TextView) findViewById(R.id.tv_full_score);//满分分值
        passScoreView = (TextView) findViewById(R.id.tv_pass_score);//达标分值
        // The score block is always shown on this screen.
        scoreLayout.setVisibility(View.VISIBLE);

        personLayout.setOnClickListener(this);//巡检人
        copyPersonLayout.setOnClickListener(this);//抄送人

        previewButton = (Button) findViewById(R.id.btn_preview);//预览

        gridView = (GridView) findViewById(R.id.gridView);//检查点的列表
        pointAdapter = new CommonAdapter<QSCInspectionCheckPoint>(mContext, points, R.layout.item_activity_inspection_tem_detail) {
            @Override
            public void bindData(ViewHolder vh, QSCInspectionCheckPoint model, final int position) {
                TextView positionView = vh.getView(R.id.tv_position);
                ImageView typeIcon = vh.getView(R.id.iv_type);
                TextView contentView = vh.getView(R.id.tv_content);
                TextView titleView = vh.getView(R.id.tv_title);
                titleView.setMaxLines(2);
                contentView.setVisibility(View.GONE);

                // Shows a 1-based number, so position 0 displays 1.
                positionView.setText(position + 1 + "");//序号
                typeIcon.setImageLevel(NetworkUtil.getIconLevel(11));//图标
                titleView.setText(model.Name);//检查点标题
                // The item count text is set although the view was hidden above, so it is not
                // shown.
                contentView.setText(model.Items.size() + "个检查项");//检查点内容
            }
        };
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {//预览
            @Override
            public void onItemClick(GridView parent, View view, int position) {
                Intent intent = new Intent(QSCInspectionTemManDetailActivity.this, QSCPreViewTheInspectionTemplateActivity.class);
                // The clicked position is not used. Like the preview button, this opens the whole
                // template, copying points into an ArrayList as the extra requires.
                intent.putParcelableArrayListExtra("pointList", new ArrayList<>(points));
                intent.putExtra("title", templateName);
                jumpToActivity(intent);
            }
        });
        gridView.bindAdapter(2, 0, 0, pointAdapter);
        previewButton.setOnClickListener(new View.OnClickListener() {//预览整个模板
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QSCInspectionTemManDetailActivity.this, QSCPreViewTheInspectionTemplateActivity.class);
                intent.putParcelableArrayListExtra("pointList", new ArrayList<>(points));
                intent.putExtra("title", templateName);
                jumpToActivity(intent);
            }
        });
    }

    private void loadDetail() {
        final RequestParams params = new RequestParams(AppContext.defaultParams);
        params.put("TemplateId", templateId);
        // Since && binds tighter than ||, this is three cases. An HQ user viewing type 1, or a
        // non-HQ user viewing type 2 or 3, sends isHideUser 0. Any other pair, such as an HQ user
        // with type 2 or any user with the missing-type value -1, sends 1.
        if (AppContext.getInstance().getTenantInfo().IsHQ && inspectionType == 1 ||//总部
                !AppContext.getInstance().getTenantInfo().IsHQ && inspectionType == 2 ||//门店
                        !AppContext.getInstance().getTenantInfo().IsHQ && inspectionType == 3) {//单店
            params.put("isHideUser", "0");
        } else {
            params.put("isHideUser", "1");
        }
        params.put("qsc", "1");
        // handStart and handFinish open and close the loading dialog around the request, and
        // onSuccess passes the parsed model to showDetail.
        HttpHelper.request(mContext, "Inspection/GetPointsItme", params, new JsonCallback<QSCTemplateManageDetail>(QSCTemplateManageDetail.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(QSCTemplateManageDetail model) {
                showDetail(model);
            }

            public void showDetail(QSCTemplateManageDetail model) {//显示巡检模板的详情
                // A null model leaves every view and field as it was.
                if (model != null) {
                    templateDetail = model;

                    getHeadBar().setTitleText(model.TemplateName + "概况");//标题
                    templateName = model.TemplateName;
                    nameView.setText(templateName);//模板名称
                    fullScoreView.setText(templateDetail.FullScore + "分");//模板满分
                    passScoreView.setText("达标分" + templateDetail.QualifiedScore + "分");//模板达标分

                    // A null list shows the not-chosen text, while an empty list shows zero
                    // chosen.
                    if (templateDetail.InspectionUser != null)//巡检人
                        personView.setText("已选" + templateDetail.InspectionUser.size() + "人");
                    else
                        personView.setText("还未选择巡检人");
                    if (templateDetail.CcUser != null)//抄送人
                        copyPersonView.setText("已选" + templateDetail.CcUser.size() + "人");
                    else
                        copyPersonView.setText("还未选择抄送人");

                    // The list is replaced only when the server sent one. Clearing and then adding
                    // keeps the adapter's list object, and notifyDataSetChanged redraws the grid.
                    if (model.PointsList != null) {
                        points.clear();
                        points.addAll(model.PointsList);
                        pointAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // 巡检人和抄送人的点击不做处理
        if (v.getId() == R.id.rl_inspection_person || v.getId() != R.id.rl_copy_person) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a preview, so the page reopens at the
        // top.
        scrollView.scrollTo(0, 0);
    }
}
