/*
 * Room query contract for the devices table: the uuid lookup returns LiveData that refreshes when
 * the table changes, while the writes and count block the calling thread.
 */
package com.cynetor.vncore.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.cynetor.vncore.model.Device

@Dao
interface DeviceDao {

    @Query("SELECT * FROM devices where uuid = :deviceUUID")
    fun getDevice(deviceUUID: String): LiveData<Device>

    @Insert
    fun insertDevices(device: List<Device>)

    @Insert
    fun insertDevice(device: Device)

    @Delete
    fun deleteDevices(devices: List<Device>)

    @Delete
    fun deleteDevice(device: Device)

    /**
     * Deletes by uuid value without needing a Device object; if no row matches, nothing is
     * deleted.
     */
    @Query("DELETE FROM devices where uuid = :deviceUUID")
    fun deleteDevice(deviceUUID: String)

    @Query("SELECT count(*) FROM devices")
    fun count(): Int
}
