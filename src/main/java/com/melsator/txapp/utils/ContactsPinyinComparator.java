/*
 * Sorts c_contacts_sort items: the sort letters are compared first, and only items with equal
 * letters fall back to comparing the pinyin of their sort names.
 */
package com.melsator.txapp.utils;

import com.melsator.txapp.model.c_contacts_sort;

import java.util.Comparator;

/**
 * Orders contacts by their side-bar letter A to Z with "#" last, and by the pinyin of the sort
 * name within one letter.
 */
public class ContactsPinyinComparator implements Comparator<c_contacts_sort> {

	public int compare(c_contacts_sort o1, c_contacts_sort o2)
	{
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return 1;
			}
			if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		// The pinyin is rebuilt on every comparison; compareToIgnoreCase lets Latin letters kept
		// in a name sort without regard to case.
		return parser.getSelling(o1.getSort_name()).compareToIgnoreCase(parser.getSelling(o2.getSort_name()));
	}
}
