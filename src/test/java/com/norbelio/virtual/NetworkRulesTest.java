/*
 * Checks where request failures end up. With a UiNetwork, they go to its onLoginRequired, onError
 * or onNetworkError. Without one, they go to the IResponse's onError. NetworkUI shows them in its
 * own loading and error views. Every callback appends a short tag to the shared seen list, and
 * next() waits for and removes the oldest tag, so outcomes are consumed in the order they were
 * recorded and one unexpected extra entry shifts every later assertion.
 */
package com.norbelio.virtual;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbelio.virtual.beans.BannerInfo;
import com.norbelio.virtual.beans.OrderInfo;
import com.norbelio.virtual.beans.StatusInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetConst;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.NetParams;
import com.norbelio.virtual.network.NetworkUI;
import com.norbelio.virtual.network.UiNetwork;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetworkRulesTest extends AppTestBase {
    /**
     * Synchronized because callbacks can add entries from a delivery thread while next() reads and
     * removes on the test thread.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    private final IResponse<StatusInfo> status = new IResponse<StatusInfo>() {
        @Override
        public void onData(StatusInfo data) {
            seen.add("data");
        }

        @Override
        public void onError(int statusCode, String message) {
            seen.add("response " + statusCode + " " + message);
        }
    };

    /**
     * Generic so the same recording callbacks can be typed as any StatusInfo subtype a NetHelper
     * call asks for, such as OrderInfo or BannerInfo.
     */
    private <T extends StatusInfo> IResponse<T> failing() {
        return new IResponse<T>() {
            @Override
            public void onData(T data) {
                seen.add("data");
            }

            @Override
            public void onError(int statusCode, String message) {
                seen.add("response " + statusCode + " " + message);
            }
        };
    }

    /**
     * Every override only records a tag, so the failure routing is seen without any screen
     * reacting.
     */
    private final UiNetwork ui = new UiNetwork(null) {
        @Override
        public void onLoginRequired(String service) {
            seen.add("login " + service);
        }

        @Override
        public void onError(int ret, String msg) {
            seen.add("ui " + ret + " " + msg);
        }

        @Override
        public void onNetworkError() {
            seen.add("network");
        }
    };

    /**
     * Removes the first entry, not the latest; if two outcomes were recorded, the second is what
     * the following call returns.
     */
    private String next(String what) throws Exception {
        waitUntil(what, () -> !seen.isEmpty());
        return seen.remove(0);
    }

    /**
     * Builds the Usercheck.EditUser request by hand so it can be sent through requestWithoutTag
     * with a chosen UiNetwork; the tag "login Usercheck.EditUser" comes from this service name.
     */
    private void editNickname(UiNetwork network) {
        NetParams params = NetParams.create(NetConst.USERCHECK_EDIT_USER, true);
        params.addParam("nickname", "新名字");
        params.build();
        NetHelper.getVolleyHelper().requestWithoutTag(params, status, network);
    }

    // VolleyHelper: missing userid (400) and an ended session (401) are login required; other errors carry the msg.
    @Test
    public void serverErrorsReachTheScreenAsLoginRequiredOrTheirMessage() throws Exception {
        editNickname(ui);
        assertEquals("login Usercheck.EditUser", next("400 without login"));
        NetHelper.editNickname("新名字", status);
        assertEquals("response 400 非法请求：缺少必要参数userid", next("400 without a UiNetwork"));

        // From here the same edit carries a user, so the request that got 400 above now reaches
        // onData.
        DataRulesTest.login("qq-network");
        editNickname(ui);
        assertEquals("data", next("the edit while logged in"));
        // Ending the session on the server while the app still holds the user id makes the next
        // edit answer 401, which must be routed the same way as the missing-userid 400.
        server.endSession(String.valueOf(User.getInstance().getUserId()));
        editNickname(ui);
        assertEquals("login Usercheck.EditUser", next("401 after the session ended"));

        // With a UiNetwork passed, the order's 400 goes to its onError with the server's message;
        // the failing() response records nothing.
        NetHelper.createOrder(app(), 2, "", this.<OrderInfo>failing(), ui);
        assertEquals("ui 400 下单失败：商品类型错误", next("an order for an unknown product"));
    }

    // VolleyHelper: a request that cannot reach the server ends in onNetworkError.
    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        // Both paths are checked while the server is unreachable: with a UiNetwork it gets
        // onNetworkError, without one the response's onError gets -1 and 网络异常.
        unreachable(() -> {
            NetHelper.getBanner(this.<BannerInfo>failing(), ui);
            assertEquals("network", next("the network error"));
            NetHelper.getBanner(this.<BannerInfo>failing(), null);
            assertEquals("response -1 网络异常", next("the network error without a UiNetwork"));
        });
    }

    // NetworkUI within its own view: loading and the error show there; an empty message shows blank; a 406 keeps its text.
    @Test
    public void networkUiShowsLoadingAndErrorsInItsView() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        FrameLayout content = new FrameLayout(screen);
        screen.setContentView(content);
        NetworkUI inside = new NetworkUI(content, true);
        inside.onStart();
        assertTrue(content.findViewById(R.id.loadingRoot).isShown());
        // An empty message still switches from the loading view to the error view.
        inside.onError(400, "");
        assertTrue(content.findViewById(R.id.neterrorRoot).isShown());

        NetParams params = NetParams.create(NetConst.USER_GET_CODE, true);
        params.addParam("mobile", "13900000406");
        params.addParam("type", 2);
        params.build();
        NetHelper.getVolleyHelper().requestWithoutTag(params, status, inside);
        TextView error = (TextView) content.findViewById(R.id.neterror);
        // Waits on the text rather than on visibility, because the error view is already shown by
        // the onError call above.
        waitUntil("the 406 message", () -> "该手机号未注册".equals(error.getText().toString()));
    }
}
