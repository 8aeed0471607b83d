/*
 * Shows a cast dialog with up to three tabs: a device list, actions for the video given in the
 * arguments, and player status with the play queue. onStart binds to VtnCastService; when it
 * connects, the client is unwrapped, its devices and playlist are copied into local lists that the
 * adapters share, and the loader is swapped for the content. A receiver registered between
 * onResume and onPause refreshes devices, queue or status on service messages. castClient stays
 * null until binding completes, so most paths check it first, and list updates are posted to
 * rootView.
 */
package com.jalnelin.player.cast.view;

import app.device.PlayerLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.cast.BinderHelper;
import com.jalnelin.cast.CastDeviceApi;
import com.jalnelin.cast.VtnCastService;
import com.jalnelin.cast.CastControlApi;
import com.jalnelin.player.R;
import com.jalnelin.player.cast.adapter.CastDeviceAdapter;
import com.jalnelin.player.cast.adapter.CastPlaylistAdapter;
import com.jalnelin.player.cast.adapter.PlaylistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastPromptDialog extends DialogFragment
{
  /**
   * Keeps key, title and thumb in the fragment arguments so they survive recreation; a null key
   * makes onCreateDialog add only the Devices tab.
   */
  public static CastPromptDialog newInstance(String key, String title, String thumb)
  {
    CastPromptDialog frag = new CastPromptDialog();
    Bundle args = new Bundle();
    args.putString("videoKey", key);
    args.putString("title", title);
    args.putString("thumb", thumb);
    frag.setArguments(args);
    return frag;
  }
  
  /**
   * Set in onAttach and passed to both adapters.
   */
  private android.content.Context context;
  private View rootView;
  private ListView deviceList;
  private TabHost tabHost;
  private View playButton;
  private View pauseButton;
  
  //containers
  private List<CastDeviceApi> devices = new ArrayList<>();
  /**
   * Local copy of the service playlist; refreshQueue refills this same instance, which
   * queueAdapter also holds.
   */
  private List<PlaylistItem> queue = new ArrayList<>();
  
  private String tag = CastPromptDialog.class.getSimpleName();
  
  // Our service
  private CastControlApi castClient;
  /**
   * Set when the service connects and cleared on disconnect or unbind; onStop unbinds only when it
   * is true.
   */
  private boolean bound;
  
  // the connection to the cast service
  private ServiceConnection connection = new ServiceConnection() {
    // Fires after the bindService call in onStart; devices are refreshed before onCastConnected
    // picks a tab.
    @Override
    public void onServiceConnected(ComponentName arg0, IBinder binder) {
      bound = true;
      // Assumes the service hands back its LocalBinder; any other binder type would throw
      // ClassCastException here.
      VtnCastService.LocalBinder localBinder = (VtnCastService.LocalBinder) binder;
      Log.v(tag, "onServiceConnected");
      castClient = BinderHelper.unwrapService(localBinder);
      refreshDevices();
      onCastConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      bound = false;
    }
  };

  /**
   * Index 1 is the Action tab, which exists only when a video key was given, hence the hasVideoKey
   * check.
   */
  private void selectActionTab() {
    if (tabHost != null && castClient != null && castClient.isConnectedToCastDevice() && hasVideoKey()) {
      tabHost.setCurrentTab(1);
    }
  }

  private void hidePlayerControls(boolean away) {
    playButton.setVisibility(View.INVISIBLE);
    pauseButton.setVisibility(View.INVISIBLE);
  }
  
  /**
   * Index 2 is the Player tab; the status line is still refreshed when connected without a key.
   */
  private void selectPlayerTab( )  {
    if (tabHost != null && castClient != null && castClient.isConnectedToCastDevice()) {
      if (hasVideoKey()) {
        tabHost.setCurrentTab(2);
      }
      updatePlayerStatus();
    }
  }
  
  private boolean hasVideoKey() {
    return getArguments().getString("videoKey") != null;
  }
  
  /**
   * False when there is no key or no client yet; otherwise the service reports whether the key is
   * in its queue.
   */
  private boolean isVideoQueued() {	
    String videoKey = getArguments().getString("videoKey");
    
    if (videoKey == null || castClient == null) {
      return false;
    }

  	
    return castClient.isEnqueued(videoKey);
  }

  
  /**
   * Example: connected with key "abc" already queued goes to tab 2 (Player), not queued goes to
   * tab 1 (Action); when not connected the current tab stays, normally Devices.
   */
  private void onCastConnected() {
    if (rootView != null) {
      rootView.post(new Runnable() {
        @Override
        public void run() {
          rootView.findViewById(R.id.loader).setVisibility(View.GONE);
          rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
        }
      });
    }
    if (tabHost != null && castClient != null && castClient.isConnectedToCastDevice() && hasVideoKey()) {
      tabHost.setCurrentTab(isVideoQueued()?2:1);
    }
    refreshQueue();
  }
  
  /**
   * The Activity overload of onAttach; the activity is kept as the adapters' context.
   */
  @Override public void onAttach(Activity context){
    super.onAttach(context);
    this.context = context;
  }

  /**
   * Tabs are added in order, so indices 0, 1 and 2 map to Devices, Action and Player; without a
   * key only index 0 exists.
   */
  @Override public Dialog onCreateDialog(Bundle savedInstanceState){
    
    rootView = getActivity().getLayoutInflater().inflate(R.layout.vtn_cast_prompt, null);
    
    tabHost = (TabHost) rootView.findViewById(R.id.tabhost);
    TabHost.TabSpec spec;
    
    // setup() must run before addTab when the TabHost comes from an inflated layout rather than a
    // TabActivity.
    tabHost.setup();
    
    //Tab 1
    spec = tabHost.newTabSpec("Tab One");
    spec.setContent(R.id.tab1);
    spec.setIndicator("Devices");
    tabHost.addTab(spec);

    // TAB controls and queue
    if (hasVideoKey()) {
      // Tab 2
      spec = tabHost.newTabSpec("Tab Two");
      spec.setContent(R.id.tab2);
      spec.setIndicator("Action");
      tabHost.addTab(spec);
      
      // Switches only when the client is already bound here; otherwise onCastConnected chooses the
      // tab later.
      if (castClient != null && castClient.isConnectedToCastDevice()) {
        tabHost.setCurrentTab(1);
      }
      // Tab 3
      spec = tabHost.newTabSpec("Tab Three");
      spec.setContent(R.id.tab3);
      spec.setIndicator("Player");
      tabHost.addTab(spec);
    }
          
    // setupPlayerTab assigns statusText and the play/pause views that updatePlayerStatus reads, so
    // it must run before any status update.
    setupDeviceList();
    setupActionButtons();
    setupPlayerTab();

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(rootView);
    return builder.create();
  }

  //CAST PLAYLIST ADAPTER
  private CastPlaylistAdapter queueAdapter;
  
  private void setupActionButtons() {
    String videoKey = getArguments().getString("videoKey");
    String title = getArguments().getString("title");
    String thumb = getArguments().getString("thumb");
    
    // If the service is already bound the loader is dropped now; otherwise onCastConnected does it
    // once binding completes.
    if (castClient != null) {
      rootView.findViewById(R.id.loader).setVisibility(View.GONE);
      rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
    }
    
    if (thumb != null) {
      PlayerLog.verbose(tag, "cast thumb poster: " + thumb);
      ImageView thumbImage = (ImageView) rootView.findViewById(R.id.vtn_cast_prompt_poster);
      Glide.with(thumbImage).load(thumb).into(thumbImage);
    }
    
    // Built once from the arguments; all three listeners capture the same final key and item, and
    // each click then moves to the Player tab.
    final PlaylistItem item = new PlaylistItem(videoKey, title, thumb);
    final String key = videoKey;
    rootView.findViewById(R.id.vtn_cast_prompt_play).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PlayerLog.debug("test loadVideoByKey");
        if (castClient != null) {
        	castClient.loadVideoByKey(key, item);
        }
        selectPlayerTab();
      }
    });
    rootView.findViewById(R.id.vtn_cast_prompt_play_next_icon).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (castClient != null) {
        	castClient.queueNextVideoByKey(key, item);
        }
        selectPlayerTab();
      }
    });
    rootView.findViewById(R.id.vtn_cast_prompt_queue).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (castClient != null) {
        	castClient.queueVideoByKey(key, item);
        }
        selectPlayerTab();
      }
    });
  }
  
  
  // CAST PLAYLIST ADAPTER (end)

  //CAST CONTROLS
  private TextView statusText;
  
  /**
   * The adapter wraps the shared queue list; setPlaylist later refreshes it from refreshQueue.
   */
  private void setupPlayerTab() {
    String videoKey = getArguments().getString("videoKey");
    String title = getArguments().getString("title");
    String thumb = getArguments().getString("thumb");
    
    statusText = (TextView) rootView.findViewById(R.id.vtn_cast_player_status);
    playButton = rootView.findViewById(R.id.vtn_btn_cast_play);
    pauseButton = rootView.findViewById(R.id.vtn_btn_cast_pause);
    //initialize the status of controls
    updatePlayerStatus();
    
    if (thumb != null) {
      PlayerLog.verbose(tag, "cast player poster: " + thumb);
      ImageView thumbImage = (ImageView) rootView.findViewById(R.id.vtn_cast_player_poster);
      Glide.with(thumbImage).load(thumb).into(thumbImage);
    }
    
    playlistView = (ListView) rootView.findViewById(R.id.castplaylist);
    // The adapter's own removal runs first, then the service is told to drop the item by its id.
    queueAdapter = new CastPlaylistAdapter(context, queue) {
      @Override
      protected void onItemRemoved(PlaylistItem item) {
        super.onItemRemoved(item);
        PlayerLog.debug("Remove from cast queue: " + item.getTitle());
        if (castClient != null) {
        	castClient.removeFromQueue(item.getId());
        }
      }
    };
    playlistView.setAdapter(queueAdapter);

    playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
      }
    });
  }
  
  private ListView playlistView;
  
  //CAST DEVICES (begin)

  private CastDeviceAdapter deviceAdapter;
  
  /**
   * The adapter wraps the devices list that refreshDevices fills, so positions in the list view
   * match indices in devices.
   */
  private void setupDeviceList() {
    deviceList = (ListView) rootView.findViewById(R.id.list);
    deviceAdapter = new CastDeviceAdapter(context, devices);
    deviceList.setAdapter(deviceAdapter);

    deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
        // Position i indexes devices directly, which relies on the adapter showing devices in this
        // list's order.
        CastDeviceApi device = devices.get(i);
        
        if (device != null) {
          // devices are only filled by refreshDevices after castClient is set, so a listed device
          // implies a client to call.
          castClient.connectToDevice(device);
          deviceAdapter.notifyDataSetChanged();
          selectActionTab();
        }
      }
    });
  }

  //CAST DEVICES (end)
  
  private void onPlayerStateChanged() {
    updatePlayerStatus();
  }

  /**
   * Refills queue synchronously from the service, then posts the adapter update so it runs after
   * any pending UI work.
   */
  private void refreshQueue() {
    if (castClient != null) {
      queue.clear();
      queue.addAll(castClient.getPlaylist());

      rootView.post(new Runnable() {
        @Override
        public void run() {
          if (queueAdapter != null) {
            queueAdapter.setPlaylist(queue);
          }
        }
      });
    }
  }

  /**
   * Flattens the service's name-keyed map into the list; HashMap iteration order is unspecified,
   * so device order may differ between refreshes.
   */
  private void refreshDevices() {
    if (castClient == null) {
      return;
    }
    
    devices.clear();
    
    HashMap<String, CastDeviceApi> castDevices = castClient.getCastDevices();
    if (castDevices != null) {
      for (Map.Entry<String, CastDeviceApi> en : castDevices.entrySet()) {
        CastDeviceApi d = en.getValue();
        devices.add(d);
      }
    }
    
    // Without a view the devices are still kept; setupDeviceList later wraps the already filled
    // list.
    if (rootView == null) {
      return;
    }

    rootView.post(new Runnable() {
      @Override
      public void run() {
        updateDeviceAdapter();
      }
    });
  }

  private void updateDeviceAdapter() {
    if (deviceAdapter != null) {
      deviceAdapter.setDevices(devices);
    }
  }

  /**
   * Receives broadcasts for "VTN_INTENT_FILTER_CAST_EVENTS"; the "message" extra picks what to
   * refresh, and messages before the client is bound are ignored.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      String action = intent.getStringExtra("message");
      Log.d(tag, "Got message: " + action);

      if (castClient != null) {
        if ("MSG_DEVICE_ADDED".equals(action) || "MSG_DEVICE_REMOVED".equals(action)) {
          refreshDevices();
          return;
        }
        
        if ("MSG_PLAY_QUEUE_UPDATED".equals(action)) {
          refreshQueue();
          return;
        }
        
        if ("MSG_PLAYER_STATE_CHANGED".equals(action)) {
          onPlayerStateChanged();
          return;
        }
      }
    }
  };


  /**
   * Unregisters the receiver registered in onResume, keeping register and unregister paired.
   */
  @Override public void onPause() {
    getActivity().unregisterReceiver(receiver);
    super.onPause();

  }

  @Override public void onDetach() {
    super.onDetach();
  }

  @Override public void onResume() {
    super.onResume();

    getActivity().registerReceiver(receiver, new IntentFilter("VTN_INTENT_FILTER_CAST_EVENTS"));
    
  }

  /**
   * BIND_AUTO_CREATE starts the service if needed; the result arrives in connection.
   */
  @Override public void onStart(){
    super.onStart();

    Intent intent = new Intent(getActivity(), VtnCastService.class);
    getActivity().bindService(intent, connection, android.content.Context.BIND_AUTO_CREATE);
  }
  
  @Override public void onStop(){
    super.onStop();

    if (bound) {
      getActivity().unbindService(connection);
      bound = false;
    }
  }

  /**
   * Connected: text is the "connected to" string plus the device name from the player state;
   * otherwise the waiting string. Both buttons end invisible in either branch.
   */
  private void updatePlayerStatus() {
    if (castClient != null && castClient.isConnectedToCastDevice()) {
      statusText.setText(getString(R.string.vstr_connected_to) + " " + castClient.getCastPlayerState().getDeviceName());
      hidePlayerControls(false);
    }else {
      statusText.setText(R.string.vstr_waiting_for_connection);
      playButton.setVisibility(View.INVISIBLE);
      pauseButton.setVisibility(View.INVISIBLE);
    }
  }
}
