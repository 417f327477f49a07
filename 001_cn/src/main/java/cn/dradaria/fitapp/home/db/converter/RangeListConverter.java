/*
 * Room type converter that stores a list of HealthData.HourlyData as the elements' toString values
 * joined by spaces, and parses that string back into new HourlyData objects. Null and empty inputs
 * map to an empty string or an empty list.
 */
package cn.dradaria.fitapp.home.db.converter;

import android.arch.persistence.room.TypeConverter;

import cn.dradaria.fitapp.home.data.HealthData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RangeListConverter {

	@TypeConverter
	public String encode(List<HealthData.HourlyData> details) {
		if (details == null || details.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<HealthData.HourlyData> iterator = details.iterator();
		while (iterator.hasNext()) {
			HealthData.HourlyData hourlyData = iterator.next();
			sb.append(hourlyData);
			sb.append(SPACE);
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	@TypeConverter
	public List<HealthData.HourlyData> decode(String s) {
		List<HealthData.HourlyData> l = new ArrayList<>();
		if (s == null) {
			return l;
		}
		if (s.length() == 0) {
			return l;
		}
		String str[] = s.split(SPACE);
		int i = 0;
		while (i < str.length) {
			String source = str[i];
			// Each token loses its first and last character before the inner text is split on
			// commas.
			String center = source.substring(1, source.length() - 1);
			String unit[] = center.split(REX);
			HealthData.HourlyData hourlyData = new HealthData.HourlyData();
			// There are four integer fields in fixed order: hour of day, step count, calorie,
			// mileage. A token with fewer than four fields throws.
			hourlyData.setHourOfDay(Integer.parseInt(unit[0]));
			hourlyData.setStepCount(Integer.parseInt(unit[1]));
			hourlyData.setCalorie(Integer.parseInt(unit[2]));
			hourlyData.setMileage(Integer.parseInt(unit[3]));

			l.add(hourlyData);

			i++;
		}
		return l;
	}

	public static final String REX = ",";

	public static final String SPACE = " ";
}
