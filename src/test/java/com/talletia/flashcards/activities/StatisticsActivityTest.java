/*
 * A single Robolectric test that seeds ProgressStore with one premium language and one day of
 * answers, time and words done, then opens StatisticsActivity and checks its line charts and
 * legend rows in three views: by language, by learning method once the by-spinner is at index 1,
 * and for each choice of the time spinner. After every spinner change the main looper is idled, so
 * the charts are rebuilt before they are read.
 */
package com.talletia.flashcards.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.talletia.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dialogs.ProgressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    /** The value of today, the last entry of the set. */
    private static float today(StatisticsActivity activity, int chart, int set) {
        // The last value of a set is today's point, so this helper reads the same day whatever
        // period is chosen.
        List<LineDataSet> sets = ((LineChart) activity.findViewById(chart)).getData().getDataSets();
        // An empty data set would make the index -1 and throw IndexOutOfBoundsException.
        return sets.get(set).getValues().get(sets.get(set).getValues().size() - 1).getY();
    }

    private static String legend(StatisticsActivity activity, int row, int id) {
        // The assertions read legend rows from index 1 on; in the by-language view row 1 is
        // English.
        View view = ((LinearLayout) activity.findViewById(R.id.layout_legend)).getChildAt(row);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void chartsHoldTheRecordedFigures() {
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication());
        // Premium, stored as the purchase stores it.
        store.setBooleanSetting("ppppppp", true);
        store.saveListSetting("language_list", new ArrayList<>(Collections.singletonList("English")));
        store.saveListSetting("language_id_list", new ArrayList<>(Collections.singletonList("en")));
        // Three answers today give the 3 on today's words point and the "3" legend total.
        for (int i = 0; i < 3; i++) store.recordCardAnswer("en", 0);
        // 120000 ms is two minutes, matching the 2 on the time chart and the "2 min" in the
        // legend.
        store.recordTimeSpent("en", 0, 120000);
        // One right and one wrong word today give the 50 on today's answers point.
        store.recordWordDone("en", 0, true);
        store.recordWordDone("en", 0, false);
        // Yesterday's one answer was wrong: the legend averages 50 % and 0 % over the days with answers.
        ArrayList<String> done = store.getSettingList("app_base_data_word_done_list");
        // The appended record starts with a date one day (86400000 ms) back in MM/dd/yyyy form;
        // the English locale keeps the format independent of the default locale.
        done.addAll(Arrays.asList(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(
                new Date(System.currentTimeMillis() - 86400000L)), "false", "en", "0", "0", "0", "0", "0"));
        store.saveListSetting("app_base_data_word_done_list", done);

        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With only English stored, the by-language words chart is expected to hold two data sets.
        assertEquals(2, ((LineChart) activity.findViewById(R.id.linechart_words)).getData().getDataSets().size());
        assertEquals(3f, today(activity, R.id.linechart_words, 0), 0f);
        assertEquals(2f, today(activity, R.id.linechart_time, 0), 0f);
        assertEquals(50f, today(activity, R.id.linechart_answers, 0), 0f);
        assertEquals("English", legend(activity, 1, R.id.textview_name));
        assertEquals("3", legend(activity, 1, R.id.textview_value_1));
        assertEquals("2 min", legend(activity, 1, R.id.textview_value_2));
        assertEquals("25 %", legend(activity, 1, R.id.textview_value_3));

        // By learning method: Classic (0) to Dictate (4), then all methods.
        ((Spinner) activity.findViewById(R.id.spinner_by)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Six sets: the five methods plus all methods; set 0, Classic, holds today's three answers
        // and set 1 holds none.
        assertEquals(6, ((LineChart) activity.findViewById(R.id.linechart_words)).getData().getDataSets().size());
        assertEquals(3f, today(activity, R.id.linechart_words, 0), 0f);
        assertEquals(0f, today(activity, R.id.linechart_words, 1), 0f);
        assertEquals("Classic", legend(activity, 1, R.id.textview_name));
        assertEquals("25 %", legend(activity, 1, R.id.textview_value_3));
        // Row 6 is the all-methods row, after the five method rows.
        assertEquals("All methods", legend(activity, 6, R.id.textview_name));
        assertEquals("3", legend(activity, 6, R.id.textview_value_1));

        // Over 7, 14 and 28 days, then the days since the first start (two days ago: 3 days).
        store.setLongSetting("app_first_start", System.currentTimeMillis() - 2 * 86400000L);
        int[] days = {7, 14, 28, 3};
        for (int period = 0; period < days.length; period++) {
            ((Spinner) activity.findViewById(R.id.spinner_time)).setSelection(period);
            shadowOf(Looper.getMainLooper()).idle();
            LineDataSet words = (LineDataSet) ((LineChart) activity.findViewById(R.id.linechart_words)).getData().getDataSets().get(0);
            // Each period has one point per day, giving 7, 14, 28 and 3 points; today stays last
            // and still reads 3.
            assertEquals(days[period], words.getValues().size());
            assertEquals(3f, today(activity, R.id.linechart_words, 0), 0f);
        }
    }
}
