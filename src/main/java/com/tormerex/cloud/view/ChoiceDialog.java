/*
 * Shows a full-screen, transparent-themed dialog with a title, two option rows and a cancel row.
 * onCreate sets the content view and stretches the window to the screen below the status bar, then
 * initViews fills in the text and attaches this dialog as the click handler. Every click first
 * dismisses the dialog and then reports 1, 2 or -1 to the listener, if one is set.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;

public class ChoiceDialog extends AlertDialog implements View.OnClickListener {
	private BaseActivity activity;
	private OnOptionClickListener listener;
	private String title;
	private String[] options;

	/**
	 * The context is cast to BaseActivity, so any other Context type throws ClassCastException
	 * here. The listener may be null, in which case clicks only close the dialog.
	 */
	public ChoiceDialog(@NonNull Context context, String title, String[] options, OnOptionClickListener listener) {
		super(context, R.style.AlertDialogTransparentTheme);
		activity = (BaseActivity) context;
		this.title = title;
		this.options = options;
		this.listener = listener;
	}

	private void initViews() {
		// The view with id v only dismisses the dialog; its id matches no case in onClick, so no
		// option is reported for it.
		findViewById(R.id.v).setOnClickListener(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		TextView tv_op1 = (TextView) findViewById(R.id.tv_op1);
		TextView tv_op2 = (TextView) findViewById(R.id.tv_op2);
		// options needs at least two entries, since indexes 0 and 1 are read directly; a shorter
		// array throws ArrayIndexOutOfBoundsException.
		tv_op1.setText(options[0]);
		tv_op2.setText(options[1]);
		tv_op1.setOnClickListener(this);
		tv_op2.setOnClickListener(this);
		
		TextView tv_cancle = (TextView) findViewById(R.id.tv_cancel);
		tv_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the null check means every click closes the dialog, whether or not
		// anyone listens.
		dismiss();
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_op1:
			listener.onOptionClick(1);
			break;
		case R.id.tv_op2:
			listener.onOptionClick(2);
			break;
		case R.id.tv_cancel:
			listener.onOptionClick(-1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simple);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 减掉状态栏高度
		Rect outRect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// Screen height minus the top of the visible frame excludes the status bar, e.g. 1920 px
		// high with the frame starting at 72 px gives a 1848 px window.
		params.height = dm.heightPixels - outRect.top;
		params.width = dm.widthPixels;
		this.setCanceledOnTouchOutside(true);
		// Must run after setContentView, because findViewById only searches the content that has
		// already been set.
		initViews();
	}

	public interface OnOptionClickListener {
		/**
		 * 选中某个选项
		 * 
		 * @param optionId -1=取消，1=op1首个选项，2=op2第二个选项
		 */
		public void onOptionClick(int optionId);
	}
}
