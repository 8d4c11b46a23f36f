/*
 * Checks that eight NetHelper services each reach the server exactly once after login. The hit
 * count of every service is read first, so counts left by earlier tests do not matter. The four
 * calls that take a callback store one decoded field in a shared map. The test then waits until
 * every counter has risen by one and all four answers have arrived, and only after that compares
 * the answers.
 */
package com.norbelio.virtual;

import com.norbelio.virtual.beans.AboutInfo;
import com.norbelio.virtual.beans.BannerInfo;
import com.norbelio.virtual.beans.LogoutInfo;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class NetServicesTest extends AppTestBase {

    // Banner, instructions, data and open counts, display, abnormal-link and device reports, payment record.
    @Test
    public void otherServicesReachTheServerAndAnswer() throws Exception {
        login();
        String[] services = {"Poster.GetBanner", "Bao.Instructions", "Bao.Display", "Abnormal.GetUrl",
                "DataCount.AddCount", "OpenCount.AddCount", "UserDevice.AddUserDevce", "Payment.Record"};
        // Baseline per service name, so the check works on deltas: a service already hit 3 times
        // passes at 4, not at 1.
        Map<String, Integer> before = new HashMap<>();
        for (String service : services) {
            before.put(service, server.hits(service));
        }
        // Filled by callbacks that may run off the test thread; its size reaching 4 is part of the
        // wait condition, so another callback-based call here means raising that number.
        final Map<String, Object> answers = new HashMap<>();
        NetHelper.getBanner(new IResponse<BannerInfo>() {
            @Override
            public void onData(BannerInfo data) {
                answers.put("banner", data.getRet());
            }
        }, null);
        NetHelper.getInstructions(new IResponse<AboutInfo>() {
            @Override
            public void onData(AboutInfo data) {
                answers.put("instructions", data.getRet());
            }
        }, null);
        NetHelper.getBaoDisplay(new IResponse<LogoutInfo>() {
            @Override
            public void onData(LogoutInfo data) {
                answers.put("display", data.getData());
            }
        });
        NetHelper.reportAbnormal("http://files.example/app.apk", NetHelper.type.down_url, 7, new IResponse<StatusInfo>() {
            @Override
            public void onData(StatusInfo data) {
                answers.put("abnormal", data.getRet());
            }
        }, null);
        // These four calls take no callback, so only the server's hit counters show that they were
        // sent.
        NetHelper.addDataCount(1, 2, "banner");
        NetHelper.addOpenCount("com.example.app");
        NetHelper.reportDeviceInfo();
        NetHelper.addPaymentRecord("89860000000000000001");
        waitUntil("every service reached", () -> {
            for (String service : services) {
                // Exactly one more hit is required; a call that fires twice keeps the wait from
                // ever ending.
                if (server.hits(service) != before.get(service) + 1) {
                    return false;
                }
            }
            return answers.size() == 4;
        });
        assertEquals(200, answers.get("banner"));
        assertEquals(200, answers.get("instructions"));
        // The display answer is read with getData() and compared as the string "true", while the
        // other three compare a numeric ret of 200.
        assertEquals("true", answers.get("display"));
        assertEquals(200, answers.get("abnormal"));
    }
}
