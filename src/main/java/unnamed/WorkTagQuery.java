/*
 * Callable run against the owner's WorkDatabase. It uses tag as a work spec id: it adds that id's
 * tags to the caller's tagResults list and returns the WorkSpec for the same id.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkTagDao;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class WorkTagQuery implements Callable {
    public final ArrayList tagResults;
    public final String tag;
    public final TaskExecutor owner;

    public WorkTagQuery(TaskExecutor owner, ArrayList tagResults, String str) {
        this.owner = owner;
        this.tagResults = tagResults;
        this.tag = str;
    }

    @Override
    public final Object call() {
        WorkDatabase rawWorkInfoDao = this.owner.workDatabase;
        WorkTagDao rawWorkInfoDao2 = rawWorkInfoDao.workTagDao();
        String str = this.tag;
        ArrayList idsForTagList = rawWorkInfoDao2.getTagsForWorkSpecId(str);
        // The list is filled in place, so the caller reads the tags from it after call returns.
        this.tagResults.addAll(idsForTagList);
        return rawWorkInfoDao.workSpecDao().getWorkSpec(str);
    }
}
