package app.device;

import android.content.Context;

import com.jalnelin.base.v2.model.utils.VtnBeaconParams;

import java.util.HashMap;

/**
 * Builds one map of beacon parameters plus the child-directed flag.
 */
public class DeviceInfoCollector {
    private final Context mContext;
    private final boolean mChildDirected;

    public DeviceInfoCollector(Context context, boolean childDirected) {
        mContext = context;
        mChildDirected = childDirected;
    }

    public HashMap<String, String> collect() {
        final HashMap<String, String> data = new HashMap<String, String>();
        // Without a context the map stays empty, with not even the child-directed key.
        if (mContext == null) {
            return data;
        }
        new VtnBeaconParams(mContext) {
            @Override
            protected void onBeaconParam(String key, String value) {
                data.put(key, value);
            }
        }.buildBeacons();
        // Put last, so it overrides a beacon parameter of the same name added before it; stored as
        // "true" or "false".
        data.put("vtn_child_directed_treatment", String.valueOf(mChildDirected));
        PlayerLog.verboseLog("DeviceInfoCollector", String.valueOf(data));
        return data;
    }
}
