/*
 * Room query contract for the organizations table, shaped like DeviceDao. The uuid lookup returns
 * LiveData that Room re-queries after each change to the table, and every other method blocks its
 * caller.
 */
package com.cynetor.vncore.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.cynetor.vncore.model.Organization

@Dao
interface OrganizationDao {

    @Query("SELECT * FROM organizations where uuid = :organizationUUID")
    fun getOrganization(organizationUUID: String): LiveData<Organization>

    @Insert
    fun insertOrganizations(organization: List<Organization>)

    @Insert
    fun insertOrganization(organization: Organization)

    /**
     * Matches rows by primary key, and entries with no stored row are skipped rather than failing.
     */
    @Delete
    fun deleteOrganizations(organizations: List<Organization>)

    @Delete
    fun deleteOrganization(organization: Organization)

    @Query("DELETE FROM organizations where uuid = :organizationUUID")
    fun deleteOrganization(organizationUUID: String)

    @Query("SELECT count(*) FROM organizations")
    fun count(): Int
}
