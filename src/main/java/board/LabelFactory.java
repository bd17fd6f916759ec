/*
 * Builds scene2d labels, each with a new style that uses the "font" font loaded by
 * Analytics.assets(), the given colour and a font scale.
 */
package board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import la.Analytics;

public abstract class LabelFactory {
	public static Label createLabel(String text, Color color, float fontScale) {
		Label.LabelStyle style = new Label.LabelStyle(Analytics.assets().loadFont("font"), color);
		Label label = new Label(text, style);
		label.setFontScale(fontScale);
		return label;
	}
}
