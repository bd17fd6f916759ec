package na;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A particle effect placed in a group. It removes itself when the effect is complete, unless it
 * loops, or when its duration has run out.
 */
public class Effect extends Actor {
	private final ParticleEffect effect;
	private boolean loop;
	private boolean visibleEffect = true;
	private boolean playing = true;
	/**
	 * -1 means no time limit, so removal waits for the effect to complete instead.
	 */
	private float duration = -1f;
	private float time;

	public Effect(ParticleEffect effect) {
		this.effect = effect;
	}

	public ParticleEffect getEffect() {
		return effect;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setVisibleEffect(boolean visible) {
		visibleEffect = visible;
	}

	/** Removes the effect this many seconds after it was placed. */
	public void setDuration(float seconds) {
		duration = seconds;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
		// time keeps counting while the effect is not playing, so a set duration still runs out.
		if (playing)
			effect.update(delta);
		// With a duration set, only elapsed time decides removal, even for a looping or completed
		// effect; without one, a non-looping effect goes once complete.
		if (duration >= 0 ? time >= duration : effect.isComplete() && !loop) {
			remove();
		} else if (loop && effect.isComplete()) {
			// Restarts a completed looping effect and keeps its scaling.
			effect.reset(false);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (visibleEffect) {
			effect.setPosition(getX(), getY());
			effect.draw(batch);
		}
	}

	@Override
	public boolean remove() {
		// Taken out of live here so that clearAll does not remove it twice.
		Effects.live.removeValue(this, true);
		return super.remove();
	}
}
