// Stand-in for NeoForge's KeyConflictContext: the contexts a key mapping may be limited to; only what npcplus names.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    GUI
}
