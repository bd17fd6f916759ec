/*
 * Builds the mode menu in init(): one button per GameConfig level name, stacked down the y-down
 * world around the screen's middle, each showing its best score or a locked text. An open button
 * plays a click, stores its mode in BoardModel.slot and opens a new PlayScreen.
 */
package app.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ss.gameLogic.objects.GameConfig;

import app.play.PlayScreen;
import board.BoardModel;
import la.Analytics;
import pa.GameScreen;
import pa.Layer;
import pa.Screen;
import pa.Widgets;

/**
 * The menu: one button per mode with its high score. Modes past the unlocked one are locked;
 * choosing an open mode starts the play screen on it.
 */
public class MenuScreen extends GameScreen {
	private static final float BUTTON_SPACING = 140f;

	public final TextButton[] modeButtons = new TextButton[GameConfig.levelNames.length];

	@Override
	public void init() {
		// Runs before the loop, so the unlocked level and high scores read below are current.
		BoardModel.loadGlobals();
		TextureAtlas commonAtlas = Analytics.assets().loadAtlas("common");
		// Centres the stack on the middle: with six modes in a 1280-high world, top = 640 - 140 *
		// 5 / 2 = 290, so the buttons sit at 290, 430, ..., 990.
		float top = Screen.getHeight() / 2 - BUTTON_SPACING * (modeButtons.length - 1) / 2;
		for (int i = 0; i < modeButtons.length; i++) {
			// A final copy, because the listener below cannot capture the changing loop index.
			final int mode = i;
			// The unlocked level itself is open; only higher modes are locked.
			boolean locked = mode > BoardModel.getUnlockedLevel();
			String score = locked ? Analytics.bundle.get("locked")
					: Analytics.bundle.format("best", BoardModel.getHighScore(mode));
			TextButton button = Widgets.createTextButton(commonAtlas.findRegion("btn_mode"),
					Analytics.assets().loadFont("font"), GameConfig.levelNames[mode] + "\n" + score);
			button.getLabel().setFontScale(0.7f);
			button.setColor(locked ? Color.GRAY : GameConfig.levelColors[mode]);
			button.setPosition(Screen.getWidth() / 2, top + BUTTON_SPACING * mode, Align.center);
			if (locked) {
				// A locked button gets no listener, and disabling it also keeps it from catching
				// taps.
				button.setTouchable(Touchable.disabled);
			} else {
				button.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						Analytics.assets().playSound("click");
						BoardModel.slot = mode;
						setScreen(new PlayScreen());
					}
				});
			}
			Screen.addToLayer(Layer.ui, button);
			modeButtons[i] = button;
		}
	}
}
