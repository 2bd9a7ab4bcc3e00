/*
 * Two lazy iterators share this class, selected by mode: mode 0 passes through an iterator's
 * elements while skipping repeated keys, and mode 1 walks a file tree depth-first. The ComputingIterator
 * base calls computeNext to produce each element, which ends by calling setNext or done. In tree
 * mode a stack holds one walker per open directory. Each step asks the top walker for its next
 * file, pops exhausted walkers, and pushes a new walker for each subdirectory in the direction the
 * config sets.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public final class FileTreeIterator extends ComputingIterator {
    public final int mode;
    public final Object holder;
    public final Object pending;
    public kotlin.jvm.functions.Function1 keySelector;

    public FileTreeIterator(Iterator iterator, NoteDatabaseFunction keySelector) {
        this.mode = 0;
        this.pending = iterator;
        this.keySelector = keySelector;
        // In mode 0 the holder is the set of keys already emitted.
        this.holder = new HashSet();
    }

    public final FileNode createWalker(File file) {
        // The config's walk direction picks the walker type: ordinal 0 walks top-down and 1 walks
        // bottom-up.
        int ordinal = ((WalkDirection) ((FileWalkConfig) this.holder).direction).ordinal();
        if (ordinal == 0) {
            return new TopDownDirWalker(Objects.requireNonNull(file));
        }
        if (ordinal != 1) {
            Logger2.unreachable();
            return null;
        }
        return new BottomUpDirWalker(Objects.requireNonNull(file));
    }

    @Override
    public final void computeNext() {
        int i = this.mode;
        Object obj = this.pending;
        switch (i) {
            case 0:
                Iterator it = (Iterator) obj;
                while (it.hasNext()) {
                    Object next = it.next();
                    // HashSet.add returns false for a key already seen, so only the first
                    // element with each key is emitted.
                    if (((HashSet) ((Object) this.holder)).add(this.keySelector.invoke(next))) {
                        setNext(next);
                        return;
                    }
                }
                done();
                return;
            default:
                ArrayDeque arrayDeque = (ArrayDeque) obj;
                File file;
                while (true) {
                    WalkEntry entry = (WalkEntry) arrayDeque.peek();
                    if (entry == null) {
                        file = null;
                        break;
                    }
                    file = entry.nextFile();
                    if (file == null) {
                        arrayDeque.pop();
                        continue;
                    }
                    // A file is emitted when it is the walker's own root, is not a directory, or
                    // the stack has reached its size cap; any other directory gets its own walker
                    // and is emitted only when that walker returns it as its root.
                    if (file.equals(entry.root) || !file.isDirectory() || arrayDeque.size() >= Integer.MAX_VALUE) {
                        break;
                    }
                    arrayDeque.push(createWalker(file));
                }
                if (file != null) {
                    setNext(file);
                } else {
                    done();
                }
                return;
        }
    }

    public FileTreeIterator(FileWalkConfig config) {
        super();
        mode = 1;
        this.holder = config;
        this.pending = new ArrayDeque();
        File root = (File) config.start;
        // A plain file is wrapped in a OneShotFile so it is yielded alone, and a root that is
        // neither a file nor a directory ends the iteration at once.
        if (root.isDirectory()) {
            ((ArrayDeque) this.pending).push(createWalker(root));
        } else if (root.isFile()) {
            ((ArrayDeque) this.pending).push(new OneShotFile(Objects.requireNonNull(root)));
        } else {
            done();
        }
    }
}
