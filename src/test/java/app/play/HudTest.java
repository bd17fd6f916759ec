/*
 * Drives the play screen's HUD on the headless game that GameTestBase starts. Each test picks mode
 * 0 from the menu, changes the current board, runs frames with step and taps widgets through their
 * click listeners. It then checks the HUD's groups, the board model and the stored preferences.
 * Together the tests cover the low-time extra-time offer when it is declined and when it is
 * accepted, the combo count and its time window, and a sound switch that stays off.
 */
package app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ss.gameLogic.objects.ComboBar;
import com.ss.gameLogic.objects.GameConfig;

import board.BoardModel;
import la.Analytics;
import pa.Sound;
import testsupport.GameTestBase;

public class HudTest extends GameTestBase {

	@Test
	public void declinedExtraTimeRunsOutIntoASavedLoss() {
		PlayScreen hud = startMode(0);
		// Half a second is low enough to raise the offer, and two frames let the HUD react before
		// the clock could reach zero.
		BoardModel.getCurrent().timeLeft = 0.5f;
		step(FRAME * 2);
		assertNotNull(hud.noticeGroup); // the low-time offer holds the clock
		// A full second passes, twice the time that was left, yet no result overlay appears.
		step(1f);
		assertNull(hud.overlayGroup);

		// The decline control is found as the one text button under the notice whose text is
		// empty.
		tap(find(hud.noticeGroup, TextButton.class, b -> b.getText().length() == 0));
		step(1.5f);
		assertNotNull(hud.overlayGroup);
		Label score = find(hud.dialogGroup, Label.class, l -> l.getText().toString().startsWith(Analytics.bundle.get("score")));
		assertEquals(Analytics.bundle.get("score") + 0, score.getText().toString());
		assertEquals(0, score.getActions().size); // the counter of a zero score ends
		// The loss stores zero time under the mode-0 key, and load then finds no board to resume.
		Preferences prefs = Gdx.app.getPreferences(GameConfig.prefsName);
		assertEquals(0f, prefs.getFloat("timeLeft_0"), 0f);
		assertNull(BoardModel.load());

		tap(button(hud.dialogGroup, "replay"));
		step(3f);
		assertEquals(0, BoardModel.getCurrent().getLevel());
		// The 1.5 s tolerance covers clock time that may run during the three seconds of frames
		// after the replay tap.
		assertEquals(BoardModel.getCurrent().getTimeLimit(), BoardModel.getCurrent().getTimeLeft(), 1.5f);
	}

	@Test
	public void acceptedExtraTimeIsAddedToTheBoard() {
		PlayScreen hud = startMode(0);
		// Ten seconds left still brings up the offer, which is answered with the watch button.
		BoardModel.getCurrent().timeLeft = 10f;
		step(FRAME * 2);
		tap(button(hud.noticeGroup, "watchnow"));
		step(1f);
		assertTrue(BoardModel.getCurrent().getTimeLeft() > 20f); // 10 s left, 1.5 times that added
		assertNull(hud.noticeGroup);
	}

	@Test
	public void matchesCloseTogetherRaiseTheComboUntilItsWindowEnds() {
		PlayScreen hud = startMode(0);
		matchPair();
		step(0.5f);
		// This match comes 0.5 s after the first, inside the combo window, so the count reaches 2.
		matchPair();
		assertEquals(2, hud.getComboCount());
		assertEquals(2, BoardModel.getCurrent().getBestCombo());
		// Each pair scores the base bonus, and the combo of two adds one point on top.
		assertEquals(2 * GameConfig.baseBonus + 1, BoardModel.getCurrentScore(0));

		// With no match for longer than the window, the count drops to zero but the best combo is
		// kept.
		step(ComboBar.WINDOW + 0.1f);
		assertEquals(0, hud.getComboCount());
		assertEquals(2, BoardModel.getCurrent().getBestCombo());
	}

	@Test
	public void theSoundSwitchStaysOffWhenPreferencesAreReadAgain() {
		PlayScreen hud = startMode(0);
		tap(hud.pauseButton);
		// Icon 1 is the one shown while sound is on. Its listeners are driven with touchDown, not
		// with the clicked call that tap uses.
		Image soundOn = hud.soundIcons.get(1);
		assertTrue(soundOn.isVisible());
		for (EventListener listener : soundOn.getListeners())
			((ClickListener) listener).touchDown(null, 0, 0, 0, 0);

		assertFalse(Sound.isSoundOn());
		// A fresh HeadlessPreferences reads the file again from the test directory, so this checks
		// that the value was written out and is not only held in memory.
		assertFalse(new HeadlessPreferences(GameConfig.prefsName, ".prefs-test/").getBoolean("sound", true));
		tap(button(hud.pauseGroup, "resume"));
		step(1f);
		tap(hud.pauseButton);
		// Reopening the pause menu shows icon 0 in place of icon 1.
		assertTrue(hud.soundIcons.get(0).isVisible());
	}
}
