package com.zendalia.data.content.raw;

/** Which screen asks: the "from" value the content server gets. */
public enum RequestOptions {
	hj_gamecenter(1), hj_gamedetial(2);

	public final int from;

	RequestOptions(int from) {
		this.from = from;
	}
}
