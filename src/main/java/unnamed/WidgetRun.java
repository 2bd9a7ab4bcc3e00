/*
 * Resolves a guideline's position along one axis, with the axis picked by its orientation.
 * addDependencies links the guideline's start node to the parent's start or end node, using a
 * begin offset, a negated end offset or percent delegation. apply turns the parent's resolved
 * value into a percent position once the node is ready. update then copies the start node's value
 * to the widget's x or y; the run uses no other node.
 */
package unnamed;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

public final class WidgetRun extends DependencyRun {
    public WidgetRun(ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }

    @Override
    public final void addDependencies() {
        ResolutionNode lastTarget;
        ConstraintWidget constraintWidget = this.widget;
        GuidelineWidget guideline = (GuidelineWidget) constraintWidget;
        int begin = guideline.begin;
        int end = guideline.end;
        int orientation = guideline.orientation;
        ResolutionNode startNode = this.start;
        // Orientation 1 works on horizontal runs and later sets x; any other value works on
        // vertical runs and sets y.
        if (orientation == 1) {
            if (begin != -1) {
                startNode.targets.add(constraintWidget.parent.horizontalRun.start);
                this.widget.parent.horizontalRun.start.dependencies.add(startNode);
                // A begin offset is measured from the parent's start; begin 20 gives margin 20.
                startNode.margin = begin;
            } else if (end != -1) {
                startNode.targets.add(constraintWidget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependencies.add(startNode);
                // An end offset is measured back from the parent's end, so end 30 gives margin
                // -30.
                startNode.margin = -end;
            } else {
                // With neither offset set, the position is a percentage, and delegateToWidgetRun
                // leaves computing it to apply. The parent's end node is stored as the first
                // target there.
                startNode.delegateToWidgetRun = true;
                startNode.targets.add(constraintWidget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependencies.add(startNode);
            }
            // The guideline's own start and end nodes are made dependents of its start node, so
            // both follow it once it resolves.
            addTarget(this.widget.horizontalRun.start);
            lastTarget = this.widget.horizontalRun.end;
        } else {
            if (begin != -1) {
                startNode.targets.add(constraintWidget.parent.verticalRun.start);
                this.widget.parent.verticalRun.start.dependencies.add(startNode);
                startNode.margin = begin;
            } else if (end != -1) {
                startNode.targets.add(constraintWidget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependencies.add(startNode);
                startNode.margin = -end;
            } else {
                startNode.delegateToWidgetRun = true;
                startNode.targets.add(constraintWidget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependencies.add(startNode);
            }
            addTarget(this.widget.verticalRun.start);
            lastTarget = this.widget.verticalRun.end;
        }
        addTarget(lastTarget);
    }

    @Override
    public final void apply(DependencyTarget dependency) {
        ResolutionNode startNode = this.start;
        // Resolves only once, after the start node is ready and before it has a value.
        if (startNode.readyToSolve && !startNode.resolved) {
            ResolutionNode parentNode = (ResolutionNode) startNode.targets.get(0);
            GuidelineWidget guideline = (GuidelineWidget) this.widget;
            // Adding 0.5 before truncating rounds non-negative results to the nearest pixel; a
            // parent value of 300 and percent 0.25 give 75.5, stored as 75.
            startNode.resolve((int) ((parentNode.value * guideline.percent) + 0.5f));
        }
    }

    @Override
    public final void invalidate() {
        // Clearing the start node lets the position be solved again on the next pass.
        this.start.clear();
    }

    @Override
    public final boolean canWrap() {
        return false;
    }

    @Override
    public final void update() {
        ConstraintWidget constraintWidget = this.widget;
        int orientation = ((GuidelineWidget) constraintWidget).orientation;
        ResolutionNode startNode = this.start;
        if (orientation == 1) {
            constraintWidget.x = startNode.value;
        } else {
            constraintWidget.y = startNode.value;
        }
    }

    /**
     * Links the node both ways: it becomes a dependency of the start node and has the start node
     * as its target.
     */
    public final void addTarget(ResolutionNode node) {
        ResolutionNode startNode = this.start;
        startNode.dependencies.add(node);
        node.targets.add(startNode);
    }
}
