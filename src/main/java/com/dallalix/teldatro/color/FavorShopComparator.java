/*
 * Orders FavorShop objects by their sort letter and derives such a letter from a string. compare
 * casts both arguments to FavorShop and delegates to compareSortLetters, which puts "@" first, "#"
 * last and other letters in String order. getPinyinInitial gives the upper-case first letter of
 * the first character's pinyin, or that character itself below 129.
 */
package com.dallalix.teldatro.color;

import com.dallalix.teldatro.model.FavorShop;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

public class FavorShopComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {
        FavorShop a = (FavorShop) o1;
        FavorShop b = (FavorShop) o2;
        int flag = compareSortLetters(a, b);
        return flag;

    }

    /**
     * 按首字母排序，"@" 排在最前，"#" 排在最后
     */
    public int compareSortLetters(FavorShop a, FavorShop b) {
        int flag;
        // Equal letters return 0 first, so two "@" or two "#" entries tie instead of hitting the
        // special cases below.
        if (a.getSortLetter().equals(b.getSortLetter())) {
            flag = 0;
        } else if (a.getSortLetter().equals("@") || b.getSortLetter().equals("#")) {
            flag = -1;
        } else if (a.getSortLetter().equals("#") || b.getSortLetter().equals("@")) {
            flag = 1;
        } else {
            // 根据ABCDEFG...来排序
            flag = a.getSortLetter().compareTo(b.getSortLetter());
        }
        return flag;
    }

    /**
     * 取第一个字的拼音首字母（大写）
     */
    public static String getPinyinInitial(String chinese) {
        String pybf = new String();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // The string must hold at least one character. Characters above 128 go through pinyin4j,
        // and the first reading of a polyphonic character wins.
        if (arr[0] > 128) {
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[0], defaultFormat);
                if (temp != null) {
                    pybf = String.valueOf(temp[0].charAt(0));
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        } else {
            pybf = String.valueOf(arr[0]);
        }
        // If pinyin4j returns null or throws, pybf stays empty and "" is returned. A Latin 'm'
        // becomes "M".
        return pybf.toUpperCase().trim();
    }
}
