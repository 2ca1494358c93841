// Stand-in for the SFOnline sign-in and billing SDK's helper, which is not rebuilt here: each
// lifecycle call is only logged under the tag "SFOnlineHelper".
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

public class SFOnlineHelper {

	public static void onCreate(Activity activity) {
		Log.d("SFOnlineHelper", "onCreate");
	}

	public static void onDestroy(Activity activity) {
		Log.d("SFOnlineHelper", "onDestroy");
	}

	public static void onPause(Activity activity) {
		Log.d("SFOnlineHelper", "onPause");
	}

	public static void onRestart(Activity activity) {
		Log.d("SFOnlineHelper", "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.d("SFOnlineHelper", "onResume");
	}

	public static void onStop(Activity activity) {
		Log.d("SFOnlineHelper", "onStop");
	}
}
