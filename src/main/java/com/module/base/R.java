package com.module.base;

public final class R {
	private R() {
	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseThemesmanos = 2131623946;
		public static final int AppTheme = 2131623947;
		public static final int GnEmptyAppTheme = 2131624110;
		public static final int dialog = 2131624316;
		public static final int myDialog = 2131624331;
	}

	public static final class string {
		private string() {
		}

		public static final int N_days_of_cloud_storage = 2131558400;
		public static final int N_hours = 2131558401;
		public static final int N_hours_of_cloud_storage = 2131558402;
		public static final int N_video_bookmarks = 2131558403;
		public static final int Order_no_ = 2131558404;
		public static final int SCNoEquipment = 2131558405;
		public static final int SCNoEquipmentNavigation = 2131558406;
		public static final int action_logout = 2131558437;
		public static final int action_settings = 2131558438;
		public static final int america_hot_line = 2131558440;
		public static final int america_web = 2131558441;
		public static final int amount = 2131558442;
		public static final int ap_input_ssid = 2131558443;
		public static final int app_name = 2131558444;
		public static final int australia_hot_line = 2131558446;
		public static final int australia_web = 2131558447;
		public static final int automatic_renewal = 2131558448;
		public static final int automatic_renewal2 = 2131558449;
		public static final int aw1_arm_disarm_dialog_tips = 2131558450;

		public static final int aw1_h_arm_auto = 2131558451;
		public static final int aw1_h_disarm_auto = 2131558452;
		public static final int aw1_h_home_auto = 2131558453;

		public static final int aw1_ip116_arm_disarm = 2131558454;
		public static final int aw1_ip116_arm_disarm_hiti = 2131558455;
		public static final int baseToast_accountNotRegistered = 2131558456;

		public static final int baseToast_badrequest = 2131558457;
		public static final int baseToast_enterPwd = 2131558458;
		public static final int baseToast_enterPwdAgain = 2131558459;
		public static final int baseToast_enterTheCode = 2131558460;
		public static final int baseToast_enterUserName = 2131558461;

		public static final int baseToast_invalidEmailAddress = 2131558462;
		public static final int baseToast_pleaseEnterEmailPwd = 2131558463;
		public static final int baseToast_pleaseEnterPwd = 2131558464;
		public static final int baseToast_success = 2131558465;

		public static final int baseToast_unauthorized = 2131558466;
		public static final int baseToast_userExist = 2131558467;
		public static final int baseToast_worngEmailFormat = 2131558468;
		public static final int baseToast_wrongCode = 2131558469;

		public static final int baseToast_wrongEmailPwd = 2131558470;
		public static final int baseToast_wrongInvalidCode = 2131558471;
		public static final int baseToast_wrongOldPwd = 2131558472;

		public static final int base_itemevent_front_doorbell = 2131558473;
		public static final int base_itemevent_power_connect = 2131558474;
		public static final int base_itemevent_power_disconnect = 2131558475;
		public static final int base_itemevent_press_doorbell = 2131558476;
		public static final int base_itemevent_tamper = 2131558477;
		public static final int base_lowBattery = 2131558478;
		public static final int base_userLogin = 2131558479;

		public static final int basic_annually = 2131558480;
		public static final int basic_monthly = 2131558481;
		public static final int bookmarks_number = 2131558482;
		public static final int bookmarks_video_number = 2131558483;
		public static final int btn_pop_accessory_ok = 2131558484;
		public static final int call_customer_service = 2131558485;
		public static final int camera_jurisdiction = 2131558486;
		public static final int cancel_payment = 2131558487;
		public static final int change_number = 2131558489;
		public static final int change_payment = 2131558490;
		public static final int chaoshi = 2131558491;
		public static final int check_pay = 2131558492;
		public static final int close = 2131558493;

		public static final int cloud_You_must_agree = 2131558646;
		public static final int cloud_activate_failure = 2131558648;
		public static final int cloud_activate_success = 2131558649;

		public static final int cloud_bookmark_failure = 2131558653;
		public static final int cloud_delete_video = 2131558657;
		public static final int cloud_delete_video_success = 2131558659;

		public static final int cloud_order_detail = 2131558669;
		public static final int cloud_package = 2131558670;

		public static final int cloud_payment_success = 2131558671;
		public static final int cloud_plan = 2131558672;

		public static final int cloud_recording = 2131558675;
		public static final int cloud_stop_video_upload = 2131558676;
		public static final int cloud_switch_success = 2131558677;
		public static final int cloud_upgrade = 2131558678;
		public static final int comments = 2131558685;
		public static final int comments_hint = 2131558686;
		public static final int contact_us = 2131558705;
		public static final int crash_toast_text = 2131558706;
		public static final int customer_service = 2131558707;

		public static final int db20_alarm_count_msg = 2131558708;
		public static final int db20_album = 2131558709;
		public static final int db20_ap_prev = 2131558710;
		public static final int db20_ap_wifi_fail_connection = 2131558711;
		public static final int db20_ap_wifi_step1 = 2131558712;
		public static final int db20_ap_wifi_step2 = 2131558713;
		public static final int db20_ap_wifi_step3 = 2131558714;
		public static final int db20_ap_wifi_step4 = 2131558715;
		public static final int db20_ap_wifi_step4_1 = 2131558716;
		public static final int db20_ap_wifi_step4_tip = 2131558717;
		public static final int db20_archive_pictores = 2131558718;
		public static final int db20_archive_videos = 2131558719;
		public static final int db20_battery = 2131558720;
		public static final int db20_battery_below = 2131558721;
		public static final int db20_call_accept = 2131558722;
		public static final int db20_call_con = 2131558723;
		public static final int db20_call_connect_succ = 2131558724;
		public static final int db20_call_decline = 2131558725;
		public static final int db20_call_fail = 2131558726;
		public static final int db20_call_loading = 2131558727;
		public static final int db20_congratulations = 2131558728;
		public static final int db20_connecting = 2131558729;
		public static final int db20_connectionfailed_tip1 = 2131558730;
		public static final int db20_connectionfailed_tip2 = 2131558731;
		public static final int db20_daymonthyear = 2131558732;
		public static final int db20_delete_describe = 2131558733;
		public static final int db20_dialog_wifi_password = 2131558734;
		public static final int db20_general = 2131558735;
		public static final int db20_history = 2131558736;
		public static final int db20_history_delete_this = 2131558737;
		public static final int db20_history_title_low = 2131558738;
		public static final int db20_history_title_temp = 2131558739;
		public static final int db20_itemevent_front_doorbell = 2131558740;
		public static final int db20_itemevent_power_connect = 2131558741;
		public static final int db20_itemevent_power_disconnect = 2131558742;
		public static final int db20_itemevent_press_doorbell = 2131558743;

		public static final int db20_linked_chime_volume_cancel = 2131558750;
		public static final int db20_linked_chime_volume_high = 2131558751;
		public static final int db20_linked_chime_volume_low = 2131558752;
		public static final int db20_linked_chime_volume_mute = 2131558753;

		public static final int db20_live = 2131558755;
		public static final int db20_motionsensor = 2131558756;
		public static final int db20_name = 2131558757;
		public static final int db20_networkconfiguration = 2131558758;
		public static final int db20_night_vision_auto = 2131558759;
		public static final int db20_night_vision_off = 2131558760;
		public static final int db20_night_vision_open = 2131558761;
		public static final int db20_night_vision_title = 2131558762;
		public static final int db20_no_alarm_video = 2131558763;
		public static final int db20_noti_set_email_text = 2131558764;
		public static final int db20_other = 2131558765;
		public static final int db20_picture_delete_this = 2131558766;
		public static final int db20_picture_delete_title = 2131558767;
		public static final int db20_playafter = 2131558768;
		public static final int db20_process_ap_fail = 2131558769;
		public static final int db20_process_ap_fail_detail = 2131558770;
		public static final int db20_process_ap_success = 2131558771;
		public static final int db20_process_ap_success_congratulations = 2131558772;
		public static final int db20_process_ap_success_failed_connfailed = 2131558773;
		public static final int db20_process_ap_success_failed_connfailed2 = 2131558774;
		public static final int db20_process_ap_success_failed_pleasecheck = 2131558775;
		public static final int db20_process_ap_success_failed_selectflash = 2131558776;
		public static final int db20_process_ap_success_failed_shobuild_conn1 = 2131558777;
		public static final int db20_process_ap_success_failed_shobuild_conn2 = 2131558778;
		public static final int db20_process_ap_success_failed_shobuild_conn3 = 2131558779;
		public static final int db20_process_ap_success_start = 2131558780;
		public static final int db20_process_connecting = 2131558781;
		public static final int db20_process_step_4_text = 2131558782;
		public static final int db20_process_step_5_title = 2131558783;
		public static final int db20_ringingsound = 2131558784;
		public static final int db20_ringingvibrate = 2131558785;
		public static final int db20_ringtone = 2131558786;
		public static final int db20_set_Dddfefe = 2131558787;
		public static final int db20_set_MotionSeneor = 2131558788;
		public static final int db20_set_Seasons = 2131558789;
		public static final int db20_set_Wolves = 2131558790;
		public static final int db20_set_cancel = 2131558791;
		public static final int db20_set_date_format = 2131558792;
		public static final int db20_set_day_month_year = 2131558793;
		public static final int db20_set_distance = 2131558794;
		public static final int db20_set_done = 2131558795;
		public static final int db20_set_far = 2131558796;
		public static final int db20_set_fingerprint_unlock = 2131558797;
		public static final int db20_set_frequence_50hz = 2131558798;
		public static final int db20_set_frequence_60hz = 2131558799;
		public static final int db20_set_general = 2131558800;
		public static final int db20_set_general_tampering = 2131558801;
		public static final int db20_set_mapmaker = 2131558802;
		public static final int db20_set_medium = 2131558803;
		public static final int db20_set_month_day_year = 2131558804;
		public static final int db20_set_mydoorbell = 2131558805;
		public static final int db20_set_near = 2131558806;
		public static final int db20_set_notification = 2131558807;
		public static final int db20_set_notification_alarm = 2131558808;
		public static final int db20_set_notification_bleep = 2131558809;
		public static final int db20_set_notification_classic = 2131558810;
		public static final int db20_set_notification_default = 2131558811;
		public static final int db20_set_notification_doorbell1 = 2131558812;
		public static final int db20_set_notification_doorbell2 = 2131558813;
		public static final int db20_set_notification_doorbell3 = 2131558814;
		public static final int db20_set_notification_doorbell4 = 2131558815;
		public static final int db20_set_notification_doorbell5 = 2131558816;
		public static final int db20_set_notification_email = 2131558817;
		public static final int db20_set_notification_flow = 2131558818;
		public static final int db20_set_notification_prompt = 2131558819;
		public static final int db20_set_notification_ringtone = 2131558820;
		public static final int db20_set_notification_woof = 2131558821;
		public static final int db20_set_off = 2131558822;
		public static final int db20_set_on = 2131558823;
		public static final int db20_set_oops = 2131558824;
		public static final int db20_set_other = 2131558825;
		public static final int db20_set_others = 2131558826;
		public static final int db20_set_page1_tip = 2131558827;
		public static final int db20_set_page2_tip = 2131558828;
		public static final int db20_set_page3_tip = 2131558829;
		public static final int db20_set_page4_tip = 2131558830;
		public static final int db20_set_page5_tip = 2131558831;
		public static final int db20_set_pictures = 2131558832;
		public static final int db20_set_pir = 2131558833;
		public static final int db20_set_play = 2131558834;
		public static final int db20_set_playwhen = 2131558835;
		public static final int db20_set_playwhen_1 = 2131558836;
		public static final int db20_set_playwhen_2 = 2131558837;
		public static final int db20_set_playwhen_3 = 2131558838;
		public static final int db20_set_playwhen_4 = 2131558839;
		public static final int db20_set_playwhen_5 = 2131558840;
		public static final int db20_set_playwhen_6 = 2131558841;
		public static final int db20_set_remote_unlock = 2131558842;
		public static final int db20_set_reset_password = 2131558843;
		public static final int db20_set_ringtone = 2131558844;
		public static final int db20_set_sound1 = 2131558845;
		public static final int db20_set_sound2 = 2131558846;
		public static final int db20_set_sound3 = 2131558847;
		public static final int db20_set_synchronize_msg = 2131558848;
		public static final int db20_set_time = 2131558849;
		public static final int db20_set_time_synchronization = 2131558850;
		public static final int db20_set_timing = 2131558851;
		public static final int db20_set_update = 2131558852;
		public static final int db20_set_update_msg = 2131558853;
		public static final int db20_set_update_warn = 2131558854;
		public static final int db20_set_vesions = 2131558855;
		public static final int db20_set_video_quality = 2131558856;
		public static final int db20_set_voice_message = 2131558857;
		public static final int db20_set_wifi_config_conn = 2131558858;
		public static final int db20_set_wifi_timeout = 2131558859;
		public static final int db20_set_year_month_day = 2131558860;
		public static final int db20_setting = 2131558861;
		public static final int db20_share_date_set_notify = 2131558863;
		public static final int db20_share_time_set_notify = 2131558864;
		public static final int db20_time_set_fail = 2131558865;
		public static final int db20_time_set_success = 2131558866;
		public static final int db20_timesetting = 2131558867;
		public static final int db20_timezone = 2131558868;
		public static final int db20_timing = 2131558869;
		public static final int db20_tips1 = 2131558870;
		public static final int db20_tips2 = 2131558871;
		public static final int db20_tips2_2 = 2131558872;
		public static final int db20_tips3 = 2131558873;
		public static final int db20_tips4 = 2131558874;
		public static final int db20_video_delete_this = 2131558875;
		public static final int db20_video_delete_title = 2131558876;
		public static final int db20_video_delete_title_history = 2131558877;
		public static final int db20_voicemsg = 2131558878;
		public static final int db20_wifi_deal_black_describe = 2131558879;
		public static final int db20_wifi_deal_green_black = 2131558880;
		public static final int db20_wifi_deal_green_describe = 2131558881;
		public static final int db20_wifi_deal_green_detail = 2131558882;
		public static final int db20_wifi_deal_green_flash = 2131558883;
		public static final int db20_wifi_deal_question = 2131558884;
		public static final int db20_wifi_deal_title = 2131558885;
		public static final int db20_wifi_name = 2131558886;
		public static final int db20_wifi_retry = 2131558887;
		public static final int db20_wifiselection = 2131558888;

		public static final int db30_add_device = 2131558906;

		public static final int db30_name = 2131558934;
		public static final int device = 2131558940;
		public static final int downloading_tips = 2131558941;
		public static final int electronic_receipt = 2131558942;
		public static final int et_add_accessory_wireless_high = 2131558943;
		public static final int et_add_accessory_wireless_low = 2131558944;
		public static final int et_add_accessory_wireless_mute = 2131558945;
		public static final int et_add_accessory_wireless_siren = 2131558946;
		public static final int europe_hot_line = 2131558947;
		public static final int europe_web = 2131558948;
		public static final int facebook_twitter_youTube = 2131558949;
		public static final int failed_return_private_network = 2131558950;
		public static final int faq = 2131558951;

		public static final int feedback = 2131558953;
		

		public static final int forgetpwd_email = 2131558960;
		public static final int free_no_bookmark = 2131558961;
		public static final int free_plan_tips = 2131558962;

		public static final int getSelnevik = 2131558965;
		public static final int hello_world = 2131558971;

		public static final int important_note = 2131559049;
		public static final int itemevent_fail = 2131559050;
		public static final int itemevent_inter_sig_dete = 2131559051;
		public static final int itemevent_user_add = 2131559052;
		public static final int k1_a__delete_rfid_tags = 2131559053;
		public static final int k1_a_added = 2131559054;
		public static final int k1_a_bell = 2131559055;
		public static final int k1_a_chime = 2131559056;
		public static final int k1_a_doorwin_enable = 2131559057;
		public static final int k1_a_doorwin_enable2 = 2131559058;
		public static final int k1_a_doorwin_home = 2131559059;
		public static final int k1_a_doorwin_status = 2131559060;
		public static final int k1_a_doorwin_trigger = 2131559061;
		public static final int k1_a_keypad_check_key = 2131559062;
		public static final int k1_a_keypad_check_key_Pattern = 2131559063;

		public static final int k1_a_keypad_help_01 = 2131559064;
		public static final int k1_a_keypad_help_01_2 = 2131559065;
		public static final int k1_a_keypad_help_02 = 2131559066;
		public static final int k1_a_keypad_help_02_2 = 2131559067;
		public static final int k1_a_keypad_help_03 = 2131559068;
		public static final int k1_a_keypad_help_03_2 = 2131559069;
		public static final int k1_a_keypad_light = 2131559070;
		public static final int k1_a_keypad_new_key = 2131559071;
		public static final int k1_a_keypad_new_key_been = 2131559072;
		public static final int k1_a_keypad_new_key_error = 2131559073;
		public static final int k1_a_keypad_new_key_pattern = 2131559074;
		public static final int k1_a_keypad_new_key_pattern2 = 2131559075;
		public static final int k1_a_offline = 2131559076;
		public static final int k1_a_rfid_hub_light_status = 2131559077;
		public static final int k1_a_rfid_hub_status = 2131559078;
		public static final int k1_a_rfid_status = 2131559079;
		public static final int k1_a_rfid_tags = 2131559080;
		public static final int k1_a_temp_display = 2131559081;
		public static final int k1_a_temp_humidity = 2131559082;
		public static final int k1_a_temp_humidity_alarm = 2131559083;
		public static final int k1_a_temp_temperature = 2131559084;
		public static final int k1_a_temp_temperature_alarm = 2131559085;

		public static final int k1_a_zwave_code_dialog = 2131559086;
		public static final int k1_a_zwave_code_dialog_1 = 2131559087;
		public static final int k1_a_zwave_code_dialog_2 = 2131559088;
		public static final int k1_a_zwave_code_dialog_3 = 2131559089;
		public static final int k1_a_zwave_delete = 2131559090;
		public static final int k1_a_zwave_set_delete = 2131559091;

		public static final int k1_ac_add_rfidcar_failed = 2131559092;
		public static final int k1_ac_group_front = 2131559093;
		public static final int k1_ac_group_keypad = 2131559094;
		public static final int k1_ac_group_motion = 2131559095;
		public static final int k1_ac_group_motion_high = 2131559096;
		public static final int k1_ac_group_motion_low = 2131559097;
		public static final int k1_ac_group_motion_medium = 2131559098;
		public static final int k1_ac_group_reader = 2131559099;
		public static final int k1_ac_group_title = 2131559100;
		public static final int k1_ac_group_wireless = 2131559101;

		public static final int k1_ac_set_thermostas_auto = 2131559102;

		public static final int k1_ac_set_thermostas_auxiliary = 2131559104;
		public static final int k1_ac_set_thermostas_cool = 2131559105;
		public static final int k1_ac_set_thermostas_cooling = 2131559106;

		public static final int k1_ac_set_thermostas_energy_cooling = 2131559109;
		public static final int k1_ac_set_thermostas_energy_heating = 2131559110;

		public static final int k1_ac_set_thermostas_heating = 2131559116;
		public static final int k1_ac_set_thermostas_mode = 2131559117;

		public static final int k1_ac_set_thermostas_no_override = 2131559119;
		public static final int k1_ac_set_thermostas_off = 2131559120;
		public static final int k1_ac_set_thermostas_permanent_override = 2131559121;

		public static final int k1_ac_set_thermostas_setback = 2131559123;
		public static final int k1_ac_set_thermostas_setpoing = 2131559124;
		public static final int k1_ac_set_thermostas_size = 2131559125;
		public static final int k1_ac_set_thermostas_state = 2131559126;
		public static final int k1_ac_set_thermostas_temporary_override = 2131559127;
		public static final int k1_ac_set_thermostas_tempunit = 2131559128;
		public static final int k1_ac_set_thermostas_value = 2131559129;
		public static final int k1_ac_setgroup_ac = 2131559130;
		public static final int k1_accessories = 2131559131;
		public static final int k1_accessory_contact_index2 = 2131559132;

		public static final int k1_accessory_guide_index2 = 2131559133;
		public static final int k1_accessory_guide_start_pairing = 2131559134;
		public static final int k1_accessory_linkage_title = 2131559135;
		public static final int k1_accessory_setting_peal_length = 2131559136;
		public static final int k1_accessory_setting_volume = 2131559137;
		public static final int k1_accessory_setting_where = 2131559138;
		public static final int k1_add_accessories = 2131559139;
		public static final int k1_add_rfid_index1 = 2131559140;
		public static final int k1_add_rfid_index2 = 2131559141;
		public static final int k1_alarm_time_03 = 2131559142;
		public static final int k1_alarm_time_06 = 2131559143;
		public static final int k1_alarm_time_09 = 2131559144;
		public static final int k1_alarm_time_12 = 2131559145;
		public static final int k1_alarm_time_set = 2131559146;
		public static final int k1_ap_ssid_error = 2131559147;
		public static final int k1_arm = 2131559148;
		public static final int k1_cancel = 2131559149;
		public static final int k1_close = 2131559150;
		public static final int k1_contact = 2131559151;
		public static final int k1_dev_name_dimmer = 2131559152;
		public static final int k1_dev_name_indoor_siren = 2131559153;
		public static final int k1_dev_name_key_pad = 2131559154;
		public static final int k1_dev_name_lock = 2131559155;
		public static final int k1_dev_name_rfid_reader = 2131559156;
		public static final int k1_dev_name_sensor_berak = 2131559157;
		public static final int k1_dev_name_sensor_door = 2131559158;
		public static final int k1_dev_name_sensor_flood = 2131559159;
		public static final int k1_dev_name_sensor_gas = 2131559160;
		public static final int k1_dev_name_sensor_grating = 2131559161;
		public static final int k1_dev_name_sensor_pir = 2131559162;
		public static final int k1_dev_name_sensor_smoking = 2131559163;
		public static final int k1_dev_name_siren = 2131559164;
		public static final int k1_dev_name_smart_switch = 2131559165;
		public static final int k1_dev_name_switch = 2131559166;
		public static final int k1_device_existence_bottom = 2131559167;
		public static final int k1_device_existence_top = 2131559168;

		public static final int k1_disarm = 2131559170;
		public static final int k1_feedbacks_send = 2131559171;
		public static final int k1_flood = 2131559172;
		public static final int k1_glass_break = 2131559173;
		public static final int k1_glass_break_01 = 2131559174;
		public static final int k1_glass_break_02 = 2131559175;
		public static final int k1_group_Bathroom = 2131559176;
		public static final int k1_group_Custom = 2131559177;
		public static final int k1_group_basement = 2131559178;
		public static final int k1_group_bedroom = 2131559179;
		public static final int k1_group_contact = 2131559180;
		public static final int k1_group_default = 2131559181;
		public static final int k1_group_delete = 2131559182;
		public static final int k1_group_dining = 2131559183;
		public static final int k1_group_downstatirs = 2131559184;
		public static final int k1_group_entryway = 2131559185;
		public static final int k1_group_garage = 2131559186;
		public static final int k1_group_hallway = 2131559187;
		public static final int k1_group_kidroom = 2131559188;
		public static final int k1_group_living = 2131559189;
		public static final int k1_group_multifunctional = 2131559190;
		public static final int k1_group_seneors = 2131559191;
		public static final int k1_group_study = 2131559192;
		public static final int k1_group_where = 2131559193;
		public static final int k1_guide_cs = 2131559194;
		public static final int k1_guide_cs2 = 2131559195;
		public static final int k1_guide_index1 = 2131559196;
		public static final int k1_guide_kp = 2131559197;
		public static final int k1_guide_kp2 = 2131559198;
		public static final int k1_guide_rfid = 2131559199;
		public static final int k1_guide_rfid2 = 2131559200;
		public static final int k1_guide_sensor = 2131559201;
		public static final int k1_guide_sensor2 = 2131559202;
		public static final int k1_guide_sf = 2131559203;
		public static final int k1_guide_sf2 = 2131559204;
		public static final int k1_guide_sm = 2131559205;
		public static final int k1_guide_sm2 = 2131559206;

		public static final int k1_home_arm = 2131559208;
		public static final int k1_ir_beam = 2131559209;
		public static final int k1_ir_beam_01 = 2131559210;
		public static final int k1_ir_beam_02 = 2131559211;
		public static final int k1_ir_beam_03 = 2131559212;
		public static final int k1_itemevent_abnormal = 2131559213;
		public static final int k1_itemevent_abovelimit = 2131559214;
		public static final int k1_itemevent_alarm = 2131559215;
		public static final int k1_itemevent_belowlimit = 2131559216;
		public static final int k1_itemevent_beyoundlimit = 2131559217;
		public static final int k1_itemevent_close = 2131559218;
		public static final int k1_itemevent_connected = 2131559219;
		public static final int k1_itemevent_detected_glitch = 2131559220;
		public static final int k1_itemevent_detected_smoke = 2131559221;
		public static final int k1_itemevent_deviation = 2131559222;

		public static final int k1_itemevent_duressalarm = 2131559223;

		public static final int k1_itemevent_end_of_life = 2131559224;
		public static final int k1_itemevent_fault = 2131559225;
		public static final int k1_itemevent_guarding = 2131559226;

		public static final int k1_itemevent_linecutalarm = 2131559227;
		public static final int k1_itemevent_lowvoltage = 2131559228;
		public static final int k1_itemevent_off = 2131559229;
		public static final int k1_itemevent_offlinealarm = 2131559230;
		public static final int k1_itemevent_on = 2131559231;
		public static final int k1_itemevent_open = 2131559232;
		public static final int k1_itemevent_powerdisconnected = 2131559233;
		public static final int k1_itemevent_remid = 2131559234;
		public static final int k1_itemevent_schedule = 2131559235;
		public static final int k1_itemevent_sos_alarm = 2131559236;
		public static final int k1_itemevent_sysalarm = 2131559237;
		public static final int k1_itemevent_sysdisarm = 2131559238;
		public static final int k1_itemevent_syshome = 2131559239;
		public static final int k1_itemevent_tamper = 2131559240;
		public static final int k1_itemevent_test_alarm = 2131559241;
		public static final int k1_itemname_accessory = 2131559242;
		public static final int k1_itemname_alarm = 2131559243;
		public static final int k1_itemname_app = 2131559244;
		public static final int k1_itemname_clock = 2131559245;
		public static final int k1_itemname_co = 2131559246;
		public static final int k1_itemname_co2 = 2131559247;
		public static final int k1_itemname_curtain = 2131559248;
		public static final int k1_itemname_door = 2131559249;
		public static final int k1_itemname_elec = 2131559250;
		public static final int k1_itemname_gas = 2131559251;
		public static final int k1_itemname_glass = 2131559252;
		public static final int k1_itemname_hu = 2131559253;
		public static final int k1_itemname_ir = 2131559254;
		public static final int k1_itemname_key = 2131559255;
		public static final int k1_itemname_lock = 2131559256;
		public static final int k1_itemname_loudness = 2131559257;
		public static final int k1_itemname_lum = 2131559258;
		public static final int k1_itemname_optical = 2131559259;
		public static final int k1_itemname_orientation = 2131559260;
		public static final int k1_itemname_pannel = 2131559261;
		public static final int k1_itemname_pir = 2131559262;
		public static final int k1_itemname_pulsator = 2131559263;
		public static final int k1_itemname_remote = 2131559264;
		public static final int k1_itemname_rf = 2131559265;
		public static final int k1_itemname_schedule = 2131559266;
		public static final int k1_itemname_sensor = 2131559267;
		public static final int k1_itemname_smoke = 2131559268;
		public static final int k1_itemname_sos = 2131559269;
		public static final int k1_itemname_switch = 2131559270;
		public static final int k1_itemname_temp = 2131559271;
		public static final int k1_itemname_thermostat = 2131559272;
		public static final int k1_itemname_velometer = 2131559273;
		public static final int k1_itemname_voltage = 2131559274;
		public static final int k1_itemname_water = 2131559275;
		public static final int k1_itemname_weight = 2131559276;
		public static final int k1_itemname_wide = 2131559277;
		public static final int k1_keypad = 2131559278;
		public static final int k1_myhub_jamming = 2131559279;
		public static final int k1_name = 2131559280;
		public static final int k1_nest = 2131559281;
		public static final int k1_nest_connect = 2131559282;
		public static final int k1_nest_title = 2131559283;
		public static final int k1_network_cancel = 2131559284;
		public static final int k1_network_conn_failed = 2131559285;
		public static final int k1_network_conn_failed2 = 2131559286;
		public static final int k1_network_conn_select = 2131559287;
		public static final int k1_network_following1 = 2131559288;
		public static final int k1_network_following2 = 2131559289;
		public static final int k1_network_following3 = 2131559290;
		public static final int k1_network_following4 = 2131559291;
		public static final int k1_network_go = 2131559292;
		public static final int k1_network_index1 = 2131559293;
		public static final int k1_network_index1_2 = 2131559294;
		public static final int k1_network_index1_tips = 2131559295;
		public static final int k1_network_index2_1 = 2131559296;
		public static final int k1_network_index2_2 = 2131559297;
		public static final int k1_network_index3 = 2131559298;
		public static final int k1_network_next = 2131559299;
		public static final int k1_network_pairing = 2131559300;
		public static final int k1_network_prev = 2131559301;
		public static final int k1_network_retry = 2131559302;
		public static final int k1_network_slow = 2131559303;
		public static final int k1_network_wifi = 2131559304;
		public static final int k1_network_wifi_congratulations = 2131559305;
		public static final int k1_network_wifi_list = 2131559306;
		public static final int k1_network_wifi_problem = 2131559307;
		public static final int k1_network_wifi_successfully = 2131559308;
		public static final int k1_no_record = 2131559309;
		public static final int k1_off = 2131559310;
		public static final int k1_open = 2131559311;
		public static final int k1_outdoor_keypad = 2131559312;
		public static final int k1_outdoor_keypad_01 = 2131559313;
		public static final int k1_outdoor_keypad_02 = 2131559314;
		public static final int k1_outdoor_set_alarm_lights = 2131559315;
		public static final int k1_outdoor_set_armhome_light = 2131559316;
		public static final int k1_outdoor_set_low_battery = 2131559317;
		public static final int k1_outdoor_set_status = 2131559318;
		public static final int k1_outdoor_set_tamper = 2131559319;
		public static final int k1_outdoor_siren = 2131559320;
		public static final int k1_pir = 2131559321;
		public static final int k1_process_ap_connting_watiting = 2131559322;
		public static final int k1_process_ap_success_failed_following1 = 2131559323;
		public static final int k1_process_ap_success_failed_following2 = 2131559324;
		public static final int k1_record = 2131559325;
		public static final int k1_reminder = 2131559326;
		public static final int k1_rfid = 2131559327;
		public static final int k1_rfid_update_name = 2131559328;
		public static final int k1_sec = 2131559329;
		public static final int k1_set_Default = 2131559330;
		public static final int k1_set_add_email = 2131559331;
		public static final int k1_set_bleep = 2131559332;
		public static final int k1_set_classic = 2131559333;
		public static final int k1_set_date = 2131559334;
		public static final int k1_set_delay_alarm = 2131559335;
		public static final int k1_set_delay_alarm_text = 2131559336;
		public static final int k1_set_delay_auto_alarm = 2131559337;
		public static final int k1_set_delay_auto_alarm_text = 2131559338;
		public static final int k1_set_email = 2131559339;
		public static final int k1_set_email_text = 2131559340;
		public static final int k1_set_flow = 2131559341;
		public static final int k1_set_general_device_name = 2131559342;
		public static final int k1_set_general_female = 2131559343;
		public static final int k1_set_general_indetor = 2131559344;
		public static final int k1_set_general_male = 2131559345;
		public static final int k1_set_general_ringtone = 2131559346;
		public static final int k1_set_general_tone = 2131559347;
		public static final int k1_set_motion_sensitivity = 2131559348;
		public static final int k1_set_motion_trigger_alarm = 2131559349;
		public static final int k1_set_other_update_success = 2131559350;
		public static final int k1_set_others_feedback = 2131559351;
		public static final int k1_set_others_firmware = 2131559352;
		public static final int k1_set_others_network = 2131559353;
		public static final int k1_set_others_reconfiguration = 2131559354;
		public static final int k1_set_others_test_mode = 2131559355;
		public static final int k1_set_others_test_mode_conent = 2131559356;
		public static final int k1_set_others_test_mode_conent2 = 2131559357;
		public static final int k1_set_others_wifi_selection = 2131559358;
		public static final int k1_set_prompt = 2131559359;
		public static final int k1_set_qut = 2131559360;
		public static final int k1_set_reset = 2131559361;
		public static final int k1_set_rfid_tag = 2131559362;
		public static final int k1_set_rfid_text = 2131559363;
		public static final int k1_set_sync_time = 2131559364;
		public static final int k1_set_timed_armed = 2131559365;
		public static final int k1_set_timed_group1 = 2131559366;
		public static final int k1_set_timed_group2 = 2131559367;
		public static final int k1_set_timed_group3 = 2131559368;
		public static final int k1_set_timed_group4 = 2131559369;
		public static final int k1_set_timed_group5 = 2131559370;
		public static final int k1_set_timed_group6 = 2131559371;
		public static final int k1_set_timed_repeat = 2131559372;
		public static final int k1_set_timezone = 2131559373;
		public static final int k1_set_warning = 2131559374;
		public static final int k1_set_woof = 2131559375;
		public static final int k1_set_z_wave = 2131559376;
		public static final int k1_set_z_wave_association = 2131559377;
		public static final int k1_set_z_wave_config = 2131559378;
		public static final int k1_set_z_wave_config_para = 2131559379;
		public static final int k1_set_z_wave_config_value = 2131559380;
		public static final int k1_set_z_wave_mode = 2131559381;
		public static final int k1_set_z_wave_nwe = 2131559382;
		public static final int k1_set_z_wave_nwi = 2131559383;
		public static final int k1_set_z_wave_otw = 2131559384;
		public static final int k1_setting = 2131559385;
		public static final int k1_setting_delay = 2131559386;
		public static final int k1_setting_feebacks = 2131559387;
		public static final int k1_setting_feebacks_ext = 2131559388;
		public static final int k1_setting_general = 2131559389;
		public static final int k1_setting_messages = 2131559390;
		public static final int k1_setting_others = 2131559391;
		public static final int k1_setting_others_device_update = 2131559392;
		public static final int k1_setting_time = 2131559393;
		public static final int k1_setting_timed = 2131559394;
		public static final int k1_setting_z_wave = 2131559395;
		public static final int k1_setting_z_wave_aborted = 2131559396;
		public static final int k1_setting_z_wave_changepwd_ok = 2131559397;
		public static final int k1_setting_z_wave_connect_k1 = 2131559398;
		public static final int k1_setting_z_wave_customsize = 2131559399;
		public static final int k1_setting_z_wave_default = 2131559400;
		public static final int k1_setting_z_wave_del_device = 2131559401;
		public static final int k1_setting_z_wave_delete = 2131559402;
		public static final int k1_setting_z_wave_email = 2131559403;
		public static final int k1_setting_z_wave_email_error = 2131559404;
		public static final int k1_setting_z_wave_email_pwd = 2131559405;
		public static final int k1_setting_z_wave_get_pwd = 2131559406;
		public static final int k1_setting_z_wave_groupid = 2131559407;
		public static final int k1_setting_z_wave_manag_ent_pwd_msg = 2131559408;
		public static final int k1_setting_z_wave_manag_pwd_error = 2131559409;
		public static final int k1_setting_z_wave_new_pwd = 2131559410;
		public static final int k1_setting_z_wave_nif = 2131559411;
		public static final int k1_setting_z_wave_num = 2131559412;
		public static final int k1_setting_z_wave_old_pwd = 2131559413;
		public static final int k1_setting_z_wave_oldpwd_error = 2131559414;
		public static final int k1_setting_z_wave_pwd = 2131559415;
		public static final int k1_setting_z_wave_pwd_notsame_error = 2131559416;
		public static final int k1_setting_z_wave_re_pwd = 2131559417;
		public static final int k1_setting_z_wave_replace = 2131559418;
		public static final int k1_setting_z_wave_reset = 2131559419;
		public static final int k1_setting_z_wave_reset_msg = 2131559420;
		public static final int k1_setting_z_wave_reset_ok = 2131559421;
		public static final int k1_setting_z_wave_set = 2131559422;
		public static final int k1_setting_z_wave_sls = 2131559423;
		public static final int k1_setting_z_wave_unavaul = 2131559424;
		public static final int k1_setting_z_wave_zwave_str = 2131559425;
		public static final int k1_short_contact = 2131559427;
		public static final int k1_short_flood = 2131559428;
		public static final int k1_short_glass_break = 2131559429;
		public static final int k1_short_ir_beam = 2131559430;

		public static final int k1_short_outdoor_siren = 2131559434;
		public static final int k1_short_pir = 2131559435;
		public static final int k1_short_rfid = 2131559436;
		public static final int k1_short_siren = 2131559437;
		public static final int k1_short_smoke = 2131559438;
		public static final int k1_short_temp = 2131559439;
		public static final int k1_siren = 2131559440;
		public static final int k1_smoke = 2131559441;
		public static final int k1_smoke_detector_setting_content = 2131559442;
		public static final int k1_somke_guide_start_pairing = 2131559443;

		public static final int k1_sos_alarm_toast = 2131559445;
		public static final int k1_sos_choose = 2131559446;
		public static final int k1_tampering_alarm = 2131559447;
		public static final int k1_temp = 2131559448;
		public static final int k1_wireless_siren_guide_index2 = 2131559449;
		public static final int k1_wireless_siren_indicator = 2131559450;
		public static final int k1_z_wave = 2131559451;

		public static final int k1_zwave_advanced = 2131559452;
		public static final int k1_zwave_air_temp = 2131559453;
		public static final int k1_zwave_association = 2131559454;
		public static final int k1_zwave_association_remove = 2131559455;
		public static final int k1_zwave_association_set = 2131559456;
		public static final int k1_zwave_change_pwd = 2131559457;
		public static final int k1_zwave_configuration = 2131559458;
		public static final int k1_zwave_fan = 2131559459;
		public static final int k1_zwave_forgot_pwd = 2131559460;
		public static final int k1_zwave_groupid01 = 2131559461;
		public static final int k1_zwave_groupid02 = 2131559462;
		public static final int k1_zwave_groupid03 = 2131559463;
		public static final int k1_zwave_groupid04 = 2131559464;
		public static final int k1_zwave_operate = 2131559465;
		public static final int k1_zwave_power = 2131559466;
		public static final int k1_zwave_power_factor = 2131559467;
		public static final int k1_zwave_power_nergy = 2131559468;
		public static final int k1_zwave_powercurrent = 2131559469;
		public static final int k1_zwave_powermeter = 2131559470;
		public static final int k1_zwave_powervoltage = 2131559471;
		public static final int k1_zwave_set_learn_timeout = 2131559472;
		public static final int k1_zwave_set_learnmode = 2131559473;
		public static final int k2_a_doorwin_enable2 = 2131559474;
		public static final int k2_ac_set_thermostas_Scale = 2131559475;

		public static final int k2_ac_set_thermostas_attri = 2131559476;
		public static final int k2_ac_set_thermostas_fanmode = 2131559477;
		public static final int k2_ac_set_thermostas_type = 2131559478;
		public static final int k2_ap_ssid_error = 2131559479;
		public static final int k2_name = 2131559480;

		public static final int k2_network_index3 = 2131559481;

		public static final int k2_network_wifi_successfully = 2131559483;
		public static final int k2_process_ap_connting_watiting = 2131559484;
		public static final int k2_set_general_device_name = 2131559485;
		public static final int k2_setting_ass_tips = 2131559486;
		public static final int k2_setting_z_wave_add_securutydown = 2131559487;
		public static final int k2_setting_z_wave_add_succ = 2131559488;
		public static final int k2_setting_z_wave_advance_msg = 2131559489;

		public static final int k2_setting_z_wave_advance_tips = 2131559490;
		public static final int k2_setting_z_wave_del_succ = 2131559491;
		public static final int k2_setting_zwave_ass_msg = 2131559492;
		public static final int k2_zwave_no_offline_device = 2131559493;
		public static final int later = 2131559494;
		public static final int lost_phone_copyright = 2131559495;
		public static final int lost_phone_detail = 2131559496;
		public static final int lost_phone_email = 2131559497;
		public static final int lost_phone_enter_code = 2131559498;
		public static final int lost_phone_fail = 2131559499;
		public static final int lost_phone_pwd = 2131559500;
		public static final int lost_phone_send = 2131559501;
		public static final int lost_phone_status_invalid_code = 2131559502;
		public static final int lost_phone_status_sucess = 2131559503;
		public static final int lost_phone_status_user_not_exist = 2131559504;
		public static final int lost_phone_status_wrong_pwd = 2131559505;
		public static final int lost_phone_title = 2131559506;
		public static final int lost_phone_toast_no_code = 2131559507;
		public static final int lost_phone_toast_no_email = 2131559508;
		public static final int lost_phone_toast_no_pwd = 2131559509;
		public static final int my_order = 2131559510;
		public static final int n_hours = 2131559511;
		public static final int n_number = 2131559512;
		public static final int n_video_number = 2131559513;
		public static final int nest_backyard = 2131559514;
		public static final int nest_c = 2131559515;
		public static final int nest_cool = 2131559516;
		public static final int nest_cool2 = 2131559517;
		public static final int nest_cool_heat = 2131559518;
		public static final int nest_coolsetto = 2131559519;
		public static final int nest_eco = 2131559520;
		public static final int nest_eco_tips = 2131559521;
		public static final int nest_f = 2131559522;
		public static final int nest_fan = 2131559523;
		public static final int nest_heat = 2131559524;
		public static final int nest_heat2 = 2131559525;
		public static final int nest_heatsetto = 2131559526;
		public static final int nest_inside = 2131559527;
		public static final int nest_locat = 2131559528;
		public static final int nest_namelog = 2131559529;
		public static final int nest_remain = 2131559530;
		public static final int nest_set_off = 2131559531;
		public static final int nest_time = 2131559532;
		public static final int no_bookmark = 2131559546;
		public static final int no_event = 2131559547;
		public static final int not_now = 2131559549;
		public static final int note_content = 2131559550;
		public static final int now = 2131559552;
		public static final int order = 2131559553;
		public static final int order_number = 2131559554;
		public static final int order_total = 2131559555;
		public static final int password_different = 2131559556;
		public static final int password_specification = 2131559557;
		public static final int pay_by_wx_title = 2131559558;
		public static final int pay_by_wxap = 2131559559;
		public static final int pay_now = 2131559560;
		public static final int payment_failed = 2131559561;
		public static final int payment_method = 2131559562;
		public static final int payment_success = 2131559563;
		public static final int payment_successful = 2131559564;
		public static final int payment_time = 2131559565;
		public static final int paypal = 2131559566;
		public static final int premium_annually = 2131559585;
		public static final int premium_monthly = 2131559586;
		public static final int product_list = 2131559587;
	
		public static final int pt180_alerts = 2131559589;
		public static final int pt180_alerts_notifications = 2131559590;
		public static final int pt180_alerts_notifications_storage = 2131559591;
		public static final int pt180_ap_wifi_fail_connection = 2131559592;
		public static final int pt180_archive = 2131559593;
		public static final int pt180_archive_album = 2131559594;
		public static final int pt180_archive_album_delete3 = 2131559595;
		public static final int pt180_archive_album_delete3_one = 2131559596;
		public static final int pt180_archive_album_deselect = 2131559597;
		public static final int pt180_archive_album_select = 2131559598;
		public static final int pt180_archive_album_video_delete = 2131559599;
		public static final int pt180_archive_album_video_delete_one = 2131559600;
		public static final int pt180_archive_cloud = 2131559601;
		public static final int pt180_archive_micro = 2131559602;
		public static final int pt180_archive_pictores = 2131559603;
		public static final int pt180_archive_records = 2131559604;
		public static final int pt180_archive_sd_houres = 2131559605;
		public static final int pt180_archive_sd_rquired1 = 2131559606;
		public static final int pt180_archive_sd_rquired2 = 2131559607;
		public static final int pt180_archive_videos = 2131559608;
		
		public static final int pt180_birds = 2131559610;
		public static final int pt180_ceiling = 2131559611;
		public static final int pt180_cirrent_process_step_1_text = 2131559612;
		public static final int pt180_cloud_have_choose = 2131559613;
		public static final int pt180_cloud_title_all_event = 2131559614;
		public static final int pt180_current_version = 2131559615;
		public static final int pt180_double = 2131559616;
		public static final int pt180_hemisphere = 2131559617;
		public static final int pt180_k1_k2_noti_set_email_text = 2131559618;
		
		public static final int pt180_live = 2131559620;
		public static final int pt180_live_camera_180 = 2131559621;
		public static final int pt180_live_camera_fisheye = 2131559622;
		public static final int pt180_live_camera_hint = 2131559623;
		public static final int pt180_live_camera_off = 2131559624;
		public static final int pt180_live_camera_on = 2131559625;
		public static final int pt180_live_camera_privmode = 2131559626;
		public static final int pt180_live_camera_share = 2131559627;
		public static final int pt180_live_camera_split = 2131559628;
	
		public static final int pt180_live_mic_hold = 2131559630;
		public static final int pt180_live_mode = 2131559631;
		public static final int pt180_name = 2131559634;
		public static final int pt180_no_alarm_video = 2131559635;
		public static final int pt180_panorama = 2131559636;
		public static final int pt180_process_ap_connting_failed = 2131559637;
		public static final int pt180_process_ap_connting_failed_please = 2131559638;
		public static final int pt180_process_ap_connting_watiting = 2131559639;
		public static final int pt180_process_ap_success_failed_connfailed = 2131559640;
		public static final int pt180_process_ap_success_failed_connfailed2 = 2131559641;
		public static final int pt180_process_ap_success_failed_following1 = 2131559642;
		public static final int pt180_process_ap_success_failed_following2 = 2131559643;
		public static final int pt180_process_ap_success_failed_oops1 = 2131559644;
		public static final int pt180_process_ap_success_failed_oops2 = 2131559645;
		public static final int pt180_process_ap_success_failed_pleasecheck = 2131559646;
		public static final int pt180_process_ap_success_failed_quickflash = 2131559647;
		public static final int pt180_process_ap_success_failed_selectflash = 2131559648;
		public static final int pt180_process_ap_success_failed_shobuild_2 = 2131559649;
		public static final int pt180_process_ap_success_failed_shobuild_conn1 = 2131559650;
		public static final int pt180_process_ap_success_failed_shobuild_conn2 = 2131559651;
		public static final int pt180_process_ap_success_failed_shobuild_conn3 = 2131559652;
		public static final int pt180_process_ap_success_failed_slowflash = 2131559653;
		public static final int pt180_process_ap_success_failed_slowflash2 = 2131559654;
		public static final int pt180_process_ap_success_failed_title1 = 2131559655;
		public static final int pt180_process_ap_success_failed_title2 = 2131559656;
		public static final int pt180_process_ap_success_start = 2131559657;
		public static final int pt180_process_connecting = 2131559658;
		public static final int pt180_process_step_1 = 2131559659;

		public static final int pt180_process_step_1_text = 2131559660;
		public static final int pt180_process_step_2 = 2131559661;

		public static final int pt180_process_step_2_text = 2131559662;
		public static final int pt180_process_step_3 = 2131559663;

		public static final int pt180_process_step_3_connection = 2131559664;
		public static final int pt180_process_step_3_text = 2131559665;
		public static final int pt180_process_step_4 = 2131559666;

		public static final int pt180_process_step_4_text = 2131559667;
		public static final int pt180_process_step_5 = 2131559668;

		public static final int pt180_process_step_5_connecting = 2131559669;
		public static final int pt180_process_step_5_others = 2131559670;
		public static final int pt180_process_step_5_ssid = 2131559671;
		public static final int pt180_process_step_5_title = 2131559672;
		public static final int pt180_process_step_prev = 2131559673;
		public static final int pt180_process_step_retry = 2131559674;
		public static final int pt180_process_step_wifi = 2131559675;
		public static final int pt180_quad = 2131559676;
		public static final int pt180_set_Default = 2131559677;
		public static final int pt180_set_SD_format = 2131559678;
		public static final int pt180_set_ac_period = 2131559679;
		public static final int pt180_set_bleep = 2131559680;
		public static final int pt180_set_classic = 2131559681;
		public static final int pt180_set_configuration = 2131559682;
		public static final int pt180_set_email = 2131559683;
		public static final int pt180_set_email_text = 2131559684;
		public static final int pt180_set_flow = 2131559685;
		public static final int pt180_set_general = 2131559686;

		public static final int pt180_set_general_indicator = 2131559687;
		public static final int pt180_set_general_name = 2131559688;
		public static final int pt180_set_motion_distance = 2131559689;
		public static final int pt180_set_motion_far = 2131559690;
		public static final int pt180_set_motion_mediun = 2131559691;
		public static final int pt180_set_motion_near = 2131559692;
		public static final int pt180_set_motion_recommemd = 2131559693;
		public static final int pt180_set_motion_seneor = 2131559694;
		public static final int pt180_set_motion_timing = 2131559695;
		public static final int pt180_set_network_connected = 2131559696;
		public static final int pt180_set_network_reconfiguration = 2131559697;
		public static final int pt180_set_network_wifi = 2131559698;
		public static final int pt180_set_other = 2131559699;

		public static final int pt180_set_other_firmware = 2131559700;
		public static final int pt180_set_other_latest = 2131559701;
		public static final int pt180_set_other_micro_sd = 2131559702;
		public static final int pt180_set_other_micro_sd1 = 2131559703;
		public static final int pt180_set_other_micro_sd2 = 2131559704;
		public static final int pt180_set_other_sd_format_fail = 2131559705;
		public static final int pt180_set_other_sd_format_success = 2131559706;
		public static final int pt180_set_other_update_device1 = 2131559707;
		public static final int pt180_set_other_update_device2 = 2131559708;
		public static final int pt180_set_other_update_downloading = 2131559709;
		public static final int pt180_set_other_update_fail = 2131559710;
		public static final int pt180_set_other_update_installing = 2131559711;
		public static final int pt180_set_other_update_progress = 2131559712;
		public static final int pt180_set_other_update_success = 2131559713;
		public static final int pt180_set_other_viseo = 2131559714;
		public static final int pt180_set_prompt = 2131559715;
		public static final int pt180_set_qut = 2131559716;
		public static final int pt180_set_reset = 2131559717;

		public static final int pt180_set_text = 2131559719;
		public static final int pt180_set_time = 2131559720;
		public static final int pt180_set_time_date = 2131559721;
		public static final int pt180_set_time_set = 2131559722;
		public static final int pt180_set_time_time_success = 2131559723;
		public static final int pt180_set_time_time_zone = 2131559724;
		public static final int pt180_set_videosetting = 2131559725;
		public static final int pt180_set_warning = 2131559726;
		public static final int pt180_set_woof = 2131559727;
		public static final int pt180_setting = 2131559728;
		public static final int pt180_setting_messages = 2131559729;
		public static final int pt180_toast_zhangtingzhuangtai = 2131559730;
		public static final int pt180_triple = 2131559731;
		public static final int pt180_video_installation_mode = 2131559732;
		public static final int pt180_walldesk = 2131559733;
		public static final int pt180h_set_livesetting = 2131559734;
		public static final int pt180h_set_recordsetting = 2131559735;
		public static final int pt180h_set_videoset_tips = 2131559736;
		public static final int purchase = 2131559743;
		public static final int re_new_password = 2131559744;
		public static final int receipt = 2131559745;
		public static final int rest_of_the_world = 2131559746;
		public static final int save = 2131559747;

		public static final int select = 2131559749;
		public static final int select_device = 2131559750;
		public static final int select_device_dialog_text = 2131559751;
		public static final int select_device_s = 2131559752;
		public static final int service = 2131559753;
		public static final int setup_cirrent_camera_failed_to_join = 2131559754;
		public static final int setup_cirrent_camera_id_dialog_text = 2131559755;
		public static final int setup_cirrent_camera_is_joining = 2131559756;
		public static final int setup_cirrent_cant_bind = 2131559757;
		public static final int setup_cirrent_cant_get_device_info = 2131559758;
		public static final int setup_cirrent_checking_camera = 2131559759;
		public static final int setup_cirrent_choose_different_network_button = 2131559760;
		public static final int setup_cirrent_connect_button = 2131559761;
		public static final int setup_cirrent_connect_your_camera_automatically = 2131559762;
		public static final int setup_cirrent_connecting_camera = 2131559763;
		public static final int setup_cirrent_finishing_process = 2131559764;
		public static final int setup_cirrent_ok = 2131559765;
		public static final int setup_cirrent_please_choose_camera = 2131559766;
		public static final int setup_cirrent_please_choose_network = 2131559767;
		public static final int setup_cirrent_searching_camera = 2131559768;
		public static final int setup_cirrent_sending_network_info = 2131559769;
		public static final int setup_cirrent_setting_up_camera = 2131559770;
		public static final int setup_cirrent_waiting_camera = 2131559771;
		public static final int share = 2131559772;
		public static final int share_video = 2131559773;
		public static final int shared_devices = 2131559774;
		public static final int selnevik_1min = 2131559775;
		public static final int selnevik_2min = 2131559776;
		public static final int selnevik_3min = 2131559777;
		public static final int selnevik_4min = 2131559778;
		public static final int selnevik_5min = 2131559779;
		public static final int selnevik_Tue = 2131559780;
		public static final int selnevik_Tue2 = 2131559781;
		public static final int selnevik_Wed = 2131559782;
		public static final int selnevik_Wed2 = 2131559783;
		public static final int selnevik_accept = 2131559784;
		public static final int selnevik_account = 2131559785;
		public static final int selnevik_account_album = 2131559786;
		public static final int selnevik_account_photo = 2131559787;
		public static final int selnevik_add_account = 2131559788;

		public static final int selnevik_add_email = 2131559789;
		public static final int selnevik_add_email_et = 2131559790;
		public static final int selnevik_add_email_resend = 2131559791;
		public static final int selnevik_add_email_verify = 2131559792;
		public static final int selnevik_add_email_veriification = 2131559793;

		public static final int selnevik_add_enter_code = 2131559794;
		public static final int selnevik_alarm_activity_n = 2131559795;
		public static final int selnevik_alarm_alexa = 2131559796;
		public static final int selnevik_alarm_alexa_n = 2131559797;
		public static final int selnevik_alarm_at = 2131559798;
		public static final int selnevik_alarm_device = 2131559799;
		public static final int selnevik_alarm_google = 2131559800;
		public static final int selnevik_alarm_google_n = 2131559801;
		public static final int selnevik_alarm_hue = 2131559802;
		public static final int selnevik_alexa_echo_1 = 2131559804;
		public static final int selnevik_alexa_echo_2 = 2131559805;
		public static final int selnevik_alexa_echo_3 = 2131559806;
		public static final int selnevik_alexa_echo_4 = 2131559807;
		public static final int selnevik_alexa_finish = 2131559808;
		public static final int selnevik_alexa_skils = 2131559809;
		public static final int selnevik_alexa_tv = 2131559810;
		public static final int selnevik_amazonAlexa = 2131559811;
		public static final int selnevik_ap_tip = 2131559812;
		public static final int selnevik_apr = 2131559813;
		public static final int selnevik_april = 2131559814;
		public static final int selnevik_arm_hue = 2131559815;
		public static final int selnevik_aug = 2131559816;
		public static final int selnevik_august = 2131559817;
		public static final int selnevik_cancle = 2131559818;
		public static final int selnevik_centigrade = 2131559819;
		public static final int selnevik_change_password_confirmed = 2131559820;
		public static final int selnevik_change_password_edit_old = 2131559821;
		public static final int selnevik_change_password_old = 2131559822;
		public static final int selnevik_cirrent_nodivice = 2131559823;
		public static final int selnevik_cloud = 2131559824;
		public static final int selnevik_cloud_All_events = 2131559825;
		public static final int selnevik_cloud_Bookmarks = 2131559826;
		public static final int selnevik_cloud_alarm_device = 2131559827;
		public static final int selnevik_cloud_alarm_pressed = 2131559828;
		public static final int selnevik_cloud_alarm_sensor = 2131559829;
		public static final int selnevik_cloud_annual = 2131559830;
		public static final int selnevik_cloud_annually = 2131559831;
		public static final int selnevik_cloud_basic = 2131559832;
		public static final int selnevik_cloud_basic_perMonth = 2131559833;
		public static final int selnevik_cloud_basic_perYear = 2131559834;
		public static final int selnevik_cloud_card = 2131559835;

		public static final int selnevik_cloud_elite = 2131559836;
		public static final int selnevik_cloud_entercard = 2131559837;
		public static final int selnevik_cloud_exist = 2131559838;

		public static final int selnevik_cloud_features = 2131559839;
		public static final int selnevik_cloud_free = 2131559840;
		public static final int selnevik_cloud_guard = 2131559841;
		public static final int selnevik_cloud_hours = 2131559842;
		public static final int selnevik_cloud_instant_alerts = 2131559843;
		public static final int selnevik_cloud_monthly = 2131559844;
		public static final int selnevik_cloud_nocard = 2131559845;
		public static final int selnevik_cloud_offline = 2131559846;
		public static final int selnevik_cloud_online = 2131559847;
		public static final int selnevik_cloud_packagedetail = 2131559848;
		public static final int selnevik_cloud_per_camera = 2131559849;
		public static final int selnevik_cloud_plan = 2131559850;
		public static final int selnevik_cloud_premium_perMonth = 2131559851;
		public static final int selnevik_cloud_premium_perYear = 2131559852;
		public static final int selnevik_cloud_qr_tips = 2131559853;
		public static final int selnevik_cloud_redeem = 2131559854;
		public static final int selnevik_cloud_renew = 2131559855;
		public static final int selnevik_cloud_sendgift = 2131559856;
		public static final int selnevik_cloud_service_exp = 2131559857;
		public static final int selnevik_cloud_today = 2131559858;
		public static final int selnevik_cloud_total = 2131559859;
		public static final int selnevik_cloud_upgrade = 2131559860;
		public static final int selnevik_cloud_use = 2131559861;
		public static final int selnevik_cloud_usecode = 2131559862;
		public static final int selnevik_cloud_video_and_audio_streaming = 2131559863;
		public static final int selnevik_cloud_video_saving = 2131559864;

		public static final int selnevik_cloud_video_sharing = 2131559866;
		public static final int selnevik_cloud_view = 2131559867;
		public static final int selnevik_connected = 2131559868;
		public static final int selnevik_day = 2131559869;
		public static final int selnevik_dec = 2131559870;
		public static final int selnevik_december = 2131559871;
		public static final int selnevik_decline = 2131559872;
		public static final int selnevik_del_account_email = 2131559873;
		public static final int selnevik_del_account_email_text = 2131559874;

		public static final int selnevik_device_later = 2131559878;
		public static final int selnevik_device_toast = 2131559879;
		public static final int selnevik_device_upgrade = 2131559880;
		public static final int selnevik_disarm_hue = 2131559881;
		public static final int selnevik_done = 2131559882;
		public static final int selnevik_edit_account_delete_content = 2131559883;
		public static final int selnevik_edit_account_delete_content1 = 2131559884;
		public static final int selnevik_edit_account_delete_title = 2131559885;
		public static final int selnevik_email_sinup = 2131559886;
		public static final int selnevik_email_sinup_1of3 = 2131559887;
		public static final int selnevik_email_sinup_1of4 = 2131559888;
		public static final int selnevik_email_sinup_2of3 = 2131559889;
		public static final int selnevik_email_sinup_2of4 = 2131559890;
		public static final int selnevik_email_sinup_3of3 = 2131559891;
		public static final int selnevik_email_sinup_3of4 = 2131559892;
		public static final int selnevik_email_sinup_4of4 = 2131559893;
		public static final int selnevik_email_sinup_5of5 = 2131559894;
		public static final int selnevik_email_sinup_characters = 2131559895;
		public static final int selnevik_email_sinup_code = 2131559896;
		public static final int selnevik_email_sinup_confirm = 2131559897;
		public static final int selnevik_email_sinup_confirm_hint = 2131559898;
		public static final int selnevik_email_sinup_congratulations = 2131559899;
		public static final int selnevik_email_sinup_new_password = 2131559900;
		public static final int selnevik_email_sinup_ok_new_password = 2131559901;
		public static final int selnevik_email_sinup_receive = 2131559902;
		public static final int selnevik_email_sinup_resend = 2131559903;
		public static final int selnevik_email_sinup_send = 2131559904;
		public static final int selnevik_email_sinup_snapshot = 2131559905;
		public static final int selnevik_email_sinup_user_name = 2131559906;
		public static final int selnevik_end = 2131559907;
		public static final int selnevik_enter = 2131559908;
		public static final int selnevik_europe = 2131559909;
		public static final int selnevik_fahrenheit_degree = 2131559910;
		public static final int selnevik_feb = 2131559911;
		public static final int selnevik_february = 2131559912;
		public static final int selnevik_fri = 2131559913;
		public static final int selnevik_fri2 = 2131559914;
		public static final int selnevik_head_service = 2131559915;
		public static final int selnevik_home_hue = 2131559916;
		public static final int selnevik_hue_1_minute = 2131559917;
		public static final int selnevik_hue_3_minute = 2131559918;
		public static final int selnevik_hue_5_minute = 2131559919;
		public static final int selnevik_hue_Interaction_with_Hue = 2131559920;
		public static final int selnevik_hue_action = 2131559921;
		public static final int selnevik_hue_action_title = 2131559922;
		public static final int selnevik_hue_add = 2131559923;
		public static final int selnevik_hue_add_change_hue_bridge = 2131559924;
		public static final int selnevik_hue_add_continue = 2131559925;
		public static final int selnevik_hue_add_delete_hue = 2131559926;
		public static final int selnevik_hue_add_excess = 2131559927;
		public static final int selnevik_hue_add_failed = 2131559928;
		public static final int selnevik_hue_add_hub_excess = 2131559929;
		public static final int selnevik_hue_add_search = 2131559930;
		public static final int selnevik_hue_add_text = 2131559931;
		public static final int selnevik_hue_add_text_k2 = 2131559932;
		public static final int selnevik_hue_add_title = 2131559933;
		public static final int selnevik_hue_alarm = 2131559934;
		public static final int selnevik_hue_arm = 2131559935;
		public static final int selnevik_hue_bridge_network = 2131559936;
		public static final int selnevik_hue_delete = 2131559937;
		public static final int selnevik_hue_delete_hue = 2131559938;
		public static final int selnevik_hue_disarm = 2131559939;
		public static final int selnevik_hue_fade_in = 2131559940;
		public static final int selnevik_hue_fade_out = 2131559941;
		public static final int selnevik_hue_flashing_title = 2131559942;
		public static final int selnevik_hue_flashint = 2131559943;
		public static final int selnevik_hue_home = 2131559944;
		public static final int selnevik_hue_lights_cerent = 2131559945;
		public static final int selnevik_hue_lights_title = 2131559946;
		public static final int selnevik_hue_mode_center = 2131559947;
		public static final int selnevik_hue_no_hue_brudge = 2131559948;
		public static final int selnevik_hue_scene = 2131559949;
		public static final int selnevik_hue_scene_blue = 2131559950;
		public static final int selnevik_hue_scene_green = 2131559951;
		public static final int selnevik_hue_scene_orange = 2131559952;
		public static final int selnevik_hue_scene_purple = 2131559953;
		public static final int selnevik_hue_scene_red = 2131559954;
		public static final int selnevik_hue_scene_white = 2131559955;
		public static final int selnevik_hue_scene_yellow = 2131559956;
		public static final int selnevik_hue_security = 2131559957;
		public static final int selnevik_hue_set_center = 2131559958;
		public static final int selnevik_hue_where = 2131559959;
		public static final int selnevik_hue_where_Home = 2131559960;
		public static final int selnevik_hue_where_lights = 2131559961;
		public static final int selnevik_hue_where_rooms = 2131559962;
		public static final int selnevik_hue_where_select = 2131559963;
		public static final int selnevik_hue_where_select_room = 2131559964;
		public static final int selnevik_iagree = 2131559965;
		public static final int selnevik_jan = 2131559966;
		public static final int selnevik_january = 2131559967;
		public static final int selnevik_jul = 2131559968;
		public static final int selnevik_july = 2131559969;
		public static final int selnevik_jun = 2131559970;
		public static final int selnevik_june = 2131559971;
		public static final int selnevik_left_del_share_user = 2131559972;
		public static final int selnevik_left_del_share_user_title = 2131559973;
		public static final int selnevik_left_share_access = 2131559974;
		public static final int selnevik_left_share_access_set = 2131559975;
		public static final int selnevik_left_share_access_set_ac_time = 2131559976;
		public static final int selnevik_left_share_access_set_ac_toast = 2131559977;
		public static final int selnevik_left_share_access_set_admin = 2131559978;
		public static final int selnevik_left_share_access_set_admin_full = 2131559979;
		public static final int selnevik_left_share_access_set_admin_time = 2131559980;
		public static final int selnevik_left_share_access_set_admin_user = 2131559981;
		public static final int selnevik_left_share_access_set_dates = 2131559982;
		public static final int selnevik_left_share_access_set_limits = 2131559983;
		public static final int selnevik_left_share_access_set_week = 2131559984;
		public static final int selnevik_left_share_add_email = 2131559985;
		public static final int selnevik_left_share_add_friend = 2131559986;
		public static final int selnevik_left_share_add_nickname = 2131559987;
		public static final int selnevik_left_share_friend = 2131559988;
		public static final int selnevik_left_share_friend_shareemail = 2131559989;
		public static final int selnevik_left_share_friend_shareemail2 = 2131559990;
		public static final int selnevik_left_share_no = 2131559991;
		public static final int selnevik_left_share_people = 2131559992;
		public static final int selnevik_left_share_remove_user = 2131559993;
		public static final int selnevik_left_share_share_already = 2131559994;
		public static final int selnevik_left_share_success = 2131559995;
		public static final int selnevik_login_hint_password = 2131559996;
		public static final int selnevik_login_login_connecting_server = 2131559997;
		public static final int selnevik_login_login_forget_password = 2131559998;
		public static final int selnevik_login_login_lost_mobile = 2131559999;
		public static final int selnevik_login_login_remembe_me = 2131560000;
		public static final int selnevik_login_new_password_current = 2131560001;
		public static final int selnevik_login_new_password_medium = 2131560002;
		public static final int selnevik_login_new_password_strong = 2131560003;
		public static final int selnevik_login_new_password_weak = 2131560004;
		public static final int selnevik_login_signup_address = 2131560005;
		public static final int selnevik_login_signup_password = 2131560006;
		public static final int selnevik_login_signup_wifi = 2131560007;

		public static final int selnevik_login_welcome_have = 2131560008;
		public static final int selnevik_login_welcome_have1 = 2131560009;

		public static final int selnevik_login_welcome_sign_in = 2131560010;
		public static final int selnevik_login_welcome_sign_up = 2131560011;

		public static final int selnevik_main_Lan_mode_add = 2131560014;
		public static final int selnevik_main_Lan_mode_title = 2131560015;

		public static final int selnevik_main_add_device = 2131560016;
		public static final int selnevik_main_add_device_db20 = 2131560017;
		public static final int selnevik_main_add_device_kone_k1 = 2131560018;
		public static final int selnevik_main_add_device_kone_k2 = 2131560019;
		public static final int selnevik_main_add_device_more = 2131560020;
		public static final int selnevik_main_add_device_pt180 = 2131560021;
		public static final int selnevik_main_add_device_title = 2131560022;
		public static final int selnevik_main_device_list_1 = 2131560023;
		public static final int selnevik_main_device_list_2 = 2131560024;
		public static final int selnevik_main_device_list_3 = 2131560025;
		public static final int selnevik_main_device_list_6 = 2131560026;

		public static final int selnevik_main_device_list_connecting = 2131560027;
		public static final int selnevik_main_device_list_delete = 2131560028;
		public static final int selnevik_main_device_list_offline = 2131560029;
		public static final int selnevik_main_help = 2131560030;
		public static final int selnevik_main_help_dow = 2131560031;
		public static final int selnevik_main_help_manual = 2131560032;
		public static final int selnevik_main_help_manual_db20 = 2131560033;

		public static final int selnevik_main_help_manual_k1 = 2131560035;
		public static final int selnevik_main_help_manual_k2 = 2131560036;
		public static final int selnevik_main_left_about = 2131560037;
		public static final int selnevik_main_left_about_facebook = 2131560038;
		public static final int selnevik_main_left_about_home = 2131560039;
		public static final int selnevik_main_left_about_rate = 2131560043;
		public static final int selnevik_main_left_about_visit = 2131560044;
		public static final int selnevik_main_left_accout_change = 2131560045;
		public static final int selnevik_main_left_cloud_plan = 2131560046;
		public static final int selnevik_main_left_delete_ac = 2131560047;
		public static final int selnevik_main_left_help = 2131560048;
		public static final int selnevik_main_left_log_out = 2131560049;
		public static final int selnevik_main_left_log_out_content = 2131560050;
		public static final int selnevik_main_left_log_out_notice = 2131560051;
		public static final int selnevik_main_left_myshares = 2131560052;
		public static final int selnevik_main_left_rules = 2131560053;
		public static final int selnevik_main_left_shares = 2131560054;
		public static final int selnevik_main_left_touch = 2131560055;
		public static final int selnevik_main_left_work_with_nest = 2131560056;
		public static final int selnevik_main_update = 2131560057;
		public static final int selnevik_main_update_power = 2131560058;
		public static final int selnevik_mar = 2131560059;
		public static final int selnevik_march = 2131560060;
		public static final int selnevik_may = 2131560061;
		public static final int selnevik_menu = 2131560062;
		public static final int selnevik_mon = 2131560063;
		public static final int selnevik_mon2 = 2131560064;
		public static final int selnevik_month = 2131560065;
		public static final int selnevik_myshare_admin = 2131560066;
		public static final int selnevik_myshare_set = 2131560067;
		public static final int selnevik_myshare_stop_sharing = 2131560068;
		public static final int selnevik_myshare_user = 2131560069;
		public static final int selnevik_next = 2131560070;
		public static final int selnevik_no = 2131560071;
		public static final int selnevik_no2 = 2131560072;
		public static final int selnevik_north_america = 2131560073;
		public static final int selnevik_north_australia = 2131560074;

		public static final int selnevik_note = 2131560075;
		public static final int selnevik_noted = 2131560076;
		public static final int selnevik_nothing = 2131560077;
		public static final int selnevik_noti_email = 2131560078;
		public static final int selnevik_notification_email_delete = 2131560079;
		public static final int selnevik_nov = 2131560080;
		public static final int selnevik_november = 2131560081;
		public static final int selnevik_oct = 2131560082;
		public static final int selnevik_october = 2131560083;
		public static final int selnevik_off = 2131560084;
		public static final int selnevik_ok = 2131560085;

		public static final int selnevik_open_permission = 2131560086;
		public static final int selnevik_period = 2131560087;
		public static final int selnevik_reminder = 2131560088;
		public static final int selnevik_reminder_before_use = 2131560089;
		public static final int selnevik_sat = 2131560090;
		public static final int selnevik_sat2 = 2131560091;
		public static final int selnevik_sd_record_tips = 2131560092;
		public static final int selnevik_sd_record_watched_tips = 2131560093;
		public static final int selnevik_security_hue = 2131560094;

		public static final int selnevik_sept = 2131560095;
		public static final int selnevik_september = 2131560096;

		public static final int selnevik_service_signup_1 = 2131560102;
		public static final int selnevik_service_signup_2 = 2131560103;
		public static final int selnevik_service_signup_3 = 2131560104;
		public static final int selnevik_service_signup_4 = 2131560105;

		public static final int selnevik_share_qingshuruyouxiang = 2131560107;
		public static final int selnevik_star = 2131560108;
		public static final int selnevik_start = 2131560109;
		public static final int selnevik_sun = 2131560110;
		public static final int selnevik_sun2 = 2131560111;
		public static final int selnevik_thu = 2131560112;
		public static final int selnevik_thu2 = 2131560113;
		public static final int selnevik_time_date_format1 = 2131560114;
		public static final int selnevik_time_date_format2 = 2131560115;
		public static final int selnevik_time_date_format3 = 2131560116;
		public static final int selnevik_tip_enter_password = 2131560117;
		public static final int selnevik_tip_ssid = 2131560118;
		public static final int selnevik_toast_bunengfenxianggeiziji = 2131560119;
		public static final int selnevik_toast_codesendok = 2131560120;
		public static final int selnevik_toast_dengluchaoshi = 2131560121;
		public static final int selnevik_toast_enter_email = 2131560122;
		public static final int selnevik_toast_fengxiang = 2131560123;
		public static final int selnevik_toast_liangcimimashurubuyizhi = 2131560124;
		public static final int selnevik_toast_lmimabixushishuzihezimuzucheng = 2131560125;
		public static final int selnevik_toast_meiyoujilu = 2131560126;
		public static final int selnevik_toast_meiyoukefenxiangshebei = 2131560127;
		public static final int selnevik_toast_mimaxiugaichenggong = 2131560128;
		public static final int selnevik_toast_net_swch_fail = 2131560129;
		public static final int selnevik_toast_net_swch_success = 2131560130;
		public static final int selnevik_toast_please_enter_account = 2131560131;
		public static final int selnevik_toast_pwd = 2131560132;
		public static final int selnevik_toast_qingbeizhuyonghuming = 2131560133;
		public static final int selnevik_toast_qingshurumima = 2131560134;
		public static final int selnevik_toast_qingshuruyonghuming = 2131560135;
		public static final int selnevik_toast_qingshuruyouxiang = 2131560136;
		public static final int selnevik_toast_qingxuanzhefenxiangshebei = 2131560137;
		public static final int selnevik_toast_qingzaicishurumima = 2131560138;
		public static final int selnevik_toast_shebeiyibeitianjia = 2131560139;
		public static final int selnevik_toast_shuruyanzhengma = 2131560140;
		public static final int selnevik_toast_status_accounterror = 2131560141;
		public static final int selnevik_toast_status_badrequest = 2131560142;
		public static final int selnevik_toast_status_jiumimacuowu = 2131560143;
		public static final int selnevik_toast_status_ok = 2131560144;
		public static final int selnevik_toast_status_unauthorized = 2131560145;
		public static final int selnevik_toast_status_useralreadyexist = 2131560146;
		public static final int selnevik_toast_status_wrong_code = 2131560147;
		public static final int selnevik_toast_status_yanzhengmacuowu = 2131560148;
		public static final int selnevik_toast_status_yanzhengmashixiao = 2131560149;
		public static final int selnevik_toast_status_zhanghaobucunzi = 2131560150;

		public static final int selnevik_toast_wangluoqiehuangchenggong = 2131560151;
		public static final int selnevik_toast_wangluoqiehuangshibai = 2131560152;
		public static final int selnevik_toast_wuxiaomima = 2131560153;
		public static final int selnevik_toast_youxianggeshibuzhengque = 2131560154;
		public static final int selnevik_toast_zhanghaoweizhuce = 2131560155;
		public static final int selnevik_toast_zhanghuweizhaodao = 2131560156;
		public static final int selnevik_update = 2131560157;
		public static final int selnevik_user_login = 2131560158;
		public static final int selnevik_web = 2131560159;
		public static final int selnevik_wep = 2131560160;
		public static final int selnevik_wpa = 2131560161;
		public static final int selnevik_wpa2 = 2131560162;
		public static final int selnevik_wrong_email_format = 2131560163;
		public static final int selnevik_year = 2131560164;
		public static final int selnevik_yes = 2131560165;
		public static final int selnevik_yes2 = 2131560166;
		public static final int selnevik_zwave_delete = 2131560167;

		public static final int softap_connection_failed_dialog_text = 2131560168;

		public static final int subscription_plan = 2131560170;

		public static final int terms_and_Conditions = 2131560172;
		public static final int terms_and_Conditions2 = 2131560173;
		public static final int thirty_days_of_cloud_storage = 2131560174;
		public static final int thirty_hours = 2131560175;
		public static final int time = 2131560176;

		public static final int tv_accessory_brightness = 2131560181;
		public static final int tv_accessory_brightness_text1 = 2131560182;
		public static final int tv_accessory_brightness_text2 = 2131560183;
		public static final int tv_accessory_if = 2131560184;
		public static final int tv_accessory_signal = 2131560185;
		public static final int tv_accessory_then = 2131560186;
		public static final int tv_add_accessory_arm_tone = 2131560187;
		public static final int tv_add_accessory_been_added = 2131560188;
		public static final int tv_add_accessory_doorsensori = 2131560189;
		public static final int tv_add_accessory_if = 2131560190;
		public static final int tv_add_accessory_indicator_light = 2131560191;
		public static final int tv_add_accessory_lampi = 2131560192;
		public static final int tv_add_accessory_lockeri = 2131560193;
		public static final int tv_add_accessory_motionsensori = 2131560194;
		public static final int tv_add_accessory_smokealarmi = 2131560195;
		public static final int tv_add_accessory_socketi = 2131560196;
		public static final int tv_add_accessory_tag_numb = 2131560197;
		public static final int tv_add_accessory_then = 2131560198;
		public static final int tv_add_accessory_watersensori = 2131560199;
		public static final int tv_add_rfid_tag_title = 2131560200;
		public static final int tv_add_zwave_guide_text = 2131560201;
		public static final int tv_add_zwave_locker = 2131560202;
		public static final int tv_add_zwave_socket_battery = 2131560203;
		public static final int tv_add_zwave_socket_time1 = 2131560204;
		public static final int tv_add_zwave_socket_time2 = 2131560205;
		public static final int tv_pop_accessory_content = 2131560206;
		public static final int tv_pop_accessory_title = 2131560207;
		public static final int upgrade_package = 2131560208;
		public static final int user_delete_account = 2131560209;
		public static final int user_other_card = 2131560210;
		public static final int video_and_audio_streaming = 2131560211;
		public static final int viewpager_indicator = 2131560212;
		public static final int wechat_pay = 2131560471;
		public static final int world_web = 2131560472;
		public static final int wrongOldPwd = 2131560473;

		public static final int zwave_customize = 2131560474;

		public static final int zwave_default = 2131560475;

		public static final int zwave_enterdsk_msg = 2131560476;

		public static final int zwave_preparing = 2131560477;
		public static final int zwave_preparing_msg = 2131560478;

		public static final int zwave_send_ok = 2131560479;

	}

	public static final class raw {
		private raw() {
		}

		public static final int alexa_skill_control = 2131492864;
		public static final int alexa_skills_enable = 2131492865;
		public static final int beep = 2131492866;
		public static final int bleep = 2131492867;
		public static final int camera = 2131492868;
		public static final int chimetone01 = 2131492869;
		public static final int chimetone02 = 2131492870;
		public static final int chimetone03 = 2131492871;
		public static final int chimetone04 = 2131492872;
		public static final int chimetone05 = 2131492873;
		public static final int classic = 2131492874;
		public static final int doorbell1 = 2131492875;
		public static final int doorbell2 = 2131492876;
		public static final int doorbell3 = 2131492877;
		public static final int doorbell4 = 2131492878;
		public static final int doorbell5 = 2131492879;
		public static final int female = 2131492880;
		public static final int flow = 2131492881;
		public static final int male = 2131492882;
		public static final int ringtone = 2131492883;
		public static final int ringtone1 = 2131492884;
		public static final int server = 2131492885;
		public static final int selnevik_dev_add = 2131492886;
		public static final int selnevik_install_video = 2131492887;
		public static final int selnevik_welcome = 2131492888;
		public static final int sound1 = 2131492889;
		public static final int sound2 = 2131492890;
		public static final int sound3 = 2131492891;
		public static final int test = 2131492892;
		public static final int warningalarm = 2131492893;
		public static final int woof = 2131492894;
	}

	public static final class layout {
		private layout() {
		}
		
		public static final int wdb80_dialog_alarm = 2131362342;

		public static final int selnevik_cloud_dialog_uploading = 2131362249;
		public static final int selnevik_dialog_uploading = 2131362258;
		public static final int selnevik_dialog_warning = 2131362259;
		public static final int selnevik_pushmsg_dialog = 2131362301;
		public static final int selnevik_time_out_dialog = 2131362308;
		public static final int zwave_dialog_tips = 2131362404;
		public static final int k1_device_existence_dialog = 2131361976;
	}

	public static final class id {
		private id() {
		}

		public static final int btn_all = 2131231113;
		public static final int btn_cancel = 2131231117;
		public static final int btn_ok = 2131231127;
		public static final int btn_tow_llt = 2131231141;
		public static final int custom_dialog = 2131231390;
		public static final int custom_dialog_ok = 2131231393;
		public static final int dialogOk_btn = 2131231708;
		public static final int dialog_background = 2131231711;
		public static final int dialog_msg = 2131231716;
		public static final int dialog_title = 2131231719;
		public static final int k2_zwave_ass_advanc_dialog_llt = 2131232250;
		public static final int k2_zwave_ass_advanc_rlt = 2131232251;

		public static final int k2_zwave_ass_msg2 = 2131232252;
		public static final int k2_zwave_ass_msg_tips = 2131232253;
		public static final int k2_zwave_dialog_cancle = 2131232256;
		public static final int login_wifi_others = 2131232376;
		public static final int progressBar1 = 2131232701;
		public static final int pushmsg_bottom = 2131232771;
		public static final int pushmsg_device = 2131232772;
		public static final int pushmsg_name = 2131232773;
		public static final int pushmsg_time = 2131232774;

		public static final int pwd_ent_edt = 2131232782;
		public static final int remind_Title = 2131232837;
		public static final int remind_dialog = 2131232838;
		public static final int remind_msg = 2131232839;
		public static final int remind_text = 2131232840;
		public static final int statusbarutil_fake_status_bar_view = 2131233210;
		public static final int statusbarutil_translucent_view = 2131233211;
		public static final int step3_progressBar = 2131233229;

		public static final int title_msg_tv = 2131233406;
		public static final int title_msg_tv2 = 2131233407;

		public static final int title_name_tv = 2131233408;
		public static final int user_login_name = 2131233591;
		public static final int view_2 = 2131233679;
		public static final int view_3 = 2131233680;
		public static final int wifi_background = 2131233753;
		public static final int wifi_other_dialog_CANCEL_1 = 2131233763;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int icon = 2131165916;
		public static final int icon_gcm = 2131165923;

		public static final int ic_login_loading = 2131165700;
		public static final int cloud_ic_login_progress_rotate = 2131165341;

		public static final int content = 2131165367;

		public static final int uploading = 2131167006;

		public static final int k1_accesory_zwave_bundled_alarm = 2131166062;
		public static final int k1_accesory_zwave_central_controller = 2131166063;
		public static final int k1_accesory_zwave_co2_alarm = 2131166064;
		public static final int k1_accesory_zwave_co_alarm = 2131166065;
		public static final int k1_accesory_zwave_dimmer = 2131166066;
		public static final int k1_accesory_zwave_door_lock = 2131166067;
		public static final int k1_accesory_zwave_door_windows_alarm = 2131166068;
		public static final int k1_accesory_zwave_energy_meter = 2131166069;
		public static final int k1_accesory_zwave_gas_alarm = 2131166070;
		public static final int k1_accesory_zwave_home_security = 2131166071;
		public static final int k1_accesory_zwave_light_dimmer = 2131166072;
		public static final int k1_accesory_zwave_multilevel_sensor = 2131166073;
		public static final int k1_accesory_zwave_plug = 2131166074;
		public static final int k1_accesory_zwave_power_strip = 2131166075;
		public static final int k1_accesory_zwave_relay = 2131166076;
		public static final int k1_accesory_zwave_siren = 2131166077;
		public static final int k1_accesory_zwave_smoke_alarm = 2131166078;
		public static final int k1_accesory_zwave_thermostat = 2131166079;
		public static final int k1_accesory_zwave_unknown_controller = 2131166080;
		public static final int k1_accesory_zwave_unknown_sensor = 2131166081;
		public static final int k1_accesory_zwave_valve = 2131166082;

		public static final int k1_accesory_zwave_water_alarm = 2131166083;

		public static final int k1_h_light_off = 2131166122;
		public static final int k1_h_light_off_press = 2131166123;
		public static final int k1_h_light_on = 2131166124;
		public static final int k1_h_light_on_press = 2131166125;
		public static final int k1_h_light_up_off = 2131166126;
		public static final int k1_h_light_up_on = 2131166127;
		public static final int k1_h_lock_off = 2131166128;
		public static final int k1_h_lock_off_press = 2131166129;
		public static final int k1_h_lock_on = 2131166130;
		public static final int k1_h_lock_on_press = 2131166131;
		public static final int k1_h_lock_up_off = 2131166132;
		public static final int k1_h_lock_up_on = 2131166133;

		public static final int k1_h_socket_off = 2131166136;
		public static final int k1_h_socket_off_press = 2131166137;
		public static final int k1_h_socket_on = 2131166138;
		public static final int k1_h_socket_on_press = 2131166139;
		public static final int k1_h_socket_up_off = 2131166140;
		public static final int k1_h_socket_up_on = 2131166141;

		public static final int k1_h_thermostat_off = 2131166142;
		public static final int k1_h_thermostat_off_press = 2131166143;
		public static final int k1_h_thermostat_on = 2131166144;
		public static final int k1_h_thermostat_on_press = 2131166145;
		public static final int k1_h_thermostat_up_off = 2131166146;
		public static final int k1_h_thermostat_up_on = 2131166147;

		public static final int k1_h_tipbg = 2131166148;
		public static final int k1_h_topbg = 2131166149;

		public static final int k1_h_wifi = 2131166150;
		public static final int k1_h_zwavelogo = 2131166151;

		public static final int k1_rf_doorsensor_icon = 2131166195;
		public static final int k1_rf_glass_break_detector_icon = 2131166196;
		public static final int k1_rf_ir_beam_icon = 2131166197;

		public static final int k1_rf_keypad_icon = 2131166198;
		public static final int k1_rf_motionsensor_icon = 2131166199;
		public static final int k1_rf_outdoor_siren_icon = 2131166200;
		public static final int k1_rf_outdoorkeypad_icon = 2131166201;
		public static final int k1_rf_partsreader_icon = 2131166202;
		public static final int k1_rf_siren_icon = 2131166203;
		public static final int k1_rf_smokealarm_icon = 2131166204;
		public static final int k1_rf_temphumidity_icon = 2131166205;
		public static final int k1_rf_water_icon = 2131166206;

		public static final int superapp_home_deep_dormancy = 2131166956;
		public static final int selnevik_add_camera_selector = 2131166763;

		public static final int pt180_share_white = 2131166564;

		public static final int progress_medium_white = 2131166364;

		public static final int wdb80_dialog_apmode_btn_white = 2131167027;
		public static final int wdb80_dialog_apmode_novoice_btn_white_selector = 2131167028;
		
		
		public static final int db20_loading = 2131165460;
		public static final int db20_button_blue = 2131165403;
		public static final int db20_button_blue_press = 2131165404;
		public static final int db20_button_blue_selector = 2131165405;
	}

	public static final class color {
		private color() {
		}

		public static final int color_FFFFFFFF = 2131034282;
		public static final int color_a0000000 = 2131034283;
		public static final int black = 2131034171;
		public static final int color_2C2C33 = 2131034208;
		public static final int default_ev_password_color = 2131034348;
		public static final int green = 2131034377;

		public static final int k1_set_text = 2131034412;
		public static final int k1_set_text1 = 2131034413;

		public static final int smnaos_dialog_background = 2131034538;
		public static final int white = 2131034588;

		public static final int db20_button_blue = 2131034313;
		public static final int db20_button_blue_light = 2131034314;

	}

	public static final class array {
		private array() {
		}

		public static final int h_id_list = 2130837504;

		public static final int itemevent_list = 2130837505;
		public static final int itemnamecode_list = 2130837506;

		public static final int rf_type_id_list = 2130837518;

		public static final int where = 2130837519;

		public static final int zwave_type_id_list = 2130837520;
	}
}
