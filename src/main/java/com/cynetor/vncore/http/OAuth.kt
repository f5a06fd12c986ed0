package com.cynetor.vncore.http

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.security.Keystore
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Collections
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class OAuth {
    var clientKey: String? = null
    var clientSecret: String? = null
    var token: String? = null
    var tokenSecret: String? = null
    interface NameValuePair {
        var name: String?
        var value: String?
    }

    class ParameterPair(name: String, value: String) : NameValuePair, Comparable<ParameterPair> {
        override var name: String? = name
        override var value: String? = value

        override operator fun compareTo(pair: ParameterPair): Int {
            // If this pair's name is null, signum stays null and the !! below throws. A null name
            // on the other pair also throws.
            var signum: Int? = name?.compareTo(pair.name!!)
            if (signum != null && signum == 0) {
                // sort by value
                signum = value!!.compareTo(pair.value!!)
            }
            return signum!!
        }
    }

    class ParameterPairs : java.util.ArrayList<ParameterPair>() {
        override operator fun contains(pair: ParameterPair): Boolean {
            return super.contains(pair)
        }
        override val size: Int
            get() = super.size

        override fun indexOf(pair: ParameterPair): Int {
            return super.indexOf(pair)
        }

        override fun lastIndexOf(pair: ParameterPair): Int {
            return super.lastIndexOf(pair)
        }

        override fun remove(pair: ParameterPair): Boolean {
            return super.remove(pair)
        }

        override fun removeAt(index: Int): ParameterPair {
            return super.removeAt(index)
        }

        fun add(name: String, value: String) {
            super.add(ParameterPair(name, value))
        }

        /**
         * Null and empty values are both skipped, so a parameter can never be signed with an empty
         * value through this method.
         */
        fun addIfValueNotNull(name: String, value: String?) {
            if (value != null && value.length > 0) {
                add(name, value)
            }
        }

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    constructor() {}

    /**
     * Set the consumer key and secret.
     *
     * @param clientKey for signing requests
     * @param clientSecret for signing requests
     */
    constructor(clientKey: String, clientSecret: String) {
        this.clientKey = clientKey
        this.clientSecret = clientSecret
    }

    /**
     * Set the consumer key and secret, and the access key and secret with an existing access token
     * and secret.
     *
     * @param clientKey for signing requests
     * @param clientSecret for signing requests
     * @param token the user's access token
     * @param tokenSecret the user's access token secret
     */
    constructor(clientKey: String, clientSecret: String, token: String, tokenSecret: String) {
        this.clientKey = clientKey
        this.clientSecret = clientSecret
        this.token = token
        this.tokenSecret = tokenSecret
    }

    /**
     * Copy the client key and secret from the provider, but set an new access token and secret of your
     * choice.
     *
     * @param provider consumer key and secret with which to seed this instance
     * @param token key with which to make this instance
     * @param tokenSecret with which to make this instance
     */
    constructor(provider: OAuth, token: String, tokenSecret: String) {
        clientKey = provider.clientKey
        clientSecret = provider.clientSecret
        this.token = token
        this.tokenSecret = tokenSecret
    }

    /**
     * Compute the message signature using HMAC-SHA1
     *
     * @param signatureBaseString the signature base string
     * @return the Base64 encoded signature
     */
    @Throws(UnsupportedEncodingException::class)
    fun computeSignature(context: Context, signatureBaseString: String): String {
        return computeSignature(
            context,
            signatureBaseString.toByteArray(
                Charset.forName("UTF-8")
            )
        )
    }

    @Throws(UnsupportedEncodingException::class)
    fun computeSignature(context: Context, signatureBaseString: ByteArray): String {
        val keyBuilder = StringBuilder()
        if (clientSecret != null) {
            keyBuilder.append(ESCAPER.encode(clientSecret!!, "UTF-8"))
        }
        // The '&' is always appended, so with no token secret the HMAC key is
        // "escapedClientSecret&".
        keyBuilder.append('&')
        if (tokenSecret != null) {
            // If a current user exists, their stored secret replaces this instance's tokenSecret,
            // and that change persists on the field. The field only keeps its own value when there
            // is no user or the user's secret is null.
            if (tokenSecret != CyneTor.user?.authSecret) // prefer the current user's secret
                tokenSecret = CyneTor.user?.authSecret ?: tokenSecret

            // The token secret is held Base64-encoded and encrypted, so it is decoded and
            // decrypted under the "authSecret" alias before it goes into the key.
            var encryptedSecret = Base64.decode(tokenSecret, Base64.DEFAULT)
            keyBuilder.append(
                ESCAPER.encode(
                    Keystore.decryptData(context, "authSecret", encryptedSecret),
                    "UTF-8"
                )
            )
        }
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(
            SecretKeySpec(
                keyBuilder.toString().toByteArray(Charset.forName("UTF-8")), "HmacSHA1"
            )
        )
        // NO_WRAP keeps the signature free of newlines, which would otherwise break the header.
        return Base64.encodeToString(mac.doFinal(signatureBaseString), Base64.NO_WRAP)
    }

    val method: String
        /**
         * @return the signature method recognised by this adaptor e.g. "HMAC-SHA1".
         */
        get() = "HMAC-SHA1"

    /**
     * Produce a OAuth authorization header for this request.
     */
    fun getAuthorizationHeader(
        context: Context, requestMethod: String, requestUrl: String, bodyhash: String?,
        params: Map<String, String>?
    ): String {
        // Math.abs of Long.MIN_VALUE stays negative, so in that one case the nonce string starts
        // with '-'.
        val randomString = java.lang.Long.toHexString(Math.abs(RANDOM.nextLong()))
        val timestamp = java.lang.Long.toString(System.currentTimeMillis() / 1000)
        val uri = Uri.parse(requestUrl)
        var decryptedToken: String? = null
        if (token != null) {
            // The current user's token takes over from this instance's token in the same way as
            // the secret in computeSignature, and it overwrites the field.
            if (token != CyneTor.user?.authToken) {
                token = CyneTor.user?.authToken ?: token
            }

            var encryptedToken = Base64.decode(token, Base64.DEFAULT)
            decryptedToken = Keystore.decryptData(context, "authToken", encryptedToken)
        }
        val pairs = ParameterPairs()
        // Values are escaped once here. normalizedParameters is then escaped again as a whole in
        // the base string, which gives the double encoding OAuth 1.0 expects.
        pairs.addIfValueNotNull("oauth_consumer_key", escape(clientKey!!))
        pairs.addIfValueNotNull("oauth_nonce", randomString)
        pairs.addIfValueNotNull("oauth_signature_method", method)
        pairs.addIfValueNotNull("oauth_timestamp", timestamp)
        // An empty value is passed when there is no token or body hash, so addIfValueNotNull
        // leaves that parameter out of the signed set entirely.
        pairs.addIfValueNotNull(
            "oauth_token", if (decryptedToken != null) escape(decryptedToken) else ""
        )
        pairs.addIfValueNotNull("oauth_version", version)
        pairs.addIfValueNotNull(
            "oauth_body_hash", if (bodyhash != null) escape(bodyhash) else ""
        )
        if (params != null) {
            for (p in params.entries) {
                pairs.add(escape(p.key), escape(p.value))
            }
        }
        // Query pairs are added in their still-encoded form. addUrlParameters does not decode
        // them, so they match the escaping of the pairs above.
        val queryString = uri.encodedQuery
        addUrlParameters(pairs, queryString)
        // Parameters are sorted by name, then by value when names are equal. The signature base
        // string depends on this order, so the sort must run after every pair, including the
        // query-string pairs, has been added.
        Collections.sort(pairs)
        var first = true
        val buf = StringBuilder()
        for (pair in pairs) {
            if (first) {
                first = false
            } else {
                buf.append('&')
            }
            buf.append(pair.name)
            val value = pair.value
            // A pair with an empty value is written as "name" with no '='. For example, "?flag" in
            // the query becomes "flag" in the normalized parameters.
            if (value != null && value.length > 0) {
                buf.append('=').append(value)
            }
        }
        val normalizedParameters = buf.toString()

        // normalized request URL, default ports omitted
        val schemeHostPathBuilder = Uri.Builder()
        val scheme = uri.scheme
        schemeHostPathBuilder.scheme(scheme)
        schemeHostPathBuilder.encodedPath(uri.encodedPath)
        val port = uri.port
        if (port < 0 || "http" == scheme && port == 80 || "https" == scheme && port == 443) {
            schemeHostPathBuilder.authority(uri.host)
        } else {
            schemeHostPathBuilder.encodedAuthority(uri.host + ":" + port)
        }
        val normalizedUrl = schemeHostPathBuilder.build().toString()
        val signatureBaseString = escape(requestMethod) + "&" + escape(normalizedUrl) + "&" + escape(normalizedParameters)
        var signature = ""
        // If the encoding is not supported, the signature stays "" and the header is still built
        // with an empty oauth_signature.
        try {
            signature = computeSignature(context, signatureBaseString)
        } catch (e: UnsupportedEncodingException) {
        }
        val result = StringBuilder()
        result.append("OAuth")
        // realm is "" rather than null, so realm="" is always written. The header keeps this fixed
        // order, which does not need to match the sorted order used for signing.
        appendParameter(result, "realm", realm)
        appendParameter(result, "oauth_body_hash", bodyhash)
        appendParameter(result, "oauth_version", version)
        appendParameter(result, "oauth_consumer_key", clientKey)
        // The header carries the decrypted token, not the stored encrypted form, and leaves it out
        // when there is no token.
        appendParameter(result, "oauth_token", decryptedToken)
        appendParameter(result, "oauth_timestamp", timestamp)
        appendParameter(result, "oauth_nonce", randomString)
        appendParameter(result, "oauth_signature_method", method)
        appendParameter(result, "oauth_signature", signature)
        // This drops the trailing ',' left by the last appendParameter call. Because realm is
        // always appended, there is at least one parameter to trim.
        return result.substring(0, result.length - 1)
    }

    companion object {
        protected var realm = ""
        protected var version = "1.0"
        private val ESCAPER = PercentEncode(PercentEncode.ENCODE_OAUTH, false)
        private val RANDOM = SecureRandom()

        /**
         * Convert a String to RFC 3986 Percent Encoding, used to create normalised request parameters
         * and signatures.
         * @param value to be escaped
         * @return value converted to Percent Encoding
         */
        @Throws(UnsupportedEncodingException::class)
        fun escape(value: String): String {
            return ESCAPER.encode(value)!!
        }

        /**
         * Compute the message signature using SHA-1 to create a message digest for the request content.
         *
         * @param buffer from which to calculate the digest
         * @return the message digest
         */
        @Throws(NoSuchAlgorithmException::class)
        fun computeSHA1(buffer: ByteArray): String {
            val messageDigestInstance = MessageDigest.getInstance("SHA-1")
            messageDigestInstance.update(buffer, 0, buffer.size)
            // NO_WRAP keeps the Base64 output on one line so it can be placed inside a header
            // value.
            return Base64.encodeToString(messageDigestInstance.digest(), Base64.NO_WRAP)
        }

        /**
         * Compute the message signature using SHA-1 to create a message digest for the request content.
         *
         * @param text from which to calculate the digest
         * @return the message digest
         */
        @Throws(NoSuchAlgorithmException::class)
        fun computeSHA1(text: String): String {
            val buff = text.toByteArray(Charset.forName("UTF-8"))
            return computeSHA1(buff)
        }

        /**
         * Parse OAuth parameter encoded key/value pairs.
         *
         * @param list ParameterPairs in which to store the parsed parameters.
         * @param url to parse
         * @throws java.io.UnsupportedEncodingException
         */
        @Throws(UnsupportedEncodingException::class)
        fun decodeUrlParameters(
            list: ParameterPairs,
            url: String?
        ) {
            if (url != null) {
                // Trailing empty pieces are dropped, so "a=1&" yields one pair. A lone '='
                // produces an empty array, and parameter[0] then throws.
                val p = url.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (i in p.indices) {
                    val parameter = p[i].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val key = URLDecoder.decode(parameter[0], "UTF-8")
                    // A key with no '=' gets the value "". The text after a second '=' is lost, so
                    // "a=b=c" gives the value "b".
                    val value = if (parameter.size > 1) URLDecoder.decode(parameter[1], "UTF-8") else ""
                    list.add(ParameterPair(key, value))
                }
            }
        }

        /**
         * Parse parameter encoded key/value pairs.
         *
         * @param list ParameterPairs in which to store the parsed parameters.
         * @param url to parse
         */
        fun addUrlParameters(list: ParameterPairs, url: String?) {
            if (url != null) {
                val p = url.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (i in p.indices) {
                    // Unlike decodeUrlParameters, keys and values are kept percent-encoded. Only
                    // the first '=' splits, so "a=b=c" gives the value "b=c".
                    val parameter = p[i].split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val key = parameter[0]
                    val value = if (parameter.size > 1) parameter[1] else ""
                    list.add(ParameterPair(key, value))
                }
            }
        }

        /**
         * Construct a single parameter.
         *
         * @param buf the output buffer
         * @param key the parameter name, escaped here
         * @param value the parameter value, escaped here; skipped when null
         * @throws java.io.UnsupportedEncodingException
         */
        @Throws(UnsupportedEncodingException::class)
        private fun appendParameter(buf: StringBuilder, key: String, value: String?) {
            if (value != null) {
                // Both the key and the value are escaped, then the value is quoted and followed by
                // a ',' separator.
                buf.append(' ').append(escape(key)).append("=\"").append(escape(value)).append("\",")
            }
        }
    }
}
