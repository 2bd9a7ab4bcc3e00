/*
 * Runs one of several blocking file operations on a fixed File as a two-argument suspend lambda,
 * with mode choosing the operation. invoke uses its arguments only as the scope and continuation
 * for create, which builds a fresh copy carrying the same file and mode, and then runs that copy's
 * invokeSuspend with Unit. invokeSuspend first rethrows any failure passed in, then performs the
 * operation and returns its result, which may be null.
 */
package unnamed;
import java.nio.charset.StandardCharsets;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import kotlin.coroutines.Continuation;

public final class FileIoCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
	/**
	 * Selects the operation; create copies 0 to 6 as they are and maps every other value to 7,
	 * which takes the same default branch as 6.
	 */
	public final int mode;

	public final File file;

	public FileIoCoroutine(File file, Continuation continuation, int i) {
		super(2, continuation);
		this.mode = i;
		this.file = file;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		int i = this.mode;
		Unit unit = Unit.INSTANCE;
		switch (i) {
			case 0:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
			case 1:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
			case 2:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
			case 3:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
			case 4:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
			case 5:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
			case 6:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
			default:
				return ((FileIoCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
		}
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		int i = this.mode;
		File file = this.file;
		switch (i) {
			case 0:
				// Rethrows if obj carries a failure result, so a failed resume never touches the
				// file; modes 0 and 1 then perform the same lookup.
				ResultUtils.throwOnFailure(obj);
				return FileQueries.inspect(file);
			case 1:
				ResultUtils.throwOnFailure(obj);
				return FileQueries.inspect(file);
			case 2:
				ResultUtils.throwOnFailure(obj);
				// Any Exception here, including a missing file, a read error or a failing close,
				// is printed and becomes a null result; Errors still propagate.
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 8192);
					String text;
					try {
						text = SwitchThemeCoroutine.doWork(reader);
					} catch (Throwable e) {
						// Close the reader while keeping the original failure
						CloseableKt.closeFinally(reader, e);
						throw e;
					}
					// Reached only after a successful read; the failure path closes through
					// closeFinally instead, so both paths close the reader.
					reader.close();
					return text;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			case 3:
				ResultUtils.throwOnFailure(obj);
				return FileSystemOps.makeDirectories(file);
			case 4:
				ResultUtils.throwOnFailure(obj);
				return Boolean.valueOf(file.isFile());
			case 5:
				ResultUtils.throwOnFailure(obj);
				return FileSystemOps.delete(file);
			case 6:
				ResultUtils.throwOnFailure(obj);
				// getParentFile is null for a path with no parent part, such as a bare file name,
				// and then nothing is created and null is returned.
				File parentFile = file.getParentFile();
				if (parentFile != null) {
					return Boolean.valueOf(FileSystemOps.makeDirectories(parentFile));
				}
				return null;
			default:
				ResultUtils.throwOnFailure(obj);
				File parentFile2 = file.getParentFile();
				if (parentFile2 != null) {
					return Boolean.valueOf(FileSystemOps.makeDirectories(parentFile2));
				}
				return null;
		}
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		int i = this.mode;
		File file = this.file;
		switch (i) {
			case 0:
				return new FileIoCoroutine(file, continuation, 0);
			case 1:
				return new FileIoCoroutine(file, continuation, 1);
			case 2:
				return new FileIoCoroutine(file, continuation, 2);
			case 3:
				return new FileIoCoroutine(file, continuation, 3);
			case 4:
				return new FileIoCoroutine(file, continuation, 4);
			case 5:
				return new FileIoCoroutine(file, continuation, 5);
			case 6:
				return new FileIoCoroutine(file, continuation, 6);
			default:
				return new FileIoCoroutine(file, continuation, 7);
		}
	}
}
