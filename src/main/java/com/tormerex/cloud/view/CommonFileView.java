/*
 * A compound file item that inflates common_file_view into itself and offers setters for the cover
 * image, title, tip text and inner background.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;

public class CommonFileView extends LinearLayout {

	private ImageView coverView;
	private TextView titleView, tipView;
	private LinearLayout contentLayout;

	public CommonFileView(Context context) {
		this(context, null);
	}

	public CommonFileView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonFileView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflating with this view as root attaches the layout as children before the lookups
		// below.
		LayoutInflater.from(context).inflate(R.layout.common_file_view, this);
		contentLayout = (LinearLayout) findViewById(R.id.ll_all);
		coverView = (ImageView) findViewById(R.id.iv_cover);
		titleView = (TextView) findViewById(R.id.tv_name);
		tipView = (TextView) findViewById(R.id.tv_tip);
	}
	
	public ImageView getIvCover() {
		return coverView;
	}

	/**
	 * 设置背景颜色
	 */

	public void setBackgroundColor(String color) {
		// Parses the string with Color.parseColor and paints only the inner ll_all layout, not
		// this view; an unparsable string throws IllegalArgumentException.
		contentLayout.setBackgroundColor(Color.parseColor(color));
	}

	/**
	 * 设置提示文本
	 */
	public void setTip(String text) {
		tipView.setText(text);
	}
	
	/**
	 * 设置是否显示提示文本,显示时标题为单行,否则标题最多两行
	 */
	public void setTipVisible(boolean visible) {
		// Showing the tip forces a one-line title; hiding it turns single-line mode off and allows
		// up to two lines.
		tipView.setVisibility(visible?VISIBLE:GONE);
		titleView.setSingleLine(visible);
		if(!visible) {
			titleView.setMaxLines(2);
		}
	}
	
	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}
}
