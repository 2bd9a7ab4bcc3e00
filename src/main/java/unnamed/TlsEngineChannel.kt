/*
 * A TLS client connection over a byte channel (RelayClient.connectSocket: the direct socket to a
 * desktop, which TlsPinning.performPinnedHandshake secures). One coroutine in the given scope,
 * pumpPipeline, runs the SSLEngine: it takes, in order, the transport's incoming bytes, the
 * callers' writes and the transport's failure as messages. handshakeDone completes once the
 * handshake has finished with TLS 1.3. Application data that the engine unwraps goes to read();
 * write returns once its bytes are wrapped and sent. The first failure ends the channel: the
 * transport is closed, and reads and writes fail with it.
 */
package unnamed

import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLEngineResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Bytes that arrived from the transport. */
class IncomingData(val bytes: ByteArray)

/** A caller's write: buffer is wrapped (over several passes when it is large) before completion. */
class PendingWrite(val buffer: ByteBuffer, val completion: CompletableDeferred<Unit>)

/** The transport's read failed. */
class TransportError(val cause: Exception)

class TlsEngineChannel(val engine: SSLEngine, private val transport: ByteChannel, scope: CoroutineScope) : ByteChannel {
    val messages = Channel<Any>(Channel.UNLIMITED)

    /** Received TLS records not yet unwrapped; kept in write mode. */
    var inbound: ByteBuffer = ByteBuffer.allocate(engine.session.packetBufferSize)

    /** What the handshake's wraps take as application data: nothing. */
    val handshakeBuffer: ByteBuffer = ByteBuffer.allocate(0)

    val handshakeDone = CompletableDeferred<Unit>()
    val failure = AtomicReference<Throwable?>()
    private val received = Channel<ByteArray>(Channel.UNLIMITED)
    private val reader: Job = scope.launch {
        try {
            while (true) {
                messages.send(IncomingData(transport.read()))
            }
        } catch (e: Exception) {
            messages.trySend(TransportError(e))
        }
    }
    val job: Job = scope.launch { pumpPipeline(this@TlsEngineChannel, this) }

    /** Wraps what src holds into TLS records and sends them over the transport. */
    suspend fun wrapPending(src: ByteBuffer) {
        val out = ByteBuffer.allocate(engine.session.packetBufferSize)
        val result = engine.wrap(src, out)
        if (result.status == SSLEngineResult.Status.CLOSED) throw ServiceException("remote_connection_closed")
        (out as Buffer).flip()
        if (out.hasRemaining()) transport.write(ByteArray(out.remaining()).also { out.get(it) })
    }

    /**
     * Unwraps the records that inbound holds; the application data goes to read(). True when the
     * engine took or gave bytes, false when it waits for more of a record.
     */
    fun unwrapPending(): Boolean {
        val out = ByteBuffer.allocate(engine.session.applicationBufferSize)
        (inbound as Buffer).flip()
        val result = try {
            engine.unwrap(inbound, out)
        } finally {
            inbound.compact()
        }
        if (result.status == SSLEngineResult.Status.CLOSED) throw ServiceException("remote_connection_closed")
        (out as Buffer).flip()
        if (out.hasRemaining()) received.trySend(ByteArray(out.remaining()).also { out.get(it) })
        return result.bytesConsumed() > 0 || result.bytesProduced() > 0
    }

    /** Ends the channel with cause, once; writes still queued fail with it. */
    fun fail(cause: Throwable) {
        if (!failure.compareAndSet(null, cause)) return
        handshakeDone.completeExceptionally(cause)
        received.close(cause)
        messages.close(cause)
        while (true) {
            val message = messages.tryReceive().getOrNull() ?: break
            if (message is PendingWrite) message.completion.completeExceptionally(cause)
        }
        reader.cancel()
        transport.close()
    }

    override suspend fun write(data: ByteArray) {
        failure.get()?.let { throw it }
        val completion = CompletableDeferred<Unit>()
        messages.send(PendingWrite(ByteBuffer.wrap(data), completion))
        completion.await()
    }

    override suspend fun read(): ByteArray = received.receive()

    override fun close() {
        fail(ServiceException("remote_connection_closed", null, null, 6))
        job.cancel()
    }

    companion object {
        /**
         * Runs the SSLEngine from the start of the handshake until the scope becomes inactive. Each
         * pass first tries to make progress from the handshake status, and it suspends on the messages
         * channel only when nothing progressed.
         */
        suspend fun pumpPipeline(transport: TlsEngineChannel, scope:CoroutineScope):Unit {

            val engine:SSLEngine=transport.engine

            var pending:PendingWrite?=null

            val queued = ArrayDeque<PendingWrite>()

            try{
                engine.beginHandshake()

                while(scope.isActive){

                    val progressed:Boolean = when(engine.handshakeStatus){

                        SSLEngineResult.HandshakeStatus.NEED_TASK -> {

                            // Delegated tasks run inline, one after another, until the engine has none
                            // left.
                            var task:Runnable?=engine.delegatedTask

                            while(task!=null){

                                task.run()

                                task=engine.delegatedTask

                            }

                            true

                        }

                        SSLEngineResult.HandshakeStatus.NEED_WRAP -> {

                            transport.wrapPending(transport.handshakeBuffer)

                            true

                        }

                        SSLEngineResult.HandshakeStatus.NEED_UNWRAP -> transport.unwrapPending()

                        else -> {

                            // The first time the handshake is finished, the negotiated protocol must
                            // be TLSv1.3. Otherwise the loop fails with tls_version before
                            // handshakeDone completes.
                            if(!transport.handshakeDone.isCompleted){
                                if(engine.session.protocol!="TLSv1.3"){
                                    throw ServiceException("tls_version",null,null,6)
                                }
                                transport.handshakeDone.complete(Unit)
                            }

                            // inbound is kept in write mode, so a position above zero means received
                            // bytes are waiting to be unwrapped.
                            val unwrapped:Boolean =
                                if(transport.inbound.position()>0) transport.unwrapPending() else false

                            val write = pending
                            // A write goes ahead only in a pass that unwrapped nothing. Its completion
                            // fires only once its buffer is drained, and until then it stays pending
                            // and is wrapped again on later passes.
                            if(!unwrapped && write!=null){
                                transport.wrapPending(write.buffer)
                                if(!write.buffer.hasRemaining()){
                                    write.completion.complete(Unit)
                                    pending=queued.removeFirstOrNull()
                                }
                                true
                            } else unwrapped

                        }
                    }

                    if(progressed) continue

                    when(val message = transport.messages.receive()){

                        is IncomingData -> {
                            // When the message does not fit, the new capacity is max(position + size,
                            // capacity * 2). For example, capacity 16384, position 16000 and a
                            // 1000-byte message give required 17000 and a new capacity of 32768.
                            if(transport.inbound.remaining()<message.bytes.size){
                                val required:Int = transport.inbound.position()+message.bytes.size
                                // inbound buffer is capped at 1 MiB
                                if(required>1048576){
                                    throw ServiceException("tls_frame_too_large",null,null,6)
                                }
                                (transport.inbound as Buffer).flip()
                                transport.inbound = ByteBuffer.allocate(Math.max(required,
                                    transport.inbound.capacity()*2)).put(transport.inbound)
                            }
                            transport.inbound.put(message.bytes)
                        }

                        is PendingWrite -> if(pending==null) pending=message else queued.addLast(message)

                        is TransportError -> throw message.cause

                    }
                }

            } catch (e:Exception){
                // A write still in progress, and any queued behind it, is failed with the same exception
                // before the transport is failed.
                val write = pending
                if(write!=null) write.completion.completeExceptionally(e)
                for(queuedWrite in queued) queuedWrite.completion.completeExceptionally(e)
                transport.fail(e)

            } finally {

                // Runs on every exit, including a normal one when the scope stops being active.
                transport.fail(ServiceException("remote_connection_closed",null,null,6))

            }

        }
    }
}
