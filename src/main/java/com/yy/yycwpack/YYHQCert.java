/*
 * Checks a certificate: the decoder's version-20 routine decrypts it, then its JSON must have an
 * accepted ver and a code equal to the mid given at construction.
 */
package com.yy.yycwpack;

import com.zaltenex.yydec.YYDecJNI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YYHQCert {
	private String m_mid;
	/**
	 * Accepted certificate versions; only 20 is added.
	 */
	private List<Integer> m_verList;
	private YYDecJNI m_jni;
	
	public YYHQCert (String mid, YYDecJNI jni) {
		m_mid = mid;
		m_verList = new ArrayList<Integer>();
		m_verList.add(new Integer(20));
		m_jni = jni;
	}
	
	protected void finalize() {
		System.out.println("YYHQCert deconstructor");
	}
	
	/**
	 * content must be large enough for the decrypted text; a non-positive length is reported as
	 * eWrongCertVer.
	 */
	public CertState decrypt (byte[] cert, byte[] content) {
		int clen = m_jni.decryptCertVer20(cert, cert.length, content);
		if (clen <= 0) {
			return CertState.eWrongCertVer;
		}
		
		// Only the first clen bytes are parsed, so leftover buffer bytes never reach the JSON
		// parser.
		return _verifyCert (Arrays.copyOfRange(content, 0, clen));
	}
	
	private CertState _verifyCert (byte[] content) {
		String scont = new String (content);
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject (scont);
			int verno = jsonobj.getInt("ver");
			String mid = jsonobj.getString("code");
			
			if (!m_verList.contains(verno)) {
				return CertState.eWrongCertVer;
			}
			if (!mid.equalsIgnoreCase(m_mid)) {
				return CertState.eWrongMid;
			}
			
			if (m_verList.contains(verno) && mid.equalsIgnoreCase(m_mid)) {
				return CertState.eCertOK;
			}
		} catch (JSONException e) {
			return CertState.eFailParseJson;
		}
		
		return CertState.eFailParseJson;
	}
};
