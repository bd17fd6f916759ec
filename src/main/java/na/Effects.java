package na;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

/**
 * Places particle effects from the files under effects/. An empty file or a hidden (empty) name
 * gives an effect with no emitters.
 */
public class Effects {
	/**
	 * Every spawned effect not yet removed; Effect.remove takes entries out.
	 */
	static final Array<Effect> live = new Array<>();

	private final String file;

	private Effects(String file) {
		this.file = file;
	}

	public static Effects create(String file) {
		return new Effects(file);
	}

	public Effect spawn(Group group, float x, float y) {
		ParticleEffect particles = new ParticleEffect();
		if (!file.isEmpty()) {
			FileHandle handle = Gdx.files.internal("effects/" + file);
			// A zero-length file is not loaded, so the effect has no emitters.
			if (handle.length() > 0)
				particles.load(handle, handle.parent());
		}
		particles.start();
		Effect effect = new Effect(particles);
		effect.setPosition(x, y);
		group.addActor(effect);
		live.add(effect);
		return effect;
	}

	/** Removes every effect still placed. */
	public static void clearAll() {
		// Iterates over a copy because each remove() takes the effect out of live.
		for (Effect effect : new Array<>(live))
			effect.remove();
	}
}
