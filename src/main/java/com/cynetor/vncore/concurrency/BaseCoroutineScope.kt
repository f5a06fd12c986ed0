package com.cynetor.vncore.concurrency

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Each access to coroutineContext builds a fresh SupervisorJob, so coroutines launched from it
 * share no parent and cannot be cancelled together.
 */
interface BaseCoroutineScope: CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = (Dispatchers.Main + SupervisorJob())
}
