/*
 * Runs WifiConfTask's UDP discovery and SmartLink flows on the loopback address under Robolectric.
 * Helper classes answer with fixed replies. Callbacks are posted to the main looper, so each test
 * pumps the looper until a finish event arrives or ten seconds pass. The tests check that
 * discovery reports each well-formed reply once and counts them, that a second discovery started
 * from the finished callback gets its own finish, and that SmartLink reports failure without an
 * injected application, success with a linked device, and a timeout when no device answers.
 */
package com.dorbefen.kmmprotocolmodule.task

import android.os.Looper
import com.dorbefen.kmmprotocolmodule.KmmApplicationCache
import com.dorbefen.kmmprotocolmodule.network.udp.UdpClientManager
import com.dorbefen.kmmprotocolmodule.stubs.DiscoveryResponderStandIn
import com.dorbefen.kmmprotocolmodule.stubs.SmartLinkDeviceStandIn
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs in name order: the application is injected for good by the first SmartLink test that needs
 * it, so the test without injection runs before those.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class WifiConfTaskTest {
    /**
     * Used both as the target host and as the IP expected back in each reply and success.
     */
    private val loopback = InetAddress.getLoopbackAddress().hostAddress

    /** Runs the main looper, where the callbacks are posted, until [done] holds or 10 s pass. */
    private fun runMainLooperUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        // Idling runs the callbacks queued so far; the short sleep leaves time for network threads
        // to post more.
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One last idle runs anything posted after the condition was met or the time ran out.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun discoveryReportsEachControllerOnceAndIgnoresMalformedReplies() {
        UdpClientManager.host = loopback
        // Replies are comma-separated as IP, MAC and name; "malformed" lacks those fields and must
        // not be reported or counted.
        val replies = listOf("$loopback,AA:00:00:00:00:01,Hall", "$loopback,AA:00:00:00:00:02,Kitchen", "malformed")
        DiscoveryResponderStandIn(replies).use {
            val found = mutableListOf<String>()
            var finishedCount: Int? = null
            WifiConfTask.startUDPDiscovery(
                onFoundCallback = { mac, ip, name ->
                    assertEquals(Looper.getMainLooper(), Looper.myLooper())
                    found.add("$mac $ip $name")
                },
                finishedCallback = { count -> finishedCount = count }
            )
            runMainLooperUntil { finishedCount != null }
            // Sorted, because replies can arrive in any order.
            assertEquals(listOf("AA:00:00:00:00:01 $loopback Hall", "AA:00:00:00:00:02 $loopback Kitchen"), found.sorted())
            assertEquals(2, finishedCount)
        }
    }

    @Test
    fun discoveryStartedAgainFromTheFinishedCallbackGetsItsOwnFinish() {
        UdpClientManager.host = loopback
        DiscoveryResponderStandIn(listOf("$loopback,AA:00:00:00:00:01,Hall", "$loopback,AA:00:00:00:00:02,Kitchen")).use {
            val finished = mutableListOf<String>()
            WifiConfTask.startUDPDiscovery({ _, _, _ -> }) { count ->
                finished.add("first $count")
                // Starting again inside the finish callback must not cut short or merge with the
                // first run; the second run sees both replies again.
                WifiConfTask.startUDPDiscovery({ _, _, _ -> }) { again -> finished.add("again $again") }
            }
            runMainLooperUntil { finished.size == 2 }
            assertEquals(listOf("first 2", "again 2"), finished)
        }
    }

    private fun startWiFiConfig(timeoutSeconds: Long): List<String> {
        val events = mutableListOf<String>()
        WifiConfTask.startWiFiConfig(
            "home", "secret", timeoutSeconds,
            successCallback = { mac, ip -> events.add("success $mac $ip") },
            failureCallback = { message -> events.add("failure $message") },
            finishCallback = { events.add("finish") }
        )
        // Waits for "finish", since it follows either success or failure.
        runMainLooperUntil { events.lastOrNull() == "finish" }
        return events
    }

    @Test
    fun smartLinkFailsWithoutInjectedApplication() {
        // The message names the injection call that must come first.
        assertEquals(
            listOf("failure Please call [KmmApplicationCache.injectApplication(application)] first!!", "finish"),
            startWiFiConfig(5)
        )
    }

    @Test
    fun smartLinkReportsTheLinkedDeviceThenFinishes() {
        KmmApplicationCache.injectApplication(RuntimeEnvironment.getApplication())
        SmartLinkDeviceStandIn(listOf("AC:CF:23:00:00:01")).use { device ->
            assertEquals(listOf("success AC:CF:23:00:00:01 $loopback", "finish"), startWiFiConfig(5))
            // SSID and password reach the device joined by a newline.
            assertEquals(listOf("home\nsecret"), device.received)
        }
    }

    @Test
    fun smartLinkTimesOutWhenNoDeviceAnswers() {
        KmmApplicationCache.injectApplication(RuntimeEnvironment.getApplication())
        // With a one-second timeout and nobody answering, failure comes before finish.
        assertEquals(listOf("failure SmartLink Timeout! Please try again!", "finish"), startWiFiConfig(1))
    }
}
