/*
 * Value class pairing a candidate number with its list of edges. Equality and hashing use both
 * fields, and the edges are compared by list equality, not identity. A null edges list makes
 * equals and hashCode throw.
 */
package unnamed;

import java.util.List;

public final class FrameContactCandidate {
   public final int candidate;
   public final List edges;

   public FrameContactCandidate(int candidate, List edges) {
      this.candidate = candidate;
      this.edges = edges;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof FrameContactCandidate) {
            FrameContactCandidate contact = (FrameContactCandidate)other;
            if (this.candidate != contact.candidate || !this.edges.equals(contact.edges)) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // For example, candidate 2 with an empty list gives 2 × 31 + 1 = 63, since an empty List has
      // a hash code of 1.
      return Integer.hashCode(this.candidate) * 31 + this.edges.hashCode();
   }

   @Override
   public final String toString() {
      // The text label printed here is PagePhotoFrameContact, not the class name.
      return "PagePhotoFrameContact(candidate=" + this.candidate + ", edges=" + this.edges + ")";
   }
}
