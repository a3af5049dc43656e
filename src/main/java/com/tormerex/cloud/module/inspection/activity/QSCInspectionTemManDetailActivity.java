/*
 * Shows one inspection template's summary: its name, full and qualifying scores, how many
 * inspectors and copied users are chosen, and a grid of its check points. onCreate reads the
 * template id and a type code from the intent, builds the views and the adapter, then requests the
 * detail. The response callback fills those views and the shared points list, which the grid
 * displays and which both preview entry points pass on.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.inspection.QSCTemplateManageDetail;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.GridView;

import java.util.ArrayList;
import java.util.List;

/** 巡检模版管理详情页 */
public class QSCInspectionTemManDetailActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView scrollView;
    private TextView nameText, inspectionPersonText, copyPersonText;
    private TextView passScoreText, fullScoreText;
    private BaseListAdapter<QSCInspectionCheckPoint> pointAdapter;
    /**
     * Stays null until a detail arrives, so a preview opened before then gets no title and an
     * empty point list.
     */
    private String templateName;
    /**
     * Never reassigned, only cleared and refilled, so it stays the list handed to pointAdapter
     * before notifyDataSetChanged is called.
     */
    private List<QSCInspectionCheckPoint> points = new ArrayList<>();
    private Button previewButton;
    private String templateId;
    private GridView gridView;
    private QSCTemplateManageDetail detail;
    /**
     * Taken from the "tiPtype" extra, or -1 when that extra is absent; it only decides the
     * isHideUser parameter.
     */
    private int type;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_tem_man_detail);
        templateId = getIntent().getStringExtra("Id");
        type = getIntent().getIntExtra("tiPtype", -1);
        LogManager.debug("tiPtype          " + type);
        // The views and adapter must exist before the request, because the success callback writes
        // into them.
        initViews();
        loadDetail();
    }

    private void loadDetail() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TemplateId", templateId);
        // isHideUser is "0" when the type matches the user's level: type 1 for a user not in a
        // store, type 2 or 3 for a user in a store. An in-store user with type 1, or any user with
        // type -1, sends "1".
        if (App.getInstance().getLoginInfo().isNotInStore() && type == 1 || !App.getInstance().getLoginInfo().isNotInStore() && type == 2 || !App.getInstance().getLoginInfo().isNotInStore() && type == 3) {
            params.put("isHideUser", "0");
        } else {
            params.put("isHideUser", "1");
        }
        params.put("qsc", "1");
        HttpUtil.request(mContext, "Inspection/GetPointsItme", params, new ObjectResponseHandler<QSCTemplateManageDetail>(QSCTemplateManageDetail.class) {

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onSuccess(QSCTemplateManageDetail t) {
                showDetail(t);
            }

            public void showDetail(QSCTemplateManageDetail t) {
                // A null detail leaves the screen unchanged.
                if (t != null) {
                    detail = t;
                    getHeadBar().setTitleText(t.TemplateName + "概况");
                    templateName = t.TemplateName;
                    nameText.setText(templateName);
                    fullScoreText.setText(detail.FullScore + "分");
                    passScoreText.setText("达标分" + detail.QualifiedScore + "分");

                    // A null user list shows a prompt to choose people; an empty but non-null list
                    // shows a count of 0.
                    inspectionPersonText.setText(detail.InspectionUser != null ? "已选" + detail.InspectionUser.size() + "人" : "还未选择巡检人");
                    copyPersonText.setText(detail.CcUser != null ? "已选" + detail.CcUser.size() + "人" : "还未选择抄送人");
                    // Points are replaced only when the response carries a list, so a missing list
                    // keeps the earlier points.
                    if (t.PointsList != null) {
                        points.clear();
                        points.addAll(t.PointsList);
                        pointAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);

        scrollView = (ScrollView) findViewById(R.id.sc_all);

        nameText = (TextView) findViewById(R.id.tv_inspection_name);

        View rl_inspection_person = findViewById(R.id.rl_inspection_person);
        inspectionPersonText = (TextView) findViewById(R.id.tv_inspection_person);
        View rl_copy_person = findViewById(R.id.rl_copy_person);
        copyPersonText = (TextView) findViewById(R.id.tv_copy_person);

        View ll_score = findViewById(R.id.ll_score);
        fullScoreText = (TextView) findViewById(R.id.tv_full_score);
        passScoreText = (TextView) findViewById(R.id.tv_pass_score);
        ll_score.setVisibility(View.VISIBLE);

        rl_inspection_person.setOnClickListener(this);
        rl_copy_person.setOnClickListener(this);

        previewButton = (Button) findViewById(R.id.btn_preview);

        gridView = (GridView) findViewById(R.id.gridView);
        pointAdapter = new BaseListAdapter<QSCInspectionCheckPoint>(mContext, points, R.layout.inspection_item_activity_inspection_tem_detail) {

            @Override
            public void bindData(ViewHolder holder, QSCInspectionCheckPoint t, int position) {
                TextView tv_position = (TextView) holder.findView(R.id.tv_position);
                ImageView iv_type = (ImageView) holder.findView(R.id.iv_type);

                TextView tv_content = (TextView) holder.findView(R.id.tv_content);
                TextView tv_title = (TextView) holder.findView(R.id.tv_title);
                tv_title.setMaxLines(2);
                // The check-item count set below goes into this hidden view, so each cell shows
                // only its number and title.
                tv_content.setVisibility(View.GONE);

                // The displayed number is 1-based: adapter position 0 shows "1".
                tv_position.setText((position + 1) + "");
                iv_type.setImageLevel(SystemUtil.randomInt(11));
                tv_title.setText(t.Name);
                tv_content.setText(t.Items.size() + "个检查项");
            }
        };

        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView parent, View view, int position) {
                Intent intent = new Intent(QSCInspectionTemManDetailActivity.this, QSCPreViewTheInspectionTemplateActivity.class);
                // Every cell opens the preview with the whole point list rather than only the
                // tapped point; the list is copied into a Parcelable list for the extra.
                intent.putParcelableArrayListExtra("pointList", new ArrayList<Parcelable>(points));
                intent.putExtra("title", templateName);
                jumpToActivity(intent);
            }

        });
        gridView.setLayout(2, 0, 0, 0);
        gridView.setAdapter(pointAdapter);

        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QSCInspectionTemManDetailActivity.this, QSCPreViewTheInspectionTemplateActivity.class);
                intent.putParcelableArrayListExtra("pointList", new ArrayList<Parcelable>(points));
                intent.putExtra("title", templateName);
                jumpToActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view resets to the top each time this screen returns to the foreground, including
        // after coming back from the preview.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_inspection_person:
            break;
        case R.id.rl_copy_person:
            break;

        default:
            break;
        }
    }
}
