/*
 * Publishes a post that forwards a regulation, with an optional comment. The Regulation comes in
 * the intent extra "regulation" and must be present: onCreate reads its Title and Profile for the
 * preview, and forwardRegulation reads its Id. The head bar's publish button posts the id, plus
 * the trimmed comment when it is not empty, to mRegulation/ForwardRegulations. It then shows a
 * success toast and closes.
 */
package com.tormerex.cloud.regulation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.regulation.R;
import com.loopj.android.http.RequestParams;

public class CreateRegulationInstantActivity extends BaseActivity {
    private EditText commentEdit;
    private TextView nameView;
    private TextView infoView;
    private Regulation regulation;

    public CreateRegulationInstantActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * An empty comment is allowed here: the content parameter is left out, so only regulationId
     * and the common parameters are sent.
     */
    private void forwardRegulation() {
        String content = this.commentEdit.getText().toString().trim();
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("regulationId", this.regulation.Id);
        if(!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }

        HttpHelper.request(this.mContext, "mRegulation/ForwardRegulations", params, new RequestCallback2() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            protected void handFinish() {
                CreateRegulationInstantActivity.this.closeMyDialog();
            }

            @Override
            protected void handStart() {
                CreateRegulationInstantActivity.this.showMyDialog();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("发布成功");
                // No setResult call precedes closing, so a caller waiting for a result gets the
                // default cancelled code.
                CreateRegulationInstantActivity.this.destroyCurrentActivity();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.regulation_activity_create_regulation_instant_layout);
        // Read before the views are filled below; a missing extra leaves regulation null and the
        // title line throws.
        this.regulation = (Regulation)this.getIntent().getSerializableExtra("regulation");
        this.getHeadBar().setTitleText("创建动态");
        this.getHeadBar().setRightText("发布");
        this.getHeadBar().setRightVisible(true);
        this.getHeadBar().setRightListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                CreateRegulationInstantActivity.this.forwardRegulation();
            }
        });
        this.commentEdit = (EditText)this.findViewById(R.id.editView);
        this.nameView = (TextView)this.findViewById(R.id.nameView);
        this.infoView = (TextView)this.findViewById(R.id.infoView);
        // The preview title is a fixed prefix followed by the regulation title, so a title "Leave"
        // shows as 制度推荐-Leave.
        this.nameView.setText("制度推荐-" + this.regulation.Title);
        this.infoView.setText(this.regulation.Profile);
    }
}
