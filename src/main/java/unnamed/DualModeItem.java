/*
 * Item whose behavior switches on mode. Mode 1 wraps a VisitableNode, defers container checks to
 * BaseItem and offers no continuation. Any other mode wraps KindedVisitable(1), accepts every
 * element as a container and continues with the input's value. addLine and normalize leave the
 * item unchanged.
 */
package unnamed;

public final class DualModeItem extends BaseItem {
   public final int mode;
   public final Visitable delegate;

   @Override
   public final Visitable getNode() {
      switch (mode) {
         case 0:
            return ((KindedVisitable)delegate);
         default:
            return ((VisitableNode)delegate);
      }
   }

   @Override
   public boolean isContainer() {
      switch (mode) {
         case 0: return true;
         default:
            return super.isContainer();
      }
   }

   @Override
   public final RenderOutput tryContinue(RenderInput style) {
      switch (mode) {
         case 0:
            // The continuation result carries the input's value unchanged.
            return RenderOutput.of(style.value);
         default:
            return null;
      }
   }

   @Override
   public boolean canContain(Visitable element) {
       switch (mode) {
           case 0: return true;
           default:
               return super.canContain(element);
       }
   }

   @Override
   public void addLine(CharSequence content) {
       int currentMode = this.mode;
   }


   public DualModeItem(int i) {
      this.mode = i;

      switch (mode)  {
         case 1:
            this.delegate = new VisitableNode();
            break;
         default:
            this.delegate = new KindedVisitable(1);

      }
   }

   private final void normalize(CharSequence sequence) {
   }
}
