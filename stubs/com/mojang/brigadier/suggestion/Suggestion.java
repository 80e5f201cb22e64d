// Stand-in for Brigadier: one completion: the text that replaces the input from `start` on.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    public Suggestion(int start, String text) {
    }
}
