/*
 * Mutable rectangle with double-valued origin and size plus an optional element type, used as the
 * payload of the detection callbacks. The four-argument constructor stores its third and fourth
 * arguments directly as width and height, without subtracting the origin.
 */
package com.adobe.fas.OpenCv;

import com.adobe.fas.DataStorage.FASElement;

public class FASRect {
	private double mOriginX = 0.0;
	private double mOriginY = 0.0;	
	private double mHeight = 0.0;
	private double mWidth = 0.0;
	/**
	 * Stays null unless setElementType is called; neither constructor sets it.
	 */
	private FASElement.FASElementType mElementType = null;
	public FASRect ()
	{
		this.mOriginX = 0.0;
		this.mOriginY = 0.0;	
		this.mWidth = 0.0;
		this.mHeight = 0.0;
	}
	/**
	 * Example: FASRect(10, 20, 110, 70) gives origin (10, 20), width 110 and height 70.
	 */
	public FASRect ( double left, double top, double right, double bottom)
	{
		this.mOriginX = left;
		this.mOriginY = top;	
		this.mWidth = right;
		this.mHeight = bottom;
	}
	public double getOriginX() {
		return mOriginX;
	}
	public void setOriginX(double mOriginX) {
		this.mOriginX = mOriginX;
	}
	public double getOriginY() {
		return mOriginY;
	}
	public void setOriginY(double mOriginY) {
		this.mOriginY = mOriginY;
	}
	public double getHeight() {
		return mHeight;
	}
	public void setHeight(double mHeight) {
		this.mHeight = mHeight;
	}
	public double getWidth() {
		return mWidth;
	}
	public void setWidth(double mWidth) {
		this.mWidth = mWidth;
	}
	public FASElement.FASElementType getElementType() {
		return mElementType;
	}
	public void setElementType(FASElement.FASElementType mElementType) {
		this.mElementType = mElementType;
	}

}
