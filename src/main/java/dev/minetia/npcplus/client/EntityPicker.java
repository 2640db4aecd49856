/*
 * Paged list of registered entity types that have default attributes, filtered by a search box,
 * from which one id is handed back to PlusScreen. Typing resets to the first page and rebuilds the
 * sorted match list; seven fixed row buttons are relabelled from the current page on each refresh,
 * and clicking one passes its id to the parent's choose.
 */
package dev.minetia.npcplus.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public class EntityPicker extends Screen {
    private final PlusScreen parent;
    private EditBox search;
    private final List<Button> rows = new ArrayList<>();
    /**
     * Sorted id strings for the current query; row i shows entry page * 7 + i.
     */
    private List<String> matches = List.of();
    private int page = 0;
    private int left;
    private int top;

    public EntityPicker(PlusScreen parent) {
        super(Component.literal("Entidades instaladas"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Centres a 410-wide panel and keeps its top at least 12 from the screen edge.
        left = (width - 410) / 2;
        top = Math.max(12, (height - 236) / 2);
        // init can run more than once for the same screen, so rows is emptied before the new
        // buttons are added, keeping exactly seven.
        rows.clear();
        search = addRenderableWidget(new EditBox(font, left + 10, top + 28, 390, 20,
                Component.literal("Buscar por mod o nombre")));
        search.setMaxLength(100);
        search.setResponder(text -> {
            page = 0;
            refresh();
        });
        for (int i = 0; i < 7; i++) {
            // Copies the loop index so each lambda keeps its own row.
            int row = i;
            rows.add(addRenderableWidget(Button.builder(Component.empty(), btn -> {
                // Resolved at click time against the current page, so page 2 row 3 picks entry 17;
                // a click on an empty row does nothing.
                int index = page * 7 + row;
                if (index < matches.size()) parent.choose(matches.get(index));
            }).bounds(left + 10, top + 54 + i * 21, 390, 20).build()));
        }
        addRenderableWidget(Button.builder(Component.literal("Anterior"), btn -> { page = Math.max(0, page - 1); refresh(); })
                .bounds(left + 10, top + 208, 125, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Siguiente"), btn -> {
            // Advances only when the next page has entries: with 15 matches, pages 0 to 2 are
            // reachable, since 14 < 15 but 21 is not.
            if ((page + 1) * 7 < matches.size()) page++; refresh();
        }).bounds(left + 141, top + 208, 125, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Volver"), btn -> onClose())
                .bounds(left + 275, top + 208, 125, 20).build());
        refresh();
    }

    private void refresh() {
        // Lowercased with the ROOT locale so matching ignores case regardless of the system
        // language.
        String query = search.getValue().toLowerCase(Locale.ROOT);
        matches = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(entityId -> {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(entityId);
                    // Keeps types with default attributes, excluding the player type and every
                    // customnpcs: type; the second filter then matches the query against the id or
                    // the display name.
                    return DefaultAttributes.hasSupplier(type)
                            && !entityId.toString().equals("minecraft:player")
                            && !entityId.toString().startsWith("customnpcs:");
                })
                .filter(entityId -> entityId.toString().toLowerCase(Locale.ROOT).contains(query)
                        || BuiltInRegistries.ENTITY_TYPE.get(entityId).getDescription().getString()
                        .toLowerCase(Locale.ROOT).contains(query))
                .map(Object::toString).sorted().toList();
        for (int i = 0; i < rows.size(); i++) {
            int index = page * 7 + i;
            // Rows past the end of the matches are disabled and show a dash with no tooltip.
            rows.get(i).active = index < matches.size();
            String id = index < matches.size() ? matches.get(index) : "";
            if (id.isEmpty()) {
                rows.get(i).setMessage(Component.literal("—"));
                rows.get(i).setTooltip(null);
            } else {
                // Parses the stored string back into an id to look up the display name for the
                // label.
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
                String name = type.getDescription().getString();
                rows.get(i).setMessage(Component.literal(name + " · " + id));
                rows.get(i).setTooltip(Tooltip.create(Component.literal(id)));
            }
        }
    }

    @Override
    public void onClose() {
        // Returns without calling choose, so PlusScreen keeps the model id it had before the
        // picker opened.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // The panel draws its own dim in render, so the base backdrop is not drawn over it.
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, 638194976);
        guiGraphics.fillGradient(left, top, left + 410, top + 236, -434098113, -585883347);
        guiGraphics.fill(left, top, left + 410, top + 2, -11223601);
        guiGraphics.drawString(font, title, left + 10, top + 10, -788486, false);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
