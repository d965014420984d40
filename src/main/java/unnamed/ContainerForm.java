/*
 * Switches the owning element's form: start sends a SET_FORM action carrying the first page, and
 * stop sends one carrying the second page. matches lets a later task for the same owner, compared
 * by reference, merge into this one when its second page has flags. It hands over that page, so
 * stop restores it instead.
 */
package unnamed;

final class ContainerForm implements Task {
   private final ReloadableElement owner;
   
   private final Page first;
   private Page second;

   public final String toString() {
      return
         "RContainerForm(" + this.first + ","
         + this.second + ")";
   }

   public ContainerForm(ReloadableElement container, Page first,
         Page second) {
      this.owner = container;
      this.first = first;
      this.second = second;
   }

   public final void start() {
      this.owner.handle(
            new Action(
               Opcodes.FORM,
               Opcodes.SET_FORM,
               this.first));
   }

   public final void stop() {
      this.owner.handle(
            new Action(
               Opcodes.FORM,
               Opcodes.SET_FORM,
               this.second));
   }

   public final boolean matches(Task task) {
      if ((task instanceof ContainerForm)
            && (((ContainerForm)task).owner == this.owner)) {
         if (((ContainerForm)task).second.hasFlags()) {
            this.second = ((ContainerForm)task).second;

            return true;
         }
      }

      return false;
   }
}
