/*
 * Reads a courseware package: parsePak has YYPakParser verify and decrypt the JSON head, then
 * fills lesson info, video, paragraph, lecture and attachment tables from it. Every pack_pos in
 * the head is relative to the header offset, and that offset is added before any read from the
 * package file. getWareParas and buildAllAttach then pull byte ranges out of the file with
 * _extractFile and decrypt them through the shared decoder, into memory or into files under a
 * resource directory. All getters and extractors see empty data until parsePak has returned 0.
 */
package com.yy.yycwpack;

import com.zaltenex.yydec.YYDecJNI;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class is used to parse the plain json head of a course ware package.
 * 1.	The json head is decrypted and verified by YYPakParser.
 * 2.	A parsed package should has access to video information
 * 3.	Provide free access to paragrah information including text and
 * 		ts in video.
 * 4.	Reconstruct attachments from the package.
 *
 */
public class YYCourseware implements IYYCourseware {
	/**
	 * Lesson fields filled by _parseInfo during parsePak; they keep their defaults (0 or null)
	 * until then.
	 */
	private int m_id;
	private String m_name;
	private String m_thumbfile;
	private int m_warelayout;
	
	/**
	 * parsePak returns kErrJsonParse, kErrNoLessonInfo and kErrNoVideo from this set; header
	 * failures come back instead as YYPakParser's own 100-range codes.
	 */
	public final static int kErrJsonParse = 	200;
	public final static int kErrAttachNotfound = 201;
	public final static int kErrFailCreateDir = 202;
	public final static int kErrFileNotFound 	= 203;
	public final static int kErrFileNotEnoughAvailBytes = 204;
	public final static int kErrParaNotFound = 205;
	public final static int kErrJiangyiNotFound = 206;
	public final static int kErrNoLessonInfo = 207;
	public final static int kErrNoVideo = 208;
	
	private String m_pakfile;
	/**
	 * Byte offset where the data area starts, right after the encrypted head; 0 until parsePak
	 * succeeds.
	 */
	private int m_hoff;

	private YYDecJNI	m_jni;
	/**
	 * Tables built by parsePak: videos in head order, lectures keyed by lec_name, paragraphs keyed
	 * by timestamp, attachments keyed by res_name; a repeated key keeps the last entry.
	 */
	private List<YYWareVideo> m_videos;
	private Map<String, YYWareJiangyi> m_jiangyi;
	private Map<Integer, YYWarePara> m_paras;
	private Map<String, YYWareAttach> m_attach;	
	
	public YYCourseware (YYDecJNI jni, String pakfile) {
		
		m_jni = jni;
		m_videos = new ArrayList<YYWareVideo> ();
		m_jiangyi = new HashMap<String, YYWareJiangyi>();
		m_paras = new HashMap<Integer, YYWarePara>();
		m_attach = new HashMap<String, YYWareAttach>();		
		String _pakhdr = "file://";
		if (pakfile.startsWith(_pakhdr, 0)) {
			m_pakfile = pakfile.substring(_pakhdr.length());
		} else {
			m_pakfile = pakfile;
		}		
		m_hoff = 0;
	}

	public int getLessonId () {return m_id;};
	public String getName () {return m_name;};
	/**
	 * Never returns null: a missing thumbnail yields an empty string.
	 */
	public String getThumbFile () {
		if (m_thumbfile == null)
			return new String("");
		return m_thumbfile;
		};
	public int getWareLayout () {
		return m_warelayout;
	}
	
	/**
	 * Extract all paragraphs from a course package. Paragraph is uesed to
	 * build searchable information in a course package.
	 * 1.	It has a text description about what teacher is talking.
	 * 2.	Related jiangyi is also provided.
	 * 3.	ts
     */
	public List<WarePara> getWareParas () {
		// Builds one WarePara per paragraph whose lecture is listed in the lecture table; HashMap
		// iteration means the list is not ordered by timestamp.
		List<WarePara> ret = new ArrayList<WarePara>();
		Set<Integer> keys=m_paras.keySet();
		for (Integer key : keys) {
			int ts = key.intValue();
			String lecture = m_paras.get(ts).lecture;
			// Paragraphs with no lecture, or with a lecture absent from the head, are skipped; a
			// null lecture never matches because lecture keys come from the required lec_name
			// values.
			if (!m_jiangyi.containsKey(lecture)) {
				continue;
			}
			WarePara para = new WarePara (ts);
			//extract jiangyi binary content from package
			int _off = m_jiangyi.get(lecture).off+m_hoff;
			int _len = m_jiangyi.get(lecture).len;
			byte[] obytes = new byte[_len];
			int nbytes = _extractFile (m_pakfile, _off, _len, obytes);
			int wbytes = 0;
			if (nbytes > 0) {
				//decode jiangyi
				para.content = new byte[nbytes+256];
				wbytes  =_decryptToBytes (obytes, para.content);
			}
			// A negative decoder result is clamped to 0, so ncontbytes is never negative.
			para.ncontbytes = wbytes>0?wbytes:0;
			para.lecpath = m_paras.get(ts).lecpath;
			para.name = m_paras.get(ts).name;
			System.out.println("Para-name: " + para.name);
			ret.add(para);
		}
		return ret;
	};

	/**
	 * Only the first video of the course package is returned.
	 *
	 * @return: WareVideo structure. null if no video is found.
	 *
     */
	public WareVideo getWareVideo () {
		// off was already shifted by the header offset in _parseWareVideos, so the returned
		// position is absolute within the file.
		if (m_videos.size() > 0)
			return new WareVideo (m_pakfile, m_videos.get(0).off, m_videos.get(0).len);
		return null;
	}

	public int parsePak () {
		// A fresh parser is used for each call; when parseHeader returns anything but 0, that
		// 100-range code is returned as is.
		YYPakParser parser = new YYPakParser (m_jni);
		int ret = parser.parseHeader (m_pakfile);
		if (ret != 0)
			return ret;
		String jsonPlainText = parser.getPlainHead ();
		// The header offset must be stored before _parseWareVideos runs, because that method adds
		// it to each video position at parse time.
		m_hoff = parser.getHeadOff ();
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject (jsonPlainText);
			System.out.println("Parse header json sucessfully! json="+jsonPlainText);
		} catch (JSONException e) {
			System.out.println("Error: Failed to parse json: "+jsonPlainText);
			return kErrJsonParse;
		}

		JSONObject infoobj = null;
		try {
			// course_info and course_video are required: a missing section, or a missing required
			// key inside one, returns an error and stops parsing.
			infoobj = jsonobj.getJSONObject("course_info");
			_parseInfo (infoobj);
			System.out.println("Parse info json successfully!");
		} catch (JSONException e) {
			System.out.println("Error: Failed to parse lesson info.");
			return kErrNoLessonInfo;
		}

		JSONArray vjson = null;

		try {
			vjson = jsonobj.getJSONArray("course_video");
			_parseWareVideos (vjson);

			System.out.println("Parse vedio json successfully!");
		} catch (JSONException e) {
			System.out.println("Error: Failed to parse video info.");
			return kErrNoVideo;
		}

		// Paragraphs, lectures and attachments are optional; when a section is absent its table
		// keeps whatever it held before, since each parser clears its table only after the array
		// is found.
		try {
			vjson = jsonobj.getJSONArray("course_paras");
			_parseWarePara (vjson);
			System.out.println("Parse paras json successfully!");
		} catch (JSONException e) {
			System.out.println("No paragraph info in header.");
		}

		try {
			vjson = jsonobj.getJSONArray("course_lectures");
			_parseWareJiangyis (vjson);
			System.out.println("Parse jiangyi json successfully!");
		} catch (JSONException e) {
			System.out.println("No Jianyi info in header.");
		}

		try {
			vjson = jsonobj.getJSONArray("course_reses");
			_parseWareAttach (vjson);
			System.out.println("Parse [attach-res] json successfully!");
		} catch (JSONException e) {
			System.out.println("No [attach-res] info in header.");
		}

		System.out.println("Header off: \t" + m_hoff);
		return 0;
	}
	
	/**
	 * For each attachment, creates respath/subdir and writes the decrypted bytes to
	 * respath/res_name; entries whose subdir or name resolve outside respath are skipped. Always
	 * returns 0, so a failure shows only as an unset filepath.
	 */
	public int buildAllAttach (String respath) {
		Set<String> keys=m_attach.keySet();
		for (String key : keys) {
			String subdir = m_attach.get(key).subdir;
			// Both paths are canonicalized by _isUnderDir; e.g. with respath /r, a subdir of ../x
			// resolves to /x and the entry is skipped.
			if (!_isUnderDir(respath, respath + "/" + subdir)
					|| !_isUnderDir(respath, respath + "/" + m_attach.get(key).resname)) {
				continue;
			}
			File dir = new File (respath + "/" + subdir);
			if (!dir.exists()) {
				dir.mkdirs ();
			}
			// Entries for which isFileReady returns true are not extracted again; their directory
			// is still created first.
			if (m_attach.get(key).isFileReady()) {
				continue;
			}

			// pos is relative to the data area, so the header offset is added; _extractFile reads
			// all _len bytes or returns 0.
			int _off = m_attach.get(key).pos + m_hoff;
			int _len = m_attach.get(key).len;
			String _name = m_attach.get(key).resname;
			byte[] obytes = new byte[_len];
			int nbytes = _extractFile (m_pakfile, _off, _len, obytes);
			
			int wbytes = 0;
			if (nbytes > 0) {
				wbytes = _decryptToFile (obytes, respath+"/"+_name);
			}
			
			// filepath is recorded only when decryption wrote at least one byte.
			if (wbytes > 0) {
				m_attach.get(key).filepath = respath+"/"+_name;
			}
		}
		return 0;
	};
	
	/**
	 * Resolves both paths with getCanonicalPath, which removes .. segments and follows symbolic
	 * links, and accepts path when it equals base or starts with base plus a separator; the added
	 * separator keeps /r2 from counting as inside /r. Any IOException yields false.
	 */
	private static boolean _isUnderDir (String base, String path) {
		try {
			String b = new File(base + "/").getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			if (p.equals(b)) {
				return true;
			}
			if (!b.endsWith(File.separator)) {
				b += File.separator;
			}
			return p.startsWith(b);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes each file path recorded by buildAllAttach; the directories created there are not
	 * removed.
	 */
	public void clearAllAttach () {
		Set<String> keys=m_attach.keySet();
		for (String key : keys) {
			File dir = new File (m_attach.get(key).filepath);
			if (dir.exists()) {
				dir.delete();
			}
		}
	};
	
	/**
	 * Only course_id is required; its JSONException propagates and parsePak reports
	 * kErrNoLessonInfo. A missing name or thumbnail leaves that field null.
	 */
	private void _parseInfo (JSONObject jobj) throws JSONException {
		m_id = jobj.getInt("course_id");
		
		int _vlayout = 0;
		try {
			m_name = jobj.getString("course_name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			_vlayout = jobj.getInt("layout");
		} catch (JSONException e) {
			_vlayout = 0;
		}
		// Layout is kLargeVideo only on an exact match and kSmallVideo for any other value; a
		// missing key is treated as 0 before this comparison.
		m_warelayout = (_vlayout==YYWareAbs.kLargeVideo) ? YYWareAbs.kLargeVideo : YYWareAbs.kSmallVideo;
		
		try {
			m_thumbfile = jobj.getString("thumbnail");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
	}
	
	/**
	 * Every element needs pack_pos and pack_size; one bad element throws out of this method, and
	 * parsePak then returns kErrNoVideo.
	 */
	private void _parseWareVideos (JSONArray jobj) throws JSONException {
		m_videos.clear();
		for (int i=0; i<jobj.length(); i++) {
			JSONObject cjson = jobj.getJSONObject(i);
			
			YYWareVideo video = new YYWareVideo ();
			video.pakfile = m_pakfile;
			// Stored as an absolute file offset by adding the header offset now; e.g. pack_pos
			// 1000 with a header offset of 2538 gives 3538.
			video.off = cjson.getInt("pack_pos") + m_hoff;
			video.len = cjson.getInt("pack_size");
			System.out.println("lesson_video  off:\t" + video.off + "; len:\t " + video.len);
			
			m_videos.add (video);
		}
	}
	
	/**
	 * Elements missing pack_pos, pack_size, res_name or subdir are skipped one by one instead of
	 * failing the whole array.
	 */
	private void _parseWareAttach (JSONArray jobj)  {
		m_attach.clear();
		for (int i=0; i<jobj.length(); i++) {
			JSONObject cjson;
			try {
				cjson = jobj.getJSONObject(i);
			} catch (JSONException e1) {
				continue;
			}

			YYWareAttach attach = new YYWareAttach ();
			try {
				attach.pos = cjson.getInt("pack_pos");
				attach.len = cjson.getInt("pack_size");
				attach.resname = cjson.getString("res_name");
				attach.subdir = cjson.getString("subdir");
			} catch (JSONException e) {
				continue;
			}
			
			m_attach.put (attach.resname, attach);
			System.out.println("attachment:  off:\t"+attach.pos + "; len:\t "+ attach.len+
					"; name:"+attach.resname+ "; subdir:" + attach.subdir);
		}
	}
	
	/**
	 * pack_pos, pack_size and lec_name are required for each element; ware_file_type and
	 * lec_attach are optional, and a failure reading either still stores the item with what was
	 * read so far.
	 */
	private void _parseWareJiangyis (JSONArray jobj)  {
		m_jiangyi.clear();
		for (int i=0; i<jobj.length(); i++) {
			JSONObject cjson;
			try {
				cjson = jobj.getJSONObject(i);
			} catch (JSONException e1) {
				continue;
			}
			YYWareJiangyi item = new YYWareJiangyi ();
			
			try {
				item.off = cjson.getInt("pack_pos");
			} catch (JSONException e) {
				continue;
			}
			try {
				item.len = cjson.getInt("pack_size");
			} catch (JSONException e) {
				continue;
			}
			
			try {
				item.name = cjson.getString("lec_name");
			} catch (JSONException e) {
				continue;
			}

			try {
				String stype = cjson.getString("ware_file_type");
				
				// Type names match case-insensitively; an unknown type leaves ftype at the value
				// YYWareJiangyi starts with.
				if (stype.equalsIgnoreCase("images")) {
					item.ftype = YYWareAbs.eImages;
				}
				if (stype.equalsIgnoreCase("css")) {
					item.ftype = YYWareAbs.eCss;
				}
				if (stype.equalsIgnoreCase("html")) {
					item.ftype = YYWareAbs.eHtml;
				}
				
				JSONArray lecjsons = cjson.getJSONArray("lec_attach");
				for (int j=0; j<lecjsons.length(); j++) {
					item.attaches.add(lecjsons.getString(j));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			m_jiangyi.put(item.name, item);
		}
	}
	
	/**
	 * para_ts and para_text are required; para_lecture, para_lec_path and course_id may be
	 * missing, which leaves those fields unset. Two paragraphs with the same timestamp keep only
	 * the last.
	 */
	private void _parseWarePara (JSONArray jobj)  {
		m_paras.clear();
		for (int i=0; i<jobj.length(); i++) {
			JSONObject cjson;
			try {
				cjson = jobj.getJSONObject(i);
			} catch (JSONException e1) {
				continue;
			}
			YYWarePara item = new YYWarePara ();
			
			try {
				item.ts = cjson.getInt("para_ts");
			} catch (JSONException e) {
				continue;
			}
			
			try {
				item.name = cjson.getString("para_text");
			} catch (JSONException e) {
				continue;
			}
			
			try {
				item.lecture = cjson.getString("para_lecture");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				item.lecpath = cjson.getString("para_lec_path");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				item.lessonid = cjson.getInt("course_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			m_paras.put((int)item.ts, item);
		}
	}
	
	/**
	 * Copies len bytes starting at off into obytes and returns that count, or returns 0 when the
	 * file is missing, has fewer than len bytes after off, or an IOException occurs; obytes must
	 * hold at least len bytes.
	 */
	private int _extractFile (String pakfile, int off, int len, byte[] obytes) {

		System.out.println("Extract pos:" + off + " len:" + len + " from " + pakfile);

		File file = new File (pakfile);
		if (!file.exists()) {
			System.out.println("Extract file. ret:0. Failed to find file.");
			return 0;
		}
		
		try {
			RandomAccessFile fin = new RandomAccessFile (file, "r");
			
			fin.seek(off);
			// Because the remaining length is checked here, the read loop below never runs past
			// the end of the file.
			long navail = fin.length()-off;
			if (navail < len) {
				fin.close();
				System.out.println("Extract file. ret:0. Not enough available bytes.");
				return 0;
			}
			
			long read_bytes = 0;
			// Reads in 16 KiB chunks and copies only what is still needed from the last one; e.g.
			// len 20000 copies 16384 bytes, then 3616 bytes of the second read.
			int read_chunk_size = 16384;
			byte[] chunk = new byte[read_chunk_size];
			while (read_bytes < len) {
				int nr = fin.read(chunk);
				if (nr == 0) {
					break;
				}
				if (len-read_bytes >= nr) {
					System.arraycopy(chunk, 0, obytes, (int)read_bytes, nr);
					read_bytes += nr;
				} else if (len-read_bytes  < nr) {

					System.arraycopy(chunk, 0, obytes , (int)read_bytes, (int)(len-read_bytes));
					read_bytes += len-read_bytes ;
					break;
				}
			}
			fin.close();

			System.out.println("Extract file. ret:"+read_bytes+" successfully!");
			
			return (int)read_bytes;
		} catch (IOException e) {
			System.out.println("Extract file. ret:0 " + e);
			return 0;
		}

	}
	
	private int _decryptToFile (byte[] bytes, String cachefile) {
		int db = 0;
		// The decoder output buffer gets 256 spare bytes over the input length.
		byte[] obytes = new byte[bytes.length+256];
		// Without a decoder db stays 0, so an empty file is created and 0 is returned.
		if (m_jni != null) {
		    db = m_jni.decryV11ChunkToBytes(bytes, obytes);
			System.out.println("Decrypt bytes:" + bytes.length + " to "+ db);
        }
		
		try (RandomAccessFile fout = new RandomAccessFile (cachefile, "rw")) {
			fout.write(obytes, 0, db);
			// Truncating to db drops any tail left by an older, longer file at the same path.
			fout.setLength(db);
			System.out.println("Decrypt bytes:" + bytes.length + " to " + cachefile + " successfully!");
			return db;
		} catch (IOException e) {
			System.out.println("Decrypt bytes:" + bytes.length + " to " + cachefile + e);
			return 0;
		}	
	}

	/**
	 * Decrypts into the caller's buffer and returns the decoder's count, or 0 when no decoder is
	 * set; obytes must be large enough for the output.
	 */
	private int _decryptToBytes (byte[] bytes, byte[] obytes) {
		int db = 0;
		if (m_jni != null) {
			db = m_jni.decryV11ChunkToBytes(bytes, obytes);

		}
		return db;
	}
};
