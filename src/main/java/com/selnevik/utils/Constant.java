package com.selnevik.utils;

public class Constant {

	/** Width of the design the sizes are given for. */
	private static final float DESIGN_WIDTH = 720.0F;

	/**
	 * A size from the 720-wide design scaled to the screen width.
	 */
	public static int GetWidth(float designPx, int screenWidth) {
		return (int) (designPx * screenWidth / DESIGN_WIDTH);
	}
}
