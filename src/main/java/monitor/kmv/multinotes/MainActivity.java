/*
 * Hosts the board pager: a ViewPager2 of boards under a TabLayout whose tabs past the boards are
 * settings and trash, rebuilt each time the view model's reset flag changes. onCreate runs one-off
 * startup steps in a fixed order (ads SDK start, rating prompt, version upgrade, trash purge, ad
 * wait counter, billing check) and then wires LiveData observers. buildBoards is reached only
 * through the reset observer, and it is there that an alarm notification or a share from another
 * app becomes an opened or a new note. The static currentBoard follows the selected tab and page,
 * is read when opening search or a note dialog, and is saved across recreation.
 */
package monitor.kmv.multinotes;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import monitor.kmv.multinotes.SyncData.GoogleDriveHelper;
import monitor.kmv.multinotes.SyncData.WorkSchedulerHelper;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.multinotes.ui.main.BillingHelper;
import monitor.kmv.multinotes.ui.main.BoardPlaceFragment;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.SectionsPagerAdapter;
import monitor.kmv.multinotes.ui.main.StorageHelper;

public class MainActivity extends FragmentActivity {


    /**
     * Bundle key under which onSaveInstanceState stores currentBoard and onRestoreInstanceState
     * reads it back.
     */
    private static final String CURRENT_BOARD = "current_board";
    /**
     * Index of the selected tab and page, written by the tab listener and the page callback; being
     * static it outlives this instance, and it is the page buildBoards returns to after each
     * rebuild.
     */
    public static int currentBoard = 0;
    public static String POSITION = "POSITION";

    public static final String SYNC_MULTI_NOTES_TAG = "monitor.kmv.multinotes.SYNC_TAG";
    public static final String ALARM_ACTION = "monitor.kmv.multinotes.actions.ALARM";

    public static final String SYNC_TYPE_ID = "syncType";
    public static final String SYNC_ALL_ID = "syncAll";
    public static final String TAB_NUM = "tab_num";
    private SectionsPagerAdapter sectionsPagerAdapter;

    private ViewPager2 viewPager;
    private ViewPager2.OnPageChangeCallback mPageCallback;
    private Context mContext;

    private float scale;
    private ImageButton mFindButton;
    private ImageButton mSortButton;

    private GoogleDriveHelper googleDriveHelper;

    private TabLayout tabs;

    /**
     * The launch intent on a fresh start, null after recreation from saved state, so recreation
     * does not act on alarm or share extras again.
     */
    private Intent mIntent;
    /**
     * Set once a share has been acted on, because the boards observer in buildBoards can run many
     * times during one launch.
     */
    private boolean mShareHandled;
    private StorageHelper mSH;

    private MNViewModel mViewModel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A non-null saved state means the activity is being recreated; leaving mIntent null then
        // keeps buildBoards from replaying the launch intent.
        if (savedInstanceState == null)
            mIntent = getIntent();
        else
            mIntent = null;
        mContext = this;

        mViewModel = new ViewModelProvider(this).get(MNViewModel.class);

        // The ads SDK is started only when the wait counter is negative and isAds is true;
        // checkVersion, which can set the counter to -1, runs later in this method, so that change
        // takes effect on the next creation.
        if (mViewModel.getAdsWait() < 0)
            if (mViewModel.isAds()) {
                MobileAds.initialize(this, initializationStatus -> {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus stateAdapter = statusMap.get(adapterClass);
                        Log.d("MyApp", String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, stateAdapter.getDescription(),
                                stateAdapter.getLatency()));
                    }
                    AppLovinPrivacySettings.setHasUserConsent(true,this);
                });
            }


        scale = getResources().getDisplayMetrics().density;

        viewPager = findViewById(R.id.view_pager);
        tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the shared index in step with taps on tabs; the page callback registered
                // in buildBoards covers swipes.
                currentBoard = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mSH = new StorageHelper(this);

        // Rating state 0 is advanced once per creation, state 1 opens RateActivity on every
        // creation while it stays 1, and any other value does nothing here.
        int r = mViewModel.getRateState();
        switch (r) {
            case 0:
                mViewModel.increaseRateState();
                break;
            case 1:
                startActivity(new Intent(this, RateActivity.class));
                break;
        }

        // Must run before the counter step below: it may set the ad wait counter to -1, which then
        // stops that step from incrementing it.
        checkVersion();
        checkClearTrash();

        // Counts creations while the counter is non-negative; for example a counter at 0 on an
        // existing install is first set to -1 by checkVersion and is then left alone.
        if (mViewModel.getAdsWait()>=0)
            mViewModel.increaseAdsWait();

        BillingHelper billingHelper = new BillingHelper(this);
        billingHelper.checkAds();


        // Every change of the reset flag rebuilds pager and tabs; flipping the flag right after
        // registering is what produces the first build.
        mViewModel.observeReset().observe(this, board -> {

            buildBoards();
        });
        mViewModel.setReset(!mViewModel.getReset());

        // For each non-null sync-all work id, watches that WorkManager job and shows a one-button
        // "synced" dialog once it reaches SUCCEEDED.
        mViewModel.getSyncAllId().observe(this, uuid -> {
            if (uuid != null)
            WorkManager.getInstance(MainActivity.this).getWorkInfoByIdLiveData(uuid).observe(MainActivity.this, workInfo -> {
                if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {

                    MNDialog dialog = new MNDialog(MainActivity.this);
                    dialog.setMessage(getString(R.string.general_synced));
                    dialog.setPositiveButton("yes", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        });

        mFindButton = findViewById(R.id.find_button);

        // The find and sort buttons are shown or removed from the layout (GONE) as the view
        // model's flags change.
        mViewModel.getFindEnable().observe(this, enable -> {
            if (enable)
                mFindButton.setVisibility(View.VISIBLE);
            else
                mFindButton.setVisibility(View.GONE);
        });

        // Search receives the board index plus one, so the first tab (currentBoard 0) sends
        // TAB_NUM 1.
        mFindButton.setOnClickListener((View v) ->
                searchNotes(currentBoard + 1)
        );

        mSortButton = findViewById(R.id.sort_button);

        mViewModel.getSortEnable().observe(this, enable -> {
            if (enable)
                mSortButton.setVisibility(View.VISIBLE);
            else
                mSortButton.setVisibility(View.GONE);
        });

        mSortButton.setOnClickListener((View v) ->
                sortNotes()
        );


    }

    private void sortNotes() {
        // Non-cancelable, so a back press or an outside touch does not close it; only the dialog's
        // own controls do.
        DialogFragment sortFrg = new SortDialog();
        sortFrg.setCancelable(false);
        sortFrg.show(getSupportFragmentManager(), null);
    }

    private void buildBoards() {
        // Each call adds an observer on the boards list, and each emission replaces the adapter
        // and the tab mediator, then returns to the previously selected index.
        mViewModel.getBoards().observe(this, boardList -> {

            // Captured first because replacing the adapter and attaching the mediator can change
            // the selected tab, and with it currentBoard, through the listeners.
            int oldSelection = currentBoard;
            sectionsPagerAdapter = new SectionsPagerAdapter(this, boardList.size());
            viewPager.setAdapter(sectionsPagerAdapter);

            // Set up the tabs
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabs, viewPager,
                    true,
                    (tab, position) -> {
                        // Positions past the boards are special tabs: with 3 boards, positions 0
                        // to 2 are boards, 3 is the settings tab and 4 the trash tab.
                        int mCount = boardList.size();
                        if (position == mCount) {
                            tab.setCustomView(sectionsPagerAdapter.getSettingsTabView());
                        } else {
                            mCount++;
                            if (position == mCount) {
                                tab.setCustomView(sectionsPagerAdapter.getTrashTabView());
                            } else {
                                Board board = boardList.get(position);
                                tab.setCustomView(sectionsPagerAdapter.getTabView(board,position));
                            }
                        }
                        // A long press on any tab, settings and trash included, opens the board
                        // picker anchored under it; a plain tap on the custom view selects its
                        // tab.
                        Objects.requireNonNull(tab.getCustomView()).setOnLongClickListener(v -> {
                            getBoardSelectView(v);
                            return true;
                        });

                        tab.getCustomView().setOnClickListener(v ->
                                tabs.selectTab(tab)
                        );
                    }

            );
            tabLayoutMediator.attach();
            viewPager.setCurrentItem(oldSelection);
            // The previous callback is removed first, so at most one callback stays registered
            // across rebuilds.
            if (mPageCallback != null) viewPager.unregisterOnPageChangeCallback(mPageCallback);
            mPageCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentBoard = position;
                }
            };
            viewPager.registerOnPageChangeCallback(mPageCallback);

            if (mIntent != null) { // активити стартует без сохранённого состояния
                // The alarm extra is acted on only if the activity was not relaunched from
                // recents, where the old intent would be delivered again.
                if (getIntent().hasExtra(ALARM_ACTION) && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) {
                    boolean start = mIntent.getBooleanExtra(ALARM_ACTION, false);  // для случая старта активити по нажатию нотификации будильника
                    if (start) {
                        long noteId = mIntent.getLongExtra("monitor.kmv.multinotes.NOTEID", 0);
                        Note note = mViewModel.getNoteById(noteId);
                        if (note != null) {

                            // Selects the page of the board that holds the note and opens it for
                            // viewing (addAction false); a note whose board is not in the list
                            // opens nothing.
                            for (int i = 0; i < boardList.size(); i++) {
                                Board board = boardList.get(i);
                                if (board != null && note.boardid == board.id) {
                                    viewPager.setCurrentItem(i);
                                    noteDialog(note, false);
                                    break;
                                }

                            }
                        }
                        // Removed so that later emissions of the boards list do not open the note
                        // again.
                        getIntent().removeExtra(ALARM_ACTION);
                    }
                } else {
                    if (!mShareHandled && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) { // вызов из другого приложения
                        if (Objects.equals(getIntent().getAction(), Intent.ACTION_SENDTO) || Objects.equals(getIntent().getAction(), Intent.ACTION_SEND) || Objects.equals(getIntent().getAction(), Intent.ACTION_SEND_MULTIPLE)) {
                            // Handled once: later emissions of the boards list must not create
                            // the shared note again.
                            mShareHandled = true;
                            // From Android 10 on the storage permission is neither declared nor needed.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                // The request code must match the check in
                                // onRequestPermissionsResult, which creates the note once
                                // permission is granted.
                                requestPermissions(PERMISSIONS_STORAGE, MNViewModel.REQUEST_STORAGE);
                            } else {
                                getNoteOutside();
                            }
                        }
                    }

                }
            }

        });
    }


    /**
     * Anchors the board list dialog at the tab's left edge in window coordinates and just below
     * its bottom, taken as getY plus height; picking an entry selects that tab.
     */
    private void getBoardSelectView(View v) {
        int[] vw = {0, 0};
        v.getLocationInWindow(vw);
        int x = vw[0];
        int y = (int) (v.getY() + v.getHeight());

        BoardsListDialog bla = BoardsListDialog.newInstance(x, y);
        bla.setTabBoardListener(tabNum -> tabs.selectTab(tabs.getTabAt(tabNum)));
        bla.show(getSupportFragmentManager(), "boardsList");
    }

    /**
     * Opens a non-cancelable NoteDialog for the note's id, with addAction marking a newly created
     * note and tab_num carrying the current board index.
     */
    private void noteDialog(Note note, boolean addAction) {

        DialogFragment noteFrg = new NoteDialog();
        noteFrg.setCancelable(false);
        Bundle args = new Bundle();
        args.putBoolean("add_action", addAction);
        args.putLong("note_id", note.id);
        args.putInt("tab_num", currentBoard);
        noteFrg.setArguments(args);
        noteFrg.show(getSupportFragmentManager(), "note");

    }

    private void searchNotes(int i) {
        Intent intent = new Intent(this, FindActivity.class);
        intent.setAction("monitor.kmv.multinotes.ACTION.SEARCH_NOTE");
        intent.putExtra(TAB_NUM, i);
        startActivity(intent);
    }

    /**
     * Called only after a share passed the checks in buildBoards, or once storage permission is
     * granted; every note it creates goes to the board that getByNum(0) returns.
     */
    private void getNoteOutside() { // если приходит из вне - создаем заметку

        String localAction = getIntent().getAction();
        long noteId;
        String notetxt, mediaType;
        Board board = mViewModel.getByNum(0);

        // Both callers run only for the three send actions, so the action is non-null here; any
        // other action matches no case and creates nothing.
        switch (Objects.requireNonNull(localAction)) {
            case Intent.ACTION_SEND:
            case Intent.ACTION_SENDTO:
                // A missing type, or any type containing "text", gives a plain text note;
                // otherwise the single stream URI is attached under the part of the type before
                // the slash, so "image/png" gives "image".
                if (mIntent.getType() == null || mIntent.getType().contains("text")) {
                    notetxt = mIntent.getStringExtra(Intent.EXTRA_TEXT);
                    if (notetxt == null) notetxt = "";
                    noteId = addNote(board.id, notetxt,null,null);
                } else {
                    Uri doc = mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    notetxt = mIntent.getStringExtra(Intent.EXTRA_TEXT);
                    if (notetxt == null) notetxt = "";
                    String s = mIntent.getType();
                    String[] split = s.split("/");
                    mediaType = split[0];
                    noteId = addNote(board.id, notetxt,null,null);
                    mViewModel.addMedia(noteId, mediaType, doc);
                }
                break;
            case Intent.ACTION_SEND_MULTIPLE:
                ArrayList<Uri> imageUris = mIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);


                // Types come from the first non-empty source: the "KEY_ITEM_MIME_TYPE_LIST" extra,
                // then EXTRA_MIME_TYPES, then a type guessed from each URI's file extension.
                ArrayList<String> dlMimeTypes = mIntent.getStringArrayListExtra("KEY_ITEM_MIME_TYPE_LIST");
                if (dlMimeTypes==null || dlMimeTypes.size()==0)
                    dlMimeTypes = mIntent.getStringArrayListExtra(Intent.EXTRA_MIME_TYPES);
                if ((dlMimeTypes == null || dlMimeTypes.size()==0) && imageUris != null) {
                    dlMimeTypes = new ArrayList<>();
                    for (Uri uri : imageUris) {
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                        if (fileExtension != null) {
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            // One entry per URI; an unknown extension takes the intent's own type.
                            dlMimeTypes.add(mimeType != null ? mimeType : mIntent.getType());

                        }

                    }
                }
                notetxt = mIntent.getStringExtra(Intent.EXTRA_TEXT);
                if (notetxt == null) notetxt = "";
                // No note is made unless there is at least one URI and at least one type, so text
                // shared alone with this action is dropped.
                if (imageUris != null && imageUris.size() > 0 && dlMimeTypes != null && dlMimeTypes.size() > 0) {
                    noteId = addNote(board.id, notetxt, imageUris, dlMimeTypes);
                }
                break;
        }
    }

    /**
     * Switches the pager to the first page, inserts a note with fixed defaults on the given board,
     * links any media to it and opens it for editing; returns the inserted id.
     */
    private long addNote(long boardid, String notetxt, ArrayList<Uri> imageUris, ArrayList<String> mimeTypes) {
        viewPager.setCurrentItem(0);
        BoardPlaceFragment bpf = (BoardPlaceFragment) getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        Note note = new Note();
        note.boardid = boardid;
        note.color = 0;
        note.date = new Date().getTime();
        note.timer = 0;
        note.notetxt = notetxt;
        note.sellist = 0;
        note.widget = -1;
        note.timer_type = -1;
        note.timer_val = 1;
        note.title_span = "";
        note.text_span = "";
        note.type = 0;
        // Appends after the existing notes: a board holding 4 notes gives numord 5.
        note.numord = mViewModel.getNoteCount(note.boardid) + 1;
        // The id returned by insert is needed before any media can be linked to the note or the
        // dialog opened.
        note.id = mViewModel.insert(note);

        if (imageUris != null) {
            for (Uri media : imageUris) {
                // indexOf pairs each URI with the type at the same position, so a repeated URI
                // takes the type of its first occurrence; a null type turns into "null" through
                // valueOf and becomes the media type "null".
                String mimeType = mimeTypes.get(imageUris.indexOf(media));
                String[] split = String.valueOf(mimeType).split("/");
                mViewModel.addMedia(note.id, split[0],  media);
            }
        }
        noteDialog(note, true);
        return note.id;
    }


    /**
     * On an existing install whose stored version is below the installed versionCode, runs the
     * data migrations, stores the new version and announces the update.
     */
    private void checkVersion() {
        int version;
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        version = mViewModel.getVersion();
        if (!mViewModel.isNewInstall() && (version < versionCode)) {
            // Boards are reordered only when upgrading from a stored version below 39.
            if (version < 39) {
                mViewModel.reorderBoards(null);
            }

            MNRepository mnRepository = new MNRepository(getApplication().getApplicationContext());
            // The color conversion checks its own "version" setting and does nothing once that
            // setting has reached 96.
            convertNotesColors(mnRepository, this);

            mViewModel.setVersion(versionCode);

            MNDialog mnDialog = new MNDialog(this, 1);
            mnDialog.setTitle(getResources().getString(R.string.update_to) + " " + versionName);
            mnDialog.setMessage(getResources().getString(R.string.new_version));
            mnDialog.setPositiveButton("yes", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mnDialog.dismiss();
                }
            });
            mnDialog.show();


        }

        // On an existing install a counter of exactly 0 is switched to -1, the value onCreate
        // requires before starting the ads SDK.
        if (!mViewModel.isNewInstall() && (mViewModel.getAdsWait()==0)) {
            mViewModel.setAdsWait(-1);
        }

        // A fresh install, or a stored version of 0, only records the current version, so later
        // starts compare against it.
        if ((version == 0) || mViewModel.isNewInstall()) {
            mViewModel.setVersion(versionCode);
        }
    }

    /**
     * Maps each note's stored color through getNoteColorType, which gives the new color at index 0
     * and a flag at index 1; flag 1 turns the note into type 1. Every note is rewritten, then the
     * setting is set to 96 so later calls skip the loop.
     */
    public static void convertNotesColors(MNRepository mnRepository, Context context) {

        int v = mnRepository.getSettingInt("version", 0);
        if (v < 96) {
            List<Note> notes = mnRepository.getNotes();
            Toast.makeText(context, "Data Conversion...", Toast.LENGTH_SHORT).show();
            for (Note note : notes) {
                int[] ct = mnRepository.getNoteColorType(note.color);

                if (ct[1] == 1) note.type = 1;
                note.color = ct[0];
                mnRepository.update(note);
            }
            mnRepository.putSettingInt("version", 96);
            Toast.makeText(context, "Data converted!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts the common-file work through WorkSchedulerHelper and observes its WorkInfo by id,
     * reading the "file" entry of each progress update.
     */
    public void createCommonFile() {

        WorkSchedulerHelper workSchedulerHelper = new WorkSchedulerHelper(this);
        UUID mCommonUUID = workSchedulerHelper.getCommonFile();

        WorkManager mWorkManager = WorkManager.getInstance(mContext);
        mWorkManager.getWorkInfoByIdLiveData(mCommonUUID)
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {

                        Data outputData = workInfo.getProgress();
                        String file = outputData.getString("file");


                    }

                });

    }


    /**
     * Settings 0 and 6 return without purging; settings 1 to 5 keep deleted notes for 1, 3, 5, 10
     * or 30 days after their last modification.
     */
    private void checkClearTrash() {
        int trashTime = mViewModel.getTrashTime();
        if (trashTime == 0 || trashTime == 6) return;
        mViewModel.getDeleted().observe(this, notes -> {
            long days = 0;
            switch (trashTime) {
                case 1:
                    days = 1;
                    break;
                case 2:
                    days = 3;
                    break;
                case 3:
                    days = 5;
                    break;
                case 4:
                    days = 10;
                    break;
                case 5:
                    days = 30;
                    break;
            }

            for (Note note: notes) {
                long dt = new Date().getTime();
                long dm = note.datemod;
                // Example: setting 2 gives 3 days, that is 3 × 86,400,000 = 259,200,000 ms; a note
                // last modified longer ago than that has its files removed and is then deleted.
                if ((dt - dm) > (days * 24 * 60 * 60 * 1000)) {
                    mViewModel.delFiles(note.id, false);
                    mViewModel.delete(note);
                }
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty grantResults, as when the request is interrupted, counts as not granted, and no
        // note is created.
        if (requestCode == MNViewModel.REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // storage permission granted: create the note from the shared content
            getNoteOutside();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(CURRENT_BOARD, currentBoard);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the first page when the key is absent.
        viewPager.setCurrentItem(savedInstanceState.getInt(CURRENT_BOARD, 0));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
