package SSS.editor;

/**
 * The content of a new level: a floor of blocs, the player and its spawn point. "[n]" stands
 * for the level name.
 */
public class DefaultLevel
{
	public static String GetDefaultContent()
	{
		StringBuilder content = new StringBuilder();
		content.append("<Level name=\"[n]\" lbx=\"0.0\" lby=\"0.0\" rtx=\"768.0\" rty=\"-64.0\">\n");
		content.append("<Layer type=\"SSSLayerType_Physics\" id=\"0\">\n");
		// Twelve blocs, cells 0 to 11, make the floor row at y 0.
		for (int x = 0; x < 12; ++x)
		{
			content.append("\t<Actor x=\"").append(x).append("\" y=\"0\" friendly=\"physicsAuto\"/>\n");
		}
		content.append("</Layer>\n");
		content.append("<Layer type=\"SSSLayerType_Player\" id=\"0\">\n");
		// The spawn point and the player share cell (1, -1), the row next to the floor.
		content.append("\t<Actor x=\"1\" y=\"-1\" friendly=\"spawn_player\"/>\n");
		content.append("\t<Actor x=\"1\" y=\"-1\" friendly=\"player\"/>\n");
		content.append("</Layer>\n");
		content.append("</Level>\n");
		return content.toString();
	}
}
