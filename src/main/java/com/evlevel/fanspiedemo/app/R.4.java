package com.evlevel.fanspiedemo.app;

public final class R {

    public static final class id {

        public static final int add_expression_img = 0x7f070067;

        public static final int add_expressions_layout = 0x7f070074;

        public static final int add_expressions_space_layout = 0x7f070075;

        public static final int add_filter_btn = 0x7f070064;

        public static final int add_filter_img = 0x7f070065;

        public static final int add_frame_btn = 0x7f07006a;

        public static final int add_frame_img = 0x7f07006b;

        public static final int add_keyword_title = 0x7f07084b;

        public static final int add_keywords_layout = 0x7f07084c;

        public static final int add_other_btn = 0x7f07006c;

        public static final int add_other_img = 0x7f07006d;

        public static final int add_text_btn = 0x7f070068;

        public static final int add_text_img = 0x7f070069;

        public static final int address_img = 0x7f0708f6;

        public static final int address_pull_to_refresh_list = 0x7f0700bd;

        public static final int address_txt = 0x7f0708f7;

        public static final int afterDescendants = 0x7f07003f;

        public static final int again_code_btn = 0x7f0702c1;

        public static final int album_actionbar = 0x7f0703bf;

        public static final int album_back = 0x7f0703c0;

        public static final int album_center = 0x7f07004c;

        public static final int album_content = 0x7f0703bc;

        public static final int album_image = 0x7f070043;

        public static final int album_image_bottom = 0x7f07004a;

        public static final int album_image_front = 0x7f070048;

        public static final int album_interact_comic_frame = 0x7f070049;

        public static final int album_item_layout = 0x7f0703c3;

        public static final int album_photo_index = 0x7f0703c1;

        public static final int album_photo_show_parent_frame = 0x7f070042;

        public static final int album_photo_tip_img = 0x7f070926;

        public static final int album_retweet = 0x7f0703c2;

        public static final int album_rotate = 0x7f07004b;

        public static final int album_scrollView = 0x7f0703bd;

        public static final int album_show_back_btn = 0x7f070045;

        public static final int album_show_content = 0x7f0703be;

        public static final int all = 0x7f07003c;

        public static final int all_topic_back_btn = 0x7f0700c1;

        public static final int all_topic_loading_rl = 0x7f0700c3;

        public static final int all_topic_pull_to_refresh_list = 0x7f0700c2;

        public static final int always = 0x7f070028;

        public static final int alwaysScroll = 0x7f070009;

        public static final int anim_image_comment_like = 0x7f070674;

        public static final int anim_image_dislike = 0x7f07094c;

        public static final int anim_image_like = 0x7f070949;

        public static final int animation = 0x7f07003d;

        public static final int anyRtl = 0x7f070032;

        public static final int apply_manager_icon = 0x7f070256;

        public static final int apply_manager_ll = 0x7f070255;

        public static final int apply_topic_manager_btn = 0x7f070935;

        public static final int apply_topic_manager_ll = 0x7f070934;

        public static final int article_add_comment = 0x7f070907;

        public static final int article_comment_ll = 0x7f0703a1;

        public static final int article_comment_type_txt = 0x7f0703a2;

        public static final int article_emotion_layout = 0x7f0704ff;

        public static final int article_follow_ll = 0x7f0703a4;

        public static final int article_follow_txt = 0x7f0703a5;

        public static final int article_more_dialog_bg_ll = 0x7f07039f;

        public static final int article_more_dialog_ll = 0x7f0703a0;

        public static final int article_report_tt_ll = 0x7f0703a7;

        public static final int article_report_user_ll = 0x7f0703a8;

        public static final int article_report_user_txt = 0x7f0703a9;

        public static final int article_share_ll = 0x7f0703a3;

        public static final int article_show_add_comment = 0x7f0700d7;

        public static final int article_show_author = 0x7f0700cc;

        public static final int article_show_author_ico_linear = 0x7f0700cd;

        public static final int article_show_author_linear = 0x7f0700ca;

        public static final int article_show_author_rank_linear = 0x7f0700cb;

        public static final int article_show_comment_Linear = 0x7f0700d6;

        public static final int article_show_comment_count = 0x7f0700d0;

        public static final int article_show_comment_count_label = 0x7f07036e;

        public static final int article_show_content = 0x7f070370;

        public static final int article_show_content_webView = 0x7f0700d4;

        public static final int article_show_date = 0x7f0700c9;

        public static final int article_show_fav_count = 0x7f070925;

        public static final int article_show_fav_count_right = 0x7f070922;

        public static final int article_show_like_count = 0x7f0700d2;

        public static final int article_show_like_count_label = 0x7f07036f;

        public static final int article_show_like_count_right = 0x7f070920;

        public static final int article_show_portrait = 0x7f07036b;

        public static final int article_show_read_count = 0x7f07036c;

        public static final int article_show_read_count_label = 0x7f07036d;

        public static final int article_show_tag_Layout = 0x7f0700d5;

        public static final int article_show_title = 0x7f0700c7;

        public static final int article_show_view = 0x7f0700c5;

        public static final int article_source = 0x7f070944;

        public static final int article_source_ll = 0x7f070943;

        public static final int article_source_txt = 0x7f070945;

        public static final int article_tt_exp_ll = 0x7f0703a6;

        public static final int at_friends_back_btn = 0x7f070439;

        public static final int at_friends_checkbox = 0x7f070850;

        public static final int at_friends_confirm = 0x7f07043b;

        public static final int at_friends_content_item = 0x7f07084f;

        public static final int at_friends_nickname = 0x7f070852;

        public static final int at_friends_no_network_bg = 0x7f07043d;

        public static final int at_friends_no_network_img = 0x7f07043e;

        public static final int at_friends_portrait = 0x7f070851;

        public static final int at_friends_ptr = 0x7f07043f;

        public static final int at_friends_searchView = 0x7f07043c;

        public static final int at_friends_split_line = 0x7f07084e;

        public static final int at_friends_title = 0x7f07043a;

        public static final int at_friends_title_layout = 0x7f07084d;

        public static final int attention_cancel_btn = 0x7f070479;

        public static final int attention_confirm_btn = 0x7f07047a;

        public static final int attention_content_label = 0x7f070478;

        public static final int attention_qq_btn = 0x7f070336;

        public static final int attention_wx_btn = 0x7f07033a;

        public static final int author_gender_ico_linear = 0x7f070358;

        public static final int author_ico_linear = 0x7f070055;

        public static final int author_rank_linear = 0x7f070053;

        public static final int auto = 0x7f070025;

        public static final int back_btn = 0x7f070137;

        public static final int back_img = 0x7f070454;

        public static final int back_mall = 0x7f070455;

        public static final int back_to_square = 0x7f070859;

        public static final int back_to_square_label = 0x7f07085a;

        public static final int banner_container = 0x7f07047b;

        public static final int banner_title_layout = 0x7f07047d;

        public static final int banner_viewpager = 0x7f07047c;

        public static final int beforeDescendants = 0x7f070040;

        public static final int bind_number_img = 0x7f0708f3;

        public static final int bind_number_txt = 0x7f0708f4;

        public static final int bind_phone_back_btn = 0x7f0700db;

        public static final int bitmap_edit_background_layout = 0x7f07006e;

        public static final int black = 0x7f0704ed;

        public static final int black_pull_to_refresh_list = 0x7f0700de;

        public static final int black_user_img = 0x7f0708f1;

        public static final int blocksDescendants = 0x7f070041;

        public static final int blue = 0x7f0704ea;

        public static final int blur_image = 0x7f07006f;

        public static final int both = 0x7f070012;

        public static final int bottom_btn_bar = 0x7f0706e9;

        public static final int bottom_round = 0x7f0707c6;

        public static final int bqmm_message_gif = 0x7f070493;

        public static final int bqmm_message_img = 0x7f070492;

        public static final int bqmm_message_tv = 0x7f070491;

        public static final int brown = 0x7f0704e7;

        public static final int btnEnableAppPush = 0x7f070341;

        public static final int btnEnableCommentUpdatePush = 0x7f07034a;

        public static final int btnEnableFansUpdatePush = 0x7f07034d;

        public static final int btnEnableLikeUpdatePush = 0x7f070347;

        public static final int btnEnableSeriesUpdatePush = 0x7f070344;

        public static final int btn_bar_delete_btn = 0x7f0706ed;

        public static final int btn_bar_delete_flg = 0x7f0706ee;

        public static final int btn_bar_select_btn = 0x7f0706ea;

        public static final int btn_bar_select_flg = 0x7f0706eb;

        public static final int btn_bar_select_label = 0x7f0706ec;

        public static final int btn_download_ico = 0x7f070388;

        public static final int btn_download_name = 0x7f070389;

        public static final int btn_label = 0x7f0708c3;

        public static final int button6 = 0x7f0704fa;

        public static final int camera_album_btn = 0x7f0703d8;

        public static final int camera_anim_layout_bottom = 0x7f0703d0;

        public static final int camera_anim_layout_top = 0x7f0703d3;

        public static final int camera_anim_parent_layout = 0x7f0703cf;

        public static final int camera_back_btn = 0x7f0703c9;

        public static final int camera_bottom_bar = 0x7f0703d6;

        public static final int camera_flash_btn = 0x7f0703cb;

        public static final int camera_flash_label = 0x7f0703cc;

        public static final int camera_focus_rect = 0x7f0703ce;

        public static final int camera_front_layout = 0x7f0703cd;

        public static final int camera_interact_comic_frame = 0x7f070073;

        public static final int camera_layout = 0x7f070631;

        public static final int camera_screen_view = 0x7f0703c7;

        public static final int camera_switch_btn = 0x7f0703ca;

        public static final int camera_take_btn = 0x7f0703d7;

        public static final int camera_tip_img = 0x7f070188;

        public static final int camera_top_bar = 0x7f0703c8;

        public static final int cancel = 0x7f07083c;

        public static final int cancel_btn = 0x7f0700d9;

        public static final int catalog_item_flag = 0x7f0704ab;

        public static final int catalog_item_layout = 0x7f0704aa;

        public static final int catalog_item_title = 0x7f0704ac;

        public static final int center = 0x7f070034;

        public static final int chapter_left_frame = 0x7f070494;

        public static final int chapter_left_text = 0x7f070495;

        public static final int chapter_left_title_text = 0x7f070496;

        public static final int chapter_middle_frame = 0x7f070497;

        public static final int chapter_middle_text = 0x7f070498;

        public static final int chapter_middle_title_text = 0x7f070499;

        public static final int chapter_right_frame = 0x7f07049a;

        public static final int chapter_right_text = 0x7f07049b;

        public static final int chapter_right_title_text = 0x7f07049c;

        public static final int check_update_img = 0x7f0708e5;

        public static final int checkmark = 0x7f070837;

        public static final int choose_existed = 0x7f07049e;

        public static final int choose_imgs_grid_view = 0x7f0703c6;

        public static final int choose_new = 0x7f07049f;

        public static final int choose_portrait_layout = 0x7f0702c7;

        public static final int choose_serial_sub_layout = 0x7f07049d;

        public static final int choose_serial_sub_list_view = 0x7f0700e3;

        public static final int choose_tag_layout = 0x7f0704a1;

        public static final int choose_topic_back_btn = 0x7f070440;

        public static final int choose_topic_checked_img = 0x7f070855;

        public static final int choose_topic_info_item = 0x7f070853;

        public static final int choose_topic_no_network_bg = 0x7f070442;

        public static final int choose_topic_no_network_img = 0x7f070443;

        public static final int choose_topic_ptr = 0x7f070444;

        public static final int choose_topic_text = 0x7f070854;

        public static final int choose_topic_user_title = 0x7f070441;

        public static final int close_back_img = 0x7f0701b8;

        public static final int close_explain_img = 0x7f0704cc;

        public static final int code_description = 0x7f0702c3;

        public static final int code_description_ll = 0x7f0702c2;

        public static final int collection_banner = 0x7f0704cd;

        public static final int collection_catalog_linear = 0x7f07010e;

        public static final int collection_catalog_list = 0x7f07010f;

        public static final int collection_feature_layout = 0x7f0706ab;

        public static final int collection_item_content_layout = 0x7f0706aa;

        public static final int collection_item_excerpt = 0x7f0706b4;

        public static final int collection_item_feature = 0x7f0706ac;

        public static final int collection_item_layout = 0x7f0706a8;

        public static final int collection_item_like_img = 0x7f0706b2;

        public static final int collection_item_like_text = 0x7f0706b1;

        public static final int collection_item_read_img = 0x7f0706b0;

        public static final int collection_item_read_text = 0x7f0706af;

        public static final int collection_item_rec_flag = 0x7f0706b6;

        public static final int collection_item_title = 0x7f0706ae;

        public static final int collection_line = 0x7f0706b7;

        public static final int collection_pull_to_refresh_list = 0x7f0706a7;

        public static final int collection_show_actionbar = 0x7f070101;

        public static final int collection_show_back_btn = 0x7f070102;

        public static final int collection_show_begin_to_read = 0x7f0700ea;

        public static final int collection_show_begin_to_read_img = 0x7f0700eb;

        public static final int collection_show_btn_bar = 0x7f0700f1;

        public static final int collection_show_catalog_btn = 0x7f07010a;

        public static final int collection_show_catalog_img = 0x7f07010c;

        public static final int collection_show_catalog_layout = 0x7f07010d;

        public static final int collection_show_content_excerpt = 0x7f0700ee;

        public static final int collection_show_content_excerpt_spread = 0x7f0700ef;

        public static final int collection_show_content_like_text = 0x7f0700fa;

        public static final int collection_show_content_linear = 0x7f0700fe;

        public static final int collection_show_content_read = 0x7f0700ed;

        public static final int collection_show_content_title = 0x7f0700ec;

        public static final int collection_show_cover = 0x7f0700e9;

        public static final int collection_show_create_btn = 0x7f0700f2;

        public static final int collection_show_create_btn_ico = 0x7f0700f3;

        public static final int collection_show_create_btn_text = 0x7f0700f4;

        public static final int collection_show_fav_btn = 0x7f0700fb;

        public static final int collection_show_fav_btn_ico = 0x7f0700fc;

        public static final int collection_show_fav_btn_text = 0x7f0700fd;

        public static final int collection_show_has_loaded_label = 0x7f070110;

        public static final int collection_show_last_sub_layout = 0x7f0700ff;

        public static final int collection_show_like_btn = 0x7f0700f8;

        public static final int collection_show_like_btn_ico = 0x7f0700f9;

        public static final int collection_show_progress = 0x7f070100;

        public static final int collection_show_scroll_view = 0x7f0700e8;

        public static final int collection_show_share_btn = 0x7f0700f5;

        public static final int collection_show_share_btn_ico = 0x7f0700f6;

        public static final int collection_show_share_btn_label = 0x7f0700f7;

        public static final int collection_show_top_create_btn = 0x7f070103;

        public static final int collection_show_top_create_btn_ico = 0x7f070105;

        public static final int collection_show_top_fav_btn = 0x7f070108;

        public static final int collection_show_top_fav_btn_ico = 0x7f07010b;

        public static final int collection_show_top_like_btn = 0x7f070106;

        public static final int collection_show_top_like_btn_ico = 0x7f070109;

        public static final int collection_show_top_share_btn = 0x7f070104;

        public static final int collection_show_top_share_btn_ico = 0x7f070107;

        public static final int collection_sub_detail_author = 0x7f0704b0;

        public static final int collection_sub_detail_btn_follow = 0x7f0704b4;

        public static final int collection_sub_detail_btn_follow_font = 0x7f0704b6;

        public static final int collection_sub_detail_btn_follow_img = 0x7f0704b5;

        public static final int collection_sub_detail_content = 0x7f0704b7;

        public static final int collection_sub_detail_date = 0x7f0704b3;

        public static final int collection_sub_detail_emotion = 0x7f0704b8;

        public static final int collection_sub_detail_gender = 0x7f0704b1;

        public static final int collection_sub_detail_layout = 0x7f0704ad;

        public static final int collection_sub_detail_portrait = 0x7f0704af;

        public static final int collection_sub_detail_read_count = 0x7f0704b2;

        public static final int collection_sub_detail_title = 0x7f0704ae;

        public static final int color_rl = 0x7f0704e5;

        public static final int color_size_rl = 0x7f0704e4;

        public static final int column_update_flag = 0x7f070a18;

        public static final int commentUpdatePushLabel = 0x7f070348;

        public static final int comment_author = 0x7f070928;

        public static final int comment_checkbox = 0x7f07048c;

        public static final int comment_checkbox_area = 0x7f07048b;

        public static final int comment_content = 0x7f0700c4;

        public static final int comment_date = 0x7f070929;

        public static final int comment_editview = 0x7f07048a;

        public static final int comment_item_content = 0x7f070056;

        public static final int comment_item_linear = 0x7f07004e;

        public static final int comment_item_name = 0x7f070054;

        public static final int comment_item_name_linear = 0x7f070052;

        public static final int comment_item_portrait = 0x7f070050;

        public static final int comment_item_time = 0x7f070051;

        public static final int comment_keyboard = 0x7f07048d;

        public static final int comment_like_txt = 0x7f070675;

        public static final int comment_parent_layout = 0x7f07078a;

        public static final int comment_portrait = 0x7f070927;

        public static final int comment_rootview = 0x7f070489;

        public static final int comment_sendbutton = 0x7f070490;

        public static final int comment_title_txt = 0x7f0704b9;

        public static final int common_h5_actionbar_back_btn = 0x7f0701e8;

        public static final int common_h5_actionbar_back_btn_black = 0x7f0701e9;

        public static final int common_h5_actionbar_share_btn = 0x7f0701eb;

        public static final int common_h5_actionbar_title = 0x7f0701ea;

        public static final int common_h5_loading_layout = 0x7f0701ee;

        public static final int common_h5_no_network_tips = 0x7f0701ef;

        public static final int common_h5_share_img = 0x7f0701ec;

        public static final int common_h5_webView = 0x7f0701ed;

        public static final int common_loading_layout = 0x7f0704ba;

        public static final int common_no_content_layout = 0x7f0704bb;

        public static final int common_no_network_layout = 0x7f0704bc;

        public static final int confirm_btn = 0x7f07004d;

        public static final int container = 0x7f07034e;

        public static final int content_layout = 0x7f07078b;

        public static final int content_linear = 0x7f070111;

        public static final int content_scroll = 0x7f070112;

        public static final int content_title = 0x7f070115;

        public static final int content_view = 0x7f070116;

        public static final int continue_create = 0x7f070857;

        public static final int continue_create_label = 0x7f070858;

        public static final int cover = 0x7f070831;

        public static final int cre_attention_confirm_btn = 0x7f070477;

        public static final int cre_attention_viewPager = 0x7f070475;

        public static final int cre_attention_viewPager_index_linear = 0x7f070476;

        public static final int create_btn = 0x7f070127;

        public static final int create_ll = 0x7f0704d2;

        public static final int creation_edit_tool_back = 0x7f0704ca;

        public static final int creation_explain_dialog_ll = 0x7f0704cb;

        public static final int creation_image_item = 0x7f07011f;

        public static final int creation_image_item_frame = 0x7f07011e;

        public static final int creation_preview_image_item = 0x7f070124;

        public static final int creation_preview_image_item_frame = 0x7f070123;

        public static final int creation_prompt_img = 0x7f0704d4;

        public static final int creation_text_item = 0x7f070136;

        public static final int creation_text_item_frame = 0x7f070135;

        public static final int creation_thumb_item_add_btn = 0x7f070667;

        public static final int creation_thumb_item_delete_btn = 0x7f07066a;

        public static final int creation_thumb_item_img = 0x7f070668;

        public static final int creation_thumb_item_mask = 0x7f070669;

        public static final int creation_tool_bar = 0x7f070117;

        public static final int creation_topic_dialog_lay = 0x7f0704d1;

        public static final int creation_type_close_btn = 0x7f0704d0;

        public static final int creation_type_diy_btn = 0x7f0704cf;

        public static final int creation_type_nine_btn = 0x7f0704ce;

        public static final int crop_back_image = 0x7f070189;

        public static final int crop_cancel_btn = 0x7f07018e;

        public static final int crop_confirm_btn = 0x7f070190;

        public static final int crop_image_bottom_view = 0x7f07018c;

        public static final int crop_image_btn_view = 0x7f07018d;

        public static final int crop_image_middle_view = 0x7f07018b;

        public static final int crop_image_top_view = 0x7f07018a;

        public static final int crop_rotate_btn = 0x7f07018f;

        public static final int defaultPosition = 0x7f07002b;

        public static final int default_txt = 0x7f070210;

        public static final int delete_item = 0x7f0704c4;

        public static final int delete_item_img = 0x7f0704c5;

        public static final int demo_group_filter_bar = 0x7f07063b;

        public static final int description_ll = 0x7f07024f;

        public static final int dialog_back_btn = 0x7f070798;

        public static final int dialog_category_view = 0x7f0708bf;

        public static final int dialog_title = 0x7f070856;

        public static final int dir_list_view = 0x7f0703c5;

        public static final int disabled = 0x7f07000a;

        public static final int dislike_this_btn = 0x7f070760;

        public static final int diy_tip_img = 0x7f070187;

        public static final int download_expressions_back_btn = 0x7f07005a;

        public static final int download_expressions_no_data_img = 0x7f07005e;

        public static final int download_expressions_no_data_layout = 0x7f07005d;

        public static final int dynamatic_text = 0x7f0704de;

        public static final int editTitle = 0x7f0704f9;

        public static final int edit_bitmap_back_btn = 0x7f070062;

        public static final int edit_bitmap_btn_layout = 0x7f070063;

        public static final int edit_bitmap_mall_layout = 0x7f0704fd;

        public static final int edit_bitmap_mall_zhiyin_layout = 0x7f0704fc;

        public static final int edit_bitmap_mask = 0x7f070636;

        public static final int edit_bitmap_parent_layout = 0x7f070061;

        public static final int edit_color = 0x7f070a2f;

        public static final int edit_flag_img = 0x7f070120;

        public static final int edit_img_h_scrollview = 0x7f070632;

        public static final int edit_img_lay = 0x7f070633;

        public static final int edit_nick_name = 0x7f0702cc;

        public static final int edit_nick_name_commit_btn = 0x7f070138;

        public static final int edit_nick_name_commit_btn_label = 0x7f070139;

        public static final int edit_nick_name_text_view = 0x7f07013c;

        public static final int edit_nick_name_tip_text_view = 0x7f07013f;

        public static final int edit_nick_name_tip_view = 0x7f07013e;

        public static final int edit_person_info = 0x7f0708dd;

        public static final int edit_photo_tips = 0x7f070634;

        public static final int edit_size = 0x7f070a30;

        public static final int edit_square_super_frame = 0x7f070070;

        public static final int edit_text_img = 0x7f0704bf;

        public static final int editbitmap_loading_layout = 0x7f070635;

        public static final int editor_text = 0x7f070134;

        public static final int em_exp_all_frame = 0x7f07009f;

        public static final int em_exp_frame = 0x7f070562;

        public static final int em_exp_img = 0x7f070563;

        public static final int em_mall_exp_a = 0x7f07056f;

        public static final int em_mall_exp_arrow = 0x7f070574;

        public static final int em_mall_exp_arrow_btn = 0x7f070573;

        public static final int em_mall_exp_b = 0x7f070570;

        public static final int em_mall_exp_c = 0x7f070571;

        public static final int em_mall_exp_condition = 0x7f07056d;

        public static final int em_mall_exp_d = 0x7f070572;

        public static final int em_mall_exp_four_img_layout = 0x7f07056e;

        public static final int em_mall_exp_ico = 0x7f07056b;

        public static final int em_mall_exp_layout = 0x7f07056a;

        public static final int em_mall_exp_name = 0x7f07056c;

        public static final int em_mall_top_line = 0x7f070569;

        public static final int em_mine_back_btn = 0x7f0700ac;

        public static final int em_mine_bottom_img = 0x7f0700ab;

        public static final int em_mine_bottom_lay = 0x7f0700aa;

        public static final int em_mine_common_exp_content = 0x7f07057b;

        public static final int em_mine_common_exp_scrollview = 0x7f07057a;

        public static final int em_mine_common_grid_view = 0x7f07057c;

        public static final int em_mine_common_no_content_bg = 0x7f07057d;

        public static final int em_mine_common_no_content_img = 0x7f07057e;

        public static final int em_mine_common_no_network_tips = 0x7f07057f;

        public static final int em_mine_exp_a = 0x7f07055a;

        public static final int em_mine_exp_b = 0x7f07055c;

        public static final int em_mine_exp_bottom_lay = 0x7f070561;

        public static final int em_mine_exp_c = 0x7f07055e;

        public static final int em_mine_exp_d = 0x7f070560;

        public static final int em_mine_exp_frame_a = 0x7f070559;

        public static final int em_mine_exp_frame_b = 0x7f07055b;

        public static final int em_mine_exp_frame_c = 0x7f07055d;

        public static final int em_mine_exp_frame_d = 0x7f07055f;

        public static final int em_mine_exp_layout = 0x7f070554;

        public static final int em_mine_exp_title_layout = 0x7f070555;

        public static final int em_mine_left_img = 0x7f0700a4;

        public static final int em_mine_left_lay = 0x7f0700a5;

        public static final int em_mine_left_line = 0x7f070556;

        public static final int em_mine_loading_layout = 0x7f0700ad;

        public static final int em_mine_name = 0x7f070557;

        public static final int em_mine_name_left_layout = 0x7f0700a0;

        public static final int em_mine_name_parent_layout = 0x7f0700a3;

        public static final int em_mine_name_scrollview = 0x7f0700a2;

        public static final int em_mine_right_line = 0x7f070558;

        public static final int em_mine_type_exp_mall_btn = 0x7f0700a7;

        public static final int em_mine_type_horizontalScrollView = 0x7f0700a8;
    }
}
