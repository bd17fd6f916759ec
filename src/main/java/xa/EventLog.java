package xa;

import board.BoardModel;
import la.Analytics;

/**
 * Records gameplay events (rewards granted) through the analytics service.
 */
public final class EventLog {
	private EventLog() {
	}

	public static void sendEvent(String category, String name) {
		BoardModel board = BoardModel.getCurrent();
		Analytics.logger.logEvent(category + "_" + name, BoardModel.slot, board == null ? -1 : board.getLevel());
	}
}
