/*
 * Checks whether a local ring's path equals the title, subtitle or icon field of one
 * UsingRingPathInfo, or appears in its tags or keywords collections, either as a combined check or
 * one field at a time.
 */
package cn.dradaria.thememanager.ringtone;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;

/**
 * Matches a LocalRing's path against the fields of a UsingRingPathInfo by exact string equality.
 */
public class RingMatcher {

	private UsingRingPathInfo ringInfo;

	public RingMatcher(UsingRingPathInfo ringInfo) {
		this.ringInfo = ringInfo;
	}

	/**
	 * Returns true when any of the five checks holds. A null ringInfo or an empty path returns
	 * false before any field is read.
	 */
	public boolean matchesAny(LocalRing ring) {
		String ringPath = ring.getRingPath();

		if (ringInfo == null || TextUtils.isEmpty(ringPath)) {
			return false;
		}

		return (ringPath.equals(ringInfo.getTitle()) || ringPath
				.equals(ringInfo.getSubtitle())
				|| ringPath.equals(ringInfo.getIcon())
				|| (ringInfo.getTags() != null && ringInfo.getTags()
						.contains(ringPath)) || (ringInfo.getKeywords() != null && ringInfo
				.getKeywords().contains(ringPath)));
	}

	/**
	 * Unlike matchesAny, this and the other single-field checks do not test ringInfo for null, so
	 * they require a matcher built with non-null info.
	 */
	public boolean matchesPrimary(LocalRing ring) {
		String ringPath = ring.getRingPath();

		return !TextUtils.isEmpty(ringPath) && ringPath.equals(ringInfo.getTitle());
	}

	public boolean matchesSecondary(LocalRing ring) {
		String ringPath = ring.getRingPath();

		return !TextUtils.isEmpty(ringPath) && ringPath.equals(ringInfo.getSubtitle());
	}

	public boolean matchesTertiary(LocalRing ring) {
		String ringPath = ring.getRingPath();

		return !TextUtils.isEmpty(ringPath) && ringPath.equals(ringInfo.getIcon());
	}

	public boolean matchesFirstList(LocalRing ring) {
		String ringPath = ring.getRingPath();

		// The null checks on the collection mean that missing tags simply give false.
		return !TextUtils.isEmpty(ringPath) && ringInfo.getTags() != null
				&& ringInfo.getTags().contains(ringPath);
	}

	public boolean matchesSecondList(LocalRing ring) {
		String ringPath = ring.getRingPath();

		return !TextUtils.isEmpty(ringPath) && ringInfo.getKeywords() != null
				&& ringInfo.getKeywords().contains(ringPath);
	}

}
