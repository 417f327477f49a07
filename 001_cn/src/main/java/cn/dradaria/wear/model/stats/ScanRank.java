/*
 * Mutable holder for a single integer rank, which is zero until set.
 */
package cn.dradaria.wear.model.stats;

public class ScanRank {
	private int rank;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
