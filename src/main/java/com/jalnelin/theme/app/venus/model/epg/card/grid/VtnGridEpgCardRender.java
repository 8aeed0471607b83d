/*
 * Renders one programme card of a channel's EPG grid. It inflates the card layout, keeps the
 * card's three text views in a holder stored as the view tag, and fills in the time range, the
 * title and a status line. The status reads "playing now" in the accent colour for the active
 * programme, "up next" in the secondary colour, and is empty otherwise.
 */
package com.jalnelin.theme.app.venus.model.epg.card.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.epg.VtnChannelEpgCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.Map;

public class VtnGridEpgCardRender extends VtnBaseCardRender {

    public VtnGridEpgCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View cardView = layoutInflater.inflate(R.layout.vtn_card_grid_epg, parent, false);
        return cardView;
    }

    @Override
    public void renderCardView(View cardView, Object cardData) {
        if (cardData instanceof VtnChannelEpgCardData) {
            VtnChannelEpgCardData vtnEpgCardData = (VtnChannelEpgCardData) cardData;
            // A recycled card view already carries its holder, so the view lookups run only on
            // first use.
            VtnGridEpgCardVH vh = ((cardView.getTag() instanceof VtnGridEpgCardVH) ? (VtnGridEpgCardVH) cardView.getTag() : null);
            if (vh == null) {
                vh = new VtnGridEpgCardVH();
                vh.time = (TextView) cardView.findViewById(R.id.time);
                vh.name = (TextView) cardView.findViewById(R.id.name);
                vh.status = (TextView) cardView.findViewById(R.id.status);
                cardView.setTag(vh);
            }

            vh.time.setText(getProgramTime(vtnEpgCardData));
            vh.name.setText(VtnUtils.formatHTML(vtnEpgCardData.getTitle()));

            // These defaults remain when the programme is neither active nor up next, which gives
            // empty text in the secondary colour.
            int status_color = R.color.textColorSecondary;
            String status = "";
            String up_next_status = vtnEpgCardData.isUpNextYN()
                    ? mContext.getString(R.string.vstr_up_next) : "";
            // Active takes priority: when both flags are set, the text is "playing now".
            String isPlaying_Status = vtnEpgCardData.isActiveYN()
                    ? mContext.getString(R.string.vstr_playing_now) : up_next_status;

            if (vtnEpgCardData.isActiveYN()) {
                status_color = R.color.apexColorAccent;
                status = isPlaying_Status;
            } else if (vtnEpgCardData.isUpNextYN()) {
                status_color = R.color.textColorSecondary;
                status = isPlaying_Status;
            }

            vh.status.setText(VtnUtils.formatHTML(status));
            vh.status.setTextColor(mContext.getResources().getColor(status_color));
        }
    }

    /**
     * Joins start and end with " - " and leaves out any missing part along with its separator.
     * Start "10:00" and end "11:00" give "10:00 - 11:00". Only end "11:00" gives "11:00".
     */
    private String getProgramTime(VtnChannelEpgCardData vtnEpgCardData) {
        String epg_time = "";
        String start = vtnEpgCardData.getStart();
        if (!isEmptyStr(start)) {
            epg_time += (isEmptyStr(epg_time) ? "" : " - ");
            epg_time += VtnUtils.formatHTML(start);
        }

        String end = vtnEpgCardData.getEnd();
        if (!isEmptyStr(end)) {
            epg_time += (isEmptyStr(epg_time) ? "" : " - ");
            epg_time += VtnUtils.formatHTML(end);
        }
        return epg_time;
    }

    /**
     * Null, "" and the literal text "null" in any case, such as "NULL", all count as empty.
     */
    protected boolean isEmptyStr(String str) {
        if (str == null || "".equals(str)
                || "null".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    @Override
    protected void fireOnVtnCardClicked(View cardView, Object cardData, Map uiExtras) {
        // Throws AbstractMethodError whenever it is called.
        throw new AbstractMethodError();
    }

}
