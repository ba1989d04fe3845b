/*
 * Walks down three levels of one string-array resource, reusing a single list: level 0 shows the
 * provinces, level 1 the cities of the chosen province, and level 2 the districts of the chosen
 * city. Each tap stores the name and the 1-based position for its level, then moves down one
 * level. The back button and the system back key move up one level, and leave the screen only from
 * level 0. A tap at level 2 returns the result and finishes.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks province, city and district in turn. Returns the text in "address" and the three codes
 * (1-based positions in each list) in "addressarr".
 */
public class AddressActivity extends Activity {
	/**
	 * Each row gives one city. The part after the second bar lists that city's districts.
	 */
	private String[] regions; // "province|city|district,district,..."
	/**
	 * Indexed by level. Entries below the current level hold the picks made so far.
	 */
	private final int[] codes = new int[3];
	private final String[] names = new String[3];
	private int level = 0;
	private ListView listView;
	private TextView titleView;
	private final List<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		regions = getResources().getStringArray(R.array.address_regions);
		titleView = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.address_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A code is the tapped row's position plus one within the list shown; for example,
				// the third district shown gives 3.
				codes[level] = position + 1;
				names[level] = items.get(position);
				if (level == 2) {
					Intent data = new Intent();
					// When province and city have the same name, the province is left out. Picks
					// A, A, B give "A B", while A, C, B give "A C B".
					data.putExtra("address", names[0].equals(names[1]) ? names[1] + " " + names[2]
							: names[0] + " " + names[1] + " " + names[2]);
					// A copy, so the result does not share the activity's array.
					data.putExtra("addressarr", codes.clone());
					setResult(RESULT_OK, data);
					finish();
				} else {
					showLevel(level + 1);
				}
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		showLevel(0);
	}

	@Override
	public void onBackPressed() {
		if (level > 0) {
			showLevel(level - 1);
		} else {
			super.onBackPressed();
		}
	}

	/** Fills the list with the provinces, the cities of the chosen province, or its districts. */
	private void showLevel(int newLevel) {
		level = newLevel;
		items.clear();
		for (String region : regions) {
			String[] parts = region.split("\\|");
			if (level == 0) {
				// Provinces repeat on every city row, so each is listed once, in the order first
				// seen.
				if (!items.contains(parts[0])) {
					items.add(parts[0]);
				}
			} else if (parts[0].equals(names[0])) {
				if (level == 1) {
					// Each matching row adds its city, so a city written on two rows would be
					// listed twice.
					items.add(parts[1]);
				} else if (parts[1].equals(names[1])) {
					for (String district : parts[2].split(",")) {
						items.add(district);
					}
				}
			}
		}
		// The title names the pick one level up, or shows the address label at the top level.
		titleView.setText(level == 0 ? getString(R.string.account_address) : names[level - 1]);
		adapter.notifyDataSetChanged();
	}
}
