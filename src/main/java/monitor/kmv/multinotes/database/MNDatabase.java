/*
 * Room database over the five note, board, media, sync log and draft tables, with one abstract DAO
 * getter per group. getDatabase builds a single shared instance on first use, using double-checked
 * locking, and returns that same object on every later call.
 */
package monitor.kmv.multinotes.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import monitor.kmv.multinotes.database.Dao.BoardDao;
import monitor.kmv.multinotes.database.Dao.DraftStoreDao;
import monitor.kmv.multinotes.database.Dao.LogDao;
import monitor.kmv.multinotes.database.Dao.MediaDao;
import monitor.kmv.multinotes.database.Dao.NoteDao;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.DraftStore;
import monitor.kmv.multinotes.database.Entity.LogGD;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;

/**
 * The single app database. Callers query it on the main thread too (view model, widget, search),
 * so main-thread queries are allowed.
 */
@Database(entities = {Note.class, Board.class, Media.class, LogGD.class, DraftStore.class}, version = 1, exportSchema = false)
public abstract class MNDatabase extends RoomDatabase {

    public abstract NoteDao noteDao();

    public abstract BoardDao boardDao();

    public abstract MediaDao mediaDao();

    public abstract LogDao logDao();

    public abstract DraftStoreDao draftStoreDao();

    // Volatile so a thread that finds it non-null also sees the fully built instance.
    private static volatile MNDatabase INSTANCE;

    public static MNDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (MNDatabase.class) {
                // Checked again inside the lock, because another thread may have built it while
                // this one waited.
                if (INSTANCE == null) {
                    // The application context keeps the instance from holding on to an activity;
                    // schema version 1 has no migrations.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            MNDatabase.class, "multinotes_database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
