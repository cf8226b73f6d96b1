package com.mivitra.taxidriver.client.feature.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.SocketResponse;

/**
 * Shows the terms of use (extra "fromAction" 1) or the privacy policy (2) in a WebView, from the
 * links the app's strings give (link_term, link_privacy); the callers open it only when that link
 * is set. It returns nothing and ignores socket replies.
 */
public class TermOfUseActivity extends BaseDriverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int fromAction = getIntent().getIntExtra("fromAction", 1);
        String url;
        if (fromAction == 2) {
            setTitle(R.string.privacy_policy);
            url = getString(R.string.link_privacy);
        } else {
            setTitle(R.string.term_of_use);
            url = getString(R.string.link_term);
        }

        WebView webView = findById(R.id.wvTermOfUse);
        // Links inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_term_of_use;
    }

    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {

    }
}
