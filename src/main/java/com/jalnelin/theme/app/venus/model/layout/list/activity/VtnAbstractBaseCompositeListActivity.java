/*
 * Base screen that first shows a pre-loader layout with a network status message. When a subclass
 * calls setupVtnView, it swaps in a list layout whose navigation, header, content and footer
 * containers are filled from four abstract view factories. It keeps a cast handler in step with
 * the lifecycle, loads an interstitial ad on create, and shows it once when the user leaves. It
 * also holds the page title, which listeners observe through the metadata provider methods. Two
 * handlers are exposed for posted work and are emptied on destroy.
 */
package com.jalnelin.theme.app.venus.model.layout.list.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.jalnelin.base.mobile.model.ad.admob.VtnAdMobManager;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.cast.VtnCastHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataListener;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.navbar.callback.VtnNavDrawerController;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class VtnAbstractBaseCompositeListActivity extends VtnBaseAppCompatActivity
    implements VtnAppHeaderListener, VtnNavDrawerController, VtnAppPageMetaDataProvider {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;

    private DrawerLayout    mDrawerLayout;
    private NavigationView  mNavigationView;

    /**
     * Field initialisers run on the thread that builds the activity, so both handlers post to that
     * thread's looper; onDestroy drops whatever is still queued.
     */
    protected final Handler mHandler = new Handler();
    protected final Handler mNextPageHandler = new Handler();

    /**
     * Bound first to the pre-loader layout and rebound in setupVtnListView, because setContentView
     * replaces the whole view tree.
     */
    private TextView mLoaderMsg;
    /**
     * Found only in the list layout, so showLoaderView and hideLoaderView do nothing until
     * setupVtnView has run.
     */
    private View     mLoaderView;
   
    private ViewGroup  mNavigationBarContainer;
    private ViewGroup  mHeaderContainer;
    private ViewGroup  mContentContainer;
    private ViewGroup  mFooterContainer;

    private VtnCastHandler  mVtnCastHandler;
    private VtnAdMobManager mVtnAdMobManager;

    /**
     * Kept free of duplicates by equals-based contains checks; every entry is notified on each
     * accepted title change.
     */
    private List<VtnAppPageMetaDataListener> mVtnAppPageMetaDataListenerList = new ArrayList<>();
    private String mAppPageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The cast handler is created and started before super.onCreate, so it already exists
        // while the base class sets itself up.
        mVtnCastHandler = new VtnCastHandler(VtnAbstractBaseCompositeListActivity.this);
        mVtnCastHandler.onCreate();

        super.onCreate(savedInstanceState);        

        mContext = this;
        mActivity = this;

        // The pre-loader layout is the first content view; subclasses replace it by calling
        // setupVtnView.
        setupVtnPreLoader();

        mVtnAdMobManager = new VtnAdMobManager(mContext);
        // Subclasses that make isVtnInterstitialAdAllowed return false skip both loading here and
        // showing in finish and onBackPressed.
        if(isVtnInterstitialAdAllowed()) {
            mVtnAdMobManager.loadInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(mVtnCastHandler != null) {
            mVtnCastHandler.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        mContext = null;
        mActivity = null;

        // Clears queued runnables so none runs against a destroyed activity whose mContext and
        // mActivity are already null.
        mHandler.removeCallbacksAndMessages(null);
        mNextPageHandler.removeCallbacksAndMessages(null);
    }

    protected void setupVtnPreLoader() {

        setContentView(R.layout.vtn_activity_pre_loader_page);
        
        mLoaderMsg = findViewById(R.id.vtn_loader_msg);
        checkAndUpdateLoaderMsgForInternet();
    }

    protected void updateLoaderMsg(String msg) {

        if(mLoaderMsg == null) {
            return;
        }

        // A null message hides the label, e.g. updateLoaderMsg(null) sets empty text and GONE,
        // while any string, even an empty one, makes it visible.
        mLoaderMsg.setText(msg != null ? msg : "");
        mLoaderMsg.setVisibility(msg != null ? View.VISIBLE : View.GONE);
    }

    protected void checkAndUpdateLoaderMsgForInternet() {
        // With no network, the retrying message is shown; otherwise the label is hidden, wiping
        // any earlier message.
        if (!VtnUtils.isNetworkAvailable(VtnAbstractBaseCompositeListActivity.this)) {
            updateLoaderMsgForNoInternet();
        } else {
            updateLoaderMsg(null);
        }
    }

    protected void updateLoaderMsgForNoInternet() {
        updateLoaderMsg(getString(R.string.vstr_no_data_connection_available_retrying));        
    }

    protected void setupVtnView() {
        setupVtnListView();
    }
    
    private void setupVtnListView() {
        
        // The layout from getVtnViewRes must contain the expected ids; findViewById returns null
        // for a missing one, and the matching update method then returns early.
        setContentView(getVtnViewRes());
        
        mLoaderView = findViewById(R.id.vtn_loader_hld);
        mLoaderMsg = findViewById(R.id.vtn_loader_msg);

        // The drawer and navigation view are looked up before the content areas are filled.
        setupNavBar();
        loadFragments();
    }  

    protected int getVtnViewRes() {
        return R.layout.vtn_base_list_activity;
    }

    private void setupNavBar() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        
        mNavigationBarContainer = (ViewGroup) findViewById(R.id.vtn_base_container_nav_content);
        updateVtnNavigationBarView();
    }

    private void loadFragments() {
        
        mHeaderContainer = (ViewGroup) findViewById(R.id.vtn_container_header);
        mContentContainer = (ViewGroup) findViewById(R.id.vtn_container_content);
        mFooterContainer = (ViewGroup) findViewById(R.id.vtn_container_footer);

        updateVtnHeaderView();
        updateVtnContentView();
        updateVtnFooterView();
    }

    protected void updateVtnNavigationBarView() {
        
        if(mNavigationBarContainer == null) {
            return;
        }

        View navBarView = getVtnNavigationBarView(mNavigationBarContainer);
        if(navBarView != null) {                        
            // The new view replaces whatever the container held, so repeated calls do not stack
            // views.
            mNavigationBarContainer.removeAllViews();
            mNavigationBarContainer.addView(navBarView);
        } else {
            // No navigation content: hide the drawer and keep it closed
            if(mNavigationView != null) {
                mNavigationView.setVisibility(View.GONE);
            }        
            if(mDrawerLayout != null) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    protected void updateVtnHeaderView() {
        
        if(mHeaderContainer == null) {
            return;
        }

        View headerView = getVtnHeaderView(mHeaderContainer);
        // A null header leaves the container's current children in place, unlike the navigation
        // bar, which hides the drawer instead.
        if(headerView != null) {
            mHeaderContainer.removeAllViews();
            mHeaderContainer.addView(headerView);
        }
    }

    protected void updateVtnContentView() {
        
        if(mContentContainer == null) {
            return;
        }

        View contentView = getVtnContentView(mContentContainer);
        if(contentView != null) {
            mContentContainer.removeAllViews();
            mContentContainer.addView(contentView);
        }
    }

    protected void updateVtnFooterView() {

        if(mFooterContainer == null) {
            return;
        }        

        View footerView = getVtnFooterView(mFooterContainer);
        if(footerView != null) {
            mFooterContainer.removeAllViews();
            mFooterContainer.addView(footerView);
        }
    }

    @Override
    public void closeVtnDrawer() {
        if (mDrawerLayout != null) {
            // The drawer counts as present only when the NavigationView was found; the
            // DrawerLayout alone is not enough.
            if(hasDrawerLayout()) {
                mDrawerLayout.closeDrawers();
            }            
        }
    }

    public void openVtnDrawer() {
        if (mDrawerLayout != null) {
            if(hasDrawerLayout()) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }            
        }
    }

    private boolean hasDrawerLayout() {
        return (mNavigationView != null);
    }

    protected void hideLoaderView() {
        toggleLoaderView(false);
    }

    protected void showLoaderView() {
        toggleLoaderView(true);
    }

    private void toggleLoaderView(boolean toVisible) {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            // Each toggle also rechecks connectivity, refreshing or hiding the loader message.
            checkAndUpdateLoaderMsgForInternet();
        }
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        openVtnDrawer();
    }

    private void fireOnVtnAppPageMetaDataChangedEvents() {
        for(VtnAppPageMetaDataListener listener : mVtnAppPageMetaDataListenerList) {
            listener.onVtnAppPageMetaDataChanged(this);
        }
    }

    @Override
    public void setVtnAppPageTitle(String title) {
        // Null or empty titles are ignored and the previous title is kept; a valid title notifies
        // every listener even if it equals the current one.
        if(title == null) {
            return;
        }
        if(title.length() <= 0) {
            return;
        }
        mAppPageTitle = title;
        fireOnVtnAppPageMetaDataChangedEvents();
    }

    @Override
    public String getVtnAppPageTitle() {
        return mAppPageTitle;
    }

    @Override
    public void addVtnAppPageMetaDataListener(VtnAppPageMetaDataListener listener) {
        if(!mVtnAppPageMetaDataListenerList.contains(listener)) {
            mVtnAppPageMetaDataListenerList.add(listener);
        }
    }

    @Override
    public void removeVtnAppPageMetaDataListener(VtnAppPageMetaDataListener listener) {
        // Removing a listener that was never added does nothing.
        if(mVtnAppPageMetaDataListenerList.contains(listener)) {
            mVtnAppPageMetaDataListenerList.remove(listener);
        }
    }

    protected final ViewGroup getVtnPageHeaderContainer() {
        return mHeaderContainer;
    }

    protected final ViewGroup getVtnPageFooterContainer() {
        return mFooterContainer;
    }

    protected final NavigationView getVtnPageNavigationView() {
        return mNavigationView;
    }

    /**
     * Read in onCreate, finish and onBackPressed; subclasses override it to turn the interstitial
     * off.
     */
    protected boolean isVtnInterstitialAdAllowed() {
        return true;
    }

    @Override
    public boolean showVtnAppNavIcon() {
        return true;
    }

    @Override
    public boolean showVtnAppPageTitle() {
        return true;
    }

    // Shows the one-time interstitial ad first; the activity finishes once the ad is closed
    @Override
    public void finish() {
        if(isVtnInterstitialAdAllowed()) {
            // A true result means the ad is showing and leaving is deferred; its close handler
            // calls finish again, which reaches super.finish only once this check returns false.
            if(mVtnAdMobManager.checkAndShowOneTimeInterstitialAd(getOnInterstitialAdCloseHandler())) {
                return;
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if(isVtnInterstitialAdAllowed()) {
            // When the ad is shown, the back press ends in finish through the close handler rather
            // than in super.onBackPressed.
            if(mVtnAdMobManager.checkAndShowOneTimeInterstitialAd(getOnInterstitialAdCloseHandler())) {
                return;
            }
        }
        super.onBackPressed();
    }

    private Runnable getOnInterstitialAdCloseHandler() {
        return new Runnable() {
            @Override
            public void run() {
                // This calls the class's own finish override, not super.finish, so the ad check
                // runs again before the activity closes.
                VtnAbstractBaseCompositeListActivity.this.finish();
            }
        };
    }

    /**
     * Each factory receives the container its view will be added to; a null return keeps that
     * area's current views, or hides the drawer for navigation.
     */
    protected abstract View getVtnNavigationBarView(ViewGroup container);
    protected abstract View getVtnHeaderView(ViewGroup container);
    protected abstract View getVtnContentView(ViewGroup container);
    protected abstract View getVtnFooterView(ViewGroup container);    
}
