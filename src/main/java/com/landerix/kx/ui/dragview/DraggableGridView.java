/*
 * Lays adapter-supplied views out as a grid of square cells and lets a long press drag one item to
 * another cell or into another grid of this type. Touch events post a delayed runnable that calls
 * beginDrag, which hands the child to its DragSource. The DragListener callbacks (onDragEnter,
 * onDragMove, onDragExit, acceptDrop, onDrop) then animate neighbours through shiftItems, and
 * commitMove reorders the children. dragPosition, targetPosition, otherPosition and positionMap
 * are shared drag state, with -1 meaning unset. Adapter changes reach layoutChildren through the
 * data observer.
 */
package com.landerix.kx.ui.dragview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.landerix.kx.R;

import java.util.ArrayList;
import java.util.Collections;

public class DraggableGridView extends ViewGroup implements DragListener
{
  /**
   * Every index-to-cell conversion uses the column count; cellSize and spacing are pixel sizes
   * that the constructor replaces when XML attributes are given.
   */
  protected int columns = 3;
  protected int cellSize = 80;
  protected int spacing = 5;
  /**
   * Child index being dragged, or -1. getChildDrawingOrder also reads it to draw that child last.
   */
  protected int dragPosition = -1;
  protected int touchX = -1;
  protected int touchY = -1;
  /**
   * Cell the dragged item would currently land in, or -1 before any shift.
   */
  protected int targetPosition = -1;
  /**
   * Index where an item from another adapter was inserted during a cross-grid hover, or -1.
   */
  private int otherPosition = -1;
  /**
   * When these two counts differ, layoutChildren discards and recreates every child instead of
   * rebinding.
   */
  private int oldItemCount;
  private int itemCount;
  private AdapterView.OnItemClickListener itemClickListener;
  protected DragAdapter adapter;
  private AdapterObserver dataObserver;
  private boolean attached;
  private DragSource dragSource;
  /**
   * Set from ACTION_DOWN until up or cancel; beginDrag refuses to start without it, so a late
   * long-press runnable does nothing.
   */
  protected boolean longPressPending = false;
  protected boolean longPressed;
  /**
   * Parallel to the children: the cell a child currently appears in because of a fill-after shift
   * animation, or -1 when it sits at its own index.
   */
  protected ArrayList<Integer> positionMap = new ArrayList<Integer>();
  private final int[] screenLocation = new int[2];
  private Rect hitRect;
  private Runnable longPressRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      // Records whether a drag started, so the following ACTION_UP does not also fire a click.
      longPressed = beginDrag();
    }
  };

  private Runnable refreshRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // Posted with a delay of animationDuration so the adapter refresh waits for shift
      // animations; notifyChanged removes any still-pending copy.
      notifyChanged();
    }
  };
  /**
   * Shift animation length in milliseconds, shared by all instances because it is static.
   */
  public static int animationDuration = 150;

  public DraggableGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Needed so getChildDrawingOrder is consulted and the dragged child can be drawn above its
    // neighbours.
    setChildrenDrawingOrderEnabled(true);
    if (attrs != null)
    {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.attrIdsH, 0, 0);
      // Attribute 0 gives the cell size (default 20dp) and attribute 1 the spacing (default 5dp);
      // both are clamped to at least 1 px so the cell arithmetic always advances.
      this.cellSize = Math.max(1, a.getDimensionPixelSize(0, (int)(20.0F * getResources().getDisplayMetrics().density)));
      this.spacing = Math.max(1, a.getDimensionPixelSize(1, (int)(5.0F * getResources().getDisplayMetrics().density)));
      a.recycle();
    }
    this.hitRect = new Rect();
  }

  /**
   * Unregisters the old observer before swapping adapters and drops all children and positionMap
   * entries, so the next layout builds every view through addView.
   */
  public final void setAdapter(DragAdapter dragAdapter)
  {
    if ((this.adapter != null) && (this.dataObserver != null))
    {
      this.adapter.unregisterDataSetObserver(this.dataObserver);
      this.dataObserver = null;
    }
    removeAllViewsInLayout();
    this.positionMap.clear();
    this.oldItemCount = 0;
    this.adapter = dragAdapter;
    if (this.adapter != null)
    {
      this.oldItemCount = this.itemCount;
      this.itemCount = this.adapter.getCount();
      this.dataObserver = new AdapterObserver();
      // The adapter learns its grid before the observer is registered.
      this.adapter.attachTo(this);
      this.adapter.registerDataSetObserver(this.dataObserver);
    }
    requestLayout();
  }

  public final void setOnItemClickListener(AdapterView.OnItemClickListener listener)
  {
    this.itemClickListener = listener;
  }

  protected void onAttachedToWindow()
  {
    // Touch handling is ignored until this flag is set.
    this.attached = true;
    super.onAttachedToWindow();
  }

  protected void onDetachedFromWindow()
  {
    this.attached = false;
    super.onDetachedFromWindow();
    // Unlinks the adapter from this grid so it holds no reference to a detached view.
    if (this.adapter != null)
      this.adapter.attachTo(null);
  }

  /**
   * Each added child gets a -1 positionMap entry to keep the two lists the same length.
   */
  public void addView(View child)
  {
    super.addView(child);
    this.positionMap.add(-1);
  }

  public void removeViewAt(int index)
  {
    super.removeViewAt(index);
    this.positionMap.remove(index);
  }

  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    layoutChildren();
  }

  /**
   * Runs on every layout pass without using onMeasure: each item i is bound by getView, reusing
   * child i as the convert view when it exists, and placed as a cellSize square at
   * getCellOrigin(i). If a DragSource belongs to this grid's adapter, the drag is restored
   * afterwards: the dragged child is hidden, neighbours are shifted back to their own cells and
   * the source restarts on that view.
   */
  private void layoutChildren()
  {
    if (this.adapter != null)
    {
      if (this.oldItemCount != this.itemCount)
      {
        for (int i = 0; i < getChildCount(); i++)
        {
          View view = getChildAt(i);
          if (view == null)
            continue;
          view.clearAnimation();
          view.setVisibility(View.GONE);
        }
        removeAllViewsInLayout();
        // removeAllViewsInLayout bypasses removeViewAt, so positionMap must be emptied separately.
        while (this.positionMap.size() > 0)
          this.positionMap.remove(0);
        this.oldItemCount = this.itemCount;
      }
      for (int i = 0; i < this.itemCount; i++)
      {
        // Once i passes the existing children, getView receives null and the returned view is
        // appended.
        boolean add = i >= getChildCount();
        View child = add ? (View)null : getChildAt(i);
        child = this.adapter.getView(i, child, this);
        if(child == null)
        {
          Log.e("DraggableGridView", "Adapeter getView is null,index:"+i);
          continue;
        }
        LayoutParams params = child.getLayoutParams();
        // Views without params get a default of full width and wrapped height.
        if (params == null)
          params = generateDefaultLayoutParams();
        else if (checkLayoutParams(params))
          params = generateLayoutParams(params);
        child.setLayoutParams(params);
        if ((add) && (child != null))
          addView(child);
        // Height is left unspecified and width is exact at cellSize, but layout below forces a
        // square cell whatever the measured height.
        int hspec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, 0), 0, params.height);
        int wspec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(this.cellSize, MeasureSpec.EXACTLY), 0, params.width);
        child.measure(wspec, hspec);
        // Example with columns 3, cellSize 80 and spacing 5: index 4 is column 1, row 1, origin
        // (90, 90).
        Point origin = getCellOrigin(i);
        child.layout(origin.x, origin.y, origin.x + this.cellSize, origin.y + this.cellSize);
      }
      if (this.dragSource != null)
      {
        DragAdapter sourceAdapter = (DragAdapter)this.dragSource.getOwner();
        if (this.adapter.equals(sourceAdapter))
        {
          DragMove move = (DragMove)sourceAdapter.getOwner();
          // Hiding the view makes this restoration run once; later layouts see it INVISIBLE and
          // skip.
          if ((move.fromPosition >= 0) && (move.fromPosition < getChildCount()) && (getChildAt(move.fromPosition).getVisibility() == View.VISIBLE))
          {
            View view = getChildAt(move.fromPosition);
            this.dragPosition = move.fromPosition;
            view.setVisibility(View.INVISIBLE);
            if ((this.targetPosition != this.dragPosition) && (this.dragPosition != -1))
            {
              shiftItems(this.dragPosition);
              this.targetPosition = this.dragPosition;
            }
            if ((view instanceof DraggableItem))
              this.dragSource.startDrag(view, (DraggableItem)view);
          }
        }
      }
    }
  }

  protected LayoutParams generateDefaultLayoutParams()
  {
    // MATCH_PARENT width, WRAP_CONTENT height, view type 0.
    return new AbsListView.LayoutParams(-1, -2, 0);
  }

  protected boolean checkLayoutParams(LayoutParams p)
  {
    return p instanceof AbsListView.LayoutParams;
  }

  protected LayoutParams generateLayoutParams(LayoutParams p)
  {
    return new AbsListView.LayoutParams(p);
  }

  /**
   * During a drag, the last drawing slot is given to dragPosition and slots at or after it move up
   * by one. Example: 4 children, dragPosition 1, slots 0,1,2,3 draw children 0,2,3,1.
   */
  protected int getChildDrawingOrder(int childCount, int drawingPosition)
  {
    if (this.dragPosition != -1)
    {
      if (drawingPosition == childCount - 1)
        drawingPosition = this.dragPosition;
    	// 返回一个用于在dispatchDraw()过程中绘制子view的索引
      else if (drawingPosition >= this.dragPosition)
        ++drawingPosition;
    }
    // Result is clamped to the last child index.
    if (drawingPosition >= getChildCount())
      drawingPosition = getChildCount() - 1;
    return drawingPosition;
  }

  /**
   * Returns -1 when either coordinate falls in a gap or the index passes the child count. Example
   * with the defaults: (100, 10) gives column 1, row 0, index 1.
   */
  private int getIndexAt(int x, int y)
  {
    int i = -1;
    int j = getCellAt(x);
    int k = getCellAt(y);
    if ((j != -1) && (k != -1) && (j + k * this.columns < getChildCount()))
      i = j + k * this.columns;
    return i;
  }

  /**
   * Strips the leading spacing, then steps one cell plus gap at a time. Example: coordinate 88
   * leaves 83, which is not below 80, then -2 ends the loop, so a gap returns -1.
   */
  private int getCellAt(int coordinate)
  {
    int i = coordinate - this.spacing;
    int j = 0;
    while (i > 0)
    {
      if (i < this.cellSize)
        return j;
      i -= this.cellSize + this.spacing;
      ++j;
    }
    return -1;
  }

  private Point getCellOrigin(int index)
  {
    int i = index % this.columns;
    int j = index / this.columns;
    return new Point(this.spacing + i * (this.cellSize + this.spacing), this.spacing + j * (this.cellSize + this.spacing));
  }

  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    // Nothing is intercepted while detached.
    if (!this.attached)
      return false;
    return super.onInterceptTouchEvent(ev);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if (!this.attached)
      return false;
    // Masked actions: 0 down, 1 up, 2 move, 3 cancel.
    switch (event.getAction() & 0xFF)
    {
    case 2:
      this.touchX = (int)event.getX();
      this.touchY = (int)event.getY();
      break;
    case 0:
      this.touchX = (int)event.getX();
      this.touchY = (int)event.getY();
      this.longPressPending = true;
      setPressedState(true);
      // Long-press threshold is 200 ms.
      postDelayed(this.longPressRunnable, 200L);
      break;
    case 3:
      this.longPressPending = false;
      removeCallbacks(this.longPressRunnable);
      this.longPressed = false;
      break;
    case 1:
      this.touchX = (int)event.getX();
      this.touchY = (int)event.getY();
      // A click fires only when no drag started and the release point is still inside the touched
      // child; the id argument is the row, e.g. index 4 gives 1.
      if (this.dragPosition == -1 && !this.longPressed)
      {
        setPressedState(false);
        if ((this.itemClickListener != null) && (getTouchedIndex() != -1))
        {
          View child = getChildAt(getTouchedIndex());
          child.getHitRect(this.hitRect);
          if (this.hitRect.contains(this.touchX, this.touchY))
            this.itemClickListener.onItemClick(null, child, getTouchedIndex(), getTouchedIndex() / this.columns);
        }
      }
      this.longPressPending = false;
      removeCallbacks(this.longPressRunnable);
      this.longPressed = false;
    }
    return true;
  }

  /**
   * Starts a drag only when the touched child is a draggable DraggableItem with a DragSource and
   * an adapter exists. A DragMove holding the origin is stored as the adapter's owner so other
   * grids can read it; on any failure dragPosition goes back to -1.
   */
  protected final boolean beginDrag()
  {
    if (!this.longPressPending)
      return false;
    int i = getTouchedIndex();
    if (i != -1)
    {
      this.dragPosition = i;
      View view = getChildAt(this.dragPosition);
      view.getHitRect(this.hitRect);
      if ((this.hitRect.contains(this.touchX, this.touchY)) && ((view instanceof DraggableItem)))
      {
        DraggableItem item = (DraggableItem)view;
        if ((item.isDraggable()) && (item.getDragSource() != null) && (this.adapter != null))
        {
          DragMove move = new DragMove();
          move.fromPosition = this.dragPosition;
          move.toPosition = this.targetPosition;
          this.adapter.setOwner(move);
          item.getDragSource().startDrag(view, item, this.adapter, DragSource.MODE_MOVE);
          // Moves the original child outside the visible area for the length of the drag.
          view.layout(-this.cellSize, -this.cellSize, 0, 0);
          return true;
        }
      }
      this.dragPosition = -1;
    }
    return false;
  }

  /**
   * With a real target different from the origin the children are reordered; otherwise the dragged
   * child is laid back into its own cell. Without an active drag it only relays out.
   */
  public final void finishDrag(boolean dropped)
  {
    if (this.dragPosition != -1)
    {
      View childAt = getChildAt(this.dragPosition);
      if ((dropped) && (this.targetPosition >= 0) && (this.targetPosition < getChildCount()))
      {
        // The target's screen position is stored before DragSource.reset(), only for an in-range
        // drop.
        getChildAt(this.targetPosition).getLocationOnScreen(this.screenLocation);
        DragSource.reset();
      }
      if ((this.targetPosition != -1) && (this.targetPosition != this.dragPosition))
      {
        commitMove(dropped);
      }
      else
      {
        Point origin = getCellOrigin(this.dragPosition);
        childAt.layout(origin.x, origin.y, origin.x + this.cellSize, origin.y + this.cellSize);
      }
      this.targetPosition = -1;
      this.dragPosition = -1;
    }
    else
    {
      int l = getLeft();
      int t = getTop();
      int r = getRight();
      int b = getBottom();
      layoutChildren();
    }
  }

  /**
   * First animates every neighbour back to its own cell and sets targetPosition to the origin,
   * then lays the dragged child back into its cell.
   */
  public final void cancelDrag()
  {
    View child;
    Point origin;
    if (this.dragPosition != -1)
    {
      if ((this.targetPosition != this.dragPosition) && (this.dragPosition != -1))
      {
        shiftItems(this.dragPosition);
        this.targetPosition = this.dragPosition;
      }
      if ((this.targetPosition != -1) && (this.targetPosition != this.dragPosition))
      {
        commitMove(false);
      }
      else
      {
        child = getChildAt(this.dragPosition);
        origin = getCellOrigin(this.dragPosition);
        child.layout(origin.x, origin.y, origin.x + this.cellSize, origin.y + this.cellSize);
      }
      this.targetPosition = -1;
      this.dragPosition = -1;
    }
    else
    {
      int i = getLeft();
      int j = getTop();
      int k = getRight();
      int r = getBottom();
      layoutChildren();
    }
  }

  /**
   * getChildAt returns null for -1, so touches outside any cell change nothing.
   */
  private void setPressedState(boolean pressed)
  {
    View childAt = getChildAt(getTouchedIndex());
    if (childAt != null)
      childAt.setPressed(pressed);
  }

  /**
   * Animates every other child from its current visual cell (positionMap, or its own index) to
   * where it belongs if the dragged item were inserted at insertPosition. For example, dragging 1
   * to 3 moves children 2 and 3 to cells 1 and 2. Fill-after keeps them there although their
   * layout is unchanged.
   */
  private void shiftItems(int insertPosition)
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      if (i == this.dragPosition)
        continue;
      int newIndex;
      if ((this.dragPosition < insertPosition) && (i >= 1 + this.dragPosition) && (i <= insertPosition))
        newIndex = i - 1;
      else if ((insertPosition < this.dragPosition) && (i >= insertPosition) && (i < this.dragPosition))
        newIndex = i + 1;
      else
        newIndex = i;
      // Starting from the current visual cell lets a second shift continue from where the previous
      // fill-after animation left the child.
      int j = (this.positionMap.get(i) != -1) ? this.positionMap.get(i) : i;
      if (j == newIndex)
          continue;
      Point startPosition = getCellOrigin(j);
      Point endPosition = getCellOrigin(newIndex);

      // 计算出移动的差值
      Point startDelta = new Point(startPosition.x - child.getLeft(), startPosition.y - child.getTop());
      Point endDelta = new Point(endPosition.x - child.getLeft(), endPosition.y - child.getTop());
      // 每次延位移值以实现动画效果
      TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, startDelta.x, Animation.ABSOLUTE, endDelta.x, Animation.ABSOLUTE, startDelta.y, Animation.ABSOLUTE, endDelta.y);
      animation.setDuration(animationDuration);
      animation.setFillEnabled(true);
      animation.setFillAfter(true);
      child.clearAnimation();
      child.startAnimation(animation);
      // Records the new visual cell for the next shift and for moveToEnd.
      this.positionMap.set(i, newIndex);
    }
  }

  /**
   * The adapter is told about the move only when dropped is true. Child views are then
   * reordered to match, without rebinding.
   */
  private void commitMove(boolean dropped)
  {
    if ((this.adapter != null) && (dropped))
      this.adapter.moveItem(this.dragPosition, this.targetPosition);
    // Children are snapshotted and removed so they can be re-added in the new order.
    ArrayList children = new ArrayList();
    for (int i = 0; i < getChildCount(); i++)
    {
      getChildAt(i).clearAnimation();
      children.add(getChildAt(i));
    }
    removeAllViewsInLayout();
    // Bubbles the dragged child one step at a time. Example: [A,B,C,D], 1 to 3: swap 1,2 gives
    // [A,C,B,D], swap 2,3 gives [A,C,D,B].
    while (this.dragPosition != this.targetPosition)
      if (this.targetPosition == children.size())
      {
        children.add(children.remove(this.dragPosition));
        this.dragPosition = this.targetPosition;
      }
      else if (this.dragPosition < this.targetPosition)
      {
        Collections.swap(children, this.dragPosition, 1 + this.dragPosition);
        ++this.dragPosition;
      }
      else if (this.dragPosition > this.targetPosition)
      {
        Collections.swap(children, this.dragPosition, -1 + this.dragPosition);
        --this.dragPosition;
      }
    // super.addView skips the positionMap append, so the existing entries are reset to -1 instead.
    for (int i = 0; i < children.size(); i++)
    {
      this.positionMap.set(i, -1);
      super.addView((View)children.get(i));
    }
    int l = getLeft();
    int t = getTop();
    int r = getRight();
    int b = getBottom();
    layoutChildren();
  }

  // 当前touch的item view索引
  private int getTouchedIndex()
  {
    return getIndexAt(this.touchX, touchY);
  }

  /**
   * Accepts only when an adapter exists, the origin is known (the own DragMove's fromPosition or
   * otherPosition) and the adapter allows the target. A foreign placeholder is removed either way;
   * on rejection the drag is rolled back and the source session ended.
   */
  public final boolean acceptDrop(int x, int y, Object info)
  {
    DragAdapter sourceAdapter = (DragAdapter)info;
    int i;
    if ((this.adapter != null) && ((sourceAdapter.equals(this.adapter) ? (((DragMove)sourceAdapter.getOwner()).fromPosition) : (this.otherPosition)) != -1))
      i = this.adapter.isMoveAllowed(this.targetPosition) ? 1 : 0;
    else
      i = 0;
    if ((!sourceAdapter.equals(this.adapter)) && (this.otherPosition >= 0))
      this.adapter.removeItem(this.otherPosition, true);
    if (i == 0)
    {
      if (this.otherPosition >= 0)
      {
        cancelDrag();
        // Refresh waits for the rollback animation.
        postDelayed(this.refreshRunnable, animationDuration);
      }
      sourceAdapter.endDragSession();
      this.otherPosition = -1;
    }
    return (i != 0);
  }

  /**
   * A foreign item is added for real here, then removed from and refreshed in its source adapter.
   */
  public final void onDrop(int x, int y, Object info)
  {
    DragAdapter sourceAdapter = (DragAdapter)info;
    if (sourceAdapter.equals(this.adapter))
    {
      finishDrag(true);
    }
    else
    {
      DragMove move = (DragMove)sourceAdapter.getOwner();
      // Unlike onDragEnter, the item is added as a real entry, not a placeholder.
      this.otherPosition = this.adapter.addItemFrom(sourceAdapter, move.fromPosition, false);
      finishDrag(true);
      notifyChanged();
      sourceAdapter.clearDrag();
      sourceAdapter.removeItem(move.fromPosition, false);
      sourceAdapter.notifyDataSetChanged();
      this.otherPosition = -1;
    }
  }

  /**
   * For this grid's adapter, restores dragPosition from the DragMove if it was lost. For another
   * adapter, inserts a placeholder and treats it as the dragged child, refreshing so
   * layoutChildren creates its view.
   */
  public final void onDragEnter(Object info)
  {
    DragAdapter sourceAdapter = (DragAdapter)info;
    DragMove move = (DragMove)sourceAdapter.getOwner();
    if (sourceAdapter.equals(this.adapter))
    {
      if (this.dragPosition == -1)
        this.dragPosition = move.fromPosition;
    }
    else if (this.adapter != null)
    {
      this.otherPosition = this.adapter.addItemFrom(sourceAdapter, move.fromPosition, true);
      if (this.otherPosition >= 0)
      {
        this.dragPosition = this.otherPosition;
        notifyChanged();
      }
    }
  }

  /**
   * Pushes the item to the last slot. A foreign placeholder is also removed and cleared, with the
   * refresh deferred until after the animation.
   */
  public final void onDragExit(Object info)
  {
    if (((DragAdapter)info).equals(this.adapter))
      moveToEnd();
    else if ((this.adapter != null) && (this.otherPosition >= 0))
    {
      this.adapter.removeItem(this.otherPosition, true);
      moveToEnd();
      removeCallbacks(this.refreshRunnable);
      postDelayed(this.refreshRunnable, animationDuration);
      this.otherPosition = -1;
      this.dragPosition = -1;
      this.targetPosition = -1;
    }
  }

  /**
   * Probes half a cell left and right of the pointer to pick an insertion index. Example with the
   * defaults at (88, 40): left probe x 48 hits index 0, right probe x 128 hits index 1, so the
   * target is 1. When both probes hit the same cell the target is kept.
   */
  public final void onDragMove(int x, int y, Object info)
  {
    if ((((DragAdapter)info).equals(this.adapter)) || (this.otherPosition != -1))
    {
      int i;
      if (this.dragPosition != -1)
      {
        if (getCellAt(y) == -1)
        {
          i = -1;
        }
        else
        {
          int j = getIndexAt(x - this.cellSize / 2, y);
          i = getIndexAt(x + this.cellSize / 2, y);
          if ((j == -1) && (i == -1))
            i = -1;
          else if (j == i)
            i = -1;
          else if (i >= 0)
          {
            // A right probe past the last column wraps to the next row's first cell, so the left
            // probe is used instead.
            if ((i % this.columns == 0) && (j >= 0))
              i = j;
          }
          else if (j >= 0)
          {
            if (i % this.columns == 0)
              i = j + 1;
          }
          else
            i = -1;
        }
        if ((this.targetPosition != i) && (i != -1))
        {
          shiftItems(i);
          this.targetPosition = i;
        }
      }
      // Stored so getTouchedIndex follows the pointer.
      this.touchX = x;
      this.touchY = y;
    }
  }

  private void moveToEnd()
  {
    // Uses the last child's current visual cell, or the last index when it has not been shifted;
    // nothing happens if that is already the target or there are no children.
    int i = this.positionMap.get(-1 + this.positionMap.size());
    int j = (i != -1) ? i : (-1 + getChildCount());
    if ((this.targetPosition == j) || (j == -1))
        return;
    shiftItems(j);
    this.targetPosition = j;
  }

  protected final void notifyChanged()
  {
    // Cancels a pending deferred refresh so it does not run a second time.
    removeCallbacks(this.refreshRunnable);
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }

  /**
   * Plays the close animation, then removes the item through the adapter and refreshes.
   */
  public final void removeItemAnimated(int position)
  {
    // The same childIndex found here is passed to removeItem after the animation.
    int childIndex = getChildDrawingOrder(getChildCount(), position);
    final View view = getChildAt(childIndex);
    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.live_setting_close);
    animation.setFillEnabled(true);
    animation.setFillAfter(true);
    animation.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public final void onAnimationEnd(Animation anim)
      {
        if (adapter != null)
          adapter.removeItem(childIndex, false);
        notifyChanged();
      }

      @Override
      public final void onAnimationRepeat(Animation anim)
      {
      }

      @Override
      public final void onAnimationStart(Animation anim)
      {
      }
    });
    view.startAnimation(animation);
  }

  /**
   * When the source belongs to this grid's adapter, a layout is requested so layoutChildren
   * resumes the drag on the current views.
   */
  public final void setDragSource(DragSource source)
  {
    this.dragSource = source;
    if (this.dragSource != null)
    {
      DragAdapter sourceAdapter = (DragAdapter)this.dragSource.getOwner();
      if ((this.adapter != null) && (this.adapter.equals(sourceAdapter)))
        requestLayout();
    }
  }

  /**
   * Stored as the adapter's owner during a drag; other grids read fromPosition, while toPosition
   * only records the target at drag start.
   */
  private static final class DragMove
  {
    public int fromPosition;
    public int toPosition;
  }

  /**
   * onChanged records the previous count so layoutChildren can tell whether to rebuild;
   * onInvalidated only relayouts.
   */
  private final class AdapterObserver extends DataSetObserver
  {
    private AdapterObserver()
    {
    }

    public final void onChanged()
    {
      oldItemCount = itemCount;
      itemCount = adapter.getCount();
      requestLayout();
    }

    public final void onInvalidated()
    {
      requestLayout();
    }
  }

  /**
   * The placeholder flag in addItemFrom and removeItem marks the temporary entry shown while a
   * foreign item hovers over this grid.
   */
  public abstract interface DragAdapter extends ListAdapter
  {
    public abstract void attachTo(DraggableGridView view);

    public abstract boolean isMoveAllowed(int position);

    public abstract void moveItem(int fromPosition, int targetPosition);

    public abstract int addItemFrom(DragAdapter source, int position, boolean placeholder);

    public abstract void removeItem(int position, boolean placeholder);

    public abstract void setOwner(Object owner);

    public abstract Object getOwner();

    public abstract void clearDrag();

    public abstract void endDragSession();

    public abstract void notifyDataSetChanged();
  }
}
