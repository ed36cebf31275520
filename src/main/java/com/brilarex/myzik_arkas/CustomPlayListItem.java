/*
 * Holds one playlist row for CustomPlayListAdapter: a type code, a display name, an activation
 * value, a content string and a rename flag. Only the name, the activation value and the rename
 * flag can change after construction.
 */
package com.brilarex.myzik_arkas;

class CustomPlayListItem
	{
		/**
		 * nTypeListName is 1 while the row is being renamed and 0 otherwise.
		 */
		private int nType = 0, nActivate = 0, nTypeListName = 0;
		private String strListName = "", strListName2 = "";

		/**
		 * Either "PL_" followed by a media store playlist id or another value; the adapter passes
		 * it as table_name.
		 */
		private String strContent;
		
		public CustomPlayListItem(int nType, String strListName, int nActivate, String strContent) 
        {   	
			this.nType = nType;
			this.strListName = strListName;																			
			this.nActivate = nActivate;						
			this.strContent = strContent;						
			       	
			// strListName2 keeps the name given at construction and does not change with
			// setListName.
			strListName2 = strListName;
        }

    	public void setActivate( int iValue )
     	{	     
     		nActivate = iValue;
     	}
    
    	public int getType()
    	{
    		return nType;
    	}
    	    	
    	public String getListName()
    	{
    		return strListName;
    	}    	    	   	      	

    	public int getActivate()
    	{
    		return nActivate;
    	}
    
    	public String getContent()
    	{
    		return strContent;
    	}

    	public void setTypeListName( int nType )
    	{
    		nTypeListName = nType;    		
    	}
    	
    	public int getTypeListName()
    	{
    		return nTypeListName;
    	}    	    	   	      	

    	public void setListName( String strListName )
    	{
    		this.strListName = strListName;
    	}
    	
    	/**
    	 * Uses the argument, not this item's type. It returns a label for 1, 2 and 3, and an empty
    	 * string for any other value, including 4 and 5.
    	 */
    	public String getTypeName(int nType)
    	{
    		String strTypeName = "";
    		
    		switch(nType)
    		{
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
