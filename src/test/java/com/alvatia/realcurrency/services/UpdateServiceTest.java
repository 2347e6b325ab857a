/*
 * Robolectric tests of the update path. setUp starts StartActivity and captures the UpdateService
 * intent it starts, and run() executes that intent on the test thread. The tests then inspect
 * black_rates.txt, fx_rates.txt, StartActivity.blackRates and the LAST_UPDATE preference, which
 * UpdateChecker.canUpdate uses to allow one update an hour.
 */
package com.alvatia.realcurrency.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.alvatia.realcurrency.AppTestBase;
import com.alvatia.realcurrency.StartActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import utils.UpdateChecker;

public class UpdateServiceTest extends AppTestBase {
    private StartActivity a;
    private File black;
    private File fx;
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        // blackRates is static and outlives a test, so it is emptied first; otherwise a value left
        // by an earlier test could pass the check against black.json.
        StartActivity.blackRates = "";
        serveRates();
        a = startActivity();
        black = a.getFileStreamPath("black_rates.txt");
        fx = a.getFileStreamPath("fx_rates.txt");
        intent = shadowOf(a).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
    }

    private void run() {
        // onHandleIntent is called directly, so the service's work is finished before idle() and
        // any assertion.
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    private void lastUpdate(int minutesAgo) {
        // The long literal keeps the product in long, so 60 minutes gives 3,600,000 ms. commit()
        // writes synchronously, so canUpdate sees the value at once.
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putLong("LAST_UPDATE", System.currentTimeMillis() - minutesAgo * 60000L).commit();
    }

    private static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    private static String stub(String name) throws Exception {
        return read(new File("stubs/rates", name));
    }

    /** UpdateService started by StartActivity: files, broadcast, reload; nothing again within the hour. */
    @Test
    public void updateWritesFilesAndActivityReloads() throws Exception {
        // The file starts with an old rbk entry and an unrelated key x, so the update must replace
        // rbk but keep x.
        Files.writeString(fx.toPath(), "{\"rbk\":1,\"x\":2}");
        run();
        assertEquals(stub("black.json"), read(black));
        JSONObject all = new JSONObject(read(fx));
        assertEquals(2, all.getInt("x"));
        for (String key : new String[] {"rbk", "aval", "monobank"}) {
            assertEquals(new JSONObject(stub(key + ".json")).toString(), all.getJSONObject(key).toString());
        }
        assertEquals(stub("black.json"), StartActivity.blackRates);
        // Both files are deleted so that any write by the next run, which falls inside the hour,
        // would recreate them.
        assertTrue(black.delete() && fx.delete());
        run();
        assertFalse(black.exists() || fx.exists());
    }

    /** UpdateChecker: refuses offline without using up the hour, then once an hour. */
    @Test
    public void checkerNeedsNetworkAndAnHour() {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(UpdateChecker.canUpdate(a));
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(UpdateChecker.canUpdate(a));
        // A second call right away is refused, so a true answer records the time itself; the
        // offline refusal at 83 did not.
        assertFalse(UpdateChecker.canUpdate(a));
        lastUpdate(59);
        assertFalse(UpdateChecker.canUpdate(a));
        lastUpdate(60);
        assertTrue(UpdateChecker.canUpdate(a));
    }

    /** A failed download leaves black_rates.txt and fx_rates.txt as they were. */
    @Test
    public void failedUpdateKeepsFiles() throws Exception {
        run();
        String before = read(fx);
        failing = true;
        // LAST_UPDATE is put an hour back so that the hour limit cannot be what stops this run.
        lastUpdate(60);
        run();
        assertFalse(UpdateChecker.canUpdate(a));
        assertEquals(before, read(fx));
        assertEquals(stub("black.json"), read(black));
    }
}
