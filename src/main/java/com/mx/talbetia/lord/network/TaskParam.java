/*
 * Carries a file name, an AssetManager and an item width through plain getters and setters, none
 * of which check their input.
 */
package com.mx.talbetia.lord.network;

import android.content.res.AssetManager;

public class TaskParam {
	
	private String filename;
	private AssetManager assetManager;

	/**
	 * Stays 0 until setItemWidth is called.
	 */
	private int ItemWidth;
	
	public AssetManager getAssetManager() {
		return assetManager;
	}
	
	public String getFilename() {
		return filename;
	}

	public int getItemWidth() {
		return ItemWidth;
	}
	
	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setItemWidth(int itemWidth) {
		ItemWidth = itemWidth;
	}
}
