/*
 * Configuration screen that links a newly placed widget to a note and reports the outcome to the
 * widget host. It starts from a cancelled result and reuses a note already bound to the widget id
 * if one exists; otherwise it opens FindActivity so the user can pick a note. A picked note gets
 * its widget field set and the result becomes OK. An update broadcast for that single id then
 * makes MNWidget redraw it.
 */
package monitor.kmv.multinotes.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import monitor.kmv.multinotes.FindActivity;
import monitor.kmv.multinotes.database.Dao.NoteDao;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/**
 * The configuration screen for the {@link MNWidget MNWidget} AppWidget.
 */
public class MNWidgetConfigureActivity extends AppCompatActivity {

    /**
     * Request code that ties FindActivity's result back to onActivityResult.
     */
    private static final int SELECT_NOTE = 555;

    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private MNViewModel mViewModel;

    private NoteDao notesDao;
    private MNDatabase db;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget creation if the user presses the back button.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        mViewModel = new ViewModelProvider(MNWidgetConfigureActivity.this).get(MNViewModel.class);
        mViewModel.battaryOptOff();

        db = MNDatabase.getDatabase(MNWidgetConfigureActivity.this);
        notesDao = db.noteDao();

        // A note whose widget already equals this id is saved again and accepted without asking
        // the user, and the temporary widget note id is reset to -1.
        Note note = mViewModel.getNoteByWidget(mAppWidgetId);

        if(note != null) {

            note.widget = mAppWidgetId;
            notesDao.update(note);

            mViewModel.putTempWidgetNoteId(-1);

            Intent resultValue_1 = new Intent();
            resultValue_1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue_1);
            finish();
        }else{

            Intent intent_1 = new Intent(MNWidgetConfigureActivity.this, FindActivity.class);
            intent_1.setAction("monitor.kmv.multinotes.ACTION.SELECT_NOTE");

            startActivityForResult(intent_1, SELECT_NOTE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        long mId;

        // Proceeds only for an OK result of this request that carries a note id of 0 or more.
        // Anything else falls through to finish with the cancelled result set in onCreate.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_NOTE &&
                data != null && ((mId = data.getLongExtra("monitor.kmv.multinotes.NOTEID", -1)) >= 0)) {

            Note note = mViewModel.getNoteById(mId);

            if (note != null) {

                note.widget = mAppWidgetId;
                notesDao.update(note);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);

                //Запуск обновления виджета
                Intent intent_1 = new Intent(MNWidgetConfigureActivity.this, MNWidget.class);
                intent_1.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                // "appWidgetId" is the value of EXTRA_APPWIDGET_ID and no id array is added, so
                // MNWidget.onReceive refreshes just this widget.
                intent_1.putExtra("appWidgetId", note.widget);
                sendBroadcast(intent_1);

                finish();
            }
        }
        // Runs on every path, so the screen also closes when no note was chosen or found.
        finish();
    }
}
