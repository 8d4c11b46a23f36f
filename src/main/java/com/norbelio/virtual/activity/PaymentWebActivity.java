/*
 * Shows a payment page in a WebView that is started with a title and a URL, and tells the rest of
 * the app to refresh once a payment may have happened. The page can call checkPayOrderState
 * through the JavaScript bridge, and navigation to non-web schemes is handed to other apps; both
 * of these set pendingRefresh. Leaving by the back arrow, by the back key at the root of the
 * history, or by the delayed close after the bridge call sends the refresh_data broadcast only
 * when that flag is set. onDestroy cancels the delayed close.
 */
package com.norbelio.virtual.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.customview.ProgressWebView;
import com.norbelio.virtual.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PaymentWebActivity extends BaseActivity {

    @Bind(R.id.webView) ProgressWebView webView;
    @Bind(R.id.img_qq_connet) ImageView titleRefresh;
    @Bind(R.id.titlebar) LinearLayout titleBar;
    @Bind(R.id.titlebar_title) TextView titleView;
    @Bind(R.id.titlebar_back) ImageView titleBackView;

    private boolean pendingRefresh;
    private Handler handler;

    /**
     * Both extras are optional: a null title keeps the layout's text, and an empty or missing url
     * loads nothing.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, PaymentWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_commweb);
        ButterKnife.bind(this);
        // The bridge is exposed to page scripts under the name JsInterface, so the page can call
        // its annotated method.
        webView.addJavascriptInterface(new JavaScriptInterface(PaymentWebActivity.this), "JsInterface");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRefreshBroadcast();
                finish();
            }
        });
        titleRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        webView.setWebChromeClient(new MyWebChomeClient());
        webView.setWebViewClient(new MyWebViewClient());

        // The reload control starts hidden; its click listener still reloads the page if the
        // control is later shown.
        titleRefresh.setVisibility(View.INVISIBLE);

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // Only this first load carries the Referer header; headers passed to loadUrl apply to
            // that request alone, not to later navigations inside the page.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", "http://www.referer.example/");
            webView.loadUrl(url, headers);
        }
    }

    /**
     * The bridge is an inner class, so besides the stored context it reaches the activity's
     * handler, flag and finish directly.
     */
    public class JavaScriptInterface {

        Context context;
        JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void checkPayOrderState(){
            LogUtil.log("PaymentWeb", "支付成功");
            if(handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            pendingRefresh = true;
            sendRefreshBroadcast();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Dropping pending callbacks keeps the delayed finish from running on an already destroyed
        // activity.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

/**
 * Both overrides only defer to the default behaviour.
 */
public class MyWebChomeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }


public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any other scheme, such as a custom app link, is opened with ACTION_VIEW by whichever app
        // claims it. Returning true stops the WebView from loading it; false after
        // ActivityNotFoundException lets the WebView try it itself.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            boolean could = false;
            try {
                // The flag is set before the attempt, so it stays set even when no app can open
                // the link.
                pendingRefresh = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                could = true;
            } catch (ActivityNotFoundException e) {
                // no app handles this scheme; let the WebView load it
            }
            return could;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }
}


    /**
     * Leaving the page is silent unless a payment path set the flag, either the bridge call or an
     * external-scheme link.
     */
    private void sendRefreshBroadcast() {
        if (pendingRefresh) {
            Intent intent = new Intent();
            intent.setAction("refresh_data");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first; only at its start does the activity broadcast
        // and close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            sendRefreshBroadcast();
            finish();
        }
    }
}
