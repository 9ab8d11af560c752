/*
 * Starts the app as a single Robolectric run with native graphics: MainActivity goes through its
 * full start-up, the start.url system property is opened when given, and PageEngine.load waits for
 * the current page. It then prints the page's url, title and each found video entry, and draws the
 * window's decor view into a bitmap saved as a PNG file. The test asserts nothing; it serves as a
 * launcher.
 */
package net.cyratro.android.recaster.activity.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.pageview.PageView;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): mvn -q test -Dtest=AppStart [-Dstart.url=URL]. Launches the app as
 * Android does, opens the home page or the url, prints the screen and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = System.getProperty("start.url");
        // Without the property the page stays on whatever MainActivity opened at start-up.
        if (url != null) {
            activity.openUrl(url);
        }
        PageView page = activity.currentPage();
        PageEngine.load(page, page.getUrl());

        System.out.println("URL:   " + page.getUrl());
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.page_title)).getText());
        System.out.println("Found videos: " + page.getFramesCount());
        for (VideoEntry entry : page.getVideoPageInfo().entries) {
            System.out.println("  " + entry.getUrl() + (entry.title != null ? "  " + entry.title : "")
                    + (entry.providerName != null ? "  [" + entry.providerName + "]" : ""));
        }

        View root = activity.getWindow().getDecorView();
        // The decor view already has its size from setup; createBitmap throws when width or height
        // is zero, and native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target directory has to
        // exist or FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
