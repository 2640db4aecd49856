// Stand-in for CustomNPCs' EntityNPCInterface: a living NPC with a name, dialog options and a done quest's
// completion screen on right-click, that targets whoever hurts it and is killed once dead; only what npcplus calls.
package noppes.npcs.entity;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.constants.EnumQuestCompletion;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.PlayerQuestData;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.entity.data.DataAI;
import noppes.npcs.entity.data.DataDisplay;

public abstract class EntityNPCInterface extends PathfinderMob {
    public static final EntityDataAccessor<Boolean> Attacking = new EntityDataAccessor<>(1);

    public final DataDisplay display = new DataDisplay();
    public final DataAI ais = new DataAI();
    public final noppes.npcs.entity.data.DataInventory inventory = new noppes.npcs.entity.data.DataInventory();
    public HashMap<Integer, DialogOption> dialogs = new HashMap<>();
    public boolean updateClient;
    private boolean killed;

    protected EntityNPCInterface(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        entityData.define(Attacking, false);
        display.setName(super.getName().getString());
    }

    // A new NPC belongs to the Neutral faction (id 1), whose points a player gains with /noppes faction.
    public Faction getFaction() {
        return FactionController.instance.getFaction(1);
    }

    public float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean immuneToFire;

    public void setImmuneToFire(boolean immune) {
        // The flag is only stored, never read, so fire still hurts, unlike CustomNPCs, whose
        // fire-immune NPCs take no fire damage.
        immuneToFire = immune;
    }

    public boolean isKilled() {
        return killed;
    }

    @Override
    public Component getName() {
        return Component.literal(display.getName());
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (level().isClientSide) return InteractionResult.PASS;
        if (player.getMainHandItem().getItem() instanceof noppes.npcs.items.ItemNpcWand) {
            NoppesUtilServer.sendOpenGui(player, this);
            return InteractionResult.SUCCESS;
        }
        PlayerQuestData data = PlayerData.get(player).questData;
        for (QuestData active : List.copyOf(data.activeQuests.values())) {
            Quest quest = active.quest;
            if (quest.completion != EnumQuestCompletion.Npc || !quest.completerNpc.equals(display.getName())
                    || !quest.questInterface.isCompleted(player)) continue;
            NoppesUtilServer.openQuestCompletion(player, quest);
            return InteractionResult.SUCCESS;
        }
        for (DialogOption option : new TreeMap<>(dialogs).values()) {
            if (option.optionType != 1 || !option.isAvailable(player)) continue;
            NoppesUtilServer.openDialog(player, this, option.getDialog());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Any living attacker becomes the target here, unlike CustomNPCs, where the NPC's AI
        // setting picks fighting back, fleeing or ignoring the hit.
        if (hurt && !isDeadOrDying() && source.getEntity() instanceof LivingEntity attacker) setTarget(attacker);
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The NPC stays dead here, unlike CustomNPCs, where its stats can respawn it later.
        if (dead) {
            killed = true;
            setTarget(null);
        }
    }

    @Override
    public void tickDeath() {
        super.tickDeath();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Without super, the game's own mob data such as health and effects is not saved, unlike
        // CustomNPCs, which keeps it.
        tag.putString("Name", display.getName());
        tag.putString("Title", display.getTitle());
        ListTag options = new ListTag();
        dialogs.values().forEach(option -> options.add(option.save()));
        tag.put("NPCDialogOptions", options);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Name")) display.setName(tag.getString("Name"));
        display.setTitle(tag.getString("Title"));
        ListTag options = tag.getList("NPCDialogOptions", Tag.TAG_COMPOUND);
        dialogs.clear();
        for (int i = 0; i < options.size(); i++) {
            DialogOption option = new DialogOption();
            option.load(options.getCompound(i));
            dialogs.put(option.slot, option);
        }
    }
}
