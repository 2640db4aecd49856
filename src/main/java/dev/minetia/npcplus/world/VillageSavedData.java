/*
 * Stores the village plan, road progress and chosen house style as saved data in the overworld's
 * data storage. get goes through computeIfAbsent, which calls load when saved data exists and the
 * no-argument constructor otherwise. load rebuilds the grid layout first, because the array sizes
 * and bounds it checks depend on radius and rim. A newer or inconsistent save throws instead of
 * loading partly. save writes every field back, including the per-column arrays and protected
 * bits.
 */
package dev.minetia.npcplus.world;

import java.util.BitSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class VillageSavedData extends SavedData {
    public static final String FILE = "npcplus_village";
    public static final Factory<VillageSavedData> FACTORY = new Factory<>(
            VillageSavedData::new, VillageSavedData::load, null);
    public final VillagePlan plan = new VillagePlan();
    public int roadCursor;
    public HouseStyle houseStyle = HouseStyle.ORIGINAL;
    public boolean styleSelected;

    public static VillageSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    public static VillageSavedData load(CompoundTag tag, HolderLookup.Provider registry) {
        // Un guardado de una versión futura no se interpreta.
        if (tag.getInt("Schema") > 2) {
            throw new IllegalStateException("El pueblo pertenece a una versión más reciente");
        }
        VillageSavedData data = new VillageSavedData();
        VillagePlan p = data.plan;
        // A missing Landscape tag or a value of 1 means the flat legacy grid, 2 keeps the plateau
        // grid, and anything else is refused.
        if (tag.contains("Landscape") && tag.getInt("Landscape") != 1) {
            if (tag.getInt("Landscape") != 2) {
                throw new IllegalStateException("Relieve del pueblo incompatible");
            }
        } else {
            // Una obra iniciada con el terreno plano debe conservar esa rejilla exacta.
            p.legacyLayout();
        }
        if (p.layoutVersion == 2) {
            // Without Radius or Rim the plateau grid uses 175 and 24, giving a width of (175 + 24)
            // * 2 = 398.
            p.radius = tag.contains("Radius") ? tag.getInt("Radius") : 175;
            p.rim = tag.contains("Rim") ? tag.getInt("Rim") : 24;
            // Width is recomputed rather than read, so it always matches radius and rim.
            p.width = (p.radius + p.rim) * 2;
        }
        p.anchorX = tag.getInt("HomeX");
        p.anchorZ = tag.getInt("HomeZ");
        p.homeReady = tag.getBoolean("HomeReady");
        if (tag.contains("MinSurface")) {
            p.minSurface = tag.getInt("MinSurface");
        }
        if (tag.contains("MaxSurface")) {
            p.maxSurface = tag.getInt("MaxSurface");
        }
        p.keepMinX = tag.getInt("KeepMinX");
        p.keepMinZ = tag.getInt("KeepMinZ");
        p.keepWidth = tag.getInt("KeepWidth");
        try {
            // A missing or unknown stage name fails valueOf and is rethrown as an invalid state.
            p.stage = VillagePlan.Stage.valueOf(tag.getString("Stage"));
        } catch (Exception ex) {
            throw new IllegalStateException("Estado de pueblo inválido", ex);
        }
        p.committed = tag.getBoolean("Committed");
        p.fixed = tag.getBoolean("Fixed");
        p.spawnX = tag.getInt("SpawnX");
        p.spawnZ = tag.getInt("SpawnZ");
        p.seed = tag.getLong("Seed");
        p.centerX = tag.getInt("CenterX");
        p.centerZ = tag.getInt("CenterZ");
        // Y holds targetY, while WorkY below holds the scan row y.
        p.targetY = tag.getInt("Y");
        p.candidate = tag.getInt("Candidate");
        data.roadCursor = tag.getInt("RoadCursor");
        p.angleOffset = tag.getDouble("AngleOffset");
        // Sin este campo se asume la distancia anterior de 168 bloques.
        p.siteDistance = tag.contains("SiteDistance") ? tag.getInt("SiteDistance") : 168;
        data.styleSelected = tag.getBoolean("StyleSelected");
        if (data.styleSelected) {
            // Without a selected style the default ORIGINAL stays.
            data.houseStyle = new HouseStyle(tag.getString("HouseBuilding"), tag.getString("HouseWood"));
        }
        p.cursor = tag.getInt("Cursor");
        // Restoring cursor and WorkY lets step continue in the middle of a column.
        p.y = tag.getInt("WorkY");
        p.waterY = tag.getInt("WaterY");
        p.problem = tag.getString("Problem");
        int[] top = tag.getIntArray("Tops");
        int[] ground = tag.getIntArray("Grounds");
        // The checks use the grid just rebuilt. With radius 105 and rim 20 both arrays need 62500
        // entries, cursor may equal area() at the end of a pass, and candidate may equal
        // CANDIDATES after the last rejection.
        if (top.length != p.area() || ground.length != p.area() || p.cursor < 0 || p.cursor > p.area() ||
                p.candidate < 0 || p.candidate > VillagePlan.CANDIDATES ||
                p.keepWidth < 0 || p.keepWidth > p.width) {
            throw new IllegalStateException("El guardado del pueblo está incompleto");
        }
        p.tops = top;
        p.grounds = ground;
        // The bits are ORed into the plan's empty set, because the field is final and cannot be
        // replaced.
        p.protectedColumns.or(BitSet.valueOf(tag.getLongArray("Protected")));
        // The loaded state matches what is stored, so nothing is marked for saving.
        data.setDirty(false);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registry) {
        VillagePlan p = plan;
        // Radius and Rim are written for both layouts, but load reads them only for Landscape 2;
        // legacy values come from legacyLayout.
        tag.putInt("Radius", p.radius);
        tag.putInt("Rim", p.rim);
        tag.putInt("Landscape", p.layoutVersion);
        tag.putInt("HomeX", p.anchorX);
        tag.putInt("HomeZ", p.anchorZ);
        tag.putBoolean("HomeReady", p.homeReady);
        tag.putInt("MinSurface", p.minSurface);
        tag.putInt("MaxSurface", p.maxSurface);
        tag.putInt("KeepMinX", p.keepMinX);
        tag.putInt("KeepMinZ", p.keepMinZ);
        tag.putInt("KeepWidth", p.keepWidth);
        tag.putDouble("AngleOffset", p.angleOffset);
        tag.putInt("SiteDistance", p.siteDistance);
        tag.putBoolean("StyleSelected", styleSelected);
        // Written even when no style is selected; load reads it only when StyleSelected is set.
        tag.putString("HouseBuilding", houseStyle.building());
        tag.putString("HouseWood", houseStyle.wood());
        tag.putInt("RoadCursor", roadCursor);
        tag.putBoolean("Committed", p.committed);
        tag.putBoolean("Fixed", p.fixed);
        // 2 is the highest schema load accepts.
        tag.putInt("Schema", 2);
        tag.putString("Stage", p.stage.name());
        tag.putInt("SpawnX", p.spawnX);
        tag.putInt("SpawnZ", p.spawnZ);
        tag.putLong("Seed", p.seed);
        tag.putInt("CenterX", p.centerX);
        tag.putInt("CenterZ", p.centerZ);
        tag.putInt("Y", p.targetY);
        tag.putInt("Candidate", p.candidate);
        tag.putInt("Cursor", p.cursor);
        tag.putInt("WorkY", p.y);
        tag.putInt("WaterY", p.waterY);
        tag.putString("Problem", p.problem);
        tag.putIntArray("Tops", p.tops);
        tag.putIntArray("Grounds", p.grounds);
        tag.putLongArray("Protected", p.protectedColumns.toLongArray());
        return tag;
    }
}
