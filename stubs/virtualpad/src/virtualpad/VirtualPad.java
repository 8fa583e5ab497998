package virtualpad;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

/**
 * Stand-in for a gamepad device: one virtual pad, laid out as config/KeyMapping.xml's default
 * mappings expect. Its state is set from outside through a text file, read again on each poll: the
 * system property virtualpad.file, else "virtualpad.txt" in the working directory. One "NAME VALUE"
 * (or NAME=VALUE) a line, '#' starts a comment; a name the file does not give is at rest, and so is
 * every control when the file is missing.
 *   buttons, 1 pressed / 0 released (LWJGL button index): A 0, B 1, X 2, Y 3, LB 4, RB 5, BACK 8,
 *     START 9, LS 10, RS 11, GUIDE 12;
 *   sticks, -1..1 (LWJGL axis index): LX 0, LY 1 (-1 is up), RX 2, RY 3 (-1 is up);
 *   triggers, 0..1: LT axis 4 and RT axis 5, also buttons 6 and 7 (pressed from 0.5 on);
 *   POV: off, up, up-right, right, down-right, down, down-left, left, up-left.
 */
public class VirtualPad extends AbstractController
{
	static final String[] ButtonNames = { "A", "B", "X", "Y", "LB", "RB", "LT", "RT", "BACK", "START", "LS", "RS", "GUIDE" };
	static final Component.Identifier.Button[] ButtonIds = {
		Component.Identifier.Button._0, Component.Identifier.Button._1, Component.Identifier.Button._2,
		Component.Identifier.Button._3, Component.Identifier.Button._4, Component.Identifier.Button._5,
		Component.Identifier.Button._6, Component.Identifier.Button._7, Component.Identifier.Button._8,
		Component.Identifier.Button._9, Component.Identifier.Button._10, Component.Identifier.Button._11,
		Component.Identifier.Button._12 };
	static final String[] AxisNames = { "LX", "LY", "RX", "RY", "LT", "RT" };
	static final Component.Identifier.Axis[] AxisIds = {
		Component.Identifier.Axis.X, Component.Identifier.Axis.Y, Component.Identifier.Axis.RX,
		Component.Identifier.Axis.RY, Component.Identifier.Axis.Z, Component.Identifier.Axis.RZ };
	static final HashMap<String, Float> PovValues = new HashMap<String, Float>();
	static
	{
		PovValues.put("off", Component.POV.OFF);
		PovValues.put("up", Component.POV.UP);
		PovValues.put("up-right", Component.POV.UP_RIGHT);
		PovValues.put("right", Component.POV.RIGHT);
		PovValues.put("down-right", Component.POV.DOWN_RIGHT);
		PovValues.put("down", Component.POV.DOWN);
		PovValues.put("down-left", Component.POV.DOWN_LEFT);
		PovValues.put("left", Component.POV.LEFT);
		PovValues.put("up-left", Component.POV.UP_LEFT);
	}

	/**
	 * One control of the pad: its value is the last one read from the file; m_reported is the last
	 * value handed to JInput as an event.
	 */
	static class Control extends AbstractComponent
	{
		final String m_fileName;
		final boolean m_bAnalog;
		float m_value = 0.0f;
		float m_reported = 0.0f;

		Control(String fileName, Component.Identifier id, boolean analog)
		{
			super(fileName, id);
			m_fileName = fileName;
			m_bAnalog = analog;
		}

		@Override public boolean isRelative() { return false; }
		@Override public boolean isAnalog() { return m_bAnalog; }
		@Override protected float poll() { return m_value; }
	}

	final File m_stateFile;

	public VirtualPad()
	{
		super("Virtual Gamepad Controller", _buildControls(), new Controller[0], new Rumbler[0]);
		m_stateFile = new File(System.getProperty("virtualpad.file", "virtualpad.txt"));
	}

	static Component[] _buildControls()
	{
		Component[] controls = new Component[ButtonNames.length + AxisNames.length + 1];
		int i = 0;
		for (int b = 0; b < ButtonNames.length; b++)
			controls[i++] = new Control(ButtonNames[b], ButtonIds[b], false);
		for (int a = 0; a < AxisNames.length; a++)
			controls[i++] = new Control(AxisNames[a], AxisIds[a], true);
		controls[i] = new Control("POV", Component.Identifier.Axis.POV, false);
		return controls;
	}

	@Override
	public Controller.Type getType()
	{
		return Controller.Type.GAMEPAD;
	}

	/**
	 * Reads the state file. A line that does not parse is left out, so its control stays at rest.
	 */
	@Override
	protected void pollDevice() throws IOException
	{
		HashMap<String, String> values = new HashMap<String, String>();
		if (m_stateFile.isFile())
		{
			for (String line : Files.readAllLines(m_stateFile.toPath()))
			{
				int comment = line.indexOf('#');
				String[] parts = (comment >= 0 ? line.substring(0, comment) : line).trim().split("[\\s=]+");
				if (parts.length == 2)
					values.put(parts[0].toUpperCase(), parts[1].toLowerCase());
			}
		}

		for (Component component : getComponents())
		{
			Control control = (Control) component;
			String value = values.get(control.m_fileName);
			float parsed = 0.0f;
			if (control.getIdentifier() == Component.Identifier.Axis.POV)
				parsed = (value != null && PovValues.containsKey(value)) ? PovValues.get(value) : Component.POV.OFF;
			else if (value != null)
			{
				try
				{
					parsed = Math.max(-1.0f, Math.min(1.0f, Float.parseFloat(value)));
				}
				catch (NumberFormatException e)
				{
					// at rest
				}
				if (!control.m_bAnalog)
					parsed = parsed >= 0.5f ? 1.0f : 0.0f;
			}
			control.m_value = parsed;
		}
	}

	/**
	 * One event per control whose value changed since it was last reported.
	 */
	@Override
	protected boolean getNextDeviceEvent(Event event)
	{
		for (Component component : getComponents())
		{
			Control control = (Control) component;
			if (control.m_value != control.m_reported)
			{
				control.m_reported = control.m_value;
				event.set(control, control.m_value, System.nanoTime());
				return true;
			}
		}
		return false;
	}
}
