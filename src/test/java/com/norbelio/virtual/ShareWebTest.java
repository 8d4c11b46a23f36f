/*
 * Covers the share dialog and CommonWebActivity. The share test opens the dialog from the title
 * bar once per target. Each time it waits for the link to arrive from Abouts.GetGfurl, and checks
 * that the click closes the dialog and starts a chooser around an ACTION_SEND intent carrying that
 * link. The web test checks URL against inline-HTML loading and the search row. It also checks
 * that a download nothing can handle is dropped, the contact button's toast, and that the back
 * button closes the page.
 */
package com.norbelio.virtual;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norbelio.virtual.activity.CommonWebActivity;
import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.dialog.DialogHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import share.UMShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareWebTest extends AppTestBase {

    // The title bar's share button opens the dialog; each target hands the server's link to the share sheet.
    @Test
    public void shareButtonSharesServerLinkToEachTarget() throws Exception {
        MainActivity home = VipTest.home();
        // Each opening of the dialog asks for the link again, so after the loop the count must
        // have risen by exactly the number of targets, 4.
        int asked = server.hits("Abouts.GetGfurl");
        int[] targets = {R.id.dialog_share_wx, R.id.dialog_share_qq, R.id.dialog_share_wx_circle, R.id.dialog_share_more};
        for (int target : targets) {
            // A fresh dialog is opened for every target because a share click closes the previous
            // one.
            home.findViewById(R.id.titlebar_share).performClick();
            sharesLink(ShadowDialog.getLatestDialog(), target);
        }
        assertEquals(asked + targets.length, server.hits("Abouts.GetGfurl"));
        // Content of a type (typeId other than -1) goes to WeChat friends, QQ and moments with its link.
        for (int i = 0; i < 3; i++) {
            // Only the first three targets are tried with typed content; dialog_share_more is left
            // out here.
            sharesLink(DialogHelper.showShareDialog(home, new UMShare(home), 1, 1, null), targets[i]);
        }
    }

    /**
     * The button only gets its click listener once the link has arrived, so that is what is waited
     * on. The started-activity queue is drained first, so the next intent read is the chooser from
     * this click.
     */
    private static void sharesLink(Dialog dialog, int target) throws Exception {
        View button = dialog.findViewById(target);
        waitUntil("the share link", button::hasOnClickListeners);
        // Empty body on purpose: each getNextStartedActivity call removes one intent, so the loop
        // empties the queue.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        button.performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.shop-b.example/download"));
    }

    // The web page loads a URL (with the service row for "about") or inline HTML; a download no app takes is dropped; QQ contact without QQ.
    @Test
    public void webPageLoadsUrlOrHtmlAndQqContactNeedsQq() throws Exception {
        String url = "http://help.example/apps/v2/?service=Bao.ServiceAnswer";
        CommonWebActivity.startAbout(VipTest.caller(), "常见问题", url, true);
        CommonWebActivity about = open(CommonWebActivity.class, waitForStarted(CommonWebActivity.class));
        assertEquals(url, shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(shownTexts(about).contains("常见问题"));
        // startAbout with true shows the search_service row; start with false, below, leaves it
        // hidden.
        assertTrue(about.findViewById(R.id.search_service).isShown());

        String html = "<html><body>说明</body></html>";
        CommonWebActivity.start(VipTest.caller(), "说明", html, false);
        CommonWebActivity page = open(CommonWebActivity.class, waitForStarted(CommonWebActivity.class));
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        // Given HTML, the page loads it as data through loadDataWithBaseURL, not as a URL.
        assertEquals(html, web.getLastLoadDataWithBaseURL().data);
        assertFalse(page.findViewById(R.id.search_service).isShown());

        // With this on, Robolectric throws when an intent has no activity to handle it, so the
        // download call passes only if the page does not start anything.
        shadowOf(app()).checkActivities(true);
        web.getDownloadListener().onDownloadStart("http://dl.example/file.bin", "", "", "application/x-unknown", 1);
        // No app here handles the contact request, so the button must answer with the 未找到QQ toast
        // instead.
        page.findViewById(R.id.img_qq_connet).performClick();
        assertTrue(ShadowToast.showedToast("未找到QQ"));
        page.findViewById(R.id.titlebar_back).performClick();
        assertTrue(page.isFinishing());
    }
}
