/*
 * Abstract renderer for ticket cards in a grid. getCardView inflates the card layout, and
 * renderCardView fills it from VtnTicketCardData. View lookups are cached in a
 * VtnGridTicketCardL1VH stored as the view's tag, so a reused view skips findViewById. Each render
 * loads the 3x4 poster through Glide with optional rounded corners and sets four text lines built
 * by helper methods. It also attaches a touch-up listener that reports a card click with the
 * ticket's nav URL.
 */
package com.jalnelin.theme.app.venus.model.ticket.card.grid.l1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.data.ticket.VtnTicketCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.render.lib.base.card.VtnBaseCardRender;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

public abstract class VtnGridTicketCardL1Render extends VtnBaseCardRender {

  public VtnGridTicketCardL1Render(Context context) {
    super(context);
  }

  /**
   * Inflates with attachToRoot false, so the caller must add the returned view to a parent.
   */
  protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
    View view = LayoutInflater.
        from(mContext).
        inflate(R.layout.vtn_fullview_card_ticket_l1,
                parent,
                false);
    return view;
  }

  @Override
  public void renderCardView(final View mCardView, Object data) {
    // Any other data type is ignored and the view is left as it was.
    if (!(data instanceof VtnTicketCardData)) {
      return;
    }

    final VtnTicketCardData mVtnTicketCardData = (VtnTicketCardData) data;

    VtnGridTicketCardL1VH holder = null;
    // A holder already stored in the tag is reused; any other tag value causes a fresh lookup.
    if (mCardView.getTag() instanceof VtnGridTicketCardL1VH) {
      holder = (VtnGridTicketCardL1VH) mCardView.getTag();
    }

    if (holder == null) {
      holder = new VtnGridTicketCardL1VH();

      holder.image = (ImageView) mCardView.findViewById(R.id.image);
      holder.hld_title = (View) mCardView.findViewById(R.id.hld_title);
      holder.label_title = (TextView) mCardView.findViewById(R.id.label_title);
      holder.hld_tag_line = (View) mCardView.findViewById(R.id.hld_tag_line);
      holder.label_tag_line = (TextView) mCardView.findViewById(R.id.label_tag_line);
      holder.hld_booking_line = (View) mCardView.findViewById(R.id.hld_booking_line);
      holder.label_booking_line = (TextView) mCardView.findViewById(R.id.label_booking_line);
      holder.hld_validity_line = (View) mCardView.findViewById(R.id.hld_validity_line);
      holder.label_validity_line = (TextView) mCardView.findViewById(R.id.label_validity_line);
      holder.hld_btn_play = (View) mCardView.findViewById(R.id.hld_btn_play);

      // Storing the holder lets later renders of the same view skip the lookups.
      mCardView.setTag(holder);
    }

    // Shows the 3x4 default drawable until the poster loads; getImageRequestOptions decides the
    // crop and the corners.
    Glide.with(mContext).
        load(mVtnTicketCardData.getPosterURL_r3x4()).
        placeholder(R.drawable.vtn_card_default_3x4).
        apply(getImageRequestOptions()).
        into(holder.image);

    holder.label_title.setText(getTitleText(mVtnTicketCardData));
    holder.label_tag_line.setText(getTagLineText(mVtnTicketCardData));
    holder.label_booking_line.setText(getBookingLineText(mVtnTicketCardData));
    holder.label_validity_line.setText(getValidityLineText(mVtnTicketCardData));

    // Both listeners are replaced on every render, so a reused view never keeps a previous
    // ticket's callback.
    mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
    mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // The final local mVtnTicketCardData is captured, so the callback reports the ticket
            // bound in this call.
            fireOnVtnCardClicked(mCardView,
                mVtnTicketCardData.getNavURL(),
                mVtnTicketCardData.getNavURL().getUrlParams());
            return false;
          }
        }
        ));
  }

  /**
   * Returns an empty string when the title is empty; otherwise returns the HTML-formatted title.
   */
  private String getTitleText(VtnTicketCardData mVtnTicketCardData) {
    String line = "";
    if (!VtnUtils.isEmptyStr(mVtnTicketCardData.getTitle())) {
      line = line + VtnUtils.formatHTML(mVtnTicketCardData.getTitle());
    }

    return line;
  }

  /**
   * Joins language, genre and duration in that order, skipping empty parts. For example, language
   * "EN", empty genre and duration "2h" give "EN - 2h".
   */
  private String getTagLineText(VtnTicketCardData mVtnTicketCardData) {
    String line = "";
    if (!VtnUtils.isEmptyStr(mVtnTicketCardData.getVideoLanguage())) {
      // The separator is added only when the line already has text, so the result never starts
      // with " - ".
      line = VtnUtils.isEmptyStr(line)?line:line + " - ";
      line = line + VtnUtils.formatHTML(mVtnTicketCardData.getVideoLanguage());
    }

    if (!VtnUtils.isEmptyStr(mVtnTicketCardData.getVideoGenre())) {
      line = VtnUtils.isEmptyStr(line)?line:line + " - ";
      line = line + VtnUtils.formatHTML(mVtnTicketCardData.getVideoGenre());
    }

    if (!VtnUtils.isEmptyStr(mVtnTicketCardData.getVideoDuration())) {
      line = VtnUtils.isEmptyStr(line)?line:line + " - ";
      line = line + VtnUtils.formatHTML(mVtnTicketCardData.getVideoDuration());
    }
    return line;
  }

  /**
   * Builds the booking-id label, " : " and the formatted id, or an empty string when there is no
   * id.
   */
  private String getBookingLineText(VtnTicketCardData mVtnTicketCardData) {
    String line = "";
    if (!VtnUtils.isEmptyStr(mVtnTicketCardData.getBookingId())) {
      line = mContext.getString(R.string.vstr_booking_id) + " : " + VtnUtils.formatHTML(mVtnTicketCardData.getBookingId());
    }
    return line;
  }

  /**
   * Builds the valid-till label, a space and the formatted expiration date, or an empty string
   * when there is none.
   */
  private String getValidityLineText(VtnTicketCardData mVtnTicketCardData) {
    String line = "";
    if (!VtnUtils.isEmptyStr(mVtnTicketCardData.getVideoExpirationDate())) {
      line = mContext.getString(R.string.vstr_valid_till) + " " + VtnUtils.formatHTML(mVtnTicketCardData.getVideoExpirationDate());
    }
    return line;
  }

  /**
   * Reads the radius dimension and truncates it to an int, so 7.9px becomes 7 and anything below
   * 1px becomes 0. With a positive radius, it applies center-crop or fit-center according to the
   * boolean resource, then rounds the corners of the result. Otherwise it returns options with no
   * transform.
   */
  private BaseRequestOptions<?> getImageRequestOptions() {
    int radius_val = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
    RequestOptions options = new RequestOptions();
    if (radius_val > 0) {
      if(mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
        options = options.transform(new CenterCrop(), new RoundedCorners(radius_val));
      } else {
        options = options.transform(new FitCenter(), new RoundedCorners(radius_val));
      }
    }
    return options;
  }
}
