/*
 * Room type converter between a list of DayHeartRateRange and one text column. encode joins each
 * element's toString with single spaces, and decode splits on spaces and rebuilds each element
 * from a key and two integers. A null or empty list is stored as an empty string, and decode turns
 * an empty or null column into an empty list.
 */
package cn.dradaria.fitapp.home.db.converter;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.model.DayHeartRateRange;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HeartDetailConverter {

	@TypeConverter
	public String encode(List<DayHeartRateRange> details) {
		if (details == null || details.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<DayHeartRateRange> iterator = details.iterator();
		while (iterator.hasNext()) {
			DayHeartRateRange daily = iterator.next();
			sb.append(daily);
			sb.append(SPACE);
		}
		// Drops the trailing space; the list is non-empty here, so at least one space was
		// appended.
		sb.deleteCharAt(sb.length() - 1);
		LogUtils.debug(TAG, "toString : " + sb.toString());
		return sb.toString();
	}

	@TypeConverter
	public List<DayHeartRateRange> decode(String s) {
		List<DayHeartRateRange> l = new ArrayList<>();
		if (TextUtils.isEmpty(s)) {
			LogUtils.debug(TAG, "str is null");
			return l;
		}
		String str[] = s.split(SPACE);
		LogUtils.debug(TAG, "str : " + Arrays.toString(str));
		int i = 0;
		while (i < str.length) {
			String source = str[i];
			// Strips one wrapping character from each end, so a token shorter than two characters
			// throws.
			String center = source.substring(1, source.length() - 1);
			String unit[] = center.split(REX);
			LogUtils.debug(TAG, "unit : " + Arrays.toString(unit));

			DayHeartRateRange daily = new DayHeartRateRange();
			daily.setKey(unit[0]);
			// Fields come as key, max, min in that order, and a non-numeric max or min throws
			// NumberFormatException.
			daily.setMax(Integer.valueOf(unit[1]));
			daily.setMin(Integer.valueOf(unit[2]));
			l.add(daily);
			i++;
		}
		return l;
	}

	private static final String TAG = "HeartDetailConverter";

	private static final String SPACE = " ";

	private static final String REX = ",";

}
