/*
 * Opens a package file, reads its fixed prefix, checks the encrypted JSON head against the stored
 * MD5 and decrypts it. parseHeader must succeed before getPlainHead, getHeadOff and getPakFile
 * return anything; on any failure they keep null or 0 and an error code is returned. The header
 * offset it records is where the package data begins, and YYCourseware adds it to every position
 * listed in the head.
 */
package com.yy.yycwpack;

import android.util.Log;

import com.zaltenex.yydec.YYDecJNI;
import com.yy.android.educommon.log.YLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The package is like the following,
 * +------------+
 * |  version   |
 * +------------+
 * |  md5       |
 * +------------+
 * |  enc len   |
 * +------------+
 * |  encrypted |
 * |  json head |
 * +------------+
 * |  data      |
 * +------------+
 *
 * This class is used to parse the plain json head of a course ware package.
 * 1.	Decrypt the json head.
 * 2.	Return the plain text of the json head. Info includes lesson id,
 *  	name, thumbnail, video offset, para ts and related jiangyi,
 *  	jiangyi offset.
 * 3.	Obtain md5 and verify the head.
 *
 */
public class YYPakParser {
	
	/**
	 * Result codes of parseHeader; all but kErrOK lie in the 100 range.
	 */
	public final static int kErrOK					= 0;
	public final static int kErrFileNotFound		=100;
	public final static int kErrFileIO				=101;
	public final static int kErrNoVer				=102;
	public final static int kErrNoMd5				=103;
	public final static int kErrNoEncLen			=104;
	public final static int kErrNoHead				=105;
	public final static int kErrHeadMd5Unmatch		=106;
	public final static int kErrDecyptHead			=107;
	private static final String TAG = "YYPakParser";

	private short m_verNo =10;
	private String m_pakfile;
	private int m_hoff;
	private String m_headPlain;	
	private YYDecJNI m_jni;
	
	public String getPakFile () {
		return m_pakfile;
	}
	
	public int getHeadOff () {
		return m_hoff;
	}
	
	public String getPlainHead () {
		return m_headPlain;
	}
	
	public YYPakParser (YYDecJNI jni) {
		m_jni = jni;
		m_hoff = 0;
	}
	
	public int parseHeader (String pakfile) {
		
		if (null == pakfile || 0 == pakfile.length())
			return kErrFileNotFound;
		
		File file = new File (pakfile);
		if (!file.exists())
			return kErrFileNotFound;
		int nr = 0;
		try {
			RandomAccessFile fin = new RandomAccessFile (file, "r");
			byte[] verbytes = new byte [2];
			// Prefix layout: a 2-byte little-endian version, 32 ASCII bytes of hex MD5 and a
			// 4-byte little-endian length; each short read fails with its own code.
			nr = fin.read(verbytes);
			if (nr != verbytes.length) {
				fin.close();
				return kErrNoVer;
			}
			
			m_verNo = ByteBuffer.wrap(verbytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
			
			byte[] md5bytes = new byte [32];
			nr = fin.read(md5bytes);
			if (nr != md5bytes.length) {
				fin.close();
				return kErrNoMd5;
			}
			String md5 = new String (md5bytes);
			YLog.info(this, "pak head md5: " + md5);
			
			byte[] bytes = new byte [4];
			nr = fin.read(bytes);
			if (nr != bytes.length) {
				fin.close();
				return kErrNoEncLen;
			}
			YLog.info(this, "Parse head bytes: %d / %d / %d / %d", bytes[0], bytes[1], bytes[2], bytes[3]);
			int enclen = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
			YLog.info(this, "Parse head enclen: %d ", enclen);
			// enclen must lie between 0 and the file size; a negative or oversized value stops
			// parsing with kErrNoEncLen.
			if (enclen<file.length() && enclen >=0) {
			} else {
				YLog.error(this, "Parse head error, enclen: %d ", enclen);
				fin.close();
				return kErrNoEncLen;
			}

			// read the encrypted head and check it against the stored md5
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int chunkLength = 1024;
			int encLen4 = enclen / 4;//encrypted head is enclen / 4 bytes long
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				// The head is read in 1024-byte chunks plus one remainder chunk, each fed to the
				// digest and kept for decryption; e.g. enclen 10000 gives 2500 bytes: two full
				// chunks and 452 more.
				int chunkCount = encLen4 / chunkLength;
				if (chunkCount > 0) {
					//has whole chunk
					byte[] chunk = new byte[chunkLength];
					for (int i = 0; i < chunkCount; i++) {
						nr = fin.read(chunk);
						if (nr != chunk.length) {
							fin.close();
							return kErrNoHead;
						}
						messageDigest.update(chunk);
						byteArrayOutputStream.write(chunk);
					}
				}
				int length = encLen4 % chunkLength;
				if (length > 0) {
					byte[] chunk = new byte[length];
					nr = fin.read(chunk);
					if (nr != chunk.length) {
						fin.close();
						return kErrNoHead;
					}
					byteArrayOutputStream.write(chunk);
					messageDigest.update(chunk);
				}
				String headMd5 = _computeMd5(messageDigest);
				// The stored digest is compared case-insensitively with the computed lowercase hex
				// string.
				if (!headMd5.equalsIgnoreCase(md5)) {
					fin.close();
					Log.i(TAG, "parseHeader: md5 check error! " + headMd5 + " " + md5);
					return kErrHeadMd5Unmatch;
				} else {
					Log.i(TAG, "parseHeader: md5 check ok!");
				}
			} catch (NoSuchAlgorithmException exception) {
				exception.printStackTrace();
			}
			bytes = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();

			// The output buffer has 512 bytes of headroom over the encrypted head size.
			byte[] obytes = new byte [(enclen/4)+512];
			int clen = m_jni.decryChunkToBytes(bytes, obytes);
			
			if (clen <= 0) {
				fin.close();
				return kErrDecyptHead;
			}
			
			// Parser state is stored only after decryption succeeds.
			m_pakfile = pakfile;
			// The file pointer now sits just past the head, at 38 + enclen/4; e.g. enclen 10000
			// gives offset 2538.
			m_hoff = (int)fin.getFilePointer();
			// The string is built from the whole output buffer using the platform default charset.
			m_headPlain = new String (obytes);
			
			fin.close();
		} catch (IOException e) {
			System.out.println(e + pakfile);
			return kErrFileIO;
		}
		
		return kErrOK;
	}
	
	private String _computeMd5(byte[] vbytes) {  
	    try {  
	        MessageDigest m = MessageDigest.getInstance("MD5");  
	        m.update(vbytes);  
	        byte[] b = m.digest();  
	  
	        StringBuilder buf = new StringBuilder("");  
	        for (int offset = 0; offset < b.length; offset++) {  
	            int i = b[offset];  
	            if (i < 0)  
	                i += 256;  
	            if (i < 16)  
	                buf.append("0");  
	            buf.append(Integer.toHexString(i));  
	        }  
	  
	        return buf.toString();  
	    } catch (NoSuchAlgorithmException e) {  
	    	System.out.println(e);
	        return "";  
	    }  
	}

	/**
	 * Finishes the digest and renders each byte as two lowercase hex digits; e.g. byte -1 becomes
	 * 255 and then "ff", and byte 10 becomes "0a".
	 */
	private String _computeMd5(MessageDigest m) {
		byte[] b = m.digest();

		StringBuilder buf = new StringBuilder("");
		for (int offset = 0; offset < b.length; offset++) {
			int i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}

		return buf.toString();
	}
};
