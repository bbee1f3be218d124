// Stand-in for Brigadier's StringReader: reads a command word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /**
     * Reads to the next space; Brigadier stops at any character but letters, digits, '_', '-', '.'
     * and '+'.
     */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            skip();
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        String number = readUnquotedString();
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }

    public void expect(char expected) throws CommandSyntaxException {
        if (!canRead() || peek() != expected) {
            throw new CommandSyntaxException("Expected '" + expected + "'");
        }
        skip();
    }
}
