package com.synenix.wifindwallpaper.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import com.synenix.wifindwallpaper.Bubble;
import com.synenix.wifindwallpaper.activity.NetworkAuthenticateDialog;
import com.synenix.wifindwallpaper.activity.TetherDialog;
import com.synenix.wifindwallpaper.component.Speed;
import com.synenix.wifindwallpaper.utils.BluetoothConnectionUtils;
import com.synenix.wifindwallpaper.utils.TetheringUtils;
import com.synenix.wifindwallpaper.utils.WifiConnectionUtils;

/**
 * This is the Base class for Clowns
 * 
 */
public class ClownBubble {

	private Bitmap bitmap;
	private int x;
	private int y;
	private boolean touched;
	private Speed speed;
	
	private String NETWORK_DETAIL="networkDetail";
	private String CURRENT_CONN="current_conn";
	
	/**
	 * connection details related to this bubble
	 */
	private NetworkDetails conn;
	
	private Paint paint;
	
	public ClownBubble() {
		super();
	}

	/**
	 * No bitmap is set here. setBitmap must be called before draw or handleActionDown, since both
	 * read its size.
	 */
	public ClownBubble(Bubble bubble, int x, int y,NetworkDetails conn) {
		this.x = x;
		this.y = y;
		speed = new Speed();
		this.conn = conn;
		paint = new Paint();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	public Speed getSpeed() {
		return speed;
	}

	public void setSpeed(Speed speed) {
		this.speed = speed;
	}
	
	public NetworkDetails getConn() {
		return conn;
	}

	public void setConn(NetworkDetails conn) {
		this.conn = conn;
	}

	/**
	 * This is the method that will draw the clowns in the screen.
	 * 
	 * @param canvas -- canvas where all clown will be drawn.
	 */
	public void draw(Canvas canvas) {
		Paint paint = setTextAttributes();
		// The bitmap is centred on (x, y).
		canvas.drawBitmap(bitmap, x - (bitmap.getWidth() / 2),
				y - (bitmap.getHeight() / 2), null);
		// Tether and Bluetooth bubbles get no label. Other bubbles show their name 32 px above the
		// centre, horizontally centred by the paint's alignment.
		if(!("Tether".equals(conn.getNetworkName()) || "Bluetooth".equals(conn.getNetworkName())))
			canvas.drawText(conn.getNetworkName(), x, y-32, paint);
	}

	public void update() {
		// Each call moves the bubble by velocity times direction on each axis.
		x += (speed.getXv() * speed.getxDirection());
		y += (speed.getYv() * speed.getyDirection());
	}
	
	/**
	 * This will handle the action that need to be performed when user touches the clown.
	 * 
	 * @param eventX -- X coordinate of the touch pointer.
	 * @param eventY -- Y coordinate of the touch pointer.
	 * @param context
	 * @param cb
	 * @param wifiManager
	 */
	public void handleActionDown(int eventX, int eventY, Context context, ClownBubble cb, WifiManager wifiManager) {
		// The hit test uses the bitmap's box around the centre, with edges included. For example,
		// a 64 px wide bitmap at x=100 accepts eventX from 68 to 132.
		if (eventX >= (x - bitmap.getWidth() / 2)
				&& (eventX <= (x + bitmap.getWidth() / 2))) {
			if (eventY >= (y - bitmap.getHeight() / 2)
					&& (eventY <= (y + bitmap.getHeight() / 2))) {
				setTouched(true);
				// The action uses cb's connection, not this bubble's own conn.
				NetworkDetails network = cb.getConn();
				// networkType must be non-null here. An already connected Wifi bubble gets no
				// action. Bluetooth and Tether bubbles are recognised by name.
				if(!network.isConnected() && network.getNetworkType().equals("Wifi")){
					//For Wifi Clown Bubbles
					//Push the authentication Dialog
					pushWifiAuthenticateDialog(context,network,wifiManager);
				}
				else if("Bluetooth".equals(network.getNetworkName())){
					//For Bluetooth Clown bubble
					//eventhough if BT is connected do a turn off, turn off service has been done
					if(!network.getIsConnEnabled()){
						// The enabled flag is flipped only if the Bluetooth call reports success.
						doBTService(Boolean.TRUE,cb);
					}else{
						doBTService(Boolean.FALSE,cb);
					}
				}
				else if("Tether".equals(network.getNetworkName())){
					//For Tether Clown bubble
					TetheringUtils.networkDetails = network;
					// networkDetails is stored statically first, so the tether code and
					// doTetherOff can update this bubble's flag later.
					if(!network.getIsConnEnabled()){
						pushTetherDialog(context);
					}else{
						doTetherOff(context,network,wifiManager);
					}
				}
			} else {
				setTouched(false);
			}
		} else {
			setTouched(false);
		}
		// The touch-in-progress flag is cleared on both hit and miss.
		Bubble._mIsTouchedInProgress = Boolean.FALSE;
	}

	/**
	 * This method will set all the properties for the paint
	 * @return paint
	 */
	private Paint setTextAttributes() {
		paint.setColor(Color.WHITE);
		paint.setTextSize(15);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		return paint;
	}
	
	/**
	 * This method will push the authentication to enable the user to enter password
	 * for the wifi network
	 * 
	 * @param context
	 * @param network
	 * @param WifiManager.
	 */
	private void pushWifiAuthenticateDialog(Context context, NetworkDetails network,WifiManager wifiManager) {
	
		// If no bubble matches, null is sent as the current connection.
		NetworkDetails current_conn = null;
		// Find the bubble of the network the device is connected to right now
		for(ClownBubble cb :Bubble._mClownBubbleList) {
			// If several bubbles match, the last one in the list wins.
			if(WifiConnectionUtils.isCurrentlyConnected(cb.getConn().getNetworkName(),context,wifiManager)) {
				current_conn = cb.getConn();
			}
		}
		
		Intent newIntent = new Intent(context, NetworkAuthenticateDialog.class);
		// A new task flag is required because the context passed in may not be an activity.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		//Set the bundle values
		Bundle extras = new Bundle();
		// The key strings must match the ones NetworkAuthenticateDialog reads.
		extras.putSerializable(NETWORK_DETAIL,network);
		extras.putSerializable(CURRENT_CONN,current_conn);
		newIntent.putExtras(extras);
		
		context.startActivity(newIntent);
	}
	
	/**
	 * This method will be used to open a BT pair window on-click event
	 * 
	 * @param context
	 * @param network
	 */
	private void pushBtConnection(Context context,NetworkDetails network){
		if(BluetoothConnectionUtils.establishConnection(network.getDeviceAddress())){
			Toast.makeText(context, "Paired Successfully", Toast.LENGTH_LONG).show();
			// The connected flag changes only when pairing succeeds.
			network.setIsConnected(Boolean.TRUE);
		}
		else{
			Toast.makeText(context, "Paring Failed", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Remove paring or bonding of the device
	 * @param context
	 * @param network
	 */
	private void removeConnection(Context context,NetworkDetails network){
		//That is when we need to remove the device bond
		if(BluetoothConnectionUtils.removeBond(context,network.getDeviceAddress())){
			Toast.makeText(context, "UnPaired", Toast.LENGTH_LONG).show();
			// The connected flag is cleared only when unbonding succeeds.
			network.setIsConnected(Boolean.FALSE);
		}
		else{
			Toast.makeText(context, "UnParing Failed", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * This method will truly be telling that whether BT need to Turn off or On
	 * 
	 * @param action
	 * @param cb
	 */
	private void doBTService(Boolean action,ClownBubble cb){
		if(action){
			if(BluetoothConnectionUtils.doBluethoothConnectionEnable()){
				cb.getConn().setIsConnEnabled(Boolean.TRUE);
			}
		}else{
			if(BluetoothConnectionUtils.doBluethoothConnectionDisable()){
				cb.getConn().setIsConnEnabled(Boolean.FALSE);
			}
		}
	}
	
	// Push the Tethering dialog
	// USB or Portable wifi
	private void pushTetherDialog(Context context) {
		Intent newIntent = new Intent(context, TetherDialog.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}
	
	private void doTetherOff(Context context,NetworkDetails networkDetails,WifiManager wifiManager) {	
		//Check for tethering type, if USB/Portable Wifi
		if(networkDetails.getIsUSBTethered()){
			//First check if phone is USB tethered
			if(TetheringUtils.doUSBTetherOff(context)){
				Toast.makeText(context, "USB UnTethered", Toast.LENGTH_LONG).show();
				TetheringUtils.networkDetails.setIsConnEnabled(Boolean.FALSE);
			}
			else{
				Toast.makeText(context, "USB not able to UnTethered", Toast.LENGTH_LONG).show();
			}
		}else{
			if(TetheringUtils.doWifiTetherOff(wifiManager)){
				Toast.makeText(context, "Wifi Hotspot Turned Off", Toast.LENGTH_LONG).show();
				TetheringUtils.networkDetails.setIsConnEnabled(Boolean.FALSE);
			}
			else{
				Toast.makeText(context, "Wifi Hotspot not able to Turned Off", Toast.LENGTH_LONG).show();
			}
		}
	}
}
