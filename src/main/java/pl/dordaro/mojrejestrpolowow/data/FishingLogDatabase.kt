/*
 * Room database over the catch and spot tables, handed out as one lazily built instance per
 * process.
 */
package pl.dordaro.mojrejestrpolowow.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [CatchEntity::class, FishingSpotEntity::class],
    version = 2,
    exportSchema = false,
)
abstract class FishingLogDatabase : RoomDatabase() {
    abstract fun catchDao(): CatchDao
    abstract fun fishingSpotDao(): FishingSpotDao

    companion object {
        /**
         * Volatile so a reader outside the lock sees an instance assigned by another thread.
         */
        @Volatile
        private var INSTANCE: FishingLogDatabase? = null

        fun get(context: Context): FishingLogDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock so two racing threads do not build two databases;
                // applicationContext avoids keeping an activity alive.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    FishingLogDatabase::class.java,
                    "fishing-log.db",
                )
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
