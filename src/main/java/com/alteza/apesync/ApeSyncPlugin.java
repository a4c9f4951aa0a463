/*
 * Reports the device's network state to Unity callers through static methods, each looking up a
 * system service from UnityPlayer.currentActivity. getNetworkClass turns the active connection
 * into a text label, and getNetworkClassCode returns the raw subtype number instead. Wifi strength
 * is computed on each call from the current RSSI. Mobile strength works differently: the first
 * call to getMobileStrength registers a PhoneStateListener, which writes the shared static
 * _mobileSignalStrength field, and every call reads that field. Callers therefore poll for mobile
 * strength rather than get it at once.
 */
package com.alteza.apesync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

public class ApeSyncPlugin {
	
	/**
	 * Result by case: no active network or not connected gives "none"; wifi gives "WIFI"; mobile
	 * gives "2G", "3G", "4G" or "MOBILE (n)"; ethernet, bluetooth and wimax give their names; any
	 * other type gives an empty string.
	 */
	public static String getNetworkClass() {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "none";//not connected
        
        String networktype = "unknown";
        
        //If on wifi, use this:
        int network = info.getType();
        if (network == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        
        //If on mobile, do some deciding based on what capabilities the mobile wavelength offers:
        if (network == ConnectivityManager.TYPE_MOBILE){
            // The subtype is a TelephonyManager network type constant, which the switch maps to a
            // generation label; for example NETWORK_TYPE_HSDPA gives "3G" and NETWORK_TYPE_LTE
            // gives "4G".
            int subType = info.getSubtype();
            switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: 
                networktype =  "2G"; 
                break; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA: 
                networktype = "2G"; 
                break; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE: 
                networktype = "2G";
                break; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0: 
                networktype = "3G"; 
                break; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A: 
                networktype = "3G"; 
                break; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS: 
                networktype = "2G";
                break; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA: 
                networktype = "3G"; 
                break; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA: 
                networktype = "3G"; 
                break; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA: 
                networktype = "3G"; 
                break; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS: 
                networktype = "3G"; 
                break; // ~ 400-7000 kbps
            /*
             * Above API level 7, make sure to set android:targetSdkVersion 
             * to appropriate level to use these
             */
            case TelephonyManager.NETWORK_TYPE_EHRPD:  // API level 11
                networktype = "3G"; 
                break; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
                networktype = "3G"; 
                break; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:  // API level 13
                networktype = "3G"; 
                break; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:   // API level 8
                networktype = "2G"; 
                break; // ~25 kbps 
            case TelephonyManager.NETWORK_TYPE_LTE:    // API level 11
                networktype = "4G"; 
                break; // ~ 10+ Mbps
            case 19: // LTE carrier aggregation
                networktype = "4G";
                break;
            default:
                // An unlisted subtype keeps its raw number in the label, so subtype 0 gives
                // "MOBILE (0)".
                networktype = "MOBILE (" + subType + ")";
                break;
            }
        }
        else {
            // The label is cleared here, so a non-wifi, non-mobile type that none of the checks
            // below matches returns an empty string rather than "unknown".
            networktype = "";
            
            if( network == ConnectivityManager.TYPE_ETHERNET ) {
            	networktype = "ETHERNET";
            }
            else if( network == ConnectivityManager.TYPE_BLUETOOTH ) {
            	networktype = "BLUETOOTH";
            }
            else if( network == ConnectivityManager.TYPE_WIMAX ) {
            	networktype = "WIMAX";
            }
    
        }
        return networktype;
	}
	
	/**
	 * Returns 0 when disconnected and otherwise the subtype of whatever network is active, not
	 * only of mobile ones; a connected network whose subtype is 0 also yields 0.
	 */
	public static int getNetworkClassCode() {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return 0;//not connected
        else
        	return info.getSubtype();
	}
	
	/**
	 * calculateSignalLevel buckets the RSSI into 10 levels, 0 to 9. The method also returns 0 when
	 * the wifi service or connection info is unavailable.
	 */
	public static int getWifiStrength() {
		WifiManager wm = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
		if( wm != null ) {
			WifiInfo wi = wm.getConnectionInfo();
			if( wi != null ) {
				return WifiManager.calculateSignalLevel(wi.getRssi(), 10);
			}
		}
		return 0;

	}
	
	/**
	 * Written only by the listener callback and read by getMobileStrength. It holds -1 until the
	 * first callback arrives, and -1 again for non-GSM readings before Android M.
	 */
	static int _mobileSignalStrength = -1;
	
	/**
	 * Ensures the listener is registered at most once per process. It is set before the
	 * TelephonyManager lookup, so a later call does not retry after a null service.
	 */
	static boolean listeningToSignalChange = false;
	/**
	 * The first call registers the listener and returns the current field, which is -1 unless a
	 * callback has already run; later calls return the latest level stored by the callback.
	 */
	public static int getMobileStrength() {
		if( listeningToSignalChange == false ) {
			listeningToSignalChange = true;
			TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			 if( tm == null ) {
				   return 0;
			 }
			 PhoneStateListener listener = new PhoneStateListener() {
				 @Override
			        public void onSignalStrengthsChanged(SignalStrength signalStrength)
			        {
			            // On API 23 (M) and above, getLevel supplies the framework's own 0 to 4
			            // level, so the manual mapping below is used only on older versions.
			            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			                _mobileSignalStrength = signalStrength.getLevel();
			                
			            } else {
			                
			                if (signalStrength.isGsm()) 
			                {
			                	
			                    // GSM values from 3 to 49 map to levels 1 to 4, and any other
			                    // value gives 0. For example, 10 meets the "at least 8" test and
			                    // gives 3, 5 gives 2, and 4 gives 1.
			                    int val = signalStrength.getGsmSignalStrength(); 
			                    if (val > 2 && val < 50) 
			                    {
			                        
			                        if (val >= 12) 
			                        {
			                            _mobileSignalStrength = 4;
			                        } 
			                        else if (val >= 8) 
			                        {
			                            _mobileSignalStrength = 3;
			                        } 
			                        else if (val >= 5) 
			                        {
			                        	_mobileSignalStrength = 2;
			                        } 
			                        else 
			                        {
			                        	_mobileSignalStrength = 1;
			                        }
			                    } 
			                    else 
			                    {
			                    	_mobileSignalStrength = 0;
			                    }
			                } 
			                else
			                {
			                   // Non-GSM readings before Android M get -1, which is the same value
			                   // as "no reading yet".
			                   _mobileSignalStrength = -1;
			                    
			                }
			            }
			        }
			 };
			 // From here on the listener receives signal strength updates and stores them in the
			 // shared field.
			 tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		
        
		return _mobileSignalStrength;
	}

}
