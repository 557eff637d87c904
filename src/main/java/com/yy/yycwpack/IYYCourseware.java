/*
 * Contract for a parsed courseware package: call parsePak first, then read lesson fields,
 * paragraphs, video and attachments.
 */
package com.yy.yycwpack;

import java.util.List;

public interface IYYCourseware {
	 int getLessonId ();
	 String getName ();
	 String getThumbFile ();
	 int getWareLayout ();
	 List<WarePara> getWareParas ();
	 WareVideo getWareVideo ();
	 int parsePak ();
	 int buildAllAttach (String respath);
	 void clearAllAttach ();

}
