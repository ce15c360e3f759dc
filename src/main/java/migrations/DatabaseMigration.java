package migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The auto-migrations AppDatabase_Impl lists, one per target version (R8 merged Room's generated
 * AppDatabase_AutoMigration_N_M_Impl classes into this one). Their SQL steps did not survive, so
 * upgrading an existing database fails with a clear message instead of corrupting it; a new
 * install creates version 14 directly and never runs these.
 */
public final class DatabaseMigration extends Migration {

    public DatabaseMigration(int endVersion) {
        super(endVersion - 1, endVersion);
    }

    /** variant: the R8 class id of the merged migration; the versions are the same. */
    public DatabaseMigration(int endVersion, int variant) {
        this(endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        throw new IllegalStateException("Auto-migration " + startVersion + " -> " + endVersion + " is not available");
    }
}
