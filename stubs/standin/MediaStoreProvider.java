/*
 * Stand-in for the device's media store (the "media" authority), registered by the tests and the start with
 * Robolectric.setupContentProvider. insert gives an image row an _ID and a file under the app's files (DATA) and
 * answers its uri; query of that uri answers the asked columns (DATA, _ID, ORIENTATION) of that row; openFile
 * opens the row's file, for the camera to write and the app to read.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(getContext().getFilesDir(), "media");
        dir.mkdirs();
        files.add(new File(dir, "image" + (files.size() + 1) + ".jpg"));
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        long id = ContentUris.parseId(uri);
        if (id >= 1 && id <= files.size()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = id; break;
                    case MediaStore.Images.Media.DATA: row[i] = files.get((int) id - 1).getPath(); break;
                    default: row[i] = 0;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get((int) id - 1),
                ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * update and delete change nothing and answer 0, where the device's media store updates or
     * removes the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
