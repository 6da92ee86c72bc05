/*
 * Stores and reads fishing spots in the fishing_spots table. Three adapters hold the insert,
 * update and delete SQL, and writes run through them inside a transaction. Insert and update fill
 * the non-id columns through one shared binding routine, and every read maps rows through one
 * shared routine. The observe methods return flows that re-query on any change to fishing_spots,
 * while getById reads once.
 */
package pl.dordaro.mojrejestrpolowow.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class FishingSpotDao_Impl(
  __db: RoomDatabase,
) : FishingSpotDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfFishingSpotEntity: EntityInsertAdapter<FishingSpotEntity> = object :
      EntityInsertAdapter<FishingSpotEntity>() {
    // nullif turns an id of 0 into NULL and keeps any other id, so id 0 is written as NULL and id
    // 3 as 3. OR ABORT fails the statement on a constraint conflict.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `fishing_spots` (`id`,`name`,`latitude`,`longitude`,`note`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: FishingSpotEntity) {
      statement.bindLong(1, entity.id)
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfFishingSpotEntity: EntityDeleteOrUpdateAdapter<FishingSpotEntity> =
      object : EntityDeleteOrUpdateAdapter<FishingSpotEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `fishing_spots` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FishingSpotEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfFishingSpotEntity: EntityDeleteOrUpdateAdapter<FishingSpotEntity> =
      object : EntityDeleteOrUpdateAdapter<FishingSpotEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `fishing_spots` SET `id` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`note` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FishingSpotEntity) {
      statement.bindLong(1, entity.id)
      __bindColumns(statement, entity)
      // The WHERE placeholder is the 8th, after the seven SET values. An id matching no row
      // changes nothing and raises no error.
      statement.bindLong(8, entity.id)
    }
  }

  public override suspend fun insert(spot: FishingSpotEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfFishingSpotEntity.insertAndReturnId(_connection, spot)
  }

  public override suspend fun update(spot: FishingSpotEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfFishingSpotEntity.handle(_connection, spot)
  }

  public override suspend fun delete(spot: FishingSpotEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfFishingSpotEntity.handle(_connection, spot)
  }

  public override fun observeAll(): Flow<List<FishingSpotEntity>> {
    // NOCASE ignores ASCII letter case, so "jezioro" sorts before "Rzeka", whereas plain binary
    // order would put the capital R first. Letters outside ASCII are compared without case
    // folding.
    val _sql: String = "SELECT * FROM fishing_spots ORDER BY name COLLATE NOCASE ASC"
    return createFlow(__db, false, arrayOf("fishing_spots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<FishingSpotEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityFromStatement(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeById(id: Long): Flow<FishingSpotEntity?> {
    val _sql: String = "SELECT * FROM fishing_spots WHERE id = ?"
    // Watches the whole table, so a write to any spot re-runs this lookup and emits again.
    return createFlow(__db, false, arrayOf("fishing_spots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // No matching row emits null.
        if (_stmt.step()) __entityFromStatement(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): FishingSpotEntity? {
    val _sql: String = "SELECT * FROM fishing_spots WHERE id = ?"
    // Reads once, read-only and outside a transaction, and gives null when no row matches.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        if (_stmt.step()) __entityFromStatement(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  // Binds every column but id, from index 2 on, for both insert and update.
  private fun __bindColumns(statement: SQLiteStatement, entity: FishingSpotEntity) {
    statement.bindText(2, entity.name)
    val _tmpLatitude: Double? = entity.latitude
    if (_tmpLatitude == null) statement.bindNull(3) else statement.bindDouble(3, _tmpLatitude)
    val _tmpLongitude: Double? = entity.longitude
    if (_tmpLongitude == null) statement.bindNull(4) else statement.bindDouble(4, _tmpLongitude)
    statement.bindText(5, entity.note)
    statement.bindLong(6, entity.createdAt)
    statement.bindLong(7, entity.updatedAt)
  }

  /**
   * Only latitude and longitude are tested for NULL before reading; the other columns are read
   * directly.
   */
  private fun __entityFromStatement(_stmt: SQLiteStatement): FishingSpotEntity {
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
    return FishingSpotEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      name = _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
      latitude = if (_stmt.isNull(_columnIndexOfLatitude)) null else
          _stmt.getDouble(_columnIndexOfLatitude),
      longitude = if (_stmt.isNull(_columnIndexOfLongitude)) null else
          _stmt.getDouble(_columnIndexOfLongitude),
      note = _stmt.getText(getColumnIndexOrThrow(_stmt, "note")),
      createdAt = _stmt.getLong(getColumnIndexOrThrow(_stmt, "createdAt")),
      updatedAt = _stmt.getLong(getColumnIndexOrThrow(_stmt, "updatedAt")),
    )
  }

  public companion object {
    /**
     * Empty because each column maps straight to a Long, Double or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
