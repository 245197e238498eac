// Stand-in for Minecraft's AdvancementEntityPredicateDeserializer (intermediary class_5257).
package net.minecraft;

public class class_5257 {
}
