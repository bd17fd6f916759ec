/*
 * Runs a tile-matching board through one controller, shared via the static instance field.
 * startNewGame and resumeGame build a BoardModel and a BoardView and add the view to the group
 * made in init, so init must run first. A tile click either records a selection or asks the model
 * for a path between two tiles. On a match it scores, clears both tiles and plays an animation
 * that ends in finishMatch, which settles the board, reshuffles until a pair exists, and saves.
 * The hint, auto-play, group-removal and rocket-strike power-ups reuse the same model calls, and
 * analytics and HTTP events are sent along the way.
 */
package app.game;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.ss.core.action.exAction.GArcMoveToAction.arcMoveTo;
import static com.ss.core.action.exAction.GSimpleAction.simpleAction;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ss.core.action.match.MatchDefaultAction;
import com.ss.core.action.match.MatchDefaultPlusAction;
import com.ss.core.action.match.MatchFindPairAction;
import com.ss.core.action.match.MatchMergeAction;
import com.ss.gameLogic.objects.AniView;
import com.ss.gameLogic.objects.BoardView;
import com.ss.gameLogic.objects.GameConfig;
import com.ss.gameLogic.objects.Piece;

import java.util.ArrayList;

import na.Effects;

import pa.ActorGroup;
import pa.Layer;
import pa.Screen;
import pa.Sound;

import board.BoardModel;
import board.Tile;

import app.play.PlayScreen;

import ab.TextActor;
import la.Analytics;
import xa.EventLog;

/**
 * The controller passes itself to tileGrid.start and tileGrid.resume as the listener for tile
 * clicks.
 */
public class GameController implements SelectListener {

    public BoardView tileGrid;
    public PlayScreen hud;

    /**
     * Holds the first tile of a pending pair, or null when none is chosen. A match, showHint and
     * clearBoard all reset it to null.
     */
    public AniView selected = null;

    public ActorGroup stage;


    /**
     * Counts finished intro callbacks. Example: the first call sets it to 1; the second reaches 2,
     * resets it to 0 and opens the disqualify dialog.
     */
    public int finishedIntros = 0;

    /**
     * Some methods reach tileGrid and stage through this field rather than this, so the two only
     * agree when the controller in use is this shared object.
     */
    public static GameController instance = new GameController();


    /**
     * Re-enables touch on every call, but only every second call shows the dialog. The dialog's
     * answer is handed to startRemove.
     */
    public final boolean onNewGameAnimationDone(float delta, Actor act){
        instance.tileGrid.setTouchable(Touchable.enabled);
        this.finishedIntros += 1;
        if (this.finishedIntros >= 2) {
            this.finishedIntros = 0;
            this.hud.showDisqualifyDialog(this::startRemove);
        }
        Gdx.app.log("newGame", "animation new game finished");
        return true;
    }

    /**
     * Static, unlike the new-game callback, and it does not touch the intro counter: it only
     * unlocks input.
     */
    public static boolean onResumeAnimationDone(float delta, Actor act){
        instance.tileGrid.setTouchable(Touchable.enabled);
        Gdx.app.log("resume", "animation new game finished");

        return true;
    }


    /**
     * Creates the group that both startNewGame and resumeGame add their BoardView to, then places
     * it on the ui layer.
     */
    public void init(PlayScreen hud) {
        this.hud = hud;
        stage = new ActorGroup();
        Screen.addToLayer(Layer.ui, instance.stage);
    }

    public void startNewGame(int level, int slot){
        Analytics.logger.log("newgame level "+level+" - mode "+slot);
        Analytics.logger.setProperty("isResume", "false");
        Analytics.logger.setProperty("mode", ""+slot);
        Analytics.logger.setProperty("level", ""+level);

        BoardModel model = new BoardModel(level, slot);
        model.fillBoard();

        // Only level 0 starts from a zero score; later levels keep the score carried over in the
        // slot.
        if (level == 0) {
            BoardModel.setCurrentScore(0,BoardModel.slot);
        }
        // Runs after the level 0 reset, so the HUD shows the zeroed score.
        this.hud.setScoreText();

        tileGrid = new BoardView();
        this.stage.addActor(instance.tileGrid);


        // Input stays off until the intro animation callback turns it back on.
        tileGrid.setTouchable(Touchable.disabled);
        sendEvent("nlevel_start_"+BoardModel.slot+"_"+level);
        Analytics.logger.logEvent("LevelStart", BoardModel.slot, level);
        instance.tileGrid.start(model, this, simpleAction((delta, act) -> onNewGameAnimationDone(delta, act)));
        // Saved right after the model is built, so a resume can restore this level.
        BoardModel.save();
        Analytics.feedback().log("entry");
    }

    public void setStageVisible(boolean visible) {
        this.stage.setShown(visible);
    }

    public void resumeGame(){
        Analytics.logger.log("resume");

        Analytics.logger.setProperty("isResume", "true");
        // Each resume builds a fresh view; clearBoard is what removes earlier views from the
        // group.
        tileGrid = new BoardView();
        this.stage.addActor(instance.tileGrid);
        tileGrid.setTouchable(Touchable.disabled);

        this.hud.setScoreText();

        // Reuses the stored current model instead of building a new one, so tiles, level and slot
        // carry over.
        BoardModel model = BoardModel.getCurrent();


        Analytics.logger.setProperty("mode", ""+BoardModel.slot);
        Analytics.logger.setProperty("level", ""+model.getLevel());

        Analytics.logger.logEvent("LevelResume", BoardModel.slot, model.getLevel());
        instance.tileGrid.resume(model, this, simpleAction((delta, act) -> onResumeAnimationDone(delta, act)));
        Analytics.feedback().log("entry");


    }

    public void shuffleBoard() {
        BoardModel.getCurrent().shuffleTiles();
        // Takes one swap from the current slot's count; this method does no zero check.
        BoardModel.setSwaps(BoardModel.getSwaps(BoardModel.slot) - 1, BoardModel.slot);
    }

    public void completeLevel(){
        BoardModel model = BoardModel.getCurrent();
        model.setCompleted(true);
        // The cast binds to timeLeft before the multiply. Example: timeLeft 12.7 with
        // scorePerSecond 10 gives 12 * 10 = 120.
        int scoreBonus = (int) model.timeLeft * GameConfig.scorePerSecond;
        BoardModel.setCurrentScore(BoardModel.getCurrentScore(BoardModel.slot) + scoreBonus, BoardModel.slot);
        Analytics.logger.logEvent("LevelCompleted", BoardModel.slot, model.getLevel());
        sendEvent("nlevel_completed_"+BoardModel.slot+"_"+model.getLevel());
        this.hud.showWinDialog();

    }



    @Override
    public void onAniViewClick(AniView view) {
        // only the first 100 selections are logged
        if (selectCount!=-1){
            // The counter counts up to 100 and then becomes -1, which also silences the match and
            // not-match logs below.
            selectCount++;
            if (selectCount<100)
                Analytics.logger.log("select "+view.getModel().getRow()+" "+view.getModel().getCol());
            else
                selectCount = -1;
        }
        if (this.selected == null) {
            this.selected = view;
            view.select(true);
            Analytics.feedback().log("click");
        } else if (this.selected == view){
            Analytics.feedback().log("click");
        }

        else {
            // A null result means the two tiles cannot be joined.
            ArrayList<ArrayList<Tile>> path = BoardModel.getCurrent().findPath(this.selected.getModel(), view.getModel());


            if(path == null){
                // When there is no path, the selection moves to the new view rather than being
                // cleared.
                this.selected.select(false);
                view.select(true);
                this.selected = view;
                if (selectCount!=-1){
                    Analytics.logger.log("not match");
                }
                Analytics.feedback().log("click");
            }
            else{
                if (selectCount!=-1){
                    Analytics.logger.log("match");
                }

                BoardModel board = BoardModel.getCurrent();
                view.select(true);



                // Both views stop taking clicks while their removal animation plays.
                view.setTouchable(Touchable.disabled);
                this.selected.setTouchable(Touchable.disabled);

                // free both tiles in the board model right away
                board.clearTile(view.getModel().getRow(), view.getModel().getCol());
                board.clearTile(this.selected.getModel().getRow(), this.selected.getModel().getCol());

                // Captured now because selected is set to null further down, before runFinish
                // runs.
                Tile selectedTile = this.selected.getModel();
                Action aniAction;
                // Handed to whichever match action is built, so finishMatch runs when that
                // animation ends.
                Runnable runFinish = ()->finishMatch(board,view,selectedTile);

                // The clicked view's id picks the animation. The aniItemId tile plays find-pair.
                // An aniSpecial tile plays merge, but only when the two tiles differ in both row
                // and column. An aniDefault tile plays the default action, and any other id plays
                // the plus action.
                if (AniView.aniItemId == view.getModel().getId())
                    aniAction = MatchFindPairAction.New(view, this.selected,board, runFinish);
                else if (AniView.aniSpecial.contains(view.getModel().getId(),true) &&
                        view.getModel().getRow()!=selectedTile.getRow() && view.getModel().getCol()!=selectedTile.getCol() )
                    aniAction = MatchMergeAction.New(view, this.selected,runFinish);
                else
                if (AniView.aniDefault.contains(view.getModel().getId(),true))
                    aniAction = MatchDefaultAction.New(view, this.selected,runFinish);
                else
                    aniAction = MatchDefaultPlusAction.New(view, this.selected,runFinish);


                tileGrid.addAction(aniAction);
                tileGrid.showMatch(path);
                this.selected = null;

                // The bonus is the base plus the current combo. animateScore gets the score before
                // it is added.
                int scoreBonus = GameConfig.baseBonus + hud.getComboCount();
                hud.animateScore((int) BoardModel.getCurrentScore(BoardModel.slot),  scoreBonus);
                BoardModel.setCurrentScore(BoardModel.getCurrentScore(BoardModel.slot) + scoreBonus, BoardModel.slot);

                // When exactly 10 tiles remain and the analytics stage is 1, buffered logs are
                // flushed and cleared.
                if (board.countTiles()==10) {
                    if (Analytics.getStage()==1){
                        Analytics.logger.flush();
                        Analytics.logger.clear();
                    }
                }

                // The tiles were cleared above, so an empty count here means this match emptied
                // the board.
                if(board.countTiles() <= 0){
                    completeLevel();
                }
            }
        }


        // Vibrates after every click if a duration is set and vibration is on. Any exception is
        // logged instead of thrown.
        int haptic = GameConfig.getVibrateMs();
        if (haptic>0 && Sound.isVibrateOn()){
            try {
                Gdx.input.vibrate(haptic);
            } catch (Exception e) {
                Gdx.app.log("Vibrate", e.getMessage());
            }
        }
    }

    /**
     * Resets the rocket piece. Only even-indexed pieces spawn dust, at the actor's right edge and
     * the screen-height y.
     */
    public static boolean spawnDustEffect(Piece piece, int index, float delta, Actor actor){
        piece.reset();

        if(index%2 == 0)
            Effects.create("firedust.p").spawn(Layer.top.getGroup(), actor.getX(Align.right), Screen.getHeight());
        return true;
    }

    /**
     * Plays the launch sound and grows the rocket to triple size over 0.8 s.
     */
    public static boolean playLaunchEffect(float delta, Actor actor){
        Sound.play("rocketlaunch.mp3");
        actor.addAction(Actions.scaleTo(3 ,3 ,0.8f));
        return true;
    }

    public static void playRocketSound(){
        Sound.play("rocketonboard.mp3");
    }

    /**
     * A value of -1 turns off all selection logging in onAniViewClick.
     */
    public static int selectCount = 0;

    public final void selectView(AniView v){
        // Routes a click through the normal handler, so auto-play follows the same match rules as
        // a tap.
        this.onAniViewClick(v);
    }

    public void sendEvent(String event){
        // No request is sent on WebGL.
        if (Gdx.graphics.getType()== Graphics.GraphicsType.WebGL){
            return;
        }
        // Builds the query by joining the event name, language and user id onto the base URL.
        String urlParam = "event?eventname="+event+"&language=" + Analytics.logger.getLanguage() +"&userid="+ GameConfig.getUserId();
        String url = GameConfig.getBaseUrl()+urlParam;
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(url);
        httpRequest.setHeader("Content-Type", "application/json");
        httpRequest.setHeader("Accept", "application/json");
        httpRequest.setHeader("User-Agent", "Mozilla/5.0");
        httpRequest.setTimeOut(5000);
        // The request has a 5 s timeout and a null listener, so its response is never handled.
        Gdx.net.sendHttpRequest(httpRequest, null);
    }

    public void autoPlayMatches() {

        // Every tile returned gets a click queued with the same 0.2 s delay. The clicks run in
        // array order, so the first tile becomes the selection and the next one tries the match.
        Array<Tile> hintPairs = BoardModel.getCurrent().findPairs();

        for(Tile hint: hintPairs){
            AniView v = tileGrid.getViewAt(hint.getRow(), hint.getCol());
            if(v != null){
                tileGrid.addAction(Actions.sequence(Actions.delay(.2f), Actions.run(()->selectView(v))));
            }
        }
    }

    public void clearBoard() {

        // The begin/end snapshot lets children be removed while looping. clearChildren then
        // empties the group.
        Actor[] actors = stage.getChildren().begin();
        int count = stage.getChildren().size;
        for (int i = 0; i < count; i++)
            actors[i].remove();
        stage.getChildren().end();
        stage.clearChildren();

        Effects.clearAll();
        System.gc();

        // Dropped so a new board does not keep a reference to a removed view.
        this.selected = null;
    }

    /**
     * Runs when one rocket reaches its tile. It plays three effects, frees the tile in the model,
     * removes its view and settles linked tiles.
     */
    public final boolean onPieceHit(AniView view, BoardModel board, Tile tile, int index, Runnable levelCheck, int total, TextActor counter, float delta, Actor piece){
        Effects.create("rockethit.p").spawn(tileGrid, view.getX(Align.center), view.getY(Align.center));

        Effects.create("rockethit2.p").spawn(tileGrid, view.getX(Align.center), view.getY(Align.center));
        Effects.create("ef_hammer.p").spawn(tileGrid, view.getX(Align.center), view.getY(Align.center));


        board.clearTile(tile.getRow(), tile.getCol());
        tileGrid.removeView(view);
        board.settleLinked(tile);
        Analytics.feedback().log("glass");

        piece.remove();
        // levelCheck runs on odd indices. Example: with four pieces it runs at indices 1 and 3.
        if (index%2!=0)
            levelCheck.run();

        // The last piece re-enables the rocket counter's parent and the grid, then refreshes the
        // view.
        if(index == total-1){
            counter.getParent().setTouchable(Touchable.enabled);
            tileGrid.setTouchable(Touchable.enabled);
            tileGrid.refresh();
        }
        return true;
    }


    /**
     * Frees every tile of the first group in the model and fades its view. The sound flag is
     * cleared after the first view found, so the sound plays once.
     */
    public void animateRemovals() {
        Array<Tile> group = BoardModel.getCurrent().findFirstGroup();
        BoardModel board = BoardModel.getCurrent();
        boolean playSound = true;
        for(Tile tile : group){
            board.clearTile(tile.getRow(), tile.getCol());

            AniView view = tileGrid.getViewAt(tile.getRow(), tile.getCol());
            if(view != null){
                fadeOutView(view, playSound);
                playSound = false;
            }
            board.settleLinked(tile);

        }
    }

    public void showHint() {
        // Any pending selection is dropped first so it cannot mix with the hinted pair.
        if(this.selected != null){
            this.selected.select(false);
            this.selected = null;
        }


        Array<Tile> hintPairs = BoardModel.getCurrent().findPairs();
        // A hint is spent only when exactly two tiles come back; this method does not check the
        // remaining hint count.
        if(hintPairs.size == 2){
            Tile t1 = hintPairs.get(0), t2 = hintPairs.get(1);
            t1.setSelected(true);
            t2.setSelected(true);

            BoardModel.setHints(BoardModel.getHints(BoardModel.slot) - 1,BoardModel.slot);
        }
    }

    public final void fadeOutView(AniView v, boolean playSound){
        // Touch is disabled at once, and destroyView runs after a 0.2 s delay.
        v.setTouchable(Touchable.disabled);
        v.addAction(Actions.delay(.2f, Actions.run(()->destroyView(playSound, v))));
    }

    public final void destroyView(boolean playSound, AniView v) {
        if (playSound)
            Analytics.feedback().log("glass");
        Effects.create("effect3.p").spawn(this.tileGrid, v.getX()+27, v.getY()+33);
        // Fades out and scales to zero together over 0.3 s, then destroys the view.
        v.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(.3f), Actions.scaleTo(0,0,.3f)), Actions.run(()->{
            v.destroy();
        })));
    }

    /**
     * Answer from the disqualify dialog. A refusal does nothing, and an accept starts
     * animateRemovals after 0.3 s.
     */
    public final void startRemove(boolean accept) {
        if(accept){
            instance.tileGrid.addAction(sequence(delay(0.3f), run(this::animateRemovals)));
            EventLog.sendEvent("reward", "start_remove_ani");
        }
    }

    /**
     * Runs during a rocket strike. It reshuffles until a pair exists or at most one tile is left,
     * then adds the base-plus-combo bonus, completes the level if the board is empty, and saves.
     */
    public final void finishLevelCheck(BoardModel board){
        Array<Tile> hintPairs = BoardModel.getCurrent().findPairs();

        while(hintPairs.size == 0 && BoardModel.getCurrent().countTiles() > 1) {
            BoardModel.getCurrent().shuffleTiles();
            hintPairs = BoardModel.getCurrent().findPairs();
        }

        int scoreBonus = GameConfig.baseBonus + hud.getComboCount();

        hud.animateScoreLabel((int) BoardModel.getCurrentScore(BoardModel.slot),  scoreBonus, false);

        BoardModel.setCurrentScore(BoardModel.getCurrentScore(BoardModel.slot) + scoreBonus,BoardModel.slot);

        if(board.countTiles() <= 0){
            completeLevel();
        }



        BoardModel.save();
    }

    /**
     * Runs once a match animation ends. It settles both freed tiles, applies gravity, settles any
     * resulting matches, reshuffles until a pair exists or one tile remains, and saves. The
     * level-complete check stays in onAniViewClick.
     */
    public static void finishMatch(BoardModel board, AniView view, Tile selectedTile) {

        board.settleLinked(view.getModel());
        board.settleLinked(selectedTile);

        board.applyGravity();
        board.settleMatches();


        Array<Tile> hintPairs = BoardModel.getCurrent().findPairs();

        while(hintPairs.size == 0 && BoardModel.getCurrent().countTiles() > 1) {
            BoardModel.getCurrent().shuffleTiles();
            hintPairs = BoardModel.getCurrent().findPairs();
        }

        BoardModel.save();

    }

    public PlayScreen getHud() {
        return this.hud;
    }





    /**
     * Locks input and spends one rocket before launching one piece per tile from findHintPairs(3).
     * Each piece drops at 0.1 s·i and sheds dust at 1.2 s. At 2 s it arcs off-screen with a launch
     * effect, and at 3 s it shrinks and arcs onto its tile, ending in onPieceHit. The later steps
     * are each staggered by 0.05 s·i.
     */
    public void startRocketStrike(TextActor rocketCounter){
        tileGrid.setTouchable(Touchable.disabled);
        tileGrid.lock();
        Array<Tile> pairs = BoardModel.getCurrent().findHintPairs(3);
        BoardModel board = BoardModel.getCurrent();
        BoardModel.setRockets(BoardModel.getRockets(BoardModel.slot)-1,BoardModel.slot);
        rocketCounter.setText(BoardModel.getRockets(BoardModel.slot)+"");
        Runnable levelCheck = ()->finishLevelCheck(board);

        for (int i = 0, total = pairs.size; i<total; i++){
            int index = i;
            Tile tile = pairs.get(i);
            AniView view = tileGrid.getViewAt(tile.getRow(), tile.getCol());
            view.setColor(Color.WHITE);
            Piece piece = new Piece();
            Screen.addToLayer(Layer.top, piece);
            float shiftY = Screen.getHeight() - Screen.HEIGHT;
            // Lays the pieces out in a row. Example: width 720, piece width 100 and four pieces
            // give x = 360 - 200 + 100i + 20, so 180 for i = 0 and 480 for i = 3. shiftY subtracts
            // the gap between the real and design screen heights.
            piece.setPosition(Screen.getWidth()/2f - piece.getWidth()* total /2f + piece.getWidth()*i+20, Screen.getHeight()/2f+10-shiftY);
            // The exit target sits well below the bottom of the screen, with a random horizontal
            // spread of ±700.
            float endY =  -Screen.getHeight() -500;

            float endX = piece.getX() + MathUtils.random(-700, 700);
            Action dropAction = Actions.delay(.1f*i, Actions.parallel(Actions.moveBy(0,-300,.4f, Interpolation.swing), Actions.run(GameController::playRocketSound)));

            piece.addAction(dropAction);
            piece.addAction(Actions.delay(1.2f + i*.05f, simpleAction((delta, act)-> spawnDustEffect(piece, index,delta, act))));

            // atan2 gives radians, converted to degrees; +90 turns the sprite toward its direction of
            // travel.
            float angle = MathUtils.atan2(endY - piece.getY(), endX - piece.getX()) * MathUtils.radiansToDegrees + 90;
            piece.setRotation(angle);
            piece.addAction(delay(2 + i*.05f, arcMoveTo(endX, endY, endX, endY + 10, .5f, Interpolation.linear)));
            piece.addAction(delay(2 + i*.05f, simpleAction((delta, act)-> playLaunchEffect(delta, act))));

            // The tile's centre in screen coordinates, used as the rocket's final arc target.
            Vector2 target = Screen.localCoords(view, 0,0, Align.center);
            piece.addAction(delay(3 + i*.05f, Actions.scaleTo(.8f, .8f, .5f)));

            piece.addAction(delay(3 + i*.05f, sequence(arcMoveTo(target.x, target.y, target.x+MathUtils.random(-300, 300)  , target.y-800, .7f, Interpolation.linear),
                    simpleAction((delta, act)->onPieceHit(view, board, tile, index, levelCheck, total, rocketCounter, delta, act)))));



        }



    }





}
