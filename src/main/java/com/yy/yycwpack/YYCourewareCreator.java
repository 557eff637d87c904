/*
 * Builds courseware objects that all share one lazily created decoder, which is given its default
 * key on first use.
 */
package com.yy.yycwpack;

import com.zaltenex.yydec.YYDecJNI;

public class YYCourewareCreator {
	private static YYDecJNI DecJNI;
	public IYYCourseware createYYCourware (String pakfile) {
		if (DecJNI == null) {
			DecJNI = new YYDecJNI();
			DecJNI.initDefaultKey();
		}
		return new YYCourseware (DecJNI, pakfile);
	}
}
