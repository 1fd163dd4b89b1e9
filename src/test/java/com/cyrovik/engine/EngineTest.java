/*
 * Checks the engine's database loading against a base folder in the app's files dir. initialize
 * answers 0 for the folder, and loading it while it holds no signature file gives zero or less.
 * After a .hdb file with two lines is written, the same loadDatabase call returns 2, one per line.
 */
package com.cyrovik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void loadDatabaseCountsRecordsAndRejectsAnEmptyBase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File base = new File(context.getFilesDir(), "engine-test");
        base.mkdirs();
        assertEquals(0, SDK.initialize(context, base.getAbsolutePath()));
        assertTrue(SDK.loadDatabase() <= 0);

        Files.write(new File(base, "test.hdb").toPath(), ("5d41402abc4b2a76b9719d911017c592:5:Android.Test.1\n"
                + "4b4304aa847378970cc0dc0ba5971115:30:Android.Test.Standin.A\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(2, SDK.loadDatabase());
    }
}
