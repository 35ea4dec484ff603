/*
 * Takes three screenshots in one run. The first launch is drawn at once. The login button then
 * leads to the first-run dialog, which is drawn from its own window once its hot-show list has
 * rows. After that activity is torn down and the user forgotten, a second launch is drawn once
 * home has loaded. Every picture goes through save, which draws a view into a bitmap and writes it
 * to a file.
 */
package com.yzq.ikan;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import it.sephiroth.android.library.widget.HListView;

/**
 * The start (README): runs the app under Robolectric, its host here, against the replacement
 * server, and saves what the screen shows as PNGs under target/: the login screen of a fresh
 * install, the first-run dialog after signing in through the stand-in, and home on the next start.
 * Not one of the tests: the README's start command runs it by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        launch();
        save(mActivity.getWindow().getDecorView(), "start-1-login.png");

        click(R.id.login_login);
        DialogFragment setup = waitForFragment("init_dialog");
        HListView hot = (HListView) setup.getView().findViewById(R.id.init_list_hot);
        waitFor("the setup's show rows", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        // The dialog has its own window, so the activity's decor view would not contain it.
        save(setup.getDialog().getWindow().getDecorView(), "start-2-first-run.png");
        // Ends the first activity's lifecycle and drops its controller before the second launch.
        mController.pause().stop().destroy();
        mController = null;

        forgetUser();
        launch();
        View overlay = mActivity.findViewById(R.id.home_load);
        // Waits for both the overlay and the news rows, so the picture shows a loaded home.
        waitFor("the loading overlay to hide", () -> overlay.getVisibility() != View.VISIBLE);
        waitFor("home's news", () -> mActivity.findViewById(R.id.home_list_news) != null
                && ((AdapterView<?>) mActivity.findViewById(R.id.home_list_news)).getCount() > 0);
        save(mActivity.getWindow().getDecorView(), "start-3-home.png");
    }

    private void save(View view, String name) throws Exception {
        idle();
        // idle first lets pending layout and loading finish. The bitmap takes the view's laid-out
        // size, and createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The ikan.screens property changes the folder, which is target by default. The folder
        // must already exist, since FileOutputStream does not create folders. PNG is lossless, so
        // the quality of 100 is ignored.
        String path = System.getProperty("ikan.screens", "target") + "/" + name;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + path);
    }
}
