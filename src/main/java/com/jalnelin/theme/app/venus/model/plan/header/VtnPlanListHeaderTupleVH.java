/*
 * Holds the header row's two text views so they are looked up once per view.
 */
package com.jalnelin.theme.app.venus.model.plan.header;

import android.widget.TextView;

class VtnPlanListHeaderTupleVH {

    public TextView title;
    public TextView tag_line;
}
