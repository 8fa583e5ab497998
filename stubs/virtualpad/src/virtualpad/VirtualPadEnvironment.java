package virtualpad;

import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * Stand-in for a gamepad device (these machines have none): a JInput plugin that offers one
 * virtual pad, VirtualPad, whose state is read from a small file on each poll. JInput loads it when
 * the system property jinput.plugins names this class
 * (-Djinput.plugins=virtualpad.VirtualPadEnvironment); LWJGL's Controllers then sees the pad.
 */
public class VirtualPadEnvironment extends ControllerEnvironment
{
	Controller[] m_controllers = new Controller[] { new VirtualPad() };

	@Override
	public Controller[] getControllers()
	{
		return m_controllers;
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}
}
