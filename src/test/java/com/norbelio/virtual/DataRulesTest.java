/*
 * Checks data rules below the screens: phone number validation, preference typing, request
 * parameter building, restoring the last user at start and pausing unfinished downloads. Logins
 * here go through NetHelper's OAuth path with a QQ identity. restart rebuilds User as a new
 * process would before asking the app to restore the last user.
 */
package com.norbelio.virtual;

import com.norbelio.virtual.beans.LoginInfo;
import com.norbelio.virtual.beans.database.ApkInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.download.database.YGDownloadDao;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetConst;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.NetParams;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.SPUtils;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicBoolean;

import login.UMLoginInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataRulesTest extends AppTestBase {

    /**
     * Waits only for the reply; loginWithOAuth itself must leave User logged in, since the tests
     * read User right after this returns.
     */
    static void login(String openid) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        NetHelper.loginWithOAuth(app(), new UMLoginInfo(UMLoginInfo.Type.QQ, openid, "t", "0", openid),
                new IResponse<LoginInfo>() {
                    @Override
                    public void onData(LoginInfo data) {
                        done.set(true);
                    }
                });
        waitUntil("login " + openid, done::get);
    }

    private static boolean restart() throws Exception {
        // The private no-arg constructor gives an empty User, which replaces the current state as
        // a fresh process would.
        Constructor<User> blank = User.class.getDeclaredConstructor();
        blank.setAccessible(true);
        User.getInstance().setUser(blank.newInstance());
        // True when the app found a stored recent user and restored it.
        return MyApplication.restoreRecentUser();
    }

    // The mainland mobile-number check used by login, register and forgotten password.
    @Test
    public void phoneNumberCheckAcceptsOnlyMainlandMobiles() {
        // Eleven-digit numbers starting with 13, 15 and 19 pass.
        for (String good : new String[]{"13812345678", "15000000000", "19987654321"}) {
            assertTrue(good, AppUtil.isValidPhoneNumber(good));
        }
        // Rejected: null, empty, a wrong second or first digit, ten or twelve digits, a letter, a
        // leading space and a +86 prefix.
        for (String bad : new String[]{null, "", "12812345678", "23812345678", "1381234567", "138123456789",
                "1381234567a", " 13812345678", "+8613812345678"}) {
            assertFalse(bad, AppUtil.isValidPhoneNumber(bad));
        }
    }

    // SPUtils.get returns the type of its default; the VIP status, price cache and flags survive.
    @Test
    public void preferencesKeepTheTypeOfEachStoredValue() {
        // Before any put, get returns its defaults unchanged and typed as the defaults.
        assertEquals(0, (int) (Integer) SPUtils.get(app(), Const.KEY_IS_VIP_CODE, 0));
        assertEquals(true, SPUtils.get(app(), "flag", true));
        SPUtils.put(app(), Const.KEY_IS_VIP_CODE, 2);
        SPUtils.put(app(), "price", "30@@60@@10@@20");
        SPUtils.put(app(), "flag", false);
        // The Integer, String and Boolean values come back with the types they were put with.
        assertEquals(2, (int) (Integer) SPUtils.get(app(), Const.KEY_IS_VIP_CODE, 0));
        assertEquals("30@@60@@10@@20", (String) SPUtils.get(app(), "price", ""));
        assertEquals(false, (Boolean) SPUtils.get(app(), "flag", true));
    }

    // NetParams.build adds userid and token only for login services and only when logged in.
    @Test
    public void netParamsAddTheSessionOnlyWhenNeededAndLoggedIn() throws Exception {
        NetParams params = NetParams.create(NetConst.USERCHECK_EDIT_USER, true);
        // After build, a null value becomes an empty string and a Long becomes its decimal text.
        params.addParam("nickname", null);
        params.addParam("type", 2L);
        params.build();
        assertEquals(NetConst.USERCHECK_EDIT_USER, params.get("service"));
        assertEquals("", params.get("nickname"));
        assertEquals("2", params.get("type"));
        // While logged out, even a service created with true gets no session fields.
        assertFalse(params.containsKey("userid") || params.containsKey("token"));

        login("qq-params");
        User user = User.getInstance();
        params = NetParams.create(NetConst.USERCHECK_EDIT_USER, true);
        params.build();
        assertEquals(String.valueOf(user.getUserId()), params.get("userid"));
        assertEquals(user.getToken(), params.get("token"));
        // Created with false, a service gets no session fields even while logged in.
        params = NetParams.create(NetConst.POSTER_GET_BANNER, false);
        params.build();
        assertFalse(params.containsKey("userid") || params.containsKey("token"));
    }

    // The last user who logged in is restored after a restart; after logout nobody is.
    @Test
    public void lastLoggedInUserSurvivesRestartUntilLogout() throws Exception {
        login("qq-first");
        // The first user logs out before the second logs in, so the second is the most recent
        // stored user.
        User.getInstance().recycleUser();
        Thread.sleep(5);
        login("qq-second");
        int second = User.getInstance().getUserId();
        String token = User.getInstance().getToken();

        // After the rebuild, the second user's id and token come back from storage.
        assertTrue(restart());
        assertEquals(second, User.getInstance().getUserId());
        assertEquals(token, User.getInstance().getToken());
        assertTrue(User.getInstance().isLogin());

        // Logout also clears the stored recent user, so the second restart finds nobody and
        // returns false.
        User.getInstance().recycleUser();
        assertFalse(User.getInstance().isLogin());
        assertFalse(restart());
        assertFalse(User.getInstance().isLogin());
    }

    // At start the download table's waiting and running rows become paused.
    @Test
    public void unfinishedDownloadsArePaused() {
        YGDownloadDao dao = YGDownloadDao.getInstance();
        // Six rows with these statuses. After pauseUnfinished, 1, 2 and 7 become 3 while 3, 4 and
        // 5 stay, matching the expected array index by index.
        int[] statuses = {1, 2, 3, 4, 5, 7};
        for (int status : statuses) {
            ApkInfo info = new ApkInfo();
            info.setUrl("http://files.example/" + status + ".apk");
            info.setApkName("app" + status);
            info.setStatus(status);
            dao.save(info);
        }
        dao.pauseUnfinished();
        int[] expected = {3, 3, 3, 4, 5, 3};
        for (int i = 0; i < statuses.length; i++) {
            // Each row is looked up by its url, which is unique per status.
            assertEquals(expected[i], dao.findByUrl("http://files.example/" + statuses[i] + ".apk").getStatus());
        }
    }
}
