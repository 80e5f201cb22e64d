// Stand-in for Brigadier: the source and parsed arguments a command runs with.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public List<ParsedCommandNode<S>> getNodes() { return nodes; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A mismatched type throws ClassCastException here, and primitive classes such as
        // int.class always fail; Brigadier maps them to wrappers and throws
        // IllegalArgumentException on a mismatch.
        return clazz.cast(value);
    }

    // Used by the dispatcher while it parses.
    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public void withArgument(String name, Object value) { arguments.put(name, value); }
    public void withNode(CommandNode<S> node, int start, int end) { nodes.add(new ParsedCommandNode<>(node, start, end)); }
    public void withCommand(Command<S> command) { this.command = command; }
}
