package com.tencent.qqlive.pulltorefresh;

/**
 * The pull-to-refresh library's resource names, mapped to the app's generated resources
 * (com.tencent.moka.R), under the nested names the library's views use.
 */
public final class R {
	public static final class id {
		public static final int header_view = com.tencent.moka.R.id.header_view;
		public static final int footer_view = com.tencent.moka.R.id.footer_view;
		public static final int pull_to_refresh_recycler_inner_id = com.tencent.moka.R.id.pull_to_refresh_recycler_inner_id;
		public static final int loading_img = com.tencent.moka.R.id.loading_img;
		public static final int portrait_text = com.tencent.moka.R.id.portrait_text;
		public static final int portrait_view = com.tencent.moka.R.id.portrait_view;
		public static final int view_4_loading = com.tencent.moka.R.id.view_4_loading;
		public static final int pull_to_refresh_image = com.tencent.moka.R.id.pull_to_refresh_image;
		public static final int pull_to_refresh_progress = com.tencent.moka.R.id.pull_to_refresh_progress;
		public static final int pull_to_refresh_text = com.tencent.moka.R.id.pull_to_refresh_text;
	}

	public static final class layout {
		public static final int pull_loading_animation_view = com.tencent.moka.R.layout.pull_loading_animation_view;
		public static final int pulldown_to_refresh_header = com.tencent.moka.R.layout.pulldown_to_refresh_header;
		public static final int pulldown_to_refresh_view = com.tencent.moka.R.layout.pulldown_to_refresh_view;
	}

	public static final class drawable {
		public static final int loading15 = com.tencent.moka.R.drawable.loading15;
		public static final int pulltorefresh_down_arrow = com.tencent.moka.R.drawable.pulltorefresh_down_arrow;
		public static final int pulltorefresh_up_arrow = com.tencent.moka.R.drawable.pulltorefresh_up_arrow;
	}

	public static final class color {
		public static final int transparent = com.tencent.moka.R.color.transparent;
	}

	public static final class string {
		public static final int pull_retry = com.tencent.moka.R.string.pull_retry;
	}

	public static final class ResId {
		public static final int header_layout = com.tencent.moka.R.id.header_layout;
		public static final int footer_layout = com.tencent.moka.R.id.footer_layout;
		public static final int header_stub = com.tencent.moka.R.id.header_stub;
		public static final int footer_stub = com.tencent.moka.R.id.footer_stub;
	}

	public static final class ResColor {
		public static final int white = com.tencent.moka.R.color.white;
	}

	public static final class ResStyleable {
		public static final int[] PullToRefresh = com.tencent.moka.R.styleable.PullToRefresh;
		public static final int PullToRefresh_scroll_direction = com.tencent.moka.R.styleable.PullToRefresh_scroll_direction;
		public static final int PullToRefresh_pull_up_label = com.tencent.moka.R.styleable.PullToRefresh_pull_up_label;
		public static final int PullToRefresh_release_label = com.tencent.moka.R.styleable.PullToRefresh_release_label;
		public static final int PullToRefresh_page_over_label = com.tencent.moka.R.styleable.PullToRefresh_page_over_label;
		public static final int PullToRefresh_themeEnable = com.tencent.moka.R.styleable.PullToRefresh_themeEnable;
		public static final int PullToRefresh_header_mode = com.tencent.moka.R.styleable.PullToRefresh_header_mode;
		public static final int PullToRefresh_footer_mode = com.tencent.moka.R.styleable.PullToRefresh_footer_mode;
		public static final int PullToRefresh_footerStubEnable = com.tencent.moka.R.styleable.PullToRefresh_footerStubEnable;
		public static final int PullToRefresh_headerTextColor = com.tencent.moka.R.styleable.PullToRefresh_headerTextColor;
		public static final int PullToRefresh_headerBackground = com.tencent.moka.R.styleable.PullToRefresh_headerBackground;
		public static final int PullToRefresh_adapterViewBackground = com.tencent.moka.R.styleable.PullToRefresh_adapterViewBackground;
		public static final int PullToRefresh_headerTextSize = com.tencent.moka.R.styleable.PullToRefresh_headerTextSize;
	}
}
