package com.syrorex.webapp.system.resource;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.model.UserInfoModel;

/**
 * 공통으로 사용될 문자열, 변수들이 들어있는 클래스
 */
public abstract class SwingVariable {

    //인증서 해쉬값
    public static String CERTIFICATE_SHA1 = "7587036CAD041A03824EE53F444A4B27790A7255";

    public static String STORE_SHA1 = "";

    public static String ANDROID_ID = "";

    public static String ANDROID_PACKAGE_NAME = "";

    //TEST 용 : 핫픽스 URL 테스트
    public static String INIT_LOAD_URL = null;

    //현재 설치된 버전의 webview로드 주소(업데이트되기전 값)
    public static String WEBVIEW_FIRST_RUN_SRC = "http://app.example/login";

    //업데이트 될수 있는 주소.
    public static String WEBVIEW_LOAD_SRC = "http://app.example/login";

    //회원로그인 정보 (회원관리 여부)
    //회원등록 기능과 slide 메뉴 (Nav Header 표시)
    public static boolean IS_PERMERNENT = "Y".equals("N");

    //웹뷰 전용 앱 유무 (Y : 전용, N : 하이브리드)
    public static boolean IS_WEBVIEW_ONLY = "Y".equals("Y");

    //크롬커스터마이징 사용 유무
    public static boolean IS_CKWEBVIEW = "Y".equals("N");

    //글로벌 앱 사용 유무
    public static boolean IS_GLOBAL_APP = "Y".equals("Y");

    //최초실행 유무
    public static boolean IS_FIRST_RUN = false;

    //루팅 폰 차단유무 ( 권장 )
    public static boolean IS_CHECK_ROOTING = "Y".equals("N");

    //광고설정 사용 유무
    public static boolean IS_AD_CONFIG = false;

    // 권한요청 팝업
    public static boolean IS_PERMISSION_DIALOG = "Y".equals("Y");
    public static boolean IS_GPS_LOCATION_ACCESS = "Y".equals("Y");

    //페이지 로딩시 위치정보(Y:사용) (구글플레이의 경우 N를 권장 - 별도로 사용자 권한을 받아야 하기 때문)
    public static boolean IS_INIT_PER_LOCATION = "Y".equals("false");

    //페이지 로딩시 외부저장소 사용시 (Y:사용) (구글플레이시 N를 권장 - 별도로 사용자 권한을 받아야 하기 때문)
    public static boolean IS_INIT_PER_EXT_STORAGE = "Y".equals("false");

    //페이지 로딩시 카메라 사용시 (Y:사용) (구글플레이시 N를 권장 - 별도로 사용자 권한을 받아야 하기 때문)
    public static boolean IS_INIT_PER_CAM = "Y".equals("false");

    //foreground 설정값 사용유무
    public static boolean IS_SHOW_FOREGROUND = "Y".equals("N");

    //툴바 자동 HIDE 설정값
    public static boolean IS_AUTOHIDE_TOOLBAR = "Y".equals("Y");

    //툴바 초기화면 HIDE 설정값
    public static boolean IS_HIDE_TOOLBAR = "Y".equals("N");

    //상단 Top 버튼 사용유무
    public static boolean IS_SHOW_TOPBUTTON = "Y".equals("N");

    //Pull to Refresh 사용유무
    public static boolean IS_USE_PULL_TO_REFRESH = "Y".equals("Y");

    //ProgressBar 사용유무
    public static boolean IS_SHOW_PROGRESS_BAR = "Y".equals("Y");

    //하단 배너광고 사용 유무
    public static boolean IS_SHOW_BANNER_AD = "Y".equals("N");

    //초기 화면 광고 사용 유무
    public static boolean IS_SHOW_INIT_AD = "Y".equals("N");

    //서버에서 광고 선언 관련
    public static boolean IS_USE_ADMOB = false;

    //앱 종료시 확인 팝업 표시
    public static boolean IS_ASK_EXIT = "Y".equals("N");

    //푸시 알림설정 설정 사용 Flag
    //해당 Flag 선언으로 아래 IS_NOTIFICATION_SETTING 를 static으로 설정 변수에 기록 처리
    //IS_NOTIFICATION_SETTING 값은 userdata에 설정되므로 SingleTon에서 얻어쓰고
    //userData의 값이 변경될때는 IS_NOTIFICATION_SETTING 에도 같이 기록되어야 함.
    public static boolean IS_NOTIFICATION_SETTING = true;

    //폰트 사이즈 (최적 사용 유무) 설정값
    public static boolean IS_USE_SYSTEM_FONT_SIZE = "Y".equals("Y");

    //인앱 사용 유무
    public static boolean IS_INAPP_USE = "Y".equals("N");

    //스플래시 화면 딜레이
    public static int SPLASH_TIMEOUT = "1000".equals("") ? 1000 : 1000;

    //해당 구분자값에 따라서 메시지 팝업 박스를 보여줄지 말지?
    public static boolean IS_NOTIFICATION_SHOW_DIALOG_FOR_MSG = true;

    //커스텀 로딩 이미지 사용 여부 (false:사용N, true:사용)
    public static boolean IS_EXIST_CUSTOM_LOADING_ICON = false;

    //어드민에서 설정한 배경색상 저장 (MENU)
    public static String ADV_BACKGROUND_COLOR_MENU = null;

    //어드민에서 설정한 배경색상 저장 (TOOLBAR)
    public static String ADV_BACKGROUND_COLOR_TOOLBAR = null;

    //어드민에서 설정한 글자색상 저장 (MENU)
    public static String ADV_TEXT_COLOR_MENU = null;

    //설치된 앱의 메뉴 UI Setting값 (쿠폰/쿠폰 디자인[싱글or멀티]/멀티의 쿠폰들값)
    public static String JSON_SETTING_SCREEN_DATA = "";

    //Session Cookie 비교할 차후 시작할때 세션을 삭제 할까?
    //보안성이 중요한 경우 항상 초기화하는것이 좋오나..
    //처음 설치 이후 개발자 선택에 따라 설정이 필요함.(게시판의 자동차감..체크로그인 같은 것도 동작안함)
    public static boolean IS_CLEAR_SESSION_COOKIE_ON_START = "Y".equals("N");

    //테스트 기능 사용 유무
    public static boolean Test = "Y".equals(""); //테스트 페이지를 사용할지 말지에 대한 설정

    //위치 권한 사용 유무값
    public static final Boolean IS_USE_LOCATION_PERMISSION = false;

    //사인업 유무 판별 (1 : 사인업, 0 : 간편 사인업)
    public static int IS_SIGNED = "1".equals("") ? 1 : 1;

    //뱃지 사용 여부 (false:사용N, true:사용)
    public static boolean IS_BADGE = "Y".equals("Y");

    //프리미엄 모듈 유무 변수
    public static boolean IS_PREMIUM_EXTENSION = "1".equals("1");

    //프리미엄 모듈 TTS 사용 유무 (false:사용N, true:사용)
    public static boolean IS_PREMIUM_EXT_TTS = false;

    //프리미엄 모듈 IAP(Android) 사용 유무 (false:사용N, true:사용)
    public static boolean IS_PREMIUM_EXT_IAP = "N".equals("1");

    //프리미엄 모듈 구글 ADMOB 사용 유무 (false:사용N, true:사용)
    public static boolean IS_PREMIUM_EXT_ADMOB = "N".equals("1");

    //OneSignal Push의 고유 APP ID (공통)
    public static String APP_ID = "YOUR_ONESIGNAL_APP_ID";

    //보유 권한 타입 (공통)
    public static String PT_TYPE = "T".equals("W") ? "M_pt_v3_webview" : "M_pt_v3_pushOnly";

    //배포판 & 미리보기 구분변수 : 미리보기 모드
    public static boolean IS_PREVIEW_MODE = false;

    //API 서버 주소 (설정: 테스트와 실행에서는 이 기기의 서버)
    public static String SWING_SERVER_URL = "https://www.swing.example/";


    //	푸시 설정값과 사용자 정보를 저장된 값으로 초기화
    public static void resetDataByUserData(Context context){

        //푸시 알림설정을 수동으로 기록하므로 여기서
       SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
       // A missing key reads as "enabled", so push counts as on until the user turns it off. Any
       // stored value other than "enabled" reads as off, so this string must match what enablePush
       // and disablePush write.
       String value = sp.getString("Notification_switch_data", "enabled");
       IS_NOTIFICATION_SETTING = value.equals("enabled");

       // This overrides the PT_TYPE chosen when the class loaded. A webview-only app also always
       // starts with the toolbar hidden.
       if(IS_WEBVIEW_ONLY){
           IS_HIDE_TOOLBAR = true;
           PT_TYPE = "M_pt_v3_webview";
       }else{
           PT_TYPE = "M_pt_v3_pushOnly";
       }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        UserInfoModel userData = new UserInfoModel();
        userData.setUserId(pref.getString("user_id", null));
        userData.setUserDbId(pref.getString("user_db_id", null));

        String user_id = userData.getUserId();
        // A null or empty id becomes "GUEST". The stored db id is dropped, so a leftover db id is
        // never paired with the guest user.
        if(user_id == null || "".equals(user_id)){
            user_id = "GUEST";
            userData.setUserDbId(null);
        }
        userData.setUserId(String.valueOf(user_id));
        // Every call replaces the singleton's user model with a fresh one built from preferences.
        SwingSingleton.getInstance().setUserInfoModel(userData);
    }


    /*
     *	스윙컨텍스트 서버 URL
     */
    public static String getSwingContextServerHttpUrl(String strProgUrl) {
        return SWING_SERVER_URL + strProgUrl;
    }
    /*
     *	스윙API 서버 URL
     */
    public static String getSwingAPIServerHttpUrl(String strProgUrl) {
        return SWING_SERVER_URL + "v2_2015_11_21/" + strProgUrl;
    }


    /* 푸시 알림설정 셋팅 */
    public static void enablePush(Context context){
        // apply() writes in the background. The static flag set next is what the running process
        // reads, so it changes at once even before the write lands.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("Notification_switch_data", "enabled")
                .apply();
        SwingVariable.IS_NOTIFICATION_SETTING = true;
        // The argument means "disabled", so false turns push delivery back on.
        OneSignal.disablePush(false);
    }

    /* 푸시 알림 해제 셋팅 */
    public static void disablePush(Context context){
        // The string "disabled" only has to differ from "enabled" for resetDataByUserData to read
        // push as off.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("Notification_switch_data", "disabled")
                .apply();
        SwingVariable.IS_NOTIFICATION_SETTING = false;
        // true stops push delivery. This matches the stored "disabled" setting and the static
        // flag.
        OneSignal.disablePush(true);
    }

}
