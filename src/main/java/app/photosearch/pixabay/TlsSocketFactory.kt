package app.photosearch.pixabay

import java.net.InetAddress
import java.net.Socket
import java.util.ArrayList
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * SSL socket factory that restricts the protocols of the sockets it creates
 * to TLSv1.3 and TLSv1.2.
 */
class TlsSocketFactory : SSLSocketFactory() {
    private lateinit var sslSocketFactory: SSLSocketFactory

    /**
     * Null key managers, trust managers and random source select the platform defaults.
     */
    init {
        val context = SSLContext.getInstance("TLS")?.apply {
            init(null, null, null)
        }

        context?.let { sslSocketFactory = it.socketFactory }
    }

    /**
     * Cipher suites pass through unchanged; only protocols are restricted.
     */
    override fun getDefaultCipherSuites(): Array<String> = sslSocketFactory.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = sslSocketFactory.supportedCipherSuites

    /**
     * Layers TLS over an already connected socket; with autoClose, closing it also closes that
     * socket.
     */
    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        sslSocketFactory.createSocket(socket, host, port, autoClose).enableTls()

    override fun createSocket(host: String?, port: Int): Socket =
        sslSocketFactory.createSocket(host, port).enableTls()

    override fun createSocket(
        host: String?,
        port: Int,
        localHost: InetAddress?,
        localPort: Int
    ): Socket = sslSocketFactory.createSocket(host, port, localHost, localPort).enableTls()

    override fun createSocket(host: InetAddress?, port: Int): Socket =
        sslSocketFactory.createSocket(host, port).enableTls()

    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket = sslSocketFactory.createSocket(address, port, localAddress, localPort).enableTls()

    /**
     * Extension method for a specific socket.
     *
     * @return The same socket; if it is an SSL socket, only those of TLSv1.3 and 1.2
     * that it supports are enabled.
     */
    private fun Socket.enableTls(): Socket = apply {
        if (this is SSLSocket) {
            // Starts from the supported rather than enabled protocols, so TLSv1.2 is switched on
            // even where it is off by default.
            var protocols = supportedProtocols.clone().toList()
            val validProtocols = arrayOf("TLSv1.3", "TLSv1.2").toList()
            protocols = ArrayList<String>(protocols)
            // Keeps the socket's own order; if neither version is supported, no protocol stays
            // enabled.
            protocols.retainAll(validProtocols)
            enabledProtocols = protocols.toTypedArray()
        }
    }
}
