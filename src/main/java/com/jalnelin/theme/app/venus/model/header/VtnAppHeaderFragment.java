/*
 * Inflates the app bar header, connects its navigation button to the hosting activity and sets up
 * a Cast media route button. When the activity implements VtnAppHeaderListener, pressing the
 * navigation button calls it back with this fragment. Views are looked up in setupLayout, which
 * runs from onCreateView. setupListeners therefore depends on the root view already being
 * inflated.
 */
package com.jalnelin.theme.app.venus.model.header;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;

public class VtnAppHeaderFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();

    private View mRootView;
    private View mView_vtn_nav_btn;

    /**
     * Stores this fragment so the anonymous touch listener can pass the fragment, not the listener
     * itself, to the activity callback.
     */
    private VtnAppHeaderFragment mInstance;

    private MediaRouteButton mMediaRouteButton;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx=getContext();
        mInstance=this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view.
        mRootView = inflater.inflate(R.layout.vtn_app_bar_header, container, false);
        setupLayout();
        return mRootView;
    }




    private void setupLayout(){


        mView_vtn_nav_btn  =mRootView.findViewById(R.id.vtn_nav_btn);
        TextView mView_vtn_nav_tv_btn      = (TextView)mRootView.findViewById(R.id.vtn_nav_tv_btn);


        // Must come after the nav button lookup above, since setupListeners dereferences
        // mView_vtn_nav_btn.
        setupListeners();

        //Cast
        CastContext.getSharedInstance(getActivity());
        mMediaRouteButton =  mRootView.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mMediaRouteButton);

        CastContext.getSharedInstance(getActivity());
    }




    private void setupListeners(){


        // Reacts to ACTION_DOWN, so the callback fires as soon as the finger lands, not on
        // release.
        mView_vtn_nav_btn.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {

                if(event!=null)
                {
                    if(event.getAction()== MotionEvent.ACTION_DOWN ) {
                         if(getActivity() instanceof VtnAppHeaderListener){
                             VtnAppHeaderListener mVtnAppHeaderListener = (VtnAppHeaderListener) getActivity();
                             mVtnAppHeaderListener.onVtnNavigationButtonClicked(mInstance);
                         }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });


    }


}
