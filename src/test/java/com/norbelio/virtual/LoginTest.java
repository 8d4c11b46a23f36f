/*
 * Drives LoginActivity and MainActivity under Robolectric against the test server, covering
 * phone-code login, its local checks and countdown, the third-party logins and the session check
 * behind the title tap. loginByCode is the shared path: type a number, request a code, wait for
 * the server to record the request, type the code the server issued, submit and wait for the
 * activity to finish. click sets ButterKnife's static debounce flag back to true before every
 * click, so a click right after another is not dropped, and then idles the main looper so posted
 * work runs.
 */
package com.norbelio.virtual;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.norbelio.virtual.activity.LoginActivity;
import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.UserDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    static LoginActivity loginByCode(String mobile) throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // Counted before the request, so the wait sees this request's hit.
        int sent = server.hits("User.GetCode");
        type(login, R.id.phone, mobile);
        click(login, R.id.getcaptcha);
        waitUntil("the SMS code", () -> server.hits("User.GetCode") > sent);
        type(login, R.id.edit_code, server.lastCode(mobile));
        click(login, R.id.ac_login_login);
        waitUntil("the login", login::isFinishing);
        return login;
    }

    static void click(Activity activity, int id) throws Exception {
        // Set through reflection on the library's static field, which affects every
        // DebouncingOnClickListener.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // SMS login (over https) saves the user, broadcasts "login_code" and the home screen refreshes.
    @Test
    public void phoneLoginSavesUserAndRefreshesHome() throws Exception {
        MainActivity home = open(MainActivity.class, new Intent());
        waitUntil("the home grid", () -> shownTexts(home).contains("添加应用"));
        // Before login the drawer shows the login prompt.
        assertEquals("请登录", text(home, R.id.left_name));
        // Counted before login, because a successful login makes home ask for the VIP state again.
        int vipChecks = server.hits("Payment.Results");

        LoginActivity login = loginByCode("13800000014");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(User.getInstance().isLogin());
        assertEquals("13800000014", UserDao.getInstance().queryRecentUser().getMobile());
        // The login call never appeared in clear text, only over https.
        assertFalse(server.seenInClear("User.UserRegLogin"));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "login_code".equals(i.getAction())));
        // The drawer name ends in the number's last four digits: 13800000014 shows as 用户0014.
        waitUntil("the drawer's user name", () -> "用户0014".equals(text(home, R.id.left_name)));
        waitUntil("the VIP state asked again", () -> server.hits("Payment.Results") > vipChecks);
    }

    // Rules: bad numbers refused locally, one code per countdown, wrong code shows the server's text.
    @Test
    public void codeRequestCountdownAndRefusals() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        int sent = server.hits("User.GetCode");
        // An empty number is refused locally, before any request.
        click(login, R.id.ac_login_login);
        assertTrue(ShadowToast.showedToast("手机号码不能为空"));
        type(login, R.id.phone, "1380000");
        click(login, R.id.getcaptcha);
        assertTrue(ShadowToast.showedToast("手机号码无效，请重新输入"));
        // Reset so the next check proves that the login button showed the toast itself.
        ShadowToast.reset();
        click(login, R.id.ac_login_login);
        assertTrue(ShadowToast.showedToast("手机号码无效，请重新输入"));

        type(login, R.id.phone, "13800000015");
        click(login, R.id.getcaptcha);
        // The countdown starts at 59 s at once; the second click during it sends nothing, so after
        // 60 s the hit count is only sent + 1.
        assertEquals("已发送(59s)", text(login, R.id.getcaptcha));
        click(login, R.id.getcaptcha);
        waitUntil("the SMS code", () -> server.hits("User.GetCode") > sent);
        // 60 seconds of main-looper time runs the countdown out, which restores the button's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", text(login, R.id.getcaptcha));
        assertEquals(sent + 1, server.hits("User.GetCode"));

        String code = server.lastCode("13800000015");
        // Picks a code certain to differ from the one issued.
        type(login, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.ac_login_login);
        waitUntil("the error", () -> ShadowToast.showedToast("验证码错误"));
        assertFalse(login.isFinishing());
        assertFalse(User.getInstance().isLogin());
    }

    // QQ, WeChat and Sina log in through the sign-in stand-in and the server's OAuth login; a failed one is told.
    @Test
    public void thirdPartyLogin() throws Exception {
        int[] ids = {R.id.ac_login_qq, R.id.ac_login_wx, R.id.ac_login_sina};
        User.Type[] types = {User.Type.qq, User.Type.weixin, User.Type.sina};
        String[] names = {"QQ用户", "WEIXIN用户", "SINA用户"};
        int firstQq = 0;
        // Four rounds, with i % 3 picking the button: three types, then the first again. Round 3
        // must get the first round's user id, while rounds 1 and 2 must get different ones.
        for (int i = 0; i < 4; i++) {
            LoginActivity login = open(LoginActivity.class, new Intent());
            click(login, ids[i % 3]);
            waitUntil("the OAuth login", login::isFinishing);
            User user = User.getInstance();
            assertEquals(types[i % 3].ordinal(), user.getType());
            assertTrue(user.getNickname().startsWith(names[i % 3]));
            assertEquals(user.getUserId(), UserDao.getInstance().queryRecentUser().getUserId());
            if (i == 0) {
                firstQq = user.getUserId();
            } else {
                assertEquals(i == 3, firstQq == user.getUserId());
            }
            // Logs the user out, so each round starts without a login.
            user.recycleUser();
        }
        unreachable(() -> {
            LoginActivity login = open(LoginActivity.class, new Intent());
            // In this block the failure toast is expected and the activity stays open.
            click(login, R.id.ac_login_qq);
            waitUntil("the failed OAuth login", () -> ShadowToast.showedToast("登录失败，请检测网络或重试"));
            assertFalse(login.isFinishing());
        });
    }

    // The title tap asks for a login, validates the session, and shows why it has ended.
    @Test
    public void titleTapValidatesUser() throws Exception {
        MainActivity home = open(MainActivity.class, new Intent());
        // Not logged in, so the title tap opens LoginActivity.
        click(home, R.id.titlebar_title);
        waitForStarted(LoginActivity.class);

        loginByCode("13800000013");
        int validations = server.hits("User.Validate");
        // Counted before the tap; a valid session adds no toast, which is checked after a second
        // of idling.
        int toasts = ShadowToast.shownToastCount();
        click(home, R.id.titlebar_title);
        waitUntil("the validation", () -> server.hits("User.Validate") > validations);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With the session ended on the server, the next validation shows the expired-login toast.
        server.endSession(String.valueOf(User.getInstance().getUserId()));
        click(home, R.id.titlebar_title);
        waitUntil("the session's end shown", () -> ShadowToast.showedToast("登录已失效，请重新登录"));
    }
}
