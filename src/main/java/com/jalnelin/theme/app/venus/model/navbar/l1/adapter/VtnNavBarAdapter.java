/*
 * Binds each drawer item to a row by type: link cards and submenus, dropdowns and dividers are
 * drawn into the row's links container, while a user item hides that container and fills the user
 * info area instead. Each bind makes a fresh renderer and routes its click or close callback to
 * the adapter's abstract handlers, which subclasses supply.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.divider.VtnNavDividerRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.dropdown.VtnNavDropDownRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.links.VtnNavLinksRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.card.user.VtnNavUserRender;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavDivider;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavSubMenu;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavUser;

import java.util.List;
import java.util.Map;

public abstract class VtnNavBarAdapter extends VtnBaseNavBarAdapter {

    public VtnNavBarAdapter(Context context, List<Object> items){
        super(context, R.layout.vtn_nav_item_layout, items);
    }

    @Override
    protected View getVtnCardView(Object mObject, View convertView, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.vtn_nav_item_layout, parent, false);
    }

    @Override
    protected void renderVtnCardView(Object mObject, View mView) {
        if(mView == null){
            return;
        }
        // The holder is stored as the row's tag so the two view lookups run once per row view, not
        // on each bind.
        VtnNavBarViewHolder holder = null;
        if (mView.getTag() instanceof VtnNavBarViewHolder) {
            holder = (VtnNavBarViewHolder) mView.getTag();
        }
        if (holder == null) {
            holder = VtnNavBarViewHolder.getInstance(mView);
            mView.setTag(holder);
        }

        // Rows are recycled, so both areas are reset to the default state first; otherwise a row
        // that last showed a user would keep its links hidden.
        holder.vtn_nav_user_info_hld.setVisibility(View.GONE);
        holder.getLinksLayout().setVisibility(View.VISIBLE);

        // These are separate ifs, not else-ifs, so an object matching more than one type would be
        // drawn by each matching renderer in turn.
        if ((mObject instanceof VtnLinkCardData) ||
            (mObject instanceof VtnNavSubMenu)) {

            new VtnNavLinksRender(mContext) {
                @Override
                protected void fireOnVtnCardClicked(View mView, Object mData, Map<String, String> params) {
                    VtnNavBarAdapter.this.onVtnCardClicked(mView, mData, params);
                }
            }.renderCardView(holder.getLinksLayout(), mObject);
        }

        if (mObject instanceof VtnDropDownData) {
            // The dropdown renderer is abstract, so an empty anonymous subclass is created.
            new VtnNavDropDownRender(mContext) {}.renderCardView(
                    holder.getLinksLayout(), mObject);
        }

        if (mObject instanceof VtnNavDivider) {
            new VtnNavDividerRender(mContext).renderCardView(
                    holder.getLinksLayout(), mObject);
        }

        // Runs last and flips the visibility set above, so only the user area shows.
        if (mObject instanceof VtnNavUser) {
            holder.vtn_nav_user_info_hld.setVisibility(View.VISIBLE);
            holder.getLinksLayout().setVisibility(View.GONE);
            new VtnNavUserRender(mContext) {
                @Override
                protected void fireVtnNavBarClose() {
                    VtnNavBarAdapter.this.onVtnNavBarClose();
                }
            }.renderCardView(holder.vtn_nav_user_info_hld, mObject);
        }
    }

    protected abstract void onVtnCardClicked(View mView, Object mData, Map<String, String> params);
    protected abstract void onVtnNavBarClose();
}
