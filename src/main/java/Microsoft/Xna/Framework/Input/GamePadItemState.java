package Microsoft.Xna.Framework.Input;

import java.util.Arrays;
import java.util.List;

import org.lwjgl.input.Controller;

/**
 * One item of a controller that a Buttons value is mapped to: a button, one direction of an axis
 * or one direction of the POV hat (GamePadMapper).
 */
public class GamePadItemState 
{
	/// the names are the values of config/KeyMapping.xml; ButtonNN is the controller button NN-1
	public enum GamePadItemType
	{
		None,
		/**
		 * Button01 to Button32 must stay consecutive, because the button list is a slice of this
		 * enum by ordinal.
		 */
		Button01, Button02, Button03, Button04, Button05, Button06, Button07, Button08,
		Button09, Button10, Button11, Button12, Button13, Button14, Button15, Button16,
		Button17, Button18, Button19, Button20, Button21, Button22, Button23, Button24,
		Button25, Button26, Button27, Button28, Button29, Button30, Button31, Button32,
		/**
		 * isDown parses the two digits at characters 5 and 6 of these names.
		 */
		Axis_01_pos, Axis_01_neg, Axis_02_pos, Axis_02_neg, Axis_03_pos, Axis_03_neg, Axis_04_pos, Axis_04_neg,
		Axis_05_pos, Axis_05_neg, Axis_06_pos, Axis_06_neg, Axis_07_pos, Axis_07_neg, Axis_08_pos, Axis_08_neg,
		PovX_pos, PovX_neg, PovY_pos, PovY_neg
	}
	
	/// controller button index (from 0) to its item type (Button01 for 0)
	public static final List<GamePadItemType> IdButtonToGamePadItemTypeButton = Arrays.asList(GamePadItemType.values())
			.subList(GamePadItemType.Button01.ordinal(), GamePadItemType.Button32.ordinal() + 1);
	
	/// an axis or POV direction counts as pressed past this value
	public static final float PressedThreshold = 0.5f;
	
	protected GamePadItemType m_itemType;
	
	public GamePadItemState(GamePadItemType itemType)
	{
		m_itemType = itemType;
	}
	
	public GamePadItemType itemType() { return m_itemType; }
	
	/// is this item pressed on the controller (values as of its last poll)?
	public boolean isDown(Controller controller)
	{
		// None is never pressed, whatever the controller does.
		if(controller == null || m_itemType == GamePadItemType.None)
			return false;
		
		String name = m_itemType.name();
		if(name.startsWith("Button"))
		{
			int index = IdButtonToGamePadItemTypeButton.indexOf(m_itemType);
			// A button index past the controller's count reads as not pressed, and the controller
			// is not asked.
			return index < controller.getButtonCount() && controller.isButtonPressed(index);
		}
		if(name.startsWith("Axis_"))
		{
			// Axis_01_pos is axis 0
			int index = Integer.parseInt(name.substring(5, 7)) - 1;
			if(index >= controller.getAxisCount())
				return false;
			// Axis_03_neg reads axis 2 and is down below -0.5.
			return _isPast(controller.getAxisValue(index), name.endsWith("_pos"));
		}
		// Any other type is a POV direction: PovX_neg is down when getPovX() is below -0.5.
		float pov = name.startsWith("PovX") ? controller.getPovX() : controller.getPovY();
		return _isPast(pov, name.endsWith("_pos"));
	}
	
	protected static boolean _isPast(float value, boolean positive)
	{
		// The comparison is strict, so exactly 0.5 does not count as pressed.
		return positive ? value > PressedThreshold : value < -PressedThreshold;
	}
}
