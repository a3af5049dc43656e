/*
 * Footer for pull-up loading, inflated from its own layout. When the view is created, the progress
 * spinner is tinted with the theme's colorAccent. Each change in loading state then shows or hides
 * the spinner and switches the label.
 */
package com.tormerex.cloud.app;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.view.MaterialProgressView;
import com.tormerex.cloud.view.refresh.BaseRefreshFooter;
import com.tormerex.core.view.TextView;

public class RefreshFooterView extends BaseRefreshFooter {

	public RefreshFooterView() {
		super(R.layout.view_refresh_footer_layout);
	}

    @Override
    public void onViewCreated(View v) {
        MaterialProgressView pb = (MaterialProgressView) v.findViewById(R.id.progressBar);
        //重置颜色类别
        TypedArray array = v.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // Falls back to black if the theme does not define colorAccent. The TypedArray must not be
        // read after recycle.
        pb.setColorSchemeColors(array.getColor(0, Color.BLACK));
        array.recycle();
    }
	
	@Override
	public void onLoadingChanged(View v, boolean loading) {
		// The base class handles the loading change first, then the spinner and label are updated.
		super.onLoadingChanged(v, loading);
		MaterialProgressView pb = (MaterialProgressView) v.findViewById(R.id.progressBar);
		pb.setVisibility(loading ? View.VISIBLE : View.GONE);
		TextView textView = (TextView) v.findViewById(R.id.textView);
		textView.setText(loading ? "加载中" : "上拉加载");
	}
	
}
