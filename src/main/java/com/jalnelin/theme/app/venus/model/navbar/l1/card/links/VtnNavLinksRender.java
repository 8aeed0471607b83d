/*
 * Binds a navigation-drawer link row. It takes the link card from either a plain VtnLinkCardData
 * or a VtnNavSubMenu wrapper, caches the row's child views in a VtnNavLinksViewHolder stored as
 * the root view's tag, and then sets the title, text size and indentation. It also installs a
 * touch handler that acts when the finger lifts. Rows are reused, so renderCardView runs on every
 * bind, and objects without link data blank the row instead. Links whose nav URL has a route go to
 * VtnRouter, and all others go to the subclass through fireOnVtnCardClicked.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.links;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavSubMenu;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import java.util.Map;

/**
 * Subclasses supply fireOnVtnCardClicked, which receives taps on links whose nav URL has no route.
 */
public abstract class VtnNavLinksRender {
    /**
     * Used to look up dimension resources and passed to VtnRouter when a link is tapped.
     */
    private final Context mContext;

    public VtnNavLinksRender(final Context aContext) {
        mContext = aContext;
    }

    /**
     * Accepts either a link card or a sub-menu wrapper; the only visible difference for a sub-menu
     * is the start padding spacer.
     */
    public void renderCardView(final ViewGroup mRootView, final Object aObject) {
        boolean isSubMenu = false;
        VtnLinkCardData mVtnLinkCardData = null;

        if (aObject instanceof VtnNavSubMenu) {
            isSubMenu = true;
            VtnNavSubMenu subMenuItem = (VtnNavSubMenu) aObject;
            if (subMenuItem.isVtnLinkCardData()) {
                mVtnLinkCardData = subMenuItem.getVtnLinkCardData();
            }
        }

        // A VtnNavSubMenu wrapping a non-link card leaves mVtnLinkCardData null, so it falls into
        // the blank-row branch below.
        if (aObject instanceof VtnLinkCardData) {
            mVtnLinkCardData = (VtnLinkCardData) aObject;
        }

        // A recycled row may still carry the previous item's title and touch listener, so both are
        // cleared before returning.
        if (mVtnLinkCardData == null) {
            mRootView.setOnTouchListener(null);
            if (mRootView.getTag() instanceof VtnNavLinksViewHolder) {
                ((VtnNavLinksViewHolder) mRootView.getTag()).title.setText("");
            }
            return;
        }

        VtnNavLinksViewHolder mViewHolder = null;
        if (mRootView.getTag() instanceof VtnNavLinksViewHolder) {
            mViewHolder = (VtnNavLinksViewHolder) mRootView.getTag();
        }

        // On the first bind of this root view the children are looked up once and kept in the tag,
        // so later binds of the recycled view skip findViewById.
        if (mViewHolder == null) {
            mViewHolder = new VtnNavLinksViewHolder();
            mViewHolder.title = mRootView.findViewById(R.id.title);
            mViewHolder.vtn_bottom_border = mRootView.findViewById(R.id.vtn_bottom_border);
            mViewHolder.hld_content = mRootView.findViewById(R.id.hld_content);
            mViewHolder.vtn_nav_padding_start = mRootView.findViewById(R.id.vtn_nav_padding_start);
            mRootView.setTag(mViewHolder);
        }

        mViewHolder.hld_content.setVisibility(View.VISIBLE);
        // The indentation spacer is shown only for sub-menu entries.
        mViewHolder.vtn_nav_padding_start.setVisibility(isSubMenu? View.VISIBLE: View.GONE);
        mViewHolder.vtn_bottom_border.setVisibility(View.GONE);
        mViewHolder.title.setVisibility(View.VISIBLE);
        mViewHolder.title.setText(VtnUtils.formatHTML(mVtnLinkCardData.getTitle()));

        int textSizeID = getNavTextSize(mVtnLinkCardData);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        mViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(textSizeID));

        // Setting a click listener marks the view clickable, so it claims ACTION_DOWN and goes on
        // to receive the ACTION_UP the touch listener waits for. The touch listener returns false,
        // so the view's own press handling still runs.
        mRootView.setOnClickListener(getDummyOnClickListener());
        // The local is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final VtnLinkCardData mVtnLinkCardData_ = mVtnLinkCardData;
        mRootView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Routable links are navigated here directly; the rest are handed to the subclass
                // with null tracking data.
                if(mVtnLinkCardData_.getNavURL().hasRoute()) {
                    VtnRouter.checkAndConsumableAction(mContext, mVtnLinkCardData_);
                    VtnRouter.routeNavUrl(mContext, mVtnLinkCardData_.getNavURL(), null);
                } else {
                    fireOnVtnCardClicked(mRootView, mVtnLinkCardData_, null);
                }
                return false;
            }
        }));
    }

    /**
     * Maps the card's textSize string to a dimension resource: "small" gives the small size, while
     * "normal" or any other value, for example "large", gives the normal size.
     */
    private int getNavTextSize(final VtnLinkCardData linkCardData) {
        final String textSize = linkCardData.getTextSize();

        switch (textSize) {
            case "normal":
                return R.dimen.vtn_navbar_text_size_normal;

            case "small":
                return R.dimen.vtn_navbar_text_size_small;
        }

        return R.dimen.vtn_navbar_text_size_normal;
    }

    /**
     * Wraps a listener so it runs only on ACTION_UP. Every other action, and a null event, returns
     * false without calling it, so one tap triggers one action rather than one per move event.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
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

    /**
     * Set only for its side effect, because registering any click listener makes the view
     * clickable.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        };
    }

    /**
     * Receives the row, the link card and tracking data, which this class always passes as null.
     */
    protected abstract void fireOnVtnCardClicked(final View aRootView, final Object aObject, final Map<String, String> aTrackingData);
}
