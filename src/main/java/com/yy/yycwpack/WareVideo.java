/*
 * Locates a video inside a package file by byte position and length.
 */
package com.yy.yycwpack;

public class WareVideo {
	public String pakfile;
	public int pos;
	public int len;
	
	public WareVideo (String file, int _pos, int _len) {
		pakfile = file;
		pos = _pos;
		len = _len;
	};
};
