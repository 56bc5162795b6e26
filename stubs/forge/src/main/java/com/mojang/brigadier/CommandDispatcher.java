// Stand-in for brigadier's CommandDispatcher: parses space-separated literals and arguments from a
// node tree, honours requires and redirect, executes and lists suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        Command<S> command = null;
        // Input is split on runs of spaces, so quoted arguments are not supported, unlike
        // brigadier, which reads the input through a StringReader.
        for (String token : input.trim().split(" +")) {
            // The first usable child that takes the word is kept, with no fallback to a later
            // sibling if a following word fails, whereas brigadier tries each candidate.
            CommandNode<S> next = node.match(token, source, args);
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            command = next.getCommand();
            node = next.getRedirect() != null ? next.getRedirect() : next;
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, args));
    }

    /** Suggestions for the last (partial) word of the input, sorted. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // This method takes a raw string and returns a sorted list at once, unlike brigadier,
        // which takes ParseResults and gives a CompletableFuture of Suggestions.
        Map<String, Object> args = new HashMap<>();
        String[] tokens = input.split(" ", -1);
        CommandNode<S> node = root;
        for (int i = 0; i < tokens.length - 1; i++) {
            CommandNode<S> next = node.match(tokens[i], source, args);
            if (next == null) {
                return List.of();
            }
            node = next.getRedirect() != null ? next.getRedirect() : next;
        }
        String partial = tokens[tokens.length - 1];
        List<String> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, input.length() - partial.length());
                out.addAll(child.listSuggestions(new CommandContext<>(source, args), builder).join().getList());
            }
        }
        out.sort(null);
        return out;
    }
}
