package com.cynetor.dynamicontent

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

/**
 * Adapts the Firestore OnSuccessListener so implementers override onContentSuccess instead of
 * onSuccess.
 */
interface ContentSuccessListener : OnSuccessListener<QuerySnapshot> {

    /**
     * The snapshot is nullable and is passed through unchanged, so implementers must handle null.
     */
    override fun onSuccess(snapshot: QuerySnapshot?) {
        onContentSuccess(snapshot)
    }

    /**
     * Successful query of a collection of documents.
     *
     * @param querySnapshot QuerySnapshot of the collection of documents.
     */
    fun onContentSuccess(querySnapshot: QuerySnapshot?) { }
}
