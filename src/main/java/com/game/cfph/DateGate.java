/*
 * Tells whether today, as a yyyyMMdd number, is on or after a start date built the same way: (year
 * * 100 + month) * 100 + day.
 */
package com.game.cfph;

import java.text.SimpleDateFormat;

public final class DateGate {
	private static int startYear;
	private static int startMonth;
	private static int startDay;

	static {
		startYear = 2013;
		startMonth = 3;
		startDay = 1;
	}

	public static boolean isPastStartDate() {
		Long current = Long.valueOf(new SimpleDateFormat("yyyyMMdd")
				.format(Long.valueOf(System.currentTimeMillis())).toString());
		int target = startYear * 100 + startMonth;
		target = target * 100 + startDay;
		return current >= target;
	}

}
