/*
 * Draws a progress ring with optional centred text, plus a caption pair on each side joined to the
 * ring by a leader line. Sizes, colours, max and style come from the RoundProgressBar attributes
 * or from setters. setProgress clamps the value and calls postInvalidate, so it can be called off
 * the UI thread. onDraw works out the radius and centre, then draws the base circle, the centre
 * text, the progress arc or sector, the left captions, the right captions, and finally the
 * optional DrawListener. One Paint is reconfigured between these steps, so the order of its setter
 * calls before each draw matters.
 */
package com.tormerex.cloud.report.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.report.R;

/**
 * <p>
 * Description:圆形进度条
 * </p>
 */
public class CircleView extends View {

	/**
	 * Shared by every drawing step in onDraw; colour, style, stroke width, size and typeface carry
	 * over from one step to the next unless reset.
	 */
	private Paint paint;

	private int cricleColor;// 圆环的颜色
	private int cricleProgressColor;// 圆环进度的颜色
	private int textColor;// 中间进度百分比的字符串的颜色
	private float textSize;// 中间进度百分比的字符串的字体
	private float bottomTextSize;// 底部字体
	private float topTextSize;// 顶部字体
	private float roundWidth;// 圆环的宽度
	private int max;// 最大进度
	/**
	 * Kept within 0..max by setProgress; the arc sweep is 360 * progress / max degrees.
	 */
	private float progress;// 当前进度
	private boolean textDisplayable;// 是否显示中间的进度
	/**
	 * Default captions for the upper-left and upper-right labels, replaced by setLTtext and
	 * setRTtext.
	 */
	private String ltText = "\u5f53\u65e5\u8425\u4e1a\u989d(\u5143)";
	private String rtText = "\u5f53\u6708\u8425\u4e1a\u989d(\u5143)";
	/**
	 * Empty by default, so they measure 0 wide and the caption column width comes from the top
	 * text.
	 */
	private String lbText = "";
	private String rbText = "";
	private int ltColor = Color.parseColor("#999999");
	private int lbColor = Color.parseColor("#f96268");
	private int rtColor = Color.parseColor("#999999");
	private int rbColor = Color.parseColor("#333333");

	/**
	 * In style 0 this hides the centre text; in style 1 it draws a full disc instead of the
	 * progress sector.
	 */
	private boolean hidden = false;

	private String progressText = "";// 中间显示的进度文字

	/**
	 * Only 0 draws the centre text; any value other than 0 or 1 draws no progress at all.
	 */
	private int style;// 0 空心，1 实心

	/**
	 * Leaves colours, sizes, roundWidth and textDisplayable at their zero defaults (transparent
	 * colours, hairline ring, no centre text), unlike the attribute constructor.
	 */
	public CircleView(Context context) {
		super(context);
		paint = new Paint();
		max = 100;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		/**
		 * 获取自定义属性和使用
		 */
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		// 获取自定义属性和默认值
		cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
		cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor2, 0xFF00FF00);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize2, 17);
		bottomTextSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_buttomTextSize, 12);
		topTextSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_topTextSize, 12);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		// The TypedArray must be recycled once all attributes have been read.
		mTypedArray.recycle();
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Ignores attrs, so this behaves like the one-argument constructor except for the default
	 * style.
	 */
	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		max = 100;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Only stores the flag; it takes effect on the next redraw.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int radius; // 圆环的半径
		// The radius fits the shorter side inside the padding, less half the stroke so the ring
		// stays inside. Example: a 200x300 view with no padding and roundWidth 10 gives 200/2 - 5
		// = 95.
		if (getWidth() >= getHeight()) {
			radius = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2 - roundWidth / 2); // 圆环的半径
		} else {
			radius = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2 - roundWidth / 2); // 圆环的半径
		}
		// The centre is the view centre, which ignores asymmetric padding.
		int centreX = getWidth() / 2; // 获取圆心的x坐标
		int centreY = getHeight() / 2; // 获取圆心的y坐标
		/**
		 * 画最外层的大圆环
		 */
		paint.setColor(cricleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centreX, centreY, radius, paint); // 画出圆环
		Log.e("log", centreX + "");
		/**
		 * 画进度百分比
		 */
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		float textWidth = paint.measureText(progressText); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

		if (textDisplayable && !hidden && style == 0) {
			// Baseline at centreY + textSize/2 roughly centres the text vertically; textWidth/2
			// centres it horizontally.
			canvas.drawText(progressText, centreX - textWidth / 2, centreY + textSize / 2, paint); // 画出进度百分比
		}
		/**
		 * 画圆弧 ，画圆环的进度
		 */
		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(cricleProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius); // 用于定义的圆弧的形状和大小的界限

		switch (style) {
		case 0: {
			paint.setStyle(Paint.Style.STROKE);
			// -90 is twelve o'clock and a negative sweep runs counter-clockwise. Example: progress
			// 25 of max 100 gives a sweep of -90, ending at nine o'clock.
			canvas.drawArc(oval, -90, -360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		// A filled pie wedge starting at three o'clock and running clockwise. Progress 0 draws
		// nothing, even when hidden.
		case 1: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				if (!hidden) {
					canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
				} else {
					canvas.drawArc(oval, 0, 360, true, paint); // 根据进度画圆弧
				}
			}
			break;
		}
		}
		/**
		 * 画左上角的text
		 */
		paint.setTextSize(topTextSize);
		float ltwidth = paint.measureText(ltText);
		paint.setTextSize(bottomTextSize);
		float lbwidth = paint.measureText(lbText);

		// Both left captions start at the same x, so the column is as wide as the wider of the
		// two.
		float lwidth = ltwidth >= lbwidth ? ltwidth : lbwidth;

		// (x1, y1) is the leftmost point of the ring, raised by half the radius; the leader line
		// starts here.
		int x1 = (int) (centreX - radius);
		int y1 = (int) (centreY - radius / 2);

		// Baseline of the top captions: the top of the ring plus one line of top text.
		float dy1 = centreY - radius + topTextSize;

		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ltColor);
		paint.setTypeface(Typeface.DEFAULT); // 设置字体
		canvas.drawText(ltText, x1 - radius / 2 - lwidth, dy1, paint);

		// The horizontal leader runs 6 density units below the top caption baseline; both sides
		// share it.
		float dy2 = dy1 + AppContext.getInstance().getDensity() * 6;

		paint.setColor(Color.parseColor("#f96268"));
		paint.setStrokeWidth(4);
		// Diagonal from the ring out by radius/4 down to dy2, then horizontal to the left edge of
		// the caption column.
		canvas.drawLine(x1, y1, x1 - radius / 4, dy2, paint);// 斜线
		canvas.drawLine(x1 - radius / 4, dy2, x1 - lwidth - radius / 2, dy2, paint);// 横线

		// 绘制下方的文字
		paint.setColor(lbColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(bottomTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// The bottom caption sits 3 density units plus one line of bottom text below the leader.
		canvas.drawText(lbText, x1 - radius / 2 - lwidth, dy2 + AppContext.getInstance().getDensity() * 3 + bottomTextSize, paint);

		/**
		 * 画右上角的text
		 */
		paint.setTextSize(topTextSize);
		float rtwidth = paint.measureText(rtText);
		paint.setTextSize(bottomTextSize);
		float rbwidth = paint.measureText(rbText);

		float rwidth = rtwidth >= rbwidth ? rtwidth : rbwidth;

		// Mirrors the left side at the rightmost point of the ring.
		int x2 = (int) (centreX + radius);
		int y2 = (int) (centreY - radius / 2);

		paint.setColor(Color.parseColor("#999999"));
		paint.setStrokeWidth(4);
		canvas.drawLine(x2, y2, x2 + radius / 4, dy2, paint);
		canvas.drawLine(x2 + radius / 4, dy2, x2 + rwidth + radius / 2, dy2, paint);

		paint.setStrokeWidth(0);
		paint.setColor(rtColor);
		paint.setTextSize(topTextSize);
		paint.setTypeface(Typeface.DEFAULT); // 设置字体
		// Right-aligned: each right caption ends at x2 + rwidth + radius/2, where the leader ends.
		canvas.drawText(rtText, x2 + rwidth + radius / 2 - rtwidth, dy1, paint);

		paint.setColor(rbColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(bottomTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		canvas.drawText(rbText, x2 + rwidth + radius / 2 - rbwidth, dy2 + AppContext.getInstance().getDensity() * 3 + bottomTextSize,
				paint);
		// Called last, so the listener draws over everything else, given the ring centre.
		if (drawListener != null) {
			drawListener.draw(canvas, centreX, centreY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		@SuppressWarnings("unused")
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		@SuppressWarnings("unused")
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	}

	public int getCricleColor() {
		return cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	/**
	 * Synchronized together with setMax and setProgress, because progress may be set from another
	 * thread.
	 */
	public synchronized int getMax() {
		return max;
	}

	/**
	 * 获取进度.需要同步
	 * 
	 * @return
	 */
	public synchronized float getProgress() {
		return progress;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	private DrawListener drawListener;

	public void setDrawListener(DrawListener drawListener) {
		this.drawListener = drawListener;
	}

	public interface DrawListener {

		public void draw(Canvas canvas, float cx, float cy);

	}

	/**
	 * The caption, text and colour setters only store values; the change shows on the next draw,
	 * for example after setProgress.
	 */
	public void setLBtext(String lbText) {
		this.lbText = lbText;
	}

	public void setLTtext(String ltText) {
		this.ltText = ltText;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted here.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Larger values are clamped. Example: 150 with max 100 stores 100.
		if (progress > max) {
			progress = max;
		}
		// A NaN argument passes both earlier checks but fails this one, so it is neither stored
		// nor redrawn.
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public void setRBtext(String rbText) {
		this.rbText = rbText;
	}

	public void setRTtext(String rtText) {
		this.rtText = rtText;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
