/*
 * Shared constants for the network layer: base endpoints, the status codes passed to
 * IResponse.onError, a sentinel for leaving out parameters, and the dotted Module.Action names
 * given to NetParams.create to pick the server action. NetHelper reads all of them and holds no
 * state of its own here.
 */
package com.norbelio.virtual.network;

public class NetConst {
    /**
     * NetHelper.uploadAvatar builds its URL on APP_API_URL, and requestPayment builds its URL on
     * APP_API_URL_V3.
     */
    public static final String APP_API_URL = "https://api.shop-c.example/app/v2/";
    public static final String APP_API_URL_V3 = "https://j.shop-b.example/appv3/v3/";
    public static final String WEBSITE_URL = "http://www.shop-b.example/";
    public static final String DEMO_URL = "http://j.shop-b.example/demo/";
    public static final String PAY_PAGE_URL = "https://www.shop-a.example/External/pay.html";

    /**
     * NetHelper maps local failures to ERROR_BAD_REQUEST, for example any upload error or OAuth
     * login data that comes back empty.
     */
    public static final int STATUS_OK = 200;
    public static final int ERROR_BAD_REQUEST = 400;
    public static final int ERROR_UNAUTHORIZED = 401;
    public static final int ERROR_NOT_ACCEPTABLE = 406;

    /**
     * This sentinel means "do not send this parameter". For example, getShareInfo leaves out type
     * or id when either equals -1, so -1 can never be sent as a real value.
     */
    public static final int NO_VALUE = -1;


    //用户模块
    public static final String USER_REGISTER = "User.UserReg";//用户注册
    /**
     * These are method names, not paths. NetParams.create takes them as its first argument.
     */
    public static final String USER_MERGE_DATA = "User.MergeData";//合并用户数据
    public static final String USER_GET_CODE = "User.GetCode";//获取验证码
    public static final String USER_REGISTER_LOGIN = "User.UserRegLogin";//快速注册/登录
    public static final String USER_FORGOT_PASSWORD = "User.ForgotPassword";//忘记密码
    public static final String USER_UPLOAD_AVATAR = "User.UploadAvatar";//上传自定义头像

    //第三方登录
    public static final String OAUTH_LOGIN = "OAuth.OAuthLogin";

    //用户中心模块
    public static final String USERCHECK_EDIT_USER = "Usercheck.EditUser";
    public static final String USERCHECK_UPLOAD_AVATAR = "Usercheck.UploadAvatar";//上传自定义头像
    public static final String USERCHECK_SET_MOBILE = "Usercheck.SetMobile";
    public static final String USERCHECK_SET_PASSWORD = "Usercheck.SetPassword";

    //系统模块
    public static final String ABOUTS_GET_LIST = "Abouts.GetList";
    public static final String ABOUTS_GET_SHARE = "Abouts.GetShare";//获取分享信息
    public static final String ABOUTS_NOTICE = "Abouts.Notice";//公告接口

    public static final String EDITION_GET_PARTNER = "Edition.GetPartner";//版本更新

    public static final String POSTER_GET_ADVERT = "Poster.GetAdvert"; // 获取广告
    public static final String POSTER_GET_BANNER = "Poster.GetBanner"; // 获取广告轮播

    /**
     * addOpenCount and addDataCount send these counters, each signed with the same spid
     * derivation.
     */
    public static final String OPEN_COUNT_ADD_COUNT = "OpenCount.AddCount"; // 统计打开的APP名
    public static final String DATA_COUNT_ADD_COUNT = "DataCount.AddCount"; // 统计点击信息

    /**
     * validateUser sends this only when the user is already logged in.
     */
    public static final String USER_VALIDATE = "User.Validate";
    /**
     * addPaymentRecord uses this; it signs the request with a caller-supplied key instead of the
     * SIM number.
     */
    public static final String PAYMENT_RECORD = "Payment.Record";

    //微信支付
    public static final String PAY_WECHAT_ORDER = "Pay.Wechatorder";
    //支付宝支付
    public static final String PAY_ALIPAY_ORDER = "Pay.Alipayorder";
    public static final String ADVERT_ADD_COUNT = "Advert.AddCount";
    /**
     * getBaoDisplay, getPaymentResults, createOrder and getInstructions use these.
     */
    public static final String BAO_DISPLAY = "Bao.Display";
    public static final String PAYMENT_RESULTS = "Payment.Results";// 支付结果查询接口
    public static final String PAYMENT_ORDER = "Payment.Order";
    public static final String BAO_INSTRUCTIONS = "Bao.Instructions";
}
