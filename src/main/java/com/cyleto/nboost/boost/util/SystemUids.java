/*
 * Loads several uid constants from android.os.Process by reflection once, when the class is
 * loaded, into public static fields.
 */
package com.cyleto.nboost.boost.util;

public class SystemUids {
	static public int wifiUid = 0;
	static public int nfcUid = 0;
	static public int bluetoothUid = 0;
	static public int mediaUid = 0;
	static public int drmUid = 0;
	static public int vpnUid = 0;
	
	static {
		// If the class or a field cannot be read, readIntField catches the failure, and that uid
		// is set to 0.
		Class processClass = ReflectionUtil.loadClass("android.os.Process");
		wifiUid = ReflectionUtil.readIntField(processClass, "WIFI_UID");
		nfcUid = ReflectionUtil.readIntField(processClass, "NFC_UID");
		bluetoothUid = ReflectionUtil.readIntField(processClass, "BLUETOOTH_UID");
		mediaUid = ReflectionUtil.readIntField(processClass, "MEDIA_UID");
		drmUid = ReflectionUtil.readIntField(processClass, "DRM_UID");
		vpnUid = ReflectionUtil.readIntField(processClass, "VPN_UID");
	}
}
