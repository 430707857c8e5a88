/*
 * Shows the tutoring web page as the fragment's whole view, built in code rather than from a
 * layout.
 */
package app.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.fenvirex.LMApplication.LMApplication;

/**
 * 面授：显示面授网页
 */
public class TutoringFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The path is joined straight onto LMApplication.baseUrl with no separator added, so
        // baseUrl needs its own trailing slash.
        webView.loadUrl(LMApplication.baseUrl + "infoAPP/ms_main.html");
        return webView;
    }
}
