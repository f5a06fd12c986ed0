// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase.firestore): field reads,
// the whole data map, and mapping onto a class with a no-argument constructor by field name.
package com.google.firebase.firestore

import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

class DocumentSnapshot internal constructor(private val fields: HashMap<String, Any?>?) {
    /** Null when the document does not exist. */
    val data: Map<String, Any?>?
        get() = fields

    fun get(field: String): Any? = fields?.let { FirebaseFirestore.valueAt(it, field) }

    fun <T> toObject(valueType: Class<T>): T? = fields?.let { toBean(it, valueType) }

    private fun <T> toBean(map: Map<*, *>, type: Class<T>): T {
        val bean = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        generateSequence<Class<*>>(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && map.containsKey(it.name) }
            .forEach { field ->
                field.isAccessible = true
                // Writes each matching declared field directly, private ones included, unlike
                // Firestore, which maps only onto public fields and setters.
                field.set(bean, convert(map[field.name], field.genericType))
            }
        return bean
    }

    private fun convert(value: Any?, type: Type): Any? {
        val target = if (type is WildcardType) type.upperBounds[0] else type
        val raw = ((target as? ParameterizedType)?.rawType ?: target) as? Class<*> ?: return value
        return when {
            value == null -> null
            value is List<*> && Collection::class.java.isAssignableFrom(raw) -> {
                val element = (target as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
                value.mapTo(ArrayList()) { convert(it, element) }
            }
            value is Map<*, *> && !Map::class.java.isAssignableFrom(raw) -> toBean(value, raw)
            value is Number -> when (raw) {
                // Narrowing with toInt truncates out-of-range numbers, where Firestore throws.
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.toInt()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> value.toLong()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.toDouble()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> value.toFloat()
                else -> value
            }
            else -> value
        }
    }
}
