// Stand-in for Minecraft's SharedSuggestionProvider.suggest: the values that start with what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String value : values) {
            // Only prefixes match here, while Minecraft also matches after each underscore in the
            // value.
            if (value.toLowerCase(Locale.ROOT).startsWith(typed)) { builder.suggest(value); }
        }
        return builder.buildFuture();
    }
}
