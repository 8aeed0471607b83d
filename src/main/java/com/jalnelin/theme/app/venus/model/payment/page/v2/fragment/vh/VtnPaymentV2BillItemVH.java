/*
 * Plain holder for a bill line item view, its grid layout and the bill total container.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class VtnPaymentV2BillItemVH {

    public View hld_bill_line_item;
    public GridLayout grid_bill_line_item;

    public ViewGroup hld_lbl_bill_total;
}
