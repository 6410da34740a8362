/*
 * Shows learning history as three line charts: card-history values, minutes from time history, and
 * accuracy percentages. Each chart covers a chosen number of days and is split either by language
 * folder or by learning method. onCreate applies the stored theme, loads two parallel color
 * arrays, may add a banner ad, wires two spinners and configures the charts, but fills no chart
 * itself. Data arrives only through refreshStatistics, which the spinners call. It turns the
 * period choice into a day count, runs the three fill methods against ProgressStore, then rebuilds
 * the legend table from the raw lists they return. Series and legend rows share one index, so a
 * row's color matches its line.
 */
package com.talletia.flashcards.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.talletia.dictionary.R;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

public class StatisticsActivity extends AppCompatActivity {

	/**
	 * Store read by every fill method and by the legend: settings lists, per-day histories and
	 * formatDuration.
	 */
	private ProgressStore prefs;
	/**
	 * Configured once in onCreate; each refreshStatistics replaces their data.
	 */
	private LineChart wordsChart, timeChart, answersChart;
	/**
	 * bySpinner position 0 splits by language folder and 1 by learning method; timeSpinner's
	 * position picks the day count in refreshStatistics.
	 */
	private Spinner bySpinner, timeSpinner;
	private ArrayAdapter byAdapter, timeAdapter;
	/**
	 * Line and legend colors, looked up by series index modulo the length, so with six entries the
	 * seventh series reuses the first color.
	 */
	private int[] colors;
	/**
	 * Same length and order as colors; gives the point circles of the matching series.
	 */
	private int[] darkColors;
	/**
	 * Index of the last statistics_methods entry. Methods 0 .. lastMethodIndex-1 are queried by
	 * their index, and the final slot is queried with -1 but labelled with this last name.
	 */
	private int lastMethodIndex;

	/**
	 * Closes with the app's own transition instead of the default; overridePendingTransition has
	 * to come right after finish for Android to apply it.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new ProgressStore(this);
		// Constructed and not kept, so only its constructor's work takes effect.
		new FolderStore(this);
		// setTheme has to run before setContentView, or the layout inflates without the chosen
		// theme. If reading the stored theme throws, GreenLightTheme is applied instead.
		//set theme
		try {
			setTheme(prefs.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch (Exception e) {
			setTheme(R.style.GreenLightTheme);
			e.printStackTrace();
		}
		setContentView(R.layout.activity_statistics);
		// setup colors
		int[] lightColRes = {android.R.color.holo_green_light, android.R.color.holo_red_light,
				android.R.color.holo_blue_light, android.R.color.holo_orange_light, R.color.stats_purple, R.color.stats_yellow};
		// Both arrays must keep the same length and order, because the loop below fills colors and
		// darkColors from one index.
		int[] darkColRes = {android.R.color.holo_green_dark, android.R.color.holo_red_dark,
				android.R.color.holo_blue_dark, android.R.color.holo_orange_dark, R.color.stats_purple_dark, R.color.stats_yellow_dark};
		colors = new int[lightColRes.length];
		darkColors = new int[darkColRes.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = getResources().getColor(lightColRes[i]);
			darkColors[i] = getResources().getColor(darkColRes[i]);
		}
		// setup method index
		String methods[] = getResources().getStringArray(R.array.statistics_methods);
		// For a five-entry array this is 4: methods 0-3 are read by index, and the fifth label
		// goes to the -1 bucket.
		lastMethodIndex = methods.length - 1;
		// setup ads banner
		if (!prefs.getBooleanSetting("ppppppp", false)) {
			final AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
			// The banner is appended after the existing children of activity_layout, so it sits at
			// the end of that layout.
			LinearLayout layout = (LinearLayout) findViewById(R.id.activity_layout);
			layout.addView(adView);
			// Hidden until the listener's onAdLoaded() runs, so the banner takes no space before then.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
			AdRequest adRequestBanner = new AdRequest.Builder().build();
			adView.loadAd(adRequestBanner);
		}
		//setup spinners
		byAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
				getResources().getStringArray(R.array.statistics_by));
		byAdapter.setDropDownViewResource(R.layout.spinner_item);
		bySpinner = findViewById(R.id.spinner_by);
		bySpinner.setAdapter(byAdapter);
		// Both listeners just call refreshStatistics, which reads both spinners again, so it does
		// not matter which one changed.
		bySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				refreshStatistics();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		timeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
				getResources().getStringArray(R.array.statistics_date));
		timeAdapter.setDropDownViewResource(R.layout.spinner_item);
		timeSpinner = findViewById(R.id.spinner_time);
		timeSpinner.setAdapter(timeAdapter);
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				refreshStatistics();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		//SETUP CHART 'WORDS LEARNED'
		wordsChart = findViewById(R.id.linechart_words);
		// timeChart and answersChart below repeat this same setup: no description, no touch or
		// gestures, hidden legend, bare x axis, left axis from zero with grid lines, and a right
		// axis with no labels.
		wordsChart.getDescription().setEnabled(false);
		wordsChart.setTouchEnabled(false);
		wordsChart.setDragEnabled(false);
		wordsChart.setScaleEnabled(false);
		wordsChart.setDrawGridBackground(false);
		wordsChart.setHighlightPerDragEnabled(false);
		wordsChart.setPinchZoom(true);
		Legend legend = wordsChart.getLegend();
		// legend
		legend.setForm(Legend.LegendForm.LINE);
		// Legend drawing is off, so the style settings after this line take effect only if it is
		// enabled; the legend table built in refreshStatistics stands in its place.
		legend.setEnabled(false);
		legend.setTextSize(11f);
		legend.setTextColor(Color.GREEN);
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setDrawInside(false);
		legend.setYOffset(11f);
		XAxis xAxis = wordsChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawLabels(false);
		YAxis leftAxis = wordsChart.getAxisLeft();
		leftAxis.setTextColor(ColorTemplate.getHoloBlue());
		// Pins the bottom of the scale at 0 instead of letting it follow the smallest value.
		leftAxis.setAxisMinimum(0f);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGranularityEnabled(true);
		YAxis rightAxis = wordsChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawZeroLine(false);
		rightAxis.setDrawLabels(false);
		//SETUP CHART 'TIME SPENT'
		timeChart = findViewById(R.id.linechart_time);
		timeChart.getDescription().setEnabled(false);
		timeChart.setTouchEnabled(false);
		timeChart.setDragEnabled(false);
		timeChart.setScaleEnabled(false);
		timeChart.setDrawGridBackground(false);
		timeChart.setHighlightPerDragEnabled(false);
		timeChart.setPinchZoom(true);
		Legend legendTime = timeChart.getLegend();
		// legend
		legendTime.setForm(Legend.LegendForm.LINE);
		legendTime.setEnabled(false);
		legendTime.setTextSize(11f);
		legendTime.setTextColor(Color.GREEN);
		legendTime.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legendTime.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		legendTime.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legendTime.setDrawInside(false);
		legendTime.setYOffset(11f);
		XAxis xAxisTime = timeChart.getXAxis();
		xAxisTime.setDrawGridLines(false);
		xAxisTime.setDrawAxisLine(false);
		xAxisTime.setDrawLabels(false);
		YAxis leftAxisTime = timeChart.getAxisLeft();
		leftAxisTime.setTextColor(ColorTemplate.getHoloBlue());
		leftAxisTime.setAxisMinimum(0f);
		leftAxisTime.setDrawGridLines(true);
		leftAxisTime.setGranularityEnabled(true);
		YAxis rightAxisTime = timeChart.getAxisRight();
		rightAxisTime.setDrawGridLines(false);
		rightAxisTime.setDrawZeroLine(false);
		rightAxisTime.setDrawLabels(false);
		//SETUP CHART 'CORRECT %'
		answersChart = findViewById(R.id.linechart_answers);
		answersChart.getDescription().setEnabled(false);
		answersChart.setTouchEnabled(false);
		answersChart.setDragEnabled(false);
		answersChart.setScaleEnabled(false);
		answersChart.setDrawGridBackground(false);
		answersChart.setHighlightPerDragEnabled(false);
		answersChart.setPinchZoom(true);
		Legend legendAnswers = answersChart.getLegend();
		// legend
		legendAnswers.setForm(Legend.LegendForm.LINE);
		legendAnswers.setEnabled(false);
		legendAnswers.setTextSize(11f);
		legendAnswers.setTextColor(Color.GREEN);
		legendAnswers.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legendAnswers.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		legendAnswers.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legendAnswers.setDrawInside(false);
		legendAnswers.setYOffset(11f);
		XAxis xAxisAnswers = answersChart.getXAxis();
		xAxisAnswers.setDrawGridLines(false);
		xAxisAnswers.setDrawAxisLine(false);
		xAxisAnswers.setDrawLabels(false);
		YAxis leftAxisAnswers = answersChart.getAxisLeft();
		leftAxisAnswers.setTextColor(ColorTemplate.getHoloBlue());
		leftAxisAnswers.setAxisMinimum(0f);
		leftAxisAnswers.setDrawGridLines(true);
		leftAxisAnswers.setGranularityEnabled(true);
		YAxis rightAxisAnswers = answersChart.getAxisRight();
		rightAxisAnswers.setDrawGridLines(false);
		rightAxisAnswers.setDrawZeroLine(false);
		rightAxisAnswers.setDrawLabels(false);

	}

	/**
	 * Builds one series per language folder id plus one for the "xx" bucket (by 0), or one per
	 * method index plus the -1 bucket (by 1). It sets them as wordsChart's data and returns the
	 * raw lists so the legend can total them. Any other by leaves values empty and gives an empty
	 * chart.
	 */
	private ArrayList<ArrayList<Double>> fillWordsChart(int daysAmount, int by) {
		// COLLECT DATA:
		// collect chart values (depending on LEARN BY setting)
		ArrayList<ArrayList<Double>> values = new ArrayList<>();
		if (by == 0) {
			ArrayList<String> folderNames = prefs.getSettingList("language_list");
			ArrayList<String> folderIds = prefs.getSettingList("language_id_list");
			// If either list is missing, both become empty, so only the "xx" series is drawn.
			if (folderNames == null || folderIds == null) {
				folderNames = new ArrayList<>();
				folderIds = new ArrayList<>();
			}
			for (int i = 0; i < folderIds.size(); i++) {
				values.add(prefs.getCardHistoryByType(folderIds.get(i), daysAmount));
			}
			// values stored under "xx", shown as all languages
			ArrayList<Double> noLangValues = prefs.getCardHistoryByType("xx", daysAmount);
			values.add(noLangValues);
		} else if (by == 1) {
			for (int i = 0; i < lastMethodIndex; i++) {
				values.add(prefs.getCardHistory(i, daysAmount));
			}
			// -1 fetches the bucket that the legend labels with the last method name.
			ArrayList<Double> lastValues = prefs.getCardHistory(-1, daysAmount);
			values.add(lastValues);
		}
		// SETUP CHART:
		ArrayList<ArrayList<Entry>> chartValues = new ArrayList<>();
		for (int x = 0; x < values.size(); x++) {
			ArrayList<Entry> entries = new ArrayList<>();
			for (int y = 0; y < values.get(x).size(); y++) {
				// The list is read from its end, so x = 0 takes the last element: [a, b, c]
				// becomes points (0, c), (1, b), (2, a).
				double valueInverted = values.get(x).get(values.get(x).size() - y - 1);
				// The double becomes a float through its string form.
				Entry entry = new Entry(y, Float.parseFloat("" + valueInverted));
				entries.add(entry);
			}
			chartValues.add(entries);
		}
		// PUT ENTRIES IN A DATA OBJECT:
		LineData data = new LineData();
		for (int i = 0; i < chartValues.size(); i++) {
			int color = colors[i % colors.length];
			// darkColors is indexed modulo colors.length, which works only while both arrays have
			// equal length.
			int darkColor = darkColors[i % colors.length];
			LineDataSet curDataSet = new LineDataSet(chartValues.get(i), "value_" + i);
			curDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			curDataSet.setColor(color);
			curDataSet.setCircleColor(darkColor);
			curDataSet.setLineWidth(2f);
			curDataSet.setCircleRadius(3f);
			curDataSet.setFillColor(ColorTemplate.getHoloBlue());
			curDataSet.setHighLightColor(Color.RED);
			curDataSet.setDrawCircleHole(false);
			data.addDataSet(curDataSet);
		}
		data.setValueTextSize(9f);
		// Point values are not drawn, so the text size set above has no visible effect unless
		// drawing is enabled.
		data.setDrawValues(false);
		wordsChart.setData(data);
		// Returned lists keep the store's order, not the reversed chart order; refreshStatistics
		// sums them per legend row.
		return values;
	}
	/**
	 * Same flow as fillWordsChart, but reads time histories and divides each day by 60000. Both
	 * the y axis and the returned lists are therefore in minutes.
	 */
	private ArrayList<ArrayList<Double>> fillTimeChart(int daysAmount, int by) {
		// COLLECT DATA:
		// collect chart values (depending on LEARN BY setting)
		ArrayList<ArrayList<Double>> values = new ArrayList<>();
		if (by == 0) {
			ArrayList<String> folderNames = prefs.getSettingList("language_list");
			ArrayList<String> folderIds = prefs.getSettingList("language_id_list");
			if (folderNames == null || folderIds == null) {
				folderNames = new ArrayList<>();
				folderIds = new ArrayList<>();
			}
			for (int i = 0; i < folderIds.size(); i++) {
				ArrayList<Double> preValue = prefs.getTimeHistoryByType(folderIds.get(i), daysAmount);
				ArrayList<Double> newValues = new ArrayList<>();
				for (int x = 0; x < preValue.size(); x++) {
					// 60000 ms per minute, so 90000 becomes 1.5. The legend multiplies by 60000
					// again to pass milliseconds to prefs.formatDuration.
					newValues.add(preValue.get(x) / 60000);
				}
				values.add(newValues);
			}
			// values stored under "xx", shown as all languages
			ArrayList<Double> preValue = prefs.getTimeHistoryByType("xx", daysAmount);
			// Same minute conversion for the "xx" bucket.
			ArrayList<Double> newValues = new ArrayList<>();
			for (int x = 0; x < preValue.size(); x++) {
				newValues.add(preValue.get(x) / 60000);
			}
			values.add(newValues);
		} else if (by == 1) {
			for (int i = 0; i < lastMethodIndex; i++) {
				ArrayList<Double> preValue = prefs.getTimeHistory(i, daysAmount);
				ArrayList<Double> newValues = new ArrayList<>();
				for (int x = 0; x < preValue.size(); x++) {
					newValues.add(preValue.get(x) / 60000);
				}
				values.add(newValues);
			}
			// Same minute conversion for the -1 bucket.
			ArrayList<Double> preValue = prefs.getTimeHistory(-1, daysAmount);
			ArrayList<Double> newValues = new ArrayList<>();
			for (int x = 0; x < preValue.size(); x++) {
				newValues.add(preValue.get(x) / 60000);
			}
			values.add(newValues);
		}
		// SETUP CHART:
		ArrayList<ArrayList<Entry>> chartValues = new ArrayList<>();
		for (int x = 0; x < values.size(); x++) {
			ArrayList<Entry> entries = new ArrayList<>();
			for (int y = 0; y < values.get(x).size(); y++) {
				double valueInverted = values.get(x).get(values.get(x).size() - y - 1);
				Entry entry = new Entry(y, Float.parseFloat("" + valueInverted));
				entries.add(entry);
			}
			chartValues.add(entries);
		}
		// PUT ENTRIES IN A DATA OBJECT:
		LineData data = new LineData();
		for (int i = 0; i < chartValues.size(); i++) {
			int color = colors[i % colors.length];
			int darkColor = darkColors[i % colors.length];
			LineDataSet curDataSet = new LineDataSet(chartValues.get(i), "value_" + i);
			curDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			curDataSet.setColor(color);
			curDataSet.setCircleColor(darkColor);
			curDataSet.setLineWidth(2f);
			curDataSet.setCircleRadius(3f);
			curDataSet.setFillColor(ColorTemplate.getHoloBlue());
			curDataSet.setHighLightColor(Color.RED);
			curDataSet.setDrawCircleHole(false);
			data.addDataSet(curDataSet);
		}
		data.setValueTextSize(9f);
		data.setDrawValues(false);
		timeChart.setData(data);
		return values;
	}
	/**
	 * Same flow as fillWordsChart with accuracy histories, charted unchanged.
	 */
	private ArrayList<ArrayList<Double>> fillAnswersChart(int daysAmount, int by) {
		// COLLECT DATA:
		// collect chart values (depending on LEARN BY setting)
		ArrayList<ArrayList<Double>> values = new ArrayList<>();
		if (by == 0) {
			ArrayList<String> folderNames = prefs.getSettingList("language_list");
			ArrayList<String> folderIds = prefs.getSettingList("language_id_list");
			if (folderNames == null || folderIds == null) {
				folderNames = new ArrayList<>();
				folderIds = new ArrayList<>();
			}
			// The loop count comes from language_list while ids are read from language_id_list at
			// the same index, so both lists need the same order and at least as many ids as names.
			for (int i = 0; i < folderNames.size(); i++) {
				values.add(prefs.getAccuracyHistoryByType(folderIds.get(i), daysAmount));
			}
			// values stored under "xx", shown as all languages
			ArrayList<Double> noLangValues = prefs.getAccuracyHistoryByType("xx", daysAmount);
			values.add(noLangValues);
		} else if (by == 1) {
			for (int i = 0; i < lastMethodIndex; i++) {
				values.add(prefs.getAccuracyHistory(i, daysAmount));
			}
			ArrayList<Double> lastValues = prefs.getAccuracyHistory(-1, daysAmount);
			values.add(lastValues);
		}
		// SETUP CHART:
		ArrayList<ArrayList<Entry>> chartValues = new ArrayList<>();
		for (int x = 0; x < values.size(); x++) {
			ArrayList<Entry> entries = new ArrayList<>();
			for (int y = 0; y < values.get(x).size(); y++) {
				double valueInverted = values.get(x).get(values.get(x).size() - y - 1);
				Entry entry = new Entry(y, Float.parseFloat("" + valueInverted));
				entries.add(entry);
			}
			chartValues.add(entries);
		}
		// PUT ENTRIES IN A DATA OBJECT:
		LineData data = new LineData();
		for (int i = 0; i < chartValues.size(); i++) {
			int color = colors[i % colors.length];
			int darkColor = darkColors[i % colors.length];
			LineDataSet curDataSet = new LineDataSet(chartValues.get(i), "value_" + i);
			curDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			curDataSet.setColor(color);
			curDataSet.setCircleColor(darkColor);
			curDataSet.setLineWidth(2f);
			curDataSet.setCircleRadius(3f);
			curDataSet.setFillColor(ColorTemplate.getHoloBlue());
			curDataSet.setHighLightColor(Color.RED);
			curDataSet.setDrawCircleHole(false);
			data.addDataSet(curDataSet);
		}
		data.setValueTextSize(9f);
		data.setDrawValues(false);
		answersChart.setData(data);
		return values;
	}

	/**
	 * Adds every element and rounds the total half-up to amountAfterDot decimals. The total goes
	 * through Double.toString, so BigDecimal rounds the printed decimal and not the binary value.
	 * Example: [1.234, 2.0] at 2 decimals gives 3.23, and [0.5, 2.0] at 0 gives 3. An empty list
	 * gives 0.
	 */
	private double sumRounded(ArrayList<Double> list, int amountAfterDot) {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += list.get(i);
		}
		BigDecimal bd = new BigDecimal(Double.toString(sum));
		bd = bd.setScale(amountAfterDot, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Averages the daily percentages over the days that have answers, rounded to a whole number.
	 * Days count back from today, as in getAccuracyHistory. A word-done record belongs to the row
	 * when its field (2 language, 3 method) equals key; a null key takes every record.
	 */
	private long averageAnswered(ArrayList<String> records, ArrayList<Double> percentages, int field, String key) {
		// Each day string is compared with field 0 of a record, so this pattern must match how
		// those dates are stored; Locale.ENGLISH fixes the digits whatever the device locale.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
		double sum = 0;
		int days = 0;
		for (int i = 0; i < percentages.size(); i++) {
			// Day i is now minus i whole 24-hour steps, formatted in the device time zone; the
			// long literal keeps the product in long arithmetic.
			String day = df.format(new Date(System.currentTimeMillis() - i * 86400000L));
			// Records form a flat list of 8 fields each; r steps to the first field of each
			// record.
			for (int r = 0; r < records.size(); r += 8) {
				if (records.get(r).equals(day) && (key == null || records.get(r + field).equals(key))) {
					sum += percentages.get(i);
					days++;
					// One matching record is enough, so a day with several records adds its
					// percentage only once.
					break;
				}
			}
		}
		// Example: percentages [80, 0, 60] with matches on days 0 and 2 give round(140 / 2) = 70,
		// and day 1 is skipped for lack of a record. No matching day returns 0 instead of dividing
		// by zero.
		return days > 0 ? Math.round(sum / days) : 0;
	}

	/**
	 * Reads both spinners, fills all three charts for the same day count and split, then rebuilds
	 * the legend table: a header row plus one row per label with a card total, total time and
	 * average percent correct.
	 */
	private void refreshStatistics() {
		// setup time
		int time = 1;
		switch (timeSpinner.getSelectedItemPosition()) {
			case 0: time = 7; break;
			case 1: time = 14; break;
			case 2: time = 28; break;
			case 3:
				// calculate the days from FirstStart until today
				time = (int) ((System.currentTimeMillis() - prefs.getLongSetting("app_first_start", 0L)) / 86400000L) + 1;
				break;
		}
		// fill charts:
		ArrayList<ArrayList<Double>> wordsValues = fillWordsChart(time, bySpinner.getSelectedItemPosition());
		ArrayList<ArrayList<Double>> timeValues = fillTimeChart(time, bySpinner.getSelectedItemPosition());
		ArrayList<ArrayList<Double>> answersValues = fillAnswersChart(time, bySpinner.getSelectedItemPosition());
		// refresh the charts:
		wordsChart.invalidate();
		wordsChart.animateX(250);
		timeChart.invalidate();
		timeChart.animateX(250);
		answersChart.invalidate();
		answersChart.animateX(250);
		//setup labels:
		ArrayList<String> labels = new ArrayList<>();
		int by = bySpinner.getSelectedItemPosition();
		if (by == 0) {
			// create labels from all folders (plus all languages)
			ArrayList<String> folderNames = prefs.getSettingList("language_list");
			// With no stored names only the all-languages label remains, matching the lone "xx"
			// series the fill methods draw.
			if (folderNames == null) folderNames = new ArrayList<>();
			for (int i = 0; i < folderNames.size(); i++) {
				labels.add(folderNames.get(i));
			}
			labels.add(getString(R.string.statistics_all_languages));
		} else if (by == 1) {
			// create labels from all learning methods
			for (int i = 0; i < lastMethodIndex; i++) {
				// Together with the next line this lists every method name in array order,
				// matching the fill methods' series order of indexes 0 .. lastMethodIndex-1 and
				// then the -1 bucket.
				labels.add(getResources().getStringArray(R.array.statistics_methods)[i]);
			}
			labels.add(getResources().getStringArray(R.array.statistics_methods)[lastMethodIndex]);
		}
		//fill the legend at the bottom
		LinearLayout legendLayout = findViewById(R.id.layout_legend);
		// Rows from the previous refresh are removed first; otherwise each selection would append
		// another full table.
		legendLayout.removeAllViews();
		// i == -1 is the header row. Rows 0 .. labels.size()-1 read wordsValues, timeValues and
		// answersValues at the same index, so each value list needs at least labels.size()
		// entries.
		// Read once for all rows of the % correct column.
		ArrayList<String> records = prefs.getSettingList("app_base_data_word_done_list");
		if (records == null) records = new ArrayList<>();
		// May be null; it is read only for language rows before the last.
		ArrayList<String> languageIds = prefs.getSettingList("language_id_list");
		// Columns per row: the card total rounded to a whole number, and the minute total rounded
		// to 2 decimals and turned back into milliseconds for formatDuration. For example, 1.5 and
		// 0.25 minutes give 1.75 * 60000 = 105000 ms.
		for (int i = -1; i < labels.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent the root layout attributes of item_stats_legend are not applied;
			// addView then gives the row legendLayout's default parameters.
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_stats_legend, null);
			// In the % column, a language row matches records on field 2 by its folder id, and a
			// method row on field 3 by its index written as a string. The final row passes a null
			// key so every record counts.
			legendLayout.addView(layout);
			// setup TextViews:
			if (i == -1) {
				// Only positions 0 and 1 set the name header; any other value leaves it as
				// inflated.
				switch (bySpinner.getSelectedItemPosition()) {
					case 0: ((TextView) layout.findViewById(R.id.textview_name)).setText(R.string.language); break;
					case 1: ((TextView) layout.findViewById(R.id.textview_name)).setText(R.string.learning_method); break;
				}
				((TextView) layout.findViewById(R.id.textview_value_1)).setText(R.string.words);
				((TextView) layout.findViewById(R.id.textview_value_2)).setText(R.string.time_studied);
				((TextView) layout.findViewById(R.id.textview_value_3)).setText(R.string.correct_answers);
			} else {
				((TextView) layout.findViewById(R.id.textview_name)).setTextColor(colors[i % colors.length]);
				((TextView) layout.findViewById(R.id.textview_value_1)).setTextColor(colors[i % colors.length]);
				((TextView) layout.findViewById(R.id.textview_value_2)).setTextColor(colors[i % colors.length]);
				((TextView) layout.findViewById(R.id.textview_value_3)).setTextColor(colors[i % colors.length]);
				((TextView) layout.findViewById(R.id.textview_name)).setText(labels.get(i));
				((TextView) layout.findViewById(R.id.textview_value_1)).setText((int)sumRounded(wordsValues.get(i), 0) + "");
				((TextView) layout.findViewById(R.id.textview_value_2)).setText(prefs.formatDuration((long) (sumRounded(timeValues.get(i), 2) * 60000)));
				// The last row is all languages or all methods.
				String key = i < labels.size() - 1 ? (by == 0 ? languageIds.get(i) : "" + i) : null;
				((TextView) layout.findViewById(R.id.textview_value_3)).setText(averageAnswered(records, answersValues.get(i), by == 0 ? 2 : 3, key) + " %");
			}
		}
	}
}
