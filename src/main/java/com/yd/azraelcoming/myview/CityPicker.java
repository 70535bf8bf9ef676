/*
 * Two NumberPickers, for province and city. Picking a province reloads the city picker from that
 * province's array and moves it to the first city. Selections are indexes; getCity turns the
 * current pair back into the city name.
 */
package com.yd.azraelcoming.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.yd.azraelcoming.R;

/**
 * Picks a province and one of its cities. The provinces are R.array.province; R.array.city holds,
 * at the same index, the string array of each province's cities. IDs are indexes into them.
 */
public class CityPicker extends LinearLayout {
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		String[] provinces = getResources().getStringArray(R.array.province);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
		provincePicker.setMinValue(0);
		// Province indexes run from 0 to provinces.length - 1, one per displayed name.
		provincePicker.setMaxValue(provinces.length - 1);
		provincePicker.setDisplayedValues(provinces);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A new province always starts at its first city.
				showCities(newVal, 0);
			}
		});
		showCities(0, 0);
	}

	private String[] getCities(int provinceID) {
		TypedArray array = getResources().obtainTypedArray(R.array.city);
		// The TypedArray gives the resource ID of the province's own city array and is recycled at
		// once; an index with no entry gives 0.
		int citiesID = array.getResourceId(provinceID, 0);
		array.recycle();
		return getResources().getStringArray(citiesID);
	}

	private void showCities(int provinceID, int cityID) {
		String[] cities = getCities(provinceID);
		// The old names must go before the range shrinks below them.
		cityPicker.setDisplayedValues(null);
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(cities.length - 1);
		cityPicker.setDisplayedValues(cities);
		// cityID must be a valid index into the new province's cities.
		cityPicker.setValue(cityID);
	}

	public void setDefalt(int provinceID, int cityID) {
		// Setting the value in code does not call the change listener, so the cities are reloaded
		// explicitly with the wanted city.
		provincePicker.setValue(provinceID);
		showCities(provinceID, cityID);
	}

	public int getSelectedProviceID() {
		return provincePicker.getValue();
	}

	public int getSelectedCityID() {
		return cityPicker.getValue();
	}

	public String getCity() {
		// Re-reads the city array on each call rather than keeping it.
		return getCities(getSelectedProviceID())[getSelectedCityID()];
	}
}
