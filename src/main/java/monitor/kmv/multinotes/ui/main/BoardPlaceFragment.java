/*
 * Shows one board's notes as a grid of square cells on a tinted background, with an add-note
 * button and a banner ad area. onCreate resolves the board for this tab through the
 * activity-scoped view model, and onCreateView builds the background and button before calling
 * noteTable. noteTable observes the notes under the chosen sort and rebuilds every cell on each
 * change. Each cell's GridFrame records its column, row and note id; dragging rewrites those
 * positions via shiftLeft and shiftRight, and a drop makes sortNotes read the grid back in
 * row-major order and pass the renumbered notes to the view model.
 */
package monitor.kmv.multinotes.ui.main;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import monitor.kmv.editlib.TextViewRich;
import monitor.kmv.multinotes.NoteDialog;
import monitor.kmv.multinotes.R;
import monitor.kmv.multinotes.database.Entity.Board;
import monitor.kmv.multinotes.database.Entity.Media;
import monitor.kmv.multinotes.database.Entity.Note;

public class BoardPlaceFragment extends Fragment {
	/**
	 * NOTE, TAB and ADD_ACTION are the keys noteDialog writes into the dialog's argument bundle.
	 */
	public static final String BOARD = "board_id";
	public static final String NOTE ="note_id";
	public static final String TAB ="tab_num";
	public static final String ADD_ACTION="add_action";
	public static final String WIDTH="width_screen";
	/**
	 * Key under which newInstance stores the tab index that onCreate reads back.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private MNViewModel mViewModel;
	private Board mBoard;
	private AdView adView;
	private NativeAd nativeAd;
	private GridLayout tableLayout;
	private ConstraintLayout back;
	private FrameLayout adContainerView;
	private FrameLayout mADLayout;
	/**
	 * mSort picks the query in noteTable and, when nonzero, blocks dragging; mColumns drives all
	 * slot arithmetic in numPos, sortNotes and the shift methods.
	 */
	private int mSort,mColumns,mRows;
	private int mTabNum,width;
	private boolean mReverse;
	private LayoutInflater mLi;
	
	/**
	 * The tab index goes into the arguments bundle, so it is still available when the framework
	 * re-creates the fragment.
	 */
	public static BoardPlaceFragment newInstance(int index) {
		BoardPlaceFragment fragment = new BoardPlaceFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_SECTION_NUMBER, index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scoped to the activity, so every fragment obtained from the same activity shares one
		// view model.
		mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
		// Tab 1 is the default when the fragment has no arguments.
		mTabNum=1;
		if(getArguments()!=null) {
			mTabNum=getArguments().getInt(ARG_SECTION_NUMBER);
			// The board is looked up with getByNumOrd on the tab index, and if that gives null,
			// with getByNum on the index minus one; tab 3 tries 3, then 2.
			mBoard=mViewModel.getByNumOrd(mTabNum);
			if(mBoard==null) mBoard=mViewModel.getByNum(mTabNum-1);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
		mLi = li;
		View root = li.inflate(R.layout.fragment_main, container, false);

		back = root.findViewById(R.id.constraintLayout);
		Drawable drawable = null;
		// Values 0 to 3 each have a landscape and a portrait drawable, and 4 has a single
		// drawable; any other value falls through default into case 0.
		switch (mBoard.backnum) {
			default:
			case 0:
				if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_0_wh);
				} else {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_0_w);
				}
				break;
			case 1:
				if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_1_wh);
				} else {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_1_w);
				}
				break;
			case 2:
				if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_2_wh);
				} else {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_2_w);
				}
				break;
			case 3:
				if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_3_wh);
				} else {
					drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_3_w);
				}
				break;
			case 4:
				drawable = ContextCompat.getDrawable(requireContext(), R.drawable.back_white);
				break;
		}
		// A positive backcolor tints with the pastel of the board color: a negative color is used
		// directly as a color int, a non-negative one is an index passed to getColorN.
		if(mBoard.backcolor>0){
			int selcol;
			if(mBoard.color<0) {
				selcol=mBoard.color;
			}else{
				selcol = mViewModel.getColorN(mBoard.color);
			}
			// mutate gives this drawable its own state, so the tint does not spread to other
			// drawables loaded from the same resource.
			drawable = drawable.mutate();
			drawable.setColorFilter( NoteColor.Pastel(selcol), PorterDuff.Mode.MULTIPLY) ;
		}else{
			drawable.clearColorFilter();
		}
		back.setBackground(drawable);
		
		mADLayout = root.findViewById(R.id.fl_adplaceholder);
		adContainerView = root.findViewById(R.id.adView_container);
		// In landscape the native ad placeholder takes half the display width, e.g. 1200 px on a
		// 2400 px wide screen.
		if (requireActivity().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
			int w= requireActivity().getWindowManager().getDefaultDisplay().getWidth() ;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
			lp.width = (w / 2);
			mADLayout.setLayoutParams(lp);
		}
		
		FloatingActionButton fab=root.findViewById(R.id.add_note_fab);
		// The new note is inserted before the dialog opens, so the dialog receives a real id and
		// opens in add mode.
		fab.setOnClickListener(v -> {
			Note n=new Note();
			n.boardid=mBoard.id;
			n.color=mViewModel.getColorDefault();
			n.date=new Date().getTime();
			n.timer=0;
			n.notetxt="";
			n.sellist=0;
			n.widget=-1;
			n.timer_type=-1;
			n.timer_val=1;
			n.text_span="";
			n.title_span="";
			// Appends the note at the end of the board's order; a board with 5 notes gives numord
			// 6.
			n.numord=mViewModel.getNoteCount(mBoard.id)+1;
			n.id=mViewModel.insert(n);
			noteDialog(n,true);
		});
		noteTable(root);
		return root;
	}

	/**
	 * Picks the LiveData matching the stored sort and reverse flag; its observer clears and
	 * rebuilds the whole grid on every emission.
	 */
	private void noteTable(View root) {
			mSort=mViewModel.getSort();
			mReverse=mViewModel.isReverseSort();
			LiveData<List<Note>> liveNotes;

			// Sort 0 and unknown values use the board's stored order; 1, 2 and 3 sort by color,
			// creation date and modification date, honouring the reverse flag.
			switch (mSort){
				case 0:
				default:
					liveNotes = mViewModel.getNotesInBoard(mBoard.id);
					break;
				case 1:
					liveNotes=mViewModel.getNotesInBoardByColor(mBoard.id,mReverse);
					break;
				case 2:
					liveNotes=mViewModel.getNotesInBoardByDate(mBoard.id,mReverse);
					break;
				case 3:
					liveNotes=mViewModel.getNotesInBoardByDateMod(mBoard.id,mReverse);
					break;
			}

			// With no LiveData the grid stays empty and no ad is requested.
			if (liveNotes == null) { return;}
			// Bound to the view lifecycle, so updates stop when the fragment's view is destroyed.
			liveNotes.observe(getViewLifecycleOwner(), (notes) -> {
				// One-element arrays let the drag and long-click lambdas share mutable state:
				// colFrom/rowFrom follow the dragged note's current slot, and colTo/rowTo keep its
				// starting slot.
				int[] colFrom={0};
				int[] rowFrom={0};
				int[] colTo={0};
				int[] rowTo={0};
				tableLayout = root.findViewById(R.id.table_note);
				tableLayout.removeAllViews();

				// Runs before the empty check, so an empty board still gets a banner; loadBanner
				// ignores repeat calls once adView exists.
				if(mViewModel.getAdsWait()<0) {
					if (mViewModel.isAds()) {
						getAd();
					}
				}
				if(notes.size()==0) return;

				int[] num = {0};
				int ffs = mViewModel.getFontSize();
				int dateShow = mViewModel.getDateShow();

				Display display = requireActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// This local width shadows the field of the same name.
				int width = size.x;

				// Columns are the display width divided by the cell size, and rows round up: 1080
				// px with 300 px cells gives 3 columns, and 7 notes give 2 rows plus 1 for the
				// remainder, so 3.
				int noteSize =mViewModel.getNoteSizeW(mViewModel.getNoteSize()-1);
				mColumns=width/noteSize;
				mRows=notes.size()/mColumns;
				if(notes.size()%mColumns>0) mRows++;
				tableLayout.setColumnCount(mColumns);
				tableLayout.setRowCount(mRows);
				// Cells fill row-major, num indexing the note list; the observer returns after the
				// last note, so the last row may be partly empty.
				for (int ri = 0; ri < mRows; ri++) {
					for (int ci = 0; ci < mColumns; ci++) {
						Note n = notes.get(num[0]);
						View cell = LayoutInflater.from(getContext()).inflate(R.layout.cell_note, tableLayout, false);
						GridFrame cell_foc = cell.findViewById(R.id.cell_main);
						ConstraintLayout cell_main = cell.findViewById(R.id.cell_cell);

						// The drag code and getViewFromCell rely on these recorded values, not on
						// the GridLayout params, to know where a cell sits.
						cell_foc.setCol(ci);
						cell_foc.setRow(ri);
						cell_foc.setNoteId(n.id);

						ImageButton note_bt = cell.findViewById(R.id.cell_image);
						TextViewRich note_txt = cell.findViewById(R.id.cell_text);
						TextView note_date = cell.findViewById(R.id.cell_date);
						// Date on notes as the widget shows it: 0 none, 1 created, 2 modified, 3 calendar date (none when unset)
						long cellDate = dateShow == 2 ? n.datemod : dateShow == 3 ? n.calendarDate : n.date;
						note_date.setVisibility(dateShow == 0 || (dateShow == 3 && cellDate == 0) ? View.GONE : View.VISIBLE);
						// Formats with the locale's best pattern for a month, day and
						// two-digit-year skeleton.
						note_date.setText(DateFormat.format(DateFormat.getBestDateTimePattern(getResources().getConfiguration().getLocales().get(0), "MMddyy"), cellDate));
						note_date.setTextColor(mViewModel.getNoteColors(n.color).colorFont);
						note_bt.setImageResource(mViewModel.getNoteBack(n.sellist));
						// For type 1 with sellist above 8, a separate ImageView shows the top 20%
						// of the same background (level 2000 of 10000, clipped vertically from the
						// top), tinted with the base color; the button and text keep their
						// untinted look.
						if(n.type==1&&n.sellist>8){
							ImageView clip= cell.findViewById(R.id.clip_cell);
							clip.setVisibility(View.VISIBLE);
							ClipDrawable noteClipDrawable=new ClipDrawable(ContextCompat.getDrawable(requireContext(),mViewModel.getNoteBack(n.sellist)),Gravity.TOP,ClipDrawable.VERTICAL);
							clip.setImageDrawable(noteClipDrawable);
							noteClipDrawable.setLevel(2000);
							clip.setColorFilter(new PorterDuffColorFilter(mViewModel.getNoteColors(n.color).colorBase,PorterDuff.Mode.MULTIPLY));

						}else{
							note_bt.setColorFilter(new PorterDuffColorFilter(mViewModel.getNoteColors(n.color).colorBase,PorterDuff.Mode.MULTIPLY));
							note_txt.setTextColor(mViewModel.getNoteColors(n.color).colorFont);
						}
						// A tap opens the dialog in edit mode for this note.
						note_bt.setOnClickListener(v -> noteDialog(n,false));
						// For pass notes only the text before the first '|' is shown, styled by
						// the title span; "Title|body" shows "Title".
						if (n.pass) {
							String[] points = n.notetxt.split("\\|", 2);
							note_txt.setText(points[0]);
							if (n.title_span==null) n.title_span="";
							note_txt.setSpan(n.title_span);
						} else {
							if (n.type==1) {
								// The limit of 2 turns only the first '|' into a line break:
								// "A|b|c" shows "A" and "b|c" on two lines, with no span applied.
								String[] points = n.notetxt.split("\\|", 2);
								if(points.length>1) {
									note_txt.setText(String.format("%s\n%s",points[0],points[1]));
                                }else{
									note_txt.setText(n.notetxt);
                                }
							} else {
								note_txt.setText(n.notetxt);
								// A null span becomes an empty string before setSpan is called.
								if (n.text_span==null) n.text_span="";
								note_txt.setSpan(n.text_span);
							}
						}
						// Text and date share the rotation derived from sellist; font sizes are
						// the setting plus 7 and plus 5.
						note_txt.setRotation(mViewModel.getNoteDeg(n.sellist));
						note_txt.setTextSize(ffs + 7);
						note_date.setRotation(mViewModel.getNoteDeg(n.sellist));
						note_date.setTextSize(ffs + 5);
						ImageView alarm = cell.findViewById(R.id.cell_alarm);
						if (n.timer == 0) {
							alarm.setVisibility(View.INVISIBLE);
						} else {
							alarm.setVisibility(View.VISIBLE);
						}
						ImageView appwidget = cell.findViewById(R.id.cell_wd);
						// New notes start with widget -1, so the widget icon appears only once a
						// positive widget id is set.
						if (n.widget > 0) {
							appwidget.setVisibility(View.VISIBLE);
						} else {
							appwidget.setVisibility(View.INVISIBLE);
						}
						// Each attached media item reveals the icon for its type, on a darkened
						// base color and tinted with the font color; repeated types only repeat
						// the same settings.
						if (mViewModel.getMediaIcon()) {

							ImageView photo_icon = cell.findViewById(R.id.media_icon_photo);

							ImageView video_icon = cell.findViewById(R.id.media_icon_video);
							ImageView audio_icon = cell.findViewById(R.id.media_icon_audio);
							ImageView file_icon = cell.findViewById(R.id.media_icon_doc);

							List<Media> meds = mViewModel.getListMediasInNote(n.id);
							for (Media m : meds) {
								switch (m.type) {
									case MNViewModel.MEDIA_TYPE_VIDEO:
										video_icon.setVisibility(View.VISIBLE);
										video_icon.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(n.color).colorBase));
										// The drawable is mutated before tinting, so the tint does
										// not reach other icons loaded from the same resource.
										video_icon.getDrawable().mutate();
										DrawableCompat.setTint(video_icon.getDrawable(),mViewModel.getNoteColors(n.color).colorFont);
										break;
									case MNViewModel.MEDIA_TYPE_DOC:
										file_icon.setVisibility(View.VISIBLE);
										file_icon.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(n.color).colorBase));
										file_icon.getDrawable().mutate();
										DrawableCompat.setTint(file_icon.getDrawable(),mViewModel.getNoteColors(n.color).colorFont);
										break;
									case MNViewModel.MEDIA_TYPE_AUDIO:
										audio_icon.setVisibility(View.VISIBLE);
										audio_icon.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(n.color).colorBase));
										audio_icon.getDrawable().mutate();
										DrawableCompat.setTint(audio_icon.getDrawable(),mViewModel.getNoteColors(n.color).colorFont);
										break;
									case MNViewModel.MEDIA_TYPE_PHOTO:
										photo_icon.setVisibility(View.VISIBLE);
										photo_icon.setBackgroundColor(NoteColor.Dark(mViewModel.getNoteColors(n.color).colorBase));
										photo_icon.getDrawable().mutate();
										DrawableCompat.setTint(photo_icon.getDrawable(),mViewModel.getNoteColors(n.color).colorFont);
										break;

								}
							}
						}

						// newparams is also captured by this cell's drag listener, which reuses it
						// to move the dragged cell.
						GridLayout.LayoutParams newparams = new GridLayout.LayoutParams();
						newparams.columnSpec = GridLayout.spec(ci);
						newparams.rowSpec = GridLayout.spec(ri);
						newparams.setGravity(Gravity.CENTER);
						tableLayout.addView(cell);
						// Makes the inner cell_cell a noteSize by noteSize square inside the
						// GridFrame.
						setnoteSize(cell_foc, noteSize);
						cell.setLayoutParams(newparams);

						// v is the cell under the finger; the local state is the dragged GridFrame
						// passed in by startDragAndDrop.
						cell_foc.setOnDragListener((v, event) -> {
							if (v == null) return false;
							final int action = event.getAction();
							final GridFrame draggableView = (GridFrame) event.getLocalState();
							final GridFrame targetView = (GridFrame) v;

							switch (action) {
								case DragEvent.ACTION_DRAG_STARTED:
									break;
								case DragEvent.ACTION_DRAG_LOCATION: {
									// scroll the board when the dragged note nears the top or bottom edge
									ScrollView scroll = root.findViewById(R.id.main_scroll);
									// Compares the hovered cell with the visible window: with
									// scrollY 400 and height 1000, a cell bottom past 1300 scrolls
									// down 50 px, and a top above 500 scrolls up.
									int top = targetView.getTop();
									int bottom = targetView.getBottom();
									int scrollY = scroll.getScrollY();
									if (bottom > scroll.getMeasuredHeight() + scrollY - 100)
										scroll.smoothScrollBy(0, 50);
									if (top < scrollY + 100)
										scroll.smoothScrollBy(0, -50);
									break;
								}
								// The dragged cell settles in the last entered slot, its content
								// shown again on a later frame; sortNotes then reads the col/row
								// values that ACTION_DRAG_ENTERED already set and persists the
								// order.
								case DragEvent.ACTION_DROP: {
									ConstraintLayout movthis = draggableView.findViewById(R.id.cell_cell);
									newparams.columnSpec = GridLayout.spec(colFrom[0]);
									newparams.rowSpec = GridLayout.spec(rowFrom[0]);
									movthis.post(() -> {
										draggableView.setLayoutParams(newparams);
										draggableView.setCol(colFrom[0]);
										draggableView.setRow(rowFrom[0]);
										movthis.setVisibility(View.VISIBLE);
									});
									mViewModel.reorderNotes(mBoard.id, sortNotes(tableLayout));
									break;
								}
								// Cells between the dragged note's current slot and the entered
								// slot move one step toward the old slot, and the dragged note
								// takes the entered one; with 3 columns, moving from slot 0 to
								// slot 2 shifts slot 1 to 0 and slot 2 to 1.
								case DragEvent.ACTION_DRAG_ENTERED: {
									int col = targetView.getCol();
									int row = targetView.getRow();
									if (numPos(col, row) >= numPos(colFrom[0], rowFrom[0]))
										shiftLeft(colFrom[0], rowFrom[0], col, row, tableLayout);
									else
										shiftRight(col, row, colFrom[0], rowFrom[0], tableLayout);
									colFrom[0] = col;
									rowFrom[0] = row;
									if (draggableView.getCol() != col || draggableView.getRow() != row) {
										newparams.columnSpec = GridLayout.spec(col);
										newparams.rowSpec = GridLayout.spec(row);
										draggableView.setLayoutParams(newparams);
										draggableView.setCol(col);
										draggableView.setRow(row);
									}
									break;
								}
								case DragEvent.ACTION_DRAG_EXITED:
									v.setBackgroundColor(Color.TRANSPARENT);
									break;
								// Every cell's listener receives this event, but only the dragged
								// cell's own listener acts, so the restore runs once; a failed
								// drop shifts cells back and returns the note to its starting
								// slot, with no reorder saved.
								case DragEvent.ACTION_DRAG_ENDED:
									if (draggableView != null) {
										v.setBackgroundColor(Color.TRANSPARENT);
										if (targetView.getNoteId() == draggableView.getNoteId()) {
											ConstraintLayout movthis = draggableView.findViewById(R.id.cell_cell);
											if (!event.getResult() && movthis != null) {
												if (numPos(colTo[0], rowTo[0]) >= numPos(colFrom[0], rowFrom[0]))
													shiftLeft(colFrom[0], rowFrom[0], colTo[0], rowTo[0], tableLayout);
														else
													shiftRight(colTo[0], rowTo[0], colFrom[0], rowFrom[0], tableLayout);
												newparams.columnSpec = GridLayout.spec(colTo[0]);
												newparams.rowSpec = GridLayout.spec(rowTo[0]);
												movthis.post(() -> {
													draggableView.setLayoutParams(newparams);
													draggableView.setCol(colTo[0]);
													draggableView.setRow(rowTo[0]);
													movthis.setVisibility(View.VISIBLE);
												});
											}
										}
									}
									break;
								default:
									return false;
							}
							// Returning true, including for ACTION_DRAG_STARTED, keeps this cell
							// receiving later events of the drag.
							return true;
						});

						note_bt.setOnLongClickListener(v -> {
							// Dragging works only under sort 0; under any other sort a long press
							// returns false.
							if(mSort>0)return false;
							View.DragShadowBuilder myShadow = new View.DragShadowBuilder(cell_foc);
							if (v != null) {
								// Hides the cell's content on a later frame, so its slot looks
								// empty while the opaque shadow follows the finger.
								cell_main.post(() -> cell_main.setVisibility(View.INVISIBLE));
								v.startDragAndDrop(null,
										myShadow,
										cell_foc,
										View.DRAG_FLAG_OPAQUE
								);
								// Both pairs start at the origin slot; only colFrom/rowFrom change
								// as the drag moves.
								colFrom[0] = cell_foc.getCol();
								rowFrom[0] = cell_foc.getRow();
								colTo[0] = cell_foc.getCol();
								rowTo[0] = cell_foc.getRow();
								return true;
							}
							return false;
						});
						num[0]++;
						if (num[0] == notes.size()) {
							return;
						}
					}
				}

		});

	}

	/**
	 * Clones the GridFrame's constraints, sets the inner cell's width and height, and applies them
	 * back.
	 */
	private void setnoteSize(ConstraintLayout p, int noteSize) {
		ConstraintSet set = new ConstraintSet();
		set.clone(p);
		set.constrainHeight(R.id.cell_cell, noteSize);
		set.constrainWidth(R.id.cell_cell, noteSize);
		set.applyTo(p);

	}


	/**
	 * Visits slots 0 to childCount-1 row-major and gives each note numord slot+1; with 3 columns,
	 * slot 4 (column 1, row 1) gets 5. Empty slots and unknown ids are skipped, so the list can be
	 * shorter than the grid.
	 */
	private List<Note> sortNotes(GridLayout tableLayout){
		List<Note> lst=new ArrayList<>();
		Note note;
		for(int number=0;number<tableLayout.getChildCount();number++) {
			GridFrame par = getViewFromCell(number % mColumns, number / mColumns, tableLayout);
			if (par != null) {
				note = mViewModel.getNoteById(par.getNoteId());
				if (note != null) {
					note.numord = number + 1;
					lst.add(note);
				}
			}
		}
		return lst;
		
	}
	/**
	 * Row-major slot index: column 2, row 1 with 3 columns gives 5.
	 */
	private int numPos(int column, int row){
		return column + row*mColumns ;
	}
	

	
	/**
	 * Walks from the end slot back toward the start, moving each cell found one slot forward; with
	 * start 1 and end 4, the cells in slots 3, 2 and 1 move to 4, 3 and 2. The target only steps
	 * back when a cell is found, wrapping to the last column of the previous row.
	 */
	private void shiftRight(int column, int row, int column2, int row2,ViewGroup t) {
		for (int pos = numPos(column2, row2); pos > numPos(column, row); pos--) {
			int prev = pos - 1;
			GridFrame par = getViewFromCell(prev % mColumns, prev / mColumns,(GridLayout) t);
			if (par != null) {
				GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
				gp.columnSpec =GridLayout.spec(column2);
				gp.rowSpec=GridLayout.spec(row2);
				par.setLayoutParams(gp);
				par.setCol(column2);
				par.setRow(row2);
				t.recomputeViewAttributes(par);
				column2--;
				if(column2<0) {column2=mColumns-1;row2--;}
			}
		}
		
	}

	/**
	 * Mirror of shiftRight: walks from start+1 to end and moves each cell found one slot back;
	 * with start 0 and end 2, slot 1 goes to 0 and slot 2 to 1. The target wraps to column 0 of
	 * the next row at mColumns.
	 */
	private void shiftLeft(int column, int row,int column2, int row2,ViewGroup t ) {
		int pos=numPos(column,row);
		while (pos<numPos(column2,row2)){
			pos++;
			GridFrame par = getViewFromCell(pos % mColumns,  pos / mColumns,(GridLayout) t);
			if (par != null) {
				GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
				gp.columnSpec =GridLayout.spec(column);
				gp.rowSpec=GridLayout.spec(row);
				par.setLayoutParams(gp);
				par.setCol(column);
				par.setRow(row);
				column++;
				if(column==mColumns) {column=0;row++;}
			}
		}
	}

	/**
	 * Linear search over the recorded col/row of each child, returning the first match or null;
	 * every child is cast to GridFrame.
	 */
	private GridFrame getViewFromCell(int column, int row, GridLayout parent) {
		for(int i=0;i<parent.getChildCount();i++){
			GridFrame f= (GridFrame) parent.getChildAt(i);
			if(f.getCol()==column && f.getRow()==row) {
				return  f;
			}
		}
		return null;
	}
	
	/**
	 * The dialog is not cancelable and receives the add flag, note id and tab index; it is shown
	 * through the parent fragment manager under tag "note".
	 */
	public void noteDialog(Note n,boolean add){
		DialogFragment myDialog=new NoteDialog();
        myDialog.setCancelable(false);
		Bundle args= new Bundle();
		args.putBoolean(ADD_ACTION,add);
		args.putLong(NOTE,n.id);
		args.putInt(TAB, mTabNum);
		myDialog.setArguments(args);
		myDialog.show(getParentFragmentManager(),"note");
	}
	
	/**
	 * Width in dp comes from the container, or from the full screen width while the container is
	 * not yet laid out; 1080 px at density 2.75 gives 392 dp.
	 */
	private AdSize getAdSize() {
		Display display = requireActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;
		float adWidthPixels = adContainerView.getWidth();
		if(adWidthPixels==0){
			adWidthPixels=outMetrics.widthPixels;
		}
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(),adWidth);
	}
	/**
	 * Creates at most one banner per fragment, and does nothing while the fragment is not
	 * attached.
	 */
	private void loadBanner() {
		if(adView!=null || !isAdded()) return;
		adView = new AdView(requireActivity());
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adContainerView.removeAllViews();
		adContainerView.addView(adView);
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		adView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		AdRequest adRequest = new AdRequest.Builder().build();
		if (adRequest != null) {
			adView.loadAd(adRequest);
		}
	}
	private void getAd() {
			// Posting defers loading until after layout, so getAdSize can read the container's
			// measured width.
			adContainerView.post(this::loadBanner);
	}
	@Override
	public void onDestroy() {
        // Releases whichever ad objects exist before the fragment goes away.
        if (nativeAd != null||adView!=null) {
            if(adView!=null)adView.destroy();
            if(nativeAd!=null)nativeAd.destroy();
        }
        super.onDestroy();
	}
	@Override
	public void onResume() {
		// Forwards the resume to the banner so it can resume its work.
		if(adView!=null)adView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pauses the banner along with the fragment.
		if(adView!=null){
			adView.pause();
		}
		super.onPause();
	}



}
