package com.cynetor.arena_android.helpers

/**
 * Each constant selects one lookup table in CyneTorOrgMapper.value.
 */
enum class CyneTorOrgMapperType {
    ORDERNEXT_ORGANIZATION,
    ORDERNEXT_INSTANCE,
    PEM_NAME
}
