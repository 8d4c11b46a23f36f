/*
 * Drives the payment screens: choosing a method in PaymentSelectActivity, then the order page in
 * PaymentWebActivity. The first test orders once by SIM before login and once by user after login,
 * checking server hit counts, toasts and the page URL. The second test leaves the page unpaid,
 * then calls the page's script bridge and waits for the refresh broadcast and the close.
 * refreshSent reads every broadcast the application has sent, so it tells whether a refresh
 * happened at any point in the test, not only since the last step.
 */
package com.norbelio.virtual;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.norbelio.virtual.activity.PaymentSelectActivity;
import com.norbelio.virtual.activity.PaymentWebActivity;
import com.norbelio.virtual.network.NetConst;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTestBase {

    /**
     * Reading the broadcast list does not consume it, so once one refresh_data is sent this stays
     * true for the rest of the test.
     */
    private static boolean refreshSent() {
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("refresh_data".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    // Started as start2 starts it; Alipay goes through the billing stand-in (unpaid), WeChat opens the payment page.
    // A phone with a SIM orders by its spid without a login (Alipay); a logged-in user orders by userid (WeChat).
    @Test
    public void paymentSelectAlipayFailsAndWechatOpensPage() throws Exception {
        // A SIM serial gives the phone an identity to order by without any login.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimSerialNumber("89860000000000000002");
        PaymentSelectActivity.start2(VipTest.caller(), "￥8.8", 1, "包月会员");
        PaymentSelectActivity select = open(PaymentSelectActivity.class, waitForStarted(PaymentSelectActivity.class));
        assertTrue(shownTexts(select).containsAll(Arrays.asList("支付", "包月会员", "￥8.8")));

        // Read before the click so the check below requires exactly one new Pay.Alipayorder
        // request.
        int alipay = server.hits("Pay.Alipayorder");
        VipTest.click(select.findViewById(R.id.pay_submit_btn));
        waitUntil("the billing answer", () -> ShadowToast.showedToast("支付失败"));
        assertEquals(alipay + 1, server.hits("Pay.Alipayorder"));
        // A failed payment must not send the refresh.
        assertFalse(refreshSent());

        // Logging in before switching method makes the second order go by userid.
        login();
        VipTest.click(select.findViewById(R.id.pay_weixin_llyt));
        VipTest.click(select.findViewById(R.id.pay_submit_btn));
        String url = waitForStarted(PaymentWebActivity.class).getStringExtra("url");
        assertFalse(server.seenInClear("Pay.Wechatorder") || server.seenInClear("Pay.Alipayorder"));
        // The amount is in cents: ￥8.8 × 100 = 880.
        assertTrue(url.startsWith(NetConst.PAY_PAGE_URL + "?") && url.contains("goodsId=1") && url.contains("amount=880"));
    }

    // The page loads the order URL; leaving unpaid sends nothing; checkPayOrderState broadcasts "refresh_data" and closes.
    @Test
    public void paymentPageLoadsOrderAndPaidCallbackRefreshesAndCloses() throws Exception {
        String url = NetConst.PAY_PAGE_URL + "?goodsId=1&amount=880";
        PaymentWebActivity.start(VipTest.caller(), "支付", url);
        Intent started = waitForStarted(PaymentWebActivity.class);
        // The same intent is opened twice into separate activities, one for the back press and one
        // for the load and bridge checks.
        PaymentWebActivity left = open(PaymentWebActivity.class, started);
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertFalse(refreshSent());

        PaymentWebActivity page = open(PaymentWebActivity.class, started);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(shownTexts(page).contains("支付"));
        // The page calls the script bridge on a thread of its own.
        Thread bridge = new Thread(((PaymentWebActivity.JavaScriptInterface) web.getJavascriptInterface("JsInterface"))::checkPayOrderState);
        bridge.start();
        bridge.join();
        assertTrue(refreshSent());
        // Right after the bridge call the page is not finishing yet; it closes later, so the test
        // waits for that instead of asserting it.
        assertFalse(page.isFinishing());
        waitUntil("the page closes", page::isFinishing);
    }
}
