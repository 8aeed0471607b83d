/*
 * Adds key/value pairs to the inherited map `hm`, storing each value as UTF-8 URL-encoded text.
 * `meta` returns this, so calls can be chained.
 */
package com.jalnelin.utils;

import app.device.PlayerLog;

import com.jalnelin.player.playlist.ParamsHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class VtnMeta extends ParamsHolder {

    private String logTag = VtnMeta.class.getSimpleName();

    /**
     * A null input returns null. If the encoding is unsupported, the error is logged and null is
     * returned.
     */
    private String urlEncode(String val) {
        if(val == null) {
            return val;
        }
        String encoded_val = null;
        try {
            encoded_val = URLEncoder.encode(val, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PlayerLog.error(logTag, e.getLocalizedMessage());
        }
        return encoded_val;
    }

    /**
     * A null key is ignored. `String.valueOf` turns a null value into "null", and URL encoding
     * turns "a b" into "a+b" before storing.
     */
    public VtnMeta meta(String key, Object value) {
        if(key != null) {
            String kval_str = String.valueOf(value);
            hm.put(key,urlEncode(kval_str));
        }
        return this;
    }
}
