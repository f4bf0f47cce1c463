package com.selnevik;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * The install id of the app: a random UUID kept in the app's files, the same on every start
 * until the app data is cleared.
 */
public class GetUUID {

	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	/**
	 * The install id, or null when it can be neither read nor written.
	 */
	public static synchronized String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					try {
						out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
						out.close();
					} catch (Exception e) {
						installation.delete();
						out.close();
						throw e;
					}
				}
				FileInputStream in = new FileInputStream(installation);
				byte[] bytes = new byte[(int) installation.length()];
				int n;
				try {
					n = in.read(bytes);
				} finally {
					in.close();
				}
				sID = new String(bytes, 0, Math.max(n, 0), "UTF-8");
			} catch (Exception e) {
				return null;
			}
		}
		return sID;
	}

	/**
	 * The Wi-Fi MAC address without colons, or "" when there is none.
	 */
	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			return mac == null ? "" : mac.replace(":", "");
		} catch (Exception e) {
			return "";
		}
	}
}
