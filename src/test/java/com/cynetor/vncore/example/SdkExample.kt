package com.cynetor.vncore.example

import com.cynetor.stubs.AndroidKeyStoreProvider
import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.CyneTor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * README example: starts the stand-in backend, initialises the SDK against it and prints the user
 * and environment it got. Run it with
 * mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        AndroidKeyStoreProvider.install()
        val backend = Backend(mapOf("demo-sdk-key" to "demo-sdk-secret")).start()
        val config = """{"service_base_urls": ${backend.serviceBaseUrlsJson()}, "organization_name": "Arena",
            "venues": [{"venue_uuid": "venue-1", "venue_display_name": "Main Stadium"}]}"""

        val done = CountDownLatch(1)
        CyneTor.initialize("demo-sdk-key", "demo-sdk-secret", RuntimeEnvironment.getApplication(), null, config,
            { done.countDown() }, { error -> println("Initialisation failed: $error"); done.countDown() })
        done.await(30, TimeUnit.SECONDS)

        println("User: ${CyneTor.user}")
        println("Environment: ${CyneTor.environment}")
        backend.stop()
    }
}
