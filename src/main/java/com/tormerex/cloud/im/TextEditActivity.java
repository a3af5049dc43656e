/*
 * Lets a caller collect one piece of text from the user within set limits and get it back as an
 * activity result. start packs the title, default text, single-line flag and length bounds into
 * extras. onCreate reads them back, with defaults of single line, maximum 40 and minimum 1, and
 * wires the header confirm button, which checks the trimmed text before returning it under
 * RESULT_TEXT.
 */
package com.tormerex.cloud.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.core.toast.ToastUtil;

/**
 * 文本编辑
 */
public class TextEditActivity extends BaseActivity
{
	public static final String REQUEST_TITLE = "title";
	public static final String REQUEST_MIN_LENGTH = "minLength";
	public static final String REQUEST_MAX_LENGTH = "maxLength";
	public static final String REQUEST_DEFAULT_TEXT = "defaultText";
	public static final String REQUEST_SINGLE_LINE = "singleLine";
	public static final String RESULT_TEXT = "resultText";
	
	private EditText mEditText;
	/**
	 * Read in onCreate and checked each time the confirm button is pressed.
	 */
	private int mMinLength;

	public static void start(BaseActivity activity, String title, String defaultText, int minLength, int maxLength, boolean singleLine, int requestCode)
	{
		Intent intent = new Intent(activity, TextEditActivity.class);
		intent.putExtra(REQUEST_TITLE, title);
		intent.putExtra(REQUEST_DEFAULT_TEXT, defaultText);
		intent.putExtra(REQUEST_SINGLE_LINE, singleLine);
		intent.putExtra(REQUEST_MIN_LENGTH, minLength);
		intent.putExtra(REQUEST_MAX_LENGTH, maxLength);
		activity.jumpToActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_edit_layout);
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Leading and trailing spaces are trimmed first, so with a minimum of 3 the input
				// " ab " counts as 2 characters and is rejected.
				String content = mEditText.getText().toString().trim();
				if (content.length() == 0)
					ToastUtil.show("未输入内容");
				else if (content.length() >= mMinLength)
				{
					Intent i = new Intent();
					i.putExtra(RESULT_TEXT, content);
					setResult(RESULT_OK, i);
					destroyCurrentActivity();
				}
				else
					ToastUtil.show("请至少输入" + mMinLength + "个字符");
			}
		});
		mEditText = (EditText)findViewById(R.id.editView);
		String title = getIntent().getStringExtra(REQUEST_TITLE);
		String defaultText = getIntent().getStringExtra(REQUEST_DEFAULT_TEXT);
		boolean singleLine = getIntent().getBooleanExtra(REQUEST_SINGLE_LINE, true);
		int maxLength = getIntent().getIntExtra(REQUEST_MAX_LENGTH, 40);
		mMinLength = getIntent().getIntExtra(REQUEST_MIN_LENGTH, 1);
		// The length filter caps typed input at maxLength characters; setMaxEms only affects the
		// view's width.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		mEditText.setText(defaultText);
		mEditText.setSingleLine(singleLine);
		mEditText.setMaxEms(maxLength);
		mEditText.setHint("输入长度:" + mMinLength + "-" + maxLength + "个字符");
		// Places the cursor after the prefilled text.
		mEditText.setSelection(mEditText.getText().toString().length());
		getHeadBar().setTitleText(title);
	};
}
