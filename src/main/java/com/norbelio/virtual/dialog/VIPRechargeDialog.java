/*
 * Shows a membership purchase dialog whose prices come from the network, with cached and built-in
 * fallbacks. The constructor inflates and binds the layout, strikes through the original prices
 * and reads a token. loadPrices requests payment results and compares the returned status with the
 * stored one, broadcasting on a change. It then formats and stores the prices through SPUtils and
 * displays them, or shows cached or default texts when the response is null or the network fails.
 * onClick starts an order, opens a help page or plays a shrink animation and then dismisses.
 * purchase turns the created order into a payment page URL.
 */
package com.norbelio.virtual.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.R;
import com.norbelio.virtual.activity.CommonWebActivity;
import com.norbelio.virtual.activity.PaymentWebActivity;
import com.norbelio.virtual.beans.OrderInfo;
import com.norbelio.virtual.beans.PaymentResultsInfo;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetConst;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.NetParams;
import com.norbelio.virtual.network.RequestUtil;
import com.norbelio.virtual.network.UiNetwork;
import com.norbelio.virtual.utils.DensityUtil;
import com.norbelio.virtual.utils.SPUtils;

/**
 * 购买会员dialog，涉及到价格由网络下发，已实现弱网（断网情况）下的正常展示
 *
 */
public class VIPRechargeDialog extends Dialog implements View.OnClickListener {
    /**
     * The root layout, which is the target of the close animation and is returned by
     * getDialogLayout.
     */
    @Bind(R.id.dialog_llyt)
    LinearLayout dialogLayout;

    @Bind(R.id.dialog_vip_close)
    ImageButton closeButton;

    @Bind(R.id.dialog_vip_forever_price_tv)          //一年会员现价
            TextView foreverPriceTv;
    @Bind(R.id.dialog_vip_forever_old_price)          //一年会员原价
            TextView foreverOldPriceTv;
    @Bind(R.id.dialog_vip_price_tv)                  //一月会员现价
            TextView monthPriceTv;
    @Bind(R.id.dialog_vip_old_price_tv)             //一月会员原价
            TextView monthOldPriceTv;

    @Bind(R.id.dialog_vip_forever_btn)
    TextView foreverBtn;
    @Bind(R.id.dialog_month_btn)
    TextView monthBtn;

    @Bind(R.id.dialog_vip_forever_tv)
    TextView foreverContentTv;
    @Bind(R.id.dialog_vip_tv)
    TextView monthContentTv;

    @Bind(R.id.dialog_qq_service_tv)
    TextView qqServiceTv;
    /**
     * The constructor's context, which is used for the network UI callbacks, order creation and
     * the dp-to-px conversion in the close animation.
     */
    private Context context;
    /**
     * The token is read once in the constructor and sent with every createOrder call.
     */
    private String token;

    /**
     * Stores the four display prices joined by "@@", in the order year, old year, month, old
     * month; showCachedPrices splits them back out.
     */
    public static final String PRICE_NUM_KEY = "price_num";
    /**
     * Stores the year and month plan descriptions joined by "##".
     */
    public static final String VIP_CHOOSE_KEY = "vip_choose";
    /**
     * This value stays 0 until loadPrices runs, and the close animation subtracts it when placing
     * its vertical pivot.
     */
    float screenOffset;

    public VIPRechargeDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        this.context = context;
        // The content must be set before ButterKnife.bind, because binding finds views in the
        // dialog's content and would throw on a missing view.
        setContentView(R.layout.dialog_vip_recharge);
        ButterKnife.bind(this);
        // Old prices are drawn with a strike-through so they read as the original price next to
        // the current one.
        foreverOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        monthOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        token = MyApplication.getProcessName();

    }

    // 填充价格和会员说明文本
    public void setPriceTexts(String foreverPrice, String foreverOldPrice, String monthPrice, String monthOldPrice, String foreverContent, String monthContent) {
        // Each field is checked before use, because unbind sets the fields to null and this method
        // can still be called from network callbacks after that.
        if (foreverPriceTv != null)
            foreverPriceTv.setText(foreverPrice);

        if (foreverOldPriceTv != null)
            foreverOldPriceTv.setText(foreverOldPrice);

        if (monthPriceTv != null)
            monthPriceTv.setText(monthPrice);

        if (monthOldPriceTv != null)
            monthOldPriceTv.setText(monthOldPrice);

        // String concatenation means a null description is shown as the text "null" instead of
        // being passed to setText as null.
        if (foreverContentTv != null)
            foreverContentTv.setText("" + foreverContent);

        if (monthContentTv != null)
            monthContentTv.setText("" + monthContent);
    }

    public LinearLayout getDialogLayout() {
        return dialogLayout;
    }



    /**
     * Records the offset for the close animation, then requests prices. The response or error
     * arrives in a callback, so the texts may update after the dialog is already shown.
     */
    public void loadPrices(float offset) {

        this.screenOffset = offset;
        // The stored status is read before the request and compared in the callback with the
        // status the server returns.
        int vipCode = (int) SPUtils.get(MyApplication.getAppContext(), "isVipCode", 0);
        NetHelper.getPaymentResults(new IResponse<PaymentResultsInfo>() {
                                        @Override
                                        public void onData(PaymentResultsInfo obj) {
                                            PaymentResultsInfo info = (PaymentResultsInfo) obj;
                                            handlePaymentResults(info);
                                        }

                                        public void handlePaymentResults(PaymentResultsInfo info) {
                                            if (info != null) {
                                                // When the status has changed, a "refresh_data"
                                                // broadcast lets receivers reload, and the new
                                                // status is stored so the next call compares against
                                                // it.
                                                if (vipCode != info.getData().getStatus()) {
                                                    Intent intentReceiver = new Intent();
                                                    intentReceiver.setAction("refresh_data");
                                                    getContext().sendBroadcast(intentReceiver);
                                                    SPUtils.put(MyApplication.getAppContext(), "isVipCode", info.getData().getStatus());           //记录最NEW会员状态
                                                }

                                                String pp;
                                                String pop;
                                                String mp;
                                                String mop;

                                                // Amounts are divided by 100 for display. A multiple
                                                // of 100 uses the integer division branch, while
                                                // other values divide by 100f so the decimals are
                                                // kept; for example, 880 becomes "￥8.8".
                                                if (info.getData().getP_year() % 100 == 0) {      //价格显示规则
                                                    pp = "￥" + info.getData().getP_year() / 100;
                                                } else {
                                                    pp = "￥" + info.getData().getP_year() / 100f;
                                                }

                                                if (info.getData().getP_month() % 100 == 0) {
                                                    mp = "￥" + info.getData().getP_month() / 100;
                                                } else {
                                                    mp = "￥" + info.getData().getP_month() / 100f;
                                                }

                                                // Old prices are shown as returned, with a currency
                                                // sign added but no division by 100.
                                                pop = "￥" + info.getData().getF_cost();
                                                mop = "￥" + info.getData().getM_cost();
                                                String contentY = info.getData().getC_year();
                                                String contentM = info.getData().getC_month();

                                                // The cached strings use the same separators that
                                                // showCachedPrices splits on, for example
                                                // "￥66@@￥300@@￥8.8@@￥25".
                                                SPUtils.put(getContext(), PRICE_NUM_KEY, pp + "@@" + pop + "@@" + mp + "@@" + mop);
                                                SPUtils.put(getContext(), VIP_CHOOSE_KEY, contentY + "##" + contentM);
                                                setPriceTexts(pp, pop, mp, mop, contentY, contentM);
                                            } else {
                                                // A null response falls back to the cache, as a
                                                // network error does.
                                                showCachedPrices();
                                            }

                                        }

                                    },
                new UiNetwork(context) {
                    @Override
                    public void onNetworkError() {
                        // The cached or default prices are filled in before the base class handles
                        // the error.
                        showCachedPrices();
                        super.onNetworkError();
                    }
                });

    }

    /**
     * Both cached strings must be non-empty to be used; otherwise the built-in defaults are shown.
     * This covers a first launch with no network.
     */
    private void showCachedPrices() {
        String price_num = (String) SPUtils.get(getContext(), PRICE_NUM_KEY, "");
        String vip_choose = (String) SPUtils.get(getContext(), VIP_CHOOSE_KEY, "");
        if (!TextUtils.isEmpty(price_num) && !TextUtils.isEmpty(vip_choose)) {
            String prices[] = price_num.split("@@");
            String planTexts[] = vip_choose.split("##");

            //获得的键值字符串为"￥11.3@@￥23.5@@￥4.5@@￥5.6",加一重判断，避免出现bug
            if (prices != null && price_num.length() > 0) {
                // If either cached string splits into too few parts, indexing throws and the catch
                // uses the defaults instead. For example, "￥66@@￥300" gives two parts, so
                // prices[2] fails.
                try {
                    setPriceTexts(prices[0], prices[1], prices[2], prices[3], planTexts[0], planTexts[1]);
                }catch (Exception e){
                    setPriceTexts("￥66", "￥300", "￥8.8", "￥25", "包年会员", "包月会员");

                }
            } else {
                setPriceTexts("￥66", "￥300", "￥8.8", "￥25", "包年会员", "包月会员");
            }
        } else {
            setPriceTexts("￥66", "￥300", "￥8.8", "￥25", "包年会员", "包月会员");
        }
    }


    @Override
    @OnClick({R.id.dialog_vip_forever_btn, R.id.dialog_month_btn, R.id.dialog_vip_close, R.id.dialog_qq_service_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_vip_forever_btn:
                // The forever button orders type 3 and the month button orders type 1, matching
                // the type rule of purchase.
                purchase(3);
                break;
            case R.id.dialog_month_btn:
                purchase(1);
                break;
            case R.id.dialog_qq_service_tv:
                // Opens the help page in the in-app web activity with a fixed title.
                CommonWebActivity.startAbout(getContext(), "常见问题", "http://help.example/apps/v2/?service=Bao.ServiceAnswer", true);
                break;
            case R.id.dialog_vip_close:
                // Shrinks the layout to 10% of its size around its horizontal center. The vertical
                // pivot is an absolute y placed above the layout's top, so it shrinks upward. For
                // example, with getY 400, offset 100 and 15dp equal to 45px, the pivot lies at
                // -345px.
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.1f
                        , 1.0f, 0.1f
                        , Animation.RELATIVE_TO_SELF,
                        0.5f
                        , Animation.ABSOLUTE,   //绝对值原点
                        -(dialogLayout.getY() - screenOffset + DensityUtil.dip2px(context, 15)));

                scale.setDuration(500);
                dialogLayout.startAnimation(scale);

                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    // The dialog is dismissed only when the 500 ms animation ends, so the shrink
                    // is visible first.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss();
                    }
                });
                break;

            default:
        }

    }

    /**
     * 根据点击的购买按钮，type返回1代表包月价格，type返回3代表包年价格
     *
     * @param type
     */
    public void purchase(int type) {
        // Sends the type and the constructor's token to create an order. Both callbacks below
        // dismiss the dialog, so it closes whether the order succeeds or the network fails.
        NetHelper.createOrder(context, type, token, new IResponse<OrderInfo>() {
                                  @Override
                                  public void onData(OrderInfo obj) {
                                      OrderInfo info = (OrderInfo) obj;
                                      handleOrder(info);
                                  }

                                  public void handleOrder(OrderInfo info) {
                                      if (info != null) {
                                          // Every order field becomes a query parameter, including
                                          // the server's sign, so the payment page receives the
                                          // order exactly as the server created it.
                                          NetParams params = new NetParams();
                                          params.put("appId", info.getData().getAppId());
                                          params.put("userId", info.getData().getUserId());
                                          params.put("goodsName", info.getData().getGoodsName());
                                          params.put("goodsId", info.getData().getGoodsId());
                                          params.put("goodsDesc", info.getData().getGoodsDesc());
                                          params.put("amount", info.getData().getAmount());
                                          params.put("spid", info.getData().getSpid());
                                          params.put("returnUrl", info.getData().getReturnUrl());
                                          params.put("notifyUrl", info.getData().getNotifyUrl());
                                          params.put("ext", info.getData().getExt());
                                          params.put("sign", info.getData().getSign());
                                          String url = RequestUtil.buildUrl(NetConst.PAY_PAGE_URL, params);
                                          PaymentWebActivity.start(getContext(), "支付", url);

                                      }
                                      // The dialog is dismissed even when no order info came back,
                                      // in which case no payment page is opened.
                                      VIPRechargeDialog.this.dismiss();

                                  }

                              }, new UiNetwork(getContext()) {
                                  @Override
                                  public void onNetworkError() {
                                      // The base class handles the error first, and then the
                                      // dialog closes without opening a payment page.
                                      super.onNetworkError();
                                      VIPRechargeDialog.this.dismiss();
                                  }
                              }
        );

    }

}
