/*
 * Gives hybrid widgets a card ratio read from meta card_ratio, which defaults to 16x9 when the key
 * is absent.
 */
package com.jalnelin.base.v2.model.widget.data.hybrid.base;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class VtnHybridBaseWidget extends VtnBaseWidget {

    public VtnHybridBaseWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public String cardRatio(){
        return getMeta().optString("card_ratio", "16x9");
    }

    // Uses an exact, case-sensitive match, so "3X4" and the 16x9 default both give false.
    public boolean isCardRatio3x4(){
        return "3x4".equals(cardRatio());
    }
}
