/*
 * Holds a lesson id, timestamp, name, lecture and lecture path; the strings start empty.
 */
package com.yy.yycwpack;

public class YYWarePara {
	public int lessonid;
	public long ts;
	public String name;
	public String lecture;
	public String lecpath;
	
	public YYWarePara(){
		name = new String("");
		lecture = new String("");
	    lecpath = new String("");		
	}
}
