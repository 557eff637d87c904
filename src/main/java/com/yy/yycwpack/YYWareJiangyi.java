/*
 * Holds a named entry's offset, length, file-type code (eHtml by default) and a list of attachment
 * strings that starts empty.
 */
package com.yy.yycwpack;

import java.util.ArrayList;
import java.util.List;

public class YYWareJiangyi {
	public String name;
	public int off;
	public int len;
	
	public int ftype;    // YYWareAbs.eImages(1), YYWareAbs.eCss(2) or YYWareAbs.eHtml(3)
	public List<String> attaches;
	
	
	public YYWareJiangyi() {
		name = new String();
		ftype = YYWareAbs.eHtml;
		
		attaches = new ArrayList<String>();
	}
}
