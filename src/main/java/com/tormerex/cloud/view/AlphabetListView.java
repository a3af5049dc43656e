/*
 * Draws a vertical strip of index letters, evenly spaced down the view's height, and reports which
 * letter a finger is over. dispatchTouchEvent turns the touch's y position into a slot index. It
 * calls the listener only when that slot changes, stores the slot in selectedIndex and redraws.
 * onDraw reads selectedIndex to highlight that letter, and it shades the whole strip while the
 * touching flag is set, which happens from ACTION_DOWN until ACTION_UP.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tormerex.cloud.R;

public class AlphabetListView extends View {
	private int startOffset = 0;
	/**
	 * Default index, which the three-argument constructor replaces with the array passed to it.
	 */
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X","Y", "Z" };
	/**
	 * -1 means no letter is highlighted; ACTION_UP stores -1 again.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private boolean touching = false;
	OnTouchingLetterChangedListener touchListener;
	private Context context;

	public AlphabetListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public AlphabetListView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

    public AlphabetListView(Context context, String[] letters,int offset) {
        super(context);
        this.letters = letters;
        this.startOffset = offset;
        this.context=context;
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = touchListener;
		// Proportional slot: with height 540 and 27 letters, y=100 gives 100/540*27 = 5.0, so
		// index 5 ("E"). The cast truncates toward zero, so y=-10 still gives 0.
		int i = (int) (y / getHeight() * letters.length);

		switch (action) {
			case MotionEvent.ACTION_UP:
				touching = false;
				i = -1;
				break;
			case MotionEvent.ACTION_DOWN:
				touching = true;
				// falls through
			case MotionEvent.ACTION_MOVE:
				// Repeated slots, a missing listener and indices outside 0..length-1 are swallowed
				// without a redraw.
				if (oldIndex == i
						|| listener == null
						|| i < 0
						|| i >= letters.length) {
					return true;
				}
				listener.onTouchingLetterChanged(letters[i]);
				break;
			// Other actions return at once and leave touching and the highlight unchanged.
			default:
				return true;
		}
		selectedIndex = i;
		invalidate();
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(touching) canvas.drawColor(Color.parseColor("#40000000"));
		final int height = getHeight();
		final int width = getWidth();
		// Integer division, so leftover pixels stay blank at the bottom: 540/27 = 20 px per slot.
		final int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(getResources().getColor(R.color.black_textview));
			paint.setAntiAlias(true);
			float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
			paint.setTextSize(fontSize);
			if (i == selectedIndex) {
				paint.setColor(getResources().getColor(R.color.colorAccent));
				paint.setFakeBoldText(true);
			}
			// Centres the letter horizontally; the baseline is the bottom edge of its slot, so
			// slot 0 sits at y=20 when slots are 20 px tall.
			float xPos = width / 2 - paint.measureText(letters[i])/2;
			float yPos = singleHeight * (i ) + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Reset drops the accent colour and fake bold, which is why colour, anti-aliasing and
			// size are set again at the top of each pass.
			paint.reset();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}
	
    /**
     * Without a listener, down and move events never change the highlight.
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchListener = onTouchingLetterChangedListener;
    }
    
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
