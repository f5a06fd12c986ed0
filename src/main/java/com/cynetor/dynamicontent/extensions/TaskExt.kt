/*
 * Lets a coroutine wait on a Play services Task. Success resumes it with the result, cancellation
 * cancels it, and failure resumes it with the exception.
 */
package com.cynetor.dynamicontent.extensions

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the task succeeds, fails or is canceled.
 */
suspend fun <T : Any> Task<T>.fetch() = suspendCancellableCoroutine<T> { cont ->
    addOnSuccessListener(cont::resume)

    // A canceled task cancels the coroutine, so the caller sees a CancellationException.
    addOnCanceledListener(cont::cancel)

    addOnFailureListener { e ->
        cont.resumeWithException(e)
    }
}
