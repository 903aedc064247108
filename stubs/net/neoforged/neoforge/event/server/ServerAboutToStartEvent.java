// Stand-in for NeoForge's ServerAboutToStartEvent (NeoForge cannot be had here).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Posted on the game bus before a server makes its levels. */
public class ServerAboutToStartEvent extends Event {
}
