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

import g4.d_2;

import i3.e_2;

import j3.i_2;
import j3.j_2;
import j3.k_2;

import java.math.BigDecimal;
import java.util.ArrayList;

import q3.a_2;

import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;

/**
 * Shows three line charts (words, time studied, correct answers) and a legend table. The data is
 * split either per folder or per learning method and limited to a chosen number of days.
 */
public class StatisticsActivity extends AppCompatActivity {

	private ProgressStore prefs;
	private LineChart wordsChart, timeChart, answersChart;
	private Spinner bySpinner, timeSpinner;
	private ArrayAdapter byAdapter, timeAdapter;
	private int[] colors;
	private int[] darkColors;
	private int lastMethodIndex;

	@Override
	public void onBackPressed() {
		finish();
		// Must follow finish() so this exit animation replaces the default one for this close.
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new ProgressStore(this);
		new FolderStore(this);
		// setTheme has to run before setContentView, or the layout inflates without the chosen
		// theme. If reading the stored theme throws, GreenLightTheme is applied instead.
		int lightTheme = 0;
		//set theme
		try {
			lightTheme = R.style.GreenLightTheme;
			setTheme(prefs.l("themeID", lightTheme));
		} catch (Exception e) {
			setTheme(R.style.GreenLightTheme);
			e.printStackTrace();
		}
		setContentView(R.layout.activity_statistics);
		// setup colors
		int[] lightColRes = {android.R.color.holo_green_light, android.R.color.holo_red_light,
				android.R.color.holo_blue_light, android.R.color.holo_orange_light, R.color.stats_purple, R.color.stats_yellow};
		int[] darkColRes = {android.R.color.holo_green_dark, android.R.color.holo_red_dark,
				android.R.color.holo_blue_dark, android.R.color.holo_orange_dark, R.color.stats_purple_dark, R.color.stats_yellow_dark};
		// colors and darkColors are read with the same index and the same modulo of colors.length,
		// so both resource lists must stay equal in length. With six colours, series i = 6 wraps
		// back to the first (green) entry.
		colors = new int[lightColRes.length];
		darkColors = new int[darkColRes.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = getResources().getColor(lightColRes[i]);
			darkColors[i] = getResources().getColor(darkColRes[i]);
		}
		// setup method index
		String methods[] = getResources().getStringArray(R.array.statistics_methods);
		// Methods 0 .. lastMethodIndex-1 are read by their index, and the last one under key -1.
		// statistics_methods needs at least one entry, since its last element is read directly as
		// a label.
		lastMethodIndex = methods.length - 1;
		// setup ads banner
		if (!prefs.g("ppppppp", false)) {
			final g4.g_2 adView = new g4.g_2(this);
			adView.setAdSize(g4.e_2.i);
			adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
			LinearLayout layout = (LinearLayout) findViewById(R.id.activity_layout);
			layout.addView(adView);
			// Hidden until the listener's n() runs, so the banner takes no space before then.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new g4.a_2() {
				@Override
				public void n() {
					adView.setVisibility(View.VISIBLE);
				}
			});
			d_2 adRequestBanner = new d_2.a_2().c();
			adView.b(adRequestBanner);
		}
		//setup spinners
		byAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
				getResources().getStringArray(R.array.statistics_by));
		byAdapter.setDropDownViewResource(R.layout.spinner_item);
		bySpinner = (Spinner) findViewById(R.id.spinner_by);
		bySpinner.setAdapter(byAdapter);
		// Android reports the initial selection once each spinner is laid out, so these listeners
		// are also what first fill the charts. onCreate never calls refreshStatistics itself.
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
		timeSpinner = (Spinner) findViewById(R.id.spinner_time);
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
		wordsChart = (LineChart) findViewById(R.id.linechart_words);
		wordsChart.getDescription().g(false);
		wordsChart.setTouchEnabled(false);
		wordsChart.setDragEnabled(false);
		wordsChart.setScaleEnabled(false);
		wordsChart.setDrawGridBackground(false);
		wordsChart.setHighlightPerDragEnabled(false);
		wordsChart.setPinchZoom(true);
		e_2 legend = wordsChart.getLegend();
		// legend
		legend.J(e_2.c_2.LINE);
		legend.g(false);
		legend.i(11f);
		legend.h(Color.GREEN);
		legend.M(e_2.g_2.BOTTOM);
		legend.K(e_2.d_2.LEFT);
		legend.L(e_2.e_3.HORIZONTAL);
		legend.H(false);
		legend.j(11f);
		i3.a_2 xAxis = wordsChart.getXAxis();
		xAxis.G(false);
		xAxis.F(false);
		xAxis.H(false);
		i3.i_2 leftAxis = wordsChart.getAxisLeft();
		leftAxis.h(a_2.a());
		leftAxis.E(0f);
		leftAxis.G(true);
		leftAxis.I(true);
		i3.i_2 rightAxis = wordsChart.getAxisRight();
		rightAxis.G(false);
		rightAxis.a0(false);
		rightAxis.H(false);
		//SETUP CHART 'TIME SPENT'
		timeChart = (LineChart) findViewById(R.id.linechart_time);
		timeChart.getDescription().g(false);
		timeChart.setTouchEnabled(false);
		timeChart.setDragEnabled(false);
		timeChart.setScaleEnabled(false);
		timeChart.setDrawGridBackground(false);
		timeChart.setHighlightPerDragEnabled(false);
		timeChart.setPinchZoom(true);
		e_2 legendTime = timeChart.getLegend();
		// legend
		legendTime.J(e_2.c_2.LINE);
		legendTime.g(false);
		legendTime.i(11f);
		legendTime.h(Color.GREEN);
		legendTime.M(e_2.g_2.BOTTOM);
		legendTime.K(e_2.d_2.LEFT);
		legendTime.L(e_2.e_3.HORIZONTAL);
		legendTime.H(false);
		legendTime.j(11f);
		i3.a_2 xAxisTime = timeChart.getXAxis();
		xAxisTime.G(false);
		xAxisTime.F(false);
		xAxisTime.H(false);
		i3.i_2 leftAxisTime = timeChart.getAxisLeft();
		leftAxisTime.h(a_2.a());
		leftAxisTime.E(0f);
		leftAxisTime.G(true);
		leftAxisTime.I(true);
		i3.i_2 rightAxisTime = timeChart.getAxisRight();
		rightAxisTime.G(false);
		rightAxisTime.a0(false);
		rightAxisTime.H(false);
		//SETUP CHART 'CORRECT %'
		answersChart = (LineChart) findViewById(R.id.linechart_answers);
		answersChart.getDescription().g(false);
		answersChart.setTouchEnabled(false);
		answersChart.setDragEnabled(false);
		answersChart.setScaleEnabled(false);
		answersChart.setDrawGridBackground(false);
		answersChart.setHighlightPerDragEnabled(false);
		answersChart.setPinchZoom(true);
		e_2 legendAnswers = answersChart.getLegend();
		// legend
		legendAnswers.J(e_2.c_2.LINE);
		legendAnswers.g(false);
		legendAnswers.i(11f);
		legendAnswers.h(Color.GREEN);
		legendAnswers.M(e_2.g_2.BOTTOM);
		legendAnswers.K(e_2.d_2.LEFT);
		legendAnswers.L(e_2.e_3.HORIZONTAL);
		legendAnswers.H(false);
		legendAnswers.j(11f);
		i3.a_2 xAxisAnswers = answersChart.getXAxis();
		xAxisAnswers.G(false);
		xAxisAnswers.F(false);
		xAxisAnswers.H(false);
		i3.i_2 leftAxisAnswers = answersChart.getAxisLeft();
		leftAxisAnswers.h(a_2.a());
		leftAxisAnswers.E(0f);
		leftAxisAnswers.G(true);
		leftAxisAnswers.I(true);
		i3.i_2 rightAxisAnswers = answersChart.getAxisRight();
		rightAxisAnswers.G(false);
		rightAxisAnswers.a0(false);
		rightAxisAnswers.H(false);

	}

	/**
	 * Returns one list per series, in the same order as the labels built in refreshStatistics. For
	 * by == 0 that is each folder id in stored order, then the "xx" total; for by == 1 it is
	 * methods 0 .. last-1, then -1. Any other by gives no series. The legend pairs index i of this
	 * result with labels.get(i) and colors[i].
	 */
	private ArrayList<ArrayList<Double>> fillWordsChart(int daysAmount, int by) {
		// COLLECT DATA:
		// collect chart values (depending on LEARN BY setting)
		ArrayList<ArrayList<Double>> values = new ArrayList<>();
		if (by == 0) {
			ArrayList<String> folderNames = prefs.f("language_list");
			ArrayList<String> folderIds = prefs.f("language_id_list");
			// Names and ids are used as parallel lists. If either is missing, both are dropped and
			// only the "xx" series remains.
			if (folderNames == null || folderIds == null) {
				folderNames = new ArrayList<>();
				folderIds = new ArrayList<>();
			}
			for (int i = 0; i < folderIds.size(); i++) {
				values.add(prefs.i(folderIds.get(i), daysAmount));
			}
			// values stored under "xx", shown as all languages
			ArrayList<Double> noLangValues = prefs.i("xx", daysAmount);
			values.add(noLangValues);
		} else if (by == 1) {
			for (int i = 0; i < lastMethodIndex; i++) {
				values.add(prefs.h(i, daysAmount));
			}
			ArrayList<Double> lastValues = prefs.h(-1, daysAmount);
			values.add(lastValues);
		}
		// SETUP CHART:
		ArrayList<ArrayList<i_2>> chartValues = new ArrayList<>();
		for (int x = 0; x < values.size(); x++) {
			ArrayList<i_2> temp = new ArrayList<>();
			for (int y = 0; y < values.get(x).size(); y++) {
				// Reverses each list so its last element lands at x = 0: [5, 3, 1] becomes (0,1),
				// (1,3), (2,5).
				double valueInverted = values.get(x).get(values.get(x).size() - y - 1);
				// Narrows the double to float through its string form, so 2.5 becomes 2.5f. NaN
				// and infinities parse as well.
				i_2 entry = new i_2(y, Float.parseFloat("" + valueInverted));
				temp.add(entry);
			}
			chartValues.add(temp);
		}
		// PUT ENTRIES IN A DATA OBJECT:
		j_2 data = new j_2();
		for (int i = 0; i < chartValues.size(); i++) {
			int color = colors[i % colors.length];
			int darkColor = darkColors[i % colors.length];
			k_2 curDataSet = new k_2(chartValues.get(i), "value_" + i);
			curDataSet.n0(i3.i_2.a_2.LEFT);
			curDataSet.o0(color);
			curDataSet.z0(darkColor);
			curDataSet.x0(2f);
			curDataSet.A0(3f);
			curDataSet.w0(a_2.a());
			curDataSet.v0(Color.RED);
			curDataSet.B0(false);
			data.a(curDataSet);
		}
		data.s(9f);
		data.r(false);
		wordsChart.setData(data);
		return values;
	}
	/**
	 * Same series order and chart setup as fillWordsChart, but values are converted from
	 * milliseconds to minutes before charting and returning.
	 */
	private ArrayList<ArrayList<Double>> fillTimeChart(int daysAmount, int by) {
		// COLLECT DATA:
		// collect chart values (depending on LEARN BY setting)
		ArrayList<ArrayList<Double>> values = new ArrayList<>();
		if (by == 0) {
			ArrayList<String> folderNames = prefs.f("language_list");
			ArrayList<String> folderIds = prefs.f("language_id_list");
			if (folderNames == null || folderIds == null) {
				folderNames = new ArrayList<>();
				folderIds = new ArrayList<>();
			}
			for (int i = 0; i < folderIds.size(); i++) {
				ArrayList<Double> preValue = prefs.t(folderIds.get(i), daysAmount);
				ArrayList<Double> newValues = new ArrayList<>();
				for (int x = 0; x < preValue.size(); x++) {
					// 60000 ms per minute, so 90000 becomes 1.5. The legend multiplies by 60000
					// again to pass milliseconds to prefs.u.
					newValues.add(preValue.get(x) / 60000);
				}
				values.add(newValues);
			}
			// values stored under "xx", shown as all languages
			ArrayList<Double> preValue = prefs.t("xx", daysAmount);
			ArrayList<Double> newValues = new ArrayList<>();
			for (int x = 0; x < preValue.size(); x++) {
				newValues.add(preValue.get(x) / 60000);
			}
			values.add(newValues);
		} else if (by == 1) {
			for (int i = 0; i < lastMethodIndex; i++) {
				ArrayList<Double> preValue = prefs.s(i, daysAmount);
				ArrayList<Double> newValues = new ArrayList<>();
				for (int x = 0; x < preValue.size(); x++) {
					newValues.add(preValue.get(x) / 60000);
				}
				values.add(newValues);
			}
			ArrayList<Double> preValue = prefs.s(-1, daysAmount);
			ArrayList<Double> newValues = new ArrayList<>();
			for (int x = 0; x < preValue.size(); x++) {
				newValues.add(preValue.get(x) / 60000);
			}
			values.add(newValues);
		}
		// SETUP CHART:
		ArrayList<ArrayList<i_2>> chartValues = new ArrayList<>();
		for (int x = 0; x < values.size(); x++) {
			ArrayList<i_2> temp = new ArrayList<>();
			for (int y = 0; y < values.get(x).size(); y++) {
				double valueInverted = values.get(x).get(values.get(x).size() - y - 1);
				i_2 entry = new i_2(y, Float.parseFloat("" + valueInverted));
				temp.add(entry);
			}
			chartValues.add(temp);
		}
		// PUT ENTRIES IN A DATA OBJECT:
		j_2 data = new j_2();
		for (int i = 0; i < chartValues.size(); i++) {
			int color = colors[i % colors.length];
			int darkColor = darkColors[i % colors.length];
			k_2 curDataSet = new k_2(chartValues.get(i), "value_" + i);
			curDataSet.n0(i3.i_2.a_2.LEFT);
			curDataSet.o0(color);
			curDataSet.z0(darkColor);
			curDataSet.x0(2f);
			curDataSet.A0(3f);
			curDataSet.w0(a_2.a());
			curDataSet.v0(Color.RED);
			curDataSet.B0(false);
			data.a(curDataSet);
		}
		data.s(9f);
		data.r(false);
		timeChart.setData(data);
		return values;
	}
	/**
	 * Same series order and chart setup as fillWordsChart, for the correct-answer values.
	 */
	private ArrayList<ArrayList<Double>> fillAnswersChart(int daysAmount, int by) {
		// COLLECT DATA:
		// collect chart values (depending on LEARN BY setting)
		ArrayList<ArrayList<Double>> values = new ArrayList<>();
		if (by == 0) {
			ArrayList<String> folderNames = prefs.f("language_list");
			ArrayList<String> folderIds = prefs.f("language_id_list");
			if (folderNames == null || folderIds == null) {
				folderNames = new ArrayList<>();
				folderIds = new ArrayList<>();
			}
			// Counts by folderNames but reads folderIds, so both lists must have the same length.
			for (int i = 0; i < folderNames.size(); i++) {
				values.add(prefs.e(folderIds.get(i), daysAmount));
			}
			// values stored under "xx", shown as all languages
			ArrayList<Double> noLangValues = prefs.e("xx", daysAmount);
			values.add(noLangValues);
		} else if (by == 1) {
			for (int i = 0; i < lastMethodIndex; i++) {
				values.add(prefs.d(i, daysAmount));
			}
			ArrayList<Double> lastValues = prefs.d(-1, daysAmount);
			values.add(lastValues);
		}
		// SETUP CHART:
		ArrayList<ArrayList<i_2>> chartValues = new ArrayList<>();
		for (int x = 0; x < values.size(); x++) {
			ArrayList<i_2> temp = new ArrayList<>();
			for (int y = 0; y < values.get(x).size(); y++) {
				double valueInverted = values.get(x).get(values.get(x).size() - y - 1);
				i_2 entry = new i_2(y, Float.parseFloat("" + valueInverted));
				temp.add(entry);
			}
			chartValues.add(temp);
		}
		// PUT ENTRIES IN A DATA OBJECT:
		j_2 data = new j_2();
		for (int i = 0; i < chartValues.size(); i++) {
			int color = colors[i % colors.length];
			int darkColor = darkColors[i % colors.length];
			k_2 curDataSet = new k_2(chartValues.get(i), "value_" + i);
			curDataSet.n0(i3.i_2.a_2.LEFT);
			curDataSet.o0(color);
			curDataSet.z0(darkColor);
			curDataSet.x0(2f);
			curDataSet.A0(3f);
			curDataSet.w0(a_2.a());
			curDataSet.v0(Color.RED);
			curDataSet.B0(false);
			data.a(curDataSet);
		}
		data.s(9f);
		data.r(false);
		answersChart.setData(data);
		return values;
	}

	/**
	 * Sums the list and rounds half up to amountAfterDot decimals. An empty list gives 0.0.
	 */
	private double sumRounded(ArrayList<Double> list, int amountAfterDot) {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += list.get(i);
		}
		// Built from Double.toString rather than from the double itself. That way 1.005 rounds to
		// 1.01 at two decimals, instead of to 1.00 from its binary expansion 1.00499...
		BigDecimal bd = new BigDecimal(Double.toString(sum));
		bd = bd.setScale(amountAfterDot, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Rebuilds all three charts and the legend table for the current spinner positions.
	 */
	private void refreshStatistics() {
		// setup time
		int time = 1;
		switch (timeSpinner.getSelectedItemPosition()) {
			// Positions map to 7, 14 and 28 days; any other position keeps 1.
			case 0: time = 7; break;
			case 1: time = 14; break;
			case 2: time = 28; break;
			// Whole days since first start, plus one for today: 36 hours gives 1 + 1 = 2 days.
			case 3:
				// calculate the days from FirstStart until today
				time = (int) ((System.currentTimeMillis() - prefs.o("app_first_start", 0L)) / 86400000L) + 1;
				break;
		}
		// fill charts:
		ArrayList<ArrayList<Double>> wordsValues = fillWordsChart(time, bySpinner.getSelectedItemPosition());
		ArrayList<ArrayList<Double>> timeValues = fillTimeChart(time, bySpinner.getSelectedItemPosition());
		ArrayList<ArrayList<Double>> answersValues = fillAnswersChart(time, bySpinner.getSelectedItemPosition());
		// refresh the charts:
		wordsChart.invalidate();
		wordsChart.f(250);
		timeChart.invalidate();
		timeChart.f(250);
		answersChart.invalidate();
		answersChart.f(250);
		//setup labels:
		ArrayList<String> labels = new ArrayList<>();
		int by = bySpinner.getSelectedItemPosition();
		// Label order must match the series order of the fill methods: folders in stored order,
		// then "all languages" for the "xx" series.
		if (by == 0) {
			// create labels from all folders (plus all languages)
			ArrayList<String> folderNames = prefs.f("language_list");
			if (folderNames == null) folderNames = new ArrayList<>();
			for (int i = 0; i < folderNames.size(); i++) {
				labels.add(folderNames.get(i));
			}
			labels.add(getString(R.string.statistics_all_languages));
		} else if (by == 1) {
			// create labels from all learning methods
			for (int i = 0; i < lastMethodIndex; i++) {
				// Together these add every entry of statistics_methods in order. The last one
				// names the series read under key -1.
				labels.add(getResources().getStringArray(R.array.statistics_methods)[i]);
			}
			labels.add(getResources().getStringArray(R.array.statistics_methods)[lastMethodIndex]);
		}
		//fill the legend at the bottom
		LinearLayout legendLayout = (LinearLayout) findViewById(R.id.layout_legend);
		// Cleared first so repeated refreshes do not stack rows.
		legendLayout.removeAllViews();
		// i == -1 is the header row. Rows 0 .. labels.size()-1 read wordsValues, timeValues and
		// answersValues at the same index, so each value list needs at least labels.size()
		// entries.
		for (int i = -1; i < labels.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_stats_legend, null);
			legendLayout.addView(layout);
			// setup TextViews:
			if (i == -1) {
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
				((TextView) layout.findViewById(R.id.textview_value_2)).setText(prefs.u((long) sumRounded(timeValues.get(i), 2) * 60000));
				((TextView) layout.findViewById(R.id.textview_value_3)).setText((int)sumRounded(answersValues.get(i), 0) + " %");
			}
		}
	}
}
