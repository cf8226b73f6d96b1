package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.SectionAdapter;

/**
 * ListView whose current section header stays pinned at the top while the rows scroll under it.
 * The header is drawn over the list from the SectionAdapter; the adapter hides the in-list copy
 * when it is the first visible row (makeSectionInvisibleIfFirstInList).
 */
public class SectionListView extends ListView {

    private View pinnedHeader;

    public SectionListView(Context context) {
        super(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof SectionAdapter) || getChildCount() == 0) {
            return;
        }
        pinnedHeader = ((SectionAdapter) adapter).getPinnedHeader(getFirstVisiblePosition(), pinnedHeader, this);
        if (pinnedHeader == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
