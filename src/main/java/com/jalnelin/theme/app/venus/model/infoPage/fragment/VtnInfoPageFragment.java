/*
 * Shows the first widget of type "InfoWidget" from the host activity's widget list as a title and
 * message, with a primary button that closes the activity. onAttach takes the widget, page data
 * and navigation providers from the host context. onCreateView inflates the layout and runs
 * setupVtnLayout, which finds the widget, renders its text and attaches the listeners. Because
 * onAttach always runs before onCreateView, the providers are already set when the layout is
 * built.
 */
package com.jalnelin.theme.app.venus.model.infoPage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.info.VtnInfoWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnInfoPageFragment extends Fragment {
    protected Context mContext;

    private VtnInfoWidget mVtnInfoWidget;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    /**
     * Created in the constructor on the creating thread's looper; the shown code only clears its
     * pending messages.
     */
    private Handler mHandler;
    private View mRootView, mBtnPrimary;
    private TextView mView_title, mView_message;

    public VtnInfoPageFragment() {
        getClass().getSimpleName();
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Each provider is optional; a host that lacks one leaves the field null, and
        // setupVtnLayout then stops early.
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
        // Cleared so the render guards stop working once the fragment is no longer attached.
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

    private void getInfoWidget() {
        // Keeps the first matching widget and stops searching; if none matches, the field keeps
        // whatever value it already had.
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
            // A widget whose type is not "InfoWidget" is only parsed for its type and then
            // skipped.
            if ("InfoWidget".equals(widget_type) == true) {
                VtnInfoWidget vtnInfoWidget = new VtnInfoWidget(widgetJson);
                mVtnInfoWidget = vtnInfoWidget;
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
                inflater.inflate(R.layout.vtn_info_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * An early return leaves the inflated layout visible but unfilled; a missing info widget hides
     * the whole root instead.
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
        // Pending handler work is dropped before the layout is rebuilt.
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) {
            return;
        }
        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }
        getInfoWidget();
        if (mVtnInfoWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);
        // Views are looked up only after a widget is found, so renderVtnLayout and
        // setupVtnListeners depend on this call order.
        mView_title=mRootView.findViewById(R.id.title);
        mView_message=mRootView.findViewById(R.id.message);
        mBtnPrimary=mRootView.findViewById(R.id.btn_primary);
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
        if(mVtnInfoWidget==null) {
            return;
        }
        // Title and message go through VtnUtils.formatHTMLRaw, so HTML in the widget text is
        // formatted rather than shown as raw text.
        mView_title.setText(VtnUtils.formatHTMLRaw(mVtnInfoWidget.getTitle()));
        mView_message.setText(VtnUtils.formatHTMLRaw(mVtnInfoWidget.getMessage()));

    }
    private void setupVtnListeners() {
        // Setting a no-op click listener makes the button clickable, so it keeps getting the
        // gesture after ACTION_DOWN; without it, ACTION_UP might never reach the touch listener.
        mBtnPrimary.setOnClickListener(getDummyOnClickListener());
        mBtnPrimary.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The null check covers a touch that arrives after the fragment has been detached
                // from its activity.
                if(getActivity() != null) {
                    getActivity().finish();
                }
                // Returning false lets the button's own touch handling continue, so the no-op
                // click still fires.
                return false;
            }
        }));
    }
    /**
     * Wraps a listener so that it runs only on ACTION_UP; every other action, and a null event,
     * returns false without calling it.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        View.OnTouchListener mTouchUpListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) {
                    return false;
                }
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        return mOnTouchListener.onTouch(v, event);
                    default:
                        return false;
                }
            }
        };
        return mTouchUpListener;
    }

    /**
     * Returns a listener that ignores clicks; it is used only so that the button counts as
     * clickable.
     */
    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DO NOTHING
            }
        };
        return mOnClickListener;
    }
}
