/*
 * Builds a control screen from the first "Launch" widget that the host activity supplies. onAttach
 * captures the host's provider and navigation interfaces, and onCreateView inflates the root and
 * calls setupVtnLayout to find the widget. setupVtnScreenNodes then walks the widget's screen data
 * and dispatches each node by type to an overloaded renderScreenNode, which adds a row to the node
 * holder. The root is hidden when no Launch widget exists. Button rows act on touch release, and a
 * shared Handler retries their data call while the network is down.
 */
package com.jalnelin.theme.app.venus.model.controlscreen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.screenNode.VtnScreenNode;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeBackground;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeButton;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeDivider;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeHtml;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeLogo;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeSeparatorText;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeText;
import com.jalnelin.base.v2.model.widget.data.launch.VtnLaunchWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.auth.VtnApiConsumeAction;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnControlScreenFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the null checks on it let delayed retries stop once
     * the fragment has left its host.
     */
    private Context mContext;

    /**
     * Created in the constructor, so it exists before any lifecycle callback; it only carries the
     * network-retry runnable, and removeCallbacksAndMessages(null) drops every pending retry at
     * once.
     */
    protected final Handler mHandler;

    /**
     * Each is the host context cast to the interface when it implements it, and null otherwise;
     * setupVtnLayout needs the widget and page providers, while a null navigation handler makes
     * button actions do nothing.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private View mRootView;
    private ViewGroup mScreenNodeHld;

    /**
     * The first widget of type "Launch" found by getAuthCallOutWidget; every render method returns
     * early while it is null.
     */
    private VtnLaunchWidget mVtnLaunchWidget;

    public VtnControlScreenFragment () {
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);

        if ( context instanceof VtnWidgetProvider ) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }

        if ( context instanceof VtnPageDataProvider ) {
            mVtnPageDataProvider = (VtnPageDataProvider)context;
        }

        if ( context instanceof VtnNavUrlHandler ) {
            mVtnNavUrlHandler = (VtnNavUrlHandler)context;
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
        // Drops queued retries so a delayed button action cannot run against views that no longer
        // exist.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array in order and keeps the first entry whose type is "Launch";
     * with types [X, Launch, Launch], only index 1 is used. Non-object entries are skipped, and
     * when nothing matches the field keeps whatever value it had before.
     */
    private void getAuthCallOutWidget() {
        JSONArray jsonArrayWidgets = mVtnWidgetProvider.getWidgets();
        if ( jsonArrayWidgets == null ) {
            return;
        }

        for( int i=0; i < jsonArrayWidgets.length(); i++) {
            JSONObject jsonObjectWidget = jsonArrayWidgets.optJSONObject(i);
            if ( jsonObjectWidget == null ) {
                continue;
            }

            if ( "Launch".equals(new VtnWidget(jsonObjectWidget).getType()) ) {
                mVtnLaunchWidget = new VtnLaunchWidget(jsonObjectWidget);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_control_screen_layout_main, container, false);

        // Runs inside onCreateView, so onAttach must already have set the context and providers;
        // if any guard below fails, the root is returned unbuilt with its layout's default
        // visibility.
        setupVtnLayout();

        return mRootView;
    }

    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null ) {
            return;
        }

        if ( mVtnWidgetProvider == null ) {
            return;
        }

        // Clears any retry queued from a previous view before the page-data checks, so a rebuild
        // leaves no old button action pending.
        mHandler.removeCallbacksAndMessages(null);

        if ( mVtnPageDataProvider == null ) {
            return;
        }

        // The layout is built only once page data exists, though the data itself is not read here.
        if ( mVtnPageDataProvider.getPageData() == null ) {
            return;
        }

        getAuthCallOutWidget();

        // Without a Launch widget the whole control screen is collapsed rather than shown empty.
        if ( mVtnLaunchWidget == null ) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        // The holder must be found before setupVtnScreenNodes, whose row renderers return early
        // while it is null.
        mScreenNodeHld = (ViewGroup)mRootView.findViewById(R.id.vtn_control_screen_node_hld);

        setupVtnScreenNodes();
    }

    private void setupVtnScreenNodes() {

        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mScreenNodeHld == null ) {
            return;
        }

        // Clearing first keeps a second call from duplicating rows; nodes are then appended in
        // array order, so the JSON order is the on-screen order.
        mScreenNodeHld.removeAllViews();
        JSONArray jsonArrayScreenNodes = mVtnLaunchWidget.getScreenData();
        if ( jsonArrayScreenNodes == null ) {
            return;
        }
        for( int i=0; i < jsonArrayScreenNodes.length(); i++) {
            JSONObject jsonObjectScreenNode = jsonArrayScreenNodes.optJSONObject(i);
            // Types not listed here fall through the switch and produce no row.
            switch(new VtnScreenNode(jsonObjectScreenNode).getType()) {
                case "Background":
                    // A background node recolours the root instead of adding a row, so its
                    // position in the array does not affect row order.
                    renderScreenNode(new VtnScreenNodeBackground(jsonObjectScreenNode));
                    break;
                case "Logo":
                    renderScreenNode(new VtnScreenNodeLogo(jsonObjectScreenNode));
                    break;
                case "SeparatorText":
                    renderScreenNode(new VtnScreenNodeSeparatorText(jsonObjectScreenNode));
                    break;
                case "Button":
                    renderScreenNode(new VtnScreenNodeButton(jsonObjectScreenNode));
                    break;
                case "Text":
                    renderScreenNode(new VtnScreenNodeText(jsonObjectScreenNode));
                    break;
                case "Html" :
                    renderScreenNode(new VtnScreenNodeHtml(jsonObjectScreenNode));
                    break;
                case "Divider":
                    renderScreenNode(new VtnScreenNodeDivider(jsonObjectScreenNode));
                    break;
            }
        }
    }

    /**
     * Divider and logo nodes inflate fixed layouts; their node data is not read.
     */
    private void renderScreenNode(VtnScreenNodeDivider mVtnScreenNodeDivider) {

        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mScreenNodeHld == null ) {
            return;
        }

        // Inflated with the holder as parent so its layout params apply, then added explicitly
        // because attachToRoot is false.
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.vtn_control_screen_node_divider, mScreenNodeHld, false);
        mScreenNodeHld.addView(mView);
    }

    private void renderScreenNode(VtnScreenNodeLogo mVtnScreenNodeLogo) {

        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mScreenNodeHld == null ) {
            return;
        }

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.vtn_control_screen_node_logo, mScreenNodeHld, false);
        mScreenNodeHld.addView(mView);
    }

    private void renderScreenNode(VtnScreenNodeBackground mVtnScreenNodeBackground) {

        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mRootView == null ) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
        // "#12345"; hasColor only checks that a colour is present.
        if ( mVtnScreenNodeBackground.hasColor() == true ) {
            mRootView.setBackgroundColor(Color.parseColor(mVtnScreenNodeBackground.getColor()));
        }

    }

    private void renderScreenNode(VtnScreenNodeHtml mVtnScreenNodeHtml) {
        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mScreenNodeHld == null ) {
            return;
        }

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.vtn_control_screen_node_html, mScreenNodeHld, false);
        mScreenNodeHld.addView(mView);

        TextView mText = (TextView)mView.findViewById(R.id.text);
        // LinkMovementMethod makes links in the HTML tappable; the text and separator rows do not
        // set it, so their links render but do not respond.
        mText.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the markup into styled text; text, separator and button nodes go
        // through it as well.
        mText.setText(Html.fromHtml(mVtnScreenNodeHtml.getHtml()));
        if ( mVtnScreenNodeHtml.hasFgColor() == true ) {
            mText.setTextColor(Color.parseColor(mVtnScreenNodeHtml.getFgColor()));
        }
    }

    private void renderScreenNode(VtnScreenNodeText mVtnScreenNodeText) {

        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mScreenNodeHld == null ) {
            return;
        }

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.vtn_control_screen_node_text, mScreenNodeHld, false);
        mScreenNodeHld.addView(mView);

        TextView mText = (TextView)mView.findViewById(R.id.text);
        mText.setText(Html.fromHtml(mVtnScreenNodeText.getText()));
        if ( mVtnScreenNodeText.hasFgColor() == true ) {
            mText.setTextColor(Color.parseColor(mVtnScreenNodeText.getFgColor()));
        }
    }

    private void renderScreenNode(VtnScreenNodeSeparatorText mVtnScreenNodeSeparatorText) {

        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mScreenNodeHld == null ) {
            return;
        }

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.vtn_control_screen_node_separator_text, mScreenNodeHld, false);
        mScreenNodeHld.addView(mView);

        TextView mText = (TextView)mView.findViewById(R.id.text);
        mText.setText(Html.fromHtml(mVtnScreenNodeSeparatorText.getText()));
        if ( mVtnScreenNodeSeparatorText.hasFgColor() == true ) {
            mText.setTextColor(Color.parseColor(mVtnScreenNodeSeparatorText.getFgColor()));
        }
    }

    /**
     * Wraps a listener so it sees only ACTION_UP events. Every other action, and a null event,
     * returns false unhandled, which leaves the view's own touch handling to run, so the wrapped
     * action fires once per release rather than on every move.
     */
    private View.OnTouchListener getTouchUpListener( final View.OnTouchListener mOnTouchListener ) {
        return new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event == null ) {
                    return false;
                }

                if ( event.getAction() != MotionEvent.ACTION_UP ) {
                    return false;
                }

                return mOnTouchListener.onTouch(v, event);
            }
        };
    }

    /**
     * Registering this empty listener makes the button clickable, so it still shows pressed-state
     * feedback while the real work happens in the touch listener.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    private void renderScreenNode(VtnScreenNodeButton mVtnScreenNodeButton) {

        if ( mVtnLaunchWidget == null ) {
            return;
        }

        if ( mScreenNodeHld == null ) {
            return;
        }

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.vtn_control_screen_node_button, mScreenNodeHld, false);
        mScreenNodeHld.addView(mView);

        Button mButton = (Button)mView.findViewById(R.id.button);
        mButton.setText(Html.fromHtml(mVtnScreenNodeButton.getText()));
        mButton.setOnClickListener(getDummyOnClickListener());
        // The inner listener returns false, so the release still reaches the button's normal
        // handling and the empty click listener.
        mButton.setOnTouchListener(getTouchUpListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                triggerButtonNodeAction(mVtnScreenNodeButton);
                return false;
            }
        }));
    }

    /**
     * Data-type actions call the action data URL, then navigate to the success URL whether the
     * call returns a result or an error. Navigation-type actions go straight to the navigation
     * URL, and a button matching neither type does nothing.
     */
    private void triggerButtonNodeAction(VtnScreenNodeButton mVtnScreenNodeButton) {

        if ( mVtnScreenNodeButton.isActionURLTypeDataYN() == true ) {

            // While offline, any earlier retry is replaced by one that re-runs this method after
            // 4000 ms, so the check repeats every 4 seconds until the network returns or the
            // fragment detaches.
            if ( VtnUtils.isNetworkAvailable(mContext) == false ) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mContext is null after onDetach, which ends the retry loop once the
                        // fragment is gone.
                        if (mContext == null) {
                            return;
                        }
                        triggerButtonNodeAction(mVtnScreenNodeButton);
                    }
                }, 4000);
                return;
            }

            // Subclassed inline so its callbacks can reach this fragment's navigation handler and
            // the button being acted on.
            new VtnApiConsumeAction(getActivity()) {
                @Override
                protected void onResult(JSONObject response) {
                    if ( mVtnNavUrlHandler != null ) {
                        mVtnNavUrlHandler.triggerNavUrl(mVtnScreenNodeButton.getSuccessActionURL(), null);
                    }
                }
                @Override
                protected void onError() {
                    if ( mVtnNavUrlHandler != null ) {
                        mVtnNavUrlHandler.triggerNavUrl(mVtnScreenNodeButton.getSuccessActionURL(), null);
                    }
                }
            }.fetch(mVtnScreenNodeButton.getActionDataURL());
        } else if ( mVtnScreenNodeButton.isActionURLTypeNavYN() == true ) {
            if ( mVtnNavUrlHandler != null ) {
                mVtnNavUrlHandler.triggerNavUrl(mVtnScreenNodeButton.getActionNavURL(), null);
            }
        }    
    }
}
