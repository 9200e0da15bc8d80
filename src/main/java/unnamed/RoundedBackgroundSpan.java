package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/*
    This is a Span object that you can set to text to give it a background
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;
    private final int cornerRadius;
    private final int horizontalPadding;

    public RoundedBackgroundSpan(Context context, int backgroundColor, int cornerRadius, int textColor) {
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
        this.textColor = textColor;
        // Converts 3 dp to pixels; for example, density 3.0 gives 9 px. The cast truncates any
        // fraction.
        horizontalPadding = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // The reported width is the text width only. The background drawn in draw() extends
        // horizontalPadding beyond it on each side.
        return Math.round(measureText(paint, text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // The same padding is applied vertically, so the rectangle exceeds the text by twice the
        // padding in each dimension.
        RectF rect = new RectF(x - horizontalPadding, top - horizontalPadding,
                x + measureText(paint, text, start, end) + horizontalPadding, bottom + horizontalPadding);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The shared paint's color is switched back to the text color before drawing the text.
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
