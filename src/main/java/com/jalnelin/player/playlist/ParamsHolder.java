/*
 * Base class holding a string map; PlaylistLoader copies it into its request parameters.
 */
package com.jalnelin.player.playlist;

import java.util.HashMap;

public abstract class ParamsHolder {

    protected HashMap<String, String> hm = new HashMap<>();

    public ParamsHolder() {
        super();
    }
}
