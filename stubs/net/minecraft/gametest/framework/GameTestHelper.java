// Stand-in for Minecraft's GameTestHelper (Minecraft cannot be had here): one running test, at its origin
// in the level, with the tasks it has put off to a later tick.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final Map<Long, List<Runnable>> later = new HashMap<>();
    private long tick;
    private boolean succeeded;

    GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    /** @throws AssertionError with {@code message} when the condition is false, failing the test */
    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    public void succeed() {
        succeeded = true;
    }

    public void runAfterDelay(long ticks, Runnable task) {
        later.computeIfAbsent(tick + ticks, t -> new ArrayList<>()).add(task);
    }

    /** Sets a block at a position relative to the test, notifying neighbours. */
    public void setBlock(int x, int y, int z, Block block) {
        level.setBlock(absolutePos(new BlockPos(x, y, z)), block.defaultBlockState(), 3);
    }

    public Player makeMockPlayer(GameType gameType) {
        return new Player();
    }

    boolean succeeded() {
        return succeeded;
    }

    /** Counts one tick of the test and runs the tasks put off to it. */
    void tick() {
        tick++;
        List<Runnable> due = later.remove(tick);
        if (due != null) {
            due.forEach(Runnable::run);
        }
    }
}
