/*
 * Binds navbar items to list rows. Each row inflates one layout holding a frame for each item
 * kind. On every bind, the view holder hides all frames, and renderVtnCardView shows and fills
 * only the frame that matches the item's class, using a tuple render. The main-menu and callout
 * renders route their card clicks back through the abstract onVtnCardClicked, so a concrete
 * subclass decides what a click does.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.appLogo.VtnNavBarAppLogoTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.callout.l2.VtnNavBarMenuCalloutL2TupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.main.l1.VtnNavBarMenuMainL1TupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectAppLogo;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectLinkMainMenu;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectMenuCalloutL2;

import java.util.List;
import java.util.Map;

public abstract class VtnNavBarWidgetAdapter extends VtnBaseWidgetAdapter {

    public VtnNavBarWidgetAdapter (Context context, List<Object> content) {
        super (context,
               R.layout.vtn_adapter_widget_navbar,
               content);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView (Object item, View rootView, ViewGroup parent) {       
        // Inflates a fresh row against parent without attaching it, and wraps it in a holder whose
        // frame references are looked up once.
        return (VtnNavBarWidgetVH.getInstance(LayoutInflater.from(getContext())
                                                            .inflate(R.layout.vtn_adapter_widget_navbar,
                                                                     parent, false)));    
    }

    @Override
    protected void renderVtnCardView(Object item, VtnBaseWidgetViewHolder viewHolder) {
        // Holders of any other type are left untouched.
        if (!(viewHolder instanceof VtnNavBarWidgetVH)) {
            return;
        }

        VtnNavBarWidgetVH vh = ((VtnNavBarWidgetVH) viewHolder);

        // Rows are recycled, so every frame is cleared first; otherwise a row that once showed the
        // app logo would keep that frame visible under a later menu item.
        vh.hideAllFrames();

        // Each check shows only its own frame; an item of none of the three classes leaves the row
        // with every frame hidden.
        if (item instanceof VtnNavBarObjectAppLogo) {
            render_tuple_navbar_app_logo(vh.vtn_frame_navbar_app_logo, item);
        }

        if (item instanceof VtnNavBarObjectLinkMainMenu) {
            render_tuple_navbar_menu_main_l1(vh.vtn_frame_navbar_menu_main_l1, item);
        }

        if (item instanceof VtnNavBarObjectMenuCalloutL2) {
            render_tuple_navbar_menu_callout_l2(vh.vtn_frame_navbar_menu_callout_l2, item);
        }

    }


    /**
     * Receives clicks from the main-menu and callout renders with the tapped card view, its data
     * and extra info, which the callout render always passes as null.
     */
    protected abstract void onVtnCardClicked (View cardView,
                                              Object obj,
                                              Map<String, String> extraInfo);

    
    
    private void render_tuple_navbar_app_logo (View containerView,
                                               Object data) {
        containerView.setVisibility(View.VISIBLE);
        new VtnNavBarAppLogoTupleRender (mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object data, Map<String, String> extraInfo) {
                throw new AbstractMethodError();
            }            
        }.renderCardView (containerView, data);
    }

    private void render_tuple_navbar_menu_main_l1 (View containerView,
                                                   Object data) {
        // The frame is made visible before rendering because hideAllFrames has just set it to
        // GONE.
        containerView.setVisibility(View.VISIBLE);
        new VtnNavBarMenuMainL1TupleRender (mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked (View cardView, Object data, Map<String, String> extraInfo) {
                onVtnCardClicked (cardView, data, extraInfo);
            }            
        }.renderCardView (containerView, data);
    }

    private void render_tuple_navbar_menu_callout_l2 (View containerView,
                                                      Object data) {
        containerView.setVisibility(View.VISIBLE);
        new VtnNavBarMenuCalloutL2TupleRender (mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View cardView, Object data, Map<String, String> extraInfo) {
                onVtnCardClicked (cardView, data, extraInfo);
            }            
        }.renderCardView (containerView, data);
    }
}
