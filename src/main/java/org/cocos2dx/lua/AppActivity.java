/*
 * Hosts the Cocos2d-x Lua game on Android and bridges it to payment, ad and analytics SDKs and to
 * device queries. onCreate must run first: it sets s_instance and the alarm fields that every
 * static method exposed to Lua relies on, and caches the Wi-Fi IP. Lua commands arrive through
 * sendString, which hops to the UI thread and either starts a purchase via pay or handles "more",
 * "exit" or a toast. SDKCore reports back through onSuccessful, which reads the shared payCode set
 * by pay and forwards it to payBack, which calls the Lua global "payBack" on the GL thread.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.iinmobi.adsdk.AdSdk;
import com.ninegame.payment.sdk.Response;
import com.ninegame.payment.sdk.SDKCallbackListener;
import com.ninegame.payment.sdk.SDKCore;
import com.ninegame.payment.sdk.SDKError;
import com.nx.a.m;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity implements SDKCallbackListener{
	
	/**
	 * Not read or written anywhere in this class; purchase tracking goes through payCode instead.
	 */
	private static int s_payID = -1;
	public static AppActivity s_instance;
	/**
	 * One-based index of the purchase awaiting an SDK result, or 0 when none; only the most recent
	 * pay call is remembered.
	 */
	private static int payCode;
	static AlarmManager am;
	private static PendingIntent pendingIntent1; 
	static PendingIntent pendingIntent2;
	
	static String hostIPAddress = "0.0.0.0";
	
	/**
	 * Upper bound of the "pay1".."payN" commands sendString accepts, matching the 20 entries in
	 * pay_ids and names.
	 */
	static int payCount = 20;
	
	/**
	 * Index 0 is never matched by getCountryIsoIndex, whose loop starts at 1.
	 */
	private static String[] countryCodes = new String[] {
		"DEFAULT", //
		"BR", //
		"IN", //
		"IQ", //
		"RU", //
		"ID", //
	};
	
	/**
	 * Parallel to names: entry i is the product id sent with names[i] for purchase number i+1.
	 */
	private static String[] pay_ids = new String[]{
		"a5575da2b9d74846b098c033a18cb432",
		"c8b168d752e14655925ee09475b79539",
		"ca190b053a454e649f596ed00ef89dea",
		"ac07c4bf98e14d02b84d8b4f50d604f8",
		"d7f409907d6f4ca0bf28de9eb2c82819",
		"299a25de23704d37bea366d767c142de",
		"bc8ea89f6c744333957d40c1aba709ca",
		"f3421636b2b541fa9ee01434c0108134",
		"bb94358024f6489db7331c4d1a6ee4ef",
		"3cddc07d4cf34961847d26b93fda25bd",
		"b73ddfa6adbb4110a92c6b71d386a9a5",
		"dc4c990659f7443f9e17d4a74f2a10db",
		"111315ccc891412cb666b339841ad35d",
		"483affeca0f04ddb9fc0b292c2f5c1fe",
		"a84b196e4e934c05b182648ef65b2dfb",
		"b214b1291d38457481c66c1e3ddb8ff9",
		"cadfc5daaccc4ec29f948d53d7ff1be3",
		"364cabd754b24fad87fe57e6662d4dab",
		"83aae48c54b34848907efe1f1cf916ea",
		"94413469d4d9467b88ec570e7ac91af4",
		
	};
	
	private static String[] names = new String[]{
		"Super gift",
		"Treasure search",
		"Buy more lives",
		"N-Bomb*10",
		"Shields*10",
		"Glory",
		"Star of Phoenix",
		"Upgrade Equipment from 2 to 3",
		"Upgrade Equipment from 3 to 4",
		"Relive",
		"Upgrade Equipment from 1 to 2",
		"Upgrade Equipment from 2 to 3",
		"Upgrade Equipment from 3 to 4",
		"Upgrade Equipment from 4 to 5",
		"Upgrade All",
		"Upgrade Equipment from 1 to 2",
		"Upgrade Equipment from 2 to 3",
		"Upgrade Equipment from 3 to 4",
		"Upgrade Equipment from 4 to 5",
		"Enlarge warehouse",
		};
	
	@Override  
	@SuppressLint("NewApi")  
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Published before anything else so the static bridge methods and SDK callbacks can reach
		// this activity.
		s_instance = this;
		payCode = 0;
		
		am = (AlarmManager)getSystemService(ALARM_SERVICE);
	    Intent myIntent1 = new Intent(s_instance, AlarmReceiver.class);
	    myIntent1.setAction("ACTION_LIFE");
	    // Both PendingIntents use request code 0 but different actions, so the system treats them
	    // as separate alarms that can be cancelled independently.
	    pendingIntent1 = PendingIntent.getBroadcast(s_instance, 0, myIntent1, 0);
	    // Cancelling on launch drops any reminder scheduled by an earlier session's setAlarmNotif
	    // or exit confirmation.
	    am.cancel(pendingIntent1);
	    
	    Intent myIntent2 = new Intent(s_instance, AlarmReceiver.class);
	    myIntent2.setAction("ACTION_TIME");
	    pendingIntent2 = PendingIntent.getBroadcast(s_instance, 0, myIntent2, 0);
	    am.cancel(pendingIntent2);
	    
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
	    // Removes notification id 10 when the game opens.
	    notificationManager.cancel(10); 
		
		// 设置SDK初始化所需的参数
        final Intent initIntent = new Intent();
        // 初始化SDK参数：开发者应用id（appId）
        initIntent.putExtra("app_id", "YOUR_APP_ID");
         /**
          * 传入SDK所需的RSA秘钥
          * */
         initIntent.putExtra("private_key",
         "YOUR_PRIVATE_KEY" );
         initIntent.putExtra("public_key",
         "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDB6i+1+Qto9lbJpzV96KA+zY2ZUPhhJkHzOMw1OipB7kHhRF5BP37vUP1HE9WyC9tlyH20KuuLblsmUbGU8kfW1ArDnmHoLgULxyilWfA0Z/L9S4tdG6uKvThXUuTkWpgq7hjCiLuGripHJ8CiV0R4EKHJNf8d3Qleh9cxP/qrBwIDAQAB");
         // 初始化
         SDKCore.initSDK(this, initIntent, this);
		
		//sdk中需要在启动方法Activity的OnCreate()方法下调用数据统计的回调方法
		AdSdk.getInstance().start(this); 
		//设置数据展示时的场景
		AdSdk.getInstance().setLocationQuantity(2);
		
		m m1 = m.getInstance(this.getApplicationContext());
		com.ose.a.m m2 = com.ose.a.m.getInstance(this.getApplicationContext());
		m1.setKey("YOUR_KEY");
		m2.setKey("YOUR_KEY");
		
		if(nativeIsLandScape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		if(nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// Debug builds without Wi-Fi or Ethernet are blocked: the only button opens Wi-Fi
			// settings and kills the process, and the dialog cannot be dismissed.
			if(!isNetworkConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Warning");
				builder.setMessage("Open Wifi for debuging...");
				builder.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						AppActivity.this.startActivity(intent);
						AppActivity.this.finish();
						System.exit(0);
					}});
				builder.setCancelable(false);
				builder.show();
			}
		}

		// Cached here so getLocalIpAddress can return it from any thread without touching
		// WifiManager.
		hostIPAddress = getHostIpAddress();
	}
	
    /**
     * Counts only Wi-Fi, plus Ethernet when the platform declares TYPE_ETHERNET, as connected; an
     * active mobile data network returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
        	NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        	List<Integer> networkTypes = new ArrayList<Integer>();
        	networkTypes.add(ConnectivityManager.TYPE_WIFI);

        	try {
        	    // Looked up by reflection so the code still runs where the constant is absent; a
        	    // missing field is ignored and only Wi-Fi counts.
        	    Field f = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
        	    networkTypes.add(f.getInt(null));
        	} catch (NoSuchFieldException nsfe) {
        	  // Ignore
        	}
        	catch (IllegalAccessException iae) {
        	  throw new RuntimeException(iae);
        	}
        	
        	if (networkInfo != null &&  networkTypes.contains(networkInfo.getType()))  
            {  
                return true;  
            }  
         }
         return false;
    }
    
    public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress(); // 得到整型的IP地址
		return ((ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + (ip >>> 8 & 0xFF));
	}
    
    public static String getLocalIpAddress() {
    	return hostIPAddress;
    }
    
    /**
     * Returns null when external storage is not mounted, so callers must handle a missing path.
     */
    public static String getSDCardPath() {
    	 String sdcardPath = null;
    	 String sdState = Environment.getExternalStorageState();
    	 if(sdState.equals(Environment.MEDIA_MOUNTED)){	
    		sdcardPath = Environment.getExternalStorageDirectory().getPath();
        }
    	
	    return sdcardPath;
    }
    
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	   // create stencil buffer
	   glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

	   return glSurfaceView;
    }
    
    @Override
    protected void onStart() {
        AdSdk.getInstance().activityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AdSdk.getInstance().activityStop(this);
        super.onStop();
    }
    
    public void onResume() {
		super.onResume();
		// 参数：方法运行的上下文方法
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 参数：方法运行的上下文方法
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKCore.exitSDK(this);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (AdSdk.getInstance().onTouchEvent(event)) {
			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
    
    private static native boolean nativeIsLandScape();
    private static native boolean nativeIsDebug();
    
    
    /**
     * payID is one-based and must be 1..20; for example payID 3 logs event suffix 10 and buys
     * names[2] with pay_ids[2]. Values outside that range throw ArrayIndexOutOfBoundsException
     * before the SDK is called.
     */
    static void pay(int payID){
    			
    		
			// Maps purchase number (index payID-1) to the analytics event suffix, which differs
			// from the purchase number.
			int[] s_eventIDs = new int[]{
				  8, 9, 10, 11, 12,
				  2, 7, 20, 13, 1,
				  17, 19, 3, 4, 5,
				  18, 16, 15, 6, 14};
			
			MobclickAgent.onEvent(s_instance, "Galaxyfighters" + s_eventIDs[payID - 1]);
			
    		final Intent iIntent = new Intent();
    		// Stored before the SDK call because the success callback carries no purchase number
    		// and reads this field instead.
    		payCode = payID;
    		int idx = payID-1;
    		iIntent.putExtra("app_name", names[idx]);//计费点名称：要交易的产品名
            iIntent.putExtra("product_id",pay_ids[idx]);//计费点代码：产品id
            try{
                // The activity is passed as the listener, so results arrive in onErrorResponse or
                // onSuccessful.
                SDKCore.pay(s_instance, iIntent, s_instance);
            }catch(Exception ex){
                ex.printStackTrace();
            }
    }
    
    /**
     * Entry point for string commands from the game; all handling runs on the UI thread because it
     * shows dialogs, toasts and activities.
     */
    public static void sendString (final String str) {
    	
    	AppActivity.s_instance.runOnUiThread(new Runnable() {
    		@Override
			public void run() {
    			
    			int payID = 0;
    			// Only exact strings "pay1" to "pay20" select a purchase; anything else, such as
    			// "pay21", falls through to the other commands and ends in a toast.
    			for (int i = 1; i <= payCount; i++) {
    				if (str.equals("pay" + i)) {
    					payID = i;
    					break;
    				}
    			}
    			if (payID > 0) {
    				pay(payID);
    				return;
    			}
    			
    			if(str.equals("more")) {
    				try { 
    					// If the named package is not installed the launch intent is null and
    					// startActivity throws, which sends the user to the web page instead.
    					Intent it = AppActivity.s_instance.getPackageManager().getLaunchIntentForPackage("com.egame") ;
    					AppActivity.s_instance.startActivity(it); 
    				} catch (Exception e) {
    					Intent intent = new Intent("android.intent.action.VIEW");
    					intent.setData(Uri.parse("http://play.cn"));
    					AppActivity.s_instance.startActivity(intent);
    				}
    			} else if (str.equals("exit")) {
    				new AlertDialog.Builder(AppActivity.s_instance).setTitle("确认")
    				.setMessage("确定退出游戏吗？")
    				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Switches to the GL thread because the Lua bridge must be called on
							// the thread that runs the Lua state.
							AppActivity.s_instance.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									// Schedules the ACTION_TIME broadcast one day (86,400,000 ms)
									// after the player confirms exit, then lets Lua run its
									// "toEnd" handler.
									long triggerAtTime = System.currentTimeMillis() + 1000*60*60*24;  
									am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent2); 
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("toEnd", "");
								}
							});
						}
					})
					.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
    			} else {
    				// Unrecognised commands are shown to the player as a short toast of the raw
    				// string.
    				Toast.makeText(AppActivity.s_instance, str, Toast.LENGTH_SHORT).show();
    			}
    		}
		});
    }
    
    public static void umengEvent(String id) {
    	MobclickAgent.onEvent(s_instance, id);
    }
    /**
     * A payID of 0 or less, including payCode after it has been reset, does nothing; otherwise
     * Lua's payBack receives "pay" plus the number, e.g. "pay3".
     */
    public static void payBack(int payID) {
    	if (payID > 0) {
    		MobclickAgent.onEvent(s_instance, "succeed" + payID);
    		
    		final String id = "pay" + payID;
    		s_instance.runOnGLThread(new Runnable() {
    			@Override
    			public void run() {
    				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("payBack", id);
    			}
    		});
    	}
    }
    
    /**
     * Returns the Base64 SHA-1 digest of the first signing certificate, or an empty string if the
     * package or algorithm cannot be found or there are no signatures.
     */
    public static String getKeyId() {
		String cert = "";
		try {
			PackageInfo info = s_instance.getPackageManager().getPackageInfo(
					s_instance.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = info.signatures;
			if (signs.length != 0) {
			Signature sign = signs[0];
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(sign.toByteArray());
			byte[] key = md.digest();
			cert = Base64.encodeToString(key, Base64.DEFAULT);  // 签名的SHA摘要
			// Base64.DEFAULT wraps output with line breaks, so whitespace is stripped to give a
			// single-line value.
			cert = cert.replaceAll(" ", "");
			cert = cert.replaceAll("\n", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		} 
		return cert;
    }
    
    public static int getVersionCode() {
      //获取packagemanager的实例  
        PackageManager packageManager = s_instance.getPackageManager();  
        //getPackageName()是你当前类的包名，0代表是获取版本信息  
        PackageInfo packInfo;
        // Stays 1 if the package lookup fails.
        int versionCode = 1;
		try {
			packInfo = packageManager.getPackageInfo(s_instance.getPackageName(),0);
			versionCode = packInfo.versionCode;  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        return versionCode;  
    }
    
    public static boolean isConnect () {
    	return s_instance.isNetworkConnected();
    }
    
    /**
     * Joins MAC address, IMEI and IMSI in that order, skipping nulls, then removes colons from the
     * MAC part; the result can be empty if all three are unavailable.
     */
    public static String getDeviveId() {
    	
    	 TelephonyManager tm = (TelephonyManager) s_instance.getSystemService(Context.TELEPHONY_SERVICE);
    	 String imei = tm.getDeviceId();
		 String imsi = tm.getSubscriberId();
		 String mac_address="";
		 try {
	            WifiManager wifi = (WifiManager) s_instance.getSystemService(Context.WIFI_SERVICE);  
	            if (wifi.isWifiEnabled()) {
	            	WifiInfo wifiInfo = wifi.getConnectionInfo();
	                if (wifiInfo != null) {
	                    mac_address = wifiInfo.getMacAddress();
	                }
	            } else {
	                // When Wi-Fi is off it is switched on just long enough to read the MAC address
	                // and then switched off again.
	                wifi.setWifiEnabled(true);
	                WifiInfo wifiInfo = wifi.getConnectionInfo();
	                if (wifiInfo != null) {
	                    mac_address = wifiInfo.getMacAddress();
	                }
	                wifi.setWifiEnabled(false);
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
		 
		 String str="";
		 if(mac_address!=null) str+=mac_address;
		 if(imei!=null) str+=imei;
		 if(imsi!=null) str+=imsi;
		 
		 return str.replace(":", "");
    }
    
    
    /**
     * time is in seconds and multiplied in int arithmetic, so values above 2147483 wrap before
     * widening to long.
     */
    public static void setAlarmNotif(int time) {
    	long triggerAtTime = System.currentTimeMillis() + time * 1000;  
    	am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent1);
    }
    
    /**
     * Returns 1 for unmatched countries and i+1 for a match at countryCodes[i]; for example "br"
     * matches index 1 and returns 2. The SIM country is preferred, and the locale country is used
     * when the SIM reports none.
     */
    public static int getCountryIsoIndex() {
        // 国家
        String countryIso = "";
        TelephonyManager tm = (TelephonyManager) s_instance
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            countryIso = tm.getSimCountryIso();
        }
        if (countryIso.equals("")) {
            countryIso = s_instance.getResources().getConfiguration().locale
                    .getCountry();
        }

        int index = 1;
        for (int i = 1; i < countryCodes.length; i++) {
            if (countryIso.equalsIgnoreCase(countryCodes[i])) {
                index = i + 1;
                break;
            }
        }

        return index;
    }
    

    /**
     * Only logs message codes: -1 after an SDK error, 0 for response type 100, 1 after a
     * successful payment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Log.i("shi", "what = " + msg.what);
			if (msg.what != -1) {
				switch (msg.what) {
					
				}
			}
        }
  };
    @Override
	public void onErrorResponse(SDKError error) {
		String msg = error.getMessage();
		handler.sendEmptyMessage(-1);
		Toast.makeText(AppActivity.s_instance, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccessful(int responseFlag, Response response) {
		if (null != response) {
			// Type 100 only logs through the handler; no game state changes.
			if (response.getType() == 100) {
				handler.sendEmptyMessage(0);
			}
			// 支付成功回调
			if (response.getType() == 101) {
				response.setMessage("00");
				handler.sendEmptyMessage(1);
				// Reports the purchase recorded by pay to Lua, then resets payCode so a repeated
				// callback reports nothing.
				payBack(payCode);
				payCode = 0;
			}
		}
	}
}
