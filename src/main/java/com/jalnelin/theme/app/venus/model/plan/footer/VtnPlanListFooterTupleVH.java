/*
 * Holds the footer's message TextView so the renderer can reuse it from the view tag.
 */
package com.jalnelin.theme.app.venus.model.plan.footer;

import android.widget.TextView;

class VtnPlanListFooterTupleVH {
    public TextView message;
}
