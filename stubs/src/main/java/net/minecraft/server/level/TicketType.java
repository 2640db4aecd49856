// Stand-in for Minecraft's TicketType: a named kind of chunk ticket, only what npcplus calls.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    // Tickets change nothing here (every chunk is loaded), so their order and lifespan are not kept.
    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
