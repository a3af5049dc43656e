/*
 * Edits one text value in one of four modes chosen by the "type" extra: types 1 and 2 edit a plain
 * string that is returned as "result", and types 3 and 4 edit a QSCInspectionCheckPointItem (name,
 * score, key-point flag, upload-image flag) that is returned with a position. onCreate copies the
 * extras into fields, and then setupViews builds the editor from them. The editor shows the passed
 * content if there is any; otherwise it restores a draft from InputCache. onPause writes the
 * trimmed text back to InputCache under a key picked by type and the modify flag. The save button
 * validates the input, returns the values through setResult and finishes. Any other type calls
 * destroyCurrentActivity.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.QSCInspectionCheckPointItem;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.MaxLengthInputFilter;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.RadioButton;

/**
 * 巡检要点 新建、修改（功能简介、检查项、巡检要点、要点说明）
 */
public class QSCAddOrChangeInspectionInfoActivity extends BaseActivity {

    private LinearLayout checkInfoLayout;
    private RadioGroup keyPointGroup;
    private AppCompatEditText contentEdit;//（输入的内容）
    private TextView maxLengthView;//（已输入字数/最大长度）
    private int type;//传递的类型
    private String title;//标题
    private int maxLength;//（输入存储的最大长度）
    private String content = "";//传递的内容
    /**
     * Stays 0 until the key-point radio group sets it: 1 for the "true" button, 2 for the "false"
     * button.
     */
    private int keyPoint = 0;
    private int score = 0;
    private QSCInspectionCheckPointItem checkPointItem;
    private AppCompatEditText scoreEdit;
    private RadioGroup uploadImageGroup;
    private RadioButton uploadImageTrue;
    private RadioButton uploadImageFalse;
    private boolean uploadImage = false;
    /**
     * Only type 3 assigns this, from the extra with -1 as the default, so a type 4 save sends 0.
     */
    private int position;//（检查项位置）
    /**
     * Selects which InputCache key holds the draft for types 1 and 2, keeping new and modify
     * drafts apart.
     */
    private boolean modifying;//是否在修改状态下

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_qsc_add_inspection_tem_check_point_detail);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        title = intent.getStringExtra("title");
        maxLength = intent.getIntExtra("maxLength", 500);//默认为500
        modifying = intent.getBooleanExtra("isModify", false);
        LogManager.debug("type-----------------" + type);
        LogManager.debug("title-----------------" + title);
        LogManager.debug("maxLength-----------------" + maxLength);
        // Only types 1 and 2 take their initial text from the "content" extra.
        if (type == 1 || type == 2) {//（功能简介、检查项）
            content = intent.getStringExtra("content");
        } else if (type == 3) {//(巡检要点)
            position = intent.getIntExtra("position", -1);
            checkPointItem = intent.getParcelableExtra("InspectionCheckPointItem");
            // A missing item is replaced with an empty one, so the field reads and the save path
            // never see null. A non-null item is also what makes setupViews show the check-info
            // section.
            if (checkPointItem == null) {
                checkPointItem = new QSCInspectionCheckPointItem();
            }
            content = checkPointItem.Name;
            keyPoint = checkPointItem.KeyPoint;
            score = checkPointItem.Score;
            uploadImage = checkPointItem.IsUploadImage;//是否需要上传图片
        } else if (type == 4) {// 要点说明
            checkPointItem = intent.getParcelableExtra("InspectionCheckPointItem");
            if (checkPointItem == null) {
                checkPointItem = new QSCInspectionCheckPointItem();
            }
        } else {
            destroyCurrentActivity();
        }

        setupViews();
    }

    private void setupViews() {
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        getHeadBar().setTitleText(title + "");
        getHeadBar().setRightText("保存");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text blocks the save for every type.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.show("请输入内容");
                    return;
                }
                // checkPointItem is non-null only for types 3 and 4, so only they require a score.
                if (checkPointItem != null && TextUtils.isEmpty(scoreEdit.getText().toString().trim())) {
                    ToastUtil.show("请输入检查项分数");
                    return;
                }
                Intent intent = new Intent();
                if (type == 4 || type == 3) {//巡检要点类型
                    // The item's fields are overwritten from the widgets, and the key-point and
                    // upload-image values come from the radio listeners.
                    checkPointItem.Score = Integer.valueOf(scoreEdit.getText().toString().trim());
                    checkPointItem.KeyPoint = keyPoint;
                    checkPointItem.Name = contentEdit.getText().toString().trim();
                    intent.putExtra("InspectionCheckPointItem", checkPointItem);
                    intent.putExtra("position", position);
                    checkPointItem.IsUploadImage = uploadImage;
                    LogManager.warn("XYZ:开始返回 QSCAddOrChangeInspectionInfoActivity IsUploadImage=" + uploadImage);
                } else if(type == 2 || type == 1) {
                    // Types 1 and 2 return only the trimmed text.
                    intent.putExtra("result", contentEdit.getText().toString().trim());
                }else{
                    contentEdit.setText(null);
                    LogManager.debug("notype");

                    return;
                }
                setResult(RESULT_OK, intent);
                // Clearing the text first makes the draft that onPause writes on the way out
                // empty, so a saved entry is not restored as a draft next time.
                contentEdit.setText(null);
                destroyCurrentActivity();

            }
        });
        //针对输入字符串进行展示
        maxLengthView = ((TextView) findViewById(R.id.tv_maxLength));
        contentEdit = ((AppCompatEditText) findViewById(R.id.et_content));
        { // 输入框长度限制
            // The hard cap equals the counter's maximum. With maxLength 500, typing stops at 500
            // characters, and the watcher below warns on each change once the length reaches 500.
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            contentEdit.setFilters(filters);
        }
        // Passed-in content takes priority over any cached draft, and the counter then shows, for
        // example, "12/500".
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(contentEdit.getText().toString().length());
            maxLengthView.setText(content.length() + "/" + maxLength);
        } else {
            // These keys must match those written in onPause: 1910/2910 for type 1 (new/modify),
            // 1911/2911 for type 2, 2917 for type 3 and 1916 for type 4.
            if(type == 1){
                if(!modifying) {//新增
                    contentEdit.setText(InputCache.getInput(1910));
                }else{
                    contentEdit.setText(InputCache.getInput(2910));
                }
            }else if(type == 2){
                if(!modifying) {//新增
                    contentEdit.setText(InputCache.getInput(1911));
                }else{
                    contentEdit.setText(InputCache.getInput(2911));
                }
            }else if(type == 3){
                contentEdit.setText(InputCache.getInput(2917));
            }else if(type == 4){
                contentEdit.setText(InputCache.getInput(1916));
            }
            // Puts the cursor after the restored text and starts the counter from its length.
            contentEdit.setSelection(contentEdit.getText().length());
            maxLengthView.setText(contentEdit.getText().length() + "/" + maxLength);
        }
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= maxLength) {
                    ToastUtil.show("输入文字上限是" + maxLength + "！");

                }
                maxLengthView.setText(editable.toString().length() + "/" + maxLength);

            }

        });

        //针对巡检要点类型、说明进行展示处理
        if (checkPointItem != null) {//（巡检要点、要点说明）
            // This section is shown only for types 3 and 4, where an item exists.
            checkInfoLayout = (LinearLayout) findViewById(R.id.ll_check_info);
            checkInfoLayout.setVisibility(View.VISIBLE);

            keyPointGroup = (RadioGroup) findViewById(R.id.rg_isKey);
            keyPointGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The id is read back from the group rather than taken from checkedId. Buttons
                    // other than the two known ones leave keyPoint unchanged.
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.rb_true:
                            keyPoint = 1;
                            break;
                        case R.id.rb_false:
                            keyPoint = 2;
                            break;
                        default:

                            break;
                    }
                }
            });

            scoreEdit = (AppCompatEditText) findViewById(R.id.et_score);
            { // 分数限制最多4位
                // MaxLengthInputFilter is given 5 together with a message that allows at most 4
                // digits.
                InputFilter[] filters = {new MaxLengthInputFilter(5, "分数最多设置4位！")};
                scoreEdit.setFilters(filters);
            }
            //去掉分数开头的0
            scoreEdit.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // The strip is posted so that setText runs outside this callback. Each pass
                    // removes one zero, and the resulting setText triggers the watcher again, so
                    // "007" becomes "07" and then "7". A lone "0" is kept because of the length
                    // check.
                    if(s.toString().startsWith("0")){
                        scoreEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                String str = scoreEdit.getText().toString().trim();
                                if(str.length()>1 && str.startsWith("0")){
                                    str = str.substring(1,str.length());
                                    scoreEdit.setText(str);
                                    scoreEdit.setSelection(scoreEdit.getText().length());
                                }

                            }
                        });
                    }
                }
            });
            // The field is filled after the watcher is attached. An int never shows a leading zero
            // other than a plain "0", which is kept.
            scoreEdit.setText(String.valueOf(score));
            scoreEdit.setSelection(scoreEdit.getText().length());
            // check fires the listener above, so a new item with keyPoint 0 selects "false" and
            // keyPoint becomes 2.
            keyPointGroup.check(keyPoint == 1 ? R.id.rb_true : R.id.rb_false);
        }

        //是否需要上传图片的选项
        uploadImageGroup = (RadioGroup) findViewById(R.id.rg_isUploadImage);
        // The upload-image choice is set up for every type, but only types 3 and 4 copy it into
        // the result.
        uploadImageTrue = (RadioButton) findViewById(R.id.rg_isUploadImage_true);
        uploadImageFalse = (RadioButton) findViewById(R.id.rg_isUploadImage_false);
        uploadImageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rg_isUploadImage_true:
                        uploadImage = true;
                        break;
                    case R.id.rg_isUploadImage_false:
                        uploadImage = false;
                        break;
                    default:

                        break;
                }

            }
        });
        // As with the key-point group, check fires the listener, which keeps uploadImage in step
        // with the selected button.
        uploadImageGroup.check(uploadImage == true ? R.id.rg_isUploadImage_true : R.id.rg_isUploadImage_false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The draft is stored on every pause, including the pause after a save, when the text has
        // already been cleared. Any type other than 1–4 stores nothing.
        if (type == 1) {//存储功能简介
            if(!modifying) {//新增
                //存储内容
                InputCache.putInput(1910, contentEdit.getText().toString().trim());
            }else{
                //存储内容
                InputCache.putInput(2910, contentEdit.getText().toString().trim());
            }
        } else if (type == 2) {//存储检查项
            if(!modifying) {//新增
                //存储内容
                InputCache.putInput(1911, contentEdit.getText().toString().trim());
            }else{
                //存储内容
                InputCache.putInput(2911, contentEdit.getText().toString().trim());
            }
        }else if (type == 4) {//存储要点说明
            //存储内容
            InputCache.putInput(1916, contentEdit.getText().toString().trim());
        }else if (type == 3) {//存储巡检要点
            //存储内容
            InputCache.putInput(2917, contentEdit.getText().toString().trim());
        }
    }

}
