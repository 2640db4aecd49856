// Stand-in for Minecraft's SoundEvents: the sounds npcplus plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_YES = new SoundEvent("entity.villager.yes");
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent("item.book.page_turn");

    private SoundEvents() {
    }
}
