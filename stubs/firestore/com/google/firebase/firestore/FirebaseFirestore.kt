// Stand-in for the Cloud Firestore client (com.google.firebase.firestore): the client is not served
// and the server cannot be reached here. It holds the documents that a test or run gives it
// (putDocument or loadDocuments from JSON), answers queries on them for real, and completes real
// play-services Tasks on the main thread, as the client does.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, LinkedHashMap<String, HashMap<String, Any?>>>()

    /** Accepted again at any time: the in-memory store has nothing to reconfigure. */
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /** Stores (or replaces) a document; lists and maps are kept as ArrayList and HashMap. */
    @Synchronized
    fun putDocument(collectionPath: String, documentId: String, data: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        collections.getOrPut(collectionPath) { LinkedHashMap() }[documentId] = plain(data) as HashMap<String, Any?>
    }

    /** Loads `{"collection": {"documentId": {fields}}}`, as exported from the console. */
    fun loadDocuments(json: String) {
        val root = JSONObject(json)
        for (collection in root.keys()) {
            val documents = root.getJSONObject(collection)
            for (id in documents.keys()) {
                @Suppress("UNCHECKED_CAST")
                putDocument(collection, id, plain(documents.getJSONObject(id)) as Map<String, Any?>)
            }
        }
    }

    fun loadDocuments(file: File) = loadDocuments(file.readText())

    @Synchronized
    fun clear() = collections.clear()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    internal fun documents(collectionPath: String): List<Pair<String, HashMap<String, Any?>>> =
        collections[collectionPath].orEmpty().map { (id, data) -> id to (plain(data) as HashMap<String, Any?>) }

    companion object {
        private val instance = FirebaseFirestore()

        /**
         * Needs no FirebaseApp here; Firestore throws when the default app is not initialized.
         */
        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        /** Deep copy with JSON values, lists and maps turned into what the client hands out. */
        internal fun plain(value: Any?): Any? = when (value) {
            null, JSONObject.NULL -> null
            is JSONObject -> value.keys().asSequence().associateWithTo(HashMap()) { plain(value.get(it)) }
            is JSONArray -> (0 until value.length()).mapTo(ArrayList()) { plain(value.get(it)) }
            is Map<*, *> -> value.entries.associateTo(HashMap()) { (k, v) -> k.toString() to plain(v) }
            is Iterable<*> -> value.mapTo(ArrayList()) { plain(it) }
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            else -> value
        }

        /** Reads a field, following dotted paths such as "_fl_meta_.env" into nested maps. */
        internal fun valueAt(data: Map<String, Any?>, fieldPath: String): Any? =
            fieldPath.split(".").fold(data as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

        internal fun <T> completeOnMainThread(result: T): Task<T> {
            val source = TaskCompletionSource<T>()
            Handler(Looper.getMainLooper()).post { source.setResult(result) }
            return source.task
        }
    }
}
