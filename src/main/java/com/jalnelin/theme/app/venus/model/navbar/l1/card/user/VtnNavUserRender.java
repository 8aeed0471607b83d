/*
 * Binds the drawer's user header row for a VtnNavUser. It caches the title and button views in a
 * VtnNavUserVH tag, shows the HTML-formatted user name, and wires the button to the subclass's
 * fireVtnNavBarClose.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.user;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavUser;

public abstract class VtnNavUserRender {

    /**
     * The context is not kept, and nothing in this class uses it.
     */
    public VtnNavUserRender (final Context aContext) {}

    /**
     * Objects other than VtnNavUser leave the view untouched.
     */
    public void renderCardView(final View aRootView, final Object aObject) {
        if (aObject instanceof VtnNavUser) {
            VtnNavUser aNavUser = (VtnNavUser) aObject;
            VtnNavUserVH mViewHolder = null;
            // The cached views are reused when this row has been bound before.
            if (aRootView.getTag() instanceof VtnNavUserVH) {
                mViewHolder = (VtnNavUserVH) aRootView.getTag();
            }

            if (mViewHolder == null) {
                mViewHolder = new VtnNavUserVH();
                mViewHolder.title = aRootView.findViewById(R.id.title);
                mViewHolder.vtn_nav_btn = aRootView.findViewById(R.id.vtn_nav_btn);
                aRootView.setTag(mViewHolder);
            }

            mViewHolder.title.setText(VtnUtils.formatHTML(aNavUser.getUserData().getUserName()));

            // The no-op click listener makes the button clickable so it receives the whole
            // gesture. Its touch listener, wrapped by VtnUtils.getTouchUpListener, calls
            // fireVtnNavBarClose and returns false.
            mViewHolder.vtn_nav_btn.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mViewHolder.vtn_nav_btn.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    fireVtnNavBarClose();
                    return false;
                }
            }));

            // The root gets a clickable pair whose handler does nothing, so taps on the header are
            // taken by the row itself and start no action.
            aRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());
            aRootView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            }));
        }
    }

    protected abstract void fireVtnNavBarClose();
}
