/*
 * Gives callers Organization storage on the shared CyneTorDatabase. Writes run in
 * GlobalScope.async on the default dispatcher and return Deferred<Unit>, so a failed insert only
 * surfaces when that Deferred is awaited; reads go straight to the DAO.
 */
package com.cynetor.vncore.data

import android.content.Context

import androidx.lifecycle.LiveData

import com.cynetor.vncore.CyneTorDatabase
import com.cynetor.vncore.model.Organization

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class OrganizationRepository (var context: Context) {
    val cyneTorDB = CyneTorDatabase.getDatabase(context)
    /**
     * Fixed at construction. A reInit clears the tables of this same database instead of replacing
     * it, so the DAO stays valid.
     */
    val organizationDao: OrganizationDao = cyneTorDB.organizationDao()

    /**
     * Inserts a list of Organization [List<Organization>] into local disk storage in a background Coroutine.
     *
     * @param organizations Organizations array to be inserted.
     */
    fun insertOrganizations(organizations: List<Organization>): Deferred<Unit> = GlobalScope.async {
        organizationDao.insertOrganizations(organizations)
    }

    fun insertOrganization(organization: Organization): Deferred<Unit> = GlobalScope.async {
        organizationDao.insertOrganization(organization)
    }

    fun deleteOrganization(organizationUUID: String): Deferred<Unit> = GlobalScope.async {
        organizationDao.deleteOrganization(organizationUUID)
    }

    /**
     * The LiveData delivers nothing until it is observed, and it yields null when no row matches.
     */
    fun getOrganization(organizationUUID: String) : LiveData<Organization> {
        return organizationDao.getOrganization(organizationUUID)
    }

    fun count(): Int {
        return organizationDao.count()
    }
}
