/*
 * Static helpers that ask Android about the running app and device. They cover this app's version
 * code and name, the display size, SIM state with a toast for problem states, airplane mode, the
 * active network, and whether this app holds the camera, contacts and audio-recording permissions.
 * Every method takes a Context, and the class keeps no state.
 */
package com.velvato.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public final class SysUtils {
	
	public static int getAppVersionCode(Context context) {
		// Stays -1 when the package lookup throws.
		int ver = -1;
		try {
			String pkgName = context.getPackageName(); 
			PackageInfo pkgInfo = context
					.getPackageManager().getPackageInfo(pkgName, 0x00004000);
			ver = pkgInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	public static String getAppVersionName(Context context) {
		// Stays empty when the package lookup throws.
		String verName = "";
		try {
			String pkgName = context.getPackageName(); 
			PackageInfo pkgInfo = context
					.getPackageManager().getPackageInfo(pkgName, 0x00004000);
			verName = pkgInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}
	
	public static Rect getWindowRect(Context context){
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Rect outerRect = new Rect();
		
		// getRectSize fills the rect with the display size in pixels, with left and top at 0.
		winMgr.getDefaultDisplay().getRectSize(outerRect);
		
		return outerRect;
	}
	
    /** 获取sim卡信息
     * @param context
     * @return judge:if judge is true,you have sim
     *                otherwise,you can get nothing.
     * */
    public static boolean getSIMStateCheck(Context context) {
        // Starts true, so SIM_STATE_READY and any state not listed below count as usable. Each
        // listed state shows its own toast and yields false.
        boolean judge = true;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                judge = false;
                ToastUtils.makeText(context, "未知SIM卡！");
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                judge = false;
                ToastUtils.makeText(context, "请插入SIM卡！");
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                judge = false;
                ToastUtils.makeText(context, "SIM卡需要PIN码解锁!");
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                judge = false;
                ToastUtils.makeText(context, "SIM卡需要PUK码解锁!");
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                judge = false;
                ToastUtils.makeText(context, "SIM卡已锁定！");
                break;
        }
        return judge;
    }
    
    @SuppressLint("InlinedApi")
	public static boolean isAirplaneMode(Context context) {
		// The default 0 makes a missing setting read as airplane mode off, and only the value 1
		// counts as on.
		int isAirplaneMode = Settings.System.getInt(context
                .getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        return (isAirplaneMode == 1);
    }

    /**
     * 得到网络是否链接 
     * @param context 
     * @return true 连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context is treated as having no connection.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which is reported as
        // not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            // This reports whether the network is available, not whether it has finished
            // connecting.
            return ni.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * 判断相机权限
     * @param context
     */
    public static boolean hasCameraAuth(Context context) {
        // checkPermission with this process's pid and uid checks this app itself, not an IPC
        // caller.
        return context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断读取联系人权限
     * @param context
     */
    public static boolean hasReadContactsAuth(Context context) {
        // Uses the same check as for the camera: this app's own pid and uid against READ_CONTACTS.
        return context.checkPermission(Manifest.permission.READ_CONTACTS, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断录音权限
     * @param context
     */
    public static boolean hasRecordAudioAuth(Context context) {
        // Uses the same check for RECORD_AUDIO.
        return context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
