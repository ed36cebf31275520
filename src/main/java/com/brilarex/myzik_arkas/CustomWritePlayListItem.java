/*
 * Holds one playlist row's data: its type (1 to 5), a name the adapter can edit, an activation
 * flag, and a content string that is either "PL_" plus a media-store id or a table name.
 * getTypeListName() == 1 tells the adapter to show the row in edit mode.
 */
package com.brilarex.myzik_arkas;

class CustomWritePlayListItem {
	private int     nType           = 0;
	private String  strListName2    = "";
	private String  strListName     = "";
	private String  strContent      = "";
	private int     nActivate       = 0;	
	private int     nTypeListName   = 0;
	
	public CustomWritePlayListItem(int nType, String strName, int nActivate,
			String strContent) {
		this.nType = nType;
		this.strListName = strName;	
		this.nActivate = nActivate;
		this.strContent = strContent;
		
		// strListName2 keeps the name given at construction; setListName changes only strListName.
		strListName2 = strName;
	}
	
	public void setActivate(int nActivate) {
		this.nActivate = nActivate;
	}
	
	public int getType() {
		return this.nType;
	}
		
	public String getListName() {
		return this.strListName;
	}	
	
	public int getActivate() {
		return this.nActivate;
	}
	
	public String getContent() {
		return this.strContent;
	}

	public void setTypeListName(int nType) {
		this.nTypeListName = nType;
	}
	
	public int getTypeListName() {
		return this.nTypeListName;
	}
	
	public void setListName(String strListName) {
		this.strListName = strListName;
	}
	
	/**
	 * Labels only types 1, 2 and 3; any other value returns an empty string. It reads its
	 * argument, not this item's own type.
	 */
	public String getTypeName(int nType) {
		String strTypeName = "";

		switch (nType) {
		case 1:
			strTypeName = "오디오";
			break;
		case 2:
			strTypeName = "이미지";
			break;
		case 3:
			strTypeName = "비디오";
			break;
		}

		return strTypeName;	
	}
}
