/*
 * Appends an encrypted suffix to URLs that carry an MtsHlsUriToken query parameter. The AES key is
 * the token's first eight characters joined to a constant. The encrypted text is the user id,
 * deviceId and current time. Set deviceId before calling.
 */
package com.lorlanex.android.player

import android.net.Uri
import android.text.TextUtils
import com.lorlanex.android.platform.utils.AESUtils
import com.lorlanex.android.service.ServiceFactory
import com.yy.android.educommon.log.YLog

/**
 * @Desc  加密算法
 */
object PlayerUriToken {

    /**
     * Until this is assigned, the device segment of the encrypted text stays empty.
     */
    var deviceId: String = ""

    private const val AESKEY = "XXXXXXXX"

    fun getMtsHlsUriToken(uri: Uri): Uri {
        val mtsHlsUriToken = uri.getQueryParameter("MtsHlsUriToken")
        // Returns the URI unchanged if the token is missing or has eight characters or fewer,
        // since the key prefix needs eight.
        if (TextUtils.isEmpty(mtsHlsUriToken) || mtsHlsUriToken?.length ?: 0 <= 8) {
            return uri
        }
        val url = uri.toString()
        mtsHlsUriToken?.substring(0, 8)?.let {
            val aesKey = it + AESKEY
            val time = System.currentTimeMillis()

            val iAccountService = ServiceFactory.getAccountService()
            val userId = iAccountService.uid
            val subCode = "${userId}_${deviceId}_${time}"
            val subValue = AESUtils.encryptHex(aesKey, subCode)
            // The suffix is added to the end of the whole URL string, not inside the token
            // parameter.
            val newUrl = url + "_" + subValue

            YLog.info(this, "getMtsHlsUriToken")
            return Uri.parse(newUrl)
        }
        return uri
    }

    fun getMtsHlsUriToken(url: String): String? {
        val uri = Uri.parse(url)
        return getMtsHlsUriToken(uri).toString()
    }
}
