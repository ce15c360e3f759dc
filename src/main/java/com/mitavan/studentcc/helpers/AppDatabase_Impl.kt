/*
 * Builds and checks the SQLite schema behind the app's Room database and hands out one data-access
 * object per feature. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create all
 * 21 tables on a new file, drop them on a destructive reset, switch on foreign keys and change
 * tracking on open, and compare the live tables with the expected shapes after an upgrade.
 * createInvalidationTracker names the same 21 tables so observers hear about writes, and
 * clearAllTables empties them all in one transaction. Each DAO getter builds its implementation
 * lazily against this database object, and getAutoMigrations supplies the steps Room may chain to
 * reach schema version 14.
 */
package com.mitavan.studentcc.helpers

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.mitavan.studentcc.interfaces.AcademicSnapshotDao
import com.mitavan.studentcc.interfaces.AssignmentsDao
import com.mitavan.studentcc.interfaces.AttendanceDao
import com.mitavan.studentcc.interfaces.AttendanceRecordDao
import com.mitavan.studentcc.interfaces.CalendarEventDao
import com.mitavan.studentcc.interfaces.ClassStatsDao
import com.mitavan.studentcc.interfaces.CoursesDao
import com.mitavan.studentcc.interfaces.EventHubEventDao
import com.mitavan.studentcc.interfaces.ExamsDao
import com.mitavan.studentcc.interfaces.LaundryScheduleDao
import com.mitavan.studentcc.interfaces.LeaveDao
import com.mitavan.studentcc.interfaces.MarksDao
import com.mitavan.studentcc.interfaces.MessExpenseDao
import com.mitavan.studentcc.interfaces.MessMenuDao
import com.mitavan.studentcc.interfaces.ReceiptsDao
import com.mitavan.studentcc.interfaces.SpotlightDao
import com.mitavan.studentcc.interfaces.StaffDao
import com.mitavan.studentcc.interfaces.TimetableDao
import app.dao.AcademicSnapshotDaoImpl
import app.dao.AttendanceDaoImpl
import app.dao.AttendanceRecordDaoImpl
import app.dao.CalendarEventDaoImpl
import app.dao.CoursesDaoImpl
import app.dao.EventHubEventDaoImpl
import app.dao.ExamDaoImpl
import app.dao.LaundryScheduleDaoImpl
import app.dao.LeaveDaoImpl
import app.dao.MarksDaoImpl
import app.dao.MessExpenseDaoImpl
import app.dao.MessMenuDaoImpl
import app.dao.ReceiptDaoImpl
import app.dao.SpotlightDaoImpl
import app.dao.StaffDaoImpl
import app.dao.TimetableDaoImpl
import migrations.DatabaseMigration
import java.util.HashMap
import java.util.HashSet

/**
 * Concrete AppDatabase. It fills in Room's hooks for opening, change tracking, clearing,
 * converters and migrations, and exposes sixteen DAO getters, each backed by one lazy field below.
 */
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy in its default synchronized mode. The implementation is built
   * on first use, and concurrent first callers share that one instance. Every implementation
   * receives this database object.
   */
  private val _academicSnapshotDao: Lazy<AcademicSnapshotDao> = lazy {
    AcademicSnapshotDaoImpl(this)
  }

  /**
   * No AttendanceDaoImpl exists until attendanceDao() is first called.
   */
  private val _attendanceDao: Lazy<AttendanceDao> = lazy {
    AttendanceDaoImpl(this)
  }

  /**
   * Built on the first attendanceRecordDao() call and reused afterwards.
   */
  private val _attendanceRecordDao: Lazy<AttendanceRecordDao> = lazy {
    AttendanceRecordDaoImpl(this)
  }

  /**
   * Built on the first calendarEventDao() call.
   */
  private val _calendarEventDao: Lazy<CalendarEventDao> = lazy {
    CalendarEventDaoImpl(this)
  }

  /**
   * Built on the first coursesDao() call and held for the lifetime of this database object.
   */
  private val _coursesDao: Lazy<CoursesDao> = lazy {
    CoursesDaoImpl(this)
  }

  /**
   * The field's type is ExamsDao, while the class it builds is ExamDaoImpl. examsDao() reads this
   * field.
   */
  private val _examsDao: Lazy<ExamsDao> = lazy {
    ExamDaoImpl(this)
  }

  /**
   * Built on the first marksDao() call.
   */
  private val _marksDao: Lazy<MarksDao> = lazy {
    MarksDaoImpl(this)
  }

  /**
   * The field's type is ReceiptsDao, while the class it builds is ReceiptDaoImpl. receiptsDao()
   * reads this field.
   */
  private val _receiptsDao: Lazy<ReceiptsDao> = lazy {
    ReceiptDaoImpl(this)
  }

  /**
   * Built on the first spotlightDao() call.
   */
  private val _spotlightDao: Lazy<SpotlightDao> = lazy {
    SpotlightDaoImpl(this)
  }

  /**
   * Built on the first staffDao() call.
   */
  private val _staffDao: Lazy<StaffDao> = lazy {
    StaffDaoImpl(this)
  }

  /**
   * Built on the first timetableDao() call.
   */
  private val _timetableDao: Lazy<TimetableDao> = lazy {
    TimetableDaoImpl(this)
  }

  /**
   * Built on the first laundryScheduleDao() call.
   */
  private val _laundryScheduleDao: Lazy<LaundryScheduleDao> = lazy {
    LaundryScheduleDaoImpl(this)
  }

  /**
   * Built on the first messMenuDao() call.
   */
  private val _messMenuDao: Lazy<MessMenuDao> = lazy {
    MessMenuDaoImpl(this)
  }

  /**
   * Built on the first messExpenseDao() call.
   */
  private val _messExpenseDao: Lazy<MessExpenseDao> = lazy {
    MessExpenseDaoImpl(this)
  }

  /**
   * Built on the first leaveDao() call.
   */
  private val _leaveDao: Lazy<LeaveDao> = lazy {
    LeaveDaoImpl(this)
  }

  /**
   * Built on the first eventHubEventDao() call.
   */
  private val _eventHubEventDao: Lazy<EventHubEventDao> = lazy {
    EventHubEventDaoImpl(this)
  }

  /**
   * Room calls this once while the database object is set up. It only assembles the helper. The
   * delegate methods inside run later, when the helper opens, creates or upgrades the file.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // RoomOpenHelper creates, upgrades or opens the file and calls back into this delegate. The 14
    // passed to Delegate is the schema version stamped on a new file and the target of every
    // upgrade. For example, a file at version 10 must be carried to 14 by migrations before
    // onValidateSchema checks it. The two strings after the delegate are the identity hash that
    // createAllTables also stores, and a second hash that RoomOpenHelper also accepts as a match.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(14) {
      // Runs on an empty file. Every statement uses IF NOT EXISTS, so a table that already exists
      // is left untouched. Several tables reference courses before courses itself is created.
      // SQLite allows that, because a foreign key is only checked when rows are written.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // The id key has no AUTOINCREMENT, so the stored ids are the ones on the inserted rows.
        // Every other column may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `assignments` (`id` INTEGER NOT NULL, `course` TEXT, `title` TEXT, `intro` TEXT, `due_date` INTEGER, `cutoff_date` INTEGER, PRIMARY KEY(`id`))")
        // Deleting an assignment deletes its attachments through ON DELETE CASCADE, once onOpen
        // has turned foreign keys on. For example, removing assignment 7 removes every attachment
        // whose assignment_id is 7.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attachments` (`id` INTEGER NOT NULL, `assignment_id` INTEGER, `name` TEXT, `url` TEXT, `mimetype` TEXT, `size` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`assignment_id`) REFERENCES `assignments`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The id is AUTOINCREMENT. The course_id reference cascades, so deleting course 5 also
        // deletes every attendance summary row with course_id 5.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `attended` INTEGER, `total` INTEGER, `percentage` INTEGER, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Has the same cascade to courses as attendance. It also keeps a date_string next to the
        // INTEGER date.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `date` INTEGER, `session` TEXT, `status` TEXT, `remarks` TEXT, `date_string` TEXT, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // This is the only index in the schema. Its name, column and ordering must match the Index
        // built for attendance_records in onValidateSchema, or validation fails.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_attendance_records_course_id` ON `attendance_records` (`course_id`)")
        // Apart from id, date is the only NOT NULL column here, so every insert needs a date.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `month` TEXT, `date` INTEGER NOT NULL, `text` TEXT, `type` TEXT, `color` TEXT, `category` TEXT)")
        // Has no foreign keys. Rows are linked to courses only by the course_code text, so
        // deleting a course leaves these rows in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `class_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_code` TEXT, `exam_title` TEXT, `class_average` REAL, `max_score` REAL, `standard_deviation` REAL, `created_at` INTEGER, `updated_at` INTEGER)")
        // Parent of attendance, attendance_records, exams, marks and slots through their course_id
        // columns. Its id is declared without AUTOINCREMENT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `courses` (`id` INTEGER NOT NULL, `code` TEXT, `title` TEXT, `type` TEXT, `credits` REAL, `vtop_class_id` TEXT, `semester_id` TEXT, `course_system` TEXT, `venue` TEXT, `faculty` TEXT, PRIMARY KEY(`id`))")
        // Like class_stats, this table is keyed to a course by course_code text rather than by a
        // foreign key. All columns except id may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cumulative_marks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_code` TEXT, `theory_total` REAL, `theory_max` REAL, `lab_total` REAL, `lab_max` REAL, `project_total` REAL, `project_max` REAL, `grand_total` REAL, `grand_max` REAL, `grade` TEXT)")
        // isFeatured has DEFAULT 0, the only column default in the schema, and the expected column
        // in onValidateSchema carries the same "0". lastUpdated and isFree are NOT NULL with no
        // default, so every insert must supply them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `eventhub_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `category` TEXT, `date` TEXT, `venue` TEXT, `fee` TEXT, `teamSize` TEXT, `eventUrl` TEXT, `clubName` TEXT, `isFeatured` INTEGER NOT NULL DEFAULT 0, `lastUpdated` INTEGER NOT NULL, `isFree` INTEGER NOT NULL)")
        // The exam's course_id cascades, so deleting a course deletes its exam rows too.
        db.execSQL("CREATE TABLE IF NOT EXISTS `exams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `title` TEXT, `start_time` INTEGER, `end_time` INTEGER, `venue` TEXT, `seat_location` TEXT, `seat_number` INTEGER, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // last_updated is NOT NULL, while block, date and room_number may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `laundry_schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `block` TEXT, `date` TEXT, `room_number` TEXT, `last_updated` INTEGER NOT NULL)")
        // The primary key is the TEXT column leave_id. It is the only non-integer key in the
        // schema. The table name is quoted with backticks here and in every other statement.
        db.execSQL("CREATE TABLE IF NOT EXISTS `leave` (`leave_id` TEXT NOT NULL, `from_date` TEXT, `to_date` TEXT, `leave_type` TEXT, `reason` TEXT, `visit_place` TEXT, `status` TEXT, `remarks` TEXT, `applied_date` TEXT, `last_updated` INTEGER NOT NULL, PRIMARY KEY(`leave_id`))")
        // This course reference uses ON DELETE SET NULL, not CASCADE. Deleting course 5 keeps its
        // marks and sets their course_id to NULL. That works only because course_id is nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `marks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `title` TEXT, `score` REAL, `max_score` REAL, `weightage` REAL, `max_weightage` REAL, `average` REAL, `status` TEXT, `is_read` INTEGER, `signature` INTEGER, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // date, amount, balance_remaining and items_count are NOT NULL. The summary, image path
        // and location may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mess_expenses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `amount` REAL NOT NULL, `balance_remaining` REAL NOT NULL, `items_summary` TEXT, `items_count` INTEGER NOT NULL, `bill_image_path` TEXT, `location` TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `mess_menus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mess_type` TEXT, `day` TEXT, `breakfast` TEXT, `lunch` TEXT, `snacks` TEXT, `dinner` TEXT, `last_updated` INTEGER NOT NULL)")
        // Keyed by number, with no AUTOINCREMENT. amount and date are nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `receipts` (`number` INTEGER NOT NULL, `amount` REAL, `date` INTEGER, PRIMARY KEY(`number`))")
        // There are 13 columns, and every one except day_of_week and risk_reason is NOT NULL. An
        // insert must therefore supply all eleven of those values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `skip_recommendations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `day_of_week` TEXT, `can_skip` INTEGER NOT NULL, `is_risky` INTEGER NOT NULL, `has_classes` INTEGER NOT NULL, `is_long_weekend` INTEGER NOT NULL, `current_overall` REAL NOT NULL, `overall_after_skip` REAL NOT NULL, `num_classes` INTEGER NOT NULL, `has_labs` INTEGER NOT NULL, `risk_reason` TEXT, `calculated_at` INTEGER NOT NULL)")
        // Slots sit between courses and timetable. Deleting a course cascades to its slots, and
        // each deleted slot then cascades to the timetable rows that point at it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `slots` (`id` INTEGER NOT NULL, `slot` TEXT, `course_id` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // No foreign keys. is_read and signature are nullable INTEGER columns, as in marks.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spotlight` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `announcement` TEXT, `category` TEXT, `link` TEXT, `is_read` INTEGER, `signature` INTEGER)")
        // A generic type/key/value table with an AUTOINCREMENT id and no constraints beyond the
        // key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `staff` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `key` TEXT, `value` TEXT)")
        // Seven foreign keys, one per weekday column, each pointing at slots.id with cascade. A
        // row is deleted as soon as any one of its seven slots is deleted. For example, if monday
        // holds slot 3 and slot 3 is removed, the whole row goes, including the links for the
        // other six days.
        db.execSQL("CREATE TABLE IF NOT EXISTS `timetable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_time` TEXT, `end_time` TEXT, `sunday` INTEGER, `monday` INTEGER, `tuesday` INTEGER, `wednesday` INTEGER, `thursday` INTEGER, `friday` INTEGER, `saturday` INTEGER, FOREIGN KEY(`sunday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`monday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tuesday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`wednesday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`thursday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`friday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saturday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Room's bookkeeping table. It is left out of dropAllTables, clearAllTables and the
        // invalidation tracker's table list.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the schema identity hash in row 42. On later opens RoomOpenHelper reads this row
        // and compares it with the hashes given to its constructor, to tell whether the file
        // matches this schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c9d98ac224bcb328f8475c51545923f2')")
      }

      // Used when Room resets the file instead of migrating it. All 21 tables are dropped,
      // room_master_table is kept, and RoomOpenHelper then runs createAllTables to rebuild them.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `assignments`")
        db.execSQL("DROP TABLE IF EXISTS `attachments`")
        db.execSQL("DROP TABLE IF EXISTS `attendance`")
        db.execSQL("DROP TABLE IF EXISTS `attendance_records`")
        db.execSQL("DROP TABLE IF EXISTS `calendar_events`")
        db.execSQL("DROP TABLE IF EXISTS `class_stats`")
        db.execSQL("DROP TABLE IF EXISTS `courses`")
        db.execSQL("DROP TABLE IF EXISTS `cumulative_marks`")
        db.execSQL("DROP TABLE IF EXISTS `eventhub_events`")
        db.execSQL("DROP TABLE IF EXISTS `exams`")
        db.execSQL("DROP TABLE IF EXISTS `laundry_schedules`")
        db.execSQL("DROP TABLE IF EXISTS `leave`")
        db.execSQL("DROP TABLE IF EXISTS `marks`")
        db.execSQL("DROP TABLE IF EXISTS `mess_expenses`")
        db.execSQL("DROP TABLE IF EXISTS `mess_menus`")
        db.execSQL("DROP TABLE IF EXISTS `receipts`")
        db.execSQL("DROP TABLE IF EXISTS `skip_recommendations`")
        db.execSQL("DROP TABLE IF EXISTS `slots`")
        db.execSQL("DROP TABLE IF EXISTS `spotlight`")
        db.execSQL("DROP TABLE IF EXISTS `staff`")
        db.execSQL("DROP TABLE IF EXISTS `timetable`")
        // mCallbacks is RoomDatabase's list of builder-registered callbacks. It is null when none
        // were added, hence the check before looping.
        if (mCallbacks != null) {
          for (_callback: RoomDatabase.Callback in mCallbacks!!) {
            // Each registered callback hears about the reset once, after every table has been
            // dropped.
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks see the full set of tables.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          // Callbacks run in the order they appear in mCallbacks.
          for (_callback: RoomDatabase.Callback in mCallbacks!!) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // Stores the open handle in RoomDatabase's mDatabase, so Room's own members reach this
        // connection.
        mDatabase = db
        db.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_callback: RoomDatabase.Callback in mCallbacks!!) {
            _callback.onOpen(db)
          }
        }
      }

      // Runs before migration steps. dropFtsSyncTriggers removes any triggers Room keeps for FTS
      // tables, so those triggers cannot fire while the steps reshape tables.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      // Checks the file table by table, in alphabetical order. For each table it builds the
      // expected description, reads the live one with TableInfo.read, and returns an invalid
      // result at the first mismatch. Tables after the first bad one are therefore not checked.
      // Only when all 21 agree does it return valid. The Column arguments are: name, SQL type, NOT
      // NULL flag, position in the primary key (0 when not part of it), default value and origin.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // The initial capacity equals the column count, 6 here. The map is keyed by column name,
        // so the order of the put calls does not affect the comparison.
        val _columnsAssignments: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        // true and 1 mean NOT NULL and the first column of the primary key. This matches the id
        // column and PRIMARY KEY(`id`) in the CREATE statement.
        _columnsAssignments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("course", TableInfo.Column("course", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("intro", TableInfo.Column("intro", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("due_date", TableInfo.Column("due_date", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAssignments.put("cutoff_date", TableInfo.Column("cutoff_date", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys and no indices are expected for assignments. A foreign key found on the
        // file's table would make equals fail.
        val _foreignKeysAssignments: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesAssignments: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        // Combines name, columns, foreign keys and indices into the single description that equals
        // compares.
        val _infoAssignments: TableInfo = TableInfo("assignments", _columnsAssignments,
            _foreignKeysAssignments, _indicesAssignments)
        // Reads the live columns, foreign keys and indices of assignments from the open file.
        val _existingAssignments: TableInfo = TableInfo.read(db, "assignments")
        // equals compares the name, every column's type, nullability, key position and default,
        // the foreign keys and the indices. One differing attribute on one column fails the whole
        // table.
        if (!_infoAssignments.equals(_existingAssignments)) {
          // trimMargin removes the leading '|' margins and the blank first lines. The text becomes
          // the table name with its model class, then "Expected:", the expected description,
          // "Found:" and the live description, each on its own line. A false result makes the open
          // fail with this message.
          return RoomOpenHelper.ValidationResult(false, """
              |assignments(com.mitavan.studentcc.models.Assignment).
              | Expected:
              |""".trimMargin() + _infoAssignments + """
              |
              | Found:
              |""".trimMargin() + _existingAssignments)
        }
        // Same shape as assignments: six columns, with id as the sole NOT NULL key column.
        val _columnsAttachments: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        _columnsAttachments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("assignment_id", TableInfo.Column("assignment_id", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("url", TableInfo.Column("url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("mimetype", TableInfo.Column("mimetype", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachments.put("size", TableInfo.Column("size", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttachments: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // The ForeignKey arguments are: parent table, ON DELETE action, ON UPDATE action, child
        // columns and parent columns. They must mirror the FOREIGN KEY clause on attachments:
        // CASCADE on delete, NO ACTION on update, assignment_id to id.
        _foreignKeysAttachments.add(TableInfo.ForeignKey("assignments", "CASCADE", "NO ACTION",
            listOf("assignment_id"), listOf("id")))
        val _indicesAttachments: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAttachments: TableInfo = TableInfo("attachments", _columnsAttachments,
            _foreignKeysAttachments, _indicesAttachments)
        val _existingAttachments: TableInfo = TableInfo.read(db, "attachments")
        if (!_infoAttachments.equals(_existingAttachments)) {
          return RoomOpenHelper.ValidationResult(false, """
              |attachments(com.mitavan.studentcc.models.Attachment).
              | Expected:
              |""".trimMargin() + _infoAttachments + """
              |
              | Found:
              |""".trimMargin() + _existingAttachments)
        }
        // Five columns. Only the AUTOINCREMENT id is NOT NULL, so attended, total and percentage
        // may all be NULL.
        val _columnsAttendance: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
        _columnsAttendance.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("course_id", TableInfo.Column("course_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("attended", TableInfo.Column("attended", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("total", TableInfo.Column("total", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("percentage", TableInfo.Column("percentage", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttendance: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // Must match the course_id clause on attendance. If the cascade were changed to SET NULL
        // in one place only, the table would fail validation.
        _foreignKeysAttendance.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesAttendance: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAttendance: TableInfo = TableInfo("attendance", _columnsAttendance,
            _foreignKeysAttendance, _indicesAttendance)
        val _existingAttendance: TableInfo = TableInfo.read(db, "attendance")
        if (!_infoAttendance.equals(_existingAttendance)) {
          return RoomOpenHelper.ValidationResult(false, """
              |attendance(com.mitavan.studentcc.models.Attendance).
              | Expected:
              |""".trimMargin() + _infoAttendance + """
              |
              | Found:
              |""".trimMargin() + _existingAttendance)
        }
        // Seven columns, with the same cascade to courses as attendance.
        val _columnsAttendanceRecords: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsAttendanceRecords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceRecords.put("course_id", TableInfo.Column("course_id", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceRecords.put("date", TableInfo.Column("date", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceRecords.put("session", TableInfo.Column("session", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceRecords.put("status", TableInfo.Column("status", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceRecords.put("remarks", TableInfo.Column("remarks", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceRecords.put("date_string", TableInfo.Column("date_string", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttendanceRecords: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysAttendanceRecords.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesAttendanceRecords: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        // The Index arguments are: name, unique flag (false here), columns and sort orders. This
        // must match the CREATE INDEX on course_id, including its name.
        _indicesAttendanceRecords.add(TableInfo.Index("index_attendance_records_course_id", false,
            listOf("course_id"), listOf("ASC")))
        val _infoAttendanceRecords: TableInfo = TableInfo("attendance_records",
            _columnsAttendanceRecords, _foreignKeysAttendanceRecords, _indicesAttendanceRecords)
        val _existingAttendanceRecords: TableInfo = TableInfo.read(db, "attendance_records")
        if (!_infoAttendanceRecords.equals(_existingAttendanceRecords)) {
          return RoomOpenHelper.ValidationResult(false, """
              |attendance_records(com.mitavan.studentcc.models.AttendanceRecord).
              | Expected:
              |""".trimMargin() + _infoAttendanceRecords + """
              |
              | Found:
              |""".trimMargin() + _existingAttendanceRecords)
        }
        // Seven columns. date is the only NOT NULL data column.
        val _columnsCalendarEvents: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsCalendarEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarEvents.put("month", TableInfo.Column("month", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // true marks date as NOT NULL, matching `date` INTEGER NOT NULL in the CREATE statement.
        _columnsCalendarEvents.put("date", TableInfo.Column("date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarEvents.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarEvents.put("type", TableInfo.Column("type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarEvents.put("color", TableInfo.Column("color", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarEvents.put("category", TableInfo.Column("category", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalendarEvents: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesCalendarEvents: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCalendarEvents: TableInfo = TableInfo("calendar_events", _columnsCalendarEvents,
            _foreignKeysCalendarEvents, _indicesCalendarEvents)
        val _existingCalendarEvents: TableInfo = TableInfo.read(db, "calendar_events")
        if (!_infoCalendarEvents.equals(_existingCalendarEvents)) {
          return RoomOpenHelper.ValidationResult(false, """
              |calendar_events(com.mitavan.studentcc.models.CalendarEvent).
              | Expected:
              |""".trimMargin() + _infoCalendarEvents + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarEvents)
        }
        // Eight columns. The three statistics are REAL, and the two timestamps are INTEGER.
        val _columnsClassStats: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsClassStats.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("course_code", TableInfo.Column("course_code", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("exam_title", TableInfo.Column("exam_title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("class_average", TableInfo.Column("class_average", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("max_score", TableInfo.Column("max_score", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("standard_deviation", TableInfo.Column("standard_deviation", "REAL",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("created_at", TableInfo.Column("created_at", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("updated_at", TableInfo.Column("updated_at", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty sets: class_stats declares no foreign key and no index.
        val _foreignKeysClassStats: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesClassStats: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoClassStats: TableInfo = TableInfo("class_stats", _columnsClassStats,
            _foreignKeysClassStats, _indicesClassStats)
        val _existingClassStats: TableInfo = TableInfo.read(db, "class_stats")
        if (!_infoClassStats.equals(_existingClassStats)) {
          return RoomOpenHelper.ValidationResult(false, """
              |class_stats(com.mitavan.studentcc.models.ClassStats).
              | Expected:
              |""".trimMargin() + _infoClassStats + """
              |
              | Found:
              |""".trimMargin() + _existingClassStats)
        }
        // Ten columns. Only id is NOT NULL, and credits is the only REAL column.
        val _columnsCourses: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        _columnsCourses.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("code", TableInfo.Column("code", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("type", TableInfo.Column("type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("credits", TableInfo.Column("credits", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("vtop_class_id", TableInfo.Column("vtop_class_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("semester_id", TableInfo.Column("semester_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("course_system", TableInfo.Column("course_system", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("venue", TableInfo.Column("venue", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("faculty", TableInfo.Column("faculty", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // courses is the parent of other tables but has no foreign keys of its own, so this set is
        // empty.
        val _foreignKeysCourses: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesCourses: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCourses: TableInfo = TableInfo("courses", _columnsCourses, _foreignKeysCourses,
            _indicesCourses)
        val _existingCourses: TableInfo = TableInfo.read(db, "courses")
        if (!_infoCourses.equals(_existingCourses)) {
          return RoomOpenHelper.ValidationResult(false, """
              |courses(com.mitavan.studentcc.models.Course).
              | Expected:
              |""".trimMargin() + _infoCourses + """
              |
              | Found:
              |""".trimMargin() + _existingCourses)
        }
        // Eleven columns. Every total and max pair is REAL and nullable, and grade is TEXT.
        val _columnsCumulativeMarks: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
        _columnsCumulativeMarks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("course_code", TableInfo.Column("course_code", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("theory_total", TableInfo.Column("theory_total", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("theory_max", TableInfo.Column("theory_max", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("lab_total", TableInfo.Column("lab_total", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("lab_max", TableInfo.Column("lab_max", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("project_total", TableInfo.Column("project_total", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("project_max", TableInfo.Column("project_max", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("grand_total", TableInfo.Column("grand_total", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("grand_max", TableInfo.Column("grand_max", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("grade", TableInfo.Column("grade", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCumulativeMarks: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesCumulativeMarks: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCumulativeMarks: TableInfo = TableInfo("cumulative_marks", _columnsCumulativeMarks,
            _foreignKeysCumulativeMarks, _indicesCumulativeMarks)
        val _existingCumulativeMarks: TableInfo = TableInfo.read(db, "cumulative_marks")
        if (!_infoCumulativeMarks.equals(_existingCumulativeMarks)) {
          return RoomOpenHelper.ValidationResult(false, """
              |cumulative_marks(com.mitavan.studentcc.models.CumulativeMark).
              | Expected:
              |""".trimMargin() + _infoCumulativeMarks + """
              |
              | Found:
              |""".trimMargin() + _existingCumulativeMarks)
        }
        // Twelve columns, matching the CREATE statement's mixed camelCase column names exactly.
        val _columnsEventhubEvents: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(12)
        _columnsEventhubEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("category", TableInfo.Column("category", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("date", TableInfo.Column("date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("venue", TableInfo.Column("venue", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("fee", TableInfo.Column("fee", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("teamSize", TableInfo.Column("teamSize", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("eventUrl", TableInfo.Column("eventUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("clubName", TableInfo.Column("clubName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // NOT NULL with default "0". The default is compared as well, so it must stay in step with
        // DEFAULT 0 in createAllTables.
        _columnsEventhubEvents.put("isFeatured", TableInfo.Column("isFeatured", "INTEGER", true, 0,
            "0", TableInfo.CREATED_FROM_ENTITY))
        // lastUpdated is NOT NULL with a null default, so the schema supplies no value for it.
        _columnsEventhubEvents.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventhubEvents.put("isFree", TableInfo.Column("isFree", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEventhubEvents: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesEventhubEvents: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoEventhubEvents: TableInfo = TableInfo("eventhub_events", _columnsEventhubEvents,
            _foreignKeysEventhubEvents, _indicesEventhubEvents)
        val _existingEventhubEvents: TableInfo = TableInfo.read(db, "eventhub_events")
        if (!_infoEventhubEvents.equals(_existingEventhubEvents)) {
          return RoomOpenHelper.ValidationResult(false, """
              |eventhub_events(com.mitavan.studentcc.models.EventHubEvent).
              | Expected:
              |""".trimMargin() + _infoEventhubEvents + """
              |
              | Found:
              |""".trimMargin() + _existingEventhubEvents)
        }
        // Eight columns. start_time and end_time are nullable INTEGER values.
        val _columnsExams: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsExams.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("course_id", TableInfo.Column("course_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("start_time", TableInfo.Column("start_time", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("end_time", TableInfo.Column("end_time", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("venue", TableInfo.Column("venue", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("seat_location", TableInfo.Column("seat_location", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("seat_number", TableInfo.Column("seat_number", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExams: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // Cascade on delete from courses, matching the exams CREATE statement.
        _foreignKeysExams.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesExams: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoExams: TableInfo = TableInfo("exams", _columnsExams, _foreignKeysExams, _indicesExams)
        val _existingExams: TableInfo = TableInfo.read(db, "exams")
        if (!_infoExams.equals(_existingExams)) {
          return RoomOpenHelper.ValidationResult(false, """
              |exams(com.mitavan.studentcc.models.Exam).
              | Expected:
              |""".trimMargin() + _infoExams + """
              |
              | Found:
              |""".trimMargin() + _existingExams)
        }
        // Five columns. Only id and last_updated are NOT NULL.
        val _columnsLaundrySchedules: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
        _columnsLaundrySchedules.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLaundrySchedules.put("block", TableInfo.Column("block", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLaundrySchedules.put("date", TableInfo.Column("date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLaundrySchedules.put("room_number", TableInfo.Column("room_number", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLaundrySchedules.put("last_updated", TableInfo.Column("last_updated", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLaundrySchedules: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesLaundrySchedules: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoLaundrySchedules: TableInfo = TableInfo("laundry_schedules",
            _columnsLaundrySchedules, _foreignKeysLaundrySchedules, _indicesLaundrySchedules)
        val _existingLaundrySchedules: TableInfo = TableInfo.read(db, "laundry_schedules")
        if (!_infoLaundrySchedules.equals(_existingLaundrySchedules)) {
          return RoomOpenHelper.ValidationResult(false, """
              |laundry_schedules(com.mitavan.studentcc.models.LaundrySchedule).
              | Expected:
              |""".trimMargin() + _infoLaundrySchedules + """
              |
              | Found:
              |""".trimMargin() + _existingLaundrySchedules)
        }
        // Ten columns, keyed by TEXT rather than INTEGER.
        val _columnsLeave: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        // The TEXT key with position 1 matches PRIMARY KEY(`leave_id`). This table has no id
        // column.
        _columnsLeave.put("leave_id", TableInfo.Column("leave_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("from_date", TableInfo.Column("from_date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("to_date", TableInfo.Column("to_date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("leave_type", TableInfo.Column("leave_type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("reason", TableInfo.Column("reason", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("visit_place", TableInfo.Column("visit_place", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("status", TableInfo.Column("status", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("remarks", TableInfo.Column("remarks", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("applied_date", TableInfo.Column("applied_date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLeave.put("last_updated", TableInfo.Column("last_updated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLeave: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesLeave: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoLeave: TableInfo = TableInfo("leave", _columnsLeave, _foreignKeysLeave, _indicesLeave)
        val _existingLeave: TableInfo = TableInfo.read(db, "leave")
        if (!_infoLeave.equals(_existingLeave)) {
          return RoomOpenHelper.ValidationResult(false, """
              |leave(com.mitavan.studentcc.models.Leave).
              | Expected:
              |""".trimMargin() + _infoLeave + """
              |
              | Found:
              |""".trimMargin() + _existingLeave)
        }
        // Eleven columns, including the nullable is_read and signature INTEGER pair also found on
        // spotlight.
        val _columnsMarks: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
        _columnsMarks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("course_id", TableInfo.Column("course_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("score", TableInfo.Column("score", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("max_score", TableInfo.Column("max_score", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("weightage", TableInfo.Column("weightage", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("max_weightage", TableInfo.Column("max_weightage", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("average", TableInfo.Column("average", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("status", TableInfo.Column("status", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("is_read", TableInfo.Column("is_read", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMarks.put("signature", TableInfo.Column("signature", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMarks: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // The "SET NULL" delete action here differs from the "CASCADE" used by the other course
        // references, and it must match the marks CREATE statement.
        _foreignKeysMarks.add(TableInfo.ForeignKey("courses", "SET NULL", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesMarks: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoMarks: TableInfo = TableInfo("marks", _columnsMarks, _foreignKeysMarks, _indicesMarks)
        val _existingMarks: TableInfo = TableInfo.read(db, "marks")
        if (!_infoMarks.equals(_existingMarks)) {
          return RoomOpenHelper.ValidationResult(false, """
              |marks(com.mitavan.studentcc.models.Mark).
              | Expected:
              |""".trimMargin() + _infoMarks + """
              |
              | Found:
              |""".trimMargin() + _existingMarks)
        }
        // Eight columns, with five NOT NULL: id, date, amount, balance_remaining and items_count.
        val _columnsMessExpenses: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsMessExpenses.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessExpenses.put("date", TableInfo.Column("date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessExpenses.put("amount", TableInfo.Column("amount", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessExpenses.put("balance_remaining", TableInfo.Column("balance_remaining", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessExpenses.put("items_summary", TableInfo.Column("items_summary", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessExpenses.put("items_count", TableInfo.Column("items_count", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessExpenses.put("bill_image_path", TableInfo.Column("bill_image_path", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessExpenses.put("location", TableInfo.Column("location", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMessExpenses: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesMessExpenses: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoMessExpenses: TableInfo = TableInfo("mess_expenses", _columnsMessExpenses,
            _foreignKeysMessExpenses, _indicesMessExpenses)
        val _existingMessExpenses: TableInfo = TableInfo.read(db, "mess_expenses")
        if (!_infoMessExpenses.equals(_existingMessExpenses)) {
          return RoomOpenHelper.ValidationResult(false, """
              |mess_expenses(com.mitavan.studentcc.models.MessExpense).
              | Expected:
              |""".trimMargin() + _infoMessExpenses + """
              |
              | Found:
              |""".trimMargin() + _existingMessExpenses)
        }
        // Eight columns. The four meal columns are nullable TEXT, and last_updated is NOT NULL.
        val _columnsMessMenus: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsMessMenus.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessMenus.put("mess_type", TableInfo.Column("mess_type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessMenus.put("day", TableInfo.Column("day", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessMenus.put("breakfast", TableInfo.Column("breakfast", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessMenus.put("lunch", TableInfo.Column("lunch", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessMenus.put("snacks", TableInfo.Column("snacks", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessMenus.put("dinner", TableInfo.Column("dinner", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessMenus.put("last_updated", TableInfo.Column("last_updated", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMessMenus: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesMessMenus: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoMessMenus: TableInfo = TableInfo("mess_menus", _columnsMessMenus,
            _foreignKeysMessMenus, _indicesMessMenus)
        val _existingMessMenus: TableInfo = TableInfo.read(db, "mess_menus")
        if (!_infoMessMenus.equals(_existingMessMenus)) {
          return RoomOpenHelper.ValidationResult(false, """
              |mess_menus(com.mitavan.studentcc.models.MessMenu).
              | Expected:
              |""".trimMargin() + _infoMessMenus + """
              |
              | Found:
              |""".trimMargin() + _existingMessMenus)
        }
        // Three columns keyed by number.
        val _columnsReceipts: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        _columnsReceipts.put("number", TableInfo.Column("number", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("amount", TableInfo.Column("amount", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("date", TableInfo.Column("date", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReceipts: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesReceipts: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoReceipts: TableInfo = TableInfo("receipts", _columnsReceipts, _foreignKeysReceipts,
            _indicesReceipts)
        val _existingReceipts: TableInfo = TableInfo.read(db, "receipts")
        if (!_infoReceipts.equals(_existingReceipts)) {
          return RoomOpenHelper.ValidationResult(false, """
              |receipts(com.mitavan.studentcc.models.Receipt).
              | Expected:
              |""".trimMargin() + _infoReceipts + """
              |
              | Found:
              |""".trimMargin() + _existingReceipts)
        }
        // Thirteen columns, eleven of them NOT NULL. A nullability change to any one of them fails
        // validation.
        val _columnsSkipRecommendations: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(13)
        _columnsSkipRecommendations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("date", TableInfo.Column("date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("day_of_week", TableInfo.Column("day_of_week", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("can_skip", TableInfo.Column("can_skip", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("is_risky", TableInfo.Column("is_risky", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("has_classes", TableInfo.Column("has_classes", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("is_long_weekend", TableInfo.Column("is_long_weekend",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("current_overall", TableInfo.Column("current_overall", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("overall_after_skip", TableInfo.Column("overall_after_skip",
            "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("num_classes", TableInfo.Column("num_classes", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("has_labs", TableInfo.Column("has_labs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("risk_reason", TableInfo.Column("risk_reason", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("calculated_at", TableInfo.Column("calculated_at", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSkipRecommendations: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesSkipRecommendations: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSkipRecommendations: TableInfo = TableInfo("skip_recommendations",
            _columnsSkipRecommendations, _foreignKeysSkipRecommendations, _indicesSkipRecommendations)
        val _existingSkipRecommendations: TableInfo = TableInfo.read(db, "skip_recommendations")
        if (!_infoSkipRecommendations.equals(_existingSkipRecommendations)) {
          return RoomOpenHelper.ValidationResult(false, """
              |skip_recommendations(com.mitavan.studentcc.models.SkipRecommendation).
              | Expected:
              |""".trimMargin() + _infoSkipRecommendations + """
              |
              | Found:
              |""".trimMargin() + _existingSkipRecommendations)
        }
        // Three columns. course_id is nullable, so a slot may exist without a course.
        val _columnsSlots: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        _columnsSlots.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSlots.put("slot", TableInfo.Column("slot", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSlots.put("course_id", TableInfo.Column("course_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSlots: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // Cascade from courses. This is the first link in the course, slot, timetable chain of
        // deletes.
        _foreignKeysSlots.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesSlots: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSlots: TableInfo = TableInfo("slots", _columnsSlots, _foreignKeysSlots, _indicesSlots)
        val _existingSlots: TableInfo = TableInfo.read(db, "slots")
        if (!_infoSlots.equals(_existingSlots)) {
          return RoomOpenHelper.ValidationResult(false, """
              |slots(com.mitavan.studentcc.models.Slot).
              | Expected:
              |""".trimMargin() + _infoSlots + """
              |
              | Found:
              |""".trimMargin() + _existingSlots)
        }
        // Six columns, all nullable except the AUTOINCREMENT id.
        val _columnsSpotlight: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        _columnsSpotlight.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpotlight.put("announcement", TableInfo.Column("announcement", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpotlight.put("category", TableInfo.Column("category", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpotlight.put("link", TableInfo.Column("link", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpotlight.put("is_read", TableInfo.Column("is_read", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpotlight.put("signature", TableInfo.Column("signature", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSpotlight: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesSpotlight: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSpotlight: TableInfo = TableInfo("spotlight", _columnsSpotlight, _foreignKeysSpotlight,
            _indicesSpotlight)
        val _existingSpotlight: TableInfo = TableInfo.read(db, "spotlight")
        if (!_infoSpotlight.equals(_existingSpotlight)) {
          return RoomOpenHelper.ValidationResult(false, """
              |spotlight(com.mitavan.studentcc.models.Spotlight).
              | Expected:
              |""".trimMargin() + _infoSpotlight + """
              |
              | Found:
              |""".trimMargin() + _existingSpotlight)
        }
        // Four columns. Only id is NOT NULL.
        val _columnsStaff: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
        _columnsStaff.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStaff.put("type", TableInfo.Column("type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStaff.put("key", TableInfo.Column("key", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStaff.put("value", TableInfo.Column("value", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStaff: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesStaff: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoStaff: TableInfo = TableInfo("staff", _columnsStaff, _foreignKeysStaff, _indicesStaff)
        val _existingStaff: TableInfo = TableInfo.read(db, "staff")
        if (!_infoStaff.equals(_existingStaff)) {
          return RoomOpenHelper.ValidationResult(false, """
              |staff(com.mitavan.studentcc.models.Staff).
              | Expected:
              |""".trimMargin() + _infoStaff + """
              |
              | Found:
              |""".trimMargin() + _existingStaff)
        }
        // Ten columns. The seven weekday columns hold slot ids.
        val _columnsTimetable: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        _columnsTimetable.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("start_time", TableInfo.Column("start_time", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("end_time", TableInfo.Column("end_time", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("sunday", TableInfo.Column("sunday", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("monday", TableInfo.Column("monday", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("tuesday", TableInfo.Column("tuesday", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("wednesday", TableInfo.Column("wednesday", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("thursday", TableInfo.Column("thursday", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("friday", TableInfo.Column("friday", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTimetable.put("saturday", TableInfo.Column("saturday", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Capacity 7, one ForeignKey per weekday. The keys differ only in their child column, so
        // all seven stay distinct in the set.
        val _foreignKeysTimetable: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(7)
        _foreignKeysTimetable.add(TableInfo.ForeignKey("slots", "CASCADE", "NO ACTION",
            listOf("sunday"), listOf("id")))
        _foreignKeysTimetable.add(TableInfo.ForeignKey("slots", "CASCADE", "NO ACTION",
            listOf("monday"), listOf("id")))
        _foreignKeysTimetable.add(TableInfo.ForeignKey("slots", "CASCADE", "NO ACTION",
            listOf("tuesday"), listOf("id")))
        _foreignKeysTimetable.add(TableInfo.ForeignKey("slots", "CASCADE", "NO ACTION",
            listOf("wednesday"), listOf("id")))
        _foreignKeysTimetable.add(TableInfo.ForeignKey("slots", "CASCADE", "NO ACTION",
            listOf("thursday"), listOf("id")))
        _foreignKeysTimetable.add(TableInfo.ForeignKey("slots", "CASCADE", "NO ACTION",
            listOf("friday"), listOf("id")))
        _foreignKeysTimetable.add(TableInfo.ForeignKey("slots", "CASCADE", "NO ACTION",
            listOf("saturday"), listOf("id")))
        val _indicesTimetable: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoTimetable: TableInfo = TableInfo("timetable", _columnsTimetable, _foreignKeysTimetable,
            _indicesTimetable)
        val _existingTimetable: TableInfo = TableInfo.read(db, "timetable")
        if (!_infoTimetable.equals(_existingTimetable)) {
          return RoomOpenHelper.ValidationResult(false, """
              |timetable(com.mitavan.studentcc.models.Timetable).
              | Expected:
              |""".trimMargin() + _infoTimetable + """
              |
              | Found:
              |""".trimMargin() + _existingTimetable)
        }
        // Reached only when all 21 tables matched their expected descriptions.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "c9d98ac224bcb328f8475c51545923f2", "0a0ae07d06ec6ffb8ea78dd18161eb7f")
    // The name comes from the builder. SupportSQLiteOpenHelper treats a null name as an in-memory
    // database. Installing the RoomOpenHelper as the callback is how the delegate methods above
    // get called.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openCallback).build()
    // The factory from the builder configuration picks the SQLite implementation. The helper it
    // returns becomes openHelper, which clearAllTables uses.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * Tells Room which tables to watch for writes, so queries observing them can be told to rerun.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // No shadow-table mapping is given, so each write is reported under its own table's name.
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    // No views are declared, so no view name stands for any of these tables.
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // The same 21 tables that createAllTables makes. A write to a table not listed here would not
    // reach observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "assignments", "attachments",
        "attendance", "attendance_records", "calendar_events", "class_stats", "courses",
        "cumulative_marks", "eventhub_events", "exams", "laundry_schedules", "leave", "marks",
        "mess_expenses", "mess_menus", "receipts", "skip_recommendations", "slots", "spotlight",
        "staff", "timetable")
  }

  /**
   * Empties every table but keeps the schema. Runs in one transaction, then checkpoints and
   * compacts the file.
   */
  public override fun clearAllTables() {
    // Throws if called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread()
    // Uses the writable connection of the helper built in createOpenHelper.
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // Uses Room's beginTransaction rather than the connection's, so Room's transaction handling
      // applies. All 21 deletes commit or roll back together.
      super.beginTransaction()
      // Defers foreign-key checks until commit. Deletes run alphabetically, so courses is emptied
      // before exams, marks and slots, and attendance before courses. By commit every table is
      // empty, so no dangling reference is left to check.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      // Each DELETE has no WHERE clause, so every row of the table goes.
      _db.execSQL("DELETE FROM `assignments`")
      _db.execSQL("DELETE FROM `attachments`")
      _db.execSQL("DELETE FROM `attendance`")
      _db.execSQL("DELETE FROM `attendance_records`")
      _db.execSQL("DELETE FROM `calendar_events`")
      _db.execSQL("DELETE FROM `class_stats`")
      // With foreign keys on, this also fires the cascade and SET NULL actions on any child rows
      // still present.
      _db.execSQL("DELETE FROM `courses`")
      _db.execSQL("DELETE FROM `cumulative_marks`")
      _db.execSQL("DELETE FROM `eventhub_events`")
      _db.execSQL("DELETE FROM `exams`")
      _db.execSQL("DELETE FROM `laundry_schedules`")
      _db.execSQL("DELETE FROM `leave`")
      _db.execSQL("DELETE FROM `marks`")
      _db.execSQL("DELETE FROM `mess_expenses`")
      _db.execSQL("DELETE FROM `mess_menus`")
      _db.execSQL("DELETE FROM `receipts`")
      _db.execSQL("DELETE FROM `skip_recommendations`")
      _db.execSQL("DELETE FROM `slots`")
      _db.execSQL("DELETE FROM `spotlight`")
      _db.execSQL("DELETE FROM `staff`")
      _db.execSQL("DELETE FROM `timetable`")
      // Marks success. Without this call, endTransaction rolls back every delete above.
      super.setTransactionSuccessful()
    } finally {
      // Inside finally, so the transaction is ended even when a delete throws.
      super.endTransaction()
      // Runs a full WAL checkpoint so the result is written back to the main file. The cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction. If the caller already had a transaction open,
      // endTransaction only closed the nested level, so the step is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the space freed by the deletes is returned.
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO interface to the type-converter classes it needs. Every list here is empty, so
   * Room has no converter instances to supply for these 18 interfaces.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    // Keyed by interface class. A repeated key would replace the earlier entry.
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(AcademicSnapshotDao::class.java, emptyList())
    _typeConvertersMap.put(AssignmentsDao::class.java, emptyList())
    _typeConvertersMap.put(AttendanceDao::class.java, emptyList())
    _typeConvertersMap.put(AttendanceRecordDao::class.java, emptyList())
    _typeConvertersMap.put(CalendarEventDao::class.java, emptyList())
    _typeConvertersMap.put(ClassStatsDao::class.java, emptyList())
    _typeConvertersMap.put(CoursesDao::class.java, emptyList())
    _typeConvertersMap.put(ExamsDao::class.java, emptyList())
    _typeConvertersMap.put(MarksDao::class.java, emptyList())
    _typeConvertersMap.put(ReceiptsDao::class.java, emptyList())
    _typeConvertersMap.put(SpotlightDao::class.java, emptyList())
    _typeConvertersMap.put(StaffDao::class.java, emptyList())
    _typeConvertersMap.put(TimetableDao::class.java, emptyList())
    _typeConvertersMap.put(LaundryScheduleDao::class.java, emptyList())
    _typeConvertersMap.put(MessMenuDao::class.java, emptyList())
    _typeConvertersMap.put(MessExpenseDao::class.java, emptyList())
    _typeConvertersMap.put(LeaveDao::class.java, emptyList())
    _typeConvertersMap.put(EventHubEventDao::class.java, emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto-migration needs a spec class, so Room gets an empty set to match against the specs
   * given to its builder.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns DatabaseMigration steps, which Room adds to the migrations registered on its builder
   * when it plans an upgrade to version 14.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // Room indexes migrations by their start and end versions, not by their position in this list,
    // so the order below does not set the upgrade order. The versions each DatabaseMigration
    // covers are decided inside that class.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(DatabaseMigration(8))
    _autoMigrations.add(DatabaseMigration(9))
    _autoMigrations.add(DatabaseMigration(10))
    _autoMigrations.add(DatabaseMigration(11))
    _autoMigrations.add(DatabaseMigration(12))
    _autoMigrations.add(DatabaseMigration(13))
    _autoMigrations.add(DatabaseMigration(14))
    // These three and the step after them are added after the 14 entry. By the indexing rule
    // above, that placement does not change when they run.
    _autoMigrations.add(DatabaseMigration(4))
    _autoMigrations.add(DatabaseMigration(5))
    _autoMigrations.add(DatabaseMigration(6))
    // The only step built with a second argument.
    _autoMigrations.add(DatabaseMigration(7, 0))
    return _autoMigrations
  }

  /**
   * Each getter returns its lazy's value. The first call builds the implementation, and later
   * calls return that same object for this database.
   */
  public override fun academicSnapshotDao(): AcademicSnapshotDao = _academicSnapshotDao.value

  /**
   * Returns the one AttendanceDaoImpl made for this database object.
   */
  public override fun attendanceDao(): AttendanceDao = _attendanceDao.value

  /**
   * Same single-instance rule, backed by _attendanceRecordDao.
   */
  public override fun attendanceRecordDao(): AttendanceRecordDao = _attendanceRecordDao.value

  /**
   * Backed by _calendarEventDao and built on first call.
   */
  public override fun calendarEventDao(): CalendarEventDao = _calendarEventDao.value

  /**
   * Returns the shared CoursesDaoImpl.
   */
  public override fun coursesDao(): CoursesDao = _coursesDao.value

  /**
   * Returns the ExamDaoImpl held in _examsDao.
   */
  public override fun examsDao(): ExamsDao = _examsDao.value

  /**
   * Returns the shared MarksDaoImpl.
   */
  public override fun marksDao(): MarksDao = _marksDao.value

  /**
   * Returns the ReceiptDaoImpl held in _receiptsDao.
   */
  public override fun receiptsDao(): ReceiptsDao = _receiptsDao.value

  /**
   * Returns the shared SpotlightDaoImpl.
   */
  public override fun spotlightDao(): SpotlightDao = _spotlightDao.value

  /**
   * Returns the shared StaffDaoImpl.
   */
  public override fun staffDao(): StaffDao = _staffDao.value

  /**
   * Returns the shared TimetableDaoImpl.
   */
  public override fun timetableDao(): TimetableDao = _timetableDao.value

  /**
   * Returns the shared LaundryScheduleDaoImpl.
   */
  public override fun laundryScheduleDao(): LaundryScheduleDao = _laundryScheduleDao.value

  /**
   * Returns the shared MessMenuDaoImpl.
   */
  public override fun messMenuDao(): MessMenuDao = _messMenuDao.value

  /**
   * Returns the shared MessExpenseDaoImpl.
   */
  public override fun messExpenseDao(): MessExpenseDao = _messExpenseDao.value

  /**
   * Returns the shared LeaveDaoImpl.
   */
  public override fun leaveDao(): LeaveDao = _leaveDao.value

  /**
   * Returns the shared EventHubEventDaoImpl, built on the first call like the others.
   */
  public override fun eventHubEventDao(): EventHubEventDao = _eventHubEventDao.value
}
