/*
 * Converts a Date to whole seconds since the offset below, truncating milliseconds.
 */
package com.dorvedor.mon.model.local;

import java.util.Date;

public final class DateConverter {

	// 978307200000 ms is 2001-01-01T00:00:00Z
	protected static long toSecondsSince2001(Date dateToConvert) {
		return (dateToConvert.getTime() - 978307200000L) / 1000L;
	}
}
