/*
 * Holds a ticket card's child views, found once by VtnGridTicketCardL1Render and kept as the card
 * view's tag for reuse.
 */
package com.jalnelin.theme.app.venus.model.ticket.card.grid.l1;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnGridTicketCardL1VH {
  public ImageView image;
  public View hld_title;
  public TextView label_title;
  public View hld_tag_line;
  public TextView label_tag_line;
  public View hld_booking_line;
  public TextView label_booking_line;
  public View hld_validity_line;
  public TextView label_validity_line;
  public View hld_btn_play;
}
