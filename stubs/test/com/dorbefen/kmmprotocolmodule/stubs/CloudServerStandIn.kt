// Test-scope stand-in for the cloud server (not rebuilt here): a WebSocket server over TLS on
// 127.0.0.1:8010 that answers commands through ControllerLogic, with a self-signed certificate
// for localhost that the JVM is told to trust. Listed in the README.
package com.dorbefen.kmmprotocolmodule.stubs

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolComm
import io.ktor.network.tls.certificates.buildKeyStore
import io.ktor.server.application.install
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.applicationEngineEnvironment
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.io.File
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicInteger

class CloudServerStandIn(port: Int = 8010) : AutoCloseable {
    val logic = ControllerLogic(ProtocolComm.WanPrefix)
    val openSessions = AtomicInteger()
    private val server: ApplicationEngine

    init {
        val environment = applicationEngineEnvironment {
            sslConnector(keyStore, ALIAS, { PASSWORD.toCharArray() }, { PASSWORD.toCharArray() }) {
                this.host = "127.0.0.1"
                this.port = port
            }
            module {
                install(WebSockets)
                routing {
                    webSocket("{path...}") {
                        val handle = logic.newConnection()
                        openSessions.incrementAndGet()
                        try {
                            for (frame in incoming) {
                                if (frame is Frame.Text) handle(frame.readText()).forEach { send(Frame.Text(it)) }
                            }
                        } finally {
                            openSessions.decrementAndGet()
                        }
                    }
                }
            }
        }
        server = embeddedServer(Netty, environment).start(wait = false)
    }

    override fun close() {
        server.stop(100, 1000)
    }

    private companion object {
        const val ALIAS = "cloud-stand-in"
        const val PASSWORD = "stand-in"

        /** Made once: the JVM reads its trust store once, so every stand-in shows this certificate. */
        val keyStore: KeyStore by lazy {
            buildKeyStore {
                certificate(ALIAS) {
                    this.password = PASSWORD
                    domains = listOf("localhost")
                }
            }.also { trust(it.getCertificate(ALIAS)) }
        }

        /** Points the JVM trust store at a file that holds the stand-in's certificate. */
        fun trust(certificate: java.security.cert.Certificate) {
            val trustStore = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry(ALIAS, certificate)
            }
            val file = File.createTempFile("cloud-stand-in", ".p12").apply { deleteOnExit() }
            file.outputStream().use { trustStore.store(it, "trust-it".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", "trust-it")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }
}
