package me.galnetra.android.powerstatus;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One notification item. A long press starts a platform drag that carries this view as its local
 * state, so a DragTargetLayout can take it into its line.
 */
public class DraggableText extends TextView implements View.OnLongClickListener {

    public DraggableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        ClipData data = ClipData.newPlainText("item", getText());
        return startDrag(data, new View.DragShadowBuilder(this), this, 0);
    }
}
