// Stand-in for Brigadier's SuggestionsBuilder: collects suggested words for the text after `start`.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> suggested = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        suggested.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        // Brigadier sorts these case-insensitively and drops duplicates; here they keep order and
        // repeats.
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(suggested)));
    }
}
