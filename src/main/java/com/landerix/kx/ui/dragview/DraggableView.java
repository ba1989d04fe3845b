/*
 * RelativeLayout that DraggableGridView.beginDrag can drag: it stores the draggable flag and the
 * DragSource checked there. The flag is false unless given to the boolean constructor or set
 * later.
 */
package com.landerix.kx.ui.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DraggableView extends RelativeLayout
  implements DraggableItem
{
  private boolean draggable;
  private DragSource dragSource;

  /**
   * Views inflated from XML start as not draggable.
   */
  public DraggableView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet, 0);
  }

  public DraggableView(Context paramContext, boolean paramBoolean)
  {
    super(paramContext);
    this.draggable = paramBoolean;
  }

  public final void setDraggable(boolean paramBoolean)
  {
    this.draggable = paramBoolean;
  }

  public final void setDragSource(DragSource paramDragSource)
  {
    this.dragSource = paramDragSource;
  }

  /**
   * The list's drag controller runs this view's drags.
   */
  public final void setDragController(DragController paramDragController)
  {
    setDragSource(paramDragController);
  }

  public final boolean isDraggable()
  {
    return this.draggable;
  }

  public final DragSource getDragSource()
  {
    return this.dragSource;
  }
}
