package com.zendalia.ssp.base.core.frame.listeners;

/** Told when all trackers of a report have answered. */
public interface TrackerTaskListener {
	void onTrackersReturn();
}
