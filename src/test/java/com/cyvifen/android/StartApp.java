package com.cyvifen.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvifen.android.vpn.NsVpnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric. Creates the application from the manifest,
 * starts the launcher activity, follows the screen it routes to, prints what that screen shows
 * and saves a PNG of it (-Dscreen.png=path, default target/screen.png). Not part of the test run:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(NsVpnClient.class).setup().get();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + next);
            if (next.getComponent() == null)
                break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().visible().get();
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        String path = System.getProperty("screen.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
