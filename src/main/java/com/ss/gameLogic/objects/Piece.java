package com.ss.gameLogic.objects;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import la.Analytics;

/**
 * A rocket of the rocket strike: the "piece" picture of the play atlas, turning about its centre.
 */
public class Piece extends Image {

	public Piece() {
		super(Analytics.assets().loadAtlas("play").findRegion("piece"));
		setOrigin(Align.center);
	}

	/** Back to full size and opacity before the launch. */
	public void reset() {
		setScale(1f);
		// Only alpha is changed, so any tint the piece has stays.
		getColor().a = 1f;
	}
}
