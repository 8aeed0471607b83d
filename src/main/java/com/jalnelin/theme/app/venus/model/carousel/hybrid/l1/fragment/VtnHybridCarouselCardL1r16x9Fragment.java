/*
 * Builds one carousel page for a hybrid card shown with a 16:9 poster. The static factory turns a
 * card JSON object into a pager item that holds the card title and a new fragment, whose arguments
 * carry that JSON as a string. When the fragment's view is created, the string is parsed back into
 * card data, the poster is loaded, the action button is shown or hidden, and touch listeners are
 * wired. Touches on the card or on the button pass the matching navigation URL and its parameters
 * to the host activity, if that activity implements the click handler interface.
 */
package com.jalnelin.theme.app.venus.model.carousel.hybrid.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnHybridCarouselCardL1r16x9Fragment extends Fragment {

    /**
     * Logging tag taken from the runtime class name.
     */
    private String                   TAG = getClass().getSimpleName();
    private View                     mRootView;
    /**
     * Assigned in setupVtnLayout and given its listener in setupVtnClickHandler, so those two must
     * run in that order.
     */
    private TextView                 btn_action;
    /**
     * Rebuilt from the arguments each time the view is created; null until then, which
     * setupVtnClickHandler checks.
     */
    private VtnHybridCardData        mVtnHybridCardData;
    /**
     * Stays null when the host activity does not implement the interface, and then card clicks are
     * dropped.
     */
    private VtnCardClickHandler      mVtnCardClickHandler;

    /**
     * The framework needs a no-argument constructor to recreate the fragment, so card data travels
     * only through the arguments bundle.
     */
    public VtnHybridCarouselCardL1r16x9Fragment(){
    }

    /**
     * Returns null when the JSON does not resolve to hybrid card data, so callers must check the
     * result.
     */
    public static VtnBaseViewPagerItem getViewPagerItemInstance(JSONObject jsonObj){

        Object  object     = VtnCardData.getCardDataObj(jsonObj);
        if( object instanceof VtnHybridCardData ) {

            VtnHybridCardData baseCardData = (VtnHybridCardData) object;
            VtnBaseViewPagerItem vtnViewPagerItem = new VtnBaseViewPagerItem();
            vtnViewPagerItem.setTitle( baseCardData.getTitle() );

            VtnHybridCarouselCardL1r16x9Fragment vtnCarouselCardFragmentL1r19x6 = new VtnHybridCarouselCardL1r16x9Fragment();
            Bundle args = new Bundle();
            // A Bundle cannot hold a JSONObject, so the whole object is stored as its string form
            // and parsed again in setupVtnLayout.
            args.putString("vtn_object", String.valueOf(jsonObj));
            vtnCarouselCardFragmentL1r19x6.setArguments(args);

            vtnViewPagerItem.setFragment(vtnCarouselCardFragmentL1r19x6);

            return vtnViewPagerItem;
        }

        return null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState
    ) {
        // Inflated without attaching to the parent, because the pager attaches the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.vtn_carousel_video, parent,false);
        setupVtnLayout();

        return mRootView;
    }


    private void setupVtnLayout(){
        if( mRootView == null ){
            return;
        }

        if( getActivity() == null ){
            return;
        }

        String cardDataObjStr = (String) getArguments().getString("vtn_object");
        JSONObject cardDataObj = null;
        try {
            cardDataObj = new JSONObject(cardDataObjStr);
        } catch (JSONException e){
            VtnLog.e(TAG, e.getMessage());
        }

        // After a logged parse error cardDataObj is still null; an empty object lets the card data
        // and layout be built anyway.
        if( cardDataObj == null ){
            cardDataObj = new JSONObject();
        }

        mVtnHybridCardData = new VtnHybridCardData( cardDataObj );
        ImageView image = mRootView.findViewById(R.id.image);
        btn_action      = mRootView.findViewById(R.id.btn_action);

        // The button is shown only when the primary action's meta allows it; its label is set
        // either way.
        btn_action.setVisibility( (mVtnHybridCardData.metaActionButtonPrimary().canShow()) ? View.VISIBLE : View.GONE );
        btn_action.setText(VtnUtils.formatHTML(mVtnHybridCardData.getActionButtonPrimary().getLabel()));

        // Glide is bound to this fragment, so the image load follows the fragment's lifecycle.
        Glide.with(VtnHybridCarouselCardL1r16x9Fragment.this)
                .load(mVtnHybridCardData.getPosterURL_r16x9())
                .into(image);

        setupVtnClickHandler();
    }

    private void setupVtnClickHandler(){
        if( mRootView == null ){
            return;
        }

        if( mVtnHybridCardData == null ){
            return;
        }

        if( getActivity() == null ){
            return;
        }

        // The card root opens the card's own navigation URL, while the button below opens the
        // primary action's URL instead.
        mRootView.setOnClickListener( VtnUtils.getDummyOnClickListener() );
        mRootView.setOnTouchListener( VtnUtils.getTouchUpListener((view, event) -> {
            fireOnVtnCardClicked(mRootView, mVtnHybridCardData.getNavURL(), mVtnHybridCardData.getNavURL().getUrlParams());
            return false;
        }));

        btn_action.setOnClickListener( VtnUtils.getDummyOnClickListener() );
        btn_action.setOnTouchListener( VtnUtils.getTouchUpListener((view, event) -> {
            fireOnVtnCardClicked(mRootView, mVtnHybridCardData.getActionButtonPrimary().getNavURL(), mVtnHybridCardData.getActionButtonPrimary().getNavURL().getUrlParams());
            return false;
        }));
    }

    /**
     * Forwards the target and its URL parameters to the host handler, or does nothing when no
     * handler was attached.
     */
    private void fireOnVtnCardClicked(View view, Object object, Map<String, String> urlParam){
        if( mVtnCardClickHandler != null ) {
            mVtnCardClickHandler.handleVtnCardClick(object, urlParam);
        }
    }
}
