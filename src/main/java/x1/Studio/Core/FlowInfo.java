/*
 * Pairs two long counters, a total and a month value, with plain accessors.
 */
package x1.Studio.Core;

public class FlowInfo {
	private long Total;
	private long Month;

	public long getTotal() {
		return Total;
	}

	public void setTotal(long total) {
		Total = total;
	}

	public long getMonth() {
		return Month;
	}

	public void setMonth(long month) {
		Month = month;
	}
}
