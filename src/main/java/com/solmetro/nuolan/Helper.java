/*
 * Connects the Unity game to Android and a voice chat SDK through static methods: device and
 * network queries, update dialogs, APK install, and voice recording, playback and download.
 * Results and events go back to Unity as plain strings through UnitySendMessage to the "Main"
 * object's "Message" method. Two static fields are shared state: the activity from setActivity,
 * which dialogs, intents and system-service lookups need, and the SDK instance, which initChatSdk
 * creates and every audio method and clearCache use.
 */
package com.solmetro.nuolan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import net.good321.voicechatsdk.DownloadCallback;
import net.good321.voicechatsdk.VoiceChatSDK;
import net.good321.voicechatsdk.VoiceDataCallback;

public class Helper {

	/**
	 * Assigned only in setActivity; methods that build dialogs, start activities or fetch system
	 * services dereference it, so they fail if called before setActivity.
	 */
	static Activity mActivity;
	
	/**
	 * Null until initChatSdk runs, so clearCache and the audio methods throw NullPointerException
	 * if called earlier.
	 */
	private static VoiceChatSDK mVoiceChatSDK;  

	public static void setActivity(Activity activity) {
		Log.d("Helper", "------------------------ setActivity --------------------");
		mActivity = activity;
	}

	public static boolean sdCardExist() {
		Log.d("Helper", "------------------------ sdCardExist --------------------");
		// Only the exact mounted state returns true; a read-only mount or a removed card returns
		// false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String sdCardPath() {
		Log.d("Helper", "------------------------ sdCardPath --------------------");
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void alertUpdate(final String title, final String msg) {
		Log.d("Helper", "------------------------ alertUpdate --------------------");
		// Dialogs must be built on the UI thread, so this returns before the user answers; the
		// choice reaches Unity later as "update" or "cancel_update".
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
				b.setTitle(title);
				b.setMessage(msg);
				b.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								UnityPlayer.UnitySendMessage("Main", "Message", "update");
							}
						});
				b.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								UnityPlayer.UnitySendMessage("Main", "Message", "cancel_update");
							}
						});
				b.show();
			}
		});
	}

	public static void installApk(String path) {
		Log.d("Helper", "------------------------ installApk --------------------");
		File apkFile = new File(path);
		// A missing file does nothing, and no message goes back to Unity.
		if (apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			mActivity.startActivity(intent);
		}
	}

	public static String model() {
		Log.d("Helper", Build.MODEL);
		return Build.MODEL;
	}

	public static String terminal() {
		return getMobileModel();
	}

	public static int opersys() {
		return 2;
	}

	public static int netsp() {
		return getNetworkType();
	}

	public static boolean wifi() {
		return true;
	}

	public static void clearCache() {
		Log.i("Helper", "clearCache");
		// Needs initChatSdk to have run first, because the SDK field is dereferenced directly.
		mVoiceChatSDK.clearCache();
	}
       
       /**
        * Maps the SIM operator string to 1, 2 or 3 by exact match; null, empty or any other
        * operator gives 0. The numbering differs from getProvidersType, where "46001" gives 2 and
        * "46003" gives 3.
        */
       private static int getMobileType() {
   		int cardType = 0;
           TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE); 
           String simOperator = telManager.getSimOperator();
           if (simOperator != null && simOperator.length() > 0) {
               if ("46000".equals(simOperator) || "46002".equals(simOperator)) {
                   cardType = 1;
               } else if ("46001".equals(simOperator)) {
                   cardType = 3;
               } else if ("46003".equals(simOperator)) {
                   cardType = 2;
               }
           }
   		return cardType;
   	}

   	/** Maps the active connection to a game network code; 10 for wifi, none or unknown. */
   	public static int getNetworkType() {
   		// Starting at 10 means no active network, a connection that is neither wifi nor mobile,
   		// and an unmatched subtype all return 10.
   		int netType = 10;
   		ConnectivityManager connMgr = (ConnectivityManager) mActivity
   				.getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo info = connMgr.getActiveNetworkInfo();
   		if (info != null) {
   			int nType = info.getType();
   			// Fetched before the branch but used only by the GPRS/EDGE case.
   			int nProType = getProvidersType();
   			if (nType == ConnectivityManager.TYPE_WIFI) {
   				netType = 10;
   			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
   				switch (info.getSubtype()) {
   				case TelephonyManager.NETWORK_TYPE_EVDO_0:
   				case TelephonyManager.NETWORK_TYPE_EVDO_A:
   				case TelephonyManager.NETWORK_TYPE_EVDO_B:
   					netType = 5;
   					break;
   				case TelephonyManager.NETWORK_TYPE_GPRS:
   				case TelephonyManager.NETWORK_TYPE_EDGE:
   					// Trace: subscriber id starting "46000" gives provider 1 and code 1, "46001"
   					// gives 2 and code 3, while "46003" (provider 3), an unmatched id (0) or no id
   					// (-1) falls to 10.
   					if (nProType == 1) {
   						netType = 1;
   					} else if (nProType == 2) {
   						netType = 3;
   					} else {
   						netType = 10;
   					}
   					break;
   				case TelephonyManager.NETWORK_TYPE_HSPA:
   				case TelephonyManager.NETWORK_TYPE_HSDPA:
   				case TelephonyManager.NETWORK_TYPE_UMTS:
   					netType = 6;
   					break;
   				case TelephonyManager.NETWORK_TYPE_CDMA:
   					netType = 2;
   					break;
   				default:
   					netType = 10;
   					break;
   				}
   			}
   		} else {
   			netType = 10;
   		}
   		return netType;
   	}

   	/**获取本机号码
   	 */
   	public static String getPhoneNum() {
   		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
   		String phoneNum = tm.getLine1Number();
   		// Null becomes "" so callers always get a string.
   		if (phoneNum == null) {
   			phoneNum = "";
   		}
   		return phoneNum;
   	}
   	
   	/**获取手机型号
   	 */
   	private static String getMobileModel()
   	{
   		String model = Build.MODEL;
   		// Null, empty or whitespace-only models fall back to "unknow".
   		if(model == null || model.trim().equals(""))
   			model = "unknow";
   		return model;
   	}
   	
   	public static int getProvidersType() {
   		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
   		// A null id gives -1; otherwise the result starts at 0 and each prefix test can overwrite
   		// it, but the prefixes are the same length and distinct, so at most one matches.
   		String subscriberId = tm.getSubscriberId();
   		int nProType = -1;
   		if (subscriberId == null) {
   			nProType = -1;
   		}else{
   		    nProType = 0;
   			if (subscriberId.startsWith("46000")) {
   			    nProType = 1;
   			} 
   			if (subscriberId.startsWith("46002")) {
   			    nProType = 1;
   			} 
   			if (subscriberId.startsWith("46001")) {
   			    nProType = 2;
   			} 
   			if (subscriberId.startsWith("46003")) {
   			    nProType = 3;
   			}
   		}
   		return nProType;
   	} 
   	
   	public static String getIMEI() {
   		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
   		String deviceId = tm.getDeviceId();
   		// Same null-to-empty normalization as getPhoneNum.
   		if(deviceId == null){
   		    deviceId = "";
   		}
   		return deviceId;
   	} 
   	
   	/**获取当前应用程序所占内存
   	 */
   	public static long getCurrentAppUsageMemory()
   	{
   		// Bytes of Java heap in use: the runtime's current heap size minus its free part; native
   		// allocations are not counted.
   		return Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
   	}
   	
   	/**
   	 * An instance method, unlike its neighbours, so it needs a Helper object.
   	 */
   	private long getAvailStorage()
   	{
   		String state = Environment.getExternalStorageState();
   		if(Environment.MEDIA_MOUNTED.equals(state))
   		{
   			File sdcardDir = Environment.getExternalStorageDirectory();
   			StatFs sf = new StatFs(sdcardDir.getPath());
   			// Both values go into longs before multiplying, so large cards don't overflow:
   			// 1,000,000 blocks × 4096 bytes = 4,096,000,000, which exceeds the int range.
   			long blockSize = sf.getBlockSize();
   			long availCount = sf.getAvailableBlocks();
   			return availCount * blockSize;
   		}
   		else
   			return 0;
   	}
   	
   	public static long getAvailMemory() {
   		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);  
   		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
   		am.getMemoryInfo(mi);  
   		// System-wide available memory in bytes, not this app's usage.
   		return mi.availMem;  
   	}
   	
   	public static void initChatSdk(String path) {
   		// Takes mActivity, so setActivity must have run first.
   		mVoiceChatSDK = VoiceChatSDK.getInstance(mActivity);
		mVoiceChatSDK.setPath(path);
		// Path is appended with no separator; "/sdcard/voice" becomes "initChatSdk/sdcard/voice".
		UnityPlayer.UnitySendMessage("Main", "Message", "initChatSdk"+path);
		mVoiceChatSDK.setVoiceDataCallBack(new VoiceDataCallback() {  
		    @Override  
		    public void onRecordFinish(byte[] voiceData, int duration, String filepath) {
	    		Log.i("Helper", "onRecordFinish, arg0.length=" + voiceData.length + ", arg1=" + duration + ",filepath=" + filepath);
	    		// For filepath "/a/b.amr" and duration 3, Unity receives "audio::/a/b.amr::3".
	    		String param = "audio::" + filepath + "::" + duration;
	    		Log.i("Helper", "param=" + param);
				UnityPlayer.UnitySendMessage("Main", "Message", param);
		    }
		});
   	}
   	
   	
   	public static void startPlayAudio(String filepath) {
   		try {
			// A failure is only printed; Unity receives no message.
			mVoiceChatSDK.playMediaFile(filepath, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
   	}
   	
   	public static void stopPlayAudio() {
   		mVoiceChatSDK.stopPlaying();
   	}
   	
   	public static void startDownloadAudio(String url) {
   		Log.i("Helper", "startDownloadAudio");
   		// Outcome reaches Unity asynchronously as "AudioDownloadFail::<error>" or
   		// "AudioDownloadSuccess::<result>", using the same "::" separator as the recording
   		// message.
   		mVoiceChatSDK.download(url,new DownloadCallback() {  
   		    @Override  
   		    public void onError(String error) {
   		    	UnityPlayer.UnitySendMessage("Main", "Message", "AudioDownloadFail::" + error);
   		    }
   		    @Override  
   		    public void onSuccess(String result) {
   		    	UnityPlayer.UnitySendMessage("Main", "Message", "AudioDownloadSuccess::" + result);
   		    }
   		});
   	}
   	
   	public static void startRecordAudio(int second) {
   		Log.i("Helper", "startRecordAudio 1111111");
   		// Seconds become milliseconds: 10 gives 10000. The int multiplication overflows for values
   		// above about 2,147,483 seconds.
   		mVoiceChatSDK.startRecording(second * 1000);
   		Log.i("Helper", "startRecordAudio 2222222");
   	}
   	
   	public static void stopRecordAudio() {
   		Log.i("Helper", "stopRecordAudio");
   		mVoiceChatSDK.stopRecording();
   	}
   	
   	public static void setAudioPlayEnable() {
   		mVoiceChatSDK.setAudioPlayEnable();
   	}
   	
   	public static void setAudioPlayDisable() {
   		mVoiceChatSDK.setAudioPlayDisable();
   	}

   	/**
   	 * Unlike alertUpdate, this needs a Helper instance and takes the button labels and URL from
   	 * the caller. Confirm opens urlF and then ends the process; cancel ends it when exitF is true
   	 * and otherwise sends "cancel_update".
   	 */
   	public void showUpdateDialog(final String msgF, final String confirmStrF, final String cancelStrF, 
   		final String urlF, final boolean exitF) 
   	{
           mActivity.runOnUiThread(new Runnable() {
               public void run() {
                   AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
                   builder.setMessage(msgF);

                   builder.setPositiveButton(confirmStrF,
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                               	Intent intent = new Intent(); 
                               	intent.setAction(Intent.ACTION_VIEW); 
                                   intent.setData(Uri.parse(urlF)); 
                               	mActivity.startActivity(intent); 
                                   // The process ends right after the view request, whether or not
                                   // a viewer opened.
                                   System.exit(-1);
                               }
                           });
                   builder.setNegativeButton(cancelStrF,
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                            	   if(exitF)
                            	   {
                            		   System.exit(-1);
                            	   }
                            	   else
                            	   {
                                	   UnityPlayer.UnitySendMessage("Main", "Message", "cancel_update");
                            	   }
                               }
                           });
                   AlertDialog dialog = builder.create();
                   // Back-key and outside-touch dismissal are disabled, so one of the two buttons
                   // must be pressed.
                   dialog.setCancelable(false);
                   dialog.show();
               }
           });  
   	}
}
