/*
 * Type annotation kept only in source, marking Strings that hold a notification resource value.
 */
package com.cynetor.vncore.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
annotation class NotificationResource
