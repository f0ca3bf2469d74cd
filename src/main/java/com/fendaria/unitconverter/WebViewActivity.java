/*
 * Shows one web page inside the app, with the address and toolbar title taken from the intent
 * extras "url" and "title". With a connection, onCreate configures the WebView and starts the
 * load. It also installs a client that keeps links with the site's prefix in the view and sends
 * telephone, mail and all other links to other apps. Without a connection it only shows a
 * snackbar. onBackPressed walks the WebView history and leaves the screen once there is no history
 * left or the blank error page is showing.
 */
package com.fendaria.unitconverter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fendaria.unitconverter.utility.AnalyticsHelper;
import com.fendaria.unitconverter.utility.AppLogger;
import com.fendaria.unitconverter.utility.AppUtils;
import com.fendaria.unitconverter.utility.NetworkChecker;

import java.net.URLDecoder;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    ImageView backButton;
    ImageView shareButton;
    ImageView settingsButton;
    TextView titleView;
    WebView webView;
    ContentLoadingProgressBar progressBar;
    RelativeLayout rootLayout;

    NetworkChecker connectivityChecker;

    private AnalyticsHelper analytics;

    /**
     * Both default to an empty string and stay that way when the matching extra is absent.
     */
    String url = "";
    String title = "";

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivNavBack) {
            finish();
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
    }

    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (toolbar != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (isInMultiWindowMode()) {
                        toolbar.setPadding(0, 0, 0, 0);
                    } else {
                        toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                    }
                } else {
                    toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
                }
            }
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.ivNavBack);
        shareButton = findViewById(R.id.ivShare);
        settingsButton = findViewById(R.id.ivSettings);
        titleView = findViewById(R.id.tvTitle);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.loadingProgressBar);
        rootLayout = findViewById(R.id.layoutRootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        analytics = new AnalyticsHelper(this);
        connectivityChecker = new NetworkChecker(this);
        bindViews();
        bindClickListeners();
        applyStatusBarPadding();

        //Hide some views
        shareButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);

        //get url
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }

        //get title
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        titleView.setText(title);

        //load url initial
        if (connectivityChecker.isNetworkConnected()) {
            // The page is fitted to the screen width (wide viewport plus overview mode), with
            // pinch zoom on and the on-screen zoom buttons hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadUrl(url);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The bar is shown on every page start and hidden on every finish, and this
                    // includes the blank error page.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // A failed page (not one of its images or scripts) is replaced by about:blank.
                    // onBackPressed treats that page as a signal to leave rather than go back to
                    // the failed page.
                    if (request.isForMainFrame()) {
                        view.loadUrl("about:blank");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Handle clicks in the web view: to redirect the call to phone, email, and browser.
                    if (url.startsWith("tel:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        String emailTo = url.substring(7).split("\\?")[0];
                        emailTo = URLDecoder.decode(emailTo);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.email)));
                        return true;
                    } else if (!url.startsWith("http://www.appsite.example/")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    //Hand the download to another app
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
        } else {
            // Without a connection the WebView is left unconfigured and nothing is loaded, so the
            // client and the download handler are never installed.
            progressBar.setVisibility(View.GONE);
            AppUtils.showSnackbar(this, rootLayout, getString(R.string.no_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Example: after opening page A and following a link to page B that fails, the history
            // is A, B, about:blank. Back on the blank page leaves the screen instead of returning
            // to the failed B. On a normal page, back goes one step back in the history.
            if (webView.canGoBack()) {
                if (webView.getUrl().equals("about:blank")) {
                    super.onBackPressed();
                } else {
                    webView.goBack();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any exception in the checks above, such as a null current URL, is logged, and the
            // screen then closes as on a normal back press.
            AppLogger.log("Error in webVew");
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Logs the mode change with this screen's label, then recomputes the toolbar padding for
        // the new mode.
        analytics.logEvent("Multi Window Mode", isInMultiWindowMode ? "Entered" : "Left", "WebView");
        applyStatusBarPadding();
    }
}
