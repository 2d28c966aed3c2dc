/*
 * Builds Apache HttpClient instances backed by a thread-safe connection manager, classifies the
 * active network as none, mobile or Wi-Fi, and checks for cellular hardware and a SIM. Each helper
 * is static. isNetworkAvailable is a thin test over getAvailableNetworkType.
 */
package com.adobe.libs.buildingblocks.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class BBNetworkUtils {

    private BBNetworkUtils() {}

    /**
     * A throwaway client supplies its default scheme registry and parameters. The returned client
     * pools connections through ThreadSafeClientConnManager, so one instance can serve several
     * threads.
     */
    public static DefaultHttpClient getThreadSafeHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
    }

    /**
     * Same as above, but the caller's params configure both the connection manager and the client.
     */
    public static DefaultHttpClient getThreadSafeHttpClient(HttpParams httpParams) {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, mgr.getSchemeRegistry()), httpParams);
    }

    public enum NETWORK_AVAILABILITY_STATUS{
        NO_NETWORK,
        DATA_PLAN,
        WIFI
    }

    /**
     * A network that is still connecting counts as available. Only mobile and Wi-Fi types map to a
     * status, so any other connected type (Ethernet, for example) reports NO_NETWORK.
     */
    public static NETWORK_AVAILABILITY_STATUS getAvailableNetworkType(final Context context) {
        ConnectivityManager connectivityManager =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NETWORK_AVAILABILITY_STATUS state = NETWORK_AVAILABILITY_STATUS.NO_NETWORK;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            int networkType = networkInfo.getType();
            switch(networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    state = NETWORK_AVAILABILITY_STATUS.DATA_PLAN;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    state = NETWORK_AVAILABILITY_STATUS.WIFI;
                    break;
            }
        }

        return state;
    }

    /**
     * CDMA phones count regardless of SIM state. GSM phones count only with a ready SIM, and every
     * other phone type gives false.
     */
    public static boolean hasCellularDataSupport(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        final int phoneType = telephonyManager.getPhoneType();
        final int simState = telephonyManager.getSimState();
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            return true;
        } else if ((phoneType == TelephonyManager.PHONE_TYPE_GSM) &&
                   (simState == TelephonyManager.SIM_STATE_READY)) {
            return true;
        }
        return false;
    }

    /**
     * Inherits the mapping above, so a connection that is neither mobile nor Wi-Fi reports false.
     */
    public static boolean isNetworkAvailable(final Context context) {
       return getAvailableNetworkType(context) != NETWORK_AVAILABILITY_STATUS.NO_NETWORK;
    }
}
