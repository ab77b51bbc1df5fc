/*
 * Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a line (words
 * separated by one space; a literal that matches wins over arguments) and runs the command of the
 * node where the line ends.
 */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /**
     * Parses and runs in one call and never checks node requirements, since the source does not
     * reach walk; Brigadier skips nodes the source cannot use.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> end = walk(root, reader, arguments);
        if (end == root || end.getCommand() == null) {
            throw new CommandSyntaxException(end == root ? "Unknown command" : "Unknown or incomplete command",
                    input, input.length());
        }
        return end.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Parses from node on; returns the node where the input ends. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (node != root) {
            // A lone trailing space ends the line here.
            if (reader.getRemaining().length() < 2) return node;
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
            }
            reader.skip();
        }
        if (!reader.canRead()) return node;
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // The first child whose whole subtree parses wins; Brigadier parses every relevant child
        // and keeps the best result.
        for (CommandNode<S> child : relevant(node, reader)) {
            reader.setCursor(start);
            Map<String, Object> sub = new LinkedHashMap<>(arguments);
            try {
                if (!child.parse(reader, sub)) continue;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
                CommandNode<S> end = walk(child, reader, sub);
                arguments.putAll(sub);
                return end;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        reader.setCursor(start);
        if (error != null) throw error;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader);
    }

    /** The literal child named by the next word if there is one, else every non-literal child. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        CommandNode<S> literal = node.getChild(word);
        List<CommandNode<S>> out = new ArrayList<>();
        if (literal instanceof LiteralCommandNode) {
            out.add(literal);
            return out;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) out.add(child);
        }
        return out;
    }
}
