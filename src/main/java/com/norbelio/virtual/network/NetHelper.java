/*
 * Static facade that turns each app action into a NetParams request and dispatches it through the
 * shared VolleyHelper, either directly or via RequestExecute. Every method keeps the same order:
 * create params with a method name and a flag, add fields, call build, then hand off the caller's
 * IResponse and an optional UiNetwork. Several calls add an spid made by hashing a device key with
 * a fixed suffix. Payment calls open LoginActivity instead of sending when there is neither a SIM
 * number nor a login. OAuth login also copies the returned profile into the User singleton and
 * saves it through UserDao.
 */
package com.norbelio.virtual.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.activity.LoginActivity;
import com.norbelio.virtual.beans.AboutInfo;
import com.norbelio.virtual.beans.AdInfo;
import com.norbelio.virtual.beans.AvatarInfo;
import com.norbelio.virtual.beans.BannerInfo;
import com.norbelio.virtual.beans.CollectionDataInfo;
import com.norbelio.virtual.beans.GFInfo;
import com.norbelio.virtual.beans.LastestVersionInfo;
import com.norbelio.virtual.beans.LoginInfo;
import com.norbelio.virtual.beans.LogoutInfo;
import com.norbelio.virtual.beans.OrderInfo;
import com.norbelio.virtual.beans.PaymentResultsInfo;
import com.norbelio.virtual.beans.RegisterInfo;
import com.norbelio.virtual.beans.ShareInfo;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.UserDao;
import com.norbelio.virtual.network.upload.UploadAvatarRequest;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.Base64;
import com.norbelio.virtual.utils.Md5Factory;
import com.norbelio.virtual.utils.PhoneStateUtil;
import com.google.gson.Gson;

import login.UMLoginInfo;

import org.json.JSONObject;

public class NetHelper {
    /**
     * This is created when the class loads, using the application context. MyApplication must
     * therefore already hold its context before any NetHelper member is touched.
     */
    private static final VolleyHelper volleyHelper = new VolleyHelper(
            MyApplication.getAppContext());
    private static final RequestQueue requestQueue = Volley
            .newRequestQueue(MyApplication.getAppContext());

    public static VolleyHelper getVolleyHelper() {
        return volleyHelper;
    }

    /**
     * Requests a verification code for phone. The type value is sent unchanged, and the result
     * arrives as a StatusInfo.
     */
    public static void sendVerifyCode(int type, String phone,
                                      IResponse<StatusInfo> response) {
        NetParams params = NetParams.create(NetConst.USER_GET_CODE, true);
        params.addParam("mobile", phone);
        params.addParam("type", type);
        // build() must come after the last addParam and before dispatch; every method below keeps
        // this order.
        params.build();
        new RequestExecute(volleyHelper, params, response, null).execute();
    }

    public static void resetPassword(String mobile, String newPassword, String verifyCode, IResponse<StatusInfo> response) {
        NetParams params = NetParams.create(NetConst.USER_FORGOT_PASSWORD, false);
        params.addParam("mobile", mobile);
        params.addParam("password", newPassword);
        params.addParam("code", verifyCode);
        params.build();
        new RequestExecute(volleyHelper, params, response, null).execute();
    }

    /**
     * Sends the third-party token and profile fields. The caller's response is wrapped in
     * loginResponse, so the User singleton is filled and saved before the caller sees the data.
     */
    public static void loginWithOAuth(final Context context, final UMLoginInfo loginInfo, final IResponse<LoginInfo> response) {
        NetParams params = NetParams.create(NetConst.OAUTH_LOGIN, false);
        params.addParam("token", loginInfo.getToken());
        params.addParam("openid", loginInfo.getOpenId());
        params.addParam("expires_in", loginInfo.getExpiresIn());
        params.addParam("nickname", loginInfo.getNickname());
        params.addParam("type", loginInfo.getType().getValue());
        params.addParam("avatar", loginInfo.getAvatar());
        params.addParam("gender", loginInfo.getGender().getValue());
        params.addParam("signature", loginInfo.getSignature());
        // When a SIM number can be read, its MD5 with a fixed suffix appended is sent as spid.
        // With no SIM number the field is left out rather than sent empty.
        String simNumber = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
        if (!TextUtils.isEmpty(simNumber)) {
            String sign = Md5Factory.md5(simNumber + "SIGN_SALT");
            params.addParam("spid", sign);
        }


        params.build();
        // Wrapper callback: the success path updates local user state first, and failures are
        // forwarded unchanged.
        IResponse loginResponse = new IResponse<LoginInfo>() {
            @Override
            public void onData(LoginInfo data) {
                handleLoginInfo(data);
            }

            // A null body, or a body whose getData() is null, counts as failure. It is reported as
            // ERROR_BAD_REQUEST with a fixed message, and onData is not called.
            public void handleLoginInfo(LoginInfo info) {
                if (info != null && info.getData() != null) {
                    User.getInstance().setLoginInfo(info.getData());
                    User.getInstance().setNickname(info.getData().getNickname());
                    // The server's avatar wins. If it is null or empty, the avatar from the
                    // third-party profile is stored instead.
                    if (info.getData().getAvatar() != null && !info.getData().getAvatar().isEmpty()) {
                        User.getInstance().setIconUrl(info.getData().getAvatar());
                    } else {
                        User.getInstance().setIconUrl(loginInfo.getAvatar());
                    }
                    // The login time is stored as the decimal string of the current epoch
                    // milliseconds.
                    User.getInstance().setLogintime(System.currentTimeMillis() + "");
                    // Maps the provider type to the ordinal of the matching User.Type. A provider
                    // not listed here leaves the type User already held.
                    if (loginInfo.getType().equals(UMLoginInfo.Type.QQ)) {
                        User.getInstance().setType(User.Type.qq.ordinal());
                    } else if (loginInfo.getType().equals(UMLoginInfo.Type.SINA)) {
                        User.getInstance().setType(User.Type.sina.ordinal());
                    } else if (loginInfo.getType().equals(UMLoginInfo.Type.DEVICE)) {
                        User.getInstance().setType(User.Type.device.ordinal());
                    } else if (loginInfo.getType().equals(UMLoginInfo.Type.WEIXIN)) {
                        User.getInstance().setType(User.Type.weixin.ordinal());
                    }
                    // Saved only after every field is set, so the stored record matches the
                    // in-memory User.
                    UserDao.getInstance().createOrUpdateUser(User.getInstance());

                    // The caller's onData is called directly, so any pre or after listeners set on
                    // response do not fire here; only onUserData runs them.
                    if (response != null) {
                        response.onData(info);
                    }
                } else {
                    if (response != null) {
                        response.onError(NetConst.ERROR_BAD_REQUEST, "\u767b\u5f55\u5931\u8d25,\u83b7\u53d6\u4e0d\u5230\u7528\u6237\u6570\u636e");
                    }
                }

            }

            // Request errors pass through with their original status code and message.
            @Override
            public void onError(int statusCode, String message) {
                if (response != null) {
                    response.onError(statusCode, message);
                }
            }
        };
        new RequestExecute(volleyHelper, params, loginResponse, null).execute();
    }

    /**
     * Logs in or registers in one step using an SMS code. The result goes straight to the caller,
     * so unlike loginWithOAuth nothing is written to User.
     */
    public static void loginOrRegisterByCode(String mobile, String code,
                                             IResponse<LoginInfo> response) {
        NetParams params = NetParams.create(NetConst.USER_REGISTER_LOGIN, false);
        params.addParam("mobile", mobile);
        params.addParam("code", code);
        // Uses the same optional spid derivation as loginWithOAuth.
        String simNumber = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
        if (!TextUtils.isEmpty(simNumber)) {
            String sign = Md5Factory.md5(simNumber + "SIGN_SALT");
            params.addParam("spid", sign);
        }
        params.build();
        new RequestExecute(volleyHelper, params, response, null).execute();
    }

    /**
     * Sends the same three fields as resetPassword, but to the register method, and expects a
     * RegisterInfo reply.
     */
    public static void register(String mobile, String password, String code,
                                IResponse<RegisterInfo> response) {
        NetParams params = NetParams.create(NetConst.USER_REGISTER, false);
        params.addParam("mobile", mobile);
        params.addParam("password", password);
        params.addParam("code", code);
        params.build();
        new RequestExecute(volleyHelper, params, response, null).execute();
    }

    /**
     * From here on, calls go through volleyHelper.requestWithoutTag instead of RequestExecute,
     * with no UiNetwork.
     */
    public static void editNickname(String nickname,
                                    IResponse<StatusInfo> response) {
        NetParams params = NetParams.create(NetConst.USERCHECK_EDIT_USER, true);
        params.addParam("nickname", nickname);
        params.build();
        volleyHelper.requestWithoutTag(params, response, null);
    }

    public static void setMobile(String mobile, IResponse<StatusInfo> response) {
        NetParams params = NetParams.create(NetConst.USERCHECK_SET_MOBILE, true);
        params.addParam("mobile", mobile);
        params.build();
        volleyHelper.requestWithoutTag(params, response, null);
    }

    /**
     * The new password is sent as both new_password and new_password_confirm, so any check that
     * the two entries match must happen before this call.
     */
    public static void setPassword(String oldPassword, String newPassword,
                                   IResponse<StatusInfo> response) {
        NetParams params = NetParams.create(NetConst.USERCHECK_SET_PASSWORD, true);
        params.addParam("old_password", oldPassword);
        params.addParam("new_password", newPassword);
        params.addParam("new_password_confirm", newPassword);
        params.build();
        volleyHelper.requestWithoutTag(params, response, null);
    }

    /**
     * The method name is a literal rather than a NetConst entry, and type is always 2.
     */
    public static void getGfUrl(IResponse<GFInfo> response) {
        NetParams params = NetParams.create("Abouts.GetGfurl", false);
        params.addParam("type", 2);
        params.build();
        volleyHelper.requestWithoutTag(params, response, null);
    }

    /**
     * Pass NetConst.NO_VALUE to leave either field out. For example, getShareInfo(NO_VALUE, 5, r)
     * sends only id=5.
     */
    public static void getShareInfo(int type, int id,
                                    IResponse<ShareInfo> response) {
        NetParams params = NetParams.create(NetConst.ABOUTS_GET_SHARE, false);
        if (type != NetConst.NO_VALUE) {
            params.addParam("type", type);
        }
        if (id != NetConst.NO_VALUE) {
            params.addParam("id", id);
        }
        params.build();
        volleyHelper.requestWithoutTag(params, response, null);
    }

    public static void getLatestVersion(int code,
                                        IResponse<LastestVersionInfo> response) {
        NetParams params = NetParams.create(NetConst.EDITION_GET_PARTNER, false);
        // partner is the process name, with a fixed default when that is empty, so the server
        // always receives a non-empty partner.
        String partner = MyApplication.getProcessName();
        if (TextUtils.isEmpty(partner)) {
            partner = "weixin";
        }
        params.addParam("partner", partner);
        params.addParam("version_code", code);
        params.addParam("type", 2);
        params.build();
        volleyHelper.requestWithoutTag(params, response, null);
    }


    /**
     * Builds the URL itself from APP_API_URL and the built params, then adds an
     * UploadAvatarRequest to volleyHelper's queue. Gson maps the JSON reply to AvatarInfo.
     */
    public static void uploadAvatar(final IResponse<AvatarInfo> response) {
        final NetParams params = NetParams.create(NetConst.USERCHECK_UPLOAD_AVATAR, true);
        params.build();
        final String url = RequestUtil.buildUrl(NetConst.APP_API_URL, params);
        final UploadAvatarRequest request = new UploadAvatarRequest(
                Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // response must not be null: both listeners call it without a check.
                        Gson gson = new Gson();
                        AvatarInfo avatarInfo = gson.fromJson(json.toString(), AvatarInfo.class);
                        response.onData(avatarInfo);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure is reported as ERROR_BAD_REQUEST with a fixed message,
                // whatever the real HTTP status was.
                response.onError(NetConst.ERROR_BAD_REQUEST, "网络异常");
            }
        });

        volleyHelper.getRequestQueue().add(request);
    }

    /**
     * Sends the phone model, device id and screen size with no callback and no UiNetwork.
     */
    public static void reportDeviceInfo() {
        String phoneModel = Build.MODEL;

        Context context = MyApplication.getAppContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width comes first, then height, both in pixels of the default display; for example 1080
        // and 1920 give "1080x1920".
        String resolution = screenWidth + "x" + screenHeight;
        String deviceId = PhoneStateUtil.getDeviceId(context);
        NetParams params = NetParams.create("UserDevice.AddUserDevce", true);

        params.addParam("jixing", phoneModel);
        params.addParam("sbnum", deviceId);
        params.addParam("fbnum", resolution);
        params.build();
        volleyHelper.requestWithoutTag(params, null, null);
    }


    /**
     * type is sent as its enum ordinal. For example, res_url sends 1, so reordering the type enum
     * changes the values the server receives.
     */
    public static void reportAbnormal(String resUrl, type type, int subjectId, IResponse<StatusInfo> response, UiNetwork network) {
        NetParams params = NetParams.create("Abnormal.GetUrl", false);
        params.addParam("url", resUrl);
        params.addParam("type", type.ordinal());
        // id is sent only when subjectId is positive; zero or a negative value leaves it out.
        if (subjectId > 0) {
            params.addParam("id", subjectId);
        }
        params.build();
        volleyHelper.requestWithoutTag(params, response, network);
    }

    public static void createOrder(Context context, int productId, String partner, IResponse<OrderInfo> response, UiNetwork network) {
        NetParams params = NetParams.create(NetConst.PAYMENT_ORDER, false);
        // userId stays 0 when there is no User instance.
        int userId = 0;
        if (User.getInstance() != null) {
            userId = User.getInstance().getUserId();
        }
        params.addParam("userId", userId);
        params.addParam("type", productId);
        String simpleNumber = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
        // With no SIM number, a logged-out user is sent to LoginActivity and no request is made. A
        // logged-in user carries on without spid or imei.
        if (TextUtils.isEmpty(simpleNumber)) {
            if (!User.getInstance().isLogin()) {
                LoginActivity.start(context, null);
                return;
            }
        } else {
            // imei carries the Base64 of the SIM number, and spid carries its MD5 with the fixed
            // suffix.
            String encodeData = Base64.encode(simpleNumber);
            String sign = Md5Factory.md5(simpleNumber + "SIGN_SALT");
            params.addParam("spid", sign);
            params.addParam("imei", encodeData);
        }
        // Unlike getLatestVersion, partner comes from the caller here and falls back to the
        // default only when it is empty.
        if (TextUtils.isEmpty(partner)) {
            partner = "weixin";
        }
        params.addParam("partner", partner);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, response, network);

    }

    public static void getPaymentResults(IResponse<PaymentResultsInfo> response, UiNetwork network) {
        NetParams params = NetParams.create(NetConst.PAYMENT_RESULTS, false);
        // Same partner fallback and optional spid as the other payment calls.
        params.addParam("userId", User.getInstance().getUserId());
        String simpleNumber = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
        if (!TextUtils.isEmpty(simpleNumber)) {
            String sign = Md5Factory.md5(simpleNumber + "SIGN_SALT");
            params.put("spid", sign);

        }
        String partner = MyApplication.getProcessName();
        if (TextUtils.isEmpty(partner)) {
            partner = "weixin";
        }
        params.addParam("partner", partner);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, response, network);
    }

    public static void getBanner(IResponse<BannerInfo> response, UiNetwork network) {
        NetParams params = NetParams.create(NetConst.POSTER_GET_BANNER, false);
        // Always asks for 3 items.
        params.addParam("num", 3);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, response, network);
    }

    /**
     * The ordinals are the values reportAbnormal sends: special_article is 0, res_url is 1,
     * down_url is 2.
     */
    public enum type {
        special_article, res_url, down_url;
    }

    public static void getInstructions(IResponse<AboutInfo> response, UiNetwork network) {
        NetParams params = NetParams.create(NetConst.BAO_INSTRUCTIONS, false);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, response, network);
    }

    /**
     * 添加数据统计
     */
    public static void addDataCount(int countType, int clickType, String adName) {
        // The device key tries the SIM number, then ANDROID_ID, then CPU_ABI, BOARD and PRODUCT
        // joined together. spid is the MD5 of the first non-empty one with the fixed suffix
        // appended.
        String deviceKey = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
        if (TextUtils.isEmpty(deviceKey)) {
            deviceKey = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(deviceKey)) {
                deviceKey = Build.CPU_ABI + Build.BOARD + Build.PRODUCT;
            }
        }
        final String sign = Md5Factory.md5(deviceKey + "SIGN_SALT");
        NetParams params = NetParams.create(NetConst.DATA_COUNT_ADD_COUNT, false);
        String modelName = AppUtil.getPhoneModel();
        String brandName = AppUtil.getPhoneBrand();
        params.addParam("spid", sign);
        params.addParam("count_type", countType);
        params.addParam("click_type", clickType);
        params.addParam("ad_name", adName);
        // Brand and model are joined by one space; for example, brand "A" and model "B" give "A
        // B".
        params.addParam("mobile_type", brandName + " " + modelName);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, new IResponse<CollectionDataInfo>() {
            @Override
            public void onData(CollectionDataInfo data) {
                handleCollectionData(data);
            }

            public void handleCollectionData(CollectionDataInfo collectionDataInfo) {
                String result = "true";
                result = collectionDataInfo != null ? collectionDataInfo.getData() : "true";
                if (result.equals("true")) {
                }
            }
        }, null);
    }

    /**
     * Uses the same device key and spid derivation as addDataCount, but reports the package name
     * as pname instead of click details.
     */
    public static void addOpenCount(String packageName) {
        String deviceKey = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
        if (TextUtils.isEmpty(deviceKey)) {
            deviceKey = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(deviceKey)) {
                deviceKey = Build.CPU_ABI + Build.BOARD + Build.PRODUCT;
            }
        }
        final String sign = Md5Factory.md5(deviceKey + "SIGN_SALT");
        NetParams params = NetParams.create(NetConst.OPEN_COUNT_ADD_COUNT, false);
        String modelName = AppUtil.getPhoneModel();
        String brandName = AppUtil.getPhoneBrand();
        params.addParam("spid", sign);
        params.addParam("pname", packageName);
        params.addParam("mobile_type", brandName + " " + modelName);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, new IResponse<CollectionDataInfo>() {
            @Override
            public void onData(CollectionDataInfo data) {
                handleCollectionData(data);
            }

            public void handleCollectionData(CollectionDataInfo collectionDataInfo) {
                String result = "false";
                result = collectionDataInfo != null ? collectionDataInfo.getData() : "true";
                if (result.equals("true")) {
                }
            }
        }, null);
    }

    /**
     * Returns 1 when the user is logged in and a validation request was queued. Returns 2 when not
     * logged in but a SIM number exists, with no request made. Returns 0 after opening
     * LoginActivity.
     */
    public static int validateUser(Context context, IResponse<LogoutInfo> response, UiNetwork network) {
        int result = 0;
        if (User.getInstance().isLogin()) {
            NetParams params = NetParams.create(NetConst.USER_VALIDATE, true);
            params.build();
            volleyHelper.requestWithoutTagCopy(params, response, network);
            result = 1;
        } else {
            String simpleNumber = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
            if (TextUtils.isEmpty(simpleNumber)) {
                LoginActivity.start(context, null);
                result = 0;
            } else {
                result = 2;
            }
        }

        return result;
    }

    public static void getBaoDisplay(IResponse<LogoutInfo> response) {
        NetParams params = NetParams.create(NetConst.BAO_DISPLAY, true);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, response, null);
    }

    /**
     * apptype is always 2. There is no callback, so failures are not reported.
     */
    public static void addAdvertCount(int type, int isClickType) {
        NetParams params = NetParams.create(NetConst.ADVERT_ADD_COUNT, false);
        params.addParam("apptype", 2);
        params.addParam("adtype", type);
        params.addParam("status", isClickType);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, null, null);
    }

    public static void getAdvert(int adType, IResponse<AdInfo> response) {
        NetParams params = NetParams.create(NetConst.POSTER_GET_ADVERT, false);
        params.addParam("adtype", adType);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, response, null);
    }

    /**
     * api names the payment method, for example one of the Pay.* entries in NetConst. Unlike the
     * other calls, the URL is built on APP_API_URL_V3 and the request goes through postString.
     */
    public static void requestPayment(Context context, String api, int type, IResponse<OrderInfo> response) {
        NetParams params = NetParams.create(api, true);
        params.addParam("type", type);
        String simpleNumber = PhoneStateUtil.getSimNumber(MyApplication.getAppContext());
        // With a SIM number, imei and spid are set. Without one, a logged-out user is sent to
        // LoginActivity and nothing is sent.
        if (!TextUtils.isEmpty(simpleNumber)) {
            String encodeData = Base64.encode(simpleNumber);
            String sign = Md5Factory.md5(simpleNumber + "SIGN_SALT");
            params.put("imei", encodeData);
            params.put("spid", sign);
        } else {
            if (!User.getInstance().isLogin()) {
                LoginActivity.start(context, null);
                return;
            }
        }
        // userId stays 0 when there is no User instance, matching createOrder.
        int userId = 0;
        if (User.getInstance() != null) {
            userId = User.getInstance().getUserId();
        }
        params.addParam("userId", userId);
        String partner = MyApplication.getProcessName();
        if (TextUtils.isEmpty(partner)) {
            partner = "weixin";
        }
        params.addParam("partner", partner);
        params.build();

        String url = RequestUtil.buildUrl(NetConst.APP_API_URL_V3, params);
        // Both the built URL and the params object are passed to postString.
        volleyHelper.postString(url, params, response, null);
    }

    public static void getNotice(IResponse<GFInfo> response) {
        NetParams params = NetParams.create(NetConst.ABOUTS_NOTICE, false);
        params.build();
        volleyHelper.requestWithoutTagCopy(params, response, null);
    }

    /**
     * 添加购买记录
     */
    public static void addPaymentRecord(String userKey) {
        // userKey is encoded the same way as the SIM number elsewhere: Base64 as imei and MD5 with
        // the suffix as spid.
        NetParams params = NetParams.create(NetConst.PAYMENT_RECORD, false);
        params.put("imei", Base64.encode(userKey));
        params.put("spid", Md5Factory.md5(userKey + "SIGN_SALT"));
        volleyHelper.requestWithoutTagCopy(params, null, null);
    }

}
