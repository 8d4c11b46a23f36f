/*
 * Shows a product's type and price passed in the starting Intent, lets the user pick one of two
 * payment methods and submits an order for it. The choice is kept as Boolean tags on the two row
 * layouts; onCreate seeds them and onClick flips them in pairs. submitPayment reads the tag on
 * zhifubaoPaySelect to choose the request name. In the Alipay branch the order string goes to the
 * Alipay SDK's PayTask on a worker thread, and the result comes back through paymentHandler on the
 * main thread. The other branch opens a web page with the order URL.
 */
package com.norbelio.virtual.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.OrderInfo;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.ToastUtil;

import java.util.Map;

public class PaymentSelectActivity extends BaseActivity {

    @Bind(R.id.img_qq_connet)                   ImageView   rightIv;
    @Bind(R.id.titlebar_title)                  TextView    titleTv;
    @Bind(R.id.pay_product_type_tv)             TextView    productTypeTv;
    @Bind(R.id.pay_product_price_tv)            TextView    productPriceTv;
    @Bind(R.id.pay_weixin_llyt)                 LinearLayout    weixinPaySelect;
    @Bind(R.id.pay_zhifubao_llyt)               LinearLayout    zhifubaoPaySelect;
    @Bind(R.id.pay_zhifubao_select_iv)          ImageView   zhifubaoSelectIv;
    @Bind(R.id.pay_weixin_select_iv)            ImageView   weixinSelectIv;

    /**
     * price and typestr are only shown as text, while type is the int later passed to
     * NetHelper.requestPayment; a missing type becomes 0 there.
     */
    public static void start2(Context context, String price, int type, String typeStr) {
        Intent i = new Intent(context, PaymentSelectActivity.class);
        i.putExtra("price", price);
        i.putExtra("type", type);
        i.putExtra("typestr", typeStr);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_select);
        ButterKnife.bind(this);
        // The tags must be set before any submit, since submitPayment unboxes the tag and a null
        // tag would throw; Alipay is the default choice.
        zhifubaoPaySelect.setTag(true);
        weixinPaySelect.setTag(false);
        rightIv.setVisibility(View.INVISIBLE);
        titleTv.setText("支付");
        // Concatenating with an empty string turns a missing extra into the text null.
        productTypeTv.setText(getIntent().getStringExtra("typestr")+"");
        productPriceTv.setText(getIntent().getStringExtra("price")+"");
    }

    @Override
    @OnClick({R.id.pay_zhifubao_llyt, R.id.pay_weixin_llyt, R.id.pay_submit_btn, R.id.titlebar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_back:
                this.finish();
                break;
            case R.id.pay_zhifubao_llyt:
                zhifubaoPaySelect.setTag(true);
                weixinPaySelect.setTag(false);
                zhifubaoSelectIv.setImageResource(R.mipmap.ic_zhifu_select);
                weixinSelectIv.setImageResource(R.mipmap.ic_zhifu_nor);
                break;
            case R.id.pay_weixin_llyt:
                zhifubaoPaySelect.setTag(false);
                weixinPaySelect.setTag(true);
                zhifubaoSelectIv.setImageResource(R.mipmap.ic_zhifu_nor);
                weixinSelectIv.setImageResource(R.mipmap.ic_zhifu_select);
                break;
            case R.id.pay_submit_btn:
                submitPayment();
                break;
        }
    }

    private void submitPayment() {
        // true selects the Alipay order request and false the other one; for example, after
        // tapping pay_weixin_llyt the tag is false and Pay.Wechatorder is sent.
        final boolean useAlipay = (boolean)zhifubaoPaySelect.getTag();
        NetHelper.requestPayment(this, useAlipay ? "Pay.Alipayorder" : "Pay.Wechatorder", getIntent().getIntExtra("type", 0), new IResponse<OrderInfo>() {
            @Override
            public void onData(OrderInfo data) {
                handleOrderResponse((OrderInfo) data);
            }

            public void handleOrderResponse(OrderInfo orderInfo) {
                // A null response or one without data does nothing, with no message to the user;
                // the same holds for an empty order string below.
                if (orderInfo != null && orderInfo.getData() != null){

                    if(useAlipay){
                        final String orderString = orderInfo.getData().getOrderString();
                        if(!TextUtils.isEmpty(orderString)) {
                            // payV2 blocks until the payment finishes, so it runs on its own
                            // thread and hands its result map to paymentHandler instead of
                            // touching views.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask task = new PayTask(PaymentSelectActivity.this);
                                    Map<String, String> result = task.payV2(orderString, true);
                                    Message msg = new Message();
                                    msg.what = 0x001;
                                    msg.obj = result;
                                    paymentHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } else {
                        PaymentWebActivity.start(PaymentSelectActivity.this,"支付",orderInfo.getData().getUrl());
                    }
                }
        }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on the main thread; it reads msg.obj as the result map without checking msg.what.
     */
    private Handler paymentHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultStatus = (String) ((Map) msg.obj).get("resultStatus");
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.show(PaymentSelectActivity.this,"支付成功");
                //发送购买成功的广播
                Intent intent = new Intent();
                // On success the refresh_data broadcast lets listening screens reload; this screen
                // stays open in both cases.
                intent.setAction("refresh_data");
                PaymentSelectActivity.this.sendBroadcast(intent);
            } else {
                ToastUtil.show(PaymentSelectActivity.this,"支付失败");
            }
        }
    };
}
