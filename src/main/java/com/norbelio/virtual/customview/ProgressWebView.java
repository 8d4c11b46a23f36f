/*
 * A WebView that overlays a thin horizontal progress bar and reports page titles. The chrome
 * client drives the bar from load progress and forwards titles to the single registered listener.
 * The web client lets the view load only http and https links and cancels pages with certificate
 * errors. Downloads are handed to whatever app accepts a view intent for the URL, and scrolling
 * moves the bar so it stays at the top of the visible area.
 */
package com.norbelio.virtual.customview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.norbelio.virtual.R;

/**
 * 带进度显示的 webview
 */

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private OnRefreshTitleListener refreshTitleListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so the bar takes absolute params: full width, 5 pixels
        // tall, at 0,0.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);

        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());

        // 设置下载
        this.setDownloadListener(new DownloadListener());
    }

    // 页面滚动监听
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar is a child of the scrolled content, so it is moved to the new scroll position to
        // stay pinned to the top edge.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class DownloadListener implements android.webkit.DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // Hands the download URL to another app. If no app handles it, the download is dropped.
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true keeps the WebView from loading the URL, so a link such as tel: or
            // mailto: is stopped here; returning false lets http and https links load in this
            // view.
            if (!url.startsWith("http:") && !url.startsWith("https:")) { // 非http 和 https 连接停止webview加载
                view.stopLoading();
                Log.e("webview", "stopLoading...");
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // 报错信息
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String errorInfo = view.getUrl();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorInfo += " " + error.getErrorCode();
            }
        }

        // https 证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Reaching 100 hides the bar; any lower value shows it again, so the next page load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Titles are dropped when no listener is set.
            if (refreshTitleListener != null) {
                refreshTitleListener.onRefreshTitle(title);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops title delivery.
     */
    public void setOnRefreshTitleListener(OnRefreshTitleListener refreshTitleListener) {
        this.refreshTitleListener = refreshTitleListener;
    }

    public interface OnRefreshTitleListener {
        void onRefreshTitle(String title);
    }
}
