package unnamed.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.malwarebytes.antiscam.R;
import com.malwarebytes.antiscam.common.database.phishing.update.RetrofitServiceCreator;
import com.malwarebytes.antiscam.dashboard.MainScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import unnamed.AppPrefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, then the app's Application and its launcher under Robolectric, and
 * writes the main screen to a PNG: target/main-screen.png, or the file named by the system property main.screen.png.
 */
public class MainScreenShot {

    public static void main(String[] args) throws Exception {
        // The app's server is the stand-in on this machine.
        StandInServer server = StandInServer.start(0);
        System.setProperty(RetrofitServiceCreator.SERVER_URL_PROPERTY, server.url());
        Result result = JUnitCore.runClasses(Shot.class);
        server.stop();
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Shot {
        @Test
        public void writeMainScreen() throws Exception {
            AppPrefs.putValueByRes(R.string.pref_name_intro_done, true);
            MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("main.screen.png", "target/main-screen.png"));
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + file.getAbsolutePath());
        }
    }
}
