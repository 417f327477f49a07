/*
 * Room type converter for a list of SleepData.SleepStage, stored as the stages' toString values
 * joined by spaces and parsed back token by token. Null or empty inputs map to an empty string or
 * an empty list.
 */
package cn.dradaria.fitapp.home.db.converter;

import android.arch.persistence.room.TypeConverter;

import cn.dradaria.fitapp.home.data.SleepData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SleepSegmentConverter {

	@TypeConverter
	public String encode(List<SleepData.SleepStage> stages) {
		if (stages == null || stages.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<SleepData.SleepStage> iterator = stages.iterator();
		while (iterator.hasNext()) {
			SleepData.SleepStage stage = iterator.next();
			sb.append(stage);
			sb.append(SPACE);
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	@TypeConverter
	public List<SleepData.SleepStage> decode(String s) {
		List<SleepData.SleepStage> l = new ArrayList<>();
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
			// One character is removed from each end of the token before the rest is split on
			// commas.
			String center = source.substring(1, source.length() - 1);
			String unit[] = center.split(REX);

			SleepData.SleepStage stage = new SleepData.SleepStage();
			stage.setStartTime(Long.parseLong(unit[0]));
			stage.setEndTime(Long.parseLong(unit[1]));
			// The third field is kept as text; the first two are start and end times parsed as
			// longs.
			stage.setStage(unit[2]);
			l.add(stage);
			i++;
		}
		return l;
	}

	public static final String REX = ",";

	public static final String SPACE = " ";
}
