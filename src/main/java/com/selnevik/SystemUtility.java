/*
 * Builds the request URLs for the app's cloud, account (uac) and push (psb) services and sends
 * many of those requests through AsyncHttpClient. It also holds local helpers for storage paths,
 * bitmaps, version strings, device-ID prefixes and text-length limits. The shared static fields
 * AMuacIP, AMpsbIP, RELAY_IP, the ports and LOGIN_AMToken are filled by analyzeResponse once
 * startDownloadUacToken has fetched the registration reply. URL builders that read these fields
 * before that reply arrives concatenate the text "null" into the URL. Most uac and psb builders
 * end with AMToken and a timestamp in seconds, and the POST senders serialize a JSONObject into a
 * UTF-8 ByteArrayEntity sent as application/json. Replies are dropped, written into the app cache,
 * posted as EventBus events, or handed to a PushMessCallback or OnCallbackListener.
 */
package com.selnevik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import com.base.data.CGI;
import com.base.database.Account;
import com.base.database.ParamBean;
import com.base.event.LoginUserEvent;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.db20.bean.PushBean;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.contract.PushMessCallback;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtility {
    public static String AMpsbIP;
    /**
     * Session token appended to most uac and psb URLs and put into some JSON bodies; no method in
     * this class assigns it, so whatever sets it must do so before those builders run.
     */
    public static String AMToken;
    public static String AMuacIP;
    /**
     * Login token taken from the "token" key of the registration reply, percent-escaped by
     * analyzeResponse; checkLoginToke treats null as "not fetched yet" and userLogin3 places it in
     * the login URL.
     */
    public static String LOGIN_AMToken;
    /**
     * Relay host exactly as the registration reply gives it, with no scheme added, because it goes
     * to NativeAgent.avInit as a host rather than into an https URL.
     */
    public static String RELAY_IP;
    /**
     * Cache for getMyUUID; once it is non-null, getMyUUID returns it unchanged for the rest of the
     * process.
     */
    public static String uniqueId;
    /**
     * Read once when the class is loaded, so it does not follow later changes to external storage;
     * the path helpers fall back to "/mnt/sdcard" when storage is not mounted.
     */
    public static final String SD_SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getPath();
    public static String PT180H_PIC_FILE_NAME = "PT180H_saved picture_";
    public static String PT180H_VIDEO_FILE_NAME = "PT180H_saved video_";
    public static String DB20_PIC_FILE_NAME = "DB20_saved picture_";
    public static String DB20_VIDEO_FILE_NAME = "DB20_saved video_";
    public static final String APP_NAME = "selnevik_home";
    public static final String APP_PACKAGE_NAME = "com.selnevik.selnevik";
    public static final String AM_PACKAGE_NAME = "com.dreamcatcher.selnevik";
    public static final String AM_DCID_CUSTOMERID = "00s/01";
    /**
     * Goes into the removeSub path built by psbRemoveSub2 as the push-type segment.
     */
    private static String pushType = "GCM";
    public static String AM_PRODUCTID_MODELID_NEW = "x/300";
    public static String AM_PRODUCTID_MODELID = "P/180";
    public static String AM_PRODUCTID_MODELID_K001 = "K/001";
    public static String AM_AUTH_ADMIN = "admin";
    public static String AM_AUTH_ADVANCE = "advance";
    public static String AM_AUTH_GENERAL = "general";
    public static final String APP_TYPE = "dc";
    public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
    public static final String PHOTO_FILE_NAME = "smanosicon.jpg";
    public static final int RF_Z_WAVE = 7;
    /**
     * Per-position offsets used by pt180LivePwd; it has ten entries, matching the ten-character
     * length that method requires.
     */
    private static int[] key = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Copied from MainApplication.mApp when this class is initialized; if mApp is still null at
     * that moment, this field stays null, and getFailType, GetHostIp and the URL builders that
     * call getAppVersionName(context) then throw.
     */
    public static Context context = MainApplication.mApp;
    public static Context activity = null;
    /**
     * Lost-phone base URL from the uacDomain key; getWebUrl supplies a default when no
     * registration reply has set it.
     */
    private static String lostUrl;
    /**
     * Host used for the registration request; analyzeResponse replaces it with the uacIP value,
     * and startDownloadUacToken restores this default and clears the cached copy when registration
     * fails or its reply cannot be parsed.
     */
    public static String AMReachNewIP = "https://reach.service.example";
    /**
     * Default relay port, replaced by the relayPort key in analyzeResponse before it is passed to
     * NativeAgent.avInit.
     */
    public static int RELAY_PORT = 10003;
    /**
     * Default peer-to-peer port, replaced by the p2pPort key in analyzeResponse.
     */
    public static int P2P_PORT = 10000;
    private static final Log LOG = Log.getLog();
    /**
     * Set on the first analyzeResponse call so that NativeAgent.avInit runs only once per process,
     * using the relay values from that first reply.
     */
    private static boolean P2P_flags = false;
    private static String history_baseurl = "https://203.0.113.29/psb/alarmList/";
    /**
     * Base of the cloud endpoints; each cloud getter below concatenates its path onto this at call
     * time, so changing the field redirects all of them.
     */
    public static String SelnevikCloudServer = "https://cloud.service.example";

    /**
     * Cloud endpoint getters carry no token or timestamp in the path; callers put credentials in
     * the request body, as setSelnevikCloudAlarmImfoComment does with its token field.
     */
    public static String getSelnevikCloudLoginURL() {
        return SelnevikCloudServer + "/login";
    }

    public static String getSelnevikCloudLogoutURL() {
        return SelnevikCloudServer + "/logout";
    }

    public static String getCloudDeviceList() {
        return SelnevikCloudServer + "/device/cloud/list";
    }

    public static String getSelnevikCloudPayURL() {
        return SelnevikCloudServer + "/postPay";
    }

    public static String getSelnevikCloudPlanListURL() {
        return SelnevikCloudServer + "/plan/list";
    }

    public static String getSelnevikCloudPlanPriceURL() {
        return SelnevikCloudServer + "/plan/price";
    }

    public static String getSelnevikCloudAlarmListURL() {
        return SelnevikCloudServer + "/alerm/flowPageList";
    }

    public static String getSelnevikCloudEventListURL() {
        return SelnevikCloudServer + "/alerm/event/list";
    }

    public static String getSelnevikCloudEventReadURL() {
        return SelnevikCloudServer + "/alerm/set/info";
    }

    public static String delSelnevikCloudAlarmListURL() {
        return SelnevikCloudServer + "/alerm/del";
    }

    public static String getSelnevikCloudVideoCommentstURL() {
        return SelnevikCloudServer + "/alerm/video/comments/list";
    }

    public static String getSelnevikCloudVideoCommentstAddURL() {
        return SelnevikCloudServer + "/alerm/video/comments/add";
    }

    public static String getSelnevikCloudScheduleActiveURL() {
        return SelnevikCloudServer + "/order/schedule/active";
    }

    public static String getSelnevikCloudVideoBookmarkURL() {
        return SelnevikCloudServer + "/alerm/video/bookmark";
    }

    public static String getSelnevikCloudTelephoneURL() {
        return SelnevikCloudServer + "/user/telephone";
    }

    public static String getSelnevikCloudTelephoneUpdateURL() {
        return SelnevikCloudServer + "/user/telephone/appupdate";
    }

    public static String getSelnevikCloudPaypalURL() {
        return SelnevikCloudServer + "/postPay/paypal/return";
    }

    public static String getSelnevikCloudOrderListURL() {
        return SelnevikCloudServer + "/order/app/list";
    }

    public static String getSelnevikCloudDeleteOrderURL() {
        return SelnevikCloudServer + "/order/app/del";
    }

    public static String getSelnevikCloudVideoUploadSwitchURL() {
        return SelnevikCloudServer + "/alerm/cloud/switch";
    }

    /**
     * POST target of psbUserListSub; the trailing slash is kept because the body, not the path,
     * carries the parameters.
     */
    public static String psbUserListSub2() {
        return AMpsbIP + "/psb/setDcInfo/";
    }

    public static String psbUserInvite2() {
        return AMuacIP + "/uac/invite/";
    }

    /**
     * Path segments in order: user email, the fixed package name, device UUID, pushType,
     * "android", the current time in milliseconds, then two fixed trailing segments; the
     * millisecond timestamp differs from the seconds used by the uac builders.
     */
    @TargetApi(23)
    private static String psbRemoveSub2(String userEmail) {
        return AMpsbIP + "/psb/POST/removeSub/" + userEmail + "/com.selnevik.selnevik/" + getMyUUID() + "/" + pushType + "/android/" + System.currentTimeMillis() + "/30/0";
    }

    /**
     * Takes the base URL as a parameter because it is called before uacIP is known, with
     * AMReachNewIP; the path carries the customer ID, package name, getMyUUID and the local IP
     * from GetHostIp.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String userReg2(String ip) {
        return ip + "/uib/GET/userReg/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/android/" + getMyUUID() + "/" + GetHostIp() + "/" + System.currentTimeMillis();
    }

    public static String addDevice2(String email, String devId, String devPw, String deviceName, String devAuth, String devPhoto, String topicID) {
        // The model segment depends on the device ID: IDs whose first two characters are "gw" use
        // AM_PRODUCTID_MODELID, all others use AM_PRODUCTID_MODELID_NEW; both model constants
        // contain a slash, so the model fills two path segments.
        if (isPT180Device(devId)) {
            // The timestamp is in seconds, for example 1700000000123 ms becomes 1700000000, unlike
            // the millisecond value used by psbRemoveSub2.
            return AMuacIP + "/uac/SET/addDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email + "/" + AM_PRODUCTID_MODELID + "/" + devId + "/" + deviceName + "/" + devAuth + "/" + devPhoto + "/" + topicID + "/" + devPw + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
        }
        return AMuacIP + "/uac/SET/addDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email + "/" + AM_PRODUCTID_MODELID_NEW + "/" + devId + "/" + deviceName + "/" + devAuth + "/" + devPhoto + "/" + topicID + "/" + devPw + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    /**
     * The password argument is not placed in the URL; an empty segment sits between the email and
     * the token instead, and sendGetUserInfo sends the password in the "dcsn" header.
     */
    public static String getUserInfo2(String password, String userEmail) {
        return AMuacIP + "/uac/GET/getUserInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userEmail + "//" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String getWebUrl() {
        // Falls back to a built-in base when no uacDomain value has been received; the lang query
        // value comes from getLanguage, for example "en".
        if (lostUrl == null) {
            lostUrl = "https://lost.service.example/";
        }
        return lostUrl + "dcweb/lostphone?cid=dc&lang=" + getLanguage();
    }

    public static String getUserActivation2(String userEmail) {
        return AMuacIP + "/uac/GET/userActivation/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userEmail + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String getUserPhoto2(String userEmail) {
        // Requests the photo with the fixed "admin" segment; sendGetUserPhoto decodes the Base64
        // userPhoto field of the reply.
        return AMuacIP + "/uac/GET/getUserPhoto/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userEmail + "/admin/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String getShareList2(String userEmail) {
        return AMuacIP + "/uac/GET/shareList/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userEmail + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String setShareAlias2(String ownerMail, String subMail, String nikeName) {
        return AMuacIP + "/uac/SET/setShareAlias/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + ownerMail + "/" + subMail + "/" + nikeName + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String setUserPhoto(String password, String userMail, String userPhotoNike) {
        // The caller passes the nickname already URL-encoded; the OS segment uses
        // Build.VERSION.SDK as text, and "note" is a fixed segment where userStatusInfo2 puts
        // Build.MODEL; the password argument does not appear in the path.
        return AMuacIP + "/uac/SET/userStatusInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "//" + userPhotoNike + "/1234567890/a123456/android/" + Build.VERSION.SDK + "/" + getLanguage() + "/note/" + getAppVersionName(context) + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String setUserName(String password, String userMail, String userNameNike) {
        // Builds the same path as setUserPhoto; setUserAlias sends it as a GET, while setHeadIcon
        // POSTs the photo in the body to the setUserPhoto URL.
        return AMuacIP + "/uac/SET/userStatusInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "//" + userNameNike + "/1234567890/a123456/android/" + Build.VERSION.SDK + "/" + getLanguage() + "/note/" + getAppVersionName(context) + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String getDeviceInfo2(String devId, String userMail) {
        return AMuacIP + "/uac/GET/getDevInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + devId + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String delteDevice2(String userMail, String devId) {
        return AMuacIP + "/uac/SET/delDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + devId + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String getDevicelist2(String userMail) {
        return AMuacIP + "/uac/GET/listDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String getPsbInfo2(String userEmail, String os, String devId) {
        // The os argument is not used; the path is the same as the two-argument overload further
        // down, with the device ID before the token.
        return AMpsbIP + "/psb/getPsbInfo/" + AM_PACKAGE_NAME + "/android/" + userEmail + "/" + devId + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String getPsbInfo2(String userEmail) {
        // The version without a device segment, used by sendGetPsbInfo to fetch settings for all
        // of a user's devices.
        return AMpsbIP + "/psb/getPsbInfo/" + AM_PACKAGE_NAME + "/android/" + userEmail + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String SetEmailSelect() {
        return AMpsbIP + "/psb/setEmailSelect/";
    }

    public static String pushEmailDel(String appID, String devId, String userEmail) {
        // Unlike most psb builders, this path ends with the token and carries no timestamp.
        return AMpsbIP + "/psb/pushEmailDel/android/" + appID + "/" + userEmail + "/" + devId + "/" + AMToken;
    }

    public static String sendEmailCode(String appID, String nickname, String userEmail, String updateString) {
        // The updateString argument is not used; the path ends with the token, the fixed app type
        // "dc" and the language code.
        return AMpsbIP + "/psb/pushEmailCode/android/" + appID + "/" + userEmail + "/" + nickname + "/" + AMToken + "/dc/" + getLanguage();
    }

    public static String sendAddPushEmail(String appID, String nickname, String userEmail, String newEmail) {
        return AMpsbIP + "/psb/pushEmailAdd/android/" + appID + "/" + userEmail + "/" + nickname + "/" + newEmail + "/" + AMToken;
    }

    public static String uResendAct2(String userMail) {
        return AMuacIP + "/uac/SET/uResendAct/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000) + "/dc/" + getLanguage();
    }

    public static String uCreateAcc2(String userMail, String password) {
        // The password goes into the path between the local IP and the token.
        return AMuacIP + "/uac/SET/uCreateAcc/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + GetHostIp() + "/" + password + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String userStatusInfo2(String userMail, String personSign, String userNickname) {
        // Same layout as setUserName except that the device model Build.MODEL takes the place of
        // the fixed "note" segment; the personSign argument is not used.
        return AMuacIP + "/uac/SET/userStatusInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "//" + userNickname + "/1234567890/a123456/android/" + Build.VERSION.SDK + "/" + getLanguage() + "/" + Build.MODEL + "/" + getAppVersionName(context) + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String setPrivacy(String appName) {
        // The appName argument goes before the fixed APP_NAME constant.
        return AMuacIP + "/uac/setPrivacy/" + appName + "/" + APP_NAME + "/" + AMToken;
    }

    /**
     * checkLoginToke does not wait for the token: when LOGIN_AMToken is null it starts the
     * asynchronous download, and the URL below is built from the value the field holds at that
     * moment.
     */
    @TargetApi(23)
    public static String userLogin3(String name, String pd) {
        checkLoginToke();
        // The second argument is not placed in the URL; the path carries app version, device UUID,
        // login token, seconds timestamp, app type, language and app name, in that order.
        return AMuacIP + "/uac/SET/userLogin/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + name + "//" + getAppVersion() + "/" + getMyUUID() + "/" + LOGIN_AMToken + "/" + (System.currentTimeMillis() / 1000) + "/" + APP_TYPE + "/" + getLanguage() + "/" + APP_NAME;
    }

    public static String userLogout2(String userMail) {
        return AMuacIP + "/uac/SET/logout/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + GetHostIp() + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String setPw2(String userMail, String newnPassword) {
        return AMuacIP + "/uac/SET/setPw/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + newnPassword + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String setChangePw2() {
        return AMuacIP + "/uac/changePw/";
    }

    public static String getCheckType(String type) {
        // Null becomes an empty string and each "/" becomes "%2F", so the value stays inside one
        // path segment; for example "a/b" becomes "a%2Fb".
        String cheackType = type;
        if (cheackType == null) {
            cheackType = "";
        }
        return cheackType.replaceAll("\\/", "%2F");
    }

    public static String resetPw2(String userMail) {
        // Ends with the app type "dc" and the language code, so the server can choose the language
        // of the reset message.
        return AMuacIP + "/uac/SET/resetPw/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000) + "/dc/" + getLanguage();
    }

    public static String delAcc2(String userMail, String password) {
        // Like getUserInfo2, the password argument is not placed in the path; the empty segment
        // sits between email and token.
        return AMuacIP + "/uac/SET/delAcc/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "//" + AMToken + "/" + (System.currentTimeMillis() / 1000) + "/dc/" + getLanguage();
    }

    public static String checkVerifyCode2(String userMail, String code) {
        // The verification code is placed in the path between the email and the token.
        return AMuacIP + "/uac/SET/checkVerifyCode/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + userMail + "/" + code + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static String AccountListInfo2() {
        // POST target of deviceNikeName and accountListSort; both post a "devices" array to it.
        return AMuacIP + "/uac/setDevInfo/";
    }

    public static String SetPsbInfo2() {
        // POST target shared by psbnotifyEn and both psbListSort overloads.
        return AMpsbIP + "/psb/setPsbInfo/";
    }

    public static String getTimeZoneUrl(String query) {
        // The query string is appended verbatim after "?", so the caller must encode it.
        return AMuacIP + "/dcweb/checkzone?" + query;
    }

    public static String getZoneInfoUrl(String zone) {
        return AMuacIP + "/dcweb/zoneinfo/" + zone;
    }

    public static String getfwInfo(String devid, String modelType) {
        // Firmware query for older devices, using the AM_PRODUCTID_MODELID model; getNewfwInfo is
        // identical except for the model constant.
        return AMuacIP + "/ota/GET/fwInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PRODUCTID_MODELID + "/" + modelType + "/" + devid + "/android/" + (System.currentTimeMillis() / 1000);
    }

    public static String getNewfwInfo(String devid, String modelType) {
        return AMuacIP + "/ota/GET/fwInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PRODUCTID_MODELID_NEW + "/" + modelType + "/" + devid + "/android/" + (System.currentTimeMillis() / 1000);
    }

    public static String getAssociatedBind() {
        // Reads the user name from the app cache, and uses a fixed "01" segment and
        // APP_PACKAGE_NAME where the other uac builders use AM_DCID_CUSTOMERID and
        // AM_PACKAGE_NAME.
        String userEmail = MainApplication.mApp.getCache().getUsername();
        return AMuacIP + "/uac/getAssociatedBind/01/" + APP_PACKAGE_NAME + "/" + userEmail + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static boolean checkLoginToke() {
        // Returns true only when a login token is already present; on false the download has been
        // started but not finished, and analyzeResponse posts a LoginUserEvent when it completes.
        if (LOGIN_AMToken != null) {
            return true;
        }
        doDownloadUacToken(context, true);
        return false;
    }

    public static String getEmailVerifyCode(String nickname, String email) {
        // Built on AMuacIP although its path starts with /psb/, and uses APP_PACKAGE_NAME rather
        // than AM_PACKAGE_NAME.
        String userEmail = MainApplication.mApp.getCache().getUsername();
        return AMuacIP + "/psb/pushEmailCode/" + APP_PACKAGE_NAME + "/" + userEmail + "/" + nickname + "/" + email + "/" + AMToken + "/dc/" + getLanguage();
    }

    public static String addPushEmail(String nickname, String devId, String email) {
        String userEmail = MainApplication.mApp.getCache().getUsername();
        return AMuacIP + "/psb/pushEmailAdd/" + APP_PACKAGE_NAME + "/" + userEmail + "/" + nickname + "/" + devId + "/" + email + "/" + AMToken;
    }

    public static String getPsbInfo2(String userEmail, String devId) {
        return AMpsbIP + "/psb/getPsbInfo/" + AM_PACKAGE_NAME + "/android/" + userEmail + "/" + devId + "/" + AMToken + "/" + (System.currentTimeMillis() / 1000);
    }

    public static void delPushEmail(String nickname, String devId) {
        // Sends a GET to the pushEmailDel path and does nothing with the reply; the caller learns
        // neither success nor failure.
        String userEmail = MainApplication.mApp.getCache().getUsername();
        String url = AMpsbIP + "/psb/pushEmailDel/" + APP_PACKAGE_NAME + "/" + userEmail + "/" + nickname + "/" + devId + "/" + AMToken;
        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory mySSLSocketFactory = getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(mySSLSocketFactory);
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            }

            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (arg2 != null) {
                    new String(arg2);
                }
            }
        });
    }

    public static void psbnotifyEn(final String DeviceId, String notifyEn, final PushMessCallback callback) {
        // Sends one device entry whose pushEn is "1" and pushEmail is empty, carrying only the new
        // notifyEn value; the callback receives the status and JSON of both outcomes, so it must
        // not be null.
        try {
            JSONObject param = new JSONObject();
            param.put("appID", AM_PACKAGE_NAME);
            param.put("userEmail", MainApplication.mApp.getCache().getUsername());
            param.put("timeStamp", System.currentTimeMillis() / 1000);
            JSONObject devo = new JSONObject();
            JSONArray array = new JSONArray();
            devo.put("pushEmail", "");
            devo.put("pushEn", "1");
            devo.put("notifyEn", notifyEn);
            devo.put("deviceID", DeviceId);
            array.put(devo);
            param.put("devices", array);
            ByteArrayEntity entity = null;
            try {
                // UTF-8 support is required of every Java platform, so this catch is not expected
                // to run; if it did, entity would stay null and the post would carry no body.
                entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // Uses the library's default SSL factory directly, which is the same object
            // getMySSLSocketFactory returns.
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
            client.post(MainApplication.mApp, SetPsbInfo2(), entity, "application/json", new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    callback.pushMessSuccess(statusCode, headers, response);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callback.pushMessFail(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public static void setAlarmImfoComment(String alarmid, List<ParamBean> params) {
        // Each ParamBean becomes an object with keys e, t, u and c, collected in a "param" array
        // under the fixed command "set_cmt" and the alarm ID; the reply is not passed on.
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("amToken", AMToken);
            jsonParam.put("cmd", "set_cmt");
            jsonParam.put("id", alarmid);
            JSONArray jarry = new JSONArray();
            for (ParamBean bean : params) {
                JSONObject o = new JSONObject();
                o.put("e", bean.getE());
                o.put("t", bean.getT());
                o.put("u", bean.getU());
                o.put("c", bean.getC());
                jarry.put(o);
            }
            jsonParam.put("param", jarry);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonParam.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(getMySSLSocketFactory());
            client.post(MainApplication.mApp, getHistroySetAlarmInfoUrl(), entity, "application/json", new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public static void setSelnevikCloudAlarmImfoComment(String token, String content, String user_id, int alarm_id, String user_email) {
        // Puts the comment fields in a nested "comments" object next to the cloud token and posts
        // them to the cloud comment-add endpoint; the reply is not passed on.
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("token", token);
            JSONObject o = new JSONObject();
            o.put("content", content);
            o.put("user_id", user_id);
            o.put("alarm_id", alarm_id);
            o.put("user_email", user_email);
            jsonParam.put("comments", o);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonParam.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(getMySSLSocketFactory());
            client.post(MainApplication.mApp, getSelnevikCloudVideoCommentstAddURL(), entity, "application/json", new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public static void setPushSelect(List<PushBean.PushEmail> pushemails, String deviceID, final PushMessCallback callback) {
        // Each PushEmail becomes an {email, enable} pair in an "emails" array for one device; the
        // posted array is logged before sending and the outcome is forwarded to the callback.
        try {
            JSONObject param = new JSONObject();
            param.put("appID", AM_PACKAGE_NAME);
            param.put("userEmail", MainApplication.mApp.getCache().getUsername());
            param.put("timeStamp", System.currentTimeMillis() / 1000);
            param.put("deviceID", deviceID);
            param.put("amToken", AMToken);
            JSONArray array = new JSONArray();
            for (PushBean.PushEmail push : pushemails) {
                JSONObject data1 = new JSONObject();
                data1.put("email", push.getEmail());
                data1.put("enable", push.getEnable());
                array.put(data1);
            }
            param.put("emails", array);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LOG.i("setPsbInfo.emails=" + array.toString());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(getMySSLSocketFactory());
            client.post(MainApplication.mApp, getSetEmailSelectUrl(), entity, "application/json", new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    callback.pushMessSuccess(statusCode, headers, response);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callback.pushMessFail(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    private static String getSetEmailSelectUrl() {
        // Returns the same URL as the public SetEmailSelect.
        return AMpsbIP + "/psb/setEmailSelect/";
    }

    public static void psbListSort(String tone, String devId, String emailEn, final PushMessCallback callback) {
        // Single-device update that sets tone and emailEn with pushEn fixed at "1" and an empty
        // pushEmail; the outcome goes to the callback.
        try {
            JSONObject param = new JSONObject();
            param.put("appID", AM_PACKAGE_NAME);
            param.put("userEmail", MainApplication.mApp.getCache().getUsername());
            param.put("timeStamp", System.currentTimeMillis() / 1000);
            JSONArray array = new JSONArray();
            JSONObject devo = new JSONObject();
            devo.put("pushEmail", "");
            devo.put("emailEn", emailEn);
            devo.put("pushEn", "1");
            devo.put("tone", tone);
            devo.put("deviceID", devId);
            array.put(devo);
            param.put("devices", array);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
            client.post(MainApplication.mApp, SetPsbInfo2(), entity, "application/json", new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    callback.pushMessSuccess(statusCode, headers, response);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callback.pushMessFail(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The JSON is built outside any try block, so a JSONException reaches the caller; the alias
     * update is posted to the setDevInfo endpoint and its reply is ignored.
     */
    public static void deviceNikeName(String nickName, String deviceID) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("userEmail", MainApplication.mApp.getCache().getUsername());
        JSONArray array = new JSONArray();
        JSONObject devo = new JSONObject();
        devo.put("deviceID", deviceID);
        devo.put("deviceAlias", nickName);
        array.put(devo);
        param.put("devices", array);
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.post(MainApplication.mApp, AccountListInfo2(), entity, "application/json", new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Same request as the two-argument overload, but success and failure are forwarded to the
     * listener, which must not be null.
     */
    public static void deviceNikeName(String nickName, String deviceID, final OnCallbackListener listener) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("userEmail", MainApplication.mApp.getCache().getUsername());
        JSONArray array = new JSONArray();
        JSONObject devo = new JSONObject();
        devo.put("deviceID", deviceID);
        devo.put("deviceAlias", nickName);
        array.put(devo);
        param.put("devices", array);
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.post(MainApplication.mApp, AccountListInfo2(), entity, "application/json", new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                listener.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onFail(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static void accountListSort(ArrayList<Account> accountArray) throws JSONException {
        // The dcID and customerID values are given here as separate fields, not as the combined
        // AM_DCID_CUSTOMERID path constant.
        JSONObject param = new JSONObject();
        param.put("dcID", "00S");
        param.put("customerID", "01");
        param.put("appID", AM_PACKAGE_NAME);
        param.put("userEmail", MainApplication.mApp.getCache().getUsername());
        param.put("timeStamp", System.currentTimeMillis() / 1000);
        JSONArray array = new JSONArray();
        // deviceOrder is the 1-based list position, so a list of devices A, B, C is sent as A=1,
        // B=2, C=3.
        for (int i = 0; i < accountArray.size(); i++) {
            String gid = accountArray.get(i).getGid();
            JSONObject devo = new JSONObject();
            devo.put("deviceID", gid);
            devo.put("deviceOrder", i + 1);
            array.put(devo);
        }
        param.put("devices", array);
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.post(MainApplication.mApp, AccountListInfo2(), entity, "application/json", new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static void psbListSort(List<String> emails, String tone, String devId, String emailEn) {
        // Sends a semicolon-joined list of push emails; the caller gets no result.
        try {
            JSONObject param = new JSONObject();
            param.put("appID", AM_PACKAGE_NAME);
            param.put("userEmail", MainApplication.mApp.getCache().getUsername());
            param.put("timeStamp", System.currentTimeMillis() / 1000);
            JSONArray array = new JSONArray();
            String mails = "";
            // The loop stops at the first null or empty entry and skips "Email Address"
            // placeholders: ["A","Email Address","B"] gives "A;B", ["A","B","Email Address"] gives
            // "A;B;" with a trailing semicolon, and ["A","","B"] gives "A;".
            for (int i = 0; i < emails.size(); i++) {
                if (emails.get(i) == null || emails.get(i).length() == 0) {
                    break;
                } else if (i < emails.size() - 1) {
                    if (!(emails.get(i) == null || emails.get(i).equals("Email Address"))) {
                        mails = mails + emails.get(i) + ";";
                    }
                } else if (!(emails.get(i) == null || emails.get(i).equals("Email Address"))) {
                    mails = mails + emails.get(i);
                }
            }
            JSONObject devo = new JSONObject();
            devo.put("pushEmail", mails);
            devo.put("emailEn", emailEn);
            devo.put("pushEn", "1");
            devo.put("tone", tone);
            devo.put("deviceID", devId);
            array.put(devo);
            param.put("devices", array);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
            client.post(MainApplication.mApp, SetPsbInfo2(), entity, "application/json", new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public static int getSDKVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getExternalStoragePath() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as removed or
        // read-only, yields "/".
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "/";
    }

    public static void sendGetPsbInfo(String userEmail) {
        // Requests the settings of all the user's devices; both the success and the failure body
        // go to Response, so an error body shaped like a normal reply is handled the same way.
        String url = getPsbInfo2(userEmail);
        SSLSocketFactory sslFactory = getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sslFactory);
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (binaryData != null) {
                    SystemUtility.Response(new String(binaryData));
                }
            }

            public void onFailure(int arg0, Header[] arg1, byte[] binaryData, Throwable arg3) {
                if (binaryData != null) {
                    SystemUtility.Response(new String(binaryData));
                }
            }
        });
    }

    private static void Response(String content) {
        // A status of "467" ends processing with no cache change; a missing "status" or "data" key
        // throws JSONException, which is caught, leaving the cache unchanged.
        String status;
        try {
            JSONObject obj1 = new JSONObject(content);
            status = obj1.getString("status");
            if (status != null) {
                if (status.equals("467")) {
                    return;
                }
            }
            JSONArray data = obj1.getJSONArray("data");
            int length = data.length();
            // Each data element is read as a string and parsed again, which works both for
            // elements that are JSON strings and for nested objects, because getString returns an
            // object's JSON text; a malformed element stops the loop, and entries after it are not
            // processed.
            for (int i = 0; i < length; i++) {
                String mess = data.getString(i);
                JSONObject object = new JSONObject(mess);
                String notifyEn = object.getString("notifyEn");
                String deviceID = object.getString("deviceID");
                // Only device IDs recognised as K1 or K2 with a non-empty notifyEn update the
                // cache; entries for other device types are read and skipped.
                if ((isK1Device(deviceID) || isK2Device(deviceID)) && notifyEn != null && notifyEn.length() != 0) {
                    MainApplication.getInstance().getCache().setDeviceNotifyEn(deviceID, notifyEn);
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public static String getSDPathPic() {
        // Falls back to "/mnt/sdcard" instead of "/" as getExternalStoragePath does.
        return Environment.getExternalStorageState().equals("mounted") ? SD_SAVE_PIC_PATH : "/mnt/sdcard";
    }

    /**
     * Connects a media scanner that scans path once connected and disconnects itself when that scan
     * ends. Each connection has its own client, so a late callback of an earlier scan never touches
     * a newer connection.
     */
    public static MediaScannerConnection scanFile(Context context, final String path, final String mimeType) {
        // A one-element array lets the anonymous client refer to the connection object, which does
        // not exist yet when the client is created.
        final MediaScannerConnection[] scanner = new MediaScannerConnection[1];
        scanner[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                scanner[0].scanFile(path, mimeType);
            }

            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                scanner[0].disconnect();
            }
        });
        // connect returns at once; the scan starts later in onMediaScannerConnected, so the
        // returned connection may not have scanned anything yet.
        scanner[0].connect();
        return scanner[0];
    }

    public static String getPT180RecordPath(String uuid, String str) {
        // Layout is base/selnevik home/<cached user name>/Record/<uuid>/<str>; for example uuid
        // "U" and str "f.mp4" with storage mounted gives SD_SAVE_PIC_PATH + "/selnevik
        // home/<user>/Record/U/f.mp4".
        String prefix = "/mnt/sdcard";
        if (Environment.getExternalStorageState().equals("mounted")) {
            prefix = SD_SAVE_PIC_PATH;
        }
        return prefix + "/selnevik home/" + MainApplication.mApp.getCache().getUsername() + "/Record/" + uuid + "/" + str;
    }

    public static String getPT180HRecordPath(String uuid) {
        // The directory that getPT180RecordPath places files in, without the file name.
        String prefix = "/mnt/sdcard";
        if (Environment.getExternalStorageState().equals("mounted")) {
            prefix = SD_SAVE_PIC_PATH;
        }
        return prefix + "/selnevik home/" + MainApplication.mApp.getCache().getUsername() + "/Record/" + uuid;
    }

    public static String getPT180SnapshotPath(String uuid, String str) {
        // Same layout as the record path, but under Snapshot instead of Record.
        String prefix = "/mnt/sdcard";
        if (Environment.getExternalStorageState().equals("mounted")) {
            prefix = SD_SAVE_PIC_PATH;
        }
        return prefix + "/selnevik home/" + MainApplication.mApp.getCache().getUsername() + "/Snapshot/" + uuid + "/" + str;
    }

    public static String getPT180HSnapshotPath(String uuid) {
        // Directory form of getPT180SnapshotPath; getDB20SnapshotPath builds the same string.
        String prefix = "/mnt/sdcard";
        if (Environment.getExternalStorageState().equals("mounted")) {
            prefix = SD_SAVE_PIC_PATH;
        }
        return prefix + "/selnevik home/" + MainApplication.mApp.getCache().getUsername() + "/Snapshot/" + uuid;
    }

    public static String getHistroyUrl(String devId, String userMail, String AMToken, long updateTime, int replytimeout, long startTime, long endTime) {
        // The AMToken parameter shadows the static field, so the token passed in is used; the time
        // values are written as given, with no unit conversion.
        return AMuacIP + "/psb/alarmListV/" + devId + "/" + userMail + "/" + AMToken + "/" + updateTime + "/" + replytimeout + "/" + startTime + "/" + endTime;
    }

    public static String getHistroySetAlarmInfoUrl() {
        // POST target of setAlarmImfoComment.
        return AMuacIP + "/psb/setAlarminfo/";
    }

    public static String getCloudSetAlarmInfoUrl() {
        // Same URL as getSelnevikCloudEventReadURL.
        return SelnevikCloudServer + "/alerm/set/info";
    }

    public static String getDB20SnapshotPath(String uuid) {
        // Builds the same string as getPT180HSnapshotPath for the same uuid.
        String prefix = "/mnt/sdcard";
        if (Environment.getExternalStorageState().equals("mounted")) {
            prefix = SD_SAVE_PIC_PATH;
        }
        return prefix + "/selnevik home/" + MainApplication.mApp.getCache().getUsername() + "/Snapshot/" + uuid;
    }

    public static int getDrawableId(String name) {
        // Looks up a drawable ID by field name through reflection on R.drawable; any failure, such
        // as a name with no matching field, gives -1.
        int res;
        try {
            res = Class.forName(R.drawable.class.getName()).getField(name).getInt(new R.drawable());
        } catch (Exception e) {
            res = -1;
        }
        return res;
    }

    public static Object realloc(Object src, int newSize) {
        // src must be an array, or Array.getLength throws IllegalArgumentException; growing an
        // int[3] to 5 copies 3 values and leaves two zeros, and shrinking to 2 keeps the first
        // two.
        int oldSize = Array.getLength(src);
        Object dst = Array.newInstance(src.getClass().getComponentType(), newSize);
        int min = Math.min(oldSize, newSize);
        if (min > 0) {
            System.arraycopy(src, 0, dst, 0, min);
        }
        return dst;
    }

    public static String getTimeString(int time) {
        // Negative input gives a placeholder; input is in milliseconds, for example 3725000 ms is
        // 3725 s: 1 hour with 125 s left, which is 2 minutes 5 seconds, giving "01:02:05".
        if (time < 0) {
            return String.format("--:--:--");
        }
        int sec = time / 1000;
        int hour = sec / 3600;
        sec %= 3600;
        return String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hour), Integer.valueOf(sec / 60), Integer.valueOf(sec % 60)});
    }

    public static boolean simpleHttpGet(String strURL, String fnSaved) {
        // Blocking download, so it must not run on the main thread, where Android rejects network
        // calls; returns false for any status other than 200 and for any IOException.
        try {
            HttpGet request = new HttpGet(strURL);
            request.setHeader("Accept-Encoding", "gzip");
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            HttpEntity entity1 = response.getEntity();
            InputStream in = entity1.getContent();
            OutputStream out1 = null;
            try {
                Header contentEncoding = entity1.getContentEncoding();
                // The body is unwrapped only when the server marks it as gzip; otherwise bytes are
                // written to the file as received.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }
                // The target file is overwritten; if an IOException occurs midway, the method
                // returns false and leaves the partially written file in place.
                out1 = new FileOutputStream(fnSaved);
                byte[] buf = new byte[4096];
                while (true) {
                    int len = in.read(buf);
                    // read returns -1 at end of stream; 0 cannot occur here because the buffer is
                    // not empty.
                    if (len <= 0) {
                        break;
                    }
                    out1.write(buf, 0, len);
                }
            } finally {
                // The nested finally closes the output file even when closing the input throws.
                try {
                    in.close();
                } finally {
                    if (out1 != null) {
                        out1.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getAppVersionName(Context context) {
        // Returns "" when the version name is null or empty, and also when the package lookup
        // throws.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean isCheckEmail(String email) {
        try {
            return Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(email).matches();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean getIsSpecialPass(String suspectedString) {
        // True when the value has at least 6 non-space characters and is not only uppercase, only
        // lowercase, only digits or only non-word characters: "abc123" passes, while "abcdef",
        // "ABCDEF", "123456" and "abc de1" fail; null input throws NullPointerException.
        if (suspectedString.matches("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W]+$)\\S{6,}$")) {
            return true;
        }
        return false;
    }

    public static String getFailType(String failType) {
        // Maps a status code string to a localized message through the static context; 400, 404
        // and any unknown code share one message, and 462 and 466 share another.
        if ("200".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_ok);
        }
        if ("400".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_badrequest);
        }
        if ("401".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_unauthorized);
        }
        if ("463".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_useralreadyexist);
        }
        if ("460".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_yanzhengmacuowu);
        }
        if ("461".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_yanzhengmashixiao);
        }
        if ("462".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_accounterror);
        }
        if ("404".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_badrequest);
        }
        if ("464".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_jiumimacuowu);
        }
        if ("466".equals(failType)) {
            return context.getString(com.module.base.R.string.selnevik_toast_status_accounterror);
        }
        return context.getString(com.module.base.R.string.selnevik_toast_status_badrequest);
    }

    public static void doDownloadUacToken(Context context, boolean loginUser) {
        // Only forwards to startDownloadUacToken.
        startDownloadUacToken(context, loginUser);
    }

    /**
     * Registration fetches the service addresses and login token; analyzeResponse applies the
     * reply, and any failure resets the reach host to its default and clears the cached copy so
     * the next attempt starts from that default.
     */
    @TargetApi(23)
    public static void startDownloadUacToken(Context context, final boolean isLogin) {
        String mAM_UAC_IP = MainApplication.mApp.getCache().getAMReachNewIP();
        // A cached reach host replaces the field only while the field still holds an https URL.
        if (mAM_UAC_IP != null && AMReachNewIP.contains("https://")) {
            AMReachNewIP = mAM_UAC_IP;
        }
        String serverURLUAC = userReg2(AMReachNewIP);
        SSLSocketFactory sslFactory = getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sslFactory);
        client.get(serverURLUAC, new AsyncHttpResponseHandler() {
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // The body is decoded with the platform default charset; a reply that is not the
                // expected JSON raises JSONException, which resets the reach host as a network
                // failure does.
                String str = new String(arg2);
                try {
                    SystemUtility.analyzeResponse(SystemUtility.context, str, isLogin);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MainApplication.mApp.getCache().setAMReachNewIP(null);
                    SystemUtility.AMReachNewIP = "https://reach.service.example";
                }
            }

            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                MainApplication.mApp.getCache().setAMReachNewIP(null);
                SystemUtility.AMReachNewIP = "https://reach.service.example";
            }
        });
    }

    public static void analyzeResponse(Context context, String Response, boolean isLogin) throws JSONException {
        // The reply is nested: "uibReturn" holds a string that is itself JSON, so it is parsed a
        // second time before its keys are read.
        String uib_string = new JSONObject(Response).getString("uibReturn");
        JSONObject Json1 = new JSONObject(uib_string);
        Iterator<?> it = Json1.keys();
        // Keys are handled in whatever order the JSON gives them; dibIP and any unknown key are
        // ignored, and a key whose value has the wrong type throws JSONException, so keys after it
        // are not applied.
        while (it.hasNext()) {
            String key = it.next().toString();
            if (key.equals("uacIP")) {
                // The uacIP value sets both the account service URL and the reach host, so later
                // registrations go to the host this reply named.
                AMuacIP = "https://" + Json1.getString(key);
                MainApplication.mApp.getCache().setAMuacIP(AMuacIP);
                AMReachNewIP = "https://" + Json1.getString(key);
                MainApplication.mApp.getCache().setAMReachNewIP(AMReachNewIP);
                CGI.INSTANCE.setREACH_IP(AMReachNewIP);
                CGI.INSTANCE.setUAC_IP(AMuacIP);
            } else if (key.equals("psbIP")) {
                AMpsbIP = "https://" + Json1.getString(key);
                MainApplication.mApp.getCache().setAMpsbIP(AMpsbIP);
                CGI.INSTANCE.setPSB_IP(AMpsbIP);
            } else if (key.equals("dibIP")) {
            } else {
                if (key.equals("relayIP")) {
                    RELAY_IP = Json1.getString(key);
                    CGI.INSTANCE.setRELAY_IP(RELAY_IP);
                    MainApplication.mApp.getCache().setRelayIP(RELAY_IP);
                } else if (key.equals("relayPort")) {
                    // getInt throws when relayPort is not a number; the value is also given to CGI
                    // as a string.
                    RELAY_PORT = Json1.getInt(key);
                    CGI.INSTANCE.setRELAY_PORT("" + RELAY_PORT);
                    MainApplication.mApp.getCache().setRelayPort(RELAY_PORT);
                } else if (key.equals("p2pPort")) {
                    P2P_PORT = Json1.getInt(key);
                    CGI.INSTANCE.setP2P_PORT("" + P2P_PORT);
                    MainApplication.mApp.getCache().setP2pPort(P2P_PORT);
                } else if (key.equals("token")) {
                    LOGIN_AMToken = Json1.getString(key);
                    if (LOGIN_AMToken != null) {
                        // Escape characters that would break the token when placed in a URL path
                        LOGIN_AMToken = LOGIN_AMToken.replaceAll("\\%", "%25");
                        // "%" is replaced before the others because the later replacements insert
                        // "%"; in that order "a+b/c" becomes "a%2Bb%2Fc", whereas escaping "%"
                        // afterwards would turn "%2B" into "%252B".
                        LOGIN_AMToken = LOGIN_AMToken.replaceAll(" ", "%20");
                        LOGIN_AMToken = LOGIN_AMToken.replaceAll("\\+", "%2B");
                        LOGIN_AMToken = LOGIN_AMToken.replaceAll("\\/", "%2F");
                        LOGIN_AMToken = LOGIN_AMToken.replaceAll("\\?", "%3F");
                        LOGIN_AMToken = LOGIN_AMToken.replaceAll("\\#", "%23");
                        LOGIN_AMToken = LOGIN_AMToken.replaceAll("\\&", "%26");
                        CGI.INSTANCE.setLOGIN_TOKEN(LOGIN_AMToken);
                        MainApplication.mApp.getCache().setLoginToken(LOGIN_AMToken);
                    }
                } else if (key.equals("uacDomain")) {
                    lostUrl = Json1.getString(key);
                    if (!(lostUrl == null || lostUrl.contains("https"))) {
                        lostUrl = lostUrl.replace("http", "https");
                    }
                    CGI.INSTANCE.setLOST_URL(lostUrl);
                    MainApplication.mApp.getCache().setLostUrl(lostUrl);
                }
            }
        }
        // The login event is posted only after all keys are applied, so listeners see the new
        // addresses and token.
        if (isLogin) {
            EventBusFactory.getInstance().post(new LoginUserEvent());
        }
        // The native layer gets RELAY_IP as both the peer-to-peer and the relay host, together
        // with the two ports; later replies update the fields and cache but do not re-initialize
        // it.
        if (!P2P_flags) {
            P2P_flags = true;
            NativeAgent.getInstance().avInit(RELAY_IP, P2P_PORT, RELAY_IP, RELAY_PORT);
        }
    }

    public static String getAppVersion() {
        // Falls back to the app_version string resource when the package lookup throws.
        try {
            return MainApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(MainApplication.getInstance().getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return MainApplication.getInstance().getApplicationContext().getString(R.string.app_version);
        }
    }

    public static String GetHostIp() {
        // Type 0 is ConnectivityManager.TYPE_MOBILE and type 1 is TYPE_WIFI; with no connected
        // network or another type, the fixed fallback address at the end is returned.
        NetworkInfo nInfo = ((ConnectivityManager) MainApplication.getInstance().getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnected()) {
            if (nInfo.getType() == 0) {
                try {
                    // On mobile data, returns the first non-loopback IPv4 address found on any
                    // interface, which may belong to an interface other than the mobile one.
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        Enumeration<InetAddress> ee = en.nextElement().getInetAddresses();
                        while (ee.hasMoreElements()) {
                            InetAddress inetAddress = ee.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException ex) {
                    ex.printStackTrace();
                }
            } else if (nInfo.getType() == 1) {
                return intIP2StringIP(((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getIpAddress());
            }
        }
        return "192.168.111.111";
    }

    public static String intIP2StringIP(int ip) {
        return (ip & 255) + "." + ((ip >> 8) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 24) & 255);
    }

    @SuppressLint({"NewApi"})
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String getMyUUID() {
        // The ID is not persisted here, so each process start yields a new random suffix between 0
        // and 99999999, followed by "-" and the package name, for example
        // "11111111-1111-1111-1111-42-com.selnevik.selnevik".
        if (uniqueId != null) {
            return uniqueId;
        }
        if (uniqueId == null || uniqueId.equals("")) {
            uniqueId = "11111111-1111-1111-1111-" + ((int) (Math.random() * 1.0E8d));
        }
        uniqueId += "-" + APP_PACKAGE_NAME;
        return uniqueId;
    }

    public static String getLanguage() {
        // Returns only the language code, such as "en", with no country part.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The library's default factory, which checks the server's certificate against the trusted
     * authorities and the host name against the certificate.
     */
    public static SSLSocketFactory getMySSLSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }

    public static void sendPsbUserRemoveSub(String userEmail) {
        // Logs both the URL and the success body; the device UUID in the URL comes from getMyUUID.
        String remove_url = psbRemoveSub2(userEmail);
        SSLSocketFactory sf = getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        LOG.i("sendPsbUserRemoveSub url = " + remove_url);
        client.get(remove_url, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                SystemUtility.LOG.i("sendPsbUserRemoveSub response:" + response);
            }

            public void onFailure(int arg0, Header[] arg1, byte[] binaryData, Throwable arg3) {
                if (binaryData != null) {
                    new String(binaryData);
                }
            }
        });
    }

    public static String getTopicUID(String topicID, int positton) {
        // Splits on "/", dropping trailing empty strings, and returns the part at the given index;
        // "a/b/c" with 1 gives "b", and an index past the end throws
        // ArrayIndexOutOfBoundsException.
        return topicID.split("/")[positton];
    }

    public static String getSDPir(String topicID, int positton) {
        // Same as getTopicUID, but splits on "_".
        return topicID.split("_")[positton];
    }

    /**
     * Instance method, unlike the rest of the class, so it needs a SystemUtility object; returns a
     * new ARGB_8888 bitmap of the same size drawn with saturation 0 and leaves the input
     * unchanged.
     */
    public Bitmap convertGreyImg(Bitmap img) {
        if (img == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(img, 0.0f, 0.0f, paint);
        return bitmap;
    }

    public static Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null, an array that cannot be decoded also gives null through
        // decodeByteArray, and a null array throws NullPointerException.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    // Shifts each character by the key, maps out-of-range results to 'h' and reverses the result
    @SuppressLint({"DefaultLocale"})
    public static String pt180LivePwd(String str) {
        // Only 10-character input is accepted, otherwise null.
        if (str == null || str.length() != 10) {
            return null;
        }
        char prec;
        String out = "";
        for (int i = 0; i < str.length(); i++) {
            int temp = str.charAt(i);
            // Codes 1 to 9 are shifted by 32 instead of by the key, which puts them below 65, so
            // they become 'h'; for example code 5 gives 37.
            if (temp > 0 && temp <= 9) {
                temp += 32;
            } else {
                temp += key[i];
            }
            // Codes 65 to 122 ('A' to 'z') are kept as characters; the final lowercasing turns 'A'
            // to 'Z' into lowercase letters.
            if (temp > 122 || temp < 65) {
                prec = 'h';
            } else {
                prec = (char) temp;
            }
            // Each new character is prepended, so the output is built in reverse input order.
            out = new StringBuilder(String.valueOf(prec)).append(out).toString();
        }
        return out.toLowerCase();
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, for
        // example density 1.5 and 3 dp gives 4.5 + 0.5, which is 5.
        return (int) ((context.getResources().getDisplayMetrics().density * dpValue) + 0.5f);
    }

    public static void setHeadIcon(Uri uri) throws FileNotFoundException, IOException {
        String userEmail = MainApplication.mApp.getCache().getUsername();
        String password = MainApplication.mApp.getCache().getPassword();
        // The nickname is escaped twice: getCheckType turns "/" into "%2F" and URLEncoder then
        // encodes "%" and spaces, so "a/b c" becomes "a%252Fb+c".
        String nickName = URLEncoder.encode(getCheckType(MainApplication.mApp.getCache().getUserNickname()), "UTF-8");
        if (nickName == null) {
            nickName = "app";
        }
        String ser = setUserPhoto(password, userEmail, nickName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads the full image from the content URI and compresses it to JPEG at quality 20 to
        // keep the upload small; an unreadable URI throws to the caller as FileNotFoundException
        // or IOException.
        MediaStore.Images.Media.getBitmap(MainApplication.mApp.getContentResolver(), uri).compress(Bitmap.CompressFormat.JPEG, 20, baos);
        byte[] bytes = baos.toByteArray();
        baos.close();
        // Flag 0 is Base64.DEFAULT, which inserts line breaks; JSONObject escapes them in the
        // body.
        String encoded = Base64.encodeToString(bytes, 0);
        JSONObject param = new JSONObject();
        try {
            param.put("userPhoto", encoded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
        }
        // The password goes to the server in the "dcsn" header, URL-encoded, since setUserPhoto
        // leaves it out of the path.
        client.addHeader("dcsn", password);
        client.setURLEncodingEnabled(true);
        client.post(MainApplication.mApp, ser, entity, "application/json", new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static void sendGetUserPhoto(final String userEmail) {
        // Fetches the user's photo; nothing is done on failure.
        String url = getUserPhoto2(userEmail);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // A body containing "undefined" is treated as having no photo and skipped without
                // parsing.
                if (!response.contains("undefined")) {
                    try {
                        JSONObject obj1 = new JSONObject(response);
                        String user = obj1.getString("user");
                        Bitmap bitmap = SystemUtility.Bytes2Bimap(Base64.decode(new JSONObject(user).getString("userPhoto").toString(), 0));
                        if (bitmap != null) {
                            // The photo is saved as <cacheDir>/<email>.jpg at quality 100, its
                            // path is stored in the cache, and a ViewUpdateHeadIconEvent tells
                            // views to reload it; a body that decodes to no bitmap changes
                            // nothing.
                            String uri = MainApplication.mApp.getCacheDir() + File.separator + userEmail + ".jpg";
                            File file = new File(uri);
                            FileOutputStream out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            if (uri != null) {
                                MainApplication.mApp.getCache().setAccountImageURI(userEmail, uri);
                            }
                            EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }

            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }
        });
    }

    public static void sendGetUserInfo() {
        // Fetches the user's alias into the cached nickname and then posts
        // ViewUpdateHeadIconEvent; a failed request is ignored.
        String userEmail = MainApplication.mApp.getCache().getUsername();
        String password = MainApplication.mApp.getCache().getPassword();
        String url = getUserInfo2(password, userEmail);
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // The password is sent URL-encoded in the "dcsn" header, as getUserInfo2 leaves it out of
        // the path.
        client.addHeader("dcsn", password);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject obj1 = new JSONObject(response);
                    String user = obj1.getString("user");
                    String getuser = new JSONObject(user).getString("userAlias").toString();
                    if (getuser != null) {
                        MainApplication.mApp.getCache().setUserNickname(getuser);
                    }
                    EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }
        });
    }

    public static void deleteFile(File file) {
        // The result of delete is ignored, so the caller cannot tell whether the file was removed.
        if (file.exists()) {
            file.delete();
        }
    }

    public static void setUserAlias() {
        // Sends the cached nickname to the server with the same double escaping as setHeadIcon;
        // the reply is ignored.
        String userEmail = MainApplication.mApp.getCache().getUsername();
        String password = MainApplication.mApp.getCache().getPassword();
        String userNameNike = MainApplication.mApp.getCache().getUserNickname();
        try {
            userNameNike = URLEncoder.encode(getCheckType(userNameNike), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = setUserName(password, userEmail, userNameNike);
        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory sf = getMySSLSocketFactory();
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        client.addHeader("dcsn", password);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            }

            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }
        });
    }

    public static Bitmap getSnapshot(String devUuid) {
        // Despite its name, the parameter is a file path; a missing path or a directory gives
        // null.
        Bitmap bitmap = null;
        File file = new File(devUuid);
        if (file.exists() && file.isFile()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode only reads the image size, so large images can be sampled down
            // before any pixel memory is allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            if (opts.outWidth > 1920 || opts.outHeight > 1080) {
                // 2073600 is 1920 × 1080; for a 4000 × 3000 image, 12000000 / 2073600 ≈ 5.79,
                // whose square root rounded up is 3, and computeSampleSize raises that to 4, so
                // the decoded bitmap is 1000 × 750.
                opts.inSampleSize = computeSampleSize(opts, -1, 2073600);
            }
            opts.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            } catch (OutOfMemoryError oom) {
                System.gc();
            } catch (Exception e) {
                System.gc();
            }
        }
        return bitmap;
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // A sample size of 8 or less is rounded up to a power of two, for example 3 becomes 4; a
        // larger one is rounded up to a multiple of 8, for example 11 becomes 16.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        return ((initialSize + 7) / 8) * 8;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double h = (double) options.outHeight;
        double w = (double) options.outWidth;
        // A value of -1 disables a limit: lowerBound is the smallest scale that brings the pixel
        // count down to maxNumOfPixels, and upperBound, when minSideLength is not -1, is the
        // largest scale that keeps both sides at least minSideLength.
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt((w * h) / ((double) maxNumOfPixels)));
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / ((double) minSideLength)), Math.floor(h / ((double) minSideLength)));
        // The pixel limit wins when the two bounds conflict; with both limits disabled the result
        // is 1.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        if (minSideLength == -1) {
            return lowerBound;
        }
        return upperBound;
    }

    public static final boolean ping() {
        try {
            // Blocking check that runs the system ping with 2 packets and a 100-second deadline;
            // the output is read to the end so the process is not held on a full pipe, and any
            // failure falls through to the second ping method below.
            Process p = Runtime.getRuntime().exec("ping -c 2 -w 100 www.apple.com");
            InputStream input = p.getInputStream();
            BufferedReader in1 = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String temp = in1.readLine();
                if (temp == null) {
                    break;
                }
                stringBuffer.append(temp);
            }
            if (p.waitFor() == 0) {
                return true;
            }
        } catch (IOException | InterruptedException ex) {
        }
        return pingBaidu();
    }

    public static final boolean pingBaidu() {
        try {
            // Same as ping but with 3 packets; the result is logged, and any unexpected Throwable
            // is logged and then rethrown.
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 www.baidu.com");
            InputStream input = p.getInputStream();
            BufferedReader in1 = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String temp = in1.readLine();
                if (temp == null) {
                    break;
                }
                stringBuffer.append(temp);
            }
            if (p.waitFor() == 0) {
                Log.d("----result---", "result = success");
                return true;
            }
            Log.d("----result---", "result = failed");
            return false;
        } catch (IOException e) {
            Log.d("----result---", "result = IOException");
            return false;
        } catch (InterruptedException e2) {
            Log.d("----result---", "result = InterruptedException");
            return false;
        } catch (Throwable th) {
            Log.d("----result---", "result = " + null);
            throw th;
        }
    }

    /** The part of a user name before its first '@', or the whole name when it has none. */
    public static String userNameBeforeAt(String userName) {
        // Null input throws NullPointerException; "name@host" gives "name".
        int atIndex = userName.indexOf("@");
        return atIndex < 0 ? userName : userName.substring(0, atIndex);
    }

    public static long compareVersion(String version1, String version2) {
        // Parts are compared as numbers; a version with a part that is not a number, such as
        // "V1.03.13" or "", is compared as text.
        try {
            // The result sign is what callers use: negative when version1 is older, 0 when equal,
            // positive when newer.
            return (long) compareVersion2(version1, version2);
        } catch (NumberFormatException e) {
            // The text comparison goes by character codes, so "V1.10" orders before "V1.9" here
            // although 10 is larger than 9.
            return (long) version1.compareTo(version2);
        }
    }

    public static int compareVersion2(String version1, String version2) {
        // Equal strings return 0 without parsing, so even non-numeric equal versions such as ""
        // compare equal here.
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int diff = 0;
        int j = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        // Parts are compared as integers, so "1.10" is newer than "1.9"; the first differing part
        // decides.
        for (; j < minLen; j++) {
            diff = Integer.parseInt(version1Array[j]) - Integer.parseInt(version2Array[j]);
            if (diff != 0) {
                break;
            }
        }
        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        } else {
            // Once the common parts match, extra parts count only if non-zero: "1.2.0" equals
            // "1.2", while "1.2.1" is newer than "1.2".
            for (int i = j; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i2 = j; i2 < version2Array.length; i2++) {
                if (Integer.parseInt(version2Array[i2]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
    }

    public static boolean isAppOnForeground(Context context) {
        // Looks for a running process with this app's package name and importance 100, the value
        // of RunningAppProcessInfo.IMPORTANCE_FOREGROUND; a null process list gives false.
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService("activity");
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == 100) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(23)
    public static void psbUserListSub(ArrayList<Account> accountArray, Context activity) throws JSONException {
        String email = MainApplication.mApp.getCache().getUsername();
        String udid = getMyUUID();
        String token = MainApplication.mApp.getCache().getFCMToken();
        if (token == null) {
            token = "";
        }
        Locale locale = MainApplication.mApp.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String contry = locale.getCountry();
        String app_version = MainApplication.mApp.getResources().getString(R.string.app_version);
        JSONObject param = new JSONObject();
        param.put("userEmail", email);
        param.put("udid", udid);
        param.put("token", token);
        param.put("os", "android");
        // Chinese locales whose country is not "cn" are sent as "cn", while zh-CN stays "zh"; for
        // example zh-TW becomes "cn".
        if (TextUtils.equals("zh", lang) && !TextUtils.equals("cn", contry.toLowerCase())) {
            lang = "cn";
        }
        param.put("lang", lang);
        param.put("appID", APP_PACKAGE_NAME);
        param.put("appVer", app_version);
        param.put("timeZone", TimeZone.getDefault().getID());
        JSONArray array = new JSONArray();
        for (int i = 0; i < accountArray.size(); i++) {
            String gid = accountArray.get(i).getGid();
            String nickName = accountArray.get(i).getNickName();
            JSONObject devo = new JSONObject();
            devo.put("deviceID", gid);
            devo.put("deviceAlias", nickName);
            devo.put("pushInterval", "30");
            devo.put("type", "suapp");
            array.put(devo);
        }
        param.put("devices", array);
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.post(activity, psbUserListSub2(), entity, "application/json", new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static boolean isK1Device(String uuid) {
        // An ID must be longer than 4 characters and start with one of three prefixes: "0100abc"
        // is K1, while exactly "0100" is not.
        return uuid != null && uuid.length() > 4 && (uuid.substring(0, 4).equals("h128") || uuid.substring(0, 4).equals("0100") || uuid.substring(0, 4).equals("K001"));
    }

    public static boolean isK2Device(String uuid) {
        return uuid != null && uuid.length() > 4 && uuid.substring(0, 4).equals("0107");
    }

    public static boolean isPT180HDevice(String uuid) {
        // Matches "c135" anywhere in the ID or "0102" as its first four characters.
        return uuid != null && uuid.length() > 4 && (uuid.contains("c135") || uuid.substring(0, 4).equals("0102"));
    }

    public static boolean isDB20Device(String uuid) {
        return uuid != null && uuid.length() > 4 && uuid.substring(0, 4).equals("0104");
    }

    public static boolean isDB30Device(String uuid) {
        return uuid != null && uuid.length() > 4 && uuid.substring(0, 4).equals("010d");
    }

    public static boolean isPT180Device(String uuid) {
        // The first two characters must be exactly "gw"; addDevice2 uses this test to choose the
        // model segment.
        return uuid != null && uuid.length() > 4 && uuid.substring(0, 2).contains("gw");
    }

    public static boolean isNumeric(String str) {
        // Only ASCII digits count: "123" is true, while "", "-1" and "1.5" are false.
        if (str == null || str.isEmpty() || !Pattern.compile("[0-9]*").matcher(str).matches()) {
            return false;
        }
        return true;
    }

    public static String timeZoneStr(String timeZone) {
        // "GMT+08:00" becomes "GMT+8", "GMT-05:30" becomes "GMT-5:30", and "+8" with no colon
        // becomes "GMT+8"; a colon needs two characters before and after it, or substring throws,
        // and a value with no "+" is treated as negative.
        if (timeZone.contentEquals("GMT")) {
            return timeZone;
        }
        if (timeZone.contains(":")) {
            int a = Integer.parseInt(timeZone.substring(timeZone.indexOf(":") - 2, timeZone.indexOf(":")));
            String b = timeZone.substring(timeZone.indexOf(":") + 1, timeZone.indexOf(":") + 3);
            if (Integer.parseInt(b) > 0) {
                if (timeZone.contains("+")) {
                    return "GMT" + "+" + a + ":" + b;
                }
                return "GMT" + "-" + a + ":" + b;
            } else if (timeZone.contains("+")) {
                return "GMT" + "+" + a;
            } else {
                return "GMT" + "-" + a;
            }
        }
        return new StringBuilder("GMT").append(timeZone).toString();
    }

    private static String getCirrentToken() {
        // URL of the token endpoint; the public overload with the same name sends its request
        // here.
        return AMuacIP + "/uac/cirrentToken";
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void getCirrentToken(final String scope, String devId, final PushMessCallback callback) throws JSONException {
        String email = MainApplication.mApp.getCache().getUsername();
        String udid = getMyUUID();
        Locale locale = MainApplication.mApp.getResources().getConfiguration().locale;
        JSONObject param = new JSONObject();
        param.put("scope", scope);
        param.put("uid", udid);
        param.put("owner", email);
        // Only the bind and manage scopes carry a device ID.
        if (scope.equals("bind") || scope.equals("manage")) {
            param.put("deviceID", devId);
        }
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(getMySSLSocketFactory());
        client.post(context, getCirrentToken(), entity, "application/json", new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The callback gets a scope code instead of the HTTP status: search gives 10, bind
                // 11, manage 12; other scopes and all failures produce no callback.
                if (scope.equals("search")) {
                    callback.pushMessSuccess(10, headers, response);
                } else if (scope.equals("bind")) {
                    callback.pushMessSuccess(11, headers, response);
                } else if (scope.equals("manage")) {
                    callback.pushMessSuccess(12, headers, response);
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    // Treats CJK and any other non-ASCII character as a double-width character
    private static boolean isChineaseChar(char oneChar) {
        return ((oneChar >= '\u2e80' && oneChar <= '\ufe4f') || (oneChar >= '\ua13f' && oneChar <= '\uaa40')) || oneChar >= '\u0080';
    }

    public static boolean hasChineseText(String str) {
        // True as soon as one character counts as double-width under isChineaseChar, so any
        // accented Latin letter also makes this true.
        for (char oneStr : str.toCharArray()) {
            if (isChineaseChar(oneStr)) {
                return true;
            }
        }
        return false;
    }

    public static int calculateLength(String str) {
        // Double-width characters count 2, others 1, so "abé" has length 4.
        int calculateLength = 0;
        for (char oneStr : str.toCharArray()) {
            if (isChineaseChar(oneStr)) {
                calculateLength += 2;
            } else {
                calculateLength++;
            }
        }
        return calculateLength;
    }

    public static int indextOfString(int limitLength, String str) {
        // Returns the index at which to cut so that the kept text weighs at most limitLength: with
        // limit 3, "ab" followed by two CJK characters is cut at 2 because the next wide character
        // would reach 4; with limit 4 it is cut at 3; if the limit is never reached, the last
        // index is returned.
        int origLen = 0;
        int index = str.length() - 1;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char oneStr = chars[i];
            if ((origLen == limitLength - 1 && isChineaseChar(oneStr)) || origLen == limitLength) {
                index = i;
                break;
            }
            if (isChineaseChar(oneStr)) {
                origLen += 2;
            } else {
                origLen++;
            }
        }
        return index;
    }

    public static void limitEditTextSize(EditText editText) {
        Editable curEdit = editText.getText();
        String inputString = curEdit.toString();
        if (!TextUtils.isEmpty(inputString)) {
            // Text with any double-width character is capped at a weight of 20, cut by
            // indextOfString; plain ASCII text is capped at 30 characters, since its weight equals
            // its length.
            if (hasChineseText(inputString)) {
                if (calculateLength(inputString) > 20) {
                    limitEditTextSize(editText, curEdit, indextOfString(20, inputString));
                }
            } else if (calculateLength(inputString) > 30) {
                limitEditTextSize(editText, curEdit, 30);
            }
        }
    }

    private static void limitEditTextSize(EditText editText, Editable curEdit, int index) {
        int inputLen = editText.getSelectionEnd();
        // Keeps the first index characters and puts the cursor at its old position, or at the new
        // end when that position no longer exists.
        String newStr = curEdit.toString().substring(0, index);
        editText.setText(newStr);
        editText.getText();
        int newLen = newStr.length();
        if (inputLen <= newLen) {
            newLen = inputLen;
        }
        editText.setSelection(newLen);
    }

    public static String getLostPhoneCodeUrl() {
        return AMuacIP + "/uac/lostcode";
    }

    public static String getLostPhoneSendUrl() {
        return AMuacIP + "/uac/lostphone";
    }

    public static String getCurrentTimeZone() {
        // The zone's display name without daylight saving time, in the short style (0 is
        // TimeZone.SHORT), for the default locale.
        return TimeZone.getDefault().getDisplayName(false, 0);
    }

    public static boolean isCheckCurrentSSID(String checkStr) {
        try {
            WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getApplicationContext().getSystemService("wifi");
            if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
                String ssid = wifiManager.getConnectionInfo().getSSID();
                // Android reports an SSID in double quotes; they are replaced with spaces and
                // trimmed, and the name must then begin with checkStr, so "\"Cam_01\"" with "Cam"
                // gives true.
                if (ssid == null || ssid.replace('\"', ' ').trim().indexOf(checkStr) != 0) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean isNetworkAvailable() {
        // Returns false when there is no active network or when reading it throws.
        boolean bisConnFlag = false;
        try {
            NetworkInfo nInfo = ((ConnectivityManager) MainApplication.getInstance().getSystemService("connectivity")).getActiveNetworkInfo();
            if (nInfo != null) {
                bisConnFlag = nInfo.isConnected();
            }
        } catch (Exception e) {
        }
        return bisConnFlag;
    }
}
