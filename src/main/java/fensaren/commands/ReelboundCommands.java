/*
 * Registers the rb command tree with Brigadier and maps each literal path to a handler, which
 * resolves the calling player and hands the work to the matching service. Handlers return 1 when
 * the command did its job and 0 when it reported a failure, and that is the result Brigadier
 * passes back to the caller. Feedback uses translation keys, except for the rod equip, rod store
 * and no-water messages, which are fixed English text.
 */
package fensaren.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import fensaren.collection.CollectionService;
import fensaren.dashboard.DashboardService;
import fensaren.economy.FisherSalesService;
import fensaren.items.ReelboundRodLifecycle;
import fensaren.playerdata.PlayerProfile;
import fensaren.playerdata.PlayerProfileManager;
import fensaren.progression.UpgradeService;
import fensaren.shop.ShopService;
import fensaren.storage.StorageService;

public final class ReelboundCommands {
    /**
     * Root literal that every path starts with; bare rb shows the help text.
     */
    private static final String ROOT = "rb";
    private static final String HELP_KEY = "command.reelbound-glf253ba.help";
    private static final String EQUIP_MESSAGE = "Your Reelbound rod is now equipped in your off-hand.";
    private static final String STORE_MESSAGE = "Your Reelbound rod has been stored.";

    private ReelboundCommands() {
    }

    /**
     * Builds the whole tree in a single register call. The upgrade literal has no executor of its
     * own, so it runs only when chance, expertise or appraisal follows it, and each of those
     * passes its upgrade type to purchaseUpgrade.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // equip, store, summonfisher, upgrades and upgrade are sub-commands of "menu"
        dispatcher.register(Commands.literal(ROOT)
                .executes(ReelboundCommands::sendHelp)
                .then(Commands.literal("menu")
                        .executes(ReelboundCommands::openMenu)
                        .then(Commands.literal("equip")
                                .executes(ReelboundCommands::equipRod))
                        .then(Commands.literal("store")
                                .executes(ReelboundCommands::storeRod))
                        .then(Commands.literal("summonfisher")
                                .executes(ReelboundCommands::summonFisher))
                        .then(Commands.literal("upgrades")
                                .executes(ReelboundCommands::showUpgrades))
                        .then(Commands.literal("upgrade")
                                .then(Commands.literal("chance")
                                        .executes(context -> purchaseUpgrade(context,
                                                UpgradeService.UpgradeType.CHANCE)))
                                .then(Commands.literal("expertise")
                                        .executes(context -> purchaseUpgrade(context,
                                                UpgradeService.UpgradeType.EXPERTISE)))
                                .then(Commands.literal("appraisal")
                                        .executes(context -> purchaseUpgrade(context,
                                                UpgradeService.UpgradeType.APPRAISAL)))))
                .then(Commands.literal("shop")
                        .executes(ReelboundCommands::openShop))
                .then(Commands.literal("storage")
                        .executes(ReelboundCommands::openStorage))
                .then(Commands.literal("collection")
                        .executes(ReelboundCommands::openCollection)));
    }

    /**
     * Sends the help text and always counts as success.
     */
    private static int sendHelp(CommandContext<CommandSourceStack> context) {
        return send(context.getSource(), HELP_KEY);
    }

    /**
     * Uses getPlayer with a null check instead of getPlayerOrException, so a non-player source
     * gets this translated failure message rather than the exception path the other handlers take.
     */
    private static int openMenu(CommandContext<CommandSourceStack> context) {
        var player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.translatable(
                    "command.reelbound-glf253ba.menu_player_only"));
            return 0;
        }
        DashboardService.openMenu(player);
        return 1;
    }

    /**
     * getPlayerOrException throws CommandSyntaxException for a non-player source, and the handler
     * declares it rather than catching it, leaving the command system to report it. When equip
     * returns false, this handler adds no message of its own.
     */
    private static int equipRod(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        if (ReelboundRodLifecycle.equip(context.getSource().getPlayerOrException())) {
            // The false flag keeps this feedback from being broadcast to operators; the supplier
            // builds the component only when the feedback is shown.
            context.getSource().sendSuccess(() -> Component.literal(EQUIP_MESSAGE), false);
            return 1;
        }
        return 0;
    }

    private static int storeRod(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        if (ReelboundRodLifecycle.store(context.getSource().getPlayerOrException())) {
            context.getSource().sendSuccess(() -> Component.literal(STORE_MESSAGE), false);
            return 1;
        }
        return 0;
    }

    private static int summonFisher(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Any unsuccessful summon is reported as missing water, whatever the reason the result
        // carries.
        FisherSalesService.SummonResult result = FisherSalesService.summonFisher(player);
        if (!result.success()) {
            context.getSource().sendFailure(Component.literal("No suitable water nearby."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.reelbound-glf253ba.fisher_summoned"), false);
        return 1;
    }

    private static int showUpgrades(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Reads the profile for the player's level, creating it if absent, and every line below
        // reports values from that one profile.
        PlayerProfile profile = PlayerProfileManager.get(player.level()).getOrCreate(player);

        context.getSource().sendSuccess(() -> Component.translatable(
                "command.reelbound-glf253ba.upgrades_header"), false);
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.reelbound-glf253ba.upgrades_summary",
                profile.getRodLevel(),
                profile.getPearls()), false);

        // Prints one line per upgrade type in enum declaration order, with current level, next
        // level and next cost; expertise also gets a line showing its current effect.
        for (UpgradeService.UpgradeType type : UpgradeService.UpgradeType.values()) {
            UpgradeService.UpgradeInfo info = UpgradeService.getUpgradeInfo(profile, type);
            context.getSource().sendSuccess(() -> Component.translatable(
                    "command.reelbound-glf253ba.upgrade_line",
                    type.path(),
                    info.currentLevel(),
                    info.nextLevel(),
                    info.nextCost()), false);
            if (type == UpgradeService.UpgradeType.EXPERTISE) {
                context.getSource().sendSuccess(() -> Component.translatable(
                        "command.reelbound-glf253ba.expertise_effect",
                        info.currentEffect()), false);
            }
        }
        return 1;
    }

    /**
     * The purchase and its checks stay in UpgradeService; this handler only turns the result into
     * feedback.
     */
    private static int purchaseUpgrade(CommandContext<CommandSourceStack> context,
                                       UpgradeService.UpgradeType type) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        UpgradeService.PurchaseResult result = UpgradeService.purchase(player, type);

        if (result.purchased()) {
            context.getSource().sendSuccess(() -> Component.translatable(
                    "command.reelbound-glf253ba.upgrade_purchase_success",
                    type.path(),
                    result.level(),
                    result.cost()), false);
            return 1;
        }

        // A switch expression over the failure enum must cover every constant, so adding a failure
        // type will not compile until a message key is added here.
        String key = switch (result.failure()) {
            case INSUFFICIENT_PEARLS -> "command.reelbound-glf253ba.upgrade_failure_pearls";
            case ROD_LEVEL_LOCKED -> "command.reelbound-glf253ba.upgrade_failure_rod_level";
            case MAX_LEVEL -> "command.reelbound-glf253ba.upgrade_failure_max";
        };
        // Every failure message receives the upgrade's path and the result's detail as its two
        // arguments.
        context.getSource().sendFailure(Component.translatable(key, type.path(), result.detail()));
        return 0;
    }

    /**
     * Always returns 1, since the shop call reports no outcome back to the command.
     */
    private static int openShop(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ShopService.openShop(context.getSource().getPlayerOrException());
        return 1;
    }

    private static int openStorage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        StorageService.openStorage(context.getSource().getPlayerOrException());
        return 1;
    }

    /**
     * Opening replaces any collection session the player already has and sends a fresh snapshot.
     */
    private static int openCollection(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CollectionService.openCollection(context.getSource().getPlayerOrException());
        return 1;
    }

    /**
     * Shared helper for plain translated feedback that always reports success.
     */
    private static int send(CommandSourceStack source, String translationKey) {
        source.sendSuccess(() -> Component.translatable(translationKey), false);
        return 1;
    }
}
