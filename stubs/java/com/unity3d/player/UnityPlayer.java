package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt here). It keeps the current
 * activity and hands each UnitySendMessage to the listener that the host (the console or a test)
 * sets, as Unity would pass it to a game object's script.
 */
public class UnityPlayer {
    public interface MessageListener {
        void onMessage(String gameObject, String method, String payload);
    }

    public static Activity currentActivity;

    public static volatile MessageListener listener;

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        MessageListener l = listener;
        if (l != null) {
            l.onMessage(gameObject, method, payload);
        }
    }
}
