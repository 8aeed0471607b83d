/*
 * Holds the views of one download-preference card so that they are looked up once and kept in the
 * view's tag: a header, a summary row with its change button, and a form with its option grid,
 * update button and loader.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

class VtnProfileDownloadTupleVH {

    public TextView header_text;

    public View hld_download;
    public TextView download;

    public View hld_action_download;
    public TextView action_download;

    public View hld_form_download;
    public ViewGroup hld_form_item_list_download;

    public View hld_form_action_download;
    public TextView form_action_download;

    public View hld_form_loader;
    public GridLayout mGridLayout;

}
