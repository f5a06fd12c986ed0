package com.cynetor.vncore.http

/**
 * HTTP request methods; methodName is the verb sent on the wire and signed by OAuth.
 */
enum class HttpMethod(val methodName: String) {
    /**
     * Each constant's methodName equals its name, in upper case as HTTP requires.
     */
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE"),
    PATCH("PATCH")
}
