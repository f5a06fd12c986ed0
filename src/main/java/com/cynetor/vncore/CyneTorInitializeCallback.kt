package com.cynetor.vncore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as a function taking a nullable Throwable, so it can be passed wherever such a completion
 * callback is expected.
 */
internal class CyneTorInitializeCallback(private val onSuccess: () -> Unit, private val onError: (Throwable)-> Unit) : (Throwable?) -> Unit {
    // A null throwable means initialization succeeded; the result is delivered on the main thread.
    override fun invoke(e: Throwable?) {
        // GlobalScope ties this launch to no lifecycle, so callbacks still run after the caller is
        // gone.
        GlobalScope.launch(Dispatchers.Main) {
            if (e == null) {
                onSuccess()
            } else {
                onError(e)
            }
        }
    }
}
