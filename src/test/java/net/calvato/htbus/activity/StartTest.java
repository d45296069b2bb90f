package net.calvato.htbus.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: MainActivity opens on the home tab, asks the backend for updates, and shows My on its tab.
 * Prints the texts on screen and writes target/start-home.png and target/start-my.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BackendTest {

    @Test
    public void opensOnHomeAndSwitchesToMy() throws Exception {
        // what the backend serves: the cities of the bus data, and news for 杭州市, where the location stand-in is
        backend.app.addMerchant(1800021, 571, "杭州市");
        backend.app.addMerchant(1800022, 574, "宁波市");
        backend.app.addNews(1, 1800021, "乘车码上线", "<p>扫码乘车</p>");
        backend.app.addNews(1, 1800021, "新线路开通", "<p>2路延伸</p>");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitForRequest("/app/update", 1);
        waitForRequest("/app/getmerchant", 1);
        // Waits for four /Card/News requests; each waitForRequest counts from the test's start.
        waitForRequest("/Card/News", 4);

        View home = main.findViewById(R.id.ll_home_bus);
        assertTrue(home != null && home.isShown());
        show("home", main);

        main.findViewById(R.id.rb_main_my).performClick();
        settle();
        // After switching, the home view stays in the layout but no longer shows.
        assertFalse(home.isShown());
        assertTrue(main.findViewById(R.id.fl_main_content).isShown());
        show("my", main);
    }

    /** Prints the screen's texts and saves it as a PNG under target/. */
    static void show(String name, MainActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + name + " ==\n" + texts(root));
        // Measured and laid out at an exact 1080 x 1920 before drawing, so the PNG always has that
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target must already exist under the working
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-" + name + ".png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
