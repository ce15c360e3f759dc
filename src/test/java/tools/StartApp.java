/*
 * Boots the app under Robolectric from its launcher activity and follows at most one activity
 * start to the screen the user would land on. It prints that screen's visible view tree, then
 * draws it at 1080 by 1920 into target/screen.png.
 */
package tools;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: `mvn -B test -Dtest=StartApp` starts the app under Robolectric from its launcher
 * activity and prints what the screen shows, as text and as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final String LAUNCHER = "com.mitavan.studentcc.activities.LauncherActivity";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?> launcher;
        try {
            // Loaded by name so the file compiles even when the launcher class is absent; in that
            // case only the Application has started.
            launcher = Class.forName(LAUNCHER);
        } catch (ClassNotFoundException e) {
            System.out.println("LauncherActivity is not in the build yet: started the Application " + app.getClass().getName() + " only.");
            return;
        }
        Activity first = Robolectric.buildActivity(launcher.asSubclass(Activity.class)).setup().get();
        // Runs the tasks posted during setup, so an activity start made from a posted task is
        // recorded before it is read.
        ShadowLooper.idleMainLooper();
        Activity shown = first;
        android.content.Intent next = org.robolectric.Shadows.shadowOf(first).getNextStartedActivity();
        // Only the first started activity is followed, and only if it is explicit, with a
        // component.
        if (next != null && next.getComponent() != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getName());
        print(root, "  ");
        // Measured exactly, so the root ignores its own size requests; the target directory must
        // already exist for the file to open.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id have a non-positive id and get no name.
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
