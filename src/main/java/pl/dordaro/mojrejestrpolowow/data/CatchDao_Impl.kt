/*
 * Stores and reads fishing catches in the catches table through a Room database. Three adapters,
 * each built once per instance, hold the insert, update and delete SQL. Insert and update share
 * one column-binding routine, so their placeholders line up, and all three run inside a write
 * transaction. Reads prepare a SELECT, map each row with one shared routine and close the
 * statement in a finally block. The two observe methods return flows that re-run their query
 * whenever Room reports a change to the catches table, while getById reads once.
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
public class CatchDao_Impl(
  __db: RoomDatabase,
) : CatchDao {
  private val __db: RoomDatabase = __db

  /**
   * The id goes through nullif, so an entity with id 0 reaches the table as NULL, while any other
   * id is written as given: id 0 becomes NULL and id 7 stays 7. OR ABORT makes a constraint
   * conflict fail the statement with an error instead of replacing the row.
   */
  private val __insertAdapterOfCatchEntity: EntityInsertAdapter<CatchEntity> = object :
      EntityInsertAdapter<CatchEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `catches` (`id`,`spotId`,`species`,`lengthCm`,`weightKg`,`timestamp`,`latitude`,`longitude`,`locationAccuracyMeters`,`photoPath`,`note`,`released`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CatchEntity) {
      statement.bindLong(1, entity.id)
      // Fills placeholders 2 to 14 in the INSERT column order, so adding a column needs matching
      // edits here, in both SQL strings and in __entityFromStatement.
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfCatchEntity: EntityDeleteOrUpdateAdapter<CatchEntity> = object :
      EntityDeleteOrUpdateAdapter<CatchEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `catches` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CatchEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfCatchEntity: EntityDeleteOrUpdateAdapter<CatchEntity> = object :
      EntityDeleteOrUpdateAdapter<CatchEntity>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `catches` SET `id` = ?,`spotId` = ?,`species` = ?,`lengthCm` = ?,`weightKg` = ?,`timestamp` = ?,`latitude` = ?,`longitude` = ?,`locationAccuracyMeters` = ?,`photoPath` = ?,`note` = ?,`released` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CatchEntity) {
      statement.bindLong(1, entity.id)
      __bindColumns(statement, entity)
      // Binds the id a second time, into the WHERE placeholder, which is the 15th after the
      // fourteen SET values. An entity with id 7 runs SET id = 7 … WHERE id = 7, and an id with no
      // row updates nothing and raises no error.
      statement.bindLong(15, entity.id)
    }
  }

  /**
   * Returns the row id SQLite reports for the inserted row, which is how a caller learns the key
   * chosen when the entity's id was 0.
   */
  public override suspend fun insert(catchEntity: CatchEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCatchEntity.insertAndReturnId(_connection, catchEntity)
  }

  /**
   * Returns Unit, so the caller is not told whether any row matched.
   */
  public override suspend fun update(catchEntity: CatchEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfCatchEntity.handle(_connection, catchEntity)
  }

  /**
   * Deletes by id alone; no other field of the passed entity is read.
   */
  public override suspend fun delete(catchEntity: CatchEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfCatchEntity.handle(_connection, catchEntity)
  }

  public override fun observeAll(): Flow<List<CatchEntity>> {
    val _sql: String = "SELECT * FROM catches ORDER BY timestamp DESC"
    // Rows with equal timestamps come back in no fixed order; an empty table emits an empty list,
    // not null.
    return createFlow(__db, false, arrayOf("catches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CatchEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityFromStatement(_stmt))
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a row fails to map.
        _stmt.close()
      }
    }
  }

  public override fun observeById(id: Long): Flow<CatchEntity?> {
    val _sql: String = "SELECT * FROM catches WHERE id = ?"
    // Watches the whole catches table, so a write to any catch re-runs this lookup and emits
    // again, even when this row is unchanged.
    return createFlow(__db, false, arrayOf("catches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // Only the first row is read; no matching row emits null, which is also what follows once
        // the row is deleted.
        if (_stmt.step()) __entityFromStatement(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): CatchEntity? {
    val _sql: String = "SELECT * FROM catches WHERE id = ?"
    // Reads once, read-only and outside a transaction, unlike the write methods.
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
  private fun __bindColumns(statement: SQLiteStatement, entity: CatchEntity) {
    // Each nullable field is tested first, so a Kotlin null is stored as SQL NULL rather than as a
    // number.
    val _tmpSpotId: Long? = entity.spotId
    if (_tmpSpotId == null) statement.bindNull(2) else statement.bindLong(2, _tmpSpotId)
    statement.bindText(3, entity.species)
    val _tmpLengthCm: Double? = entity.lengthCm
    if (_tmpLengthCm == null) statement.bindNull(4) else statement.bindDouble(4, _tmpLengthCm)
    val _tmpWeightKg: Double? = entity.weightKg
    if (_tmpWeightKg == null) statement.bindNull(5) else statement.bindDouble(5, _tmpWeightKg)
    statement.bindLong(6, entity.timestamp)
    val _tmpLatitude: Double? = entity.latitude
    if (_tmpLatitude == null) statement.bindNull(7) else statement.bindDouble(7, _tmpLatitude)
    val _tmpLongitude: Double? = entity.longitude
    if (_tmpLongitude == null) statement.bindNull(8) else statement.bindDouble(8, _tmpLongitude)
    val _tmpAccuracy: Float? = entity.locationAccuracyMeters
    // Accuracy is a Float bound as a double; the reader narrows it back with toFloat.
    if (_tmpAccuracy == null) statement.bindNull(9) else statement.bindDouble(9, _tmpAccuracy.toDouble())
    val _tmpPhotoPath: String? = entity.photoPath
    if (_tmpPhotoPath == null) statement.bindNull(10) else statement.bindText(10, _tmpPhotoPath)
    statement.bindText(11, entity.note)
    // Stored as 1 or 0; reading treats any nonzero value as true.
    statement.bindLong(12, if (entity.released) 1L else 0L)
    statement.bindLong(13, entity.createdAt)
    statement.bindLong(14, entity.updatedAt)
  }

  /**
   * Column indexes are looked up by name, so the mapping does not depend on the column order that
   * SELECT * returns, and a missing column makes getColumnIndexOrThrow throw. Nullable columns are
   * tested with isNull before reading, so a stored NULL comes back as null.
   */
  private fun __entityFromStatement(_stmt: SQLiteStatement): CatchEntity {
    val _columnIndexOfSpotId: Int = getColumnIndexOrThrow(_stmt, "spotId")
    val _columnIndexOfLengthCm: Int = getColumnIndexOrThrow(_stmt, "lengthCm")
    val _columnIndexOfWeightKg: Int = getColumnIndexOrThrow(_stmt, "weightKg")
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
    val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "locationAccuracyMeters")
    val _columnIndexOfPhotoPath: Int = getColumnIndexOrThrow(_stmt, "photoPath")
    return CatchEntity(
      id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
      spotId = if (_stmt.isNull(_columnIndexOfSpotId)) null else _stmt.getLong(_columnIndexOfSpotId),
      species = _stmt.getText(getColumnIndexOrThrow(_stmt, "species")),
      lengthCm = if (_stmt.isNull(_columnIndexOfLengthCm)) null else
          _stmt.getDouble(_columnIndexOfLengthCm),
      weightKg = if (_stmt.isNull(_columnIndexOfWeightKg)) null else
          _stmt.getDouble(_columnIndexOfWeightKg),
      timestamp = _stmt.getLong(getColumnIndexOrThrow(_stmt, "timestamp")),
      latitude = if (_stmt.isNull(_columnIndexOfLatitude)) null else
          _stmt.getDouble(_columnIndexOfLatitude),
      longitude = if (_stmt.isNull(_columnIndexOfLongitude)) null else
          _stmt.getDouble(_columnIndexOfLongitude),
      locationAccuracyMeters = if (_stmt.isNull(_columnIndexOfAccuracy)) null else
          _stmt.getDouble(_columnIndexOfAccuracy).toFloat(),
      photoPath = if (_stmt.isNull(_columnIndexOfPhotoPath)) null else
          _stmt.getText(_columnIndexOfPhotoPath),
      note = _stmt.getText(getColumnIndexOrThrow(_stmt, "note")),
      released = _stmt.getLong(getColumnIndexOrThrow(_stmt, "released")).toInt() != 0,
      createdAt = _stmt.getLong(getColumnIndexOrThrow(_stmt, "createdAt")),
      updatedAt = _stmt.getLong(getColumnIndexOrThrow(_stmt, "updatedAt")),
    )
  }

  public companion object {
    /**
     * Empty because every column maps straight to a Long, Double, Float, String or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
