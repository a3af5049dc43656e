/*
 * A RelativeLayout that shows a placeholder image with a message for empty or failed-loading
 * screens. Callers pick a state with showEmpty, showRetry, hide or setEmptyState, each of which
 * updates the text before toggling the whole view's visibility.
 */
package com.tormerex.cloud.module.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.exam.R;

/** 提示view */
public class ExamNoDataView extends RelativeLayout {

	private ImageView emptyImage;
	private TextView emptyText;

	public ExamNoDataView(Context context) {
		this(context, null);
	}

	public ExamNoDataView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExamNoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflating with this view as root attaches the layout as children, so the lookups below
		// only succeed after this line.
		LayoutInflater.from(context).inflate(R.layout.exam_view_for_exam_empty, this);
		emptyImage = (ImageView) findViewById(R.id.iv);
		emptyText = (TextView) findViewById(R.id.tv);
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * The listener goes through the overridden setOnClickListener, so only the image reacts to
	 * taps.
	 */
	public void showRetry(OnClickListener listener) {
		setEmptyText("数据加载失败,请点击重试...");
		setVisible(true);
		setOnClickListener(listener);

	}

	public void showEmpty(String text) {
		setEmptyText(text);
		setVisible(true);
	}

	/**
	 * When hasEmpty is false the text is ignored and the current message stays.
	 */
	public void setEmptyState(boolean hasEmpty, String text) {
		if (hasEmpty) {
			showEmpty(text);
		} else {
			hide();
		}
	}

	public void setEmptyPic(int resId) {
		// Sets the background, not the image source.
		emptyImage.setBackgroundResource(resId);
	}

	public void setEmptyText(String text) {
		emptyText.setText(text);
	}

	@Override
    public void setOnClickListener(OnClickListener l) {
		// The container itself never gets a listener, so taps outside the image do nothing.
		emptyImage.setOnClickListener(l);
	}

	public void setVisible(boolean visible) {
		// The image is forced visible on every call, even when hiding. GONE makes the hidden view
		// take no space.
		emptyImage.setVisibility(View.VISIBLE);
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
