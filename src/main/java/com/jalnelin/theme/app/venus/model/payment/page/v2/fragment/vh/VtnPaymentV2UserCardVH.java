/*
 * Plain field holder for a saved user card section: a header, a message and card number text, and
 * a confirm button with its wrapper.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.TextView;

public class VtnPaymentV2UserCardVH {

    public View hld_section_header;
    public TextView label_section_header;

    public TextView label_user_card_message;
    public TextView label_user_card_number;

    public View hld_btn_user_card_confirm;
    public TextView btn_user_card_confirm;
}
