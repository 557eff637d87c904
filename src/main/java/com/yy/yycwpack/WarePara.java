/*
 * Plain paragraph record handed to callers: timestamp, name, lecture path and decrypted content
 * bytes.
 */
package com.yy.yycwpack;

//structure for paragraph used outside class
public class WarePara {
	public int ts;
	public String name;
	public String lecpath;
	public byte[] content;
	public int ncontbytes;
	
	public WarePara (int _ts) {
		ts = _ts;
	};
};
