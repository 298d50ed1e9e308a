/*
 * Lets the user create or edit a board in a dialog with three tabs: name and icon, color, and
 * background. onCreate either builds a new Board or loads one by id from the shared MNViewModel.
 * Most controls then write straight into that Board and redraw a preview of the board's tab and of
 * a sample note. A child fragment picks custom colors: setSeeks sends it the current colors under
 * "request_seek", and its answer comes back under "request_color". OK inserts or updates the
 * Board, while delete first trashes or removes the board's notes and then deletes the board
 * itself.
 */
package monitor.kmv.multinotes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentResultOwner;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import monitor.kmv.multinotes.alarm.Signal;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Note;
import monitor.kmv.multinotes.ui.main.MNViewModel;
import monitor.kmv.multinotes.ui.main.NoteColor;
import monitor.kmv.multinotes.widget.MNWidget;

/**
 * Board editor dialog whose state lives in mBoard and the view fields. onCreate must run before
 * onCreateView, because onCreateView reads mBoard and mIconList.
 */
public class BoardFragment extends DialogFragment implements FragmentResultOwner {


    /**
     * Bundle key under which onSaveInstanceState keeps the chosen icon index, so it survives
     * recreation; onCreateView reads it back.
     */
    private static final String TEMP_ICON = "temp_icon";

    /**
     * Argument key for the id of the board to edit; it is not read for the board when the
     * "add_action" argument is true.
     */
    public static final String ARG_BOARD_ID = "board_id";
    /**
     * The board being edited; the listeners write their field changes here and the OK button
     * persists it.
     */
    private Board mBoard;
    private EditText mTitle;
    private ImageView mIconView, mPreviewIcon;
    private ImageButton mOkButton,mDeleteButton,mCancelButton,mSelectIcon,mBackExampleEmpty,
            mBackExample0,mBackExample1,mBackExample2,mBackExample3;
    private ImageView mPreviewNote;
    private TextView mPreviewText;
    private TextView mPreviewTextNote;
    private SeekBar mSeekColor;
    private LinearLayout mColorFragment,mPreviewBack,mNameLayout,mColorLayout,mBackLayout;
    /**
     * mColor holds the resolved ARGB value of the board color, used for the pastel background;
     * mColumns is the icon grid width chosen per orientation.
     */
    private int mColor,mColumns,mCurrentBack;
    /**
     * Icon resources from R.array.icons; obtained in onCreate and recycled in onDestroy, so it is
     * valid only between them.
     */
    private TypedArray  mIconList;
    /**
     * Index into mIconList of the icon shown; set from mBoard.icon and by the icon dialog's OK
     * button.
     */
    private int mIconPosition;
    private TabLayout  mTabs;
    private MNViewModel mViewModel;
    /**
     * True when creating a new board: OK then inserts instead of updating, and the delete button
     * is hidden.
     */
    private boolean mAddFlag;
    private FrameLayout mBackPreview;
    private CheckBox mColorBackCheck;
    /**
     * The icon button currently highlighted green in the icon dialog; its parent row and table
     * give the chosen index.
     */
    private ImageButton tempImageView;

    public BoardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so this dialog works on the same MNViewModel
        // instance as other fragments of that activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
        Bundle args=getArguments();
        // Without arguments, add mode stays off and the id stays 0.
        long id=0;
        if(args!=null) {
            mAddFlag=args.getBoolean("add_action",false);
            id=args.getLong(ARG_BOARD_ID, 0);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if(mAddFlag) {
            mBoard = new Board();
            mBoard.icon=0;
            mBoard.color=0;
            mBoard.title=requireActivity().getResources().getString(R.string.new_board);
            // A new board is numbered one past the current count; e.g. with 3 boards, numord
            // becomes 4.
            mBoard.numord = mViewModel.getBoardCount()+1;
        }
        else mBoard=mViewModel.getById(id);
        mIconList=getResources().obtainTypedArray(R.array.icons);

        // The child color picker reports here. A negative color is taken as a full ARGB value,
        // since any opaque color is negative as a Java int, while a non-negative one is a palette
        // index resolved by getColorN. After the tab preview is updated, setColorBack reapplies
        // the pastel background with the new color.
        getChildFragmentManager().setFragmentResultListener("request_color", this, (requestKey, bundle) -> {
            mBoard.color = bundle.getInt("set_color");
            mBoard.colorfont = bundle.getInt("set_font_color");
            if(mBoard.color<0) mColor=mBoard.color;
            else mColor=mViewModel.getColorN(mBoard.color);
            mPreviewBack.getBackground().setColorFilter(mBoard.color,PorterDuff.Mode.MULTIPLY);
            mPreviewText.setTextColor(mBoard.colorfont);
            DrawableCompat.setTint(mPreviewIcon.getDrawable(), mBoard.colorfont);
            setColorBack(mBoard.backcolor>0);
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The window gets a transparent background, so only the inflated layout's own shape shows,
        // and the screen behind is dimmed by half.
        Dialog d=getDialog();
        //noinspection ConstantConditions
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().setDimAmount(0.5f);
        View v = inflater.inflate(R.layout.fragment_board, container, false);
        // Taps outside the dialog do not close it, so edits end through the buttons.
        d.setCanceledOnTouchOutside(false);
        mTitle =v.findViewById(R.id.board_name);
        mIconView =v.findViewById(R.id.board_icon);
        mOkButton =v.findViewById(R.id.ok_button);
        mCancelButton =v.findViewById(R.id.cancel_button);
        mDeleteButton =v.findViewById(R.id.delete_button);
        mSelectIcon =v.findViewById(R.id.button_icon);
        mPreviewBack =v.findViewById(R.id.preview_back_layout);
        mPreviewIcon =v.findViewById(R.id.preview_tab_icon);
        mPreviewText =v.findViewById(R.id.preview_tab_title);
        mColorFragment = v.findViewById(R.id.set_color_fragment);
        mTabs =v.findViewById(R.id.set_board_tabs);
        mNameLayout=v.findViewById(R.id.set_board_name_layout);
        mColorLayout=v.findViewById(R.id.set_board_color_layout);
        mBackLayout = v.findViewById(R.id.set_board_back_layout);
        mBackExampleEmpty=v.findViewById(R.id.board_back_empty);
        mBackExample0=v.findViewById(R.id.board_back_0);
        mBackExample1=v.findViewById(R.id.board_back_1);
        mBackExample2=v.findViewById(R.id.board_back_2);
        mBackExample3=v.findViewById(R.id.board_back_3);
        mBackPreview=v.findViewById(R.id.back_preview);
        mColorBackCheck=v.findViewById(R.id.color_board_check);

        // note example
        mPreviewNote=v.findViewById(R.id.cell_example);
        mPreviewTextNote =v.findViewById(R.id.cell_text_example1);
        // The sample note on the background tab uses note color 0, so the chosen background can be
        // judged behind a note.
        NoteColor noteColor=mViewModel.getNoteColors(0);
        mPreviewNote.setColorFilter(noteColor.colorBase, PorterDuff.Mode.MULTIPLY);
        mPreviewTextNote.setTextColor(noteColor.colorFont);

        // The plain white background is number 4 and the image backgrounds are 0 to 3; this
        // numbering is what mBoard.backnum stores.
        mBackExampleEmpty.setOnClickListener(v1 -> selectBack(v1,4));
        mBackExample0.setOnClickListener(v1 -> selectBack(v1,0));
        mBackExample1.setOnClickListener(v1 -> selectBack(v1,1));
        mBackExample2.setOnClickListener(v1 -> selectBack(v1,2));
        mBackExample3.setOnClickListener(v1 -> selectBack(v1,3));

        // An empty title shows the default new board name in the tab preview.
        if(mBoard.title.isEmpty()) mPreviewText.setText(getResources().getString(R.string.new_board));
        else mPreviewText.setText(mBoard.title);

        mColorBackCheck.setChecked(mBoard.backcolor>0);
        mColorBackCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setColorBack(isChecked);
        });

        // A negative color is used as is, and otherwise it is a palette index; e.g. color 2
        // becomes getColorN(2). The font takes a custom value only when it is negative, and dark
        // gray otherwise.
        if(mBoard.color<0) mColor=mBoard.color;
        else mColor=mViewModel.getColorN(mBoard.color);
        int fc;
        if(mBoard.colorfont<0) fc=mBoard.colorfont;
        else fc=Color.DKGRAY;
        mPreviewBack.getBackground().setColorFilter(mColor,PorterDuff.Mode.MULTIPLY);
        mPreviewText.setTextColor(fc);
        mPreviewIcon.setImageResource(mViewModel.getIcon(mBoard.icon));
        DrawableCompat.setTint(mPreviewIcon.getDrawable(),fc);

        // In add mode the delete button is invisible but still keeps its space.
        if(mAddFlag) mDeleteButton.setVisibility(View.INVISIBLE);
        // After recreation, the saved icon index replaces the one from the board, so a pick made
        // before rotation is kept.
        if(savedInstanceState!=null) mBoard.icon = savedInstanceState.getInt(TEMP_ICON);
        mIconPosition= mBoard.icon;
        // The text is set before the watcher is attached, so this initial fill does not trigger
        // it.
        mTitle.setText(mBoard.title);
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview follows every keystroke, while the board's title is written in
                // afterTextChanged.
                mPreviewText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mBoard.title=s.toString();
            }
        });

        // Restores the saved background choice by marking its example and applying it to the
        // preview; a backnum outside 0 to 4 selects nothing. This runs after mColor is set above,
        // because selectBack uses mColor for the pastel white background.
        switch(mBoard.backnum){
            case 4:
                mBackExampleEmpty.setSelected(true);
                selectBack(mBackExampleEmpty, mBoard.backnum);
                break;
            case 0:
                mBackExample0.setSelected(true);
                selectBack(mBackExample0, mBoard.backnum);
                break;
            case 1:
                mBackExample1.setSelected(true);
                selectBack(mBackExample1, mBoard.backnum);
                break;
            case 2:
                mBackExample2.setSelected(true);
                selectBack(mBackExample2, mBoard.backnum);
                break;
            case 3:
                mBackExample3.setSelected(true);
                selectBack(mBackExample3, mBoard.backnum);
                break;
        }

        // Runs after selectBack because selectBack replaces the preview's background drawable, and
        // the tint must land on the new one.
        setColorBack(mBoard.backcolor>0);

        // mBoard already holds the edits, so OK only has to insert or update it.
        mOkButton.setOnClickListener(view -> {
            if(mAddFlag) mViewModel.insert(mBoard);
            else mViewModel.update(mBoard);
            d.dismiss();
        });

        mDeleteButton.setOnClickListener(view -> {
            final List<Note> mList;
            MNDialog dialog=new MNDialog(getContext());
            // mList, fetched with false, is the list that gets trashed or deleted and whose size
            // is shown. The warning with that count appears only when the call with true returns
            // any notes; otherwise a plain confirmation is shown.
            mList=mViewModel.getListNotesInBoard(mBoard.id,false);
            if(mViewModel.getListNotesInBoard(mBoard.id,true).size()>0) {
                dialog.setTitle(R.string.warning);
                dialog.setMessage(String.format(requireActivity().getString(R.string.warn_del_board1),mList.size()));
            }
            else dialog.setMessage(R.string.warn_del_board2);
            dialog.setPositiveButton("yes", view1 -> {
                for(Note n:mList){
                    // The alarm is stopped before the timer fields are cleared below, because
                    // Signal is given the note's timer value and id.
                    if(n.timer!=0) new Signal(requireContext(),n.timer,n.id).Stop();
                    // With a trash time above zero, each note goes to trash, detached from the
                    // board and from any widget and with its timer fields reset. Otherwise its
                    // files and its record are deleted.
                    if(mViewModel.getTrashTime()>0) {
                        n.boardid=0L;
                        // The widget id is saved before it is overwritten with -1, so the widget
                        // that showed the note can still be told to redraw.
                        int tempwidget=n.widget;
                        n.status=MNViewModel.NOTE_STATUS_TRASH;
                        n.widget=-1;
                        n.timer=0L;
                        n.timer_val=1;
                        n.timer_type=-1;
                        mViewModel.update(n);
                        // A non-negative id means the note was on a home screen widget; the
                        // broadcast asks MNWidget to update that single widget id.
                        if(tempwidget>=0) {
                            Intent updateIntent = new Intent(requireContext(), MNWidget.class);
                            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, tempwidget);
                            requireContext().sendBroadcast(updateIntent);
                        }
                    }
                    else {
                        mViewModel.delFiles(n.id,false);
                        mViewModel.delete(n);
                    }
                }
                // The board is deleted only after all its notes are handled, and reorderBoards is
                // called after that.
                mViewModel.delete(mBoard);
                mViewModel.reorderBoards(null);
                dialog.dismiss();
                d.dismiss();
            });
            // Declining closes both the warning and the board editor, without calling insert or
            // update.
            dialog.setNegativeButton("no", view12 -> {
                dialog.dismiss();
                d.dismiss();
            });
            dialog.show();
        });
        // Cancel closes the dialog without calling insert or update.
        mCancelButton.setOnClickListener(view -> d.dismiss());

        // Builds the color strip: seven swatches tinted from the first seven entries of getColors,
        // then a palette icon as the eighth slot. The eight slots line up with positions 0 to 7 of
        // the seek bar below.
        String[] scolor=mViewModel.getColors();
        LinearLayout.LayoutParams layout_param;
        LinearLayout mColorConteiner = v.findViewById(R.id.color_board_conteiner);
        for (int i = 0; i < 7; i++) {
            LinearLayout colorContainer = new LinearLayout(requireContext());
            //noinspection ExtractMethodRecommender
            LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            container_param.gravity = Gravity.CENTER;
            ImageView button1 = new ImageView(requireContext());
            layout_param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layout_param.gravity = Gravity.CENTER;
            button1.setLayoutParams(layout_param);
            button1.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.color_sq));
            button1.setColorFilter(Color.parseColor(scolor[i]), PorterDuff.Mode.MULTIPLY);
            colorContainer.addView(button1);
            mColorConteiner.addView(colorContainer, i);
            colorContainer.setLayoutParams(container_param);
        }
        LinearLayout colorContainer = new LinearLayout(requireContext());
        ImageView button1 = new ImageView(requireContext());
        button1.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.ic_palette_outline));
        colorContainer.addView(button1);
        mColorConteiner.addView(colorContainer);
        layout_param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.025f);
        layout_param.gravity = Gravity.CENTER;
        colorContainer.setLayoutParams(layout_param);
        mSeekColor =v.findViewById(R.id.board_color_seek);
        // Positions 0 to 6 pick a palette index stored directly in mBoard.color; position 7 opens
        // the custom color picker.
        mSeekColor.setMax(7);
        NoteColor noteColors;
        // A negative board color is a custom ARGB value, so the bar opens on 7 with the picker
        // visible and seeded with the current colors.
        if(mBoard.color<0){
            mSeekColor.setProgress(7);
            mColorFragment.setVisibility(View.VISIBLE);
            noteColors = new NoteColor();
            if(mBoard.color<0) noteColors.colorBase=mBoard.color;
            else noteColors.colorBase=mViewModel.getColorN(mBoard.color);
            if(mBoard.colorfont<0) noteColors.colorFont=mBoard.colorfont;
            else noteColors.colorFont=Color.DKGRAY;
            setSeeks(noteColors);
        }
        else {
            mSeekColor.setProgress(mBoard.color);
            mColorFragment.setVisibility(View.GONE);
        }
        mSeekColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Choosing 7 only shows and seeds the picker; mBoard changes when the picker
                // answers under "request_color". Any other position stores the index, resets
                // colorfont to 0 so the font falls back to dark gray, and reapplies the background
                // tint. For example, moving to 3 sets mBoard.color to 3 and tints the preview with
                // getColorN(3).
                if(progress==7){
                    mColorFragment.setVisibility(View.VISIBLE);
                    NoteColor noteColors = new NoteColor();
                    if(mBoard.color<0) noteColors.colorBase=mBoard.color;
                    else noteColors.colorBase=mViewModel.getColorN(mBoard.color);
                    if(mBoard.colorfont<0) noteColors.colorFont=mBoard.colorfont;
                    else noteColors.colorFont=Color.DKGRAY;
                    setSeeks(noteColors);
                }
                else{
                    mColorFragment.setVisibility(View.GONE);
                    mBoard.color = progress;
                    mBoard.colorfont = 0;
                    mPreviewBack.getBackground().setColorFilter(mViewModel.getColorN(mBoard.color),PorterDuff.Mode.MULTIPLY);
                    mPreviewText.setTextColor(Color.DKGRAY);
                    if(mBoard.color<0) mColor=mBoard.color;
                    else mColor=mViewModel.getColorN(mBoard.color);
                    setColorBack(mBoard.backcolor>0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // -1 is the fallback resource id when the index has no resource.
        mIconView.setImageResource(mIconList.getResourceId(mIconPosition, -1));
        mSelectIcon.setOnClickListener(view -> {
            // iconSelect only shows the icon dialog and returns; the new icon reaches board.icon
            // and the preview through that dialog's OK handler.
            iconSelect(mBoard);
            mPreviewIcon.setImageResource(mViewModel.getIcon(mBoard.icon));
            DrawableCompat.setTint(mPreviewIcon.getDrawable(), mBoard.colorfont<0 ? mBoard.colorfont : Color.DKGRAY);
        });

        // The name tab is shown first; INVISIBLE rather than GONE keeps the space of the hidden
        // panels.
        mNameLayout.setVisibility(View.VISIBLE);
        mColorLayout.setVisibility(View.INVISIBLE);
        mBackLayout.setVisibility(View.INVISIBLE);

        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 holds name and icon, tab 1 color, and tab 2 background; exactly one panel
                // is visible at a time.
                switch (tab.getPosition()) {
                    case 0:
                        mNameLayout.setVisibility(View.VISIBLE);
                        mColorLayout.setVisibility(View.INVISIBLE);
                        mBackLayout.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        mNameLayout.setVisibility(View.INVISIBLE);
                        mColorLayout.setVisibility(View.VISIBLE);
                        mBackLayout.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        mNameLayout.setVisibility(View.INVISIBLE);
                        mColorLayout.setVisibility(View.INVISIBLE);
                        mBackLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return v;
    }

    /**
     * Stores the flag in mBoard.backcolor as 1 or 0, then either tints the preview and examples
     * with a pastel form of the board color or clears that tint. The white background (4) gets a
     * solid background color, while the image backgrounds get a multiply filter on their drawable.
     */
    private void setColorBack(boolean checked) {
        if(checked){
            mBoard.backcolor=1;
            int col;
            if(mBoard.color<0) col= mBoard.color;
            else col=mViewModel.getColorN(mBoard.color);
            if(mBoard.backnum==4) mBackPreview.setBackgroundColor(NoteColor.Pastel(col));
            else mBackPreview.getBackground().setColorFilter(NoteColor.Pastel(col),PorterDuff.Mode.MULTIPLY);
            mBackExample0.setColorFilter(NoteColor.Pastel(col),PorterDuff.Mode.MULTIPLY);
            mBackExample1.setColorFilter(NoteColor.Pastel(col),PorterDuff.Mode.MULTIPLY);
            mBackExample2.setColorFilter(NoteColor.Pastel(col),PorterDuff.Mode.MULTIPLY);
            mBackExample3.setColorFilter(NoteColor.Pastel(col),PorterDuff.Mode.MULTIPLY);
            mBackExampleEmpty.setBackgroundColor(NoteColor.Pastel(col));
        }
        else{
            mBoard.backcolor=0;
            if(mBoard.backnum==4) mBackPreview.setBackgroundColor(Color.WHITE);
            else mBackPreview.getBackground().clearColorFilter();
            mBackExample0.clearColorFilter();
            mBackExample1.clearColorFilter();
            mBackExample2.clearColorFilter();
            mBackExample3.clearColorFilter();
            mBackExampleEmpty.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Only the tapped example keeps the note_rect frame; the other four parents are cleared.
     * Background 4 is the plain white one and 0 to 3 take a copy of the tapped button's
     * drawable. backnum is written last, so setColorBack called afterwards sees the new choice.
     */
    private void selectBack(View v, int num) {
        ((FrameLayout)mBackExampleEmpty.getParent()).setBackground(null);
        ((FrameLayout)mBackExample0.getParent()).setBackground(null);
        ((FrameLayout)mBackExample1.getParent()).setBackground(null);
        ((FrameLayout)mBackExample2.getParent()).setBackground(null);
        ((FrameLayout)mBackExample3.getParent()).setBackground(null);
        ((FrameLayout) v.getParent()).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.note_rect));
        // For white, the pastel fill replaces the white drawable only when the board color option
        // is on.
        if(num==4) {
            mBackPreview.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.back_white));
            if(mBoard.backcolor>0) mBackPreview.setBackgroundColor(NoteColor.Pastel(mColor));
        }
        else {
            mBackPreview.setBackground(null);
            // A new, mutated drawable from the button's constant state keeps the filter that
            // setColorBack puts on the preview from also tinting the example button.
            mBackPreview.setBackground(((ImageButton) v).getDrawable().getConstantState().newDrawable().mutate());
        }
        mBoard.backnum=num;
    }

    /**
     * Seeds the color picker child with the current base and font colors under "request_seek"; it
     * does not change mBoard.
     */
    private void setSeeks(NoteColor noteColor){
        Bundle bundle=new Bundle();
        bundle.putInt("set_color", noteColor.colorBase);
        bundle.putInt("set_font_color",noteColor.colorFont);
        getChildFragmentManager().setFragmentResult("request_seek",bundle);
    }

    /**
     * Builds the icon picker dialog as a table of ImageButtons, mColumns wide: 6 in landscape and
     * 4 in portrait.
     */
    private void iconSelect(final Board board) {
        final Dialog d=new Dialog(requireContext());
        d.setContentView(R.layout.icon_dialog);
        if(requireActivity().getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) mColumns =6;
        else mColumns =4;
        int i1;
        // Only full rows are built: with 26 icons and 4 columns, 26 / 4 = 6 rows, which hold 24
        // icons.
        i1 = mIconList.length() / mColumns;
        final ImageButton okButton=d.findViewById(R.id.ok_button);
        // OK stays disabled until an icon is tapped, so tempImageView is set by the time it runs.
        okButton.setImageResource(R.drawable.bt_ok_dis);
        okButton.setEnabled(false);
        okButton.setOnClickListener(view -> {
            TableRow tr=(TableRow)tempImageView.getParent();
            int ib=tr.indexOfChild(tempImageView);
            TableLayout t=(TableLayout) tr.getParent();
            int it=t.indexOfChild(tr);
            // The index is recovered from the grid position as row times columns plus column. For
            // example, row 2 and column 3 with 4 columns gives 11, which matches the i + os *
            // mColumns used to fill the grid.
            mIconPosition= it* mColumns +ib;
            // The highlight is reset to black before the icon is used.
            DrawableCompat.setTint(tempImageView.getDrawable(),Color.BLACK);
            mIconView.setImageResource(mIconList.getResourceId(mIconPosition, -1));
            // The preview gets a mutated copy, so its tint does not change other users of the same
            // drawable.
            mPreviewIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                    mIconList.getResourceId(mIconPosition, -1)).mutate());
            // Uses the custom (negative) font color if one is set, and dark gray otherwise.
            DrawableCompat.setTint(mPreviewIcon.getDrawable(), mBoard.colorfont<0 ? mBoard.colorfont : Color.DKGRAY);
            board.icon = mIconPosition;
            d.dismiss();
        });
        d.findViewById(R.id.cancel_button).setOnClickListener(view -> d.dismiss());
        TableRow.LayoutParams itemnames;
        TableLayout mTIconLayout =d.findViewById(R.id.table_icon);
        for (int os = 0; os < i1; os ++) {
            TableRow tr = new TableRow(requireContext());
            TableRow.LayoutParams layout_param = new TableRow.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            layout_param.setMargins(10, 10, 10, 10);
            tr.setLayoutParams(layout_param);
            for (int i = 0; i < mColumns; i++) {
                final ImageButton ic = new ImageButton(requireContext());
                ic.setImageResource(mIconList.getResourceId(i + os * mColumns, -1));
                ic.setScaleX(1.3f);
                ic.setScaleY(1.3f);
                tr.addView(ic, i);
                itemnames = new TableRow.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                ic.setLayoutParams(itemnames);
                // Tapping an icon turns the previous pick back to black, marks this one green and
                // enables OK.
                ic.setOnClickListener(view -> {
                    if(tempImageView != null)
                        DrawableCompat.setTint(tempImageView.getDrawable(),Color.BLACK);
                    tempImageView = ic;
                    okButton.setImageResource(R.drawable.bt_ok);
                    okButton.setEnabled(true);
                    DrawableCompat.setTint(ic.getDrawable(),Color.GREEN);
                });
            }
            mTIconLayout.addView(tr, os);
        }
        d.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog window: full screen width in portrait and width / 1.2 in landscape;
        // e.g. 1920 pixels become 1600.
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int ww;
        if(requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ww=(int)(width/1.2);
        else ww=width;
        Window window = requireDialog().getWindow();
        //noinspection ConstantConditions
        window.setLayout(ww, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the TypedArray obtained in onCreate; mIconList must not be read after this.
        mIconList.recycle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the icon index for the restore in onCreateView.
        outState.putInt(TEMP_ICON, mBoard.icon);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setFragmentResult(String requestKey, Bundle result) {

    }

    @Override
    public void setFragmentResultListener(String requestKey, LifecycleOwner lifecycleOwner, FragmentResultListener listener) {

    }

    @Override
    public void clearFragmentResult(String requestKey) {

    }

    @Override
    public void clearFragmentResultListener(String requestKey) {

    }
}
