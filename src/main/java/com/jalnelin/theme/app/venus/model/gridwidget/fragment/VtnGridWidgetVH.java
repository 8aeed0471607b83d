/*
 * Holds the two text views used to show an empty-state title and message.
 */
package com.jalnelin.theme.app.venus.model.gridwidget.fragment;

import android.widget.TextView;

class VtnGridWidgetVH {


        public TextView vtn_no_data_title;
        public TextView vtn_no_data_message;



}
