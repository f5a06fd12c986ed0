// Stand-in for Cloud Firestore queries and references (com.google.firebase.firestore): equality
// filters are applied to the stored documents of the collection, in the order they were stored.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>>
) {
    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to FirebaseFirestore.plain(value)))

    fun get(): Task<QuerySnapshot> {
        // Results keep stored order; Firestore orders them by document ID.
        val matching = firestore.documents(collectionPath)
            .filter { (_, data) -> filters.all { (field, value) -> FirebaseFirestore.valueAt(data, field) == value } }
            .map { (_, data) -> DocumentSnapshot(data) }
        return FirebaseFirestore.completeOnMainThread(QuerySnapshot(matching, SnapshotMetadata(false)))
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath, emptyList()) {

    fun document(documentPath: String): DocumentReference = DocumentReference(this, documentPath)
}

class DocumentReference internal constructor(
    private val collection: CollectionReference,
    private val documentId: String
) {
    /** A missing document still succeeds, with a snapshot that holds no data. */
    fun get(): Task<DocumentSnapshot> {
        val data = collection.firestore.documents(collection.collectionPath).firstOrNull { it.first == documentId }?.second
        return FirebaseFirestore.completeOnMainThread(DocumentSnapshot(data))
    }
}

/** The store plays the server, so no answer comes from a cache. */
class SnapshotMetadata internal constructor(val isFromCache: Boolean)

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>, val metadata: SnapshotMetadata)
