/*
 * Converts between a checklist, with one NoteListItem per line, and plain text in which each line
 * starts with a state marker and a space. A check of 0 is unchecked, 1 is checked, -1 is crossed,
 * and 2 has no box. With flagNoCheckList set, both directions carry only the text.
 */
package monitor.kmv.multinotes.ui.main;

import java.util.ArrayList;
import java.util.List;

public class NoteListItem {
    public int check;
    public String text;

    public NoteListItem(int check_, String text_){
        check = check_;
        text = text_;
    }

    public static String NoteListToString(List<NoteListItem> in, boolean flagNoCheckList){
        // Null input gives an empty string; every item ends with a newline, including the last
        // one.
        String out = "";
        if(in == null) return out;
        for (NoteListItem note : in){
            String item = note.text + "\n";
            if(!flagNoCheckList)
                switch (note.check) {
                    default:
                        item = "\u2610 " + item;
                        break;
                    case 1:
                        item = "\u2611 " + item;
                        break;
                    case 2:
                        // Two leading spaces, the same width as a marker and its space.
                        item = "  " + item;
                        break;
                    case -1:
                        item = "\u2612 " + item;
                        break;
                }
            out = out + item;
        }
        return out;
    }

    public static List<NoteListItem> NoteStringToList(String in, boolean flagNoCheckList){
        List<NoteListItem> out = new ArrayList<>();
        // split drops trailing empty strings, so the final newline written by NoteListToString
        // adds no empty item.
        String[] lists = in.split("\n");
        for (String sub : lists){
            NoteListItem item = new NoteListItem(0, "");
            if(flagNoCheckList || sub.length() <= 1){
                item.check = 0;
                item.text = sub;
            } else {
                // Code points 9744, 9745 and 9746 are the three box markers that NoteListToString
                // writes, and 32 is the leading space of a check-2 line.
                switch (sub.codePointAt(0)) {
                    case 9744:
                        item.check = 0;
                        break;
                    case 9745:
                        item.check = 1;
                        break;
                    case 32:
                        item.check = 2;
                        break;
                    case 9746:
                        item.check = -1;
                        break;
                    default:
                        item.check = 0;
                        break;
                }
                // The first two chars are dropped on every line of two or more chars, even when it
                // starts with an unknown character: "☑ milk" gives check 1 and text "milk".
                item.text = String.copyValueOf(sub.toCharArray(), 2, (sub.length() - 2));
            }
            out.add(item);
        }
        return out;
    }
}
