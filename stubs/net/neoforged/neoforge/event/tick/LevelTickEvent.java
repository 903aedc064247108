// Stand-in for NeoForge's LevelTickEvent (NeoForge cannot be had here).
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

public abstract class LevelTickEvent extends LevelEvent {
    protected LevelTickEvent(Level level) {
        super(level);
    }

    /** Posted after a level ticks. */
    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
