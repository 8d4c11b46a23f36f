/*
 * Checks VIP state, prices and the buy paths on the home screen, in its drawer and in the recharge
 * dialog. The static helpers are shared with other tests. insertSim gives the phone a fresh SIM
 * serial and returns the spid the app is expected to send. home and caller open activities. click
 * performs a click and runs the main looper. resId tells which resource an image was drawn from.
 * The tests read prices and paid marks from the server, and prices cached in SPUtils when it is
 * unreachable.
 */
package com.norbelio.virtual;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelio.virtual.activity.CommonWebActivity;
import com.norbelio.virtual.activity.LoginActivity;
import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.activity.PaymentWebActivity;
import com.norbelio.virtual.beans.LoginInfo;
import com.norbelio.virtual.dialog.VIPRechargeDialog;
import com.norbelio.virtual.network.NetConst;
import com.norbelio.virtual.utils.Md5Factory;
import com.norbelio.virtual.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipTest extends AppTestBase {

    static String insertSim() {
        // nanoTime makes every serial different, so a paid mark set in one test cannot match
        // another test's phone.
        String serial = "8986" + System.nanoTime();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(serial);
        // The spid is the MD5 of the serial plus SIGN_SALT; tests give it to markPaid and look for
        // it in payment URLs.
        return Md5Factory.md5(serial + "SIGN_SALT");
    }

    static MainActivity home() {
        return open(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    static Activity caller() {
        // A plain, fully set-up activity to start other screens from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static int resId(View image) {
        // Holds only when the view is an ImageView whose drawable was created from a resource id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static void click(View view) {
        view.performClick();
        // Runs the work the click posted to the main thread before returning, so started
        // activities and dialogs are already there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    // Unpaid look with the server's image ad after the stand-in's no-ad; "refresh_data" turns on the VIP look.
    @Test
    public void homeShowsVipStateAndRefreshesOnBroadcast() throws Exception {
        String spid = insertSim();
        MainActivity home = home();
        LinearLayout banner = (LinearLayout) home.findViewById(R.id.banner_llyt);
        // Waits for an ImageView child because the banner first holds a different view before the
        // server's ad replaces it.
        waitUntil("the server's image ad", () -> banner.isShown() && banner.getChildAt(0) instanceof ImageView);
        View titleIcon = home.findViewById(R.id.title_icon_bg);
        View drawerIcon = home.findViewById(R.id.left_icon_bg);
        assertEquals(R.mipmap.ic_vip_nor, resId(titleIcon));
        assertEquals(R.mipmap.ic_duokai_hy_nor, resId(drawerIcon));
        assertEquals("普通用户", text(home.findViewById(R.id.left_vip_level_tv)));
        banner.getChildAt(0).performClick();
        assertEquals("http://www.shop-b.example/", waitForStarted(CommonWebActivity.class).getStringExtra("content"));

        // Marks this spid paid at level 2, which must show as 年度会员 and be stored as isVipCode 2.
        server.markPaid(spid, 2);
        // The broadcast makes the home screen read the paid state again; nothing changes until it
        // is sent.
        app().sendBroadcast(new Intent("refresh_data"));
        waitUntil("the VIP look", () -> resId(titleIcon) == R.mipmap.ic_vip);
        assertEquals(R.mipmap.ic_duokai_hy, resId(drawerIcon));
        assertFalse(banner.isShown());
        assertEquals("年度会员", text(home.findViewById(R.id.left_vip_level_tv)));
        assertFalse(home.findViewById(R.id.left_vip_up_tv).isClickable());
        assertEquals(2, SPUtils.get(app(), "isVipCode", 0));
    }

    // Drawer user and prices, common problems, month/year buy -> order -> payment page.
    @Test
    public void drawerShowsUserPricesAndBuys() throws Exception {
        String spid = insertSim();
        MainActivity home = home();
        // The four prices are cached joined by @@: year price, year old price, month price, month
        // old price, so ￥66 and ￥8.8 are shown.
        waitUntil("the prices cached", () -> "￥66@@￥128@@￥8.8@@￥15".equals(SPUtils.get(app(), "price_num", "")));
        assertEquals("请登录", text(home.findViewById(R.id.left_name)));
        assertEquals("￥66", text(home.findViewById(R.id.text_yearvip_price)));
        assertEquals("￥8.8", text(home.findViewById(R.id.text_monthvip_price)));

        LoginInfo.Data user = login();
        app().sendBroadcast(new Intent("login_code"));
        waitUntil("the user's name", () -> text(home.findViewById(R.id.left_name)).equals(user.getNickname()));
        assertEquals(R.mipmap.btn_me_head_default, resId(home.findViewById(R.id.left_icon)));

        click(home.findViewById(R.id.relative_common_problem));
        Intent faq = waitForStarted(CommonWebActivity.class);
        assertTrue(faq.getStringExtra("content").contains("service=Bao.ServiceAnswer"));

        click(home.findViewById(R.id.button_monthvip_opened_immediately));
        String month = waitForStarted(PaymentWebActivity.class).getStringExtra("url");
        assertTrue(month.startsWith(NetConst.PAY_PAGE_URL + "?"));
        // With both a SIM and a login, the URL carries the spid, the userid and a sign.
        assertTrue(month.contains("goodsId=1") && month.contains("amount=880") && month.contains("spid=" + spid)
                && month.contains("userId=" + user.getUserid()) && month.contains("sign="));
        click(home.findViewById(R.id.button_yearvip_opened_immediately));
        String year = waitForStarted(PaymentWebActivity.class).getStringExtra("url");
        // 6600 = ￥66 × 100, in cents like the month's 880.
        assertTrue(year.contains("goodsId=3") && year.contains("amount=6600"));
    }

    // Rules: offline the drawer shows the cached prices; with neither SIM nor login a buy opens the login.
    @Test
    public void drawerOfflineShowsCachedPricesAndBuyNeedsLogin() throws Exception {
        // Cached prices that differ from the server's (￥50 year, ￥5 month), so what is shown can
        // only come from the cache.
        SPUtils.put(app(), "price_num", "￥50@@￥128@@￥5@@￥15");
        SPUtils.put(app(), "vip_choose", "a##b");
        unreachable(() -> {
            MainActivity home = home();
            waitUntil("the cached prices", () -> text(home.findViewById(R.id.text_yearvip_price)).equals("￥50"));
            assertEquals("￥5", text(home.findViewById(R.id.text_monthvip_price)));

            // No insertSim and no login in this test, so the buy must open LoginActivity instead
            // of an order.
            click(home.findViewById(R.id.button_yearvip_opened_immediately));
            waitForStarted(LoginActivity.class);
        });
    }

    // The recharge dialog shows the server's prices, buys, and closes after its animation.
    @Test
    public void rechargeDialogShowsPricesBuysAndCloses() throws Exception {
        insertSim();
        MainActivity home = home();
        click(home.findViewById(R.id.left_vip_up_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VIPRechargeDialog && dialog.isShowing());
        waitUntil("the prices", () -> text(dialog.findViewById(R.id.dialog_vip_forever_old_price)).equals("￥128"));
        assertEquals("￥66", text(dialog.findViewById(R.id.dialog_vip_forever_price_tv)));
        assertEquals("￥8.8", text(dialog.findViewById(R.id.dialog_vip_price_tv)));
        assertEquals("￥15", text(dialog.findViewById(R.id.dialog_vip_old_price_tv)));
        assertEquals("推荐：一年只需一次", text(dialog.findViewById(R.id.dialog_vip_forever_tv)));

        click(dialog.findViewById(R.id.dialog_vip_forever_btn));
        String url = waitForStarted(PaymentWebActivity.class).getStringExtra("url");
        assertTrue(url.contains("goodsId=3") && url.contains("amount=6600"));
        waitUntil("the dialog closed after buying", () -> !dialog.isShowing());

        click(home.findViewById(R.id.left_vip_up_tv));
        // The same dialog instance is shown again on the second click.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_vip_close).performClick();
        // Closing starts an animation; the dialog stays showing until the animation ends.
        assertTrue(dialog.isShowing());
        long start = SystemClock.uptimeMillis();
        waitUntil("the closing animation", () -> !dialog.isShowing());
        // At least 500 ms of uptime must pass before the dialog disappears.
        assertTrue(SystemClock.uptimeMillis() - start >= 500);
    }
}
