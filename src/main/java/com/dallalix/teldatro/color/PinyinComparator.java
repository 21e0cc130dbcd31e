/*
 * Compares only each User's sort letter, so users who share a letter compare equal.
 */
package com.dallalix.teldatro.color;

import com.dallalix.teldatro.model.User;

import java.util.Comparator;

/**
 * Orders users by sort letter like FavorShopComparator: "@" first, "#" last, the rest A-Z.
 */
public class PinyinComparator implements Comparator<User> {

    @Override
    public int compare(User a, User b) {
        // Equal letters return 0 first, so two "@" or two "#" users tie instead of both reaching
        // the -1 branch.
        if (a.getSortLetter().equals(b.getSortLetter())) {
            return 0;
        } else if (a.getSortLetter().equals("@") || b.getSortLetter().equals("#")) {
            return -1;
        } else if (a.getSortLetter().equals("#") || b.getSortLetter().equals("@")) {
            return 1;
        } else {
            // Plain string order, so "A" comes before "B".
            return a.getSortLetter().compareTo(b.getSortLetter());
        }
    }
}
