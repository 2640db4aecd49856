/*
 * Reshapes a square grid of terrain columns around a settlement site in small, budgeted steps.
 * begin picks a site on a ring around spawn. step then walks the columns in the order built by
 * ordered, through survey, validate and apply passes; the plateau layout does the house plot
 * first. cursor and y keep the exact block, so a later call resumes there. surface gives the
 * height each column is shaped to, and reject either tries the next ring site or blocks the plan.
 * All world access goes through Terrain, and legacyLayout and upgradeLandscape change the grid
 * size, replacing every per-column array.
 */
package dev.minetia.npcplus.world;

import java.util.Arrays;
import java.util.BitSet;
import java.util.function.BooleanSupplier;

/** Estado y algoritmo puro del terreno. Todo avanza por columnas y presupuesto. */
public final class VillagePlan {
    /**
     * With RIM the grid side is 105*2 + 20*2 = 250 columns, so AREA is 62500. The instance fields
     * radius, rim and width can differ from these after legacyLayout or a load.
     */
    public static final int RADIUS = 105;
    public static final int RIM = 20;
    public static final int WIDTH = RADIUS * 2 + RIM * 2;
    public static final int AREA = WIDTH * WIDTH;
    /**
     * choose spaces candidates 22.5 degrees apart, so 16 of them cover the full ring before reject
     * gives up.
     */
    public static final int CANDIDATES = 16;

    /**
     * Only begin leaves NEW, and step does nothing in NEW, in BLOCKED or in either terminal stage.
     */
    public Stage stage = Stage.NEW;
    public int spawnX;
    public int spawnZ;
    public int centerX;
    public int centerZ;
    public int targetY;
    /**
     * Index of the ring site being tried; reject increments it, so it ends at most at CANDIDATES.
     */
    public int candidate;
    /**
     * Position in the ordered column sequence, not a grid index; ordered(cursor) maps it to one.
     */
    public int cursor;
    /**
     * Block height being scanned in the current column, or Integer.MIN_VALUE when the column has
     * not been started. Keeping it in a field lets step stop mid-column and continue there.
     */
    public int y = Integer.MIN_VALUE;
    public int waterY = Integer.MIN_VALUE;
    public long seed;
    // Desfase angular que se suma al anillo de candidatos.
    public double angleOffset;
    /**
     * Distance in blocks from spawn to each candidate center.
     */
    public int siteDistance = 180;
    /**
     * When set, reject blocks instead of moving the site, the survey keeps targetY, and
     * legacyHouse applies no push.
     */
    public boolean fixed;
    /**
     * Set when an apply pass starts. From then on reject blocks instead of moving the site, and
     * upgradeLandscape refuses until the plan is terminal.
     */
    public boolean committed;
    public int layoutVersion = 2;
    public int radius = RADIUS;
    public int rim = RIM;
    public int width = WIDTH;
    public int anchorX;
    public int anchorZ;
    public boolean homeReady;
    // Límites de la superficie; step los ajusta a la altura del mundo.
    public int minSurface = -61;
    public int maxSurface = 272;
    // Esquina y lado de la parcela intacta del asentamiento anterior (para migrar un terreno que
    // ya existe, sin borrarlo); keepWidth == 0 significa que no hay migración que conservar.
    public int keepMinX;
    public int keepMinZ;
    public int keepWidth;
    /**
     * Top height read for each column, indexed like index(x, z). It must hold area() entries and
     * is replaced whenever the grid changes.
     */
    public int[] tops = new int[AREA];
    /**
     * Ground height found by the survey for each column; surface blends toward it away from the
     * center.
     */
    public int[] grounds = new int[AREA];
    /**
     * Holds grid indices, not coordinates, so any change of width or center requires remapping
     * them, as upgradeLandscape does.
     */
    public final BitSet protectedColumns = new BitSet();
    public String problem = "";
    /**
     * Lazily built permutation of all grid indices, reset whenever the anchor, center or grid size
     * changes.
     */
    private int[] order;
    /**
     * Count of house-plot columns at the front of order; zero in the legacy layout.
     */
    private int homeEnd;

    public int area() {
        // Uses the current width, which is not WIDTH in the legacy layout or after loading another
        // radius and rim.
        return width * width;
    }

    /** Usa la rejilla del relieve plano anterior. */
    public void legacyLayout() {
        // Legacy radius 96 and rim 8 give a width of 96*2 + 8*2 = 208. The arrays are replaced
        // because their length must equal area().
        layoutVersion = 1;
        radius = RADIUS - 9;
        rim = 8;
        width = radius * 2 + rim * 2;
        tops = new int[area()];
        grounds = new int[area()];
        order = null;
    }

    /** Migra el relieve plano a mesetas conservando la parcela ya construida. */
    public boolean upgradeLandscape(boolean placed, int homeX, int homeZ, int groundY) {
        // Only a legacy layout is migrated, and never while a committed job is still running.
        if (layoutVersion >= 2 || (committed && !terminal())) {
            return false;
        }
        boolean retainTerrain = committed || terminal() || placed;
        // The old bounds and protected coordinates are captured in world coordinates before width
        // changes, because minX, x and z all depend on width.
        int previousMinX = minX();
        int previousMinZ = minZ();
        int previousWidth = width;
        int[] retainedX = protectedColumns.stream().map(this::x).toArray();
        int[] retainedZ = protectedColumns.stream().map(this::z).toArray();
        layoutVersion = 2;
        radius = RADIUS;
        rim = RIM;
        width = WIDTH;
        order = null;
        homeEnd = 0;
        tops = new int[area()];
        grounds = new int[area()];
        protectedColumns.clear();
        if (retainTerrain) {
            // In these stages the grid is recentered on the house, and the kept square is rebuilt
            // around it with the old width.
            if (stage == Stage.NEW || stage == Stage.LEGACY) {
                centerX = homeX;
                centerZ = homeZ;
                previousMinX = centerX - previousWidth / 2;
                previousMinZ = centerZ - previousWidth / 2;
            }
            keepMinX = previousMinX;
            keepMinZ = previousMinZ;
            keepWidth = previousWidth;
            anchorX = homeX;
            anchorZ = homeZ;
            targetY = groundY;
            homeReady = placed;
            fixed = true;
            cursor = 0;
            waterY = Integer.MIN_VALUE;
            y = Integer.MIN_VALUE;
            // A placed house counts as built, so only the outer grid is reshaped; otherwise the
            // house plot is surveyed first.
            stage = placed ? Stage.SURVEY : Stage.HOME_SURVEY;
            // Old protected columns are marked again in the new grid; any that fall outside get
            // index -1 and are dropped.
            for (int i = 0; i < retainedX.length; i++) {
                int retained = index(retainedX[i], retainedZ[i]);
                if (retained >= 0) {
                    protectedColumns.set(retained);
                }
            }
        } else {
            // Nothing is kept, so the site is chosen again from the first candidate.
            stage = Stage.NEW;
            candidate = 0;
            homeReady = false;
            committed = false;
        }
        problem = "";
        return true;
    }

    /** Vuelve a la distancia de 180 bloques y reinicia los candidatos si el terreno aún no se tocó. */
    public boolean upgradeDistantSite(boolean placed, boolean reserved) {
        // Only a plan that has not touched the world is reset. Because the stage returns to NEW,
        // begin must run again to pick a site.
        if (siteDistance == 180 || committed || fixed || placed || reserved || terminal()) {
            return false;
        }
        siteDistance = 180;
        stage = Stage.NEW;
        candidate = 0;
        angleOffset = 0;
        return true;
    }

    public void begin(int sx, int sz, long worldSeed) {
        // Later calls are ignored, so spawn and seed stay as first given.
        if (stage != Stage.NEW) {
            return;
        }
        spawnX = sx;
        spawnZ = sz;
        seed = worldSeed;
        choose();
    }

    private void choose() {
        // Angle in degrees. With seed mod 360 = 0, no offset and candidate 1, it is 22.5 degrees,
        // which at distance 180 puts the center at spawn + (166, 69).
        double angle = (Math.floorMod(seed, 360L) + angleOffset + candidate * 22.5)
                * Math.PI / 180.0;
        centerX = spawnX + (int) Math.round(Math.cos(angle) * siteDistance);
        centerZ = spawnZ + (int) Math.round(Math.sin(angle) * siteDistance);
        // For candidate 0 at angle 0 the center is spawn + (180, 0). The push along x is min(40,
        // 105 - 16) = 40, so the anchor lands at spawn + (140, 0).
        anchorX = legacyHouse(centerX, spawnX, 32);
        anchorZ = legacyHouse(centerZ, spawnZ, 29);
        cursor = 0;
        waterY = Integer.MIN_VALUE;
        y = Integer.MIN_VALUE;
        homeReady = false;
        // The plateau layout surveys the house plot first; the legacy layout has no house pass.
        stage = layoutVersion >= 2 ? Stage.HOME_SURVEY : Stage.SURVEY;
        problem = "";
        order = null;
        homeEnd = 0;
        keepWidth = 0;
        // Data measured for the previous candidate is discarded, because the grid is now centered
        // elsewhere.
        tops = new int[area()];
        grounds = new int[area()];
        protectedColumns.clear();
    }

    public void anchor(int x, int z, int ground) {
        anchorX = x;
        anchorZ = z;
        targetY = ground;
        // The cached order depends on which columns fall in the house box, so it is rebuilt on the
        // next ordered call.
        order = null;
        homeEnd = 0;
    }

    public int minX() {
        return centerX - width / 2;
    }

    public int minZ() {
        return centerZ - width / 2;
    }

    private int legacyHouse(int center, int spawn, int size) {
        // Scales the unit vector from spawn to the center by min(40, radius - size/2) and
        // subtracts it, moving the house toward spawn. A fixed site or one within a block of spawn
        // is not moved.
        double distance = Math.hypot(centerX - spawnX, centerZ - spawnZ);
        int push = fixed || distance < 1 ? 0 :
                (int) Math.round((center - spawn) / distance * Math.min(40, radius - size / 2));
        return center - push;
    }

    public int houseX(int size) {
        return layoutVersion >= 2 ? anchorX : legacyHouse(centerX, spawnX, size);
    }

    public int houseZ(int size) {
        return layoutVersion >= 2 ? anchorZ : legacyHouse(centerZ, spawnZ, size);
    }

    public int x(int i) {
        // Indices run z-fastest: with width 250, i = 251 is the column (minX + 1, minZ + 1).
        return minX() + i / width;
    }

    public int z(int i) {
        return minZ() + i % width;
    }

    public int index(int x, int z) {
        int dx = x - minX();
        int dz = z - minZ();
        // Returns -1 for any column outside the grid, which callers use to drop out-of-range
        // neighbors.
        return dx >= 0 && dz >= 0 && dx < width && dz < width ? dx * width + dz : -1;
    }

    public boolean homeColumn(int x, int z) {
        // A box of 52 by 50 columns: x runs from anchorX-26 to anchorX+25 and z from anchorZ-25 to
        // anchorZ+24.
        return Math.abs(x + 0.5 - anchorX) <= 26 && Math.abs(z + 0.5 - anchorZ) <= 25;
    }

    private boolean homePhase() {
        return stage == Stage.HOME_SURVEY || stage == Stage.HOME_VALIDATE || stage == Stage.HOME_APPLY;
    }

    private boolean retained(int x, int z) {
        // True only inside the kept square of a migrated settlement; step skips such columns so
        // they stay as they are.
        return keepWidth > 0 && x >= keepMinX && x < keepMinX + keepWidth &&
                z >= keepMinZ && z < keepMinZ + keepWidth &&
                // La parcela de la casa sólo se conserva si ya está terminada.
                (!homeColumn(x, z) || homeReady);
    }

    public int ordered(int n) {
        // Both sweeps visit whole 16 by 16 chunks, one after another, over every chunk the grid
        // overlaps, filtering by index. This keeps consecutive columns in the same chunk.
        if (order == null) {
            order = new int[area()];
            int at = 0;
            if (layoutVersion >= 2) {
                // Las columnas de la casa van primero, agrupadas por chunk.
                for (int cx = minX() >> 4; cx <= (minX() + width - 1) >> 4; cx++) {
                    for (int cz = minZ() >> 4; cz <= (minZ() + width - 1) >> 4; cz++) {
                        for (int dx = 0; dx < 16; dx++) {
                            for (int dz = 0; dz < 16; dz++) {
                                int x = cx * 16 + dx;
                                int z = cz * 16 + dz;
                                int index = index(x, z);
                                if (index >= 0 && homeColumn(x, z)) {
                                    order[at++] = index;
                                }
                            }
                        }
                    }
                }
            }
            // step ends the house pass here; the count is below 2600 when part of the house box
            // lies outside the grid.
            homeEnd = at;
            for (int cx = minX() >> 4; cx <= (minX() + width - 1) >> 4; cx++) {
                for (int cz = minZ() >> 4; cz <= (minZ() + width - 1) >> 4; cz++) {
                    for (int dx = 0; dx < 16; dx++) {
                        for (int dz = 0; dz < 16; dz++) {
                            int x = cx * 16 + dx;
                            int z = cz * 16 + dz;
                            int index = index(x, z);
                            // The second sweep takes every column the first one skipped, so
                            // together they list each index once.
                            if (index >= 0 && (layoutVersion < 2 || !homeColumn(x, z))) {
                                order[at++] = index;
                            }
                        }
                    }
                }
            }
            // A count other than area() means some index was missed.
            if (at != area()) {
                throw new IllegalStateException("Orden de terreno incompleto");
            }
        }
        return order[n];
    }

    private static double smooth(double t) {
        // Smoothstep clamped to [0, 1], flat at both ends: t = 0.25 gives 0.15625 and t = 0.5
        // gives 0.5.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    public int surface(int i) {
        double dx = x(i) + 0.5 - centerX;
        double dz = z(i) + 0.5 - centerZ;
        if (layoutVersion < 2) {
            // The legacy shape is a flat square at targetY that ramps linearly to the ground
            // across rim. With radius 96 and rim 8, Chebyshev distance 100 gives a factor of (100
            // - 96 + 0.5) / 8 = 0.5625.
            double max = Math.max(Math.abs(dx), Math.abs(dz));
            if (max < radius) {
                return targetY;
            }
            return (int) Math.round(targetY + (grounds[i] - targetY) *
                    Math.min(1, (max - radius + 0.5) / rim));
        }
        double distance = Math.hypot(dx, dz);
        // The seed sets a phase in [0, 6.283). The three waves together stay within 6.5 + 3.4 +
        // 1.8 = 11.7 blocks.
        double phase = Math.floorMod(seed, 6283L) / 1000.0;
        double undulation = 6.5 * Math.sin(dx / 42.0 + phase) * Math.cos(dz / 38.0 - phase) +
                3.4 * Math.sin((dx + dz) / 58.0 - phase) +
                1.8 * Math.cos(dx / 21.0 - dz / 32.0);
        // This weight is 0 inside the house box and reaches 1 fifteen blocks outside it.
        double homeWeight = smooth(
                Math.max(Math.abs(x(i) + 0.5 - anchorX) - 26,
                        Math.abs(z(i) + 0.5 - anchorZ) - 25) / 15.0);
        // Sin ondulación junto a la casa ni cerca del centro.
        double undulationWeight = homeWeight * smooth((distance - 14) / 22.0);
        if (keepWidth > 0) {
            double keepDistance = Math.max(Math.max(keepMinX - x(i) - 0.5,
                    x(i) + 0.5 - keepMinX - keepWidth),
                    Math.max(keepMinZ - z(i) - 0.5, z(i) + 0.5 - keepMinZ - keepWidth));
            undulationWeight = Math.min(undulationWeight, smooth(keepDistance / 20.0));
        }
        // Each plot, offset from the anchor, is flattened within 24 blocks of its center, and
        // waves fade back in over the next 12.
        for (SettlementGeometry.Plot plot : SettlementGeometry.PLOTS) {
            double plotDistance = Math.max(
                    Math.abs(x(i) + 0.5 - anchorX - plot.x()) - 24,
                    Math.abs(z(i) + 0.5 - anchorZ - plot.z()) - 24);
            undulationWeight = Math.min(undulationWeight, smooth(plotDistance / 12.0));
        }
        // Where the weight is 0 this is exactly targetY. Elsewhere it adds damped waves and 70% of
        // the ground's offset from targetY.
        double natural = targetY + (undulation * 0.45 + (grounds[i] - targetY) * 0.7) * undulationWeight;
        // Inside radius the plateau holds; across the rim it blends to the measured ground,
        // reaching it fully at radius + rim.
        double blend = smooth((distance - radius) / rim);
        return Math.max(minSurface, Math.min(maxSurface,
                (int) Math.round(natural + (grounds[i] - natural) * blend)));
    }

    public boolean terminal() {
        return stage == Stage.COMPLETE || stage == Stage.LEGACY;
    }

    public void protect(int x, int z) {
        // Marks a 7 by 7 square around the column; ignored before a site exists and after the plan
        // ends.
        if (terminal() || stage == Stage.NEW) {
            return;
        }
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int nx = x + dx;
                int nz = z + dz;
                int i = index(nx, nz);
                // En el relieve nuevo la parcela de la casa nunca se protege.
                if (i >= 0 && (layoutVersion < 2 || !homeColumn(nx, nz))) {
                    protectedColumns.set(i);
                }
            }
        }
    }

    private void reject(String message) {
        // A committed, applying or fixed plan stays where it is and blocks. Otherwise choose takes
        // the next candidate, and once all 16 have been tried the plan blocks.
        problem = message;
        if (committed || stage == Stage.APPLY || fixed) {
            stage = Stage.BLOCKED;
        } else if (++candidate < CANDIDATES) {
            choose();
        } else {
            stage = Stage.BLOCKED;
        }
    }

    public int step(Terrain world, int quota, BooleanSupplier time) {
        // Returns the number of world reads and writes done, at most quota. time is checked before
        // every iteration, so work can stop mid-column.
        if (terminal() || stage == Stage.NEW || stage == Stage.BLOCKED || quota < 1 ||
                !time.getAsBoolean()) {
            return 0;
        }
        int work = 0;
        // Refreshed on each call from the world height: 3 blocks above the bottom and 48 below the
        // top.
        minSurface = world.minY() + 3;
        maxSurface = world.maxY() - 48;
        if (order == null) {
            ordered(0);
        }
        // Evita recalcular la superficie de la misma columna en cada bloque.
        int cachedIndex = -1;
        int cachedSurface = 0;
        while (work < quota && time.getAsBoolean() && !terminal() &&
                stage != Stage.NEW && stage != Stage.BLOCKED) {
            boolean homePass = homePhase();
            int requiredEnd = homePass ? homeEnd : area();
            // At the end of a pass the stage advances instead of reading a column; the house pass
            // ends at homeEnd and the others at area().
            if (cursor == requiredEnd) {
                y = Integer.MIN_VALUE;
                if (stage == Stage.SURVEY || stage == Stage.HOME_SURVEY) {
                    if (!fixed && !homeReady) {
                        int[] values = new int[requiredEnd];
                        for (int i = 0; i < requiredEnd; i++) {
                            values[i] = grounds[ordered(i)];
                        }
                        // Sorts the pass's ground heights; with 2600 columns, index 1300 below
                        // picks the upper of the two middle values.
                        Arrays.sort(values);
                        // Mediana del suelo medido.
                        targetY = values[requiredEnd / 2];
                        // Queda por encima del agua registrada.
                        if (waterY != Integer.MIN_VALUE) {
                            targetY = Math.max(targetY, waterY + 1);
                        }
                    }
                    // This clamp uses the same limits as the surface.
                    targetY = Math.max(world.minY() + 3, Math.min(world.maxY() - 48, targetY));
                    stage = homePass ? Stage.HOME_VALIDATE : Stage.VALIDATE;
                    // Once the house is done, the grid pass skips the first homeEnd ordered
                    // columns; the house pass and the legacy pass start at 0.
                    cursor = homePass ? 0 : homeReady ? homeEnd : 0;
                } else if (stage == Stage.VALIDATE || stage == Stage.HOME_VALIDATE) {
                    stage = homePass ? Stage.HOME_APPLY : Stage.APPLY;
                    // From here on reject blocks the plan instead of moving the site.
                    committed = true;
                    cursor = homePass ? 0 : homeReady ? homeEnd : 0;
                } else if (stage == Stage.HOME_APPLY) {
                    homeReady = true;
                    stage = Stage.SURVEY;
                    // The grid survey starts right after the house columns.
                    cursor = homeEnd;
                } else {
                    stage = Stage.COMPLETE;
                    problem = "";
                }
                // Loops again so the new stage can start in the same call while quota remains.
                continue;
            }
            int index = ordered(cursor);
            int x = x(index);
            int z = z(index);
            if (layoutVersion >= 2) {
                // Salta las columnas conservadas y las que quedan fuera del círculo con su borde.
                if (retained(x, z) ||
                        Math.hypot(x + 0.5 - centerX, z + 0.5 - centerZ) >= radius + rim) {
                    cursor++;
                    y = Integer.MIN_VALUE;
                    continue;
                }
            }
            if (!world.ready(x, z)) {
                // An unready column stops the call without moving cursor, so it is retried next
                // time.
                break;
            }
            if (protectedColumns.get(index)) {
                // In the grid survey a protected column only records its top as ground, costing
                // one unit of work; every other pass skips it untouched.
                if (stage == Stage.SURVEY) {
                    tops[index] = world.top(x, z);
                    grounds[index] = tops[index];
                    work++;
                }
                cursor++;
                y = Integer.MIN_VALUE;
                continue;
            }
            boolean measuring = stage == Stage.SURVEY || stage == Stage.HOME_SURVEY;
            boolean changing = stage == Stage.APPLY || stage == Stage.HOME_APPLY;
            // No modifica columnas con jugadores cerca.
            if (changing && world.playerNear(x, z)) {
                // Breaking keeps cursor and y, so work resumes on the same block once players
                // leave.
                break;
            }
            if (measuring) {
                // The first visit to a column only reads its top; the downward scan starts there
                // on the next iteration.
                if (y == Integer.MIN_VALUE) {
                    tops[index] = world.top(x, z);
                    y = tops[index];
                    work++;
                    continue;
                }
                Cell measured = world.read(x, y, z);
                work++;
                // The legacy layout rejects a forbidden or hard block, a scan more than 128 blocks
                // below the top, or one below the world floor.
                if (layoutVersion < 2 && (measured == Cell.FORBIDDEN || measured == Cell.HARD ||
                        tops[index] - y > 128 || y < world.minY())) {
                    reject("El terreno contiene una construcci\u00f3n o un obst\u00e1culo protegido");
                    continue;
                }
                if (measured == Cell.WATER) {
                    if (homePass) {
                        reject("La parcela de la casa toca agua; buscando tierra seca");
                    } else {
                        // Protege el entorno del agua y toma su nivel como suelo de la columna.
                        for (int dx = -4; dx <= 4; dx++) {
                            for (int dz = -4; dz <= 4; dz++) {
                                int neighbor = index(x + dx, z + dz);
                                if (neighbor >= 0) {
                                    protectedColumns.set(neighbor);
                                }
                            }
                        }
                        grounds[index] = y;
                        cursor++;
                        y = Integer.MIN_VALUE;
                    }
                    continue;
                }
                // Soil or a hard block ends the scan and becomes the ground, as does reaching one
                // block above the floor; any other cell moves one block down.
                if (measured == Cell.SOIL || measured == Cell.HARD || y <= world.minY() + 1) {
                    grounds[index] = y;
                    cursor++;
                    y = Integer.MIN_VALUE;
                } else {
                    y--;
                }
                continue;
            }
            if (cachedIndex != index) {
                cachedIndex = index;
                cachedSurface = surface(index);
            }
            int surface = cachedSurface;
            // The scan runs from the higher of top and target surface down to the lower of target
            // surface and ground, covering both digging and filling.
            int lowest = Math.min(surface, grounds[index]);
            // Legacy sites reject any column whose target differs from the ground by more than 96
            // blocks.
            if (layoutVersion < 2 && Math.abs(surface - grounds[index]) > 96) {
                reject("Relieve demasiado extremo para el asentamiento");
                continue;
            }
            if (y == Integer.MIN_VALUE) {
                y = Math.max(tops[index], surface);
            }
            // Below that lowest block the column is finished.
            if (y < lowest) {
                cursor++;
                y = Integer.MIN_VALUE;
                continue;
            }
            Cell cell = world.read(x, y, z);
            work++;
            // El agua no se toca: en la casa se rechaza, fuera se protege la columna.
            if (cell == Cell.WATER) {
                if (homePass) {
                    reject("Se conserva el agua encontrada en la parcela");
                } else {
                    protectedColumns.set(index);
                    cursor++;
                    y = Integer.MIN_VALUE;
                }
                continue;
            }
            // Bajo la superficie se salta la columna; en la superficie de la casa se rechaza.
            if (cell == Cell.HARD) {
                if (homePass && y >= surface) {
                    reject("La parcela cruza el l\u00edmite del mundo o un bloque inamovible");
                } else {
                    cursor++;
                    y = Integer.MIN_VALUE;
                }
                continue;
            }
            if (layoutVersion < 2 && cell == Cell.FORBIDDEN) {
                if (stage == Stage.VALIDATE) {
                    reject("Se conserva una construcci\u00f3n encontrada en la zona");
                } else {
                    // Fuera de la validación la construcción se protege y su columna se salta.
                    protectedColumns.set(index);
                    cursor++;
                    y = Integer.MIN_VALUE;
                }
                continue;
            }
            if (changing) {
                // For surface 70: air above 70, grass at 70, dirt from 67 to 69 and stone below.
                // Every block in range is written, even one that already matches.
                Material desired = y > surface ? Material.AIR : y == surface ? Material.GRASS :
                        y >= surface - 3 ? Material.DIRT : Material.STONE;
                // Returning before the write leaves y unchanged, so the next call writes this
                // block first.
                if (work >= quota) {
                    return work;
                }
                world.write(x, y, z, desired);
                work++;
            }
            // Validation only reads; both validation and apply then move one block down.
            y--;
        }
        return work;
    }

    /**
     * Plateau progress runs NEW, HOME_SURVEY, HOME_VALIDATE, HOME_APPLY, SURVEY, VALIDATE, APPLY,
     * COMPLETE, and the legacy layout skips the three HOME stages. LEGACY is terminal like
     * COMPLETE, and step does nothing while BLOCKED.
     */
    public enum Stage {
        NEW,
        SURVEY,
        VALIDATE,
        APPLY,
        COMPLETE,
        LEGACY,
        BLOCKED,
        HOME_SURVEY,
        HOME_VALIDATE,
        HOME_APPLY
    }

    /**
     * The survey descends through every cell except SOIL, HARD and WATER. Apply writes over
     * everything except WATER and HARD, and in the legacy layout FORBIDDEN.
     */
    public enum Cell {
        AIR, SOIL, TREE, PLANT, WATER, FORBIDDEN, HARD
    }

    /**
     * step picks one of these from the block's height relative to the target surface.
     */
    public enum Material {
        AIR, GRASS, DIRT, STONE
    }

    /**
     * Only step uses this. ready gates reading a column, top starts each scan, and minY and maxY
     * set the clamps on targetY and the surface.
     */
    public interface Terrain {
        boolean ready(int x, int z);

        int top(int x, int z);

        Cell read(int x, int y, int z);

        void write(int x, int y, int z, Material material);

        boolean playerNear(int x, int z);

        int minY();

        int maxY();
    }
}
