/*
 * Runs the home screen's upgrade path against a server that offers version 13 with a prepared
 * package. It then watches the dialogs, the download progress, the signature check and the install
 * intent. Before each test, 300 KiB of seeded random bytes are written as the package. After each
 * test, the server is set back to version 12 so later tests get no offer. The app ends the process
 * on several outcomes, so exits runs a step under a SecurityManager that turns System.exit into an
 * exception and reports whether it happened.
 */
package com.norbelio.virtual;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.dialog.UpgradeingDialog;
import com.norbelio.virtual.download.database.YGDownloadHelper;
import com.norbelio.virtual.utils.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTestBase {
    /**
     * offered waits until tv_content shows exactly this text.
     */
    private static final String REMARK = "1.5.0：修复闪退，分身启动更快";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 300 × 1024 = 307200 bytes; tv_size must read "/" followed by StorageUtil.formatSize of this
     * length.
     */
    private final byte[] pkg = new byte[300 * 1024];
    private File apk;
    /**
     * Where the download is expected to land; the install intent, the byte comparison and the
     * archive signature info all use this path.
     */
    private final File saved = new File(YGDownloadHelper.DOWNLOAD_DIR, "app-13.apk");

    @Before
    public void newerPackage() throws Exception {
        // Seed 13 gives the same bytes on every run.
        new Random(13).nextBytes(pkg);
        apk = tmp.newFile("app-13.apk");
        Files.write(apk.toPath(), pkg);
    }

    @After
    public void noNewerVersion() throws Exception {
        // Version 12, not forced and with no file, so a later home screen offers nothing.
        server.setLatestVersion(12, "当前已是最新版本", false, null);
    }

    // The home screen's version check shows the remark; accepting downloads with progress, checks the signature and installs.
    @Test
    public void acceptedUpgradeIsDownloadedCheckedAndInstalled() throws Exception {
        MainActivity home = offered(false);
        signed("c0ffee");
        accept();
        TextView size = (TextView) shown(R.id.tv_size);
        TextView done = (TextView) shown(R.id.tv_txt_prog);
        // The condition never holds, so the wait can only end by the app calling System.exit,
        // which exits reports as true.
        assertTrue(exits(() -> waitUntil("the install", () -> false)));
        assertEquals("/" + StorageUtil.formatSize(pkg.length), size.getText().toString());
        assertTrue(done.length() > 0);
        Intent install = installer();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        // The saved file must match what the server served, byte for byte.
        assertArrayEquals(pkg, Files.readAllBytes(saved.toPath()));
        assertTrue(home.isFinishing());
    }

    // A package signed by someone else is not installed; "更新失败" and the app exits.
    @Test
    public void packageWithOtherSignatureIsRefused() throws Exception {
        MainActivity home = offered(false);
        // The installed app is signed c0ffee and the archive badbad, so the signatures differ.
        signed("badbad");
        accept();
        assertTrue(exits(() -> waitUntil("the exit", () -> false)));
        assertTrue(ShadowToast.showedToast("更新失败，建议退出重新启动"));
        assertNull(installer());
        assertNull(shown(R.id.progress));
        assertTrue(home.isFinishing());
        // Started again, the progress dialog shows once more.
        UpgradeingDialog progress = new UpgradeingDialog(home);
        progress.showDialog();
        progress.dismissDialog();
        progress.showDialog();
        assertTrue(progress.getProgressBar().isShown());
    }

    // Declining goes on unless the upgrade is forced; a forced one exits, also when the mobile-data prompt is declined.
    @Test
    public void decliningExitsOnlyWhenForced() throws Exception {
        MainActivity home = offered(false);
        // Not forced: cancelling neither exits nor finishes the home screen.
        assertFalse(exits(() -> shown(R.id.cancel).performClick()));
        assertFalse(home.isFinishing());
        home = offered(true);
        assertTrue(exits(() -> shown(R.id.cancel).performClick()));
        assertTrue(home.isFinishing());
        home = offered(true);
        // Accepting the forced offer leads to the non-WLAN prompt, whose cancel must also exit.
        shown(R.id.ok).performClick();
        assertTrue(exits(() -> shown(R.id.cancel).performClick()));
        assertTrue(home.isFinishing());
    }

    private MainActivity offered(boolean forced) throws Exception {
        // Clears dialogs from an earlier offer so shown() only finds this one's views.
        ShadowDialog.reset();
        server.setLatestVersion(13, REMARK, forced, apk);
        MainActivity home = open(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil("the upgrade dialog", () -> shown(R.id.tv_content) != null
                && REMARK.equals(((TextView) shown(R.id.tv_content)).getText().toString()));
        return home;
    }

    /**
     * Sets the installed package's signature to c0ffee and registers archive info for the saved
     * path with the given signature; c0ffee matches, anything else does not.
     */
    private void signed(String archiveSignature) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{new Signature("c0ffee")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{new Signature(archiveSignature)};
        pm.setPackageArchiveInfo(saved.getPath(), archive);
    }

    private void accept() throws Exception {
        shown(R.id.ok).performClick();
        // The first ok leads to a second prompt starting with 目前处于非WLAN网络, whose ok starts the
        // download.
        assertTrue(((TextView) shown(R.id.tv_content)).getText().toString().startsWith("目前处于非WLAN网络"));
        shown(R.id.ok).performClick();
        waitUntil("the progress dialog", () -> shown(R.id.progress) != null);
    }

    /**
     * Walks shown dialogs from newest to oldest and skips any no longer showing, so a closed
     * dialog's views are ignored and a newer dialog wins over an older one with the same id.
     */
    private static View shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).getWindow().findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Consumes started intents up to the first ACTION_VIEW; intents before it are discarded, and
     * null means none was started.
     */
    private static Intent installer() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /**
     * A type of its own so exits can tell the trapped exit apart from any other SecurityException.
     */
    private static final class Exit extends SecurityException {
    }

    static boolean exits(Action action) throws Exception {
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only exits are blocked, and the old manager can be
        // put back afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            action.run();
            return false;
        } catch (Exception e) {
            // The Exit may come wrapped as the cause of another exception, for example one thrown
            // through a callback or a wait, so the whole cause chain is searched.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) {
                    return true;
                }
            }
            throw e;
        } finally {
            // Always restored, so the exit trap does not outlive this call.
            System.setSecurityManager(before);
        }
    }
}
