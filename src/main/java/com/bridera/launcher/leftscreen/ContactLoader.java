/*
 * Reads contacts from the Android Contacts provider into RecentContactItem objects and resolves a
 * phone number to a contact. It also turns a contact's photo into a circular bitmap, with a
 * default avatar when none is usable. Both readers store the contact URI built from the row id in
 * photoUri, which is what loadContactPhoto takes. All methods are static; the only shared state is
 * the contactsLoaded flag written by loadContacts.
 */
package com.bridera.launcher.leftscreen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactLoader {

    /**
     * True after a query that returned rows, false after an empty or null cursor; it stays true
     * even when loadContacts returns null.
     */
    public static boolean contactsLoaded = false;

    /**
     * Returns an empty list when there are no contacts. With recentContactEnabled, one contact
     * whose count is zero makes the whole call return null rather than a partial list. Since rows
     * arrive in descending count order, that happens only after every nonzero row has been read.
     */
    public static List<RecentContactItem> loadContacts(Context context, boolean recentContactEnabled) {
        List<RecentContactItem> items = new ArrayList<>();
        // A null projection fetches every column; only _ID, DISPLAY_NAME and TIMES_CONTACTED are
        // read below.
        Cursor cursor = context.getContentResolver().
                query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.TIMES_CONTACTED + " DESC");
        if (cursor != null && cursor.getCount() > 0) {
            contactsLoaded = true;
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                int timesContacted = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));

                Uri contactUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(id));
                RecentContactItem recentContactItem = new RecentContactItem();
                recentContactItem.contactId = id;
                // lookupKey holds the display name, which ContactComparator sorts on.
                recentContactItem.lookupKey = displayName;
                recentContactItem.photoUri = contactUri;
                recentContactItem.callCount = timesContacted;
                if (recentContactEnabled && recentContactItem.callCount == 0) {
                    cursor.close();
                    return null;
                }
                items.add(recentContactItem);
            }
            cursor.close();
        } else {
            contactsLoaded = false;
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Returns the circular photo, or the img_avatar_02 drawable when the URI is null, the contact
     * has no photo stream, or the stream does not decode. The false argument asks for the
     * thumbnail rather than the high-resolution photo.
     */
    public static Bitmap loadContactPhoto(Context context, Uri contactUri) {
        final ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;
        if (contactUri != null) {
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactUri, false);
        }
        if (inputStream != null) {
            Bitmap bitmap = makeCircleBitmap(inputStream);
            // The stream is closed once decoding is done; a failure to close is ignored because
            // the bitmap is already in memory.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            if (bitmap != null) {
                return bitmap;
            }
            // Default picture
            Resources resources = LauncherApplication.getContext().getResources();
            return BitmapFactory.decodeResource(resources, R.drawable.img_avatar_02);
        } else {
            // Default picture
            Resources resources = LauncherApplication.getContext().getResources();
            return BitmapFactory.decodeResource(resources, R.drawable.img_avatar_02);
        }
    }


    /**
     * Returns null for an empty number, a null cursor or no match; with several matches only the
     * first row is used. Uri.encode escapes the number so characters such as '+' or '#' stay part
     * of the path segment.
     */
    public static RecentContactItem findContactByNumber(Context context, final String number) {
        if (!TextUtils.isEmpty(number)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                RecentContactItem contact = null;
                if (cursor.moveToFirst()) {
                    contact = new RecentContactItem();
                    contact.lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    contact.contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    contact.photoUri =
                            ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    Long.parseLong(contact.contactId));
                }
                cursor.close();
                return contact;
            }
        }
        return null;
    }


    /**
     * Decodes the whole image, crops the top-left square whose side is the shorter dimension, and
     * masks it to a circle. Example: a 120x80 photo gives an 80x80 output showing its left 80
     * columns, with a circle of radius 40 centred at (40, 40). Returns null if the stream does not
     * decode.
     */
    private static Bitmap makeCircleBitmap(InputStream inputStream) {
        Bitmap bitmap, output;
        Paint paint;
        Rect rect;
        final BitmapFactory.Options options;
        Canvas canvas;
        final float roundPx;
        int width = 0;
        int height = 0;

        paint = new Paint();

        options = new BitmapFactory.Options();
        // With inJustDecodeBounds false the image is fully decoded, and outWidth and outHeight are
        // still filled in.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (bitmap == null) {
            return null;
        }
        width = options.outWidth;
        height = options.outHeight;

        if (width > height) {
            width = height;
        } else {
            height = width;
        }

        // integer radius, the circle is centered on whole pixels
        roundPx = width / 2;
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(output);

        rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        // The circle is drawn first with the default opaque paint. SRC_ATOP then draws the photo
        // only where the canvas already has alpha, so pixels outside the circle stay transparent.
        // Reversing the two draws would leave the full square.
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Only output is returned, so the decoded source is recycled here.
        bitmap.recycle();
        return output;
    }

}
