// Stand-in for the device's media provider (authority "media"), which these machines lack. It keeps
// the external audio, video and images collections in SQLite, as a media scanner would fill them.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

public class MediaStoreProvider extends ContentProvider
{
    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        create("audio", MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.BOOKMARK, MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_PODCAST, MediaStore.Audio.Media.IS_RINGTONE);
        create("video", MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DESCRIPTION,
            MediaStore.Video.Media.CATEGORY, MediaStore.Video.Media.TAGS,
            MediaStore.Video.Media.LANGUAGE, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BOOKMARK,
            MediaStore.Video.Media.IS_PRIVATE, MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE);
        create("images", MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DESCRIPTION,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.PICASA_ID,
            MediaStore.Images.Media.IS_PRIVATE, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE);
        return true;
    }

    private void create(String table, String... columns)
    {
        db.execSQL("create table " + table + " (" + MediaStore.MediaColumns._ID
            + " integer primary key autoincrement, " + String.join(", ", columns) + ")");
    }

    // content://media/external/<collection>/media, then /<id> for one item.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder)
    {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4) {
            selection = MediaStore.MediaColumns._ID + " = ?";
            selectionArgs = new String[] { segments.get(3) };
        }
        return db.query(segments.get(1), projection, selection, selectionArgs, null, null,
            sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = db.insert(uri.getPathSegments().get(1), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri)
    {
        // Gives null for every URI here, unlike the real media provider, which reports the MIME
        // type of the collection or item.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Deletes nothing and reports 0 rows, unlike the real media provider, which removes
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Changes nothing and reports 0 rows, unlike the real media provider, which updates
        // matching rows.
        return 0;
    }
}
