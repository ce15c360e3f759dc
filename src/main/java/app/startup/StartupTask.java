/*
 * Runs one startup job chosen by kind. Kind 0, on Android 13 and later, copies the app's stored
 * locales into the platform's per-app locale service once, then sets ThemeManager.initialized.
 * Kind 1 starts a one-thread pool that runs a new StartupTask with kind 2 and the same context, so
 * kind 2 normally runs after kind 1 and off the caller's thread. Kind 2 calls into
 * androidx.profileinstaller. Any other kind subscribes a HomeLoader source on the IO scheduler.
 * The locale job reads ThemeManager's shared delegate list and its requested locales.
 */
package app.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;

import app.home.HomeLoader;
import app.home.MultiCallback;
import app.home.StaticCleanupTask;

import collection.CompactSet;

import com.mitavan.studentcc.planning.TimetableAlarmScheduler;

import executors.InlineExecutor;

import locales.LocaleSet;
import locales.PlatformLocales;
import locales.VersionCheck;

import observers.ConsumerObserver;

import operators.SourceOperator;

import reactive.Subscriber;

import schedulers.SchedulerIo;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {

    public final Context context;
    /**
     * Selects the branch in run: 0, 1 and 2 have their own cases, and every other value falls to
     * the default subscription branch.
     */
    public final int kind;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Context context = this.context;
        switch (kind) {
            case 0:
                // API 33 (Android 13) is the first release with the framework locale service; on
                // older releases nothing is copied, but initialized is still set below.
                if (Build.VERSION.SDK_INT >= 33) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = context.getPackageManager();
                    // State 1 is PackageManager's enabled state, and the component is switched to
                    // it at the end of this block, so the copy is skipped on every run after one
                    // has completed.
                    if (pm.getComponentEnabledSetting(componentName) != 1) {
                        LocaleSet result;
                        resolve:
                        {
                            // On T and later the locales come from the locale service of the first
                            // live delegate; before T the locales held in
                            // ThemeManager.requestedLocales are used, and null is read as empty.
                            if (VersionCheck.isAtLeastT()) {
                                Iterator<WeakReference<ThemeManager>> iterator = ThemeManager.activeDelegates.iterator();
                                while (true) {
                                    CompactSet.ElementIterator elements = (CompactSet.ElementIterator) iterator;
                                    Object systemService;
                                    if (elements.hasNext()) {
                                        ThemeManager delegate = (ThemeManager) ((WeakReference) elements.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = delegate.getContext();
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        systemService = delegateContext.getSystemService("locale");
                                    } else {
                                        systemService = null;
                                    }
                                    // The first delegate with a context decides which locales are in use
                                    if (systemService != null) {
                                        LocaleList localesList = ThemeManager.LocaleService.getLocales(systemService);
                                        result = new LocaleSet(new PlatformLocales(localesList));
                                        break resolve;
                                    }
                                    break;
                                }
                                result = LocaleSet.EMPTY;
                            } else {
                                result = ThemeManager.requestedLocales;
                                if (result == null) {
                                    result = LocaleSet.EMPTY;
                                }
                            }
                        }
                        // Stored tags are copied only when the framework reports no app locales,
                        // so locales the platform already holds are never overwritten.
                        if (result.impl.isEmpty()) {
                            // Hand the stored app locales over to the framework
                            String tagsList = LocaleStorage.readLocales(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                ThemeManager.LocaleService.setLocales(systemService, ThemeManager.LocaleTags.fromTags(tagsList));
                            }
                        }
                        // Flag 1 is PackageManager.DONT_KILL_APP, so enabling the component does
                        // not stop the running process.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                ThemeManager.initialized = true;
                return;
            case 1:
                // With core size 0, at most one thread and an unbounded queue, a single worker
                // runs kind 2 off the calling thread; because keep-alive is 0, that worker ends
                // once the queue is empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())
                        .execute(new StartupTask(context, 2));
                return;
            case 2:
                androidx.profileinstaller.c_2.b(context, new InlineExecutor(11), androidx.profileinstaller.c_2.a, false);
                return;
            default:
                Handler handler = TimetableAlarmScheduler.handler;
                // The HomeLoader source is subscribed on the IO scheduler, and its outcome goes to
                // a ConsumerObserver built from StaticCleanupTask(1) and MultiCallback(22).
                final HomeLoader homeLoader = new HomeLoader(context, 3);
                SourceOperator source = new SourceOperator(homeLoader, 0);
                Subscriber subscribeOn = source.subscribeOn(SchedulerIo.IO);
                StaticCleanupTask staticCleanupTask1 = new StaticCleanupTask(1);
                MultiCallback multiCallback = new MultiCallback(22);
                subscribeOn.subscribe(new ConsumerObserver(staticCleanupTask1, multiCallback));
        }
    }
}
