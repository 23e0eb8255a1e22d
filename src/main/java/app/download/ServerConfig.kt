/*
 * Gives the API base URL and the RSA public key, taking each from a JVM system property when it is
 * set and from a default otherwise. The one shared instance comes from getConfig; the properties
 * are read on every call, so a value set at run time applies to the next call.
 */
package app.download

import android.content.Context

/**
 * Where the API server is: the base URL and the RSA public key requests are encrypted under. Both
 * come from one setting, the JVM system properties below, which a run or a test sets before the
 * app starts; unset, the app's own defaults apply.
 */
class ServerConfig private constructor() {
    /**
     * System.getProperty returns null when the property is unset, and the Elvis operator then
     * falls back to DEFAULT_BASE_URL.
     */
    fun getBaseUrl(context: Context?): String = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    /**
     * The key comes from the caller, so each caller decides its own default.
     */
    fun getPublicKey(defaultKey: String): String = System.getProperty(PUBLIC_KEY_PROPERTY) ?: defaultKey

    companion object {
        /**
         * ConnectionMonitor checks whether this property is set to choose its check type.
         */
        const val BASE_URL_PROPERTY = "quickplay.server.url"
        const val PUBLIC_KEY_PROPERTY = "quickplay.server.key"
        const val DEFAULT_BASE_URL = "http://api.quickplay.example/"
        private val config = ServerConfig()

        fun getConfig(): ServerConfig = config
    }
}
