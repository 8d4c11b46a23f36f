/*
 * Drives the account screens end to end under Robolectric against the in-JVM backend. Each test
 * follows the intents the app records on its shadow activity, opens each started screen with open,
 * and types and clicks through the LoginTest helpers. It waits with waitUntil for results that
 * come back from the network. Sub-screen results are fed back with receiveResult so the parent's
 * onActivityResult runs. Server-side effects are checked through BackendServer's hit counts, the
 * SMS codes it issued and its session control.
 */
package com.norbelio.virtual;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.norbelio.virtual.activity.ChangeNickNameActivity;
import com.norbelio.virtual.activity.ChangePasswordActivity;
import com.norbelio.virtual.activity.ChangePhoneActivity;
import com.norbelio.virtual.activity.ForgetActivity;
import com.norbelio.virtual.activity.LoginActivity;
import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.activity.MyIdentityActivity;
import com.norbelio.virtual.activity.RegisterActivity;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.UserDao;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.Configure;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.norbelio.virtual.LoginTest.click;
import static com.norbelio.virtual.LoginTest.loginByCode;
import static com.norbelio.virtual.LoginTest.text;
import static com.norbelio.virtual.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * Takes the next startActivityForResult call recorded on from, which removes it from the
     * shadow's queue. It checks that the call targets type with the given request code, then
     * starts that screen with the recorded intent.
     */
    static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return open(type, started.intent);
    }

    /**
     * True if the application sent a broadcast with this action at any point in the current test,
     * since the shadow application keeps every broadcast intent.
     */
    static boolean broadcast(String action) {
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /**
     * Logs in with the given number first, so the profile screen opens already showing that user.
     */
    static MyIdentityActivity profile(String mobile) throws Exception {
        loginByCode(mobile);
        return open(MyIdentityActivity.class, new Intent());
    }

    // The drawer opens the profile, which shows the user; logout ends the login and the home screen shows it.
    @Test
    public void profileShowsUserAndLogsOut() throws Exception {
        // Home is opened before the login and stays alive through the whole test, so its drawer
        // text at the end shows the logout and not a fresh start.
        MainActivity home = open(MainActivity.class, new Intent());
        loginByCode("13800000018");
        click(home, R.id.left_user_llyt);
        // The drawer click starts the profile through an intent; waitForStarted picks that intent
        // up and open creates the screen as Android would.
        MyIdentityActivity identity = open(MyIdentityActivity.class, waitForStarted(MyIdentityActivity.class));
        // For 13800000018 the expected name ends in the number's last four digits, 0018, and the
        // full number is shown as well.
        assertTrue(shownTexts(identity).contains("用户0018"));
        assertTrue(shownTexts(identity).contains("13800000018"));

        click(identity, R.id.myidentity_logout);
        assertTrue(identity.isFinishing());
        assertFalse(User.getInstance().isLogin());
        assertNull(UserDao.getInstance().queryRecentUser());
        assertTrue(broadcast("login_code"));
        // The drawer updates asynchronously, so the looper is run until the name field shows the
        // login prompt instead of asserting at once.
        waitUntil("the drawer's login prompt", () -> "请登录".equals(text(home, R.id.left_name)));
    }

    // Camera or gallery, then the crop, then the upload; the new avatar's url is kept.
    @Test
    public void avatarFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        MyIdentityActivity identity = profile("13800000019");
        click(identity, R.id.layout_header);
        // The header click shows a chooser dialog, and getLatestDialog returns the most recent
        // dialog.
        Dialog sources = ShadowDialog.getLatestDialog();
        sources.findViewById(R.id.dch_camera).performClick();
        // The camera must be asked to write its photo to a file URI given as EXTRA_OUTPUT; that
        // path is read back and compared with the configured camera file.
        ShadowActivity.IntentForResult camera = shadowOf(identity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(Configure.aCameraFielUrl, photo.getPath());
        // No camera runs here, so the test writes the photo itself: it creates the folder in case
        // it does not exist yet, then saves a 200 by 200 PNG where the app expects it.
        photo.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK for the camera intent makes the profile start the crop on that same
        // file.
        shadowOf(identity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(identity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());

        // The crop result carries the cropped bitmap in the data extra, 72 by 72 here.
        Bitmap cropped = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        shadowOf(identity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload goes over the network, so the test waits for the success toast.
        waitUntil("the upload", () -> ShadowToast.showedToast("头像上传成功"));
        // The url the server returns holds the avatar path with the user id, and the stored recent
        // user must hold the same url as the in-memory user.
        assertTrue(User.getInstance().getIconUrl().contains("/files/avatar/" + User.getInstance().getUserId()));
        assertEquals(User.getInstance().getIconUrl(), UserDao.getInstance().queryRecentUser().getIconUrl());
        assertTrue(broadcast("modify_user_info"));
        // The avatar's folder gone: nothing is saved, and the upload still goes out.
        assertTrue(photo.delete() && photo.getParentFile().delete());
        // Uploads are counted before the retry, so the wait below passes only on a new upload.
        int uploads = server.hits("Usercheck.UploadAvatar");
        // The same crop result is sent again, straight to onActivityResult with the crop's request
        // code, now that the folder has been deleted.
        shadowOf(identity).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitUntil("the next upload", () -> server.hits("Usercheck.UploadAvatar") > uploads);

        click(identity, R.id.layout_header);
        // The other option in the same dialog picks the image from the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.dch_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(identity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A content URI as the gallery would return one; the app must pass it unchanged as the
        // crop's data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(identity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(identity).getNextStartedActivityForResult().intent.getData());
    }

    // The new nickname is saved, broadcast and shown on the profile.
    @Test
    public void changeNickname() throws Exception {
        MyIdentityActivity identity = profile("13800000020");
        click(identity, R.id.layout_nickname);
        // The profile must use request code 3 for the nickname screen, and next fails if it uses
        // another.
        ChangeNickNameActivity screen = next(identity, ChangeNickNameActivity.class, 3);
        // The confirm button stays disabled until a nickname is typed.
        assertFalse(screen.findViewById(R.id.btn_ok).isEnabled());
        type(screen, R.id.edit_nickname, "新昵称");
        click(screen, R.id.btn_ok);
        // The screen finishing is the sign that the server accepted the change.
        waitUntil("the change", screen::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("新昵称", User.getInstance().getNickname());
        assertTrue(broadcast("modify_user_info"));
        // Returning RESULT_OK to the profile, as the nickname screen would, makes the profile
        // refresh, after which the new name is among its shown texts.
        shadowOf(identity).receiveResult(new Intent(identity, ChangeNickNameActivity.class), Activity.RESULT_OK, null);
        assertTrue(shownTexts(identity).contains("新昵称"));
    }

    // The new phone number is saved and shown on the profile.
    @Test
    public void changePhone() throws Exception {
        MyIdentityActivity identity = profile("13800000021");
        click(identity, R.id.layout_phone);
        // The phone screen must be started with request code 5.
        ChangePhoneActivity screen = next(identity, ChangePhoneActivity.class, 5);
        type(screen, R.id.edit_phone, "13900000021");
        click(screen, R.id.btn_ok);
        waitUntil("the change", screen::isFinishing);
        // The new number is checked in the stored recent user, not only in memory.
        assertEquals("13900000021", UserDao.getInstance().queryRecentUser().getMobile());
        shadowOf(identity).receiveResult(new Intent(identity, ChangePhoneActivity.class), Activity.RESULT_OK, null);
        assertTrue(shownTexts(identity).contains("13900000021"));
    }

    // A mismatch is refused before any request; a match is sent.
    @Test
    public void changePassword() throws Exception {
        MyIdentityActivity identity = profile("13800000022");
        click(identity, R.id.layout_password);
        ChangePasswordActivity screen = next(identity, ChangePasswordActivity.class, 4);
        type(screen, R.id.edit_oldpw, "old");
        type(screen, R.id.edit_newpw, "new22");
        type(screen, R.id.edit_newpw2, "new23");
        // Records any SetPassword request the queue sees while the mismatched click runs. The
        // listener is removed right after, so later requests are not counted.
        List<Request<?>> queued = new ArrayList<>();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (request.getUrl().contains("Usercheck.SetPassword")) {
                queued.add(request);
            }
        };
        NetHelper.getVolleyHelper().getRequestQueue().addRequestEventListener(listener);
        click(screen, R.id.btn_ok);
        NetHelper.getVolleyHelper().getRequestQueue().removeRequestEventListener(listener);
        // The mismatch is caught locally: a toast is shown and no request is queued.
        assertTrue(ShadowToast.showedToast("两次密码不一致"));
        assertTrue(queued.isEmpty());
        // Once the second field matches the first, the same old password goes to the server.
        type(screen, R.id.edit_newpw2, "new22");
        click(screen, R.id.btn_ok);
        waitUntil("the change", screen::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
    }

    // Register from the login screen; local checks first, then the code; the login screen gets the number.
    @Test
    public void registerFromLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.ac_login_register);
        // LoginActivity must start registration with RegisterActivity.REQUEST_CODE.
        RegisterActivity register = next(login, RegisterActivity.class, RegisterActivity.REQUEST_CODE);
        // Each click with one more field filled shows the next missing-field toast, so the checks
        // run in the order phone, password, code.
        click(register, R.id.ac_register_register);
        assertTrue(ShadowToast.showedToast("手机号不能为空"));
        type(register, R.id.phone, "13800000016");
        click(register, R.id.ac_register_register);
        assertTrue(ShadowToast.showedToast("密码不能为空"));
        type(register, R.id.password, "pw16");
        click(register, R.id.ac_register_register);
        assertTrue(ShadowToast.showedToast("验证码不能为空"));
        // The hit count taken before the code request lets the wait detect that this click reached
        // the server.
        int sent = server.hits("User.GetCode");
        click(register, R.id.getcaptcha);
        waitUntil("the SMS code", () -> server.hits("User.GetCode") > sent);
        // The code typed is the one the server issued for this number.
        type(register, R.id.edit_code, server.lastCode("13800000016"));
        click(register, R.id.ac_register_register);
        waitUntil("the registration", register::isFinishing);
        assertTrue(ShadowToast.showedToast("注册成功，请登录"));
        // Registration ends with RESULT_OK, and the login screen turns that result into the number
        // in its phone field.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, null);
        assertEquals("13800000016", text(login, R.id.phone));
    }

    // Reset the password with a code; the session ends, and the new password is the one the server checks.
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        // A session exists first, so the test can show that the reset ends it.
        loginByCode("13800000017");
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.ac_login_forget);
        ForgetActivity forget = next(login, ForgetActivity.class, ForgetActivity.REQUEST_CODE);
        type(forget, R.id.phone, "13800000017");
        int sent = server.hits("User.GetCode");
        click(forget, R.id.getcaptcha);
        waitUntil("the SMS code", () -> server.hits("User.GetCode") > sent);
        type(forget, R.id.password, "reset17");
        type(forget, R.id.edit_code, server.lastCode("13800000017"));
        click(forget, R.id.ac_forget_modify);
        waitUntil("the reset", forget::isFinishing);
        assertTrue(ShadowToast.showedToast("密码已重置，请重新登录"));
        assertFalse(User.getInstance().isLogin());
        // As after registration, the login screen gets the reset number back.
        shadowOf(login).receiveResult(new Intent(login, ForgetActivity.class), Activity.RESULT_OK, null);
        assertEquals("13800000017", text(login, R.id.phone));

        loginByCode("13800000017");
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, new Intent());
        // After logging in again, the server refuses a wrong old password and then accepts the
        // reset one, which shows the reset was stored on the server.
        type(screen, R.id.edit_oldpw, "wrong");
        type(screen, R.id.edit_newpw, "new17");
        type(screen, R.id.edit_newpw2, "new17");
        click(screen, R.id.btn_ok);
        waitUntil("the refusal", () -> ShadowToast.showedToast("原密码错误"));
        type(screen, R.id.edit_oldpw, "reset17");
        click(screen, R.id.btn_ok);
        waitUntil("the change", screen::isFinishing);
    }

    // Error paths: login required (no userid, then an ended session) and a network failure, shown after the last "：".
    @Test
    public void loginRequiredAndNetworkErrorsAreShown() throws Exception {
        // The screen is opened with nobody logged in, so the request goes out without a userid and
        // the server's complaint is shown as a toast.
        ChangeNickNameActivity screen = open(ChangeNickNameActivity.class, new Intent());
        type(screen, R.id.edit_nickname, "无名");
        click(screen, R.id.btn_ok);
        waitUntil("no userid", () -> ShadowToast.showedToast("缺少必要参数userid"));

        loginByCode("13800000023");
        // The server drops the session while the app still holds its token, so the same click now
        // gets the re-login message.
        server.endSession(String.valueOf(User.getInstance().getUserId()));
        click(screen, R.id.btn_ok);
        waitUntil("the ended session", () -> ShadowToast.showedToast("请重新登录"));

        // With the proxy pointing at a closed port, the request fails and the network error toast
        // appears.
        unreachable(() -> {
            click(screen, R.id.btn_ok);
            waitUntil("the network error", () -> ShadowToast.showedToast("网络异常"));
        });
        // None of the three failures may close the screen.
        assertFalse(screen.isFinishing());
    }
}
