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
		// The event name joins category and name with an underscore.
		Analytics.logger.logEvent(category + "_" + name, BoardModel.slot, BoardModel.getCurrent().getLevel());
	}
}
