// Stand-in for Minecraft's RandomSource: only what npcplus and the structure stand-ins call.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new Random()::nextInt;
    }

    int nextInt(int bound);
}
