/*
 * Holds a pack file name with an int offset and length.
 */
package com.yy.yycwpack;

public class YYWareVideo {
	public String pakfile;
	public int off;
	public int len;
}
