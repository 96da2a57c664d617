/*
 * Implements the timer DAO on a Room database by turning each call into SQL on the MyTimerModle
 * table. The constructor builds four statement adapters that bind a MyTimerModle's fields to
 * positional parameters, using the shared DataConverter to flatten the task list into one string
 * column. Each write method runs its adapter inside its own transaction. The read methods run a
 * query and map each cursor row back into a MyTimerModle through the same converter. They return a
 * list, a single match, or a LiveData that re-runs the query whenever the table is invalidated.
 */
package com.jalrolix.timer.HelperInterface;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrolix.timer.DBHelper.DataConverter;
import com.jalrolix.timer.Modle.MyTimerModle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class DaoAccess_Impl implements DaoAccess {
  /**
   * Database that supplies the transactions, queries, query executor and invalidation tracker used
   * by the methods below.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter used only by insertAll; its statement aborts on a key conflict.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMyTimerModle;

  /**
   * Replace-on-conflict insert adapter used only by insert, which also reports the id of the
   * inserted row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMyTimerModle_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMyTimerModle;

  /**
   * Update adapter that finds the row by timerid and overwrites every column.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMyTimerModle;

  /**
   * One converter instance is shared by all write bindings and all read mappings, so the tasks
   * column is written and read in the same string form.
   */
  private final DataConverter __dataConverter = new DataConverter();

  public DaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyTimerModle = new EntityInsertionAdapter<MyTimerModle>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a timerid of 0 into NULL, so an entity whose id was never set is not
        // stored under the literal key 0; OR ABORT makes a duplicate key fail the statement with
        // an exception.
        return "INSERT OR ABORT INTO `MyTimerModle`(`timerid`,`timername`,`colorcode`,`duration`,`total_duration_mills`,`reminder`,`tasks`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyTimerModle value) {
        // Parameter positions follow the column list in the query, 1 for timerid through 7 for
        // tasks; changing one side without the other binds values to the wrong columns.
        stmt.bindLong(1, value.getTimerid());
        // Strings are checked first so that a missing name is stored as SQL NULL instead of being
        // passed to bindString.
        if (value.getTimername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTimername());
        }
        if (value.getColorcode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColorcode());
        }
        stmt.bindLong(4, value.getDuration());
        stmt.bindLong(5, value.getTotalDurationInMills());
        stmt.bindLong(6, value.getReminder());
        final String _tmp;
        // The task list is flattened to one string, and a null result from the converter is stored
        // as SQL NULL.
        _tmp = __dataConverter.fromTasksListToString(value.getTasks());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__insertionAdapterOfMyTimerModle_1 = new EntityInsertionAdapter<MyTimerModle>(__db) {
      @Override
      public String createQuery() {
        // Binds the same columns as the adapter above, but OR REPLACE removes any existing row
        // with the same timerid before inserting, so a repeated id overwrites instead of failing;
        // an id of 0 still becomes NULL.
        return "INSERT OR REPLACE INTO `MyTimerModle`(`timerid`,`timername`,`colorcode`,`duration`,`total_duration_mills`,`reminder`,`tasks`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyTimerModle value) {
        stmt.bindLong(1, value.getTimerid());
        if (value.getTimername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTimername());
        }
        if (value.getColorcode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColorcode());
        }
        stmt.bindLong(4, value.getDuration());
        stmt.bindLong(5, value.getTotalDurationInMills());
        stmt.bindLong(6, value.getReminder());
        final String _tmp;
        _tmp = __dataConverter.fromTasksListToString(value.getTasks());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__deletionAdapterOfMyTimerModle = new EntityDeletionOrUpdateAdapter<MyTimerModle>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so every other field of the passed timer is ignored, and a timer
        // whose id matches no row deletes nothing.
        return "DELETE FROM `MyTimerModle` WHERE `timerid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyTimerModle value) {
        stmt.bindLong(1, value.getTimerid());
      }
    };
    this.__updateAdapterOfMyTimerModle = new EntityDeletionOrUpdateAdapter<MyTimerModle>(__db) {
      @Override
      public String createQuery() {
        // timerid appears both in SET and in WHERE, and both are bound from the same getter, so
        // the key is written back unchanged while the row is located by that id.
        return "UPDATE OR REPLACE `MyTimerModle` SET `timerid` = ?,`timername` = ?,`colorcode` = ?,`duration` = ?,`total_duration_mills` = ?,`reminder` = ?,`tasks` = ? WHERE `timerid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyTimerModle value) {
        stmt.bindLong(1, value.getTimerid());
        if (value.getTimername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTimername());
        }
        if (value.getColorcode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColorcode());
        }
        stmt.bindLong(4, value.getDuration());
        stmt.bindLong(5, value.getTotalDurationInMills());
        stmt.bindLong(6, value.getReminder());
        final String _tmp;
        _tmp = __dataConverter.fromTasksListToString(value.getTasks());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // Parameter 8 fills the WHERE clause; an id that matches no row makes the update change
        // nothing.
        stmt.bindLong(8, value.getTimerid());
      }
    };
  }

  @Override
  public void insertAll(List<MyTimerModle> timers) {
    // All rows go through one transaction. If any insert aborts on a duplicate id, the exception
    // skips setTransactionSuccessful and endTransaction rolls back the rows already inserted, so a
    // list of three with a clash in the third stores none.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMyTimerModle.insert(timers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(MyTimerModle timer) {
    __db.beginTransaction();
    try {
      // The id is captured before setTransactionSuccessful and returned from inside try, so
      // endTransaction in finally commits before the caller receives it.
      long _result = __insertionAdapterOfMyTimerModle_1.insertAndReturnId(timer);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MyTimerModle timer) {
    __db.beginTransaction();
    try {
      // handle reports the affected row count, but it is dropped here, so callers cannot tell
      // whether a row was deleted.
      __deletionAdapterOfMyTimerModle.handle(timer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MyTimerModle timer) {
    __db.beginTransaction();
    try {
      // Runs in its own transaction like the other writes, and the affected row count is dropped
      // here as well.
      __updateAdapterOfMyTimerModle.handle(timer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MyTimerModle> getAll() {
    final String _sql = "SELECT * FROM MyTimerModle";
    // Statements come from a shared pool; 0 is the number of bind arguments, and the release in
    // finally returns this statement to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop; getColumnIndexOrThrow throws if
      // the result lacks one of these columns.
      final int _cursorIndexOfTimerid = _cursor.getColumnIndexOrThrow("timerid");
      final int _cursorIndexOfTimername = _cursor.getColumnIndexOrThrow("timername");
      final int _cursorIndexOfColorcode = _cursor.getColumnIndexOrThrow("colorcode");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTotalDurationInMills = _cursor.getColumnIndexOrThrow("total_duration_mills");
      final int _cursorIndexOfReminder = _cursor.getColumnIndexOrThrow("reminder");
      final int _cursorIndexOfTasks = _cursor.getColumnIndexOrThrow("tasks");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<MyTimerModle> _result = new ArrayList<MyTimerModle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyTimerModle _item;
        _item = new MyTimerModle();
        final int _tmpTimerid;
        // timerid and reminder are read as int and the two duration columns as long, matching the
        // setter types.
        _tmpTimerid = _cursor.getInt(_cursorIndexOfTimerid);
        _item.setTimerid(_tmpTimerid);
        final String _tmpTimername;
        _tmpTimername = _cursor.getString(_cursorIndexOfTimername);
        _item.setTimername(_tmpTimername);
        final String _tmpColorcode;
        _tmpColorcode = _cursor.getString(_cursorIndexOfColorcode);
        _item.setColorcode(_tmpColorcode);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpTotalDurationInMills;
        _tmpTotalDurationInMills = _cursor.getLong(_cursorIndexOfTotalDurationInMills);
        _item.setTotalDurationInMills(_tmpTotalDurationInMills);
        final int _tmpReminder;
        _tmpReminder = _cursor.getInt(_cursorIndexOfReminder);
        _item.setReminder(_tmpReminder);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTasks);
        // The stored string goes back through the same converter that wrote it; a NULL column
        // reaches the converter as null.
        _item.setTasks(__dataConverter.fromStringToTasksList(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MyTimerModle findByName(String timername) {
    // LIKE matches by pattern: % and _ in the argument act as wildcards, and ASCII letters match
    // regardless of case, so 'tea' finds 'Tea'.
    final String _sql = "SELECT * FROM MyTimerModle WHERE timername LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds SQL NULL, and LIKE NULL is never true, so the method then returns null.
    if (timername == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timername);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimerid = _cursor.getColumnIndexOrThrow("timerid");
      final int _cursorIndexOfTimername = _cursor.getColumnIndexOrThrow("timername");
      final int _cursorIndexOfColorcode = _cursor.getColumnIndexOrThrow("colorcode");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTotalDurationInMills = _cursor.getColumnIndexOrThrow("total_duration_mills");
      final int _cursorIndexOfReminder = _cursor.getColumnIndexOrThrow("reminder");
      final int _cursorIndexOfTasks = _cursor.getColumnIndexOrThrow("tasks");
      final MyTimerModle _result;
      // LIMIT 1 with moveToFirst gives the first row SQLite returns, or null when none matches;
      // with no ORDER BY, the query does not fix which of several matches that is.
      if(_cursor.moveToFirst()) {
        _result = new MyTimerModle();
        final int _tmpTimerid;
        _tmpTimerid = _cursor.getInt(_cursorIndexOfTimerid);
        _result.setTimerid(_tmpTimerid);
        final String _tmpTimername;
        _tmpTimername = _cursor.getString(_cursorIndexOfTimername);
        _result.setTimername(_tmpTimername);
        final String _tmpColorcode;
        _tmpColorcode = _cursor.getString(_cursorIndexOfColorcode);
        _result.setColorcode(_tmpColorcode);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final long _tmpTotalDurationInMills;
        _tmpTotalDurationInMills = _cursor.getLong(_cursorIndexOfTotalDurationInMills);
        _result.setTotalDurationInMills(_tmpTotalDurationInMills);
        final int _tmpReminder;
        _tmpReminder = _cursor.getInt(_cursorIndexOfReminder);
        _result.setReminder(_tmpReminder);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTasks);
        _result.setTasks(__dataConverter.fromStringToTasksList(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MyTimerModle>> fetchAllTimer() {
    final String _sql = "SELECT * FROM MyTimerModle ORDER by timerid DESC";
    // This statement is acquired once and reused by every recomputation; it returns to the pool
    // only in finalize, when the wrapper below is garbage collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database's query executor, so fetchAllTimer returns
    // at once without querying on the caller's thread.
    return new ComputableLiveData<List<MyTimerModle>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MyTimerModle> compute() {
        // The observer is created only on the first compute and kept in a field; the tracker holds
        // it weakly, so this field keeps it alive for as long as the wrapper lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("MyTimerModle") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to MyTimerModle marks the data stale, and invalidate triggers another
              // compute that delivers a fresh list to observers.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The query runs again on every compute; ordering by timerid DESC puts the highest id
        // first, so ids 1, 2, 3 come out as 3, 2, 1.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTimerid = _cursor.getColumnIndexOrThrow("timerid");
          final int _cursorIndexOfTimername = _cursor.getColumnIndexOrThrow("timername");
          final int _cursorIndexOfColorcode = _cursor.getColumnIndexOrThrow("colorcode");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfTotalDurationInMills = _cursor.getColumnIndexOrThrow("total_duration_mills");
          final int _cursorIndexOfReminder = _cursor.getColumnIndexOrThrow("reminder");
          final int _cursorIndexOfTasks = _cursor.getColumnIndexOrThrow("tasks");
          final List<MyTimerModle> _result = new ArrayList<MyTimerModle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MyTimerModle _item;
            _item = new MyTimerModle();
            final int _tmpTimerid;
            _tmpTimerid = _cursor.getInt(_cursorIndexOfTimerid);
            _item.setTimerid(_tmpTimerid);
            final String _tmpTimername;
            _tmpTimername = _cursor.getString(_cursorIndexOfTimername);
            _item.setTimername(_tmpTimername);
            final String _tmpColorcode;
            _tmpColorcode = _cursor.getString(_cursorIndexOfColorcode);
            _item.setColorcode(_tmpColorcode);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final long _tmpTotalDurationInMills;
            _tmpTotalDurationInMills = _cursor.getLong(_cursorIndexOfTotalDurationInMills);
            _item.setTotalDurationInMills(_tmpTotalDurationInMills);
            final int _tmpReminder;
            _tmpReminder = _cursor.getInt(_cursorIndexOfReminder);
            _item.setReminder(_tmpReminder);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTasks);
            _item.setTasks(__dataConverter.fromStringToTasksList(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement must stay available for later
          // recomputations.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
