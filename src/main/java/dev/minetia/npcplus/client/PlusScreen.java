/*
 * Editor for an NPC's external model, form and gait and for one command action per event, each
 * sent to the server as a SettingsPacket. Values live in modelText, commandText and cooldownText;
 * keep copies the edit boxes into them before sending or opening EntityPicker, so init can rebuild
 * the boxes with the same text when the screen is shown again. Entities that are not custom NPCs
 * get only a back button and a notice.
 */
package dev.minetia.npcplus.client;

import dev.minetia.npcplus.SettingsPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

public class PlusScreen extends Screen {
    private final Screen parent;
    private final EntityCustomNpc npc;
    private EditBox model;
    private EditBox command;
    private EditBox cooldown;
    private int form;
    private int gait;
    /**
     * Index into both events and eventLabels, so the two lists must keep the same length and
     * order.
     */
    private int eventIndex;
    private int left;
    private int top;
    /**
     * Keys of the per-event entries under the PibeAbilities tag, also sent as the action kind.
     */
    private final List<String> events = List.of("combat", "hurt", "interact", "death", "timer");
    private final String[] eventLabels = {"En combate", "Al recibir daño", "Al interactuar", "Al morir", "Periódica"};
    private String modelText;
    private String commandText;
    private String cooldownText;
    private String status = "";

    public PlusScreen(Screen parent, EntityNPCInterface entity) {
        super(Component.literal("Modelos y habilidades"));
        this.parent = parent;
        // Only custom NPCs carry modelData; any other entity leaves npc null, which init, render
        // and loadAction check before using it.
        this.npc = entity instanceof EntityCustomNpc custom ? custom : null;
        if (this.npc != null) {
            // A missing entity name is shown as an empty id.
            modelText = this.npc.modelData.getEntityName() == null ? "" : this.npc.modelData.getEntityName().toString();
            form = this.npc.modelData.extra.getInt("PibeWolfForm");
            gait = this.npc.modelData.extra.getInt("PibeWolfGait");
            loadAction();
        }
    }

    private void loadAction() {
        if (npc == null) return;
        // NBT getters return empty values for missing keys, so an event with nothing stored loads
        // an empty command.
        CompoundTag action = npc.modelData.extra.getCompound("PibeAbilities").getCompound(events.get(eventIndex));
        commandText = action.getString("Command");
        // The shown cooldown never drops below 20: a missing or stored 0 shows as 20.
        cooldownText = Integer.toString(Math.max(20, action.getInt("Cooldown")));
    }

    private Component t(String text) { return Component.literal(text); }

    private Button button(String label, int x, int y, int w, Button.OnPress action) {
        return addRenderableWidget(Button.builder(t(label), action).bounds(x, y, w, 20).build());
    }

    @Override
    protected void init() {
        left = (width - 430) / 2;
        // Centres a 430-wide panel and keeps its top at least 18 from the screen edge.
        top = Math.max(18, (height - 236) / 2);
        if (npc == null) {
            button("Volver", left + 160, top + 200, 110, btn -> onClose());
            return;
        }
        model = addRenderableWidget(new EditBox(font, left + 10, top + 31, 285, 20, t("ID de entidad")));
        model.setMaxLength(256);
        model.setTooltip(Tooltip.create(Component.translatable("npcplus.tooltip.model")));
        model.setValue(modelText);
        button("Buscar entidad", left + 302, top + 31, 118, btn -> { keep(); minecraft.setScreen(new EntityPicker(this)); });
        // clamp only guards the label: a stored form of 5 shows index 2, and the first press then
        // sets (5 + 1) % 3 = 0.
        button("Forma: " + new String[]{"día/noche", "humano", "lobo"}[Math.clamp(form, 0, 2)], left + 10, top + 60, 205, btn -> {
            form = (form + 1) % 3; btn.setMessage(t("Forma: " + new String[]{"día/noche", "humano", "lobo"}[form]));
        });
        button("Carrera: " + new String[]{"automática", "de pie", "4 patas"}[Math.clamp(gait, 0, 2)], left + 222, top + 60, 198, btn -> {
            gait = (gait + 1) % 3; btn.setMessage(t("Carrera: " + new String[]{"automática", "de pie", "4 patas"}[gait]));
        });
        button("Aplicar modelo y animaciones", left + 10, top + 87, 410, btn -> {
            keep();
            // Action kind 0 carries the stripped model id, form and gait; no reply is awaited, so
            // status only reports that the request was sent.
            PacketDistributor.sendToServer(new SettingsPacket(npc.getUUID(), 0, modelText, form, gait, ""));
            status = "Solicitud enviada. Revisa la confirmación del servidor.";
        });
        button(eventLabels[eventIndex], left + 10, top + 137, 155, btn -> {
            // Reloads the stored command and cooldown for the new event, replacing whatever was
            // typed for the previous one; command and cooldown are built below, but exist by the
            // time this runs on click.
            eventIndex = (eventIndex + 1) % events.size(); loadAction(); command.setValue(commandText); cooldown.setValue(cooldownText);
            btn.setMessage(t(eventLabels[eventIndex]));
        });
        cooldown = addRenderableWidget(new EditBox(font, left + 290, top + 137, 130, 20, t("Espera en ticks")));
        cooldown.setMaxLength(5);
        cooldown.setTooltip(Tooltip.create(Component.translatable("npcplus.tooltip.cooldown")));
        cooldown.setValue(cooldownText);
        command = addRenderableWidget(new EditBox(font, left + 10, top + 164, 410, 20, t("Comando de habilidad")));
        command.setMaxLength(1024);
        command.setTooltip(Tooltip.create(Component.translatable("npcplus.tooltip.command")));
        command.setValue(commandText);
        button("Guardar acción", left + 10, top + 193, 195, btn -> {
            try {
                keep();
                // Parses the kept text, so empty, non-numeric and out-of-range values from 20 to
                // 72000 all end in the same catch and message.
                int ticks = Integer.parseInt(cooldownText);
                if (ticks < 20 || ticks > 72000) throw new NumberFormatException();
                // Action kind 1 carries the event key, ticks and command; a timer with 100 ticks
                // runs every 5 seconds by the scale in the error text.
                PacketDistributor.sendToServer(new SettingsPacket(npc.getUUID(), 1, events.get(eventIndex), ticks, 0, commandText));
                status = "Solicitud enviada. Revisa la confirmación del servidor.";
            } catch (NumberFormatException ex) {
                status = "Espera: de 20 a 72000 ticks (20 ticks = 1 segundo).";
            }
        });
        button("Volver al editor", left + 222, top + 193, 198, btn -> onClose());
    }

    /**
     * Skipped when the boxes were never built, as for a non-custom NPC; only the model id is
     * stripped, while command and cooldown stay as typed.
     */
    private void keep() {
        if (model != null) {
            modelText = model.getValue().strip();
            commandText = command.getValue();
            cooldownText = cooldown.getValue();
        }
    }

    /**
     * Called by EntityPicker; showing this screen again reruns init, which fills the model box
     * from the new id and the other boxes from the kept text.
     */
    public void choose(String id) { modelText = id; minecraft.setScreen(this); }

    @Override
    public void onClose() {
        keep();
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
        guiGraphics.fillGradient(left, top, left + 430, top + 236, -434098113, -585883347);
        guiGraphics.fill(left, top, left + 430, top + 2, -11223601);
        guiGraphics.drawString(font, title, left + 10, top + 10, -788486, false);
        if (npc != null) {
            guiGraphics.drawString(font, "Modelo nativo · deja el ID vacío para volver al humano", left + 10, top + 21, -5323568, false);
            guiGraphics.drawString(font, "Forma y carrera se aplican al modelo Lobo Nocturno.", left + 10, top + 112, -5323568, false);
            guiGraphics.drawString(font, "Acción por comando", left + 10, top + 125, -788486, false);
            guiGraphics.drawString(font, "Espera (ticks)", left + 179, top + 143, -5323568, false);
            guiGraphics.drawString(font, "Ejecutor: NPC (@s) · {target}: objetivo · {npc}: NPC", left + 10, top + 184, -5323568, false);
            // Stays empty until an apply or save attempt sets it.
            guiGraphics.drawString(font, status, left + 10, top + 222, -1520765, false);
        } else {
            // Shown instead of the editor when npc is null, the only case in which init builds
            // just the back button.
            guiGraphics.drawString(font, "Esta entidad no admite modelos externos.", left + 10, top + 60, -1520765, false);
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
