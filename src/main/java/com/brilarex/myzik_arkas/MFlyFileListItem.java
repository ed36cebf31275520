/*
 * Holds one file-list entry (type, name, path, size, MIME type and title), which is set once by
 * the constructor and read back through getters, since the class has no setters.
 */
package com.brilarex.myzik_arkas;

class MFlyFileListItem
{
	private int nType;
	private String strName;
	private String strInfo1;
	private String strInfo2;
	private String strInfo3;
	private String strInfo4;
	private String strInfo5;
	private String strPath;
	private int nSize;
	public MFlyFileListItem(int nType, String strName, String strPath, int nSize
			, String strMime_type, String strTitle)
	{
		this.nType = nType;
		// strInfo1 to strInfo3 are always empty and have no getter.
		this.strInfo1 = "";
		this.strInfo2 = "";
		this.strInfo3 = "";
		// The MIME type and title go into the strInfo4 and strInfo5 slots, which getMime_type and
		// getTitle read.
		this.strInfo4 = strMime_type;
		this.strInfo5 = strTitle;
		this.strPath = strPath;
		this.strName = strName;
		this.nSize = nSize;
	}
	public int getType()
	{
		return nType;
	}
	public String getName()
	{
		return strName;
	}
	public String getPathName()
	{
		return strPath;
	}
	public int getSize()
	{
		return nSize;
	}
	public String getMime_type()
	{
		return strInfo4;
	}
	public String getTitle() {
		return strInfo5;
	}
}
