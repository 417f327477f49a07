/*
 * Room type converter for a list of StepDetail. encode joins each element's toString with single
 * spaces, and decode splits on spaces and rebuilds each StepDetail from a key and an integer
 * value. Null or empty lists are stored as an empty string, and an empty or null column decodes to
 * an empty list.
 */
package cn.dradaria.fitapp.home.db.converter;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.model.StepDetail;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SportDetailConverter {

	@TypeConverter
	public String encode(List<StepDetail> details) {
		if (details == null || details.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<StepDetail> iterator = details.iterator();
		while (iterator.hasNext()) {
			StepDetail daily = iterator.next();
			sb.append(daily);
			sb.append(SPACE);
		}
		sb.deleteCharAt(sb.length() - 1);
		LogUtils.debug(TAG, "toString : " + sb.toString());
		return sb.toString();
	}

	@TypeConverter
	public List<StepDetail> decode(String s) {
		List<StepDetail> l = new ArrayList<>();
		if (TextUtils.isEmpty(s)) {
			LogUtils.debug(TAG, "str is null");
			return l;
		}
		String str[] = s.split(SPACE);
		LogUtils.debug(TAG, "str : " + Arrays.toString(str));
		int i = 0;
		while (i < str.length) {
			String source = str[i];
			// Drops one wrapping character from each end. The remaining text must be key,value
			// with an integer value, or parsing throws.
			String center = source.substring(1, source.length() - 1);
			String unit[] = center.split(REX);
			LogUtils.debug(TAG, "unit : " + Arrays.toString(unit));

			StepDetail daily = new StepDetail();
			daily.setKey(unit[0]);
			daily.setValue(Integer.valueOf(unit[1]));
			l.add(daily);
			i++;
		}
		return l;
	}

	private static final String TAG = "SportDetailConverter";

	private static final String SPACE = " ";

	private static final String REX = ",";
}
