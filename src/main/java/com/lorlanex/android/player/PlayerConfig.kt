/*
 * Holds global player settings: an optional user agent and header map.
 */
package com.lorlanex.android.player

import java.util.LinkedHashMap

object PlayerConfig {

    //user-agent
    var userAgent: String? = null

    //headers
    val headers: MutableMap<String, String> = LinkedHashMap()
}
