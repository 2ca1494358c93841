/*
 * Hosts the Unity player and passes each lifecycle callback on to SFOnlineHelper. On create it
 * also registers itself with Helper, and the resume call goes through a shared static handler.
 */
package com.solmetro.nuolan;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SFOnlineHelper.onCreate(this);
		// Must run here, before any Helper method that uses the stored activity is called.
		Helper.setActivity(this);
		Log.d("MainActivity", "------------------------ onCreate --------------------");
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();   
        SFOnlineHelper.onDestroy(this);  
    }  
  
    @Override  
    protected void onPause() {  
        super.onPause();   
        // A null token clears every pending callback and message on the shared handler, not only
        // the delayed resume.
        hd.removeCallbacksAndMessages(null);
        SFOnlineHelper.onPause(this);  
    }  
  
    @Override  
    protected void onRestart() {  
        super.onRestart();   
        SFOnlineHelper.onRestart(this);  
    }  
  
    /**
     * Created when the class loads, bound to that thread's looper, and shared by every instance of
     * this activity.
     */
    public static Handler hd = new Handler();  
    @Override  
    protected void onResume() {  
        super.onResume();  
        // The SDK resume call runs 1000 ms after each onResume through the static handler, unless
        // onPause comes first.
        hd.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	SFOnlineHelper.onResume(MainActivity.this);    
            }  
        }, 1000);  
    }  
  
    @Override  
    protected void onStop() {  
        super.onStop();  
        SFOnlineHelper.onStop(this);  
    }
}
