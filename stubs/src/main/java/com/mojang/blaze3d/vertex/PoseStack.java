// Stand-in for Minecraft's PoseStack: a stack of offsets and scales; GuiGraphics applies the top one to what it records.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new double[] {0, 0, 0, 1, 1});
    }

    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        double[] pose = poses.peek();
        pose[0] += x * pose[3];
        pose[1] += y * pose[4];
        pose[2] += z;
    }

    public void scale(float x, float y, float z) {
        double[] pose = poses.peek();
        pose[3] *= x;
        pose[4] *= y;
    }

    /** The screen position of a point drawn at (x, y) under the current pose. */
    public double[] apply(double x, double y) {
        double[] pose = poses.peek();
        return new double[] {pose[0] + x * pose[3], pose[1] + y * pose[4]};
    }
}
