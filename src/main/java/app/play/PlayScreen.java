/*
 * Runs one play session of a level-based puzzle on scene2d. It builds a HUD once, then for each
 * level a time bar and three item buttons, and it stacks modal dialogs on the top layer: win,
 * lose, rank complete, unlock, pause, continue and ad offers. Control starts in init, goes through
 * the continue dialog or straight to startLevel, then the ready animation, then onLevelStarted,
 * which has GameController start or resume the board; the time bar's callbacks lead to timeUp or
 * the extra-time offer. The dialogs share the fields noticeGroup, overlayGroup, pauseGroup and
 * dialogGroup, and progress is read from static BoardModel state keyed by BoardModel.slot. Most
 * state changes run as the last step of an action sequence, after the closing animation ends.
 */
package app.play;

import bb.ItemListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ss.core.action.exAction.GSimpleAction;
import com.ss.gameLogic.objects.AniView;
import com.ss.gameLogic.objects.ComboBar;
import com.ss.gameLogic.objects.GameConfig;

import la.Analytics;

import na.Effect;
import na.Effects;

import pa.ActorGroup;
import pa.GameScreen;
import pa.Layer;
import pa.Screen;
import pa.Sound;
import pa.Widgets;

import app.game.GameController;

import ra.LevelConfig;
import ra.Settings;

import board.BoardModel;
import board.LabelFactory;

import ab.TextActor;

import ka.ResultCallback;

import wa.TimeBar;

import xa.EventLog;

import za.PanelGroup;

public class PlayScreen extends GameScreen {

	/**
	 * Loaded in init. playAtlas supplies in-play art, commonAtlas supplies panels and buttons, and
	 * gameAtlas supplies the Settings.bgRegion image used by the HUD and the pause backdrop.
	 */
	public TextureAtlas playAtlas;
	public TextureAtlas commonAtlas;
	public TextureAtlas gameAtlas;

	/**
	 * Root of the HUD on the ui layer. Each modal that blocks its touches unblocks them again in
	 * every one of its close paths, so a new modal must do the same.
	 */
	public ActorGroup uiStage;

	public Label scoreLabel;
	public Label levelLabel;
	public Button pauseButton;
	/**
	 * Replaced for every level by buildTimeBar. Its timer is paused by the win, lose and time-up
	 * paths, so those paths need a level to have started.
	 */
	public TimeBar timeBar;

	public ComboBar comboBar;

	/**
	 * noticeGroup holds the one open notice-style panel and overlayGroup the one open result
	 * overlay; each is removed before a new one is made. hintTable holds the item buttons and is
	 * reused across levels.
	 */
	public PanelGroup noticeGroup;
	public PanelGroup overlayGroup;
	public PanelGroup hintTable;

	/**
	 * dialogGroup is reassigned by every build*Dialog method, and the show* method that called it
	 * then adds its buttons to it. The builder must therefore run first, or the buttons land in
	 * the previous dialog.
	 */
	public Group dialogGroup;
	public Group pauseGroup;

	public BitmapFont font;
	/**
	 * One dispatcher for every item button click and for count refreshes. It is created first in
	 * init because buildItemButtons attaches it.
	 */
	public ItemListener itemCallback;
	/**
	 * victoryEffect is set by buildVictoryDialog and stopped by dismissForNextLevel. rankEffect is
	 * set by the delayed rank or unlock callback and hidden by dismissGroup.
	 */
	public Effect victoryEffect;
	public Effect rankEffect;

	/**
	 * Each list holds two icons, added by showPauseMenu in loop order: index 0 comes from the
	 * region with suffix 1 and index 1 from suffix 2. updateToggleIcons depends on that order.
	 */
	public Array<Image> soundIcons = new Array<Image>();
	public Array<Image> musicIcons = new Array<Image>();
	public Array<Image> vibrateIcons = new Array<Image>();

	/**
	 * Counts showAdFlow calls. It is reset to zero only when a rewarded ad is actually shown.
	 */
	public int retryCount = 0;

	/**
	 * The font is loaded at construction, before init, because every text button built later takes
	 * it.
	 */
	public PlayScreen() {
		font = Analytics.assets().loadFont("font");
	}

	@Override
	public void dispose() {
	}

	/**
	 * Saves the best score, replaces any open overlay, dims the screen and builds the victory
	 * dialog, which also pauses the timer and the ads. It then adds a Next button; the tap runs
	 * dismissForNextLevel, and performAction picks the next step once the dialog has shrunk away.
	 */
	public void showWinDialog() {
		saveBestScore();

		// Only one result overlay may be on the top layer, so the old one is detached before the
		// new one is created.
		if (overlayGroup != null) {
			overlayGroup.remove();
		}

		Analytics.assets().playSound("win");

		overlayGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, overlayGroup);
		Analytics
			.assets()
			.newEffect()
			.fade("", 0.5f)
			.size(Screen.getWidth(), Screen.getHeight())
			.into(overlayGroup)
			.build();

		// This call must come before nextButton is added, because it swaps dialogGroup for the
		// victory dialog's group.
		buildVictoryDialog(overlayGroup);

		final Button nextButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("next"));

		dialogGroup.addActor(nextButton);
		nextButton.setPosition(Screen.getWidth() / 2, Screen.getHeight() / 2 + 220,
				Align.center);

		nextButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {

				// Clearing overlayGroup right after removing it means any later call finds null
				// and does nothing, so the transition below runs at most once.
				if (overlayGroup != null) {
					overlayGroup.remove();
					overlayGroup = null;

					BoardModel current = BoardModel.getCurrent();
					// Unlocking happens only on the highest unlocked slot, and only if that slot
					// is 4 or lower. Level indexes are zero-based, so the last level is count - 1.
					// Example: slot 2, unlocked 2, 10 levels, current index 9: 9 >= 9, so unlocked
					// becomes 3 and the unlock menu shows. On an earlier slot, the last level
					// opens the rank-complete menu instead, with no unlock. Any other level starts
					// the next one and runs showAdFlow.
					if (BoardModel.slot == BoardModel.getUnlockedLevel()
							&& BoardModel.slot <= 4) {
						if (current.getLevel() >= (LevelConfig
								.getLevelCount(BoardModel.slot) - 1)) {
							Analytics.ads.trackEvent("Unlock_"
									+ BoardModel.getUnlockedLevel());
							BoardModel.setUnlockedLevel(BoardModel
									.getUnlockedLevel() + 1);
							buildUnlockMenu();
							BoardModel.save();
						}
						else {
							// startLevel moves to the following index when the board reports
							// itself completed; otherwise it replays the same index.
							startLevel(BoardModel.getCurrent());
							showAdFlow();
						}
					}
					else {
						if (current.getLevel() >= (LevelConfig
								.getLevelCount(BoardModel.slot) - 1)) {
							buildLevelCompleteMenu();
							BoardModel.save();
						}
						else {
							startLevel(BoardModel.getCurrent());
							showAdFlow();
						}
					}
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				// Disabled at once so that taps during the roughly 1.7 s dismissal cannot queue
				// more transitions.
				nextButton.setTouchable(Touchable.disabled);

				dismissForNextLevel(GSimpleAction.simpleAction(new GSimpleAction.ActInterface() {
					@Override
					public boolean act(float dt, Actor act) {
						return performAction(dt, act);
					}
				}));
			};
		});
	}

	/**
	 * Called by the TimeBar when time runs out. The timer is paused first so that it cannot fire
	 * again while the lose dialog is open. A failure is logged only when a current board exists.
	 * The best score is saved before the dialog appears.
	 */
	public final void timeUp() {
		timeBar.timer.pause();
		BoardModel.save();
		if(BoardModel.getCurrent() != null){
			Analytics.logger.logEvent("LevelFailed", BoardModel.slot, BoardModel.getCurrent().getLevel());
			// The event name joins slot and stored level index: slot 1, index 4 gives
			// "nlevel_failed_1_4".
			GameController.instance.sendEvent("nlevel_failed_" + BoardModel.slot
					+ "_" + BoardModel.getCurrent().getLevel());
		}

		saveBestScore();
		showLoseDialog();
		Gdx.app.log("time out", "");
	}

	/**
	 * Keeps the per-slot high score from ever going down. It writes only on a strictly greater
	 * score, so a tie leaves the stored value as it is.
	 */
	public void saveBestScore() {
		long score = BoardModel.getCurrentScore(BoardModel.slot);
		if (score > BoardModel.getHighScore(BoardModel.slot)) {
			BoardModel.setHighScore(score, BoardModel.slot);
		}
	}

	/**
	 * Wired as the TimeBar's low-time callback in buildTimeBar. It opens the extra-time reward
	 * offer.
	 */
	public final void onTimeLow() {
		showRewardAdDialog();
	}

	/**
	 * cur is a 1-based level number. The text is the prefix, cur, "/" and the slot's level count,
	 * so level 3 of 12 reads "... 3/12".
	 */
	public void setLevelText(int cur) {
		levelLabel.setText(Analytics.bundle.get("") + " " + (cur) + "/"
				+ LevelConfig.getLevelCount(BoardModel.slot));
	}

	/**
	 * The score is appended straight after the localized prefix, with no separator added here.
	 */
	public void setScoreText() {
		scoreLabel.setText(Analytics.bundle.get("score")
				+ BoardModel.getCurrentScore(BoardModel.slot));
	}

	public int getComboCount() {
		return comboBar.getCount();
	}

	public void animateScore(int from, int to) {
		animateScoreLabel(from, to, true);
	}

	/**
	 * The counter runs from `from` to `from + to`, so `to` is an increment, not a target: from =
	 * 100 and to = 40 counts up to 140 over 0.5 s.
	 */
	public void animateScoreLabel(int from, int to, boolean showCombo) {
		scoreLabel.addAction(createScoreCounter(scoreLabel, from, from + to, 0.5f,
				showCombo));

		if (showCombo) {
			showCombo();
		}
	}

	public void showCombo() {
		comboBar.show();
	}

	/**
	 * Builds the rank-complete dialog. It scales dialogGroup to 0.8 around the logo's point, adds
	 * a looping particle effect, and makes the logo spring from 3x to 1x in 0.3 s. It also adds a
	 * stat bar, a finish line with the slot name and the slot's total score. After 0.3 s,
	 * onRankEffectDone adds a second looping effect that dismissGroup later hides.
	 */
	public final void buildRankDialog(Group parent) {
		dialogGroup = new Group();
		dialogGroup.setOrigin(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		dialogGroup.setScale(.8f);
		parent.addActor(dialogGroup);

		Effect effect = Effects.create("").spawn(dialogGroup, Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		effect.getEffect().scaleEffect(1.7f);
		effect.setLoop(true);
		Analytics.assets().playSound("unlockrank");


		Image ranklogo = Widgets.createImage(commonAtlas, "ranklogo");
		dialogGroup.addActor(ranklogo);

		ranklogo.setOrigin(Align.center);
		ranklogo.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150, Align.center);
		ranklogo.setScale(3f);

		ranklogo.addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swing));
		// Group z-indexes are clamped to the last child index, so this puts the logo above the
		// effect added before it. Children added later still draw on top of it.
		ranklogo.setZIndex(100000);

		Image overlay = Widgets.createImage(playAtlas, "bar_overlay");
		dialogGroup.addActor(overlay);
		overlay.setOrigin(Align.center);
		overlay.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 60, Align.center);
		overlay.setScaleX(2f);
		overlay.setScaleY(1.5f);

		Label unlock = LabelFactory
				.createLabel(Analytics.bundle.format("rankfinish",
						GameConfig.levelNames[BoardModel.slot]), Color.GREEN, 1f);

		dialogGroup.addActor(unlock);
		unlock.setAlignment(Align.center);
		unlock.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 50, Align.center);

		Label score = LabelFactory.createLabel(
				Analytics.bundle.format("totalScore", BoardModel.getCurrentScore(BoardModel.slot)),
				Color.YELLOW, 0.8f);

		dialogGroup.addActor(score);
		score.setAlignment(Align.center);
		score.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 110, Align.center);


		// The action is placed on the parent overlay and delayed by 0.3 s, which matches the
		// logo's pop-in time.
		parent.addAction(Actions.delay(0.3f, GSimpleAction.simpleAction(new GSimpleAction.ActInterface() {

			@Override
			public boolean act(float dt, Actor act) {
				return onRankEffectDone(dt, act);
			}
		})));
	}

	/**
	 * Builds the level-failed dialog. A title springs in, a message shows the 1-based level
	 * number, and a score label counts from 0 to the slot's current score over 0.5 s. It reads
	 * BoardModel.getCurrent(), so a board must exist.
	 */
	public final void buildLoseDialog(Group parent) {

		dialogGroup = new Group();
		dialogGroup.setOrigin(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		parent.addActor(dialogGroup);

		Image title = Widgets.createTitleImage(playAtlas, "levelfail");
		dialogGroup.addActor(title);

		title.setOrigin(Align.center);
		title.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150, Align.center);
		title.setScale(3f);

		title.addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swing));
		title.setZIndex(100000);

		Label failLabel = LabelFactory
				.createLabel(Analytics.bundle.format(
						"levelfail", BoardModel.getCurrent().getLevel() + 1), Color.GRAY, 0.6f);
		dialogGroup.addActor(failLabel);
		failLabel.setAlignment(Align.center);
		failLabel.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 10, Align.center);

		Image overlay = Widgets.createImage(playAtlas, "bar_overlay");
		dialogGroup.addActor(overlay);
		overlay.setOrigin(Align.center);
		overlay.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 80, Align.center);
		overlay.setScaleX(2f);

		// The initial text is replaced on the counter's first act call.
		Label score = LabelFactory.createLabel("SCORE: 0000", Color.WHITE,
				1f);

		dialogGroup.addActor(score);
		score.setAlignment(Align.center);
		score.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 75, Align.center);

		score.addAction(createScoreCounter(score, 0, BoardModel.getCurrentScore(BoardModel.slot), 0.5f,
				false));
	}

	/**
	 * Opens a modal notice with a message and an accept button, replacing any open notice. It
	 * blocks HUD touches and flags the stage visible until accept is tapped; after the 0.5 s
	 * shrink, the block is lifted and the flag is cleared.
	 */
	public final void showAdNotice(String msg) {
		if (noticeGroup != null) {
			noticeGroup.remove();
		}

		noticeGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, noticeGroup);
		uiStage.setTouchBlocked(true);
		GameController.instance.setStageVisible(true);
		Analytics
			.assets()
			.newEffect()
			.fade("", 0.95f)
			.size(Screen.getWidth(), Screen.getHeight())
			.into(noticeGroup)
			.build();

		final Group panel = buildPanel(Widgets
			.createTitleImage(commonAtlas, "tittle_notice"));
		noticeGroup.addActor(panel);

		Label label = LabelFactory.createLabel(msg, Color.WHITE, 0.85f);
		label.setAlignment(Align.center);
		panel.addActor(label);
		// Panel children are positioned relative to the panel centre, because buildPanel centres
		// its background on the panel's (0,0).
		label.setPosition(0, -60, Align.center);


		Actor actor = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("accept"));

		panel.addActor(actor);
		actor.setPosition(0, 80, Align.center);

		actor.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {
				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {

				Analytics.assets().playSound("click");
				// The notice is removed only after the scale-out finishes, so the panel stays
				// visible while it shrinks.
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f,
					Interpolation.swingIn), GSimpleAction
					.simpleAction(new GSimpleAction.ActInterface() {
						@Override
						public boolean act(float dt, Actor act) {
							return performAction(dt, act);
						}
					})));
			};

		});
	}

	/**
	 * Plays the intro. A caption shows "prefix level/count slotName", and the first image scales
	 * 3x to 1x in 0.3 s and holds 0.15 s. Then onReadyDone shows the second image and chains
	 * doneAction. level is 1-based here because startLevel passes index + 1.
	 */
	public void showReadyAnimation(Group parent, int level,
								   GSimpleAction doneAction) {
		Analytics.assets().playSound("ready_go");

		// The caption stays on screen until onReadyDone's sequence removes it, just before
		// doneAction runs.
		final Label readyLabel = LabelFactory.createLabel(
				Analytics.bundle.get("") + " " + level + "/"
						+ LevelConfig.getLevelCount(BoardModel.slot) + " " + GameConfig.levelNames[BoardModel.slot] ,
				Color.WHITE, 1f);

		parent.addActor(readyLabel);
		readyLabel.setOrigin(Align.center);
		readyLabel.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 160, Align.center);

		final Image effect = Widgets.createTitleImage(playAtlas, "ready");
		parent.addActor(effect);

		effect.setOrigin(Align.center);
		effect.setPosition(Screen.getWidth() / 2, Screen.getHeight() / 2,
				Align.center);
		effect.setScale(3f);

		effect.addAction(Actions.sequence(
			Actions.scaleTo(1, 1, 0.3f, Interpolation.swing),
			Actions.delay(0.15f),
			GSimpleAction
				.simpleAction(new GSimpleAction.ActInterface() {
						@Override
						public boolean act(float dt, Actor act) {
							return onReadyDone(effect, parent, readyLabel,
								doneAction, dt, act);
						}
					}
				)
		));
	}

	/**
	 * Returns a per-frame action that counts a label from `from` to `to` in about `duration`
	 * seconds, then returns true to end. If `to` equals `from`, the first act call writes the
	 * final text and finishes.
	 */
	public final GSimpleAction createScoreCounter(final Label label,
			final long from, final long to, final float duration,
			final boolean runAction) {
		// step is the whole number of points per second. Example: 0 to 500 over 0.5 s gives 1000.
		final int step = (int) ((to - from) / duration);
		return GSimpleAction.simpleAction(new GSimpleAction.ActInterface() {
			private long value = from;

			@Override
			public boolean act(float dt, Actor act) {
				// Rounding up means each frame adds at least one point whenever step is positive.
				// At dt = 0.016 with step 1000, it adds about 16.
				int diff = (int) Math.ceil(dt * step);
				value += diff;
				// The value is clamped to `to`, so the last frame never shows an overshoot.
				if (value >= to) {
					value = to;
					label.setText(Analytics.bundle.get("score") + value);
					return true;
				}
				label.setText(Analytics.bundle.get("score") + value);
				return false;
			}
		});
	}

	/**
	 * Built like the rank dialog but without the unlock sound or the 0.8 scale. The lower line
	 * names the next slot, GameConfig.levelNames[slot + 1], coloured with the current slot's
	 * colour. It is reached from showWinDialog only after the slot <= 4 check.
	 */
	public final void buildUnlockDialog(Group parent) {
		dialogGroup = new Group();
		dialogGroup.setOrigin(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		parent.addActor(dialogGroup);

		Effect effect = Effects.create("").spawn(dialogGroup, Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		effect.getEffect().scaleEffect(1.7f);
		effect.setLoop(true);

		Image ranklogo = Widgets.createImage(commonAtlas, "ranklogo");
		dialogGroup.addActor(ranklogo);

		ranklogo.setOrigin(Align.center);
		ranklogo.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150, Align.center);
		ranklogo.setScale(3f);

		ranklogo.addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swing));
		ranklogo.setZIndex(100000);

		Image overlay = Widgets.createImage(playAtlas, "bar_overlay");
		dialogGroup.addActor(overlay);
		overlay.setOrigin(Align.center);
		overlay.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 60, Align.center);
		overlay.setScaleX(2f);
		overlay.setScaleY(1.5f);

		Label unlock = LabelFactory
				.createLabel(Analytics.bundle.format("rankfinish",
						GameConfig.levelNames[BoardModel.slot]), Color.GREEN,
						1f);
		dialogGroup.addActor(unlock);
		unlock.setAlignment(Align.center);
		unlock.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 50, Align.center);

		// This reads the entry at index slot + 1, so levelNames must have one more entry than the
		// highest slot that can unlock.
		Label score = LabelFactory.createLabel(
				Analytics.bundle.format(
						"rankunlock",
						GameConfig.levelNames[BoardModel.slot + 1]),
						GameConfig.levelColors[BoardModel.slot], 0.8f);
		dialogGroup.addActor(score);
		score.setAlignment(Align.center);
		score.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 110, Align.center);


		parent.addAction(Actions.delay(0.3f, GSimpleAction.simpleAction(new GSimpleAction.ActInterface() {

			@Override
			public boolean act(float dt, Actor act) {
				return onUnlockEffectDone(dt, act);
			}
		})));
	}

	/**
	 * Hides rankEffect if present and spawns a looping burst on the parent. Then dialogGroup waits
	 * 0.3 s, shrinks over 1 s while fading in 0.22 s, and waits 1 s more before running the
	 * action. That is about 2.3 s in total.
	 */
	public final void dismissGroup(Group parent, GSimpleAction action) {
		if (rankEffect != null) {
			rankEffect.setVisibleEffect(false);
		}
		Effect effect = Effects.create("").spawn(parent, Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		effect.getEffect().scaleEffect(1.7f);
		effect.setLoop(true);

		// A parallel action ends when its longest child ends, so the 1 s scale sets the length of
		// this step.
		dialogGroup.addAction(Actions.sequence(Actions.delay(0.3f,
				Actions.parallel(Actions.scaleTo(0, 0, 1f, Interpolation.swing), Actions.fadeOut(0.22f))),
				Actions.delay(1f), action));
	}

	/**
	 * Pauses the ad layer when ads are enabled, pauses the level timer, and builds the victory
	 * dialog at 0.9 scale. It shows rows for time remaining, max combo and score. The time row and
	 * score row are animated together by createTimerCounter over 1 s.
	 */
	public final void buildVictoryDialog(Group parent) {
		if(Settings.adsEnabled)
		Analytics.ads.setPaused(true);
		timeBar.timer.pause();
		dialogGroup = new Group();
		dialogGroup.setOrigin(Screen.getWidth() / 2, Screen.getHeight() / 2 - 150);
		dialogGroup.setScale(0.9f);
		parent.addActor(dialogGroup);


		victoryEffect = Effects.create("").spawn(dialogGroup, Screen.getWidth() / 2, Screen.getHeight() / 2 - 350);
		// findRegion returns null when no region has this name. In that case the effect keeps its
		// own sprites and only its scale and duration are set.
		TextureAtlas.AtlasRegion region = playAtlas.findRegion("victory_" + Analytics.ads.getVictoryStyle());
		if (region != null) {
			Sprite sprite = new Sprite(region);
			victoryEffect.getEffect().findEmitter("victory").setSprites(Array.with(sprite));
			victoryEffect.getEffect().findEmitter("victory1").setSprites(Array.with(sprite));
		}
		// The effect is scaled 3x and limited to 2.5 s. dismissForNextLevel stops it if it is
		// still playing.
		victoryEffect.getEffect().scaleEffect(3.0f);
		victoryEffect.setDuration(2.5f);

		Label title = LabelFactory.createLabel(
				Analytics.bundle.format("levelpassgreet",
						BoardModel.getCurrent().getLevel() + 1, GameConfig.levelNames[BoardModel.slot]),
				Color.GREEN, 0.6f);
		dialogGroup.addActor(title);
		title.setAlignment(Align.center);
		title.setPosition(Screen.getWidth() / 2, Screen.getHeight() / 2 - 90,
				Align.center);

		Actor overlay = Widgets.createImage(playAtlas, "bar_overlay");
		dialogGroup.addActor(overlay);
		overlay.setOrigin(Align.center);
		overlay.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 40, Align.center);
		overlay.setScaleX(2f);
		overlay.setScaleY(2f);

		Actor timeRemain = LabelFactory.createLabel(
				Analytics.bundle.get("timeremain"), Color.WHITE, 1f);
		dialogGroup.addActor(timeRemain);
		timeRemain.setPosition(Screen.getWidth() / 2 + 80,
				Screen.getHeight() / 2 - 20, Align.right);

		final Label timeScore = LabelFactory.createLabel("0000", Color.YELLOW,
				1f);
		dialogGroup.addActor(timeScore);
		timeScore.setPosition(Screen.getWidth() / 2 + 100,
				Screen.getHeight() / 2 - 20, Align.left);

		Actor comboRemain = LabelFactory.createLabel(
				Analytics.bundle.get("maxcombo"), Color.WHITE, 1f);
		dialogGroup.addActor(comboRemain);
		comboRemain.setPosition(Screen.getWidth() / 2 + 80,
				Screen.getHeight() / 2 + 40, Align.right);

		Actor comboScore = LabelFactory.createLabel(BoardModel.getCurrent().getBestCombo() + "",
			Color.YELLOW, 1f);
		dialogGroup.addActor(comboScore);
		comboScore.setPosition(Screen.getWidth() / 2 + 100,
				Screen.getHeight() / 2 + 40, Align.left);

		Actor scoreRemain = LabelFactory.createLabel(
				Analytics.bundle.get("score"), Color.WHITE, 1f);
		dialogGroup.addActor(scoreRemain);
		scoreRemain.setPosition(Screen.getWidth() / 2 + 80,
				Screen.getHeight() / 2 + 100, Align.right);

		final Label totalScore = LabelFactory.createLabel("0000", Color.YELLOW,
				1f);
		dialogGroup.addActor(totalScore);
		totalScore.setPosition(Screen.getWidth() / 2 + 100,
				Screen.getHeight() / 2 + 100, Align.left);

		// The cast binds to getTimeLeft alone, so fractional seconds are dropped before
		// multiplying. With 12.7 s left and 10 per second, the bonus is 120. The total counter
		// starts at the current score minus this bonus and rises to the current score.
		int timeScoreGame = (int) BoardModel.getCurrent().getTimeLeft() * GameConfig.scorePerSecond;
		timeScore.addAction(createTimerCounter(timeScore, totalScore,
				(int) BoardModel.getCurrent().getTimeLeft(),
				BoardModel.getCurrentScore(BoardModel.slot) - timeScoreGame,
				BoardModel.getCurrentScore(BoardModel.slot), 1));
	}


	/**
	 * Unpauses ads and stops the victory effect. dialogGroup then waits 1 s, shrinks over 0.3 s
	 * and waits 0.4 s before the action, about 1.7 s in total. It requires buildVictoryDialog to
	 * have set victoryEffect.
	 */
	public final void dismissForNextLevel(GSimpleAction action) {
		if(Settings.adsEnabled)
		Analytics.ads.setPaused(false);
		System.out.println("here is next level");
		victoryEffect.setPlaying(false);
		dialogGroup
				.addAction(Actions.sequence(Actions.delay(
								1f,
								Actions.parallel(
										Actions.scaleTo(0, 0, 0.3f,
												Interpolation.swing),
										Actions.fadeOut(0.22f))),
						Actions.delay(0.4f), action));
	}

	/**
	 * Counts the score from `from` to `to` and the time from `seconds` to 0 over the same
	 * duration, so both reach their end together. Ending is decided by the score alone. With 0
	 * seconds left the bonus is 0, so from equals to and the first call finishes.
	 */
	public final GSimpleAction createTimerCounter(final Label timeScore,
			final Label totalScore, final int seconds, final long from,
			final long to, final float duration) {
		return GSimpleAction.simpleAction(new GSimpleAction.ActInterface() {
			private long stepScore;
			private float stepTime;
			private long value = from;
			private float time = seconds;

			{
				// Per-second rates. Example: seconds 12, from 880, to 1000, duration 1 gives
				// stepScore 120 and stepTime 12; after 0.5 s the total reads 940 and 6 seconds
				// remain.
				stepScore = (long) ((to - from) / duration);
				stepTime = seconds / duration;
			}

			@Override
			public boolean act(float dt, Actor act) {
				// As in createScoreCounter, rounding up guarantees progress of at least one point
				// per frame while stepScore is positive.
				int diff = (int) Math.ceil(dt * stepScore);
				this.value += diff;
				this.time -= stepTime * dt;
				// sec is the score value of the time still shown as remaining, and it feeds the
				// "timeleft" text below.
				int sec = (int) (GameConfig.scorePerSecond * time);
				if (time < 0) {
					time = 0;
				}
				// On completion it shows the final total and the raw seconds, then refreshes the
				// HUD score label through setScoreText.
				if (this.value >= to) {
					time = 0;
					this.value = to;
					totalScore.setText(this.value + "");
					timeScore.setText(seconds + "");
					setScoreText();
					return true;
				}
				totalScore.setText(this.value + "");
				timeScore.setText(Analytics.bundle.format("timeleft", seconds, sec));
				return false;
			}
		});
	}

	/**
	 * Sets each icon pair's visibility from the Sound settings, then adds a touch listener to
	 * every icon. Sound and music show icon 0 when off, and touching icon 0 turns the setting on.
	 * Vibrate uses the reverse mapping: icon 0 shows when on, and touching it turns vibrate off.
	 * Each non-empty list must hold two icons.
	 */
	public final void updateToggleIcons() {
		if (soundIcons.size != 0) {
			if (!Sound.isSoundOn()) {
				soundIcons.get(1).setVisible(false);
				soundIcons.get(0).setVisible(true);
			} else {
				soundIcons.get(0).setVisible(false);
				soundIcons.get(1).setVisible(true);
			}
			for (final Image icon : soundIcons) {
				icon.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						Analytics.assets().playSound("click");
						// indexOf with identity comparison tells which of the two icons was
						// touched, so one listener body serves both.
						if (soundIcons.indexOf(icon, true) == 0) {
							soundIcons.get(1).setVisible(true);
							soundIcons.get(0).setVisible(false);
							Sound.setSoundOn(true);
						}
						else {
							soundIcons.get(1).setVisible(false);
							soundIcons.get(0).setVisible(true);
							Sound.setSoundOn(false);
						}
						// The toggle happens on touch down rather than on click release; calling
						// super keeps ClickListener's press tracking working.
						return super.touchDown(event, x, y, pointer, button);
					}
				});
			}
		}
		if (musicIcons.size != 0) {
			if (!Sound.isMusicOn()) {
				musicIcons.get(1).setVisible(false);
				musicIcons.get(0).setVisible(true);
			} else {
				musicIcons.get(0).setVisible(false);
				musicIcons.get(1).setVisible(true);
			}
			for (final Image icon : musicIcons) {
				icon.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						Analytics.assets().playSound("click");
						if (musicIcons.indexOf(icon, true) == 0) {
							musicIcons.get(1).setVisible(true);
							musicIcons.get(0).setVisible(false);
							Sound.setMusicOn(true);
						} else {
							musicIcons.get(1).setVisible(false);
							musicIcons.get(0).setVisible(true);
							Sound.setMusicOn(false);
						}
						Analytics.assets().stopSound("");
						return super.touchDown(event, x, y, pointer, button);
					}
				});
			}
		}
		// The vibrate pair is checked with isVibrateOn without negation, which is why its indexes
		// map the opposite way to sound and music.
		if (vibrateIcons.size != 0) {
			if (Sound.isVibrateOn()) {
				vibrateIcons.get(1).setVisible(false);
				vibrateIcons.get(0).setVisible(true);
			} else {
				vibrateIcons.get(0).setVisible(false);
				vibrateIcons.get(1).setVisible(true);
			}
			for (final Image icon : vibrateIcons) {
				icon.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						Analytics.assets().playSound("click");
						if (vibrateIcons.indexOf(icon, true) == 0) {
							vibrateIcons.get(1).setVisible(true);
							vibrateIcons.get(0).setVisible(false);
							Sound.setVibrateOn(false);
						} else {
							vibrateIcons.get(1).setVisible(false);
							vibrateIcons.get(0).setVisible(true);
							Sound.setVibrateOn(true);
						}
						return super.touchDown(event, x, y, pointer, button);
					}
				});
			}
		}
	}

    /**
     * Builds the three item buttons for the current level. hintTable is created once, emptied on
     * every call so buttons do not pile up across levels, and re-added to uiStage. Each button
     * gets a count label, a badge and an effect in its top-right corner. Finally each is refreshed
     * with pid 1 (hints), 2 (swaps) or 3 (rockets).
     */
    public final void buildItemButtons() {
        // The table is 60 wide and the full view height, and the buttons sit at heights 70, 140
        // and 210 from its bottom-left.
        if (hintTable == null) {
			hintTable = new PanelGroup(60f, Screen.getViewHeight());
		}
		// Clearing before rebuilding keeps exactly three buttons in the table after each level
		// start.
		hintTable.clear();
        uiStage.addActor(hintTable);

		// The same scale is used for all three buttons.
		float itemScale = Analytics.ads.getItemScale();

		TextActor hint = Analytics.assets().
			newButton().
			image("btn_hint").
			frame("frm_count", 1f, 1f).
			badge(-5f, -5f, Align.topRight).
			text("0", "font", 0.6f).
			count(0f, 0f, Align.topRight).
			attach(this.itemCallback, "hint", 0, null).
			icon("hint").
			place(hintTable, itemScale, 70f, Align.bottomLeft).
			build();

		TextActor shuffle = Analytics.assets().
			newButton().
			image("btn_random").
			frame("frm_count", 1f, 1f).
			badge(-5f, -5f, Align.topRight).
			text("0", "font", 0.6f).
			count(0f, 0f, Align.topRight).
			attach(this.itemCallback, "random", 0, null).
			icon("shuffle").
			place(hintTable, itemScale, 140f, Align.bottomLeft).
			build();

		TextActor rocket = Analytics.assets().
			newButton().
			image("btn_rocket").
			frame("frm_count", 1f, 1f).
			badge(-5f, -5f, Align.topRight).
			text("0", "font", 0.6f).
			count(0f, 0f, Align.topRight).
			attach(this.itemCallback, "rocket", 0, null).
			icon("rocket").
			place(hintTable, itemScale, 210f, Align.bottomLeft).
			build();

		hint.getLabel().setAlignment(Align.center);
		shuffle.getLabel().setAlignment(Align.center);
		rocket.getLabel().setAlignment(Align.center);

		Analytics.assets()
			.newEffect().name("").place(hint, -5, -5, Align.topRight).zIndex(1).build();

		Analytics.assets()
			.newEffect().name("").place(shuffle, -5, -5, Align.topRight).zIndex(1).build();

		Analytics.assets()
			.newEffect().name("").place(rocket, -5, -5, Align.topRight).zIndex(1).build();

		// These refresh calls need itemCallback to exist already, which init ensures by calling
		// initItemCallback first.
		this.itemCallback.onItem(hint, "update_item", 1, null);
		this.itemCallback.onItem(shuffle, "update_item", 2, null);
		this.itemCallback.onItem(rocket, "update_item", 3, null);
    }

    /**
     * Order matters here. The item callback comes first, then the atlases, which buildHud needs.
     * GameController gets this screen before any board is loaded. Analytics screen start and end
     * are reported at the end.
     */
    @Override
	public void init() {
		initItemCallback();
		playAtlas = Analytics.assets().loadAtlas("play");
		commonAtlas = Analytics.assets().loadAtlas("common");
		gameAtlas = Analytics.assets().loadAtlas("");
		AniView.textures = Analytics.assets().loadAtlas("animals");

		buildHud();

		GameController.instance.init(this);

        BoardModel.loadGlobals();
        // A saved board leads to the continue dialog.
        BoardModel current = BoardModel.load();
		if (current != null) {
			showContinueDialog();
		}
		else {
			// current is null in this branch, so startLevel begins at index 0 and onLevelStarted
			// resets the item counts.
			startLevel(current);
		}
		// Screen start and end are reported back to back, one after the other.
		Analytics.ads.startScreen("PlayScreen_" + BoardModel.slot);
		Analytics.ads.endScreen("PlayScreen_" + BoardModel.slot);
	}

	/**
	 * Handles the item ids. "update_item" refreshes one button for pid 1 to 3. "auto" asks the
	 * controller to play matches. "random" and "hint" use a stored item when the count is positive
	 * and otherwise offer a rewarded ad. "rocket" does not read the rocket count and goes straight
	 * to the rewarded-ad path. Every case returns an empty string.
	 */
	public final void initItemCallback() {
		itemCallback = new ItemListener() {
			@Override
			public String onItem(final Actor sender, String id, int pid, Object arg) {
				switch (id) {
					case "update_item":
						// count stays 0 for any pid other than 1 to 3.
						int count = 0;
						switch (pid) {
                            case 1:
                                count = BoardModel.getHints(BoardModel.slot);
                                break;

                            case 2:
                                count = BoardModel.getSwaps(BoardModel.slot);
                                break;

                            case 3:
                                count = BoardModel.getRockets(BoardModel.slot);
                                break;
                        }
						// sender must be a TextActor. At zero, the icon and count label are hidden
						// and badge 1 is shown instead; any positive count reverses this.
						final TextActor item = (TextActor) sender;
						(item.getIcon()).setVisible(count > 0);
						(item.getLabel()).setVisible(count > 0);
						(item.getBadge(1)).setVisible(count <= 0);

						item.setText(count + "");

						// At zero, when the reward mode is 1, the ad layer's item state is reset.
						if(count == 0 && Analytics.getRewardMode() == 1){
							Analytics.ads.resetItemState();
						}

						break;

					case "auto":
						GameController.instance.autoPlayMatches();
						break;

					case "random":
						// After the shuffle, the button is refreshed with pid 2 so the shown count
						// matches BoardModel.
						if (BoardModel.getSwaps(BoardModel.slot) > 0) {
							GameController.instance.shuffleBoard();
							itemCallback.onItem(sender, "update_item", 2, null);
						} else {
							// If the ad is not ready, the notice opens and break leaves the
							// switch, so showRewarded is never called.
							if(!Analytics.ads.isReady()){
								showAdNotice(Analytics.bundle.get("adsnotready"));
								break;
							}
							Analytics.ads.showRewarded(new ResultCallback() {
								@Override
								public void done(final boolean result) {
									onSwapRewarded(sender, result);
								}
							});
						}
						break;

                    case "hint":
						count = BoardModel.getHints(BoardModel.slot);
						if (count > 0) {
							GameController.instance.showHint();
							itemCallback.onItem(sender, "update_item", 1, null);
						} else {
							if(!Analytics.ads.isReady()){
								showAdNotice(Analytics.bundle.get("adsnotready"));
								break;
							}
							Analytics.ads.showRewarded(new ResultCallback() {
								@Override
								public void done(final boolean result) {
									onHintRewarded(sender, result);
								}
							});
						}
						break;

					case "rocket":
							if(!Analytics.ads.isReady()){
								showAdNotice(Analytics.bundle.get("adsnotready"));
								break;
							}
							Analytics.ads.showRewarded(new ResultCallback() {
								@Override
								public void done(final boolean result) {
									onRocketRewarded(sender, result);
								}
							});

						break;
				}
				return "";
			}
		};
	}

	/**
	 * A successful reward grants both the hint bonus and the swap bonus, so both buttons are
	 * refreshed: the sender, and the one found by the name "shuffle". Whatever the result, HUD
	 * touches are unblocked, the stage flag is cleared and the screen end is reported.
	 */
	public final void onHintRewarded (final Actor sender, final boolean result) {
		if (result) {
            BoardModel.addHint(GameConfig.getHintBonus(), BoardModel.slot);
            BoardModel.addSwap(GameConfig.getSwapBonus(), BoardModel.slot);
			EventLog.sendEvent("reward", "item_hint");
			Analytics.ads.trackEvent("reward_item_hint");
			itemCallback.onItem(sender, "update_item", 1, null);
			// findActor searches hintTable's children by name. The "shuffle" name must match the
			// name the button carries.
			itemCallback.onItem(hintTable.findActor("shuffle"), "update_item", 2, null);
		}
		uiStage.setTouchBlocked(false);
		GameController.instance.setStageVisible(false);
		Analytics.ads.endScreen("PlayScreen_" + BoardModel.slot);
	}

	/**
	 * Mirrors onHintRewarded with the roles swapped: the sender is refreshed as pid 2 and the
	 * "hint" button as pid 1.
	 */
	public final void onSwapRewarded (final Actor sender, final boolean result) {
		if (result) {
            BoardModel.addHint(GameConfig.getHintBonus(), BoardModel.slot);
            BoardModel.addSwap(GameConfig.getSwapBonus(), BoardModel.slot);
			EventLog.sendEvent("reward", "item_swap");
			Analytics.ads.trackEvent("reward_item_swap");
			itemCallback.onItem(hintTable.findActor("hint"), "update_item", 1, null);
			itemCallback.onItem(sender, "update_item", 2, null);
		}
		uiStage.setTouchBlocked(false);
		GameController.instance.setStageVisible(false);
		Analytics.ads.endScreen("PlayScreen_" + BoardModel.slot);
	}

	/**
	 * On success, the rocket strike is started on the sender button and that button is refreshed
	 * with pid 3. The HUD is unblocked whatever the result.
	 */
	public final void onRocketRewarded (final Actor sender, final boolean result) {
		if (result) {
            // Item buttons stop taking touches so that no other item can start while the strike
            // runs.
            hintTable.setTouchable(Touchable.disabled);
            GameController.instance.startRocketStrike((TextActor) sender);
			EventLog.sendEvent("reward", "item_rocket");
			Analytics.ads.trackEvent("reward_item_rocket");
			itemCallback.onItem(sender, "update_item", 3, null);
		}
		uiStage.setTouchBlocked(false);
		GameController.instance.setStageVisible(false);
		Analytics.ads.endScreen("PlayScreen_" + BoardModel.slot);
	}

	/**
	 * Offered from init when a saved board exists. Resume replays the saved board through
	 * startLevel, New game starts from index 0 with reset items, and exit goes to the menu. Each
	 * button first shrinks the panel over 0.2 s and acts only when that ends.
	 */
	public final void showContinueDialog() {

		if (noticeGroup != null) {
			noticeGroup.remove();
		}

		noticeGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, noticeGroup);
		Analytics
			.assets()
			.newEffect()
			.fade("", 0.95f)
			.size(Screen.getWidth(), Screen.getHeight())
			.into(noticeGroup)
			.build();

		Group panel = buildPanel(Widgets.createTitleImage(commonAtlas, "tittle_notice"));
		noticeGroup.addActor(panel);

		final Label label = LabelFactory.createLabel(
				Analytics.bundle.get("continue"), Color.WHITE, 0.8f);
		label.setAlignment(Align.top);
		// The "continue" text given to createLabel is replaced at once by this formatted slot
		// message. It wraps at 90% of the panel width.
		label.setText(Analytics.bundle.format("Ncontinue",GameConfig.levelNames[BoardModel.slot]));
		label.setWidth(panel.getWidth() * 0.9f);
		label.setWrap(true);
		label.setPosition(0, -70, Align.center);

		panel.addActor(label);

		final Actor yesButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("resume"));
		panel.addActor(yesButton);
		yesButton.setPosition(130, 70, Align.center);

		yesButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {

				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					// startLevel keeps the same index for an unfinished board and moves to the
					// next one for a completed board.
					startLevel(BoardModel.getCurrent());
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};
		});

		final Actor noButton = Widgets.createTextButton(commonAtlas.findRegion("btn_red"), font,
				Analytics.bundle.get("newgame"));

		panel.addActor(noButton);
		noButton.setPosition(-130, 70, Align.center);
		noButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {

				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					// null makes startLevel begin at index 0 and makes onLevelStarted reset the
					// item counts.
					startLevel(null);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};
		});

		final Actor exitButton = Widgets.createButton(commonAtlas, "btn_exit");
		panel.addActor(exitButton);
		exitButton.setPosition(300, -210, Align.center);
		exitButton.addListener(new ClickListener() {
			private boolean performAction(float dt, Actor act) {

				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;

					setScreen(Analytics.getMenuScreen());

				}
				return true;

			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};
		});
	}

	/**
	 * Returns a panel that pops in from scale 0 to 1 over 0.6 s with its background centred on its
	 * own (0,0). Callers place children as offsets from the panel centre.
	 */
	public final Group buildPanel(Image title) {
		Group panel = new Group();
		// setOrigin(Align.center) runs while the group still has size 0, so the origin is (0,0).
		// That point is where the background is centred, so scaling pivots on the panel centre.
		panel.setScale(0f);
		panel.setOrigin(Align.center);
		panel.setPosition(Screen.getWidth() / 2, Screen.getHeight() / 2);

		panel.addAction(Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut));

		Actor board = Widgets.createImage(commonAtlas, "panel");
		panel.addActor(board);
		board.setPosition(0, 0, Align.center);
		// The panel takes the background's size so callers can size wrapped labels from
		// panel.getWidth().
		panel.setSize(board.getWidth(), board.getHeight());

		panel.addActor(title);
		title.setPosition(0, -170, Align.center);

		return panel;
	}

	/**
	 * Builds the fixed HUD once per screen: a background at 1.2x centred on screen, the pause
	 * button, score and level labels, and the combo bar. All of it goes on uiStage in the ui
	 * layer.
	 */
	public final void buildHud() {
		uiStage = new ActorGroup();
		Screen.addToLayer(Layer.ui, uiStage);

		final Actor hud = Widgets.createImage(gameAtlas, Settings.bgRegion);
		hud.setScale(1.2f);
		uiStage.addActor(hud);

		hud.setOrigin(Align.center);
		hud.setPosition(Screen.getWidth() / 2, Screen.getHeight() / 2,
				Align.center);

		float scale = Analytics.ads.getItemScale();
		pauseButton = Widgets.createButton(playAtlas, "btn_pause");
		pauseButton.setScale(2);
		uiStage.addActor(pauseButton);
		pauseButton.setPosition(Screen.getWidth() - pauseButton.getWidth() - 8,
				10);

		pauseButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				showPauseMenu();
			}

		});

		// The pause button stays hidden until onReadyGoDone shows it, so pausing is not possible
		// during the intro.
		pauseButton.setVisible(false);

		scoreLabel = LabelFactory.createLabel("", Color.WHITE, 0.7f);
		scoreLabel.setAlignment(Align.left);
		uiStage.addActor(scoreLabel);
		// The x offset adds the item scale value to 25, so it shifts with the configured item
		// scale.
		scoreLabel.setPosition(scale + 25, 25);

		levelLabel = LabelFactory.createLabel("", Color.WHITE, 0.7f);
		levelLabel.setAlignment(Align.right);
		uiStage.addActor(levelLabel);
		levelLabel.setPosition(350, 25, Align.right);

		float xCombo = Screen.getWidth() / 2 + 300;

		comboBar = new ComboBar();
		uiStage.addActor(comboBar);
		comboBar.setPosition(xCombo, 7, Align.center);
	}

	/**
	 * Replaces any previous time bar with one sized to the current board's time limit. Its
	 * callbacks are timeUp on expiry and onTimeLow on low time. It is called from onLevelStarted
	 * after the controller has started or resumed the board.
	 */
	public final void buildTimeBar() {
		if (timeBar != null)
			timeBar.remove();

		Image timeFrame = Widgets.createImage(playAtlas, "barframe");
		Image timeRemain = Widgets.createImage(playAtlas, "bar");

		timeBar = new TimeBar(timeFrame, timeRemain, null, BoardModel.getCurrent()
				.getTimeLimit(), () -> timeUp(), () -> onTimeLow());
		// The bar is centred horizontally by the width of its fill image and nudged 20 to the
		// right.
		timeBar.setPosition(Screen.getWidth() / 2 - timeRemain.getWidth() / 2 + 20,
				10);
		uiStage.addActor(timeBar);
	}

	/**
	 * Shows the rank-complete overlay for the last level of a slot. Next fades out and is
	 * disabled, waits for dismissGroup's roughly 2.3 s animation, then goes to the menu. When a
	 * leaderboard is enabled, a second button is added and both are moved 150 either side of
	 * centre.
	 */
	public void buildLevelCompleteMenu() {

		if (overlayGroup != null) {
			overlayGroup.remove();
		}

		overlayGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, overlayGroup);
		Analytics
			.assets()
			.newEffect()
			.fade("", 0.9f)
			.size(Screen.getWidth(), Screen.getHeight())
			.into(overlayGroup)
			.build();

		buildRankDialog(overlayGroup);

		final Button nextButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("next"));

		dialogGroup.addActor(nextButton);
		// offsetX stays 0 without a leaderboard, which centres Next. Next is positioned last, once
		// the offset is known.
		int offsetX = 0;

		nextButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {

				setScreen(Analytics.getMenuScreen());

				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				System.out.println("next level!!!!!!!!!!!!!!!!!");
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
				nextButton.addAction(Actions.fadeOut(0.3f));
				nextButton.setTouchable(Touchable.disabled);

				// dismissGroup reads dialogGroup, which is still the rank dialog set by
				// buildRankDialog above.
				dismissGroup(overlayGroup, GSimpleAction

						.simpleAction(new GSimpleAction.ActInterface() {
									@Override
									public boolean act(float dt, Actor act) {
										return performAction(dt, act);
									}
								}

						));
			}
		});

        if (GameConfig.isLeaderboardEnabled()) {
			offsetX = 150;
			final Button leaderboard = Widgets.createTextButton(commonAtlas.findRegion("btn_red"), font,
					Analytics.bundle.get("leaderboard"));
			dialogGroup.addActor(leaderboard);
			leaderboard.setPosition(Screen.getWidth() / 2 + offsetX, Screen.getHeight() / 2 + 260, Align.center);
			leaderboard.addListener(new ClickListener() {
				private boolean performAction(float dt, Actor act) {
					return true;
				}

				@Override
				public void clicked(InputEvent event, float x, float y) {
					Analytics.assets().playSound("click");
					nextButton.addAction(Actions.fadeOut(0.3f));
					nextButton.setTouchable(Touchable.disabled);

					dismissGroup(overlayGroup, GSimpleAction
							.simpleAction(new GSimpleAction.ActInterface() {
								@Override
								public boolean act(float dt, Actor act) {
									return performAction(dt, act);
								}
							}
							));
				}
			});
        }
        // With a leaderboard, Next moves 150 left and the leaderboard button sits 150 right.
        nextButton.setPosition(Screen.getWidth() / 2 - offsetX, Screen.getHeight() / 2 + 260, Align.center);
	}

	/**
	 * Pauses the timer, replaces the overlay and builds the lose dialog. It adds Exit and Replay
	 * 250 either side of centre. Each button shrinks the dialog over 0.3 s, then runs showAdFlow
	 * and closes the overlay before leaving or restarting.
	 */
	public void showLoseDialog() {
		timeBar.timer.pause();
		if (overlayGroup != null) {
			overlayGroup.remove();
		}

		Analytics.assets().playSound("lose");

		overlayGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, overlayGroup);

		Analytics
			.assets()
			.newEffect()
			.fade("", 0.95f)
			.size(Screen.getWidth(), Screen.getHeight())
			.into(overlayGroup)
			.build();

		buildLoseDialog(overlayGroup);

		final Actor menuButton = Widgets.createTextButton(commonAtlas.findRegion("btn_red"), font,
				Analytics.bundle.get("exit"));

		dialogGroup.addActor(menuButton);
		menuButton.setPosition(Screen.getWidth() / 2 - 250, Screen.getHeight() / 2 + 200,
				Align.center);

		menuButton.addListener(new ClickListener() {

			// showAdFlow runs before the overlay is removed and the screen changes.
			private boolean performAction(float dt, Actor act) {
				showAdFlow();
				if (overlayGroup != null) {
					overlayGroup.remove();
				}

				overlayGroup = null;

				setScreen(Analytics.getMenuScreen());

				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				dialogGroup.addAction(Actions.sequence(Actions.delay(
								0f,
								Actions.parallel(
										Actions.scaleTo(0, 0, 0.3f,
												Interpolation.swing),
										Actions.fadeOut(0.22f))),
						GSimpleAction
								.simpleAction(new GSimpleAction.ActInterface() {
									@Override
									public boolean act(float dt, Actor act) {
										return performAction(dt, act);
									}
								})));
			}
		});

		final Actor playButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("replay"));

		dialogGroup.addActor(playButton);
		playButton.setPosition(Screen.getWidth() / 2 + 250, Screen.getHeight() / 2 + 200,
				Align.center);

		playButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {
				showAdFlow();
				if (overlayGroup != null) {
					overlayGroup.remove();
				}
				overlayGroup = null;
				// Replay passes null, so the slot restarts from index 0 with the starting item
				// counts, not from the failed level.
				startLevel(null);
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				dialogGroup.addAction(Actions.sequence(Actions.delay(
								0f,
								Actions.parallel(
										Actions.scaleTo(0, 0, 0.3f,
												Interpolation.swing),
										Actions.fadeOut(0.22f))),
						GSimpleAction
								.simpleAction(new GSimpleAction.ActInterface() {
									@Override
									public boolean act(float dt, Actor act) {
										return performAction(dt, act);
									}
								})));
			}
		});
	}

	/**
	 * Every call shows an ad. Once retryCount passes the maximum and a rewarded ad is ready, that
	 * one is shown and the count resets; otherwise an interstitial is shown and the count keeps
	 * rising, so the next call tries again. Example with a maximum of 2: calls 1 and 2 show
	 * interstitials, and call 3 shows a rewarded ad if one is ready.
	 */
	public void showAdFlow(){
		// the ad results are not used here
		if (++retryCount > GameConfig.getMaxRetries()) {
			if(Analytics.ads.isReady()){
				retryCount = 0;
				Analytics.ads.showRewarded(result -> {
				});
			}else{
				Analytics.ads.showInterstitial(result -> {
				}, result -> {
				});
			}

		}
		else {
			Analytics.ads.showInterstitial(result -> {
			}, result -> {
			});
		}
	}

	/**
	 * Shows the unlock overlay after a slot is cleared. Next fades out, the dialog stops taking
	 * touches during dismissGroup's roughly 2.3 s animation, and then the rating prompt flags are
	 * set before going to the menu.
	 */
	public void buildUnlockMenu() {
		if (overlayGroup != null) {
			overlayGroup.remove();
		}
		overlayGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, overlayGroup);
		Analytics
			.assets()
			.newEffect()
			.fade("", 0.9f)
			.size(Screen.getWidth(), Screen.getHeight())
			.into(overlayGroup)
			.build();

		buildUnlockDialog(overlayGroup);

		final Button nextButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("next"));

		dialogGroup.addActor(nextButton);
		nextButton.setPosition(Screen.getWidth() / 2,
				Screen.getHeight() / 2 + 260, Align.center);

		nextButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {

				// Touch is restored on the dialog that was disabled in clicked.
				dialogGroup.setTouchable(Touchable.enabled);
				// The rating is shown once: if the preference is still true and the unlocked level
				// has reached ratingAfterMode (default 1), RatingPrompt.shown is set and the
				// preference is saved as false. Every other case marks the prompt pending instead.
				Preferences prefs = Gdx.app.getPreferences(GameConfig.prefsName);
				if (prefs.getBoolean("isShowRating", true)) {
					if (Analytics.ads.getInt("ratingAfterMode", 1) <= BoardModel.getUnlockedLevel()) {
						RatingPrompt.shown = true;
						prefs.putBoolean("isShowRating", false);
						prefs.flush();
					}
					else {
						RatingPrompt.pending = true;
					}
				}
				else {
					RatingPrompt.pending = true;
				}
				setScreen(Analytics.getMenuScreen());

				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				nextButton.addAction(Actions.fadeOut(0.3f));
				dialogGroup.setTouchable(Touchable.disabled);

				dismissGroup(overlayGroup, GSimpleAction

						.simpleAction(new GSimpleAction.ActInterface() {
									@Override
									public boolean act(float dt, Actor act) {
										return performAction(dt, act);
									}
								}

						));
			}
		});
	}

	/**
	 * Pauses ads, replaces any previous pause menu and saves the board. It shows a full-view
	 * backdrop and a panel with Resume and Exit, then blocks the HUD. Last, it rebuilds the three
	 * settings icon pairs and wires them through updateToggleIcons.
	 */
	public final void showPauseMenu() {
		if(Settings.adsEnabled)
		Analytics.ads.setPaused(true);
		if (pauseGroup != null) {
			pauseGroup.remove();
		}
		// The board is saved as soon as the menu opens, so exiting through it keeps the current
		// progress.
		BoardModel.save();

		pauseGroup = new Group();
		Screen.addToLayer(Layer.top, pauseGroup);

		Actor dim = Widgets.createImage(gameAtlas, Settings.bgRegion);
		dim.setSize(Screen.getViewWidth(), Screen.getViewHeight());
		pauseGroup.addActor(dim);

		Group panel = buildPanel(Widgets.createTitleImage(commonAtlas, "tittle_pausing"));
		pauseGroup.addActor(panel);

		final Label label = LabelFactory.createLabel(
				Analytics.bundle.get("continue"), Color.WHITE, 0.9f);
		label.setAlignment(Align.center);
		label.setPosition(0, -100, Align.center);


		final Actor yesButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("resume"));
		Widgets.createButton(commonAtlas, "btn_resume");
		panel.addActor(yesButton);
		yesButton.setPosition(130, 50, Align.center);
		yesButton.addListener(new ClickListener() {
			private boolean performAction(float dt, Actor act) {

				if (pauseGroup != null) {
					pauseGroup.remove();
					pauseGroup = null;
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};

		});

		final Actor exitButton = Widgets.createTextButton(commonAtlas.findRegion("btn_red"), font,
				Analytics.bundle.get("exit"));

		panel.addActor(exitButton);
		exitButton.setPosition(-130, 50, Align.center);
		exitButton.addListener(new ClickListener() {
			private boolean performAction(float dt, Actor act) {

				if (pauseGroup != null) {
					pauseGroup.remove();
					pauseGroup = null;
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
					setScreen(Analytics.getMenuScreen());
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};
		});

        // Cleared here because updateToggleIcons reads these lists and adds listeners to every
        // icon in them. Starting empty leaves each new icon with one listener from this path.
        uiStage.setTouchBlocked(true);
        GameController.instance.setStageVisible(true);
		musicIcons.clear();
		soundIcons.clear();
		vibrateIcons.clear();
		Image soundIcon, musicIcon, vibrateIcon;
		// i runs 1 then 2, so each list ends up as [suffix 1, suffix 2]. Both icons of a pair
		// share a position, and visibility picks which one shows.
		for (int i = 1; i < 3; i++) {
			soundIcon = Widgets.createImage(playAtlas, "sound" + i);
			soundIcon.setOrigin(Align.center);
			soundIcon.setScale(0.65f);
			soundIcon.setPosition(-soundIcon.getWidth() + 60, -soundIcon.getHeight(), Align.center | Align.bottom);
			panel.addActor(soundIcon);
			soundIcons.add(soundIcon);

			musicIcon = Widgets.createImage(playAtlas, "Music" + i);
			musicIcon.setOrigin(Align.center);
			musicIcon.setScale(0.65f);
			// Music and vibrate take the sound icon's y, so all three pairs sit on one row: sound
			// on the left, vibrate in the middle, music on the right.
			musicIcon.setPosition(musicIcon.getWidth() - 60, soundIcon.getY(), Align.center | Align.bottom);
			panel.addActor(musicIcon);
			musicIcons.add(musicIcon);

			vibrateIcon = Widgets.createImage(playAtlas, "vibrate" + i);
			vibrateIcon.setOrigin(Align.center);
			vibrateIcon.setScale(0.65f);
			vibrateIcon.setPosition(0, soundIcon.getY(), Align.center | Align.bottom);
			panel.addActor(vibrateIcon);
			vibrateIcons.add(vibrateIcon);
		}
		updateToggleIcons();
	}

	/**
	 * Opened by onTimeLow and offers extra time for a rewarded ad. If a rewarded ad is ready and
	 * the open counter has passed the video interval, only a countdown label and a close button
	 * are shown and the ad starts by itself. Otherwise the player gets Yes and No buttons.
	 */
	public final void showRewardAdDialog() {
		if(Settings.adsEnabled)
		Analytics.ads.setPaused(true);
		if (noticeGroup != null) {
			noticeGroup.remove();
		}

		noticeGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, noticeGroup);
        uiStage.setTouchBlocked(true);
        GameController.instance.setStageVisible(true);
		Analytics
			.assets()
			.newEffect()
			.fade("", 0.95f)
			.size(Screen.getWidth(), Screen.getHeight())
			.into(noticeGroup)
			.build();

		Group panel = buildPanel(Widgets.createTitleImage(commonAtlas, "tittle_notice"));
		noticeGroup.addActor(panel);

		// parseFloat throws a NumberFormatException if the configured value is not a number.
		float value = Float.parseFloat(Analytics.ads.getString("extraTimeMultiply", ""));
		// The bonus is the time left times the multiplier, capped at 100. For example, 30 s at 1.5
		// gives 45, and 80 s at 2 gives 160, which is capped to 100.
		int timeBonus = (int) (BoardModel.getCurrent().getTimeLeft() * value);
		if(timeBonus > 100){
			timeBonus = 100;
		}
		Label label = LabelFactory.createLabel(
				Analytics.bundle.format("timerads", timeBonus), Color.WHITE, 0.8f);
		label.setAlignment(Align.center);
		panel.addActor(label);
		label.setPosition(0, -50, Align.center);

		final Button yesButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("watchnow"));

		yesButton.setPosition(130, 70,  Align.center);
		// Copied into a final local so the listeners and the ad callback can capture it.
		final int reward = timeBonus;
		yesButton.addListener(new ClickListener() {
			// Closes the notice. If no ad is ready, the not-ready notice opens, and its accept
			// button lifts the HUD block. Otherwise the rewarded ad plays: success adds the reward
			// to timeLeft, and the HUD block is lifted when the ad reports back, whatever the
			// result.
			public final boolean performAction(int reward, float dt, Actor act) {

				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					if(!Analytics.ads.isReady()){
						showAdNotice(Analytics.bundle.get("adsnotready"));
					} else {
						Analytics.ads.showRewarded(new ResultCallback() {
							@Override
							public void done(final boolean result) {
								if(result){
									// The time is added straight onto the current board's
									// timeLeft.
									BoardModel.getCurrent().timeLeft += reward;
									EventLog.sendEvent("reward", "extra_time");
								}
								uiStage.setTouchBlocked(false);
								GameController.instance.setStageVisible(false);
							}
						});
						Analytics.ads.trackEvent("reward_removekind_old");
					}
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
				Analytics.ads.trackEvent("video_optin");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(reward, dt, act);
							}
						})));
			};
		});

		final Actor noButton = Widgets.createTextButton(commonAtlas.findRegion("btn_red"), font,
				Analytics.bundle.get(""));
		noButton.setPosition(-130, 70, Align.center);

		noButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {

				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
				Analytics.ads.trackEvent("video_optout");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};
		});

		final Label adsLabel = LabelFactory.createLabel(
				Analytics.bundle.get("watchnow"), Color.WHITE, 1f);
		adsLabel.setAlignment(Align.center);
		adsLabel.setPosition(0, 80, Align.center);

		final Actor exitButton = Widgets.createButton(commonAtlas, "btn_exit");
		exitButton.setPosition(300, -210, Align.center);
		exitButton.addListener(new ClickListener() {
			private boolean performAction(float dt, Actor act) {
				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
		  		panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f, Interpolation.swingIn), GSimpleAction
								.simpleAction(new GSimpleAction.ActInterface() {
									@Override
									public boolean act(float dt, Actor act) {
										return performAction(dt, act);
									}
								})));
			};
		});

		// The counter rises every time this offer opens. The countdown path resets it only after a
		// successful reward.
		Analytics.adCounter++;
        if ((Analytics.ads.isRewardReady()) && Analytics.adCounter > GameConfig.getVideoInterval()) {
			// counts down and then starts the video on its own
			adsLabel.addAction(new TemporalAction(5f) {
				@Override
				protected void update(float percent) {
					// Seconds shown equal floor(5 - 5p + 1): p = 0 gives 6, p = 0.5 gives 3, and p
					// = 1 gives 1.
					int time = (int) (getDuration() - getDuration() * percent + 1);

					adsLabel.setText(Analytics.bundle.format("videoStarting",
							time));
					// TemporalAction passes percent 1 on its last update, so this branch runs
					// once. If the exit button has already cleared noticeGroup, the null check
					// skips the launch.
					if (percent >= 1f) {
						if(Settings.adsEnabled)
						Analytics.ads.setPaused(false);
						if (noticeGroup != null) {
							noticeGroup.remove();
							noticeGroup = null;
							if (Analytics.ads.isRewardReady()) {
								Analytics.ads.showRewardedNew(new ResultCallback() {
									@Override
									public void done(final boolean result) {
										if(result){
											// A success also resets the counter, so the countdown
											// mode needs the interval to pass again.
											Analytics.adCounter = 0;
											BoardModel.getCurrent().timeLeft += reward;
										}
										uiStage.setTouchBlocked(false);
										GameController.instance.setStageVisible(false);
									}
								});
								Analytics.ads.trackEvent("reward_removekind_new");
							}
							else {
								showAdNotice(Analytics.bundle.get("adsnotready"));
							}
							// The HUD is unblocked as soon as the ad is requested, and again when
							// the ad reports back.
							uiStage.setTouchBlocked(false);
							GameController.instance.setStageVisible(false);
						}
					}
				}
			});
			panel.addActor(adsLabel);
			panel.addActor(exitButton);
		} else {
			panel.addActor(noButton);
			panel.addActor(yesButton);
		}
	}

	/**
	 * Same layout and countdown rules as showRewardAdDialog, but the ad result goes to the
	 * caller's callback instead of adding time. Here the Yes path lifts the HUD block straight
	 * after requesting the ad.
	 */
	public void showDisqualifyDialog(final ResultCallback callback) {
		if(Settings.adsEnabled)
		Analytics.ads.setPaused(true);
		if (noticeGroup != null) {
			noticeGroup.remove();
		}

		noticeGroup = new PanelGroup(0f, 0f);
		Screen.addToLayer(Layer.top, noticeGroup);
		uiStage.setTouchBlocked(true);
		GameController.instance.setStageVisible(true);
		Analytics
				.assets()
				.newEffect()
				.fade("", 0.95f)
				.size(Screen.getWidth(), Screen.getHeight())
				.into(noticeGroup)
				.build();

		Group panel = buildPanel(Widgets.createTitleImage(commonAtlas, "tittle_notice"));
		noticeGroup.addActor(panel);

		Label label = LabelFactory.createLabel(
				Analytics.bundle.get("disqualifyAnimal"), Color.WHITE, 0.8f);
		label.setWrap(true);
		label.setWidth(panel.getWidth() * 0.9f);
		label.setAlignment(Align.center);
		panel.addActor(label);
		label.setPosition(0, -70, Align.center);

		final Label adsLabel = LabelFactory.createLabel(
				Analytics.bundle.get("watchnow"), Color.WHITE, 1f);
		adsLabel.setAlignment(Align.center);
		adsLabel.setPosition(0, 80, Align.center);


		final Button yesButton = Widgets.createTextButton(commonAtlas.findRegion("btn_yellow"), font,
				Analytics.bundle.get("watchnow"));

		yesButton.setPosition(130, 80, Align.center);
		yesButton.addListener(new ClickListener() {
			// Takes the callback as a parameter; it receives the dialog's callback, which is
			// passed on to showRewarded.
			public final boolean performAction(ResultCallback callback, float dt, Actor act) {

				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					if(!Analytics.ads.isReady()){
						showAdNotice(Analytics.bundle.get("adsnotready"));
					} else {
						Analytics.ads.showRewarded(callback);
						Analytics.ads.trackEvent("reward_removekind_old");
					}
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
				Analytics.ads.trackEvent("video_optin");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(callback, dt, act);
							}
						})));
			};
		});

		final Actor noButton = Widgets.createTextButton(commonAtlas.findRegion("btn_red"), font,
				Analytics.bundle.get("later"));
		// No is given the same centre y as Yes so the two buttons line up.
		noButton.setPosition(-130, yesButton.getY(Align.center), Align.center);

		noButton.addListener(new ClickListener() {

			private boolean performAction(float dt, Actor act) {

				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
				Analytics.ads.trackEvent("video_optout");
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f,
						Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};
		});

		final Actor exitButton = Widgets.createButton(commonAtlas, "btn_exit");
		exitButton.setPosition(300, -210, Align.center);
		exitButton.addListener(new ClickListener() {
			private boolean performAction(float dt, Actor act) {
				if (noticeGroup != null) {
					noticeGroup.remove();
					noticeGroup = null;
					uiStage.setTouchBlocked(false);
					GameController.instance.setStageVisible(false);
				}
				return true;
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Analytics.assets().playSound("click");
				if(Settings.adsEnabled)
				Analytics.ads.setPaused(false);
				panel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f, Interpolation.swingIn), GSimpleAction
						.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {
								return performAction(dt, act);
							}
						})));
			};
		});

		// Shares the global counter with showRewardAdDialog, so opening either dialog moves both
		// toward countdown mode.
		Analytics.adCounter++;
		if ((Analytics.ads.isRewardReady()) && Analytics.adCounter > GameConfig.getVideoInterval()) {
			// counts down and then starts the video on its own
			adsLabel.addAction(new TemporalAction(5f) {
				@Override
				protected void update(float percent) {
					int time = (int) (getDuration() - getDuration() * percent + 1);

					adsLabel.setText(Analytics.bundle.format("videoStarting",
							time));
					if (percent >= 1f) {
						if(Settings.adsEnabled)
						Analytics.ads.setPaused(false);
						if (noticeGroup != null) {
							noticeGroup.remove();
							noticeGroup = null;
							if (Analytics.ads.isRewardReady()) {
								// Unlike the time offer, this resets the counter when the ad is
								// launched, not only after a successful reward.
								Analytics.adCounter=0;
								Analytics.ads.showRewardedNew(callback);
								Analytics.ads.trackEvent("reward_removekind_new");
							}
							else {
								showAdNotice(Analytics.bundle.get("adsnotready"));
							}
							uiStage.setTouchBlocked(false);
							GameController.instance.setStageVisible(false);
						}
					}
				}
			});
			panel.addActor(adsLabel);
			panel.addActor(exitButton);
		} else {
			panel.addActor(yesButton);
			panel.addActor(noButton);
		}
	}


	/**
	 * Clears the board, picks the zero-based level to announce and plays the intro. onLevelStarted
	 * repeats the same choice from the board when the intro ends.
	 */
	public final void startLevel(BoardModel board) {
        if(Settings.adsEnabled)
		Analytics.ads.setPaused(false);
		GameController.instance.clearBoard();

		// Choice: null gives 0; a completed board gives the next index, or 0 after the last; an
		// unfinished board keeps its index. With 10 levels, completed 3 gives 4, completed 9 gives
		// 0, and unfinished 3 gives 3.
		int level = 0;
		if (board != null) {
			if (board.isCompleted()) {
				if (board.getLevel() + 1 < LevelConfig.getLevelCount(BoardModel.slot)) {
					level = board.getLevel() + 1;
				}
			} else {
				level = board.getLevel();
			}
		}

		// The label is set here only for index 1 and up; onLevelStarted sets it for every level
		// after the intro.
		if (level > 0) {
			setLevelText(level + 1);
		}
		// The intro takes about 0.95 s: 0.3 s pop, 0.15 s hold, 0.3 s second pop, 0.2 s hold.
		showReadyAnimation(uiStage, level + 1,

				GSimpleAction

						.simpleAction(new GSimpleAction.ActInterface() {
									@Override
									public boolean act(float dt, Actor act) {
										return onLevelStarted(board, dt, act);
									}
								}

						));

	}

	/**
	 * Removes the first image and pops in the second one. It then hides both, removes the caption
	 * and runs doneAction, in that order. Returning true tells the wrapping action it is finished
	 * after this single call.
	 */
	public final boolean onReadyDone(final Image effect, final Group container,
			final Label readyLabel, final GSimpleAction doneAction, float dt,
			Actor act) {
		effect.remove();

		Image ready = Widgets.createImage(playAtlas, "");
		container.addActor(ready);
		ready.setOrigin(Align.center);
		ready.setPosition(Screen.getWidth() / 2, Screen.getHeight() / 2,
				Align.center);
		ready.setScale(3f);

		// doneAction runs last, after the caption is removed, so the level starts only once the
		// intro has cleared.
		ready.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.3f,
				Interpolation.swing), Actions.delay(0.2f),

		GSimpleAction

				.simpleAction(new GSimpleAction.ActInterface() {
							@Override
							public boolean act(float dt, Actor act) {

								return onReadyGoDone(effect, ready, dt,
										act);
							}
						}

				), Actions.removeActor(readyLabel), doneAction));
		// Scene2d actions end when act returns true, so this callback runs once; the counters
		// above return false to keep running.
		return true;
	}

	/**
	 * Ends the intro: both intro images are hidden, the pause button appears, and a burst effect
	 * plays flipped and stretched to twice its width.
	 */
	public final boolean onReadyGoDone(final Image effect, final Image ready,
			float dt, Actor act) {
		effect.setVisible(false);
		ready.setVisible(false);

		// From this point pausing is possible; before it, the button is hidden.
		pauseButton.setVisible(true);

		Effect burst = Effects.create("").spawn(uiStage,
				Screen.getWidth() / 2, Screen.getHeight() / 2);

		burst.getEffect().flipY();
		burst.getEffect().scaleEffect(2f, 1f);
		return true;
	}

	/**
	 * Stored in rankEffect so that dismissGroup can hide it when the dialog closes.
	 */
	public final boolean onRankEffectDone(float dt, Actor act) {
		rankEffect = Effects.create("").spawn(dialogGroup, Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		rankEffect.getEffect().scaleEffect(1.7f);
		rankEffect.setVisibleEffect(true);
		rankEffect.setLoop(true);
		return true;
	}

	/**
	 * Same as onRankEffectDone, for the unlock dialog.
	 */
	public final boolean onUnlockEffectDone(float dt, Actor act) {
		rankEffect = Effects.create("").spawn(dialogGroup, Screen.getWidth() / 2,
				Screen.getHeight() / 2 - 150);
		rankEffect.getEffect().scaleEffect(1.7f);
		rankEffect.setVisibleEffect(true);
		rankEffect.setLoop(true);
		return true;
	}

	/**
	 * Starts the chosen level once the intro ends, then builds the time bar and item buttons for
	 * it, sets the 1-based level label and saves.
	 */
	public final boolean onLevelStarted(BoardModel board, float dt, Actor act) {
		// A fresh start resets hints, swaps and rockets to their starting values before starting
		// index 0.
		if (board == null) {
            BoardModel.setHints(GameConfig.startHints(), BoardModel.slot);
            BoardModel.setSwaps(GameConfig.startSwaps(), BoardModel.slot);
            BoardModel.setRockets(GameConfig.startRockets(), BoardModel.slot);
            GameController.instance.startNewGame(0, BoardModel.slot);
        } else {
			// A completed board moves to the next index, or wraps to 0 after the last. An
			// unfinished board is resumed.
			if (board.isCompleted()) {
				if ((board.getLevel() + 1) >= LevelConfig.getLevelCount(BoardModel.slot)) {
					GameController.instance.startNewGame(0, BoardModel.slot);
				} else {
					GameController.instance.startNewGame(board.getLevel() + 1, BoardModel.slot);
				}
			} else {
				GameController.instance.resumeGame();
			}
		}

		// This runs after the controller has started or resumed the game because it reads the
		// current board's time limit.
		buildTimeBar();
		buildItemButtons();
		setLevelText(BoardModel.getCurrent().getLevel() + 1);
        BoardModel.save();
		return true;
	}

	/**
	 * Every screen change in this class goes through here, so the board is cleared before leaving
	 * the play screen.
	 */
	@Override
	public void setScreen(GameScreen newScreen) {
		GameController.instance.clearBoard();

		super.setScreen(newScreen);
	}

	@Override
	public void hide() {
	}
}
