/*
 * Holds a set of static helpers on the companion of a small class whose only instance method
 * starts a view translation along an axis chosen by its direction field. The helpers cover
 * coroutine suspension and delay through a dispatcher found in the coroutine context, a forward
 * walk over linked segments that can end in a shared closed marker, and the solver equations for
 * constraint-layout chains. Others dispatch release callbacks over a view tree, adjust contexts
 * and typefaces by platform level, check JSON payloads and feature flags, and do encoded duration
 * arithmetic. The only shared mutable state is the lazily created main-thread handler, which
 * getMainHandler publishes through a volatile field. applyChainConstraints first walks each
 * uninitialized chain to record its widgets, then emits equations from what that walk stored.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewPropertyAnimator
import android.webkit.CookieManager
import androidx.constraintlayout.core.LinearSystem
import androidx.constraintlayout.core.SolverVariable
import androidx.constraintlayout.core.widgets.ConstraintAnchor
import androidx.constraintlayout.core.widgets.ConstraintWidget
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URI
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Only the direction field is per-instance state. None of the companion helpers read it, so each
 * can be called without an instance.
 */
class DelayKt(val direction: Int) {

    // 0 slides vertically, 1 slides left, anything else slides right
    fun animateOffset(offset: Int, view: View): ViewPropertyAnimator {
        // Example: with direction 1 and offset 50 the view animates to translationX -50, while
        // direction 2 gives +50. The returned animator can still have duration or interpolator
        // settings chained on it by the caller.
        return when (direction) {
            0 -> view.animate().translationY(offset.toFloat())
            1 -> view.animate().translationX((-offset).toFloat())
            else -> view.animate().translationX(offset.toFloat())
        }
    }

    companion object {

        /**
         * Sentinel that findNodeAtIndex compares by identity (===). When a segment's nextOrClosed
         * yields this object, the walk stops and returns it instead of a segment, so callers must
         * test for it before treating the result as a segment.
         */
        @JvmField
        val closedToken = LiteralMatcher("CLOSED", 3)

        /**
         * Built the same way as closedToken and differing only in its name text; being a single
         * shared instance, it can be told apart by identity.
         */
        @JvmField
        val nullToken = LiteralMatcher("NULL", 3)

        @JvmField
        val uninitializedToken = LiteralMatcher("UNINITIALIZED", 3)

        /**
         * Volatile so a thread that reads a non-null value outside the lock in getMainHandler also
         * sees a fully constructed handler.
         */
        @Volatile
        @JvmField
        var mainHandler: Handler? = null

        // Walks forward from the start segment until one with at least the requested id is reached,
        // creating missing segments on the way; returns the closed token if the list was closed.
        @JvmStatic
        fun findNodeAtIndex(start: SequenceSegment, id: Long, createNext: (Long, SequenceSegment) -> SequenceSegment): Any {
            // The loop keeps advancing until the current segment both has an id at or above the
            // requested one and is not removed. The returned value is therefore either such a
            // segment or closedToken.
            var segment = start
            while (segment.id < id || segment.isRemoved()) {
                // Reading next may observe the closed marker instead of a segment or null, so the
                // raw value is checked before the cast below.
                val next = segment.nextOrClosed()

                if (next === closedToken) {
                    return closedToken
                }

                var nextSegment = next as SequenceSegment?
                if (nextSegment == null) {
                    // Ids are consecutive: a created segment gets the current id plus one.
                    // Reaching id 7 from segment 4 with no successors therefore creates 5, 6 and 7
                    // in turn, one per iteration.
                    nextSegment = createNext(segment.id + 1L, segment)

                    // When trySetNext fails, another writer has already linked a successor. The
                    // newly created segment is dropped, and the loop retries from the same segment
                    // so it reads and follows the one that was installed.
                    if (!segment.trySetNext(nextSegment)) {
                        continue
                    }

                    // The current segment was marked removed while it had no successor. Now that
                    // one is linked, remove() is called on it so it can be taken out behind the
                    // walk.
                    if (segment.isRemoved()) {
                        segment.remove()
                    }
                }

                segment = nextSegment
            }

            // When the loop ends, the segment is not removed and its id is at least the requested
            // id. It may exceed it if segments in between were removed.
            return segment
        }

        @JvmStatic
        suspend fun suspendUntilResumed(): Nothing =
            suspendCancellableCoroutine<Nothing> { }

        @JvmStatic
        fun addSuppressed(target: Throwable, suppressed: Throwable) {
            // The same throwable is never added as its own suppressed exception, because
            // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException.
            if (target !== suppressed) {
                // An unknown sdk level (null) takes the direct addSuppressed path. Only a known
                // level below 19 uses the reflective method, and if that method could not be found
                // the suppressed exception is silently not recorded.
                val sdk = AndroidVersion.sdkInt

                if (sdk != null && sdk < 19) {
                    val method = SuppressedMethodHolder.addSuppressedMethod
                    if (method != null) method.invoke(target, suppressed)
                } else target.addSuppressed(suppressed)
            }
        }

        // Adds the solver equations for every chain of the container in the given orientation.
        @JvmStatic
        fun applyChainConstraints(container: ConstraintParent, system: LinearSystem, widgets: ArrayList<ConstraintWidget>?, orientation: Int) {
            // Offset selects the begin/end pair in each widget's anchor list: 0 and 1
            // horizontally, 2 and 3 vertically. Every equation below reads anchors at offset and
            // offset + 1.
            val offset: Int
            val chains: Array<ChainState>
            val chainsSize: Int
            if (orientation == 0) {
                chainsSize = container.horizontalChainsSize
                chains = container.horizontalChains
                offset = 0
            } else {
                chainsSize = container.verticalChainsSize
                chains = container.verticalChains
                offset = 2
            }

            // Only the first chainsSize entries of the chains array are processed, so the array
            // may hold more slots than chains in use.
            for (index in 0 until chainsSize) {
                val chain = chains[index]
                val first = chain.first
                val firstAnchors = first.mListAnchors

                // The first pass runs once per chain state. It walks the linked widgets, counts
                // them, records the first and last visible widgets and the match-constraint
                // widgets and their weights, and links each widget to the next through m0 and l0.
                // Later calls skip this pass because initialized is set afterwards.
                if (!chain.initialized) {
                    val chainOrientation = chain.orientation
                    // The walk uses the chain's own orientation for anchor indices (0 gives 0/1, 1
                    // gives 2/3). This may differ from the orientation argument that selects
                    // offset.
                    val anchorIndex = chainOrientation * 2

                    var widget = first
                    var previous = widget
                    var done = 0

                    while (done == 0) {
                        chain.widgetsCount++

                        val nextWidgets = widget.m0
                        val anchors = widget.mListAnchors
                        // Both forward links are reset before relinking, so m0 and l0 only point
                        // at widgets found in this walk, and the last widget keeps null.
                        nextWidgets[chainOrientation] = null
                        widget.l0[chainOrientation] = null

                        // Widgets with visibility 8 still count toward widgetsCount, but they
                        // never become first or last visible and are never entered into the
                        // match-constraint bookkeeping.
                        if (widget.visibility != 8) {
                            val endIndex: Int
                            widget.j(chainOrientation)
                            anchors[anchorIndex].getMargin()
                            endIndex = anchorIndex + 1
                            anchors[endIndex].getMargin()
                            anchors[anchorIndex].getMargin()
                            anchors[endIndex].getMargin()
                            if (chain.firstVisibleWidget == null) {
                                chain.firstVisibleWidget = widget
                            }
                            chain.lastVisibleWidget = widget
                            val behavior = widget.p0[chainOrientation]

                            // Widgets with behavior 3 and a match default of 0, 2 or 3 add to
                            // matchConstraintsCount. Only defaults 0 and 3 join the weighted list,
                            // and positive weights are added to totalWeight.
                            if (behavior == 3) {
                                val matchDefault = widget.mResolvedMatchConstraintDefault[chainOrientation]

                                if (matchDefault == 0 || matchDefault == 3 || matchDefault == 2) {
                                    chain.matchConstraintsCount++
                                    val weight = widget.mWeight[chainOrientation]

                                    if (weight > 0.0f) chain.totalWeight += weight

                                    if (widget.visibility != 8 && behavior == 3 && (matchDefault == 0 || matchDefault == 3)) {
                                        // A negative weight means the weight is undefined. A chain
                                        // that mixes undefined and defined weights is later
                                        // flagged hasComplexMatchWeights, which changes how
                                        // negative weights are handled in the weighted pass.
                                        if (weight < 0.0f) chain.hasUndefinedWeights = true
                                        else chain.hasDefinedWeights = true

                                        if (chain.weightedMatchConstraints == null) chain.weightedMatchConstraints = ArrayList()
                                        chain.weightedMatchConstraints!!.add(widget)
                                    }

                                    if (chain.firstMatchConstraint == null) chain.firstMatchConstraint = widget

                                    val lastMatch = chain.lastMatchConstraint
                                    // l0 links each match-constraint widget to the next one in
                                    // chain order. It forms a second list that skips widgets of
                                    // other behaviors.
                                    if (lastMatch != null) lastMatch.l0[chainOrientation] = widget
                                    chain.lastMatchConstraint = widget
                                }

                                if (chainOrientation == 0) {
                                    if (widget.r == 0 && widget.u == 0) {
                                        widget.v
                                    }
                                } else if (widget.s == 0 && widget.x == 0) {
                                    widget.y
                                }
                            }
                        }

                        // The previous widget's m0 entry gets the current widget. The first widget
                        // is never linked from anything, because previous starts equal to it.
                        if (previous !== widget) previous.m0[chainOrientation] = widget

                        var next: ConstraintWidget?
                        val endTarget = anchors[anchorIndex + 1].mTarget
                        // The next widget is accepted only if the link is mutual. This widget's
                        // end anchor must target a widget whose begin anchor targets this widget
                        // back. A one-sided connection ends the chain here.
                        if (endTarget != null) {
                            val candidate = endTarget.mOwner
                            val backTarget = candidate.mListAnchors[anchorIndex].mTarget
                            next = if (backTarget == null || backTarget.mOwner !== widget) null
                                else candidate

                        } else next = null

                        // With no mutual successor, widget stays on the current one and done stops
                        // the loop, so after the walk widget holds the chain's last widget.
                        if (next == null) {
                            next = widget
                            done = 1
                        }

                        previous = widget
                        widget = next
                    }

                    val firstVisible = chain.firstVisibleWidget
                    if (firstVisible != null) {
                        firstVisible.mListAnchors[anchorIndex].getMargin()
                    }

                    val lastVisible = chain.lastVisibleWidget
                    if (lastVisible != null) {
                        val endIndex: Int
                        val lastAnchors = lastVisible.mListAnchors
                        endIndex = anchorIndex + 1
                        lastAnchors[endIndex].getMargin()
                    }

                    chain.last = widget
                    // In a horizontal RTL chain the head is the last widget, otherwise the first.
                    // The head supplies chain style and bias in the second phase.
                    if (chainOrientation == 0 && chain.isRtl) chain.head = widget
                    else chain.head = first

                    // Complex weights means the chain has both defined and undefined (negative)
                    // weights among its weighted match constraints.
                    chain.hasComplexMatchWeights = chain.hasDefinedWeights && chain.hasUndefinedWeights
                }

                chain.initialized = true

                // Equations are emitted only for chains whose first widget is in the given list,
                // or for every chain when the list is null.
                if (widgets == null || widgets.contains(first)) {
                    val last = chain.last
                    val firstVisible = chain.firstVisibleWidget
                    val lastVisible = chain.lastVisibleWidget
                    val head = chain.head
                    var totalWeight = chain.totalWeight

                    val behaviors = container.p0
                    val containerAnchors = container.mListAnchors
                    // Wrap content is detected from the container's own behavior in this
                    // orientation being 2. It adds the containment inequalities below.
                    val isWrapContent: Int = if (behaviors[orientation] == 2) 1 else 0

                    var widget: ConstraintWidget
                    val spreadInside: Int
                    val spread: Int
                    val packed: Int

                    if (orientation == 0) {
                        // The head's style picks exactly one mode: 0 is spread, 1 is spread
                        // inside, 2 is packed. Any other value leaves all three flags at 0.
                        val style = head!!.i0
                        if (style == 0) spread = 1
                        else spread = 0

                        if (style == 1) spreadInside = 1
                        else spreadInside = 0

                        if (style == 2) packed = 1
                        else packed = 0

                        widget = first
                    }
                    else {
                        val style = head!!.j0
                        if (style == 0) spread = 1
                        else spread = 0

                        if (style == 1) spreadInside = 1
                        else spreadInside = 0

                        if (style == 2) packed = 1
                        else packed = 0

                        widget = first
                    }

                    var done = 0
                    while (done == 0) {
                        val anchors = widget.mListAnchors
                        val widgetBehaviors = widget.p0
                        val begin = anchors[offset]

                        var strength: Int
                        var margin: Int

                        // Begin equalities default to strength 1 in packed chains and 4 otherwise.
                        // The cases below raise them for specific widgets.
                        if (packed != 0) strength = 1
                        else strength = 4

                        margin = begin.getMargin()

                        val matchSpread = if (widgetBehaviors[orientation] == 3 && widget.mResolvedMatchConstraintDefault[orientation] == 0) 1
                        else 0

                        val beginTarget = begin.mTarget
                        // For every widget but the first, the gap is the sum of its own begin
                        // margin and the margin of the anchor it targets. Example: margins 8 and 4
                        // give 12.
                        if (beginTarget != null && widget !== first) margin = beginTarget.getMargin() + margin

                        // Inner widgets of a packed chain, other than the first and the first
                        // visible, are held together at strength 8.
                        if (packed != 0 && widget !== first && widget !== firstVisible) strength = 8

                        val target = begin.mTarget
                        if (target != null) {
                            val beginVariable = begin.i
                            val targetVariable = target.i

                            // The begin anchor is kept at least margin after its target. The first
                            // visible widget uses strength 6, and every other widget uses 8.
                            if (widget === firstVisible) system.addGreaterThan(beginVariable, targetVariable, margin, 6)
                            else system.addGreaterThan(beginVariable, targetVariable, margin, 8)

                            // A match-spread widget (behavior 3 with default 0) outside packed
                            // mode has its begin equality weakened to 5, so the weighted size rows
                            // can override it.
                            if (matchSpread != 0 && packed == 0) strength = 5
                            if (widget === firstVisible && packed != 0 && widget.S[orientation]) strength = 5

                            system.addEquality(begin.i, begin.mTarget!!.i, margin, strength)
                        }

                        // For wrap content, a visible behavior-3 widget must end no earlier than
                        // it begins. Every widget's begin must also lie at or after the
                        // container's begin.
                        if (isWrapContent != 0) {
                            if (widget.visibility != 8 && widgetBehaviors[orientation] == 3) {
                                system.addGreaterThan(anchors[offset + 1].i, anchors[offset].i, 0, 5)
                            }
                            system.addGreaterThan(anchors[offset].i, containerAnchors[offset].i, 0, 8)
                        }

                        val next: ConstraintWidget?
                        val endTarget = anchors[offset + 1].mTarget
                        if (endTarget != null) {
                            val candidate = endTarget.mOwner
                            val backTarget = candidate.mListAnchors[offset].mTarget

                            next = if (backTarget == null || backTarget.mOwner !== widget) null
                            else candidate

                        } else next = null

                        // The same mutual-link test as the first pass decides the successor. The
                        // loop ends at the widget that has none, which matches chain.last for an
                        // unchanged layout.
                        if (next != null) widget = next
                        else done = 1
                    }

                    if (lastVisible != null) {
                        val lastAnchors = last!!.mListAnchors
                        val endIndex = offset + 1
                        if (lastAnchors[endIndex].mTarget != null) {
                            val end = lastVisible.mListAnchors[endIndex]
                            val endTarget = end.mTarget

                            // A match-spread last visible widget attached to the container's end
                            // is pinned at strength 5 outside packed mode. In packed mode an end
                            // attached to the container is pinned at strength 4. Both equalities
                            // use the negated end margin.
                            if (lastVisible.p0[orientation] == 3 && lastVisible.mResolvedMatchConstraintDefault[orientation] == 0 && packed == 0 && endTarget!!.mOwner === container) {
                                system.addEquality(end.i, endTarget.i, -end.getMargin(), 5)
                            } else if (packed != 0) {
                                if (endTarget!!.mOwner === container)
                                system.addEquality(end.i, endTarget.i, -end.getMargin(), 4)
                            }

                            // Independently of the cases above, the last visible end stays at or
                            // before the last widget's end target, minus its margin, at strength
                            // 6.
                            system.addLowerThan(end.i, last.mListAnchors[endIndex].mTarget!!.i, -end.getMargin(), 6)
                        }
                    }

                    if (isWrapContent != 0) {
                        val endIndex = offset + 1

                        val containerEnd = containerAnchors[endIndex].i
                        val lastEnd = last!!.mListAnchors[endIndex]
                        // For wrap content, the container's end must lie at least the last
                        // widget's end margin past that widget's end.
                        system.addGreaterThan(containerEnd, lastEnd.i, lastEnd.getMargin(), 8)
                    }

                    val weighted = chain.weightedMatchConstraints
                    if (weighted != null) {
                        val size: Int
                        size = weighted.size
                        // Weight rows relate pairs of consecutive weighted widgets, so a single
                        // weighted widget gets none.
                        if (size > 1) {
                            // When some weights are undefined but none are defined, every weighted
                            // widget counts as weight 1. The total becomes the match count: three
                            // widgets give totalWeight 3, each widget weight 1.
                            if (chain.hasUndefinedWeights && !chain.hasComplexMatchWeights) totalWeight = chain.matchConstraintsCount.toFloat()

                            var previousMatch: ConstraintWidget? = null
                            var previousWeight = 0.0f

                            for (matchIndex in 0 until size) {
                                val match = weighted[matchIndex]
                                val weights = match.mWeight
                                val anchors = match.mListAnchors

                                var weight = weights[orientation]

                                // With complex weights, an undefined-weight widget is forced to
                                // zero size at strength 4 and is skipped as a neighbor. Otherwise
                                // its weight becomes 1.
                                if (weight < 0.0f) {
                                    if (chain.hasComplexMatchWeights) {
                                        system.addEquality(anchors[offset + 1].i, anchors[offset].i, 0, 4)
                                        continue
                                    } else weight = 1.0f
                                }

                                val weightSign = if (weight > 0.0f) 1
                                else if (weight == 0.0f) 0
                                else -1

                                if (weightSign == 0) {
                                    // A zero weight collapses the widget at strength 8, and it is
                                    // not used as the previous neighbor for the next row.
                                    system.addEquality(anchors[offset + 1].i, anchors[offset].i, 0, 8)
                                } else {
                                    if (previousMatch != null) {
                                        val previousAnchors = previousMatch.mListAnchors
                                        val previousBegin = previousAnchors[offset].i
                                        val endIndex = offset + 1
                                        val previousEnd = previousAnchors[endIndex].i
                                        val currentBegin = anchors[offset].i
                                        val currentEnd = anchors[endIndex].i
                                        val row = system.createRow()
                                        // Each row ties the previous weighted widget's size to the
                                        // current one's. Its terms are previousBegin − previousEnd
                                        // + k·(currentEnd − currentBegin) = 0.
                                        row.b = 0.0f

                                        if (totalWeight != 0.0f && previousWeight != weight) {
                                            val variables = row.variables

                                            if (previousWeight == 0.0f) {
                                                variables.put(previousBegin, 1.0f)
                                                row.variables.put(previousEnd, -1.0f)
                                            } else if (weightSign == 0) {
                                                variables.put(currentBegin, 1.0f)
                                                row.variables.put(currentEnd, -1.0f)
                                            } else {
                                                // Example: previous weight 1, current weight 2,
                                                // total 3 give ratio (1/3)/(2/3) = 0.5. The row
                                                // becomes previousSize = 0.5·currentSize, so sizes
                                                // follow the weights.
                                                val ratio = previousWeight / totalWeight / (weight / totalWeight)
                                                variables.put(previousBegin, 1.0f)
                                                row.variables.put(previousEnd, -1.0f)
                                                row.variables.put(currentEnd, ratio)
                                                row.variables.put(currentBegin, -ratio)
                                            }

                                        } else {
                                            // Equal weights, or a zero total, make the two sizes
                                            // equal (ratio 1).
                                            row.variables.put(previousBegin, 1.0f)
                                            row.variables.put(previousEnd, -1.0f)
                                            row.variables.put(currentEnd, 1.0f)
                                            row.variables.put(currentBegin, -1.0f)
                                        }

                                        system.addConstraint(row)
                                    }

                                    // previousWeight and previousMatch only advance for widgets
                                    // with a nonzero weight, so zero-weight widgets are left out
                                    // of the size pairing.
                                    previousWeight = weight
                                    previousMatch = match
                                }
                            }
                        }
                    }

                    // A chain with one visible widget, or any packed chain, is centered as a
                    // block. The first visible begin and last visible end are placed between the
                    // chain's outer targets.
                    if (firstVisible != null && (firstVisible === lastVisible || packed != 0)) {
                        val begin = firstAnchors[offset]
                        val lastAnchors = last!!.mListAnchors
                        val endIndex = offset + 1

                        var end = lastAnchors[endIndex]
                        val beginTarget = begin.mTarget
                        val beginVariable: SolverVariable? =
                            if (beginTarget != null) beginTarget.i
                            else null

                        val endTarget = end.mTarget
                        val endVariable: SolverVariable? =
                            if (endTarget != null) endTarget.i
                            else null

                        val firstBegin = firstVisible.mListAnchors[offset]
                        if (lastVisible != null) {
                            // The end used for the margin and variable is the last visible
                            // widget's end. The outer target still comes from the last widget,
                            // which may be hidden.
                            end = lastVisible.mListAnchors[endIndex]
                        }

                        if (beginVariable != null && endVariable != null) {
                            // Bias comes from the head: d0 horizontally, e0 vertically. In RTL
                            // horizontal chains this is the last widget's bias, because the head
                            // is that widget.
                            val bias = if (orientation == 0) {
                                head.d0
                            } else {
                                head.e0
                            }

                            val beginMargin = firstBegin.getMargin()
                            val endMargin = end.getMargin()

                            // Both outer targets must exist. A chain attached on only one side
                            // gets no centering here and relies on the begin equalities above.
                            system.addCentering(firstBegin.i, beginVariable, beginMargin, bias, endVariable, end.i, endMargin, 7)
                        }
                    } else {
                        if (spread != 0 && firstVisible != null) {
                            val matchCount = chain.matchConstraintsCount
                            // allMatch is 1 only when every widget, visible or not, is a match
                            // constraint. Example: widgetsCount 3 with matchConstraintsCount 3
                            // gives strength 8 for the centerings below, otherwise 5.
                            val allMatch = if (matchCount > 0 && chain.widgetsCount == matchCount) 1 else 0

                            var current: ConstraintWidget? = firstVisible
                            var previousVisible: ConstraintWidget = firstVisible
                            while (true) {
                                val previousAnchors = previousVisible.mListAnchors
                                if (current == null) break

                                val currentAnchors = current.mListAnchors

                                // The next visible widget is found by following m0 past widgets
                                // with visibility 8, so hidden widgets take no space in the
                                // spread.
                                var nextVisible: ConstraintWidget? = current.m0[orientation]
                                while (nextVisible != null && nextVisible.visibility == 8) {
                                    nextVisible = nextVisible.m0[orientation]
                                }

                                // Each visible widget that has a visible successor, plus the last
                                // visible widget, is centered between the previous visible
                                // widget's end and the next visible begin.
                                if (nextVisible != null || current === lastVisible) {
                                    val begin = currentAnchors[offset]
                                    val beginVariable = begin.i

                                    val beginTarget = begin.mTarget
                                    var beginTargetVariable: SolverVariable? =
                                        if (beginTarget != null) beginTarget.i
                                        else null

                                    // After the first visible widget, the begin target becomes the
                                    // previous visible widget's end variable. For the first
                                    // visible widget it is the chain's first begin target, even if
                                    // the first widget itself is hidden.
                                    if (previousVisible !== current) {
                                        beginTargetVariable = previousAnchors[offset + 1].i
                                    } else if (current === firstVisible) {
                                        val firstTarget = firstAnchors[offset].mTarget
                                        beginTargetVariable = if (firstTarget != null) firstTarget.i else null
                                    }

                                    val beginMargin = begin.getMargin()
                                    val endIndex = offset + 1
                                    var endMargin = currentAnchors[endIndex].getMargin()

                                    val nextVariable: SolverVariable?
                                    val nextBegin: ConstraintAnchor?

                                    if (nextVisible != null) {
                                        nextBegin = nextVisible.mListAnchors[offset]
                                        nextVariable = nextBegin.i
                                    } else {
                                        // The last visible widget has no next visible widget, so
                                        // it centers against the anchor targeted by the last
                                        // widget's end.
                                        nextBegin = last!!.mListAnchors[endIndex].mTarget

                                        nextVariable = if (nextBegin != null) nextBegin.i else null
                                    }

                                    val endVariable = currentAnchors[endIndex].i
                                    if (nextBegin != null) {
                                        endMargin += nextBegin.getMargin()
                                    }

                                    // The gap to the previous widget sums its end margin and this
                                    // begin margin. At the chain ends, the line below replaces it
                                    // with just the outer margin.
                                    var totalMargin = previousAnchors[endIndex].getMargin() + beginMargin

                                    if (beginVariable != null && beginTargetVariable != null && nextVariable != null && endVariable != null) {
                                        if (current === firstVisible) totalMargin = firstVisible.mListAnchors[offset].getMargin()
                                        if (current === lastVisible) endMargin = lastVisible!!.mListAnchors[endIndex].getMargin()

                                        system.addCentering(beginVariable, beginTargetVariable, totalMargin, 0.5f, nextVariable, endVariable, endMargin, if (allMatch != 0) 8 else 5)
                                    }
                                }

                                // Hidden widgets are skipped as previous neighbors, so the next
                                // visible widget measures from the last visible one.
                                if (current.visibility != 8) {
                                    previousVisible = current
                                }

                                current = nextVisible
                            }
                        }
                        // In spread inside, the first and last visible widgets are pinned to the
                        // outer targets at the end of this block. Only inner widgets are centered
                        // between their neighbors.
                        if (spreadInside != 0 && firstVisible != null) {
                            val matchCount = chain.matchConstraintsCount
                            val allMatch: Int =
                                if (matchCount > 0 && chain.widgetsCount == matchCount) 1
                                else 0

                            var previousVisible: ConstraintWidget = firstVisible
                            var current: ConstraintWidget? = previousVisible
                            while (true) {
                                val previousAnchors = previousVisible.mListAnchors

                                if (current == null) break

                                val currentAnchors = current.mListAnchors

                                var nextVisible: ConstraintWidget? = current.m0[orientation]
                                while (nextVisible != null && nextVisible.visibility == 8) {
                                    nextVisible = nextVisible.m0[orientation]
                                }

                                if (current !== firstVisible && current !== lastVisible) {
                                    if (nextVisible != null) {
                                        // When the next visible widget is the last visible one,
                                        // the current widget centers against that widget's begin,
                                        // with its own end as the end variable, instead of the
                                        // usual neighbor pair.
                                        if (nextVisible === lastVisible) nextVisible = null

                                        val begin = currentAnchors[offset]
                                        val beginVariable = begin.i

                                        val endIndex = offset + 1
                                        val previousEnd = previousAnchors[endIndex].i

                                        val beginMargin = begin.getMargin()
                                        var endMargin = currentAnchors[endIndex].getMargin()

                                        val nextVariable: SolverVariable?
                                        val endVariable: SolverVariable?
                                        val nextBegin: ConstraintAnchor?

                                        if (nextVisible != null) {
                                            nextBegin = nextVisible.mListAnchors[offset]
                                            nextVariable = nextBegin.i

                                            val nextTarget = nextBegin.mTarget
                                            endVariable = if (nextTarget != null) nextTarget.i else null
                                        } else {
                                            nextBegin = lastVisible!!.mListAnchors[offset]
                                            nextVariable = if (nextBegin != null) nextBegin.i else null
                                            endVariable = currentAnchors[endIndex].i
                                        }

                                        if (nextBegin != null) {
                                            endMargin += nextBegin.getMargin()
                                        }

                                        val totalMargin = previousAnchors[endIndex].getMargin() + beginMargin

                                        // Inner centerings use strength 8 when every widget is a
                                        // match constraint and 4 otherwise.
                                        val strength: Int =
                                            if (allMatch != 0) 8
                                            else 4

                                        if (beginVariable != null && previousEnd != null && nextVariable != null && endVariable != null) {
                                            system.addCentering(beginVariable, previousEnd, totalMargin, 0.5f, nextVariable, endVariable, endMargin, strength)
                                        }
                                    }
                                }

                                if (current.visibility != 8) {
                                    previousVisible = current
                                }
                                current = nextVisible
                            }

                            val firstBegin = firstVisible.mListAnchors[offset]
                            val firstTarget = firstAnchors[offset].mTarget

                            val endIndex = offset + 1
                            val lastEnd = lastVisible!!.mListAnchors[endIndex]
                            val lastTarget = last!!.mListAnchors[endIndex].mTarget

                            // With several visible widgets, the first visible begin is pinned at
                            // strength 5. A single visible widget is centered between both outer
                            // targets with bias 0.5 instead.
                            if (firstTarget != null) {
                                if (firstVisible !== lastVisible) {
                                    system.addEquality(firstBegin.i, firstTarget.i, firstBegin.getMargin(), 5)
                                } else if (lastTarget != null) {
                                    system.addCentering(firstBegin.i, firstTarget.i, firstBegin.getMargin(), 0.5f, lastEnd.i, lastTarget.i, lastEnd.getMargin(), 5)
                                }
                            }

                            // The last visible end is pinned to the last widget's end target with
                            // its negated margin, but only when more than one widget is visible.
                            if (lastTarget != null && firstVisible !== lastVisible) {
                                system.addEquality(lastEnd.i, lastTarget.i, -lastEnd.getMargin(), 5)
                            }
                        }
                    }

                    // Spread and spread-inside chains with more than one visible widget also get a
                    // bias-0.5 centering, at strength 5, of the whole visible span between the
                    // outer targets.
                    if ((spread != 0 || spreadInside != 0) && firstVisible != null && firstVisible !== lastVisible) {
                        val beginAnchors = firstVisible.mListAnchors

                        val begin = beginAnchors[offset]
                        var endWidget = lastVisible

                        if (endWidget == null) {
                            // lastVisible cannot be null when firstVisible is set, but the
                            // fallback keeps the end anchor from being null.
                            endWidget = firstVisible
                        }

                        val endAnchors = endWidget.mListAnchors
                        val endIndex = offset + 1
                        var end = endAnchors[endIndex]

                        val beginTarget = begin.mTarget
                        val beginVariable: SolverVariable? = if (beginTarget != null) beginTarget.i else null
                        val endTarget = end.mTarget

                        var endVariable: SolverVariable? = if (endTarget != null) endTarget.i else null
                        // When the last widget is not the last visible one, the outer end target
                        // is taken from the last widget, because a hidden trailing widget still
                        // carries the chain's end connection.
                        if (last !== endWidget) {
                            val lastTarget = last!!.mListAnchors[endIndex].mTarget
                            endVariable = if (lastTarget != null) lastTarget.i else null
                        }
                        if (firstVisible === endWidget) end = beginAnchors[endIndex]
                        if (beginVariable != null && endVariable != null) {
                            val beginMargin = begin.getMargin()
                            val endMargin = endAnchors[endIndex].getMargin()
                            system.addCentering(begin.i, beginVariable, beginMargin, 0.5f, endVariable, end.i, endMargin, 5)
                        }
                    }
                }
            }
        }

        // Notifies every release listener of each view in the walked tree, last registered first.
        @JvmStatic
        fun dispatchRelease(view: View) {
            // The walker yields the given view and its descendants. Each item is cast to View
            // before use.
            val iterator = IteratorBuilder.build(ViewTreeWalker(view, null))
            while (iterator.hasNext()) {
                val child = iterator.next() as View
                // A view with no holder under this tag gets an empty one stored, so a later
                // registration on that view finds the same holder.
                var holder = child.getTag(2131231270) as ReleaseListenerHolder?
                if (holder == null) {
                    holder = ReleaseListenerHolder()
                    child.setTag(2131231270, holder)
                }

                val listeners = holder.listeners
                // Listeners are invoked from the last index down to 0, so the most recently added
                // listener runs first.
                for (i in ListHelpers.lastIndex(listeners) downTo 0) {
                    listeners[i].onRelease()
                }
            }
        }

        /**
         * Builds a "|"-separated label from three flag bits; bits other than 1, 2 and 4 are
         * ignored.
         */
        @JvmStatic
        fun captureModesToString(flags: Int): String {
            val list = ArrayList<String>()

            // The checks run in this order, so labels always appear as IMAGE_CAPTURE, PREVIEW,
            // VIDEO_CAPTURE whatever the bit values. Example: flags 5 gives
            // "IMAGE_CAPTURE|PREVIEW".
            if ((flags and 4) != 0) list.add("IMAGE_CAPTURE")
            if ((flags and 1) != 0) list.add("PREVIEW")
            if ((flags and 2) != 0) list.add("VIDEO_CAPTURE")

            val builder = StringBuilder()
            val iterator = list.iterator()

            // The separator is appended only when another label follows, so there is no trailing
            // "|". Flags 0 give an empty string.
            if (iterator.hasNext()) {
                while (true) {
                    builder.append(iterator.next() as CharSequence)

                    if (!iterator.hasNext()) break

                    builder.append("|" as CharSequence)
                }
            }

            return builder.toString()
        }

        @JvmStatic
        suspend fun delay(timeMillis: Long) {
            // A zero or negative delay returns at once without suspending.
            if (timeMillis > 0L) {
                // Long.MAX_VALUE schedules nothing, so the coroutine stays suspended until it is
                // cancelled. Shorter delays are handed to the dispatcher, which resumes the
                // continuation later.
                suspendCancellableCoroutine { cont: CancellableContinuation<Unit> ->
                    if (timeMillis < Long.MAX_VALUE) getDispatcher(cont.context).scheduleResumeAfterDelay(timeMillis, cont)
                }
            }
        }

        @JvmStatic
        fun isFeatureSupported(feature: String): Boolean {
            val registry = FeatureRegistryHolder.instance
            // All known flags are scanned by name, so several flags sharing one name are all
            // collected.
            val features = Collections.unmodifiableSet(FeatureFlag.allFeatures)
            val set = HashSet<FeatureFlag>()

            for (flag in features) {
                if (flag.name == feature)
                    set.add(flag)
            }

            // The feature counts as supported if any matching flag is supported by either the
            // framework or the WebView.
            if (set.isNotEmpty()) {
                for (flag in set) {
                    if (flag.isSupportedByFramework() || flag.isSupportedByWebView())
                        return true
                }
                return false
            }

            // A name matching no flag is reported through ErrorHelper.signal. If that call
            // returns, the result is false.
            ErrorHelper.signal("" + "Unknown feature " + feature)

            return false
        }

        // computeFileDigest (a file's size and SHA-256) is RemoteDesktopUtils.computeFileDigest.

        @JvmStatic
        fun getMainHandler(): Handler {
            // Double-checked creation: the fast path reads the volatile field without locking.
            // Only the first callers race into the synchronized block, where the null check is
            // repeated so exactly one handler is stored.
            val existing = mainHandler
            if (existing != null) {
                return existing
            }

            synchronized(DelayKt::class.java) {
                if (mainHandler == null) {
                    mainHandler = HandlerFactory.create(Looper.getMainLooper())
                }
            }

            // The field is only ever set to a non-null handler inside the lock, so it is non-null
            // here.
            return mainHandler!!
        }

        @JvmStatic
        fun getAdjustedContext(context: Context): Context {
            // The result is always based on the application context, adjusted only where the given
            // context differs from it.
            var applicationContext = context.applicationContext

            if (Build.VERSION.SDK_INT >= 34) {
                val deviceId: Int = ConfigurationHelper.getDeviceId(context)

                // On API 34 and above, a context bound to another device id makes the application
                // context be rebuilt for that device id.
                if (deviceId != ConfigurationHelper.getDeviceId(applicationContext)) {
                    applicationContext = ConfigurationHelper.createDeviceContext(
                        applicationContext,
                        deviceId
                    )
                }
            }

            if (Build.VERSION.SDK_INT >= 30) {
                val tag = LocaleHelper.getAttributionTag(context)

                // On API 30 and above, a differing attribution tag is applied on top of the
                // possibly device-adjusted context. Objects.equals treats two null tags as equal.
                if (!Objects.equals(tag, LocaleHelper.getAttributionTag(applicationContext))) {
                    return LocaleHelper.createAttributionContext(applicationContext, tag)
                }
            }

            return applicationContext
        }

        @JvmStatic
        fun hasVersionOneData(json: JSONObject): Boolean {
            // Only a response with code 200 is checked further. A missing or non-integer code
            // makes optInt return 0, which fails this test.
            if (json.optInt("code") == 200) {
                val data: JSONObject? = json.optJSONObject("data")

                if (data != null) {
                    val version: Any? = data.opt("version")
                    // Version must be a JSON number equal to 1: integer 1 and 1.0 pass, while the
                    // string "1" is not a Number and gives false.
                    val number: Number? = version as? Number
                    val d: Double? = number?.toDouble()
                    if (d != null && d == 1.0) {
                        return true
                    }
                }
            }

            return false
        }

        /**
         * Both conditions must hold: a platform level of at least 30 and an extension level of at
         * least 19.
         */
        @JvmStatic
        fun isModernRuntime(): Boolean = Build.VERSION.SDK_INT >= 30 && SdkExtensionHelper.androidSdk() >= 19

        @JvmStatic
        fun adjustTypefaceWeight(configuration: Configuration, typeface: Typeface?): Typeface? {
            // The font weight adjustment is used only on API 31 and above, and only when it is
            // neither Int.MAX_VALUE (undefined) nor 0 and a typeface is given.
            if (Build.VERSION.SDK_INT >= 31 &&
                    configuration.fontWeightAdjustment != Int.MAX_VALUE && configuration.fontWeightAdjustment != 0 && typeface != null) {
                // The new weight is clamped to 1..1000. Example: weight 400 with adjustment 300
                // gives 700, while weight 900 with adjustment 300 gives 1000.
                return Typeface.create(typeface, IntRanges.clamp(typeface.weight + configuration.fontWeightAdjustment, 1, 1000), typeface.isItalic)
            }

            // Null means no adjusted typeface was created, so callers keep their original.
            return null
        }

        // Adds 999999 nanoseconds to a positive duration and converts the result to milliseconds.
        @JvmStatic
        fun addDuration(value: Long): Long {
            var result = value
            val positive: Int

            // Only positive inputs are summed. Zero and negative values return 0 below.
            if (result > 0L) {
                positive = 1
            } else positive = 0

            if (positive == 1) {
                val nanos = DurationUnit.NANOSECONDS

                // The low bit of an encoded value picks its unit: 1 for milliseconds, 0 for
                // nanoseconds. The raw amount is the value shifted right by one.
                val extra: Long = RuntimeHelpers.toDuration(999999L, nanos)

                // An infinite input stays infinite unless the extra is infinite with the opposite
                // sign. That sum is undefined, is reported, and makes the method return 0.
                if (DurationValue.isInfinite(result)) {
                    if (DurationValue.isInfinite(extra) && (extra xor result) < 0L) {
                        Logger2.illegalArgument("Summing infinite durations of different signs yields an undefined result.")
                        return 0L
                    }
                } else if (DurationValue.isInfinite(extra)) {
                    result = extra
                } else {
                    val unitFlag = result.toInt() and 1
                    if (unitFlag == (extra.toInt() and 1)) {
                        val sum = (result shr 1) + (extra shr 1)

                        if (unitFlag == 0) {
                            // Two nanosecond values are summed raw and stay in nanoseconds while
                            // in range. A larger sum is converted to whole milliseconds. Example:
                            // raw 1 ns plus raw 999999 ns gives 1000000 ns, stored as 2000000.
                            result = if (-4611686018426999999L <= sum && sum < 4611686018427000000L) {
                                sum shl 1
                            } else RuntimeHelpers.durationOfMillis(sum / 1000000L)
                        } else {
                            // Two millisecond values are summed raw. A small sum is converted to
                            // nanoseconds (1 ms becomes 1000000 ns), while larger sums stay in
                            // milliseconds, clamped to the representable range.
                            result = if (-4611686018426L <= sum && sum < 4611686018427L) {
                                sum * 1000000L shl 1
                            } else RuntimeHelpers.durationOfMillis(MathUtils.clamp(sum, -4611686018427387903L, 4611686018427387903L))
                        }
                    } else {
                        // Mixed units are combined by addMixedRanges, always with the millisecond
                        // amount first.
                        result = if (unitFlag == 1) DurationValue.addMixedRanges(result shr 1, extra shr 1)
                        else DurationValue.addMixedRanges(extra shr 1, result shr 1)
                    }
                }

                val unitFlag = result.toInt() and 1

                // A finite millisecond result is returned as its raw amount. Infinite results map
                // to Long.MAX_VALUE or Long.MIN_VALUE.
                if (unitFlag == 1 && !DurationValue.isInfinite(result)) {
                    return result shr 1
                } else if (result == DurationValue.infinite) {
                    return Long.MAX_VALUE
                } else if (result == DurationValue.negativeInfinite) {
                    return Long.MIN_VALUE
                } else {
                    val raw = result shr 1

                    val unit =
                        if (unitFlag != 0) DurationUnit.MILLISECONDS
                        else nanos

                    // Nanoseconds are converted to milliseconds with truncation. Example: 1000000
                    // ns gives 1 ms, and 1999999 ns also gives 1 ms.
                    return TimeUnit.MILLISECONDS.convert(raw, unit.timeUnit)
                }

            } else if (positive == 0) {
                return 0L
            } else {
                Logger2.unreachable()
            }

            return 0L
        }

        @JvmStatic
        fun requirePositiveParallelism(parallelism: Int) {
            // Values of 1 or more pass. Anything lower is passed to Logger2.logError with the
            // offending value in the message.
            if (parallelism >= 1)
                return

            Logger2.logError("Expected positive parallelism level, but got " + parallelism)
        }

        @JvmStatic
        fun resolveSizeLimit(spec: MeasureSpec, mode: MeasureMode): Int {
            // An exact spec returns its own size whatever the mode. Other specs map by mode
            // ordinal: 0 gives Int.MIN_VALUE, 1 gives Int.MAX_VALUE, and any other ordinal goes to
            // Logger2.unreachable.
            if (spec is ExactSizeSpec) return spec.size

            when (mode.ordinal) {
                0 -> return Int.MIN_VALUE

                1 -> return Int.MAX_VALUE

                else -> Logger2.unreachable()
            }

            return 0
        }

        /**
         * Looks up the context's ContinuationInterceptor and uses it only if it is a
         * ContinuationDispatcher. An absent or other interceptor falls back to the shared
         * FallbackDelay instance, so delay always has a scheduler.
         */
        @JvmStatic
        fun getDispatcher(context: CoroutineContext): ContinuationDispatcher =
            (context[ContinuationInterceptor] as? ContinuationDispatcher) ?: FallbackDelay.instance
    }
}
