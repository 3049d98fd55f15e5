/*
 * A single particle that drifts up 3px each time it is drawn and reappears at a random x below the
 * bottom edge once it leaves the top. create gives it a random start point inside the view and a
 * green-to-white gradient shader. That shader is set on a Paint the caller passes in, and the
 * caller may share it across particles.
 */
package com.caldanix.luca.view.particle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Random;

public class Particle {

    private final int sizeMin = 1;
    private final int sizeMax = 50;

    private final ShapeColor shapeColor;
    private final Paint paint;
    private final int radius;
    private final int diameter;
    private final PointF position;

    public Particle(ShapeColor shapeColor, Paint paint, int diameter, int radius, PointF position) {
        this.shapeColor = shapeColor;
        this.paint = paint;
        this.radius = radius;
        this.diameter = diameter;
        this.position = position;
    }

    public static Particle create(int width, int height, Paint particlePaint) {
        int initialColor = Color.parseColor("#1fc28f");
        // The gradient runs from (0,0) to (5,5) in canvas coordinates and repeats, so each
        // particle shows whatever stripe of it lies under its position.
        ShapeColor shapeColor = new ShapeColor(initialColor, Color.WHITE, new PointF(0, 0), new PointF(5, 5), ShapeColor.SHAPE_CIRCLE);

        particlePaint.setAntiAlias(true);
        particlePaint.setShader(shapeColor.getShader());
        particlePaint.setStyle(Paint.Style.FILL);

        PointF startPoint = new PointF();
        Random random = new Random();
        // Random.nextInt throws for a bound of zero or less, so width and height must both be
        // positive.
        startPoint.set(random.nextInt(width), random.nextInt(height));
        return new Particle(shapeColor, particlePaint, 5, 5, startPoint);
    }

    public void draw(Canvas canvas) {
        Random random = new Random();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int velocity = random.nextInt(100) - 50;
        float x = position.x;
        float y = position.y - 3;
        // With radius 5, a particle is moved once it is more than 5px above the top and restarts
        // 5px below the bottom.
        if (y < -radius) {
            y = radius + h;
            x = random.nextInt(w);
        }
        position.set(x, y);

        if (shapeColor.getShapeType() == ShapeColor.SHAPE_CIRCLE) {
            // Integer division: a diameter of 5 draws a circle of radius 2.
            canvas.drawCircle(position.x, position.y, diameter / 2, paint);
        } else if (shapeColor.getShapeType() == ShapeColor.SHAPE_LINE) {
            paint.setStrokeWidth(5);
            canvas.drawLine(position.x, position.y, position.x, position.y + radius, paint);
        }
    }

}
