// Stand-in (test code): the start run that plays the device, see the class comment.
package com.VelvaTra.advanced.stubs;

import android.content.Intent;
import android.widget.TextView;

import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Main.Launcher;
import com.VelvaTra.advanced.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start run (mvn test -Dtest=DeviceRun): plays the device, starts the launcher, lets the
 * home screen scan the storage, prints what it shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceRun {
    private static final int[] SHOWN = {R.id.memory_free, R.id.used_memory_percent, R.id.sdmemory_free,
            R.id.sdused_memory_percent, R.id.count_song, R.id.count_image, R.id.count_video, R.id.count_apk,
            R.id.count_doc, R.id.count_archive};

    @Test
    public void playsTheDevice() throws Exception {
        Device device = Device.start();
        System.out.println("internal storage " + device.internal + ", SD card " + device.sdCard);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        FileHome fileHome = Robolectric.buildActivity(FileHome.class, home).setup().get();
        device.settle();
        for (int id : SHOWN) {
            System.out.println(fileHome.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) fileHome.findViewById(id)).getText());
        }
        System.out.println("sample files the scan counts: " + Device.SONGS + " songs, " + Device.IMAGES + " images, "
                + Device.VIDEOS + " videos, " + Device.APKS + " apks, " + Device.DOCS + " docs, " + Device.ARCHIVES
                + " archives");
        System.out.println("screenshot " + Device.screenshot(fileHome, "home"));
    }
}
