// Stand-in for Unity's UnityPlayer: the Unity engine is not rebuilt here, so a message to the game
// is logged under the tag "UnityPlayer" as "gameObject.method: message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	/**
	 * Unity delivers this call to the named method on the named GameObject; this stub delivers
	 * nothing.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
	}
}
