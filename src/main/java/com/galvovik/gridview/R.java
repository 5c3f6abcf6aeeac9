package com.galvovik.gridview;

public final class R {
	public static final class layout {
		public static final int loading_view = 0x7f03002d;
	}
	public static final class id {
		public static final int video_item_image = 0x7f0c0073;
		public static final int video_item_label = 0x7f0c0074;
	}
	public static final class string {
		public static final int loading = 0x7f050042;
	}
	public static final class dimen {
		public static final int loading_view_margin_layout = 0x7f08003a;
		public static final int loading_view_margin_right = 0x7f08003b;
		public static final int loading_view_progress_size = 0x7f08003c;
	}
}
