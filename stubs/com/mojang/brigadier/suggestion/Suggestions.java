// Stand-in for Brigadier: a list of completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    public Suggestions(List<Suggestion> suggestions) { }
}
