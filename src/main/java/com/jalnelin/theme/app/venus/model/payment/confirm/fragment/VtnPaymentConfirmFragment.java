/*
 * Shows the payment confirmation widget taken from the host's widget list, and closes the host
 * when the continue button is released. onAttach picks up whichever callback interfaces the host
 * context implements. onCreateView inflates the page and runs setupVtnLayout, which checks those
 * providers, finds the widget and sets the page title, then calls renderVtnLayout and
 * setupVtnListeners in that order. The found widget and the view holder are kept in fields shared
 * by those steps, and mContext going null on detach makes the later steps return early.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.payment.confirm.VtnPaymentConfirmationWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPaymentConfirmFragment extends Fragment {
    protected Context mContext;
    private final String TAG = this.getClass().getSimpleName();
    private View mRootView;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnPaymentConfirmationWidget mVtnPaymentConfirmationWidget;
    private VtnPaymentConfirmFragmentVH mVH;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that instantiates the
     * fragment; its queue is cleared on view teardown and at each layout setup.
     */
    private Handler mHandler;

    public VtnPaymentConfirmFragment() {
        mHandler = new Handler();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Each provider below is set only when the host context implements that interface;
        // otherwise the field stays null.
        mContext = context;

        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }

        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }

        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }

        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes setupVtnLayout, renderVtnLayout and setupVtnListeners return
        // early if they are reached after detach.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes the first entry whose type is "PaymentConfirmation". For [null, {type:"Banner"},
     * {type:"PaymentConfirmation"}], index 0 is skipped, index 1 is wrapped and rejected, and
     * index 2 is stored before the loop stops. If nothing matches, the field keeps whatever it
     * held. mVtnWidgetProvider is dereferenced without a check, so callers must ensure it is set.
     */
    private void getPaymentConfirmWidget() {
        JSONArray mArray = mVtnWidgetProvider.getWidgets();
        if (mArray == null) {
            return;
        }
        for (int i = 0; i < mArray.length(); i++) {
            JSONObject mJSONObject = mArray.optJSONObject(i);
            if (mJSONObject == null) {
                continue;
            }
            VtnWidget mVtnWidget = new VtnWidget(mJSONObject);
            if ("PaymentConfirmation".equals(mVtnWidget.getType())) {
                mVtnPaymentConfirmationWidget = new VtnPaymentConfirmationWidget(mJSONObject);
                break;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_payment_confirm_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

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
        // Drops anything still queued on the handler before the page is rebuilt.
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) {
            return;
        }
        // Without page data the view stays as inflated, visible but not filled.
        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getPaymentConfirmWidget();

        if (mVtnPaymentConfirmationWidget == null) {
            // When no confirmation widget is among the widgets, the whole page is hidden rather
            // than shown empty.
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        mVH = new VtnPaymentConfirmFragmentVH();
        mVH.message = mRootView.findViewById(R.id.message);
        mVH.btn_continue = mRootView.findViewById(R.id.btn_continue);

        if (mVtnAppPageMetaDataProvider != null) {
            if (mVtnPaymentConfirmationWidget != null) {
                mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnPaymentConfirmationWidget.getTitle());
            }
        }

        // Render runs before the listeners are set; both need mVH, which exists only from this
        // point.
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
        if (mVH == null) {
            return;
        }
        if (mVtnPaymentConfirmationWidget == null) {
            return;
        }
        mVH.message.setText(
                VtnUtils.formatHTML(
                        mVtnPaymentConfirmationWidget.getPaymentMessage()
                )
        );
    }

    private void setupVtnListeners() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVH == null) {
            return;
        }

        // The empty click listener makes the button clickable, so it takes the press on
        // ACTION_DOWN and goes on receiving the gesture until ACTION_UP, which the touch listener
        // waits for.
        mVH.btn_continue.setOnClickListener(getDummyOnClickListener());
        mVH.btn_continue.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (VtnPaymentConfirmFragment.this.getActivity() != null) {
                    // The activity stack is invalidated before the host finishes. Once the
                    // fragment is detached there is no activity, so nothing happens.
                    VtnActivityManager.reqInvalidateActivityStack();
                    VtnPaymentConfirmFragment.this.getActivity().finish();
                }
                // Returning false leaves the touch unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        }));
    }

    /**
     * Wraps a listener so that it sees only ACTION_UP; every other action, and a null event,
     * returns false without calling it.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (motionEvent == null) {
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(view, motionEvent);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

            }
        };
    }
}
