/*
 * Follows one cold start using the real launcher intent, waiting for each screen's intent in turn.
 * Along the way it checks server-side effects: the device report sent without a login and the VIP
 * status requests. A second launch with the same intent then checks the first-launch flag the
 * guide keeps.
 */
package com.norbelio.virtual;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norbelio.virtual.activity.EnterActivity;
import com.norbelio.virtual.activity.GuideActivity;
import com.norbelio.virtual.activity.MainActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the host launches the manifest's launcher activity; the
 * guide shows its three pages on the first launch only, the splash asks the server for the VIP
 * state and shows its fallback image (the ad stand-in has none), then the home screen opens.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsGuideThenSplashThenHome() throws Exception {
        // The intent comes from the package manager, so the test follows the manifest's launcher
        // entry rather than naming the first screen itself.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());

        // The last report before launch is kept by reference, so the wait below ends when the
        // server records a new map.
        Map<String, String> earlier = server.lastReport("UserDevice.AddUserDevce");
        GuideActivity guide = open(GuideActivity.class, launcher);
        // The first launch reports the device before anyone can log in, and the server records it.
        waitUntil("the device report", () -> server.lastReport("UserDevice.AddUserDevce") != earlier);
        Map<String, String> report = server.lastReport("UserDevice.AddUserDevce");
        assertFalse(report.containsKey("userid"));
        // fbnum must be digits, then x, then digits.
        assertTrue(report.get("fbnum").matches("\\d+x\\d+"));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        System.out.println("Guide: " + pager.getAdapter().getCount() + " pages");
        assertEquals(3, pager.getAdapter().getCount());
        // The button is pressed on the third and last page, index 2.
        pager.setCurrentItem(2);
        guide.findViewById(R.id.guide_btn).performClick();

        EnterActivity splash = open(EnterActivity.class, waitForStarted(EnterActivity.class));
        // The splash's container gets a child only once the server's image arrives.
        waitUntil("the server's fallback image", () ->
                ((android.view.ViewGroup) splash.findViewById(R.id.ad_container)).getChildCount() > 0);
        System.out.println("Splash: fallback image shown, VIP state asked "
                + server.hits("Payment.Results") + " time(s)");
        MainActivity home = open(MainActivity.class, waitForStarted(MainActivity.class));

        waitUntil("the home grid", () -> shownTexts(home).contains("添加应用"));
        List<String> texts = shownTexts(home);
        System.out.println("Home: " + texts);
        // At least one VIP status request must have reached the server during the start.
        assertTrue(server.hits("Payment.Results") > 0);

        // A later launch skips the guide.
        GuideActivity again = open(GuideActivity.class, launcher);
        // Finishing at once on the second launch shows the guide remembered the first launch, and
        // the splash is started straight away.
        assertTrue(again.isFinishing());
        waitForStarted(EnterActivity.class);
    }
}
