// Stand-in for Minecraft's MapId: the number of a map's data, saved as map_<id>.
package net.minecraft.world.level.saveddata.maps;

public record MapId(int id) {
    public String key() {
        return "map_" + id;
    }
}
