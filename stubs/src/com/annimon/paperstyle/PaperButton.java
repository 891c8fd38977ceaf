// Stand-in for the paperstyle library's button (com.annimon.paperstyle.PaperButton), which Maven Central does not serve; its R class is the first commit's com.annimon.paperstyle.R.
package com.annimon.paperstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A flat button in the paper style. Its colours come from the PaperButton styleable:
 * pw_backgroundColor, pw_focusColor (pressed or focused), pw_borderColor and pw_borderSize.
 */
public class PaperButton extends Button {

	public PaperButton(Context context) {
		this(context, null);
	}

	public PaperButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaperButton);
		int backgroundColor = a.getColor(R.styleable.PaperButton_pw_backgroundColor, 0xFFEEEEEE);
		int focusColor = a.getColor(R.styleable.PaperButton_pw_focusColor, 0xFFBDBDBD);
		int borderColor = a.getColor(R.styleable.PaperButton_pw_borderColor, 0xFF9E9E9E);
		int borderSize = a.getDimensionPixelSize(R.styleable.PaperButton_pw_borderSize, 0);
		a.recycle();
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, shape(focusColor, borderColor, borderSize));
		states.addState(new int[] { android.R.attr.state_focused }, shape(focusColor, borderColor, borderSize));
		states.addState(new int[0], shape(backgroundColor, borderColor, borderSize));
		setBackgroundDrawable(states);
	}

	private static Drawable shape(int color, int borderColor, int borderSize) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		if (borderSize > 0) {
			shape.setStroke(borderSize, borderColor);
		}
		return shape;
	}
}
