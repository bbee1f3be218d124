// Stand-in for Brigadier's CommandNode: a literal or argument node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public void addChild(CommandNode<S> child) {
        children.add(child);
    }

    /** Literals are tried before arguments, as Brigadier does. */
    public List<CommandNode<S>> getChildren() {
        return children.stream().sorted(Comparator.comparing(child -> child.type != null)).toList();
    }

    /** The parsed value of this node's word(s), or null when they do not fit. */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type == null) {
            return name.equals(reader.readUnquotedString()) ? name : null;
        }
        return type.parse(reader);
    }
}
