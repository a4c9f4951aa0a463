/*
 * Checks ApeSyncPlugin's static network readings by setting Robolectric's connectivity, Wi-Fi and
 * telephony state, then comparing what each getter returns. Each test gets a fresh activity in
 * UnityPlayer.currentActivity before its first call.
 */
package com.alteza.apesync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class ApeSyncPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Replaces the active network with a connected one of this type and subtype; each call
     * overwrites the last, so an assert sees only the newest link.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkClassNamesEachLink() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-connection case: the name is "none" and the code is 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", ApeSyncPlugin.getNetworkClass());
        assertEquals(0, ApeSyncPlugin.getNetworkClassCode());

        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("WIFI", ApeSyncPlugin.getNetworkClass());

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", ApeSyncPlugin.getNetworkClass());
        // For a mobile link the code is the subtype itself, here NETWORK_TYPE_LTE.
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, ApeSyncPlugin.getNetworkClassCode());
        // Subtype 19 still counts as 4G, while 20 falls through to the generic label with the
        // number in brackets, "MOBILE (20)".
        connect(ConnectivityManager.TYPE_MOBILE, 19);
        assertEquals("4G", ApeSyncPlugin.getNetworkClass());
        connect(ConnectivityManager.TYPE_MOBILE, 20);
        assertEquals("MOBILE (20)", ApeSyncPlugin.getNetworkClass());

        connect(ConnectivityManager.TYPE_ETHERNET, 0);
        assertEquals("ETHERNET", ApeSyncPlugin.getNetworkClass());
    }

    @Test
    public void wifiStrengthIsTheLevelOutOfTen() {
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // A Wi-Fi signal set to 50 percent must come back as level 4.
        assertEquals(4, ApeSyncPlugin.getWifiStrength());
    }

    @Test
    public void mobileStrengthIsMinusOneThenTheListenersLevel() {
        // No signal strength has been reported yet, so the getter gives -1.
        assertEquals(-1, ApeSyncPlugin.getMobileStrength());

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(
                        CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build()))
                .build());
        // An LTE cell at RSRP -80 is expected to read as level 4 once the listener has received
        // it.
        assertEquals(4, ApeSyncPlugin.getMobileStrength());
    }
}
