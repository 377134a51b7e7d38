/*
 * Gives each view and option identifier name a fixed int value, held as public static final fields
 * of a final class. The private constructor means the class can't be instantiated, so the fields
 * are only read statically. Nothing here runs logic or holds state that changes. Every value is a
 * compile-time constant, so code that reads a field gets the number copied in when that code is
 * compiled, and the field can be used as a switch case label. Values rise strictly from each field
 * to the next, so no two fields share a value, and the names run in character order.
 */
package com.bridetor.musicplayer;

/**
 * Making the class final and giving it only a private constructor means no subclass or instance
 * exists. Every field is a static constant, read as a plain int. Because all fields have the same
 * type, passing the wrong identifier, such as an image field where its layout field was meant,
 * compiles without error.
 */
public final class R$id {
   /**
    * Uppercase names come first because capital letters sort before lowercase ones in character
    * order. BOTTOM_END at 2131361796 is the lowest value in the class, and TxtMusicName at
    * 2131361817 is the last uppercase name before accelerate at 2131361818.
    */
   public static final int BOTTOM_END = 2131361796;
   public static final int BOTTOM_START = 2131361797;
   public static final int LinearLayout1 = 2131361801;
   public static final int NO_DEBUG = 2131361805;
   public static final int SHOW_ALL = 2131361809;
   public static final int SHOW_PATH = 2131361810;
   public static final int SHOW_PROGRESS = 2131361811;
   public static final int TOP_END = 2131361814;
   public static final int TOP_START = 2131361815;
   public static final int TxtMusicName = 2131361817;
   public static final int accelerate = 2131361818;
   public static final int accessibility_action_clickable_span = 2131361819;
   /**
    * The thirty-two fields accessibility_custom_action_0 through _31 are placed in character
    * order, not numeric order. So _1 (2131361821) is followed by _10 through _19, and only then by
    * _2.
    */
   public static final int accessibility_custom_action_0 = 2131361820;
   public static final int accessibility_custom_action_1 = 2131361821;
   public static final int accessibility_custom_action_10 = 2131361822;
   public static final int accessibility_custom_action_11 = 2131361823;
   public static final int accessibility_custom_action_12 = 2131361824;
   public static final int accessibility_custom_action_13 = 2131361825;
   public static final int accessibility_custom_action_14 = 2131361826;
   public static final int accessibility_custom_action_15 = 2131361827;
   public static final int accessibility_custom_action_16 = 2131361828;
   public static final int accessibility_custom_action_17 = 2131361829;
   public static final int accessibility_custom_action_18 = 2131361830;
   public static final int accessibility_custom_action_19 = 2131361831;
   /**
    * Because of that ordering, accessibility_custom_action_2 is 2131361832, not 2131361820 + 2 =
    * 2131361822. Adding an index to the value of _0 gives the wrong field: 2131361822 is
    * accessibility_custom_action_11.
    */
   public static final int accessibility_custom_action_2 = 2131361832;
   public static final int accessibility_custom_action_20 = 2131361833;
   public static final int accessibility_custom_action_21 = 2131361834;
   public static final int accessibility_custom_action_22 = 2131361835;
   public static final int accessibility_custom_action_23 = 2131361836;
   public static final int accessibility_custom_action_24 = 2131361837;
   public static final int accessibility_custom_action_25 = 2131361838;
   public static final int accessibility_custom_action_26 = 2131361839;
   public static final int accessibility_custom_action_27 = 2131361840;
   public static final int accessibility_custom_action_28 = 2131361841;
   public static final int accessibility_custom_action_29 = 2131361842;
   public static final int accessibility_custom_action_3 = 2131361843;
   public static final int accessibility_custom_action_30 = 2131361844;
   public static final int accessibility_custom_action_31 = 2131361845;
   public static final int accessibility_custom_action_4 = 2131361846;
   public static final int accessibility_custom_action_5 = 2131361847;
   public static final int accessibility_custom_action_6 = 2131361848;
   public static final int accessibility_custom_action_7 = 2131361849;
   public static final int accessibility_custom_action_8 = 2131361850;
   public static final int accessibility_custom_action_9 = 2131361851;
   /**
    * action0 (2131361852) sorts before every action_ name because the digit 0 comes before the
    * underscore in character order.
    */
   public static final int action0 = 2131361852;
   public static final int action_add_all = 2131361853;
   public static final int action_add_to_playlist = 2131361854;
   public static final int action_add_to_queue = 2131361855;
   public static final int action_bar = 2131361856;
   public static final int action_bar_activity_content = 2131361857;
   public static final int action_bar_container = 2131361858;
   public static final int action_bar_root = 2131361859;
   public static final int action_bar_spinner = 2131361860;
   public static final int action_bar_subtitle = 2131361861;
   public static final int action_bar_title = 2131361862;
   public static final int action_container = 2131361863;
   public static final int action_context_bar = 2131361864;
   /**
    * Values are not contiguous: action_context_bar is 2131361864 and action_delete_playlist is
    * 2131361866. Nothing in this class holds 2131361865, so a neighbour's value plus one is not a
    * safe way to reach the next field.
    */
   public static final int action_delete_playlist = 2131361866;
   public static final int action_disc = 2131361867;
   public static final int action_divider = 2131361868;
   public static final int action_dropbox = 2131361869;
   public static final int action_edit = 2131361870;
   public static final int action_google_drive = 2131361871;
   public static final int action_image = 2131361872;
   public static final int action_menu_divider = 2131361873;
   public static final int action_menu_presenter = 2131361874;
   public static final int action_mode_bar = 2131361875;
   public static final int action_mode_bar_stub = 2131361876;
   public static final int action_mode_close_button = 2131361877;
   public static final int action_move_down = 2131361878;
   public static final int action_move_to_first = 2131361879;
   public static final int action_move_to_last = 2131361880;
   public static final int action_move_up = 2131361881;
   public static final int action_one_drive = 2131361882;
   public static final int action_open = 2131361883;
   public static final int action_play_all = 2131361885;
   public static final int action_play_next = 2131361886;
   public static final int action_play_now = 2131361887;
   public static final int action_refresh = 2131361888;
   public static final int action_remove_all = 2131361889;
   public static final int action_remove_from_playlist = 2131361890;
   public static final int action_remove_from_queue = 2131361891;
   public static final int action_search = 2131361892;
   public static final int action_text = 2131361894;
   public static final int actions = 2131361895;
   public static final int activity_chooser_view_content = 2131361896;
   public static final int ad = 2131361897;
   public static final int add = 2131361908;
   public static final int adjust_height = 2131361909;
   public static final int adjust_width = 2131361910;
   /**
    * The six adplaceholder fields hold consecutive values, 2131361911 through 2131361916. Each
    * container field has its own value, distinct from the field with the same stem and no
    * container suffix.
    */
   public static final int adplaceholder = 2131361911;
   public static final int adplaceholder_center = 2131361912;
   public static final int adplaceholder_center_container = 2131361913;
   public static final int adplaceholder_container = 2131361914;
   public static final int adplaceholder_top = 2131361915;
   public static final int adplaceholder_top_container = 2131361916;
   /**
    * afListViewMusic, rfListViewMusic (2131362550) and tfListViewMusic (2131362668) share the
    * ListViewMusic suffix but hold three different values, so each prefix picks out a different
    * identifier.
    */
   public static final int afListViewMusic = 2131361917;
   /**
    * The ala fields share seven suffixes with the ara and ga groups: AlbumImage, BackLayout,
    * OptionImage, OptionLayout, RecyclerViewMusic, TitleText and TitleTextLayout. Each group holds
    * its own values, 2131361918 through 2131361924 here.
    */
   public static final int alaAlbumImage = 2131361918;
   public static final int alaBackLayout = 2131361919;
   public static final int alaOptionImage = 2131361920;
   public static final int alaOptionLayout = 2131361921;
   public static final int alaRecyclerViewMusic = 2131361922;
   public static final int alaTitleText = 2131361923;
   public static final int alaTitleTextLayout = 2131361924;
   public static final int alertTitle = 2131361925;
   public static final int aligned = 2131361926;
   public static final int always = 2131361928;
   public static final int animateToEnd = 2131361934;
   public static final int animateToStart = 2131361935;
   public static final int app = 2131361937;
   public static final int app_icon = 2131361941;
   public static final int app_name = 2131361942;
   /**
    * The same suffixes under the ara prefix get separate values. For example, alaBackLayout is
    * 2131361919 while araBackLayout is 2131361944, so the two names can't be swapped for each
    * other.
    */
   public static final int araAlbumImage = 2131361943;
   public static final int araBackLayout = 2131361944;
   public static final int araOptionImage = 2131361945;
   public static final int araOptionLayout = 2131361946;
   public static final int araRecyclerViewMusic = 2131361947;
   public static final int araTitleText = 2131361948;
   public static final int araTitleTextLayout = 2131361949;
   public static final int asConfigured = 2131361950;
   public static final int async = 2131361951;
   public static final int auto = 2131361953;
   public static final int autoComplete = 2131361954;
   public static final int autoCompleteToEnd = 2131361955;
   public static final int autoCompleteToStart = 2131361956;
   public static final int automatic = 2131361957;
   public static final int backImageLayout = 2131361958;
   public static final int baseline = 2131361961;
   public static final int beginning = 2131361963;
   public static final int blocking = 2131361964;
   public static final int bottom = 2131361966;
   public static final int bottom_banner = 2131361969;
   public static final int bottom_container = 2131361970;
   public static final int bounce = 2131361971;
   public static final int browser_actions_header_text = 2131361974;
   public static final int browser_actions_menu_item_icon = 2131361975;
   public static final int browser_actions_menu_item_text = 2131361976;
   public static final int browser_actions_menu_items = 2131361977;
   public static final int browser_actions_menu_view = 2131361978;
   /**
    * btn_login is 2131362000 while the field before it is 2131361978, a jump of 22. This shows
    * again that a value can't be derived from its neighbour by arithmetic.
    */
   public static final int btn_login = 2131362000;
   public static final int btn_main_activity = 2131362001;
   public static final int btn_next = 2131362002;
   public static final int btn_sing_in_out = 2131362003;
   public static final int btn_song = 2131362004;
   public static final int buttonLayout = 2131362005;
   public static final int buttonPanel = 2131362006;
   public static final int cancel_action = 2131362008;
   public static final int cancel_button = 2131362009;
   public static final int center = 2131362010;
   public static final int chain = 2131362013;
   public static final int checkbox = 2131362015;
   public static final int checked = 2131362016;
   public static final int chip = 2131362017;
   /**
    * chip, chip1, chip2 and chip3 run consecutively from 2131362017 to 2131362020, with chip_group
    * after them at 2131362021, since the underscore sorts after the digits.
    */
   public static final int chip1 = 2131362018;
   public static final int chip2 = 2131362019;
   public static final int chip3 = 2131362020;
   public static final int chip_group = 2131362021;
   public static final int chronometer = 2131362022;
   public static final int clear_text = 2131362024;
   public static final int close = 2131362028;
   public static final int collapseActionView = 2131362030;
   public static final int confirm_button = 2131362031;
   public static final int container = 2131362032;
   public static final int content = 2131362033;
   public static final int contentPanel = 2131362034;
   public static final int coordinator = 2131362036;
   public static final int cos = 2131362037;
   public static final int custom = 2131362039;
   public static final int customPanel = 2131362042;
   public static final int cut = 2131362043;
   public static final int dark = 2131362044;
   public static final int date_picker_actions = 2131362045;
   public static final int decelerate = 2131362046;
   public static final int decelerateAndComplete = 2131362047;
   public static final int decor_content_parent = 2131362048;
   public static final int default_activity_button = 2131362049;
   public static final int deltaRelative = 2131362050;
   public static final int desc = 2131362052;
   public static final int design_bottom_sheet = 2131362053;
   public static final int design_menu_item_action_area = 2131362054;
   public static final int design_menu_item_action_area_stub = 2131362055;
   public static final int design_menu_item_text = 2131362056;
   public static final int design_navigation_view = 2131362057;
   public static final int dialog_button = 2131362060;
   public static final int disableHome = 2131362068;
   public static final int dismiss = 2131362072;
   public static final int dot = 2131362074;
   public static final int downloadImage = 2131362076;
   public static final int downloadLayout = 2131362077;
   public static final int dragDown = 2131362078;
   public static final int dragEnd = 2131362079;
   public static final int dragLeft = 2131362080;
   public static final int dragRight = 2131362081;
   public static final int dragStart = 2131362082;
   public static final int dragUp = 2131362083;
   public static final int dropdown_menu = 2131362085;
   public static final int easeIn = 2131362088;
   public static final int easeInOut = 2131362089;
   public static final int easeOut = 2131362090;
   public static final int editPassword = 2131362091;
   public static final int editUserName = 2131362092;
   public static final int edit_query = 2131362093;
   /**
    * efPresetSpinner is 2131362094. Each efSeekbar_n is directly followed by efSeekbar_n_Title, so
    * in the shown values seekbar n is 2131362095 + 2 × (n − 1) and its title is one more. For n =
    * 3 that gives 2131362099 and 2131362100. The pattern comes only from the names sorting this
    * way.
    */
   public static final int efPresetSpinner = 2131362094;
   public static final int efSeekbar_1 = 2131362095;
   public static final int efSeekbar_1_Title = 2131362096;
   public static final int efSeekbar_2 = 2131362097;
   public static final int efSeekbar_2_Title = 2131362098;
   public static final int efSeekbar_3 = 2131362099;
   public static final int efSeekbar_3_Title = 2131362100;
   public static final int efSeekbar_4 = 2131362101;
   public static final int efSeekbar_4_Title = 2131362102;
   public static final int efSeekbar_5 = 2131362103;
   public static final int efSeekbar_5_Title = 2131362104;
   public static final int end = 2131362107;
   public static final int end_padder = 2131362109;
   public static final int expand_activities_button = 2131362162;
   public static final int expanded_menu = 2131362163;
   /**
    * The fa group differs from the other prefixed groups. It has BackLayout, OptionLayout,
    * TitleText and TitleTextLayout, but RecyclerViewThumbs in place of RecyclerViewMusic, adds
    * WarningText, and has no image fields. It runs from 2131362164 to 2131362169.
    */
   public static final int faBackLayout = 2131362164;
   public static final int faOptionLayout = 2131362165;
   public static final int faRecyclerViewThumbs = 2131362166;
   public static final int faTitleText = 2131362167;
   public static final int faTitleTextLayout = 2131362168;
   public static final int faWarningText = 2131362169;
   public static final int fade = 2131362170;
   public static final int fill = 2131362171;
   public static final int filled = 2131362174;
   public static final int fixed = 2131362177;
   public static final int flip = 2131362180;
   public static final int floating = 2131362181;
   public static final int folderLayout = 2131362182;
   public static final int forever = 2131362184;
   /**
    * The ga group repeats the seven ala and ara suffixes with values 2131362187 through
    * 2131362193, again distinct from the same suffix under any other prefix.
    */
   public static final int gaAlbumImage = 2131362187;
   public static final int gaBackLayout = 2131362188;
   public static final int gaOptionImage = 2131362189;
   public static final int gaOptionLayout = 2131362190;
   public static final int gaRecyclerViewMusic = 2131362191;
   public static final int gaTitleText = 2131362192;
   public static final int gaTitleTextLayout = 2131362193;
   public static final int ghost_view = 2131362194;
   public static final int ghost_view_holder = 2131362195;
   /**
    * glide_custom_view_target_tag sits among the view identifiers as an ordinary int constant
    * (2131362200) and has no type that marks it apart from them.
    */
   public static final int glide_custom_view_target_tag = 2131362200;
   public static final int gone = 2131362201;
   public static final int group_divider = 2131362205;
   public static final int hardware = 2131362211;
   public static final int header = 2131362212;
   public static final int home = 2131362216;
   public static final int homeAsUp = 2131362217;
   public static final int honorRequest = 2131362218;
   public static final int icon = 2131362220;
   public static final int icon_group = 2131362221;
   public static final int icon_only = 2131362222;
   public static final int ifRoom = 2131362223;
   public static final int ignore = 2131362224;
   public static final int ignoreRequest = 2131362225;
   public static final int image = 2131362226;
   public static final int img = 2131362235;
   public static final int info = 2131362236;
   public static final int invisible = 2131362238;
   public static final int italic = 2131362240;
   public static final int item_touch_helper_previous_elevation = 2131362241;
   public static final int jumpToEnd = 2131362247;
   public static final int jumpToStart = 2131362248;
   public static final int labeled = 2131362250;
   public static final int largeLabel = 2131362251;
   public static final int lay_center = 2131362252;
   public static final int lay_rigt = 2131362253;
   public static final int lay_top = 2131362254;
   public static final int lay_zemin = 2131362255;
   public static final int layout = 2131362256;
   public static final int left = 2131362265;
   public static final int light = 2131362268;
   public static final int line1 = 2131362269;
   public static final int line3 = 2131362270;
   public static final int linear = 2131362271;
   public static final int listMode = 2131362272;
   public static final int list_item = 2131362273;
   public static final int lottie = 2131362276;
   public static final int lottie_layer_name = 2131362278;
   /**
    * The ma fields form the largest prefixed group in the class, from maArtist at 2131362280 to
    * maVolumeOpen at 2131362347. Most image fields are directly followed by a layout field whose
    * value is one higher.
    */
   public static final int maArtist = 2131362280;
   public static final int maBassBoostFrame = 2131362281;
   public static final int maBassBoostLayout = 2131362282;
   public static final int maBassBoostOnOffImage = 2131362283;
   public static final int maBassBoostOnOffLayout = 2131362284;
   public static final int maBassBoostOpen = 2131362285;
   public static final int maBassBoostTextLayout = 2131362286;
   public static final int maBassBoostView = 2131362287;
   public static final int maBoostText = 2131362288;
   public static final int maButtonLayout = 2131362290;
   public static final int maCloseSearch = 2131362291;
   public static final int maCreatePresetLayout = 2131362292;
   public static final int maCurrentMsec = 2131362293;
   public static final int maDeletePresetImage = 2131362296;
   public static final int maDeletePresetLayout = 2131362297;
   public static final int maEditPresetImage = 2131362298;
   public static final int maEditPresetLayout = 2131362299;
   public static final int maEndSpaceLayout = 2131362300;
   public static final int maEqualizerFrame = 2131362301;
   public static final int maEqualizerImage = 2131362302;
   public static final int maEqualizerLayout = 2131362303;
   public static final int maEqualizerOpen = 2131362304;
   public static final int maNextLayout = 2131362306;
   /**
    * maPlayImage (2131362307) and maPlayImageLayout (2131362308) differ by one. Both are plain
    * ints, so nothing at compile time flags using one where the other was meant.
    */
   public static final int maPlayImage = 2131362307;
   public static final int maPlayImageLayout = 2131362308;
   public static final int maPlayLayout = 2131362309;
   public static final int maPlayNextImage = 2131362310;
   public static final int maPlayNextImageLayout = 2131362311;
   public static final int maPlayPreviousImage = 2131362312;
   public static final int maPlayPreviousImageLayout = 2131362313;
   public static final int maPresetLayout = 2131362315;
   public static final int maPreviousLayout = 2131362316;
   public static final int maRecyclerViewMusic = 2131362318;
   public static final int maReplayImage = 2131362320;
   public static final int maReplayLayout = 2131362321;
   public static final int maSearchView = 2131362322;
   /**
    * maSeekBar is 2131362323. The search fields just before it (maSearchView 2131362322) and the
    * shuffle fields after it (maShuffleImage 2131362325) keep to character order, with 2131362324
    * held by no field.
    */
   public static final int maSeekBar = 2131362323;
   public static final int maShuffleImage = 2131362325;
   public static final int maShuffleLayout = 2131362326;
   public static final int maStartSpaceLayout = 2131362327;
   public static final int maTitle = 2131362328;
   public static final int maTitleArtistLayout = 2131362329;
   public static final int maTotalMsec = 2131362330;
   public static final int maTrackImage = 2131362332;
   public static final int maTrackImageLayout = 2131362333;
   /**
    * maVolume120Button through maVolume180ButtonLayout hold consecutive values 2131362335 to
    * 2131362342, each button directly followed by its layout. maVolumeMaxButton (2131362345) comes
    * after maVolumeFrame and maVolumeLayout, because F, L and M all sort after the digits.
    */
   public static final int maVolume120Button = 2131362335;
   public static final int maVolume120ButtonLayout = 2131362336;
   public static final int maVolume140Button = 2131362337;
   public static final int maVolume140ButtonLayout = 2131362338;
   public static final int maVolume160Button = 2131362339;
   public static final int maVolume160ButtonLayout = 2131362340;
   public static final int maVolume180Button = 2131362341;
   public static final int maVolume180ButtonLayout = 2131362342;
   public static final int maVolumeFrame = 2131362343;
   public static final int maVolumeLayout = 2131362344;
   public static final int maVolumeMaxButton = 2131362345;
   public static final int maVolumeMaxButtonLayout = 2131362346;
   public static final int maVolumeOpen = 2131362347;
   public static final int masked = 2131362350;
   public static final int media_actions = 2131362370;
   public static final int media_controller_compat_view_tag = 2131362371;
   public static final int message = 2131362373;
   public static final int middle = 2131362374;
   public static final int mini = 2131362375;
   /**
    * The ml fields run from mlAlbum at 2131362376 to mlTrackNoLayout at 2131362405 without gaps.
    * As with the ma group, most image fields are followed by their layout field, one value higher.
    */
   public static final int mlAlbum = 2131362376;
   public static final int mlAlbumLayout = 2131362377;
   public static final int mlAnimationView = 2131362378;
   public static final int mlArtist = 2131362379;
   public static final int mlArtistLayout = 2131362380;
   public static final int mlFolder = 2131362381;
   public static final int mlFolderImage = 2131362382;
   public static final int mlFolderImageLayout = 2131362383;
   public static final int mlFolderLayout = 2131362384;
   public static final int mlGenre = 2131362385;
   public static final int mlGenreImage = 2131362386;
   public static final int mlGenreImageLayout = 2131362387;
   public static final int mlGenreLayout = 2131362388;
   public static final int mlLayout = 2131362389;
   public static final int mlOptionImage = 2131362390;
   public static final int mlOptionLayout = 2131362391;
   public static final int mlPlaylist = 2131362392;
   public static final int mlPlaylistImage = 2131362393;
   public static final int mlPlaylistImageLayout = 2131362394;
   public static final int mlPlaylistLayout = 2131362395;
   public static final int mlTitle = 2131362396;
   public static final int mlTitleLayout = 2131362397;
   public static final int mlTotalMsec = 2131362398;
   public static final int mlTotalMsecLayout = 2131362399;
   public static final int mlTotalTrack = 2131362400;
   public static final int mlTotalTrackLayout = 2131362401;
   public static final int mlTrackImage = 2131362402;
   public static final int mlTrackImageLayout = 2131362403;
   public static final int mlTrackNo = 2131362404;
   public static final int mlTrackNoLayout = 2131362405;
   public static final int month_grid = 2131362407;
   public static final int month_navigation_bar = 2131362408;
   public static final int month_navigation_fragment_toggle = 2131362409;
   public static final int month_navigation_next = 2131362410;
   public static final int month_navigation_previous = 2131362411;
   public static final int month_title = 2131362412;
   public static final int motion_base = 2131362413;
   public static final int mpPlayerLayout = 2131362414;
   public static final int mpRootContainer = 2131362415;
   public static final int mptoolbarSearch = 2131362416;
   /**
    * The mtrl fields hold 2131362418 through 2131362438, each a separate constant like every other
    * field here.
    */
   public static final int mtrl_calendar_day_selector_frame = 2131362418;
   public static final int mtrl_calendar_days_of_week = 2131362419;
   public static final int mtrl_calendar_frame = 2131362420;
   public static final int mtrl_calendar_main_pane = 2131362421;
   public static final int mtrl_calendar_months = 2131362422;
   public static final int mtrl_calendar_selection_frame = 2131362423;
   public static final int mtrl_calendar_text_input_frame = 2131362424;
   public static final int mtrl_calendar_year_selector_frame = 2131362425;
   public static final int mtrl_card_checked_layer_id = 2131362426;
   public static final int mtrl_child_content_container = 2131362427;
   public static final int mtrl_internal_children_alpha_tag = 2131362428;
   public static final int mtrl_motion_snapshot_view = 2131362429;
   public static final int mtrl_picker_fullscreen = 2131362430;
   public static final int mtrl_picker_header = 2131362431;
   public static final int mtrl_picker_header_selection_text = 2131362432;
   public static final int mtrl_picker_header_title_and_selection = 2131362433;
   public static final int mtrl_picker_header_toggle = 2131362434;
   public static final int mtrl_picker_text_input_date = 2131362435;
   public static final int mtrl_picker_text_input_range_end = 2131362436;
   public static final int mtrl_picker_text_input_range_start = 2131362437;
   public static final int mtrl_picker_title_text = 2131362438;
   public static final int multiply = 2131362440;
   public static final int musicPlayerFrame = 2131362441;
   public static final int navigation_header_container = 2131362464;
   public static final int never = 2131362465;
   public static final int none = 2131362468;
   public static final int normal = 2131362469;
   /**
    * The not group starts at notArtist, 2131362470. Its values skip from notForwardLayout at
    * 2131362479 to notPlayImage at 2131362483, so adjacent names in this group are not always one
    * apart.
    */
   public static final int notArtist = 2131362470;
   public static final int notBackwardImage = 2131362471;
   public static final int notBackwardLayout = 2131362472;
   public static final int notBgImageView = 2131362473;
   public static final int notCloseLayout = 2131362474;
   public static final int notExtraBoostMinusLayout = 2131362475;
   public static final int notExtraBoostPlusLayout = 2131362476;
   /**
    * notExtraBoostMinusLayout (2131362475), notExtraBoostPlusLayout (2131362476) and
    * notExtraBoostTextView (2131362477) are consecutive, with Minus before Plus because M sorts
    * before P.
    */
   public static final int notExtraBoostTextView = 2131362477;
   public static final int notForwardImage = 2131362478;
   public static final int notForwardLayout = 2131362479;
   public static final int notPlayImage = 2131362483;
   public static final int notPlayLayout = 2131362484;
   public static final int notTitle = 2131362485;
   public static final int notTrackImageLayout = 2131362486;
   /**
    * notVolumeDownImage, notVolumeTextView, notVolumeTitleTextView and notVolumeUpImage run
    * 2131362487 to 2131362490 in character order, which is why the text views sit between the down
    * and up images.
    */
   public static final int notVolumeDownImage = 2131362487;
   public static final int notVolumeTextView = 2131362488;
   public static final int notVolumeTitleTextView = 2131362489;
   public static final int notVolumeUpImage = 2131362490;
   public static final int notification_background = 2131362491;
   public static final int notification_main_column = 2131362492;
   public static final int notification_main_column_container = 2131362493;
   public static final int off = 2131362494;
   public static final int on = 2131362495;
   public static final int outline = 2131362502;
   /**
    * The pa group has six fields, one fewer than ala, ara and ga because it has no AlbumImage.
    * BackLayout starts it at 2131362504 and TitleTextLayout ends it at 2131362509.
    */
   public static final int paBackLayout = 2131362504;
   public static final int paOptionImage = 2131362505;
   public static final int paOptionLayout = 2131362506;
   public static final int paRecyclerViewMusic = 2131362507;
   public static final int paTitleText = 2131362508;
   public static final int paTitleTextLayout = 2131362509;
   public static final int packed = 2131362510;
   public static final int parallax = 2131362511;
   public static final int parent = 2131362512;
   public static final int parentPanel = 2131362513;
   public static final int parentRelative = 2131362514;
   public static final int parent_matrix = 2131362515;
   public static final int password_toggle = 2131362516;
   public static final int path = 2131362517;
   public static final int pathRelative = 2131362518;
   public static final int percent = 2131362521;
   public static final int pin = 2131362522;
   public static final int play = 2131362523;
   public static final int playerLayout = 2131362526;
   public static final int position = 2131362527;
   public static final int postLayout = 2131362528;
   public static final int progress_circular = 2131362534;
   public static final int progress_horizontal = 2131362535;
   public static final int queueOptionLayout = 2131362536;
   public static final int radio = 2131362537;
   public static final int rate_icon = 2131362539;
   public static final int ratingBar = 2131362540;
   public static final int rectangles = 2131362542;
   public static final int recycler_view = 2131362543;
   public static final int refreshLayout = 2131362544;
   public static final int restart = 2131362547;
   public static final int reverse = 2131362548;
   public static final int reverseSawtooth = 2131362549;
   public static final int rfListViewMusic = 2131362550;
   public static final int right = 2131362551;
   public static final int right_icon = 2131362553;
   public static final int right_side = 2131362554;
   public static final int root_layout = 2131362557;
   public static final int rounded = 2131362558;
   public static final int row_index_key = 2131362559;
   public static final int save_non_transition_alpha = 2131362566;
   public static final int save_overlay_view = 2131362567;
   public static final int sawtooth = 2131362568;
   public static final int scale = 2131362569;
   public static final int screen = 2131362570;
   /**
    * scrollIndicatorDown (2131362572) comes before scrollIndicatorUp (2131362573) because D sorts
    * before U, not because of any pairing in the values.
    */
   public static final int scrollIndicatorDown = 2131362572;
   public static final int scrollIndicatorUp = 2131362573;
   public static final int scrollView = 2131362574;
   public static final int scrollable = 2131362575;
   /**
    * searchLayout (2131362576) comes before every search_ field because the uppercase L sorts
    * before the underscore.
    */
   public static final int searchLayout = 2131362576;
   public static final int search_badge = 2131362577;
   public static final int search_bar = 2131362578;
   public static final int search_button = 2131362579;
   public static final int search_close_btn = 2131362580;
   public static final int search_edit_frame = 2131362581;
   public static final int search_go_btn = 2131362582;
   public static final int search_mag_icon = 2131362583;
   public static final int search_plate = 2131362584;
   public static final int search_src_text = 2131362585;
   public static final int search_voice_btn = 2131362586;
   public static final int select_dialog_listview = 2131362587;
   public static final int selected = 2131362588;
   public static final int shortcut = 2131362590;
   public static final int showCustom = 2131362591;
   public static final int showHome = 2131362592;
   public static final int showTitle = 2131362593;
   public static final int sin = 2131362596;
   public static final int slide = 2131362598;
   public static final int sliding_tabs = 2131362599;
   public static final int smallLabel = 2131362600;
   public static final int snackbar_action = 2131362601;
   public static final int snackbar_text = 2131362602;
   public static final int software = 2131362605;
   public static final int spacer = 2131362606;
   public static final int spinner_dropdown_item = 2131362608;
   public static final int spinner_item = 2131362609;
   public static final int spline = 2131362610;
   public static final int split_action_bar = 2131362611;
   public static final int spread = 2131362612;
   public static final int spread_inside = 2131362613;
   public static final int spring_dot = 2131362614;
   public static final int square = 2131362615;
   public static final int src_atop = 2131362616;
   public static final int src_in = 2131362617;
   public static final int src_over = 2131362618;
   public static final int standard = 2131362619;
   public static final int start = 2131362620;
   public static final int startHorizontal = 2131362621;
   public static final int startVertical = 2131362623;
   public static final int staticLayout = 2131362624;
   public static final int staticPostLayout = 2131362625;
   public static final int status_bar_latest_event_content = 2131362626;
   public static final int stop = 2131362627;
   public static final int stretch = 2131362628;
   public static final int submenuarrow = 2131362629;
   public static final int submit_area = 2131362630;
   public static final int tabMode = 2131362636;
   public static final int tag_accessibility_actions = 2131362637;
   public static final int tag_accessibility_clickable_spans = 2131362638;
   public static final int tag_accessibility_heading = 2131362639;
   public static final int tag_accessibility_pane_title = 2131362640;
   public static final int tag_screen_reader_focusable = 2131362641;
   public static final int tag_transition_group = 2131362642;
   public static final int tag_unhandled_key_event_manager = 2131362643;
   public static final int tag_unhandled_key_listeners = 2131362644;
   public static final int test_checkbox_android_button_tint = 2131362646;
   public static final int test_checkbox_app_button_tint = 2131362647;
   public static final int test_radiobutton_android_button_tint = 2131362648;
   public static final int test_radiobutton_app_button_tint = 2131362649;
   public static final int text = 2131362650;
   public static final int text2 = 2131362651;
   public static final int textSpacerNoButtons = 2131362653;
   public static final int textSpacerNoTitle = 2131362654;
   /**
    * textViewDuration is 2131362657. The text_input and textinput fields follow it because the
    * underscore sorts after uppercase V, and lowercase i sorts after the underscore.
    */
   public static final int textViewDuration = 2131362657;
   public static final int text_input_end_icon = 2131362658;
   public static final int text_input_start_icon = 2131362660;
   public static final int textinput_counter = 2131362661;
   public static final int textinput_error = 2131362662;
   public static final int textinput_helper_text = 2131362663;
   public static final int textinput_placeholder = 2131362664;
   public static final int textinput_prefix_text = 2131362665;
   public static final int textinput_suffix_text = 2131362666;
   public static final int tfListViewMusic = 2131362668;
   public static final int time = 2131362669;
   public static final int title = 2131362670;
   public static final int titleDividerNoCustom = 2131362672;
   public static final int titleLayout = 2131362675;
   public static final int titleTextView = 2131362676;
   public static final int title_template = 2131362678;
   public static final int toolbar = 2131362680;
   public static final int toolbarLayout = 2131362681;
   public static final int top = 2131362684;
   public static final int topPanel = 2131362688;
   public static final int top_banner = 2131362689;
   public static final int top_container = 2131362690;
   public static final int touch_outside = 2131362691;
   public static final int transition_current_scene = 2131362694;
   public static final int transition_layout_save = 2131362695;
   public static final int transition_position = 2131362696;
   public static final int transition_scene_layoutid_cache = 2131362697;
   public static final int transition_transform = 2131362698;
   public static final int triangle = 2131362699;
   public static final int unchecked = 2131362717;
   public static final int uniform = 2131362718;
   public static final int unlabeled = 2131362719;
   public static final int up = 2131362720;
   public static final int useLogo = 2131362721;
   /**
    * The vf group runs from vfLeftLedView at 2131362722 to vfVolumeMuteButtonLayout at 2131362737
    * without gaps.
    */
   public static final int vfLeftLedView = 2131362722;
   public static final int vfNeedleRoundView = 2131362723;
   public static final int vfRightLedView = 2131362724;
   public static final int vfRingRoundView = 2131362725;
   /**
    * vfVolume100Button (2131362726) comes before vfVolume20Button (2131362728) because the
    * character 1 sorts before 2. So the numbers in these names don't follow the order of their
    * values. The mute pair ends the group, since M sorts after every digit.
    */
   public static final int vfVolume100Button = 2131362726;
   public static final int vfVolume100ButtonLayout = 2131362727;
   public static final int vfVolume20Button = 2131362728;
   public static final int vfVolume20ButtonLayout = 2131362729;
   public static final int vfVolume40Button = 2131362730;
   public static final int vfVolume40ButtonLayout = 2131362731;
   public static final int vfVolume60Button = 2131362732;
   public static final int vfVolume60ButtonLayout = 2131362733;
   public static final int vfVolume80Button = 2131362734;
   public static final int vfVolume80ButtonLayout = 2131362735;
   public static final int vfVolumeMuteButton = 2131362736;
   public static final int vfVolumeMuteButtonLayout = 2131362737;
   public static final int viewPagerContainer = 2131362742;
   public static final int view_offset_helper = 2131362743;
   public static final int view_pager = 2131362744;
   public static final int visible = 2131362745;
   /**
    * volumeSeekbar is 2131362747 and is separate from the efSeekbar fields and maSeekBar, even
    * though the names are similar.
    */
   public static final int volumeSeekbar = 2131362747;
   public static final int webview = 2131362749;
   public static final int wide = 2131362751;
   public static final int withText = 2131362752;
   public static final int withinBounds = 2131362753;
   /**
    * worm_dot (2131362754) sorts before worm_dots_indicator (2131362755) because it is a prefix of
    * the longer name.
    */
   public static final int worm_dot = 2131362754;
   public static final int worm_dots_indicator = 2131362755;
   public static final int wrap = 2131362756;
   public static final int wrap_content = 2131362757;
   /**
    * zero_corner_chip, at 2131362759, is the last field in the class and holds the highest value.
    */
   public static final int zero_corner_chip = 2131362759;

   /**
    * With a private constructor and no other constructor, no code outside this class can create an
    * instance. The fields are always read through the class itself.
    */
   private R$id() {
   }
}
