/*
 * Checks two things the jobs rest on: lookups in the local database that AppTestSupport puts in
 * place before each test, and how the detail screen formats one row given to it as a '#'-separated
 * string. The column helper reduces a list of rows to one key's values, so a whole lookup compares
 * as a single string.
 */
package com.ixdalin.zombies13.PlanNet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The local database's lookups and the detail screen's formats that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

	private static List<String> column(List<HashMap<String, String>> rows, String key) {
		List<String> values = new ArrayList<>();
		for (HashMap<String, String> row : rows) {
			values.add(row.get(key));
		}
		return values;
	}

	@Test
	public void districtAndDivisionListsFollowTheUsersCodes() {
		DatabaseHandler db = new DatabaseHandler(app);
		// code 0 lists all; district code 0 lists the division's; else the one district, whatever the division
		assertEquals("[101, 102, 201]", column(db.getDistrict("0", "201"), "district_code").toString());
		assertEquals("[101, 102]", column(db.getDistrict("1", "0"), "district_code").toString());
		assertEquals("[201]", column(db.getDistrict("1", "201"), "district_code").toString());
		assertEquals("[1, 2]", column(db.getDivision("0"), "division_code").toString());
		assertEquals("[2]", column(db.getDivision("2"), "division_code").toString());
	}

	@Test
	public void roadNumbersArePaddedToFourDigits() {
		DatabaseHandler db = new DatabaseHandler(app);
		assertEquals("[0011, 0106]", column(db.getRoute("201"), "road_no").toString());
		assertEquals("[1001]", column(db.getRoute("102"), "road_no").toString());
	}

	private DetailActivity detail(String data) {
		Intent intent = new Intent(app, DetailActivity.class).putExtra("data", data).putExtra("dataType", "plan");
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/** km: whole, with decimals, or already written with +; null fields stay blank. */
	@Test
	public void detailFormatsKmBudgetAndDates() {
		// Counting from 0, fields 4 and 5 are the start and end km, field 3 is the section name
		// ("null" shows as "-"), field 7 is the budget, grouped in thousands, and field 9 is the
		// contract start. 1761998400000 ms is noon UTC on 1 November 2025, and the expected year
		// 2568 is that year plus 543.
		DetailActivity a = detail("2569#0011#0101#null#7#12.500#101#1234567#null#/Date(1761998400000)/#null#null#null#null");
		assertEquals("7+000", text(a, R.id.lbKMStart));
		assertEquals("12+500", text(a, R.id.lbKMEnd));
		assertEquals("-", text(a, R.id.lbCSName));
		assertEquals("1,234,567", text(a, R.id.lbBudget));
		assertEquals("2568-11-01", text(a, R.id.lbContractStart));
		assertEquals("", text(a, R.id.lbContractEnd));
		assertEquals("", text(a, R.id.lbContractor));

		// With the budget field "null", the label is left blank rather than given the dash that a
		// missing section name gets.
		DetailActivity b = detail("2569#0011#0101#x#3+200#5#101#null#null#null#null#null#null#null");
		assertEquals("3+200", text(b, R.id.lbKMStart));
		assertEquals("5+000", text(b, R.id.lbKMEnd));
		assertEquals("", text(b, R.id.lbBudget));

		// a km with one or two decimals: .5 is 500 m, .25 is 250 m
		DetailActivity c = detail("2569#0011#0101#x#12.5#15.25#101#null#null#null#null#null#null#null");
		assertEquals("12+500", text(c, R.id.lbKMStart));
		assertEquals("15+250", text(c, R.id.lbKMEnd));
	}
}
