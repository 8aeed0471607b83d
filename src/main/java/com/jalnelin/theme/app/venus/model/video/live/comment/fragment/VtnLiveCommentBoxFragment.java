/*
 * Shows a live comment list for a video and lets the user post to it. On attach it takes the
 * host's widget provider and comment-box callbacks. On view creation it inflates the page and
 * reads the widget JSON. When a video-details widget allows a comment box, it loads the Firestore
 * collection once and then keeps a snapshot listener on it. Comments sit in a map sorted by
 * document id, and each change becomes a one-second debounced list refresh. Posting calls an API
 * at the box's action URL, retried every two seconds while offline.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.jalnelin.base.v2.api.comment.VtnApiAddComment;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.comment.VtnNodeCommentBox;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.video.live.comment.adapter.VtnCommentListAdapter;
import com.jalnelin.theme.app.venus.model.video.live.comment.callback.VtnCommentBoxCallback;
import com.jalnelin.theme.app.venus.model.video.live.comment.object.VtnCommentData;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLiveCommentBoxFragment extends Fragment {

    private Context mContext;
    private View mRootView;
    private VtnCommentListAdapter mAdapter;
    /**
     * Host activity callbacks that switch the minimal UI, the box's visibility and its enabled
     * state; stays null if the activity does not implement the interface, and every use checks for
     * that.
     */
    private VtnCommentBoxCallback mVtnCommentBoxCallback;
    /**
     * Source of the widget JSON; when null, setupVtnLayout returns early, so no views are wired.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnLiveCommentBoxVH mContentVH;
    private VtnVideoData mVtnVideoData;
    private VtnNodeCommentBox mVtnNodeCommentBox;
    private VtnUserData mVtnUserData;
    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;
    /**
     * Runs the offline retry of sendComment; only one retry is kept pending at a time.
     */
    private Handler mHandler = new Handler();
    /**
     * Debounces list refreshes and is cleared each time a refresh runs.
     */
    private Handler mCommentUIHandler = new Handler();
    /**
     * Starts true so the first refresh forces a scroll to the newest comment; after that,
     * refreshes only follow new comments when the list is already near its end.
     */
    private boolean mCanListScrollToChatBottom = true;
    /**
     * Firestore snapshot listener, kept so onDestroyView can remove it.
     */
    private ListenerRegistration mCommentListenerRegistration;

    /**
     * These three hold the values for the comment being sent, so a delayed offline retry still has
     * them after the input box has been cleared.
     */
    private String mVideoIdString;
    private String mCommentString;
    private String mUserNameString;

    /**
     * Comments keyed by Firestore document id in ascending string order, which is the order shown
     * in the list; a repeated id replaces the earlier entry, so the initial load and the
     * listener's ADDED events for the same document do not duplicate it.
     */
    private Map<String, VtnCommentData> mItemMap = new TreeMap<>(new Comparator<String>() {
        @Override
        public int compare(String key1, String key2) {
        return key1.compareTo(key2);
        }
    });

    public VtnLiveCommentBoxFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The host activity may implement either interface, both, or neither.
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if(context instanceof VtnCommentBoxCallback) {
            mVtnCommentBoxCallback =  (VtnCommentBoxCallback) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending offline retry and debounced refresh so neither runs after the fragment
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        mCommentUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is tied to the view, because its events update the list view.
        if(mCommentListenerRegistration!=null) {
            mCommentListenerRegistration.remove();
            mCommentListenerRegistration = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        createVtnFragmentView(inflater, container);
        return mRootView;
    }

    private void createVtnFragmentView(LayoutInflater inflater, ViewGroup container) {

        // The inflated page is wrapped in a FrameLayout that becomes the root, and the root's
        // touch listener uses it to dismiss the keyboard.
        mRootView = new FrameLayout(getActivity());
        int layout_id = R.layout.vtn_comment_page;
        View contentView = inflater.inflate(layout_id, container, false);
        ((FrameLayout)mRootView).addView(contentView);

        setupVtnLayout();
    }

    private void setupVtnLayout() {

        if(mRootView==null) {
            return;
        }

        if(getActivity()==null) {
            return;
        }

        if(mVtnWidgetProvider==null) {
            return;
        }


        // Views are looked up once here and reached through the holder by every later method.
        mContentVH = new VtnLiveCommentBoxVH();
        mContentVH.mListView = (ListView)mRootView.findViewById(R.id.listview);

        mContentVH.comment_view_container = mRootView.findViewById(R.id.comment_view_container);
        mContentVH.send_comment_section = mRootView.findViewById(R.id.send_comment_section);
        mContentVH.hide_comment_box = mRootView.findViewById(R.id.hide_comment_box);
        mContentVH.user_name = (TextView) mRootView.findViewById(R.id.user_name);

        mContentVH.message_input_text = (EditText) mRootView.findViewById(R.id.message_input_text);
        mContentVH.send_message = mRootView.findViewById(R.id.send_message);
        mContentVH.char_limit = (TextView) mRootView.findViewById(R.id.char_limit);

        // Widgets must be parsed before the final disable below: parsing can set up the comment
        // box, which enables the send button, and the button should stay off until text is typed.
        updateWidgets();
        setupListeners();

        // Re-enabled by checkAndEnableSendButton once the input is non-empty.
        mContentVH.send_message.setEnabled(false);
    }

    private void setupListeners() {

        if(mContentVH == null) {
            return;
        }

        // The empty click listener makes the view clickable so it keeps receiving the touch
        // sequence up to ACTION_UP, which the wrapped touch listener acts on.
        mContentVH.send_message.setOnClickListener(getDummyOnClickListener());
        mContentVH.send_message.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                triggerSendComment();
                // Returning false lets the view's own touch handling continue.
                return false;
            }
        }));

        mContentVH.hide_comment_box.setOnClickListener(getDummyOnClickListener());
        mContentVH.hide_comment_box.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mVtnCommentBoxCallback!=null) {
                    // Closing the box hides the keyboard first, then tells the host to leave
                    // minimal UI, hide the box and redraw.
                    resetCommentLayout();
                    mVtnCommentBoxCallback.toggleVtnMinimalUIForCommentBox(false);
                    mVtnCommentBoxCallback.toggleVtnCommentBoxVisibility(false);
                    mVtnCommentBoxCallback.updateVtnCommentBoxUI();
                }
                return false;
            }
        }));

        mContentVH.message_input_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action posts; other editor actions are left to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    triggerSendComment();
                    handled = true;
                }
                return handled;
            }
        });

        mContentVH.message_input_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean in_focus) {
                // While typing, the user name is hidden and the host switches to minimal UI.
                toggleTextInputVisibility(in_focus);
            }
        });

        mContentVH.message_input_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each edit, including the programmatic clears in triggerSendComment
                // and prepareForNextComment.
                checkAndEnableSendButton();
                updateCharLimitLabel();
            }
        });

        mRootView.setOnClickListener(getDummyOnClickListener());
        mRootView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A tap on the empty page area hides the keyboard and clears focus.
                resetCommentLayout();
                return false;
            }
        }));

    }

    /**
     * Shows the typed length against the box's limit, e.g. 150 characters with a limit of 140
     * gives "(150/140)" in red, while 100 gives "(100/140)" in the secondary text colour.
     */
    private void updateCharLimitLabel() {

        if(mContentVH==null) {
            return;
        }

        if(mVtnNodeCommentBox==null) {
            return;
        }

        String typed_comment = String.valueOf(mContentVH.message_input_text.getText());
        int users_text_count = 0;
        if(typed_comment!=null) {
            users_text_count = typed_comment.length();
        }

        int max_allow_count = mVtnNodeCommentBox.getCommentCharLimit();

        String char_text = "(" + users_text_count + "/" + max_allow_count + ")";
        mContentVH.char_limit.setText(VtnUtils.formatHTML(char_text));
        boolean is_limit_exceeds = (users_text_count > max_allow_count);
        mContentVH.char_limit.setTextColor((is_limit_exceeds ? Color.RED : getResources().getColor(R.color.textColorSecondary)));

    }

    /**
     * Same count and limit as updateCharLimitLabel; with a limit of 140, only 141 characters or
     * more count as exceeding.
     */
    private boolean isCharLimitExceeds() {

        if(mContentVH==null) {
            return false;
        }

        if(mVtnNodeCommentBox==null) {
            return false;
        }

        String typed_comment = String.valueOf(mContentVH.message_input_text.getText());

        int users_text_count = 0;
        if(typed_comment!=null) {
            users_text_count = typed_comment.length();
        }

        int max_allow_count = mVtnNodeCommentBox.getCommentCharLimit();
        return (users_text_count > max_allow_count);

    }

    /**
     * Empty input disables sending and also hides the keyboard, so clearing the box, by hand or
     * after a send, ends the typing state.
     */
    private void checkAndEnableSendButton() {

        if(mContentVH==null) {
            return;
        }

        boolean enabled = (mContentVH.message_input_text.getText()!=null &&
                          (String.valueOf(mContentVH.message_input_text.getText()).length()>0));

        toggleCommentSendAction(enabled);

        if(!enabled) {
            resetCommentLayout();
        }

    }

    private void toggleTextInputVisibility(boolean in_focus) {

        if(mContentVH==null) {
            return;
        }

        mContentVH.user_name.setVisibility(in_focus?View.GONE:View.VISIBLE);
        if(mVtnCommentBoxCallback!=null) {
            mVtnCommentBoxCallback.toggleVtnMinimalUIForCommentBox(in_focus);
        }
    }

    /**
     * Each array entry is parsed as its own widget; null entries are skipped by parseWidget.
     */
    private void updateWidgets() {

        JSONArray widgets = getWidgets();
        if (widgets != null) {
            for (int i=0; i<widgets.length(); i++) {
                JSONObject jObj = widgets.optJSONObject(i);
                parseWidget(jObj);
            }
        }

    }

    /**
     * Protected so a subclass can supply the widgets from elsewhere.
     */
    protected JSONArray getWidgets() {
        return mVtnWidgetProvider.getWidgets();
    }

    private void parseWidget(JSONObject jWidget) {
        if(jWidget==null) {
            return;
        }
        VtnWidget widget = new VtnWidget(jWidget);
        parseWidget(widget);
    }

    private void parseWidget(VtnWidget widget) {
        if(widget==null) {
            return;
        }

        // The three details types share one setup; any other type is only logged.
        switch (widget.getType()) {
            case "RadioDetails":
            case "VideoDetails":
            case "LiveVideoDetails":
                setupVideoDetailsWidget(widget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + widget.getType());
                break;
        }

    }

    private void setupVideoDetailsWidget(VtnWidget widget) {

        mVtnVideoDetailsWidget = widget.getVtnVideoDetailsWidget();
        mVtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
        mVtnUserData = mVtnVideoDetailsWidget.getUserDetails();

        // A comment box is set up only when the widget both has one and allows showing it;
        // otherwise the node stays null and the send and refresh paths return early.
        if(mVtnVideoDetailsWidget.hasCommentBox()) {
            if(mVtnVideoDetailsWidget.canShowCommentBoxYN()) {
                mVtnNodeCommentBox = mVtnVideoDetailsWidget.getCommentBox();
                setupCommentBox();
                updateCharLimitLabel();
                if(mVtnCommentBoxCallback!=null) {
                    mVtnCommentBoxCallback.setEnabledVtnCommentBox(true);
                    mVtnCommentBoxCallback.updateVtnCommentBoxUI();
                }
            }
        }

    }

    private void setupCommentBox() {

        if(mVtnNodeCommentBox==null) {
            return;
        }

        if(mContentVH==null) {
            return;
        }

        if(mVtnUserData==null) {
            return;
        }

        // The user's name, the adapter and the send button are prepared before Firestore is
        // queried, so the loaded results have a list to go into.
        mContentVH.user_name.setText(VtnUtils.formatHTML(mVtnUserData.getUserName()));
        setupCommentGridAdapter();
        toggleCommentSendAction(true);

        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        // A one-time read of the whole collection fills the map, then forces a scroll to the
        // newest comment.
        db.collection(mVtnNodeCommentBox.getCloudStoreCollection()).
            get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {

                        List<VtnCommentData> itemList = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            // itemList is filled here but not read again; the map is what the list
                            // shows.
                            VtnCommentData item = new VtnCommentData(document.getId(), document.getData());
                            itemList.add(item);
                            mItemMap.put(document.getId(), item);
                        }

                        updateCommentListUI();
                        scrollToChatListBottom(true);

                    } else {
                        VtnLog.trace("Error getting documents: " + task.getException());
                    }
                }
        });

        // The snapshot listener then keeps the map current; only ADDED changes are put into the
        // map, MODIFIED and REMOVED leave it as it is, and each event schedules one debounced
        // refresh.
        mCommentListenerRegistration = db.collection(mVtnNodeCommentBox.getCloudStoreCollection()).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    VtnLog.trace("listen:error: " + e.getLocalizedMessage());
                    return;
                }

                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    switch (dc.getType()) {
                        case ADDED:
                            VtnCommentData item = new VtnCommentData(dc.getDocument().getId(), dc.getDocument().getData());
                            mItemMap.put(dc.getDocument().getId(), item);
                            break;
                        case MODIFIED:
                            break;
                        case REMOVED:
                            break;
                    }
                }
                updateCommentListUI();
            }

        });


    }

    private void setupCommentGridAdapter() {

        if(mVtnNodeCommentBox==null) {
            return;
        }

        if(mContentVH==null) {
            return;
        }

        int cardLayout = R.layout.vtn_card_comment;
        // The adapter starts empty and is filled by modifyCardList on each refresh; tapping a card
        // only dismisses the keyboard.
        mAdapter = new VtnCommentListAdapter(getActivity(), cardLayout, new ArrayList<Object>()) {
            @Override
            protected void onVtnCardClicked(View view, Object object, Map<String, String> attrs) {
                resetCommentLayout();
            }
        };

        mContentVH.mListView.setAdapter(mAdapter);
    }

    /**
     * Each call posts a refresh one second later, and the first to run clears the rest. For calls
     * at 0, 200 and 500 ms, the refresh at 1000 ms runs and cancels those due at 1200 and 1500 ms,
     * so the list rebuilds once.
     */
    private void updateCommentListUI() {

        mCommentUIHandler.postDelayed(new Runnable(){
            public void run(){
                mCommentUIHandler.removeCallbacksAndMessages(null);
                updateCommentListUIInSafeMode();
            }
        }, 1000);

    }

    private void updateCommentListUIInSafeMode() {

        if(mVtnNodeCommentBox==null) {
            return;
        }

        if(mContentVH==null) {
            return;
        }

        try {

            // The list is rebuilt from a fresh copy of the map values in key order and handed to
            // the adapter.
            Map<String, VtnCommentData> pageItemMap = mItemMap;

            ArrayList<Object> itemList = new ArrayList<>();
            for (VtnCommentData item : pageItemMap.values()) {
                itemList.add(item);
            }

            mAdapter.modifyCardList(itemList);

        } catch(ConcurrentModificationException e) {
        }

        // Only the first refresh after a forced scroll scrolls unconditionally; the flag is then
        // cleared for later refreshes.
        scrollToChatListBottom(mCanListScrollToChatBottom);
        mCanListScrollToChatBottom = false;
    }

    private void scrollToChatListBottom(boolean canScollBottom) {

        if(mContentVH==null) {
            return;
        }

        if(mAdapter==null) {
            return;
        }

        if (mAdapter != null && mAdapter.getCount() > 0) {

            // Without a forced scroll, only follow new comments when the list is near its end
            if (!canScollBottom) {
                VtnLog.trace("chat window: " + mContentVH.mListView.getFirstVisiblePosition() + " / " + mAdapter.getCount());
                // Distance from the first visible row to the item count. With 100 items, a first
                // visible row of 85 gives 15 and the list follows; a row of 50 gives 50 and the
                // position is kept.
                int diff = Math.abs(mContentVH.mListView.getFirstVisiblePosition() - mAdapter.getCount());
                if (diff > 20) {
                    return;
                }
            }

            // Records the forced state so the next debounced refresh also scrolls to the bottom.
            mCanListScrollToChatBottom = canScollBottom;
            mContentVH.mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        }
    }

    private void triggerSendComment() {

        if(mVtnNodeCommentBox==null) {
            return;
        }

        if(mContentVH==null) {
            return;
        }

        if(mVtnUserData==null) {
            return;
        }

        // The label is refreshed first so an over-limit comment shows red when the send is
        // refused.
        updateCharLimitLabel();
        if(isCharLimitExceeds()) {
            return;
        }

        mVideoIdString = String.valueOf(mVtnVideoData.getVideoId());
        mUserNameString = mVtnUserData.getUserName();

        // The trimmed text is kept in a field and the input is cleared with a sending hint; the
        // clear itself fires afterTextChanged, which disables the send button until the call
        // finishes or new text is typed.
        mCommentString = String.valueOf(mContentVH.message_input_text.getText());
        if (mCommentString != null) {
            mCommentString = mCommentString.trim();
            mContentVH.message_input_text.setText("");
            mContentVH.message_input_text.setHint(R.string.vstr_sending_dots);
            updateCharLimitLabel();
        }
        resetCommentLayout();
        sendComment();
    }

    private void resetCommentLayout() {

        if(mContentVH==null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentVH.message_input_text.getWindowToken(), 0);
        mContentVH.message_input_text.clearFocus();
        if(mVtnCommentBoxCallback!=null) {
            mVtnCommentBoxCallback.toggleVtnMinimalUIForCommentBox(false);
        }
    }

    private void toggleCommentSendAction(boolean is_enable) {

        if(mContentVH==null) {
            return;
        }

        mContentVH.send_message.setEnabled(is_enable);
        if(is_enable) {
            mContentVH.message_input_text.setHint(R.string.vstr_type_your_comment_here_dots);
        }
    }

    /**
     * An empty or whitespace-only comment is dropped here, since it was trimmed before.
     */
    private void sendComment() {

        if(mVtnNodeCommentBox==null) {
            return;
        }

        if(mCommentString==null) {
            return;
        }

        if("".equals(mCommentString)) {
            return;
        }

        // While offline, the send is retried every two seconds from the stored fields; clearing
        // the handler first keeps only one retry pending.
        if(!VtnUtils.isNetworkAvailable(mContext)) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable(){
                public void run(){
                    sendComment();
                }
            }, 2000);
            return;

        }

        // The button stays off until onResult or onError turns it back on.
        toggleCommentSendAction(false);

        // Cancels any offline retry still pending, so the comment goes out once.
        mHandler.removeCallbacksAndMessages(null);

        VtnApiAddComment add_comment_api = new VtnApiAddComment(mContext) {
            @Override
            protected void onResult(JSONObject jsonRespObject) {
                prepareForNextComment();
            }

            @Override
            protected void onError() {
                processCommentSendError();
            }
        };

        add_comment_api.setVideoId(mVideoIdString);
        add_comment_api.setComment(mCommentString);
        add_comment_api.setUserName(mUserNameString);

        // The outcome returns through onResult or onError; the new comment itself reaches the list
        // through the Firestore listener.
        add_comment_api.fetch(mVtnNodeCommentBox.getActionURL());

    }

    private void prepareForNextComment() {

        if(mVtnNodeCommentBox==null) {
            return;
        }

        if(mContentVH==null) {
            return;
        }


        // Clearing the input again restores the typing hint, resets the counter and forces a
        // scroll to the bottom.
        mContentVH.message_input_text.setText("");
        updateCharLimitLabel();
        toggleCommentSendAction(true);
        scrollToChatListBottom(true);
    }

    private void processCommentSendError() {

        if(mVtnNodeCommentBox==null) {
            return;
        }

        if(mContentVH==null) {
            return;
        }

        // The typed text was already cleared before sending, so the user has to type the comment
        // again.
        Toast.makeText(mContext,"Unable to send comment. Retry again", Toast.LENGTH_SHORT).show();
        toggleCommentSendAction(true);

    }


    /**
     * Wraps a listener so it runs only on ACTION_UP; every other action, or a null event, returns
     * false.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent!=null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        return mOnTouchListener.onTouch(view, motionEvent);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Does nothing on click; it is only set so the view is clickable.
     */
    private View.OnClickListener getDummyOnClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        };
    }

}
