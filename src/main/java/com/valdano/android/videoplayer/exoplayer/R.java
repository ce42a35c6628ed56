package com.valdano.android.videoplayer.exoplayer;

public final class R {
	public static final class styleable {
		 public static final int AspectRatioFrameLayout_resize_mode = 0;   
		public static final int[] AspectRatioFrameLayout = {2130968921};
		
	}
	
	public static final class string {
		public static final int app_name = 2131755053;
		public static final int play_description = 2131755225;
		public static final int pause_description = 2131755224;
	}
	
	public static final class integer {
		public static final int device_layout = 2131361825;
	}
	
	public static final class id {
		public static final int fill = 2131296440;
		public static final int fit = 2131296443;
		public static final int fixed_height = 2131296445;
		public static final int fixed_width = 2131296446;
	}
	public static final class bool {
		public static final int is_320dp_portrait = 2131034117;
	}
	public static final class attr {
		public static final int resize_mode = 2130968921;
	}           
 }
