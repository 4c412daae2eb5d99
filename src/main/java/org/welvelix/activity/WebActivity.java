package org.welvelix.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.welvelix.R;
import org.welvelix.base.Constants;
import org.welvelix.view.ActionBarView;

/**
 * 网页（用户协议、隐私政策）。The Bundle under Constants.DATA holds "webUrl" and "title"; the
 * ActionBarView's back button finishes it.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Bundle bundle = getIntent().getBundleExtra(Constants.DATA);
        ActionBarView actionBarView = findViewById(R.id.actionBarView);
        WebView webView = findViewById(R.id.webView);
        // Pages and their links stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        if (bundle != null) {
            actionBarView.setTitle(bundle.getString("title"));
            webView.loadUrl(bundle.getString("webUrl"));
        }
    }
}
