package monitor.kmv.multinotes.database.Entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Column names are fixed here, so renaming a field alone leaves the stored column name unchanged.
 */
@Entity(tableName = "board")
public class Board {

    /**
     * Left at 0 on insert, Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "title")
    public String title;
    @ColumnInfo(name = "color")
    public int color;//Цвет заголовка текст
    @ColumnInfo(name = "icon")
    public int icon;//Код иконки
    /**
     * Zero means never set; BoardGD swaps it for the current time.
     */
    @ColumnInfo(name = "datemod")
    public long datemod;//Время последней модификации
    /**
     * Null here becomes an empty string in BoardGD.
     */
    @ColumnInfo(name = "gdid")
    public String gdid;
    @ColumnInfo(name = "numord")
    public int numord;//Номер в списке досок
    @ColumnInfo(name = "colorfont")
    public int colorfont;//Цвет шрифтов
    @ColumnInfo(name = "backpath")
    public String backpath;//Путь к изображению фона
    @ColumnInfo(name = "backnum")
    public int backnum;//Номер встроеннонго фона
    @ColumnInfo(name = "backcolor")
    public int backcolor;//Цвет фона заметки
    @ColumnInfo(name = "status")
    public int status;//1 - доска скрыта
}
