/*
 * Room type converter that flattens a list of SleepDayDetail, including each day's nested
 * SleepSegment list, into one string and parses it back. encode writes seven fields per day,
 * followed by the segments' toString values separated by spaces. decode splits days first, then
 * fields, then segments, and parses each segment from its comma-separated inner text. Null or
 * empty input gives an empty string or an empty list.
 */
package cn.dradaria.fitapp.home.db.converter;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.model.SleepDayDetail;
import cn.dradaria.fitapp.cloud.model.SleepSegment;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Fields of a day are joined by '&', its segments by ' ', and days by '#'.
 */
public class SleepDayDetailConverter {

	@TypeConverter
	public String encode(List<SleepDayDetail> details) {
		if (details == null || details.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<SleepDayDetail> iterator = details.iterator();
		while (iterator.hasNext()) {
			SleepDayDetail dayDetail = iterator.next();
			sb.append(dayDetail.getDate());
			sb.append(COLUMN_SPACE);
			sb.append(dayDetail.getSt());
			sb.append(COLUMN_SPACE);
			sb.append(dayDetail.getEt());
			sb.append(COLUMN_SPACE);
			sb.append(dayDetail.getSleep());
			sb.append(COLUMN_SPACE);
			sb.append(dayDetail.getAwake());
			sb.append(COLUMN_SPACE);
			sb.append(dayDetail.getDeep());
			sb.append(COLUMN_SPACE);
			sb.append(dayDetail.getLight());
			sb.append(COLUMN_SPACE);
			// Segments form the eighth '&'-separated field, so a day with two segments ends as
			// "...&light&seg1 seg2#".
			Iterator<SleepSegment> segments = dayDetail.getDetail().iterator();
			while (segments.hasNext()) {
				SleepSegment segment = segments.next();
				sb.append(segment);
				sb.append(SPACE);
			}
			// Removes the last space. For a day with no segments it removes the '&' after light
			// instead, so that day has only seven fields.
			sb.deleteCharAt(sb.length() - 1);
			sb.append(ROW_SPACE);
		}
		// ROW_SPACE is one character, so this removes only the final '#'.
		sb.deleteCharAt(sb.length() - ROW_SPACE.length());
		LogUtils.debug(TAG, "toString : " + sb.toString());
		return sb.toString();
	}

	@TypeConverter
	public List<SleepDayDetail> decode(String s) {
		List<SleepDayDetail> l = new ArrayList<>();
		if (TextUtils.isEmpty(s)) {
			LogUtils.debug(TAG, "str is null");
			return l;
		}
		LogUtils.debug(TAG, "str : " + s.toString());

		String dayDetailSplit = s;
		// '#' and '&' carry no special regex meaning, so split treats them literally.
		String dayDetails[] = dayDetailSplit.split(ROW_SPACE);
		LogUtils.debug(TAG, "str ddddd: " + Arrays.toString(dayDetails));

		int i = 0;
		while (i < dayDetails.length) {
			SleepDayDetail dayDetail = new SleepDayDetail();

			String unitDaily[] = dayDetails[i].split(COLUMN_SPACE);
			LogUtils.debug(TAG, "unitDaily : " + Arrays.toString(unitDaily));

			// A day with only seven fields had no segments, so an empty segment array is used
			// instead of indexing past the end.
			String sleepDetail[] = unitDaily.length > 7 ? unitDaily[7].split(SPACE) : new String[0];
			LogUtils.debug(TAG, "sleepDetail : " + Arrays.toString(sleepDetail));

			List<SleepSegment> list = new ArrayList<>();
			int j = 0;
			while (j < sleepDetail.length) {
				String source = sleepDetail[j];
				// After stripping, the segment's inner text is type, start, end; the type goes
				// through Integer.valueOf and the times through Long.parseLong.
				String center = source.substring(1, source.length() - 1);
				String unit[] = center.split(REX);
				LogUtils.debug(TAG, "unit : " + Arrays.toString(unit));

				SleepSegment sleepSegment = new SleepSegment();
				sleepSegment.setType(Integer.valueOf(unit[0]));
				sleepSegment.setSt(Long.parseLong(unit[1]));
				sleepSegment.setEt(Long.parseLong(unit[2]));
				list.add(sleepSegment);

				j++;
			}

			// The first seven fields are the date, then st, et, sleep, awake, deep and light as
			// longs; a missing field throws.
			dayDetail.setDate(unitDaily[0]);
			dayDetail.setSt(Long.parseLong(unitDaily[1]));
			dayDetail.setEt(Long.parseLong(unitDaily[2]));
			dayDetail.setSleep(Long.parseLong(unitDaily[3]));
			dayDetail.setAwake(Long.parseLong(unitDaily[4]));
			dayDetail.setDeep(Long.parseLong(unitDaily[5]));
			dayDetail.setLight(Long.parseLong(unitDaily[6]));
			dayDetail.setDetail(list);

			l.add(dayDetail);
			i++;
		}
		return l;
	}

	private static final String TAG = "SleepDayDetailConverter";

	private static final String SPACE = " ";

	private static final String COLUMN_SPACE = "&";

	private static final String ROW_SPACE = "#";

	private static final String REX = ",";

}
