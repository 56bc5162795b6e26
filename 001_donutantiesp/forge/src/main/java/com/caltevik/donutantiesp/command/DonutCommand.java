/*
 * Builds the admin command tree with Brigadier and implements its actions on top of ModConfig and
 * Lang. register() runs from the command registration event, and an admin check on the root gates
 * every node. reload rereads config and language, resets the periodic modules and refreshes block
 * hiding. info prints current settings, and lang either lists languages or switches language and
 * persists the choice. Handlers return 1 on success and 0 on failure as the Brigadier result.
 */
package com.caltevik.donutantiesp.command;

import com.caltevik.donutantiesp.config.ModConfig;
import com.caltevik.donutantiesp.lang.Lang;
import com.caltevik.donutantiesp.protection.BlockHiding;
import com.caltevik.donutantiesp.protection.ChestProtection;
import com.caltevik.donutantiesp.protection.PerformanceAlert;
import com.caltevik.donutantiesp.util.Perms;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * Komendy administracyjne. Korzen {@code /daesp} (alias {@code /donutantiesp}) obsluguje {@code reload},
 * {@code info} oraz {@code lang [kod]}; sam korzen wyswietla pomoc.
 * Zasada: bledy (np. nieznany kod jezyka) ida przez {@code sendFailure}, pozostale komunikaty przez
 * {@code sendSuccess}.
 */
public final class DonutCommand {
    /**
     * Tab completion offers the entries of Lang.SUPPORTED. Suggestions do not restrict what can be
     * typed, so langSet still validates the code.
     */
    private static final SuggestionProvider<CommandSourceStack> LANGUAGES =
            (context, builder) -> SharedSuggestionProvider.suggest(Lang.SUPPORTED, builder);

    private DonutCommand() {
    }

    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement sits on the root, so Brigadier hides and refuses every subcommand for
        // sources that fail Perms.isAdmin.
        final LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("daesp")
                .requires(Perms::isAdmin);

        root.then(Commands.literal("reload").executes(DonutCommand::reload));
        root.then(Commands.literal("info").executes(DonutCommand::info));
        // With no argument, lang prints usage. StringArgumentType.word() accepts a single token
        // without spaces.
        root.then(Commands.literal("lang")
                .executes(DonutCommand::langInfo)
                .then(Commands.argument("code", StringArgumentType.word())
                        .suggests(LANGUAGES)
                        .executes(DonutCommand::langSet)));
        root.executes(DonutCommand::help);

        // Alias dla pelnej nazwy moda (taki sam wymog permisji).
        final LiteralCommandNode<CommandSourceStack> node = dispatcher.register(root);
        // The alias redirects into the registered daesp node, so /donutantiesp reload behaves like
        // /daesp reload. Its own executes handles the bare alias, and the requirement is repeated
        // because a redirect does not inherit the target's requires.
        dispatcher.register(Commands.literal("donutantiesp").requires(Perms::isAdmin).executes(DonutCommand::help).redirect(node));
    }

    private static int reload(final CommandContext<CommandSourceStack> context) {
        // The config must load first, because load() replaces the instance that every later
        // ModConfig.get() call in this method reads.
        ModConfig.load();
        Lang.reload();
        // Reset okresowych managerow.
        ChestProtection.reset();
        PerformanceAlert.reset();
        BlockHiding.reset();
        // Jesli ochrone skrzyn wylaczono, cofnij ja od razu.
        if (!ModConfig.get().chestProtection.enabled) {
            ChestProtection.restoreAll(context.getSource().getServer());
        }
        // Called whatever the new hideBlocks value is, so a change in either direction is applied
        // at once.
        BlockHiding.refreshAll(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Lang.msg("reload-success"), false);
        return 1;
    }

    private static int info(final CommandContext<CommandSourceStack> context) {
        final ModConfig config = ModConfig.get();
        final CommandSourceStack source = context.getSource();
        // Both status words are resolved once as raw strings and reused as placeholder values in
        // several lines.
        final String enabled = Lang.raw("state-enabled");
        final String disabled = Lang.raw("state-disabled");
        source.sendSuccess(() -> Lang.msg("info-header"), false);
        source.sendSuccess(() -> Lang.msg("info-chest-protection",
                "%state%", config.chestProtection.enabled ? enabled : disabled,
                "%mode%", config.chestProtection.optimized ? Lang.raw("mode-optimized") : Lang.raw("mode-normal")), false);
        // The Y value is cast to int, which truncates toward zero, so a yLevel of -1.5 is shown as
        // -1.
        source.sendSuccess(() -> Lang.msg("info-deep-dark",
                "%state%", config.deepDark.enabled ? enabled : disabled,
                "%y%", String.valueOf((int) config.deepDark.yLevel)), false);
        // Prog odkrycia to yLevel + revealMargin.
        source.sendSuccess(() -> Lang.msg("info-block-hiding",
                "%state%", (config.deepDark.enabled && config.deepDark.hideBlocks) ? enabled : disabled,
                "%y%", String.valueOf((int) config.deepDark.yLevel),
                "%reveal%", String.valueOf((int) (config.deepDark.yLevel + config.deepDark.revealMargin))), false);
        // Reports the size of the configured list, duplicates included, not the deduplicated
        // lookup set.
        source.sendSuccess(() -> Lang.msg("info-hidden-blocks",
                "%amount%", String.valueOf(config.hiddenBlocks.size())), false);
        source.sendSuccess(() -> Lang.msg("info-players",
                "%players%", String.valueOf(source.getServer().getPlayerCount())), false);
        source.sendSuccess(() -> Lang.msg("info-language",
                "%language%", Lang.displayName(Lang.getCurrent()) + " (" + Lang.getCurrent() + ")"), false);
        return 1;
    }

    private static int langInfo(final CommandContext<CommandSourceStack> context) {
        final CommandSourceStack source = context.getSource();
        source.sendSuccess(() -> Lang.msg("lang-usage"), false);
        source.sendSuccess(() -> Lang.msg("lang-available", "%languages%", Lang.supportedList()), false);
        source.sendSuccess(() -> Lang.msg("lang-current",
                "%language%", Lang.displayName(Lang.getCurrent()) + " (" + Lang.getCurrent() + ")"), false);
        return 1;
    }

    private static int langSet(final CommandContext<CommandSourceStack> context) {
        // Lowercased with Locale.ROOT, so EN and en are checked as the same code regardless of the
        // server's default locale.
        final String code = StringArgumentType.getString(context, "code").toLowerCase(Locale.ROOT);
        final CommandSourceStack source = context.getSource();

        // An unknown code sends two failure lines and returns 0 without touching the config or the
        // loaded language.
        if (!Lang.SUPPORTED.contains(code)) {
            source.sendFailure(Lang.msg("lang-unknown", "%code%", code));
            source.sendFailure(Lang.msg("lang-available", "%languages%", Lang.supportedList()));
            return 0;
        }

        // The live config is changed in place and then saved, and the language loads before the
        // confirmation is built, so the confirmation already uses the new language.
        ModConfig.get().language = code;
        ModConfig.save();
        Lang.load(code);
        source.sendSuccess(() -> Lang.msg("lang-changed",
                "%language%", Lang.displayName(code) + " (" + code + ")"), false);
        return 1;
    }

    private static int help(final CommandContext<CommandSourceStack> context) {
        // Help is a list of lines from the language data, each sent as its own message. An empty
        // list sends nothing but still returns 1.
        for (final Component line : Lang.msgList("help")) {
            context.getSource().sendSuccess(() -> line, false);
        }
        return 1;
    }
}
