package com.synenix.wifindwallpaper.component;

import com.synenix.wifindwallpaper.model.ClownBubble;

/**
 * Velocity of a bubble in pixels per frame on each axis, with the direction of each axis as 1
 * (right, down) or -1 (left, up).
 */
public class Speed {

	private int xv = 1;
	private int yv = 1;

	private int xDirection = 1;
	private int yDirection = 1;

	public int getXv() {
		return xv;
	}

	public int getYv() {
		return yv;
	}

	public int getxDirection() {
		return xDirection;
	}

	public int getyDirection() {
		return yDirection;
	}

	/**
	 * Turns the bubble back on the x axis, as it reaches the left or right edge of the screen.
	 */
	public void toggleXDirection(ClownBubble clownBubble) {
		xDirection = -xDirection;
	}

	/**
	 * Turns the bubble back on the y axis, as it reaches the top or bottom edge of the screen.
	 */
	public void toggleYDirection(ClownBubble clownBubble) {
		yDirection = -yDirection;
	}
}
