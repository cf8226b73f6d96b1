package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import unnamed.Config;
import unnamed.DatabaseManager;
import unnamed.ErrorLogger;
import unnamed.SocketFragment;
import unnamed.SocketResponse;

/**
 * The drawer's About entry. When the fleet's about setting (DatabaseManager.getAboutSetting) names
 * a page of its own for the driver app, that page is shown in a WebView; otherwise the default
 * content is shown: the app name and revision and the links to the terms of use and the privacy
 * policy (TermOfUseActivity with fromAction 1 or 2), each only when its link is set.
 */
public class AboutFragment extends SocketFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.about);

        Config.About about = DatabaseManager.getInstance(getActivity()).getAboutSetting();
        String url = null;
        if (about != null && about.getDrvApp() != null && !about.getDrvApp().isDefaultContent()) {
            url = about.getDrvApp().getUrl();
        }

        WebView webView = (WebView) view.findViewById(R.id.wvAbout);
        View defaultContent = view.findViewById(R.id.llAboutDefault);
        if (!TextUtils.isEmpty(url)) {
            defaultContent.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            return;
        }

        webView.setVisibility(View.GONE);
        defaultContent.setVisibility(View.VISIBLE);
        // The app's revision, the manifest's versionName.
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.tvAboutVersion)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException ex) {
            ErrorLogger.printStackTrace(ex);
        }

        View termRow = view.findViewById(R.id.tvAboutTerm);
        View privacyRow = view.findViewById(R.id.tvAboutPrivacy);
        termRow.setVisibility(TextUtils.isEmpty(getString(R.string.link_term)) ? View.GONE : View.VISIBLE);
        privacyRow.setVisibility(TextUtils.isEmpty(getString(R.string.link_privacy)) ? View.GONE : View.VISIBLE);
        termRow.setOnClickListener(v -> openTermOfUse(1));
        privacyRow.setOnClickListener(v -> openTermOfUse(2));
    }

    private void openTermOfUse(int fromAction) {
        Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
        intent.putExtra("fromAction", fromAction);
        startActivity(intent);
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {

    }
}
