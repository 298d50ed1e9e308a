/*
 * Pages an endless list of months for paging: each item is the start timestamp of one month, and
 * each key is a count of months since January 1970 in the default time zone. The first load begins
 * at the month that holds the given day. Appends grow forward from the end of a page, and prepends
 * grow backward from its start.
 */
package monitor.kmv.multinotes.ui.main;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.coroutines.Continuation;

public class MonthDataSource extends PagingSource<Integer, Long> {

    private final int monthDiff;
    private final long mToday;

    public MonthDataSource(long today) {
        super();

        mToday = today;
        Calendar curdate = Calendar.getInstance();
        curdate.setTimeInMillis(today);
        int currentYear = curdate.get(Calendar.YEAR);
        int currentMonth = curdate.get(Calendar.MONTH);

        // Counts months since January 1970: March 2024 gives 54 * 12 + 2 = 650.
        monthDiff = (currentYear - 1970) * 12 + currentMonth;
    }

    private List<Long> getData(int start, int size) {
        List<Long> months = new ArrayList<>();
        Calendar date = Calendar.getInstance();
        // clear resets every field, so the calendar sits at midnight on 1 January 1970 local time
        // before start months are added.
        date.clear();
        date.add(Calendar.MONTH, start);

        for (int i = 0; i < size; i++) {
            months.add(date.getTimeInMillis());
            date.add(Calendar.MONTH, 1);
        }

        return months;
    }

    @Nullable
    @Override
    public Integer getRefreshKey(@NonNull final PagingState<Integer, Long> pagingState) {
        // The key of the month shown at the anchor position.
        Integer anchor = pagingState.getAnchorPosition();
        Long month = anchor == null ? null : pagingState.closestItemToPosition(anchor);
        if (month == null) return null;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(month);
        // Uses the same month count as the constructor, so a refresh loads a page that begins at
        // the anchored month.
        return (date.get(Calendar.YEAR) - 1970) * 12 + date.get(Calendar.MONTH);
    }

    @Nullable
    @Override
    public Object load(@NonNull final LoadParams<Integer> params, @NonNull final Continuation<? super LoadResult<Integer, Long>> $completion) {
        final int loadSize = params.getLoadSize();

        Integer position = params.getKey();
        int start, end;
        if (position == null) {
            // A first load with no key starts at today's month, which becomes the first item of
            // the initial page.
            position = monthDiff;
        } else if (params instanceof LoadParams.Prepend) {
            // An earlier page ends just before the key, whatever its size.
            position = position - loadSize;
        }
        start = position;
        end = position + loadSize;

        // Data starts at position; start, its first month, is the key of the page before it.
        List<Long> data = getData(position, loadSize);

        // Prepending stops once fewer than loadSize months lie before start: with loadSize 20, a
        // start of 15 gives no previous key. Integer.MIN_VALUE is the library's value for an
        // unknown count of items before and after the page.
        PagingSource.LoadResult.Page<Integer, Long> page =  new LoadResult.Page<>(data,
                start < loadSize ? null : start,
                end,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE
        );
        return page;
    }
}
