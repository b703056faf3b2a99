/*
 * Room database over five tables, shared as one instance per process, with one DAO per area;
 * shopping rows are reached through the supply DAO.
 */
package com.selvolor.camper.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        CampsiteEntity::class,
        ChecklistProgressEntity::class,
        SupplyStatusEntity::class,
        ShoppingItemEntity::class,
        TripSegmentEntity::class
    ],
    version = 3,
    exportSchema = false
)
abstract class SelvoLorDatabase : RoomDatabase() {
    abstract fun campsiteDao(): CampsiteDao
    abstract fun checklistDao(): ChecklistDao
    abstract fun supplyDao(): SupplyDao
    abstract fun tripSegmentDao(): TripSegmentDao

    companion object {
        /**
         * Volatile so that an instance assigned inside the lock is seen by threads that read it
         * without taking the lock.
         */
        @Volatile private var instance: SelvoLorDatabase? = null

        fun getInstance(context: Context): SelvoLorDatabase {
            return instance ?: synchronized(this) {
                // The second check under the lock keeps two racing threads from building two
                // databases; a schema version change without a migration drops and rebuilds every
                // table, losing stored data.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    SelvoLorDatabase::class.java,
                    "selvolor_camper.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
