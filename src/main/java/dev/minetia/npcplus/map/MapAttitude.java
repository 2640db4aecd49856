package dev.minetia.npcplus.map;

/** Clasificación mínima del radar. */
public final class MapAttitude {
    /** Jugador. */
    public static final byte PLAYER = 0;
    /** Entidad con enemistad real o agresión verificada hacia el jugador. */
    public static final byte HOSTILE = 1;
    /** Cualquier otra entidad visible, incluidos pasivos y neutrales. */
    public static final byte PEACEFUL = 2;

    private MapAttitude() {
    }

    public static byte classify(boolean player, boolean currentAggression, boolean neutralWithoutAggression,
            boolean definitiveHostility) {
        // Players come first. Current aggression beats everything else. A neutral without
        // aggression stays peaceful even if its role is hostile. Only after that does the hostile
        // role decide.
        if (player) return PLAYER;
        if (currentAggression) return HOSTILE;
        if (neutralWithoutAggression) return PEACEFUL;
        return definitiveHostility ? HOSTILE : PEACEFUL;
    }

    public static int color(byte attitude) {
        return switch (attitude) {
            case PLAYER -> 0x69B9FF;
            case HOSTILE -> 0xF07575;
            // Values are 24-bit RGB. Unknown bytes draw as peaceful.
            default -> 0x80D69A;
        };
    }
}
