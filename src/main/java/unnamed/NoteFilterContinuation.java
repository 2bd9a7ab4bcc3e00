/*
 * Filters a list of note list items against a list of notes and a set of tool-mode filters, as a
 * four-argument suspend function. The result keeps only the items whose note id is not already
 * among the notes. It does this only when the filters allow all or audio content; otherwise it
 * returns an empty list.
 */
package unnamed;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import ai.brironex.data.model.NoteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function4;

public final class NoteFilterContinuation extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    public List notes;
    public Set filters;
    public List items;

    public NoteFilterContinuation(final int parameterCount, final Continuation continuation) {
        super(parameterCount, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3, final Object o4) {
        // Each call builds a fresh instance, so concurrent calls never share fields. Arguments are
        // items, notes, filters, then the continuation.
        final NoteFilterContinuation gb = new NoteFilterContinuation(4, (Continuation)o4);
        gb.items = (List) o;
        gb.notes = (List) o2;
        gb.filters = (Set) o3;
        return gb.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final Iterable items = this.items;
        final Iterable iterable = this.notes;
        final Set set = this.filters;
        ResultUtils.throwOnFailure(o);

        final ArrayList noteIdList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable));
        for (final NoteItem noteItem : (Iterable<NoteItem>) iterable) {
            noteIdList.add(noteItem.getNoteId());
        }
        // Note ids are gathered into a set first, so each item check is a lookup rather than a
        // scan of the notes.
        final Set noteIds = CollectionUtils.toSet(noteIdList);

        Object mode;
        // An empty filter set counts as All. If the set holds neither All nor Audio, first(set) is
        // some other mode, so the check below always returns the empty list. For example, {Audio}
        // filters the items, while {X} returns nothing.
        if (set.isEmpty() || set.contains(ToolMode.All) || set.contains(ToolMode.Audio)) {
            mode = ToolMode.All;
        }
        else {
            mode = CollectionUtils.first(set);
        }
        if (mode != ToolMode.All && mode != ToolMode.Audio) {
            return CollectionsKt.emptyList();
        }

        // keep only items whose note is not already in the notes list
        final ArrayList result = new ArrayList<>();
        for (final Object item : items) {
            final String noteId = ((NoteListItem) item).noteId;
            // Items with a null noteId are always kept. For example, with note ids {a, b} and
            // items with ids a, c and null, the result holds the c and null items.
            if (noteId != null && noteIds.contains(noteId)) {
                continue;
            }
            result.add(item);
        }
        return result;
    }
}
