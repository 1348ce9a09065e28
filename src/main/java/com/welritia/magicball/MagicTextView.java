/*
 * Draws the text twice, first a stroke pass in the outline colour and then the normal fill pass on
 * top. It overrides invalidate so that colour changes made during drawing do not schedule another
 * draw.
 */
package com.welritia.magicball;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn over an outline of the given width and colour.
 */
public class MagicTextView extends TextView {

	float strokeWidth;
	int strokeColor;
	boolean drawingStroke;

	/**
	 * Without attributes, strokeWidth stays 0, so no outline is drawn until setStroke gives a
	 * width.
	 */
	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.MagicTextView);
		strokeWidth = a.getDimension(ResourceIds.Styleables.MagicTextView_strokeWidth, 0);
		strokeColor = a.getColor(ResourceIds.Styleables.MagicTextView_strokeColor, 0);
		a.recycle();
	}

	// Sets the outline's width in pixels and its colour.
	public void setStroke(int width, int color) {
		strokeWidth = width;
		strokeColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeWidth > 0) {
			// The outline is drawn first in the stroke colour; setTextColor would invalidate the
			// view again, so invalidate is held off until the fill colour is back.
			ColorStateList textColors = getTextColors();
			drawingStroke = true;
			getPaint().setStyle(Paint.Style.STROKE);
			getPaint().setStrokeWidth(strokeWidth);
			setTextColor(strokeColor);
			super.onDraw(canvas);
			// The saved ColorStateList is restored rather than a single colour, so state-dependent
			// text colours survive; this call also falls under drawingStroke.
			setTextColor(textColors);
			// Back to FILL before the second draw; the stroke width stays set, but a fill ignores
			// it.
			getPaint().setStyle(Paint.Style.FILL);
			drawingStroke = false;
		}
		super.onDraw(canvas);
	}

	@Override
	public void invalidate() {
		if (!drawingStroke) {
			super.invalidate();
		}
	}
}
