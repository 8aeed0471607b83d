package com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.language;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Holds the views of a language preference row; nothing here assigns the fields, so each stays
 * null until the code that binds the row sets it.
 */
class VtnProfileLanguageTupleVH {

    public TextView header_text;

    public View hld_language;
    public TextView language;

    public View hld_action_language;
    public TextView action_language;

    public View hld_form_language;

    public View hld_form_action_language;
    public TextView form_action_language;

    public View hld_form_loader;
    public GridLayout mGridLayout;

}
