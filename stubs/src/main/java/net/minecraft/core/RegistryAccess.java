// Stands in for Minecraft's RegistryAccess: the stand-in keeps every registry built in, so it holds nothing.
package net.minecraft.core;

public class RegistryAccess {
}
