/*
 * Stand-in for CircleButton of the circlebutton library (at.markushi:circlebutton), which no
 * registry here serves: an image button drawn on a round background of the accent colour.
 */
package at.markushi.ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        circle.getPaint().setColor(accent.data);
        setBackground(circle);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);
    }
}
