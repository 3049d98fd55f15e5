/*
 * Pairs a shape type constant with a shader for filling it. The constructor builds a repeating
 * linear gradient between two points and colours. Particle.draw renders only SHAPE_CIRCLE and
 * SHAPE_LINE, so the other constants draw nothing there.
 */
package com.caldanix.luca.view.particle;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;

public class ShapeColor {

    public static final int SHAPE_CIRCLE = 1001;
    public static final int SHAPE_RECT = 1002;
    public static final int SHAPE_TRIANGLE = 1003;
    public static final int SHAPE_STAR = 1004;
    public static final int SHAPE_LINE = 1005;

    private Shader shader;
    private int shapeType;

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public Shader getShader() {
        return shader;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getShapeType() {
        return shapeType;
    }

    public ShapeColor(int startColor, int endColor, PointF start, PointF end, int shapeType) {
        this.shapeType = shapeType;
        // REPEAT tiling restarts the gradient past the end point, so shapes far from the two
        // points still get colour.
        shader = new LinearGradient(start.x, start.y, end.x, end.y, startColor, endColor, Shader.TileMode.REPEAT);
    }

    public static enum SHAPE {

        ;
    }
}
