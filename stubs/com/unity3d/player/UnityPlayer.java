// Stand-in for the Unity engine's player class, which Unity supplies in the game and no registry
// serves. It holds only the two members this plug-in uses, and logs each message Unity would get.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message)
    {
        // This stub only logs under tag "Unity", unlike Unity, which delivers the message to the
        // named game object's method.
        Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
    }
}
