/*
 * Shared setup for the call tests. One in-memory SQLite provider is registered for each of the
 * call log and contacts authorities, and helpers write call log entries and contacts through the
 * content resolver. Other helpers tap dial keys, read list rows as built by their adapters, and
 * give a backend user call credit before login. installPhoneProviders has to run before logCall or
 * addContact, since both insert through the providers it registers.
 */
package com.drasatec.calls;

import static com.drasatec.AppTestSupport.post;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the call tests: the phone's call log and contacts, the dial keys, a user with call credit. */
final class CallsSupport {
    private CallsSupport() {
    }

    /** The phone's call log and contacts providers (Robolectric has none): one SQLite table each. */
    public static class PhoneProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider instance starts empty.
            db = SQLiteDatabase.create(null);
            // One table holds the columns of both call log and contact rows, so any query on
            // either URI finds its columns; the URI only shapes the URI that insert returns.
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, number, name, type, date, duration, new, numbertype,"
                    + " numberlabel, display_name, data1, sort_key, phonebook_label)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("t", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row id.
            return ContentUris.withAppendedId(uri, db.insert("t", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("t", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("t", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    static void installPhoneProviders() {
        // Each authority gets its own instance, so call log and contact rows sit in separate
        // databases.
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Count of calls logged so far; it is static, so it keeps counting across tests in the same
     * JVM.
     */
    private static int logged;

    /** Logs a call one minute after the one logged before it. */
    static void logCall(String number, String name) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        // The first call is dated now, the next one now plus 60000 ms, then now plus 120000 ms,
        // and so on.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() + 60000L * logged++);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        v.put(CallLog.Calls.DURATION, 65);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    static void addContact(String name, String number, String sortKey, String label) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        v.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, sortKey);
        // The label is the letter the address book shows as a row's section letter.
        v.put("phonebook_label", label);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /** Presses the dial keys (found by their digit under dialKeys) one after another. */
    static void press(Activity activity, String digits) {
        ViewGroup rows = activity.findViewById(R.id.dialKeys);
        // Keys sit two levels down, as rows and then keys, and every key whose first child reads
        // the digit is clicked.
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    ViewGroup key = (ViewGroup) row.getChildAt(j);
                    if (((TextView) key.getChildAt(0)).getText().toString().equals(String.valueOf(digit))) {
                        key.performClick();
                    }
                }
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A list row as the user sees it: the text of one of its views. */
    static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading what the ListView laid out,
        // so it works before any layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int count(ListView list) {
        // Returns zero before an adapter is set, so waitFor can poll it from the moment the screen
        // opens.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Logs in a new user with this phone who has call credit: a 90-day recharge card issued for it and used. */
    static Activity loginWithCredit(String phone) throws Exception {
        String account = AppTestSupport.registerOnBackend(phone);
        // The backend user id comes from getuser's JSON reply. A card named after the phone is
        // then issued for 90 days and paid with that id, giving the user credit before login.
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(post("/Api/Index/getuser", "openfireaccount", account));
        id.find();
        post("/Api/Index/addcard", "cardno", "c" + phone, "cardpass", "1", "days", "90", "cents", "0");
        post("/Api/Index/cardpay", "cardno", "c" + phone, "cardpass", "1", "uid", id.group(1));
        return AppTestSupport.login(phone, AppTestSupport.PASSWORD);
    }
}
