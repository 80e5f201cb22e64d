// Stand-in for Brigadier: a text that can be shown (a chat component or an error message).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
