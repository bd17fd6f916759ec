package com.ss.gameLogic.objects;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.game.SelectListener;
import board.Tile;

/**
 * The view of one tile: its picture is the "animals" region indexed by the tile's id. It follows its
 * tile: it slides to the tile's cell (unless the grid is locked), shows the tile's current picture
 * and its hint mark.
 */
public class AniView extends Group {
	public static TextureAtlas textures;
	/** The special item's id, which no regular pair uses. */
	public static int aniItemId = 20;
	/** Item pairs each board holds. */
	public static int countPairItem = 1;
	/** Ids matched with the merge animation when the two tiles differ in row and column. */
	public static Array<Integer> aniSpecial = Array.with(1, 4, 7, 10, 13, 16, 19);
	/** Ids matched with the default animation; the others use the plus animation. */
	public static Array<Integer> aniDefault = Array.with(0, 3, 6, 9, 12, 15, 18);

	private static final float SLIDE_SECONDS = 0.2f;

	private final Tile model;
	private final BoardView grid;
	private final Image picture = new Image();
	private final Image selection;
	private final Image hintMark;
	/**
	 * shownId, shownRow and shownCol hold what the view last showed; follow compares the tile
	 * against them.
	 */
	private int shownId = -1;
	private int shownRow;
	private int shownCol;

	public AniView(Tile model, BoardView grid, final SelectListener listener) {
		this.model = model;
		this.grid = grid;
		float cell = grid.getCellSize();
		setSize(cell, cell);
		// Scaling about the centre makes the intro and the match shrink around the cell's middle.
		setOrigin(Align.center);
		selection = mark("tile_select", cell);
		hintMark = mark("tile_hint", cell);
		picture.setSize(cell, cell);
		// Index 0 puts the picture beneath the selection and hint marks, which mark() added first.
		addActorAt(0, picture);
		shownRow = model.getRow();
		shownCol = model.getCol();
		setPosition(grid.cellX(shownCol), grid.cellY(shownRow));
		showPicture();
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				listener.onAniViewClick(AniView.this);
			}
		});
	}

	private Image mark(String region, float cell) {
		// AniView.textures must be set before the first view is made; both marks start hidden.
		Image image = new Image(textures.findRegion(region));
		image.setSize(cell, cell);
		image.setVisible(false);
		addActor(image);
		return image;
	}

	public Tile getModel() {
		return model;
	}

	public void select(boolean selected) {
		selection.setVisible(selected);
	}

	public void destroy() {
		remove();
	}

	private void showPicture() {
		shownId = model.getId();
		// The "ani" region whose index is the tile's id.
		picture.setDrawable(new TextureRegionDrawable(textures.findRegion("ani", shownId)));
	}

	/** Brings the view in step with its tile; a move is animated unless slide is false. */
	public void follow(boolean slide) {
		if (model.getId() != shownId)
			showPicture();
		hintMark.setVisible(model.isSelected());
		// A move is noticed only as a changed cell, so a tile that returns to the shown cell
		// before the next frame does not slide.
		if (model.getRow() != shownRow || model.getCol() != shownCol) {
			shownRow = model.getRow();
			shownCol = model.getCol();
			if (slide)
				addAction(Actions.moveTo(grid.cellX(shownCol), grid.cellY(shownRow), SLIDE_SECONDS));
			else
				setPosition(grid.cellX(shownCol), grid.cellY(shownRow));
		}
	}

	@Override
	public void act(float delta) {
		// While the grid is locked the view keeps its picture, mark and place; refresh() catches
		// it up without a slide.
		if (!grid.isLocked())
			follow(true);
		// follow runs before super.act, so a slide added here takes its first step this same
		// frame.
		super.act(delta);
	}
}
