/*
 * Shows one video carousel card inside a view pager page. getViewPagerItemInstance converts a card
 * JSON object and keeps it only if it is a VtnCarouselVideoCard. It stores the raw JSON as a
 * string argument on a new fragment, wrapped in a pager item titled from the card. When the view
 * is created, the fragment parses that string back into a card, shows the poster image and an
 * optional free trial button, and sends taps on the page or the button to the hosting context if
 * that context implements VtnCardClickHandler.
 */
package com.jalnelin.theme.app.venus.model.carousel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnVideoCarouselCardFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    private View mRootView;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnCarouselVideoCard mVtnCarouselVideoCard;
    private TextView btn_action;

    public static VtnBaseViewPagerItem getViewPagerItemInstance(JSONObject vtnObject) {
        Object elem = VtnCardData.getCardDataObj(vtnObject);

        if( ! ( elem instanceof VtnCarouselVideoCard )) return null;

        VtnCarouselVideoCard aVtnCarouselVideoCard =(VtnCarouselVideoCard)elem;

        VtnBaseViewPagerItem aVtnBaseViewPagerItem = new VtnBaseViewPagerItem();
        aVtnBaseViewPagerItem.setTitle(aVtnCarouselVideoCard.getTitle());

        VtnVideoCarouselCardFragment vtnVideoCarouselCardFragment = new VtnVideoCarouselCardFragment();

        Bundle args = new Bundle();
        // Passing the JSON as a string in the arguments bundle lets the fragment rebuild its card
        // after recreation, since fragment arguments are restored with it.
        args.putString("vtn_object", String.valueOf(vtnObject));
        vtnVideoCarouselCardFragment.setArguments(args);

        aVtnBaseViewPagerItem.setFragment(vtnVideoCarouselCardFragment);
        return aVtnBaseViewPagerItem;
    }

    @Override
    public void onAttach(final Context context){
        super.onAttach(context);
        // Only a host context that implements the handler receives clicks; otherwise
        // fireOnVtnCardClicked drops them.
        if(context instanceof VtnCardClickHandler){
            mVtnCardClickHandler = ((VtnCardClickHandler)context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.vtn_carousel_video, container, false);

        setupVtnLayout();

        return mRootView;
    }

    private void setupVtnLayout() {

        if (mRootView == null) return;
        // Nothing is parsed or bound while no activity is attached, so the views keep their layout
        // defaults.
        if(getActivity() ==null) return;

        String data = getArguments().getString("vtn_object");
        JSONObject obj = null;
        try{
            obj = new JSONObject(data);
        }catch (JSONException e) {
            VtnLog.e(TAG,e.getMessage());
        }
        // Unparsable JSON falls back to an empty object, so a card is still built, from no data.
        if(obj == null) obj = new JSONObject();
        mVtnCarouselVideoCard = new VtnCarouselVideoCard(obj);

        ImageView image = (ImageView)mRootView.findViewById(R.id.image);

        btn_action = (TextView)mRootView.findViewById(R.id.btn_action);
        // The button is hidden unless the card asks for a free trial button; when the label is
        // null or empty, the button keeps its layout text.
        btn_action.setVisibility(mVtnCarouselVideoCard.showFreeTrailButtonYN() ? View.VISIBLE: View.GONE);
        if(mVtnCarouselVideoCard.showFreeTrailButtonYN()){
            String buttonLabel=mVtnCarouselVideoCard.showFreeTrailButton().getLabel();
            if(buttonLabel!=null && buttonLabel.length()>0) {
                btn_action.setText(VtnUtils.formatHTML(buttonLabel));
            }
        }

        // Glide loads the 16:9 poster asynchronously and ties the request to this fragment's
        // lifecycle.
        Glide.with(this).load(mVtnCarouselVideoCard.getCarouselPoster16x9()).into(image);

        setupVtnClickHandler();
    }


    private void setupVtnClickHandler(){

        if (mRootView == null) return;
        if (mVtnCarouselVideoCard == null) return;
        if(getActivity() ==null) return;

        // Setting a click listener makes the root clickable, so it keeps receiving the rest of
        // each gesture for the wrapped touch listener.
        mRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mRootView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A page tap reports the card's nav URL object, with that URL's params as the
                // metadata.
                fireOnVtnCardClicked(
                        mRootView,
                        mVtnCarouselVideoCard.getNavURL(),
                        mVtnCarouselVideoCard.getNavURL().getUrlParams());
                // Returning false lets the view's own touch handling continue after the click is
                // reported.
                return false;
            }
        }));

        btn_action.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The button reports the free trial action URL instead of the card's nav URL, but still
        // passes the root view as the clicked view.
        btn_action.setOnTouchListener(VtnUtils.getTouchUpListener((view, motionEvent) -> {
            fireOnVtnCardClicked(
                    mRootView,
                    mVtnCarouselVideoCard.showFreeTrailButton().getActionURL(),
                    mVtnCarouselVideoCard.showFreeTrailButton().getActionURL().getUrlParams());
            return false;
        }));
    }


    private void fireOnVtnCardClicked(View view, Object dataObj,  Map<String, String> vtnMetaData) {
        if(mVtnCardClickHandler != null){
            mVtnCardClickHandler.handleVtnCardClick(dataObj, vtnMetaData);
        }
    }
}
