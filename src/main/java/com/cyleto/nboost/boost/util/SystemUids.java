package com.cyleto.nboost.boost.util;

public class SystemUids {
	static public int wifiUid = 0;
	static public int nfcUid = 0;
	static public int bluetoothUid = 0;
	static public int mediaUid = 0;
	static public int drmUid = 0;
	static public int vpnUid = 0;
	
	static {
		Class processClass = ReflectionHelper.loadClass("android.os.Process");
		wifiUid = ReflectionHelper.readIntField(processClass, "WIFI_UID");
		nfcUid = ReflectionHelper.readIntField(processClass, "NFC_UID");
		bluetoothUid = ReflectionHelper.readIntField(processClass, "BLUETOOTH_UID");
		mediaUid = ReflectionHelper.readIntField(processClass, "MEDIA_UID");
		drmUid = ReflectionHelper.readIntField(processClass, "DRM_UID");
		vpnUid = ReflectionHelper.readIntField(processClass, "VPN_UID");
	}
}
