// Stand-in for brigadier's LiteralCommandNode.
package com.mojang.brigadier.tree;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal) { super(literal, null); }
}
