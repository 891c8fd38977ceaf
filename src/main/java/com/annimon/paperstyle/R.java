package com.annimon.paperstyle;

public final class R {
	
	public static final class attr {
		public static final int pw_backgroundColor=0x7f010019;
		public static final int pw_borderColor=0x7f01001b;
		public static final int pw_borderSize=0x7f01001c;
		public static final int pw_color=0x7f01001d;
		public static final int pw_focusColor=0x7f01001a;
		public static final int pw_progressColor=0x7f01001e;
		public static final int pw_secondaryProgressColor=0x7f01001f;
	}
	
	public static final class styleable {
		public static final int[] PaperButton = { com.annimon.paperstyle.R.attr.pw_backgroundColor,
				com.annimon.paperstyle.R.attr.pw_focusColor,
				com.annimon.paperstyle.R.attr.pw_borderColor,
				com.annimon.paperstyle.R.attr.pw_borderSize };
		
		public static final int[] PaperProgressBar = { com.annimon.paperstyle.R.attr.pw_progressColor,
				com.annimon.paperstyle.R.attr.pw_secondaryProgressColor };
		
		public static final int[] PaperSeekBar = { com.annimon.paperstyle.R.attr.pw_color };
		public static final int PaperButton_pw_backgroundColor = 0;
		public static final int PaperButton_pw_borderColor = 2;
		public static final int PaperButton_pw_borderSize = 3;
		public static final int PaperButton_pw_focusColor = 1;
		public static final int PaperProgressBar_pw_progressColor = 0;
		public static final int PaperProgressBar_pw_secondaryProgressColor = 1;
		public static final int PaperSeekBar_pw_color = 0;
	}
}
