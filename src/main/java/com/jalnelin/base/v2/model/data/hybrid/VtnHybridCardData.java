/*
 * Wraps a hybrid card's JSON. Posters come from a thumbnails object keyed first by ratio and then
 * by width. Navigation and button nodes come from actions and action_buttons in the data, and
 * title, description, button text and the card and image ratios come from the meta object. Poster
 * lookups fall back to an empty object at each level, so a missing ratio or width gives an empty
 * string instead of an exception. Subclasses can redirect posters through getThumbKey and reuse
 * getPosterDimenObj.
 */
package com.jalnelin.base.v2.model.data.hybrid;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnHybridCardData extends VtnCardData {
    public VtnHybridCardData(JSONObject data) {
        super(data);
    }

    public VtnNodeUrl getNavURL() {
        // Returns the same node as getActionPrimary, freshly built on each call.
        return getActionPrimary();
    }

    private JSONObject getPosterObj() {
        JSONObject value = getData().optJSONObject(getThumbKey());
        // Substitutes an empty object so getPosterDimenObj can chain its lookup without a null
        // check.
        return (value != null) ? value : new JSONObject();
    }

    /**
     * Final, so subclasses can change poster lookups only through getThumbKey. For example,
     * thumbnails {16x9:{640:"a.jpg"}} gives "a.jpg" for 16x9 at width 640 and "" for 3x4 at width
     * 640.
     */
    protected final JSONObject getPosterDimenObj(String dimen) {
        JSONObject value = getPosterObj().optJSONObject(dimen);
        return (value != null) ? value : new JSONObject();
    }

    public String getPosterURL_r16x9() {
        return this.getPosterDimenObj("16x9").optString("640", "");
    }

    public String getPosterURL_r3x4() {
        return this.getPosterDimenObj("3x4").optString("640", "");
    }

    public String getThumb_r16x9_w150() {
        return this.getPosterDimenObj("16x9").optString("150", "");
    }

    public String getThumb_r3x4_w150() {
        return this.getPosterDimenObj("3x4").optString("150", "");
    }

    public String getDescription() {
        return getData().optString("description", "");
    }

    private JSONObject getActions() {
        return getJSONObjectDataItem("actions");
    }

    public VtnNodeUrl getActionPrimary() {
        // optJSONObject yields null when primary is missing, and that null is passed to
        // VtnNodeUrl.
        return new VtnNodeUrl(getActions().optJSONObject("primary"));
    }

    private JSONObject getActionButtons() {
        return getJSONObjectDataItem("action_buttons");
    }

    public VtnNodeActionButton getActionButtonPrimary() {
        // A missing primary entry passes null to the button node, as with the actions lookup.
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }

    public String cardRatio() {
        return getMeta().optString("card_ratio", "16x9");
    }

    public boolean isCardRatio3x4() {
        // True only for the exact string 3x4; a missing card_ratio defaults to 16x9 and gives
        // false.
        return "3x4".equals((cardRatio()));
    }

    public VtnNodeMetaPropertyText metaTitle() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("title"));
    }

    public VtnNodeMetaPropertyText metaDescription() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("description"));
    }

    private JSONObject metaActionButton() {
        return getJSONObjectMetaItem("action_buttons");
    }

    public VtnNodeMetaPropertyText metaActionButtonPrimary() {
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("primary"));
    }

    public String imageRatio() {
        // Separate from cardRatio: it reads the imageRatio key, not card_ratio, with the same 16x9
        // default.
        return getMeta().optString("imageRatio", "16x9");
    }

    public boolean isImageRatio3x4() {
        return "3x4".equals((imageRatio()));
    }

    protected String getThumbKey() {
        return "thumbnails";
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }

    public boolean isPremiumYN() {
        // Always false here, since no premium field is read.
        return false;
    }
}
