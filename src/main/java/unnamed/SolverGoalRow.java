/*
 * Goal row for a linear solver. It keeps an array of variables, each carrying nine cost slots that
 * are compared from slot 8 down to slot 0. addVariable and removeVariable maintain the array and
 * each variable's inGoal flag. pickPivot chooses the entering variable, and updateFromRow
 * substitutes a pivot row into the goal. cursor is shared scratch state: its current field is
 * pointed at each variable before that variable's values are touched.
 */
package unnamed;
import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.SolverVariable;

import java.util.Arrays;

public final class SolverGoalRow extends LinearRow {
    /**
     * Must be allocated with nonzero length before the first add, because doubling a zero-length
     * array leaves it empty.
     */
    public SolverVariable[] variables;

    public int size;

    public RequestInterceptor cursor;
    public SolverVariable[] sortBuffer;

    public SolverGoalRow(TaggedHelper cache) {
        super(cache);
    }

    /**
     * Add a new variable to the current goal.
     *
     * @param variable the variable to add
     */
    public final void addVariable(SolverVariable variable) {
        if (this.size + 1 > this.variables.length) {
            this.variables = Arrays.copyOf(this.variables, this.variables.length * 2);
            // sortBuffer is copied from the already grown array at double its length, so it is
            // always at least as long as variables.
            this.sortBuffer = Arrays.copyOf(this.variables, this.variables.length * 2);
        }

        this.variables[this.size] = variable;
        this.size = this.size + 1;

        if (this.size > 1 && this.variables[this.size - 1].id > variable.id) {
            for (int i = 0; i < this.size; i++) {
                this.sortBuffer[i] = this.variables[i];
            }
            Arrays.sort(this.sortBuffer, 0, this.size, new SortingComparator(14));
            for (int i = 0; i < this.size; i++) {
                this.variables[i] = this.sortBuffer[i];
            }
        }

        // inGoal tells updateFromRow to add to this variable's existing values instead of
        // overwriting them.
        variable.inGoal = true;
        variable.addToGoal(this);
    }

    /**
     * Remove a variable from the goal.
     *
     * @param variable the variable to remove.
     */
    public final void removeVariable(SolverVariable variable) {
        for (int i = 0; i < this.size; i++) {
            if (this.variables[i] == variable) {
                // Later entries shift left to keep their order, and only the first match is
                // removed. A variable that is not present changes nothing, and its inGoal flag is
                // left as it was.
                for (int j = i; j < this.size - 1; j++) {
                    this.variables[j] = this.variables[j + 1];
                }
                this.size = this.size - 1;
                variable.inGoal = false;
                return;
            }
        }
    }

    /**
     * return the variable to pivot on. This is used by the linear solver
     * to find the best pivot.
     *
     * @param exclude a set of variables we should exclude
     * @return the best pivot variable
     */
    @Override
    public final SolverVariable pickPivot(boolean[] exclude) {
        SolverVariable enteringCandidate = null;
        int enteringIndex = -1;
        for (int i = 0; i < this.size; i++) {
            SolverVariable candidateVar = this.variables[i];
            // exclude is indexed by id, so its length must exceed every id in the goal.
            if (exclude[candidateVar.id]) {
                continue;
            }
            this.cursor.current = candidateVar;
            if (enteringIndex == -1) {
                // For the first candidate, the highest nonzero slot decides: negative makes it the
                // candidate, positive rejects it. A variable with all slots zero is never chosen.
                for (int j = 8; j >= 0; j--) {
                    float value = ((SolverVariable) this.cursor.current).values[j];
                    if (value > 0) {
                        break;
                    } else if (value < 0) {
                        enteringIndex = i;
                        break;
                    }
                }
            } else {
                SolverVariable currentCandidate = this.variables[enteringIndex];
                // A later variable replaces the candidate only when its first differing slot,
                // scanning from 8 down, is smaller. For example, slot 8 at -3 beats -1. Ties keep
                // the earlier variable.
                for (int j = 8; j >= 0; j--) {
                    float candidateCost = currentCandidate.values[j];
                    float newCost = ((SolverVariable) this.cursor.current).values[j];
                    if (newCost == candidateCost) {
                        continue;
                    }
                    if (newCost < candidateCost) {
                        enteringIndex = i;
                    }
                    break;
                }
            }
        }
        // The result is null when no variable had a negative leading slot.
        if (enteringIndex != -1) {
            enteringCandidate = this.variables[enteringIndex];
        }
        return enteringCandidate;
    }

    /**
     * Indicates if the goal is null/empty
     *
     * @return true if the goal is empty
     */
    @Override
    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Update the current row given a row to pivot on
     *
     * @param system the solver system
     * @param definition the row to pivot on
     * @param removed unused
     */
    @Override
    public final void updateFromRow(LinearSystem system, LinearRow definition, boolean removed) {
        SolverVariable goalVariable = definition.variable;
        // A definition with no variable leaves the goal unchanged.
        if (goalVariable == null) {
            return;
        }
        float[] definitionValues = goalVariable.values;
        RowVariables variables = definition.linkedVariables;
        int definitionSize = variables.size();
        for (int i = 0; i < definitionSize; i++) {
            SolverVariable variable = variables.getVariable(i);
            float amount = variables.getValue(i);
            this.cursor.current = variable;
            if (variable.inGoal) {
                boolean applied = true;
                // Each slot gains the definition slot times amount, and magnitudes below 0.0001
                // snap to 0. For example, 0.5 plus 1.0 times -0.5 gives 0. If all nine slots snap
                // to 0, the variable is removed.
                for (int j = 0; j < 9; j++) {
                    ((SolverVariable) this.cursor.current).values[j] += definitionValues[j] * amount;
                    if (Math.abs(((SolverVariable) this.cursor.current).values[j]) < 0.0001f) {
                        ((SolverVariable) this.cursor.current).values[j] = 0;
                    } else {
                        applied = false;
                    }
                }
                if (applied) {
                    ((SolverGoalRow) this.cursor.owner).removeVariable((SolverVariable) this.cursor.current);
                }
            } else {
                // A variable not yet in the goal has its slots overwritten with the scaled
                // definition values before it is added.
                for (int j = 0; j < 9; j++) {
                    if (definitionValues[j] != 0) {
                        float value = definitionValues[j] * amount;
                        if (Math.abs(value) < 0.0001f) {
                            value = 0;
                        }
                        ((SolverVariable) this.cursor.current).values[j] = value;
                    } else {
                        ((SolverVariable) this.cursor.current).values[j] = 0;
                    }
                }
                addVariable(variable);
            }
            this.constant += definition.constant * amount;
        }
        // The pivot variable itself leaves the goal once its row has been substituted in.
        removeVariable(goalVariable);
    }

    /**
     * Returns the current goal in String form
     *
     * @return a String representation of the goal
     */
    @Override
    public String toString() {
        String result = "";

        result += " goal -> (" + this.constant + ") : ";

        RequestInterceptor cursor = this.cursor;
        for (int i = 0; i < this.size; i++) {
            SolverVariable v = this.variables[i];
            cursor.current = v;
            // Each entry is printed through the cursor's own toString, and cursor.current is left
            // pointing at the last variable.
            result += cursor + " ";
        }
        return result;
    }
}
