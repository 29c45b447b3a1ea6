/*
 * Turns a list of pojos into the ContentValues array that a bulk insert takes.
 */
package eu.albetia.util;

import android.content.ContentValues;

import eu.albetia.pojo.ContentValuesBasedPojo;

import java.util.List;

public class DBUtil {

	/**
	 * The values of each pojo, in list order, for bulkInsert. Like persist, this first sets "_id"
	 * and the timestamp, since the provider updates a row by its "_id" when the insert conflicts.
	 */
	public static ContentValues[] getCVArrayFromCVBasedPojos(List<? extends ContentValuesBasedPojo> pojos) {
		// An empty list gives an empty array.
		ContentValues[] values = new ContentValues[pojos.size()];
		for (int i = 0; i < values.length; i++) {
			ContentValuesBasedPojo pojo = pojos.get(i);
			// This must run before getCv, so that the values it returns already hold what it sets.
			pojo.setUniqueMaker();
			values[i] = pojo.getCv();
		}
		return values;
	}
}
