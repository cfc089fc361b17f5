package com.evlevel.fanspiedemo.app;

public final class R {
    public static final class styleable {

        public static final int[] AbsListView = {0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c};

        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_choiceMode = 9;
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_fastScrollAlwaysVisible = 10;
        public static final int AbsListView_fastScrollEnabled = 7;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int AbsListView_transcriptMode = 5;

        public static final int[] AnimDownloadProgressButton = {0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
                0x7f010011};

        public static final int AnimDownloadProgressButton_progressbtn_backgroud_color = 1;
        public static final int AnimDownloadProgressButton_progressbtn_backgroud_second_color = 2;
        public static final int AnimDownloadProgressButton_progressbtn_radius = 0;
        public static final int AnimDownloadProgressButton_progressbtn_text_color = 3;
        public static final int AnimDownloadProgressButton_progressbtn_text_covercolor = 4;

        public static final int[] BQMMMessageView = {0x7f010012};

        public static final int BQMMMessageView_isleftview = 0;

        public static final int[] CustomTheme = {0x7f010013};

        public static final int CustomTheme_gifMoviewViewStyle = 0;

        public static final int[] GenericDraweeView = {0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
                0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
                0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
                0x7f010029, 0x7f01002a, 0x7f01002b};

        public static final int GenericDraweeView_actualImageScaleType = 11;
        public static final int GenericDraweeView_backgroundImage = 12;
        public static final int GenericDraweeView_fadeDuration = 0;
        public static final int GenericDraweeView_failureImage = 6;
        public static final int GenericDraweeView_failureImageScaleType = 7;
        public static final int GenericDraweeView_overlayImage = 13;
        public static final int GenericDraweeView_placeholderImage = 2;
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeView_progressBarImage = 8;
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        public static final int GenericDraweeView_retryImage = 4;
        public static final int GenericDraweeView_retryImageScaleType = 5;
        public static final int GenericDraweeView_roundAsCircle = 15;
        public static final int GenericDraweeView_roundBottomLeft = 20;
        public static final int GenericDraweeView_roundBottomRight = 19;
        public static final int GenericDraweeView_roundTopLeft = 17;
        public static final int GenericDraweeView_roundTopRight = 18;
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        public static final int GenericDraweeView_roundingBorderColor = 23;
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        public static final int GenericDraweeView_viewAspectRatio = 1;

        public static final int[] GifMoviewView = {0x7f01002c, 0x7f01002d};

        public static final int GifMoviewView_gif = 0;
        public static final int GifMoviewView_paused = 1;

        public static final int[] ImageViewEx = {0x7f01002e, 0x7f01002f, 0x7f010030};

        public static final int ImageViewEx_adjustViewBounds = 0;
        public static final int ImageViewEx_emptyDrawable = 1;
        public static final int ImageViewEx_fillDirection = 2;

        public static final int[] ListView = {0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035};

        public static final int ListView_dividerHeight = 0;
        public static final int ListView_footerDividersEnabled = 2;
        public static final int ListView_headerDividersEnabled = 1;
        public static final int ListView_overScrollFooter = 4;
        public static final int ListView_overScrollHeader = 3;

        public static final int[] PinterestLikeAdapterView = {0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039};

        public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
        public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
        public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
        public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;

        public static final int[] PowerImageView = {0x7f01003a};

        public static final int PowerImageView_auto_play = 0;

        public static final int[] ProgressTextView = {0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f};

        public static final int ProgressTextView_progress = 4;
        public static final int ProgressTextView_reachBarColor = 0;
        public static final int ProgressTextView_reachTextColor = 1;
        public static final int ProgressTextView_unReachBarColor = 2;
        public static final int ProgressTextView_unReachTextColor = 3;

        public static final int[] PullToRefresh = {0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044,
                0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c,
                0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052};

        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

        public static final int[] RoundedImageView = {0x7f010053, 0x7f010054, 0x7f010055};

        public static final int RoundedImageView_border_inside_color = 1;
        public static final int RoundedImageView_border_outside_color = 2;
        public static final int RoundedImageView_border_thickness = 0;

        public static final int[] SlidingMenu = {0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a,
                0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062,
                0x7f010063};

        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;

        public static final int[] SubsamplingScaleImageView = {0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067,
                0x7f010068, 0x7f010069};

        public static final int SubsamplingScaleImageView_assetName = 1;
        public static final int SubsamplingScaleImageView_panEnabled = 2;
        public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
        public static final int SubsamplingScaleImageView_src = 0;
        public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;
        public static final int SubsamplingScaleImageView_zoomEnabled = 3;

        public static final int[] View = {0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e, 0x7f01006f,
                0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077,
                0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f,
                0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087,
                0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f,
                0x7f010090, 0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097,
                0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f,
                0x7f0100a0, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7,
                0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac};

        public static final int View_accessibilityFocusable = 66;
        public static final int View_alpha = 50;
        public static final int View_clickable = 36;
        public static final int View_contentDescription = 47;
        public static final int View_drawingCacheQuality = 40;
        public static final int View_duplicateParentState = 42;
        public static final int View_fadeScrollbars = 18;
        public static final int View_fadingEdge = 28;
        public static final int View_fadingEdgeLength = 30;
        public static final int View_filterTouchesWhenObscured = 39;
        public static final int View_fitsSystemWindows = 14;
        public static final int View_focusable = 11;
        public static final int View_focusableInTouchMode = 12;
        public static final int View_hapticFeedbackEnabled = 46;
        public static final int View_id = 0;
        public static final int View_importantForAccessibility = 65;
        public static final int View_isScrollContainer = 17;
        public static final int View_keepScreenOn = 41;
        public static final int View_layerType = 61;
        public static final int View_layoutDirection = 62;
        public static final int View_longClickable = 37;
        public static final int View_minHeight = 43;
        public static final int View_minWidth = 44;
        public static final int View_nextFocusDown = 34;
        public static final int View_nextFocusForward = 35;
        public static final int View_nextFocusLeft = 31;
        public static final int View_nextFocusRight = 32;
        public static final int View_nextFocusUp = 33;
        public static final int View_onClick = 48;
        public static final int View_overScrollMode = 49;
        public static final int View_padding = 4;
        public static final int View_paddingBottom = 8;
        public static final int View_paddingEnd = 10;
        public static final int View_paddingLeft = 5;
        public static final int View_paddingRight = 7;
        public static final int View_paddingStart = 9;
        public static final int View_paddingTop = 6;
        public static final int View_requiresFadingEdge = 29;
        public static final int View_rotation = 55;
        public static final int View_rotationX = 56;
        public static final int View_rotationY = 57;
        public static final int View_saveEnabled = 38;
        public static final int View_scaleX = 58;
        public static final int View_scaleY = 59;
        public static final int View_scrollX = 2;
        public static final int View_scrollY = 3;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
        public static final int View_scrollbarDefaultDelayBeforeFade = 20;
        public static final int View_scrollbarFadeDuration = 19;
        public static final int View_scrollbarSize = 21;
        public static final int View_scrollbarStyle = 16;
        public static final int View_scrollbarThumbHorizontal = 22;
        public static final int View_scrollbarThumbVertical = 23;
        public static final int View_scrollbarTrackHorizontal = 24;
        public static final int View_scrollbarTrackVertical = 25;
        public static final int View_scrollbars = 15;
        public static final int View_soundEffectsEnabled = 45;
        public static final int View_tag = 1;
        public static final int View_textAlignment = 64;
        public static final int View_textDirection = 63;
        public static final int View_transformPivotX = 53;
        public static final int View_transformPivotY = 54;
        public static final int View_translationX = 51;
        public static final int View_translationY = 52;
        public static final int View_verticalScrollbarPosition = 60;
        public static final int View_visibility = 13;

        public static final int[] ViewGroup = {0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1,
                0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6};

        public static final int ViewGroup_addStatesFromChildren = 7;
        public static final int ViewGroup_alwaysDrawnWithCache = 6;
        public static final int ViewGroup_animateLayoutChanges = 0;
        public static final int ViewGroup_animationCache = 4;
        public static final int ViewGroup_clipChildren = 1;
        public static final int ViewGroup_clipToPadding = 2;
        public static final int ViewGroup_descendantFocusability = 8;
        public static final int ViewGroup_layoutAnimation = 3;
        public static final int ViewGroup_persistentDrawingCache = 5;
        public static final int ViewGroup_splitMotionEvents = 9;

    }

    public static final class style {
        public static final int ActionBarTextStyle = 0x7f090000;

        public static final int AnimFade2 = 0x7f090001;

        public static final int AnimationZoomInOutActivity = 0x7f090002;

        public static final int AppBaseTheme = 0x7f090003;

        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f090004;

        public static final int DialogTheme = 0x7f090005;

        public static final int Dialog_Fullscreen = 0x7f090006;

        public static final int ExpMall_trans = 0x7f090007;

        public static final int InteractComicDialogTheme = 0x7f090008;

        public static final int InteractionDialog = 0x7f090009;

        public static final int MenuTextStyle = 0x7f09000a;

        public static final int NoTitleBarTranslucentTheme = 0x7f09000b;

        public static final int NoTitleBarTranslucentThemeAnim = 0x7f09000c;

        public static final int Theme_UMDefault = 0x7f09000d;

        public static final int Theme_UMDialog = 0x7f09000e;

        public static final int TranslucentTheme = 0x7f09000f;

        public static final int Widget_GifMoviewView = 0x7f090010;

        public static final int alphaAnimation = 0x7f090011;

        public static final int bg_translucent_no_title = 0x7f090012;

        public static final int bqmm_horizontal_slide = 0x7f090013;
        public static final int creation_and_preview_font_size = 0x7f090014;
        public static final int creation_and_preview_title_font_size = 0x7f090015;
        public static final int creation_edit_pop_tool_panel_font_size = 0x7f090016;
        public static final int creation_ico_label_font_size = 0x7f090017;
        public static final int followDialogAnimation = 0x7f090018;
        public static final int god_comment_style = 0x7f090019;
        public static final int home_card_style = 0x7f09001a;
        public static final int home_font_shadow = 0x7f09001b;
        public static final int home_list_background_color = 0x7f09001c;
        public static final int home_navigator_item_image = 0x7f09001d;
        public static final int home_navigator_item_text = 0x7f09001e;
        public static final int home_tab = 0x7f09001f;
        public static final int item_font_size = 0x7f090020;
        public static final int lsq_actionsheetButton = 0x7f090021;
        public static final int lsq_badgeView = 0x7f090022;
        public static final int lsq_dotView = 0x7f090023;
        public static final int lsq_edit_entryOptionButton = 0x7f090024;
        public static final int lsq_lineText = 0x7f090025;
        public static final int lsq_lineTextShadow = 0x7f090026;
        public static final int lsq_listSplitView = 0x7f090027;
        public static final int lsq_listView = 0x7f090028;
        public static final int lsq_sdkBaseTheme = 0x7f090029;
        public static final int lsq_sdkTheme = 0x7f09002a;
        public static final int lsq_split = 0x7f09002b;
        public static final int lsq_textShadow = 0x7f09002c;
        public static final int mask_operation_tips = 0x7f09002d;
        public static final int normal_comment_style = 0x7f09002e;
        public static final int popupAnimation = 0x7f09002f;
        public static final int publish_page_trans = 0x7f090030;
        public static final int register_and_person_font_size = 0x7f090031;
        public static final int title_font_size = 0x7f090032;
        public static final int topicSignAnimation = 0x7f090033;
        public static final int umeng_socialize_action_bar_item_im = 0x7f090034;
        public static final int umeng_socialize_action_bar_item_tv = 0x7f090035;
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f090036;
        public static final int umeng_socialize_dialog_anim_fade = 0x7f090037;
        public static final int umeng_socialize_dialog_animations = 0x7f090038;
        public static final int umeng_socialize_divider = 0x7f090039;
        public static final int umeng_socialize_edit_padding = 0x7f09003a;
        public static final int umeng_socialize_list_item = 0x7f09003b;
        public static final int umeng_socialize_popup_dialog = 0x7f09003c;
        public static final int umeng_socialize_popup_dialog_anim = 0x7f09003d;
        public static final int umeng_socialize_shareboard_animation = 0x7f09003e;
    }

    public static final class string {
        public static final int action_comment = 0x7f080000;

        public static final int action_comments = 0x7f080001;

        public static final int action_commit = 0x7f080002;

        public static final int action_done = 0x7f080003;

        public static final int action_finish = 0x7f080004;

        public static final int action_next = 0x7f080005;

        public static final int action_recommend = 0x7f080006;

        public static final int action_save = 0x7f080007;

        public static final int action_settings = 0x7f080008;

        public static final int action_sign_in = 0x7f080009;

        public static final int action_sign_up = 0x7f08000a;

        public static final int add_friend_tip = 0x7f08000b;

        public static final int add_manager_black_tip = 0x7f08000c;

        public static final int all_comments = 0x7f08000d;

        public static final int all_topic = 0x7f08000e;

        public static final int app_cancel = 0x7f08000f;

        public static final int app_name = 0x7f080010;

        public static final int app_ok = 0x7f080011;

        public static final int article_source_txt = 0x7f080012;

        public static final int bind_phone = 0x7f080013;

        public static final int bqmm_cancle = 0x7f080014;

        public static final int bqmm_downloaded = 0x7f080015;

        public static final int bqmm_failed_get_package_text = 0x7f080016;

        public static final int bqmm_keyboard_network_error_text = 0x7f080017;

        public static final int bqmm_noneComment = 0x7f080018;

        public static final int bqmm_refresh_button_text = 0x7f080019;

        public static final int bqmm_reload_button_text = 0x7f08001a;

        public static final int bqmm_send = 0x7f08001b;

        public static final int bqmm_shop_network_error_text = 0x7f08001c;

        public static final int bqmm_titleName = 0x7f08001d;

        public static final int bqmm_writeComment = 0x7f08001e;

        public static final int cancel_friend_tip = 0x7f08001f;

        public static final int cannot_get_article_list = 0x7f080020;

        public static final int cannot_get_more = 0x7f080021;

        public static final int cannot_get_topic_list = 0x7f080022;

        public static final int change_info_failed = 0x7f080023;

        public static final int change_info_finish = 0x7f080024;

        public static final int code = 0x7f080025;

        public static final int code_length_error = 0x7f080026;

        public static final int com_facebook_loading = 0x7f080027;

        public static final int com_sina_weibo_sdk_login = 0x7f080028;

        public static final int com_sina_weibo_sdk_login_with_weibo_account = 0x7f080029;

        public static final int com_sina_weibo_sdk_logout = 0x7f08002a;

        public static final int comment_failed = 0x7f08002b;

        public static final int comment_successed = 0x7f08002c;

        public static final int comment_tips = 0x7f08002d;

        public static final int create_role_failed = 0x7f08002e;

        public static final int create_role_finish = 0x7f08002f;

        public static final int creation_edit_hint_str = 0x7f080030;

        public static final int delete_edited_input = 0x7f080031;

        public static final int delete_memory = 0x7f080032;

        public static final int delete_template = 0x7f080033;

        public static final int edit_nick_name_dialog = 0x7f080034;

        public static final int edit_nick_name_tips = 0x7f080035;

        public static final int extended_scroll_view_already_first = 0x7f080036;

        public static final int extended_scroll_view_already_last = 0x7f080037;

        public static final int extended_scroll_view_footer_hint = 0x7f080038;

        public static final int extended_scroll_view_header_hint = 0x7f080039;

        public static final int extended_scroll_view_hint_to_release = 0x7f08003a;

        public static final int fanspie_introduction = 0x7f08003b;

        public static final int fanspie_introduction2 = 0x7f08003c;

        public static final int fanspie_topic_vote_url = 0x7f08003d;

        public static final int fav_failed = 0x7f08003e;

        public static final int first_to_create_role = 0x7f08003f;

        public static final int first_to_login = 0x7f080040;

        public static final int force_upgrade_affirmative = 0x7f080041;

        public static final int force_upgrade_msg = 0x7f080042;

        public static final int force_upgrade_negative = 0x7f080043;

        public static final int forget_password = 0x7f080044;

        public static final int hello_world = 0x7f080045;

        public static final int hint_choose_topic = 0x7f080046;

        public static final int home_column_name = 0x7f080047;

        public static final int home_creation_name = 0x7f080048;

        public static final int home_nc_name = 0x7f080049;

        public static final int home_person_name = 0x7f08004a;

        public static final int image_save = 0x7f08004b;

        public static final int image_share = 0x7f08004c;

        public static final int input_code = 0x7f08004d;

        public static final int input_login_password = 0x7f08004e;

        public static final int input_login_user = 0x7f08004f;

        public static final int input_new_password = 0x7f080050;

        public static final int input_number = 0x7f080051;

        public static final int input_password = 0x7f080052;

        public static final int job_str_0 = 0x7f080053;

        public static final int job_str_1 = 0x7f080054;

        public static final int job_str_2 = 0x7f080055;

        public static final int job_str_3 = 0x7f080056;

        public static final int job_str_4 = 0x7f080057;

        public static final int job_str_5 = 0x7f080058;

        public static final int las_date_format = 0x7f080059;

        public static final int las_week_Fri = 0x7f08005a;

        public static final int las_week_Mon = 0x7f08005b;

        public static final int las_week_Sat = 0x7f08005c;

        public static final int las_week_Sun = 0x7f08005d;

        public static final int las_week_Thu = 0x7f08005e;

        public static final int las_week_Tue = 0x7f08005f;

        public static final int las_week_Wed = 0x7f080060;

        public static final int like_frequent = 0x7f080061;

        public static final int log_in_failed = 0x7f080062;

        public static final int log_in_finish = 0x7f080063;

        public static final int log_out = 0x7f080064;

        public static final int lsq_album_broken_msg = 0x7f080065;

        public static final int lsq_album_empty = 0x7f080066;

        public static final int lsq_album_empty_selection_msg = 0x7f080067;

        public static final int lsq_album_max_selection_msg = 0x7f080068;

    }

}
