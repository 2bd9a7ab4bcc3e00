/*
 * Connects the anchors of child widgets during a constraint solver pass, either by handing each
 * chain to a listener or by aligning the children into a grid of rows and columns. markWidgets
 * flags every child as inside a helper. getWidgetWidth and getWidgetHeight work out a child's size
 * on one axis and call measureWidget to remeasure it when a percentage size differs from its
 * current one. addToSolver reads wrapMode and the grid fields to decide how anchors are connected.
 * measureWidget reuses one shared MeasureParams object and borrows the parent RootContainer's
 * measurer when the widget has none of its own.
 */
package unnamed;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.WidgetContainer;

import java.util.ArrayList;

/**
 * In wrap mode 2, addToSolver builds no grid unless alignedDimensions, alignedColumns and
 * alignedRows are all set.
 */
public final class GridWidget extends WidgetContainer {
    public int paddingTop;
    public int paddingBottom;
    public int paddingStart;
    public int paddingEnd;
    public int paddingLeft;
    public int paddingRight;
    /**
     * Cleared at the end of each addToSolver call.
     */
    public boolean needsSolverPass;
    public int measuredWidth;
    public int measuredHeight;
    /**
     * Shared parameter block: each measureWidget call overwrites its inputs and reads the outputs
     * back at once, so its values do not survive between calls.
     */
    public MeasureParams measure;
    /**
     * When null, it is filled from the parent RootContainer's measurer the first time
     * measureWidget runs.
     */
    public WidgetMeasurer measurer;
    public int horizontalStyle;
    public int verticalStyle;
    public int firstHorizontalStyle;
    public int firstVerticalStyle;
    public int lastHorizontalStyle;
    public int lastVerticalStyle;
    /**
     * Bias for the first aligned column; right-to-left layout mirrors it as 1 minus this value.
     */
    public float horizontalBias;
    public float verticalBias;
    public float firstHorizontalBias;
    public float firstVerticalBias;
    public float lastHorizontalBias;
    public float lastVerticalBias;
    public int horizontalGap;
    public int verticalGap;
    public int horizontalAlign;
    public int verticalAlign;
    /**
     * 0 gives only the first chain listener a constraint call, 1 and 3 give every listener one,
     * and 2 builds the aligned grid.
     */
    public int wrapMode;
    public int maxElementsWrap;
    /**
     * 1 makes grid cell indexing column-major; any other value gives row-major indexing.
     */
    public int orientation;
    /**
     * Entries are cast to FlowListener when constraints are created.
     */
    public ArrayList chainList;
    public ConstraintWidget[] alignedRows;
    public ConstraintWidget[] alignedColumns;
    /**
     * Index 0 holds the column count and index 1 the row count.
     */
    public int[] alignedDimensions;
    /**
     * Widgets placed into grid cells; addToSolver resets the anchors of the first
     * displayedWidgetsCount of them.
     */
    public ConstraintWidget[] displayedWidgets;
    public int displayedWidgetsCount;

    @Override
    public final void markWidgets() {
        // Slots at or beyond widgetsCount are not visited, and null slots are skipped.
        for (int i = 0; i < widgetsCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (widget != null) {
                widget.insideHelper = true;
            }
        }
    }

    public final int getWidgetHeight(ConstraintWidget widget, int max) {
        if (widget != null) {
            int[] behaviors = widget.dimensionBehaviors;
            // Only vertical behavior 3 depends on heightMatchDefault; any other behavior, and any
            // matchDefault outside 0 to 3, returns the current height.
            if (behaviors[1] == 3) {
                int matchDefault = widget.heightMatchDefault;
                if (matchDefault == 0) {
                    return 0;
                }
                if (matchDefault == 2) {
                    // Percentage of the available size, truncated: heightPercent 0.5 with max 401
                    // gives 200. If the widget is not already 200 high, it is remeasured with
                    // vertical behavior 1 at that height, keeping its horizontal behavior and
                    // width.
                    int height = (int) (widget.heightPercent * max);
                    if (height != widget.getHeight()) {
                        widget.measureRequested = true;
                        measureWidget(behaviors[0], widget.getWidth(), 1, height, widget);
                    }
                    return height;
                }
                if (matchDefault == 1) {
                    return widget.getHeight();
                }
                if (matchDefault == 3) {
                    // Height follows width times the ratio, rounded half up: width 90 and ratio
                    // 0.75 give 67.5, plus 0.5, truncated to 68.
                    return (int) (widget.getWidth() * widget.dimensionRatio + 0.5F);
                }
            }
            return widget.getHeight();
        }
        return 0;
    }

    public final int getWidgetWidth(ConstraintWidget widget, int max) {
        if (widget != null) {
            int[] behaviors = widget.dimensionBehaviors;
            // Mirrors getWidgetHeight on the horizontal axis: a percentage width remeasures with
            // horizontal behavior 1 and keeps the vertical behavior and height, and the ratio case
            // multiplies the height by dimensionRatio.
            if (behaviors[0] == 3) {
                int matchDefault = widget.widthMatchDefault;
                if (matchDefault == 0) {
                    return 0;
                }
                if (matchDefault == 2) {
                    int width = (int) (widget.widthPercent * max);
                    if (width != widget.getWidth()) {
                        widget.measureRequested = true;
                        measureWidget(1, width, behaviors[1], widget.getHeight(), widget);
                    }
                    return width;
                }
                if (matchDefault == 1) {
                    return widget.getWidth();
                }
                if (matchDefault == 3) {
                    return (int) (widget.getHeight() * widget.dimensionRatio + 0.5F);
                }
            }
            return widget.getWidth();
        }
        return 0;
    }

    public final void measureWidget(int horizontalBehavior, int width, int verticalBehavior, int height, ConstraintWidget widget) {
        MeasureParams params = measure;
        WidgetMeasurer currentMeasurer;
        // Without an own measurer, take the one of the parent container.
        while (true) {
            currentMeasurer = measurer;
            if (currentMeasurer != null) {
                break;
            }
            ConstraintWidget parentWidget = parent;
            if (parentWidget == null) {
                break;
            }
            // The parent's measurer is stored into this widget's own field, so later calls find it
            // on the first check; the cast requires the parent to be a RootContainer.
            measurer = ((RootContainer) parentWidget).measurer;
        }
        params.horizontalBehavior = horizontalBehavior;
        params.verticalBehavior = verticalBehavior;
        params.horizontalDimension = width;
        params.verticalDimension = height;
        // The measurer fills the measured fields of params, which are then copied onto the widget
        // as its width, height, baseline flag and baseline distance.
        currentMeasurer.measure(widget, params);
        widget.setWidth(params.measuredWidth);
        widget.setHeight(params.measuredHeight);
        widget.hasBaseline = params.measuredHasBaseline;
        widget.setBaselineDistance(params.measuredBaseline);
    }

    @Override
    public final void addToSolver(SolverSystem system, boolean optimize) {
        ArrayList list = chainList;
        // The container's own constraints go to the solver before any children are connected.
        super.addToSolver(system, optimize);
        ConstraintWidget parentWidget = parent;
        // Right-to-left applies only when a parent exists, and the cast requires that parent to be
        // a RootContainer.
        boolean isRtl = parentWidget != null && ((RootContainer) parentWidget).rtl;
        int mode = wrapMode;
        if (mode != 0) {
            if (mode == 1) {
                int size = list.size();
                // Each listener gets its index, the direction and whether it is the last one, so
                // in a list of 3 only index 2 gets true.
                for (int i = 0; i < size; i++) {
                    ((FlowListener) list.get(i)).createConstraints(i, isRtl, i == size - 1);
                }
            } else if (mode == 2) {
                // Without all three grid arrays the grid step is skipped, though needsSolverPass
                // is still cleared at the end.
                if (alignedDimensions != null && alignedColumns != null && alignedRows != null) {
                    for (int i = 0; i < displayedWidgetsCount; i++) {
                        // Anchors from earlier connections are reset before this pass makes new
                        // ones.
                        this.displayedWidgets[i].resetAnchors();
                    }
                    int[] dimensions = alignedDimensions;
                    int columns = dimensions[0];
                    int rows = dimensions[1];
                    float bias = horizontalBias;
                    ConstraintWidget previous = null;
                    for (int column = 0; column < columns; column++) {
                        int index;
                        // Right-to-left walks the columns from the last one, so with 3 columns
                        // index runs 2, 1, 0, and the bias is mirrored, turning 0.3 into 0.7.
                        if (isRtl) {
                            index = columns - column - 1;
                            bias = 1.0F - horizontalBias;
                        } else {
                            index = column;
                        }
                        ConstraintWidget widget = alignedColumns[index];
                        if (widget != null) {
                            ConstraintAnchor widgetLeft = widget.left;
                            // Widgets with visibility 8 are skipped and never become previous, so
                            // the next visible column links to the last visible one.
                            if (widget.visibility != 8) {
                                if (column == 0) {
                                    // The first column visited is pinned to the container's left
                                    // edge with paddingLeft and carries the chain style and bias;
                                    // the last one is pinned to the right edge with paddingRight.
                                    widget.connect(widgetLeft, left, paddingLeft);
                                    widget.horizontalChainStyle = horizontalStyle;
                                    widget.horizontalBiasPercent = bias;
                                }
                                if (column == columns - 1) {
                                    widget.connect(widget.right, right, paddingRight);
                                }
                                if (column > 0 && previous != null) {
                                    ConstraintAnchor previousRight = previous.right;
                                    widget.connect(widgetLeft, previousRight, horizontalGap);
                                    // Linking both ways, with the gap only on the forward link,
                                    // makes neighbouring columns form a chain.
                                    previous.connect(previousRight, widgetLeft, 0);
                                }
                                previous = widget;
                            }
                        }
                    }
                    // Rows follow the same pattern from top to bottom with paddingTop,
                    // paddingBottom and verticalGap, with no reversal and an unmirrored vertical
                    // bias.
                    for (int row = 0; row < rows; row++) {
                        ConstraintWidget widget = alignedRows[row];
                        if (widget != null) {
                            ConstraintAnchor widgetTop = widget.top;
                            if (widget.visibility != 8) {
                                if (row == 0) {
                                    widget.connect(widgetTop, top, paddingTop);
                                    widget.verticalChainStyle = verticalStyle;
                                    widget.verticalBiasPercent = verticalBias;
                                }
                                if (row == rows - 1) {
                                    widget.connect(widget.bottom, bottom, paddingBottom);
                                }
                                if (row > 0 && previous != null) {
                                    ConstraintAnchor previousBottom = previous.bottom;
                                    widget.connect(widgetTop, previousBottom, verticalGap);
                                    previous.connect(previousBottom, widgetTop, 0);
                                }
                                previous = widget;
                            }
                        }
                    }
                    // Align every displayed widget with its column and row reference widgets.
                    for (int column = 0; column < columns; column++) {
                        for (int row = 0; row < rows; row++) {
                            // Cell index example: with 3 columns and 2 rows, column 1 and row 1
                            // give 1*3+1 = 4 in row-major order, and 1*2+1 = 3 when orientation is
                            // 1.
                            int index = row * columns + column;
                            if (orientation == 1) {
                                index = column * rows + row;
                            }
                            ConstraintWidget[] displayed = this.displayedWidgets;
                            // Cells past the end of displayedWidgets, as in a partly filled last
                            // row, are skipped.
                            if (index < displayed.length) {
                                ConstraintWidget widget = displayed[index];
                                if (widget != null && widget.visibility != 8) {
                                    ConstraintWidget columnWidget = alignedColumns[column];
                                    ConstraintWidget rowWidget = alignedRows[row];
                                    // A widget that is itself the column or row reference is not
                                    // connected to itself; every other widget takes the
                                    // reference's left and right, or top and bottom, with no
                                    // margin.
                                    if (widget != columnWidget) {
                                        widget.connect(widget.left, columnWidget.left, 0);
                                        widget.connect(widget.right, columnWidget.right, 0);
                                    }
                                    if (widget != rowWidget) {
                                        widget.connect(widget.top, rowWidget.top, 0);
                                        widget.connect(widget.bottom, rowWidget.bottom, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (mode == 3) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ((FlowListener) list.get(i)).createConstraints(i, isRtl, i == size - 1);
                }
            }
        } else if (list.size() > 0) {
            ((FlowListener) list.get(0)).createConstraints(0, isRtl, true);
        }
        needsSolverPass = false;
    }
}
