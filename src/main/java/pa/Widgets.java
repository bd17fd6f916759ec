/*
 * Wraps atlas regions in TextureRegionDrawables and builds scene2d images and buttons on them;
 * every builder goes through one null-aware helper, so a missing region gives a widget with no
 * drawable instead of an error.
 */
package pa;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Builds images and buttons from atlas regions. A region the atlas lacks (or a hidden name) gives
 * an image or button with no drawable.
 */
public final class Widgets {
	private Widgets() {
	}

	private static TextureRegionDrawable drawable(TextureRegion region) {
		// findRegion returns null for a name the atlas lacks, and null is passed on as is.
		return region == null ? null : new TextureRegionDrawable(region);
	}

	public static TextButton createTextButton(TextureRegion region, BitmapFont font, String text) {
		// Only the up drawable is set, so the button looks the same pressed or checked; its label
		// is white.
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(drawable(region), null, null, font);
		style.fontColor = Color.WHITE;
		return new TextButton(text, style);
	}

	public static Image createImage(TextureAtlas atlas, String name) {
		return new Image(drawable(atlas.findRegion(name)));
	}

	public static Image createTitleImage(TextureAtlas atlas, String name) {
		return createImage(atlas, name);
	}

	public static Button createButton(TextureAtlas atlas, String name) {
		return new Button(drawable(atlas.findRegion(name)));
	}
}
