package com.cynetor.vncore.concurrency

import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** The SupervisorJob of each scope, made on its first use and dropped with the scope. */
private val jobs = WeakHashMap<BaseCoroutineScope, Job>()

/**
 * Each implementing object keeps one SupervisorJob, so coroutines launched from it share it as
 * their parent and cancelling the scope cancels them together.
 */
interface BaseCoroutineScope: CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = (Dispatchers.Main + synchronized(jobs) { jobs.getOrPut(this) { SupervisorJob() } })
}
