package com.welritix.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.welritix.R;
import com.welritix.extras.ConstantKeys;

/**
 * Shows the document at the REDIRECTURL extra, such as a syllabus.
 */
public class WebPdfActivity extends AppCompatActivity {

    /**
     * WebActivity inherits this setup for the payment page, so changes here reach both screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSupportActionBar(findViewById(R.id.toolbar));

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the app rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(ConstantKeys.REDIRECT_URL));
    }
}
