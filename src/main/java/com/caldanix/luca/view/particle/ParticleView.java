/*
 * A view that animates 300 particles rising up its area. onSizeChanged builds a new set of
 * particles whenever the size changes, and all of them share one Paint. Each onDraw moves and
 * draws every particle, then posts another invalidate 40 ms later, which keeps the loop going at
 * about 25 frames a second.
 */
package com.caldanix.luca.view.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ParticleView extends View {

    public ParticleView(Context context) {
        super(context);
    }

    public ParticleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The delay in milliseconds between the end of one frame and the invalidate that requests the
     * next one.
     */
    private static final int FRAME_DELAY = 40;
    private static final int PARTICLE_COUNT = 300;
    private ArrayList<Particle> particles;
    private Runnable invalidateTask = new Runnable() {

        @Override
        public void run() {
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The list is built in onSizeChanged, so drawing relies on a size pass having come first.
        for (Particle particle : particles) {
            particle.draw(canvas);
        }
        getHandler().postDelayed(invalidateTask, FRAME_DELAY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((w != oldw) || (h != oldh)) {
            // Replaces the whole list, so particles restart at random points inside the new
            // bounds.
            createParticles(w, h);
        }
    }

    private void createParticles(int width, int height) {
        Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        particles = new ArrayList<>();
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            particles.add(Particle.create(width, height, particlePaint));
        }
    }
}
