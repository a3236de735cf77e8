/*
 * Shows the about page. The activity registers with MyApplication for exit(), sets a back-style
 * caption, then loads the bundled about.html asset into a WebView.
 */
package cm.hetao.anlubao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;

public class AboutActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private WebView mWebView = null;
    Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about);
        setCaption("关于我们");
        setStyle(STYLE_BACK);
        findViews();
        // findViews must run first so that mWebView is set before setWebView configures it.
        setWebView();
    }

    private void findViews() {
        mWebView = (WebView) findViewById(R.id.webview);
    }

    @SuppressLint("JavascriptInterface")
    private void setWebView() {
        try {
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The no-cache mode together with clearCache(true) makes the page load fresh from the
            // asset each time the screen opens.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.clearCache(true);// 清除缓存

            mWebView.setInitialScale(99);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);// 字体大小
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // 设置Web视图
            mWebView.setWebViewClient(new WebViewClient() {
                // Setting a client keeps link navigation inside this WebView; its page-finished
                // hook does nothing.
                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            mWebView.loadUrl("file:///android_asset/about.html");

        } catch (Exception ex) {
            // Any exception while configuring or loading is only logged, leaving the screen with
            // whatever the WebView shows.
            Log.e(TAG, ex.getMessage());
        }
    }
}
