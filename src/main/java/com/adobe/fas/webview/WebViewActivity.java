/*
 * Shows one web page in a full-screen WebView. The launching intent supplies the page URL, the
 * action-bar title and optional enter/exit animation resources. onCreate keeps the WebView hidden
 * behind a progress bar until the client's onPageFinished swaps the two, and a load error replaces
 * the page with a localized message. Links open inside the same WebView, so the back key walks its
 * history before leaving the activity. Both the home button and back close through finish(), which
 * applies the passed transition.
 */
package com.adobe.fas.webview;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.adobe.fas.R;
import com.adobe.fas.Util.BaseActivity;
import com.adobe.fas.Util.FASUtils;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra key for the page to load; when it is absent nothing is loaded and the progress
     * bar stays up.
     */
    public static final String URL = "url";

    public static final String ACTION_BAR_TITLE = "title";

    private ProgressBar mWebProgressBar;

    private WebView mWebView;

    private int mEnterAnim;

    private int mExitAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        FASUtils.overrideActionBarBackBehavior(this);

        mWebView = (WebView) findViewById(R.id.webView);
        // Hidden until onPageFinished reveals it, so the user does not see a partly loaded page.
        mWebView.setVisibility(View.GONE);

        mWebProgressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        mWebProgressBar.setVisibility(View.VISIBLE);

        FASUtils.clearCookies(this);

        final WebSettings webSettings = mWebView.getSettings();
        // Stops the WebView from keeping form input and passwords typed into the page.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);


        if(getIntent().getStringExtra(ACTION_BAR_TITLE) != null && (getActionBar() != null)){
            getActionBar().setTitle(getIntent().getStringExtra(ACTION_BAR_TITLE));
        }

        if(getIntent().getStringExtra(URL) != null){
        	// The cache is cleared before the load and LOAD_NO_CACHE is set below, so the page
        	// comes from the network rather than a stored copy.
        	mWebView.clearCache(true);
            mWebView.loadUrl(getIntent().getStringExtra(URL));
        }

        // Both extras default to 0, which finish() treats as no custom animation.
        mEnterAnim = getIntent().getIntExtra("enterAnim", 0);
        mExitAnim = getIntent().getIntExtra("exitAnim", 0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // default base density is 160 in Android. So we divide by that
        // value and multiply by 100 to get % scale
        int scaleFactor = (metrics.densityDpi * 100) / 160;

        // Traced example: densityDpi 320 gives 320*100/160 = 200, so the page starts at 200%; 240
        // dpi gives 150%.
        mWebView.setInitialScale(scaleFactor);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the page is replaced by a bold HTML message taken from the app's
                // strings.
                String webContent = "<html><body><b><font size=6>" + getResources().getString(R.string.IDS_NO_PREVIEW_AVAILABLE) + "</font></b></body></html>";
                mWebView.loadData(webContent, "text/html", null);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load clicked links itself, which keeps them in
                // the back history that onBackPressed uses.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
            	// The up arrow closes through finish(), so the intent's exit animation applies
            	// here too.
            	finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        
        // Called right after super.finish() so the transition replaces the default one; it applies
        // only when both resources were given, and a single one is ignored.
        if(mEnterAnim != 0 && mExitAnim != 0)
        	overridePendingTransition(mEnterAnim, mExitAnim);
    }
    
    @Override
    public void onBackPressed() {
        if(mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }
}
