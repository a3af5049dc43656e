/*
 * Inflates a fixed layout and exposes only its text view, through which callers set the shown text
 * and optionally move it to the left edge.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.core.R;
import com.tormerex.cloud.util.DensityUtils;

public class SearcherView extends LinearLayout {

    private TextView hintView;
    
    public SearcherView(Context context) {
        this(context, null);
    }
    
    public SearcherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SearcherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.searcher_view, this);
        
        hintView = (TextView) findViewById(R.id.tv_search);
    }
    
    public void setHint(String hint) {
        // Sets the text itself rather than a hint, so it shows as regular content.
        hintView.setText(hint);
    }
    
    /**
     * Only true has an effect: the view gets left-aligned, vertically centred RelativeLayout
     * params with a 10dp left margin. False leaves the current position. This assumes the view's
     * parent in searcher_view is a RelativeLayout.
     */
    public void setHintGravity(boolean isLeft) {
        if (isLeft) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(DensityUtils.dipToPx(getContext(), 10.0F), 0, 0, 0);
            hintView.setLayoutParams(layoutParams);
        }
    }

}
