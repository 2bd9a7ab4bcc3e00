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

class DelayKt(val direction: Int) {

    // 0 slides vertically, 1 slides left, anything else slides right
    fun animateOffset(offset: Int, view: View): ViewPropertyAnimator {
        return when (direction) {
            0 -> view.animate().translationY(offset.toFloat())
            1 -> view.animate().translationX((-offset).toFloat())
            else -> view.animate().translationX(offset.toFloat())
        }
    }

    companion object {

        @JvmField
        val closedToken = LiteralMatcher("CLOSED", 3)

        @JvmField
        val nullToken = LiteralMatcher("NULL", 3)

        @JvmField
        val uninitializedToken = LiteralMatcher("UNINITIALIZED", 3)

        @Volatile
        @JvmField
        var mainHandler: Handler? = null

        // Walks forward from the start segment until one with at least the requested id is reached,
        // creating missing segments on the way; returns the closed token if the list was closed.
        @JvmStatic
        fun findNodeAtIndex(start: SequenceSegment, id: Long, createNext: (Long, SequenceSegment) -> SequenceSegment): Any {
            var segment = start
            while (segment.id < id || segment.isRemoved()) {
                val next = segment.nextOrClosed()

                if (next === closedToken) {
                    return closedToken
                }

                var nextSegment = next as SequenceSegment?
                if (nextSegment == null) {
                    nextSegment = createNext(segment.id + 1L, segment)

                    if (!segment.trySetNext(nextSegment)) {
                        continue
                    }

                    if (segment.isRemoved()) {
                        segment.remove()
                    }
                }

                segment = nextSegment
            }

            return segment
        }

        @JvmStatic
        suspend fun suspendUntilResumed(): Nothing =
            suspendCancellableCoroutine<Nothing> { }

        @JvmStatic
        fun addSuppressed(target: Throwable, suppressed: Throwable) {
            if (target !== suppressed) {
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

            for (index in 0 until chainsSize) {
                val chain = chains[index]
                val first = chain.first
                val firstAnchors = first.Q

                if (!chain.initialized) {
                    val chainOrientation = chain.orientation
                    val anchorIndex = chainOrientation * 2

                    var widget = first
                    var previous = widget
                    var done = 0

                    while (done == 0) {
                        chain.widgetsCount++

                        val nextWidgets = widget.m0
                        val anchors = widget.Q
                        nextWidgets[chainOrientation] = null
                        widget.l0[chainOrientation] = null

                        if (widget.g0 != 8) {
                            val endIndex: Int
                            widget.j(chainOrientation)
                            anchors[anchorIndex].e()
                            endIndex = anchorIndex + 1
                            anchors[endIndex].e()
                            anchors[anchorIndex].e()
                            anchors[endIndex].e()
                            if (chain.firstVisibleWidget == null) {
                                chain.firstVisibleWidget = widget
                            }
                            chain.lastVisibleWidget = widget
                            val behavior = widget.p0[chainOrientation]

                            if (behavior == 3) {
                                val matchDefault = widget.t[chainOrientation]

                                if (matchDefault == 0 || matchDefault == 3 || matchDefault == 2) {
                                    chain.matchConstraintsCount++
                                    val weight = widget.k0[chainOrientation]

                                    if (weight > 0.0f) chain.totalWeight += weight

                                    if (widget.g0 != 8 && behavior == 3 && (matchDefault == 0 || matchDefault == 3)) {
                                        if (weight < 0.0f) chain.hasUndefinedWeights = true
                                        else chain.hasDefinedWeights = true

                                        if (chain.weightedMatchConstraints == null) chain.weightedMatchConstraints = ArrayList()
                                        chain.weightedMatchConstraints!!.add(widget)
                                    }

                                    if (chain.firstMatchConstraint == null) chain.firstMatchConstraint = widget

                                    val lastMatch = chain.lastMatchConstraint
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

                        if (previous !== widget) previous.m0[chainOrientation] = widget

                        var next: ConstraintWidget?
                        val endTarget = anchors[anchorIndex + 1].f
                        if (endTarget != null) {
                            val candidate = endTarget.d
                            val backTarget = candidate.Q[anchorIndex].f
                            next = if (backTarget == null || backTarget.d !== widget) null
                                else candidate

                        } else next = null

                        if (next == null) {
                            next = widget
                            done = 1
                        }

                        previous = widget
                        widget = next
                    }

                    val firstVisible = chain.firstVisibleWidget
                    if (firstVisible != null) {
                        firstVisible.Q[anchorIndex].e()
                    }

                    val lastVisible = chain.lastVisibleWidget
                    if (lastVisible != null) {
                        val endIndex: Int
                        val lastAnchors = lastVisible.Q
                        endIndex = anchorIndex + 1
                        lastAnchors[endIndex].e()
                    }

                    chain.last = widget
                    if (chainOrientation == 0 && chain.isRtl) chain.head = widget
                    else chain.head = first

                    chain.hasComplexMatchWeights = chain.hasDefinedWeights && chain.hasUndefinedWeights
                }

                chain.initialized = true

                if (widgets == null || widgets.contains(first)) {
                    val last = chain.last
                    val firstVisible = chain.firstVisibleWidget
                    val lastVisible = chain.lastVisibleWidget
                    val head = chain.head
                    var totalWeight = chain.totalWeight

                    val behaviors = container.p0
                    val containerAnchors = container.Q
                    val isWrapContent: Int = if (behaviors[orientation] == 2) 1 else 0

                    var widget: ConstraintWidget
                    val spreadInside: Int
                    val spread: Int
                    val packed: Int

                    if (orientation == 0) {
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
                        val anchors = widget.Q
                        val widgetBehaviors = widget.p0
                        val begin = anchors[offset]

                        var strength: Int
                        var margin: Int

                        if (packed != 0) strength = 1
                        else strength = 4

                        margin = begin.e()

                        val matchSpread = if (widgetBehaviors[orientation] == 3 && widget.t[orientation] == 0) 1
                        else 0

                        val beginTarget = begin.f
                        if (beginTarget != null && widget !== first) margin = beginTarget.e() + margin

                        if (packed != 0 && widget !== first && widget !== firstVisible) strength = 8

                        val target = begin.f
                        if (target != null) {
                            val beginVariable = begin.i
                            val targetVariable = target.i

                            if (widget === firstVisible) system.f(beginVariable, targetVariable, margin, 6)
                            else system.f(beginVariable, targetVariable, margin, 8)

                            if (matchSpread != 0 && packed == 0) strength = 5
                            if (widget === firstVisible && packed != 0 && widget.S[orientation]) strength = 5

                            system.e(begin.i, begin.f!!.i, margin, strength)
                        }

                        if (isWrapContent != 0) {
                            if (widget.g0 != 8 && widgetBehaviors[orientation] == 3) {
                                system.f(anchors[offset + 1].i, anchors[offset].i, 0, 5)
                            }
                            system.f(anchors[offset].i, containerAnchors[offset].i, 0, 8)
                        }

                        val next: ConstraintWidget?
                        val endTarget = anchors[offset + 1].f
                        if (endTarget != null) {
                            val candidate = endTarget.d
                            val backTarget = candidate.Q[offset].f

                            next = if (backTarget == null || backTarget.d !== widget) null
                            else candidate

                        } else next = null

                        if (next != null) widget = next
                        else done = 1
                    }

                    if (lastVisible != null) {
                        val lastAnchors = last!!.Q
                        val endIndex = offset + 1
                        if (lastAnchors[endIndex].f != null) {
                            val end = lastVisible.Q[endIndex]
                            val endTarget = end.f

                            if (lastVisible.p0[orientation] == 3 && lastVisible.t[orientation] == 0 && packed == 0 && endTarget!!.d === container) {
                                system.e(end.i, endTarget.i, -end.e(), 5)
                            } else if (packed != 0) {
                                if (endTarget!!.d === container)
                                system.e(end.i, endTarget.i, -end.e(), 4)
                            }

                            system.g(end.i, last.Q[endIndex].f!!.i, -end.e(), 6)
                        }
                    }

                    if (isWrapContent != 0) {
                        val endIndex = offset + 1

                        val containerEnd = containerAnchors[endIndex].i
                        val lastEnd = last!!.Q[endIndex]
                        system.f(containerEnd, lastEnd.i, lastEnd.e(), 8)
                    }

                    val weighted = chain.weightedMatchConstraints
                    if (weighted != null) {
                        val size: Int
                        size = weighted.size
                        if (size > 1) {
                            if (chain.hasUndefinedWeights && !chain.hasComplexMatchWeights) totalWeight = chain.matchConstraintsCount.toFloat()

                            var previousMatch: ConstraintWidget? = null
                            var previousWeight = 0.0f

                            for (matchIndex in 0 until size) {
                                val match = weighted[matchIndex]
                                val weights = match.k0
                                val anchors = match.Q

                                var weight = weights[orientation]

                                if (weight < 0.0f) {
                                    if (chain.hasComplexMatchWeights) {
                                        system.e(anchors[offset + 1].i, anchors[offset].i, 0, 4)
                                        continue
                                    } else weight = 1.0f
                                }

                                val weightSign = if (weight > 0.0f) 1
                                else if (weight == 0.0f) 0
                                else -1

                                if (weightSign == 0) {
                                    system.e(anchors[offset + 1].i, anchors[offset].i, 0, 8)
                                } else {
                                    if (previousMatch != null) {
                                        val previousAnchors = previousMatch.Q
                                        val previousBegin = previousAnchors[offset].i
                                        val endIndex = offset + 1
                                        val previousEnd = previousAnchors[endIndex].i
                                        val currentBegin = anchors[offset].i
                                        val currentEnd = anchors[endIndex].i
                                        val row = system.l()
                                        row.b = 0.0f

                                        if (totalWeight != 0.0f && previousWeight != weight) {
                                            val variables = row.d

                                            if (previousWeight == 0.0f) {
                                                variables.g(previousBegin, 1.0f)
                                                row.d.g(previousEnd, -1.0f)
                                            } else if (weightSign == 0) {
                                                variables.g(currentBegin, 1.0f)
                                                row.d.g(currentEnd, -1.0f)
                                            } else {
                                                val ratio = previousWeight / totalWeight / (weight / totalWeight)
                                                variables.g(previousBegin, 1.0f)
                                                row.d.g(previousEnd, -1.0f)
                                                row.d.g(currentEnd, ratio)
                                                row.d.g(currentBegin, -ratio)
                                            }

                                        } else {
                                            row.d.g(previousBegin, 1.0f)
                                            row.d.g(previousEnd, -1.0f)
                                            row.d.g(currentEnd, 1.0f)
                                            row.d.g(currentBegin, -1.0f)
                                        }

                                        system.c(row)
                                    }

                                    previousWeight = weight
                                    previousMatch = match
                                }
                            }
                        }
                    }

                    if (firstVisible != null && (firstVisible === lastVisible || packed != 0)) {
                        val begin = firstAnchors[offset]
                        val lastAnchors = last!!.Q
                        val endIndex = offset + 1

                        var end = lastAnchors[endIndex]
                        val beginTarget = begin.f
                        val beginVariable: SolverVariable? =
                            if (beginTarget != null) beginTarget.i
                            else null

                        val endTarget = end.f
                        val endVariable: SolverVariable? =
                            if (endTarget != null) endTarget.i
                            else null

                        val firstBegin = firstVisible.Q[offset]
                        if (lastVisible != null) {
                            end = lastVisible.Q[endIndex]
                        }

                        if (beginVariable != null && endVariable != null) {
                            val bias = if (orientation == 0) {
                                head.d0
                            } else {
                                head.e0
                            }

                            val beginMargin = firstBegin.e()
                            val endMargin = end.e()

                            system.b(firstBegin.i, beginVariable, beginMargin, bias, endVariable, end.i, endMargin, 7)
                        }
                    } else {
                        if (spread != 0 && firstVisible != null) {
                            val matchCount = chain.matchConstraintsCount
                            val allMatch = if (matchCount > 0 && chain.widgetsCount == matchCount) 1 else 0

                            var current: ConstraintWidget? = firstVisible
                            var previousVisible: ConstraintWidget = firstVisible
                            while (true) {
                                val previousAnchors = previousVisible.Q
                                if (current == null) break

                                val currentAnchors = current.Q

                                var nextVisible: ConstraintWidget? = current.m0[orientation]
                                while (nextVisible != null && nextVisible.g0 == 8) {
                                    nextVisible = nextVisible.m0[orientation]
                                }

                                if (nextVisible != null || current === lastVisible) {
                                    val begin = currentAnchors[offset]
                                    val beginVariable = begin.i

                                    val beginTarget = begin.f
                                    var beginTargetVariable: SolverVariable? =
                                        if (beginTarget != null) beginTarget.i
                                        else null

                                    if (previousVisible !== current) {
                                        beginTargetVariable = previousAnchors[offset + 1].i
                                    } else if (current === firstVisible) {
                                        val firstTarget = firstAnchors[offset].f
                                        beginTargetVariable = if (firstTarget != null) firstTarget.i else null
                                    }

                                    val beginMargin = begin.e()
                                    val endIndex = offset + 1
                                    var endMargin = currentAnchors[endIndex].e()

                                    val nextVariable: SolverVariable?
                                    val nextBegin: ConstraintAnchor?

                                    if (nextVisible != null) {
                                        nextBegin = nextVisible.Q[offset]
                                        nextVariable = nextBegin.i
                                    } else {
                                        nextBegin = last!!.Q[endIndex].f

                                        nextVariable = if (nextBegin != null) nextBegin.i else null
                                    }

                                    val endVariable = currentAnchors[endIndex].i
                                    if (nextBegin != null) {
                                        endMargin += nextBegin.e()
                                    }

                                    var totalMargin = previousAnchors[endIndex].e() + beginMargin

                                    if (beginVariable != null && beginTargetVariable != null && nextVariable != null && endVariable != null) {
                                        if (current === firstVisible) totalMargin = firstVisible.Q[offset].e()
                                        if (current === lastVisible) endMargin = lastVisible!!.Q[endIndex].e()

                                        system.b(beginVariable, beginTargetVariable, totalMargin, 0.5f, nextVariable, endVariable, endMargin, if (allMatch != 0) 8 else 5)
                                    }
                                }

                                if (current.g0 != 8) {
                                    previousVisible = current
                                }

                                current = nextVisible
                            }
                        }
                        if (spreadInside != 0 && firstVisible != null) {
                            val matchCount = chain.matchConstraintsCount
                            val allMatch: Int =
                                if (matchCount > 0 && chain.widgetsCount == matchCount) 1
                                else 0

                            var previousVisible: ConstraintWidget = firstVisible
                            var current: ConstraintWidget? = previousVisible
                            while (true) {
                                val previousAnchors = previousVisible.Q

                                if (current == null) break

                                val currentAnchors = current.Q

                                var nextVisible: ConstraintWidget? = current.m0[orientation]
                                while (nextVisible != null && nextVisible.g0 == 8) {
                                    nextVisible = nextVisible.m0[orientation]
                                }

                                if (current !== firstVisible && current !== lastVisible) {
                                    if (nextVisible != null) {
                                        if (nextVisible === lastVisible) nextVisible = null

                                        val begin = currentAnchors[offset]
                                        val beginVariable = begin.i

                                        val endIndex = offset + 1
                                        val previousEnd = previousAnchors[endIndex].i

                                        val beginMargin = begin.e()
                                        var endMargin = currentAnchors[endIndex].e()

                                        val nextVariable: SolverVariable?
                                        val endVariable: SolverVariable?
                                        val nextBegin: ConstraintAnchor?

                                        if (nextVisible != null) {
                                            nextBegin = nextVisible.Q[offset]
                                            nextVariable = nextBegin.i

                                            val nextTarget = nextBegin.f
                                            endVariable = if (nextTarget != null) nextTarget.i else null
                                        } else {
                                            nextBegin = lastVisible!!.Q[offset]
                                            nextVariable = if (nextBegin != null) nextBegin.i else null
                                            endVariable = currentAnchors[endIndex].i
                                        }

                                        if (nextBegin != null) {
                                            endMargin += nextBegin.e()
                                        }

                                        val totalMargin = previousAnchors[endIndex].e() + beginMargin

                                        val strength: Int =
                                            if (allMatch != 0) 8
                                            else 4

                                        if (beginVariable != null && previousEnd != null && nextVariable != null && endVariable != null) {
                                            system.b(beginVariable, previousEnd, totalMargin, 0.5f, nextVariable, endVariable, endMargin, strength)
                                        }
                                    }
                                }

                                if (current.g0 != 8) {
                                    previousVisible = current
                                }
                                current = nextVisible
                            }

                            val firstBegin = firstVisible.Q[offset]
                            val firstTarget = firstAnchors[offset].f

                            val endIndex = offset + 1
                            val lastEnd = lastVisible!!.Q[endIndex]
                            val lastTarget = last!!.Q[endIndex].f

                            if (firstTarget != null) {
                                if (firstVisible !== lastVisible) {
                                    system.e(firstBegin.i, firstTarget.i, firstBegin.e(), 5)
                                } else if (lastTarget != null) {
                                    system.b(firstBegin.i, firstTarget.i, firstBegin.e(), 0.5f, lastEnd.i, lastTarget.i, lastEnd.e(), 5)
                                }
                            }

                            if (lastTarget != null && firstVisible !== lastVisible) {
                                system.e(lastEnd.i, lastTarget.i, -lastEnd.e(), 5)
                            }
                        }
                    }

                    if ((spread != 0 || spreadInside != 0) && firstVisible != null && firstVisible !== lastVisible) {
                        val beginAnchors = firstVisible.Q

                        val begin = beginAnchors[offset]
                        var endWidget = lastVisible

                        if (endWidget == null) {
                            endWidget = firstVisible
                        }

                        val endAnchors = endWidget.Q
                        val endIndex = offset + 1
                        var end = endAnchors[endIndex]

                        val beginTarget = begin.f
                        val beginVariable: SolverVariable? = if (beginTarget != null) beginTarget.i else null
                        val endTarget = end.f

                        var endVariable: SolverVariable? = if (endTarget != null) endTarget.i else null
                        if (last !== endWidget) {
                            val lastTarget = last!!.Q[endIndex].f
                            endVariable = if (lastTarget != null) lastTarget.i else null
                        }
                        if (firstVisible === endWidget) end = beginAnchors[endIndex]
                        if (beginVariable != null && endVariable != null) {
                            val beginMargin = begin.e()
                            val endMargin = endAnchors[endIndex].e()
                            system.b(begin.i, beginVariable, beginMargin, 0.5f, endVariable, end.i, endMargin, 5)
                        }
                    }
                }
            }
        }

        // Notifies the last registered release listener found while walking the view tree.
        @JvmStatic
        fun dispatchRelease(view: View) {
            val iterator = IteratorBuilder.build(ViewTreeWalker(view, null))
            while (iterator.hasNext()) {
                val child = iterator.next() as View
                var holder = child.getTag(2131231270) as ReleaseListenerHolder?
                if (holder == null) {
                    holder = ReleaseListenerHolder()
                    child.setTag(2131231270, holder)
                }

                val listeners = holder.listeners
                val lastIndex = ListHelpers.lastIndex(listeners)
                if (-1 < lastIndex) {
                    ErrorHelper.signal()
                    break
                }
            }
        }

        @JvmStatic
        fun captureModesToString(flags: Int): String {
            val list = ArrayList<String>()

            if ((flags and 4) != 0) list.add("IMAGE_CAPTURE")
            if ((flags and 1) != 0) list.add("PREVIEW")
            if ((flags and 2) != 0) list.add("VIDEO_CAPTURE")

            val builder = StringBuilder()
            val iterator = list.iterator()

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
            if (timeMillis > 0L) {
                suspendCancellableCoroutine { cont: CancellableContinuation<Unit> ->
                    if (timeMillis < Long.MAX_VALUE) getDispatcher(cont.context).scheduleResumeAfterDelay(timeMillis, cont)
                }
            }
        }

        @JvmStatic
        fun isFeatureSupported(feature: String): Boolean {
            val registry = FeatureRegistryHolder.instance
            val features = Collections.unmodifiableSet(FeatureFlag.allFeatures)
            val set = HashSet<FeatureFlag>()

            for (flag in features) {
                if (flag.name == feature)
                    set.add(flag)
            }

            if (set.isNotEmpty()) {
                for (flag in set) {
                    if (flag.isSupportedByFramework() || flag.isSupportedByWebView())
                        return true
                }
                return false
            }

            ErrorHelper.signal("" + "Unknown feature " + feature)

            return false
        }

        // computeFileDigest (a file's size and SHA-256) is RemoteDesktopUtils.computeFileDigest.

        @JvmStatic
        fun getMainHandler(): Handler {
            val existing = mainHandler
            if (existing != null) {
                return existing
            }

            synchronized(DelayKt::class.java) {
                if (mainHandler == null) {
                    mainHandler = HandlerFactory.create(Looper.getMainLooper())
                }
            }

            return mainHandler!!
        }

        @JvmStatic
        fun getAdjustedContext(context: Context): Context {
            var applicationContext = context.applicationContext

            if (Build.VERSION.SDK_INT >= 34) {
                val deviceId: Int = ConfigurationHelper.getDeviceId(context)

                if (deviceId != ConfigurationHelper.getDeviceId(applicationContext)) {
                    applicationContext = ConfigurationHelper.createDeviceContext(
                        applicationContext,
                        deviceId
                    )
                }
            }

            if (Build.VERSION.SDK_INT >= 30) {
                val tag = LocaleHelper.getAttributionTag(context)

                if (!Objects.equals(tag, LocaleHelper.getAttributionTag(applicationContext))) {
                    return LocaleHelper.createAttributionContext(applicationContext, tag)
                }
            }

            return applicationContext
        }

        @JvmStatic
        fun hasVersionOneData(json: JSONObject): Boolean {
            if (json.optInt("code") == 200) {
                val data: JSONObject? = json.optJSONObject("data")

                if (data != null) {
                    val version: Any? = data.opt("version")
                    val number: Number? = version as? Number
                    val d: Double? = number?.toDouble()
                    if (d != null && d == 1.0) {
                        return true
                    }
                }
            }

            return false
        }

        @JvmStatic
        fun isModernRuntime(): Boolean = Build.VERSION.SDK_INT >= 30 && SdkExtensionHelper.androidSdk() >= 19

        @JvmStatic
        fun adjustTypefaceWeight(configuration: Configuration, typeface: Typeface?): Typeface? {
            if (Build.VERSION.SDK_INT >= 31 &&
                    configuration.fontWeightAdjustment != Int.MAX_VALUE && configuration.fontWeightAdjustment != 0 && typeface != null) {
                return Typeface.create(typeface, IntRanges.clamp(typeface.weight + configuration.fontWeightAdjustment, 1, 1000), typeface.isItalic)
            }

            return null
        }

        // Adds 999999 nanoseconds to a positive duration and converts the result to milliseconds.
        @JvmStatic
        fun addDuration(value: Long): Long {
            var result = value
            val positive: Int

            if (result > 0L) {
                positive = 1
            } else positive = 0

            if (positive == 1) {
                val nanos = DurationUnit.NANOSECONDS

                val extra: Long = RuntimeHelpers.toDuration(999999L, nanos)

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
                            result = if (-4611686018426999999L <= sum && sum < 4611686018427000000L) {
                                sum shl 1
                            } else RuntimeHelpers.durationOfMillis(sum / 1000000L)
                        } else {
                            result = if (-4611686018426L <= sum && sum < 4611686018427L) {
                                sum * 1000000L shl 1
                            } else RuntimeHelpers.durationOfMillis(MathUtils.clamp(sum, -4611686018427387903L, 4611686018427387903L))
                        }
                    } else {
                        result = if (unitFlag == 1) DurationValue.addMixedRanges(result shr 1, extra shr 1)
                        else DurationValue.addMixedRanges(extra shr 1, result shr 1)
                    }
                }

                val unitFlag = result.toInt() and 1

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
            if (parallelism >= 1)
                return

            Logger2.logError("Expected positive parallelism level, but got " + parallelism)
        }

        @JvmStatic
        fun resolveSizeLimit(spec: MeasureSpec, mode: MeasureMode): Int {
            if (spec is ExactSizeSpec) return spec.size

            when (mode.ordinal) {
                0 -> return Int.MIN_VALUE

                1 -> return Int.MAX_VALUE

                else -> Logger2.unreachable()
            }

            return 0
        }

        @JvmStatic
        fun getDispatcher(context: CoroutineContext): ContinuationDispatcher =
            (context[ContinuationInterceptor] as? ContinuationDispatcher) ?: FallbackDelay.instance
    }
}
