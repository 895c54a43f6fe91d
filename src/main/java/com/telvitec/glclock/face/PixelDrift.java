/*
 * Moves one point around the owner's sampled grid. reset drops the origin and position on a random
 * cell, and retarget then sends the position along one axis to a random cell at least four cells
 * from the origin. Each call switches axis and records the direction in stepX or stepY.
 */
package com.telvitec.glclock.face;

final class PixelDrift {
    public int posX;
    public int posY;
    public int originX;
    public int originY;
    final int[] dirtyIndices;
    public boolean movingY;
    public int stepX;
    public int stepY;
    int count;

    final TrailsElement owner;

    PixelDrift(TrailsElement owner) {
        this.owner = owner;
        dirtyIndices = new int[32];
        count = 0;
    }

    // Resets every cell of the owner that this drift has touched.
    void clearTrail() {
        for (int index : dirtyIndices) {
            owner.cells[index] = 0;
        }
    }

    public final void reset() {
        originX = posX = owner.random.nextInt(owner.sampledWidth);
        originY = posY = owner.random.nextInt(owner.sampledHeight);
        movingY = owner.random.nextInt(10) < 5;
        retarget();
    }

    final void retarget() {
        // This only acts while the position sits on its origin, which reset ensures, because the
        // targets below are measured from the origin.
        if (originX != posX || originY != posY) {
            return;
        }
        movingY = !movingY;
        int up, down, total, r;
        if (movingY) {
            stepX = 0;
            up = Math.max(posY - 4, 0);
            down = Math.max(owner.sampledHeight - posY - 4, 0);
            total = up + down;
            // With height 20 and posY 10, up and down are both 6: r=2 gives posY 4 with step -1,
            // and r=8 gives posY 16 with step 1. If total is zero, nextInt throws.
            r = owner.random.nextInt(total);
            if (r < up) {
                posY = originY - r - 4;
                stepY = -1;
            } else {
                posY = originY - up + r + 4;
                stepY = 1;
            }
        } else {
            stepY = 0;
            up = Math.max(posX - 4, 0);
            down = Math.max(owner.sampledWidth - posX - 4, 0);
            total = up + down;
            r = owner.random.nextInt(total);
            if (r < up) {
                posX = originX - r - 4;
                stepX = -1;
            } else {
                posX = originX - up + r + 4;
                stepX = 1;
            }
        }
    }
}
