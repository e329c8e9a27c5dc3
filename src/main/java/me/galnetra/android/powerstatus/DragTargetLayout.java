package me.galnetra.android.powerstatus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A line of DraggableText items. A dropped item leaves its old line and is inserted here before the
 * first item whose centre lies past the drop point, so items move between lines and reorder.
 */
public class DragTargetLayout extends LinearLayout {

    public DragTargetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends the item, taking it out of whatever line held it; null (an unknown token) is skipped.
     */
    public void addItem(DraggableText item) {
        if (item == null) {
            return;
        }
        moveHere(item, getChildCount());
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (!(event.getLocalState() instanceof DraggableText)) {
            return false;
        }
        if (event.getAction() == DragEvent.ACTION_DROP) {
            float position = getOrientation() == HORIZONTAL ? event.getX() : event.getY();
            int index = 0;
            while (index < getChildCount() && centre(getChildAt(index)) < position) {
                index++;
            }
            moveHere((DraggableText) event.getLocalState(), index);
            refresh();
        }
        return true;
    }

    private float centre(View child) {
        return getOrientation() == HORIZONTAL
                ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
    }

    private void moveHere(DraggableText item, int index) {
        ViewGroup from = (ViewGroup) item.getParent();
        if (from == this && indexOfChild(item) < index) {
            index--;
        }
        if (from != null) {
            from.removeView(item);
        }
        addView(item, index);
    }
}
