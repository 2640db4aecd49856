// Stand-in for Minecraft's SharedSuggestionProvider: suggests the given words that start with what was typed, only
// what npcplus calls.
package net.minecraft.commands;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> words, SuggestionsBuilder builder) {
        for (String word : words) if (word.startsWith(builder.getRemaining())) builder.suggest(word);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> words, SuggestionsBuilder builder) {
        return suggest(words::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] words, SuggestionsBuilder builder) {
        return suggest(List.of(words), builder);
    }
}
