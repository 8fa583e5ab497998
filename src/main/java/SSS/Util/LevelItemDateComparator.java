/*
 * Sorts community level items by their modification time, newest first.
 */
package SSS.Util;

import java.util.Comparator;

/**
 * Orders community levels newest first.
 */
public class LevelItemDateComparator implements Comparator<LevelItem>
{
	@Override
	public int compare(LevelItem _a, LevelItem _b)
	{
		// Swapping the arguments puts later times first, so 2000 comes before 1000.
		return Long.compare(_b.Date(), _a.Date());
	}
}
