/*
 * Orders pictures by creation time in reverse, comparing rhs to lhs, so later values sort first;
 * both arguments must be Pictures.
 */
package com.dallalix.teldatro.ui.adapter;

import com.dallalix.teldatro.model.Pictures;

import java.util.Comparator;

public class PictureTimeComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareCreateTime((Pictures) lhs, (Pictures) rhs);
    }

    // 比较时间
    public int compareCreateTime(Pictures lhs, Pictures rhs) {
        return rhs.getCreateTime().compareTo(lhs.getCreateTime());
    }
}
