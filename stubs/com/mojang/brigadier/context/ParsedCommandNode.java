// Stand-in for Brigadier: a node the parser matched, and where in the input (start inclusive, end exclusive).
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) { }
