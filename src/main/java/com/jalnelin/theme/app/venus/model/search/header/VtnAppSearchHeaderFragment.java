/*
 * Search header fragment. Each edit of its search box goes to the host activity both as a query
 * and as a suggestion request. The search button sends the current text again, hides the keyboard
 * and closes the suggestion frame. On attach it registers a single, lazily built suggestion
 * listener with the host and removes it on detach. That listener writes queries pushed from the
 * activity back into the box and records them, so the echoed edit asks for no new suggestions. The
 * navigation button reports presses to the activity.
 */
package com.jalnelin.theme.app.venus.model.search.header;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppHeaderListener;
import com.jalnelin.theme.app.venus.model.search.callback.VtnSearchQueryListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;

public class VtnAppSearchHeaderFragment extends Fragment {
    private String TAG = getClass().getSimpleName();

    private View mRootView;

    private EditText mView_vtn_search_box;
    private View mView_vtn_nav_btn;
    private View mView_vtn_search_btn;

    /**
     * Set in onCreate and passed to the navigation callback as the fragment the press came from.
     */
    private VtnAppSearchHeaderFragment mInstance;
    private VtnSearchQueryListener mVtnSearchQueryListener;
    private VtnSearchSuggestionProvider mVtnSearchSuggestionProvider;
    private VtnSearchSuggestionListener mVtnSearchSuggestionListener;

    /**
     * Last query pushed in by the activity; loadSearchSuggestion skips a request whose text
     * matches it, since that text came from the activity, not from typing.
     */
    private String mSuggestedSearchQuery;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Each role of the host is checked on its own, so a host that implements only one still
        // works; every call through these fields is guarded against null.
        if( context instanceof VtnSearchQueryListener ) {
            mVtnSearchQueryListener = (VtnSearchQueryListener ) context;
        }
        if( context instanceof VtnSearchSuggestionProvider ) {
            mVtnSearchSuggestionProvider = (VtnSearchSuggestionProvider) context;
            // The listener is built before any view exists, which is why its callback checks the
            // search box for null.
            mVtnSearchSuggestionProvider.addVtnSearchSuggestionListener( getVtnSearchSuggestionListener() );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if( ( mVtnSearchSuggestionProvider != null ) &&
            ( mVtnSearchSuggestionListener != null )
        ) {
            mVtnSearchSuggestionProvider.removeVtnSearchSuggestionListener( mVtnSearchSuggestionListener );
        }
    }

    private VtnSearchSuggestionListener getVtnSearchSuggestionListener() {
        // Built once and reused, so onDetach removes the same instance that onAttach added.
        if( mVtnSearchSuggestionListener == null ) {
            mVtnSearchSuggestionListener = new VtnSearchSuggestionListener() {
                @Override
                public void onVtnSearchQueryTextChanged(String query) {
                    if( mView_vtn_search_box == null ) { return; }
                    // Recorded before setText, because setText fires the TextWatcher at once; when
                    // the box text equals this value, loadSearchSuggestion skips the echoed edit.
                    mSuggestedSearchQuery = query;
                    mView_vtn_search_box.setText( (query != null) ? VtnUtils.formatHTML( query ) : "" );
                    if( query != null ) {
                        String currSearchQueryStr = mView_vtn_search_box.getText().toString();
                        if( (currSearchQueryStr != null) && currSearchQueryStr.length() > 0) {
                            // Puts the cursor at the end, so further typing adds to the pushed
                            // query.
                            mView_vtn_search_box.setSelection( mView_vtn_search_box.getText().length() );
                        }
                    }
                    // Once a query has been applied, the suggestion frame is closed.
                    if( mVtnSearchSuggestionProvider != null ) { mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false); }
                }

                @Override
                public void onVtnSearchSuggestionUpdated(VtnSearchSuggestionWidget searchSuggestionWidget) {
                }
            };
        }
        return mVtnSearchSuggestionListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        mInstance = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_app_bar_header_search,
                container,
                false
        );
        setupLayout();

        return mRootView;
    }

    private void setupLayout() {
        mView_vtn_nav_btn = mRootView.findViewById(R.id.vtn_nav_btn);
        mView_vtn_search_box = (EditText) mRootView.findViewById(R.id.vtn_search_box);
        mView_vtn_search_box.requestFocus();
        mView_vtn_search_btn = mRootView.findViewById(R.id.vtn_search_btn);

        setupListeners();
    }

    private void setupListeners() {
        mView_vtn_nav_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_DOWN, not on a click, and returns false so the touch is still
                // delivered to the view.
                if ((event != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                    if (getActivity() instanceof VtnAppHeaderListener) {
                        VtnAppHeaderListener callback = (VtnAppHeaderListener) (VtnAppSearchHeaderFragment.this.getActivity());
                        callback.onVtnNavigationButtonClicked(mInstance);
                    }
                }
                return false;
            }
        });
        mView_vtn_search_btn.setOnClickListener( VtnUtils.getDummyOnClickListener() );
        // The search action runs from this touch listener, wrapped by VtnUtils.getTouchUpListener,
        // not from the click listener above.
        mView_vtn_search_btn.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The box text is sent again as the query; if it matches the current query, the
                // activity ignores it, and the button then only hides the keyboard and the
                // suggestion frame.
                String currSearchQueryStr = String.valueOf( mView_vtn_search_box.getText() );
                if( currSearchQueryStr != null ) {
                    loadSearchQuery( currSearchQueryStr );
                }
                if( (mView_vtn_search_box != null) && (getActivity() != null) ) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mView_vtn_search_box.getWindowToken(), 0);
                }
                if( mVtnSearchSuggestionProvider != null ) { mVtnSearchSuggestionProvider.onVtnToggleSearchSuggestionView(false); }
                return false;
            }
        }));
        mView_vtn_search_box.addTextChangedListener( getTextChangedListener() );
    }

    private TextWatcher getTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including text set by the suggestion listener, goes to both the
                // query path and the suggestion path; the activity waits 500 ms before fetching
                // results.
                String currSearchQueryStr = String.valueOf( s );
                loadSearchQuery( currSearchQueryStr );
                loadSearchSuggestion( currSearchQueryStr );
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void loadSearchQuery( String searchQuery ) {
        VtnLog.trace(TAG, "query: " + searchQuery);
        if( mVtnSearchQueryListener != null ) { mVtnSearchQueryListener.onVtnSearchQueryChanged( searchQuery ); }
    }

    private void loadSearchSuggestion( String searchQuery ) {
        if( ( mSuggestedSearchQuery != null ) && ( mSuggestedSearchQuery.equals( searchQuery ) ) ) {
            VtnLog.trace(TAG, "SKIPPED: suggestion query: " + searchQuery);
            return;
        }
        VtnLog.trace(TAG, "search for suggestion: " + searchQuery);
        // Without a provider, suggestions are never requested.
        if( mVtnSearchSuggestionProvider != null ) { mVtnSearchSuggestionProvider.onVtnRequestSearchSuggestion( searchQuery ); }
    }
}
