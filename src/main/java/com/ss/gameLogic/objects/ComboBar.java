package com.ss.gameLogic.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import board.BoardModel;
import board.LabelFactory;
import la.Analytics;

/**
 * The combo count: each match made within WINDOW seconds of the last one raises it, and it falls
 * back to zero when the window runs out. The bar shows the time left in the window.
 */
public class ComboBar extends Group {
	/** Seconds after a match in which the next match raises the count. */
	public static final float WINDOW = 3f;

	private final Image bar;
	private final Label label;
	private int count;
	private float timeLeft;

	public ComboBar() {
		bar = new Image(Analytics.assets().loadAtlas("play").findRegion("combo"));
		setSize(bar.getWidth(), bar.getHeight());
		addActor(bar);
		label = LabelFactory.createLabel("", Color.YELLOW, 0.6f);
		label.setPosition(0, bar.getHeight());
		addActor(label);
		setVisible(false);
	}

	public int getCount() {
		return count;
	}

	/** A match: raises the count, restarts the window, and raises the board's best combo. */
	public void show() {
		count++;
		// Each match restarts the full window instead of adding to the time left.
		timeLeft = WINDOW;
		BoardModel board = BoardModel.getCurrent();
		// The best combo is raised as the count grows, so it stands even if the run ends
		// mid-combo.
		if (count > board.getBestCombo())
			board.setBestCombo(count);
		label.setText("x" + count);
		setVisible(true);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// With no combo running, the timer and bar stay as they are.
		if (count == 0)
			return;
		timeLeft -= delta;
		if (timeLeft <= 0) {
			count = 0;
			setVisible(false);
		}
		// Width shows the time left; e.g. 1.5 s of 3 gives half width. The clamp at 0 keeps the
		// scale from going negative and flipping the bar.
		bar.setScaleX(Math.max(timeLeft, 0) / WINDOW);
	}
}
