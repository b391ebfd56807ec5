package com.google.android.gms.ads;

public final class R {
  
  public static final class id {
    
    public static final int hybrid = 2131361833;

    
    public static final int none = 2131361817;

    
    public static final int normal = 2131361813;

    
    public static final int satellite = 2131361834;

    
    public static final int terrain = 2131361835;

    
    public static final int wrap_content = 2131361850;

    
    public static final int adjust_height = 2131361831;

    
    public static final int adjust_width = 2131361832;
  }

  
  public static final class integer {
    
    public static final int google_play_services_version = 2131427338;
  }

  
  public static final class string {
    
    public static final int common_android_wear_notification_needs_update_text = 2131492919;

    
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131492926;

    
    public static final int common_google_play_services_enable_title = 2131492925;

    
    public static final int common_google_play_services_enable_text = 2131492924;

    
    public static final int common_android_wear_update_text = 2131492920;

    
    public static final int common_google_play_services_updating_text = 2131492946;

    
    public static final int common_google_play_services_sign_in_failed_text = 2131492938;

    
    public static final int common_signin_button_text_long = 2131492950;

    
    public static final int common_google_play_services_enable_button = 2131492923;

    
    public static final int common_google_play_services_invalid_account_text = 2131492931;

    
    public static final int common_google_play_services_install_text_phone = 2131492928;

    
    public static final int common_android_wear_update_title = 2131492921;

    
    public static final int common_google_play_services_unknown_issue = 2131492940;

    
    public static final int common_google_play_services_update_text = 2131492944;

    
    public static final int common_google_play_services_sign_in_failed_title = 2131492939;

    
    public static final int auth_google_play_services_client_facebook_display_name = 2131492888;

    
    public static final int common_google_play_services_install_title = 2131492930;

    
    public static final int create_calendar_message = 2131492951;

    
    public static final int common_signin_button_text = 2131492949;

    
    public static final int common_google_play_services_updating_title = 2131492947;

    
    public static final int common_google_play_services_install_text_tablet = 2131492929;

    
    public static final int common_google_play_services_invalid_account_title = 2131492932;

    
    public static final int accept = 2131492881;

    
    public static final int common_google_play_services_network_error_text = 2131492934;

    
    public static final int common_google_play_services_update_title = 2131492945;

    
    public static final int common_google_play_services_unsupported_title = 2131492942;

    
    public static final int common_google_play_services_api_unavailable_text = 2131492922;

    
    public static final int common_google_play_services_notification_ticker = 2131492937;

    
    public static final int common_google_play_services_notification_needs_update_title = 2131492936;

    
    public static final int decline = 2131492953;

    
    public static final int common_google_play_services_unsupported_text = 2131492941;

    
    public static final int store_picture_message = 2131492974;

    
    public static final int common_open_on_phone = 2131492948;

    
    public static final int auth_google_play_services_client_google_display_name = 2131492889;

    
    public static final int common_google_play_services_network_error_title = 2131492935;

    
    public static final int common_google_play_services_install_button = 2131492927;

    
    public static final int common_google_play_services_update_button = 2131492943;

    
    public static final int create_calendar_title = 2131492952;

    
    public static final int store_picture_title = 2131492975;

    
    public static final int common_google_play_services_needs_enabling_title = 2131492933;
  }

  
  public static final class color {
    
    public static final int common_action_bar_splitter = 2131230777;

    
    public static final int common_signin_btn_dark_text_disabled = 2131230779;

    
    public static final int common_signin_btn_light_text_default = 2131230783;

    
    public static final int common_signin_btn_dark_text_focused = 2131230780;

    
    public static final int common_signin_btn_text_dark = 2131230891;

    
    public static final int common_signin_btn_light_text_focused = 2131230785;

    
    public static final int common_signin_btn_dark_text_pressed = 2131230781;

    
    public static final int common_signin_btn_text_light = 2131230892;

    
    public static final int common_signin_btn_light_text_pressed = 2131230786;

    
    public static final int common_signin_btn_default_background = 2131230782;

    
    public static final int common_signin_btn_dark_text_default = 2131230778;

    
    public static final int common_signin_btn_light_text_disabled = 2131230784;
  }

  
  public static final class drawable {
    
    public static final int ic_plusone_standard_off_client = 2130837733;

    
    public static final int common_signin_btn_icon_disabled_light = 2130837662;

    
    public static final int common_signin_btn_icon_normal_dark = 2130837666;

    
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837661;

    
    public static final int common_signin_btn_icon_dark = 2130837658;

    
    public static final int common_signin_btn_text_normal_light = 2130837679;

    
    public static final int common_signin_btn_text_focus_light = 2130837676;

    
    public static final int common_signin_btn_text_pressed_dark = 2130837680;

    
    public static final int common_signin_btn_icon_focus_light = 2130837664;

    
    public static final int common_signin_btn_text_normal_dark = 2130837678;

    
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837672;

    
    public static final int common_signin_btn_text_disabled_focus_light = 2130837673;

    
    public static final int common_ic_googleplayservices = 2130837657;

    
    public static final int common_signin_btn_text_focus_dark = 2130837675;

    
    public static final int ic_plusone_tall_off_client = 2130837734;

    
    public static final int common_signin_btn_text_pressed_light = 2130837681;

    
    public static final int ic_plusone_medium_off_client = 2130837731;

    
    public static final int common_signin_btn_icon_disabled_dark = 2130837659;

    
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837660;

    
    public static final int common_signin_btn_icon_light = 2130837665;

    
    public static final int powered_by_google_light = 2130837774;

    
    public static final int common_full_open_on_phone = 2130837656;

    
    public static final int powered_by_google_dark = 2130837773;

    
    public static final int common_signin_btn_text_disabled_dark = 2130837671;

    
    public static final int common_signin_btn_icon_pressed_dark = 2130837668;

    
    public static final int ic_plusone_small_off_client = 2130837732;

    
    public static final int common_signin_btn_text_disabled_light = 2130837674;

    
    public static final int common_signin_btn_icon_normal_light = 2130837667;

    
    public static final int common_signin_btn_text_dark = 2130837670;

    
    public static final int common_signin_btn_text_light = 2130837677;

    
    public static final int common_signin_btn_icon_focus_dark = 2130837663;

    
    public static final int common_signin_btn_icon_pressed_light = 2130837669;
  }

  
  public static final class raw {
    
    public static final int gtm_analytics = 2131099652;
  }

  
  public static final class style {
    
    public static final int Theme_IAPTheme = 2131558630;
  }

  
  public static final class attr {
    
    public static final int adSize = 2130772029;

    
    public static final int zOrderOnTop = 2130772095;

    
    public static final int uiMapToolbar = 2130772096;

    
    public static final int useViewLifecycle = 2130772094;

    
    public static final int cameraBearing = 2130772082;

    
    public static final int adSizes = 2130772030;

    
    public static final int uiZoomControls = 2130772092;

    
    public static final int uiScrollGestures = 2130772090;

    
    public static final int cameraTargetLng = 2130772084;

    
    public static final int liteMode = 2130772087;

    
    public static final int imageAspectRatioAdjust = 2130772077;

    
    public static final int cameraZoom = 2130772086;

    
    public static final int circleCrop = 2130772079;

    
    public static final int cameraTilt = 2130772085;

    
    public static final int uiRotateGestures = 2130772089;

    
    public static final int uiTiltGestures = 2130772091;

    
    public static final int imageAspectRatio = 2130772078;

    
    public static final int uiZoomGestures = 2130772093;

    
    public static final int mapType = 2130772081;

    
    public static final int uiCompass = 2130772088;

    
    public static final int adUnitId = 2130772031;

    
    public static final int cameraTargetLat = 2130772083;
  }

  
  public static final class styleable {
    
    public static final int LoadingImageView_circleCrop = 2;

    
    public static final int MapAttrs_uiTiltGestures = 10;

    
    public static final int MapAttrs_uiCompass = 7;

    
    public static final int[] LoadingImageView = {2130772077, 2130772078, 2130772079};

    
    public static final int MapAttrs_cameraBearing = 1;

    
    public static final int MapAttrs_mapType = 0;

    
    public static final int MapAttrs_cameraTargetLng = 3;

    
    public static final int AdsAttrs_adSizes = 1;

    
    public static final int MapAttrs_zOrderOnTop = 14;

    
    public static final int MapAttrs_uiMapToolbar = 15;

    
    public static final int AdsAttrs_adSize = 0;

    
    public static final int MapAttrs_liteMode = 6;

    
    public static final int LoadingImageView_imageAspectRatio = 1;

    
    public static final int MapAttrs_uiScrollGestures = 9;

    
    public static final int MapAttrs_cameraTargetLat = 2;

    
    public static final int MapAttrs_uiRotateGestures = 8;

    
    public static final int AdsAttrs_adUnitId = 2;

    
    public static final int MapAttrs_uiZoomControls = 11;

    
    public static final int[] AdsAttrs = {2130772029, 2130772030, 2130772031};

    
    public static final int MapAttrs_useViewLifecycle = 13;

    
    public static final int MapAttrs_uiZoomGestures = 12;

    
    public static final int MapAttrs_cameraTilt = 4;

    
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;

    
    public static final int[] MapAttrs = {2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096};

    
    public static final int MapAttrs_cameraZoom = 5;
  }
}
