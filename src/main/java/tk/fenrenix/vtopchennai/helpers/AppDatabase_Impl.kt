/*
 * Defines a Room database over SQLite with 19 tables and gives out one DAO object per data area,
 * each built on first use. createOpenHelper wraps a RoomOpenHelper delegate whose hooks run at set
 * points: createAllTables and onCreate for a new file, onOpen on every open, onPreMigrate,
 * onValidateSchema and onPostMigrate around migrations, and dropAllTables on destructive
 * recreation. The same table list appears in five places: the CREATE statements, the DROP
 * statements, the schema validation, the invalidation tracker and clearAllTables. A table added to
 * only one of them would be created but not validated, tracked or cleared. All DAO getters share
 * this database instance, and the six auto-migrations carry a schema up to the delegate's version
 * 9.
 */
package tk.fenrenix.vtopchennai.helpers

import android.os.Build

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import java.util.Collections

import migrations.AppDatabaseAutoMigration

import tk.fenrenix.vtopchennai.interfaces.AssignmentsDao
import tk.fenrenix.vtopchennai.interfaces.AttendanceDao
import tk.fenrenix.vtopchennai.interfaces.AttendanceRecordDao
import tk.fenrenix.vtopchennai.interfaces.CalendarEventDao
import tk.fenrenix.vtopchennai.interfaces.ClassStatsDao
import tk.fenrenix.vtopchennai.interfaces.CoursesDao
import tk.fenrenix.vtopchennai.interfaces.ExamsDao
import tk.fenrenix.vtopchennai.interfaces.LaundryScheduleDao
import tk.fenrenix.vtopchennai.interfaces.LeaveDao
import tk.fenrenix.vtopchennai.interfaces.MarksDao
import tk.fenrenix.vtopchennai.interfaces.MessMenuDao
import tk.fenrenix.vtopchennai.interfaces.ReceiptsDao
import tk.fenrenix.vtopchennai.interfaces.SpotlightDao
import tk.fenrenix.vtopchennai.interfaces.StaffDao
import tk.fenrenix.vtopchennai.interfaces.TimetableDao

import daos.LeaveDaoImpl
import daos.MarksDaoImpl
import daos.SpotlightDaoImpl
import daos.ExamsDaoImpl
import daos.AttendanceDaoImpl
import daos.StaffDaoImpl
import daos.MessMenuDaoImpl
import daos.LaundryScheduleDaoImpl
import daos.AttendanceRecordDaoImpl
import daos.CalendarEventDaoImpl
import daos.ClassStatsDaoImpl
import daos.ReceiptsDaoImpl
import daos.TimetableDaoImpl
import daos.CoursesDaoImpl

/**
 * Extends AppDatabase and implements its DAO getters at the end of the class. The inherited
 * RoomDatabase members used below (mCallbacks, mDatabase, openHelper and the transaction methods)
 * come from the base class. The suppression covers unchecked casts and deprecated Room calls made
 * in this body.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy is synchronized by default. The first call to the getter, from any thread,
   * builds exactly one AttendanceDaoImpl bound to this database, and every later call returns that
   * same object. The other thirteen DAO fields below follow this pattern.
   */
  private val _attendanceDao: Lazy<AttendanceDao> = lazy {
    AttendanceDaoImpl(this)
  }

  /**
   * Serves attendance_records, whose course_id has the schema's only explicit index, so lookups by
   * course on this table can use it.
   */
  private val _attendanceRecordDao: Lazy<AttendanceRecordDao> = lazy {
    AttendanceRecordDaoImpl(this)
  }

  /**
   * Rows in calendar_events have a NOT NULL integer date, so any insert made through this DAO must
   * supply one.
   */
  private val _calendarEventDao: Lazy<CalendarEventDao> = lazy {
    CalendarEventDaoImpl(this)
  }

  /**
   * Serves class_stats, which has no foreign key; its rows stay when a course is deleted.
   */
  private val _classStatsDao: Lazy<ClassStatsDao> = lazy {
    ClassStatsDaoImpl(this)
  }

  /**
   * courses is the parent of attendance, attendance_records, exams, marks and slots through
   * course_id foreign keys. A delete through this DAO can therefore remove or null out rows in
   * those tables once foreign keys are switched on in onOpen.
   */
  private val _coursesDao: Lazy<CoursesDao> = lazy {
    CoursesDaoImpl(this)
  }

  /**
   * exams rows cascade-delete with their course.
   */
  private val _examsDao: Lazy<ExamsDao> = lazy {
    ExamsDaoImpl(this)
  }

  /**
   * Unlike the other course children, marks rows survive a course delete: the foreign key is ON
   * DELETE SET NULL, so their course_id becomes NULL.
   */
  private val _marksDao: Lazy<MarksDao> = lazy {
    MarksDaoImpl(this)
  }

  /**
   * receipts is keyed by the caller-supplied integer number, not by an auto-assigned id.
   */
  private val _receiptsDao: Lazy<ReceiptsDao> = lazy {
    ReceiptsDaoImpl(this)
  }

  /**
   * spotlight has no foreign keys, so its rows are independent of every other table.
   */
  private val _spotlightDao: Lazy<SpotlightDao> = lazy {
    SpotlightDaoImpl(this)
  }

  /**
   * staff rows are generic type, key and value text triples with an auto-assigned id.
   */
  private val _staffDao: Lazy<StaffDao> = lazy {
    StaffDaoImpl(this)
  }

  /**
   * timetable rows point at slots rows through seven weekday columns. Removing a slot, or the
   * course that owns it, can delete whole timetable rows through the cascade.
   */
  private val _timetableDao: Lazy<TimetableDao> = lazy {
    TimetableDaoImpl(this)
  }

  /**
   * laundry_schedules stores its date as TEXT, unlike the integer dates in most other tables.
   */
  private val _laundryScheduleDao: Lazy<LaundryScheduleDao> = lazy {
    LaundryScheduleDaoImpl(this)
  }

  /**
   * mess_menus requires a non-null last_updated on every row.
   */
  private val _messMenuDao: Lazy<MessMenuDao> = lazy {
    MessMenuDaoImpl(this)
  }

  /**
   * leave is the only table keyed by a TEXT primary key, leave_id. Its key is not a rowid alias,
   * so the table also keeps a separate hidden rowid.
   */
  private val _leaveDao: Lazy<LeaveDao> = lazy {
    LeaveDaoImpl(this)
  }

  /**
   * Room calls this once, while building the database, to get the helper through which every
   * connection is opened. The delegate defined inline decides how a file is created, opened,
   * migrated and checked. The two strings passed after it are the identity hash, which must match
   * the row written into room_master_table, and a legacy hash.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // RoomOpenHelper calls createAllTables then onCreate for a new file, and onOpen on every open.
    // When the stored version is below 9, it runs migrations and then onValidateSchema. If no
    // migration path to 9 exists, Room throws, unless destructive fallback is enabled in the
    // configuration; in that case it calls dropAllTables and then createAllTables.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(9) {
      // Every column type and NOT NULL flag here must match the TableInfo expectations in
      // onValidateSchema exactly; a mismatch makes the first validation after a migration fail. IF
      // NOT EXISTS lets this also run safely after dropAllTables or on a partly built file.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // The id is declared INTEGER NOT NULL with a separate PRIMARY KEY clause and no
        // AUTOINCREMENT, so ids come from the inserted objects. Reusing an id collides with the
        // existing row under whatever conflict strategy the DAO uses.
        db.execSQL("CREATE TABLE IF NOT EXISTS `assignments` (`id` INTEGER NOT NULL, `course` TEXT, `title` TEXT, `intro` TEXT, `due_date` INTEGER, `cutoff_date` INTEGER, PRIMARY KEY(`id`))")
        // With foreign keys on, deleting assignment 7 removes every attachment whose assignment_id
        // is 7. A NULL assignment_id is allowed and is not checked against assignments.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attachments` (`id` INTEGER NOT NULL, `assignment_id` INTEGER, `name` TEXT, `url` TEXT, `mimetype` TEXT, `size` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`assignment_id`) REFERENCES `assignments`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // This references courses before courses is created. SQLite only checks foreign keys when
        // rows change, so the alphabetical creation order is harmless. AUTOINCREMENT makes SQLite
        // keep the highest id in sqlite_sequence, so ids freed by deletes are not handed out
        // again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `attended` INTEGER, `total` INTEGER, `percentage` INTEGER, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendance_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `date` INTEGER, `session` TEXT, `status` TEXT, `remarks` TEXT, `date_string` TEXT, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // This is the only explicit index in the schema. onValidateSchema expects it by this exact
        // name, non-unique and ascending on course_id, so renaming it here alone breaks
        // validation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_attendance_records_course_id` ON `attendance_records` (`course_id`)")
        // date is NOT NULL here, and the validation below marks it notNull as well; the other text
        // columns accept NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `month` TEXT, `date` INTEGER NOT NULL, `text` TEXT, `type` TEXT, `color` TEXT, `category` TEXT)")
        // class_stats refers to courses only by the course_code text, with no foreign key, so no
        // cascade reaches it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `class_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_code` TEXT, `exam_title` TEXT, `class_average` REAL, `max_score` REAL, `standard_deviation` REAL, `created_at` INTEGER, `updated_at` INTEGER)")
        // courses uses caller-supplied ids like assignments. A row here must exist before child
        // rows with that course_id can be inserted once foreign keys are enforced.
        db.execSQL("CREATE TABLE IF NOT EXISTS `courses` (`id` INTEGER NOT NULL, `code` TEXT, `title` TEXT, `type` TEXT, `credits` INTEGER, `venue` TEXT, `faculty` TEXT, PRIMARY KEY(`id`))")
        // cumulative_marks holds per-course totals and their maxima as REAL pairs, with a text
        // grade, linked only by course_code.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cumulative_marks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_code` TEXT, `theory_total` REAL, `theory_max` REAL, `lab_total` REAL, `lab_max` REAL, `project_total` REAL, `project_max` REAL, `grand_total` REAL, `grand_max` REAL, `grade` TEXT)")
        // Exams cascade from courses. Deleting course 3 removes every exam with course_id 3.
        db.execSQL("CREATE TABLE IF NOT EXISTS `exams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `title` TEXT, `start_time` INTEGER, `end_time` INTEGER, `venue` TEXT, `seat_location` TEXT, `seat_number` INTEGER, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // last_updated is the only NOT NULL column besides id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `laundry_schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `block` TEXT, `date` TEXT, `room_number` TEXT, `last_updated` INTEGER NOT NULL)")
        // The primary key is TEXT, so leave_id values are compared as strings. Two ids that differ
        // only in case are distinct rows under SQLite's default BINARY collation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `leave` (`leave_id` TEXT NOT NULL, `from_date` TEXT, `to_date` TEXT, `leave_type` TEXT, `reason` TEXT, `visit_place` TEXT, `status` TEXT, `remarks` TEXT, `applied_date` TEXT, `last_updated` INTEGER NOT NULL, PRIMARY KEY(`leave_id`))")
        // ON DELETE SET NULL differs from the other course children. Deleting course 3 keeps its
        // marks rows and sets their course_id to NULL, while its exams rows are removed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `marks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `course_id` INTEGER, `title` TEXT, `score` REAL, `max_score` REAL, `weightage` REAL, `max_weightage` REAL, `average` REAL, `status` TEXT, `is_read` INTEGER, `signature` INTEGER, FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // Each menu row carries one text field per meal and a mandatory last_updated stamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mess_menus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mess_type` TEXT, `day` TEXT, `breakfast` TEXT, `lunch` TEXT, `snacks` TEXT, `dinner` TEXT, `last_updated` INTEGER NOT NULL)")
        // number is both the key and caller-supplied, so it stays stable across reinserts of the
        // same receipt.
        db.execSQL("CREATE TABLE IF NOT EXISTS `receipts` (`number` INTEGER NOT NULL, `amount` REAL, `date` INTEGER, PRIMARY KEY(`number`))")
        // Eleven of the thirteen columns are NOT NULL; only day_of_week and risk_reason may be
        // NULL. An insert without any of the other values fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `skip_recommendations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `day_of_week` TEXT, `can_skip` INTEGER NOT NULL, `is_risky` INTEGER NOT NULL, `has_classes` INTEGER NOT NULL, `is_long_weekend` INTEGER NOT NULL, `current_overall` REAL NOT NULL, `overall_after_skip` REAL NOT NULL, `num_classes` INTEGER NOT NULL, `has_labs` INTEGER NOT NULL, `risk_reason` TEXT, `calculated_at` INTEGER NOT NULL)")
        // slots sits between courses and timetable. Deleting a course deletes its slots, and that
        // delete cascades again into timetable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `slots` (`id` INTEGER NOT NULL, `slot` TEXT, `course_id` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`course_id`) REFERENCES `courses`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Like marks, spotlight carries is_read and signature integer columns, here with no
        // foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spotlight` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `announcement` TEXT, `category` TEXT, `link` TEXT, `is_read` INTEGER, `signature` INTEGER)")
        // The column named key is backtick-quoted like every identifier in these statements, which
        // keeps the name usable whatever SQLite treats as a keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS `staff` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `key` TEXT, `value` TEXT)")
        // Each weekday column is a separate foreign key to slots with ON DELETE CASCADE. If slot
        // 12 is deleted and some timetable row has monday = 12, that entire row goes, even though
        // its other six days point at other slots.
        db.execSQL("CREATE TABLE IF NOT EXISTS `timetable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_time` TEXT, `end_time` TEXT, `sunday` INTEGER, `monday` INTEGER, `tuesday` INTEGER, `wednesday` INTEGER, `thursday` INTEGER, `friday` INTEGER, `saturday` INTEGER, FOREIGN KEY(`sunday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`monday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tuesday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`wednesday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`thursday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`friday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`saturday`) REFERENCES `slots`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Room's bookkeeping table is not part of the entity list, so it is left out of the drop,
        // validation, tracker and clear lists.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, even if this runs again
        // after dropAllTables. Room compares this stored value with the identity hash handed to
        // RoomOpenHelper when it opens the file.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c47f169d043ff9d590985c71cd313a7')")
      }

      // Room runs this only when it rebuilds the schema destructively, so every row in the 19
      // entity tables is lost. room_master_table is not dropped; createAllTables overwrites its
      // single row afterwards.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `assignments`")
        db.execSQL("DROP TABLE IF EXISTS `attachments`")
        db.execSQL("DROP TABLE IF EXISTS `attendance`")
        db.execSQL("DROP TABLE IF EXISTS `attendance_records`")
        db.execSQL("DROP TABLE IF EXISTS `calendar_events`")
        db.execSQL("DROP TABLE IF EXISTS `class_stats`")
        db.execSQL("DROP TABLE IF EXISTS `courses`")
        db.execSQL("DROP TABLE IF EXISTS `cumulative_marks`")
        db.execSQL("DROP TABLE IF EXISTS `exams`")
        db.execSQL("DROP TABLE IF EXISTS `laundry_schedules`")
        db.execSQL("DROP TABLE IF EXISTS `leave`")
        db.execSQL("DROP TABLE IF EXISTS `marks`")
        db.execSQL("DROP TABLE IF EXISTS `mess_menus`")
        db.execSQL("DROP TABLE IF EXISTS `receipts`")
        db.execSQL("DROP TABLE IF EXISTS `skip_recommendations`")
        db.execSQL("DROP TABLE IF EXISTS `slots`")
        db.execSQL("DROP TABLE IF EXISTS `spotlight`")
        db.execSQL("DROP TABLE IF EXISTS `staff`")
        db.execSQL("DROP TABLE IF EXISTS `timetable`")
        // mCallbacks is an inherited mutable nullable list that stays null when no callbacks were
        // added to the builder. Kotlin cannot smart-cast such a property, hence the null check
        // followed by !! on each access.
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            // Callbacks hear about the destructive rebuild only after all tables are gone, so they
            // must not expect old data to be readable at that point.
            mCallbacks!![_i].onDestructiveMigration(db)
          }
        }
      }

      // RoomOpenHelper calls this after createAllTables for a brand-new file. Registered callbacks
      // can then seed data into tables that already exist.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onCreate(db)
          }
        }
      }

      // Runs on every open, whether the file was new, migrated or already current.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        // The connection is stored before anything else, so the invalidation tracker and callbacks
        // below see a database that is already attached.
        mDatabase = db
        db.execSQL("PRAGMA foreign_keys = ON")
        // Sets up Room's change tracking on this connection. Observed queries on the tables listed
        // in createInvalidationTracker are refreshed only after this has run.
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onOpen(db)
          }
        }
      }

      // Removes Room's full-text sync triggers before migrations run, so migration SQL can alter
      // tables without those triggers getting in the way.
      public override fun onPreMigrate(db: SupportSQLiteDatabase): Unit = dropFtsSyncTriggers(db)

      // Left empty: nothing needs restoring after migrations, and schema checking happens in
      // onValidateSchema.
      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Builds the expected description of each of the 19 tables, reads the real one from the
      // file, and returns a failure at the first difference. Room turns that failure into an
      // exception that stops the open. Tables are checked alphabetically, so a broken later table
      // is reported only once all earlier ones match.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // The map's initial capacity equals the column count, six here. TableInfo.Column takes
        // name, declared type, notNull, primary-key position, default value and origin. In ("id",
        // "INTEGER", true, 1, null, ...), the 1 means the first column of the primary key; 0 means
        // the column is not part of the key.
        val _columnsAssignments: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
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
        // Empty sets still take part in the comparison. A foreign key found in the file but absent
        // here makes the tables unequal.
        val _foreignKeysAssignments: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesAssignments: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAssignments: TableInfo = TableInfo("assignments", _columnsAssignments,
            _foreignKeysAssignments, _indicesAssignments)
        val _existingAssignments: TableInfo = read(db, "assignments")
        if (!_infoAssignments.equals(_existingAssignments)) {
          // trimMargin strips each line up to its leading bar. The message therefore reads
          // "assignments(...Assignment)." followed by " Expected:", the expected TableInfo, a
          // blank line, " Found:" and the TableInfo read from the file.
          return RoomOpenHelper.ValidationResult(false, """
              |assignments(tk.fenrenix.vtopchennai.models.Assignment).
              | Expected:
              |""".trimMargin() + _infoAssignments + """
              |
              | Found:
              |""".trimMargin() + _existingAssignments)
        }
        // attachments is the first table checked whose expected set includes a foreign key.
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
        // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE action,
        // the child columns and the parent columns. ("assignments", "CASCADE", "NO ACTION",
        // ["assignment_id"], ["id"]) matches ON UPDATE NO ACTION ON DELETE CASCADE in the CREATE
        // statement.
        _foreignKeysAttachments.add(TableInfo.ForeignKey("assignments", "CASCADE", "NO ACTION",
            listOf("assignment_id"), listOf("id")))
        val _indicesAttachments: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAttachments: TableInfo = TableInfo("attachments", _columnsAttachments,
            _foreignKeysAttachments, _indicesAttachments)
        val _existingAttachments: TableInfo = read(db, "attachments")
        if (!_infoAttachments.equals(_existingAttachments)) {
          return RoomOpenHelper.ValidationResult(false, """
              |attachments(tk.fenrenix.vtopchennai.models.Attachment).
              | Expected:
              |""".trimMargin() + _infoAttachments + """
              |
              | Found:
              |""".trimMargin() + _existingAttachments)
        }
        // attendance expects five columns and one foreign key, to courses.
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
        // This must name courses and CASCADE exactly. Changing the delete rule in the CREATE
        // statement without changing it here makes validation report a mismatch.
        _foreignKeysAttendance.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesAttendance: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAttendance: TableInfo = TableInfo("attendance", _columnsAttendance,
            _foreignKeysAttendance, _indicesAttendance)
        val _existingAttendance: TableInfo = read(db, "attendance")
        if (!_infoAttendance.equals(_existingAttendance)) {
          return RoomOpenHelper.ValidationResult(false, """
              |attendance(tk.fenrenix.vtopchennai.models.Attendance).
              | Expected:
              |""".trimMargin() + _infoAttendance + """
              |
              | Found:
              |""".trimMargin() + _existingAttendance)
        }
        // attendance_records is the only table whose index set must be non-empty.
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
        val _foreignKeysAttendanceRecords: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysAttendanceRecords.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        // Index arguments are name, unique flag, columns and sort orders.
        // ("index_attendance_records_course_id", false, ["course_id"], ["ASC"]) describes the
        // plain ascending index created earlier.
        val _indicesAttendanceRecords: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesAttendanceRecords.add(TableInfo.Index("index_attendance_records_course_id", false,
            listOf("course_id"), listOf("ASC")))
        val _infoAttendanceRecords: TableInfo = TableInfo("attendance_records",
            _columnsAttendanceRecords, _foreignKeysAttendanceRecords, _indicesAttendanceRecords)
        val _existingAttendanceRecords: TableInfo = read(db, "attendance_records")
        if (!_infoAttendanceRecords.equals(_existingAttendanceRecords)) {
          return RoomOpenHelper.ValidationResult(false, """
              |attendance_records(tk.fenrenix.vtopchennai.models.AttendanceRecord).
              | Expected:
              |""".trimMargin() + _infoAttendanceRecords + """
              |
              | Found:
              |""".trimMargin() + _existingAttendanceRecords)
        }
        // Seven columns, of which id and date are the only non-null ones.
        val _columnsCalendarEvents: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsCalendarEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarEvents.put("month", TableInfo.Column("month", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull is true because the CREATE statement declares date INTEGER NOT NULL. Both places
        // must change together.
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
        val _foreignKeysCalendarEvents: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(0)
        val _indicesCalendarEvents: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCalendarEvents: TableInfo = TableInfo("calendar_events", _columnsCalendarEvents,
            _foreignKeysCalendarEvents, _indicesCalendarEvents)
        val _existingCalendarEvents: TableInfo = read(db, "calendar_events")
        if (!_infoCalendarEvents.equals(_existingCalendarEvents)) {
          return RoomOpenHelper.ValidationResult(false, """
              |calendar_events(tk.fenrenix.vtopchennai.models.CalendarEvent).
              | Expected:
              |""".trimMargin() + _infoCalendarEvents + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarEvents)
        }
        // The three REAL statistics and the two INTEGER timestamps all accept NULL, as declared.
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
        _columnsClassStats.put("created_at", TableInfo.Column("created_at", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClassStats.put("updated_at", TableInfo.Column("updated_at", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClassStats: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesClassStats: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoClassStats: TableInfo = TableInfo("class_stats", _columnsClassStats,
            _foreignKeysClassStats, _indicesClassStats)
        val _existingClassStats: TableInfo = read(db, "class_stats")
        if (!_infoClassStats.equals(_existingClassStats)) {
          return RoomOpenHelper.ValidationResult(false, """
              |class_stats(tk.fenrenix.vtopchennai.models.ClassStats).
              | Expected:
              |""".trimMargin() + _infoClassStats + """
              |
              | Found:
              |""".trimMargin() + _existingClassStats)
        }
        // courses expects no foreign keys of its own, though five tables reference it.
        val _columnsCourses: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsCourses.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("code", TableInfo.Column("code", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("type", TableInfo.Column("type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("credits", TableInfo.Column("credits", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("venue", TableInfo.Column("venue", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCourses.put("faculty", TableInfo.Column("faculty", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCourses: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesCourses: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCourses: TableInfo = TableInfo("courses", _columnsCourses, _foreignKeysCourses,
            _indicesCourses)
        val _existingCourses: TableInfo = read(db, "courses")
        if (!_infoCourses.equals(_existingCourses)) {
          return RoomOpenHelper.ValidationResult(false, """
              |courses(tk.fenrenix.vtopchennai.models.Course).
              | Expected:
              |""".trimMargin() + _infoCourses + """
              |
              | Found:
              |""".trimMargin() + _existingCourses)
        }
        // Capacity 11 matches the eleven columns: id, course_code, four total-and-max pairs and
        // grade.
        val _columnsCumulativeMarks: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
        _columnsCumulativeMarks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("course_code", TableInfo.Column("course_code", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("theory_total", TableInfo.Column("theory_total", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("theory_max", TableInfo.Column("theory_max", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("lab_total", TableInfo.Column("lab_total", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("lab_max", TableInfo.Column("lab_max", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("project_total", TableInfo.Column("project_total", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("project_max", TableInfo.Column("project_max", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("grand_total", TableInfo.Column("grand_total", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("grand_max", TableInfo.Column("grand_max", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCumulativeMarks.put("grade", TableInfo.Column("grade", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCumulativeMarks: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(0)
        val _indicesCumulativeMarks: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCumulativeMarks: TableInfo = TableInfo("cumulative_marks", _columnsCumulativeMarks,
            _foreignKeysCumulativeMarks, _indicesCumulativeMarks)
        val _existingCumulativeMarks: TableInfo = read(db, "cumulative_marks")
        if (!_infoCumulativeMarks.equals(_existingCumulativeMarks)) {
          return RoomOpenHelper.ValidationResult(false, """
              |cumulative_marks(tk.fenrenix.vtopchennai.models.CumulativeMark).
              | Expected:
              |""".trimMargin() + _infoCumulativeMarks + """
              |
              | Found:
              |""".trimMargin() + _existingCumulativeMarks)
        }
        // The exams foreign key is checked with the same CASCADE rule as attendance.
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
        _foreignKeysExams.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesExams: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoExams: TableInfo = TableInfo("exams", _columnsExams, _foreignKeysExams,
            _indicesExams)
        val _existingExams: TableInfo = read(db, "exams")
        if (!_infoExams.equals(_existingExams)) {
          return RoomOpenHelper.ValidationResult(false, """
              |exams(tk.fenrenix.vtopchennai.models.Exam).
              | Expected:
              |""".trimMargin() + _infoExams + """
              |
              | Found:
              |""".trimMargin() + _existingExams)
        }
        // last_updated is the only non-key column expected to be NOT NULL.
        val _columnsLaundrySchedules: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
        _columnsLaundrySchedules.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLaundrySchedules.put("block", TableInfo.Column("block", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLaundrySchedules.put("date", TableInfo.Column("date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLaundrySchedules.put("room_number", TableInfo.Column("room_number", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // true here matches last_updated INTEGER NOT NULL in the CREATE statement.
        _columnsLaundrySchedules.put("last_updated", TableInfo.Column("last_updated", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLaundrySchedules: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(0)
        val _indicesLaundrySchedules: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoLaundrySchedules: TableInfo = TableInfo("laundry_schedules",
            _columnsLaundrySchedules, _foreignKeysLaundrySchedules, _indicesLaundrySchedules)
        val _existingLaundrySchedules: TableInfo = read(db, "laundry_schedules")
        if (!_infoLaundrySchedules.equals(_existingLaundrySchedules)) {
          return RoomOpenHelper.ValidationResult(false, """
              |laundry_schedules(tk.fenrenix.vtopchennai.models.LaundrySchedule).
              | Expected:
              |""".trimMargin() + _infoLaundrySchedules + """
              |
              | Found:
              |""".trimMargin() + _existingLaundrySchedules)
        }
        // Ten columns, keyed by the text leave_id.
        val _columnsLeave: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        // A TEXT column at primary-key position 1. The NOT NULL is checked as declared, since the
        // CREATE statement spells it out.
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
        val _infoLeave: TableInfo = TableInfo("leave", _columnsLeave, _foreignKeysLeave,
            _indicesLeave)
        val _existingLeave: TableInfo = read(db, "leave")
        if (!_infoLeave.equals(_existingLeave)) {
          return RoomOpenHelper.ValidationResult(false, """
              |leave(tk.fenrenix.vtopchennai.models.Leave).
              | Expected:
              |""".trimMargin() + _infoLeave + """
              |
              | Found:
              |""".trimMargin() + _existingLeave)
        }
        // marks has eleven columns and the only SET NULL foreign key in the schema.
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
        // "SET NULL" must match ON DELETE SET NULL in the CREATE statement. Writing CASCADE here,
        // as for the sibling tables, would make validation report a mismatch.
        _foreignKeysMarks.add(TableInfo.ForeignKey("courses", "SET NULL", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesMarks: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoMarks: TableInfo = TableInfo("marks", _columnsMarks, _foreignKeysMarks,
            _indicesMarks)
        val _existingMarks: TableInfo = read(db, "marks")
        if (!_infoMarks.equals(_existingMarks)) {
          return RoomOpenHelper.ValidationResult(false, """
              |marks(tk.fenrenix.vtopchennai.models.Mark).
              | Expected:
              |""".trimMargin() + _infoMarks + """
              |
              | Found:
              |""".trimMargin() + _existingMarks)
        }
        // mess_menus: eight columns, only last_updated and id non-null.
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
        val _existingMessMenus: TableInfo = read(db, "mess_menus")
        if (!_infoMessMenus.equals(_existingMessMenus)) {
          return RoomOpenHelper.ValidationResult(false, """
              |mess_menus(tk.fenrenix.vtopchennai.models.MessMenu).
              | Expected:
              |""".trimMargin() + _infoMessMenus + """
              |
              | Found:
              |""".trimMargin() + _existingMessMenus)
        }
        // receipts: three columns, keyed by number.
        val _columnsReceipts: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        // number is primary-key position 1, with notNull true as declared in the CREATE statement.
        _columnsReceipts.put("number", TableInfo.Column("number", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("amount", TableInfo.Column("amount", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("date", TableInfo.Column("date", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReceipts: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesReceipts: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoReceipts: TableInfo = TableInfo("receipts", _columnsReceipts,
            _foreignKeysReceipts, _indicesReceipts)
        val _existingReceipts: TableInfo = read(db, "receipts")
        if (!_infoReceipts.equals(_existingReceipts)) {
          return RoomOpenHelper.ValidationResult(false, """
              |receipts(tk.fenrenix.vtopchennai.models.Receipt).
              | Expected:
              |""".trimMargin() + _infoReceipts + """
              |
              | Found:
              |""".trimMargin() + _existingReceipts)
        }
        // Thirteen columns. id and ten others are expected NOT NULL, leaving day_of_week and
        // risk_reason nullable, exactly as in the CREATE statement.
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
        _columnsSkipRecommendations.put("has_classes", TableInfo.Column("has_classes", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("is_long_weekend", TableInfo.Column("is_long_weekend",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("current_overall", TableInfo.Column("current_overall", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("overall_after_skip", TableInfo.Column("overall_after_skip",
            "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("num_classes", TableInfo.Column("num_classes", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("has_labs", TableInfo.Column("has_labs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("risk_reason", TableInfo.Column("risk_reason", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkipRecommendations.put("calculated_at", TableInfo.Column("calculated_at", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSkipRecommendations: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(0)
        val _indicesSkipRecommendations: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSkipRecommendations: TableInfo = TableInfo("skip_recommendations",
            _columnsSkipRecommendations, _foreignKeysSkipRecommendations, _indicesSkipRecommendations)
        val _existingSkipRecommendations: TableInfo = read(db, "skip_recommendations")
        if (!_infoSkipRecommendations.equals(_existingSkipRecommendations)) {
          return RoomOpenHelper.ValidationResult(false, """
              |skip_recommendations(tk.fenrenix.vtopchennai.models.SkipRecommendation).
              | Expected:
              |""".trimMargin() + _infoSkipRecommendations + """
              |
              | Found:
              |""".trimMargin() + _existingSkipRecommendations)
        }
        // slots is both a child of courses and the parent of timetable.
        val _columnsSlots: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        _columnsSlots.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSlots.put("slot", TableInfo.Column("slot", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSlots.put("course_id", TableInfo.Column("course_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSlots: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // This cascade rule is what lets a course delete continue through slots into timetable.
        _foreignKeysSlots.add(TableInfo.ForeignKey("courses", "CASCADE", "NO ACTION",
            listOf("course_id"), listOf("id")))
        val _indicesSlots: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSlots: TableInfo = TableInfo("slots", _columnsSlots, _foreignKeysSlots,
            _indicesSlots)
        val _existingSlots: TableInfo = read(db, "slots")
        if (!_infoSlots.equals(_existingSlots)) {
          return RoomOpenHelper.ValidationResult(false, """
              |slots(tk.fenrenix.vtopchennai.models.Slot).
              | Expected:
              |""".trimMargin() + _infoSlots + """
              |
              | Found:
              |""".trimMargin() + _existingSlots)
        }
        // Six columns and no constraints beyond the primary key.
        val _columnsSpotlight: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        _columnsSpotlight.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSpotlight.put("announcement", TableInfo.Column("announcement", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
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
        val _infoSpotlight: TableInfo = TableInfo("spotlight", _columnsSpotlight,
            _foreignKeysSpotlight, _indicesSpotlight)
        val _existingSpotlight: TableInfo = read(db, "spotlight")
        if (!_infoSpotlight.equals(_existingSpotlight)) {
          return RoomOpenHelper.ValidationResult(false, """
              |spotlight(tk.fenrenix.vtopchennai.models.Spotlight).
              | Expected:
              |""".trimMargin() + _infoSpotlight + """
              |
              | Found:
              |""".trimMargin() + _existingSpotlight)
        }
        // staff: four columns, all but id nullable.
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
        val _infoStaff: TableInfo = TableInfo("staff", _columnsStaff, _foreignKeysStaff,
            _indicesStaff)
        val _existingStaff: TableInfo = read(db, "staff")
        if (!_infoStaff.equals(_existingStaff)) {
          return RoomOpenHelper.ValidationResult(false, """
              |staff(tk.fenrenix.vtopchennai.models.Staff).
              | Expected:
              |""".trimMargin() + _infoStaff + """
              |
              | Found:
              |""".trimMargin() + _existingStaff)
        }
        // Ten columns: id, two TEXT times and seven INTEGER weekday references.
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
        // Capacity 7 matches the seven weekday foreign keys. Each entry differs only by its child
        // column, so the set holds seven distinct keys.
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
        val _infoTimetable: TableInfo = TableInfo("timetable", _columnsTimetable,
            _foreignKeysTimetable, _indicesTimetable)
        val _existingTimetable: TableInfo = read(db, "timetable")
        if (!_infoTimetable.equals(_existingTimetable)) {
          return RoomOpenHelper.ValidationResult(false, """
              |timetable(tk.fenrenix.vtopchennai.models.Timetable).
              | Expected:
              |""".trimMargin() + _infoTimetable + """
              |
              | Found:
              |""".trimMargin() + _existingTimetable)
        }
        // Reached only when all 19 tables matched, which lets the open finish and onOpen run.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "2c47f169d043ff9d590985c71cd313a7", "e9496395d400d8a5395275883c511556")
    // SupportSQLiteOpenHelper treats a null name as an in-memory database, so whatever the builder
    // passed through config.name decides between a file and memory.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openCallback).build()
    // The factory in the configuration produces the concrete helper. The database itself is opened
    // later, when Room first asks this helper for a readable or writable database.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  /**
   * Room watches the tables named here so that observed queries re-run when their data changes. A
   * table left off this list would change silently for observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty: the schema declares no full-text shadow tables and no views that would
    // need mapping back to base tables.
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "assignments", "attachments",
        "attendance", "attendance_records", "calendar_events", "class_stats", "courses",
        "cumulative_marks", "exams", "laundry_schedules", "leave", "marks", "mess_menus",
        "receipts", "skip_recommendations", "slots", "spotlight", "staff", "timetable")
  }

  /**
   * Empties all 19 entity tables in one transaction while keeping the schema and
   * room_master_table, then checkpoints and compacts the file.
   */
  public override fun clearAllTables() {
    // Throws when called on the main thread, because clearing and the VACUUM below can take long.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    // LOLLIPOP is API level 21. From there on, foreign-key checks can be deferred inside the
    // transaction instead of being switched off.
    val _supportsDeferForeignKeys: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE")
      }
      super.beginTransaction()
      if (_supportsDeferForeignKeys) {
        // Deferred checks run only at commit, when every table is already empty. Deleting a parent
        // such as courses before its children therefore raises no error partway through. SQLite
        // clears this setting on its own at commit or rollback.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      }
      // Deleting assignments first already cascades into attachments; the later DELETE on
      // attachments then finds nothing left.
      _db.execSQL("DELETE FROM `assignments`")
      _db.execSQL("DELETE FROM `attachments`")
      _db.execSQL("DELETE FROM `attendance`")
      _db.execSQL("DELETE FROM `attendance_records`")
      _db.execSQL("DELETE FROM `calendar_events`")
      _db.execSQL("DELETE FROM `class_stats`")
      _db.execSQL("DELETE FROM `courses`")
      _db.execSQL("DELETE FROM `cumulative_marks`")
      _db.execSQL("DELETE FROM `exams`")
      _db.execSQL("DELETE FROM `laundry_schedules`")
      _db.execSQL("DELETE FROM `leave`")
      _db.execSQL("DELETE FROM `marks`")
      _db.execSQL("DELETE FROM `mess_menus`")
      _db.execSQL("DELETE FROM `receipts`")
      _db.execSQL("DELETE FROM `skip_recommendations`")
      _db.execSQL("DELETE FROM `slots`")
      _db.execSQL("DELETE FROM `spotlight`")
      _db.execSQL("DELETE FROM `staff`")
      _db.execSQL("DELETE FROM `timetable`")
      // If any DELETE above throws, this line is skipped, and endTransaction rolls back the whole
      // clear, so no table ends up partly emptied.
      super.setTransactionSuccessful()
    } finally {
      // Runs whether or not the deletes succeeded, closing the transaction this method opened.
      super.endTransaction()
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on older devices, where it was switched off before the transaction.
        _db.execSQL("PRAGMA foreign_keys = TRUE")
      }
      // A FULL checkpoint copies the write-ahead log into the main file before VACUUM rewrites it.
      // query returns a cursor, which is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open, the
      // compaction is skipped, and the freed pages stay in the file until a later VACUUM.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Room checks these lists against the converters given to the builder. Every list here is empty,
   * so no DAO requires a type converter. The map has fifteen DAO interface keys.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(AssignmentsDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(AttendanceDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(AttendanceRecordDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(CalendarEventDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ClassStatsDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(CoursesDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ExamsDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(MarksDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ReceiptsDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(SpotlightDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(StaffDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(TimetableDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(LaundryScheduleDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(MessMenuDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(LeaveDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so none of the auto-migrations below needs an AutoMigrationSpec from the
   * builder.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> =
        HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Room adds these migrations to its migration container. It chains them by each migration's
   * start and end version, so the order of the add calls does not decide the order they run in.
   */
  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // Six entries, built with the numbers 4 through 9. The highest number equals the version 9
    // given to RoomOpenHelper.Delegate.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // one shared migration class, selected by the number passed in
    _autoMigrations.add(AppDatabaseAutoMigration(4))
    _autoMigrations.add(AppDatabaseAutoMigration(5))
    _autoMigrations.add(AppDatabaseAutoMigration(6))
    _autoMigrations.add(AppDatabaseAutoMigration(7))
    _autoMigrations.add(AppDatabaseAutoMigration(8))
    _autoMigrations.add(AppDatabaseAutoMigration(9))
    return _autoMigrations
  }

  /**
   * The getters read the lazy fields, so the first call builds the DAO and every later call
   * returns the same instance.
   */
  public override fun getAttendanceDao(): AttendanceDao = _attendanceDao.value

  public override fun getAttendanceRecordDao(): AttendanceRecordDao = _attendanceRecordDao.value

  public override fun getCalendarEventDao(): CalendarEventDao = _calendarEventDao.value

  public override fun getClassStatsDao(): ClassStatsDao = _classStatsDao.value

  public override fun getCoursesDao(): CoursesDao = _coursesDao.value

  public override fun getExamsDao(): ExamsDao = _examsDao.value

  public override fun getMarksDao(): MarksDao = _marksDao.value

  public override fun getReceiptsDao(): ReceiptsDao = _receiptsDao.value

  public override fun getSpotlightDao(): SpotlightDao = _spotlightDao.value

  public override fun getStaffDao(): StaffDao = _staffDao.value

  public override fun getTimetableDao(): TimetableDao = _timetableDao.value

  public override fun getLaundryScheduleDao(): LaundryScheduleDao = _laundryScheduleDao.value

  public override fun getMessMenuDao(): MessMenuDao = _messMenuDao.value

  /**
   * The same lazy pattern holds for all fourteen getters, each bound to this database through the
   * this passed when its DAO is built.
   */
  public override fun getLeaveDao(): LeaveDao = _leaveDao.value
}
