/*
 * Lists the certificate check outcomes, each tied to a fixed numeric code; toString yields that
 * code as decimal text, so eCertExpired prints as 23.
 */
package com.yy.yycwpack;

public enum CertState {
	eCertOK (0),
	eFailToSaveCert (16),
	eWrongCertFile (17),
	eWrongCertVer (18),
	eFailParseJson (19),
	eWrongMid (20),
	eCertFileNoExist (21),
	eFailToOpenCert (22),
	eCertExpired (23),
	eNewVersionCert (24),
	eBought0Item (32);
	
	private int nCode;
	
	CertState (int _nCode) {
		nCode = _nCode;
	}
	
	@Override
	public String toString () {
		return String.valueOf(nCode);
	};
};

//data structure for json of cert
/*{
"ver":20,
"code":"====64uniquecodeforauthorization==="
}*/
