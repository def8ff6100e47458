/*
 * Builds Wi-Fi configurations for WPA/WPA2 pre-shared-key networks or open networks, registers
 * them with WifiManager and enables them by the returned ID, which is stored in the given
 * NetworkDetails. findWifiConnections turns the latest scan results into NetworkDetails entries.
 * It fills each entry through getWifiSecurities, isOpenNetwork, setSignalStrength and
 * isCurrentlyConnected. Connection checks consult ConnectivityManager's active network first and
 * WifiInfo second. The remaining methods switch the Wi-Fi radio and report the outcome through log
 * lines and Toasts, and the static methods reach the shared instance through getInstance to quote
 * names.
 */
package com.synenix.wifindwallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.synenix.wifindwallpaper.model.NetworkDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiConnectionUtils {

	/**
	 * Created on the first getInstance call; the static isCurrentlyConnected also goes through it
	 * to reach formatAuthenticateString.
	 */
	private static WifiConnectionUtils instance = null;
	private String TAG = WifiConnectionUtils.class.getSimpleName();
	// STATIC (SINGLETON) DATA
	// Application instance (Singleton)
	public static synchronized WifiConnectionUtils getInstance() {	        
		if (null == instance) {
			instance = new WifiConnectionUtils();
	     }	    	 
		 return instance;
	 }


    /**
     * API TO ON SEUCRED NETWORK
     */
	public Boolean enableSeucredNetwork(NetworkDetails network, WifiManager wifiManager){

		// The SSID and the key are both quoted, so a name Home and a key abc12345 become "Home"
		// and "abc12345" in the configuration.
		String networkName = formatAuthenticateString(network.getNetworkName());
		String password = formatAuthenticateString(network.getConnPassword());
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = networkName;
		wc.preSharedKey  = password;
		wc.status = WifiConfiguration.Status.ENABLED;
		// Allowing both TKIP and CCMP ciphers and both the WPA and RSN protocols lets this profile
		// match either WPA or WPA2 access points.
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		// addNetwork returns -1 on failure; that -1 is still stored in the NetworkDetails and
		// passed to enableNetwork.
		int netId = wifiManager.addNetwork(wc);
		return doWifiNetworkEnable( network,netId,wifiManager);
	}

    /**
     * API TO ON OPEN NETWORK
     */
	public Boolean enableOpenNetwork(NetworkDetails network,WifiManager wifiManager){
		WifiConfiguration conf = new WifiConfiguration();      
		conf.SSID = formatAuthenticateString(network.getNetworkName());
		conf.status = WifiConfiguration.Status.ENABLED; 
		// KeyMgmt.NONE with no key makes this an unsecured profile; the SSID is quoted the same
		// way as for secured networks.
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);        
		conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);  
		int netId = wifiManager.addNetwork(conf);
		return doWifiNetworkEnable( network,netId,wifiManager);

	}

    /**
     * API TO ON WIFI NETWORK BY NETWORK ID
     */
	public Boolean doWifiNetworkEnable(NetworkDetails network,int netId,WifiManager wifiManager){

		// The ID is recorded before enabling, so it is kept even when enableNetwork returns false.
		network.setNetworkID(netId);		
		// true asks the system to disable the other configured networks so that this one is tried.
		return wifiManager.enableNetwork(netId, true);
	}

    /**
     * API TO DISABLE AND REMOVE THE CURRENTLY CONNECTED NETWORK
     */
	public Boolean disableNetwork(Context _context,WifiManager wifiManager){
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		Boolean isDisabled = Boolean.FALSE;

		// Nothing is changed unless some active network is connected; otherwise the result stays
		// FALSE.
		if(networkInfo !=null && networkInfo.isConnected()){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo !=null){
				// The result reflects only disableNetwork; removeNetwork then deletes the saved
				// profile and its outcome is only logged, so the network has to be added again
				// before it can be re-enabled.
				isDisabled = wifiManager.disableNetwork(wifiInfo.getNetworkId());
				Log.i(TAG, "REMOVED NETWORK ID::::"+wifiManager.removeNetwork(wifiInfo.getNetworkId()));

			}
		}	
		return isDisabled ;
	}

    /**
     * API TO FORMAT AUTHENTICATION STRING
     */
	public String formatAuthenticateString(String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("\"").append(text).append("\"");

		return sb.toString();
	}

	/**
	 *	API TO GET WIFI SECURITY
	 */
	public String getWifiSecurities(ScanResult scanResult){

		String[] securityType = new String[]{"WPA","WEP","WPA2"};
		String appendSecurity ="";
		String capability = scanResult.capabilities;
		// Types are checked in the order WPA2, WEP, WPA. A found type is taken out of the string,
		// so the "WPA" inside "WPA2" is not counted again: [WPA2-PSK-CCMP] gives "WPA2 PSK".
		for(int i = securityType.length - 1; i >= 0; i--) {
			if (capability.contains(securityType[i])) {
				capability = capability.replace(securityType[i], "");
				if("WPA2".equals(securityType[i])){
					appendSecurity = appendSecurity+securityType[i]+" PSK"+"-";
				}else{
					appendSecurity = appendSecurity+securityType[i]+"-";
				}
			}				
		}

		// Strips the trailing dash left by the loop; for example, [WPA-PSK-TKIP][WPA2-PSK-CCMP]
		// builds WPA2 PSK-WPA- and ends as WPA2 PSK-WPA. A capabilities string with none of the
		// three types gives Open.
		if(appendSecurity.length() > 0){
			appendSecurity = appendSecurity.substring(0, appendSecurity.length() - 1 );
		}else{
			appendSecurity = "Open";
		}

		return appendSecurity;
	}

	/**
	 * API TO CHECK NETWOEK CONNECTION IS ALAREADY CONNECTED
	 */
	public static boolean isCurrentlyConnected(String networkName,Context _context,WifiManager wifiManager){
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected active network is required before WifiInfo is read; with none, false is
		// returned whatever the name.
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		if(networkInfo !=null && networkInfo.isConnected()){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Exact, case-sensitive match against WifiInfo.getSSID, which gives the name in double
			// quotes since Android 4.2.
			if(wifiInfo !=null && (networkName.equals(wifiInfo.getSSID())
					|| getInstance().formatAuthenticateString(networkName).equals(wifiInfo.getSSID()))){
				return true;
			}
		}	
		return false ;
	}

	/**
	 *	API TO FIND WIFI CONNECTIONS BY Scan
	 */
	public List<NetworkDetails> findWifiConnections(List<ScanResult> _wifiList,WifiManager _mainWifi,Context _context){
		List<NetworkDetails> scanResult = null;	

		boolean isConnected=false;
		List<ScanResult> scanResults = _mainWifi.getScanResults();
		// A null scan list leads to the empty list below; an empty one gives an empty ArrayList.
		if(scanResults !=null){
			scanResult = new ArrayList<NetworkDetails>();

			// One entry is made per scan result, so an SSID seen from several access points
			// appears several times. Each entry repeats the connectivity query in
			// isCurrentlyConnected and may raise a Toast in isOpenNetwork.
			for (ScanResult sr : scanResults) {

				NetworkDetails conn = new NetworkDetails();
				conn.setNetworkName(sr.SSID);	
				setSignalStrength(conn,sr.level);
				conn.setSecurity(getWifiSecurities(sr));	
				conn.setIsOpenNetwork(isOpenNetwork(_context,sr));
				conn.setNetworkType("Wifi");

				isConnected = isCurrentlyConnected(conn.getNetworkName(),_context,_mainWifi);
				if(isConnected){
					conn.setIsConnected(Boolean.TRUE);
				}else{
					conn.setIsConnected(Boolean.FALSE);
				}

				scanResult.add(conn);
			}

		}

		if(scanResult == null){
			// Collections.emptyList is immutable, so in this case callers cannot add to the
			// returned list.
			scanResult  = Collections.emptyList();
		}

		return scanResult;
	}

	/**
	 * API TO GET CURRENT CONNECTED NETWORK
	 */
	public static String getCurrentlyConnected(Context _context,WifiManager wifiManager){
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		if(networkInfo !=null && networkInfo.isConnected()){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo !=null){
				// The SSID is returned as WifiInfo gives it, which may include quotes; "" means
				// there was no connected active network or no WifiInfo.
				return wifiInfo.getSSID();
			}
		}	
		return "" ;
	}
	/**
	 * API TO CHECK NETWORK CONNECTION IS OPEN NETWORK
	 */
	public boolean isOpenNetwork(Context _context, ScanResult scanResult){

		String[] securityType = new String[]{"WEP","WPA","WPA2"};

		String capability = scanResult.capabilities;
		// Checks WPA2, WPA and WEP in that order, and any one of them marks the network as
		// secured.
		for(int i = securityType.length - 1; i >= 0; i--) {
			if (capability.contains(securityType[i])) {

				return Boolean.FALSE;

			}
		}
		// Reached only for unsecured networks; the Toast appears only when the capabilities also
		// name OPEN, while TRUE is returned either way, for example for [ESS].
		if(scanResult.capabilities.contains("OPEN")){
			Toast.makeText(_context, scanResult.SSID+" Open Network ", Toast.LENGTH_LONG).show();
		}
		return Boolean.TRUE;
	}

	/**
	 * API TO SET SIGNAL STRENGTH
	 */
	public void setSignalStrength(NetworkDetails conn,int signalLevel){
		// Levels are in dBm: -60 is Excellent, -61 and -80 are Good, and -81 is Poor.
		if(signalLevel >= -60 ) {
			conn.setSignalStrength("Excellent");

		}else if(signalLevel < -60  && signalLevel >= -80){
			conn.setSignalStrength("Good");

		}else {
			conn.setSignalStrength("Poor");
		}	
	}

	/**
	 * API TO ENABLE CONNNECTION
	 */
	public void doWifiConnectionEnable(Context _context,WifiManager _mainWifi){

		// Does nothing when Wi-Fi is already on; the second check runs right after the request and
		// only logs.
		if (!_mainWifi.isWifiEnabled()) {		   
			Log.i(TAG, ":: Toggle Wifi Disabled going to Enable ::");
			_mainWifi.setWifiEnabled(Boolean.TRUE);		

			if (!_mainWifi.isWifiEnabled()) {
				Log.i(TAG, ":: Problen while Toggle Enabled WIFI connection :: ");
			}
		}
	}

	/**
	 * API TO DISABLE CONNNECTION
	 */
	public void doWifiConnectionDisable(Context _context,WifiManager _mainWifi){

		// Mirrors doWifiConnectionEnable: it acts only when Wi-Fi is on, and an enabled state seen
		// right after the request is only logged.
		if (_mainWifi.isWifiEnabled()) {

			Log.i(TAG, ":: Toggle Wifi Enabled going to Disable ::");
			_mainWifi.setWifiEnabled(Boolean.FALSE);		

			if (_mainWifi.isWifiEnabled()) {
				Log.i(TAG, ":: Problen while Toggle Enabled WIFI connection :: ");
			}
		}
	}


	/**
	 * Wraps the primitive result in a Boolean.
	 */
	public static Boolean isWifiEnabled(WifiManager mWifiManager){
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * API TO CHECK IS SELECTED WIFI CONNECTED
	 */
	public void isSelectedWifiConnected(Context _context,String networkName){

		// An empty name, as getCurrentlyConnected gives with no connection, is reported as not
		// connected.
		if(!"".equals(networkName)){
			// The outcome depends on the name alone, because no system state is queried here.
			Log.i(TAG, "Selected Connection Enabled :"+Boolean.TRUE);
			Toast.makeText(_context, networkName+" connected", Toast.LENGTH_LONG).show();				

		}else{
			Log.i(TAG, "Selected Connection Enabled :"+Boolean.FALSE);
			Toast.makeText(_context, networkName+" not able to connect", Toast.LENGTH_LONG).show();	
		}

	}
}
