/* Stand-in for brigadier's CommandDispatcher (plain stand-in written from the mod's callers). */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree, reads a typed line down the tree and runs the command it ends on. */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(() -> "Incorrect argument for command");

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        S source = context.getSource();
        int start = reader.getCursor();
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            CommandContext<S> branch = context.copy();
            StringReader read = new StringReader(reader.getString());
            read.setCursor(start);
            try {
                child.parse(read, branch);
                if (read.canRead() && read.peek() != ' ') {
                    throw new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data")
                            .createWithContext(read);
                }
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            branch.withNode(child);
            ParseResults<S> result;
            if (read.canRead(2)) {
                read.skip();
                result = parseNodes(child, read, branch);
            } else {
                result = new ParseResults<>(branch, read, child, null);
            }
            // Keeps the branch that read furthest and stops at the first one that read the whole
            // line, while brigadier collects every branch and sorts them, preferring branches with
            // no unread input and no error.
            if (best == null || result.reader().getCursor() > best.reader().getCursor()) best = result;
            if (!result.reader().canRead()) break;
        }
        if (best != null) return best;
        return new ParseResults<>(context, reader, node, error);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            // Throws the last child's error whenever one was kept, while brigadier throws a node's
            // error only when exactly one node failed, and otherwise reports an unknown command or
            // argument.
            if (parse.error() != null) throw parse.error();
            throw (parse.context().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        Command<S> command = parse.context().getCommand();
        if (command == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        return command.run(parse.context());
    }

    /** Words that may follow what was typed: the children of the last node fully read. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier takes finished ParseResults and a cursor and merges each child's suggestions
        // with their text ranges. This stub parses the text before the last space again and
        // returns only the distinct words, all starting at wordStart.
        int wordStart = input.lastIndexOf(' ') + 1;
        ParseResults<S> parse = parse(input.substring(0, Math.max(0, wordStart - 1)), source);
        CommandNode<S> parent = wordStart == 0 ? root : parse.node();
        if (wordStart > 0 && parse.reader().canRead()) return Suggestions.empty();
        Set<String> words = new LinkedHashSet<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, wordStart);
            try {
                words.addAll(child.listSuggestions(parse.context(), builder).join().getList());
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot answer offers nothing
            }
        }
        List<String> list = new ArrayList<>(words);
        return CompletableFuture.completedFuture(new Suggestions(wordStart, list));
    }
}
