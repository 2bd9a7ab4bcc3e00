/*
 * Listener that, on any event, acts only if the session has a selection. It then clears the
 * selection and applies a remap built from the stored ids, request and both callbacks. After that
 * it shows the feature guide and refreshes every candidate in the session's queue. Without a
 * selection the event is ignored.
 */
package unnamed;

import java.util.HashSet;

public final class CandidateUpdateTask implements Listener {
   public final CandidateSession session;
   public final String sourceId;
   public final String targetId;
   public final CaptureRequestHolder request;
   public final ResolutionInfo onSuccess;
   public final ResolutionInfo onFailure;

   public CandidateUpdateTask(CandidateSession session, String sourceId, String targetId, CaptureRequestHolder holder, ResolutionInfo onSuccess, ResolutionInfo onFailure) {
      this.session = session;
      this.sourceId = sourceId;
      this.targetId = targetId;
      this.request = holder;
      this.onSuccess = onSuccess;
      this.onFailure = onFailure;
   }

   @Override
   public final void onEvent(ListenerEvent event) {
      CandidateSession editSession = this.session;
	  if (editSession.getSelection() != null) {
          editSession.clearSelection();
          editSession.applyRemap(editSession.createRemap(this.sourceId, this.targetId, this.request, this.onSuccess, this.onFailure));
          editSession.showFeatureGuide();
          CandidateQueue queue = editSession.candidateQueue;
          queue.getClass();
          // The queue is walked only on the main thread.
          AndroidUtils.checkMainThread();
          // Iterates the queue's HashSet directly, so candidates are refreshed in no particular
          // order.
          for (Candidate candidate : (HashSet<Candidate>) queue.candidates) {
             queue.refresh(candidate);
          }
      }
   }
}
