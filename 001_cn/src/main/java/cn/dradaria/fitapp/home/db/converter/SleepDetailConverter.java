/*
 * Room type converter for a list of SleepSegment. encode joins each segment's toString with single
 * spaces, and decode splits on spaces and parses every token into a new SleepSegment. A null or
 * empty list becomes an empty string, and an empty or null column becomes an empty list.
 */
package cn.dradaria.fitapp.home.db.converter;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.model.SleepSegment;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SleepDetailConverter {

	@TypeConverter
	public String encode(List<SleepSegment> details) {
		if (details == null || details.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<SleepSegment> iterator = details.iterator();
		while (iterator.hasNext()) {
			SleepSegment daily = iterator.next();
			sb.append(daily);
			sb.append(SPACE);
		}
		// Removes the trailing space left after the last segment.
		sb.deleteCharAt(sb.length() - 1);
		LogUtils.debug(TAG, "toString : " + sb.toString());
		return sb.toString();
	}

	@TypeConverter
	public List<SleepSegment> decode(String s) {
		List<SleepSegment> l = new ArrayList<>();
		if (TextUtils.isEmpty(s)) {
			LogUtils.debug(TAG, "str is null");
			return l;
		}
		String str[] = s.split(SPACE);
		LogUtils.debug(TAG, "str : " + Arrays.toString(str));
		int i = 0;
		while (i < str.length) {
			String source = str[i];
			// After one wrapping character is stripped from each side, the inner text is type,
			// start, end, parsed as int, long and long.
			String center = source.substring(1, source.length() - 1);
			String unit[] = center.split(REX);
			LogUtils.debug(TAG, "unit : " + Arrays.toString(unit));

			SleepSegment daily = new SleepSegment();
			daily.setType(Integer.valueOf(unit[0]));
			daily.setSt(Long.parseLong(unit[1]));
			daily.setEt(Long.parseLong(unit[2]));
			l.add(daily);
			i++;
		}
		return l;
	}

	private static final String TAG = "SleepDetailConverter";

	private static final String SPACE = " ";

	private static final String REX = ",";
}
