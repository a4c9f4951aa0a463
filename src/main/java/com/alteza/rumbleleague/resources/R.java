package com.alteza.rumbleleague.resources;

public final class R {

	public static final class string {
		public static final int app_id = 2131034187;
		public static final int package_name = 2131034200;
	}

	public static final class drawable {
		public static final int app_icon = 2130837588;
		public static final int ic_background = 2130837638;
		public static final int ic_foreground = 2130837639;
		public static final int notify_icon_small = 2130837658;
	}

}
