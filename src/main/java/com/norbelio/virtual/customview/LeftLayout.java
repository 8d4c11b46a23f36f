/*
 * Builds the side menu: it inflates its own layout, binds the child views, shows the current
 * user's login state and asks the server for VIP status and prices as soon as it is constructed.
 * Prices from a good response are formatted, shown and cached in shared preferences. A null
 * response or a network error falls back to the cached values and then to fixed defaults. The two
 * VIP buttons create an order on the server and open the returned payment page in a web activity.
 * setDrawer must be called before the upgrade button can toggle the drawer or show the recharge
 * view; until then both steps are skipped.
 */
package com.norbelio.virtual.customview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.R;
import com.norbelio.virtual.activity.CommonWebActivity;
import com.norbelio.virtual.activity.LoginActivity;
import com.norbelio.virtual.activity.MyIdentityActivity;
import com.norbelio.virtual.activity.PaymentWebActivity;
import com.norbelio.virtual.beans.OrderInfo;
import com.norbelio.virtual.beans.PaymentResultsInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetConst;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.NetParams;
import com.norbelio.virtual.network.RequestUtil;
import com.norbelio.virtual.network.UiNetwork;
import com.norbelio.virtual.utils.ImageLoaderUtil;
import com.norbelio.virtual.utils.SPUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 侧边布局
 */
public class LeftLayout extends LinearLayout {


    @Bind(R.id.left_icon)
    CircleImageView  avatarView; // 头像

    @Bind(R.id.left_icon_bg)
    ImageView  iconBgView; // bgview

    @Bind(R.id.left_name)
    TextView nameView;

    @Bind(R.id.left_user_llyt)
    LinearLayout userLayout;

    @Bind(R.id.left_vip_up_tv)
    TextView  vipUpView;

    @Bind(R.id.left_vip_level_tv)
    TextView vipLevelView;

    @Bind(R.id.left_vip_explain)
    TextView vipExplainView;

    @Bind(R.id.text_yearvip_price)
    TextView   yearPriceView;

    @Bind(R.id.text_monthvip_price)
    TextView    monthPriceView;

    @Bind(R.id.button_yearvip_opened_immediately)
    Button    yearOpenButton;

    @Bind(R.id.button_monthvip_opened_immediately)
    Button   monthOpenButton;

    @Bind(R.id.relative_common_problem)
    RelativeLayout commonProblemLayout;

    /**
     * Cache key for four prices joined by "@@" in this order: current year, original year, current
     * month, original month; written by getPaymentResults and read by showDefaultPrices.
     */
    public static final String priceNumKey="price_num"; // 年vip价格＋月vip价格
    /**
     * Cache key for the year and month choice values joined by "##".
     */
    public static final String vipChooseKey="vip_choose";

    /**
     * Sent with every createOrder request made by startPayment.
     */
    private String pendingOrderId;

    private Context context;
    /**
     * Both stay null until setDrawer is called; toggleDrawer and onMenuButtonClick check for that.
     */
    private DrawerLayout drawerLayout;
    private DuokaiTitleBar titleBar;


    public LeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 初始化
        LayoutInflater.from(context).inflate(R.layout.homepage_leftmenu, this, true);
        // Binding must follow inflation because the finder looks the children up in this view, and
        // the two calls after it use the bound fields, so the network request starts during
        // construction.
        ButterKnife.bind(this); // 初始化ButterKnife
        updateUserInfo();
        getPaymentResults();

    }

    public void setVipStatus(PaymentResultsInfo paymentResultsInfo) {
        // Assumes getData() is non-null; concatenating with an empty string turns a null prompt
        // into the text "null" instead of failing.
        vipLevelView.setText(""+paymentResultsInfo.getData().getPrompt());

        // vip描述
        if (paymentResultsInfo.getData().getPrivilege() != null) {
            String privilegeStr = paymentResultsInfo.getData().getPrivilege();
            // Each "$$" in the privilege text becomes a line break, so "a$$b" is shown as two
            // lines.
            if (privilegeStr.contains("$$")) {
                privilegeStr = privilegeStr.replace("$$", "\n");
            }
            vipExplainView.setText(privilegeStr);
        }

        // Status 2 makes the upgrade text inert and strips its icons; any other status makes it
        // clickable again.
        if(paymentResultsInfo.getData().getStatus()==2){
            vipUpView.setClickable(false);

            vipUpView.setCompoundDrawables(null,null,null,null);
        } else {
            vipUpView.setClickable(true);
        }
    }


    public void setLeftLayoutState(boolean isNormal) {
        if (isNormal) {
            iconBgView.setImageResource(R.mipmap.ic_duokai_hy);
        } else {
            iconBgView.setImageResource(R.mipmap.ic_duokai_hy_nor);
        }
    }

    /**
     * 用户信息更新
     */
    public void updateUserInfo() {
        // Reads login state from the User singleton on each call, so calling this again after
        // login or logout refreshes the header.
        if (User.getInstance().isLogin()) {
            ImageLoaderUtil.displayImage(User.getInstance().getIconUrl(), avatarView, R.mipmap.btn_me_head_default);
            nameView.setText(User.getInstance().getNickname());
        } else {
            avatarView.setImageResource(R.mipmap.ic_img_default);
            nameView.setText("请登录");
        }
    }

    /**
     * 设置drawerLayout menu
     */
    public void setDrawer(DrawerLayout drawerLayout, DuokaiTitleBar titleBar) {
        this.drawerLayout = drawerLayout;
        this.titleBar = titleBar;
    }

    /** 点击头像区域事件 */
    @OnClick(R.id.left_user_llyt)
    public void onUserClick() {
        // Logged-in users go to their identity page; everyone else is sent to login.
        if (User.getInstance().isLogin()) {
            MyIdentityActivity.start(context);
        } else {
            LoginActivity.start(context, null);
        }
    }

    /** open vip button  显示充值页面按钮 */
    @OnClick(R.id.left_vip_up_tv)
    public void onMenuButtonClick() {
        // Toggles the drawer and then shows the recharge view; either step is skipped while
        // setDrawer has not been called.
        toggleDrawer();
        if (titleBar != null) {
            titleBar.showVipRecharge();
        }
    }


    /**
     * 点击进入常见问题
     */
    @OnClick(R.id.relative_common_problem)
    public void onCommonProblemClick() {
        CommonWebActivity.startAbout(getContext(), "常见问题", "http://help.example/apps/v2/?service=Bao.ServiceAnswer", true);
    }

    /**
     * 支付 月vip
     */
    @OnClick(R.id.button_monthvip_opened_immediately)
    public void onMonthVipClick(){
        // Passes pay type 1 to the order request; the year button passes 3.
        this.startPayment(1);
    }

    /**
     * 支付 年vip
     */
    @OnClick(R.id.button_yearvip_opened_immediately)
    public void onYearVipClick() {
        this.startPayment(3);
    }








    /** 切换drawerLayout */
    private synchronized void toggleDrawer() {
        // Does nothing until setDrawer has supplied a drawer; otherwise flips the start-side
        // drawer between open and closed.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) { // 左侧开启
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

	/* 支付开始 */
	public void startPayment(final int payType) {
        // Asks the server to create an order of the given type; the response callback turns it
        // into a payment URL, and the UiNetwork object handles network failures.
        NetHelper.createOrder(context, payType, pendingOrderId,new IResponse<OrderInfo>() {

			@Override
			public void onData(OrderInfo data) {
				handleOrder(data);
			}

			public void handleOrder(OrderInfo orderInfo) {
                // A null order is dropped without any message; otherwise each order field,
                // including the server-supplied sign, is copied into parameters that buildUrl
                // combines with PAY_PAGE_URL, and the result opens in PaymentWebActivity.
                if (orderInfo != null) {
                    NetParams paramsH5 = new NetParams();
                    paramsH5.put("appId", orderInfo.getData().getAppId());

                    paramsH5.put("userId", orderInfo.getData().getUserId());
                    paramsH5.put("goodsName", orderInfo.getData().getGoodsName());
                    paramsH5.put("goodsId", orderInfo.getData().getGoodsId());
                    paramsH5.put("goodsDesc", orderInfo.getData().getGoodsDesc());
                    paramsH5.put("amount", orderInfo.getData().getAmount());
                    paramsH5.put("spid", orderInfo.getData().getSpid());
                    paramsH5.put("returnUrl", orderInfo.getData().getReturnUrl());
                    paramsH5.put("notifyUrl", orderInfo.getData().getNotifyUrl());
                    paramsH5.put("ext", orderInfo.getData().getExt());
                    paramsH5.put("sign", orderInfo.getData().getSign());
                    String h5Url =
                            RequestUtil.buildUrl(NetConst.PAY_PAGE_URL,paramsH5);
                    PaymentWebActivity.start(context, "支付", h5Url);
                }
			}
		}, new UiNetwork(context) {

			@Override
			public void onNetworkError() {
				super.onNetworkError();
			}
		});
	}

    /** 默认缓存值显示 */
    private void showDefaultPrices(){

        // Both cached strings must be present; if either is empty, the fixed default prices are
        // shown.
        String cacheBackup = (String) SPUtils.get(context, priceNumKey,
                "");
        String vipChooseCache = (String) SPUtils.get(context, vipChooseKey,
                "");
        if (TextUtils.isEmpty(cacheBackup)
                || TextUtils.isEmpty(vipChooseCache)) {
            setPrices("￥66", "￥8.8");
            return;
        }

        String[] caches = cacheBackup.split("@@");
        String[] vipChooseCaches = vipChooseCache.split("##");
        if (caches == null || cacheBackup.length() <= 0) {
            setPrices("￥66", "￥8.8");
            return;
        }

        // All four price parts and both choice parts are indexed even though only two are shown,
        // so a cache with fewer than four "@@" parts or fewer than two "##" parts throws and falls
        // back to the defaults. Example: "￥66@@￥99@@￥8.8@@￥12" shows ￥66 for the year and ￥8.8 for
        // the month.
        try {
            String currentYearPrice = caches[0];
            String originYearPrice = caches[1];
            String currentMonthPrice = caches[2];
            String originMonthPrice = caches[3];

            String yearChoose = vipChooseCaches[0];
            String monthChoose = vipChooseCaches[1];

            setPrices(currentYearPrice, currentMonthPrice);

        } catch (Exception e) {
            setPrices("￥66", "￥8.8");
        }
    }


    /** 获取支付结果 */
    public void getPaymentResults(){

        // The VIP status stored from the last response, 0 if none, read before the request so the
        // callback can tell whether the status changed.
        final int isVipFlag = (Integer) SPUtils.get(MyApplication.getAppContext(), "isVipCode", 0);

        NetHelper.getPaymentResults(new IResponse<PaymentResultsInfo>() {
            @Override
            public void onData(PaymentResultsInfo data) {
                handlePaymentResults(data);
            }

            /** 处理支付结果 */
            public void handlePaymentResults(PaymentResultsInfo paymentResultsInfo){
                if (paymentResultsInfo != null) {
                    // On a status change, a "refresh_data" broadcast is sent and the new status is
                    // stored, so the broadcast fires once per change.
                    if(isVipFlag!=paymentResultsInfo.getData().getStatus()){
                        Intent intent = new Intent();
                        intent.setAction("refresh_data");
                        context.sendBroadcast(intent);
                        SPUtils.put(MyApplication.getAppContext(), "isVipCode", paymentResultsInfo.getData().getStatus());
                    }

                    // 年vip现价
                    String yearPrice = "";
                    // Prices arrive in hundredths: 6600 gives "￥66" through integer division,
                    // while 880 is not a multiple of 100 and goes through float division to
                    // "￥8.8".
                    if (paymentResultsInfo.getData().getP_year() % 100 == 0) {
                        yearPrice = "￥" + (paymentResultsInfo.getData()
                                .getP_year() / 100);
                    } else {
                        yearPrice = "￥"
                                + paymentResultsInfo.getData()
                                .getP_year() / 100f;
                    }

                    // 月vip现价
                    String monthPrice = "";
                    // Same formatting rule for the monthly price.
                    if (paymentResultsInfo.getData().getP_month() % 100 == 0)
                        monthPrice = "￥"
                                + paymentResultsInfo.getData()
                                .getP_month() / 100;
                    else
                        monthPrice = "￥"
                                + paymentResultsInfo.getData()
                                .getP_month() / 100f;

                    // 年vip原价
                    String yearOrigin =  "￥"
                            + paymentResultsInfo.getData().getF_cost();
                    // 月vip原价
                    String monthOrigin = "￥"
                            + paymentResultsInfo.getData().getM_cost();

                    String yearChoose = paymentResultsInfo.getData()
                            .getC_year();
                    String monthChoose = paymentResultsInfo.getData().getC_month();

                    // Original costs are cached as received, without the hundredths conversion;
                    // the order of the four parts must match the indexes used in
                    // showDefaultPrices.
                    SPUtils.put(context, priceNumKey, yearPrice + "@@" + yearOrigin + "@@"
                            + monthPrice + "@@" + monthOrigin);
                    SPUtils.put(context, vipChooseKey, yearChoose + "##" + monthChoose);
                    setPrices(yearPrice, monthPrice);

                } else {
                    // A null response shows the cached prices, or the defaults if none are cached.
                    showDefaultPrices();
                }
            }

        }, new UiNetwork(context) {

            @Override
            public void onNetworkError() {

                // Cached prices are shown before the default error handling runs.
                showDefaultPrices();
                super.onNetworkError();
            }

        });

    }

    /**
     * 设置年vip价格　和　月vip价格
     *
     * */
    public void setPrices(String currentYearPrice, String currentMonthPrice) {
        // The null checks let this run safely after unbind has cleared the fields.
        if (yearPriceView != null) {
            yearPriceView.setText(currentYearPrice);
        }
        if (monthPriceView != null) {
            monthPriceView.setText(currentMonthPrice);
        }
    }

}
