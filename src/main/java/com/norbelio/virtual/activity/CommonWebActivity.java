/*
 * Shows a page in a ProgressWebView under a title bar, either loaded from a URL or rendered from
 * an HTML string. The three static starters all put title, content and isurl into the intent.
 * onCreate reads them back to set the title and to pick how content loads, and the about flag from
 * startAbout reveals the search_service bar. Back steps through the web history before it closes
 * the screen.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.R;
import com.norbelio.virtual.customview.ProgressWebView;
import com.norbelio.virtual.utils.ToastUtil;

public class CommonWebActivity extends BaseActivity {
    @Bind(R.id.titlebar)
    LinearLayout       titleBar;
    @Bind(R.id.titlebar_title)
    TextView           titleView;
    @Bind(R.id.titlebar_back)
    ImageView          titleBackView;
    @Bind(R.id.img_qq_connet)
    ImageView          imgQqConnet;
    @Bind(R.id.webView)
    ProgressWebView    webView;
    @Bind(R.id.search_service)
    LinearLayout       searchService;


    public static void start(Context context,String title,String content,boolean isUrl){
        final Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("isurl",isUrl);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity or the cast throws; request code 111 is what
     * EnterActivity.onActivityResult checks for.
     */
    public static void startForResult(Context context,String title,String content,boolean isUrl){
        final Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("isurl",isUrl);
        ((Activity)context).startActivityForResult(intent,111);
    }

    public static void startAbout(Context context,String title,String content,boolean isUrl){
        final Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("isurl",isUrl);
        // Only this starter sets about, which onCreate uses to show searchService.
        intent.putExtra("about",true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_commweb);
        // Binding has to follow setContentView, since the views are looked up in the inflated
        // layout; the fields are null until it runs.
        ButterKnife.bind(this);
        // JavaScript and DOM storage are on for loaded pages. Wide viewport with overview mode
        // fits the page to the screen width, and built-in zoom with hidden controls allows pinch
        // zoom without on-screen buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        String title = getIntent().getStringExtra("title");
        // A missing title leaves whatever text the layout gives the title view.
        if(title!=null){
            titleView.setText(title);
        }
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgQqConnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                   String qq="10000";//service's QQ
                    // Opens a chat through the mqqwpa URI scheme; when no installed app handles
                    // it, startActivity throws ActivityNotFoundException and a toast is shown
                    // instead.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="
                                    + qq)));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show(CommonWebActivity.this, "未找到QQ");
                }
            }
        });

        // isurl defaults to true, so an intent without it treats content as a URL; a null content
        // loads nothing either way.
        boolean isUrl = getIntent().getBooleanExtra("isurl",true);
        String content = getIntent().getStringExtra("content");
        if(isUrl&&content!=null){
            webView.loadUrl(content);
        }else if(!isUrl&&content!=null){
            Log.e("about","content="+content);
            // Renders content as an HTML string in UTF-8, with no base URL and no history URL.
            webView.loadDataWithBaseURL(null,content, "text/html", "UTF-8", null);
        }

        boolean isAbout = getIntent().getBooleanExtra("about",false);
        if(isAbout){
            searchService.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, two back presses return to the first page and a
        // third finishes the activity.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }
}
