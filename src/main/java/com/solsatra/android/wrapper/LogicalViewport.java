/*
 * Maps a source-sized frame onto a screen. fitToLogicalResolution computes per-axis scale factors
 * and centering offsets from the screen size and sourceWidth/sourceHeight, which callers must set
 * on the public fields before calling it.
 */
package com.solsatra.android.wrapper;

final class LogicalViewport
{
	public int translateY;
	public int logicalHeight;
	public int logicalWidth;
	public int translateX;
	public int sourceHeight;
	public String name;
	public int sourceWidth;
	public float scaleX = 0.0F;
	public float scaleY = 0.0F;
	
	public LogicalViewport() {
		this.translateX = 0;
		this.translateY = 0;
	}
	
	public LogicalViewport(String name, int logicalWidth, int logicalHeight) {
		this.translateX = 0;
		this.translateY = 0;
		this.name = name;
		this.logicalWidth = logicalWidth;
		this.logicalHeight = logicalHeight;
	}
	
	/**
	 * Example: screen 1920x1080, source 800x480 and scale true give scaleX 2.4 and scaleY 2.25; if
	 * 0.15 exceeds the tolerance, both become 2.25, so translateX = (1920 - 1800) / 2 = 60 and
	 * translateY = 0.
	 */
	public final void fitToLogicalResolution(int width, int height, boolean scale) {
		// Swap the screen dimensions unless their orientation matches the source
		if ((width <= height || this.sourceWidth <= this.sourceHeight) && (width >= height || this.sourceWidth >= this.sourceHeight)) {
			int swap = width;
			width = height;
			height = swap;
		}
		// Zero source dimensions give infinite or NaN scales here rather than an exception.
		if (scale) {
			this.scaleX = width / (float) this.sourceWidth;
			this.scaleY = height / (float) this.sourceHeight;
		} else {
			this.scaleX = 1.0F;
			this.scaleY = 1.0F;
		}
		// Keep the aspect ratio unless the scales are already close enough
		if (!(Math.abs(this.scaleX - this.scaleY) <= ScreenLauncher.scaleTolerance)) {
			if (this.scaleX > this.scaleY) {
				this.scaleX = this.scaleY;
			} else if (this.scaleX < this.scaleY) {
				this.scaleY = this.scaleX;
			}
		}
		// The cast truncates toward zero, and the offset is negative when the scaled source is
		// larger than the screen, as can happen with scale false.
		this.translateX = (int) ((width - this.sourceWidth * this.scaleX) / 2.0F);
		this.translateY = (int) ((height - this.sourceHeight * this.scaleY) / 2.0F);
		String message = "setToLogicalResolution " + this.name + " W=" + this.logicalWidth + " H=" + this.logicalHeight + " SW=" + this.scaleX + " SH=" + this.scaleY + " TX=" + this.translateX + " TY=" + this.translateY;
	}
}
