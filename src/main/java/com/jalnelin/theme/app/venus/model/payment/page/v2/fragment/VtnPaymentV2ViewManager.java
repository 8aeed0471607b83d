/*
 * Fills a checkout payment screen from a widget model: a row of payment-mode tabs, plan cards for
 * the chosen mode, coupon and bill summary frames, a form frame per mode, consent text, and a
 * login gate. renderPaymentMode is the main entry. It rebuilds the mode tabs, defaults to the
 * first mode when none is chosen, and then calls updateActivePaymentMode. That method picks a
 * plan, draws the plan cards, toggles the frames, and finally passes the chosen plan to the
 * subclass through onActivePlanChanged. Touching a tab or a card changes mActivePaymentMode or
 * mActivePlanId and reruns renderPaymentMode, so those two fields carry the selection between
 * redraws. updateLabels, updateBillLineItem and checkAndUpdateUserCard are separate calls for
 * static texts, the bill summary and the saved card.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.app.view.VtnTextViewAsHtmlView;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.input.VtnNodeInputField;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.List;

/**
 * Subclasses must implement onActivePlanChanged; everything else works on the view holder and
 * widget passed to the constructor.
 */
abstract class VtnPaymentV2ViewManager {

  private Context mContext;
  private VtnPaymentFragmentV2VH mVH;
  private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;

  /**
   * Null until renderPaymentMode picks the first mode in the list; after that it changes only when
   * a tab is touched or updateActivePaymentMode is called.
   */
  private VtnNodePaymentMode mActivePaymentMode;
  /**
   * Id of the selected plan within the active mode. It is reset to null when the active mode has
   * no plan with this id, and null also means no plan could be chosen.
   */
  private String mActivePlanId;

  public VtnPaymentV2ViewManager(Context context, VtnPaymentFragmentV2VH vh, VtnCheckoutPaymentWidget vtnCheckoutPaymentWidget) {
    mContext=context;
    mVH=vh;
    mVtnCheckoutPaymentWidget=vtnCheckoutPaymentWidget;
 }

 /**
  * The checkbox is unchecked on every call, and each mode or plan change reaches this method
  * through updateActivePaymentMode, so any change of selection clears earlier consent.
  */
 public void updateConsentText() {
    mVH.consent_text.setMovementMethod(LinkMovementMethod.getInstance());
    Linkify.addLinks(mVH.consent_text, Linkify.ALL);
    String termsText = mVtnCheckoutPaymentWidget.getDisclaimerText();
    // Custom terms replace the widget's disclaimer only when a mode is active and that mode allows
    // them.
    if((mActivePaymentMode!=null) && (mActivePaymentMode.canShowCustomTermsTextYN())) {
      termsText =  mActivePaymentMode.getCustomTermsText();
    }

    mVH.consent_checkbox.setChecked(false);
    VtnTextViewAsHtmlView.setHtmlText(mVH.consent_text, termsText);
 }

 public void toggleLoaderVisibility(boolean isActive) {
   mVH.hld_loader.setVisibility(isActive ? View.VISIBLE : View.GONE);
 }

 /**
  * Sets default texts first. The loop at the end then overwrites the section headings with each
  * mode's own title, so the defaults remain only for form types no mode supplies.
  */
 public void updateLabels() {

    mVH.label_choose_plan.setText(VtnUtils.formatHTML("CHOOSE PLAN"));

    mVH.mFormCouponVH.label_coupon_code.setText(VtnUtils.formatHTML("COUPON CODE"));
    mVH.mFormCouponVH.input_coupon_code.setHint(VtnUtils.formatHTML("COUPON CODE"));
    mVH.mFormCouponVH.btn_coupon.setText(VtnUtils.formatHTML("APPLY"));
    mVH.mFormCouponVH.input_coupon_code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    mVH.mFormMobileVH.label_pay_by_mobile.setText(VtnUtils.formatHTML("PAY BY MOBILE OPERATOR"));
    mVH.mFormMobileVH.btn_verify_mobile.setText(VtnUtils.formatHTML("SUBSCRIBE"));
    mVH.mFormMobileVH.input_mobile_number.setHint(VtnUtils.formatHTML("PHONE NUMBER"));

    mVH.mFormOtpVH.btn_verify_otp.setText(VtnUtils.formatHTML("CONFIRM PAYMENT"));
    mVH.mFormOtpVH.input_otp.setHint(VtnUtils.formatHTML("OTP"));

    mVH.mFormMobileWebVH.label_section_header.setText(VtnUtils.formatHTML("PAY BY MOBILE OPERATOR"));
    mVH.mFormMobileWebVH.input_web_mobile_number.setHint(VtnUtils.formatHTML("PHONE NUMBER"));
    mVH.mFormMobileWebVH.btn_verify_mobile_web.setText(VtnUtils.formatHTML("CONFIRM"));

    mVH.mFormStripeVH.label_pay_by_credit_card.setText(VtnUtils.formatHTML("PAY WITH CREDIT CARD"));
    // Unlike the other defaults, the card pay button text comes from the widget's labels.
    mVH.mFormStripeVH.btn_stripe_pay.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.labels().stripe_button_text));

    mVH.mUserCardVH.label_section_header.setText(VtnUtils.formatHTML("PAY WITH CREDIT CARD"));
    mVH.mUserCardVH.btn_user_card_confirm.setText(VtnUtils.formatHTML("CONFIRM"));

    mVH.mAuthCalloutVH.btn_auth_callout.setText(VtnUtils.formatHTML("LOGIN TO CONTINUE"));

    // If two modes share a type, the later one in the list sets the heading last and wins.
    List<VtnNodePaymentMode> paymentModeList = mVtnCheckoutPaymentWidget.getPaymentModes();
    if(paymentModeList!=null) {
      for(VtnNodePaymentMode mVtnNodePaymentMode:paymentModeList) {
        updateLabelsForPaymentMode(mVtnNodePaymentMode);
      }
    }

 }

 /**
  * Unknown type strings fall through the switch and change nothing.
  */
 private void updateLabelsForPaymentMode(VtnNodePaymentMode mVtnNodePaymentMode) {
    if(mVtnNodePaymentMode==null) {
        return;
    }
    String sectionTitle = mVtnNodePaymentMode.labels().section_title;
    switch (mVtnNodePaymentMode.getType()) {
          // A card mode titles both the new-card form and the saved-card section, because either
          // one may be shown depending on saved card details.
          case "card_payment": {
            mVH.mFormStripeVH.label_pay_by_credit_card.setText(VtnUtils.formatHTML(sectionTitle));
            mVH.mUserCardVH.label_section_header.setText(VtnUtils.formatHTML(sectionTitle));
          }break;
          case "mobile_payment": {
            mVH.mFormMobileVH.label_pay_by_mobile.setText(VtnUtils.formatHTML(sectionTitle));
          }break;
          case "mobile_web_payment": {
             mVH.mFormMobileWebVH.label_section_header.setText(VtnUtils.formatHTML(sectionTitle));
          }break;
    }
 }

 /**
  * Rebuilds all tabs on each call. The grid has just been emptied, so every index finds no child
  * and each non-null mode gets one tab in list order.
  */
 public void renderPaymentMode() {
    mVH.grid_payment_mode.removeAllViews();

    List<VtnNodePaymentMode> paymentModeList = mVtnCheckoutPaymentWidget.getPaymentModes();
    if(paymentModeList!=null) {
      // The first mode is taken only when nothing is selected, so a selection made by touching a
      // tab survives the redraw.
      if(mActivePaymentMode==null) {
        for(VtnNodePaymentMode mVtnNodePaymentMode:paymentModeList) {
          mActivePaymentMode=mVtnNodePaymentMode;
          break;
        }
      }

      for(int index=0; index<paymentModeList.size(); index++) {
        if(mVH.grid_payment_mode.getChildAt(index)==null) {
           View view=getPaymentModeLineItemView(paymentModeList.get(index));
           if(view!=null) {
             mVH.grid_payment_mode.addView(view);
           }
         }
      }
    }

    // With a null mode list and no earlier selection, the plan grid and frames are left as they
    // were.
    if(mActivePaymentMode!=null) {
      updateActivePaymentMode(mActivePaymentMode);
   }

 }

 /**
  * Returns null for a null mode. Otherwise it returns a detached tab view that the caller adds to
  * the grid.
  */
 private View getPaymentModeLineItemView(VtnNodePaymentMode mVtnNodePaymentMode) {
    if(mVtnNodePaymentMode==null) {
        return null;
    }

    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.vtn_payment_v2_line_item_payment_mode, mVH.grid_payment_mode, false);
    TextView title = view.findViewById(R.id.title);
    View divider_inactive = view.findViewById(R.id.divider_inactive);
    View divider_active = view.findViewById(R.id.divider_active);

    title.setText(VtnUtils.formatHTML(mVtnNodePaymentMode.getPaymentModeName()));

    boolean isActive=false;
    // The active tab is matched by mode name, not by object, so two modes with equal names would
    // both look active.
    if( (mActivePaymentMode!=null) && (mActivePaymentMode.getPaymentModeName().equals(mVtnNodePaymentMode.getPaymentModeName())) ) {
      isActive=true;
    }

    int titleColor=isActive ? R.color.apexColorPrimary : R.color.textColorPrimary;
    title.setTextColor(mContext.getResources().getColor(titleColor));
    divider_active.setVisibility(isActive ? View.VISIBLE : View.GONE);
    divider_inactive.setVisibility(isActive ? View.GONE : View.VISIBLE);

    view.setOnClickListener(VtnUtils.getDummyOnClickListener());
    // Touching a tab stores this mode and redraws the whole screen. The current plan id survives
    // only if the new mode has a plan with the same id.
    view.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener(){
       @Override
       public boolean onTouch(View view, MotionEvent event) {
          mActivePaymentMode = mVtnNodePaymentMode;
          renderPaymentMode();
          return false;
      }
    }));

    return view;
 }

 /**
  * Plan choice keeps the current id if the mode still offers it, and otherwise takes the first
  * plan the user has not bought. For example, with plans A (bought), B and C and a stale id from
  * another mode, the id is cleared, A is skipped and B is chosen. If every plan is bought, no plan
  * is chosen.
  */
 private void updateActivePaymentMode(VtnNodePaymentMode mVtnNodePaymentMode) {

    mActivePaymentMode = mVtnNodePaymentMode;
    if(mActivePaymentMode==null) {
        return;
    }

    boolean isFound=false;

    if(mActivePlanId!=null) {
      for(VtnNodePlan mVtnNodePlan:mActivePaymentMode.getPlans()) {
        if(mVtnNodePlan.getPlanId().equals(mActivePlanId)) {
           isFound=true;
           break;
        }
      }
    }

    if(!isFound) {
      mActivePlanId=null;
    }

    if(mActivePlanId==null) {
      for(VtnNodePlan mVtnNodePlan:mActivePaymentMode.getPlans()) {
          if(mVtnNodePlan.isUserPurchased()) {
            continue;
          }
          mActivePlanId=mVtnNodePlan.getPlanId();
          break;
      }
    }

    // Must follow the plan choice above, because each card is coloured from mActivePlanId as it is
    // built.
    renderPlansForActivePaymentMode(mActivePaymentMode);

    // Coupon entry and summary show only when the widget offers coupons and the active mode
    // enables them.
    mVH.frame_coupon.setVisibility(( (mVtnCheckoutPaymentWidget.isCouponAvailableYN()) && ((mActivePaymentMode.isCouponEnabled())) ) ? View.VISIBLE : View.GONE);
    mVH.frame_payment_summary.setVisibility(( (mVtnCheckoutPaymentWidget.isCouponAvailableYN()) && ((mActivePaymentMode.isCouponEnabled())) ) ? View.VISIBLE : View.GONE);

    boolean isMobileWebPayment = mActivePaymentMode.getType().equals("mobile_web_payment");
    boolean isMobilePayment = mActivePaymentMode.getType().equals("mobile_payment");

    mVH.frame_payment_mobile.setVisibility(isMobilePayment ? View.VISIBLE : View.GONE);
    mVH.frame_payment_mobile_web.setVisibility(isMobileWebPayment ? View.VISIBLE : View.GONE);

    // Any type other than the two mobile ones is treated as card payment. Saved card details show
    // the saved-card frame, and without them the new-card form is shown.
    mVH.frame_payment_credit_card.setVisibility(!isMobilePayment && !isMobileWebPayment && !mVtnCheckoutPaymentWidget.cardDetailsAvailableYN() ? View.VISIBLE : View.GONE);
    mVH.frame_user_credit_card.setVisibility((!isMobilePayment && !isMobileWebPayment && mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) ? View.VISIBLE : View.GONE);

    // The auth check must run after the frame toggles above, because for a logged-out user it
    // hides all of them again.
    updateConsentText();
    updateLabelsForPaymentMode(mActivePaymentMode);
    checkAndUpdateUIOnAuthState();
    if(isMobilePayment) {
      updateMobileInputPrefixFields(mActivePaymentMode);
    }
    if(isMobileWebPayment) {
      updateMobileWebInputPrefixFields(mActivePaymentMode);
    }

    // The subclass is told only when a plan was chosen. When all plans are bought it is not
    // called, and it keeps whatever plan it was last given.
    if(mActivePlanId!=null) {
     for(VtnNodePlan mVtnNodePlan:mActivePaymentMode.getPlans()) {
        if(mVtnNodePlan.getPlanId().equals(mActivePlanId)) {
           onActivePlanChanged(mVtnNodePlan, mActivePaymentMode);
           break;
        }
     }
   }

 }

 /**
  * Called at the end of each updateActivePaymentMode with the selected plan object and its mode.
  */
 abstract protected void onActivePlanChanged(VtnNodePlan mVtnNodePlan, VtnNodePaymentMode mVtnNodePaymentMode);

 /**
  * The prefix holder is hidden unless the input is a phone field with a non-empty prefix, so a
  * prefix from an earlier mode never stays visible.
  */
 private void updateMobileInputPrefixFields(VtnNodePaymentMode mVtnNodePaymentMode) {
    if(mVtnNodePaymentMode==null) {
        return;
    }

    boolean show_prefix_number = false;
    VtnNodeInputField mVtnNodeInputField = mVtnNodePaymentMode.getInputField();
    if( (mVtnNodeInputField.isTypePhone()) && (!VtnUtils.isEmptyStr(mVtnNodeInputField.getPrefixNumber())) ) {
      show_prefix_number = true;
      mVH.mFormMobileVH.lbl_input_prefix.setText(VtnUtils.formatHTML(mVtnNodeInputField.getPrefixNumber()));
    }
    mVH.mFormMobileVH.hld_input_prefix.setVisibility(show_prefix_number ? View.VISIBLE : View.GONE);
 }

 /**
  * Same rule as for the mobile form, applied to the mobile web form's prefix holder.
  */
 private void updateMobileWebInputPrefixFields(VtnNodePaymentMode mVtnNodePaymentMode) {
    if(mVtnNodePaymentMode==null) {
        return;
    }

    boolean show_prefix_number = false;
    VtnNodeInputField mVtnNodeInputField = mVtnNodePaymentMode.getInputField();
    if( (mVtnNodeInputField.isTypePhone()) && (!VtnUtils.isEmptyStr(mVtnNodeInputField.getPrefixNumber())) ) {
      show_prefix_number = true;
      mVH.mFormMobileWebVH.lbl_input_prefix.setText(VtnUtils.formatHTML(mVtnNodeInputField.getPrefixNumber()));
    }
    mVH.mFormMobileWebVH.hld_input_prefix.setVisibility(show_prefix_number ? View.VISIBLE : View.GONE);
 }

 /**
  * The grid is cleared before the null check, so a null mode leaves an empty plan grid.
  */
 private void renderPlansForActivePaymentMode(VtnNodePaymentMode mVtnNodePaymentMode) {
    mVH.grid_plan.removeAllViews();

    if(mVtnNodePaymentMode==null) {
        return;
    }

    List<VtnNodePlan> plansList = mVtnNodePaymentMode.getPlans();
    if(plansList!=null) {

      for(int index=0; index<plansList.size(); index++) {
        if(mVH.grid_plan.getChildAt(index)==null) {
           View view=getPlanLineItemView(plansList.get(index));
           if(view!=null) {
             mVH.grid_plan.addView(view);
           }
         }
      }

      // A lone plan gets a placeholder card beside it in the grid
      if(plansList.size()==1){
        View view=getPlanLineItemDummyView();
        if(view!=null) {
            mVH.grid_plan.addView(view);
        }
      }
    }
 }

 /**
  * Builds one plan card. The selected card gets the primary colour, a border in that colour and a
  * tick. All other cards use the secondary colour and have no tick.
  */
 private View getPlanLineItemView(VtnNodePlan mVtnNodePlan) {
    if(mVtnNodePlan==null) {
        return null;
    }

    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.vtn_payment_v2_line_item_plan_card, mVH.grid_plan, false);

    View hld_card_border = view.findViewById(R.id.hld_card_border);
    View hld_card_content = view.findViewById(R.id.hld_card_content);
    TextView card_header = (TextView)view.findViewById(R.id.card_header);
    TextView pack_title = (TextView)view.findViewById(R.id.pack_title);
    TextView pack_duration = (TextView)view.findViewById(R.id.pack_duration);
    TextView pack_feature = (TextView)view.findViewById(R.id.pack_feature);
    View hld_price = view.findViewById(R.id.hld_price);
    TextView price = (TextView)view.findViewById(R.id.price);
    TextView currency = (TextView)view.findViewById(R.id.currency);
    View hld_icon_tick = (View)view.findViewById(R.id.hld_icon_tick);
    TextView icon_tick = (TextView)view.findViewById(R.id.icon_tick);

    String label_show_duration = (mVtnCheckoutPaymentWidget.isSVODYN() ? mVtnNodePlan.getPlanInterval().toUpperCase() : mVtnNodePlan.getPlanDuration());
    String label_show_expiry_date = mVtnNodePlan.getPlanInterval().toUpperCase();

    card_header.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanName())); 
    pack_title.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanPackNameText()));
    pack_duration.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanDurationText()));
    pack_feature.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanTrailPeriodText()));

    price.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanActualPrice()));
    currency.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanCurrencyId()));

    boolean isActive=false;
    // With no plan chosen, every card is drawn as inactive.
    if(mActivePlanId!=null) {
      isActive=mActivePlanId.equals(mVtnNodePlan.getPlanId());
    }

    int planBorderBgColor=isActive ? R.color.apexColorPrimary : R.color.textColorSecondary;
    int planDescTextColor=isActive ? R.color.apexColorPrimary : R.color.textColorSecondary;

    hld_icon_tick.setVisibility(isActive ? View.VISIBLE : View.GONE);
    hld_card_border.setBackgroundColor(mContext.getResources().getColor(planBorderBgColor));

    price.setTextColor(mContext.getResources().getColor(planDescTextColor));
    currency.setTextColor(mContext.getResources().getColor(planDescTextColor));

    view.setOnClickListener(VtnUtils.getDummyOnClickListener());
    // Touches on bought plans are ignored. Otherwise the plan id is stored and renderPaymentMode
    // redraws the whole screen, keeping the mode and marking this card active.
    view.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener(){
       @Override
       public boolean onTouch(View view, MotionEvent event) {
          if(!mVtnNodePlan.isUserPurchased()) {
            mActivePlanId = mVtnNodePlan.getPlanId();
            renderPaymentMode();
          }
          return false;
      }
    }));

    return view;
 }

 /**
  * Inflated against the grid only for its layout parameters; the caller attaches it.
  */
 private View getPlanLineItemDummyView() {    
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.vtn_payment_v2_line_item_plan_dummy_card, mVH.grid_plan, false);

    return view;
 }

 /**
  * The summary is hidden and its rows cleared first, so a null plan leaves the summary hidden and
  * empty. Otherwise it adds rows for the full price, the discount and the due amount.
  */
 public void updateBillLineItem(VtnNodePaymentPlan mVtnNodePaymentPlan) {
    mVH.frame_payment_summary.setVisibility(View.GONE);

    mVH.mBillItemVH.grid_bill_line_item.removeAllViews();
    mVH.mBillItemVH.hld_lbl_bill_total.removeAllViews();

    if(mVtnNodePaymentPlan==null) {
        return;
    }

    mVH.frame_payment_summary.setVisibility(View.VISIBLE);

    View view=null;

    // The first two rows go into the line-item grid; the due amount goes into its own total
    // holder.
    view=getActualPriceBillLineItemView(mVH.mBillItemVH.grid_bill_line_item, mVtnNodePaymentPlan);
    if(view!=null) {
      mVH.mBillItemVH.grid_bill_line_item.addView(view);
    }

    view=getDiscountPriceBillLineItemView(mVH.mBillItemVH.grid_bill_line_item, mVtnNodePaymentPlan);
    if(view!=null) {
      mVH.mBillItemVH.grid_bill_line_item.addView(view);
    }

    view=getTotalPriceBillLineItemView(mVH.mBillItemVH.hld_lbl_bill_total, mVtnNodePaymentPlan);
    if(view!=null) {
      mVH.mBillItemVH.hld_lbl_bill_total.addView(view);
    }

 }

 private View getActualPriceBillLineItemView(ViewGroup parent, VtnNodePaymentPlan mVtnNodePaymentPlan) {
    if(mVtnNodePaymentPlan==null) {
        return null;
    }

    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.vtn_payment_v2_line_item_bill_row, parent, false);
    TextView title = view.findViewById(R.id.title);
    TextView price = view.findViewById(R.id.price);
    TextView currency = view.findViewById(R.id.currency);

    title.setText(VtnUtils.formatHTML("TOTAL"));
    price.setText(VtnUtils.formatHTML(mVtnNodePaymentPlan.getActualPrice()));
    currency.setText(VtnUtils.formatHTML(mVtnNodePaymentPlan.getCurrencyId()));
    return view;
 }

 private View getDiscountPriceBillLineItemView(ViewGroup parent, VtnNodePaymentPlan mVtnNodePaymentPlan) {
    if(mVtnNodePaymentPlan==null) {
        return null;
    }

    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.vtn_payment_v2_line_item_bill_row, parent, false);
    TextView title = view.findViewById(R.id.title);
    TextView price = view.findViewById(R.id.price);
    TextView currency = view.findViewById(R.id.currency);

    title.setText(VtnUtils.formatHTML("DISCOUNT"));
    // Shows the price difference with a leading minus, so a difference of 20 reads "- 20".
    price.setText(VtnUtils.formatHTML("- " + mVtnNodePaymentPlan.getPriceDifference()));
    currency.setText(VtnUtils.formatHTML(mVtnNodePaymentPlan.getCurrencyId()));
    return view;
 }

 private View getTotalPriceBillLineItemView(ViewGroup parent, VtnNodePaymentPlan mVtnNodePaymentPlan) {
    if(mVtnNodePaymentPlan==null) {
        return null;
    }

    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.vtn_payment_v2_line_item_bill_total, parent, false);
    TextView title = view.findViewById(R.id.title);
    TextView price = view.findViewById(R.id.price);
    TextView currency = view.findViewById(R.id.currency);

    title.setText(VtnUtils.formatHTML("DUE"));
    // The due figure uses the plan's discounted price, not the full price shown in the first row.
    price.setText(VtnUtils.formatHTML(mVtnNodePaymentPlan.getDiscountPrice()));
    currency.setText(VtnUtils.formatHTML(mVtnNodePaymentPlan.getCurrencyId()));
    return view;
 }

 /**
  * Only the first saved card is shown. With no card details or an empty list, the label keeps
  * whatever text it had.
  */
 public void checkAndUpdateUserCard() {
    if(!mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
        return;
    }
    VtnUserCreditCard mVtnUserCreditCard=null;
    List<VtnUserCreditCard> cardDetails = mVtnCheckoutPaymentWidget.getUser().getUserCardDetails();
    if( (cardDetails!=null) && (cardDetails.size()>0) ) {
      mVtnUserCreditCard=cardDetails.get(0);
    }

    if(mVtnUserCreditCard==null) {
        return;
    }

    String text = getUserCardNumberStr(mVtnUserCreditCard);
    mVH.mUserCardVH.label_user_card_number.setText(text);
 }

 private String getUserCardNumberStr(VtnUserCreditCard mVtnUserCreditCard) {
   if(mVtnUserCreditCard==null) {
     return "";
   }

   // The text is still empty when the newline check runs, so the result is just the label and
   // number, or an empty string when there is no number.
   String text = "";
   String cardNumber = mVtnUserCreditCard.getCardNumber();
   if(!VtnUtils.isEmptyStr(cardNumber)) {
    if(!VtnUtils.isEmptyStr(text)) {
      text += "\n";
    }
     text += (VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_card_number) + ": " + cardNumber));
   }
   return text;
 }

 /**
  * A new profile is created on each call to read the current auth state. When logged in, only the
  * login and consent blocks are toggled; the payment frames keep the state set by
  * updateActivePaymentMode, so after a login renderPaymentMode must run to bring them back.
  */
 public void checkAndUpdateUIOnAuthState() {
    VtnUserProfile mVtnUserProfile=new VtnUserProfile(mContext);

    if(mVtnUserProfile.isAuth()) {
       mVH.frame_auth_block.setVisibility(View.GONE);
       mVH.frame_consent_block.setVisibility(View.VISIBLE);

    } else {
       mVH.frame_coupon.setVisibility(View.GONE);
       mVH.frame_payment_summary.setVisibility(View.GONE);
       mVH.frame_payment_credit_card.setVisibility(View.GONE);
       mVH.frame_payment_mobile.setVisibility(View.GONE);
       mVH.frame_payment_mobile_web.setVisibility(View.GONE);
       mVH.frame_user_credit_card.setVisibility(View.GONE);
       mVH.frame_consent_block.setVisibility(View.GONE);

       mVH.frame_auth_block.setVisibility(View.VISIBLE);
    }

 }

}
