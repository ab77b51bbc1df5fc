/*
 * Stand-in for Fabric API's ClientCommands: builders for client commands, plus the host's side.
 * Host: execute(line) runs a command line (without the slash) through the client commands; the
 * dispatcher is built on first use by firing ClientCommandRegistrationCallback.EVENT (rebuild()
 * fires it again, as on a new join). Feedback prints "feedback <text>", errors "error <text>".
 */
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientCommands {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override public void sendFeedback(Component message) { standin.Out.line("feedback " + message.getString()); }
        @Override public void sendError(Component message) { standin.Out.line("error " + message.getString()); }
        @Override public Minecraft getClient() { return Minecraft.getInstance(); }
    };

    private ClientCommands() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Host: a new dispatcher, filled by the registration callbacks. */
    public static CommandDispatcher<FabricClientCommandSource> rebuild() {
        dispatcher = new CommandDispatcher<>();
        // Registry access is always null here, where Fabric passes the game's command build
        // context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        return dispatcher;
    }

    /**
     * Host: runs a command line (no leading slash). Returns false when its first word is not a
     * client command (the game would then send it to the server); true otherwise, errors printed.
     */
    public static boolean execute(String line) {
        if (dispatcher == null) rebuild();
        String first = line.split(" ", 2)[0];
        if (dispatcher.getRoot().getChild(first) == null) return false;
        try {
            dispatcher.execute(line, SOURCE);
        } catch (CommandSyntaxException e) {
            SOURCE.sendError(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            SOURCE.sendError(Component.literal("Command failed: " + e));
        }
        return true;
    }
}
