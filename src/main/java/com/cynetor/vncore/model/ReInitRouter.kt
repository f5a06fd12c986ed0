package com.cynetor.vncore.model

import com.cynetor.vncore.protocol.ReInitListener

/**
 * Manages subscribers for re-initialization event dispatching.
 *
 * @constructor Creates an empty re-init router.
 */
class ReInitRouter {
    private val listeners: MutableList<ReInitListener> = java.util.ArrayList()

    /**
     * Notify all subscribed listeners that things are re-initialized.
     */
    fun notifyListenersOfReInit() {
        // Listeners must not subscribe or unsubscribe from inside onReInit, because changing the
        // list during this loop throws ConcurrentModificationException.
        for (listener in listeners) {
            listener.onReInit()
        }
    }

    /**
     * Subscribe a [ReInitListener] to be notified on re-initialization.
     *
     * @param listener Listener added to the subscribers.
     * @return `true` if the listener could be added, otherwise `false`.
     */
    fun subscribeListener(listener: ReInitListener): Boolean {
        // Duplicates are kept, so a listener added twice is notified twice. An ArrayList add
        // always returns true.
        return listeners.add(listener)
    }

    /**
     * Unsubscribe a previously subscribed [ReInitListener].
     *
     * @param listener Listener removed from the subscribers.
     * @return `true` if the listener could be removed, otherwise `false`.
     */
    fun unsubscribeListener(listener: ReInitListener): Boolean {
        // Only the first equal entry is removed, so a duplicate subscription needs one call per
        // copy.
        return listeners.remove(listener)
    }
}
