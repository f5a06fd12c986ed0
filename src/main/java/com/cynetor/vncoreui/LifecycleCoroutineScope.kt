package com.cynetor.vncoreui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * Basic [CoroutineScope] responsible for tying our [kotlinx.coroutines.Job]s to an object's
 * lifecycle.
 */
@Deprecated("Will be replaced with extensions on library update")
class LifecycleCoroutineScope(private val owner: LifecycleOwner) : CoroutineScope, LifecycleObserver {

    // Shared by every launch so that onStopped can cancel them together
    private val job = SupervisorJob()

    /**
     * Every launch shares the one job, on the main thread; because it is a SupervisorJob, one
     * failing child does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    init {
        // The observer is registered at construction, so the scope must be created on the main
        // thread while owner is alive.
        owner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStopped() {
        // This cancels only the children, not the job itself, so work launched after a restart is
        // cancelled at the next stop; the observer stays until destroy.
        coroutineContext.cancelChildren()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreated() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyed() {
        coroutineContext.cancelChildren()
        owner.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPaused() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResumed() {
    }
}
