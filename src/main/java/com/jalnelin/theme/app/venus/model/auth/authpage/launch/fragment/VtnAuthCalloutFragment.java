/*
 * Shows an auth call-out panel. When its view is created it looks up the first widget of type
 * "AuthCallOut" in the host's widget list and hides the root view if there is none. Otherwise it
 * loads the page's portrait background image and wires the login, register and explore buttons to
 * the widget's navigation URLs. Every collaborator is taken from the host context in onAttach, so
 * setup runs in onCreateView only after attachment has bound them. Each button acts on touch
 * release, and its click listener does nothing.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.launch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnAuthCallOutWidget;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAuthCalloutFragment extends Fragment {

    private String TAG = VtnAuthCalloutFragment.class.getSimpleName();

    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnAuthPageCallback mVtnAuthPageCallback;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;

    private VtnAuthCallOutWidget mVtnAuthCallOutWidget;
    private NetworkImageView mView_vtn_page_image_bg;
    private Context mContext;
    private View  mRootView=null;


    /**
     * Built in the constructor, so it runs on the looper of the thread that creates the fragment.
     * It is cleared in onDestroyView and at the start of setupVtnLayout.
     */
    protected final Handler mHandler;

    public VtnAuthCalloutFragment() {
        mHandler=new Handler();
    }

    @Override
    public void onAttach(Context context) {
        // Each capability is optional: a listener field is bound only if the host implements that
        // interface, and otherwise stays null.
        mContext=context;
        super.onAttach(context);

        if(mContext instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback=(VtnAuthPageCallback)mContext;
        }
        if(mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider=(VtnWidgetProvider)mContext;
        }
        if(mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider=(VtnPageDataProvider)mContext;
        }
        if(mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler=(VtnNavUrlHandler)mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes a later setupVtnLayout return early. The interface fields
        // bound in onAttach are not cleared.
        mContext=null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the widgets in order, skips entries that are not JSON objects, reads each one's type
     * through VtnWidget and stops at the first "AuthCallOut". For example, [text, {Banner},
     * {AuthCallOut}] matches index 2. If nothing matches, the field keeps its previous value,
     * which is null on first use. mVtnWidgetProvider must be non-null, and setupVtnLayout checks
     * this first.
     */
    private void getAuthCallOutWidget() {

        JSONArray widgets=mVtnWidgetProvider.getWidgets();
        if(widgets == null) {
            return;
        }

        JSONObject wJsonObject=null;
        VtnWidget vtnWidget=null;

        for(int i=0; i < widgets.length(); i++) {
            wJsonObject=widgets.optJSONObject(i);
            if(wJsonObject == null) {
                continue;
            }
            vtnWidget=new VtnWidget(wJsonObject);
            if("AuthCallOut".equals(vtnWidget.getType())) {
                mVtnAuthCallOutWidget=new VtnAuthCallOutWidget(wJsonObject);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView=inflater.inflate(R.layout.vtn_auth_page_callout, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {

        // If any guard fails, setup stops and leaves the inflated view visible with no listeners.
        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        if(mVtnPageDataProvider == null) {
            return;
        }

        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getAuthCallOutWidget();
        if(mVtnAuthCallOutWidget == null) {
            // Without a call-out widget the whole panel is hidden instead of showing empty
            // buttons.
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg=mRootView.findViewById(R.id.vtn_page_image_bg);


        ImageLoader imageLoader=VtnVolley.getInstance(getActivity()).getImageLoader();

        // The black placeholder stays in place until the image at the background URL has loaded.
        mView_vtn_page_image_bg.setDefaultImageResId(R.drawable.ic_color_drawable_black);
        mView_vtn_page_image_bg.setImageUrl(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL(), imageLoader);

        setupVtnListeners();
    }

    private void setupVtnListeners() {

        if(mVtnAuthCallOutWidget == null) {
            return;
        }

        // The empty click listener makes the view clickable, so it consumes ACTION_DOWN and goes
        // on to receive the ACTION_UP that the wrapped touch listener waits for.
        mRootView.findViewById(R.id.btn_login).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.btn_login).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getLoginURL(), null);
                }
                // Returning false passes the event on to the view's own handling, so the pressed
                // state and the empty click still run.
                return false;
            }
        }));
        mRootView.findViewById(R.id.btn_register).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.btn_register).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getRegisterURL(), null);
                }
                return false;
            }
        }));
        // The explore row is shown only when the widget's explore flag is set, but its listener is
        // attached either way.
        mRootView.findViewById(R.id.explore_hld).setVisibility(mVtnAuthCallOutWidget.showExploreLinkYN()?View.VISIBLE:View.GONE);
        mRootView.findViewById(R.id.explore_hld).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.explore_hld).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getExploreURL(), null);
                }
                return false;
            }
        }));

    }

    // Forwards only ACTION_UP events to the wrapped listener.
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {

        // Returning false for every other action lets the view's default touch handling, including
        // clickability, keep working.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(view, motionEvent);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }
}
