/*
 * Serves two tables: the single supply status row, and the shopping list with its clearing of
 * ticked items.
 */
package com.selvolor.camper.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SupplyDao {
    /**
     * Only the row with id 1, the entity's default id, is read; the flow emits null until a status
     * has been saved.
     */
    @Query("SELECT * FROM supply_status WHERE id = 1")
    fun observeStatus(): Flow<SupplyStatusEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStatus(entity: SupplyStatusEntity)

    /**
     * Open items (done = 0) come first, newest first within each group.
     */
    @Query("SELECT * FROM shopping_items ORDER BY done ASC, createdAt DESC")
    fun observeShopping(): Flow<List<ShoppingItemEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertShopping(entity: ShoppingItemEntity): Long

    @Query("DELETE FROM shopping_items WHERE id = :id")
    suspend fun deleteShopping(id: Long)

    /**
     * Room stores the Boolean as an integer, so done = 1 selects the ticked items.
     */
    @Query("DELETE FROM shopping_items WHERE done = 1")
    suspend fun clearDoneShopping()
}
