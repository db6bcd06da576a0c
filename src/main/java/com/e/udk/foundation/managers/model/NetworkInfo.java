/*
 * Maps the active network reported by ConnectivityManager to a NetworkType: NONE when there is no
 * network or it is not connected, WIFI, a cellular generation chosen by the mobile subtype, and
 * UNKNOWN for any other transport, any unlisted subtype or any exception. Nothing is cached, so
 * each call asks the system again.
 */
package com.e.udk.foundation.managers.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * The device's current network, read from the connectivity service at each call.
 */
public class NetworkInfo {
    private final Context mContext;

    public NetworkInfo(Context context) {
        mContext = context;
    }

    public NetworkType getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service is treated like having no active network.
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is still connecting also gives NONE.
            if (info == null || !info.isConnected()) {
                return NetworkType.NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            }
            // Every transport other than Wi-Fi and mobile ends here as UNKNOWN.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.UNKNOWN;
            }
            // Example: a mobile network with subtype LTE returns NET_4G, while a subtype in none
            // of the lists falls through to UNKNOWN.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NetworkType.NET_5G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN shares the 4G result with LTE.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NetworkType.NET_4G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NetworkType.NET_3G;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NetworkType.NET_2G;
                default:
                    return NetworkType.UNKNOWN;
            }
        } catch (Exception e) {
            // Any failure, such as a security exception when the network-state permission is
            // missing, gives UNKNOWN.
            return NetworkType.UNKNOWN;
        }
    }
}
