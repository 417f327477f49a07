package cn.dradaria.fitapp.calendar;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static cn.dradaria.fitapp.sync.WatchLinkTest.runStartedService;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The phone's calendar reaching the watch without the user: when the link comes up, and when the calendar changes. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
    private final StandInWatch watch = new StandInWatch();
    private ServiceController<FitAppService> service;
    private Application app;

    @Before
    public void calendarBeforeTheLink() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long tomorrow = System.currentTimeMillis() + 86400000L;
        WatchLinkTest.HostProvider.setup = new String[]{
                "CREATE TABLE calendars (_id INTEGER, name TEXT)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, rrule TEXT, rdate TEXT)",
                "INSERT INTO calendars VALUES (1, 'Personal')",
                "INSERT INTO events (calendar_id, title, dtstart) VALUES (1, 'Dentist', " + tomorrow + ")"};
        Robolectric.setupContentProvider(WatchLinkTest.HostProvider.class, "com.android.calendar");
        service = WatchLinkTest.startLink(watch);
    }

    @After
    public void stopLink() {
        service.destroy();
    }

    @Test
    public void calendarGoesToTheWatchOnConnectAndWhenItChanges() {
        // the link came up: the phone sends its calendar
        await(() -> watch.files.containsKey("calendar.xml"));
        assertTrue(new String(watch.files.get("calendar.xml")).contains("Dentist"));
        // the user adds an event in the phone's calendar
        ContentValues lunch = new ContentValues();
        lunch.put("calendar_id", 1);
        lunch.put("title", "Lunch");
        lunch.put("dtstart", System.currentTimeMillis() + 2 * 86400000L);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, lunch);
        await(() -> new String(watch.files.get("calendar.xml")).contains("Lunch"));
    }

    @Test
    public void calendarProviderBroadcastSendsTheCalendar() {
        await(() -> watch.files.containsKey("calendar.xml"));
        watch.files.clear();
        // the host runs the receiver service that the link service started
        runStartedService(RegisterReceiverService.class);
        // the calendar provider announces a change
        app.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://com.android.calendar")));
        runStartedService(BackupCalendarData2XMLFileService.class);
        await(() -> watch.files.containsKey("calendar.xml"));
        assertTrue(new String(watch.files.get("calendar.xml")).contains("Dentist"));
    }
}
