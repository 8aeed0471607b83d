/*
 * Renders the purchases card of a profile list. renderCardView accepts only purchase profile
 * objects and caches the card's child views in a holder kept as the view's tag. It then shows
 * either the empty-state block or the active-purchases block, and fills the grid with one inflated
 * line item per active transaction. The user data and holder are kept in fields so the private
 * helpers called during a render can read them; those helpers depend on renderCardView having set
 * them first.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.purchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveTransaction;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.tuple.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectPurchases;

import java.util.List;

public abstract class VtnProfilePurchaseTupleRender extends VtnBaseTupleRender {

    private VtnProfilePurchaseTupleVH mVH;
    private VtnUserData mVtnUserData;

    public VtnProfilePurchaseTupleRender(Context context) {
        super(context);
    }

    public void renderCardView(View cardView, Object itemObject) {
        if ((itemObject instanceof VtnProfileObjectPurchases) == false) {
            return;
        }

        mVtnUserData = ((VtnBaseProfileObject) itemObject).getVtnUserData();
        // Reset first, so a holder left over from a previously bound card is never reused for a
        // view that has no holder tag yet.
        mVH = null;
        if (cardView.getTag() instanceof VtnProfilePurchaseTupleVH) {
            mVH = (VtnProfilePurchaseTupleVH) cardView.getTag();
        }

        // First bind of this view: look each child up once and store the holder in the tag, so
        // later binds of a recycled view skip findViewById.
        if (mVH == null) {
            mVH = new VtnProfilePurchaseTupleVH();
            mVH.header_text = (TextView) cardView.findViewById(R.id.header_text);
            mVH.empty_purchases = (TextView) cardView.findViewById(R.id.empty_purchases);
            mVH.hld_empty_purchases = cardView.findViewById(R.id.hld_empty_purchases);
            mVH.hld_active_purchases = (ViewGroup) cardView.findViewById(R.id.hld_active_purchases);
            mVH.mGridLayout = (GridLayout) cardView.findViewById(R.id.vtn_grid_layout);

            cardView.setTag(mVH);
        }

        mVH.header_text.setText(R.string.vstr_caps_purchases);

        // The empty block and the active block are toggled from the same test, so exactly one of
        // them is visible; null user data counts as no purchases.
        mVH.hld_empty_purchases.setVisibility(hasPurchases() ? View.GONE : View.VISIBLE);
        mVH.empty_purchases.setText(R.string.vstr_no_active_purchases);

        mVH.hld_active_purchases.setVisibility(hasPurchases() ? View.VISIBLE : View.GONE);
        renderTransactionList();
    }

    private boolean hasPurchases() {
        if (mVtnUserData == null) {
            return false;
        }

        return (mVtnUserData.getUserActiveTransactions().size() > 0);
    }

    private void renderTransactionList() {
        if (mVH == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }

        // The card view may be recycled with rows from an earlier bind, so the grid is emptied
        // before rows are added; without this, rows would pile up.
        mVH.mGridLayout.removeAllViews();

        List<VtnUserActiveTransaction> user_transactions = mVtnUserData.getUserActiveTransactions();

        // A null transaction list adds no rows, leaving the grid empty.
        for (int i=0; (user_transactions != null) && (i < user_transactions.size()); i++) {
            if (mVH.mGridLayout.getChildAt(i) != null) {
                continue;
            }

            View item_view = getUserTransactionLineItemView(user_transactions.get(i));
            if (item_view != null) {
                mVH.mGridLayout.addView(item_view);
            }
        }
    }

    private View getUserTransactionLineItemView(VtnUserActiveTransaction user_transaction) {
        if (mVH == null) {
            return null;
        }

        if (user_transaction == null) {
            return null;
        }

        // Inflating with the grid as parent but without attaching gives the row the grid's layout
        // params; the caller adds it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_user_profile_line_item_transaction, mVH.mGridLayout, false);
        TextView title = view.findViewById(R.id.title);
        title.setText(getTransactionLineItemStr(user_transaction));

        return view;
    }

    /**
     * Joins the non-empty parts with " - ", adding a separator only when text already precedes it.
     * A name A with expiry E gives "A - " plus the formatted "<valid till label> E". A name alone
     * gives "A", and neither part gives "".
     */
    private String getTransactionLineItemStr(VtnUserActiveTransaction user_transaction) {
        if (user_transaction == null) {
            return "";
        }

        String str = "";

        String name = user_transaction.getVideoName();
        if (VtnUtils.isEmptyStr(name) == false) {
            if (VtnUtils.isEmptyStr(str) == false) {
                str = str + " - ";
            }
            str = str + name;
        }

        String expiry = user_transaction.getPlanExpiry();
        if (VtnUtils.isEmptyStr(expiry) == false) {
            if (VtnUtils.isEmptyStr(str) == false) {
                str = str + " - ";
            }
            // The localized label and the expiry are joined with a space and formatted as one HTML
            // string.
            str = str + VtnUtils.formatHTML(mContext.getString(R.string.vstr_valid_till) + " " + expiry);
        }

        return str;
    }
}
