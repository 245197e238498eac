// Stand-in for Minecraft's LocalDifficulty (intermediary class_1266).
package net.minecraft;

public record class_1266(float method_5457) {
}
