/*
 * Comparator with two modes chosen by the constructor. Mode 0 ranks candidate aspect ratios
 * against a target: each ratio is fitted into a box whose sides are the full ratio's numerator and
 * denominator, 4:3 when none is given. It prefers candidates that cover the fitted target. Mode 1
 * orders by a ScoreWrapper and breaks ties by equality with a stored list.
 */
package unnamed;

import android.graphics.RectF;
import android.util.Rational;

import java.util.Comparator;
import java.util.List;

public final class AspectRatioComparator implements Comparator {
    public final int kind;
    public final Object secondary;
    public final Object primary;

    public AspectRatioComparator(Rational rational, Rational rational2) {
        this.kind = 0;
        // secondary must be set before the next line, because fitRect reads it.
        this.secondary = rational2 == null ? new Rational(4, 3) : rational2;
        this.primary = fitRect(rational);
    }

    /**
     * Both rectangles start at the origin, so their overlap is the smaller width times the smaller
     * height, e.g. 4×2.25 and 3×3 overlap in 3×2.25 = 6.75.
     */
    public static float overlapArea(RectF rectF, RectF rectF2) {
        return (rectF.width() < rectF2.width() ? rectF.width() : rectF2.width()) * (rectF.height() < rectF2.height() ? rectF.height() : rectF2.height());
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int result;
        int kind = this.kind;
        Object primary = this.primary;
        switch (kind) {
            case 0:
                Rational rational = (Rational) obj;
                Rational rational2 = (Rational) obj2;
                RectF rectF = (RectF) primary;
                if (!rational.equals(rational2)) {
                    RectF fitted = fitRect(rational);
                    RectF fitted2 = fitRect(rational2);
                    // A candidate covers the target when its fitted rectangle is at least as wide
                    // and as tall as the fitted target.
                    boolean z = fitted.width() >= rectF.width() && fitted.height() >= rectF.height();
                    boolean z2 = fitted2.width() >= rectF.width() && fitted2.height() >= rectF.height();
                    if (z && z2) {
                        // When both cover, the smaller area comes first. E.g. a 16:9 target in a
                        // 4:3 box fits as 4×2.25; 3:2 (4×2.67, area 10.7) then sorts before 4:3
                        // (4×3, area 12).
                        result = (int) Math.signum((fitted.height() * fitted.width()) - (fitted2.height() * fitted2.width()));
                    } else if (z) {
                        result = -1;
                    } else if (z2) {
                        result = 1;
                    } else {
                        // When neither covers, the larger overlap with the target sorts first,
                        // hence the negation.
                        result = -((int) Math.signum(overlapArea(fitted, rectF) - overlapArea(fitted2, rectF)));
                    }
                } else {
                    result = 0;
                }
                return result;
            default:
                List list = (List) this.secondary;
                // Ties from the ScoreWrapper are broken by whether each list equals the stored
                // list.
                int compareResult = ((ScoreWrapper) primary).compare(obj, obj2);
                if (compareResult == 0) {
                    return MathUtils.compareValues(Boolean.valueOf(ObjectUtils.areEqual((List) obj, list)), Boolean.valueOf(ObjectUtils.areEqual((List) obj2, list)));
                }
                return compareResult;
        }
    }

    /**
     * Ratios wider than the box keep its width and narrower ones keep its height; e.g. with a 4:3
     * box, 16:9 gives 4×2.25 and 1:1 gives 3×3.
     */
    public RectF fitRect(Rational rational) {
        Rational rational2 = (Rational) this.secondary;
        if (rational.floatValue() == rational2.floatValue()) {
            return new RectF(0.0f, 0.0f, (float) rational2.getNumerator(), (float) rational2.getDenominator());
        }
        if (rational.floatValue() > rational2.floatValue()) {
            return new RectF(0.0f, 0.0f, (float) rational2.getNumerator(), ((float) rational2.getNumerator() * rational.getDenominator()) / rational.getNumerator());
        }
        return new RectF(0.0f, 0.0f, ((float) rational2.getDenominator() * rational.getNumerator()) / rational.getDenominator(), (float) rational2.getDenominator());
    }

    public AspectRatioComparator(ScoreWrapper scoreWrapper, List list) {
        this.kind = 1;
        this.primary = scoreWrapper;
        this.secondary = list;
    }
}
