package com.cynetor.vncore

import com.cynetor.stubs.AndroidKeyStoreProvider
import com.cynetor.stubs.backend.Backend

const val SDK_KEY = "sdk-key"
const val SDK_SECRET = "sdk-secret"

/** Starts the stand-in backend knowing one SDK key, after the key store a device would have. */
fun startBackend(): Backend {
    AndroidKeyStoreProvider.install()
    return Backend(mapOf(SDK_KEY to SDK_SECRET)).start()
}

fun configJson(serviceBaseUrls: String) =
    """{"service_base_urls": $serviceBaseUrls, "organization_name": "Arena", "venues": [{"venue_uuid": "v-1", "venue_display_name": "Main Stadium"}]}"""

/** Forgets the SDK's process state, as a new process would, and drops the database it opened. */
fun resetCyneTor() {
    CyneTor.config = null
    CyneTor.environment = null
    CyneTor.user = null
    val field = CyneTorDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as CyneTorDatabase?)?.close()
    field.set(null, null)
}
