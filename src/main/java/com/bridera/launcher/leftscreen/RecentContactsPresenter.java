/*
 * Supplies the recent-contacts card with up to two rows of contacts, and opens a contact when its
 * bubble is tapped. onContactsLoaded uses ContactLoader's call list when it gets one. When the
 * list is null after contacts have loaded, it counts call-log numbers itself, merges numbers that
 * belong to the same contact and sorts by count. Either way the list is capped at twice the column
 * count, and missing photos are loaded before the items are copied out. A contacts-data observer,
 * registered only while the card's view is attached, sends message 1 to the handler.
 */
package com.bridera.launcher.leftscreen;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;

import com.bridera.launcher.main.Launcher;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.ui.component.CompoundBubbleView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 从手机通话记录中得到最近联系人信息
 */
public class RecentContactsPresenter implements CommonCustomWidgetView.ContactsListener, View.OnAttachStateChangeListener {

    private Context context;

    /**
     * Columns of the device grid; twice this value caps how many contacts are shown.
     */
    private int columnCount;

    private Handler handler;

    /**
     * Latest list from ContactLoader.loadContacts. filterFrequentContacts reads it in order and
     * stops at the first zero count.
     */
    private List<RecentContactItem> displayedCalls = new ArrayList<RecentContactItem>();

    /**
     * Contacts to show. The list is kept between loads and copied into the caller's list by
     * onContactsLoaded.
     */
    private List<RecentContactItem> displayedItems = new ArrayList<RecentContactItem>();

    private ContentObserver contactObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Removing a pending message 1 before sending a new one leaves only one queued per
            // burst of changes.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * context must be a Launcher, because the column count comes from its device profile.
     */
    public RecentContactsPresenter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        columnCount = ((Launcher) context).getDeviceProfile().profileInfo.numColumns;
    }

    /**
     * The card's view tells its attach and detach, so the observer (holding this presenter and
     * its card) is registered only while the card is on screen.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        //register contactChangeObserver
        Uri phoneDataUri = Uri.parse("content://com.android.contacts/data");
        // Registered with notifyForDescendants set to true, so changes under any URI below the
        // contacts data path are reported.
        context.getContentResolver().registerContentObserver(phoneDataUri, true, contactObserver);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        context.getContentResolver().unregisterContentObserver(contactObserver);
    }

    @Override
    public void onContactsLoaded(List<ItemInfo> displayList) {
        displayedCalls = ContactLoader.loadContacts(context, true);

        // When the list is null and contacts are not loaded yet, neither branch runs and the
        // previous displayedItems are shown again.
        if (displayedCalls == null && ContactLoader.contactsLoaded) {
            //try to load frequent  contacts
            loadFrequentContacts();
        } else if (displayedCalls != null) {
            filterFrequentContacts();
        }
        // displayList is cleared and refilled in place, so the caller keeps its own list object.
        displayList.clear();
        for (RecentContactItem item : displayedItems) {
            if (item.photo == null) {
                item.photo = ContactLoader.loadContactPhoto(context, item.photoUri);
            }
            displayList.add(item);
        }
    }

    /**
     * Reads the whole call log, newest first, and counts calls per raw number. Each number is then
     * mapped to a contact, and counts are summed per lookup key so that several numbers of one
     * person add up. Numbers with no matching contact or no lookup key are dropped. Example: 3
     * calls to one number and 2 to another number of the same contact give callCount 5.
     */
    private void loadFrequentContacts() {
        Map<String, Integer> callCount = new HashMap<String, Integer>();
        Map<String, RecentContactItem> resultMap = new HashMap<String, RecentContactItem>();

        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            final int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String phonenumber = cursor.getString(0);
                if (phonenumber != null) {
                    if (!callCount.containsKey(phonenumber)) {
                        callCount.put(phonenumber, 1);
                    } else {
                        int before = callCount.get(phonenumber);
                        callCount.remove(phonenumber);
                        callCount.put(phonenumber, before += 1);
                    }
                }
            }
            cursor.close();
            for (Map.Entry<String, Integer> entry : callCount.entrySet()) {
                String key = String.valueOf(entry.getKey());
                RecentContactItem item = ContactLoader.findContactByNumber(context, key);
                if (item != null && item.lookupKey != null) {
                    if (resultMap.get(item.lookupKey) == null) {
                        item.callCount = entry.getValue();
                        resultMap.put(item.lookupKey, item);
                    } else {
                        RecentContactItem resultItem = resultMap.get(item.lookupKey);
                        resultItem.callCount += entry.getValue();
                    }
                }
            }
            //把联系人按照电话频率sort
            Comparator<String> valueComparator = new FrequencyComparator(resultMap);
            // The TreeMap orders lookup keys by their contact's call count, highest first, so
            // iterating it yields the most-called contacts first.
            Map<String, RecentContactItem> sortedResult = new TreeMap<String, RecentContactItem>(valueComparator);
            sortedResult.putAll(resultMap);

            displayedItems.clear();
            for (Map.Entry<String, RecentContactItem> entry : sortedResult.entrySet()) {
                displayedItems.add(entry.getValue());
                // Stops once columnCount * 2 contacts are collected, for example 8 with 4 columns.
                if (displayedItems.size() >= (columnCount * 2)) {
                    break;
                }
            }
        } else {
            // With no cursor, nothing is shown.
            displayedItems.clear();
        }
    }


    /**
     * Compares lookup keys through the call counts in the map, so every key it receives must be
     * present in that map.
     */
    private class FrequencyComparator implements Comparator<String> {
        Map<String, RecentContactItem> contactCounts;

        public FrequencyComparator(Map<String, RecentContactItem> contactCounts) {
            this.contactCounts = contactCounts;
        }

        @Override
        public int compare(String a, String b) {
            return compareByCount(a, b);
        }

        // compare the count of contacts
        public int compareByCount(String a, String b) {
            if (contactCounts.get(a).callCount >= contactCounts.get(b).callCount) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Copies the leading entries of displayedCalls that have a positive count, stopping at the
     * first zero count or at columnCount * 2 entries. Negative counts are skipped without
     * stopping.
     */
    private void filterFrequentContacts() {
        if (displayedItems.size() > 0) {
            displayedItems.clear();
        }
        List<RecentContactItem> callContacts = new ArrayList<RecentContactItem>();
        for (RecentContactItem item : displayedCalls) {
            if (item.callCount > 0) {
                callContacts.add(item);
                if ((columnCount * 2) == callContacts.size()) {
                    break;
                }
            } else if (item.callCount == 0) {
                break;
            }
        }
        if (displayedItems.size() > 0) {
            displayedItems.clear();
        }
        if (callContacts.size() > 0) {
            displayedItems.addAll(callContacts);
        }
    }

    @Override
    public void onBubbleBound(CompoundBubbleView bubbleView, final ItemInfo info) {
        final RecentContactItem item = (RecentContactItem) info;
        bubbleView.bindLeftScreenItem(item);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewContact = new Intent(Intent.ACTION_VIEW);
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(item.contactId));
                viewContact.setData(contactUri);
                context.startActivity(viewContact);
            }
        });
    }
}
