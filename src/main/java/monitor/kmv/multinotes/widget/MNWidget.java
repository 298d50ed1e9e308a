/*
 * Renders one note per home-screen widget and keeps each note's widget field in step with widget
 * ids. Size changes and update broadcasts go through updateAppWidget, which turns the host's
 * minimum size into a layout bucket with getNoteSize and pushes the RemoteViews built by
 * buildUpdate. The note shown is looked up by its widget field. onUpdate binds a newly pinned note
 * taken from the "widget_id" preference, and onDeleted sets the field back to -1. The static
 * context, database and DAO fields are shared across calls, and buildUpdate reads mContext, so
 * updateAppWidget must set it first.
 */
package monitor.kmv.multinotes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import monitor.kmv.multinotes.AddActivity;
import monitor.kmv.multinotes.FindActivity;
import monitor.kmv.multinotes.MainActivity;
import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Dao.DraftStoreDao;
import monitor.kmv.multinotes.database.Dao.NoteDao;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.editlib.EditTextRich;
import monitor.kmv.editlib.TextViewRich;

/**
 * Implementation of App Widget functionality.
 */
public class MNWidget extends AppWidgetProvider {

    /**
     * Set by updateAppWidget and read by buildUpdate for the repository, the locale and the click
     * intents. Because it is static, it holds whichever context ran the last update.
     */
    private static Context mContext;

    /**
     * Note bound by the last single-id onUpdate; it is only read inside that method.
     */
    private Note mNote;
    /**
     * Fetched again from MNDatabase at each entry point, so no callback depends on another one
     * having run first.
     */
    private static MNDatabase db;
    private static NoteDao notesDao;
    private static DraftStoreDao draftStoreDao;

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    void updateAppWidget(Context context, int appWidgetId) {

/** Обновление виджета при изменении его размеров */

        mContext = context;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        // Only the minimum width and height in dp feed the bucket. A missing key reads as 0, which
        // getNoteSize maps to the default layout.
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int sizeNote = getNoteSize(minWidth, minHeight);

        appWidgetManager.updateAppWidget(appWidgetId, buildUpdate(mContext, appWidgetId, sizeNote));

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Resizing rebuilds the views so that a different layout bucket can take effect.
        updateAppWidget(context, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app's own refresh requests and the pin callback carry the single EXTRA_APPWIDGET_ID,
        // which the base class ignores, so that one widget is updated here.
        int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Only the system update action and the app's ADD_WIDGET action count as update requests.
        // Every other action, such as deletion or option changes, goes to the base class.
        boolean update = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) || "monitor.kmv.multinotes.actions.ADD_WIDGET".equals(intent.getAction());
        // Host broadcasts carry EXTRA_APPWIDGET_IDS and still go through the base class, which
        // passes the whole array to onUpdate.
        if (update && id != AppWidgetManager.INVALID_APPWIDGET_ID && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
            onUpdate(context, AppWidgetManager.getInstance(context), new int[]{id});
        else super.onReceive(context, intent);
        // The pinned note id is bound by the first update that follows the pin, then dropped.
        if (update) context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("widget_id", -1).apply();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

 /** При создании виджета его привязка к заметке не определена (-1).
  * После выбора заметки для виджета идет его перерисовка и вызов данного метода onUpdate.
  * В настройках SharedPreferences содержится ID последней созданной заметки для виджета.
  */

        if(appWidgetIds.length == 1) {
            // Binding only happens for a single-id update, which is the shape of the configure
            // activity's broadcast. A refresh of several widgets leaves every note link untouched.
            db = MNDatabase.getDatabase(context);
            notesDao = db.noteDao();
            SharedPreferences mSetting = context.getSharedPreferences("settings", context.MODE_PRIVATE);
            // -1 is the unbound value. onReceive writes it back after each update, so a stale id
            // is not bound to a later widget.
            long widgetNoteId = mSetting.getLong("widget_id", -1);
            mNote = notesDao.getById(widgetNoteId);

            if(mNote != null) {
                Log.i("WIDGET", "NOTE!!!!!!!!!");
                // Links the note to this widget and bumps datemod, so the binding shows up as the
                // note's latest modification.
                mNote.widget = appWidgetIds[0];
                mNote.datemod = Calendar.getInstance().getTimeInMillis();
                notesDao.update(mNote);
            }
        }

        Log.i("WIDGET", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id is rebuilt on its own; the lookup from widget to note happens inside
            // buildUpdate.
            updateAppWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        db = MNDatabase.getDatabase(context);
        notesDao = db.noteDao();

        for (int appWidgetId : appWidgetIds) {
            // A removed widget frees its note by resetting widget to -1, the same unbound marker
            // the rest of the code uses. Ids with no note are skipped.
            Note note = notesDao.getByWidget(appWidgetId);
            if(note != null) {
                note.widget = -1;
                notesDao.update(note);
            }
        }
    }

    public RemoteViews buildUpdate(Context context, int widgetId, int size) {
        // Remote Views.

        RemoteViews view;

        // Buckets from getNoteSize are 1 for a single-row widget at least two columns wide, 2 for
        // two columns and more rows, and 3 for three or more columns and more rows. A value of 0,
        // or any other value, uses the default layout.
        switch (size) {
            case 1:
                view = new RemoteViews(context.getPackageName(), R.layout.widget_note1);
                break;

            case 2:
                view = new RemoteViews(context.getPackageName(), R.layout.widget_note2);
                break;

            case 3:
                view = new RemoteViews(context.getPackageName(), R.layout.widget_note3);
                break;

            default:
                view = new RemoteViews(context.getPackageName(), R.layout.widget_note);
                break;
        }
        /**
         * Устанавливаем значения контенту:
         * Текст заголовка
         */

        db = MNDatabase.getDatabase(context);
        notesDao = db.noteDao();
        draftStoreDao = db.draftStoreDao();

        boolean emptyNote = false;

        //Для применения адаптации цвета заметок в текущих разнопалитровых версиях программы
        MNRepository rep = new MNRepository(mContext.getApplicationContext());
        // Called on every build, before any note colour is read below.
        MainActivity.convertNotesColors(rep, context);

        // Both patterns follow the first configured locale. The time skeleton is 12-hour or
        // 24-hour according to the "ampm" setting, which defaults to 12-hour.
        String dateFormat = DateFormat.getBestDateTimePattern(mContext.getResources().getConfiguration().getLocales().get(0), "MMddyy");
        String timeFormat = DateFormat.getBestDateTimePattern(mContext.getResources().getConfiguration().getLocales().get(0), rep.getSettingBoolean("ampm", true) ? "hhmm" : "HHmm");

        // A negative id returns the chosen layout untouched, with no content and no click handler.
        if(widgetId >= 0) {

            Note note = notesDao.getByWidget(widgetId);
            // With no bound note, a placeholder note with the empty-widget text and sellist 0 is
            // drawn, and emptyNote later switches the click to note selection.
            if (note == null) {
                emptyNote = true;
                note = new Note();
                note.notetxt = context.getString(R.string.empty_widget_text);
                note.sellist = 0;
            }

/** Установка/обновление заметки **/
            view.setTextColor(R.id.widget_cell_text, Color.BLACK);

            // List notes (type 1) with a background index above 8 get a clipped tinted strip and
            // ruled lines. Every other note gets a fully tinted background and hidden lines.
            if(note.type == 1 && note.sellist > 8) {

                view.setViewVisibility(R.id.widget_clip_cell, View.VISIBLE);

                ClipDrawable drawable = new ClipDrawable(ContextCompat.getDrawable(context, rep.getNoteBack(note.sellist).back), Gravity.TOP, ClipDrawable.VERTICAL);
                // Level 2000 out of 10000 with TOP gravity keeps the top fifth of the background.
                // That part is tinted and shown in the clip cell, while the button keeps the
                // untinted image.
                drawable.setLevel(2000); //максимальный уровень 10000
                Bitmap b = changeBitmapColor(drawable, rep.getNoteColor(note.color).colorBase);

                view.setBitmap(R.id.widget_clip_cell, "setImageBitmap", b);

                view.setImageViewResource(R.id.widget_button, rep.getNoteBack(note.sellist).back);

                view.setInt(R.id.widget_line_view1, "setBackgroundColor", rep.getNoteColor(note.color).colorBase);
                view.setInt(R.id.widget_line_view2, "setBackgroundColor", rep.getNoteColor(note.color).colorBase);
                view.setInt(R.id.widget_line_view3, "setBackgroundColor", rep.getNoteColor(note.color).colorBase);
                view.setInt(R.id.widget_line_view4, "setBackgroundColor", rep.getNoteColor(note.color).colorBase);
                view.setInt(R.id.widget_line_view5, "setBackgroundColor", rep.getNoteColor(note.color).colorBase);
                if(size > 1) {
                    view.setInt(R.id.widget_line_view6, "setBackgroundColor", rep.getNoteColor(note.color).colorBase);
                    view.setInt(R.id.widget_line_view7, "setBackgroundColor", rep.getNoteColor(note.color).colorBase);
                }

                // Алгоритм расчета позиционирования полос в текстовом списке
                if(Build.VERSION.SDK_INT >= 31) {
                    // setViewLayoutMargin needs API 31, so older versions keep the layout's own
                    // line positions. An off-screen TextView is used only to measure the line
                    // height at this bucket's font size.
                    TextView textView = new TextView(context);
                    TypedArray widgetFont = context.getResources().obtainTypedArray(R.array.widget_font);
                    TypedArray widgetPadd = context.getResources().obtainTypedArray(R.array.widget_paddingTop);

                    // The font and padding arrays are indexed by bucket; 7 sp and 9 dp are used
                    // when an entry is not defined.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, widgetFont.getFloat(size, 7));

                    Paint.FontMetrics fm = textView.getPaint().getFontMetrics();

                    float dpi = context.getResources().getDisplayMetrics().densityDpi / 160f;
                    float height = (fm.bottom - fm.top) / dpi; //высота строки
                    float top = height + widgetPadd.getFloat(size, 9);

                    //1
                    view.setViewLayoutMargin(R.id.widget_line_view1, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);

                    //2
                    top += height;
                    view.setViewLayoutMargin(R.id.widget_line_view2, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);

                    //3
                    top += height;
                    view.setViewLayoutMargin(R.id.widget_line_view3, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);

                    //4
                    top += height;
                    view.setViewLayoutMargin(R.id.widget_line_view4, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);

                    //5
                    top += height;
                    view.setViewLayoutMargin(R.id.widget_line_view5, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);
                    top += height;

                    if (size > 1) {
                        view.setViewLayoutMargin(R.id.widget_line_view6, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);
                        top += height;
                        view.setViewLayoutMargin(R.id.widget_line_view7, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP);
                    }
                    // Typed arrays must be recycled once read.
                    widgetFont.recycle();
                    widgetPadd.recycle();
                }
            }else{
                view.setViewVisibility(R.id.widget_clip_cell, View.GONE);
                Drawable drawable = ContextCompat.getDrawable(context, rep.getNoteBack(note.sellist).back);

                // The placeholder uses the fixed free-widget colour with white text. A bound note
                // uses its colour's base and font values.
                if(emptyNote) {
                    Bitmap b = changeBitmapColor(drawable, mContext.getColor(R.color.free_widget));

                    view.setBitmap(R.id.widget_button, "setImageBitmap", b);
                    view.setTextColor(R.id.widget_cell_text, Color.WHITE);
                }else {
                    Bitmap b = changeBitmapColor(drawable, rep.getNoteColor(note.color).colorBase);

                    view.setBitmap(R.id.widget_button, "setImageBitmap", b);
                    view.setTextColor(R.id.widget_cell_text, rep.getNoteColor(note.color).colorFont);
                }

                view.setViewVisibility(R.id.widget_line_view1, View.GONE);
                view.setViewVisibility(R.id.widget_line_view2, View.GONE);
                view.setViewVisibility(R.id.widget_line_view3, View.GONE);
                view.setViewVisibility(R.id.widget_line_view4, View.GONE);
                view.setViewVisibility(R.id.widget_line_view5, View.GONE);
                if(size > 1) {
                    view.setViewVisibility(R.id.widget_line_view6, View.GONE);
                    view.setViewVisibility(R.id.widget_line_view7, View.GONE);
                }
            }

            // Текст заголовка
            if(note.pass){
                // Protected notes show only the text before the first '|', styled by title_span; a
                // null span is treated as empty.
                String[] splitNote = note.notetxt.split("\\|", 2);
                if(note.title_span == null) note.title_span = "";
                view.setTextViewText(R.id.widget_cell_text, EditTextRich.setSpanW(note.title_span, splitNote[0]));
            }else{
                if(note.type == 1) {
                    // Unprotected list notes are rendered by TextViewRich.setList. Other notes are
                    // styled with text_span, where a null span is treated as empty.
                    view.setTextViewText(R.id.widget_cell_text, TextViewRich.setList(note.notetxt));
                }else {
                    if (note.text_span == null) note.text_span = "";
                    view.setTextViewText(R.id.widget_cell_text, EditTextRich.setSpanW(note.text_span, note.notetxt));
                }
            }

            int flag = 0;
            // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is set there
            // and no flag is set below it.
            if (Build.VERSION.SDK_INT >= 31) {
                flag = PendingIntent.FLAG_MUTABLE;
            }

            // Заводим данные для напоминания
            if(note.timer == 0) {
                view.setViewVisibility(R.id.widget_cell_alarm, View.GONE);
                view.setViewVisibility(R.id.widget_rem, View.GONE);
            }else{
                view.setViewVisibility(R.id.widget_cell_alarm, View.VISIBLE);
                view.setViewVisibility(R.id.widget_rem, View.VISIBLE);

                // Through compareDate, a reminder due today shows its time and any other reminder
                // shows its date.
                view.setTextViewText(R.id.widget_rem, DateFormat.format(compareDate(note.timer)?timeFormat:dateFormat, note.timer));
            }

            if(emptyNote) {
/** Если свободен - переводим на поиск для выбора заметки **/

                Intent intent = new Intent(mContext, FindActivity.class);
                intent.setAction("monitor.kmv.multinotes.ACTION.UPDATE_WIDGET");
                intent.putExtra("monitor.kmv.multinotes.widget_id", widgetId);

                // The widget id as request code keeps a separate PendingIntent per free widget,
                // since intents that differ only in extras would otherwise match.
                PendingIntent pIntent = PendingIntent.getActivity(context, widgetId, intent, flag);

                view.setOnClickPendingIntent(R.id.widget_button, pIntent);

            }else {
/** Открытие заметки по нажатию на виджет **/

                Intent intent = new Intent(mContext, AddActivity.class);

                intent.setAction("monitor.kmv.multinotes.ACTION.OPEN_NOTE");
                intent.putExtra("monitor.kmv.multinotes.NOTEID", note.id);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The note id as request code keeps one PendingIntent per note. It is cast to int,
                // so ids beyond the int range wrap.
                PendingIntent pIntent = PendingIntent.getActivity(context, (int) note.id, intent, flag);

                view.setOnClickPendingIntent(R.id.widget_button, pIntent);

                //Отображение признака локального черновика
                int drafts = draftStoreDao.getByNoteId(note.id).size();

                if(drafts > 0) {
                    view.setViewVisibility(R.id.draft, View.VISIBLE);
                } else {
                    view.setViewVisibility(R.id.draft, View.GONE);
                }
            }

/** Отображение нужной даты (если установлена хоть одна) */

            /* Виды дат:
             * 1. Создания даты - 1
             * 2. Модификации даты - 2
             * 3. Даты по расписанию - 3
            */

            int dateNum = rep.getSettingInt("date_show_num", 0);
            // A setting of 0 or an absent setting hides the date. Values above 3 leave date at 0
            // and still show it.
            if(dateNum > 0) {

                view.setViewVisibility(R.id.widget_date, View.VISIBLE);
                long date = 0;
                switch (dateNum) {

                    //Установленные даты
                    case 1:
                        date = note.date;
                        break;

                    case 2:
                        date = note.datemod;
                        break;

                    case 3:
                        date = note.calendarDate;
                        // A calendar date of 0 hides the view, though its text is still set below.
                        if(date == 0) view.setViewVisibility(R.id.widget_date, View.GONE);
                        break;
                }

                // A date from today shows as a time, any other as a date, in the note's font
                // colour.
                view.setTextViewText(R.id.widget_date, DateFormat.format(compareDate(date)?timeFormat:dateFormat, date));
                view.setTextColor(R.id.widget_date, rep.getNoteColor(note.color).colorFont);
            } else  view.setViewVisibility(R.id.widget_date, View.GONE);
        }

        return view;
    }

    /**
     * True when mDate falls on the current day in the default time zone, by comparing day, month
     * and year. For example, 23:59 yesterday gives false.
     */
    private boolean compareDate (long mDate) {

        // Проверка, является ли текущая дата - mDate

        Calendar newDate = Calendar.getInstance();

        Calendar passDate = Calendar.getInstance();
        passDate.setTimeInMillis(mDate);

        return newDate.get(Calendar.DAY_OF_MONTH) == passDate.get(Calendar.DAY_OF_MONTH) && newDate.get(Calendar.MONTH) == passDate.get(Calendar.MONTH) && newDate.get(Calendar.YEAR) == passDate.get(Calendar.YEAR);
    }

    /**
     * Returns the drawable's pixels tinted by multiplying them with clr. A non-bitmap drawable is
     * first rendered into a 500x500 ARGB bitmap, and a clr of 0 skips the filter.
     */
    private Bitmap changeBitmapColor(Drawable d, int clr) {

        Bitmap src;
        if (d instanceof BitmapDrawable) {
            src = ((BitmapDrawable) d).getBitmap();

        } else {
            src = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(src);
            d.setBounds(0, 0, c.getWidth(), c.getHeight());
            d.draw(c);
        }
        // The copy drops the last row and column, so a 500x500 render becomes 499x499.
        Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth() - 1, src.getHeight() - 1);
        Canvas cc = new Canvas(dest);

        Paint paint = new Paint();
        if (clr != 0)
            paint.setColorFilter(new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY));

        cc.drawBitmap(dest, 0, 0, paint);
        return dest;
    }

    /**
     * Converts dp to grid cells with (size + 30) / 70. For example, 110x40 dp gives 2 columns and
     * 1 row, which is bucket 1, and 180x180 dp gives 3 columns and 3 rows, which is bucket 3. One
     * column, or a width under 40 dp (0 columns), returns 0.
     */
    private int getNoteSize(int mW, int mH) {
        int columns = ((mW + 30) / 70);
        int rows = ((mH + 30) / 70);

        if(columns == 1)
            return 0;

        if(columns == 2)
            return rows== 1? 1: 2;

        if(columns > 2)
            return rows== 1? 1: 3;

        return 0;
    }
}
