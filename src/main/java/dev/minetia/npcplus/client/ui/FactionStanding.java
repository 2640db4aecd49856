package dev.minetia.npcplus.client.ui;

/** Reputación según los umbrales neutral y amistoso de la facción. */
public record FactionStanding(String label,int color,long remaining,String next){public static FactionStanding of(int points,int neutral,int friendly){if(points<neutral)return new FactionStanding("Hostil",0xee9c95,(long)neutral-points,"neutral");if(points<friendly)return new FactionStanding("Neutral",StoryTheme.GOLD,(long)friendly-points,"amistosa");return new FactionStanding("Amistosa",StoryTheme.GREEN,0,"");}}
