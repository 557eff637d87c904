/*
 * Holds one attachment's resource name, subdirectory, file path, position and length; isFileReady
 * checks that the path exists on disk.
 */
package com.yy.yycwpack;

import java.io.File;

public class YYWareAttach {
	public String resname;
    public String subdir;
    public String filepath;
    
	public int pos;
	public int len;
	
	public YYWareAttach(){
		resname = new String("");
		subdir = new String("");
		filepath = new String("");
		
		pos = 0;
		len = 0;
	}
	
	public boolean isFileReady(){
		return new File(filepath).exists();
	}
}
