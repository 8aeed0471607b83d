/*
 * Shows a one-field code form for a device connect widget and sends the entered code to that
 * widget's action URL. On attach it takes widget, page-data and navigation providers from the host
 * context. When its view is created it finds the first DeviceConnect widget and hides itself if
 * there is none. A touch-up on the connect button validates the field, shows a loader and sends
 * the request, and the reply appears as an error or success message. Offline checks and failed
 * requests retry every four seconds through one shared handler, and clearing mContext on detach
 * stops them.
 */
package com.jalnelin.theme.app.venus.model.connect.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.connect.VtnApiConnectMessage;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.connect.VtnDeviceConnectWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnConnectWidgetFragment extends Fragment {

  /**
   * Each provider is set only if the host context implements it, and stays null otherwise;
   * setupVtnLayout stops early when the widget or page-data provider is missing.
   */
  private VtnWidgetProvider mVtnWidgetProvider;
  private VtnPageDataProvider mVtnPageDataProvider;
  private VtnNavUrlHandler mVtnNavUrlHandler;

  private View mRootView;
  protected Context mContext;
  protected String TAG = getClass().getSimpleName();

  /**
   * Holds the single pending retry: every post is preceded by removeCallbacksAndMessages(null), so
   * a new retry replaces an earlier one, and onDestroyView drops whatever is left.
   */
  private final Handler mHandler = new Handler();

  private View mFormLoaderView;
  private TextView mFormMessageView;
  private EditText mView_code;
  private View mBtn_connect;

  private VtnDeviceConnectWidget mVtnDeviceConnectWidget;


  public VtnConnectWidgetFragment() {
    super();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;

    if (context instanceof VtnWidgetProvider) {
      mVtnWidgetProvider = (VtnWidgetProvider) context;
    }

    if (context instanceof VtnPageDataProvider) {
      mVtnPageDataProvider = (VtnPageDataProvider) context;
    }

    if (context instanceof VtnNavUrlHandler) {
      mVtnNavUrlHandler = (VtnNavUrlHandler) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Retry runnables and request callbacks check mContext and stop once it is null.
    mContext = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Takes the first widget whose type is exactly DeviceConnect, skipping non-object entries and
   * widgets without a type; for widgets [Banner, DeviceConnect, DeviceConnect] the second entry is
   * used and the loop ends there.
   */
  private void getConnectWidget() {
    JSONArray cJsonArr = mVtnWidgetProvider.getWidgets();
    if (cJsonArr == null) {
      return;
    }

    for (int index=0; index<cJsonArr.length(); ++index) {
      JSONObject widget = cJsonArr.optJSONObject(index);
      if (widget == null) {
        continue;
      }

      VtnWidget vtnWidget = new VtnWidget(widget);
      String widgetType = vtnWidget.getType();
      if (widgetType == null) {
        continue;
      }

      if (!"DeviceConnect".equals(widgetType)) {
        continue;
      }

      mVtnDeviceConnectWidget = new VtnDeviceConnectWidget(widget);
      return;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView  = inflater.inflate(R.layout.vtn_connect_page, container, false);
    setupVtnLayout();
    return mRootView;
  }

  /**
   * The guards require the fragment to be attached and the host to have loaded page data;
   * otherwise the layout is left unbound and the button gets no listener.
   */
  private void setupVtnLayout() {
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

    getConnectWidget();
    if (mVtnDeviceConnectWidget == null) {
      // There is no connect widget on this page, so the whole form is hidden.
      mRootView.setVisibility(View.GONE);
      return;
    }
    mRootView.setVisibility(View.VISIBLE);

    mFormLoaderView = mRootView.findViewById(R.id.form_loader);
    mFormLoaderView.setVisibility(View.GONE);

    mFormMessageView = mRootView.findViewById(R.id.message_text);
    mView_code = mRootView.findViewById(R.id.code);
    mBtn_connect = mRootView.findViewById(R.id.btn_connect);

    mView_code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    setupVtnListeners();
  }

  private void setupVtnListeners() {
    //Submission happens on touch-up; the click listener does nothing
    mBtn_connect.setOnClickListener(getDummyOnClickListener());
    // Returning false lets the button still handle the event itself, so the no-op click listener
    // runs on the same tap.
    mBtn_connect.setOnTouchListener(
      getTouchUpListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            if (isValidFormFields()) {
              triggerConnectFormSubmit();
            }
            return false;
          }
        }
      )
    );
  }

  /**
   * Forwards only ACTION_UP events to the wrapped listener and reports all others, including a
   * null event, as unhandled.
   */
  private View.OnTouchListener getTouchUpListener(View.OnTouchListener wrapper) {
    return new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent == null) {
          return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          return wrapper.onTouch(view, motionEvent);
        }
        return false;
      }
    };
  }

  private View.OnClickListener getDummyOnClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    };
  }

  /**
   * Maps null to an empty string and returns anything else unchanged, without trimming.
   */
  private String normalizeText(String str) {
    if ((str == null) || ("".equals(str))) {
      return "";
    }
    return str;
  }

  /**
   * A code of only spaces is not empty here, since nothing is trimmed.
   */
  private boolean isEmptyStr(String str) {
    if ((str == null) || ("".equals(str))) {
      return true;
    }
    return false;
  }

  /**
   * Clears earlier errors and hides the message, then shows the please-enter-code error on the
   * error background when the code is empty; it returns true only for a non-empty code.
   */
  private boolean isValidFormFields() {
    String errorStr  = null;
    mView_code.setError(null);

    String code = normalizeText(mView_code.getText().toString());
    mFormMessageView.setVisibility(View.GONE);

    if (isEmptyStr(code)) {
      errorStr = mContext.getString(R.string.vstr_please_enter_code);
    }

    if (errorStr != null) {
      mFormMessageView.setVisibility(View.VISIBLE);
      mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
      mFormMessageView.setText(errorStr);
      return false;
    }
    return true;
  }

  /**
   * Validates again even though the touch handler already did, then shows the loader, which stays
   * visible until a reply holding a response object arrives.
   */
  private void triggerConnectFormSubmit() {
    if (!isValidFormFields()) {
      return;
    }
    mFormLoaderView.setVisibility(View.VISIBLE);
    submitConnectForm();
  }

  /**
   * This method is also called by its own retries, and it reads the field on each attempt, so
   * edits made while offline are what gets sent.
   */
  private void submitConnectForm() {
    if (getActivity() == null) {
      return;
    }

    final String code = normalizeText(mView_code.getText().toString());
    // Without a network, it retries after 4000 ms and leaves the loader showing.
    if (!VtnUtils.isNetworkAvailable(mContext)) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (mContext == null) {
              return;
            }
            submitConnectForm();
          }
        },
        4000
      );
      return;
    }

    mHandler.removeCallbacksAndMessages(null);
    // onResult ignores replies that arrive after detach; onError schedules the same four-second
    // retry as the offline path.
    VtnApiConnectMessage vtnApiConnectMessage = new VtnApiConnectMessage(getActivity()) {
      @Override
      protected void onResult(JSONObject result) {
        if (mContext == null) {
          return;
        }

        handleOnConnectFormResponse(result);
      }

      @Override
      protected void onError() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              if (mContext == null) {
                return;
              }
              submitConnectForm();
            }
          },
          4000
        );
      }
    };
    vtnApiConnectMessage.setDisplayCode(code);
    vtnApiConnectMessage.fetch(mVtnDeviceConnectWidget.getActionURL());
  }

  /**
   * Expects a wrapper object holding a response object; any other shape returns early and the
   * loader keeps showing.
   */
  private void handleOnConnectFormResponse(JSONObject jsonObj) {
    if (mContext == null) {
      return;
    }

    if (jsonObj == null) {
      return;
    }

    JSONObject jsonResp = jsonObj.optJSONObject("response");
    if (jsonResp == null) {
      return;
    }
    VtnPageData vtnPageData = new VtnPageData(jsonResp);

    mFormLoaderView.setVisibility(View.GONE);
    // A response that is neither an error nor a success only hides the loader and shows no
    // message.
    if (vtnPageData.isErrorResponse()) {
      mFormMessageView.setVisibility(View.VISIBLE);
      mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
      mFormMessageView.setText(vtnPageData.getMessage());
    } else if (vtnPageData.isSuccessResponse()) {
      mFormMessageView.setVisibility(View.VISIBLE);
      mFormMessageView.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
      mFormMessageView.setText(vtnPageData.getMessage());
    }
  }
}
