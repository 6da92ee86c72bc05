/*
 * Room database implementation for the fishing log, with two tables: fishing_spots and catches,
 * where each catch may point to a spot through spotId. When the database is created, Room builds
 * both tables and stores an identity hash. On every open it turns on foreign keys and starts the
 * invalidation tracker, which watches both tables so that observing queries run again after
 * writes. After creation or migration, onValidateSchema compares each live table against the
 * expected columns, foreign key and indexes, and it rejects the database at the first difference.
 * DAOs are built lazily from this instance and then reused.
 */
package pl.dordaro.mojrejestrpolowow.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ACTUAL_WITHOUT_EXPECT")
public class FishingLogDatabase_Impl : FishingLogDatabase() {
  /**
   * Built on the first call to fishingSpotDao() and then kept; Kotlin's default lazy is
   * synchronized, so concurrent first calls still share one instance.
   */
  private val _fishingSpotDao: Lazy<FishingSpotDao> = lazy {
    FishingSpotDao_Impl(this)
  }

  /**
   * Uses the same lazy, single-instance pattern as the spot DAO, built on the first catchDao()
   * call.
   */
  private val _catchDao: Lazy<CatchDao> = lazy {
    CatchDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 2; the first hash is the one that createAllTables writes to
    // room_master_table, and Room compares the stored value on open to detect a schema that
    // changed without a version bump.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "17e68a5851debeb8587b5db5ab9a80a0", "9fb23d6d87fea9cbbc812101ffbb8740") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `fishing_spots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, `note` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        // ON DELETE SET NULL keeps a catch when its spot is deleted and clears spotId instead;
        // spotId is nullable, so a catch can also exist with no spot at all.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `spotId` INTEGER, `species` TEXT NOT NULL, `lengthCm` REAL, `weightKg` REAL, `timestamp` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `locationAccuracyMeters` REAL, `photoPath` TEXT, `note` TEXT NOT NULL, `released` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, FOREIGN KEY(`spotId`) REFERENCES `fishing_spots`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // Indexes spotId for lookups by spot and for the foreign-key check when a spot is deleted;
        // timestamp is indexed so that queries filtering or sorting by it can use an index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_catches_spotId` ON `catches` (`spotId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_catches_timestamp` ON `catches` (`timestamp`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Fixed row id 42 holds the single identity-hash row; INSERT OR REPLACE overwrites that
        // row rather than adding a second one.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17e68a5851debeb8587b5db5ab9a80a0')")
      }

      // Room uses this when it recreates the database destructively; room_master_table is not
      // dropped, and createAllTables later replaces its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `fishing_spots`")
        connection.execSQL("DROP TABLE IF EXISTS `catches`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite leaves foreign-key enforcement off for each connection, so without this the SET
        // NULL rule would not run: deleting spot 3 would leave its catches still holding spotId 3.
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Expected shape of fishing_spots. The Column arguments are name, type, notNull,
        // primary-key position (1 for id, 0 otherwise), default value and origin; latitude and
        // longitude are nullable Double, so their notNull is false.
        val _columnsFishingSpots: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFishingSpots.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFishingSpots.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFishingSpots.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFishingSpots.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFishingSpots.put("note", TableInfo.Column("note", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFishingSpots.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFishingSpots.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFishingSpots: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFishingSpots: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFishingSpots: TableInfo = TableInfo("fishing_spots", _columnsFishingSpots,
            _foreignKeysFishingSpots, _indicesFishingSpots)
        // read() inspects the live table, and equals compares columns, foreign keys and indices,
        // so drift such as a NOT NULL left off by a migration fails here.
        val _existingFishingSpots: TableInfo = read(connection, "fishing_spots")
        if (!_infoFishingSpots.equals(_existingFishingSpots)) {
          // Returns at the first mismatching table, so catches is checked only if fishing_spots
          // passed; the message prints both the expected and found shapes.
          return ValidationResult(false, """
              |fishing_spots(pl.dordaro.mojrejestrpolowow.data.FishingSpotEntity).
              | Expected:
              |$_infoFishingSpots
              | Found:
              |$_existingFishingSpots
              """.trimMargin())
        }
        val _columnsCatches: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCatches.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("spotId", TableInfo.Column("spotId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("species", TableInfo.Column("species", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("lengthCm", TableInfo.Column("lengthCm", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("weightKg", TableInfo.Column("weightKg", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("locationAccuracyMeters",
            TableInfo.Column("locationAccuracyMeters", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("photoPath", TableInfo.Column("photoPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("note", TableInfo.Column("note", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("released", TableInfo.Column("released", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCatches.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are referenced table, on-delete, on-update, child columns and parent
        // columns, mirroring the CREATE TABLE clause; a migration that leaves out SET NULL fails
        // validation.
        _foreignKeysCatches.add(TableInfo.ForeignKey("fishing_spots", "SET NULL", "NO ACTION",
            listOf("spotId"), listOf("id")))
        val _indicesCatches: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both indices are non-unique, single-column and ascending; their names must match the
        // ones created in createAllTables.
        _indicesCatches.add(TableInfo.Index("index_catches_spotId", false, listOf("spotId"),
            listOf("ASC")))
        _indicesCatches.add(TableInfo.Index("index_catches_timestamp", false, listOf("timestamp"),
            listOf("ASC")))
        val _infoCatches: TableInfo = TableInfo("catches", _columnsCatches, _foreignKeysCatches,
            _indicesCatches)
        val _existingCatches: TableInfo = read(connection, "catches")
        if (!_infoCatches.equals(_existingCatches)) {
          return ValidationResult(false, """
              |catches(pl.dordaro.mojrejestrpolowow.data.CatchEntity).
              | Expected:
              |$_infoCatches
              | Found:
              |$_existingCatches
              """.trimMargin())
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the two tables are tracked, with no shadow tables or views; a write to either one
    // notifies observers of queries that read it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "fishing_spots", "catches")
  }

  public override fun clearAllTables() {
    // Deletes the rows of both tables; true tells Room that the schema declares foreign keys,
    // which matters here because catches references fishing_spots.
    super.performClear(true, "fishing_spots", "catches")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO implementation reports the type converters its queries need, and the map is keyed
    // by the DAO interface.
    _typeConvertersMap.put(FishingSpotDao::class, FishingSpotDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CatchDao::class, CatchDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // Left empty: at schema version 2 there are no auto-migrations.
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns an empty list whatever specs are passed, in line with the empty spec set above.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily created instance on every call.
   */
  public override fun fishingSpotDao(): FishingSpotDao = _fishingSpotDao.value

  public override fun catchDao(): CatchDao = _catchDao.value
}
