/*
 * Supplies a placeholder footer: it inflates a layout, removes the children that came with it, and
 * about 10 ms later adds a single empty FrameLayout.
 */
package com.jalnelin.theme.app.venus.model.footer.dummy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;

public class VtnDummyFooter extends Fragment {

    private ViewGroup view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=(ViewGroup)inflater.inflate(R.layout.vtn_dummy_footer_view,container,false);
        view.removeAllViews();
        view.postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 // The delayed task can run after the fragment has left its
                                 // activity; getActivity() is then null, so nothing is added.
                                 if(getActivity()==null) { return; }
                                 FrameLayout frameLayout = new FrameLayout(getActivity());
                                 view.addView(frameLayout);
                             }
                         },
                10);
        return view;
    }

}
