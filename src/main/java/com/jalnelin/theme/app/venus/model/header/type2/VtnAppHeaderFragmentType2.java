/*
 * Builds a header variant whose title, title visibility, nav text visibility and filter icon
 * follow state held by the host activity. In onAttach the fragment registers a metadata listener
 * if the activity is a VtnAppPageMetaDataProvider, and a filter listener if it is a
 * VtnVideoFilterListener. After that, provider changes re-run updateVtnAppPageMetaData and filter
 * changes toggle the filter view. Views are found in setupLayout, called from onCreateView. The
 * nav button reports presses to a VtnAppHeaderListener activity, and the filter view forwards
 * release taps to the activity's filter listener.
 */
package com.jalnelin.theme.app.venus.model.header.type2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.filter.video.listener.VtnVideoFilterListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;

public class VtnAppHeaderFragmentType2 extends Fragment {
    private final String TAG = this.getClass().getSimpleName();

    private View mRootView;
    private View mView_vtn_nav_btn;
    private View mView_vtn_filter;
    /**
     * The host activity acting as filter source: asked whether the icon should show, and told when
     * the filter view is tapped.
     */
    private VtnVideoFilterListener mVtnVideoFilterListener;
    private VtnAppHeaderFragmentType2 mInstance;

    private MediaRouteButton mMediaRouteButton;
    private TextView mTextView_vtn_nav_tv_header_title;
    private TextView mTextView_vtn_nav_tv_btn;
    /**
     * Created lazily by getVtnAppPageMetaDataListener and kept so onDetach can remove the same
     * instance it registered.
     */
    private VtnAppPageMetaDataListener mVtnAppPageMetaDataListener;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    /**
     * Holds the listener handed to registerFilterEvent. Only its notifyFilterChanges does any
     * work; its other methods are empty or return false.
     */
    private VtnVideoFilterListener  mMyVtnVideoFilterListener;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Keeps the provider so later updates and removal can reach it, and registers the cached
        // listener from getVtnAppPageMetaDataListener.
        if(context instanceof VtnAppPageMetaDataProvider) {
            VtnAppPageMetaDataProvider mMyVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider)context;
            mVtnAppPageMetaDataProvider=mMyVtnAppPageMetaDataProvider;
            mVtnAppPageMetaDataProvider.addVtnAppPageMetaDataListener(getVtnAppPageMetaDataListener());
        }


        // Checked independently of the provider test above, so an activity implementing both
        // interfaces gets both registrations.
        if(context instanceof VtnVideoFilterListener)
        {
            mVtnVideoFilterListener = (VtnVideoFilterListener)context;
            mVtnVideoFilterListener.registerFilterEvent(getVtnVideoFilterListener());
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the metadata listener when the fragment leaves its activity, so the provider
        // stops calling back into it.
        removeVtnAppPageMetaDataListener();
    }


    private void removeVtnAppPageMetaDataListener(){
        // Both must be set: the provider exists only if the host implemented the interface, and
        // the listener is nulled after removal, so a second call does nothing.
        if(mVtnAppPageMetaDataProvider!=null && mVtnAppPageMetaDataListener!=null ) {
            mVtnAppPageMetaDataProvider.removeVtnAppPageMetaDataListener(mVtnAppPageMetaDataListener);
            mVtnAppPageMetaDataListener = null;
        }
    }

    private VtnAppPageMetaDataListener getVtnAppPageMetaDataListener(){

        // Reuses one instance, so the listener removed in onDetach is the same one registered in
        // onAttach.
        if(mVtnAppPageMetaDataListener==null) {
            mVtnAppPageMetaDataListener = new VtnAppPageMetaDataListener() {
                @Override
                public void onVtnAppPageMetaDataChanged(VtnAppPageMetaDataProvider mMyVtnAppPageMetaDataProvider) {
                    updateVtnAppPageMetaData();
                }
            };
        }
        return mVtnAppPageMetaDataListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx=getContext();
        mInstance=this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.vtn_app_bar_header_type2, container, false);
        setupLayout();
        return mRootView;
    }




    private void setupLayout(){


        mView_vtn_nav_btn  =mRootView.findViewById(R.id.vtn_nav_btn);
        mTextView_vtn_nav_tv_btn = (TextView)mRootView.findViewById(R.id.vtn_nav_tv_btn);
        mTextView_vtn_nav_tv_header_title = (TextView)mRootView.findViewById(R.id.vtn_nav_tv_header_title);
        mView_vtn_filter = mRootView.findViewById(R.id.vtn_filter);

        // setupListeners and updateVtnAppPageMetaData both use the views found just above, so they
        // must follow those lookups.
        setupListeners();

        // Applies the provider's current values at once, because the listener only reports later
        // changes.
        updateVtnAppPageMetaData();


        //Cast
        CastContext.getSharedInstance(getActivity());
        mMediaRouteButton =  mRootView.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mMediaRouteButton);

        CastContext.getSharedInstance(getActivity());
    }

    private void updateVtnAppPageMetaData(){
        // With no provider, the title and visibilities stay as the layout inflated them.
        if(mVtnAppPageMetaDataProvider==null) return;
        //Dynamic UI
        mTextView_vtn_nav_tv_header_title.setText(VtnUtils.formatHTML(mVtnAppPageMetaDataProvider.getVtnAppPageTitle()));
        // A false flag sets the view to GONE rather than INVISIBLE, so it takes no space. Line
        // below does the same for the nav text view using showVtnAppNavIcon.
        mTextView_vtn_nav_tv_header_title.setVisibility((mVtnAppPageMetaDataProvider.showVtnAppPageTitle())?View.VISIBLE:View.GONE);
        mTextView_vtn_nav_tv_btn.setVisibility((!mVtnAppPageMetaDataProvider.showVtnAppNavIcon())?View.GONE:View.VISIBLE);

    }


    @NonNull
    private VtnVideoFilterListener getVtnVideoFilterListener() {
       // Each call builds a new listener and overwrites mMyVtnVideoFilterListener; onAttach calls
       // it on every attach.
       return mMyVtnVideoFilterListener = new VtnVideoFilterListener() {

            @Override
            public void registerFilterEvent(@NonNull VtnVideoFilterListener mVtnVideoFilterListener) {
            }

            @Override
            public boolean showFilterIcon() {
                return false;
            }

            @Override
            public void notifyFilterClicked() {

            }

            @Override
            public void notifyFilterChanges() {
                // Filter changes can arrive before onCreateView has inflated the view; with no
                // root view there is nothing to update.
                if(mRootView==null) return;
                if(mVtnVideoFilterListener!=null && mView_vtn_filter!=null ){

                    // An IllegalStateException from showFilterIcon or setVisibility is swallowed,
                    // leaving the icon's visibility unchanged.
                    try {
                        if(mVtnVideoFilterListener.showFilterIcon())
                            mView_vtn_filter.setVisibility(View.VISIBLE);
                        else
                            mView_vtn_filter.setVisibility(View.GONE);
                    }catch (IllegalStateException e){

                    }


                }
            }

        };
    }

    private void setupListeners(){


        mView_vtn_nav_btn.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {

                if(event!=null)
                {
                    // Fires on ACTION_DOWN, unlike the filter view, which waits for ACTION_UP
                    // through getTouchUpListener.
                    if(event.getAction()== MotionEvent.ACTION_DOWN ) {
                         if(getActivity() instanceof VtnAppHeaderListener){
                             VtnAppHeaderListener mVtnAppHeaderListener = (VtnAppHeaderListener) getActivity();
                             mVtnAppHeaderListener.onVtnNavigationButtonClicked(mInstance);
                         }
                    }
                }
                // Returns false so the event is not consumed.
                return false;
            }
        });



        // The no-op click listener makes the view clickable, so its onTouchEvent claims
        // ACTION_DOWN and the later ACTION_UP still reaches the touch listener below.
        mView_vtn_filter.setOnClickListener(getDummyOnClickListener());
        // Wrapped so the inner listener runs only on release.
        mView_vtn_filter.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                VtnLog.trace("filter clicked on header");
                if(mVtnVideoFilterListener!=null)
                    mVtnVideoFilterListener.notifyFilterClicked();

                // Returning false lets onTouchEvent also handle the release, which triggers the
                // empty click listener.
                return false;
            }
        }));




    }
    /**
     * Narrows a touch stream to ACTION_UP. It returns the wrapped listener's result on release,
     * and false for a null event or any other action.
     */
    @NonNull
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }
    /**
     * Returns a click listener whose body is empty; setting it only marks the view clickable.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {

            }
        };
    }

}
