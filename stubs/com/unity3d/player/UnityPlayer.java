// Stand-in for the Unity engine's UnityPlayer: the game supplies the real one. It holds the
// activity that Unity runs in and logs each message sent to a scene object, so a run shows
// what reached Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
