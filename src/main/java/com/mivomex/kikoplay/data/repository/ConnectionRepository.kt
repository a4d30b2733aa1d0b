package com.mivomex.kikoplay.data.repository

import android.content.Context
import android.net.ConnectivityManager
import com.mivomex.kikoplay.data.local.dao.ConnectionDao
import com.mivomex.kikoplay.data.local.entity.ConnectionEntity
import com.mivomex.kikoplay.data.remote.ConnectionInfo
import com.mivomex.kikoplay.data.remote.ConnectionManager
import com.mivomex.kikoplay.data.remote.KikoPlayApi
import com.mivomex.kikoplay.data.remote.model.ServerInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.Inet4Address
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/** The current server, the servers connected to before, and the search for servers on the LAN. */
@Singleton
class ConnectionRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val connectionManager: ConnectionManager,
    private val connectionDao: ConnectionDao,
    private val okHttpClient: OkHttpClient,
    private val retrofit: Retrofit
) {
    val connection: StateFlow<ConnectionInfo?> = connectionManager.connection
    val history: Flow<List<ConnectionEntity>> = connectionDao.observeAll()

    /** Asks the server for its info first: only a server that answers becomes current and enters history. */
    suspend fun connect(host: String, port: Int): Result<ConnectionInfo> = runCatching {
        val info = ConnectionInfo(host, port, serverInfo(host, port, okHttpClient).version)
        connectionManager.setConnection(info)
        connectionDao.upsert(ConnectionEntity(host, port, info.kikoVersion))
        info
    }

    suspend fun reconnectLastConnection() {
        connectionDao.getLatest()?.let { connect(it.host, it.port) }
    }

    fun disconnect() = connectionManager.setConnection(null)

    suspend fun deleteHistory(entity: ConnectionEntity) = connectionDao.delete(entity)

    /**
     * Servers answering on [port] in the /24 of the device's IPv4 address, each as it answers. The
     * /24 and the short timeout bound a scan to a few seconds on a real LAN.
     */
    fun scan(port: Int): Flow<ConnectionInfo> = channelFlow {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return@channelFlow
        val address = cm.getLinkProperties(cm.activeNetwork)?.linkAddresses
            ?.firstNotNullOfOrNull { it.address as? Inet4Address }?.hostAddress ?: return@channelFlow
        val prefix = address.substringBeforeLast('.')
        val client = okHttpClient.newBuilder().callTimeout(1, TimeUnit.SECONDS).build()
        val permits = Semaphore(SCAN_PARALLELISM)
        for (last in 1..254) launch {
            permits.withPermit {
                val host = "$prefix.$last"
                runCatching { serverInfo(host, port, client) }
                    .onSuccess { send(ConnectionInfo(host, port, it.version)) }
            }
        }
    }

    // The shared KikoPlayApi always goes to the current server; a candidate gets its own base URL.
    private suspend fun serverInfo(host: String, port: Int, client: OkHttpClient): ServerInfo =
        retrofit.newBuilder()
            .client(client)
            .baseUrl(HttpUrl.Builder().scheme("http").host(host).port(port).build())
            .build()
            .create(KikoPlayApi::class.java)
            .getServerInfo()

    companion object {
        /** The server's usual port: the manual entry starts with it and a scan falls back to it. */
        const val DEFAULT_PORT = 8000
        private const val SCAN_PARALLELISM = 32
    }
}

/** The port in [this] text, or null when it is not a number from 1 to 65535. */
fun String.toPortOrNull(): Int? = trim().toIntOrNull()?.takeIf { it in 1..65535 }

/** "host:port", also inside a URL such as "http://host:port/"; null for any other text. */
fun parseServerAddress(text: String): Pair<String, Int>? {
    val match = SERVER_ADDRESS.matchEntire(text.trim()) ?: return null
    return match.groupValues[2].toPortOrNull()?.let { match.groupValues[1] to it }
}

private val SERVER_ADDRESS = Regex("""(?:[A-Za-z][\w+.-]*://)?([^/:?#\s]+):(\d+)(?:[/?#]\S*)?""")
