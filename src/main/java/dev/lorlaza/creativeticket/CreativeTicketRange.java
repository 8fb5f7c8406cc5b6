/*
 * Describes a cube of blocks centred on a fixed position and reaching halfSize blocks each way. It
 * gives inclusive block bounds and a containment test that also takes fractional entity
 * coordinates.
 */
package dev.lorlaza.creativeticket;

import net.minecraft.core.BlockPos;

final class CreativeTicketRange {
    final BlockPos center;
    final int halfSize;

    CreativeTicketRange(BlockPos center, int halfSize) {
        this.center = center.immutable();
        this.halfSize = halfSize;
    }

    int minX() {
        return center.getX() - halfSize;
    }

    int maxX() {
        return center.getX() + halfSize;
    }

    int minY() {
        return center.getY() - halfSize;
    }

    int maxY() {
        return center.getY() + halfSize;
    }

    int minZ() {
        return center.getZ() - halfSize;
    }

    int maxZ() {
        return center.getZ() + halfSize;
    }

    boolean contains(BlockPos pos) {
        return contains(pos.getX(), pos.getY(), pos.getZ());
    }

    // a position inside the blocks from min to max, inclusive
    boolean contains(double x, double y, double z) {
        // Each upper bound is max + 1, exclusive, so any fractional point in the last block
        // counts: with centre x 0 and halfSize 150, x 150.9 is inside and x 151.0 is not.
        return x >= minX() && x < maxX() + 1
                && y >= minY() && y < maxY() + 1
                && z >= minZ() && z < maxZ() + 1;
    }
}
