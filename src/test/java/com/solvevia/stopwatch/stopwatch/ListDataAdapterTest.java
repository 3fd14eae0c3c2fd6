/*
 * Checks the rows that ListDataAdapter hands to a list view. New items go on top, and once the
 * list view height is set, blank rows fill any space left below the items.
 */
package com.solvevia.stopwatch.stopwatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListDataAdapterTest
{
    static ArrayList<String> rows(ListDataAdapter adapter)
    {
        ArrayList<String> rows = new ArrayList<String>();
        for(int i = 0; i < adapter.getCount(); i++)
            rows.add(adapter.getItem(i));
        return rows;
    }

    @Test
    public void rowsArePaddedNewestFirstAndPaddingIsTrimmed()
    {
        ListDataAdapter adapter = new ListDataAdapter(RuntimeEnvironment.getApplication());
        adapter.addItem("a", true);
        assertEquals(Arrays.asList("a"), rows(adapter));

        // Three rows fit, so one item gets two blank rows; four items leave no blank row, and
        // clear keeps just the three blanks.
        adapter.setListViewHeight(adapter.getRowHeight() * 3);
        assertEquals(Arrays.asList("a", "", ""), rows(adapter));
        adapter.addItem("b", true);
        assertEquals(Arrays.asList("b", "a", ""), rows(adapter));
        adapter.addItem("c", true);
        adapter.addItem("d", true);
        assertEquals(Arrays.asList("d", "c", "b", "a"), rows(adapter));

        adapter.clear(true);
        assertEquals(Arrays.asList("", "", ""), rows(adapter));
    }
}
