/*
 * Callback contract through which clicks on tile views are delivered.
 */
package app.game;

import com.ss.gameLogic.objects.AniView;

public interface SelectListener {
    public void onAniViewClick(AniView view);
}
