package com.jalviria.vacronmobi;

public final class R {
    public R() {
    }

    public static final class xml {
        public xml() {
        }

        public static final int network_security_config = 2131492864;
        public static final int provider_paths = 2131492865;
    }

    public static final class styleable {
        public styleable() {
        }

        public static final int[] FlatTabGroup;

        static {
            FlatTabGroup = new int[]{
                    R.attr.tab_border_color,
                    R.attr.tab_border_width,
                    R.attr.tab_items,
                    R.attr.tab_radius,
                    R.attr.tab_textColor,
                    R.attr.tab_textSize
            };
        }

        public static final int FlatTabGroup_tab_border_color = 0;
        public static final int FlatTabGroup_tab_border_width = 1;
        public static final int FlatTabGroup_tab_items = 2;
        public static final int FlatTabGroup_tab_radius = 3;
        public static final int FlatTabGroup_tab_textColor = 4;
        public static final int FlatTabGroup_tab_textSize = 5;
    }

    public static final class style {
        public style() {
        }

        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
    }

    public static final class string {
        public string() {
        }

        public static final int Address = 2131296256;
        public static final int Alert_Title_Delete_Msg = 2131296257;
        public static final int Alert_Title_Msg = 2131296258;
        public static final int ConnectionErr = 2131296259;
        public static final int DevicePort = 2131296260;

        public static final int Download01 = 2131296261;
        public static final int Download02 = 2131296262;
        public static final int Download03 = 2131296263;
        public static final int Download04 = 2131296264;
        public static final int Download05 = 2131296265;
        public static final int Download06 = 2131296266;
        public static final int Download07 = 2131296267;
        public static final int Download08 = 2131296268;

        public static final int Google_login_msg = 2131296269;
        public static final int IPSearch_List = 2131296270;
        public static final int MSG001 = 2131296271;
        public static final int MSG002 = 2131296272;
        public static final int Menu_Setting = 2131296273;
        public static final int Msg24 = 2131296274;
        public static final int Msg25 = 2131296275;
        public static final int Msg47 = 2131296276;

        public static final int MsgBT02 = 2131296277;
        public static final int MsgBT03 = 2131296278;
        public static final int MsgBT04 = 2131296279;
        public static final int MsgBT05 = 2131296280;
        public static final int MsgBT06 = 2131296281;
        public static final int MsgBT07 = 2131296282;
        public static final int MsgBT08 = 2131296283;
        public static final int MsgBT10 = 2131296284;
        public static final int MsgBT11 = 2131296285;
        public static final int MsgBT12 = 2131296286;
        public static final int MsgBTSetting = 2131296287;

        public static final int MsgOpenGPS = 2131296288;

        public static final int PlayBackAction1 = 2131296289;
        public static final int PlayBackAction2 = 2131296290;
        public static final int PlayBackAction3 = 2131296291;
        public static final int PlayBackAction4 = 2131296292;
        public static final int PlayBackAlarmMsgTitleError = 2131296293;
        public static final int PlayBackAlarmMsgTitleMsg = 2131296294;
        public static final int PlayBackError01 = 2131296295;
        public static final int PlayBackError02 = 2131296296;
        public static final int PlayBackPlayProgressMsg = 2131296297;
        public static final int PlayBackPlayProgressMsg01 = 2131296298;
        public static final int PlayBackPlayProgressMsg02 = 2131296299;

        public static final int Port = 2131296300;

        public static final int SettingRetry = 2131296301;
        public static final int SettingrOK = 2131296302;
        public static final int SettingrReset = 2131296303;

        public static final int TitleOpenGPS = 2131296304;
        public static final int Useing_Fleet = 2131296305;
        public static final int Useing_Other = 2131296306;
        public static final int VersionCheckMsg = 2131296307;

        public static final int about_confirm = 2131296308;
        public static final int about_title = 2131296309;
        public static final int about_version01 = 2131296310;
        public static final int about_version02 = 2131296311;
        public static final int about_version03 = 2131296312;

        public static final int action_settings = 2131296313;
        public static final int add_device_hot = 2131296314;

        public static final int app_name = 2131296315;
        public static final int bt_setting_err2 = 2131296316;
        public static final int btn_download = 2131296317;
        public static final int btn_queryList = 2131296318;
        public static final int btn_search = 2131296319;
        public static final int btn_search_data = 2131296320;

        public static final int button_text_delete = 2131296321;
        public static final int cancel = 2131296322;
        public static final int closeHot = 2131296323;
        public static final int closeHot_ng = 2131296324;
        public static final int closeList = 2131296325;
        public static final int confirm = 2131296326;

        public static final int delete_ng = 2131296327;
        public static final int delete_ok = 2131296328;

        public static final int error = 2131296329;
        public static final int getQueryList = 2131296330;
        public static final int getQueryListErr = 2131296331;
        public static final int hello_world = 2131296332;
        public static final int imageList = 2131296333;
        public static final int imageType1 = 2131296334;
        public static final int imageType2 = 2131296335;
        public static final int input_acc = 2131296336;
        public static final int input_acc2 = 2131296337;
        public static final int input_information = 2131296338;
        public static final int input_login = 2131296339;
        public static final int input_login_title = 2131296340;
        public static final int input_pwd = 2131296341;
        public static final int input_pwd2 = 2131296342;
        public static final int input_save = 2131296343;
        public static final int input_save_ng = 2131296344;
        public static final int input_save_ok = 2131296345;
        public static final int input_test_connection = 2131296346;
        public static final int input_title = 2131296347;

        public static final int insert_sd = 2131296348;
        public static final int liveStreamHost = 2131296349;
        public static final int liveStreamKey = 2131296350;
        public static final int no_list_data = 2131296351;
        public static final int offSet = 2131296352;
        public static final int ok = 2131296353;

        public static final int openWifi = 2131296354;
        public static final int openWifi_ng = 2131296355;
        public static final int permission_LOCATION = 2131296356;
        public static final int permission_WRITE_EXTERNAL_STORAGE = 2131296357;
        public static final int permission_WRITE_SETTINGS = 2131296358;

        public static final int searchWifErr = 2131296359;
        public static final int setDate = 2131296360;
        public static final int setServerAddress = 2131296361;
        public static final int setting = 2131296362;
        public static final int settingLPN = 2131296363;
        public static final int setting_Alert_01 = 2131296364;
        public static final int setting_Err = 2131296365;
        public static final int setting_IP = 2131296366;
        public static final int setting_NetBT = 2131296367;
        public static final int setting_NetBTMsg = 2131296368;
        public static final int setting_NetHotspot = 2131296369;
        public static final int setting_NetTHotspotMsg = 2131296370;
        public static final int setting_NetTitile = 2131296371;
        public static final int setting_NetWifi = 2131296372;
        public static final int setting_PWD = 2131296373;
        public static final int setting_Port = 2131296374;
        public static final int setting_ReStart_Device_MOBI = 2131296375;
        public static final int setting_SSID = 2131296376;
        public static final int setting_btnCopy = 2131296377;
        public static final int setting_btnCopy_ng = 2131296378;
        public static final int setting_btnCopy_ok = 2131296379;
        public static final int setting_getmac = 2131296380;
        public static final int setting_getuid = 2131296381;
        public static final int setting_server = 2131296382;
        public static final int setting_tvGPS = 2131296383;
        public static final int setting_wifi = 2131296384;
        public static final int sp_time = 2131296385;
        public static final int ssidNull = 2131296386;
        public static final int switch_LiveStreamTitile = 2131296387;
        public static final int switch_about = 2131296388;
        public static final int switch_audio = 2131296389;
        public static final int text_rec = 2131296390;
        public static final int toUploadImage = 2131296391;
        public static final int tv_queryAllList = 2131296392;
        public static final int tv_queryList = 2131296393;
        public static final int tv_searchImage = 2131296394;
        public static final int upload = 2131296395;
        public static final int uploadImage = 2131296396;
        public static final int uploadImageName = 2131296397;
        public static final int upload_image_jpg = 2131296398;
        public static final int upload_ng = 2131296399;
        public static final int upload_ok = 2131296400;
        public static final int wifi_List = 2131296401;
    }

    public static final class menu {
        public menu() {
        }

        public static final int menu = 2131230720;
    }

    public static final class layout {
        public layout() {
        }

        public static final int activity_download = 2131165184;
        public static final int activity_live = 2131165185;
        public static final int activity_menu = 2131165186;
        public static final int activity_playback = 2131165187;
        public static final int activity_playback_query = 2131165188;
        public static final int activity_playback_video = 2131165189;
        public static final int activity_savelist = 2131165190;
        public static final int activity_setting = 2131165191;
        public static final int activity_setting_tap = 2131165192;

        public static final int activity_welcome = 2131165193;
        public static final int device_list_child = 2131165194;
        public static final int device_list_file_child = 2131165195;

        public static final int inputaddrss_mobi = 2131165196;
        public static final int list_item = 2131165197;
        public static final int small_spin_text_size = 2131165198;
        public static final int tabhost = 2131165199;
        public static final int user_list_child = 2131165200;

        public static final int user_list_image_child = 2131165201;
    }

    public static final class id {
        public id() {
        }

        public static final int action_settings = 2131099648;
        public static final int btnCloseList = 2131099649;
        public static final int btnOffset = 2131099650;
        public static final int btnQueryList = 2131099651;
        public static final int btnSettingDate = 2131099652;
        public static final int btnSettingServer = 2131099653;
        public static final int btnUpLoadImage = 2131099654;

        public static final int btn_LPN = 2131099655;
        public static final int btn_MAC = 2131099656;
        public static final int btn_copy = 2131099657;
        public static final int btn_data = 2131099658;
        public static final int btn_date = 2131099659;
        public static final int btn_delete = 2131099660;
        public static final int btn_download = 2131099661;
        public static final int btn_saveAcc = 2131099662;
        public static final int btn_search = 2131099663;
        public static final int btn_time = 2131099664;

        public static final int del = 2131099665;
        public static final int editText1 = 2131099666;
        public static final int editText2 = 2131099667;
        public static final int etACC = 2131099668;
        public static final int etLPN = 2131099669;
        public static final int etLSHost = 2131099670;
        public static final int etLSKey = 2131099671;
        public static final int etPWD = 2131099672;
        public static final int et_server_ip = 2131099673;
        public static final int et_server_port = 2131099674;
        public static final int et_ssid_name = 2131099675;
        public static final int et_ssid_pwd = 2131099676;

        public static final int hScrollView = 2131099677;
        public static final int ibtnAction = 2131099678;
        public static final int ibtn_about = 2131099679;
        public static final int ibtn_ad = 2131099680;
        public static final int ibtn_ch1 = 2131099681;
        public static final int ibtn_ch2 = 2131099682;
        public static final int ibtn_download = 2131099683;
        public static final int ibtn_live = 2131099684;
        public static final int ibtn_lock = 2131099685;
        public static final int ibtn_lock_pb = 2131099686;
        public static final int ibtn_playback = 2131099687;
        public static final int ibtn_pwd_look = 2131099688;
        public static final int ibtn_record = 2131099689;
        public static final int ibtn_record_pb = 2131099690;
        public static final int ibtn_savelist = 2131099691;
        public static final int ibtn_saverecords = 2131099692;
        public static final int ibtn_search_ssid = 2131099693;
        public static final int ibtn_setting = 2131099694;

        public static final int imageButton2 = 2131099695;
        public static final int imageView1 = 2131099696;
        public static final int iv_icon = 2131099697;
        public static final int iv_image = 2131099698;
        public static final int iv_saveimage = 2131099699;
        public static final int iv_video_live = 2131099700;
        public static final int ll1 = 2131099701;
        public static final int ll2 = 2131099702;
        public static final int llL_mobi = 2131099703;
        public static final int llMAC = 2131099704;
        public static final int llPlayBack03 = 2131099705;
        public static final int llQueryList = 2131099706;
        public static final int llUID = 2131099707;
        public static final int llUpLoadImage = 2131099708;

        public static final int ll_background = 2131099709;
        public static final int ll_btn_search = 2131099710;
        public static final int ll_ch = 2131099711;
        public static final int ll_container = 2131099712;
        public static final int ll_datalist = 2131099713;
        public static final int ll_list = 2131099714;
        public static final int ll_live = 2131099715;
        public static final int ll_lv = 2131099716;
        public static final int ll_server = 2131099717;
        public static final int ll_sp_data = 2131099718;
        public static final int ll_sp_date = 2131099719;
        public static final int ll_sp_time = 2131099720;
        public static final int ll_tabbtn = 2131099721;
        public static final int ll_title = 2131099722;
        public static final int ll_tool = 2131099723;
        public static final int ll_video1 = 2131099724;
        public static final int ll_video2 = 2131099725;
        public static final int ll_video_bg = 2131099726;
        public static final int llr_3gserver = 2131099727;
        public static final int lv_file = 2131099728;
        public static final int lv_list = 2131099729;
        public static final int lv_pb_data = 2131099730;
        public static final int progressBar = 2131099731;
        public static final int radio0 = 2131099732;
        public static final int radio1 = 2131099733;
        public static final int radio2 = 2131099734;
        public static final int radio3 = 2131099735;
        public static final int radio4 = 2131099736;
        public static final int radioGroup1 = 2131099737;
        public static final int radioGroup2 = 2131099738;
        public static final int radioGroup_Server = 2131099739;
        public static final int radio_fleet = 2131099740;
        public static final int radio_mobi = 2131099741;
        public static final int radio_server = 2131099742;
        public static final int rl_title = 2131099743;
        public static final int rl_video = 2131099744;
        public static final int seekBar1 = 2131099745;
        public static final int sfv_video_live = 2131099746;
        public static final int sfv_video_pb = 2131099747;
        public static final int spinner_data = 2131099748;
        public static final int spinner_time = 2131099749;
        public static final int switchAudio = 2131099750;
        public static final int switchGPS = 2131099751;
        public static final int switchLiveStream = 2131099752;
        public static final int tabGroup = 2131099753;
        public static final int tabGroup_ch = 2131099754;
        public static final int textRec = 2131099755;
        public static final int textView1 = 2131099756;
        public static final int textView2 = 2131099757;
        public static final int textView3 = 2131099758;
        public static final int textView4 = 2131099759;
        public static final int title = 2131099760;
        public static final int tvACC = 2131099761;
        public static final int tvAboutMsg = 2131099762;
        public static final int tvAudio = 2131099763;
        public static final int tvGPS = 2131099764;
        public static final int tvGetMAC = 2131099765;
        public static final int tvGetUID = 2131099766;
        public static final int tvLPN = 2131099767;
        public static final int tvLoginSetting = 2131099768;
        public static final int tvMAC = 2131099769;
        public static final int tvOffset = 2131099770;
        public static final int tvPWD = 2131099771;
        public static final int tvProcessStatus = 2131099772;
        public static final int tvQueryList = 2131099773;
        public static final int tvRec = 2131099774;
        public static final int tvSettingDate = 2131099775;
        public static final int tvSettingSvr = 2131099776;
        public static final int tvTotalTime = 2131099777;
        public static final int tvUID = 2131099778;
        public static final int tvUpLoadImage = 2131099779;
        public static final int tvWiFiSetting = 2131099780;
        public static final int tv_data = 2131099781;
        public static final int tv_filename = 2131099782;
        public static final int tv_location = 2131099783;
        public static final int tv_name = 2131099784;
        public static final int videoView = 2131099785;
    }

    public static final class drawable {
        public drawable() {
        }

        public static final int about_down = 2131034112;
        public static final int about_up = 2131034113;
        public static final int autolock_dow = 2131034114;
        public static final int autolock_up = 2131034115;
        public static final int autorecording_dow = 2131034116;
        public static final int autorecording_up = 2131034117;
        public static final int back = 2131034118;
        public static final int btn_download = 2131034119;
        public static final int btn_live = 2131034120;
        public static final int btn_play = 2131034121;
        public static final int btn_playback = 2131034122;
        public static final int btn_record = 2131034123;
        public static final int btn_record_recording = 2131034124;
        public static final int btn_savelist = 2131034125;
        public static final int btn_search_normal = 2131034126;
        public static final int btn_search_pressed = 2131034127;
        public static final int btn_setup = 2131034128;
        public static final int btn_shape = 2131034129;
        public static final int btn_text_selector = 2131034130;
        public static final int checked = 2131034131;
        public static final int download_title_background = 2131034132;
        public static final int eye = 2131034133;
        public static final int ic_launcher = 2131034134;
        public static final int imageview_background_highlight_surface_black = 2131034135;
        public static final int info = 2131034136;
        public static final int info2 = 2131034137;
        public static final int line = 2131034138;
        public static final int listview_shape = 2131034139;
        public static final int live_background = 2131034140;
        public static final int live_btn_bg_dow = 2131034141;
        public static final int live_btn_bg_up = 2131034142;
        public static final int live_ch1 = 2131034143;
        public static final int live_ch2 = 2131034144;
        public static final int live_ll_video1 = 2131034145;
        public static final int live_ll_video2 = 2131034146;
        public static final int live_record = 2131034147;
        public static final int live_record_recording = 2131034148;
        public static final int live_shooting = 2131034149;
        public static final int live_title = 2131034150;
        public static final int live_tools_bg = 2131034151;
        public static final int menu_ad = 2131034152;
        public static final int menu_background = 2131034153;
        public static final int menu_download = 2131034154;
        public static final int menu_line = 2131034155;
        public static final int menu_live = 2131034156;
        public static final int menu_logo = 2131034157;
        public static final int menu_playback = 2131034158;
        public static final int menu_save_records = 2131034159;
        public static final int playback_play = 2131034160;
        public static final int playback_stop = 2131034161;
        public static final int playback_title_background = 2131034162;
        public static final int save_list_background = 2131034163;
        public static final int save_list_msg_background = 2131034164;
        public static final int save_list_title_background = 2131034165;
        public static final int search_icon = 2131034166;
        public static final int setting_title_background = 2131034167;
        public static final int spi_dow = 2131034168;
        public static final int spi_normal = 2131034169;
        public static final int spi_pressed = 2131034170;
        public static final int spi_shape = 2131034171;
        public static final int spi_up = 2131034172;
        public static final int trybtn = 2131034173;
        public static final int video_background = 2131034174;
        public static final int welcome = 2131034175;
    }

    public static final class dimen {
        public dimen() {
        }

        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class color {
        public color() {
        }

        public static final int AliceBlue = 2130903040;
        public static final int Beige = 2130903041;
        public static final int Brown = 2130903042;
        public static final int Chocolate = 2130903043;
        public static final int Coffee = 2130903044;
        public static final int Coffee1 = 2130903045;
        public static final int Coral = 2130903046;
        public static final int DBlue = 2130903047;
        public static final int DOrange = 2130903048;
        public static final int DRed = 2130903049;
        public static final int DYellow = 2130903050;
        public static final int DarkGreen = 2130903051;
        public static final int DarkOrange = 2130903052;
        public static final int DeepGreen = 2130903053;
        public static final int Dgray = 2130903054;
        public static final int EggLightyellow = 2130903055;
        public static final int Ivory = 2130903056;
        public static final int Khaki = 2130903057;
        public static final int LBlue = 2130903058;
        public static final int LOrange = 2130903059;
        public static final int LRed = 2130903060;
        public static final int LYellow = 2130903061;
        public static final int Lgray = 2130903062;
        public static final int LightGreen = 2130903063;
        public static final int LightRed = 2130903064;
        public static final int Lightyellow = 2130903065;
        public static final int LightyellowA = 2130903066;
        public static final int Lime = 2130903067;
        public static final int LimeGreen = 2130903068;
        public static final int Magenta = 2130903069;
        public static final int MediumslateBlue = 2130903070;
        public static final int Orange = 2130903071;
        public static final int Orangered = 2130903072;
        public static final int Salmon = 2130903073;
        public static final int SandyBrown = 2130903074;
        public static final int SandyBrown1 = 2130903075;
        public static final int SeaGreen = 2130903076;
        public static final int Sienna = 2130903077;
        public static final int TDBlue = 2130903078;
        public static final int TDGray = 2130903079;
        public static final int TDGreen = 2130903080;
        public static final int TDPink = 2130903081;
        public static final int TDYellow = 2130903082;
        public static final int TLBlue = 2130903083;
        public static final int TLGray = 2130903084;
        public static final int TLGreen = 2130903085;
        public static final int TLPink = 2130903086;
        public static final int TLYellow = 2130903087;
        public static final int TLcategroy = 2130903088;
        public static final int Tomato = 2130903089;
        public static final int Wheat = 2130903090;
        public static final int bagOrange = 2130903091;
        public static final int black = 2130903092;
        public static final int blue = 2130903093;
        public static final int coffee = 2130903094;
        public static final int cornsilk = 2130903095;
        public static final int deepOrange = 2130903096;
        public static final int deepOrange1 = 2130903097;
        public static final int gold = 2130903098;
        public static final int gray = 2130903099;
        public static final int moto_click_color = 2130903100;
        public static final int moto_color = 2130903101;
        public static final int moto_color_no = 2130903102;
        public static final int orange = 2130903103;
        public static final int pink = 2130903104;
        public static final int possible_result_points = 2130903105;
        public static final int powerblue = 2130903106;
        public static final int record_text_color = 2130903107;
        public static final int red = 2130903108;
        public static final int result_view = 2130903109;
        public static final int skin = 2130903110;
        public static final int snow = 2130903111;
        public static final int transparent = 2130903112;
        public static final int tryBtn_color = 2130903113;
        public static final int viewfinder_frame = 2130903114;
        public static final int viewfinder_laser = 2130903115;
        public static final int viewfinder_mask = 2130903116;
        public static final int white = 2130903117;
        public static final int whiteA = 2130903118;
        public static final int yellow = 2130903119;
    }

    public static final class attr {
        public attr() {
        }

        public static final int tab_border_color = 2130837504;
        public static final int tab_border_width = 2130837505;
        public static final int tab_items = 2130837506;
        public static final int tab_radius = 2130837507;
        public static final int tab_textColor = 2130837508;
        public static final int tab_textSize = 2130837509;
    }

    public static final class array {
        public array() {
        }

        public static final int tap_allch = 2130771968;
        public static final int tap_ch = 2130771969;
        public static final int tap_name = 2130771970;
        public static final int tap_savelive = 2130771971;
    }
}
