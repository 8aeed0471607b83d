/*
 * Shows the first widget of type "MessageWidget" from the host activity's widget list as a header
 * and body text. onAttach takes the providers from the host context, and onCreateView inflates the
 * layout and then runs setupVtnLayout. That method finds the widget, binds the two text views and
 * renders them. The fragment has no interactive parts, so setupVtnListeners is empty.
 */
package com.jalnelin.theme.app.venus.model.landingMessage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLandingMessagePageFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; renderVtnLayout stops while it is null.
     */
    protected Context mContext;

    private VtnMessageWidget mVtnMessageWidget;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private Handler mHandler;
    private View mRootView;
    private TextView mStaticHeaderView;
    private TextView mStaticTextView;

    public VtnLandingMessagePageFragment() {
        getClass().getSimpleName();
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // A host that does not implement a provider leaves that field null, which setupVtnLayout
        // treats as a reason to stop.
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }

        if(context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    //-----------------------------------------------------------------------
    // VTN METHODS
    //-----------------------------------------------------------------------

    private void getMessageWidget() {
        // Scans in list order and keeps the first message widget; non-object entries are skipped,
        // and if nothing matches the field keeps its previous value.
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) {
            return;
        }
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widgetJson = widgets.optJSONObject(i);
            if (widgetJson == null) {
                continue;
            }
            VtnWidget vtnWidget = new VtnWidget(widgetJson);
            String widget_type = vtnWidget.getType();
            // For example, a list holding an InfoWidget and then a MessageWidget parses both types
            // but builds only the MessageWidget.
            if ("MessageWidget".equals(widget_type) == true) {
                VtnMessageWidget vtnMessageWidget = new VtnMessageWidget(widgetJson);
                mVtnMessageWidget = vtnMessageWidget;
                break;
            }
        }
    }
    //-----------------------------------------------------------------------
    // VTN UI & Listeners
    //-----------------------------------------------------------------------
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        mRootView = (View)
                inflater.inflate(R.layout.vtn_landing_message_page, container, false);
        // Providers set in onAttach are already available here, because attachment comes before
        // view creation.
        setupVtnLayout();
        return mRootView;
    }

    /**
     * A missing provider or missing page data leaves the layout visible but unfilled, while a
     * missing message widget hides the root.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnWidgetProvider == null) {
            return;
        }
        // Any callbacks still queued on the handler are dropped before rebuilding.
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) {
            return;
        }
        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }
        getMessageWidget();
        if (mVtnMessageWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);
        // Looked up only once a widget exists; renderVtnLayout uses these views without checking
        // them for null.
        mStaticHeaderView=mRootView.findViewById(R.id.header_text);
        mStaticTextView=mRootView.findViewById(R.id.static_text);
        renderVtnLayout();
        setupVtnListeners();
    }
    private void renderVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if(mVtnMessageWidget==null) {
            return;
        }
        // Both strings are formatted as HTML through VtnUtils.formatHTMLRaw before they are shown.
        mStaticHeaderView.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getTitle()));
        mStaticTextView.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getMessage()));

    }
    /**
     * Runs after rendering, as in the info page fragment, but attaches nothing because this layout
     * has no interactive views.
     */
    private void setupVtnListeners() {
    }
}
