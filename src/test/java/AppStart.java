/*
 * Opens one activity under Robolectric, renders it and reports what it shows. start picks the
 * intent from the screen system property or from the manifest's launch intent. open builds and
 * sets up the activity, then lets the main looper run for two seconds. Forwards are followed at
 * most three times while the current activity is finishing. The decor view is sized to the display
 * of the configured qualifiers, drawn into an ARGB bitmap that is saved as PNG, and printTexts
 * walks the visible view tree.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app with Robolectric as its host (README: mvn -o -q test -Dtest=AppStart
 * [-Dscreen=activity class]): the Application (DeviceStatus) is created, the launcher activity of
 * the manifest or the named screen opens, its window is drawn into target/screen.png and the texts
 * shown are printed. A screen that forwards at once to another is followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's shared storage, which the storage-access checks look at
        ShadowEnvironment.addExternalDir("sdcard");
        System.out.println("Application: " + app.getClass().getName());
        String screen = System.getProperty("screen", "");
        // An empty screen property selects the manifest launcher; otherwise the value is used as
        // the activity class name within the app's package.
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        Activity activity = open(intent);
        // At most three hops: a screen that finished during setup is replaced by the activity it
        // started, and the loop stops when no started intent is queued.
        for (int hops = 0; hops < 3 && activity.isFinishing(); hops++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            System.out.println(activity.getClass().getSimpleName() + " forwarded to " + next.getComponent().getShortClassName());
            activity = open(next);
        }
        System.out.println("Screen: " + activity.getClass().getName());

        View decor = activity.getWindow().getDecorView();
        // At xhdpi a dp is two pixels, so the 360x640 dp qualifiers give a 720x1280 display, which
        // is also the size the bitmap gets.
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out with EXACTLY specs pins the decor to the full display size
        // before it is drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
        printTexts(decor);
    }

    private static Activity open(Intent intent) throws Exception {
        // Class.forName throws if the component's class is not on the test classpath.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper for two seconds of simulated time runs posted and delayed work,
        // such as a screen's forward, before the caller checks isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is not shown, or has no visible rectangle, is skipped together with all its
        // children, so hidden parts print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("Text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
