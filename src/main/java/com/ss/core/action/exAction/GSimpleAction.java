package com.ss.core.action.exAction;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An action that calls its ActInterface every frame until the call returns true.
 */
public class GSimpleAction extends Action {

	public interface ActInterface {
		/** Returns true when the action is done. */
		boolean act(float delta, Actor actor);
	}

	private final ActInterface body;

	public GSimpleAction(ActInterface body) {
		this.body = body;
	}

	public static GSimpleAction simpleAction(ActInterface body) {
		return new GSimpleAction(body);
	}

	@Override
	public boolean act(float delta) {
		// Returning false keeps the action for another frame; true lets the actor drop it. delta
		// is the frame time in seconds.
		return body.act(delta, getActor());
	}
}
