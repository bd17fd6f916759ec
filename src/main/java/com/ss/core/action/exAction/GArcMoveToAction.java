/*
 * A timed action that moves its actor along a quadratic Bézier curve. begin() records the start
 * when the action first runs, and update() places the actor at each interpolated t.
 */
package com.ss.core.action.exAction;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves an actor along a quadratic curve from where it stands, bent toward a control point, to
 * (x, y).
 */
public class GArcMoveToAction extends TemporalAction {
	private float startX, startY;
	private float controlX, controlY;
	private float endX, endY;

	public static GArcMoveToAction arcMoveTo(float x, float y, float controlX, float controlY, float duration,
			Interpolation interpolation) {
		GArcMoveToAction action = new GArcMoveToAction();
		action.endX = x;
		action.endY = y;
		action.controlX = controlX;
		action.controlY = controlY;
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

	@Override
	protected void begin() {
		startX = target.getX();
		startY = target.getY();
	}

	@Override
	protected void update(float t) {
		// With u = 1 - t the weights are u², 2ut and t²; at t = 0.5 they are 0.25, 0.5 and 0.25.
		float u = 1 - t;
		target.setPosition(u * u * startX + 2 * u * t * controlX + t * t * endX,
				u * u * startY + 2 * u * t * controlY + t * t * endY);
	}
}
