/*
 * Content provider registered for both the contacts and the call log authorities, answering
 * queries from static lists that tests fill. install must come first in a test because it clears
 * the lists and the hold latch before registering. query routes by authority and path. Call log
 * queries get one row per call. phone_lookup queries get the contacts whose number equals the
 * path's number. Any other path deeper than one segment gets null. Anything else gets the whole
 * contacts list, which waits on hold when it is set.
 */
package com.bridera.launcher.leftscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The phone's contacts (id, name, number) and call log as a test makes them. */
public class TestContacts extends ContentProvider {

    /**
     * Each entry is {id, name, number}, the id boxed as a Long. The list is static, so it is
     * shared by every provider instance and must be cleared between tests.
     */
    private static final List<Object[]> contacts = new ArrayList<>();
    /**
     * One entry per call, so a number appears as many times as it was called.
     */
    private static final List<String> calls = new ArrayList<>();
    /** While set, the contacts list is answered only once it is counted down. */
    static CountDownLatch hold;

    public static void install() {
        contacts.clear();
        calls.clear();
        hold = null;
        // The same class serves both authorities, and query tells them apart by the uri's
        // authority.
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(TestContacts.class, CallLog.AUTHORITY);
    }

    public static void addContact(long id, String name, String number) {
        contacts.add(new Object[]{id, name, number});
    }

    public static void addCalls(String number, int count) {
        // A count of 0 adds nothing, so such a number has no call log rows at all.
        for (int i = 0; i < count; i++) {
            calls.add(number);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
            MatrixCursor c = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE});
            for (String number : calls) {
                // Every call row has DATE 0, so calls can be told apart only by number and count.
                c.addRow(new Object[]{number, 0});
            }
            return c;
        } else if (path.get(0).equals("phone_lookup")) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID});
            for (Object[] contact : contacts) {
                // path.get(1) is the looked-up number, compared by exact string equality. A number
                // no contact has yields an empty cursor.
                if (contact[2].equals(path.get(1))) {
                    c.addRow(new Object[]{contact[1], contact[0]});
                }
            }
            return c;
        } else if (path.size() > 1) {
            return null; // no photos
        }
        try {
            if (hold != null) {
                // The wait ends after 10 s even if nobody counts down, so a latch left set slows
                // the query but does not stop it. An interrupt becomes a RuntimeException.
                hold.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Times contacted is always 0 since Android 10.
        MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.TIMES_CONTACTED});
        for (Object[] contact : contacts) {
            c.addRow(new Object[]{contact[0], contact[1], 0});
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        // Reports the provider as created. Writes and types are not kept: insert gives null and
        // delete and update report 0 rows.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
