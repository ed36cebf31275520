/*
 * Holds an index and an existence flag, fixed at construction and read through getters.
 */
package com.brilarex.myzik_arkas;

class SyncItem{
	private int nIdx;
	private boolean bExists;
	
	public SyncItem(int nIdx, boolean bExists)
	{
		this.nIdx = nIdx;
		this.bExists = bExists;
	}

	public int getIdx() {
		return nIdx;
	}

	public boolean getExists() {
		return bExists;
	}
}
