/*
 * Declares 783 named int constants whose values run without gaps from 2131230720 to 2131231502,
 * rising by one per field in declaration order. There is no logic, state or method here. Fields
 * are declared in plain character-code order of their names, so uppercase-led names come before
 * lowercase ones, and an underscore sorts after uppercase letters but before lowercase ones. Every
 * field is static final with a literal initializer, which makes each a compile-time constant: code
 * that reads one gets the number copied in when it is compiled, and no initialization step or call
 * order is involved.
 */
package app.player;

/**
 * Being final, the class cannot be subclassed, so every name resolves to the one value declared
 * here, and callers reach the fields statically, as ResourceIds.ALT, without an instance. Because
 * the values are pairwise distinct, any number of these fields can serve together as case labels
 * in one switch statement, which the compiler would reject if two of them were equal.
 */
public final class ResourceIds {

    /**
     * ALT holds the smallest value, and each later field equals ALT plus its zero-based position.
     * For instance, SHIFT is fifth after ALT and equals 2131230720 + 5 = 2131230725. Inserting or
     * removing a name anywhere breaks that count for all later fields. Classes compiled earlier
     * keep the old number they inlined, so every class that uses these fields must be recompiled
     * after any renumbering.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    /**
     * FILL and the lowercase fill further down are two separate fields, since Java names are
     * case-sensitive. Their values differ by 212: FILL is 2131230722 and fill is 2131230934. Code
     * that picks the wrong case compiles and silently uses the other number.
     */
    public static final int FILL = 2131230722;
    public static final int FUNCTION = 2131230723;
    public static final int META = 2131230724;
    public static final int SHIFT = 2131230725;
    /**
     * STROKE and SYM follow SHIFT because names are compared character by character by code, and
     * their second letters H, T and Y set the order.
     */
    public static final int STROKE = 2131230726;
    public static final int SYM = 2131230727;
    /**
     * SettingTitle sorts after the all-uppercase SYM because its second character, lowercase e
     * (code 101), is above uppercase Y (code 89). It is the last of the nine uppercase-led names,
     * at ALT + 8.
     */
    public static final int SettingTitle = 2131230728;
    /**
     * First lowercase-led name. Its value is ALT + 9 because exactly nine uppercase-led names come
     * before it.
     */
    public static final int accessibility_action_clickable_span = 2131230729;
    /**
     * The 32 numbered custom-action fields take the block 2131230730 through 2131230761. Their
     * suffixes are compared as text, not as numbers, so the values do not follow the suffixes
     * numerically.
     */
    public static final int accessibility_custom_action_0 = 2131230730;
    public static final int accessibility_custom_action_1 = 2131230731;
    /**
     * Suffix 10 comes directly after suffix 1, because 1 is a prefix of 10 and a shorter prefix
     * sorts first. So suffix 10 is 2131230732, while suffix 2 is ten places later.
     */
    public static final int accessibility_custom_action_10 = 2131230732;
    public static final int accessibility_custom_action_11 = 2131230733;
    public static final int accessibility_custom_action_12 = 2131230734;
    public static final int accessibility_custom_action_13 = 2131230735;
    public static final int accessibility_custom_action_14 = 2131230736;
    public static final int accessibility_custom_action_15 = 2131230737;
    public static final int accessibility_custom_action_16 = 2131230738;
    public static final int accessibility_custom_action_17 = 2131230739;
    public static final int accessibility_custom_action_18 = 2131230740;
    public static final int accessibility_custom_action_19 = 2131230741;
    /**
     * Suffix 2 lands at 2131230742, twelve above suffix 0, because suffixes 1 and 10 through 19
     * are ordered before it. Reading a suffix as an index into this block therefore gives the
     * wrong value.
     */
    public static final int accessibility_custom_action_2 = 2131230742;
    public static final int accessibility_custom_action_20 = 2131230743;
    public static final int accessibility_custom_action_21 = 2131230744;
    public static final int accessibility_custom_action_22 = 2131230745;
    public static final int accessibility_custom_action_23 = 2131230746;
    public static final int accessibility_custom_action_24 = 2131230747;
    public static final int accessibility_custom_action_25 = 2131230748;
    public static final int accessibility_custom_action_26 = 2131230749;
    public static final int accessibility_custom_action_27 = 2131230750;
    public static final int accessibility_custom_action_28 = 2131230751;
    public static final int accessibility_custom_action_29 = 2131230752;
    /**
     * Suffix 3 sits at 2131230753, after suffix 2 and suffixes 20 through 29.
     */
    public static final int accessibility_custom_action_3 = 2131230753;
    public static final int accessibility_custom_action_30 = 2131230754;
    /**
     * Suffix 31 ends the 3-prefixed group at 2131230755. Suffixes 4 through 9 then take the six
     * consecutive values 2131230756 to 2131230761.
     */
    public static final int accessibility_custom_action_31 = 2131230755;
    public static final int accessibility_custom_action_4 = 2131230756;
    public static final int accessibility_custom_action_5 = 2131230757;
    public static final int accessibility_custom_action_6 = 2131230758;
    public static final int accessibility_custom_action_7 = 2131230759;
    public static final int accessibility_custom_action_8 = 2131230760;
    /**
     * Suffix 9 closes the block at 2131230730 + 31 = 2131230761.
     */
    public static final int accessibility_custom_action_9 = 2131230761;
    /**
     * The action names follow the accessibility names because, at the third character, c (99)
     * sorts below t (116).
     */
    public static final int action_bar = 2131230762;
    public static final int action_bar_activity_content = 2131230763;
    public static final int action_bar_container = 2131230764;
    public static final int action_bar_root = 2131230765;
    public static final int action_bar_spinner = 2131230766;
    public static final int action_bar_subtitle = 2131230767;
    public static final int action_bar_title = 2131230768;
    public static final int action_container = 2131230769;
    public static final int action_context_bar = 2131230770;
    public static final int action_divider = 2131230771;
    public static final int action_image = 2131230772;
    public static final int action_menu_divider = 2131230773;
    public static final int action_menu_presenter = 2131230774;
    public static final int action_mode_bar = 2131230775;
    public static final int action_mode_bar_stub = 2131230776;
    public static final int action_mode_close_button = 2131230777;
    public static final int action_settings = 2131230778;
    public static final int action_text = 2131230779;
    /**
     * actions comes after every action_ name because underscore (95) sorts below lowercase s (115)
     * at the seventh character.
     */
    public static final int actions = 2131230780;
    public static final int activity_chooser_view_content = 2131230781;
    public static final int add = 2131230782;
    public static final int alertTitle = 2131230783;
    /**
     * all comes before always because it is a proper prefix of it, so the two hold adjacent values
     * 2131230784 and 2131230785.
     */
    public static final int all = 2131230784;
    public static final int always = 2131230785;
    public static final int appIcon = 2131230786;
    public static final int appdownloader_action = 2131230787;
    public static final int appdownloader_desc = 2131230788;
    public static final int appdownloader_download_progress = 2131230789;
    public static final int appdownloader_download_size = 2131230790;
    public static final int appdownloader_download_status = 2131230791;
    public static final int appdownloader_download_success = 2131230792;
    public static final int appdownloader_download_success_size = 2131230793;
    public static final int appdownloader_download_success_status = 2131230794;
    public static final int appdownloader_download_text = 2131230795;
    public static final int appdownloader_icon = 2131230796;
    public static final int appdownloader_root = 2131230797;
    public static final int async = 2131230798;
    public static final int auto = 2131230799;
    /**
     * The b_ names follow auto and precede back because underscore (95) sorts below lowercase a
     * (97) at the second character.
     */
    public static final int b_dialogCloseBtn = 2131230800;
    public static final int b_dialogNegative = 2131230801;
    public static final int b_dialogPositive = 2131230802;
    public static final int b_dialogTimeBg = 2131230803;
    /**
     * b_install_bugu precedes b_install_bugu2 as its proper prefix, giving them adjacent values
     * 2131230804 and 2131230805.
     */
    public static final int b_install_bugu = 2131230804;
    public static final int b_install_bugu2 = 2131230805;
    public static final int b_onekey_install = 2131230806;
    public static final int b_startVpn = 2131230807;
    public static final int b_stopVpn = 2131230808;
    public static final int b_text_state = 2131230809;
    public static final int b_wakeup_app = 2131230810;
    public static final int back = 2131230811;
    public static final int bar_bottom = 2131230812;
    public static final int barrier = 2131230813;
    public static final int baseline = 2131230814;
    public static final int beginning = 2131230815;
    public static final int blocking = 2131230816;
    public static final int bottom = 2131230817;
    /**
     * button precedes buttonPanel as its prefix, and they hold adjacent values 2131230818 and
     * 2131230819.
     */
    public static final int button = 2131230818;
    public static final int buttonPanel = 2131230819;
    public static final int call_return = 2131230820;
    public static final int call_return_linear = 2131230821;
    public static final int cancel = 2131230822;
    public static final int cancel_linear = 2131230823;
    public static final int center = 2131230824;
    public static final int center_horizontal = 2131230825;
    public static final int center_vertical = 2131230826;
    public static final int chains = 2131230827;
    public static final int chart_content_lin = 2131230828;
    public static final int chart_from_container = 2131230829;
    public static final int chart_to_container = 2131230830;
    public static final int chat_content_iv = 2131230831;
    public static final int chat_content_iv_download = 2131230832;
    public static final int chat_content_pb_progress = 2131230833;
    public static final int chat_content_tv = 2131230834;
    public static final int chat_content_tv_name = 2131230835;
    public static final int chat_content_tv_size = 2131230836;
    public static final int chat_content_tv_status = 2131230837;
    public static final int chat_edittext_layout = 2131230838;
    public static final int chat_emoji_checked = 2131230839;
    public static final int chat_emoji_normal = 2131230840;
    public static final int chat_emoji_vPager = 2131230841;
    public static final int chat_face_container = 2131230842;
    public static final int chat_from_layout_img = 2131230843;
    public static final int chat_input = 2131230844;
    public static final int chat_investigate_ll = 2131230845;
    public static final int chat_iv_image_face = 2131230846;
    public static final int chat_iv_image_more = 2131230847;
    public static final int chat_iv_robot_useful = 2131230848;
    public static final int chat_iv_robot_useless = 2131230849;
    public static final int chat_list = 2131230850;
    public static final int chat_ll_robot_useful = 2131230851;
    public static final int chat_ll_robot_useless = 2131230852;
    public static final int chat_more = 2131230853;
    public static final int chat_more_container = 2131230854;
    public static final int chat_more_vPager = 2131230855;
    public static final int chat_press_to_speak = 2131230856;
    public static final int chat_queue_ll = 2131230857;
    public static final int chat_queue_tv = 2131230858;
    public static final int chat_rl_robot = 2131230859;
    public static final int chat_rl_robot_result = 2131230860;
    public static final int chat_send = 2131230861;
    public static final int chat_set_mode_keyboard = 2131230862;
    public static final int chat_set_mode_voice = 2131230863;
    public static final int chat_title = 2131230864;
    public static final int chat_to_layout_img = 2131230865;
    public static final int chat_to_text_layout = 2131230866;
    public static final int chat_tv_back = 2131230867;
    public static final int chat_tv_convert = 2131230868;
    public static final int chat_tv_robot_result = 2131230869;
    public static final int chat_tv_robot_useful = 2131230870;
    public static final int chat_tv_robot_useless = 2131230871;
    public static final int chat_webview = 2131230872;
    /**
     * chatfrom_tv_name follows all chat_ names because underscore (95) is below f (102) at the
     * fifth character. The chatting_ and chatto_ names follow it, split at the sixth character
     * where i (105) sorts before o (111).
     */
    public static final int chatfrom_tv_name = 2131230873;
    public static final int chatting_avatar_iv = 2131230874;
    public static final int chatting_content_itv = 2131230875;
    public static final int chatting_state_iv = 2131230876;
    public static final int chatting_time_tv = 2131230877;
    public static final int chatting_unread_flag = 2131230878;
    public static final int chatting_voice_anim = 2131230879;
    public static final int chatting_voice_play_anim_tv = 2131230880;
    public static final int chatting_voice_second_tv = 2131230881;
    public static final int chatting_withdraw_tv = 2131230882;
    public static final int chatto_content_layout = 2131230883;
    public static final int checkbox = 2131230884;
    public static final int chronometer = 2131230885;
    public static final int clip_horizontal = 2131230886;
    public static final int clip_vertical = 2131230887;
    public static final int collapseActionView = 2131230888;
    public static final int column = 2131230889;
    public static final int column_line = 2131230890;
    public static final int column_reverse = 2131230891;
    /**
     * constraintLayout precedes constraintLayout3 as its prefix, so their values are 2131230892
     * and 2131230893.
     */
    public static final int constraintLayout = 2131230892;
    public static final int constraintLayout3 = 2131230893;
    public static final int container = 2131230894;
    public static final int content = 2131230895;
    public static final int contentPanel = 2131230896;
    public static final int coordinator = 2131230897;
    public static final int country = 2131230898;
    public static final int custom = 2131230899;
    public static final int customPanel = 2131230900;
    public static final int custom_loading_icon = 2131230901;
    public static final int decor_content_parent = 2131230902;
    public static final int default_activity_button = 2131230903;
    public static final int design_bottom_sheet = 2131230904;
    public static final int design_menu_item_action_area = 2131230905;
    public static final int design_menu_item_action_area_stub = 2131230906;
    public static final int design_menu_item_text = 2131230907;
    public static final int design_navigation_view = 2131230908;
    public static final int di01 = 2131230909;
    public static final int di02 = 2131230910;
    public static final int dialog_button = 2131230911;
    public static final int dialog_recorder_iv_rd = 2131230912;
    public static final int dialog_recorder_iv_voice = 2131230913;
    public static final int dialog_recorder_tv = 2131230914;
    public static final int dialog_recorder_tv_time = 2131230915;
    public static final int dimensions = 2131230916;
    public static final int direct = 2131230917;
    public static final int direct_seeding = 2131230918;
    public static final int direct_seeding_linear = 2131230919;
    public static final int disableHome = 2131230920;
    public static final int dropdown = 2131230921;
    public static final int edit_query = 2131230922;
    public static final int elv_test = 2131230923;
    public static final int end = 2131230924;
    public static final int enterAlways = 2131230925;
    public static final int enterAlwaysCollapsed = 2131230926;
    public static final int erp_field_data_et_value = 2131230927;
    public static final int erp_field_data_tv_name = 2131230928;
    public static final int et_search = 2131230929;
    public static final int exitUntilCollapsed = 2131230930;
    public static final int expand_activities_button = 2131230931;
    public static final int expanded_menu = 2131230932;
    public static final int file_icon = 2131230933;
    /**
     * fill, fill_horizontal and fill_vertical are consecutive, 2131230934 to 2131230936. filled
     * follows at 2131230937 because underscore (95) sorts below e (101) at the fifth character.
     */
    public static final int fill = 2131230934;
    public static final int fill_horizontal = 2131230935;
    public static final int fill_vertical = 2131230936;
    public static final int filled = 2131230937;
    public static final int first_image = 2131230938;
    public static final int first_layout = 2131230939;
    public static final int fixed = 2131230940;
    public static final int flag = 2131230941;
    public static final int flex_end = 2131230942;
    public static final int flex_start = 2131230943;
    public static final int forever = 2131230944;
    public static final int fragment_buju = 2131230945;
    public static final int ghost_view = 2131230946;
    public static final int glide_custom_view_target_tag = 2131230947;
    public static final int gone = 2131230948;
    public static final int group_divider = 2131230949;
    public static final int groups = 2131230950;
    public static final int home = 2131230951;
    public static final int homeAsUp = 2131230952;
    /**
     * The i_ names come before icon because underscore (95) sorts below c (99) at the second
     * character. The nineteen i_ fields span 2131230953 to 2131230971.
     */
    public static final int i_appIcon = 2131230953;
    public static final int i_hand = 2131230954;
    public static final int i_logo_AccountManager = 2131230955;
    public static final int i_logo_GooglePlayGames = 2131230956;
    public static final int i_logo_GooglePlayService = 2131230957;
    public static final int i_logo_GooglePlayStore = 2131230958;
    public static final int i_logo_GoogleServerFrame = 2131230959;
    public static final int i_phoneModel = 2131230960;
    public static final int i_speedAppLog = 2131230961;
    public static final int i_speedBg = 2131230962;
    public static final int i_speedBtn = 2131230963;
    public static final int i_speedCircle = 2131230964;
    public static final int i_speedCircleSucc = 2131230965;
    public static final int i_speedLight = 2131230966;
    public static final int i_status_GoogleAccountManager = 2131230967;
    public static final int i_status_GooglePlayGames = 2131230968;
    public static final int i_status_GooglePlayService = 2131230969;
    public static final int i_status_GooglePlayStore = 2131230970;
    public static final int i_status_GoogleServerFrame = 2131230971;
    /**
     * icon is 2131230972, one past the last i_ field.
     */
    public static final int icon = 2131230972;
    public static final int icon_group = 2131230973;
    public static final int id_btn_submit = 2131230974;
    public static final int id_dialog_loading_msg = 2131230975;
    public static final int id_et_content = 2131230976;
    public static final int ifRoom = 2131230977;
    /**
     * image, imageView, imageView2 and image_btn_save run consecutively from 2131230978 to
     * 2131230981. Uppercase V (86) sorts below underscore (95), which puts the camel-case names
     * ahead of the underscore ones.
     */
    public static final int image = 2131230978;
    public static final int imageView = 2131230979;
    public static final int imageView2 = 2131230980;
    public static final int image_btn_save = 2131230981;
    public static final int image_red = 2131230982;
    public static final int imgCycle = 2131230983;
    public static final int info = 2131230984;
    public static final int installtips_layout = 2131230985;
    public static final int investigate_btn_ll = 2131230986;
    public static final int investigate_cancel_btn = 2131230987;
    public static final int investigate_et = 2131230988;
    public static final int investigate_item_tv_name = 2131230989;
    public static final int investigate_list = 2131230990;
    public static final int investigate_list_tv_name = 2131230991;
    public static final int investigate_rg = 2131230992;
    public static final int investigate_save_btn = 2131230993;
    public static final int investigate_second_tg = 2131230994;
    public static final int investigate_tag_ll = 2131230995;
    public static final int investigate_title = 2131230996;
    /**
     * invisible precedes inviteLeavemsgTip because s (115) is below t (116) at the fifth
     * character.
     */
    public static final int invisible = 2131230997;
    public static final int inviteLeavemsgTip = 2131230998;
    public static final int issue_editText_desc = 2131230999;
    public static final int issue_iamgeView_load = 2131231000;
    public static final int issue_select_box_1 = 2131231001;
    public static final int issue_select_box_2 = 2131231002;
    public static final int issue_select_box_3 = 2131231003;
    public static final int issue_select_txt_1 = 2131231004;
    public static final int issue_select_txt_2 = 2131231005;
    public static final int issue_select_txt_3 = 2131231006;
    public static final int italic = 2131231007;
    public static final int item_iv_face = 2131231008;
    public static final int item_iv_more_img = 2131231009;
    public static final int item_iv_more_linear = 2131231010;
    public static final int item_iv_more_text = 2131231011;
    public static final int item_linear_face = 2131231012;
    public static final int item_touch_helper_previous_elevation = 2131231013;
    public static final int iv_back = 2131231014;
    public static final int iv_bottom_close = 2131231015;
    public static final int iv_child_img = 2131231016;
    public static final int iv_cpmmon_problem_child = 2131231017;
    public static final int iv_logistics_tx_img = 2131231018;
    public static final int iv_order_img = 2131231019;
    public static final int iv_shop_group_img = 2131231020;
    public static final int kf_chat_card_content = 2131231021;
    public static final int kf_chat_card_icon = 2131231022;
    public static final int kf_chat_card_name = 2131231023;
    public static final int kf_chat_card_re = 2131231024;
    public static final int kf_chat_card_send = 2131231025;
    public static final int kf_chat_card_title = 2131231026;
    public static final int kf_chat_rich_content = 2131231027;
    public static final int kf_chat_rich_iv = 2131231028;
    public static final int kf_chat_rich_lin = 2131231029;
    public static final int kf_chat_rich_name = 2131231030;
    public static final int kf_chat_rich_title = 2131231031;
    public static final int kf_chat_rich_tv_lin = 2131231032;
    /**
     * lLayout_content precedes l_google because uppercase L (76) sorts below underscore (95) at
     * the second character.
     */
    public static final int lLayout_content = 2131231033;
    public static final int l_google = 2131231034;
    public static final int l_item1 = 2131231035;
    public static final int l_item2 = 2131231036;
    public static final int l_item3 = 2131231037;
    public static final int l_item4 = 2131231038;
    public static final int l_item5 = 2131231039;
    public static final int l_speedBtn = 2131231040;
    public static final int l_speedInfo = 2131231041;
    public static final int l_speed_tips = 2131231042;
    public static final int l_tabbar = 2131231043;
    public static final int l_top = 2131231044;
    public static final int labeled = 2131231045;
    public static final int largeLabel = 2131231046;
    public static final int layout = 2131231047;
    public static final int layout1 = 2131231048;
    public static final int layout_Text = 2131231049;
    public static final int left = 2131231050;
    public static final int line1 = 2131231051;
    public static final int line3 = 2131231052;
    public static final int listMode = 2131231053;
    public static final int list_item = 2131231054;
    public static final int ll_end = 2131231055;
    public static final int ll_flow = 2131231056;
    public static final int ll_hintView = 2131231057;
    public static final int ll_order_content = 2131231058;
    public static final int ll_order_main = 2131231059;
    public static final int ll_other_title = 2131231060;
    public static final int ll_received_new_order_info = 2131231061;
    public static final int login_sms_close_btn = 2131231062;
    /**
     * The six numbered sms code inputs take 2131231063 to 2131231068. Their suffixes are single
     * digits, so text order and numeric order agree here, unlike in the custom-action block. The
     * _box name follows them because digits (48 to 57) sort below b (98).
     */
    public static final int login_sms_code_input_1 = 2131231063;
    public static final int login_sms_code_input_2 = 2131231064;
    public static final int login_sms_code_input_3 = 2131231065;
    public static final int login_sms_code_input_4 = 2131231066;
    public static final int login_sms_code_input_5 = 2131231067;
    public static final int login_sms_code_input_6 = 2131231068;
    public static final int login_sms_code_input_box = 2131231069;
    public static final int login_sms_code_time_count_tv = 2131231070;
    public static final int login_sms_phone_edt = 2131231071;
    public static final int login_sms_phone_tv = 2131231072;
    public static final int masked = 2131231073;
    public static final int matrixImageView = 2131231074;
    public static final int message = 2131231075;
    public static final int message_content = 2131231076;
    public static final int middle = 2131231077;
    public static final int mini = 2131231078;
    public static final int more = 2131231079;
    public static final int mtrl_child_content_container = 2131231080;
    public static final int mtrl_internal_children_alpha_tag = 2131231081;
    public static final int multiply = 2131231082;
    public static final int navigation_header_container = 2131231083;
    public static final int negativeButton = 2131231084;
    public static final int never = 2131231085;
    public static final int none = 2131231086;
    public static final int normal = 2131231087;
    public static final int notification_background = 2131231088;
    public static final int notification_main_column = 2131231089;
    public static final int notification_main_column_container = 2131231090;
    public static final int nowrap = 2131231091;
    public static final int offline_ll_custom = 2131231092;
    public static final int offline_ll_custom_field = 2131231093;
    public static final int ordinary_call = 2131231094;
    public static final int ordinary_call_linear = 2131231095;
    public static final int other_name = 2131231096;
    public static final int outline = 2131231097;
    /**
     * p_download precedes its longer variants as their prefix. The five p_download_ names are
     * followed by the five p_loading_ names, since d (100) sorts below l (108).
     */
    public static final int p_download = 2131231098;
    public static final int p_download_GoogleAccountManager = 2131231099;
    public static final int p_download_GooglePlayGames = 2131231100;
    public static final int p_download_GooglePlayService = 2131231101;
    public static final int p_download_GooglePlayStore = 2131231102;
    public static final int p_download_GoogleServerFrame = 2131231103;
    public static final int p_loading_GoogleAccountManager = 2131231104;
    public static final int p_loading_GooglePlayGames = 2131231105;
    public static final int p_loading_GooglePlayService = 2131231106;
    public static final int p_loading_GooglePlayStore = 2131231107;
    public static final int p_loading_GoogleServerFrame = 2131231108;
    public static final int packed = 2131231109;
    public static final int parallax = 2131231110;
    /**
     * parent, at 2131231111, is the exact midpoint of the whole run, with 391 fields before it and
     * 391 after.
     */
    public static final int parent = 2131231111;
    public static final int parentPanel = 2131231112;
    public static final int parent_matrix = 2131231113;
    public static final int pb_loading = 2131231114;
    public static final int percent = 2131231115;
    public static final int pin = 2131231116;
    public static final int point = 2131231117;
    public static final int positiveButton = 2131231118;
    public static final int progress_circular = 2131231119;
    public static final int progress_horizontal = 2131231120;
    public static final int radio = 2131231121;
    public static final int recycler_view = 2131231122;
    public static final int right = 2131231123;
    public static final int right_icon = 2131231124;
    public static final int right_side = 2131231125;
    public static final int rlCenter = 2131231126;
    public static final int rlTimeline = 2131231127;
    public static final int rl_OneQuestion = 2131231128;
    public static final int rl_bottom = 2131231129;
    public static final int rl_child_main = 2131231130;
    public static final int rl_detailRefresh = 2131231131;
    public static final int rl_item = 2131231132;
    public static final int rl_logistics = 2131231133;
    public static final int rl_progress_top = 2131231134;
    public static final int rl_refresh = 2131231135;
    public static final int rl_shop_main = 2131231136;
    public static final int root_layout = 2131231137;
    public static final int row = 2131231138;
    public static final int row_reverse = 2131231139;
    public static final int rp_speedup = 2131231140;
    public static final int rv_logistics_rx = 2131231141;
    public static final int rv_switch = 2131231142;
    public static final int rv_tagName = 2131231143;
    public static final int rv_tag_label = 2131231144;
    /**
     * s_selectArea precedes save_image_matrix because underscore (95) is below a (97) at the
     * second character.
     */
    public static final int s_selectArea = 2131231145;
    public static final int save_image_matrix = 2131231146;
    public static final int save_non_transition_alpha = 2131231147;
    public static final int save_scale_type = 2131231148;
    public static final int screen = 2131231149;
    public static final int scroll = 2131231150;
    public static final int scrollIndicatorDown = 2131231151;
    public static final int scrollIndicatorUp = 2131231152;
    public static final int scrollView = 2131231153;
    public static final int scrollable = 2131231154;
    public static final int search_badge = 2131231155;
    public static final int search_bar = 2131231156;
    public static final int search_button = 2131231157;
    public static final int search_close_btn = 2131231158;
    public static final int search_edit_frame = 2131231159;
    public static final int search_go_btn = 2131231160;
    public static final int search_mag_icon = 2131231161;
    public static final int search_plate = 2131231162;
    public static final int search_src_text = 2131231163;
    public static final int search_voice_btn = 2131231164;
    public static final int second_image = 2131231165;
    public static final int second_layout = 2131231166;
    public static final int select_dialog_listview = 2131231167;
    public static final int selected = 2131231168;
    /**
     * setting precedes the eleven setting_ names as their prefix, which places it at 2131231169
     * and them at 2131231170 through 2131231180.
     */
    public static final int setting = 2131231169;
    public static final int setting_change_nick_iv = 2131231170;
    public static final int setting_list_verson_tv = 2131231171;
    public static final int setting_new_i_title = 2131231172;
    public static final int setting_nick_box = 2131231173;
    public static final int setting_vip_box = 2131231174;
    public static final int setting_vip_button = 2131231175;
    public static final int setting_vip_button_txt = 2131231176;
    public static final int setting_vip_guest_tip = 2131231177;
    public static final int setting_vip_icon = 2131231178;
    public static final int setting_vip_nick = 2131231179;
    public static final int setting_vip_nick_icon = 2131231180;
    public static final int shortcut = 2131231181;
    public static final int showCustom = 2131231182;
    public static final int showHome = 2131231183;
    public static final int showTitle = 2131231184;
    public static final int singleButton = 2131231185;
    public static final int singleButtonLayout = 2131231186;
    public static final int smallLabel = 2131231187;
    public static final int snackbar_action = 2131231188;
    public static final int snackbar_text = 2131231189;
    public static final int snap = 2131231190;
    public static final int snapMargins = 2131231191;
    public static final int space_around = 2131231192;
    public static final int space_between = 2131231193;
    public static final int spacer = 2131231194;
    public static final int speed_tv_FAQ = 2131231195;
    public static final int split_action_bar = 2131231196;
    public static final int spread = 2131231197;
    public static final int spread_inside = 2131231198;
    /**
     * src_atop, src_in and src_over are ordered by their fifth characters a, i and o, giving
     * values 2131231199 to 2131231201.
     */
    public static final int src_atop = 2131231199;
    public static final int src_in = 2131231200;
    public static final int src_over = 2131231201;
    public static final int srl_refresh = 2131231202;
    public static final int stFaceBgImageView = 2131231203;
    public static final int stFaceImageView = 2131231204;
    public static final int stFaceLayout = 2131231205;
    public static final int stSettingListLayout = 2131231206;
    public static final int stTopImageView = 2131231207;
    public static final int stUserNickTextView = 2131231208;
    public static final int standard = 2131231209;
    public static final int start = 2131231210;
    public static final int stretch = 2131231211;
    public static final int submenuarrow = 2131231212;
    public static final int submit_area = 2131231213;
    public static final int suggest_nick = 2131231214;
    public static final int tabMode = 2131231215;
    /**
     * Nine tag_ fields follow, spanning 2131231216 to 2131231224, ordered by the character after
     * tag_: a, s, t and u.
     */
    public static final int tag_accessibility_actions = 2131231216;
    public static final int tag_accessibility_clickable_spans = 2131231217;
    public static final int tag_accessibility_heading = 2131231218;
    public static final int tag_accessibility_pane_title = 2131231219;
    public static final int tag_screen_reader_focusable = 2131231220;
    public static final int tag_state_description = 2131231221;
    public static final int tag_transition_group = 2131231222;
    public static final int tag_unhandled_key_event_manager = 2131231223;
    public static final int tag_unhandled_key_listeners = 2131231224;
    /**
     * text comes before text2, which comes before the textSpacer names because digit 2 (50) sorts
     * below uppercase S (83). The textinput_ names come after the text_ names because underscore
     * (95) is below i (105).
     */
    public static final int text = 2131231225;
    public static final int text2 = 2131231226;
    public static final int textSpacerNoButtons = 2131231227;
    public static final int textSpacerNoTitle = 2131231228;
    public static final int textStart = 2131231229;
    public static final int textView = 2131231230;
    public static final int text_input_password_toggle = 2131231231;
    public static final int text_installtips = 2131231232;
    public static final int textinput_counter = 2131231233;
    public static final int textinput_error = 2131231234;
    public static final int textinput_helper_text = 2131231235;
    /**
     * Within third_app_dl_, the Negative and Positive names precede the lowercase apk names
     * because uppercase letters sort below lowercase ones.
     */
    public static final int third_app_dl_Negative = 2131231236;
    public static final int third_app_dl_Positive = 2131231237;
    public static final int third_app_dl_apkicon = 2131231238;
    public static final int third_app_dl_apkname = 2131231239;
    public static final int third_app_dl_apksize = 2131231240;
    public static final int third_app_dl_content = 2131231241;
    public static final int third_image = 2131231242;
    public static final int third_image_red = 2131231243;
    public static final int third_layout = 2131231244;
    public static final int time = 2131231245;
    public static final int title = 2131231246;
    public static final int titleDividerNoCustom = 2131231247;
    public static final int title_template = 2131231248;
    public static final int titlebar_back = 2131231249;
    public static final int titlebar_done = 2131231250;
    public static final int titlebar_menu = 2131231251;
    public static final int titlebar_name = 2131231252;
    public static final int toolbar = 2131231253;
    public static final int top = 2131231254;
    public static final int topLayout = 2131231255;
    public static final int topPanel = 2131231256;
    public static final int touch_outside = 2131231257;
    public static final int transition_current_scene = 2131231258;
    public static final int transition_layout_save = 2131231259;
    public static final int transition_position = 2131231260;
    public static final int transition_scene_layoutid_cache = 2131231261;
    public static final int transition_transform = 2131231262;
    /**
     * The tt_ names form the longest contiguous block here, 141 fields from 2131231263 to
     * 2131231403. Adding a name inside it shifts every value from that point to the end of the
     * class.
     */
    public static final int tt_ad_logo = 2131231263;
    public static final int tt_backup_draw_bg = 2131231264;
    public static final int tt_battery_time_layout = 2131231265;
    public static final int tt_browser_download_btn = 2131231266;
    public static final int tt_browser_download_btn_stub = 2131231267;
    public static final int tt_browser_progress = 2131231268;
    public static final int tt_browser_titlebar_dark_view_stub = 2131231269;
    public static final int tt_browser_titlebar_view_stub = 2131231270;
    public static final int tt_browser_webview = 2131231271;
    public static final int tt_browser_webview_loading = 2131231272;
    public static final int tt_bu_close = 2131231273;
    public static final int tt_bu_desc = 2131231274;
    public static final int tt_bu_download = 2131231275;
    public static final int tt_bu_icon = 2131231276;
    public static final int tt_bu_img = 2131231277;
    public static final int tt_bu_img_1 = 2131231278;
    public static final int tt_bu_img_2 = 2131231279;
    public static final int tt_bu_img_3 = 2131231280;
    public static final int tt_bu_img_container = 2131231281;
    public static final int tt_bu_img_content = 2131231282;
    public static final int tt_bu_name = 2131231283;
    public static final int tt_bu_score = 2131231284;
    public static final int tt_bu_score_bar = 2131231285;
    public static final int tt_bu_title = 2131231286;
    public static final int tt_bu_video_container = 2131231287;
    public static final int tt_bu_video_container_inner = 2131231288;
    public static final int tt_bu_video_icon = 2131231289;
    public static final int tt_bu_video_name1 = 2131231290;
    public static final int tt_bu_video_name2 = 2131231291;
    public static final int tt_bu_video_score = 2131231292;
    public static final int tt_bu_video_score_bar = 2131231293;
    public static final int tt_click_lower_non_content_layout = 2131231294;
    public static final int tt_click_upper_non_content_layout = 2131231295;
    public static final int tt_column_line = 2131231296;
    public static final int tt_comment_backup = 2131231297;
    public static final int tt_comment_vertical = 2131231298;
    public static final int tt_dislike_header_back = 2131231299;
    public static final int tt_dislike_header_tv = 2131231300;
    public static final int tt_dislike_line1 = 2131231301;
    public static final int tt_dislike_title_content = 2131231302;
    public static final int tt_filer_words_lv = 2131231303;
    public static final int tt_filer_words_lv_second = 2131231304;
    public static final int tt_image = 2131231305;
    public static final int tt_insert_ad_img = 2131231306;
    public static final int tt_insert_ad_logo = 2131231307;
    public static final int tt_insert_ad_text = 2131231308;
    public static final int tt_insert_dislike_icon_img = 2131231309;
    public static final int tt_insert_express_ad_fl = 2131231310;
    public static final int tt_install_btn_no = 2131231311;
    public static final int tt_install_btn_yes = 2131231312;
    public static final int tt_install_content = 2131231313;
    public static final int tt_install_title = 2131231314;
    public static final int tt_item_arrow = 2131231315;
    public static final int tt_item_tv = 2131231316;
    public static final int tt_message = 2131231317;
    public static final int tt_native_video_container = 2131231318;
    public static final int tt_native_video_frame = 2131231319;
    public static final int tt_native_video_img_cover = 2131231320;
    public static final int tt_native_video_img_cover_viewStub = 2131231321;
    public static final int tt_native_video_img_id = 2131231322;
    public static final int tt_native_video_layout = 2131231323;
    public static final int tt_native_video_play = 2131231324;
    public static final int tt_native_video_titlebar = 2131231325;
    public static final int tt_negtive = 2131231326;
    public static final int tt_playable_ad_close = 2131231327;
    public static final int tt_playable_ad_close_layout = 2131231328;
    public static final int tt_playable_loading = 2131231329;
    public static final int tt_playable_pb_view = 2131231330;
    public static final int tt_playable_play = 2131231331;
    public static final int tt_playable_progress_tip = 2131231332;
    public static final int tt_positive = 2131231333;
    public static final int tt_rb_score = 2131231334;
    public static final int tt_rb_score_backup = 2131231335;
    public static final int tt_reward_ad_appname = 2131231336;
    public static final int tt_reward_ad_appname_backup = 2131231337;
    public static final int tt_reward_ad_download = 2131231338;
    public static final int tt_reward_ad_download_backup = 2131231339;
    public static final int tt_reward_ad_download_layout = 2131231340;
    public static final int tt_reward_ad_icon = 2131231341;
    public static final int tt_reward_ad_icon_backup = 2131231342;
    public static final int tt_reward_browser_webview = 2131231343;
    public static final int tt_reward_full_endcard_backup = 2131231344;
    public static final int tt_reward_playable_loading = 2131231345;
    public static final int tt_reward_root = 2131231346;
    public static final int tt_rl_download = 2131231347;
    public static final int tt_root_view = 2131231348;
    public static final int tt_splash_ad_gif = 2131231349;
    public static final int tt_splash_express_container = 2131231350;
    public static final int tt_splash_skip_btn = 2131231351;
    public static final int tt_splash_video_ad_mute = 2131231352;
    public static final int tt_splash_video_container = 2131231353;
    public static final int tt_title = 2131231354;
    public static final int tt_titlebar_back = 2131231355;
    public static final int tt_titlebar_close = 2131231356;
    public static final int tt_titlebar_title = 2131231357;
    public static final int tt_top_countdown = 2131231358;
    public static final int tt_top_dislike = 2131231359;
    public static final int tt_top_layout_proxy = 2131231360;
    public static final int tt_top_mute = 2131231361;
    public static final int tt_top_skip = 2131231362;
    public static final int tt_video_ad_bottom_layout = 2131231363;
    public static final int tt_video_ad_button = 2131231364;
    public static final int tt_video_ad_button_draw = 2131231365;
    public static final int tt_video_ad_close = 2131231366;
    public static final int tt_video_ad_close_layout = 2131231367;
    public static final int tt_video_ad_cover = 2131231368;
    public static final int tt_video_ad_cover_center_layout = 2131231369;
    public static final int tt_video_ad_cover_center_layout_draw = 2131231370;
    public static final int tt_video_ad_covers = 2131231371;
    public static final int tt_video_ad_finish_cover_image = 2131231372;
    public static final int tt_video_ad_full_screen = 2131231373;
    public static final int tt_video_ad_logo_image = 2131231374;
    public static final int tt_video_ad_name = 2131231375;
    public static final int tt_video_ad_replay = 2131231376;
    public static final int tt_video_back = 2131231377;
    public static final int tt_video_btn_ad_image_tv = 2131231378;
    public static final int tt_video_close = 2131231379;
    public static final int tt_video_current_time = 2131231380;
    public static final int tt_video_draw_layout_viewStub = 2131231381;
    public static final int tt_video_fullscreen_back = 2131231382;
    public static final int tt_video_loading_cover_image = 2131231383;
    public static final int tt_video_loading_progress = 2131231384;
    public static final int tt_video_loading_retry = 2131231385;
    public static final int tt_video_loading_retry_layout = 2131231386;
    public static final int tt_video_play = 2131231387;
    public static final int tt_video_progress = 2131231388;
    public static final int tt_video_retry = 2131231389;
    public static final int tt_video_retry_des = 2131231390;
    public static final int tt_video_reward_bar = 2131231391;
    public static final int tt_video_reward_container = 2131231392;
    public static final int tt_video_seekbar = 2131231393;
    public static final int tt_video_time_left_time = 2131231394;
    public static final int tt_video_time_play = 2131231395;
    public static final int tt_video_title = 2131231396;
    public static final int tt_video_top_layout = 2131231397;
    public static final int tt_video_top_title = 2131231398;
    public static final int tt_video_traffic_continue_play_btn = 2131231399;
    public static final int tt_video_traffic_continue_play_tv = 2131231400;
    public static final int tt_video_traffic_tip_layout = 2131231401;
    public static final int tt_video_traffic_tip_layout_viewStub = 2131231402;
    public static final int tt_video_traffic_tip_tv = 2131231403;
    /**
     * tv follows the tt_ block because v (118) is above t (116) at the second character. It
     * precedes tvAcceptStation as that name's prefix.
     */
    public static final int tv = 2131231404;
    public static final int tvAcceptStation = 2131231405;
    public static final int tvAcceptTime = 2131231406;
    /**
     * tv_AlertDialogMessage precedes tv_appName because uppercase A (65) sorts below lowercase a
     * (97).
     */
    public static final int tv_AlertDialogMessage = 2131231407;
    public static final int tv_appName = 2131231408;
    public static final int tv_back = 2131231409;
    /**
     * tv_child_ precedes tv_child_num as its prefix, so the trailing underscore name takes the
     * lower value, 2131231410.
     */
    public static final int tv_child_ = 2131231410;
    public static final int tv_child_num = 2131231411;
    public static final int tv_child_price = 2131231412;
    public static final int tv_child_second = 2131231413;
    public static final int tv_child_state = 2131231414;
    public static final int tv_child_title = 2131231415;
    public static final int tv_closeTips = 2131231416;
    public static final int tv_commonQuetion = 2131231417;
    public static final int tv_comprehensiveSpeed = 2131231418;
    public static final int tv_detailQuestion = 2131231419;
    public static final int tv_dialog = 2131231420;
    public static final int tv_dialogTitle = 2131231421;
    public static final int tv_downloadPercentage = 2131231422;
    public static final int tv_express_name = 2131231423;
    public static final int tv_express_num = 2131231424;
    public static final int tv_flowItem = 2131231425;
    public static final int tv_hintView = 2131231426;
    public static final int tv_installTips = 2131231427;
    public static final int tv_line = 2131231428;
    public static final int tv_loading = 2131231429;
    public static final int tv_logistics_progress_name = 2131231430;
    public static final int tv_logistics_progress_num = 2131231431;
    public static final int tv_logistics_tx_ = 2131231432;
    public static final int tv_logistics_tx_num = 2131231433;
    public static final int tv_logistics_tx_price = 2131231434;
    public static final int tv_logistics_tx_second = 2131231435;
    public static final int tv_logistics_tx_state = 2131231436;
    public static final int tv_logistics_tx_title = 2131231437;
    public static final int tv_networkDelay = 2131231438;
    /**
     * tv_noData and tv_no_data are distinct fields with adjacent values 2131231439 and 2131231440.
     * Uppercase D (68) sorts below underscore (95), which places the camel-case name first. Using
     * one in place of the other compiles without complaint.
     */
    public static final int tv_noData = 2131231439;
    public static final int tv_no_data = 2131231440;
    public static final int tv_order_ = 2131231441;
    public static final int tv_order_title = 2131231442;
    public static final int tv_packetLossRate = 2131231443;
    public static final int tv_phoneModel = 2131231444;
    public static final int tv_send_order = 2131231445;
    public static final int tv_shop_group_name = 2131231446;
    public static final int tv_shop_group_state = 2131231447;
    public static final int tv_sizeTips = 2131231448;
    public static final int tv_speed_time = 2131231449;
    public static final int tv_tips = 2131231450;
    public static final int tv_title = 2131231451;
    public static final int twoButtonLayout = 2131231452;
    public static final int txt_cancel = 2131231453;
    public static final int txt_title = 2131231454;
    public static final int uniform = 2131231455;
    public static final int unlabeled = 2131231456;
    /**
     * up precedes uploading_pb as its prefix, so their values are 2131231457 and 2131231458.
     */
    public static final int up = 2131231457;
    public static final int uploading_pb = 2131231458;
    public static final int useLogo = 2131231459;
    /**
     * The v_ names come before verson_tv because underscore (95) sorts below e (101). They span
     * 2131231460 to 2131231481, 22 fields.
     */
    public static final int v_icon = 2131231460;
    public static final int v_state_GoogleAccountManager = 2131231461;
    public static final int v_state_GooglePlayGames = 2131231462;
    public static final int v_state_GooglePlayService = 2131231463;
    public static final int v_state_GooglePlayStore = 2131231464;
    public static final int v_state_GoogleServerFrame = 2131231465;
    public static final int v_text_FAQ = 2131231466;
    public static final int v_text_FAQ2 = 2131231467;
    public static final int v_text_GoogleAccountManager = 2131231468;
    public static final int v_text_GooglePlayGames = 2131231469;
    public static final int v_text_GooglePlayService = 2131231470;
    public static final int v_text_GooglePlayStore = 2131231471;
    public static final int v_text_GoogleServerFrame = 2131231472;
    public static final int v_text_appName = 2131231473;
    public static final int v_text_phoneModel = 2131231474;
    public static final int v_text_sysversion = 2131231475;
    public static final int v_title = 2131231476;
    public static final int v_update_GoogleAccountManager = 2131231477;
    public static final int v_update_GooglePlayGames = 2131231478;
    public static final int v_update_GooglePlayService = 2131231479;
    public static final int v_update_GooglePlayStore = 2131231480;
    public static final int v_update_GoogleServerFrame = 2131231481;
    public static final int verson_tv = 2131231482;
    public static final int vi = 2131231483;
    public static final int view_bottomline = 2131231484;
    public static final int view_dot = 2131231485;
    public static final int view_middle = 2131231486;
    public static final int view_offset_helper = 2131231487;
    public static final int view_top = 2131231488;
    public static final int view_topline = 2131231489;
    public static final int vip_back_btn = 2131231490;
    public static final int vip_bg = 2131231491;
    public static final int vip_change_nick_btn = 2131231492;
    public static final int vip_face = 2131231493;
    public static final int vip_icon = 2131231494;
    public static final int vip_nick = 2131231495;
    public static final int vip_out_date_tv = 2131231496;
    public static final int visible = 2131231497;
    public static final int webView1 = 2131231498;
    public static final int withText = 2131231499;
    /**
     * wrap precedes wrap_content and wrap_reverse as their prefix, and those two are ordered by c
     * (99) before r (114).
     */
    public static final int wrap = 2131231500;
    public static final int wrap_content = 2131231501;
    /**
     * wrap_reverse holds the largest value, ALT + 782. Integer.MAX_VALUE is 2147483647, so
     * 16252145 more consecutive values could follow before an int would overflow into negatives.
     */
    public static final int wrap_reverse = 2131231502;
}
