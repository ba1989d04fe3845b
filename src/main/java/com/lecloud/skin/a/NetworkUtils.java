/*
 * Static network helpers. One asks the platform connectivity service whether an active network
 * exists; the other walks every network interface for a usable local address. Both log failures
 * and fall back to a default value instead of throwing.
 */
package com.lecloud.skin.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lecloud.common.base.util.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {

    public static String wlanInterfaceName = "wlan0"; // wifi接口的名称
    public static String ethInterfaceName = "eth0";

    /**
     * Returns false when the service is missing, when no network is active, or when any exception
     * is caught.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                isAvailable = false;
            } else {
                NetworkInfo info = cm.getActiveNetworkInfo();
                isAvailable = (info != null && info.isAvailable());
            }
        } catch (Exception e) {
            Logger.e("NetworkUtils","",e);
        }
        return isAvailable;
    }

    /**
     * 获取ip address
     *
     * @return String 第一个非回环、非链路本地的IP地址，没有则为空串
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                                    && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.e("NetworkUtils","",ex);
        }
        return "";
    }
}
