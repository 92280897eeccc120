/*
 * A manual launcher rather than a real test. It resolves a screen class from system properties and
 * starts it under Robolectric with a ttConf that points at a local SdkServer, plus any requested
 * extras. It then runs the main looper for a few seconds and prints the visible texts, buttons and
 * web view URLs, first of the window and then of the latest dialog if that is still showing.
 * Optional skin part images are copied into the app's external "skin" directory before launch,
 * with a matching isfile flag array.
 */
package com.cyvizo.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cyvizo.pet.stub.SdkServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example caller, not part of the test run: starts the screen named by -Dscreen with the extras
 * given by -Dextras ("key=value;key=value") and a ttConf for the SDK stand-in, lets the main looper
 * run and prints what it shows.
 * -Dparts="ear=a.png;foot=b.png" copies captured skin parts where the skin check keeps them.
 * mvn -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false -Dscreen=GuideActivity -Dextras="loadType=EYE;petType=DOG"
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Robolectric does not start manifest providers, so Picasso's provider is set up by hand
        // before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String screen = System.getProperty("screen", "GuideActivity");
        // A name with a dot is taken as fully qualified. A bare name gets the menu1 package if it
        // is SolleRaImageActivity and the check package otherwise.
        if (!screen.contains(".")) {
            screen = (screen.equals("SolleRaImageActivity") ? "com.cyvizo.pet.activity.menu1." : "com.cyvizo.pet.activity.check.") + screen;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
        // The checks talk to the SDK server named in ttConf: here the stand-in on 127.0.0.1.
        SdkServer server = new SdkServer(0);
        intent.putExtra("ttConf", "{\"service_region\":\"US\",\"service_host\":\"" + server.url()
                + "\",\"clientId\":\"client\",\"clientKeyId\":\"key-id\",\"clientKeySecret\":\"secret\",\"clientKey\":\"key\"}");
        // The default is a SKIN check for a DOG. Only the first '=' splits each pair, so a value
        // may contain more '=' signs, and a pair with no key or no '=' is skipped.
        for (String pair : System.getProperty("extras", "loadType=SKIN;petType=DOG").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String parts = System.getProperty("parts");
        if (parts != null) {
            List<String> names = Arrays.asList("ear", "belly", "foot", "etc");
            // Flags follow the order ear, belly, foot, etc. Each part name given in -Dparts must
            // be one of these four, because its index into the array comes from indexOf.
            boolean[] isfile = new boolean[names.size()];
            for (String pair : parts.split(";")) {
                String[] nameAndPath = pair.split("=", 2);
                isfile[names.indexOf(nameAndPath[0])] = true;
                // Each image is copied as the part name plus ".png" and replaces any earlier copy.
                Files.copy(Paths.get(nameAndPath[1]), new File(RuntimeEnvironment.getApplication().getExternalFilesDir("skin"),
                        nameAndPath[0] + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            intent.putExtra("isfile", isfile);
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(screen), intent).setup().get();
        // -Dseconds sets the run time, 3 by default. Each round advances the looper clock 100 ms
        // and also sleeps 100 ms of real time, so network threads can post their results back.
        long end = SystemClock.uptimeMillis() + Long.getLong("seconds", 3) * 1000;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so buttons print through this branch with a marker. Children
        // share their parent's indent, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "(button) " : "";
            System.out.println(indent + kind + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "(web) " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
