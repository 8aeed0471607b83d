/*
 * Shows an offline landing screen that moves on to the splash activity as soon as the network
 * check passes, either on resume or when the retry button is released. On create it inflates the
 * layout and looks up the two buttons and the message view, then fills content before wiring
 * listeners, since both steps use those views. The downloads button and the message variant depend
 * on whether a signed-in user has any offline videos. Releasing the downloads button opens the
 * offline video list.
 */
package com.jalnelin.theme.app.venus.model.offline.activity.landing;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.activity.BaseSplashActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.util.List;

public class BaseOfflineLandingPageImpl extends VtnBaseAppCompatActivity {

    private Context mContext;
    private View mBtnDownload;
    private View mBtnRetry;

    private TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.vtn_offline_landing_page);

        mBtnDownload = (View) findViewById(R.id.btn_download);
        mBtnRetry = (View) findViewById(R.id.btn_retry);
        mMessageView = (TextView) findViewById(R.id.message_text);

        setupContent();
        setupListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate, so coming back with
        // connectivity restored goes straight to splash; finish keeps this page off the back
        // stack.
        if (VtnUtils.isNetworkAvailable(mContext) == true) {
            startActivity(BaseSplashActivity.getVtnIntent(mContext));
            finish();
        }
    }

    private void setupContent(){
        VtnUserProfile userProfile = new VtnUserProfile(mContext);
        boolean hasDownloads = false;
        // Guests never see the downloads option, because the offline list is read only for an
        // authenticated profile; an empty list also leaves hasDownloads false.
        if( userProfile.isAuth() == true ){
            List<VtnNodeOfflineVideo> mOfflineVideoList = VtnDownloadUtils.getOfflineVideoList(mContext);
            if (mOfflineVideoList.size() > 0) {
                hasDownloads = true;
            }
        }

        mBtnDownload.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
        mMessageView.setText(hasDownloads ? R.string.vstr_you_are_offline_message_head_with_downloads : R.string.vstr_you_are_offline_message_head);
    }

    private void setupListeners() {
        // The empty click listener makes the button clickable, so the view consumes ACTION_DOWN
        // and still receives the ACTION_UP that the touch wrapper acts on; the inner listeners
        // return false and would not keep the gesture alive on their own.
        mBtnDownload.setOnClickListener(getDummyOnClickListener());
        mBtnDownload.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                startActivity(BaseOfflineVideoActivity.getVtnIntent(mContext));
                return false;
            }
        }));

        mBtnRetry.setOnClickListener(getDummyOnClickListener());
        mBtnRetry.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (VtnUtils.isNetworkAvailable(mContext) == true) {
                    startActivity(BaseSplashActivity.getVtnIntent(mContext));
                    finish();
                } else {
                    Toast.makeText(mContext, R.string.vstr_no_data_connection_available, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }));
    }

    /**
     * Wraps a listener so it runs only on ACTION_UP; a null event or any other action returns
     * false without calling it, so a press fires once on release rather than on down and on each
     * move.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        };
    }
}
