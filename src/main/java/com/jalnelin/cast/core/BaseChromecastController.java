package com.jalnelin.cast.core;

import android.content.Context;

import com.jalnelin.cast.CastControlApi;

/**
 * Holds the context and listener for subclasses; both are fixed at construction.
 */
public abstract class BaseChromecastController {

    protected final Context context;
    protected final CastControlApi listener;

    public BaseChromecastController(Context context, CastControlApi listener) {
        this.context = context;
        this.listener = listener;
    }
}
