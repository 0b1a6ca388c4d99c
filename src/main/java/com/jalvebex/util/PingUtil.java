/*
 * Runs the system ping command for one echo and reports its exit code or output. It also turns the
 * Wi-Fi IP integer into an address.
 */
package com.jalvebex.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class PingUtil {

	/**
	 * Set by pingOutput on a non-zero exit and never cleared on success.
	 */
	public static String lastError;

	public static int ping(String url) throws IOException, InterruptedException {
		Runtime r = Runtime.getRuntime();
		// Blocks the caller until the process exits, then returns its exit code.
		Process p = r.exec("ping -c 1 " + url);
		p.waitFor();

		return p.exitValue();
	}

	public static String pingOutput(String url) throws IOException, InterruptedException {
		StringBuffer echo = new StringBuffer();
		Runtime r = Runtime.getRuntime();
		Process p = r.exec("ping -c 1 " + url);
		p.waitFor();
		int exitValue = p.exitValue();
		// The output is read only after the process has ended.
		if (exitValue == 0){
			InputStreamReader reader = new InputStreamReader(p.getInputStream());
			BufferedReader buffer = new BufferedReader(reader);
			while(true) {
				String line = buffer.readLine();
				if (line == null) break;
				echo.append(line + "\n");
			}
			return echo.toString();
		} else if(exitValue == 1) {
			lastError = "failed, exit = 1";
			return null;
		}
			
		else {
			// Any exit code other than 0 or 1 is reported with this text.
			lastError = "error, exit = 2";
			return null;
		}
	}
	
	public static String getWifiAddress(Context context) {
		try {
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return intToInetAddress(wifiInfo.getIpAddress()).getHostAddress(); 			
		} catch (Exception e) {
			return "";
		}

	}

	public static InetAddress intToInetAddress(int hostAddress) {
		int ip = hostAddress;

		// The lowest byte comes first, so 0x0101A8C0 gives 192.168.1.1.
		byte[] ipByteArray = new byte[] { 
				(byte) (ip & 0xff),
				(byte) (ip >> 8 & 0xff),
				(byte) (ip >> 16 & 0xff),
				(byte) (ip >> 24 & 0xff) 
		};

		try {
			return InetAddress.getByAddress(ipByteArray);
		} catch (Exception e) {
			// A null here makes getWifiAddress throw inside its try block, so it returns "".
			return null;
		} 
	}
	

}
