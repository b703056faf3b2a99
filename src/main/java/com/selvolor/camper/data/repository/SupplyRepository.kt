/*
 * Connects the supply DAO to the domain models. Status and shopping items are read as flows mapped
 * to domain types, and writes convert them back to entities. Percent fields are clamped to 0..100
 * when read and when written, so out-of-range values reach neither callers nor storage. Shopping
 * categories are stored by enum name and parsed back with a fallback.
 */
package com.selvolor.camper.data.repository

import com.selvolor.camper.data.local.ShoppingItemEntity
import com.selvolor.camper.data.local.SupplyDao
import com.selvolor.camper.data.local.SupplyStatusEntity
import com.selvolor.camper.domain.supplies.ShoppingCategory
import com.selvolor.camper.domain.supplies.ShoppingItem
import com.selvolor.camper.domain.supplies.SupplyStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SupplyRepository(private val dao: SupplyDao) {
    /**
     * When no status row exists, the DAO's null emission becomes a default SupplyStatus instead of
     * a null value.
     */
    fun observeStatus(): Flow<SupplyStatus> = dao.observeStatus().map { it?.toDomain() ?: SupplyStatus() }
    fun observeShopping(): Flow<List<ShoppingItem>> = dao.observeShopping().map { list -> list.map { it.toDomain() } }

    suspend fun saveStatus(status: SupplyStatus) {
        dao.upsertStatus(status.toEntity())
    }

    suspend fun addShopping(text: String, category: ShoppingCategory) {
        val cleanText = text.trim()
        // Blank or whitespace-only input is silently ignored; otherwise "  milk " is stored as
        // "milk".
        if (cleanText.isEmpty()) return
        // The id and createdAt are not passed, so they take the entity's default values.
        dao.upsertShopping(ShoppingItemEntity(text = cleanText, done = false, category = category.name))
    }

    suspend fun setShoppingDone(item: ShoppingItem, done: Boolean) {
        // Every field, including id and createdAt, is copied from the item, so only the done flag
        // differs from the existing row.
        dao.upsertShopping(
            ShoppingItemEntity(
                id = item.id,
                text = item.text,
                done = done,
                category = item.category.name,
                createdAt = item.createdAt
            )
        )
    }

    suspend fun deleteShopping(id: Long) {
        dao.deleteShopping(id)
    }

    suspend fun clearDoneShopping() {
        dao.clearDoneShopping()
    }

    /**
     * Clamping example: a stored battery value of 130 reads as 100, and -5 reads as 0.
     */
    private fun SupplyStatusEntity.toDomain() = SupplyStatus(
        freshWaterPercent = freshWaterPercent.coerceIn(0, 100),
        wasteWaterPercent = wasteWaterPercent.coerceIn(0, 100),
        batteryPercent = batteryPercent.coerceIn(0, 100),
        shorePower = shorePower,
        gasBottle1Percent = gasBottle1Percent.coerceIn(0, 100),
        gasBottle2Percent = gasBottle2Percent.coerceIn(0, 100),
        notes = notes
    )

    // The status is stored as a single row with id 1
    private fun SupplyStatus.toEntity() = SupplyStatusEntity(
        id = 1,
        freshWaterPercent = freshWaterPercent.coerceIn(0, 100),
        wasteWaterPercent = wasteWaterPercent.coerceIn(0, 100),
        batteryPercent = batteryPercent.coerceIn(0, 100),
        shorePower = shorePower,
        gasBottle1Percent = gasBottle1Percent.coerceIn(0, 100),
        gasBottle2Percent = gasBottle2Percent.coerceIn(0, 100),
        notes = notes
    )

    /**
     * If the stored category name matches no enum constant, valueOf throws; runCatching turns that
     * into ALLGEMEIN.
     */
    private fun ShoppingItemEntity.toDomain() = ShoppingItem(
        id = id,
        text = text,
        done = done,
        category = runCatching { ShoppingCategory.valueOf(category) }.getOrDefault(ShoppingCategory.ALLGEMEIN),
        createdAt = createdAt
    )
}
