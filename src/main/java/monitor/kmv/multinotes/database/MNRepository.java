/*
 * Gives the app one access point for its stored data: board, note, media, log and draft rows
 * through the DAOs of MNDatabase, plus single values in the "settings" SharedPreferences file. The
 * constructor gets the DAOs and the preferences, then builds two in-memory tables: note
 * backgrounds and note colors, the colors possibly overridden by saved settings. Most methods pass
 * straight to one DAO. Board and media inserts and updates, and note inserts, first set datemod to
 * the current time. The sorted and day-based note queries pick among DAO query variants from their
 * flags or from day bounds worked out from a timestamp.
 */
package monitor.kmv.multinotes.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import monitor.kmv.multinotes.R;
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
import monitor.kmv.multinotes.ui.main.NoteColor;

public class MNRepository
{
    /**
     * Seven ARGB hex strings, read by index through getColor and returned whole by getColors.
     */
    private static final String[] boardColors =
            {"#FF00FF00", "#FFFF0000", "#FFFF4500", "#FFFFFF00", "#FF00FFFF", "#FFFF00FF", "#FF3355FF"};

    /**
     * Length of the note color arrays, and the bound getNoteColor and getColorList check against.
     */
    public static final int NUMS_COLOR = 10;
    public static final String APP_PREFERENCES = "settings";

    private final NoteDao mNoteDao;
    private final BoardDao mBoardDao;
    private final MediaDao mMediaDao;
    private final LogDao mLogDao;
    private final DraftStoreDao mDraftDao;
    private final Context mContext;
    private final SharedPreferences mSettings;
    /**
     * One editor, reused by every putSetting method and by delSetting, so each write goes through
     * the same object.
     */
    private final SharedPreferences.Editor mEditor;

    /**
     * Holds the result of the last getNotes call. Nothing else in this class reads it.
     */
    private List<Note> mNotes;
    private List<NoteBack> mNoteBacks;
    private NoteColor[] mColorsNotes;
    private NoteColor[] mDefColorsNotes;
    /**
     * Twelve pairs built in fillNoteColor. The first element of each pair indexes the note color
     * arrays and the second is 0 or 1.
     */
    private int[][] mNotesColor;

    /**
     * Static, so it keeps the TypedArray from the latest getIcons call of any instance. Each new
     * call replaces it.
     */
    private static TypedArray mIconList;


    public MNRepository(Context application)
    {
        // Only the DAOs are kept. The database object is used just to hand them out.
        MNDatabase db = MNDatabase.getDatabase(application);
        mBoardDao = db.boardDao();
        mNoteDao = db.noteDao();
        mMediaDao = db.mediaDao();
        mLogDao = db.logDao();
        mDraftDao = db.draftStoreDao();
        mContext = application;

        // MODE_PRIVATE limits the "settings" file to this app.
        mSettings = application.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();

        // These fills must come after mContext and mSettings are set, because fillNoteColor reads
        // colors through the context and checks saved overrides in the settings.
        fillNoteBack();
        fillNoteColor();
    }

    public  void clearLogGD()
    {
        mLogDao.clearLog();
    }

    //BoardDao
    public LiveData<List<Board>> getBoards()
    {
        return mBoardDao.getAll();
    }
    public LiveData<List<Board>> getBoardsHide()
    {
        return mBoardDao.getAllHide();
    }
    public List<Board> getBoardsList() { return mBoardDao.getAllDirect(); }
    public int getBoardCount()
    {
        return mBoardDao.getCount();
    }
    public int getDeleteCount()
    {
        return mNoteDao.getDeleteCount();
    }
    public Board getBoardById(long id)
    {
        return mBoardDao.getById(id);
    }
    public Board getBoardByNumOrd(int numord) { return mBoardDao.getByNumOrd(numord); }
    public Board getBoardByNum(int num)
    {
        return mBoardDao.getByNum(num);
    }
    public void update(final Board board)
    {
        // The modification time is set here on every update, overwriting whatever datemod the
        // caller set.
        board.datemod = Calendar.getInstance().getTimeInMillis();
        mBoardDao.update(board);
    }
    public void delete(final Board board)
    {
        mBoardDao.delete(board);
    }
    public long insert(final Board board)
    {
        // The returned value is whatever the DAO insert gives back for the new board row.
        board.datemod = Calendar.getInstance().getTimeInMillis();

        return mBoardDao.insert(board);
    }
    //--------------------

    //NotesDao
    public List<Note> getNotes()
    {
        // The list is both cached in mNotes and returned, so the caller gets the same list object
        // the field holds.
        mNotes = mNoteDao.getAll();
        return mNotes;
    }
    public LiveData<List<Note>> getNotesInBoard(long id)
    {
        return mNoteDao.getByBoardId(id);
    }
    /**
     * desc picks the descending variant of the LiveData sort queries.
     */
    public LiveData<List<Note>> getNotesInBoardByColor(final long BoardID, final boolean desc)
    {
        return desc ? mNoteDao.getByBoardIdByColorD(BoardID) : mNoteDao.getByBoardIdByColor(BoardID);
    }
    public LiveData<List<Note>> getNotesInBoardByDate(final long BoardID, final boolean desc)
    {
        return desc ? mNoteDao.getByBoardIdByDateD(BoardID) : mNoteDao.getByBoardIdByDate(BoardID);
    }
    public LiveData<List<Note>> getNotesInBoardByDateMod(final long BoardID, final boolean desc)
    {
        return desc ? mNoteDao.getByBoardIdByDateModD(BoardID) : mNoteDao.getByBoardIdByDateMod(BoardID);
    }
    public PagingSource<Integer, Note> getPagerByBoardId(long id)
    {
        return mNoteDao.getPagerByBoardId(id);
    }
    public PagingSource<Integer, Note> getPNotesInBoardByColor(final long BoardID, final boolean desc, final boolean remColumn)
    {
        // Four DAO variants are possible: desc chooses descending and remColumn chooses the
        // variants with R in their names. For example, desc=true and remColumn=false gives
        // getPagerByBoardIdByColorD.
        final PagingSource<Integer, Note> ret;

        if(desc)
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByColorRD(BoardID) :
                    mNoteDao.getPagerByBoardIdByColorD(BoardID);
        }
        else
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByColorR(BoardID) :
                    mNoteDao.getPagerByBoardIdByColor(BoardID);
        }

        return ret;
    }
    public PagingSource<Integer, Note> getPNotesInBoardByDate(final long BoardID, final boolean desc, final boolean remColumn)
    {
        // Same selection pattern as the color pager: desc and remColumn together pick one of four
        // date queries.
        final PagingSource<Integer, Note> ret;

        if(desc)
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByDateRD(BoardID): mNoteDao.getPagerByBoardIdByDateD(BoardID);
        }
        else
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByDateR(BoardID): mNoteDao.getPagerByBoardIdByDate(BoardID);
        }

        return ret;
    }
    public PagingSource<Integer, Note> getPNotesInBoardByDateC(final long BoardID, final boolean desc, final boolean remColumn)
    {
        // Picks among the DateC variants with the same desc and remColumn rules as the other paged
        // sorts.
        final PagingSource<Integer, Note> ret;

        if(desc)
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByDateCRD(BoardID): mNoteDao.getPagerByBoardIdByDateCD(BoardID);
        }
        else
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByDateCR(BoardID): mNoteDao.getPagerByBoardIdByDateC(BoardID);
        }

        return ret;
    }
    public PagingSource<Integer, Note> getPNotesInBoardByDateMod(final long BoardID, final boolean desc, final boolean remColumn)
    {
        // Same two-flag selection, here over the DateMod queries.
        final PagingSource<Integer, Note> ret;

        if(desc)
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByDateModRD(BoardID): mNoteDao.getPagerByBoardIdByDateModD(BoardID);
        }
        else
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByDateModR(BoardID): mNoteDao.getPagerByBoardIdByDateMod(BoardID);
        }

        return ret;
    }
    public PagingSource<Integer, Note> getPNotesInBoardByAbc(final long BoardID, final boolean desc, final boolean remColumn)
    {
        // Same two-flag selection, here over the Abc queries.
        final PagingSource<Integer, Note> ret;

        if(desc)
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByAbcRD(BoardID): mNoteDao.getPagerByBoardIdByAbcD(BoardID);
        }
        else
        {
            ret = remColumn ? mNoteDao.getPagerByBoardIdByAbcR(BoardID): mNoteDao.getPagerByBoardIdByAbc(BoardID);
        }

        return ret;
    }
    public PagingSource<Integer, Note> getPNoteCalendar(long timeInMillis, long numboard)
    {
        // Turns any moment into the whole local day that holds it. For example, a timestamp at
        // 15:30 gives timeS at 00:00:00.000 and timeE at 23:59:59.999 of that same day.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        final long timeS;
        final long timeE;

        Calendar calT = Calendar.getInstance();
        // clear() drops the time-of-day fields, so the set call below leaves midnight at the start
        // of the day rather than the current time.
        calT.clear();
        calT.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        timeS = calT.getTimeInMillis();

        // Moving forward one day and back one millisecond gives the last millisecond of the start
        // day. This holds on days whose length is not 24 hours too, since the step follows the
        // calendar.
        calT.add(Calendar.DAY_OF_MONTH, 1);
        calT.add(Calendar.MILLISECOND, -1);
        timeE = calT.getTimeInMillis();

        // A negative numboard counts as "all boards": the query then has no board filter.
        if(numboard < 0)
        {
            return mNoteDao.getPagerNoteCalendar(timeS, timeE);
        }
        else
        {
            return mNoteDao.getPagerNoteCalendarInBoard(timeS, timeE, numboard);
        }
    }
    public int getNoteDateCount(long timeInMillis, long numboard)
    {
        // Uses the same day-bound steps as getPNoteCalendar, so the count covers the same notes
        // that pager would list for that day and board.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        final long timeS;
        final long timeE;

        Calendar calT = Calendar.getInstance();
        calT.clear();
        calT.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        timeS = calT.getTimeInMillis();

        calT.add(Calendar.DAY_OF_MONTH, 1);
        calT.add(Calendar.MILLISECOND, -1);
        timeE = calT.getTimeInMillis();

        // A negative numboard again means every board.
        if(numboard < 0)
        {
            return mNoteDao.getNoteDateCount(timeS, timeE);
        }
        else
        {
            return mNoteDao.getNoteDateCountInBoard(timeS, timeE, numboard);
        }
    }
    public LiveData<Integer> getNoteDateCountLive(long timeInMillis)
    {
        // Same day bounds as above. This live count always covers every board, since no board
        // filter is taken.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        final long timeS;
        final long timeE;

        Calendar calT = Calendar.getInstance();
        calT.clear();
        calT.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        timeS = calT.getTimeInMillis();

        calT.add(Calendar.DAY_OF_MONTH, 1);
        calT.add(Calendar.MILLISECOND, -1);
        timeE = calT.getTimeInMillis();

        return mNoteDao.getNoteDateCountLive(timeS, timeE);
    }
    public LiveData<List<Note>> getDeleted()
    {
        return mNoteDao.getDeleted();
    }
    public PagingSource<Integer, Note> getPDeleted()
    {
        return mNoteDao.getPagerDeleted();
    }
    public List<Note> getDeletedList()
    {
        return mNoteDao.getDeletedList();
    }
    public List<Note> getListNotesInBoard(long id, boolean notdeleted)
    {
        // notdeleted=true uses the NoTrash query. Otherwise the plain board query runs.
        if(notdeleted) return mNoteDao.getListByBoardIdNoTrash(id);
        else return mNoteDao.getListByBoardId(id);
    }
    public Note getNoteById(long id)
    {
        return mNoteDao.getById(id);
    }
    public Note getNoteByEvent(long event)
    {
        return mNoteDao.getByEvent(event);
    }
    public LiveData<Integer> getNoteWidget(long id)
    {
        return mNoteDao.getNoteWidget(id);
    }
    public Note getNoteByWidget(final int id)
    {
        return mNoteDao.getByWidget(id);
    }
    public PagingSource<Integer, Note> findP(long idBoard, final String text, final boolean NoTrash)
    {
        // A negative idBoard searches all boards. NoTrash then picks the NoTrash query variant,
        // which gives four possible DAO calls.
        if(idBoard < 0)
        {
            if(NoTrash)
            {
                return mNoteDao.findPagerNoTrash(text);
            }
            else
            {
                return mNoteDao.findPager(text);
            }
        }
        else
        {
            if(NoTrash)
            {
                return mNoteDao.findPagerInBoardNoTrash(idBoard, text);
            }
            else
            {
                return mNoteDao.findPagerInBoard(idBoard, text);
            }
        }
    }
    public List<Note> find(long idBoard, final String text, final boolean NoTrash)
    {
        // Same four-way choice as findP, but it returns a plain List instead of a PagingSource.
        if(idBoard < 0)
        {
            if(NoTrash)
            {
                return mNoteDao.findNoTrash(text);
            }
            else
            {
                return mNoteDao.find(text);
            }
        }
        else
        {
            if(NoTrash)
            {
                return mNoteDao.findInBoardNoTrash(idBoard, text);
            }
            else
            {
                return mNoteDao.findInBoard(idBoard, text);
            }
        }
    }
    public void update(final Note note)
    {
        // Unlike insert, this leaves datemod as the caller set it.
        mNoteDao.update(note);
    }
    public void delete(final Note note)
    {
        mNoteDao.delete(note);
    }
    public long insert(final Note note)
    {
        // Only datemod is stamped. Any other date field is left to the caller.
        note.datemod = Calendar.getInstance().getTimeInMillis();
        return mNoteDao.insert(note);
    }
    public int getNoteCount(long board)
    {
        return mNoteDao.getCount(board);
    }
    public int getLastNote(long board)
    {
        return mNoteDao.getLargestNote(board);
    }
    public void update(final List<Note> list)
    {
        // Passes the whole list to the DAO in one call. No datemod is stamped on any element.
        mNoteDao.update(list);
    }
    //--------------------

    //MediaDao
    public List<Media> getMedias()
    {
        return mMediaDao.getAll();
    }
    public LiveData<List<Media>> getMediasInNote(long id)
    {
        return mMediaDao.getByNoteId(id);
    }
    public PagingSource<Integer, Media> getPagerByNoteId(long id)
    {
        return mMediaDao.getPagerByNoteId(id);
    }
    public LiveData<List<Media>> getPhotoVideoInNote(long id)
    {
        return mMediaDao.getMediaByNoteId(id);
    }
    public List<Media> getListMediasInNote(long id)
    {
        return mMediaDao.getListByNoteId(id);
    }
    public Media getMediaByID(final long id)
    {
        return mMediaDao.getById(id);
    }
    public Media getPhotoVideoByNum(final long note, final int num)
    {
        return mMediaDao.getPhotoVideoByNum(note, num);
    }
    public List<Media> getMediaByType(final int type)
    {
        return mMediaDao.getMediaByType(type);
    }
    public void update(final Media media)
    {
        // The modification time is refreshed on every media update.
        media.datemod = Calendar.getInstance().getTimeInMillis();

        mMediaDao.update(media);
    }
    public void delete(final Media media)
    {
        mMediaDao.delete(media);
    }
    public long insert(final Media media)
    {
        // Stamped before the insert, so the stored row carries its creation time in datemod.
        media.datemod = Calendar.getInstance().getTimeInMillis();
        return mMediaDao.insert(media);
    }
    //--------------------

    //LogDao
    public long insert(final LogGD log)
    {
        return mLogDao.insert(log);
    }
    public void  update(final LogGD log)
    {
        mLogDao.update(log);
    }
    public void  delete(final LogGD log)
    {
        mLogDao.delete(log);
    }
    public  LogGD getByObj(final int tableType,  final long objId)
    {
        // Looks up a log row by the pair of table type and object id.
        return mLogDao.getByObj(tableType, objId);
    }
    //--------------------

    //DraftDao
    public List<DraftStore> getDraftNote(long noteID)
    {
        return mDraftDao.getByNoteId(noteID);
    }
    public LiveData<List<DraftStore>> getDraftNoteLive(long noteID)
    {
        return mDraftDao.getByNoteIdLive(noteID);
    }
    public void clearDraft()
    {
        mDraftDao.clearDraft();
    }
    public long insert(final DraftStore drf)
    {
        return mDraftDao.insert(drf);
    }
    public void  update(final DraftStore drf)
    {
        mDraftDao.update(drf); 
    }
    public void  delete(final DraftStore drf)
    {
        mDraftDao.delete(drf);
    }
    public DraftStore getDraft(final long noteid)
    {
        // Returns the single draft row the DAO's getLastChange finds for this note, where
        // getDraftNote returns all of that note's rows.
        return mDraftDao.getLastChange(noteid);
    }
    //--------------------

    public String getColor(int i)
    {
        // i must be 0 to 6. Any other value throws ArrayIndexOutOfBoundsException, since there is
        // no clamping here.
        return boardColors[i];
    }
    public TypedArray getIcons()
    {
        // A new TypedArray is obtained from the icons resource on every call and replaces the one
        // in the static field.
        mIconList = mContext.getResources().obtainTypedArray(R.array.icons);
        return mIconList;
    }
    public NoteBack getNoteBack(int num)
    {
        // A negative index is clamped to 0. The list has twelve entries, so num above 11 still
        // throws IndexOutOfBoundsException.
        if(num < 0) num = 0;
        return mNoteBacks.get(num);
    }
    public NoteColor getNoteColor(int i)
    {
        // Out-of-range indexes fall back to entry 0 on both sides. For example, -3 becomes 0, and
        // 12 fails the NUMS_COLOR check and also returns mColorsNotes[0].
        if(i < 0) i = 0;
        if(i < MNRepository.NUMS_COLOR)
        {
            return mColorsNotes[i];
        }
        else
        {
            return mColorsNotes[0];
        }
    }
    public int[] getNoteColorType(int i)
    {
        // i must be 0 to 11, the rows built in fillNoteColor. There is no bounds check.
        return mNotesColor[i];
    }
    public List<NoteColor> getColorList(final boolean defaultlist)
    {
        final List<NoteColor> list = new ArrayList<>();
        for(int i = 0; i < MNRepository.NUMS_COLOR; i++)
        {
            // Each element is a new NoteColor built from base and font colors, so callers can
            // change the list without touching the repository's arrays. defaultlist=true reads the
            // built-in defaults instead of the current colors.
            list.add(!defaultlist ? new NoteColor(mColorsNotes[i].colorBase, mColorsNotes[i].colorFont) :
                    new NoteColor(mDefColorsNotes[i].colorBase, mDefColorsNotes[i].colorFont));
        }
        return list;
    }

    /**
     * Pairs a drawable resource id with a float deg. Instances are built only inside fillNoteBack,
     * through the package-private constructor.
     */
    public static class NoteBack
    {
        public int back;
        public float deg;

        NoteBack(int back, float deg)
        {
            this.back = back;
            this.deg = deg;
        }
    }


    public void putSettingInt(final String key, int newVal)
    {
        mEditor.putInt(key, newVal);
        // apply() stores the value in memory at once and writes it to disk in the background, so a
        // read right after this sees the new value.
        mEditor.apply();
    }
    public void putSettingBoolean(final String key, boolean newVal)
    {
        mEditor.putBoolean(key, newVal);
        mEditor.apply();
    }
    public void putSettingString(final String key, String newVal)
    {
        mEditor.putString(key, newVal);
        mEditor.apply();
    }
    public void putSettingLong(final String key, final long newVal)
    {
        mEditor.putLong(key, newVal);
        mEditor.apply();
    }
    public int getSettingInt(final String key, int var)
    {
        // The second argument is returned when the key is missing.
        return mSettings.getInt(key, var);
    }
    public boolean getSettingBoolean(final String key, boolean var)
    {
        return mSettings.getBoolean(key, var);
    }
    public String getSettingString(final String key, String var)
    {
        // The stored string, or the given default when no value is stored under key.
        return mSettings.getString(key, var);
    }
    public long getSettingLong(final String key, final long var)
    {
        return mSettings.getLong(key, var);
    }

    public void delSetting(final String key)
    {
        // The key is removed only if present, so deleting a missing key leaves the editor
        // untouched.
        if(checkSetting(key))
        {
            mEditor.remove(key).apply();
        }
    }
    public boolean checkSetting(final String key)
    {
        return mSettings.contains(key);
    }

    public  void delFiles(final long note, final boolean deldatabase)
    {
        // A null list is skipped. An empty list simply runs the loop zero times.
        final List<Media> listMedias = mMediaDao.getListByNoteId(note);
        if(listMedias != null)
        {
            Media media;
            for (int i = 0; i < listMedias.size(); i++)
            {
                media = listMedias.get(i);

                // A failed file delete is logged with an empty tag and message. The loop goes on,
                // and the database row is still removed when deldatabase is set.
                if(!(new File(media.path).delete()))
                {
                    Log.e("", "");
                }
                if(deldatabase)
                {
                    // Goes through this class's delete(Media), so the row is removed one media at
                    // a time, after its file.
                    delete(media);
                }
            }
        }
    }

    private void fillNoteBack()
    {
        // Builds the twelve backgrounds addressed by index 0 to 11 in getNoteBack. Some drawables
        // appear more than once with a different deg value, so the index, not the drawable, tells
        // the entries apart.
        mNoteBacks = new ArrayList<>();
        mNoteBacks.add(new NoteBack(R.drawable.wg1_1, -1.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wr1_1, 1.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wb1_1, 0.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wr1_1, 0.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wg1_1, -1.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wy1_1, 0.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wb1_1, -1.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wr1_1, -1.0f));
        mNoteBacks.add(new NoteBack(R.drawable.wy1_1, 1.0f));
        mNoteBacks.add(new NoteBack(R.drawable.stl1_1, 0.0f));
        mNoteBacks.add(new NoteBack(R.drawable.stl2_1, 0.0f));
        mNoteBacks.add(new NoteBack(R.drawable.stl3_1, 0.0f));
    }
    /**
     * Public, so it can be called again to rebuild the color tables after the saved colors change.
     */
    public void fillNoteColor()
    {
        mDefColorsNotes = new NoteColor[NUMS_COLOR];
        // The built-in defaults: ten base colors from resources, each with black text.
        mDefColorsNotes[0] = new NoteColor(mContext.getColor(R.color.yellowBase), Color.BLACK);
        mDefColorsNotes[1] = new NoteColor(mContext.getColor(R.color.magentaBase), Color.BLACK);
        mDefColorsNotes[2] = new NoteColor(mContext.getColor(R.color.greenBase), Color.BLACK);
        mDefColorsNotes[3] = new NoteColor(mContext.getColor(R.color.whiteBase), Color.BLACK);
        mDefColorsNotes[4] = new NoteColor(mContext.getColor(R.color.blueBase), Color.BLACK);
        mDefColorsNotes[5] = new NoteColor(mContext.getColor(R.color.orangeBase), Color.BLACK);
        mDefColorsNotes[6] = new NoteColor(mContext.getColor(R.color.yellowPBase), Color.BLACK);
        mDefColorsNotes[7] = new NoteColor(mContext.getColor(R.color.magentaPBase), Color.BLACK);
        mDefColorsNotes[8] = new NoteColor(mContext.getColor(R.color.greenPBase), Color.BLACK);
        mDefColorsNotes[9] = new NoteColor(mContext.getColor(R.color.bluePBase), Color.BLACK);

        mColorsNotes = new NoteColor[NUMS_COLOR];
        NoteColor temp;

        // Saved colors count as present only if the key "DefColors1" exists. Each of the ten
        // entries then reads "DefColors"+i for the base color and "DefColorsF"+i for the font
        // color, and falls back to the default for that index when a key is missing.
        if(mSettings.contains("DefColors" + 1))
        {
            for(int i =0; i < NUMS_COLOR; i++)
            {
               temp = new NoteColor(getSettingInt("DefColors" + i, mDefColorsNotes[i].colorBase),
                                                            getSettingInt("DefColorsF" + i, mDefColorsNotes[i].colorFont));

                mColorsNotes[i] = temp;
            }
        }
        else
        {
            // With no saved colors, both fields point to the same array, so the current colors are
            // the default NoteColor objects themselves.
            mColorsNotes = mDefColorsNotes;
        }

        // The array is sized to 12 rows, and each row is then replaced by its own literal pair
        // below.
        mNotesColor = new int[12][2];

            mNotesColor[0] = new int[]{0, 0}; //Yellow
            mNotesColor[1] = new int[]{1, 0}; //Magenta
            mNotesColor[2] = new int[]{2, 0}; //Green

            // Rows 3 and 4 both use color index 3 and differ only in the second element.
            mNotesColor[3] = new int[]{3, 1}; //White
            mNotesColor[4] = new int[]{3, 0};//White

            mNotesColor[5] = new int[]{4, 0}; //Blue
            mNotesColor[6] = new int[]{5, 0};//Orange

            // Rows 7 to 11 repeat color indexes 0, 1, 2, 4 and 5 with the second element set to 1.
            mNotesColor[7] = new int[]{0, 1};//Y
            mNotesColor[8] = new int[]{1, 1};//M
            mNotesColor[9] = new int[]{2, 1};//Green
            mNotesColor[10] = new int[]{4, 1};//Blue
            mNotesColor[11] = new int[]{5, 1};//Orange
    }

    public String[] getColors()
    {
        // Returns the field itself, so a caller that writes into the array changes what getColor
        // returns afterwards.
        return boardColors;
    }
}
