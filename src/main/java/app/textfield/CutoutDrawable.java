/*
 * Draws a shape drawable with a rectangular hole cut out of it, the hole's bounds kept in a
 * CutoutState. setCutoutBounds updates that rectangle in place and invalidates only when it
 * changes, and CutoutCanvasDrawable clips the rectangle out of the canvas around the normal shape
 * drawing, using clipOutRect on API 26 and above and a DIFFERENCE clip below that. mutate and
 * newDrawable create or attach CutoutState objects built by its two constructors.
 */
package app.textfield;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

import shape.ShapeModel;
import shape.ShapeableDrawable;

public class CutoutDrawable extends ShapeableDrawable {
    public static final int NO_CUTOUT;
    public CutoutState state;

    @Override
    public final Drawable mutate() {
        this.state = new CutoutState(this.state);
        return (Drawable)this;
    }

    public final void setCutoutBounds(float left, float top, float right, float bottom) {
        final RectF cutoutBounds = this.state.cutoutBounds;
        // Equal bounds skip both the set and the invalidate, so repeated calls with the same
        // values cause no redraw.
        if (left != cutoutBounds.left || top != cutoutBounds.top || right != cutoutBounds.right || bottom != cutoutBounds.bottom) {
            cutoutBounds.set(left, top, right, bottom);
            this.invalidateSelf();
        }
    }

    public CutoutDrawable(final ShapeableDrawable.DrawableState drawableState) {
        super(drawableState);
    }

    static {
        NO_CUTOUT = 0;
    }

    @TargetApi(18)
    public static final class CutoutCanvasDrawable extends CutoutDrawable {

        public CutoutCanvasDrawable(ShapeableDrawable.DrawableState drawableState) {
            super(drawableState);
        }

        @Override
        public final void drawShape(final Canvas canvas) {
            // An empty rectangle, with zero or negative width or height, means no cutout, so the
            // shape is drawn without any save, clip or restore.
            if (this.state.cutoutBounds.isEmpty()) {
                super.drawShape(canvas);
            }
            else {
                // The clip sits between save and restore so it does not carry over to whatever the
                // canvas draws after this shape.
                canvas.save();
                if (Build.VERSION.SDK_INT >= 26) {
                    ApiCompat.clipOutRect(canvas, this.state.cutoutBounds);
                }
                else {
                    canvas.clipRect(this.state.cutoutBounds, Region.Op.DIFFERENCE);
                }
                super.drawShape(canvas);
                canvas.restore();
            }
        }
    }
    public static final class CutoutState extends ShapeableDrawable.DrawableState
    {
        public final RectF cutoutBounds;
        
        public CutoutState(final ShapeModel shapeModel, final RectF cutoutBounds) {
            super(shapeModel);
            this.cutoutBounds = cutoutBounds;
        }
        
        public CutoutState(final CutoutState cutoutState) {
            super(cutoutState);
            // The new state holds the same RectF instance as the source state, not a copy of it.
            this.cutoutBounds = cutoutState.cutoutBounds;
        }
        
        @Override
        public final Drawable newDrawable() {
            final CutoutCanvasDrawable cutoutDrawable = new CutoutCanvasDrawable(this);
            // The field is set here because the drawable's constructor only hands the state to the
            // superclass and leaves state unset.
            cutoutDrawable.state = this;
            cutoutDrawable.invalidateSelf();
            return cutoutDrawable;
        }
    }
}
