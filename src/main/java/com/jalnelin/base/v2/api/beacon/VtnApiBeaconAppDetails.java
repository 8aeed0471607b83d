/*
 * Sends a beacon request. fetch collects key/value pairs from VtnBeaconParams into the shared map,
 * posts them to the given URL, then asks VtnUserProfile to refresh the device ad id. The outcome
 * of the request is only logged.
 */
package com.jalnelin.base.v2.api.beacon;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.utils.VtnBeaconParams;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

public class VtnApiBeaconAppDetails extends VtnBaseDataAPI {
  public VtnApiBeaconAppDetails(Context context) {
    super(context);
  }
  
  public final void fetch(String url) {
    // Must run before fetchAPI, because fetchAPI hands mParams to the request at that point.
    addBeaconParams();
    VtnLog.trace("BEACON URL: " + url);
    fetchAPI(url);
    (new VtnUserProfile(this.mContext)).refreshDeviceAdId();
  }
  
  private void addBeaconParams() {
    (new VtnBeaconParams(this.mContext) {
        protected void onBeaconParam(String key, String value) {
          VtnLog.logger("BEACON", key + " : " + value);
          VtnApiBeaconAppDetails.this.addBeaconParam(key, value);
        }
      }).buildBeacons();
  }
  
  public VtnApiBeaconAppDetails addBeaconParam(String key, String value) {
    // Pairs with a null key or a null value are dropped silently; the method returns this for
    // chaining.
    if (key == null || value == null)
      return this; 
    this.mParams.put(key, value);
    return this;
  }
  
  protected void onResult(JSONObject response) {
    VtnLog.trace("BEACON SUCCESS");
  }
  
  protected void onError() {
    VtnLog.trace("BEACON FAILS");
  }
}
