/*
 * Collects app, display, OS, telephony and profile details into a string map, then hands each pair
 * to a subclass through onBeaconParam. buildBeacons drives this: collectBeaconParams fills mParams
 * through addField, then the loop reports and removes every entry, so a later call gathers fresh
 * values. Hardware and telephony identifiers are skipped when the child-directed resource flag is
 * true, and the device identifier then becomes an empty string. Values are stored with
 * String.valueOf, so a null value becomes the text "null".
 */
package com.jalnelin.base.v2.model.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.R;
import com.jalnelin.lib.VtnConnectivity;
import com.jalnelin.lib.VtnLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public abstract class VtnBeaconParams {

    /**
     * Filled by collection and drained by buildBeacons. Keys are unique, so a later addField with
     * the same key replaces the earlier value.
     */
    HashMap<String, String> mParams = new HashMap<String, String>();
    private final Context mContext;

    public VtnBeaconParams(Context context) {
        mContext = context;
    }

    public void buildBeacons() {
        // Collection must run before the loop, because the loop only reports what mParams already
        // holds.
        collectBeaconParams();
        for(Iterator<Map.Entry<String, String>> iter = mParams.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> entry = iter.next();
            // Values are already strings. The callback sees pairs in HashMap order, which is
            // unspecified.
            onBeaconParam(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            // Removing through the iterator avoids ConcurrentModificationException and leaves the
            // map empty after the build.
            iter.remove();
        }
    }

    /**
     * Called once per collected pair during buildBeacons.
     */
    protected abstract void onBeaconParam(String key, String value);

    /**
     * Entry point for subclasses to add an unprefixed field before or during collection.
     */
    protected void addField(String currKey, Object currValue) {
        addField(null, currKey, currValue);
    }

    private void addField(String prefix, String currKey, Object currValue) {
        // The prefix is joined directly: prefix "pi_" with key "versionName" gives
        // "pi_versionName".
        String key = (prefix != null) ? (prefix + currKey) : currKey;
        // Numbers become their decimal text, for example a density of 2.0f becomes "2.0", and null
        // becomes "null".
        mParams.put(key, String.valueOf(currValue));
    }

    private void collectBeaconParams() {
        // No key is written by more than one of these steps, so their order does not change the
        // final map.
        addAppSignatureDetails();
        addAppNetworkDetails();
        addAppOSDetail();
        addAppDeviceDetails();
        addAppBasicDetails();
        getAdvertisingIdClient();
    }

    private void addAppBasicDetails() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        if (packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                VtnLog.e("BeaconParams", ex.getLocalizedMessage());
            }
        }

        if (packageInfo != null) {

            addField("pi_", "packageName", packageInfo.packageName);
            addField("pi_", "sharedUserId", packageInfo.sharedUserId);
            addField("pi_", "versionName", packageInfo.versionName);
            addField("pi_", "versionCode", packageInfo.versionCode);
            addField("pi_", "firstInstallTime", packageInfo.firstInstallTime);
            // installLocation is added only on API 21 and above.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                addField("pi_", "installLocation", packageInfo.installLocation);
            }
            addField("pi_", "lastUpdateTime", packageInfo.lastUpdateTime);

            addField("a_ver", packageInfo.versionName);

            if (packageManager != null) {
                // getApplicationLabel returns a CharSequence, which is turned into text before it
                // is stored.
                addField("app_name",String.valueOf(packageManager.getApplicationLabel(mContext.getApplicationInfo())));
            }
        }
        // The TimeZone object is stored as its toString text.
        addField("t_zone", TimeZone.getDefault());
        addField("app_bundle", mContext.getPackageName());
        addField("platform", "Android");
    }

    private void addAppDeviceDetails() {
        // All display fields are skipped if resources or metrics are null. Density is stored
        // twice, under t_density and dm_density.
        Resources resources = mContext.getResources();
        if (resources != null) {
            DisplayMetrics displayMetric = resources.getDisplayMetrics();
            if (displayMetric != null) {

                addField("t_density", displayMetric.density);
                addField("dm_", "density", displayMetric.density);
                addField("dm_", "densityDpi", displayMetric.densityDpi);
                addField("dm_", "heightPixels", displayMetric.heightPixels);
                addField("dm_", "widthPixels", displayMetric.widthPixels);
                addField("dm_", "scaledDensity", displayMetric.scaledDensity);
                addField("dm_", "xdpi", displayMetric.xdpi);
                addField("dm_", "ydpi", displayMetric.ydpi);
            }
        }
    }

    private void addAppOSDetail() {
        // Read once here and reused for d_apiver and VERSION_SDK_INT.
        int osVersion = android.os.Build.VERSION.SDK_INT;
        // Hardware and build identifiers are added only when the child-directed flag is false.
        if (!isChildDirectedTreatmentApp()) {
            addField("board", android.os.Build.BOARD);
            addField("brand", android.os.Build.BRAND);
            addField("model", android.os.Build.MODEL);
            addField("manufacturer", android.os.Build.MANUFACTURER);
            addField("serial", android.os.Build.SERIAL);

            addField("os_build_", "BOARD", android.os.Build.BOARD);
            addField("os_build_", "BRAND", android.os.Build.BRAND);
            addField("os_build_", "BOOTLOADER", android.os.Build.BOOTLOADER);
            addField("os_build_", "DEVICE", android.os.Build.DEVICE);
            addField("os_build_", "DISPLAY", android.os.Build.DISPLAY);
            addField("os_build_", "FINGERPRINT", android.os.Build.FINGERPRINT);
            addField("os_build_", "RadioVersion", android.os.Build.getRadioVersion());
            addField("os_build_", "HARDWARE", android.os.Build.HARDWARE);
            addField("os_build_", "HOST", android.os.Build.HOST);
            addField("os_build_", "ID", android.os.Build.ID);
            addField("os_build_", "MANUFACTURER", android.os.Build.MANUFACTURER);
            addField("os_build_", "MODEL", android.os.Build.MODEL);
            addField("os_build_", "PRODUCT", android.os.Build.PRODUCT);
            addField("os_build_", "TAGS", android.os.Build.TAGS);
            addField("os_build_", "TIME", android.os.Build.TIME);
            addField("os_build_", "TYPE", android.os.Build.TYPE);
            addField("os_build_", "PRODUCT", android.os.Build.PRODUCT);
            addField("os_build_", "SERIAL", android.os.Build.SERIAL);

            addField("d_apiver", osVersion);
            // The parts are comma-joined, so manufacturer A, model B and product C give "A,B,C".
            addField("d_name", android.os.Build.MANUFACTURER +
                    "," + android.os.Build.MODEL +
                    "," + android.os.Build.PRODUCT);
        }

        // These three version fields are added whatever the child-directed flag says.
        addField("os_build_", "VERSION_CODENAME", android.os.Build.VERSION.CODENAME);
        addField("os_build_", "VERSION_RELEASE", android.os.Build.VERSION.RELEASE);
        addField("os_build_", "VERSION_SDK_INT", osVersion);
    }

    private void addAppNetworkDetails() {
        // This stays null unless the telephony block reads it, and its value decides whether the
        // fallback below runs.
        String deviceId = null;
        if (!isChildDirectedTreatmentApp()) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // A SecurityException, for example when the phone-state permission is missing,
                // ends the rest of this block after logging. Fields already added stay in the map.
                try {
                    deviceId = telephonyManager.getDeviceId();

                    addField("nw_", "DeviceId", telephonyManager.getDeviceId());
                    addField("nw_", "DeviceSoftwareVersion", telephonyManager.getDeviceSoftwareVersion());
                    int osVersion = android.os.Build.VERSION.SDK_INT;
                    if (osVersion >= 18) {
                        addField("nw_", "DeviceSoftwareVersion", telephonyManager.getGroupIdLevel1());
                    }
                    addField("nw_", "Line1Number", telephonyManager.getLine1Number());
                    addField("nw_", "phone_number", telephonyManager.getLine1Number());

                    // The MMS fields need API 19 or higher.
                    if (osVersion >= 19) {
                        addField("nw_", "MmsUAProfUrl", telephonyManager.getMmsUAProfUrl());
                    }
                    if (osVersion >= 19) {
                        addField("nw_", "MmsUserAgent", telephonyManager.getMmsUserAgent());
                    }
                    addField("nw_", "NetworkCountryIso", telephonyManager.getNetworkCountryIso());
                    addField("nw_", "NetworkOperator", telephonyManager.getNetworkOperator());
                    addField("nw_", "NetworkOperatorName", telephonyManager.getNetworkOperatorName());
                    addField("nw_", "NetworkType", telephonyManager.getNetworkType());
                    addField("countryid", telephonyManager.getNetworkCountryIso());
                    addField("networkoperator", telephonyManager.getNetworkOperator());
                    addField("networkoperatorname", telephonyManager.getNetworkOperatorName());
                    addField("networktype", telephonyManager.getNetworkType());

                    addField("nw_", "PhoneType", telephonyManager.getPhoneType());
                    addField("nw_", "SimCountryIso", telephonyManager.getSimCountryIso());
                    addField("nw_", "SimOperator", telephonyManager.getSimOperator());
                    addField("nw_", "SimSerialNumber", telephonyManager.getSimSerialNumber());
                    addField("simserialno", telephonyManager.getSimSerialNumber());

                    addField("nw_", "SimState", telephonyManager.getSimState());
                    addField("nw_", "SubscriberId", telephonyManager.getSubscriberId());
                    addField("nw_", "VoiceMailAlphaTag", telephonyManager.getVoiceMailAlphaTag());
                    addField("nw_", "VoiceMailNumber", telephonyManager.getVoiceMailNumber());
                    addField("nw_", "isNetworkRoaming", telephonyManager.isNetworkRoaming());

                    String networkOperator = telephonyManager.getNetworkOperator();
                    if (networkOperator != null) {
                        int mcc, mnc;
                        try {
                            // The operator string is split after three characters, so "12345"
                            // gives mcc 123 and mnc 45. A string shorter than three characters
                            // throws here, and that exception is swallowed, so no mcc or mnc
                            // fields are added.
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));

                            addField("nw_", "mcc", mcc);
                            addField("nw_", "mnc", mnc);
                            addField("mcc", mcc);
                            addField("mnc", mnc);
                        } catch (StringIndexOutOfBoundsException ex) {
                        }
                    }
                    addField("cid", telephonyManager.getSimCountryIso());
                    addField("c_name", telephonyManager.getNetworkOperatorName());
                } catch (SecurityException ex) {
                    VtnLog.e("BeaconParams", ex.getLocalizedMessage());
                }
            }
        }

        // When the telephony id is null or empty and the flag is off, the secure Android ID is
        // used instead.
        if (!isChildDirectedTreatmentApp()) {
            if (deviceId == null || (deviceId != null && deviceId.length() == 0)) {
                deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        // With the flag on, deviceId is never read, so it ends up as an empty string here.
        if (deviceId == null) {
            deviceId = "";
        }

        // The same identifier is stored under three keys.
        addField("nw_", "identifier", deviceId);
        addField("udid", deviceId);
        addField("imei", deviceId);

        // Wi-Fi is checked first, so a device reporting both gives "wifi", and one reporting
        // neither gives "unknown".
        addField("c_type",(VtnConnectivity.isConnectedWifi(mContext) ? "wifi" : (VtnConnectivity.isConnectedMobile(mContext) ? "mobile" : "unknown")));
    }

    protected boolean isChildDirectedTreatmentApp() {
        // Read from a boolean resource on every call. It gates the identifier and hardware fields
        // in the OS and network steps.
        return mContext.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app);
    }

    /**
     * Adds the profile's advertising id and push token. Neither depends on the child-directed
     * flag, and subclasses may override this step.
     */
    protected void getAdvertisingIdClient() {
        VtnUserProfile userProfile = new VtnUserProfile(mContext);
        addField("aid", userProfile.getAdvertisingId());
        addField("push_notification_token", userProfile.getPushNotificationToken());
    }

    private void addAppSignatureDetails() {
    }
}
