/*
 * Holds standalone helpers for several jobs: waiting for jobs, cancelling a work chain, checking
 * database names and headers, deleting file trees, scaling, WAV-to-AAC transcoding under a time
 * limit, parsing media types and copying collections into arrays. Several of the checks report a
 * problem through Errors, and the code after each such call returns null or stops early instead of
 * throwing. The two collection copiers use the same growth rule. When nothing is copied, they
 * return EMPTY_OBJECT_ARRAY or the caller's array.
 */
package unnamed

import android.content.Context
import android.media.MediaCodec
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InterruptedIOException
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import java.lang.reflect.Array as ReflectArray

/**
 * Joins the jobs one at a time in iteration order. An empty collection returns at once.
 */
public suspend fun Collection<JobItem>.joinAllJobs() {
    for (element in this) {
        element.join()
    }
}

/**
 * Volatile, so a reference written by one thread is seen by readers on other threads.
 */
@Volatile
@JvmField
public var instance: SharedManager? = null

@JvmField
public var fallbackResult: CodecPair? = null

/**
 * collectionToArray returns this shared zero-length array for empty input, so it allocates nothing
 * new in that case.
 */
@JvmField
public val EMPTY_OBJECT_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

@JvmField
public val EMPTY_CODEC_RESULT: CodecPair = CodecPair(null, null, null)

public fun emptyValueHolder(): ValueHolder = ValueHolder(null)

/**
 * Cancels workSpecId and every id reached through dependencyDao.k, walking breadth-first through a
 * queue. Only the root id goes to the processor and the schedulers.
 */
public fun cancelWorkChain(manager: WorkChain, workSpecId: String) {
    val database = manager.database
    val workSpecDao = database.workSpecDao()
    val dependencyDao = database.dependencyDao()
    val toCancel = ListUtils.mutableListOf(workSpecId)

    // No set of visited ids is kept, so an id reached by more than one path is processed each time
    // it comes off the queue.
    while (toCancel.isNotEmpty()) {
        val current = toCancel.removeFirst() as String
        val state = workSpecDao.s(current)
        // Ids in state 3 or 4 are not passed to workSpecDao.v, but the ids found from them are
        // still queued.
        if (state != 3 && state != 4) {
            workSpecDao.v(current)
        }
        toCancel.addAll(dependencyDao.k(current))
    }

    val processor = manager.processor
    // Holding processor.lock makes the pending mark and stopWork happen as one step for other
    // holders of the lock. stopAndCleanup then runs outside the lock.
    val stopResult = synchronized(processor.lock) {
        WorkLogger.get().debug(WorkProcessor.TAG, "Processor cancelling $workSpecId")
        processor.pending.add(workSpecId)
        processor.stopWork(workSpecId)
    }

    WorkProcessor.stopAndCleanup(workSpecId, stopResult, 1)

    for (scheduler in manager.schedulers) {
        scheduler.cancel(workSpecId)
    }
}

/**
 * Creates a builder for the database named [name]. An empty name and the
 * special name ":memory:" are rejected.
 */
public fun <T> buildDatabase(
    klass: Class<T>,
    name: String,
    context: Context,
): DatabaseBuilder<T>? {
    if (StringUtils.isNullOrEmpty(name)) {
        Errors.fail("Cannot build a database with null or empty name." +
            " If you are trying to create an in memory database," +
            " use Room.inMemoryDatabaseBuilder")
        return null
    }

    if (name == ":memory:") {
        Errors.fail("Cannot build a database with the special name ':memory:'." +
            " If you are trying to create an in memory database," +
            " use Room.inMemoryDatabaseBuilder")
        return null
    }

    return DatabaseBuilder(klass, name, context)
}

/**
 * Deletes the contents of path but not path itself. A missing path counts as nothing to delete. A
 * failure on one child does not stop the loop, and the first IOException is rethrown only after
 * every child has been tried.
 */
public fun deleteRecursively(fileTree: FileTree, path: FilePath) {
    val children = try {
        fileTree.listFiles(path)
    } catch (e: FileNotFoundException) {
        return
    }
    var firstError: IOException? = null

    for (child in children) {
        try {
            // The recursion runs first so the directory is empty when delete is called. If the
            // recursion throws, this child is not deleted, but its siblings are still processed.
            if (fileTree.stat(child).isDirectory) {
                deleteRecursively(fileTree, child)
            }
            fileTree.delete(child)
        } catch (error: IOException) {
            if (firstError == null) {
                firstError = error
            }
        }
    }

    if (firstError != null) {
        throw firstError
    }
}

public suspend fun SuspendRunner.awaitSuspend(
    backingField: String,
) {
    execute(backingField, IndexedCallback(22))
}

/**
 * Throwable.addSuppressed throws IllegalArgumentException when a throwable suppresses itself, so
 * that case returns early. Below SDK 19 the reflected method is used, and nothing is recorded if
 * it is null. A null sdkInt takes the direct path.
 */
public fun addSuppressedSafely(primary: Throwable, secondary: Throwable) {
    if (primary === secondary) return
    if (VersionInfo.sdkInt?.let { it < 19 } ?: false) {
        SuppressedReflection.addSuppressedMethod?.invoke(primary, secondary)
        return
    }
    primary.addSuppressed(secondary)
}

/**
 * Ordinal 0 picks the larger ratio, so the target is covered on both axes; ordinal 1 picks the
 * smaller, so the source fits inside. For example, factors 200x100 with target 400x100 give 2.0
 * and 1.0, so mode 0 returns 2.0 and mode 1 returns 1.0. A zero factor gives Infinity or NaN.
 */
public fun computeScale(
    widthFactor: Int,
    heightFactor: Int,
    targetWidth: Int,
    targetHeight: Int,
    mode: ScaleMode,
): Double {
    val widthScale = targetWidth.toDouble() / widthFactor
    val heightScale = targetHeight.toDouble() / heightFactor
    return when (mode.ordinal) {
        0 -> max(widthScale, heightScale)
        1 -> min(widthScale, heightScale)
        else -> {
            Errors.unreachable()
            0.0
        }
    }
}

/**
 * Allocates one heap buffer for each unit of exporter.sessionStore.count. A count of zero gives an
 * empty ChunkedBuffer.
 */
public fun WavInputFile.createChunkedBuffer(): ChunkSink {
    val chunkCount = exporter.sessionStore.count
    val chunkedBuffer = ChunkedBuffer(chunkCount)
    repeat(chunkCount) {
        // Value unused; each chunk is 16384 bytes.
        BufferConstants.defaultSize
        chunkedBuffer.append(ByteBuffer.allocate(16384))
    }
    return chunkedBuffer
}

/**
 * Starts every job and gives each one a ChildJob that shares one JobSet and one SuspendSlot, then
 * returns whatever slot.result() yields. An empty list returns EmptyResultList.INSTANCE without
 * creating a slot.
 */
public fun awaitAllJobs(list: ArrayList<DeferredJob>, continuation: ContinuationRef): Any? {
    if (list.isEmpty()) {
        return EmptyResultList.INSTANCE
    }
    val jobs = list.toTypedArray()
    val set = JobSet(jobs)
    val slot = SuspendSlot(1, ResultUtils.intercepted(continuation))
    slot.init()

    val size = jobs.size
    val children = arrayOfNulls<ChildJob>(size)
    for (index in 0 until size) {
        val job = jobs[index]
        job.start()
        val handler = ChildJob(set, slot)
        handler.handle = ObjectUtils2.start(job, false, handler, 3)
        children[index] = handler
    }

    // The group is built only after every handler exists, then attached to each handler.
    val group = JobGroup(children)
    for (index in 0 until size) {
        children[index]!!.attach(group)
    }

    // If the slot has already left PendingState while the handlers were being registered, the
    // group is cancelled instead of attached to the slot.
    if (slot.state() !is PendingState) {
        group.cancel()
    } else {
        slot.attachTo(group)
    }
    return slot.result()
}

/**
 * Trims a copy of the arguments, so the caller's array is left unchanged, then checks each
 * name/value pair. For example (" Accept ", "text/html") becomes ["Accept", "text/html"].
 */
public fun headersOf(
    vararg namesAndValues: String,
): HeaderBlock? {
    // An odd count, such as three strings, cannot form name/value pairs.
    if (namesAndValues.size % 2 != 0) {
        Errors.fail("Expected alternating header names and values")
        return null
    }

    @Suppress("UNCHECKED_CAST")
    val builder = (namesAndValues.clone() as Array<String>).apply {
        for (i in indices) {
            // Declared nullable because a Java caller can pass null elements.
            val value: String? = this[i]
            if (value == null) {
                Errors.fail("Headers cannot be null")
                return null
            }
            this[i] = value.trim().toString()
        }
    }

    // The loop visits index 0, 2 and so on, and stops when index equals lastIndex. The check
    // lastIndex >= 0 guards the case of no strings.
    val lastIndex = ProgressionUtils.lastOf(0, builder.size - 1, 2)
    if (lastIndex >= 0) {
        var index = 0
        while (true) {
            val name = builder[index]
            val value = builder[index + 1]
            checkHeaderName(name)
            checkHeaderValue(value, name)
            if (index == lastIndex) break
            index += 2
        }
    }

    return HeaderBlock(builder)
}

/**
 * Allows tab and ASCII from space up to, but not including, DEL. Only the first other character is
 * reported, with its hex code and index; for example, é at index 3 reads "0xe9 at 3". The value is
 * added to the message only when HeaderFormat.isSensitive(name) is false.
 */
public fun checkHeaderValue(value: String, name: String) {
    var index = 0
    val length = value.length

    while (index < length) {
        val char = value[index]
        val allowed = char == '\t' || (' ' <= char && char < '\u007f')
        if (!allowed) {
            Errors.report(
                HeaderFormat.format("Unexpected char %#04x at %d in %s value", char.code, index, name) +
                    if (HeaderFormat.isSensitive(name)) {
                        ""
                    } else {
                        ": $value"
                    },
            )
            return
        }
        index++
    }
}

/**
 * Turns a CompletedFailure into a failure via its cause. Any other state, including null, is
 * returned unchanged.
 */
public fun unwrapResult(state: Any?): Any? =
    if (state is CompletedFailure) ResultSupport.createFailure(state.cause) else state

/**
 * Two guards return a FailedResult marked not recoverable before any work starts. Otherwise
 * AacTranscoder runs under TimeBudget.runWithin with the same budget. Any Throwable is logged with
 * "not-created" and wrapped, with isRecoverableError deciding the recoverable flag.
 */
public fun transcodeWavToAac(
    input: File,
    fallback: File,
    target: AudioTarget,
    remainingBudgetMs: Long,
    callback: TranscodeCallback,
): TranscodeResult {
    if (FeatureFlags.mediaStackDisabled.get()) {
        return FailedResult(
            IOException("Recording media stack is unavailable in this process"),
            false,
        )
    }
    // A budget of 0 ms or less fails at once.
    if (remainingBudgetMs <= 0L) {
        return FailedResult(IOException("AAC transcode has no remaining time budget"), false)
    }

    return try {
        TimeBudget.runWithin(
            remainingBudgetMs,
            AacTranscoder(
                input,
                fallback,
                target,
                remainingBudgetMs,
                callback,
            ),
        ) as TranscodeResult
    } catch (failure: Throwable) {
        logTranscodeFailure(failure, input, "not-created")
        FailedResult(
            failure,
            isRecoverableError(failure),
        )
    }
}

public fun StatusKind.label(context: Context): String? {
    // Each of the 11 ordinals maps to a fixed string resource id. Any other ordinal reports
    // unreachable and returns null.
    val resourceId = when (ordinal) {
        0 -> 2131755202
        1 -> 2131755207
        2 -> 2131755210
        3 -> 2131755211
        4 -> 2131755206
        5 -> 2131755208
        6 -> 2131755204
        7 -> 2131755203
        8 -> 2131755201
        9 -> 2131755205
        10 -> 2131755209
        else -> {
            Errors.unreachable()
            return null
        }
    }

    return context.getString(resourceId)
}

/**
 * Matches type/subtype at the start of input, then reads parameters from the end of that match to
 * the end of the string. Names and values are stored flat, as name then value. Locale.US
 * lowercasing keeps the result the same whatever the device locale.
 */
public fun parse(input: String): MediaTypeValue? {
    val typeSubtypeMatcher = MediaTypeValue.TYPE_SUBTYPE.matcher(input)
    if (!typeSubtypeMatcher.lookingAt()) {
        Errors.failWith("No subtype found for: \"", input, 34)
        return null
    }

    val type = typeSubtypeMatcher.group(1)?.lowercase(Locale.US)!!
    // Required to be present, but not passed on.
    val subtype = typeSubtypeMatcher.group(2)?.lowercase(Locale.US)!!
    val parameterNamesAndValues = ArrayList<String?>()

    var index = typeSubtypeMatcher.end()
    val parameterMatcher = MediaTypeValue.PARAMETER.matcher(input)
    while (index < input.length) {
        parameterMatcher.region(index, input.length)
        // A missing type/subtype is reported and gives null, but a malformed parameter throws
        // IllegalArgumentException.
        if (!parameterMatcher.lookingAt()) {
            throw IllegalArgumentException(
                "Parameter is not formatted correctly: \"${input.substring(index)}\" for: \"$input\"",
            )
        }

        val name = parameterMatcher.group(1)
        // A match without a name group adds nothing, but index still moves past it, so the loop
        // always advances.
        if (name == null) {
            index = parameterMatcher.end()
            continue
        }

        // A group 2 value loses one pair of surrounding single quotes only when it is longer than
        // two characters, so 'abc' becomes abc while '' stays as it is. If group 2 is absent,
        // group 3 is used, which may be null.
        val value = parameterMatcher.group(2)?.let {
            if (it.startsWith("'") && it.endsWith("'") && it.length > 2) {
                it.substring(1, it.length - 1)
            } else {
                it
            }
        } ?: parameterMatcher.group(3)

        parameterNamesAndValues += name
        parameterNamesAndValues += value
        index = parameterMatcher.end()
    }

    return MediaTypeValue(
        input,
        type,
        parameterNamesAndValues.toTypedArray(),
    )
}

/**
 * Allows only visible ASCII from '!' to '~'. For "X Id", the space is reported at index 1 and
 * checking stops.
 */
public fun checkHeaderName(name: String) {
    if (name.isEmpty()) {
        Errors.fail("name is empty")
        return
    }

    name.forEachIndexed { index, char ->
        if (char !in '!'..'~') {
            Errors.report(HeaderFormat.format("Unexpected char %#04x at %d in header name: %s", char.code, index, name))
            return
        }
    }
}

/**
 * Copies by iterating instead of trusting size, so the result still matches if the collection
 * changes between size and iteration. Extra elements grow the array, and fewer elements trim it.
 */
public fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                val next = index + 1
                result[index] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // Grow by about half, capped near the maximum array size.
                    var newSize = (next * 3 + 1) ushr 1
                    // Growth is about one half; next = 10 gives (31 ushr 1) = 15. newSize can be
                    // no larger than next only after the multiplication overflows, and then the
                    // cap is used.
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // For example, size 5 with only 3 elements yielded gives an array of length 3.
                    return result.copyOf(next)
                }
                index = next
            }
        }
    }
    // Reached when size is 0 or when the iterator yields nothing at all.
    return EMPTY_OBJECT_ARRAY
}

/**
 * Puts the elements in array when it is large enough and marks the end with null. Otherwise it
 * creates a new array with array's component type and the same growth and trim rules as
 * collectionToArray.
 */
public fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    var index = 0
    if (size == 0) {
        if (array.isNotEmpty()) {
            // For an empty collection, a null in slot 0 marks that no elements were copied.
            array[0] = null
            return array
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                @Suppress("UNCHECKED_CAST")
                ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            while (true) {
                val next = index + 1
                result[index] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // Grow by about half, capped near the maximum array size.
                    var newSize = (next * 3 + 1) ushr 1
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // When the caller's array is reused, the slot after the last element is set to
                    // null instead of trimming. For example, 2 elements in a length-5 array set
                    // index 2 to null.
                    if (result === array) {
                        array[next] = null
                        return array
                    }
                    return result.copyOf(next)
                }
                index = next
            }
        }
        // Reached when size was non-zero but the iterator yielded nothing, so this is treated like
        // an empty collection.
        if (array.isNotEmpty()) {
            array[0] = null
        }
    }
    return array
}
