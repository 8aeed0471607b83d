/*
 * Shows a list of search suggestions and reports the one the user picks. On attach it takes the
 * host context as query listener and as suggestion provider when the host implements those
 * interfaces, and it registers itself with the provider; detach unregisters it. The provider
 * pushes widgets through onVtnSearchSuggestionUpdated, which reloads the adapter or, when there is
 * nothing to show, asks the provider to hide the suggestion view. A tapped row sends its text to
 * both the query listener and the provider and then hides the view; a touch on the root view also
 * hides it.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.search.callback.VtnSearchQueryListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.adapter.VtnSearchSuggestionWidgetAdapter;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VtnSearchSuggestionFragment extends Fragment implements VtnSearchSuggestionListener {

    /**
     * Resolves to the simple name of the runtime class, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    protected Context mContext;

    private View mRootView;
    /**
     * Created in the constructor, so it binds to the looper of the thread that constructs the
     * fragment; its queued messages are cleared in onDestroyView.
     */
    private Handler mHandler;

    private VtnSearchQueryListener mVtnSearchQueryListener;
    private VtnSearchSuggestionProvider mVtnSearchSuggestionProvider;

    /**
     * Last widget pushed by the provider; when it is null, the next UI update hides the suggestion
     * view.
     */
    private VtnSearchSuggestionWidget mVtnSearchSuggestionWidget;

    private VtnSearchSuggestionFragmentVH mVH;
    private VtnSearchSuggestionWidgetAdapter mAdapter;

    public VtnSearchSuggestionFragment() {
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Each interface is optional; a host that implements neither leaves both fields null, and
        // every callback below then does nothing.
        if( context instanceof VtnSearchQueryListener ) {
            mVtnSearchQueryListener = (VtnSearchQueryListener) context;
        }
        if( context instanceof VtnSearchSuggestionProvider ) {
            mVtnSearchSuggestionProvider = (VtnSearchSuggestionProvider) context;
            // Because registration happens here, suggestions can arrive before onCreateView has
            // built the adapter; in that case updateSearchSuggestionUI only stores the widget.
            mVtnSearchSuggestionProvider.addVtnSearchSuggestionListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the context cleared, every setup method returns early if it runs after detach.
        mContext = null;
        if(mVtnSearchSuggestionProvider != null) {
            mVtnSearchSuggestionProvider.removeVtnSearchSuggestionListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any callbacks still queued on the handler so none of them run against the
        // destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(
                R.layout.vtn_search_suggestion_content_page_l1,
                container, false
        );
        // Setup can run here because onAttach has already set mContext, and every setup step
        // requires it.
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if( mRootView == null ) return;
        if( mContext == null ) return;

        mRootView.setVisibility(View.VISIBLE);

        mVH = new VtnSearchSuggestionFragmentVH();
        mVH.listview = (ListView) mRootView.findViewById(R.id.listview);

        // The adapter starts empty; a widget pushed before this point stays stored but is not
        // shown until the provider sends the next update.
        setupVtnListAdapter();
        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if( mRootView == null ) return;
        if( mContext == null ) return;

        if( mVH == null ) return;
    }

    private void setupVtnListeners(){
        if( mRootView == null ) return;
        if( mContext == null ) return;

        if( mVH == null ) return;

        // The root gets a click listener and a touch listener; the touch listener asks the
        // provider to hide the suggestion view.
        mRootView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mRootView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnSearchSuggestionProvider != null) {
                    mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
                }
                return false;
            }
        }));
    }

    private void setupVtnListAdapter() {
        if( mRootView == null ) return;
        if( mContext == null ) return;
        if( mVH == null ) return;

        if( mVH.listview == null ) return;

        // The list starts empty, and rows appear only when reloadWidgetItems is called with a
        // widget's suggestions.
        List<Object> mList          = new ArrayList<Object>();

        // The anonymous subclass supplies the click behaviour the abstract adapter requires, and
        // getActivity() supplies its context.
        mAdapter                    = new VtnSearchSuggestionWidgetAdapter(getActivity(), mList) {
                                        protected void onVtnCardClicked(final View tupleView, final Object object, final Map<String, String> optional_props) {
                                            // Only String items trigger a selection, which matches
                                            // the only item type the adapter renders.
                                            if (object != null && object instanceof String) {
                                                fireSearchSuggestionClicked(String.valueOf(object));
                                            }
                                        }
                                    };


        mVH.listview.setAdapter(mAdapter);
    }

    private void fireSearchSuggestionClicked(final String query) {
        VtnLog.trace(TAG, "search suggestion: " + query);

        // The query listener is told first; then the provider records the selection and hides the
        // suggestion view.
        if (mVtnSearchQueryListener != null) {
            mVtnSearchQueryListener.onVtnSearchQueryChanged(query);
        }
        if (mVtnSearchSuggestionProvider != null) {
            mVtnSearchSuggestionProvider.onVtnSearchSuggestionQuerySelected(query);
            mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
        }
    }

    @Override
    public void onVtnSearchQueryTextChanged(String query) {
        // Not handled here.
    }

    /**
     * Receive Search Suggestion
     */

    @Override
    public void onVtnSearchSuggestionUpdated(VtnSearchSuggestionWidget mWidget) {
        mVtnSearchSuggestionWidget = mWidget;
        updateSearchSuggestionUI();
    }

    private void updateSearchSuggestionUI() {
        VtnLog.trace("updateSearchSuggestionUI");
        if( mAdapter == null ) return;
        // A null widget hides the view without touching the list, so the old rows stay in the
        // adapter.
        if( mVtnSearchSuggestionWidget == null ) {
            if( mVtnSearchSuggestionProvider != null ) {
                mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
            }
            return;
        }

        List<String> suggestionList = mVtnSearchSuggestionWidget.getSuggestionList();
        // For example, a widget with zero suggestions clears the rows and hides the suggestion
        // view, instead of showing an empty list.
        if( suggestionList == null ||suggestionList.size() <= 0 ) {
            mAdapter.reloadWidgetItems(new ArrayList<Object>());
            if( mVtnSearchSuggestionProvider != null ) {
                mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false);
            }
            return;
        }

        // A non-empty list replaces the rows; showing the view again is left to the provider.
        mAdapter.reloadWidgetItems(suggestionList);

    }
}
