/*
 * Holds a job configuration together with the component name of the WorkManager SystemJobService,
 * resolved against the application context.
 */
package app.jobs;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import app.config.DefaultJobConfig;

import app.work.JobConfig;
import app.work.LibraryLoader;

public final class JobInfoConverter {

    public final JobConfig mConfig;
    public final ComponentName mServiceName;

    static {
        // Registers the tag once, when the class is first loaded.
        LibraryLoader.tag("SystemJobInfoConverter");
    }

    public JobInfoConverter(Context context, DefaultJobConfig scheduler) {
        mConfig = scheduler;
        // The component name is built from the application context taken from the caller's
        // context.
        Context appContext = context.getApplicationContext();
        mServiceName = new ComponentName(appContext, SystemJobService.class);
    }
}
