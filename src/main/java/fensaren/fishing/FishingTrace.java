/*
 * Static helpers that log at info level through the mod logger, tagging each event as server,
 * client or UI trace, with details filling the event's placeholders.
 */
package fensaren.fishing;

import fensaren.Reelbound;

public final class FishingTrace {
	public static final boolean ENABLED = true;

	private FishingTrace() {
	}

	public static void server(String event, Object... details) {
		Reelbound.LOGGER.info("[ReelboundTrace] " + event, details);
	}

	public static void client(String event, Object... details) {
		Reelbound.LOGGER.info("[ReelboundTrace] CLIENT " + event, details);
	}

	public static void ui(String event, Object... details) {
		Reelbound.LOGGER.info("[ReelboundUI] " + event, details);
	}
}
