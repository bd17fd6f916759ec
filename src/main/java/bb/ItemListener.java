package bb;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Handles an item button's tap or update: sender is the button, id the item, pid its counter.
 */
public interface ItemListener {
	/**
	 * arg is the object given to the button builder's attach call.
	 */
	String onItem(Actor sender, String id, int pid, Object arg);
}
