/*
 * Builds a WebView with JavaScript enabled as the fragment's whole view, picks its start page from
 * the position argument, and forwards every finished page load to the static listener on
 * ViewerPageActivity. The navigation methods delegate to that WebView, so they may only be called
 * after onCreateView has run.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.ViewerPageActivity;

/**
 * One web page tab of the viewer page: page 0 shows the week's videos, page 1 the live ones. Each
 * loaded URL is reported to ViewerPageActivity.urlListener; back walks the page's own history.
 */
public class VideoTabFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The listener is static and may be unset, so it is checked again on each load.
                if (ViewerPageActivity.urlListener != null)
                    ViewerPageActivity.urlListener.onUrlReceived(url);
            }
        });
        // When there are no arguments the position defaults to 0; any position other than 0 loads
        // the live page.
        int position = getArguments() != null ? getArguments().getInt(PagerItemFactory.KEY_POSITION) : 0;
        webView.loadUrl(HostSetting.url(getString(position == 0 ? R.string.viewer_page_week_url : R.string.viewer_page_live_url)));
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
