/*
 * Android ViewModel that stands between the screens and MNRepository for boards, notes, media,
 * drafts and stored settings, and most of its methods hand the call straight to the repository.
 * When the GDSync setting is on, every board write and every note update or delete also creates or
 * rewrites a LogGD row for that object. That row is then handed to WorkSchedulerHelper, so each
 * object keeps one pending upload record whose operation tells the worker to add, update or
 * delete. Settings are read by checking that the key exists and then calling a typed getter with a
 * default. The constructor seeds example boards and notes on first launch. The class also holds
 * the checklist being edited in memory, and it copies picked content into app storage folders,
 * recording each copy as a Media row.
 */
package monitor.kmv.multinotes.ui.main;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.SyncData.WorkSchedulerHelper;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.DraftStore;
import monitor.kmv.multinotes.database.Entity.LogGD;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNRepository;

/**
 * Created with the Application so that settings, toasts, content queries and system services can
 * use an application context that outlives any screen.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "SameParameterValue", "unused"})
public class MNViewModel extends AndroidViewModel {
    // Intent actions, shortcut ids and extra keys are matched as exact strings, so each value must
    // stay equal to the string its senders and receivers use.
    @SuppressWarnings("unused")
    public static final String NOTE_OPEN_ACTION = "monitor.kmv.multinotes.ACTION.OPEN_NOTE";
    // This action is the calendar provider's own action string, not one under the app's prefix.
    public static final String NOTE_OPEN_FROM_CAL = "android.provider.calendar.action.HANDLE_CUSTOM_EVENT";
    public static final String NOTE_SEARCH_ACTION = "monitor.kmv.multinotes.ACTION.SEARCH_NOTE";
    public static final String NOTE_ADD_ACTION = "monitor.kmv.multinotes.ACTION.ADD_NOTE";
    public static final String NOTE_PHOTO_ADD_ACTION = "monitor.kmv.multinotes.ACTION.ADD_NOTE_PHOTO";
    public static final String NOTE_VIDEO_ADD_ACTION = "monitor.kmv.multinotes.ACTION.ADD_NOTE_VIDEO";
    public static final String NOTE_AUDIO_ADD_ACTION = "monitor.kmv.multinotes.ACTION.ADD_NOTE_AUDIO";
    public static final String EXT_ADD_ACTION = "monitor.kmv.multinotes.EXT_ADD_NOTE";
    public static final String NOTE_SELECT_ACTION = "monitor.kmv.multinotes.ACTION.SELECT_NOTE";
    public static final String NOTE_UPDATE_WIDGET = "monitor.kmv.multinotes.ACTION.UPDATE_WIDGET";
    public static final String NOTE_DELETE_WIDGET = "monitor.kmv.multinotes.ACTION.DELETE_WIDGET";
    public static final String TIME_LATER_ACTION = "monitor.kmv.multinotes.ACTION.TIME_LATER";
    public static final String TIME_RESET_ACTION = "monitor.kmv.multinotes.ACTION.TIME_RESET";
    public static final String SHORTCUT_ADD = "mn_add_shortcut";
    public static final String SHORTCUT_SEARCH = "search_shortcut";
    public static final String SHORTCUT_CALENDAR = "cal_shortcut";
    public static final String SHORTCUT_ADD_PHOTO = "mn_add_photo_shortcut";
    public static final String SHORTCUT_ADD_VIDEO = "mn_add_video_shortcut";
    public static final String SHORTCUT_ADD_AUDIO = "mn_add_audio_shortcut";
    public static final String WIDGET_ID = "monitor.kmv.multinotes.widget_id";
    // Keys for the values passed to sync work; SYNC_WORK_TYPE selects among SYNC_ALL, SYNC_OBJECT,
    // SYNC_COMMON and DELETE_SYNC.
    public static final String SYNC_TYPE_ID = "syncType";
    public static final String SYNC_OBJECT_ID = "syncObject";
    public static final String SYNC_ALL_ID = "syncAll";
    public static final String SYNC_DEL_ID = "syncDel";
    public static final String SYNC_OBJECT_GDID = "syncGDid";
    public static final String NOTE_LOCK = "note_lock";
    public static final String REMIND_LATER = "reminder_later";
    public static final String SYNC_ACTION_ID = "syncAction";
    public static final String SYNC_WORK_TYPE = "workType";
    public static final int DELETE_SYNC = 3;
    public static final int SYNC_OBJECT = 1;
    public static final int SYNC_COMMON = 2;
    public static final int SYNC_ALL = 0;
    // SYNC_TYPE_* values go into LogGD.tabletype and SYNC_ACTION_* values into LogGD.operation, so
    // the worker can tell which table an objid belongs to and what to do with it.
    public static final int SYNC_TYPE_BOARD = 1;
    public static final int SYNC_TYPE_NOTE = 2;
    public static final int SYNC_TYPE_MEDIA = 3;
    public static final int SYNC_ACTION_ADD = 1;
    public static final int SYNC_ACTION_UPD = 2;
    public static final int SYNC_ACTION_DEL = 3;
    public static final int LIST_NUMBER = 3; //Дополнительное количество заметок в списке
    // A note with status NOTE_STATUS_TRASH is still written by update(Note), but it gets no sync
    // log entry.
    public static final int NOTE_STATUS_BASE = 0;
    public static final int NOTE_STATUS_TRASH = 1;
    // getRateState derives these from the stored "rate" counter: a negative value disables, 20 or
    // more starts, anything else waits.
    public static final int RATE_STATE_WAIT = 0;
    public static final int RATE_STATE_START = 1;
    public static final int RATE_STATE_DISABLE = -1;
    public static final String ADS_KEY_RUS_DEMO = "R-M-DEMO-320x50";
    // addMedia(Media, Uri) maps PHOTO, AUDIO and VIDEO to a MIME family and sends every other
    // type, COORD and CONTACT included, to the "application" branch, which stores the file as
    // MEDIA_TYPE_DOC.
    public static final int MEDIA_TYPE_PHOTO = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_DOC = 3;
    public static final int MEDIA_TYPE_VIDEO = 4;
    public static final int MEDIA_TYPE_COORD = 5;
    public static final int MEDIA_TYPE_CONTACT = 6;
    public static final int REQUEST_STORAGE = 22;
    // Holds the id of the whole-sync work so observers can follow it; setValue must be called on
    // the main thread.
    private final MutableLiveData<UUID> mAllSyncId = new MutableLiveData<>();
    private final Application mApp;
    private final MNRepository mRepository;
    // These three flags mirror stored settings: each setter persists first and then publishes, and
    // each getter reloads the stored value and republishes it on every call.
    private final MutableLiveData<Boolean> mFindEnable = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mSortEnable = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mScreenOnEnable = new MutableLiveData<>();
    // Starts at false because getReset unboxes the value; storing null would make getReset throw.
    private final MutableLiveData<Boolean> mReset = new MutableLiveData<>(false);
    // Set to true only when checkNewInstall seeded data during this instance's construction.
    private boolean newInstall;
    // Looked up by index in getNoteSizeW, so valid indexes are 0 to 7; index 4, for example, gives
    // 133.
    private final int[] mNoteSize = {67, 83, 100, 110, 133, 147, 167, 250};
    // Items go in as new NoteListItem copies, but getNoteList hands out this same list, so callers
    // who change it change the current list.
    private final List<NoteListItem> mNoteList = new ArrayList<>(); //Пункты редактируемого списка

    // Seeding runs inside the constructor, so the first-run inserts happen on whatever thread
    // creates the ViewModel, before any getter is used.
    public MNViewModel(@NonNull Application application) {
        super(application);
        mApp = application;
        mRepository = new MNRepository(application.getApplicationContext());
        checkNewInstall();
    }

    public void setSyncAllId(UUID id){mAllSyncId.setValue(id);}

    public LiveData<UUID> getSyncAllId(){return mAllSyncId;}

    public void setFindEnable(Boolean st){
        mRepository.putSettingBoolean("find_enable", st);
        mFindEnable.setValue(st);
    }


    // A missing key and a stored false both publish false; setValue notifies active observers even
    // when the value is unchanged.
    public LiveData<Boolean> getFindEnable(){
       if(mRepository.checkSetting("find_enable")){
           boolean s = mRepository.getSettingBoolean("find_enable", false);
           mFindEnable.setValue(s);
       } else mFindEnable.setValue(false);
        return mFindEnable;
    }

    public void setSortEnable(Boolean sort){
        mRepository.putSettingBoolean("sort_enable", sort);
        mSortEnable.setValue(sort);
    }

    public LiveData<Boolean> getSortEnable(){
        if(mRepository.checkSetting("sort_enable")){
            boolean s = mRepository.getSettingBoolean("sort_enable", false);
            mSortEnable.setValue(s);
        } else mSortEnable.setValue(false);
        return mSortEnable;
    }

    public void setScreenOnEnable(Boolean scr){
        mRepository.putSettingBoolean("screen_on_enable", scr);
        mScreenOnEnable.setValue(scr);
    }

    public LiveData<Boolean> getScreenOnEnable(){
        if(mRepository.checkSetting("screen_on_enable")){
            boolean s = mRepository.getSettingBoolean("screen_on_enable", false);
            mScreenOnEnable.setValue(s);
        } else mScreenOnEnable.setValue(false);
        return mScreenOnEnable;
    }

    public void setReset(Boolean rs){
        mReset.setValue(rs);
    }

    // Unboxes the current value, so it relies on mReset never holding null.
    public boolean getReset(){
        return mReset.getValue();
    }

    public MutableLiveData<Boolean> observeReset(){return mReset;}

    //Boards Начало
    public void clearLogGD(){
        mRepository.clearLogGD();
    }

    public LiveData<List<Board>> getBoards(){
        return mRepository.getBoards();
    }

    public LiveData<List<Board>> getBoardsHide(){
        return mRepository.getBoardsHide();
    }

    public List<Board> getBoardsList(){
        return mRepository.getBoardsList();
    }

    // Only a successful insert (positive id) is logged while sync is on, and it is logged as ADD
    // with an empty gdid and parentid 0, since the board has no Drive copy yet.
    public long insert(Board board){
        long id = mRepository.insert(board);
        if(isGDSync() && id > 0){ //Создаем запись логов для выгрузки в Google Drive
            LogGD logGD = new LogGD();
            logGD.operation = SYNC_ACTION_ADD;
            logGD.objid = id;
            logGD.tabletype = SYNC_TYPE_BOARD;
            logGD.date = Calendar.getInstance().getTimeInMillis();
            logGD.parentid = 0;
            logGD.gdid = "";
            // The stored row id is written back so that the scheduler and any later update of this
            // entry work on the persisted record.
            logGD.id = mRepository.insert(logGD);
            WorkSchedulerHelper schedulerHelper = new WorkSchedulerHelper(mApp.getApplicationContext());
            schedulerHelper.syncObj(logGD);
        }
        return id;
    }

    // The board row is saved first, then any pending entry is reused, so repeated edits never
    // create a second log row for the same board.
    public void update(Board board){
        mRepository.update(board);
        if(isGDSync()){ //Создаем запись логов для выгрузки в Google Drive
            LogGD logGD = mRepository.getByObj(SYNC_TYPE_BOARD, board.id);
            // No pending entry: the board was already uploaded or never logged, so an UPD entry is
            // made carrying the board's current gdid.
            if(logGD == null) {
                logGD = new LogGD();
                logGD.operation = SYNC_ACTION_UPD;
                logGD.objid = board.id;
                logGD.tabletype = SYNC_TYPE_BOARD;
                logGD.date = Calendar.getInstance().getTimeInMillis();
                logGD.parentid = 0;
                logGD.gdid = board.gdid;
                logGD.id = mRepository.insert(logGD);
            } else {
                // Example: a board is inserted (ADD) and renamed before upload; the entry stays
                // ADD with a new date, so the worker uploads it once as new with the latest data.
                if(logGD.operation == SYNC_ACTION_ADD) logGD.date = Calendar.getInstance().getTimeInMillis(); //Оставляем для добавления, меняем только время события
                else {
                    logGD.operation = SYNC_ACTION_UPD;
                    logGD.date = Calendar.getInstance().getTimeInMillis();
                }
                mRepository.update(logGD);
            }
            WorkSchedulerHelper schedulerHelper = new WorkSchedulerHelper(mApp.getApplicationContext());
            schedulerHelper.syncObj(logGD);
        }
    }

    // With sync on there are three outcomes: a board with no entry and no gdid is deleted locally
    // only; a board whose pending entry is still ADD has that upload cancelled and nothing sent;
    // otherwise a DEL entry is queued before the row is removed.
    public void delete(Board board){
        if(isGDSync()){ //Создаем запись логов для выгрузки в Google Drive
            WorkSchedulerHelper schedulerHelper = new WorkSchedulerHelper(mApp.getApplicationContext());
            LogGD logGD = mRepository.getByObj(SYNC_TYPE_BOARD, board.id);
            if(logGD == null) {
                if(board.gdid== null || board.gdid.isEmpty()){ //Если объект "жил" только на телефоне, то выгрузка в Google Drive ему не нужна
                    mRepository.delete(board);
                    return;
                }
                logGD = new LogGD();
                logGD.operation = SYNC_ACTION_DEL;
                logGD.objid = board.id;
                logGD.tabletype = SYNC_TYPE_BOARD;
                logGD.date = Calendar.getInstance().getTimeInMillis();
                logGD.parentid = 0;
                logGD.gdid = board.gdid;
                logGD.id = mRepository.insert(logGD);
            } else {
               // An existing UPD or DEL entry becomes DEL with a fresh date, reusing the gdid it
               // already holds.
               int op = logGD.operation;
               if(op == SYNC_ACTION_ADD){     //Если объект еще не попал в Google Drive, то и загружать удаление туда нет смысла
                   // The scheduled upload is cancelled before its log row and the board row are
                   // removed, and the method returns without scheduling anything.
                   schedulerHelper.stopSyncObj(logGD);
                   mRepository.delete(logGD);
                   mRepository.delete(board);
                   return;
               } else {
                   logGD.operation = SYNC_ACTION_DEL;
                   logGD.date = Calendar.getInstance().getTimeInMillis();
                   mRepository.update(logGD);
               }
            }
            schedulerHelper.syncObj(logGD);
        }
        // Reached with sync off, and after a DEL entry has been queued; the local board row is
        // removed in both cases.
        mRepository.delete(board);
    }

    public Board getById(long id){
        return mRepository.getBoardById(id);
    }

    public Board getByNumOrd(int numord){
        return mRepository.getBoardByNumOrd(numord);
    }

    public Board getByNum(int num){
        return mRepository.getBoardByNum(num);
    }

    // A null list means renumber all boards in their current numord order. Otherwise the given
    // order is kept, and each board's numord becomes its 1-based position: a list [C, A, B] gives
    // C=1, A=2, B=3.
    public void reorderBoards(List<Board> list) {
        if (list == null) {
            list = mRepository.getBoardsList();
            list.sort((b1, b2) -> Integer.compare(b1.numord, b2.numord));
        }
        for (Board b1 : list) {
            // The board is reloaded by id so that only numord changes on the stored copy, and the
            // save goes through update(Board), so with sync on each board gets an UPD log entry.
            Board b2 = getById(b1.id);
            b2.numord = list.indexOf(b1) + 1;
            update(b2);
        }
    }

    // True only when title, icon, colours, background fields and font colour all match. Title and
    // backpath are compared with equals, so bn must have non-null values in both. numord, id and
    // gdid are not compared.
    public boolean equalBoards(Board bn, Board bo){
        return !(!bn.title.equals(bo.title) || bn.icon != bo.icon || bn.backcolor != bo.backcolor
         || bn.backnum != bo.backnum || bn.color != bo.color || bn.colorfont != bo.colorfont || !bn.backpath.equals(bo.backpath));
    }

    public int getBoardCount(){
        return mRepository.getBoardCount();
    }

    public int getDeleteCount(){
        return mRepository.getDeleteCount();
    }
    //Boards Конец

    //Notes Начало
    public List<Note> getNotes(){
        return mRepository.getNotes();
    }

    public LiveData<List<Note>> getDeleted(){
        return mRepository.getDeleted();
    }

    public List<Note> getDeletedList(){
        return mRepository.getDeletedList();
    }

    // notrash limits the list to notes that are not in the trash; reorderNotes passes true for the
    // same reason.
    public List<Note> getListNotesInBoard(long ind, boolean notrash){
        return mRepository.getListNotesInBoard(ind, notrash);
    }

    public LiveData<List<Note>> getNotesInBoard(long boardId){
        return mRepository.getNotesInBoard(boardId);
    }

    public LiveData<List<Note>> getNotesInBoardByColor(long boardId, boolean reverse){
        return mRepository.getNotesInBoardByColor(boardId, reverse);
    }

    public LiveData<List<Note>> getNotesInBoardByDate(long boardId, boolean reverse){
        return mRepository.getNotesInBoardByDate(boardId, reverse);
    }

    public LiveData<List<Note>> getNotesInBoardByDateMod(long boardId, boolean reverse){
        return mRepository.getNotesInBoardByDateMod(boardId, reverse);
    }

    public Note getNoteById(long id){
        return mRepository.getNoteById(id);
    }

    public Note getNoteByEvent(long id){
        return mRepository.getNoteByEvent(id);
    }

    public Note getNoteByWidget(int wid){ return mRepository.getNoteByWidget(wid); }

    public LiveData<Integer> getNoteWidget(long noteId){ return mRepository.getNoteWidget(noteId); }

    public List<Note> findNote(long boardId, String text, boolean noTrash){
        return mRepository.find(boardId, text, noTrash);
    }

    // Unlike insert(Board), a new note gets no sync log entry here.
    public long insert(Note note){
        return mRepository.insert(note);
    }

    // datemod is stamped before saving, so even trashed notes get a new change time.
    public void update(Note note){
        note.datemod = Calendar.getInstance().getTimeInMillis();    //Обновляем время изменения заметки
        mRepository.update(note);
        if (note.status == NOTE_STATUS_TRASH) return;
        if(isGDSync()) {    //Создаем запись логов для выгрузки в Google Drive
            LogGD logGD = mRepository.getByObj(SYNC_TYPE_NOTE, note.id);
            if(logGD == null) {
                logGD = new LogGD();
                logGD.operation = SYNC_ACTION_UPD;
                logGD.objid = note.id;
                logGD.tabletype = SYNC_TYPE_NOTE;
                logGD.date = Calendar.getInstance().getTimeInMillis();
                logGD.parentid = 0;
                logGD.gdid = note.gdid;
                logGD.id = mRepository.insert(logGD);
            } else {
                logGD.operation = SYNC_ACTION_UPD;
                logGD.date = Calendar.getInstance().getTimeInMillis();
                mRepository.update(logGD);
            }
            WorkSchedulerHelper schedulerHelper = new WorkSchedulerHelper(mApp.getApplicationContext());
            schedulerHelper.syncObj(logGD);
        }
    }

    // With sync on, the log entry is built or rewritten first, and then it is either dropped or
    // scheduled. The note row is deleted afterwards in every case.
    public void delete(Note note){
        if(isGDSync()) { //Создаем запись логов для выгрузки в Google Drive
            LogGD logGD = mRepository.getByObj(SYNC_TYPE_NOTE, note.id);
            if(logGD == null) {
                logGD = new LogGD();
                logGD.operation = SYNC_ACTION_DEL;
                logGD.objid = note.id;
                logGD.tabletype = SYNC_TYPE_NOTE;
                logGD.date = Calendar.getInstance().getTimeInMillis();
                logGD.parentid = 0;
                logGD.gdid = note.gdid;
                logGD.id = mRepository.insert(logGD);
            } else {
                // A pending ADD is left as ADD so that the check below can cancel it instead of
                // sending a delete.
                if(logGD.operation != SYNC_ACTION_ADD) {
                    logGD.operation = SYNC_ACTION_DEL;
                    logGD.date = Calendar.getInstance().getTimeInMillis();
                    mRepository.update(logGD);
                }
            }
            WorkSchedulerHelper schedulerHelper = new WorkSchedulerHelper(mApp.getApplicationContext());
            // Nothing is sent when the note never reached Drive: a pending ADD, or an entry
            // without a gdid. Example: a note with gdid "" and no entry gets a DEL row inserted
            // above, and that row is removed again here.
            if(logGD.operation == SYNC_ACTION_ADD || logGD.gdid == null || logGD.gdid.isEmpty()) {
                schedulerHelper.stopSyncObj(logGD);
                mRepository.delete(logGD);
            }
            else schedulerHelper.syncObj(logGD);
        }
        mRepository.delete(note);
    }

    //Для проверки изменения незащищенной заметки
    public boolean compareNotes(Note noteN, Note noteO, List<Media> medias){
        // Returns true when nothing that matters has changed. A null new note counts as changed,
        // noteO must not be null, and notetxt, text_span and title_span in noteN must not be null.
        if(noteN == null) return false;
        if(noteN.pass != noteO.pass) return false;
        if(noteN.lock != noteO.lock) return false;
        if(noteN.boardid != noteO.boardid) return false;
        if(noteN.color != noteO.color) return false;
        if(!noteN.notetxt.equals(noteO.notetxt)) return false;
        if(!noteN.text_span.equals(noteO.text_span)) return false;
        if(!noteN.title_span.equals(noteO.title_span)) return false;
        if(noteN.timer != noteO.timer) return false;
        if(noteN.timer_val != noteO.timer_val) return false;
        if(noteN.timer_type != noteO.timer_type) return false;
        if(noteN.calendarDate != noteO.calendarDate) return false;
        if(noteN.eventId != noteO.eventId) return false;
        // Each given media is checked against its stored row: if the row is gone, or its path or
        // description differs, the note counts as changed. Stored media absent from the list do
        // not affect the result.
        if(medias != null && medias.size() > 0){
            for (Media media: medias) {
                Media m = getMediaById(media.id);
                if(m != null && m.path.equals(media.path)) {
                    if(Objects.equals(m.description, media.description)) continue;
                }
                return false;
            }
        }
        return true;
    }


    // New notes take this value plus one as numord, as checkNewInstall does.
    public int getLastNote(long boardId){
        return mRepository.getLastNote(boardId);
    }

    // A null list renumbers the board's non-trash notes 1..n in repository order and writes only
    // the notes whose number changed. A given list is saved as it is, so the caller must already
    // have set each numord.
    public void reorderNotes(Long boardId, List<Note> list){
        if(list == null){
            list = mRepository.getListNotesInBoard(boardId, true);
            for (Note n: list) {
                Note note = getNoteById(n.id);
                int num = list.indexOf(n) + 1;
                if(note.numord != num) {
                    note.numord = num;
                    // Saved through the repository directly, so reordering neither touches datemod
                    // nor creates sync log entries.
                    mRepository.update(note);
                }
            }
        }
        else {
            mRepository.update(list);
        }
    }

    //Список пунктов заметки-списка
    public List<NoteListItem> getNoteList(){
        return mNoteList;
    }

    public void clearNoteList(){
        mNoteList.clear();
    }

    // index may run from 0 to the current size; anything else makes List.add throw
    // IndexOutOfBoundsException.
    public void addNoteListItem(NoteListItem item, int index){
        mNoteList.add(index, new NoteListItem(item.check, item.text));
    }

    // index must name an existing item, from 0 to size-1.
    public void putNoteListItem(NoteListItem item, int index){
        mNoteList.set(index, new NoteListItem(item.check, item.text));
    }

    public void delNoteListItem(int index){
        mNoteList.remove(index);
    }

    public String NoteListToString(List<NoteListItem> list, boolean flagNoCheckList){
        return NoteListItem.NoteListToString(list, flagNoCheckList);
    }

    //Разбирает текст в список и делает его текущим списком
    public List<NoteListItem> NoteStringToList(String text, boolean flagNoCheckList){
        // The caller gets the parsed items, while mNoteList is refilled with copies of them, so
        // changing the returned objects does not alter the current list.
        List<NoteListItem> list = NoteListItem.NoteStringToList(text, flagNoCheckList);
        mNoteList.clear();
        for (NoteListItem item : list) mNoteList.add(new NoteListItem(item.check, item.text));
        return list;
    }

    public int getNoteCount(long boardId){
        return mRepository.getNoteCount(boardId);
    }

    public int getNoteDateCount(long date, long boardid){
        return mRepository.getNoteDateCount(date, boardid);
    }

    public  LiveData<Integer> getNoteDateCountLive(long date){
        return mRepository.getNoteDateCountLive(date);
    }

    //Notes Конец

    //Medias Начало
    public List<Media> getMedias(){
        return mRepository.getMedias();
    }

    public LiveData<List<Media>> getMediasInNote(long id){
        return mRepository.getMediasInNote(id);
    }

    public LiveData<List<Media>> getPhotoVideoInNote(long id){
        return mRepository.getPhotoVideoInNote(id);
    }

    public List<Media> getListMediasInNote(long id){ return mRepository.getListMediasInNote(id); }

    public Media getMediaById(long id){
        return mRepository.getMediaByID(id);
    }

    public List<Media> getMediaByType(int type){
        return mRepository.getMediaByType(type);
    }

    public long insert(Media media){
        return mRepository.insert(media);
    }

    // Media updates and deletes only touch the repository; no sync log entry is made for them
    // here.
    public void update(Media media){ mRepository.update(media); }

    public void delete(Media media){ mRepository.delete(media); }
    //Medias Конец

    //Черновики Начало
    public void clearDraft(){
        mRepository.clearDraft();
    }

    public long insert(DraftStore ds){
        return mRepository.insert(ds);
    }

    public void update(DraftStore ds){
        mRepository.update(ds);
    }

    public void delete(DraftStore ds){
        mRepository.delete(ds);
    }

    public DraftStore getDraft(long Id){
        return mRepository.getDraft(Id);
    }

    public List<DraftStore> getDraftNote(long noteId){ return mRepository.getDraftNote(noteId);}

    public LiveData<List<DraftStore>> getDraftNoteLive(long noteId){ return mRepository.getDraftNoteLive(noteId); }
    //Черновики Конец

    //Настройки Начало
    public int getColorN(int numc){
        // Color.parseColor throws IllegalArgumentException if the stored string is not a colour it
        // can parse.
        return Color.parseColor(mRepository.getColor(numc));
    }

    public String[] getColors(){
        return mRepository.getColors();
    }

    public int getIcon(int num){
        TypedArray ic = mRepository.getIcons();
        // Returns -1 when the index holds no resource id.
        return ic.getResourceId(num, -1);
    }

    public int getRndNote(){
        // Returns 0 to 7 inclusive.
        return new Random().nextInt(8);
    }

    public int getRndNoteList(){
        // Returns 9 or 10.
        return 9 + new Random().nextInt(2);
    }

    public int getNoteBack(int num){
        return mRepository.getNoteBack(num).back;
    }

    public float getNoteDeg(int num){
        return mRepository.getNoteBack(num).deg;
    }

    public NoteColor getNoteColors(int num){
        return mRepository.getNoteColor(num);
    }

    public List<NoteColor> getColorList(boolean defaultList){
        return mRepository.getColorList(defaultList);
    }

    public int[] getNoteColorType(int num){
        return mRepository.getNoteColorType(num);
    }

    // Writes one pair of keys per entry ("DefColors0"/"DefColorsF0", "DefColors1"/"DefColorsF1",
    // ...) and then has the repository rebuild its note colours from them.
    public void putNoteColors(NoteColor[] color) {
        for (int i = 0; i < color.length; i++) {
            mRepository.putSettingInt("DefColors" + String.valueOf(i), color[i].colorBase);
            mRepository.putSettingInt("DefColorsF" + String.valueOf(i), color[i].colorFont);
        }
        mRepository.fillNoteColor();
    }

    // Returns null when no backup location has been stored; putBackupPath(null) removes the key,
    // which makes this return null again.
    public Uri getBackupPath(){
        if(mRepository.checkSetting("backup_path"))
            return Uri.parse(mRepository.getSettingString("backup_path", null));
        else return null;
    }

    public void putBackupPath(Uri path){
        if(path != null)
            mRepository.putSettingString("backup_path", path.toString());
        else mRepository.delSetting("backup_path");
    }

    public Uri getSoundTrek(){
        if(mRepository.checkSetting("sound_path"))
            return Uri.parse(mRepository.getSettingString("sound_path", null));
        else return null;
    }

    public void putSoundTrek(Uri path){
        if(path != null)
            mRepository.putSettingString("sound_path", path.toString());
        else mRepository.delSetting("sound_path");
    }


    // -1 means no volume has been stored.
    public int getSoundVolume(){
        if(mRepository.checkSetting("sound_vol"))
            return mRepository.getSettingInt("sound_vol", -1);
        else return -1;
    }

    public void putSoundVolume(int vol){
        mRepository.putSettingInt("sound_vol", vol);
    }


    public int getSoundDuration(){
        if(mRepository.checkSetting("sound_dur"))
            return mRepository.getSettingInt("sound_dur", 1);
        else return 1;
    }

    public void putSoundDuration(int dur){
        mRepository.putSettingInt("sound_dur", dur);
    }

    public boolean isDefaultVolume(){
        if(mRepository.checkSetting("DefaultVolume"))
            return mRepository.getSettingBoolean("DefaultVolume", false);
        else return false;
    }

    public void setDefaultVolume(boolean def){
        mRepository.putSettingBoolean("DefaultVolume", def);
    }

    public boolean isVibro(){
        if(mRepository.checkSetting("Vibro"))
            return mRepository.getSettingBoolean("Vibro", false);
        else return false;
    }

    public void setVibro(boolean vib){
        mRepository.putSettingBoolean("Vibro", vib);
    }

    public void setLockScreenShow(boolean scr){
        mRepository.putSettingBoolean("LockScreenShow", scr);
    }

    // The getter default is true, but a key that was never stored returns false.
    public boolean isLockScreenShow(){
        if(mRepository.checkSetting("LockScreenShow"))
            return mRepository.getSettingBoolean("LockScreenShow", true);
        else return false;
    }


    public void putLaterPeriod(int period){
        mRepository.putSettingInt("LaterPeriod", period);
    }

    public int getLaterPeriod(){
        if(mRepository.checkSetting("LaterPeriod"))
            return mRepository.getSettingInt("LaterPeriod", 0);
        else return 0;
    }

    public int getAlarmType(){
        if(mRepository.checkSetting("AlarmType"))
            return mRepository.getSettingInt("AlarmType", 0);
        else return 0;
    }

    public void putAlarmType(int type){
        mRepository.putSettingInt("AlarmType", type);
    }

    public int getSort() {
        if (mRepository.checkSetting("sort"))
            return mRepository.getSettingInt("sort", 0);
        else return 0;
    }

    public void putSort(int sort){
        mRepository.putSettingInt("sort", sort);
    }

    public void putReverseSort(boolean reverse) {mRepository.putSettingBoolean("Reverse_sort", reverse);}

    public boolean isReverseSort() {
        if(mRepository.checkSetting("Reverse_sort"))
            return mRepository.getSettingBoolean("Reverse_sort", false);
        else return false;
    }

    public void putTopAlarmSort(boolean topalarm) {mRepository.putSettingBoolean("TopAlarm_sort", topalarm);}

    public boolean isTopAlarmSort() {
        if(mRepository.checkSetting("TopAlarm_sort"))
            return mRepository.getSettingBoolean("TopAlarm_sort", false);
        else return false;
    }

    public void putNoteNumShow(boolean nnshow) {mRepository.putSettingBoolean("note_num_show", nnshow);}

    public boolean isNoteNumShow() {
        if(mRepository.checkSetting("note_num_show"))
            return mRepository.getSettingBoolean("note_num_show", false);
        else return false;
    }

    public void putDateShow(int dateshow){ mRepository.putSettingInt("date_show_num", dateshow); }

    public int getDateShow(){
        if(mRepository.checkSetting("date_show_num"))
            return mRepository.getSettingInt("date_show_num", 0);
        else return 0;
    }

    public void putAMPM(boolean ampm){ mRepository.putSettingBoolean("ampm", ampm); }

    public boolean isAMPM(){
        if(mRepository.checkSetting("ampm"))
            return mRepository.getSettingBoolean("ampm", false);
        else return false;
    }

    public void putShowDesc(boolean desc){ mRepository.putSettingBoolean("show_desc", desc); }

    public boolean isShowDesc(){
        if(mRepository.checkSetting("show_desc"))
            return mRepository.getSettingBoolean("show_desc", false);
        else return false;
    }

    // Only the hex MD5 of the text is stored; checkPass hashes its input the same way and compares
    // the two strings.
    public void putPassword(String pass){
        mRepository.putSettingString("pass", md5(pass));
    }

    // When no password is stored, a toast is shown and false is returned.
    public boolean checkPass(String pass){
        String p = mRepository.getSettingString("pass", null);
        if(p == null) {
            Toast.makeText(mApp.getApplicationContext(), mApp.getString(R.string.error_pass_null), Toast.LENGTH_LONG).show();
            return false;
        }
        return p.equals(md5(pass));
    }

    private boolean checkDate(String pass){
       Calendar calendar = Calendar.getInstance();
       calendar.add(Calendar.DATE, -3);
       CharSequence pd = DateFormat.format("dd-MM-yyyy", calendar.getTime());
       return pd.toString().equals(pass);
    }

    public boolean isPassSet(){
        return mRepository.checkSetting("pass");
    }

    public void clearPass(){
        mRepository.delSetting("pass");
    }

    // A missing key gives 4, the same default the getter would return.
    public int getFontSize(){
        if(mRepository.checkSetting("font_size")) return mRepository.getSettingInt("font_size", 4);
        else return 4;
    }

    public void putFontSize(int vol){
        mRepository.putSettingInt("font_size", vol);
    }


    public int getFontEditSize(){
        if(mRepository.checkSetting("font_edit_size")) return mRepository.getSettingInt("font_edit_size", 4);
        else return 4;
    }

    public void putFontEditSize(int vol){
        mRepository.putSettingInt("font_edit_size", vol);
    }

    public int getNoteSize(){
        if(mRepository.checkSetting("note_size")) return mRepository.getSettingInt("note_size", 4);
        else return 4;
    }

    public void putNoteSize(int ns){
        mRepository.putSettingInt("note_size", ns);
    }

    public void putFingerPrint(boolean fp){
        mRepository.putSettingBoolean("fingerprint", fp);
    }

    public boolean isFingerPrint(){
        if(mRepository.checkSetting("fingerprint"))
            return mRepository.getSettingBoolean("fingerprint", false);
        else return false;
    }

    // -1 means no widget note id is stored.
    public long getTempWidgetNoteId(){
        if(mRepository.checkSetting("widget_id"))
            return mRepository.getSettingLong("widget_id", -1);
        else return -1;
    }

    public void putTempWidgetNoteId(long wid){
        mRepository.putSettingLong("widget_id", wid);
    }

    // A missing counter is first created as 0. Example: a stored 19 gives WAIT, 20 or more gives
    // START, and -1 (set by disableRateState) gives DISABLE.
    public int getRateState(){
        if(!mRepository.checkSetting("rate")) mRepository.putSettingInt("rate", 0);
        int s = mRepository.getSettingInt("rate",0);
        if(s >= 20) return RATE_STATE_START;
        if(s < 0) return RATE_STATE_DISABLE;
        return  RATE_STATE_WAIT;
    }

    public void increaseRateState(){
        // The first call stores 1; each later call adds one to the stored value, so a disabled -1
        // becomes 0.
        if(!mRepository.checkSetting("rate")) mRepository.putSettingInt("rate", 1);
        else {
            int s = mRepository.getSettingInt("rate", 0);
            s++;
            mRepository.putSettingInt("rate", s);
        }
    }

    public void disableRateState(){
        mRepository.putSettingInt("rate", -1);
    }

    public void resetRateState(){
        mRepository.putSettingInt("rate", 0);
    }

    public boolean isAds(){
        return mRepository.getSettingBoolean("ismy", false);
    }

    public void setAds(boolean set){
        mRepository.putSettingBoolean("ismy", set);
    }

    // The stored value cycles: the first call stores 1, then 1 becomes -1 (since 2 > 1), -1
    // becomes 0, and 0 becomes 1 again.
    public void increaseAdsWait(){
        int s = 1;
        if(mRepository.checkSetting("adsw")) {
            s = mRepository.getSettingInt("adsw", 0);
            s++;
            if(s > 1) s = -1;
        }
        mRepository.putSettingInt("adsw", s);
    }

    public void setAdsWait(int adw){
        mRepository.putSettingInt("adsw", adw);
    }

    public int getAdsWait(){
        return mRepository.getSettingInt("adsw", 0);
    }

    public void setVersion(int num){
        mRepository.putSettingInt("version", num);
    }

    public int getVersion(){
        return mRepository.getSettingInt("version", 0);
    }

    // Every sync log path in the board and note write methods is gated on this flag, and a missing
    // key counts as off.
    public boolean isGDSync(){
        if(mRepository.checkSetting("GDSync"))
            return mRepository.getSettingBoolean("GDSync", false);
        else return false;
    }

    public void setGDSync(boolean bgd){
        mRepository.putSettingBoolean("GDSync", bgd);
    }

    public void setColorDefault(int color){
        mRepository.putSettingInt("colorDefault", color);
    }

    public int getColorDefault(){
        return mRepository.getSettingInt("colorDefault", 0);
    }

    public void setMediaIcon(boolean is){
        mRepository.putSettingBoolean("MediaIcon", is);
    }

    public boolean getMediaIcon(){
        return mRepository.getSettingBoolean("MediaIcon", false);
    }

    public void setSDStorage(boolean isSD){
        mRepository.putSettingBoolean("SDStorage", isSD);
    }

    public boolean isSDStorage(){
        return mRepository.getSettingBoolean("SDStorage", false);
    }

    public void setTrashTime(int tt){
        mRepository.putSettingInt("trashTime", tt);
    }

    public int getTrashTime(){
        return mRepository.getSettingInt("trashTime", 1);
    }

    public void setCurrentBoard(int board){
        mRepository.putSettingInt("current_board", board);
    }

    public int getCurrentBoard(){
        return mRepository.getSettingInt("current_board", 0);
    }

    public void setTimerType(int type){
        mRepository.putSettingInt("timer_type", type);
    }

    public int getTimerType(){
        return mRepository.getSettingInt("timer_type", 2);
    }

    public void setMarkerTrans(int mt){
        mRepository.putSettingInt("marker_trans", mt);
    }

    public int getMarkerTrans(){
        return mRepository.getSettingInt("marker_trans", 0);
    }

    public void setCalWeekend(int day, boolean we){
        mRepository.putSettingBoolean("cal_we"+day, we);
    }

    // On the first read of a day, its key is seeded with true for Saturday and Sunday and false
    // for the others, so later reads return the stored choice.
    public boolean getCalWeekend(int day){
        if(!mRepository.checkSetting("cal_we"+day))
            setCalWeekend(day, day == Calendar.SATURDAY || day == Calendar.SUNDAY);
        return mRepository.getSettingBoolean("cal_we"+day, false);
    }

    //Настройки конец
    private void checkNewInstall()
    {
        // Returns at once once the install flag is true. The flag is written only after all seed
        // rows are in, so seeding that did not finish runs again on the next construction.
        if ((mRepository.checkSetting("install")) && (mRepository.getSettingBoolean("install", false)))
            return;
        Board board = new Board();
        board.title = mApp.getResources().getString(R.string.example_board_title);
        board.color = 0;
        board.icon = 10;
        board.gdid = "";
        board.numord = 1;
        board.backcolor = 0;
        board.backnum = 0;
        board.backpath = "";
        board.colorfont = 0;
        // The generated id is kept because both example notes are attached to this board.
        board.id = mRepository.insert(board);
        // если install нет, то и базы не было - первый запуск
        Date currentDate = new Date();
        Note note = new Note();
        note.boardid = board.id;
        note.color = 0;
        note.date = currentDate.getTime();
        note.sellist = 0;
        note.widget = -1;
        note.timer = 0;
        note.timer_val = 1;
        note.timer_type = -1;
        note.notetxt = mApp.getResources().getString(R.string.example_note_text1);
        note.text_span = "";
        note.title_span = "";
        // Each note takes the board's current last number plus one, so the two example notes are
        // numbered in insert order.
        note.numord = getLastNote(board.id) + 1;
        // Goes through insert(Note), which makes no sync log entry.
        insert(note);
        // The same Note object is reused for the second example, with only colour, sellist, numord
        // and text changed.
        note.color = 1;
        note.sellist = 1;
        note.numord = getLastNote(board.id) + 1;
        note.notetxt = mApp.getResources().getString(R.string.example_note_text3);
        insert(note);

        board = new Board();
        board.title = mApp.getResources().getString(R.string.work);
        board.color = 3;
        board.icon = 5;
        board.gdid = "";
        board.numord = 2;
        board.backcolor = 0;
        board.backnum = 0;
        board.backpath = "";
        board.colorfont = 0;
        // These boards are inserted through the repository directly, so no sync log entry is made
        // even when sync is on.
        mRepository.insert(board);

        board = new Board();
        board.title = mApp.getResources().getString(R.string.family);
        board.color = 4;
        board.icon = 3;
        board.gdid = "";
        board.numord = 3;
        board.backcolor = 0;
        board.backnum = 0;
        board.backpath = "";
        board.colorfont = 0;
        mRepository.insert(board);

        mRepository.putSettingBoolean("install", true);
        newInstall = true;

    }

    public boolean isNewInstall(){
        return newInstall;
    }

    // Converts the digest to lowercase hex, two digits per byte with the high nibble first: byte
    // 0x3A becomes "3a", so the 16-byte digest gives 32 characters. Returns null if MD5 is not
    // available, and a null input throws.
    private String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte b : a) {
                sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void delFiles(long id, boolean isDelUnsaved) {
        mRepository.delFiles(id, isDelUnsaved);
    }

    // Tries name(1).ext, name(2).ext and so on, each built from the original path, until one does
    // not exist, then copies the file there. Example: when /x/a.txt exists, /x/a(1).txt is tried
    // first. The return value is the new path, or null when the loop did not run.
    public String copySomeFile(String patsToFile) throws IOException {
        File file_in = new File(patsToFile);
        File file_out = new File(patsToFile);
        int i = 1;
        String newPtf = null;
        while (file_out.exists()) {
            // With no dot in the path, the counter is appended at the end: /x/a becomes /x/a(1).
            int lastPoint =patsToFile.lastIndexOf(".");
            if (lastPoint == -1) lastPoint = patsToFile.length();
            newPtf = patsToFile.substring(0, lastPoint) + "(" + i + ")" + patsToFile.substring(lastPoint);
            file_out = new File(newPtf);
            i++;
        }
        copyFile(new FileInputStream(file_in), new FileOutputStream(file_out));
        return newPtf;
    }

    public void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        // Both channels are closed by try-with-resources, even when the transfer throws.
        try (FileChannel fromChannel = fromFile.getChannel(); FileChannel toChannel = toFile.getChannel()) {
            toChannel.transferFrom(fromChannel, 0, fromChannel.size());
        }
    }

    //Проверка на возможность работы в фоновом режиме с выводом запроса
    public void battaryOptOff(){
        PowerManager pm = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);
        Intent intent = new Intent();
        assert pm != null;
        if(!pm.isIgnoringBatteryOptimizations(mApp.getPackageName())){
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:"+mApp.getPackageName()));
            mApp.startActivity(intent);
        }
    }

    // Reads DISPLAY_NAME from the first row of the query. Returns null for a null uri, a null
    // cursor or a missing column, and closes the cursor on every path that has one.
    public String getFileName(Uri uri){
        if (uri == null) return null;
        ContentResolver cr = mApp.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null) return null;
        int colIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (colIndex < 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String fileName =  cursor.getString(colIndex);
        cursor.close();
        return fileName;
    }

    public void addMedia(long noteId, String type, Uri uri){
        Media media = new Media();
        media.noteid = noteId;
        addMedia(media, type, uri);
    }

    public void addMedia(long noteId, int mediaType, Uri uri){
        Media media = new Media();
        media.noteid = noteId;
        media.type = mediaType;
        addMedia(media, uri);
    }

    // Converts the numeric media type to the MIME family string that the main addMedia uses to
    // choose a folder.
    public void addMedia(Media media, Uri uri){
        String type;
        switch(media.type){
            case MEDIA_TYPE_PHOTO: type = "image"; break;
            case MEDIA_TYPE_AUDIO: type = "audio"; break;
            case MEDIA_TYPE_VIDEO: type = "video"; break;
            default: type = "application"; break;
        }
        addMedia(media, type, uri);
    }

    // Copies the picked content into an app storage folder chosen by type, under a name that does
    // not collide, and records it as a Media row only after the copy succeeds.
    public void addMedia(Media media, String type, Uri workUri){
        StorageHelper storageHelper = new StorageHelper(mApp);
        if (workUri == null) return;
        String fileName = getFileName(workUri);
        if (fileName == null) return;
        // Only the last path segment of the display name is kept, so a name containing slashes
        // cannot point outside the chosen folder.
        fileName = new File(fileName).getName();
        File file_des;
        int mtype;
        switch (type){
            case "image": file_des = new File(storageHelper.getExtStor(), Environment.DIRECTORY_PICTURES);
                if(!file_des.exists()) file_des.mkdirs();
                mtype = MEDIA_TYPE_PHOTO;
                break;
            case "video": file_des = new File(storageHelper.getExtStor(), Environment.DIRECTORY_MOVIES);
                if(!file_des.exists()) file_des.mkdirs();
                mtype = MEDIA_TYPE_VIDEO;
                break;
            case "audio": file_des = new File(storageHelper.getExtStor(), Environment.DIRECTORY_MUSIC);
                if(!file_des.exists()) file_des.mkdirs();
                mtype = MEDIA_TYPE_AUDIO;
                break;
            // Any type other than image, video or audio is stored under Documents as
            // MEDIA_TYPE_DOC.
            default: file_des = new File(storageHelper.getExtStor(), Environment.DIRECTORY_DOCUMENTS);
                if(!file_des.exists()) file_des.mkdirs();
                mtype = MEDIA_TYPE_DOC;
                break;
        }
        // Despite its name, this is the destination file; the loop changes it to name(1).ext,
        // name(2).ext and so on until the name is free, as photo.jpg becomes photo(1).jpg.
        File file_in = new File(file_des +"/"+fileName);
        int i = 1;
        String newFileName;
        while (file_in.exists()) {
            int lastPoint =fileName.lastIndexOf(".");
            if (lastPoint == -1) lastPoint = fileName.length();
            newFileName = fileName.substring(0, lastPoint) + "(" + i + ")" + fileName.substring(lastPoint);
            file_in = new File(file_des +"/"+newFileName);
            i++;
        }
        FileOutputStream out;
        ParcelFileDescriptor pickedDir;
        FileInputStream in;
        // If the destination cannot be created or the source cannot be opened, the method returns
        // without adding a Media row.
        try {
            out = new FileOutputStream(file_in);
            pickedDir = mApp.getContentResolver().openFileDescriptor(workUri, "r");
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        if (pickedDir == null) return;
        in = new FileInputStream(pickedDir.getFileDescriptor());
        try (pickedDir) {
            copyFile(in, out);
            media.path = file_in.getAbsolutePath();
            // The type is overwritten with the one derived from the folder choice, so the string
            // type decides the stored media type.
            media.type = mtype;
            insert(media);
            pickedDir.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was recorded, so the partial copy is removed.
            if (media.path == null) file_in.delete();
        }
    }

    // index must be between 0 and 7, or the array access throws ArrayIndexOutOfBoundsException.
    public int getNoteSizeW(int index){
        return mNoteSize[index];
    }

    // Returns a lowercase two-letter code, taken from the first source that gives exactly two
    // letters: the SIM country, then the network country, then the first locale's country, and
    // "us" if none of these does.
    public String getDeviceCountryCode(Context context) {
        String countryCode = null;
        // Try to get country code from TelephonyManager service
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Query first getSimCountryIso()
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) return countryCode.toLowerCase();

            // Then query getNetworkCountryIso()
            countryCode = tm.getNetworkCountryIso();
            if (countryCode != null && countryCode.length() == 2) return countryCode.toLowerCase();
        }
        // If network country not available (tablets maybe), get country code from Locale class
        countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        if (countryCode.length() == 2) return countryCode.toLowerCase();

        //Havent, returns USA
        return "us";
    }
}
