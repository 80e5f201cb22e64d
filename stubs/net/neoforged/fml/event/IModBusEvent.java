// Stand-in for NeoForge: marker of the events posted on a mod's own event bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}
