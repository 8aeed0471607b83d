/*
 * Shows the first "MessageWidget" entry from the host's widget list as a title and an HTML
 * message. onAttach picks up whichever callback interfaces the host context implements.
 * onCreateView inflates the layout, and setupVtnLayout then checks each prerequisite, finds the
 * message widget, and either hides the root view or binds and renders it. The title goes to the
 * page metadata provider when one exists; otherwise the inline header is shown. A shared Handler's
 * queue is cleared both when the layout is set up and when the view is destroyed.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnTextViewAsHtmlView;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnStaticWebPageFragment extends Fragment {

  private final String TAG = this.getClass().getSimpleName();

  /**
   * Host context, set in onAttach and cleared in onDetach; setupVtnLayout and renderVtnLayout
   * return early while it is null.
   */
  protected Context mContext;
  private View mRootView;

  private TextView mStaticHeaderView;
  private TextView mStaticTextView;

  /**
   * Each provider stays null unless the host context implements that interface (see onAttach).
   */
  private VtnWidgetProvider mVtnWidgetProvider;
  private VtnPageDataProvider mVtnPageDataProvider;
  private VtnNavUrlHandler mVtnNavUrlHandler;
  /**
   * The first MessageWidget found by getMessageWidget; while it is null, setupVtnLayout hides the
   * root view.
   */
  private VtnMessageWidget mVtnMessageWidget;
  private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;

  /**
   * A no-argument Handler is bound to the looper of the thread that constructs the fragment.
   */
  private Handler mHandler;

  public VtnStaticWebPageFragment() {
    mHandler = new Handler();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    mContext = context;
    // Each interface is checked on its own, so a host may implement any subset of them.
    if (mContext instanceof VtnWidgetProvider) {
      mVtnWidgetProvider = (VtnWidgetProvider) mContext;
    }
    if (mContext instanceof VtnPageDataProvider) {
      mVtnPageDataProvider = (VtnPageDataProvider) mContext;
    }
    if (mContext instanceof VtnNavUrlHandler) {
      mVtnNavUrlHandler = (VtnNavUrlHandler) mContext;
    }
    if (mContext instanceof VtnAppPageMetaDataProvider) {
      mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) mContext;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mContext = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops queued callbacks and messages so that none run against the destroyed view.
    mHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Scans the widget array in order and keeps the first entry whose type is "MessageWidget". For
   * example, [text, MessageWidget A, MessageWidget B] yields A. A null array and non-object
   * entries are skipped. When nothing matches, the field is left unchanged rather than reset. This
   * method requires mVtnWidgetProvider to be non-null.
   */
  private void getMessageWidget() {
    JSONArray widgets = mVtnWidgetProvider.getWidgets();
    if (widgets == null) {
      return;
    }

    for (int i = 0; i < widgets.length(); i++) {

      JSONObject widget_data_json = widgets.optJSONObject(i);
      if (widget_data_json == null) {
        continue;
      }

      VtnWidget mVtnWidget = new VtnWidget(widget_data_json);
      // Putting the constant first means a null type does not match and does not throw.
      if (!"MessageWidget".equals(mVtnWidget.getType())) {
        continue;
      }
      mVtnMessageWidget = new VtnMessageWidget(widget_data_json);
      break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {

    mRootView = inflater.inflate(R.layout.vtn_static_web_page, container, false);
    // onAttach has already run at this point, so the providers and the context are in place.
    setupVtnLayout();
    return mRootView;
  }

  private void setupVtnLayout() {
    // If any prerequisite is missing, the method returns early and the inflated view keeps the
    // visibility set in its layout.
    if (mRootView == null) {
      return;
    }

    if (mContext == null) {
      return;
    }

    if (mVtnWidgetProvider == null) {
      return;
    }

    mHandler.removeCallbacksAndMessages(null);

    if (mVtnPageDataProvider == null) {
      return;
    }

    if (mVtnPageDataProvider.getPageData() == null) {
      return;
    }

    getMessageWidget();
    // Without a message widget, the whole fragment view is collapsed.
    if (mVtnMessageWidget == null) {
      mRootView.setVisibility(View.GONE);
      return;
    }

    mRootView.setVisibility(View.VISIBLE);
    // The views are looked up only after a widget is found, and renderVtnLayout depends on this
    // order.
    mStaticHeaderView = (TextView) mRootView.findViewById(R.id.header_text);
    mStaticTextView = (TextView) mRootView.findViewById(R.id.static_text);

    renderVtnLayout();
    setupVtnListeners();
  }

  /**
   * Sets the header from the title via formatHTMLRaw and the body from the message rendered as
   * HTML. Then it chooses where the title is displayed.
   */
  private void renderVtnLayout() {
    if (mRootView == null) {
      return;
    }

    if (mContext == null) {
      return;
    }

    if (mVtnMessageWidget == null) {
      return;
    }

    mStaticHeaderView.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getTitle()));
    VtnTextViewAsHtmlView.setHtmlText(mStaticTextView, mVtnMessageWidget.getMessage());
    // The page header shows the title when available; otherwise show it inline.
    if(mVtnAppPageMetaDataProvider != null) {
      mStaticHeaderView.setVisibility(View.GONE);
      mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnMessageWidget.getTitle());
    } else  {
      mStaticHeaderView.setVisibility(View.VISIBLE);
    }
  }

  private void setupVtnListeners() {

  }
}
