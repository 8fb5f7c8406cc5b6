// Stands in for Fabric API's PacketSender: the stand-in's loopback sends through the networking classes instead.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
