package SSS.UI;

import java.util.Comparator;

import SSS.Util.LevelItem;

/**
 * Orders community levels best rated first: by thumbs up minus thumbs down, then by the number
 * of thumbs up.
 */
public class LevelItemRateComparator implements Comparator<LevelItem>
{
	@Override
	public int compare(LevelItem _a, LevelItem _b)
	{
		// Arguments are swapped so higher scores sort first: 5 up and 1 down (score 4) comes
		// before 3 up and 0 down (score 3).
		int score = Integer.compare(_b.thumbUp() - _b.thumbDown(), _a.thumbUp() - _a.thumbDown());
		return score != 0 ? score : Integer.compare(_b.thumbUp(), _a.thumbUp());
	}
}
