package com.valdano.android.videoplayer;

public final class R {
    public static final class styleable {
        public static final int[] AspectRatioFrameLayout = {R.attr.resize_mode};
        public static final int AspectRatioFrameLayout_resize_mode = 0;
    }

    public static final class string {
        public static final int app_name = 0x7f10002d;
        public static final int pause_description = 0x7f1000d8;
        public static final int play_description = 0x7f1000d9;
    }

    public static final class id {
        public static final int fill = 0x7f0900b8;
        public static final int fit = 0x7f0900bb;
        public static final int fixed_height = 0x7f0900bd;
        public static final int fixed_width = 0x7f0900be;
    }

    public static final class integer {
        public static final int device_layout = 0x7f0a0021;
    }

    public static final class bool {
        public static final int is_320dp_portrait = 0x7f050005;
    }

    public static final class attr {
        public static final int resize_mode = 0x7f040159;
    }
}
