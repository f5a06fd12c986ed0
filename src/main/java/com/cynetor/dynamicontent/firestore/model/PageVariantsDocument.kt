package com.cynetor.dynamicontent.firestore.model

import com.cynetor.dynamicontent.models.PageVariant

// Firestore document holding a list of page variants
internal data class PageVariantsDocument(
        val variants: ArrayList<PageVariant> = arrayListOf()
)
