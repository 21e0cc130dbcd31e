package com.teldatro.framework;

public final class R {
	public static final class anim {
		public static final int alpha_in = 2130968586;

		public static final int alpha_out = 2130968587;

		public static final int bottom_in = 2130968588;

		public static final int bottom_out = 2130968589;

		public static final int left_in = 2130968598;

		public static final int left_out = 2130968599;

		public static final int push_down_in = 2130968602;

		public static final int push_down_out = 2130968603;

		public static final int push_up_in = 2130968604;

		public static final int push_up_out = 2130968605;

		public static final int reverse_anim = 2130968606;

		public static final int right_in = 2130968607;

		public static final int right_out = 2130968608;

		public static final int rotating = 2130968609;

		public static final int scale_in = 2130968610;

		public static final int scale_out = 2130968611;

		public static final int splash = 2130968618;

		public static final int top_in = 2130968619;

		public static final int top_out = 2130968620;

		public static final int translation_in = 2130968621;

		public static final int translation_out = 2130968622;

	}

	public static final class attr {

		public static final int DtMaxLines = 2130772236;

		public static final int DtMode = 2130772232;

		public static final int DtSingleLine = 2130772235;

		public static final int DtText = 2130772229;

		public static final int DtTextColor = 2130772230;

		public static final int DtTextSize = 2130772231;

		public static final int Dtbackground = 2130772234;

		public static final int Dtdrawable = 2130772233;

		public static final int DtdrawablePadding = 2130772237;

		public static final int actionSheetBackground = 2130772026;

		public static final int actionSheetPadding = 2130772034;

		public static final int actionSheetStyle = 2130772025;

		public static final int cancelButtonBackground = 2130772027;

		/**
		 * 取消按钮上边距
		 */
		public static final int cancelButtonMarginTop = 2130772036;

		// ActionSheet取消键文本颜色
		public static final int cancelButtonTextColor = 2130772032;

		public static final int centered = 2130772162;

		public static final int dividerWidth = 2130772271;

		public static final int donut_background_color = 2130772222;

		public static final int donut_circle_starting_degree = 2130772226;

		// DonutProgress:已绘制圆圈的颜色
		public static final int donut_finished_color = 2130772214;

		// DonutProgress:已绘制圆圈的宽度
		public static final int donut_finished_stroke_width = 2130772215;

		// DonutProgress:设置内部底下的文字
		public static final int donut_inner_bottom_text = 2130772223;

		// DonutProgress: 内部低端文字颜色
		public static final int donut_inner_bottom_text_color = 2130772225;

		// DonutProgress:设置内部底下文字字体大小
		public static final int donut_inner_bottom_text_size = 2130772224;

		// DonutProgress:设置内圈背景
		public static final int donut_inner_drawable = 2130772228;

		public static final int donut_max = 2130772212;

		// DonutProgress:设置前缀
		public static final int donut_prefix_text = 2130772219;

		// DonutProgress:当前进度值
		public static final int donut_progress = 2130772211;

		// DonutProgress: 设置内圈文字显示
		public static final int donut_show_text = 2130772227;

		// DonutProgress:设置后缀
		public static final int donut_suffix_text = 2130772220;

		// DonutProgress:设置内圈文字
		public static final int donut_text = 2130772221;

		// DonutProgress:内部文字颜色
		public static final int donut_text_color = 2130772218;

		// DonutProgress:内部文字大小
		public static final int donut_text_size = 2130772217;

		// DonutProgress:未被绘制圆圈的颜色
		public static final int donut_unfinished_color = 2130772213;

		// DonutProgress:未被绘制圆圈的宽度
		public static final int donut_unfinished_stroke_width = 2130772216;

		public static final int drag_edge = 2130772398;

		public static final int drawableLeft = 2130772491;

		public static final int drawablePadding = 2130772493;

		public static final int editBackground = 2130772492;

		public static final int editable = 2130772487;

		public static final int fillColor = 2130772163;

		/**
		 * 是否需要固定宽高比例
		 */
		public static final int fixAspectRatio = 2130772204;

		/**
		 * 设置是否显示网格和设置网格线网格对齐
		 */
		public static final int guidelines = 2130772203;

		/**
		 * 设置图片
		 */
		public static final int imageResource = 2130772207;

		public static final int aspectRatioX = 2130772205;

		public static final int aspectRatioY = 2130772206;

		public static final int hasStickyHeaders = 2130772392;

		public static final int hint = 2130772486;

		public static final int horizontalSwipeOffset = 2130772399;

		public static final int iOSStyle = 2130772367;

		public static final int imeOptions = 2130772488;

		public static final int inputType = 2130772489;

		public static final int isDrawingListUnderStickyHeader = 2130772393;

		public static final int lines = 2130772484;

		public static final int maxLength = 2130772482;

		public static final int maxLines = 2130772483;

		public static final int otherButtonBottomBackground = 2130772030;

		public static final int otherButtonMiddleBackground = 2130772029;

		public static final int otherButtonSingleBackground = 2130772031;
		public static final int otherButtonSpacing = 2130772035;

		public static final int otherButtonTextColor = 2130772033;

		public static final int otherButtonTopBackground = 2130772028;

		public static final int pageColor = 2130772164;
		// PagerSlidingTabStrip
		public static final int pstsDividerColor = 2130772322;
		public static final int pstsDividerPadding = 2130772325;
		public static final int pstsIndicatorColor = 2130772320;
		public static final int pstsIndicatorHeight = 2130772323;
		public static final int pstsScrollOffset = 2130772327;
		public static final int pstsShouldExpand = 2130772329;
		public static final int pstsTabBackground = 2130772328;
		public static final int pstsTabPaddingLeftRight = 2130772326;
		public static final int pstsTextAllCaps = 2130772330;
		public static final int pstsUnderlineColor = 2130772321;
		public static final int pstsUnderlineHeight = 2130772324;
		public static final int ptrAnimationStyle = 2130772342;
		public static final int ptrHeaderBackground = 2130772334;
		public static final int ptrHeaderDrawable = 2130772338;
		public static final int ptrHeaderSubTextColor = 2130772336;
		public static final int ptrHeaderTextAppearance = 2130772340;
		public static final int ptrHeaderTextColor = 2130772335;
		public static final int ptrMode = 2130772337;
		public static final int ptrOverScroll = 2130772339;
		public static final int ptrRefreshableViewBackground = 2130772333;

		public static final int ptrRotateDrawableWhilePulling = 2130772344;

		public static final int ptrScrollingWhileRefreshingEnabled = 2130772343;
		public static final int ptrSubHeaderTextAppearance = 2130772341;
		public static final int radius = 2130772165;
		public static final int show_mode = 2130772401;
		public static final int singleLine = 2130772485;
		public static final int snap = 2130772166;
		public static final int strokeColor = 2130772167;
		public static final int strokeWidth = 2130772168;
		public static final int sv_arrow = 2130772375;
		public static final int sv_background = 2130772380;
		public static final int sv_check = 2130772376;
		public static final int sv_checked = 2130772379;
		public static final int sv_clickable = 2130772378;
		public static final int sv_drawable = 2130772374;
		public static final int sv_image = 2130772377;
		public static final int sv_subTitle = 2130772369;
		public static final int sv_subTitleColor = 2130772371;
		public static final int sv_subTitleSize = 2130772373;
		public static final int sv_title = 2130772368;

		public static final int sv_titleColor = 2130772370;

		public static final int sv_titleSize = 2130772372;

		public static final int textColor = 2130772480;
		public static final int textSize = 2130772481;

		public static final int verticalSwipeOffset = 2130772400;

		public static final int xButton = 2130772490;

	}

	public static final class bool {
		public static final int default_circle_indicator_centered = 2131230728;
		public static final int default_circle_indicator_snap = 2131230729;
	}

	public static final class color {
		public static final int black = 2131427345;

		public static final int black_translucent = 2131427346;
		
		public static final int blue = 2131427347;
		
		public static final int default_circle_indicator_fill_color = 2131427413;
		
		public static final int default_circle_indicator_page_color = 2131427414;
		
		public static final int default_circle_indicator_stroke_color = 2131427415;
		
		public static final int gray = 2131427441;
		
		public static final int green = 2131427442;
		
		public static final int p2r_sub_text = 2131427490;
		
		public static final int p2r_text = 2131427491;
		
		public static final int red = 2131427502;

		public static final int setting_view_item_bg_normal = 2131427512;

		public static final int setting_view_item_bg_pressed = 2131427513;

		public static final int setting_view_item_subtitle_text = 2131427514;

		public static final int setting_view_item_title_text = 2131427515;

		public static final int sg_normal_color = 2131427516;

		public static final int transparent = 2131427559;

		public static final int white = 2131427579;

		public static final int yellow = 2131427581;

	}

	public static final class dimen {
		public static final int dp00 = 2131099780;
		public static final int dp05 = 2131099781;
		public static final int dp10 = 2131099782;
		public static final int dp100 = 2131099783;
		public static final int dp110 = 2131099784;
		public static final int dp120 = 2131099785;
		public static final int dp130 = 2131099786;
		public static final int dp140 = 2131099787;
		public static final int dp15 = 2131099788;
		public static final int dp150 = 2131099789;
		public static final int dp160 = 2131099790;
		public static final int dp170 = 2131099791;
		public static final int dp180 = 2131099792;
		public static final int dp190 = 2131099793;
		public static final int dp20 = 2131099794;
		public static final int dp200 = 2131099795;
		public static final int dp210 = 2131099796;
		public static final int dp220 = 2131099797;
		public static final int dp230 = 2131099798;
		public static final int dp240 = 2131099799;
		public static final int dp25 = 2131099800;
		public static final int dp250 = 2131099801;
		public static final int dp260 = 2131099802;
		public static final int dp270 = 2131099803;
		public static final int dp280 = 2131099804;
		public static final int dp290 = 2131099805;
		public static final int dp30 = 2131099806;
		public static final int dp300 = 2131099807;
		public static final int dp310 = 2131099808;
		public static final int dp320 = 2131099809;
		public static final int dp35 = 2131099810;
		public static final int dp40 = 2131099811;
		public static final int dp45 = 2131099812;
		public static final int dp50 = 2131099813;
		public static final int dp55 = 2131099814;
		public static final int dp60 = 2131099815;
		public static final int dp65 = 2131099816;
		public static final int dp70 = 2131099817;
		public static final int dp75 = 2131099818;
		public static final int dp80 = 2131099819;
		public static final int dp85 = 2131099820;
		public static final int dp90 = 2131099821;
		public static final int dp95 = 2131099822;
		public static final int large_text = 2131099853;
		public static final int medium_text = 2131099855;
		public static final int micro_text = 2131099856;
		public static final int px01 = 2131099861;

		public static final int radio_radius = 2131099862;
		public static final int segment_lr_padding = 2131099863;
		public static final int segment_min_height = 2131099864;
		public static final int segment_min_width = 2131099865;
		public static final int segment_padding = 2131099866;
		public static final int segment_stroke = 2131099867;

		public static final int setting_view_min_height = 2131099668;

		public static final int setting_view_subtitle_size = 2131099869;

		public static final int setting_view_text_lr_padding = 2131099871;

		public static final int setting_view_title_size = 2131099872;

		public static final int setting_view_tb_padding = 2131099870;

		public static final int small_text = 2131099879;
		public static final int title_text = 2131099882;
		public static final int video_smallview_move_thresholdX = 2131099889;

		public static final int video_smallview_move_thresholdY = 2131099890;

		public static final int default_circle_indicator_radius = 2131099755;

		public static final int default_circle_indicator_stroke_width = 2131099756;
		public static final int setting_view_lr_padding = 2131099868;

		public static final int switch_button_width = 2131099881;
		public static final int switch_button_height = 2131099880;
	}

	public static final class drawable {
		// 自定义弹出式窗口底部菜单图标
		public static final int actionsheet_bottom_normal = 2130837579;
		public static final int actionsheet_bottom_pressed = 2130837580;
		// 自定义弹出式窗口中间菜单图标
		public static final int actionsheet_middle_normal = 2130837581;
		public static final int actionsheet_middle_pressed = 2130837582;
		// 自定义弹出式窗口单独菜单图标
		public static final int actionsheet_single_normal = 2130837583;
		public static final int actionsheet_single_pressed = 2130837584;
		public static final int actionsheet_top_normal = 2130837585;
		public static final int actionsheet_top_pressed = 2130837586;
		// 箭头
		public static final int arrow = 2130837589;

		public static final int arrow_selected = 2130837593;
		public static final int bottom_bg = 2130837611;
		public static final int browser_back = 2130837612;
		public static final int browser_browser = 2130837613;
		public static final int browser_forward = 2130837614;
		public static final int browser_refresh = 2130837615;

		public static final int default_ptr_flip = 2130837719;
		public static final int default_ptr_rotate = 2130837720;
		public static final int dir_item_normal = 2130837739;

		public static final int dir_item_pressed = 2130837740;

		public static final int dir_mask = 2130837741;

		public static final int dir_root_normal = 2130837742;

		public static final int dir_root_pressed = 2130837743;

		public static final int directory_item_bg_selector = 2130837744;

		public static final int directory_root_bg_selector = 2130837745;

		public static final int divider = 2130837748;

		public static final int edit_bg = 2130837756;

		public static final int edit_bg_no_top = 2130837757;

		public static final int fingerprint = 2130837764;

		public static final int ic_launcher = 2130837829;
		public static final int ic_x_button = 2130837839;

		public static final int loading = 2130837906;

		public static final int password = 2130838072;

		public static final int progress_bar_bg = 2130838432;
		public static final int progress_bar_horizontal = 2130838106;
		public static final int progressbar_bg = 2130838107;

		public static final int refresh_failure = 2130838139;
		public static final int refresh_succeed = 2130838140;
		public static final int rectangle_shape = 2130838138;
		public static final int rotate_loading = 2130838154;

		public static final int setting_view_check = 2130838182;
		public static final int setting_view_item_selector = 2130838183;
		public static final int sg_btn_text_color = 2130838185;

		public static final int sg_radio_checked_default = 2130838186;
		public static final int sg_radio_checked_left = 2130838187;
		public static final int sg_radio_checked_middle = 2130838188;
		public static final int sg_radio_checked_right = 2130838189;
		public static final int sg_radio_unchecked_default = 2130838190;
		public static final int sg_radio_unchecked_left = 2130838191;
		public static final int sg_radio_unchecked_middle = 2130838192;
		public static final int sg_radio_unchecked_right = 2130838193;
		public static final int shadow = 2130838194;
		public static final int slt_as_ios7_cancel_bt = 2130838235;
		public static final int slt_as_ios7_other_bt_bottom = 2130838236;
		public static final int slt_as_ios7_other_bt_middle = 2130838237;
		public static final int slt_as_ios7_other_bt_single = 2130838238;
		public static final int slt_as_ios7_other_bt_top = 2130838239;
		public static final int switch_bg = 2130838276;
		public static final int switch_bg_selected = 2130838277;
		public static final int switch_btn_selected = 2130838278;
		public static final int switch_off_btn = 2130838280;
		public static final int switch_on_btn = 2130838281;
	}

	public static final class id {
		public static final int actionDone = 2131492981;
		public static final int actionGo = 2131492982;
		public static final int actionNext = 2131492983;
		public static final int actionSearch = 2131492984;
		public static final int actionSend = 2131492985;

		public static final int both = 2131492952;

		public static final int bottom = 2131492916;

		public static final int common_progress = 2131494119;
		public static final int CropOverlayView = 2131493604;

		public static final int disabled = 2131492953;

		public static final int fl_inner = 2131494113;
		public static final int flip = 2131492957;

		public static final int fl_loading_container = 2131494117;

		public static final int fl_text_container = 2131494114;
		public static final int gridview = 2131492874;
		public static final int ImageView_image = 2131493603;

		public static final int left = 2131492922;
		public static final int lay_down = 2131492977;

		public static final int manualOnly = 2131492954;

		public static final int my_profile_tracker = 2131494162;

		public static final int number = 2131492986;

		public static final int numberDecimal = 2131492987;

		public static final int numberSigned = 2131492988;

		public static final int off = 2131492937;

		public static final int on = 2131492938;

		public static final int onTouch = 2131492939;

		public static final int phone = 2131492989;
		public static final int pull_out = 2131492978;
		public static final int pull_to_refresh_image = 2131494118;
		public static final int pull_to_refresh_sub_text = 2131494116;
		public static final int pull_to_refresh_text = 2131494115;
		public static final int pullFromEnd = 2131492955;

		public static final int pullFromStart = 2131492956;
		public static final int right = 2131492923;
		public static final int rotate = 2131492958;
		public static final int scrollview = 2131492881;
		public static final int selected_view = 2131492882;
		public static final int setting_view_basic_item_h_arrow = 2131494192;

		public static final int setting_view_basic_item_h_container = 2131494188;

		public static final int setting_view_basic_item_h_icon = 2131494189;

		public static final int setting_view_basic_item_h_subtitle = 2131494191;

		public static final int setting_view_basic_item_h_title = 2131494190;

		public static final int setting_view_basic_item_v_arrow = 2131494197;

		public static final int setting_view_basic_item_v_container = 2131494193;

		public static final int setting_view_basic_item_v_icon = 2131494194;

		public static final int setting_view_basic_item_v_subtitle = 2131494196;

		public static final int setting_view_basic_item_v_title = 2131494195;

		public static final int setting_view_check_item_check = 2131494201;

		public static final int setting_view_check_item_container = 2131494198;

		public static final int setting_view_check_item_icon = 2131494199;

		public static final int setting_view_check_item_title = 2131494200;

		public static final int setting_view_check_item_v_check = 2131494206;

		public static final int setting_view_check_item_v_container = 2131494202;

		public static final int setting_view_check_item_v_icon = 2131494203;

		public static final int setting_view_check_item_v_subtitle = 2131494205;

		public static final int setting_view_check_item_v_title = 2131494204;

		public static final int setting_view_image_item_arrow = 2131494211;

		public static final int setting_view_image_item_container = 2131494207;

		public static final int setting_view_image_item_icon = 2131494208;

		public static final int setting_view_image_item_image = 2131494210;

		public static final int setting_view_image_item_title = 2131494209;
		// SettingView.Item.SwitchItem 条目部分View Id
		public static final int setting_view_switch_item_container = 2131494212;

		public static final int setting_view_switch_item_icon = 2131494213;

		public static final int setting_view_switch_item_switch = 2131494215;

		public static final int setting_view_switch_item_title = 2131494214;

		public static final int text = 2131492990;

		public static final int textEmailAddress = 2131492991;
		
		public static final int textPassword = 2131492992;

		public static final int textUri = 2131492993;

		public static final int top = 2131492925;

		public static final int webview_bottom_go_back = 2131494348;

		public static final int webview_bottom_go_browser = 2131494350;

		public static final int webview_bottom_go_forward = 2131494349;

		public static final int webview_bottom_go_refresh = 2131494351;

		public static final int xbutton = 2131494354;

		public static final int xedit = 2131494353;
		public static final int xedit_layout = 2131494352;

	}

	public static final class integer {
		public static final int default_circle_indicator_orientation = 2131361799;

	}

	public static final class layout {
		public static final int crop_image_view = 2130903167;

		public static final int p2r_refresh_view = 2130903314;

		public static final int progress_horizontal = 2130903329;

		// SettingView.Item.BasicItem 水平情况
		public static final int setting_view_basic_item_h = 2130903341;

		// SettingView.Item.BasicItem 垂直情况
		public static final int setting_view_basic_item_v = 2130903342;

		// SettingView.Item.CheckItem 水平情况
		public static final int setting_view_check_item_h = 2130903343;

		// SettingView.Item.CheckItem 垂直情况
		public static final int setting_view_check_item_v = 2130903344;

		public static final int setting_view_image_item = 2130903345;
		public static final int setting_view_switch_item = 2130903346;

		public static final int webview_bottom_layout = 2130903383;
		public static final int x_edittext = 2130903384;

	}

	public static final class string {
		public static final int p2r_pull_down_refresh = 2131165728;

		public static final int p2r_pull_down_refreshing = 2131165729;

		public static final int p2r_pull_down_release_refresh = 2131165730;

		public static final int p2r_pull_down_update_time = 2131165731;

		public static final int p2r_pull_up_load = 2131165732;
		public static final int p2r_pull_up_loading = 2131165733;

		public static final int p2r_pull_up_release_load = 2131165734;
		public static final int p2r_refresh_failed = 2131165735;

		public static final int p2r_refresh_success = 2131165736;
		public static final int p2r_update_time = 2131165737;

		public static final int setting_view_xedit_hint = 2131165839;
	}

	public static final class style {
		public static final int ActionSheetStyleIOS7 = 2131296395;

		public static final int AlphaAnimation = 2131296398;

		public static final int BottomAnimation = 2131296451;

		public static final int LeftAnimation = 2131296459;

		public static final int RightAnimation = 2131296466;

		public static final int SegmentRadioButton = 2131296467;

		public static final int SettingViewArrow = 2131296469;

		public static final int SettingViewCheck = 2131296470;

		public static final int SettingViewContainer = 2131296471;

		public static final int SettingViewIcon = 2131296472;

		public static final int SettingViewImage = 2131296473;

		public static final int SettingViewRight = 2131296474;

		public static final int SettingViewSubTextH = 2131296475;

		public static final int SettingViewSubtitleH = 2131296476;

		public static final int SettingViewSubtitleV = 2131296477;

		public static final int SettingViewSwitch = 2131296478;

		public static final int SettingViewTextH = 2131296479;

		public static final int SettingViewTextV = 2131296480;

		public static final int SettingViewTitleH = 2131296481;

		public static final int SettingViewTitleV = 2131296482;

		public static final int Theme_Alpha = 2131296539;

		public static final int Theme_Black = 2131296556;

		public static final int Theme_BlackFull = 2131296557;

		public static final int Theme_Bottom = 2131296558;

		public static final int Theme_Left = 2131296566;

		public static final int Theme_Light = 2131296567;

		public static final int Theme_LightFull = 2131296568;

		public static final int Theme_Right = 2131296570;

		public static final int Theme_Splash = 2131296571;

		public static final int Theme_Top = 2131296572;

		public static final int TopAnimation = 2131296584;
	}

	public static final class styleable {
		public static final int[] ActionSheet = { 2130772025, 2130772026, 2130772027, 2130772028, 2130772029,
				2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036 };

		public static final int ActionSheet_actionSheetBackground = 1;

		public static final int ActionSheet_actionSheetPadding = 9;

		public static final int ActionSheet_actionSheetStyle = 0;

		public static final int ActionSheet_cancelButtonBackground = 2;

		public static final int ActionSheet_cancelButtonMarginTop = 11;
		public static final int ActionSheet_cancelButtonTextColor = 7;

		public static final int ActionSheet_otherButtonBottomBackground = 5;

		public static final int ActionSheet_otherButtonMiddleBackground = 4;

		public static final int ActionSheet_otherButtonSingleBackground = 6;
		public static final int ActionSheet_otherButtonSpacing = 10;

		public static final int ActionSheet_otherButtonTextColor = 8;

		public static final int ActionSheet_otherButtonTopBackground = 3;

		public static final int[] CirclePageIndicator = { 16842948, 16842964, 2130772162, 2130772163, 2130772164,
				2130772165, 2130772166, 2130772167, 2130772168 };

		public static final int CirclePageIndicator_android_background = 1;

		public static final int CirclePageIndicator_android_orientation = 0;

		public static final int CirclePageIndicator_centered = 2;

		public static final int CirclePageIndicator_fillColor = 3;

		public static final int CirclePageIndicator_pageColor = 4;

		public static final int CirclePageIndicator_radius = 5;

		public static final int CirclePageIndicator_snap = 6;

		public static final int CirclePageIndicator_strokeColor = 7;

		public static final int CirclePageIndicator_strokeWidth = 8;

		public static final int[] CropImageView = { 2130772203, 2130772204, 2130772205, 2130772206, 2130772207 };

		public static final int CropImageView_aspectRatioX = 2;

		public static final int CropImageView_aspectRatioY = 3;

		public static final int CropImageView_fixAspectRatio = 1;

		public static final int CropImageView_guidelines = 0;

		public static final int CropImageView_imageResource = 4;

		public static final int[] DonutProgress = { 2130772211, 2130772212, 2130772213, 2130772214, 2130772215,
				2130772216, 2130772217, 2130772218, 2130772219, 2130772220, 2130772221, 2130772222, 2130772223,
				2130772224, 2130772225, 2130772226, 2130772227, 2130772228 };

		public static final int DonutProgress_donut_background_color = 11;

		public static final int DonutProgress_donut_circle_starting_degree = 15;

		public static final int DonutProgress_donut_finished_color = 3;
		public static final int DonutProgress_donut_finished_stroke_width = 4;

		public static final int DonutProgress_donut_inner_bottom_text = 12;

		public static final int DonutProgress_donut_inner_bottom_text_color = 14;

		public static final int DonutProgress_donut_inner_bottom_text_size = 13;

		public static final int DonutProgress_donut_inner_drawable = 17;

		public static final int DonutProgress_donut_max = 1;

		public static final int DonutProgress_donut_prefix_text = 8;

		public static final int DonutProgress_donut_progress = 0;

		public static final int DonutProgress_donut_show_text = 16;

		public static final int DonutProgress_donut_suffix_text = 9;

		public static final int DonutProgress_donut_text = 10;

		public static final int DonutProgress_donut_text_color = 7;

		public static final int DonutProgress_donut_text_size = 6;

		public static final int DonutProgress_donut_unfinished_color = 2;

		public static final int DonutProgress_donut_unfinished_stroke_width = 5;

		public static final int[] DrawableText = { 2130772229, 2130772230, 2130772231, 2130772232, 2130772233,
				2130772234, 2130772235, 2130772236, 2130772237 };

		public static final int DrawableText_DtdrawablePadding = 8;

		public static final int DrawableText_DtMaxLines = 7;

		public static final int DrawableText_DtMode = 3;

		public static final int DrawableText_Dtbackground = 5;

		public static final int DrawableText_Dtdrawable = 4;

		public static final int DrawableText_DtSingleLine = 6;

		public static final int DrawableText_DtText = 0;

		public static final int DrawableText_DtTextColor = 1;

		public static final int DrawableText_DtTextSize = 2;

		public static final int[] HorizontalListView = { 16842976, 16843049, 16843685, 2130772271 };

		public static final int HorizontalListView_android_divider = 1;

		public static final int HorizontalListView_android_fadingEdgeLength = 0;

		public static final int HorizontalListView_android_requiresFadingEdge = 2;

		public static final int HorizontalListView_dividerWidth = 3;

		public static final int[] PagerSlidingTabStrip = { 2130772320, 2130772321, 2130772322, 2130772323,
				2130772324, 2130772325, 2130772326, 2130772327, 2130772328, 2130772329, 2130772330 };

		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;

		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;

		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;

		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;

		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;

		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;

		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;

		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;

		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;

		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;

		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;

		public static final int[] PullToRefresh = { 2130772333, 2130772334, 2130772335, 2130772336, 2130772337,
				2130772338, 2130772339, 2130772340, 2130772341, 2130772342, 2130772343, 2130772344 };

		public static final int PullToRefresh_ptrAnimationStyle = 9;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		public static final int PullToRefresh_ptrHeaderDrawable = 5;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 7;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 6;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 11;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 10;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 8;

		public static final int[] SettingViewItem = { 2130772368, 2130772369, 2130772370, 2130772371, 2130772372,
				2130772373, 2130772374, 2130772375, 2130772376, 2130772377, 2130772378, 2130772379, 2130772380 };

		public static final int SettingViewItem_sv_arrow = 7;

		public static final int SettingViewItem_sv_background = 12;

		public static final int SettingViewItem_sv_check = 8;

		public static final int SettingViewItem_sv_checked = 11;

		public static final int SettingViewItem_sv_clickable = 10;

		public static final int SettingViewItem_sv_drawable = 6;

		public static final int SettingViewItem_sv_image = 9;

		public static final int SettingViewItem_sv_subTitle = 1;

		public static final int SettingViewItem_sv_subTitleColor = 3;

		public static final int SettingViewItem_sv_subTitleSize = 5;

		public static final int SettingViewItem_sv_title = 0;

		public static final int SettingViewItem_sv_titleColor = 2;

		public static final int SettingViewItem_sv_titleSize = 4;

		public static final int[] SettingView = { 2130772367 };

		public static final int SettingView_iOSStyle = 0;

		public static final int[] StickyListHeadersListView = { 16842879, 16842965, 16842966, 16842967, 16842968,
				16842969, 16842974, 16842976, 16842987, 16843003, 16843004, 16843006, 16843008, 16843009, 16843049,
				16843050, 16843051, 16843302, 16843457, 16843573, 16843685, 2130772392, 2130772393 };

		public static final int StickyListHeadersListView_android_cacheColorHint = 13;

		public static final int StickyListHeadersListView_android_choiceMode = 16;

		public static final int StickyListHeadersListView_android_clipToPadding = 8;

		public static final int StickyListHeadersListView_android_divider = 14;

		public static final int StickyListHeadersListView_android_dividerHeight = 15;

		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;

		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;

		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;

		public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;

		public static final int StickyListHeadersListView_android_listSelector = 9;

		public static final int StickyListHeadersListView_android_overScrollMode = 18;

		public static final int StickyListHeadersListView_android_padding = 1;

		public static final int StickyListHeadersListView_android_paddingBottom = 5;

		public static final int StickyListHeadersListView_android_paddingLeft = 2;

		public static final int StickyListHeadersListView_android_paddingRight = 4;

		public static final int StickyListHeadersListView_android_paddingTop = 3;

		public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;

		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;

		public static final int StickyListHeadersListView_android_scrollbars = 6;

		public static final int StickyListHeadersListView_android_scrollingCache = 11;

		public static final int StickyListHeadersListView_android_transcriptMode = 12;

		public static final int StickyListHeadersListView_hasStickyHeaders = 21;

		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;

		public static final int[] SwipeLayout = { 2130772398, 2130772399, 2130772400, 2130772401 };

		public static final int SwipeLayout_drag_edge = 0;

		public static final int SwipeLayout_horizontalSwipeOffset = 1;

		public static final int SwipeLayout_show_mode = 3;

		public static final int SwipeLayout_verticalSwipeOffset = 2;

		public static final int[] XEditText = { 2130772480, 2130772481, 2130772482, 2130772483, 2130772484,
				2130772485, 2130772486, 2130772487, 2130772488, 2130772489, 2130772490, 2130772491, 2130772492,
				2130772493 };

		public static final int XEditText_drawableLeft = 11;

		public static final int XEditText_drawablePadding = 13;

		// 编辑框背景
		public static final int XEditText_editBackground = 12;

		public static final int XEditText_editable = 7;

		public static final int XEditText_hint = 6;

		public static final int XEditText_imeOptions = 8;

		public static final int XEditText_inputType = 9;

		public static final int XEditText_lines = 4;

		public static final int XEditText_maxLength = 2;

		public static final int XEditText_maxLines = 3;

		public static final int XEditText_singleLine = 5;

		public static final int XEditText_textColor = 0;

		public static final int XEditText_textSize = 1;

		public static final int XEditText_xButton = 10;

	}
}
