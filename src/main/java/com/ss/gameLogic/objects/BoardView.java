package com.ss.gameLogic.objects;

import java.util.ArrayList;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game.SelectListener;
import board.BoardModel;
import board.Tile;
import pa.Screen;

/**
 * The grid of tile views, centred in the world with room for the match line to run around it.
 */
public class BoardView extends Group {
	private static final float MAX_CELL = 80f;
	private static final float INTRO_SECONDS = 0.4f;
	private static final float LINE_SECONDS = 0.3f;
	private static final float LINE_WIDTH = 8f;

	private BoardModel model;
	private float cell = MAX_CELL;
	private boolean locked;

	/** Makes one view per tile, plays the intro, then runs doneAction. */
	public void start(BoardModel model, SelectListener listener, Action doneAction) {
		this.model = model;
		// Leaves one spare cell on each side for the match line and 400 of height for the rest of
		// the screen; e.g. 8 cols x 10 rows in 720 x 1280: min(80, 72, 73.3) = 72.
		cell = Math.min(MAX_CELL, Math.min(Screen.getWidth() / (model.getCols() + 2),
				(Screen.getHeight() - 400f) / (model.getRows() + 2)));
		// Centres the board; cellX and cellY are relative to this corner.
		setPosition((Screen.getWidth() - cell * model.getCols()) / 2, (Screen.getHeight() - cell * model.getRows()) / 2);
		for (int r = 0; r < model.getRows(); r++) {
			for (int c = 0; c < model.getCols(); c++) {
				Tile tile = model.getTile(r, c);
				// Empty cells get no view.
				if (tile != null) {
					AniView view = new AniView(tile, this, listener);
					view.setScale(0);
					// Diagonal wave: each step in r + c delays that tile's growth by 0.02 s.
					view.addAction(Actions.delay((r + c) * 0.02f, Actions.scaleTo(1, 1, INTRO_SECONDS)));
					addActor(view);
				}
			}
		}
		// The last tile waits (rows + cols - 2) * 0.02 s, less than this delay, so doneAction runs
		// after every view has grown.
		addAction(Actions.sequence(Actions.delay(INTRO_SECONDS + (model.getRows() + model.getCols()) * 0.02f), doneAction));
	}

	public void resume(BoardModel model, SelectListener listener, Action doneAction) {
		// The views are built as in start, intro included.
		start(model, listener, doneAction);
	}

	public float getCellSize() {
		return cell;
	}

	public float cellX(int col) {
		return col * cell;
	}

	/**
	 * Row 0 has the smallest y, which is the top in the y-down world.
	 */
	public float cellY(int row) {
		return row * cell;
	}

	/** The view whose tile stands at the cell, before one whose tile has already left the board. */
	public AniView getViewAt(int row, int col) {
		AniView found = null;
		for (Actor actor : getChildren()) {
			if (actor instanceof AniView) {
				Tile tile = ((AniView) actor).getModel();
				if (tile.getRow() == row && tile.getCol() == col) {
					if (model.getTile(row, col) == tile)
						return (AniView) actor;
					found = (AniView) actor;
				}
			}
		}
		return found;
	}

	public void removeView(AniView view) {
		view.destroy();
	}

	/** Holds every view where it stands until refresh(). */
	public void lock() {
		locked = true;
	}

	public boolean isLocked() {
		return locked;
	}

	/** Ends the lock and puts every view where its tile is now. */
	public void refresh() {
		// locked is cleared first; follow(false) then jumps each view to its cell without sliding.
		locked = false;
		for (Actor actor : getChildren()) {
			if (actor instanceof AniView)
				((AniView) actor).follow(false);
		}
	}

	/** Draws each straight segment of the path from cell centre to cell centre for a moment. */
	public void showMatch(ArrayList<ArrayList<Tile>> path) {
		for (ArrayList<Tile> segment : path) {
			Tile from = segment.get(0);
			Tile to = segment.get(segment.size() - 1);
			// Lines run centre to centre, LINE_WIDTH thick; e.g. cell 72, cols 1 to 4 in one row:
			// x = 72 + 36 - 4 = 104, width 216 + 8 = 224, height 8.
			float x = Math.min(cellX(from.getCol()), cellX(to.getCol())) + cell / 2 - LINE_WIDTH / 2;
			float y = Math.min(cellY(from.getRow()), cellY(to.getRow())) + cell / 2 - LINE_WIDTH / 2;
			Image line = new Image(AniView.textures.findRegion("line"));
			line.setBounds(x, y, Math.abs(cellX(to.getCol()) - cellX(from.getCol())) + LINE_WIDTH,
					Math.abs(cellY(to.getRow()) - cellY(from.getRow())) + LINE_WIDTH);
			// Lines take no taps, so a tap on a line still reaches the tile below.
			line.setTouchable(Touchable.disabled);
			// Each line leaves the group 0.4 s after it is drawn.
			line.addAction(Actions.sequence(Actions.delay(LINE_SECONDS), Actions.fadeOut(0.1f), Actions.removeActor()));
			addActor(line);
		}
	}
}
