package wa;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import board.BoardModel;

/**
 * Counts the current board's time down while the level runs and shows it as the bar's length
 * inside the frame, full at the limit. Calls onLow once when time runs low and onTimeUp once when
 * it reaches zero.
 */
public class TimeBar extends Group {
	/** The share of the limit under which time runs low. */
	public static final float LOW_SHARE = 0.2f;

	/** Stops the count. */
	public static class Countdown {
		private boolean paused;

		public void pause() {
			paused = true;
		}

		public boolean isPaused() {
			return paused;
		}
	}

	public final Countdown timer = new Countdown();

	private final Actor bar;
	private final float fullWidth;
	private final float timeLimit;
	private final Runnable onTimeUp;
	private final Runnable onLow;
	private boolean lowCalled;
	private boolean upCalled;

	public TimeBar(Actor frame, Actor bar, Actor icon, float timeLimit, Runnable onTimeUp, Runnable onLow) {
		this.bar = bar;
		// Frame 400 x 40, bar height 30: margin 5, and the full bar is 390 wide, inset 5 on each
		// side.
		float margin = (frame.getHeight() - bar.getHeight()) / 2;
		this.fullWidth = frame.getWidth() - 2 * margin;
		this.timeLimit = timeLimit;
		this.onTimeUp = onTimeUp;
		this.onLow = onLow;
		setSize(frame.getWidth(), frame.getHeight());
		addActor(frame);
		bar.setPosition(margin, margin);
		addActor(bar);
		if (icon != null)
			addActor(icon);
	}

	@Override
	public void act(float delta) {
		// Children act even while the count is paused.
		super.act(delta);
		BoardModel board = BoardModel.getCurrent();
		// Countdown has no resume, and after time-up the count stops for good.
		if (timer.isPaused() || upCalled)
			return;
		board.timeLeft = Math.max(0f, board.timeLeft - delta);
		// min keeps the bar at full width when time left exceeds the limit.
		bar.setWidth(fullWidth * Math.min(1f, board.timeLeft / timeLimit));
		// Low is checked before up, so a delta reaching zero at once calls onLow and then onTimeUp
		// in the same frame.
		if (!lowCalled && board.timeLeft <= timeLimit * LOW_SHARE) {
			lowCalled = true;
			onLow.run();
		}
		if (board.timeLeft <= 0) {
			upCalled = true;
			onTimeUp.run();
		}
	}
}
