/*
 * Worker loop that, while running, reconciles the shared bubble list with the available networks
 * and then draws a frame. Each pass keeps one bubble per network name that is still present and
 * refreshes its details and image. Bubbles whose network has gone are dropped. Each new network
 * gets a bubble at a position that avoids existing ones, up to a try limit. switchOn starts the
 * thread and marks the surface valid; switchOff and destroy clear the running flag and invalidate
 * the surface, so the current pass ends without rendering.
 */
package com.synenix.wifindwallpaper;

import com.synenix.wifindwallpaper.model.ClownBubble;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class BubbleThread extends Thread {
	private static final String TAG = "UtilityWallPaper";
	private static final int MAX_PLACEMENT_TRIES = 50;
	private Boolean _running = false;
	private Bubble _bubble;
	private Random random = new Random();

	/**
	 * Scratch lists reused on every pass and cleared at its start.
	 */
	private List<ClownBubble> tempConns = null;
	private List<NetworkDetails> removeList = null;
	private List<NetworkDetails> tempAllNetwork = null;
	private List<String> addedNetworkNames = null;

	/**
	 * Next region index for setXYPositon, cycling 0 to 4 and kept across passes.
	 */
	private int updatePosition = 0;
	private int xPosition = 0, yPosition = 0;

	public BubbleThread() {
	};

	public BubbleThread(Bubble wallPaper) {
		Log.d(TAG, "BubbleThread " + this);
		_bubble = wallPaper;
		tempConns = new Vector<ClownBubble>();
		removeList = new Vector<NetworkDetails>();
		tempAllNetwork = new ArrayList<NetworkDetails>();
		addedNetworkNames = new ArrayList<String>();
	}

	/**
	 * A Thread can be started only once, so a switched-off BubbleThread cannot be switched on
	 * again; a new instance is needed.
	 */
	public void switchOn() {
		_running = true;
		start();
		_bubble.markSurfaceValid();
	}

	public void switchOff() {
		_running = false;
		synchronized (this) {
			this.notify();
		}
		_bubble.markSurfaceInvalid();
	}

	public void destroy() {
		Log.i(TAG, "Called BT destroy");
		_running = false;
		_bubble.markSurfaceInvalid();
	}

	@Override
	public void run() {
		Log.e(TAG, "BubbleThread Start <-------" + this);
		while (_running) {
			try {
				tempConns.clear();
				removeList.clear();
				addedNetworkNames.clear();
				// Only the first bubble with a matching name is kept. If two available entries
				// share a name, only the first one's details are applied.
				Iterator<NetworkDetails> iter = Bubble._mAvailableConnList
						.iterator();
				while (iter.hasNext()) {
					NetworkDetails conn = iter.next();
					Iterator<ClownBubble> bubbleIter = Bubble._mClownBubbleList
							.iterator();
					while (bubbleIter.hasNext()) {
						ClownBubble clownBubble = bubbleIter.next();
						if (conn
								.getNetworkName()
								.equals(clownBubble.getConn().getNetworkName())) {
							if (!addedNetworkNames.contains(conn
									.getNetworkName())) {
								addedNetworkNames.add(conn.getNetworkName());
								clownBubble.setConn(conn);
								tempConns.add(clownBubble);
							}
							break;
						}
					}
				}
				Bubble._mClownBubbleList.clear();
				Bubble._mClownBubbleList.addAll(tempConns);

				// Copied so that removeAll below does not alter the shared list.
				tempAllNetwork.clear();
				for (NetworkDetails availableConn : Bubble._mAvailableConnList) {
					tempAllNetwork.add(availableConn);
				}
				// Collects the networks that already have a bubble; what remains after removeAll
				// are the new ones.
				Iterator<NetworkDetails> tmpIter = tempAllNetwork.iterator();
				while (tmpIter.hasNext()) {
					NetworkDetails conn = tmpIter.next();
					Iterator<ClownBubble> bubbleIter = Bubble._mClownBubbleList
							.iterator();
					while (bubbleIter.hasNext()) {
						ClownBubble cb = bubbleIter.next();
						if (conn.getNetworkName().equals(
								cb.getConn().getNetworkName())) {
							removeList.add(conn);
							break;
						}
					}
				}
				// The images are refreshed because the network details just assigned may have
				// changed connection state.
				if (!Bubble._mClownBubbleList.isEmpty()) {
					Iterator<ClownBubble> iterator = Bubble._mClownBubbleList
							.iterator();
					while (iterator.hasNext()) {
						ClownBubble cb = iterator.next();
						Bubble.setImageResource(cb);
					}
				}
				tempAllNetwork.removeAll(removeList);
				for (NetworkDetails conn : tempAllNetwork) {
					boolean needsNewPosition = true;
					int tries = 0;
					// Bubbles added earlier in this loop are already in the list, so later new
					// networks also avoid them. When the list is empty, the first position is
					// taken unchecked.
					if (!Bubble._mClownBubbleList.isEmpty()) {
						while (needsNewPosition) {
							setXYPositon();
							needsNewPosition = false;
							for (ClownBubble cb : Bubble._mClownBubbleList) {
								if (isOverlapping(xPosition, yPosition, cb)) {
									// The next try takes the next region of setXYPositon's cycle.
									// After MAX_PLACEMENT_TRIES the bubble stays where the last try
									// fell, since bubbles move apart anyway.
									Log.i(TAG, " Trying To Add Connection : "
											+ conn.getNetworkName()
											+ " : but Overlapping Position");
									needsNewPosition = ++tries < MAX_PLACEMENT_TRIES;
									break;
								}
							}
						}

					} else {
						setXYPositon();
					}
					_bubble.addBubble(xPosition, yPosition, conn);
				}
			} catch (Exception e) {
				Log.e(TAG, "BubbleThread Exception" + e);
			}
			if (_running) {
				_bubble.render();
			}
		}
		Log.e(TAG, "BubbleThread Stop -------->" + this);
	}

	/**
	 * Each call takes the next region. 0 is a top strip (y 10 to 49), 1 the bottom-right quarter,
	 * 2 the top-right quarter, 3 a left strip (x 10 to 49) in the bottom half, and 4 the exact
	 * centre. Example: with height 1280, case 2 gives y = nextInt(639) + 1, which is 1 to 639.
	 */
	public void setXYPositon() {

		switch (updatePosition) {
		case 0:
			this.xPosition = random.nextInt(Bubble._mScreenWidth - 10);
			this.yPosition = random.nextInt(40) + 10;
			updatePosition = 1;
			break;
		case 1:
			this.xPosition = random.nextInt(Bubble._mScreenWidth - (Bubble._mScreenWidth / 2))
					+ (Bubble._mScreenWidth / 2);
			this.yPosition = random.nextInt(Bubble._mScreenHeight - (Bubble._mScreenHeight / 2))
					+ (Bubble._mScreenHeight / 2);
			updatePosition = 2;
			break;
		case 2:
			this.xPosition = random.nextInt(Bubble._mScreenWidth - (Bubble._mScreenWidth / 2))
					+ (Bubble._mScreenWidth / 2);
			this.yPosition = random.nextInt((Bubble._mScreenHeight / 2) - 1) + 1;
			updatePosition = 3;
			break;
		case 3:
			this.xPosition = random.nextInt(40) + 10;
			this.yPosition = random.nextInt(Bubble._mScreenHeight - (Bubble._mScreenHeight / 2))
					+ (Bubble._mScreenHeight / 2);
			updatePosition = 4;
			break;
		default:
			this.xPosition = Bubble._mScreenWidth / 2;
			this.yPosition = Bubble._mScreenHeight / 2;
			updatePosition = 0;
			break;
		}
		Log.d(TAG, "updatePos=" + updatePosition + " x=" + this.xPosition
				+ " y=" + this.yPosition);
	}

	/**
	 * Tests only the new centre point against the bubble's bitmap box widened by 10 px on each
	 * side, with inclusive bounds. For a bubble at (300,400) with an 80x80 bitmap, points with x
	 * from 250 to 350 and y from 350 to 450 count as overlapping.
	 */
	public Boolean isOverlapping(int newX, int newY, ClownBubble cb) {
		if (newX >= (cb.getX() - ((cb.getBitmap().getWidth() / 2) + 10))
				&& newX <= (cb.getX() + ((cb.getBitmap().getWidth() / 2) + 10))
				&& newY >= (cb.getY() - ((cb.getBitmap().getHeight() / 2) + 10))
				&& newY <= (cb.getY() + (cb.getBitmap().getHeight() / 2) + 10)) {
			return true;
		} else {
			return false;
		}
	}
}
