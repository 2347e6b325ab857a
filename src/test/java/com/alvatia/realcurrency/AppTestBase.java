/*
 * Gives each Robolectric test the startup provider and runs AsyncTasks on the calling thread, so
 * loads finish inside idle(). It can also start an HttpServer on a free port and put that server's
 * address into RatesLoader.baseUrl. Tests call serveRates before anything that fetches, then
 * startActivity or select, and rely on idle() to drain the main looper. stopServer shuts the
 * server down after each test.
 */
package com.alvatia.realcurrency;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import androidx.startup.InitializationProvider;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import loaders.RatesLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part for the tests: the startup provider, AsyncTasks run in place, and a local
 * server of stubs/rates (status 500 for every document while failing is set).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer server;
    protected boolean failing;

    @Before
    public void setUpHost() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.alvatia.realcurrency.androidx-startup");
        // Running each task inline makes background loads complete before the next line of the
        // test runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    protected StartActivity startActivity() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves stubs/rates at RatesLoader.baseUrl. */
    protected void serveRates() throws Exception {
        // Port 0 takes any free port, which is read back below to build baseUrl.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs/rates" + exchange.getRequestURI().getPath());
            // An empty body marks failure: failing being set, a missing file or an empty file all
            // send status 500 with no body (length -1).
            byte[] body = failing || !file.isFile() ? new byte[0] : Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(body.length == 0 ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        RatesLoader.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Selects a drawer item as a tap on it would. */
    protected static void select(StartActivity activity, int id) {
        MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
        // Calls the handler directly instead of tapping the view, then drains the looper so any
        // transactions it started run.
        activity.onNavigationItemSelected(item);
        idle();
    }
}
