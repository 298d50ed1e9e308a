/*
 * Runs as a WorkManager job that mirrors the local boards, notes and media attachments to JSON
 * text files in a Drive folder named multinotes_data, and pulls changes back. doWork builds a
 * Drive client for the last signed-in account and resolves that folder, merging duplicates or
 * creating it as needed. It then dispatches on the workType input: a full two-way sync of boards
 * and then notes, a single-object add, update or delete, writing a shared device-id file, or
 * deleting the app folder. Boards and notes settle conflicts by datemod, with the newer side
 * winning and ties going to Drive. Each uploaded JSON is written twice, because its own Drive id
 * is only known after creation and is stored both locally and inside the file. Failures caught in
 * the helpers go through addError, which counts them for the closing notification instead of
 * ending the job.
 */
package monitor.kmv.multinotes.SyncData;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Dao.BoardDao;
import monitor.kmv.multinotes.database.Dao.LogDao;
import monitor.kmv.multinotes.database.Dao.MediaDao;
import monitor.kmv.multinotes.database.Dao.NoteDao;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.LogGD;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.Gdrive.BoardGD;
import monitor.kmv.multinotes.database.Gdrive.MediaGD;
import monitor.kmv.multinotes.database.Gdrive.NoteGD;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.multinotes.ui.main.NotiHelper;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.StorageHelper;

/**
 * Worker.doWork runs on a background thread, so every database and Drive call below is made
 * synchronously and blocks until it completes.
 */
public class SyncWorker extends Worker {
    private static final String TAG = "SyncWorker";
    /**
     * Created anew on each run in doWork. Its appFolderId must be set by getAppFolderId before any
     * helper runs, since every query and upload is scoped to that folder.
     */
    private GoogleDriveHelper googleDriveHelper;
    private MNDatabase database;
    private NoteDao mNoteDao;
    private BoardDao mBoardDao;
    private MediaDao mMediaDao;
    private LogDao mLogDao;
    /**
     * App versionCode, or 0 if the package lookup fails. It is passed into NoteGD and written back
     * with setVersion when an older-format note is converted.
     */
    private int mVersion;
    /**
     * Drive's MIME type for folders, used both to search for and to create the app folder and the
     * per-type media subfolders.
     */
    public static final String FILE_TYPE_FOLDER = "application/vnd.google-apps.folder";
    public static final String FILE_TYPE_TEXT = "text/plain";
    private boolean isEncrypted = false;
    /**
     * Fixed at 0, so getGoogleDriveService always takes the branch that wraps the credential with
     * the long HTTP timeouts.
     */
    private static final int mDriveType = 0;
    private MNRepository mRepository;
    private Context mContext;
    /**
     * Created only in the SYNC_ALL branch of doWork. syncBoards and syncNotes report progress
     * through it, so they can only be called after that branch has created it.
     */
    private NotiHelper mNotiHelper;
    /**
     * Progress counters shared by both passes of syncBoards and syncNotes and reset at the start
     * of each pass. Each step reports progressVal before incrementing it, so a pass over three
     * items reports 0, 1 and 2.
     */
    private int progressMax;
    private int progressVal;
    /**
     * Number of failures passed to addError during one run. It is reset at the start of SYNC_ALL
     * and chooses the final notification text.
     */
    private int mErrors;
    public SyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        try {
            // versionCode is read from the installed package info. A failed lookup falls back to
            // 0, which is then the version written into converted note JSON.
            mVersion = context.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mVersion = 0;
        }

        // The repository supplies getNoteColorType, which syncNotes and updateNote use to convert
        // the colors of older-format notes.
        mRepository = new MNRepository(getApplicationContext());
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "Started work of syncing...");
        // The DAOs are assigned here, not in the constructor, so every helper below depends on
        // doWork having run this step first.
        database = MNDatabase.getDatabase(getApplicationContext());
        mNoteDao = database.noteDao();
        mBoardDao = database.boardDao();
        mMediaDao = database.mediaDao();
        mLogDao = database.logDao();

        // A null service means no Google account is signed in. The run then returns retry, so
        // WorkManager schedules it again under its backoff policy.
        Drive googleDriveService = getGoogleDriveService();
        if (googleDriveService != null) {
            googleDriveHelper = new GoogleDriveHelper(googleDriveService);
            try {
                // The folder id must be known before any branch below, because every query and
                // create call is scoped to it. An IOException while finding, merging or creating
                // the folder also asks for a retry.
                googleDriveHelper.appFolderId = getAppFolderId();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "No can't create");
                return Result.retry();
            }
            try {
                Log.d(TAG, "Got the file system");
                // workType defaults to 0 when absent. A value matching none of the cases does
                // nothing and still returns success.
                int workType = getInputData().getInt("workType", 0);
                String code;
                switch (workType) {
                    case MNViewModel.SYNC_ALL: //general sync
                        mNotiHelper = new NotiHelper(mContext);
                        mNotiHelper.notify(mContext.getString(R.string.sync_started), "MultiNotes", false);
                        mNotiHelper.progress(100, 0, true);
                        mErrors = 0;

                        // Boards are synced before notes because a pulled note finds its local
                        // board by the board's Drive id. Boards inserted or relinked here are
                        // therefore already visible to syncNotes.
                        List<Board> boardsList = mBoardDao.getAllDirect();
                        List<BoardGD> gBoardList = getBoardsGD();

                        mNotiHelper.notify(mContext.getString(R.string.sinc_boards), "MultiNotes", false);
                        syncBoards(boardsList, gBoardList);

                        List<Note> notesList = mNoteDao.getAll();
                        // Passing null lists every note file in the app folder, not only the notes
                        // of one board.
                        List<NoteGD> gNotesList = getNotesGD(null);

                        mNotiHelper.notify(mContext.getString(R.string.sinc_notes), "MultiNotes", false);
                        syncNotes(notesList, gNotesList);
                        break;
                    case MNViewModel.SYNC_OBJECT: //only one object
                        int syncType = getInputData().getInt("syncType", 0);
                        int syncAction;
                        switch (syncType) {
                            case MNViewModel.SYNC_TYPE_BOARD: //sync Board
                                // The object id defaults to -1 when absent. Both the add and the
                                // update action skip their work when the lookup returns null.
                                Board syncBoard = mBoardDao.getById(getInputData().getLong("syncObject", -1));
                                syncAction = getInputData().getInt("syncAction", 0);
                                switch (syncAction) {
                                    case MNViewModel.SYNC_ACTION_ADD: //upload
                                        if (syncBoard != null){
                                            uploadBoard(syncBoard);
                                            // Once uploadBoard returns, the pending log entry for
                                            // this board is removed. The entry is found by object
                                            // type and local id.
                                            LogGD logGD = mLogDao.getByObj(syncType, syncBoard.id);
                                            mLogDao.delete(logGD);

                                        }
                                        break;
                                    case MNViewModel.SYNC_ACTION_UPD: //update
                                        if (syncBoard != null) {
                                            // A linked board has its Drive JSON fetched and merged
                                            // by datemod in updateBoard. With no Drive id, or when
                                            // the remote content cannot be read, the board is
                                            // uploaded as a new file instead.
                                            if (syncBoard.gdid != null && !syncBoard.gdid.isEmpty()) {
                                                String gTextData = googleDriveHelper.getFileContent(syncBoard.gdid);
                                                if (gTextData != null) {
                                                    BoardGD boardGD = new Gson().fromJson(gTextData, BoardGD.class);
                                                    updateBoard(syncBoard, boardGD);
                                                } else {
                                                    uploadBoard(syncBoard);
                                                }
                                            }else {
                                                uploadBoard(syncBoard);
                                            }
                                            LogGD syncLog = mLogDao.getByObj(syncType, syncBoard.id);
                                            if (syncLog != null) {
                                                mLogDao.delete(syncLog);
                                            }
                                        }
                                        break;
                                    case MNViewModel.SYNC_ACTION_DEL: //delete
                                        // Deletion works from the Drive id passed in syncGDid,
                                        // because the local board may already be gone. The board's
                                        // notes and their media are removed first, then the board
                                        // file, then the log entry found by that Drive id.
                                        String syncGdid = getInputData().getString("syncGDid");
                                        deleteNotesOnBoard(syncGdid);
                                        googleDriveHelper.deleteFile(syncGdid);
                                        LogGD deleteLog = mLogDao.getByGdId(syncGdid);
                                        mLogDao.delete(deleteLog);
                                        break;
                                }
                                break;
                            case MNViewModel.SYNC_TYPE_NOTE: //sync Note
                                // Same add, update and delete flow as for boards, applied to a
                                // single note and its media.
                                Note syncNote = mNoteDao.getById(getInputData().getLong("syncObject", -1));
                                syncAction = getInputData().getInt("syncAction", 0);
                                switch (syncAction) {
                                    case MNViewModel.SYNC_ACTION_ADD://upload
                                        if (syncNote != null) {
                                            uploadNote(syncNote);
                                            LogGD note = mLogDao.getByObj(syncType, syncNote.id);
                                            mLogDao.delete(note);
                                        }
                                        break;
                                    case MNViewModel.SYNC_ACTION_UPD: //update
                                        if (syncNote != null) {
                                            if (syncNote.gdid != null && !syncNote.gdid.isEmpty()) {
                                                String gTextData = googleDriveHelper.getFileContent(syncNote.gdid);
                                                if (gTextData != null) {
                                                    NoteGD noteGD = new Gson().fromJson(gTextData, NoteGD.class);
                                                    updateNote(syncNote, noteGD);
                                                } else {
                                                    uploadNote(syncNote);
                                                }
                                            } else {
                                                uploadNote(syncNote);
                                            }
                                            LogGD syncLog = mLogDao.getByObj(syncType, syncNote.id);
                                            if (syncLog != null) {
                                                mLogDao.delete(syncLog);
                                            }
                                        }
                                        break;
                                    case MNViewModel.SYNC_ACTION_DEL: //delete
                                        String syncGdid = getInputData().getString("syncGDid");
                                        // Media JSON refers to its note by the note's Drive id, so
                                        // the media files are found and deleted by that id before
                                        // the note file itself is removed.
                                        deleteMediaOnNote(syncGdid);
                                        googleDriveHelper.deleteFile(syncGdid);
                                        LogGD deleteLog = mLogDao.getByGdId(syncGdid);
                                        mLogDao.delete(deleteLog);
                                        break;
                                }
                                break;
                        }
                        break;
                    case MNViewModel.SYNC_COMMON: //set commonId
                        // Writes the device_id input into common_file.txt and publishes that
                        // file's Drive id as progress under the key file, where an observer of
                        // this work can read it.
                        code = getCommonFile(getInputData().getString("device_id"));
                        setProgressAsync(new Data.Builder().putString("file", code).build());
                        break;
                    case MNViewModel.DELETE_SYNC: //delete folder
                        // Removes the whole app folder on Drive. No local rows are changed by this
                        // branch.
                        googleDriveHelper.deleteAppFolder();
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "No can't create");
                // mNotiHelper exists only for SYNC_ALL, so the failure notification is guarded by
                // the same work-type check.
                if (getInputData().getInt("workType", 0) == MNViewModel.SYNC_ALL) {
                    mNotiHelper.notify(mContext.getString(R.string.general_synced_failed), "MultiNotes", true);
                }
                // An IOException that reaches this point ends the run as failure rather than
                // retry, so WorkManager does not reschedule it.
                return Result.failure();
            }
            if (getInputData().getInt("workType", 0) == MNViewModel.SYNC_ALL) {
                // The count kept by addError picks the final message. With errors, the count is
                // formatted into general_synced_errors, so three failed uploads produce a message
                // carrying 3.
                if (mErrors == 0){
                    mNotiHelper.notify(mContext.getString(R.string.general_synced), "MultiNotes", true);
                }else{
                    mNotiHelper.notify(String.format(mContext.getString(R.string.general_synced_errors), mErrors), "MultiNotes", true);
                }
            }
            // The output repeats workType so an observer can tell which kind of run finished.
            Data data = new Data.Builder()
                    .putInt("workType", getInputData().getInt("workType", 0))
                    .build();

            return Result.success(data);
        } else {
            Log.e(TAG, "No googleDriveService");
            return Result.retry();
        }
    }

    //Boards***************************************************************************************************************
    private List<BoardGD> getBoardsGD(){
        // Lists the board files in the app folder, asking Drive for ids only, then downloads and
        // parses each one. Files whose content comes back null are skipped. An IOException returns
        // whatever was parsed so far and is not counted as an error.
        List<BoardGD> boardGDList = new ArrayList<>();
        try {
            String query = String.format("'%s' in parents and name contains 'board' and trashed=false",
                    googleDriveHelper.appFolderId);
            FileList gFiles = googleDriveHelper.getFileList(query, "files(id)");

            if (gFiles != null) {
                List<com.google.api.services.drive.model.File> fileList = gFiles.getFiles();
                if (fileList != null) {
                    for (com.google.api.services.drive.model.File file : fileList) {
                        String gTextData = googleDriveHelper.getFileContent(file.getId());
                        if (gTextData != null) {
                            BoardGD boardGD = new Gson().fromJson(gTextData, BoardGD.class);
                            boardGDList.add(boardGD);
                        }
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return boardGDList;
    }

    /**
     * Runs two passes. The first walks the Drive boards: a board already linked by Drive id is
     * merged through updateBoard; an unlinked one is matched by content against local boards and
     * linked, or else inserted locally. The second walks the local boards read before the first
     * pass. It uploads those with no Drive id and no content match, and those whose Drive file can
     * no longer be fetched.
     */
    private void syncBoards(List<Board> boardList, List<BoardGD> boardGDList) {
        progressMax = boardGDList.size(); progressVal = 0;
        mNotiHelper.progress(progressMax, 0, false);
        // Sorted by BoardGD's own ordering, so boards new to this device are inserted in that
        // order and take consecutive numord values.
        Collections.sort(boardGDList);
        for (BoardGD boardGD : boardGDList) {
            Board boardExisting = mBoardDao.getByGDId(boardGD.getGdid());
            if (boardExisting == null) {
                boolean equalBoard = false;
                Long equalBoardId = null;
                String equalBoardGdid = null;
                for (Board board : boardList) {
                    //check equal content in different phone devices
                    BoardGD sameBoard = new BoardGD(board);
                    // Matching relies on BoardGD.equals applied to a copy built from the local
                    // board, so which fields count as equal content is decided by that equals.
                    if (boardGD.equals(sameBoard)) {
                        equalBoard = true;
                        equalBoardId = board.id;
                        equalBoardGdid = boardGD.getGdid();
                        break;
                    }
                }
                if (equalBoard) {
                    Board updateBoard = mBoardDao.getById(equalBoardId);
                    // The local board was already linked to another Drive file. Drive notes that
                    // point to that old id are rewritten to the matched id, so they still resolve
                    // to this board on every device.
                    if (updateBoard.gdid != null && !updateBoard.gdid.isEmpty()) {
                        //change board id on Google Drive
                        List<NoteGD> notesOnBoard = getNotesGD(updateBoard.gdid);
                        for (NoteGD note : notesOnBoard) {
                            note.setBoardid(equalBoardGdid);
                            String gTextData = new Gson().toJson(note);
                            try {
                                googleDriveHelper.updateFile(note.getGdid(), gTextData);
                            } catch (IOException e) {
                                addError("syncBoards", note);
                            }
                        }
                    }
                    // The local board takes the matched Drive id whether or not it had one before.
                    updateBoard.gdid = equalBoardGdid;
                    mBoardDao.update(updateBoard);
                } else {
                    Board newBoardFromGD = new Board();
                    newBoardFromGD.title = boardGD.getTitle();
                    newBoardFromGD.color = boardGD.getColor();
                    newBoardFromGD.datemod = boardGD.getDatemod();
                    newBoardFromGD.icon = boardGD.getIcon();
                    newBoardFromGD.gdid = boardGD.getGdid();
                    newBoardFromGD.backpath = boardGD.getBackpath();
                    newBoardFromGD.colorfont = boardGD.getColorfont();
                    newBoardFromGD.backcolor = boardGD.getBackcolor();
                    newBoardFromGD.backnum = boardGD.getBacknum();
                    // A new board is appended after the existing ones: with 4 boards stored, it
                    // gets numord 5.
                    newBoardFromGD.numord = mBoardDao.getCount() + 1;
                    newBoardFromGD.status = boardGD.getStatus();

                    newBoardFromGD.id = mBoardDao.insert(newBoardFromGD);
                }
            } else {
                updateBoard(boardExisting, boardGD);
            }
            mNotiHelper.progress(progressMax, progressVal++, false);
        }
        progressMax = boardList.size(); progressVal = 0;
        mNotiHelper.progress(progressMax, 0, false);

        for (Board board : boardList) {
            // An unlinked local board may already exist on Drive with identical content. It is
            // then linked to that file instead of being uploaded as a duplicate.
            if (board.gdid == null || board.gdid.isEmpty()) {
                BoardGD newBoard = new BoardGD(board);
                boolean equalBoard = false;
                for (BoardGD boardGD : boardGDList) {
                    if (boardGD.equals(newBoard)) {
                        equalBoard = true;
                        newBoard = boardGD;
                        break;
                    }
                }
                if (equalBoard) {
                    board.gdid = newBoard.getGdid();
                    mBoardDao.update(board);
                } else {
                    uploadBoard(board);
                }
            } else {
                // A linked board whose Drive file cannot be fetched is uploaded again under a new
                // Drive id.
                com.google.api.services.drive.model.File gFile = googleDriveHelper.getFile(board.gdid);
                if (gFile == null) {
                    uploadBoard(board);
                }
            }
            mNotiHelper.progress(progressMax, progressVal++, false);
        }

    }

    /**
     * Last-writer-wins merge. A strictly newer local datemod overwrites the Drive JSON; otherwise,
     * including equal datemods, every synced field is copied from Drive into the local row. For
     * example, local 200 against Drive 150 uploads, while 150 against 150 pulls.
     */
    private void updateBoard(Board updateBoard, BoardGD boardGD) {
        if (updateBoard.datemod > boardGD.getDatemod()){
            BoardGD newBoardGD = new BoardGD(updateBoard);
            String gTextData = new Gson().toJson(newBoardGD);
            try {
                googleDriveHelper.updateFile(updateBoard.gdid, gTextData);
            } catch (IOException e) {
                addError("updateBoard", updateBoard);
            }
        }else {
            updateBoard.icon = boardGD.getIcon();
            updateBoard.datemod = boardGD.getDatemod();
            updateBoard.color = boardGD.getColor();
            updateBoard.title = boardGD.getTitle();
            // The board's position is taken from Drive as well, so the ordering follows whichever
            // side won the datemod comparison.
            updateBoard.numord = boardGD.getNumord();
            updateBoard.colorfont = boardGD.getColorfont();
            updateBoard.backpath = boardGD.getBackpath();
            updateBoard.backcolor = boardGD.getBackcolor();
            updateBoard.backnum = boardGD.getBacknum();
            updateBoard.status = boardGD.getStatus();

            mBoardDao.update(updateBoard);
        }
    }

    /**
     * The file is created first because Drive assigns its id. That id is saved locally, then the
     * file is rewritten so its JSON also carries its own gdid, which other devices use to link it.
     * A failure at any step is counted through addError.
     */
    private void uploadBoard(Board newBoard) {
        BoardGD newBoardGD = new BoardGD(newBoard);
        String gTextData = new Gson().toJson(newBoardGD);
        try {
            newBoard.gdid = googleDriveHelper.createFile(googleDriveHelper.appFolderId, "board.txt", "text/plain", gTextData);

            mBoardDao.update(newBoard);

            newBoardGD.setGdid(newBoard.gdid);
            String gTextData1 = new Gson().toJson(newBoardGD);
            googleDriveHelper.updateFile(newBoard.gdid, gTextData1);
        } catch (IOException e) {
            addError("uploadBoard", newBoard);
        }
    }

    //Notes******************************************************************************************************
    private List<NoteGD> getNotesGD(String boardid) {
        // With a board's Drive id, the fullText clause narrows the list to note files whose JSON
        // contains the exact "boardid":"<id>" pair, which matches Gson's default compact output.
        // Unlike getBoardsGD, an IOException here is counted as an error.
        List<NoteGD> listNotes = new ArrayList<>();
        try {
            String query;
            if (boardid == null) {
                query = String.format("'%s' in parents and name contains 'note' and trashed=false",googleDriveHelper.appFolderId);
            } else {
                query = String.format("'%s' in parents and name contains 'note' and fullText contains '\"boardid\":\"%s\"' and trashed=false",
                                googleDriveHelper.appFolderId, boardid);
            }
            FileList gFilesNote = googleDriveHelper.getFileList(query, "files(id)");

            if (gFilesNote != null) {
                List<com.google.api.services.drive.model.File> fileList = gFilesNote.getFiles();
                if (fileList != null) {
                    for (com.google.api.services.drive.model.File file : fileList) {
                        String gTextData = googleDriveHelper.getFileContent(file.getId());
                        if (gTextData != null) {
                            NoteGD noteGD = new Gson().fromJson(gTextData, NoteGD.class);
                            listNotes.add(noteGD);
                        }
                    }
                }
            }
        } catch (IOException e) {
            addError("getNotesGD", null);
            e.printStackTrace();
        }
        return listNotes;
    }

    /**
     * Same two-pass shape as syncBoards, but notes have no content matching. A Drive note with no
     * local row is inserted, and a local note without a Drive id is uploaded.
     */
    private void syncNotes(List<Note> noteList, List<NoteGD> noteGDList) {
        progressMax = noteGDList.size(); progressVal = 0;
        mNotiHelper.progress(progressMax, 0, false);

        Collections.sort(noteGDList);
        for (NoteGD noteGD : noteGDList) {
            Note noteExisting = mNoteDao.getByGDId(noteGD.getGdid());
            if (noteExisting == null) {
                Note note = new Note();
                note.datemod = noteGD.getDatemod();
                note.gdid = noteGD.getGdid();
                note.status = noteGD.getStatus();
                note.sellist = noteGD.getSellist();
                note.pass = noteGD.isPass();
                // Timer and widget settings are not taken from Drive: a pulled note starts with
                // timer 0, timer_val 1, timer_type -1 and widget -1.
                note.timer = 0;
                note.widget = -1;
                note.timer_val = 1;
                note.timer_type = -1;
                Board boardExisting = mBoardDao.getByGDId(noteGD.getBoardid());
                // When the note's board is not known locally, the note is attached to the board
                // returned by getByNum(0).
                if (boardExisting == null) {
                    boardExisting = mBoardDao.getByNum(0);
                }
                note.boardid = boardExisting.id;
                note.notetxt = noteGD.getNotetxt();
                note.text_span = noteGD.getText_span();
                // Span fields are stored as empty strings, never null.
                if (note.text_span == null) note.text_span = "";
                note.title_span = noteGD.getTitle_span();
                if (note.title_span == null) note.title_span = "";
                note.date = noteGD.getDate();
                note.calendarDate = noteGD.getCalendarDate();
                // The note is appended after the notes already on its target board: with 7 notes
                // there, it gets numord 8.
                note.numord = mNoteDao.getCount(note.boardid) + 1;
                //old version
                if (noteGD.getVersion() < 96) {
                    int[] typeColor = mRepository.getNoteColorType(noteGD.getColor());
                    note.color = typeColor[0];
                    if (typeColor[1] == 1) {
                        note.type = 1;
                    }
                    noteGD.setColor(note.color);
                    noteGD.setType(note.type);
                    noteGD.setVersion(mVersion);

                    String gTextData = new Gson().toJson(noteGD);
                    try {
                        googleDriveHelper.updateFile(note.gdid, gTextData);
                    } catch (IOException e) {
                        addError("syncNotes", note);
                        // A failed write-back ends syncNotes at once, so the remaining Drive notes
                        // and the whole upload pass are skipped for this run.
                        return;
                    }
                } else {
                    note.type = noteGD.getType();
                    note.color = noteGD.getColor();
                }

                try {
                    Note finalNote = note;
                    // The insert and the media pull share one Room transaction, and Room rolls it
                    // back if either throws, which is then counted. downloadMedia finds the note
                    // by Drive id, which succeeds because the insert is visible inside the same
                    // transaction.
                    database.runInTransaction(() -> {
                                finalNote.id = mNoteDao.insert(finalNote);
                                syncMediaNote(finalNote, noteGD);
                            }
                    );
                } catch (Exception e) {
                    addError("syncNotes", note);
                }
            } else {
                updateNote(noteExisting, noteGD);
            }
            mNotiHelper.progress(progressMax, progressVal++, false);
        }

        progressMax = noteList.size(); progressVal = 0;
        mNotiHelper.progress(progressMax, 0, false);

        // noteList was read before the first pass, so notes inserted from Drive there are not
        // revisited here. A note whose Drive file can no longer be fetched is uploaded again.
        for (Note note : noteList) {
            if (note.gdid == null || note.gdid.isEmpty()) {
                uploadNote(note);
            } else {
                com.google.api.services.drive.model.File gFile = googleDriveHelper.getFile(note.gdid);
                if (gFile == null) uploadNote(note);
            }
            mNotiHelper.progress(progressMax, progressVal++, false);
        }
    }

    /**
     * Merges one note by datemod, as updateBoard does. Strictly newer local data is pushed with
     * the board's Drive id; otherwise Drive's values replace the local fields. Media are then
     * merged in both cases, unless a Drive write failed and returned early.
     */
    private void updateNote(Note note, NoteGD noteGD) {
        if (note.datemod > noteGD.getDatemod()) {
            NoteGD newNoteGD = new NoteGD(note, mVersion);
            Board pBoard = mBoardDao.getById(note.boardid);
            // A trashed note has board 0, which does not exist.
            if (pBoard != null) newNoteGD.setBoardid(pBoard.gdid);

            String gTextData = new Gson().toJson(newNoteGD);
            try {
                googleDriveHelper.updateFile(note.gdid, gTextData);
            } catch (IOException e) {
                addError("updateNote", note);
                return;
            }
        } else {
            note.datemod = noteGD.getDatemod();
            note.date = noteGD.getDate();
            note.calendarDate = noteGD.getCalendarDate();
            note.notetxt = noteGD.getNotetxt();
            Board boardExisting = mBoardDao.getByGDId(noteGD.getBoardid());
            if (boardExisting == null) {
                boardExisting = mBoardDao.getByNum(0);
            }
            note.boardid = boardExisting.id;
            note.pass = noteGD.isPass();
            note.sellist = noteGD.getSellist();
            note.status = noteGD.getStatus();
            note.gdid = noteGD.getGdid();
            note.text_span = noteGD.getText_span();
            if (note.text_span == null) note.text_span = "";
            note.title_span = noteGD.getTitle_span();
            if (note.title_span == null) note.title_span = "";
            //old version
            if (noteGD.getVersion() < 96) {
                int[] typeColor = mRepository.getNoteColorType(noteGD.getColor());
                note.color = typeColor[0];
                if (typeColor[1] == 1) {
                    note.type = 1;
                }
                noteGD.setColor(note.color);
                noteGD.setType(note.type);
                noteGD.setVersion(mVersion);

                String gTextData = new Gson().toJson(noteGD);
                try {
                    googleDriveHelper.updateFile(note.gdid, gTextData);
                } catch (IOException e) {
                    addError("updateNote", note);
                    return;
                }
            } else {
                note.type = noteGD.getType();
                note.color = noteGD.getColor();
            }

            mNoteDao.update(note);
        }
        // Runs after the note row is saved, so downloadMedia and updateMedia can resolve the note
        // by its Drive id.
        syncMediaNote(note, noteGD);
    }

    /**
     * Same create-then-rewrite sequence as uploadBoard, with two extra steps. The note's pending
     * log entry, if any, receives the new Drive id, and each local media item of the note is
     * uploaded afterwards so its JSON can reference the note's Drive id.
     */
    private void uploadNote(Note note) {
        NoteGD newNoteGD = new NoteGD(note, mVersion);
        Board pBoard = mBoardDao.getById(note.boardid);
        // The note's JSON references its board by the board's Drive id, not the local id, so other
        // devices can resolve it. A trashed note has board 0, which does not exist.
        if (pBoard != null) newNoteGD.setBoardid(pBoard.gdid);

        String gTextData = new Gson().toJson(newNoteGD);
        try {
            note.gdid = googleDriveHelper.createFile(googleDriveHelper.appFolderId, "note.txt", "text/plain", gTextData);

            mNoteDao.update(note);

            // Looked up with object type 2 and the local id. The entry keeps the new Drive id so a
            // later delete action can find it by that id.
            LogGD newLog = mLogDao.getByObj(2, note.id);
            if (newLog != null) {
                newLog.gdid = note.gdid;
                mLogDao.update(newLog);
            }

            newNoteGD.setGdid(note.gdid);
            String gTextData1 = new Gson().toJson(newNoteGD);
            googleDriveHelper.updateFile(note.gdid, gTextData1);

            List<Media> mediaList = mMediaDao.getListByNoteId(note.id);
            if (mediaList != null) {
                // uploadMedia runs after mNoteDao.update because it reads the note's Drive id from
                // the database. An IOException in any media item skips the remaining ones, since
                // the loop sits inside the same try.
                for (Media media : mediaList) {
                    uploadMedia(media);
                }
            }
        } catch (IOException e) {
            addError("uploadNote", note);
        }
    }

    //**********************************************************************************************************************************Media
    private void syncMediaNote(Note note, NoteGD noteGD) {
        // Lists the Drive media files whose JSON names this note's Drive id. A known item is
        // merged by updateMedia. An unknown one is downloaded when the local note is not newer;
        // otherwise it counts as deleted locally and is removed from Drive. Example: local datemod
        // 500 against Drive 400 deletes it. mediaList is read before any downloads, so the final
        // loop only uploads items that already existed locally.
        List<Media> mediaList = mMediaDao.getListByNoteId(note.id);
        try {
            String query = String.format("'%s' in parents and name contains 'media' and fullText contains '\"noteid\":\"%s\"' and trashed=false",
                            googleDriveHelper.appFolderId, noteGD.getGdid());
            FileList fileList = googleDriveHelper.getFileList(query, "files(id)");

            if (fileList != null) {
                List<com.google.api.services.drive.model.File> gFilesNote = fileList.getFiles();
                if (gFilesNote != null) {
                    for (com.google.api.services.drive.model.File file : gFilesNote) {
                        String gTextData = googleDriveHelper.getFileContent(file.getId());
                        if (gTextData != null) {
                            MediaGD mediaGD = new Gson().fromJson(gTextData, MediaGD.class);
                            Media mediaExisting = mMediaDao.getByGdId(mediaGD.getGdid());
                            if (mediaExisting != null) {
                                try {
                                    updateMedia(mediaExisting, mediaGD);
                                } catch (IOException e) {
                                    addError("syncMediaNote1", mediaExisting);
                                }
                            } else {
                                if (note.datemod <= noteGD.getDatemod()) {
                                    try {
                                        downloadMedia(mediaGD);
                                    } catch (IOException e) {
                                        addError(e.getMessage(), mediaGD);
                                    }
                                } else {
                                    try {
                                        // The two deletes are tried separately, so a missing
                                        // content file does not stop the JSON file from being
                                        // removed.
                                        googleDriveHelper.deleteFile(mediaGD.getPathGD());
                                    } catch (Exception e) {
                                        addError(e.getMessage(), mediaGD);
                                    }
                                    try {
                                        googleDriveHelper.deleteFile(mediaGD.getGdid());
                                    } catch (Exception e) {
                                        addError(e.getMessage(), mediaGD);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            addError("syncMediaNote3"+e.getMessage(), note);
            e.printStackTrace();
        }

        for (Media media : mediaList) {
            if (media.gdid == null || media.gdid.isEmpty()) {
                try {
                    uploadMedia(media);
                } catch (IOException e) {
                    addError("syncMediaNote4", media);
                }
            }
        }
    }

    /**
     * Compares datemod three ways. Newer local data replaces the Drive content file with a fresh
     * upload and rewrites the JSON under the same Drive id. Newer Drive data replaces the local
     * file with a download and updates the row. Equal datemods leave both sides alone. Coordinates
     * and contacts have no content file, so only their JSON or path moves.
     */
    private void updateMedia(Media mediaExisting, MediaGD mediaGD) throws IOException {
        if (mediaExisting.datemod> mediaGD.getDatemod()) {
            String gdidMedia = "";
            if (mediaExisting.type != MNViewModel.MEDIA_TYPE_COORD && mediaExisting.type != MNViewModel.MEDIA_TYPE_CONTACT) {
                // The old content file is deleted before the upload. If the local file cannot be
                // opened, uploadMediaFile returns null and the JSON is not rewritten.
                googleDriveHelper.deleteFile(mediaGD.getPathGD());
                gdidMedia = uploadMediaFile(mediaExisting.path, mediaExisting.type);
                if (gdidMedia == null) {
                    return;
                }
            }

            MediaGD newMediaGD = new MediaGD(mediaExisting, gdidMedia);
            Note mNote = mNoteDao.getById(mediaExisting.noteid);
            newMediaGD.setNoteid(mNote.gdid);

            String gTextData = new Gson().toJson(newMediaGD);
            googleDriveHelper.updateFile(mediaExisting.gdid, gTextData);
        } else if (mediaExisting.datemod < mediaGD.getDatemod()){
            java.io.File mediaFile = new java.io.File(mediaExisting.path);
            // The old local file is removed first, so the download can reuse its name instead of
            // receiving a numbered one.
            mediaFile.delete();
            mediaExisting.type = mediaGD.getType();
            if (mediaExisting.type != MNViewModel.MEDIA_TYPE_COORD && mediaExisting.type != MNViewModel.MEDIA_TYPE_CONTACT) {
                mediaExisting.path = dowmloadMediaFile(mediaGD);
            } else {
                mediaExisting.path = mediaGD.getPath();
            }

            // The note is resolved by its Drive id, so it must already exist locally.
            Note existNote = mNoteDao.getByGDId(mediaGD.getNoteid());
            mediaExisting.noteid = existNote.id;
            mediaExisting.datemod = mediaGD.getDatemod();
            mediaExisting.gdid = mediaGD.getGdid();
            mediaExisting.description = mediaGD.getDescription();

            mMediaDao.update(mediaExisting);
        }
    }

    /**
     * Creates a local row for a Drive media item. The content file is downloaded first, except for
     * coordinates and contacts, which take the path value from the JSON instead.
     */
    private void downloadMedia(MediaGD mediaGD) throws IOException {
        Media newMedia = new Media();
        newMedia.type = mediaGD.getType();
        if (newMedia.type != MNViewModel.MEDIA_TYPE_COORD && newMedia.type != MNViewModel.MEDIA_TYPE_CONTACT) {
            newMedia.path = dowmloadMediaFile(mediaGD);
        } else {
            newMedia.path = mediaGD.getPath();
        }
        Note existNote = mNoteDao.getByGDId(mediaGD.getNoteid());
        newMedia.noteid = existNote.id;
        newMedia.datemod = mediaGD.getDatemod();
        newMedia.gdid = mediaGD.getGdid();
        newMedia.description = mediaGD.getDescription();

        mMediaDao.insert(newMedia);
    }

    /**
     * The content file is uploaded first so its Drive id can go into the JSON; coordinates and
     * contacts skip this and pass an empty id. If the content upload yields no id, no JSON is
     * created, so the item keeps no gdid and syncMediaNote tries it again in a later sync.
     */
    private void uploadMedia(Media media) throws IOException {
        String gdidMedia = "";
        if (media.type != MNViewModel.MEDIA_TYPE_COORD && media.type != MNViewModel.MEDIA_TYPE_CONTACT) {
            gdidMedia = uploadMediaFile(media.path, media.type);
            if (gdidMedia == null || gdidMedia.isEmpty()) {
                return;
            }
        }

        MediaGD newMediaGD = new MediaGD(media, gdidMedia);
        Note mNote = mNoteDao.getById(media.noteid);
        newMediaGD.setNoteid(mNote.gdid);
        String gdMedia = new Gson().toJson(newMediaGD);

        // Same sequence as boards and notes: create the file, save its Drive id locally, then
        // rewrite the JSON with its own id.
        media.gdid = googleDriveHelper.createFile(googleDriveHelper.appFolderId,
                "media.txt", FILE_TYPE_TEXT, gdMedia);

        mMediaDao.update(media);

        newMediaGD.setGdid(media.gdid);
        String gTextData1 = new Gson().toJson(newMediaGD);
        googleDriveHelper.updateFile(media.gdid, gTextData1);
    }

    /**
     * Copies the source into a fixed scratch file, temp.txt in the app's files directory, and
     * uploads that copy into the per-type media subfolder under the original file name and a MIME
     * type guessed from the extension. Returns the content file's Drive id, or null when the
     * source cannot be opened. Every call reuses the scratch path, so uploads within one worker
     * must not overlap.
     */
    private String uploadMediaFile(String mpath, int type) throws IOException {
        java.io.File f = new java.io.File(mpath);
        String filename = f.getAbsoluteFile().getName();
        String mime;
        mime = getMimeType(mpath);
        FileInputStream fInputStream;
        try {
            fInputStream = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            return null;
        }
        java.io.File file;
        String file_loc = getApplicationContext().getFilesDir().toString() + "/" + "temp" + ".txt";
        file = new java.io.File(file_loc);
        // A leftover copy from an earlier upload is deleted before the new copy is written.
        if (file.exists()) file.delete();
        try (fInputStream; java.io.OutputStream out = new FileOutputStream(file)) {
            FileChannel inChannel = fInputStream.getChannel();
            FileChannel outChannel = ((FileOutputStream) out).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            outChannel.close();
        }

        String fileLocation = googleDriveHelper.createFileFromStream(getMediaFolderId(googleDriveHelper.appFolderId, type),
                filename, mime, file_loc);
        return fileLocation;
    }

    private String dowmloadMediaFile(MediaGD media) throws IOException {
        // Chooses a directory under StorageHelper's external storage by media type, with any
        // unlisted type going to documents, and creates it if missing. It then streams the Drive
        // content file into a name that does not exist yet and returns that file's absolute path.
        StorageHelper storageHelper = new StorageHelper(mContext);
        java.io.File path = null;
        switch (media.getType()) {
            case MNViewModel.MEDIA_TYPE_PHOTO:
                path = new java.io.File(storageHelper.getExtStor(), Environment.DIRECTORY_PICTURES);
                if (!path.exists()) {
                    path.mkdirs();
                }
                break;
            case MNViewModel.MEDIA_TYPE_AUDIO:
                path = new java.io.File(storageHelper.getExtStor(), Environment.DIRECTORY_MUSIC);
                if (!path.exists()) {
                    path.mkdirs();
                }
                break;
            case MNViewModel.MEDIA_TYPE_DOC:
                path = new java.io.File(storageHelper.getExtStor(), Environment.DIRECTORY_DOCUMENTS);
                if (!path.exists()) {
                    path.mkdirs();
                }
                break;
            case MNViewModel.MEDIA_TYPE_VIDEO:
                path = new java.io.File(storageHelper.getExtStor(), Environment.DIRECTORY_MOVIES);
                if (!path.exists()) {
                    path.mkdirs();
                }
                break;
            default:
                path = new java.io.File(storageHelper.getExtStor(), Environment.DIRECTORY_DOCUMENTS);
                if (!path.exists()) {
                    path.mkdirs();
                }
        }
        // The name keeps the slash found by lastIndexOf, and File(parent, child) resolves it under
        // path. A taken name gets a counter before its extension: /pic.jpg becomes /pic(1).jpg,
        // then /pic(2).jpg. Each attempt rebuilds from the original name, so counters never stack.
        String nameMedia = media.getPath().substring(media.getPath().lastIndexOf("/"));
        java.io.File newFile = new java.io.File(path, nameMedia);
        int i = 1;
        while (newFile.exists()) {
            nameMedia = media.getPath().substring(media.getPath().lastIndexOf("/"));
            int pos = nameMedia.lastIndexOf(".");
            // no extension: append the counter at the end
            if (pos < 0) pos = nameMedia.length();
            nameMedia = nameMedia.substring(0, pos) + "(" + i + ")" + nameMedia.substring(pos);
            newFile = new java.io.File(path, nameMedia);
            i++;
        }

        googleDriveHelper.getFileContentStream(media.getPathGD(), newFile);
        return newFile.getAbsolutePath();
    }

    /**
     * The text after the last dot is looked up in Android's MimeTypeMap. No extension, a dot only
     * at index 0, or an unknown extension gives text/plain. For example, /x/song.mp3 is looked up
     * as mp3, while /x/README gives text/plain.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = "";

        int i = url.lastIndexOf('.');
        if (i > 0) {
            extension = url.substring(i + 1);
        }

        if (!extension.equals("")) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (type == null) type = "text/plain";
        return type;
    }

    /**
     * Finds the note files whose JSON names the given board Drive id, then removes each note's
     * media and the note file itself. An IOException while listing, or while deleting a note file,
     * stops the remaining deletions and is only printed, not counted.
     */
    private void deleteNotesOnBoard(String folderId) {
        String query;
        FileList gFileNote;
        try {
            query = String.format("'%s' in parents and name contains 'note' and " +
                    "fullText contains '\"boardid\":\"%s\"' and trashed=false", googleDriveHelper.appFolderId, folderId);
            gFileNote = googleDriveHelper.getFileList(query, "files(id)");

            if (gFileNote != null) {
                List<com.google.api.services.drive.model.File> fileList = gFileNote.getFiles();
                if (fileList != null) {
                    for (com.google.api.services.drive.model.File file : fileList) {
                        deleteMediaOnNote(file.getId());
                        googleDriveHelper.deleteFile(file.getId());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each media JSON that names the given note Drive id, deletes its content file, skipped
     * for coordinates and contacts, and then the JSON itself. Each delete is caught separately, so
     * one failure does not stop the others.
     */
    private void deleteMediaOnNote(String fileId) {
        String query;
        FileList gFilesMedia;
        try {
            query = String.format("'%s' in parents and name contains 'media' and fullText contains " +
                    "'\"noteid\":\"%s\"' and trashed=false", googleDriveHelper.appFolderId, fileId);
            gFilesMedia = googleDriveHelper.getFileList(query, "files(id)");

            if (gFilesMedia != null) {
                List<com.google.api.services.drive.model.File> gFilesList = gFilesMedia.getFiles();
                if (gFilesList != null) {
                    for (com.google.api.services.drive.model.File gFile : gFilesList) {
                        String gTextDataMedia = googleDriveHelper.getFileContent(gFile.getId());
                        if (gTextDataMedia != null) {
                            MediaGD mediaGD = new Gson().fromJson(gTextDataMedia, MediaGD.class);
                            if (mediaGD.getType() != MNViewModel.MEDIA_TYPE_COORD && mediaGD.getType() != MNViewModel.MEDIA_TYPE_CONTACT) {
                                try {
                                    googleDriveHelper.deleteFile(mediaGD.getPathGD());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            googleDriveHelper.deleteFile(gFile.getId());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Drive client from the last Google account signed in on this device, authorized for
     * the drive.file scope, so queries only see files this app created or opened. Returns null
     * when no account is signed in.
     */
    private Drive getGoogleDriveService() {

        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(mContext);
        if (googleAccount != null) {
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            mContext, Collections.singletonList("https://www.googleapis.com/auth/drive.file"));
            credential.setSelectedAccount(googleAccount.getAccount());
            final NetHttpTransport transport = new NetHttpTransport();
            if (mDriveType == 0) {
                return new Drive.Builder(transport, GsonFactory.getDefaultInstance(), setHttpTimeout(credential))
                        .setApplicationName(mContext.getString(R.string.app_name))
                        .build();
            } else {
                return new Drive.Builder(transport, GsonFactory.getDefaultInstance(), credential)
                        .setApplicationName(mContext.getString(R.string.app_name))
                        .build();
            }
        } else {
            return null;
        }

    }

    /**
     * Wraps the credential so each request is first authorized by it and then given connect, read
     * and write timeouts of 10 × 60 × 1000 = 600000 ms, which is ten minutes.
     */
    private static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
        return request -> {
            requestInitializer.initialize(request);
            request.setConnectTimeout(10 * 60 * 1000);  // 10 minutes connect timeout
            request.setReadTimeout(10 * 60 * 1000);  // 10 minutes read timeout
            request.setWriteTimeout(10 * 60 * 1000);  // 10 minutes write timeout
        };
    }

    /**
     * Looks up folders named multinotes_data. With none it creates one at the Drive root through a
     * null parent; with one it uses that folder; with several it keeps the first and merges each
     * duplicate into it before deleting the duplicate.
     */
    private String getAppFolderId() throws IOException {
        String query;
        List<com.google.api.services.drive.model.File> fileList;
        String realIdFolder;
        query = String.format("name='%s' and mimeType='%s' and trashed=false",
                "multinotes_data", FILE_TYPE_FOLDER);
        fileList = googleDriveHelper.getFileList(query, "files(id), files(name)").getFiles();

        //search in drive
        if (fileList != null && fileList.size() != 0) {
            //keep the first folder and move known data from duplicate folders into it
            if (fileList.size() > 1) {
                realIdFolder = fileList.get(0).getId();
                for (int i = 1; i < fileList.size(); i++) {
                    String dupFolder = fileList.get(i).getId();
                    query = String.format("'%s' in parents and mimeType='%s' and trashed=false",
                            fileList.get(i).getId(), FILE_TYPE_TEXT);
                    List<com.google.api.services.drive.model.File> filesInDupFolder = googleDriveHelper.getFileList(query,
                            "files(id), files(name)").getFiles();
                    // Only text files whose Drive id is already linked to a local board, note or
                    // media row are moved. Everything else, including other file names, is deleted
                    // along with the duplicate folder.
                    for (int j = 0; j < filesInDupFolder.size(); j++) {
                        com.google.api.services.drive.model.File file = filesInDupFolder.get(j);
                        String gTextData = googleDriveHelper.getFileContent(file.getId());

                        switch (file.getName()) {
                            case "board.txt":
                                BoardGD newBoard = new Gson().fromJson(gTextData, BoardGD.class);
                                Board boardExisting = mBoardDao.getByGDId(newBoard.getGdid());
                                if (boardExisting != null) {
                                    googleDriveHelper.moveFile(file.getId(), realIdFolder, dupFolder);
                                }
                                break;
                            case "note.txt":
                                NoteGD newNote = new Gson().fromJson(gTextData, NoteGD.class);
                                Note noteExisting = mNoteDao.getByGDId(newNote.getGdid());
                                if (noteExisting != null) {
                                    googleDriveHelper.moveFile(file.getId(), realIdFolder, dupFolder);
                                }
                                break;
                            case "media.txt":
                                MediaGD newMedia = new Gson().fromJson(gTextData, MediaGD.class);
                                Media mediaExisting = mMediaDao.getByGdId(newMedia.getGdid());
                                if (mediaExisting != null) {
                                    googleDriveHelper.moveFile(file.getId(), realIdFolder, dupFolder);
                                    if (newMedia.getType() != MNViewModel.MEDIA_TYPE_COORD && newMedia.getType() != MNViewModel.MEDIA_TYPE_CONTACT) {
                                        // A known media item also moves its content file between
                                        // the matching type subfolders, which getMediaFolderId
                                        // creates in either folder if missing.
                                        googleDriveHelper.moveFile(newMedia.getPathGD(),
                                                getMediaFolderId(realIdFolder, newMedia.getType()),
                                                getMediaFolderId(dupFolder, newMedia.getType()));
                                    }
                                }
                                break;
                        }

                    }
                    googleDriveHelper.deleteFile(dupFolder);
                }
            } else {
                realIdFolder = fileList.get(0).getId();
            }
        } else {
            //create new folder in drive
            realIdFolder = googleDriveHelper.createFile(null, "multinotes_data", FILE_TYPE_FOLDER, null);
        }
        return realIdFolder;
    }

    private String getCommonFile(String idMine) throws IOException {
        // Finds common_file.txt in the app folder and overwrites its content with idMine, or
        // creates it with that content. Either way, the file's Drive id is returned.
        String textId = googleDriveHelper.searchFile(googleDriveHelper.appFolderId, "common_file.txt", "text/plain");

        if (textId == null) {
            textId = googleDriveHelper.createFile(googleDriveHelper.appFolderId, "common_file.txt", "text/plain", idMine);
        } else {
            googleDriveHelper.updateFile(textId, idMine);
        }
        return textId;
    }

    /**
     * Maps a media type to a subfolder name, with documents and any other type sharing Other.
     * Returns that subfolder's id under parent, creating the folder when searchFile finds none.
     */
    private String getMediaFolderId(String parent, int type) throws IOException {
        String folderName = "";
        switch (type) {
            case MNViewModel.MEDIA_TYPE_PHOTO:
                folderName = "Images";
                break;
            case MNViewModel.MEDIA_TYPE_AUDIO:
                folderName = "Sound";
                break;
            case MNViewModel.MEDIA_TYPE_VIDEO:
                folderName = "Video";
                break;
            default:
                folderName = "Other";
        }

        String folderId = googleDriveHelper.searchFile(parent, folderName, FILE_TYPE_FOLDER);
        if (folderId == null) {
            //create new folder in drive
            folderId = googleDriveHelper.createFile(parent, folderName, FILE_TYPE_FOLDER, null);
        }
        return folderId;
    }

    /**
     * Only the count is kept; place and object are not stored, so the closing notification reports
     * how many failures occurred but not which ones.
     */
    private void addError(String place, Object object){
        mErrors++;
    }
}
