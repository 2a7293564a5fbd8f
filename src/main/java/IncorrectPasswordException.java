/**
 * Checked exception signalling a wrong password, with an optional message.
 */
public class IncorrectPasswordException extends Exception {
   public IncorrectPasswordException() {
   }
   public IncorrectPasswordException(String text) {
      super(text);
   }
}
