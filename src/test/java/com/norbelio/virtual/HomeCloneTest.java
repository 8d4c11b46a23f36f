/*
 * Drives the home screen's clone grid under Robolectric as a user would. It installs fake device
 * apps into the shadow package manager, opens MainActivity and adds apps through AddAppActivity,
 * then clicks, long-presses and reads tiles by their visible text. Launches are detected by
 * draining the started activities for a package, and shortcuts by scanning the broadcasts sent
 * after a menu action. startProcess re-runs MyApplication.onCreate under a chosen process name to
 * check the setup for each process, with clearDelegates resetting VirtualCore around it. The click
 * helpers idle the main looper, so posted work runs before the next assertion.
 */
package com.norbelio.virtual;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelio.virtual.activity.AddAppActivity;
import com.norbelio.virtual.adapter.LaunchGridListAdapter;
import com.norbelio.virtual.activity.LoginActivity;
import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.activity.ShortCutActivity;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.VirtualAppDao;
import com.norbelio.virtual.control.models.VirtualAppData;
import com.norbelio.virtual.utils.SPUtils;
import com.lody.virtual.client.core.VirtualCore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home grid and its clones, as a user drives them. */
public class HomeCloneTest extends AppTestBase {

    /**
     * Package names used both for the shadow device apps and for the clones made from them.
     */
    static final String NOTES = "com.example.notes";
    static final String CHAT = "com.example.chat";

    // The picker lists launchable device apps; a copy per add, later copies need VIP.
    @Test
    public void addAppsFromPickerShowsTilesInFourColumns() throws Exception {
        // Has no launcher activity, so the picker must leave it out.
        deviceApp("com.example.service", "Service", false);
        MainActivity home = home();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.app_list);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Before any clone is added, the grid holds only the add tile.
        assertEquals(1, grid.getAdapter().getItemCount());

        AddAppActivity picker = openPicker(home);
        List<String> listed = shownTexts(picker);
        assertTrue(listed.contains("Notes") && listed.contains("Chat"));
        assertFalse(listed.contains("Service"));
        // The first add reuses the picker already open; each addApp opens a fresh one.
        pick(home, picker, "Notes");
        addApp(home, "Chat");
        addApp(home, "Notes");
        // Three clone tiles plus the add tile make 4.
        waitUntil("three tiles", () -> grid.getAdapter().getItemCount() == 4);

        // Tiles keep the order of adding, and the add tile stays last; the second Notes is copy 1.
        assertEquals("[Notes, Chat, Notes, 添加应用]", tileNames(grid).toString());
        // Index 0 is the first Notes, which shows no VIP mark; index 2 is the second Notes, which
        // does.
        assertFalse(vipMarkShown(grid, 0));
        assertTrue(vipMarkShown(grid, 2));
        List<VirtualAppData> saved = VirtualAppDao.getInstance().queryAll();
        assertEquals(3, saved.size());
        // queryAll returns clones in the order they were added, so index 2 is the second Notes
        // copy, stored with VIP level 1.
        assertEquals(1, saved.get(2).getVipLevel());
    }

    // Copy 0 launches through the engine; a VIP copy asks for login, then the VIP state.
    @Test
    public void launchFreeCopyThenVipCopyNeedsLoginAndPayment() throws Exception {
        MainActivity home = home();
        addApp(home, "Notes");
        addApp(home, "Notes");
        int opens = server.hits("OpenCount.AddCount");
        // Copy 0, its name missing, launches all the same.
        View first = tile(home, "Notes", 0);
        VirtualAppData copy = ((LaunchGridListAdapter) ((RecyclerView) home.findViewById(R.id.app_list)).getAdapter())
                .getData().stream().filter(d -> "Notes".equals(d.getName())).findFirst().get();
        copy.setName(null);
        click(first, false);
        Intent launch = launched(NOTES);
        // The name is put back so later lookups by "Notes" still find this copy.
        copy.setName("Notes");
        // The launch targets the launcher activity that deviceApp registered, package +
        // ".MainActivity".
        assertEquals(NOTES + ".MainActivity", launch.getComponent().getClassName());
        waitUntil("the open counted", () -> server.hits("OpenCount.AddCount") > opens);

        click(tile(home, "Notes", 1), false);
        // Not logged in, so the VIP copy opens LoginActivity instead of launching.
        waitForStarted(LoginActivity.class);

        String userid = String.valueOf(login().getUserid());
        int validations = server.hits("User.Validate");
        // Logged in but unpaid: the click validates the user with the server and opens the drawer.
        // nextLaunch drains every started activity, so the null means none was for Notes.
        click(tile(home, "Notes", 1), false);
        drawerOpens(home);
        assertTrue(server.hits("User.Validate") > validations);
        assertNull(nextLaunch(NOTES));

        // Once the server marks the user paid at level 1, the same click launches the copy.
        server.markPaid(userid, 1);
        click(tile(home, "Notes", 1), false);
        launched(NOTES);
    }

    // Long press, delete, confirm; cancelling keeps the clone.
    @Test
    public void deleteCloneAfterConfirmation() throws Exception {
        MainActivity home = home();
        addApp(home, "Notes");
        menu(home, "Notes", "删除多开");
        // Cancel first: the row must stay.
        clickId(ShadowDialog.getLatestDialog(), R.id.cancel);
        assertEquals(1, VirtualAppDao.getInstance().queryAll().size());

        menu(home, "Notes", "删除多开");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("删除将清空相关数据"));
        clickId(confirm, R.id.ok);
        waitUntil("the tile gone", () -> !shownTexts(home).contains("Notes"));
        assertTrue(VirtualAppDao.getInstance().queryAll().isEmpty());
        // Confirming removes the stored row, the tile and the engine's install of the package.
        assertFalse(VirtualCore.get().isAppInstalled(NOTES));
    }

    // Long press, rename through the input dialog; an empty name is refused.
    @Test
    public void renameCloneRefusesEmptyName() throws Exception {
        MainActivity home = home();
        addApp(home, "Notes");
        menu(home, "Notes", "修改名称");
        Dialog input = ShadowDialog.getLatestDialog();
        EditText field = (EditText) input.findViewById(R.id.dialog_content_et);
        // A name of spaces only is refused and the dialog stays open.
        field.setText("  ");
        clickId(input, R.id.dialog_submit);
        assertTrue(ShadowToast.showedToast("不能为空，请输入"));
        assertTrue(input.isShowing());

        field.setText("工作号");
        clickId(input, R.id.dialog_submit);
        assertFalse(input.isShowing());
        waitUntil("the new name", () -> shownTexts(home).contains("工作号"));
        assertEquals("工作号", VirtualAppDao.getInstance().queryAll().get(0).getName());
    }

    // Add to desktop: unpaid opens the drawer, a paid VIP gets the shortcut.
    @Test
    public void addToDesktopNeedsPaidVip() throws Exception {
        MainActivity home = home();
        addApp(home, "Notes");
        // Unpaid, no shortcut broadcast is sent and the drawer opens instead.
        assertNull(shortcut(home, "Notes"));
        drawerOpens(home);

        server.markPaid(String.valueOf(login().getUserid()), 2);
        // A new home is opened after payment so that it loads the new VIP state; vipStored waits
        // until status 2 is stored.
        MainActivity paid = home();
        vipStored(2);
        Intent shortcut = shortcut(paid, "Notes");
        assertNotNull(shortcut);
        assertTrue(ShadowToast.showedToast("正在为您添加"));
        assertEquals(ShortCutActivity.class.getName(), shortcut.getComponent().getClassName());
        // The shortcut for copy 0 carries 0 in this extra.
        assertEquals(0, shortcut.getIntExtra("_VA_|_user_id_", -1));
    }

    // A shortcut opens its clone; a VIP copy's shortcut checks payment; a removed clone goes home.
    @Test
    public void shortcutOpensClone() throws Exception {
        // Login and payment at level 1 come before home, so the VIP copy's shortcut can be
        // created.
        String userid = String.valueOf(login().getUserid());
        server.markPaid(userid, 1);
        MainActivity home = home();
        vipStored(1);
        addApp(home, "Notes");
        addApp(home, "Notes");
        Intent free = shortcut(home, "Notes");
        Intent vip = shortcut(home, "Notes", 1);

        ShortCutActivity opened = open(ShortCutActivity.class, vip);
        waitUntil("the notice", () -> shownTexts(opened).contains("正在启动，请稍候…"));
        launched(NOTES);
        assertTrue(opened.isFinishing());

        // After payment is set back to 0, the VIP shortcut returns to MainActivity instead of
        // launching.
        server.markPaid(userid, 0);
        open(ShortCutActivity.class, vip);
        waitForStarted(MainActivity.class);

        open(ShortCutActivity.class, free);
        launched(NOTES);
        // Both copies, user 0 and user 1, are removed, so the free shortcut finds no installed
        // app.
        VirtualCore.get().uninstallPackageAsUser(NOTES, 0);
        VirtualCore.get().uninstallPackageAsUser(NOTES, 1);
        open(ShortCutActivity.class, free);
        assertTrue(ShadowToast.showedToast("您已卸载了该应用，请重新添加"));
        waitForStarted(MainActivity.class);
    }

    // Tiles and clones survive a restart (a new application).
    @Test
    public void tilesSurviveRestart() throws Exception {
        addApp(home(), "Chat");
        // Re-running MyApplication under the main process name stands for a restart; the new home
        // must still launch Chat from stored data.
        startProcess(app().getPackageName());
        MainActivity home = home();
        click(tile(home, "Chat", 0), false);
        launched(CHAT);
    }

    // MyApplication sets the delegates in a clone process, the install listener in the server process.
    @Test
    public void cloneProcessesGetDelegatesAndInstallListener() throws Exception {
        VirtualCore core = VirtualCore.get();
        try {
            // Delegates are cleared first, so the checks show only what onCreate set; the finally
            // block clears them again for later tests.
            clearDelegates(core);
            startProcess(app().getPackageName());
            // The main process gets no phone-info delegate.
            assertNull(core.getPhoneInfoDelegate());
            // ":p0" is a clone process: it gets the component, phone-info and task-description
            // delegates, but no install listener.
            startProcess(app().getPackageName() + ":p0");
            assertNotNull(core.getComponentDelegate());
            assertNull(core.getAppRequestListener());
            // The same device id given for users 0 and 1 must come back as two different
            // 15-character ids.
            String first = core.getPhoneInfoDelegate().getDeviceId("358240051111110", 0);
            String second = core.getPhoneInfoDelegate().getDeviceId("358240051111110", 1);
            assertTrue(!first.equals(second) && first.length() == 15 && second.length() == 15);
            // For user 1 the task label becomes "Notes (2)", the user number plus one in brackets.
            assertEquals("Notes (2)", core.getTaskDescriptionDelegate()
                    .getTaskDescription(new ActivityManager.TaskDescription("Notes"), 1).getLabel());

            // Only the ":server" process sets the install listener; a request with the device
            // app's apk path installs it into the engine and shows a toast.
            startProcess(app().getPackageName() + ":server");
            deviceApp(CHAT, "Chat", true);
            core.getAppRequestListener().onRequestInstall("/data/app/" + CHAT + "/base.apk");
            assertTrue(ShadowToast.showedToast("安装成功: " + CHAT));
            assertTrue(core.isAppInstalled(CHAT));
        } finally {
            clearDelegates(core);
        }
    }

    /**
     * Sets the shadow activity manager's running processes to a single entry with this pid under
     * the given name, then builds a MyApplication, attaches it to the base context through the
     * hidden attach method and calls onCreate, so the code sees name as its own process.
     */
    static void startProcess(String name) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        MyApplication application = new MyApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, application, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
        application.onCreate();
    }

    static void clearDelegates(VirtualCore core) {
        core.setComponentDelegate(null);
        core.setPhoneInfoDelegate(null);
        core.setTaskDescriptionDelegate(null);
        core.setAppRequestListener(null);
    }

    /**
     * Registers a package with a label and a sourceDir under /data/app; with launcher, it also
     * adds pkg.MainActivity with a MAIN/LAUNCHER filter, which the picker and the launches rely
     * on.
     */
    static void deviceApp(String pkg, String label, boolean launcher) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app().getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Installs Notes and Chat as launchable apps before opening home; the add tile's text shows
     * that the grid has loaded.
     */
    static MainActivity home() throws Exception {
        deviceApp(NOTES, "Notes", true);
        deviceApp(CHAT, "Chat", true);
        MainActivity home = open(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil("the home grid", () -> shownTexts(home).contains("添加应用"));
        return home;
    }

    static AddAppActivity openPicker(MainActivity home) throws Exception {
        click(tile(home, "添加应用", 0), false);
        // The picker is started for a result with request code 5; Robolectric does not start it,
        // so the test opens it from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        AddAppActivity picker = open(AddAppActivity.class, request.intent);
        waitUntil("the device apps", () -> shownTexts(picker).contains("Notes"));
        return picker;
    }

    static void pick(MainActivity home, AddAppActivity picker, String label) throws Exception {
        int before = tileCount(home);
        // Clicking a label must finish the picker; its result code and intent are then passed back
        // to home by hand, as Robolectric does not deliver results.
        click(find(picker.getWindow().getDecorView(), label, 0), false);
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(new Intent(home, AddAppActivity.class), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // before is counted before the click, so the wait passes only once exactly one tile is
        // added.
        waitUntil(label + " added", () -> tileCount(home) == before + 1);
    }

    static void addApp(MainActivity home, String label) throws Exception {
        pick(home, openPicker(home), label);
    }

    static int tileCount(MainActivity home) {
        return ((RecyclerView) home.findViewById(R.id.app_list)).getAdapter().getItemCount();
    }

    /**
     * Reads only the attached children of the grid, that is, the tiles laid out on screen.
     */
    static List<String> tileNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_app_name)).getText().toString());
        }
        return names;
    }

    static boolean vipMarkShown(RecyclerView grid, int index) {
        return grid.getChildAt(index).findViewById(R.id.item_app_vip).getVisibility() == View.VISIBLE;
    }

    static View tile(MainActivity home, String name, int copy) throws Exception {
        // Tiles appear after asynchronous loading, so the lookup is retried until the copy-th
        // matching text exists.
        waitUntil("the tile " + name, () -> find(home.findViewById(R.id.app_list), name, copy) != null);
        return find(home.findViewById(R.id.app_list), name, copy);
    }

    static void menu(MainActivity home, String name, String entry) throws Exception {
        menu(home, name, 0, entry);
    }

    static void menu(MainActivity home, String name, int copy, String entry) throws Exception {
        click(tile(home, name, copy), true);
        // The long press shows a dialog, and the entry is clicked by its text inside that dialog.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry, 0), false);
    }

    static Intent shortcut(MainActivity home, String name) throws Exception {
        return shortcut(home, name, 0);
    }

    static Intent shortcut(MainActivity home, String name, int copy) throws Exception {
        // Broadcasts already sent are counted first, so only those sent by this menu action are
        // scanned.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        menu(home, name, copy, "添加到桌面");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app()).getBroadcastIntents();
        // Returns the inner launch intent of the first INSTALL_SHORTCUT broadcast, after checking
        // its name; null if none was sent.
        for (Intent intent : all.subList(sent, all.size())) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                assertEquals(name, intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                return intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        return null;
    }

    static void vipStored(int status) throws Exception {
        // Boxed so that equals compares with the stored object; 0 is the default when nothing is
        // stored.
        waitUntil("the VIP state", () -> Integer.valueOf(status).equals(SPUtils.get(app(), Const.KEY_IS_VIP_CODE, 0)));
    }

    static void drawerOpens(MainActivity home) throws Exception {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.homepage_dlyt);
        waitUntil("the drawer", () -> {
            // Called on each poll to step the drawer's slide, so it can reach the open state.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    static Intent launched(String pkg) throws Exception {
        // One-element array, because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        waitUntil(pkg + " launched", () -> (found[0] = nextLaunch(pkg)) != null);
        return found[0];
    }

    static Intent nextLaunch(String pkg) {
        Intent next;
        // Consumes started activities until one belongs to pkg, discarding the others; returns
        // null once none are left, so a null means no launch since the last drain.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (pkg.equals(next.getPackage())) {
                return next;
            }
        }
        return null;
    }

    static View find(View root, String text, int copy) {
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        // Matches are gathered depth-first, and copy picks the nth one; null when there are fewer.
        return found.size() > copy ? found.get(copy) : null;
    }

    private static void collect(View view, String text, List<View> found) {
        // isShown skips text inside hidden views.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    static void click(View view, boolean longPress) {
        // Climbs from the text view to the first ancestor that takes this kind of click, such as a
        // tile's root holding the listener.
        while (!(longPress ? view.isLongClickable() : view.hasOnClickListeners())) {
            view = (View) view.getParent();
        }
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void clickId(Dialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Unlike collect, gathers every TextView's text, hidden ones included.
     */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collectAll(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectAll(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
