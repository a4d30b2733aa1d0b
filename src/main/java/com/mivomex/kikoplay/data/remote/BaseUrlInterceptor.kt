package com.mivomex.kikoplay.data.remote

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retrofit is built once with the placeholder base URL; this sends each KikoPlayApi call to the
 * server that is current at the time of the call. Requests to a real address (media downloads
 * from a cached task's own server) pass unchanged.
 */
class BaseUrlInterceptor(private val connectionManager: ConnectionManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host != PLACEHOLDER_HOST) return chain.proceed(request)
        val conn = connectionManager.connection.value ?: throw IOException("未连接服务器")
        val url = request.url.newBuilder().host(conn.host).port(conn.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        // Reserved name (RFC 2606), so no server the user types in can be taken for it.
        const val PLACEHOLDER_HOST = "kikoplay.invalid"
        const val PLACEHOLDER_BASE_URL = "http://$PLACEHOLDER_HOST/"
    }
}
