/*
 * Marker annotation for type uses; it is kept only in source and has no members.
 */
package com.cynetor.vnticket.model

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
annotation class TransferState
