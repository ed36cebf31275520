/*
 * Holds one entry's display name, five info strings, path, size and thumbnail path, plus view
 * state that the adapters read. The view state is an optional loaded bitmap and a selection flag
 * that grays the entry in lists. The text fields, path, size and number are fixed by the
 * constructor. The bitmap, thumbnail path, index, type, selection and FGen flag can be changed
 * through setters afterward.
 */
package com.brilarex.myzik_arkas;

import android.graphics.Bitmap;

class CustomListItem{
	private int nIdx = 0;
	private int nNumber = 0;
	private int nType = 0;
	private String strDisplayName;
	private String strInfo1;
	private String strInfo2;
	private String strInfo3;
	private String strInfo4;
	private String strInfo5;
	private String strPath;
	private long nSize;
	private String strThumbPath;
	/**
	 * Null until setBitmap is called; the image adapter treats null as "no image loaded" and shows
	 * a stock icon.
	 */
	private Bitmap bm = null;
	/**
	 * Starts false; the button adapter sets it to true once the item has been added to a target
	 * list.
	 */
	private boolean bSelected;
	private boolean bIsGen = false;
	
	public CustomListItem(
			int nNumber, String strDisplayName,
			String strInfo1, String strInfo2, String strInfo3, String strInfo4, String strInfo5,
			String strPath, long nSize, String strThumbPath) {
		this.nNumber = nNumber;
		this.strDisplayName = strDisplayName;
		this.strInfo1 = strInfo1;
		this.strInfo2 = strInfo2;
		this.strInfo3 = strInfo3;
		this.strInfo4 = strInfo4;
		this.strInfo5 = strInfo5;
		this.strPath = strPath;
		this.nSize = nSize;
		this.strThumbPath = strThumbPath;
		this.bSelected = false; 
		this.bIsGen = false;
		
	}
	
	/**
	 * Frees the bitmap's pixel memory and then drops the reference; a bitmap must be set first,
	 * because bm is dereferenced directly.
	 */
	public void recycle() {
	   bm.recycle();
	   bm = null;
	}
	
	/**
	 * The Boolean argument is unboxed into the primitive field.
	 */
	public void setFGen(Boolean IsGen){
		bIsGen = IsGen;
	}
	
	public void setType(int type) {
	   nType = type;
	}
	
	public Boolean getFGen(){
		return bIsGen;
	}
	
	public void setIdx(int nIdx) {
		this.nIdx = nIdx;
	}
	
	public void setThumbPath( String strThumbPath ) {
		this.strThumbPath = strThumbPath;
	}
	
	public void setBitmap( Bitmap bm ){
		this.bm = bm;
	}
	
	public int getType() {
		return nType;
	}
	
	public int getIdx() {
		return nIdx;
	}
	
	public int getNumber(){
		return nNumber; 
	}
	
	public String getDisplayName(){
		return strDisplayName;
	}
	
	public String getInfo1(){
		return strInfo1;
	}
	
	public String getInfo2(){
		return strInfo2;
	}
	
	public String getInfo3(){
		return strInfo3;
	}
	
	public String getInfo4(){
		return strInfo4;
	}
	
	public String getInfo5(){
		return strInfo5;
	}
	
	public String getPath(){
		return strPath;
	}
	
	public long getSize(){
		return nSize;
	}
	
	public String getThumbPath(){
		return strThumbPath;
	}
	
	public Bitmap getBitmap(){
		return bm;
	}
	
	/**
	 * Toggles the flag. setSelected(boolean) below sets it directly.
	 */
	public void toggleSelected(){
		bSelected = !bSelected;
	}
	
	public void setSelected(boolean bSelected ){
		this.bSelected = bSelected;
	}
	
	public boolean isSelected(){
		return bSelected;
	}
}
