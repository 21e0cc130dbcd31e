/*
 * Null-tolerant list checks, where null counts the same as an empty collection.
 */
package com.teldatro.framework.util;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	// Same elements in the same order; null counts as empty
	public static boolean isSameList(List<?> first, List<?> second) {
		// If either list is null or empty, the two match only when both are: null and an empty
		// list give true, while null and [a] give false.
		if (isEmpty(first) || isEmpty(second)) {
			return isEmpty(first) && isEmpty(second);
		}
		return first.equals(second);
	}

	public static boolean isEqual(List<?> first, List<?> second) {
		return isSameList(first, second);
	}
}
