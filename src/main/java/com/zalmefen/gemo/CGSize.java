/*
 * Holds an integer width and height; the constructor and both setters clamp negative values to
 * zero.
 */
package com.zalmefen.gemo;

public class CGSize {
	private int width;
	private int height;

	
	public CGSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width < 0 ? 0 : width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height < 0 ? 0 : height;
	}
	
}
