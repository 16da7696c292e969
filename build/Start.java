// The start command's runner (bash build/start.sh [Activity] [seconds]): starts the backend stand-in,
// launches the activity under Robolectric, idles the main looper while following the activities it
// starts, then prints each screen shown (visible views: class, id, text) and writes a PNG of it.
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * The prefixes are tried in order and the first class that loads wins. The empty prefix comes
     * first, so a fully qualified name passed in start.activity also works.
     */
    static final String[] PREFIXES = {"", "com.obvovan.vid_add.activities.", "com.jalrinix.video.editor.activities.",
            "com.obvovan.vid_add.", "com.jalrinix.video.editor."};

    @Test
    public void start() throws Exception {
        stubs.backend.Backend.start(0); // a free port; sets vidadd.server before the app reads it
        // A device creates the manifest's init provider at start; Robolectric doesn't.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "com.obvovan.vid_add.firebaseinitprovider");
        // The short name falls back to SplashScreen when the property is unset.
        String name = System.getProperty("start.activity", "SplashScreen");
        Class<?> cls = null;
        for (String p : PREFIXES) {
            try {
                cls = Class.forName(p + name);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Reached only when no prefix produced a loadable class.
        if (cls == null) throw new ClassNotFoundException(name);
        Activity shown = show(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
        // Each step advances the looper by 100 ms, giving ten steps per requested second. The
        // default of 6 gives 60 steps: 6 s of looper time and about 3 s of real sleep.
        long steps = Long.getLong("start.seconds", 6) * 10;
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50); // real time for the backend and worker threads
            // Runs every main-looper task due within the next 100 ms of looper time, delayed posts
            // included, so timers such as a splash delay fire here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call takes one intent off Robolectric's started-activity list. If several
            // activities start within one step, the rest are picked up on later steps.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are not followed.
            if (next != null && next.getComponent() != null) {
                // The screen being left is printed first, so every screen reached appears in the
                // output.
                dump(shown);
                shown = show(Class.forName(next.getComponent().getClassName()), next);
            }
        }
        // Prints the last screen once the time runs out.
        dump(shown);
    }

    @SuppressWarnings("unchecked")
    static Activity show(Class<?> cls, Intent intent) {
        System.out.println("=== starting " + cls.getName());
        // setup() drives create, start, postCreate, resume and visible, so the views are attached
        // and laid out before dump walks them.
        return Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
    }

    static void dump(Activity a) throws Exception {
        System.out.println("=== screen of " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : "")
                + ", title: " + a.getTitle());
        // The decor view is the window's root, so the walk covers the whole window and not just
        // the content layout.
        View root = a.getWindow().getDecorView();
        walk(root, "  ");
        // The latest dialog may belong to an earlier activity, so it is printed only while it is
        // still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("--- dialog on top:");
            walk(d.getWindow().getDecorView(), "  ");
        }
        // The latest toast text stays set after its toast is shown, so the same toast can print
        // under later screens too.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
        try {
            // createBitmap throws when the root has zero width or height; the catch below reports
            // that as no picture.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            // Named by simple class name and relative to the working folder, so a second visit to
            // the same activity overwrites the earlier picture.
            File f = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("--- picture: " + f.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("--- no picture: " + t);
        }
    }

    static void walk(View v, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, throw here; the numeric id
                // is printed instead.
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                s.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An EditText shows its hint only while its text is empty.
            if (t.getText().length() > 0) s.append(" \"").append(t.getText()).append('"');
            else if (v instanceof EditText && t.getHint() != null) s.append(" hint \"").append(t.getHint()).append('"');
        }
        // Only leaf views are tagged clickable, so clickable containers add no noise.
        if (v.isClickable() && !(v instanceof ViewGroup)) s.append(" [clickable]");
        if (!v.isEnabled()) s.append(" [disabled]");
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level adds two spaces of indent to show nesting.
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), indent + "  ");
        }
    }
}
