/*
 * Lets the user type a request for a regulation and send it from the head bar's right button. A
 * length filter limits input, and the counter under the box shows the current length. Submitting
 * trims the text, rejects empty input, and posts it with the common parameters to
 * mRegulation/AddRegulationDemands. A progress dialog spans the request. On success the screen
 * sets RESULT_OK and closes, which the demand list screen uses to reload.
 */
package com.tormerex.cloud.regulation.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.regulation.R;
import com.tormerex.cloud.view.MaxLengthFilter;
import com.loopj.android.http.RequestParams;

public class CreateRegulationDemandActivity extends BaseActivity {
    private EditText contentEdit;
    private TextView countView;

    public CreateRegulationDemandActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Validation uses the trimmed text, so input made only of spaces or line breaks shows the
     * prompt toast and sends nothing.
     */
    private void submitDemand() {
        String content = this.contentEdit.getText().toString().trim();
        if(TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入您想要的制度");
        } else {
            // Starts from the shared common parameters and adds only the trimmed content.
            RequestParams params = new RequestParams(AppContext.commonParams);
            params.put("content", content);
            HttpHelper.request(this.mContext, "mRegulation/AddRegulationDemands", params, new RequestCallback2() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                protected void handFinish() {
                    CreateRegulationDemandActivity.this.closeMyDialog();
                }

                @Override
                protected void handStart() {
                    CreateRegulationDemandActivity.this.showMyDialog();
                }

                @Override
                public void onSuccess(String result) {
                    // -1 is RESULT_OK; MyRegulationDemandActivity opens this screen with request
                    // code 100 and reloads its list only on this result.
                    CreateRegulationDemandActivity.this.setResult(-1);
                    CreateRegulationDemandActivity.this.destroyCurrentActivity();
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.regulation_activity_create_regulation_demand_layout);
        this.getHeadBar().setTitleText("我要制度");
        this.getHeadBar().setRightText("提交");
        this.getHeadBar().setRightVisible(true);
        // The head bar's right button is the only path to submitDemand.
        this.getHeadBar().setRightListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                CreateRegulationDemandActivity.this.submitDemand();
            }
        });
        this.contentEdit = (EditText)this.findViewById(R.id.editView);
        this.contentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(501, "字数已达到500字上限，不能再输入了")});
        this.countView = (TextView)this.findViewById(R.id.tv_count);
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and counts the raw length, spaces included. Typing "abc"
                // shows 3/500, and three spaces also count even though submit trims them.
                CreateRegulationDemandActivity.this.countView.setText(s.length() + "/500");
            }
        });
    }
}
