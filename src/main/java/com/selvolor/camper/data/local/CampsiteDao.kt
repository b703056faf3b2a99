/*
 * Room access to the campsites table: a live list of all rows with the newest creation time first,
 * lookup by id, and insert, update and delete of whole rows matched on their primary key.
 */
package com.selvolor.camper.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CampsiteDao {
    @Query("SELECT * FROM campsites ORDER BY createdAtEpochMs DESC")
    fun observeAll(): Flow<List<CampsiteEntity>>

    @Query("SELECT * FROM campsites WHERE id = :id")
    suspend fun getById(id: Long): CampsiteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CampsiteEntity): Long

    @Update
    suspend fun update(entity: CampsiteEntity)

    @Delete
    suspend fun delete(entity: CampsiteEntity)
}
