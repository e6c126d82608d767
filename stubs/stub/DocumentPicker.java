/*
 * Part of the host's stand-in (see AppRunner): the system's document picker that
 * ActivityResultContracts.OpenDocument starts. A test picks a file as the user would: Robolectric's
 * content resolver then holds it under a content URI (its bytes, streamed as through a provider's
 * pipe, which tells nothing of the length ahead; its name and type through this provider, as the
 * system's documents provider gives them), and the picker's answer goes back to the activity that
 * asked, as Android hands it.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DocumentPicker extends ContentProvider {

    private static final String AUTHORITY = "stub.documents";
    /** Name and MIME type of each picked file, by its URI. */
    private static final Map<Uri, String[]> picked = new HashMap<>();

    /** Answers the picker the app opened last with this file, then lets the app run; returns the app's request. */
    public static Intent pick(AppRunner app, String name, String type, byte[] bytes) throws Exception {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/document/" + picked.size() + "/" + name);
        picked.put(uri, new String[] {name, type});
        Robolectric.setupContentProvider(DocumentPicker.class, AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes) {
                    @Override
                    public synchronized int available() {
                        return 0;
                    }
                });
        Intent request = null;
        for (Intent intent : app.outside) {
            if (Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction())) {
                request = intent;
            }
        }
        if (request == null) {
            throw new AssertionError("the app opened no document picker: " + app.outside);
        }
        app.outside.remove(request);
        shadowOf(app.activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        app.settle();
        return request;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return picked.containsKey(uri) ? picked.get(uri)[1] : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        if (picked.containsKey(uri)) {
            cursor.addRow(new Object[] {picked.get(uri)[0]});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
