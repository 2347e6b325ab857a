/*
 * Drives MessageService with intents carrying "from" and "message" extras, the shape a pushed
 * black market document takes. setUp reads the black market fixture, clears the static cached
 * rates and starts the activity, so the tests can check the stored file, the ticker, the LAST_AVG
 * preference and notifications. Cases are a normal push, notifications turned off, another topic
 * and a broken document.
 */
package com.alvatia.realcurrency.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.rates.RatesPagerAdapter;

import com.alvatia.realcurrency.AppTestBase;
import com.alvatia.realcurrency.R;
import com.alvatia.realcurrency.StartActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class MessageServiceTest extends AppTestBase {
    private StartActivity a;
    private String doc;
    private File black;
    private SharedPreferences prefs;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        StartActivity.blackRates = "";
        doc = Files.readString(new File("stubs/rates/black.json").toPath());
        a = startActivity();
        black = a.getFileStreamPath("black_rates.txt");
        prefs = PreferenceManager.getDefaultSharedPreferences(a);
        nm = shadowOf(a.getSystemService(NotificationManager.class));
    }

    /**
     * create and startCommand run the service at once; idle then runs anything it posted to the
     * main looper, such as the broadcast and reload.
     */
    private void send(String from, String message) {
        Intent intent = new Intent(a, MessageService.class).putExtra("from", from).putExtra("message", message);
        Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private String ticker() {
        return ((TextView) a.findViewById(R.id.ticker_value)).getText().toString();
    }

    /**
     * A stored push writes the document unchanged, updates the ticker and saves LAST_AVG as a
     * long.
     */
    private void assertStored() throws Exception {
        assertEquals(doc, Files.readString(black.toPath()));
        assertEquals("27.55", ticker());
        assertEquals(2765, prefs.getLong("LAST_AVG", 0));
    }

    /** A pushed black market document: file, broadcast, reload, LAST_AVG, notification on its channel. */
    @Test
    public void messageStoresRatesAndNotifies() throws Exception {
        // The notification uses the default channel and takes its big text from
        // RatesPagerAdapter.formatRates on the same document.
        send("/topics/uah_rates", doc);
        assertStored();
        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals(a.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(RatesPagerAdapter.formatRates(a, doc), n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A second push adds no channel and leaves one notification, so it replaces the first.
        send("/topics/uah_rates", doc);
        assertEquals(1, nm.getNotificationChannels().size());
        assertEquals(1, nm.size());
    }

    /** NOTIFY false: stored and broadcast, but no notification. */
    @Test
    public void notifyOffStoresWithoutNotification() throws Exception {
        // commit writes at once, so the service sees NOTIFY false.
        prefs.edit().putBoolean("NOTIFY", false).commit();
        send("/topics/uah_rates", doc);
        assertStored();
        assertEquals(0, nm.size());
    }

    /** Another topic is ignored; a broken document gives no notification and no crash. */
    @Test
    public void otherTopicAndBadDocumentAreDropped() {
        // Any topic but the rates one is dropped: no file and the placeholder ticker.
        send("/topics/news", doc);
        assertFalse(black.exists());
        assertEquals("--------", ticker());
        // A cut-off document raises no exception out of startCommand and posts nothing.
        send("/topics/uah_rates", "{\"UAHrates\": [");
        assertEquals(0, nm.size());
    }
}
