/*
 * Draws one soft white dot whose radius and opacity are picked at random when the view is created.
 * The radius, from 10 to 49, sets both the measured size, a square twice the radius wide, and a
 * radial gradient centered in that square. onDraw fills that square with a single circle.
 */
package com.garbevan.cleaner.security.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.util.Random;

public class StarView extends View {
    private Paint paint         = new Paint();
    private PointF position     = getRandomPointF();
    private float radius        = randomInRange(10, 50);

    /**
     * Random.nextInt needs a positive bound, so max must be greater than min. The result falls in
     * [min, max).
     */
    private int randomInRange(int min, int max){
        return min + new Random().nextInt(max - min);
    }

    private PointF getRandomPointF(){
        Random random   = new Random();
        PointF pt       = new PointF();
        pt.x            = random.nextFloat();
        pt.y            = random.nextFloat();

        return pt;
    }

    public StarView(Context context) {
        super(context);

        paint.setColor(Color.WHITE);
        // The alpha ranges from 50 to 99 out of 255. It is set after the color because setColor
        // also sets the alpha.
        paint.setAlpha(randomInRange(50, 100));
        paint.setAntiAlias(true);

        // The gradient's center and radius match the circle in onDraw, so the fill fades from the
        // middle of the view out to its edge. CLAMP repeats the last stop beyond the radius.
        RadialGradient shader = new RadialGradient(radius, radius, radius,
                new int[]{0xa0ffffff, 0x50ffffff, 0x0fffffff},
                new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP);

        paint.setShader(shader);
    }

    public PointF getPosition(){
        return position;
    }

    public float getRadius(){
        return radius;
    }

    @Override
    public void onDraw(Canvas canvas){
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored and a square twice the radius is always reported. For
        // example, a radius of 30 gives 60x60.
        int width = (int)(radius * 2);

        setMeasuredDimension(width, width);
    }
}
