/*
 * Caches fonts and atlases by name, so each one is built only once, and offers two fluent
 * builders. EffectBuilder makes either a dim layer or a particle effect. ButtonBuilder assembles
 * an item button as a TextActor group. Both place their parts with alignX and alignY, which turn
 * an Align flag into an offset within a width or height. findRegion searches only the atlases
 * loaded so far, so a region resolves only after its atlas has been loaded.
 */
package la;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import ab.TextActor;
import bb.ItemListener;
import na.Effect;
import na.Effects;
import pa.Sound;

/**
 * Loads the fonts, atlases and sounds once each, and builds the dim layers, effects and item buttons
 * of the screens. Corners named by an Align are those of the y-down world: top is the smaller y.
 */
public class Assets {
	/**
	 * libGDX's own small font stands in for the game's font, its glyphs enlarged to this scale after
	 * their texture regions are set.
	 */
	private static final int FONT_SCALE = 3;

	/**
	 * Keyed by the requested name. Every name is built from the same bundled file, so each name
	 * gets its own font object.
	 */
	private final ObjectMap<String, BitmapFont> fonts = new ObjectMap<>();
	private final ObjectMap<String, TextureAtlas> atlases = new ObjectMap<>();

	public BitmapFont loadFont(String name) {
		BitmapFont font = fonts.get(name);
		if (font == null) {
			// true flips the glyphs so they stand upright under the y-down camera.
			BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(
					Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.fnt"), true);
			// With no region given, the font loads its page texture from the path that the .fnt
			// file names. The font is built before the glyphs are scaled, because the constructor
			// sets each glyph's texture coordinates from its unscaled size.
			font = new BitmapFont(data, (TextureRegion) null, true);
			// setScale enlarges the line metrics such as line height and ascent. The glyph sizes
			// are then multiplied by hand, and scaleX and scaleY are reset to 1 so the glyphs are
			// not enlarged again when drawn.
			data.setScale(FONT_SCALE);
			for (BitmapFont.Glyph[] page : data.glyphs) {
				// Pages cover ranges of characters, and pages with no glyphs are null.
				if (page == null)
					continue;
				for (BitmapFont.Glyph glyph : page) {
					if (glyph == null)
						continue;
					// A glyph 10 wide is drawn 30 wide; its texture coordinates are left as they
					// are, so its original pixels are stretched.
					glyph.width *= FONT_SCALE;
					glyph.height *= FONT_SCALE;
					glyph.xoffset *= FONT_SCALE;
					glyph.yoffset *= FONT_SCALE;
					glyph.xadvance *= FONT_SCALE;
				}
			}
			data.scaleX = 1f;
			data.scaleY = 1f;
			fonts.put(name, font);
		}
		return font;
	}

	/**
	 * The atlas atlas/name.atlas, its regions flipped to stand upright under the y-down camera. A
	 * hidden (empty) name gives an empty atlas.
	 */
	public TextureAtlas loadAtlas(String name) {
		TextureAtlas atlas = atlases.get(name);
		if (atlas == null) {
			// An empty name builds an empty atlas without reading a file, and it is cached like
			// any other.
			atlas = name.isEmpty() ? new TextureAtlas() : new TextureAtlas(Gdx.files.internal("atlas/" + name + ".atlas"));
			// Each region is flipped once at load; the cache keeps a region from being flipped
			// twice.
			for (TextureAtlas.AtlasRegion region : atlas.getRegions())
				region.flip(false, true);
			atlases.put(name, atlas);
		}
		return atlas;
	}

	/** A region of any atlas loaded so far, or null. */
	TextureRegion findRegion(String name) {
		// If two loaded atlases share a region name, the one returned follows the map's iteration
		// order, not the order they were loaded.
		for (TextureAtlas atlas : atlases.values()) {
			TextureRegion region = atlas.findRegion(name);
			if (region != null)
				return region;
		}
		return null;
	}

	Image regionImage(String name) {
		TextureRegion region = findRegion(name);
		// An unknown name gives an empty Image of zero size, so the builders still work without
		// the region.
		return region == null ? new Image() : new Image(region);
	}

	public void playSound(String name) {
		Sound.play(name + ".mp3");
	}

	public void stopSound(String name) {
		Sound.stop(name + ".mp3");
	}

	public EffectBuilder newEffect() {
		return new EffectBuilder();
	}

	public ButtonBuilder newButton() {
		return new ButtonBuilder();
	}

	/**
	 * Right maps to the full width, left to 0, anything else to the middle; with width 100,
	 * Align.topRight gives 100 and Align.top gives 50.
	 */
	static float alignX(int align, float width) {
		return (align & Align.right) != 0 ? width : (align & Align.left) != 0 ? 0 : width / 2;
	}

	/**
	 * In the y-down world bottom is the full height and top is 0; with height 80, Align.bottomLeft
	 * gives 80 and Align.left gives 40.
	 */
	static float alignY(int align, float height) {
		return (align & Align.bottom) != 0 ? height : (align & Align.top) != 0 ? 0 : height / 2;
	}

	/**
	 * Either a dim layer (fade, size, into): an image faded in to the given alpha that takes the taps
	 * behind it; or a particle effect (name, place, zIndex) on an actor's corner.
	 */
	public class EffectBuilder {
		private String fadeName;
		private float alpha;
		private float width;
		private float height;
		private Group into;
		private String effectName;
		private Group target;
		private float x;
		private float y;
		/**
		 * Negative keeps the effect at the z order that spawn gave it.
		 */
		private int zIndex = -1;

		public EffectBuilder fade(String name, float alpha) {
			fadeName = name;
			this.alpha = alpha;
			return this;
		}

		public EffectBuilder size(float width, float height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public EffectBuilder into(Group group) {
			into = group;
			return this;
		}

		public EffectBuilder name(String name) {
			effectName = name;
			return this;
		}

		public EffectBuilder place(Actor actor, float x, float y, int align) {
			// The actor must be a Group. The stored point is relative to the chosen corner: a 200
			// x 100 actor with Align.topRight and offsets (-10, 5) gives (190, 5).
			target = (Group) actor;
			this.x = alignX(align, actor.getWidth()) + x;
			this.y = alignY(align, actor.getHeight()) + y;
			return this;
		}

		public EffectBuilder zIndex(int zIndex) {
			this.zIndex = zIndex;
			return this;
		}

		public Actor build() {
			// A fade that has been set takes priority, and the effect fields are then ignored;
			// size and into must be set first.
			if (fadeName != null) {
				Image dim = regionImage(fadeName);
				dim.setSize(width, height);
				dim.setColor(Color.BLACK);
				// Starts as fully transparent black and fades to the given alpha over 0.2 s.
				dim.getColor().a = 0f;
				dim.addAction(Actions.alpha(alpha, 0.2f));
				into.addActor(dim);
				return dim;
			}
			// The effect path needs name and place to have been called.
			Effect effect = Effects.create(effectName).spawn(target, x, y);
			if (zIndex >= 0)
				effect.setZIndex(zIndex);
			return effect;
		}
	}

	/**
	 * An item button: its picture, a count frame with the count label at one corner, a badge shown
	 * when the count is spent, and the item's icon; a tap calls the listener.
	 */
	public class ButtonBuilder {
		private String imageName;
		private String frameName;
		private float frameScaleX = 1f;
		private float frameScaleY = 1f;
		private float badgeX;
		private float badgeY;
		private int badgeAlign = Align.topRight;
		private String text = "";
		private String fontName;
		private float fontScale = 1f;
		private float countX;
		private float countY;
		private int countAlign = Align.topRight;
		private ItemListener listener;
		private String id;
		private int pid;
		private Object arg;
		private String iconName;
		private Group parent;
		private float scale = 1f;
		private float placeY;
		private int placeAlign = Align.bottomLeft;

		public ButtonBuilder image(String name) {
			imageName = name;
			return this;
		}

		public ButtonBuilder frame(String name, float scaleX, float scaleY) {
			frameName = name;
			frameScaleX = scaleX;
			frameScaleY = scaleY;
			return this;
		}

		public ButtonBuilder badge(float x, float y, int align) {
			badgeX = x;
			badgeY = y;
			badgeAlign = align;
			return this;
		}

		public ButtonBuilder text(String text, String font, float scale) {
			this.text = text;
			fontName = font;
			fontScale = scale;
			return this;
		}

		public ButtonBuilder count(float x, float y, int align) {
			countX = x;
			countY = y;
			countAlign = align;
			return this;
		}

		public ButtonBuilder attach(ItemListener listener, String id, int pid, Object arg) {
			this.listener = listener;
			this.id = id;
			this.pid = pid;
			this.arg = arg;
			return this;
		}

		public ButtonBuilder icon(String name) {
			iconName = name;
			return this;
		}

		public ButtonBuilder place(Group group, float scale, float y, int align) {
			parent = group;
			this.scale = scale;
			placeY = y;
			placeAlign = align;
			return this;
		}

		private void putAt(Actor part, Actor button, float x, float y, int align) {
			// Lines up the part's corner with the same corner of the button, then offsets it. For
			// a 120 x 120 button and a 40 x 30 frame at Align.topRight, x = 120 - 40 = 80 and y =
			// 0. A 60 x 60 icon at the centre goes to (30, 30).
			part.setPosition(alignX(align, button.getWidth()) + x - alignX(align, part.getWidth()),
					alignY(align, button.getHeight()) + y - alignY(align, part.getHeight()));
		}

		/**
		 * image, text, attach and place must be set before build, because the font, the listener
		 * and the parent are used here.
		 */
		public TextActor build() {
			Image background = regionImage(imageName);
			Image frame = regionImage(frameName);
			frame.setSize(frame.getWidth() * frameScaleX, frame.getHeight() * frameScaleY);
			Label label = new Label(text, new Label.LabelStyle(loadFont(fontName), Color.WHITE));
			label.setFontScale(fontScale);
			// The label takes the frame's size and corner (below), so the count sits over the
			// frame.
			label.setSize(frame.getWidth(), frame.getHeight());
			Image badge = regionImage("badge");
			Image icon = regionImage(iconName);
			// The frame is badge 0 and the real badge is badge 1 of the TextActor.
			TextActor button = new TextActor(label, icon, Array.with(frame, badge));
			button.setName(iconName);
			button.setSize(background.getWidth(), background.getHeight());
			// Origin at local (0, 0), the corner that the placement below measures from, so
			// scaling does not shift the placed position.
			button.setOrigin(Align.bottomLeft);
			button.setScale(scale);
			// Children are added in drawing order: background, icon, frame, label and badge on
			// top.
			button.addActor(background);
			button.addActor(icon);
			putAt(icon, button, 0, 0, Align.center);
			button.addActor(frame);
			putAt(frame, button, countX, countY, countAlign);
			button.addActor(label);
			label.setPosition(frame.getX(), frame.getY());
			button.addActor(badge);
			putAt(badge, button, badgeX, badgeY, badgeAlign);
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					listener.onItem(button, id, pid, arg);
				}
			});
			// Places by the scaled size. For a 720 x 1280 parent, a 100-high button at scale 0.8
			// with Align.bottomLeft gives h = 80, top = 1200 and y = 1200 - placeY. Only y takes
			// an offset, which measures inward from the chosen edge.
			float h = button.getHeight() * scale;
			float top = alignY(placeAlign, parent.getHeight()) - alignY(placeAlign, h);
			button.setPosition(alignX(placeAlign, parent.getWidth()) - alignX(placeAlign, button.getWidth() * scale),
					(placeAlign & Align.bottom) != 0 ? top - placeY : top + placeY);
			parent.addActor(button);
			return button;
		}
	}
}
