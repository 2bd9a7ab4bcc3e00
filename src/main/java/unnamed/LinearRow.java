/*
 * Holds one row of a linear constraint system, read as variable = constant + the sum of
 * coefficient times variable over linkedVariables; variable stays null until the row is pivoted.
 * The create methods fill a fresh row with a three-term relation and a nonnegative constant.
 * getPivotCandidate chooses an entering variable, and pivot rewrites the row so that this variable
 * becomes the defined one. removeVariable and updateFromRow substitute known values or other rows'
 * definitions, and both flag the row and the LinearSystem once no terms remain.
 */
package unnamed;
import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.SolverVariable;

import java.util.ArrayList;

public class LinearRow {
    /**
     * Maps each right-hand-side variable to its coefficient; it is created bound to this row and
     * the given helper.
     */
    public final LinearExpression linkedVariables;
    /**
     * The variable this row defines; pivot resets its definitionId to -1 when it is replaced.
     */
    public SolverVariable variable = null;
    public float constant = 0.0f;
    public final ArrayList variableList = new ArrayList<>();
    /**
     * Set once the right-hand side has no variables left, so the row fixes a single value.
     */
    public boolean solved = false;

    public LinearRow(TaggedHelper helper) {
        this.linkedVariables = new LinearExpression(this, helper);
    }

    /**
     * Adds the results of two createErrorVariable calls made with the same errorBit, one with
     * coefficient 1 and the other with -1.
     */
    public final void addSingleError(LinearSystem linearSystem, int errorBit) {
        this.linkedVariables.put(linearSystem.createErrorVariable(errorBit), 1.0f);
        this.linkedVariables.put(linearSystem.createErrorVariable(errorBit), -1.0f);
    }

    /**
     * A negative bias flips all three coefficient signs so the stored constant stays positive: for
     * bias -3 the constant is 3, and A, max and min get 1, -1 and -1. A zero bias leaves the
     * constant as it was.
     */
    public final void createRowGreaterThan(SolverVariable variableA, SolverVariable variableMax, SolverVariable variableMin, int bias) {
        boolean negative = false;
        if (bias != 0) {
            if (bias < 0) {
                bias *= -1;
                negative = true;
            }
            this.constant = (float) bias;
        }
        if (!negative) {
            this.linkedVariables.put(variableA, -1.0f);
            this.linkedVariables.put(variableMax, 1.0f);
            this.linkedVariables.put(variableMin, 1.0f);
        } else {
            this.linkedVariables.put(variableA, 1.0f);
            this.linkedVariables.put(variableMax, -1.0f);
            this.linkedVariables.put(variableMin, -1.0f);
        }
    }

    /**
     * Works like createRowGreaterThan, except that variableMin takes the sign opposite to
     * variableMax.
     */
    public final void createRowLowerThan(SolverVariable variableA, SolverVariable variableMax, SolverVariable variableMin, int bias) {
        boolean negative = false;
        if (bias != 0) {
            if (bias < 0) {
                bias *= -1;
                negative = true;
            }
            this.constant = (float) bias;
        }
        if (!negative) {
            this.linkedVariables.put(variableA, -1.0f);
            this.linkedVariables.put(variableMax, 1.0f);
            this.linkedVariables.put(variableMin, -1.0f);
        } else {
            this.linkedVariables.put(variableA, 1.0f);
            this.linkedVariables.put(variableMax, -1.0f);
            this.linkedVariables.put(variableMin, 1.0f);
        }
    }

    public SolverVariable pickPivot(boolean[] unrestricted) {
        return this.getPivotCandidate(unrestricted, (SolverVariable) null);
    }

    public boolean isEmpty() {
        return this.variable == null && this.constant == 0.0f && this.linkedVariables.getCurrentSize() == 0;
    }

    /**
     * Picks the most negative coefficient among variables of type 3 or 4 that are neither flagged
     * in aaRow by id nor equal to exclude, and returns null when none qualify. For coefficients -1
     * (type 3), -2.5 (type 4) and -3 (type 1), the -2.5 variable is chosen.
     */
    public final SolverVariable getPivotCandidate(boolean[] aaRow, SolverVariable exclude) {
        float minValue = 0.0f;
        SolverVariable best = null;
        LinearExpression expression = this.linkedVariables;
        for (int i = 0; i < expression.getCurrentSize(); ++i) {
            float value = expression.getVariableValue(i);
            if (value < 0.0f) {
                SolverVariable candidate = expression.getVariable(i);
                if ((aaRow == null || !aaRow[candidate.id]) && candidate != exclude) {
                    int type = candidate.type;
                    if ((type == 3 || type == 4) && value < minValue) {
                        minValue = value;
                        best = candidate;
                    }
                }
            }
        }
        return best;
    }

    public final void pivot(SolverVariable solverVariable) {
        if (this.variable != null) {
            // Moves the old defined variable to the right side with coefficient -1, giving 0 =
            // constant + terms - old.
            this.linkedVariables.put(this.variable, -1.0f);
            this.variable.definitionId = -1;
            this.variable = null;
        }
        // Solving 0 = constant + c*s + rest for s means dividing everything by -c. For x = 4 + 2s,
        // pivoting on s gives divisor -2 and the row s = -2 + 0.5x.
        float divisor = this.linkedVariables.remove(solverVariable, true) * -1.0f;
        this.variable = solverVariable;
        if (divisor != 1.0f) {
            this.constant /= divisor;
            LinearExpression expression = this.linkedVariables;
            int i = 0;
            // Walks the expression's linked entries starting at head, following nextIndices and
            // stopping after currentSize steps.
            for (int head = expression.head; head != -1 && i < expression.currentSize; head = expression.nextIndices[head], ++i) {
                expression.values[head] /= divisor;
            }
        }
    }

    public final void removeVariable(LinearSystem linearSystem, SolverVariable solverVariable, boolean removeFromDefinition) {
        // Only a variable with a final value can be folded into the constant; any other variable
        // leaves the row untouched.
        if (solverVariable.isFinalValue) {
            float amount = this.linkedVariables.get(solverVariable);
            // A coefficient of 2 and a computed value of 5 add 10 to the constant.
            this.constant += solverVariable.computedValue * amount;
            this.linkedVariables.remove(solverVariable, removeFromDefinition);
            if (removeFromDefinition) {
                solverVariable.removeFromRow(this);
            }
            if (this.linkedVariables.getCurrentSize() == 0) {
                this.solved = true;
                linearSystem.hasSimpleDefinition = true;
            }
        }
    }

    /**
     * Replaces linearRow.variable in this row with that row's right-hand side, scaled by the
     * coefficient it had here. With this = 1 + 2y and the other row y = 3 + z, the result is 7 +
     * 2z.
     */
    public void updateFromRow(LinearSystem System, LinearRow linearRow, boolean removeFromDefinition) {
        LinearExpression expression = this.linkedVariables;
        float amount = expression.get(linearRow.variable);
        expression.remove(linearRow.variable, removeFromDefinition);
        LinearExpression other = linearRow.linkedVariables;
        int size = other.getCurrentSize();
        for (int i = 0; i < size; ++i) {
            SolverVariable entry = other.getVariable(i);
            float value = other.get(entry);
            expression.add(entry, value * amount, removeFromDefinition);
        }
        this.constant = linearRow.constant * amount + this.constant;
        if (removeFromDefinition) {
            linearRow.variable.removeFromRow(this);
        }
        // Unlike removeVariable, this marks a row solved only when it has a defined variable.
        if (this.variable != null && expression.getCurrentSize() == 0) {
            this.solved = true;
            System.hasSimpleDefinition = true;
        }
    }

    @Override
    public String toString() {
        boolean written = false;
        // Builds text such as "0 = - x + 2.0 y". A leading negative term gets "- ", later terms
        // get " + " or " - ", and a coefficient of 1 is omitted. A row with no nonzero constant or
        // term ends in "0.0".
        String text = (this.variable == null ? "0" : "" + this.variable).concat(" = ");
        if (this.constant != 0.0f) {
            text = HashUtils.newBuilder(text).append(this.constant).toString();
            written = true;
        }
        LinearExpression expression = this.linkedVariables;
        int size = expression.getCurrentSize();
        for (int i = 0; i < size; ++i) {
            SolverVariable entry = expression.getVariable(i);
            if (entry == null) {
                continue;
            }
            float amount = expression.getVariableValue(i);
            if (amount != 0.0f) {
                String name = entry.toString();
                if (!written) {
                    if (amount < 0.0f) {
                        text = text.concat("- ");
                        amount *= -1.0f;
                    }
                } else if (amount > 0.0f) {
                    text = text.concat(" + ");
                } else {
                    text = text.concat(" - ");
                    amount *= -1.0f;
                }
                if (amount == 1.0f) {
                    text = text.concat(name);
                } else {
                    text = text + amount + " " + name;
                }
                written = true;
            }
        }
        return !written ? text.concat("0.0") : text;
    }
}
