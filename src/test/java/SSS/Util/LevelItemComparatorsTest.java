/*
 * Builds LevelItems with a date and thumb counts, sorts them with the date and rate comparators,
 * and compares the resulting order as space-joined names.
 */
package SSS.Util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import SSS.UI.LevelItemRateComparator;

public class LevelItemComparatorsTest
{
	static LevelItem _item(String _name, long _date, int _up, int _down)
	{
		LevelItem item = new LevelItem(_name, _date);
		item.thumbUp(_up);
		item.thumbDown(_down);
		return item;
	}

	static String _names(ArrayList<LevelItem> _items)
	{
		StringBuilder sb = new StringBuilder();
		for(LevelItem item : _items)
			sb.append(item.LevelFileName()).append(' ');
		return sb.toString().trim();
	}

	@Test public void allTabIsNewestFirst()
	{
		ArrayList<LevelItem> items = new ArrayList<LevelItem>(Arrays.asList(_item("old", 10, 0, 0), _item("new", 30, 0, 0), _item("mid", 20, 0, 0)));
		Collections.sort(items, new LevelItemDateComparator());
		assertEquals("new mid old", _names(items));
	}

	@Test public void topTabIsBestBalanceThenMostLiked()
	{
		// Balances are -4, 2, 2 and 5, so liked comes first. The tie between many and few goes to
		// many, with 7 thumbs up against 2, and disliked comes last.
		ArrayList<LevelItem> items = new ArrayList<LevelItem>(Arrays.asList(
			_item("disliked", 0, 1, 5), _item("few", 0, 2, 0), _item("many", 0, 7, 5), _item("liked", 0, 6, 1)));
		Collections.sort(items, new LevelItemRateComparator());
		assertEquals("liked many few disliked", _names(items));
	}
}
