/*
 * Plain holder for a year with a start and end month. All three are 0 until set, and nothing
 * checks that the start month is not after the end month.
 */
package com.zentalin.ilark.sbook2.activity.picker;

public class YearMonthRange {
	int year;
	int monthStart;
	int monthEnd;
	public int getMonthEnd() {
		return monthEnd;
	}
	public int getMonthStart() {
		return monthStart;
	}
	public int getYear() {
		return year;
	}
	public void setMonthEnd(int monthEnd) {
		this.monthEnd = monthEnd;
	}
	public void setMonthStart(int monthStart) {
		this.monthStart = monthStart;
	}
	public void setYear(int year) {
		this.year = year;
	}

	
}
