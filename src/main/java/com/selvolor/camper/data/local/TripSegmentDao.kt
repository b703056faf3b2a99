/*
 * Trip segments kept in a user-defined order given by sortOrder; the list is observed in that
 * order, and the current maximum helps place a new segment after the last one.
 */
package com.selvolor.camper.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TripSegmentDao {
    @Query("SELECT * FROM trip_segments ORDER BY sortOrder ASC")
    fun observeAll(): Flow<List<TripSegmentEntity>>

    /**
     * Returns null when the table is empty, because MAX over no rows yields NULL.
     */
    @Query("SELECT MAX(sortOrder) FROM trip_segments")
    suspend fun maxSortOrder(): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: TripSegmentEntity): Long

    @Query("DELETE FROM trip_segments WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * Removes every segment in one statement.
     */
    @Query("DELETE FROM trip_segments")
    suspend fun clear()
}
