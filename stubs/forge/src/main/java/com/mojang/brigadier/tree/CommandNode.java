// Stand-in for brigadier's CommandNode; this class also serves as the argument node.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> redirect;
    private SuggestionProvider<S> suggestions;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public void setup(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public void setSuggestions(SuggestionProvider<S> suggestions) { this.suggestions = suggestions; }

    public void addChild(CommandNode<S> node) {
        // A child with the same name is replaced here, whereas brigadier merges into the old node,
        // taking the new command if one is set and adding the new node's children.
        children.removeIf(c -> c.name.equals(node.name));
        // Literals are tried before arguments, as in brigadier.
        children.add(node.type == null ? (int) children.stream().filter(c -> c.type == null).count() : children.size(), node);
    }

    public Collection<CommandNode<S>> getChildren() { return children; }

    public Command<S> getCommand() { return command; }

    public CommandNode<S> getRedirect() { return redirect; }

    public boolean canUse(S source) { return requirement.test(source); }

    /** The usable child that takes this word (an argument's value goes into args), or null. */
    public CommandNode<S> match(String word, S source, Map<String, Object> args) {
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) { continue; }
            if (child.type == null && child.name.equals(word)) {
                return child;
            }
            if (child.type != null) {
                try {
                    args.put(child.name, child.type.parse(word));
                    return child;
                } catch (CommandSyntaxException ignored) {
                    // not this argument
                }
            }
        }
        return null;
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        if (type == null) {
            if (name.startsWith(builder.getRemainingLowerCase())) { builder.suggest(name); }
            return builder.buildFuture();
        }
        // An argument with no provider offers nothing here, whereas brigadier asks its
        // ArgumentType, whose default is also empty.
        return suggestions == null ? builder.buildFuture() : suggestions.getSuggestions(context, builder);
    }
}
