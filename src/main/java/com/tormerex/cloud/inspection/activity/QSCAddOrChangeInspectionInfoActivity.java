/*
 * Edits one piece of text for the caller and returns it as an activity result; for types 3 and 4
 * it also edits a check point item's score and key-point flag. onCreate reads the intent extras
 * into fields, then setupViews builds the header save button and the text box with its length
 * counter, plus the score and key-point controls when an item exists. The save listener checks the
 * input, writes the fields back and finishes with RESULT_OK. onPause stores the trimmed text under
 * a draft key chosen by type and modify, and setupViews reads that same key back when no content
 * was passed.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.cache.DraftCache;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.QSCInspectionCheckPointItem;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.MaxLengthFilter;

/**
 * 编辑文本内容；编辑检查项时还可设置分数和是否重点检查
 */
public class QSCAddOrChangeInspectionInfoActivity extends BaseActivity {

	private RadioGroup keyPointGroup;
	private AppCompatEditText contentEdit,scoreEdit;
	private TextView maxLengthText;
	private LinearLayout checkInfoLayout;
	/**
	 * Defaults to 500 when the extra is missing; it caps contentEdit through a LengthFilter and
	 * drives the "n/max" counter.
	 */
	private int maxLength;// 最大输入长度
	private String title;
	/**
	 * An empty or null value makes setupViews fall back to the saved draft instead.
	 */
	private String content = "";
	/**
	 * Read only for type 3 (default -1) and sent back unchanged, so the caller can tell which
	 * entry was edited.
	 */
	private int position;
	/**
	 * Set only for types 3 and 4; when it is non-null, the score and key-point controls are shown
	 * and a score is required on save.
	 */
	private QSCInspectionCheckPointItem checkPointItem;

	//checkPointItem
	private int keyPoint = 0;
	//checkPointItem
	private int score = 0;

	/**
	 * 1 and 2 edit plain text returned as "result", 3 edits a passed item, 4 fills a new or passed
	 * item; any other value closes the activity.
	 */
	private int type;
	/**
	 * Selects the second draft key, but only for types 1 and 2.
	 */
	private boolean modify;

	public QSCAddOrChangeInspectionInfoActivity() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qsc_add_inspection_tem_check_point_detail);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		title = intent.getStringExtra("title");
		maxLength = intent.getIntExtra("maxLength", 500);
		modify = intent.getBooleanExtra("isModify", false);
		LogUtil.log("type-----------------"+type);
		LogUtil.log("title-----------------"+title);
		LogUtil.log("maxLength-----------------"+maxLength);
		if(type==1){
			content = intent.getStringExtra("content");
		}else if(type==2){
			content = intent.getStringExtra("content");
		}else if(type==3){
			position =intent.getIntExtra("position", -1);
			// A missing item is replaced by an empty one so the field reads below and the score
			// controls still have an object to work on.
			checkPointItem = intent.getParcelableExtra("InspectionCheckPointItem");
			if(checkPointItem==null){
				checkPointItem = new QSCInspectionCheckPointItem();
			}
			content = checkPointItem.Name;
			keyPoint = checkPointItem.KeyPoint;
			score = checkPointItem.Score;
		}else if(type==4){
			checkPointItem = intent.getParcelableExtra("InspectionCheckPointItem");
			if(checkPointItem==null){
				checkPointItem = new QSCInspectionCheckPointItem();
			}
		}else {
			destroyCurrentActivity();
		}
		setupViews();
	}

	@Override
	public com.tormerex.cloud.bean.CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	private void setupViews() {
		getHeadBar().applyTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText(title+"");
		getHeadBar().setRightText("保存");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onClick(View v) {
				// 提交
				if(TextUtils.isEmpty(contentEdit.getText().toString().trim())){
					ToastUtil.show("请输入内容");
					return ;
				}else if(checkPointItem!=null&&TextUtils.isEmpty(scoreEdit.getText().toString().trim())){
					ToastUtil.show("请输入检查项分数");
					return ;
				}
				Intent intent = new Intent();
				if(type==4||type==3){
					// Score, key point and name are written onto the same item object, which is
					// returned together with the original position.
					checkPointItem.Score = Integer.valueOf(scoreEdit.getText().toString().trim()) ;
					checkPointItem.KeyPoint = keyPoint;
					checkPointItem.Name = contentEdit.getText().toString().trim();
					intent.putExtra("InspectionCheckPointItem",checkPointItem);
					intent.putExtra("position", position);
					setResult(RESULT_OK,intent);
					// Clearing the text before finishing makes onPause save an empty draft, so a
					// successful save discards the draft for this key.
					contentEdit.setText(null);
					destroyCurrentActivity();
				}else if(type==2||type==1){
					intent.putExtra("result",contentEdit.getText().toString().trim());
					setResult(RESULT_OK,intent);
					contentEdit.setText(null);
					destroyCurrentActivity();
				}else{
					// Any other type only clears the text and sets no result.
					contentEdit.setText(null);
					LogUtil.log("notype");
				}
			}
		});

		maxLengthText = (TextView) findViewById(R.id.tv_maxLength);
		contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
		contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		// Passed content takes priority over a draft; the cursor is moved to the end.
		if (!TextUtils.isEmpty(content)) {
			contentEdit.setText(content);
			contentEdit.setSelection(contentEdit.getText().toString().length());
			maxLengthText.setText(content.length() + "/" + maxLength);
		} else {
			// 无传入内容时恢复草稿
			if (type == 1) {
				if (!modify)
					contentEdit.setText(DraftCache.getDraft(1910));
				else
					contentEdit.setText(DraftCache.getDraft(2910));

			} else if (type == 2) {
				if (!modify)
					contentEdit.setText(DraftCache.getDraft(1911));
				else
					contentEdit.setText(DraftCache.getDraft(2911));
			}else if (type == 3) {
				contentEdit.setText(DraftCache.getDraft(2917));
			}else if (type == 4) {
				contentEdit.setText(DraftCache.getDraft(1916));
			}
			// After restoring a draft, the counter uses its length, e.g. 12 characters with the
			// default cap shows "12/500".
			contentEdit.setSelection(contentEdit.getText().length());
			maxLengthText.setText(contentEdit.getText().length() + "/" + maxLength);
		}
		contentEdit.addTextChangedListener(new TextWatcher() {
			{
				if (Boolean.FALSE) {
					System.out.println(Predicate.class);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The LengthFilter stops input at maxLength, so this toast appears once the text
				// reaches the cap, e.g. 500 of 500.
				if (s.length() >= maxLength) {
					ToastUtil.show("输入文字上限是" + maxLength + "！");
				}
				maxLengthText.setText(s.toString().length() + "/" + maxLength);
			}
		});

		if (checkPointItem != null) {
			checkInfoLayout = (LinearLayout) findViewById(R.id.ll_check_info);
			checkInfoLayout.setVisibility(View.VISIBLE);
			//是否重点检查
			keyPointGroup = (RadioGroup) findViewById(R.id.rg_isKey);
			keyPointGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// 1 means key point and 2 means not; a new item starts at 0 until a button is
					// checked.
					int radioButtonId = group.getCheckedRadioButtonId();
					if (radioButtonId == R.id.rb_true) {
						keyPoint = 1;
					} else if (radioButtonId == R.id.rb_false) {
						keyPoint = 2;
					}
				}
			});
			//分数
			scoreEdit = (AppCompatEditText) findViewById(R.id.et_score);
			scoreEdit.setFilters(new InputFilter[]{new MaxLengthFilter(5,"分数最多设置4位！")});
			scoreEdit.addTextChangedListener(new TextWatcher() {
				{
					if (Boolean.FALSE) {
						System.out.println(Predicate.class);
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					final CharSequence temp = s;
					// The leading zero is stripped in a posted Runnable rather than here, because
					// setText inside afterTextChanged would re-enter this watcher during the same
					// edit. Each run removes one zero and its setText fires the watcher again, so
					// "007" becomes "07" and then "7", and a lone "0" becomes empty.
					if (temp.toString().startsWith("0")){
						scoreEdit.post(new Runnable() {
							{
								if (Boolean.FALSE) {
									System.out.println(Predicate.class);
								}
							}

							@Override
							public void run() {
								CharSequence modify = scoreEdit.getText();
								if (modify.toString().startsWith("0")){
									modify = modify.subSequence(1,modify.length());
									scoreEdit.setText(modify);
								}
							}
						});
					}
				}
			});
			// A score of 0 leaves the field empty, so the save check asks for a score.
			if(score!=0){
				scoreEdit.setText(String.valueOf(score));
			}
			// Any keyPoint other than 1, including 0, checks "no"; check() fires the listener
			// above, so keyPoint becomes 2.
			keyPointGroup.check(keyPoint==1?R.id.rb_true:R.id.rb_false);
		}
	}

	@Override
	protected void onPause() {
		// Uses the same keys that setupViews restores from: separate new and modify keys for types
		// 1 and 2, and one key each for types 3 and 4. Type 3 reads its draft back only when the
		// item name is empty.
		super.onPause();
		// 保存草稿
		if (type == 1) {
			if (!modify)
				DraftCache.saveDraft(1910,contentEdit.getText().toString().trim());
			else
				DraftCache.saveDraft(2910,contentEdit.getText().toString().trim());
		} else if (type == 2) {
			if (!modify)
				DraftCache.saveDraft(1911,contentEdit.getText().toString().trim());
			else
				DraftCache.saveDraft(2911,contentEdit.getText().toString().trim());
		}else if (type == 4) {
			DraftCache.saveDraft(1916,contentEdit.getText().toString().trim());
		}else if (type == 3) {
			DraftCache.saveDraft(2917,contentEdit.getText().toString().trim());
		}
	}

}
