/*
 * Builds a Ktor HttpClient on the OkHttp engine, applying the caller's configuration first and
 * then fixed OkHttp settings for connection retries and connect timeout.
 */
package com.dorbefen.kmmprotocolmodule

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import java.util.concurrent.TimeUnit

fun httpClient(config: HttpClientConfig<*>.() -> Unit = {}): HttpClient {
    return HttpClient(OkHttp) {
        config(this)
        engine {
            // this: OkHttpConfig
            config {
                // this: OkHttpClient.Builder
                retryOnConnectionFailure(true)
                // In OkHttp a zero connect timeout means connecting never times out.
                connectTimeout(0, TimeUnit.SECONDS)
            }
        }
    }
}
