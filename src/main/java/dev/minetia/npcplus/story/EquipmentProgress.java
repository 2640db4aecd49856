package dev.minetia.npcplus.story;

/// Convierte el nivel mínimo de la armadura puesta en flags de progreso del
/// jugador.
public final class EquipmentProgress {
	private EquipmentProgress() {}

	public static int minimumTier(int head, int chest, int legs, int feet) {
		// The lowest of the four slots, never below 0. Slots 2,3,1,2 give tier 1.
		return Math.max(0, Math.min(head, Math.min(chest, Math.min(legs, feet))));
	}

	public static void record(CampaignState.PlayerProgress player, int tier) {
		// Flags are only set, never cleared. Tier 3 sets all three.
		if (tier >= 1) player.flag("tier_hierro", true);
		if (tier >= 2) player.flag("tier_diamante", true);
		if (tier >= 3) player.flag("tier_netherite", true);
	}
}
