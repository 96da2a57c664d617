/*
 * Builds the SQLite open helper for AppDatabase and hands out its DAO. On first open,
 * RoomOpenHelper creates the MyTimerModle table and room_master_table. On every open, it checks
 * the stored identity hash and validates the table's columns against the expected layout. onOpen
 * then starts the invalidation tracker that lets DaoAccess's LiveData queries run again after
 * writes. clearAllTables empties the table, and DaoAccess() creates a single DaoAccess_Impl
 * lazily.
 */
package com.jalrolix.timer.DBHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalrolix.timer.HelperInterface.DaoAccess;
import com.jalrolix.timer.HelperInterface.DaoAccess_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database implementation, in the generated form beside DaoAccess_Impl: creates and checks
 * the MyTimerModle table with the columns DaoAccess_Impl writes and reads.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so that the unlocked read in DaoAccess() sees a fully built DAO.
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version. The identity hash passed to
    // RoomOpenHelper must equal the one written into room_master_table, because RoomOpenHelper
    // compares them on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns and NOT NULL flags here must agree with those listed in onValidateSchema, or
        // validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyTimerModle` (`timerid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timername` TEXT, `colorcode` TEXT, `duration` INTEGER NOT NULL, `total_duration_mills` INTEGER NOT NULL, `reminder` INTEGER NOT NULL, `tasks` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for this id, however often table creation runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '89ceb43fbdece03435464e926ef5c051')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; registered callbacks are told after the table is dropped.
        _db.execSQL("DROP TABLE IF EXISTS `MyTimerModle`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts, so the tracker works on this
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text sync triggers before a migration; this schema has no full-text
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 7 matches the seven columns below.
        final HashMap<String, TableInfo.Column> _columnsMyTimerModle = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, SQL type, not-null, primary-key position (1 only for timerid)
        // and default value.
        _columnsMyTimerModle.put("timerid", new TableInfo.Column("timerid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyTimerModle.put("timername", new TableInfo.Column("timername", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyTimerModle.put("colorcode", new TableInfo.Column("colorcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyTimerModle.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyTimerModle.put("total_duration_mills", new TableInfo.Column("total_duration_mills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyTimerModle.put("reminder", new TableInfo.Column("reminder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyTimerModle.put("tasks", new TableInfo.Column("tasks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyTimerModle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyTimerModle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyTimerModle = new TableInfo("MyTimerModle", _columnsMyTimerModle, _foreignKeysMyTimerModle, _indicesMyTimerModle);
        final TableInfo _existingMyTimerModle = TableInfo.read(_db, "MyTimerModle");
        // A false result makes RoomOpenHelper refuse to open the database, with the expected and
        // found layouts in the message.
        if (! _infoMyTimerModle.equals(_existingMyTimerModle)) {
          return new RoomOpenHelper.ValidationResult(false, "MyTimerModle(com.jalrolix.timer.Modle.MyTimerModle).\n"
                  + " Expected:\n" + _infoMyTimerModle + "\n"
                  + " Found:\n" + _existingMyTimerModle);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "89ceb43fbdece03435464e926ef5c051", "89ceb43fbdece03435464e926ef5c051");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses the helper factory from the configuration that Room.databaseBuilder assembled.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Watching MyTimerModle is what refreshes MyTimerActivity's list after an insert or delete
    // from any thread.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MyTimerModle");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MyTimerModle`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after endTransaction so the write-ahead log is folded into the main
      // file. VACUUM runs only outside a transaction, where SQLite allows it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess DaoAccess() {
    // Fast path without the lock once the DAO exists; the second null check inside the lock stops
    // two threads from each creating one.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}
