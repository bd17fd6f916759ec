package ab;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

/**
 * An item button: a picture with a count label, an icon and badges, named after its icon. Its parts
 * are added by la.Assets' button builder.
 */
public class TextActor extends Group {
	private final Label label;
	private final Actor icon;
	private final Array<Actor> badges;

	public TextActor(Label label, Actor icon, Array<Actor> badges) {
		this.label = label;
		this.icon = icon;
		this.badges = badges;
	}

	public void setText(String text) {
		label.setText(text);
	}

	public Label getLabel() {
		return label;
	}

	public Actor getIcon() {
		return icon;
	}

	/**
	 * Index 0 is the count frame and 1 the badge, in the order the button builder passes them; any
	 * other index throws.
	 */
	public Actor getBadge(int index) {
		return badges.get(index);
	}
}
