/*
 * Translates a variant key into one of three related resource strings: an organization, an
 * instance or a PEM name. It does this by matching the key against the variant strings variant1
 * through variant15. value picks one of three private lookups from the CyneTorOrgMapperType, and
 * each lookup walks the same fifteen variant strings in the same order. It returns the entry with
 * the matching number, e.g. variant7 gives org7, instance7 or pem7. The only state is the
 * Resources instance, so every result follows the current resource configuration. A key that
 * matches no variant falls back to the entry numbered 1 instead of failing.
 */
package com.cynetor.arena_android.helpers

import android.content.res.Resources

import com.cynetor.arena_android.R

/*
* Helps with mapping organization and resource
* files.
 */
class CyneTorOrgMapper(private val resources: Resources) {

    /**
     * The when over the enum is exhaustive with no else, so adding a CyneTorOrgMapperType constant
     * stops this from compiling until a branch is added here. For example, value(k, PEM_NAME),
     * where k equals the text of variant3, returns pem3.
     */
    fun value(key: String, type: CyneTorOrgMapperType): String = when (type) {
        CyneTorOrgMapperType.ORDERNEXT_ORGANIZATION -> getOrderNextOrganization(key)
        CyneTorOrgMapperType.ORDERNEXT_INSTANCE -> getOrderNextInstance(key)
        CyneTorOrgMapperType.PEM_NAME -> getPemFileName(key)
    }


    /**
     * Conditions are checked top to bottom, and each one calls getString, so a key matching
     * variant15 resolves fifteen variant strings first. If two variant resources hold the same
     * text, the lower-numbered one always wins. Matching is exact, case-sensitive String equality.
     */
    private fun getOrderNextInstance(variant: String): String = when (variant) {
        resources.getString(R.string.variant1) -> resources.getString(R.string.instance1)
        resources.getString(R.string.variant2) -> resources.getString(R.string.instance2)
        resources.getString(R.string.variant3) -> resources.getString(R.string.instance3)
        resources.getString(R.string.variant4) -> resources.getString(R.string.instance4)
        resources.getString(R.string.variant5) -> resources.getString(R.string.instance5)
        resources.getString(R.string.variant6) -> resources.getString(R.string.instance6)
        resources.getString(R.string.variant7) -> resources.getString(R.string.instance7)
        resources.getString(R.string.variant8) -> resources.getString(R.string.instance8)
        resources.getString(R.string.variant9) -> resources.getString(R.string.instance9)
        resources.getString(R.string.variant10) -> resources.getString(R.string.instance10)
        resources.getString(R.string.variant11) -> resources.getString(R.string.instance11)
        resources.getString(R.string.variant12) -> resources.getString(R.string.instance12)
        resources.getString(R.string.variant13) -> resources.getString(R.string.instance13)
        resources.getString(R.string.variant14) -> resources.getString(R.string.instance14)
        resources.getString(R.string.variant15) -> resources.getString(R.string.instance15)

        else -> resources.getString(R.string.instance1)
    }

    /**
     * Uses the same order and fallback as getOrderNextInstance, so keep the three tables in step.
     * A variant added to only one table would get its own entry there but map to org1 here.
     */
    private fun getOrderNextOrganization(variant: String): String = when (variant) {
        resources.getString(R.string.variant1) -> resources.getString(R.string.org1)
        resources.getString(R.string.variant2) -> resources.getString(R.string.org2)
        resources.getString(R.string.variant3) -> resources.getString(R.string.org3)
        resources.getString(R.string.variant4) -> resources.getString(R.string.org4)
        resources.getString(R.string.variant5) -> resources.getString(R.string.org5)
        resources.getString(R.string.variant6) -> resources.getString(R.string.org6)
        resources.getString(R.string.variant7) -> resources.getString(R.string.org7)
        resources.getString(R.string.variant8) -> resources.getString(R.string.org8)
        resources.getString(R.string.variant9) -> resources.getString(R.string.org9)
        resources.getString(R.string.variant10) -> resources.getString(R.string.org10)
        resources.getString(R.string.variant11) -> resources.getString(R.string.org11)
        resources.getString(R.string.variant12) -> resources.getString(R.string.org12)
        resources.getString(R.string.variant13) -> resources.getString(R.string.org13)
        resources.getString(R.string.variant14) -> resources.getString(R.string.org14)
        resources.getString(R.string.variant15) -> resources.getString(R.string.org15)

        else -> resources.getString(R.string.org1)
    }

    /**
     * Returns only a name taken from resources and does not open or check any file. An unknown
     * variant yields the name stored in pem1, so a caller cannot tell a fallback from a real match
     * on variant1.
     */
    private fun getPemFileName(variant: String): String = when (variant) {
        resources.getString(R.string.variant1) -> resources.getString(R.string.pem1)
        resources.getString(R.string.variant2) -> resources.getString(R.string.pem2)
        resources.getString(R.string.variant3) -> resources.getString(R.string.pem3)
        resources.getString(R.string.variant4) -> resources.getString(R.string.pem4)
        resources.getString(R.string.variant5) -> resources.getString(R.string.pem5)
        resources.getString(R.string.variant6) -> resources.getString(R.string.pem6)
        resources.getString(R.string.variant7) -> resources.getString(R.string.pem7)
        resources.getString(R.string.variant8) -> resources.getString(R.string.pem8)
        resources.getString(R.string.variant9) -> resources.getString(R.string.pem9)
        resources.getString(R.string.variant10) -> resources.getString(R.string.pem10)
        resources.getString(R.string.variant11) -> resources.getString(R.string.pem11)
        resources.getString(R.string.variant12) -> resources.getString(R.string.pem12)
        resources.getString(R.string.variant13) -> resources.getString(R.string.pem13)
        resources.getString(R.string.variant14) -> resources.getString(R.string.pem14)
        resources.getString(R.string.variant15) -> resources.getString(R.string.pem15)

        else -> resources.getString(R.string.pem1)
    }
}
