/*
 * Sets up an activity screen from the first widget of type "WebView" in its widget list and falls
 * back to the base home screen's defaults when there is none. setupVtnView finds that widget and
 * sets the page title from it before the base setup runs. The header, footer, title, navigation
 * icon and back action then follow the widget's flags. The content is always the web view fragment
 * layout, and there is never a navigation bar.
 */
package com.jalnelin.theme.app.venus.model.webview;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.webview.VtnWebViewWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseWebViewActivityImpl extends BaseHomeActivityImpl {
    /**
     * Set only by getWebViewWidget; while null, every override below keeps its default behaviour.
     */
    private VtnWebViewWidget mVtnWebViewWidget;

    @Override
    protected View getVtnHeaderView(ViewGroup container) {

        // The header is dropped only when a widget exists and says not to display it; with no
        // widget it is still inflated.
        if (
            ((mVtnWebViewWidget != null) && (!mVtnWebViewWidget.displayHeaderYN()))
        ) return null;

        return getLayoutInflater().inflate(
                R.layout.vtn_app_header_type2,
                container,
                false);
    }

    @Override
    protected View getVtnFooterView(ViewGroup container) {

        // The footer is hidden only on an explicit "no" from the widget; otherwise the base class
        // decides.
        if (
            ((mVtnWebViewWidget != null) && (!mVtnWebViewWidget.displayFooterYN()))
        ) return null;

        return super.getVtnFooterView(container);
    }

    @Override
    protected View getVtnContentView(ViewGroup container) {
        return getLayoutInflater().inflate(
                R.layout.vtn_webview_fragment_content,
                container,
                false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup container) {
        return null;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {

        // Back navigation is ignored when the widget forbids it; otherwise the activity finishes.
        if (
            ((mVtnWebViewWidget != null) && (!mVtnWebViewWidget.canShowBackNavYN()))
        ) return;

        finish();
    }

    @Override
    public boolean showVtnAppPageTitle() {
        if (mVtnWebViewWidget != null) return mVtnWebViewWidget.canShowTitleYN();
        return super.showVtnAppPageTitle();
    }

    @Override
    public boolean showVtnAppNavIcon() {
        if (mVtnWebViewWidget != null) return mVtnWebViewWidget.canShowBackNavYN();
        return super.showVtnAppNavIcon();
    }

    @Override
    protected void setupVtnView() {
        // The widget lookup runs first, so mVtnWebViewWidget and the title are already set when
        // the base setup runs.
        setupWebViewWidget();
        super.setupVtnView();
    }

    private void setupWebViewWidget() {
        VtnLog.trace("WEBVIEW PAGE SETUP");

        getWebViewWidget();
        if (mVtnWebViewWidget == null) return;

        setVtnAppPageTitle(mVtnWebViewWidget.getTitle());
    }

    private void getWebViewWidget() {
        JSONArray widgetList = getWidgets();
        if (widgetList == null) return;
        // The first "WebView" entry wins; entries that are not JSON objects are skipped.
        for (int i = 0; i < widgetList.length(); i++) {
            JSONObject widget_data = widgetList.optJSONObject(i);
            if(widget_data == null) continue;
            VtnWidget vtnWidget = new VtnWidget(
                    widget_data
            );

            String widgetType = vtnWidget.getType();
            if("WebView".equals(widgetType)) {
                mVtnWebViewWidget = new VtnWebViewWidget(
                        widget_data
                );
                break;
            }
        }
    }
}
