/**
 * Checked exception signalling a wrong user name, with an optional message.
 */
public class IncorrectUserNameException extends Exception {
   public IncorrectUserNameException() {
   }

   public IncorrectUserNameException(String text) {
      super(text);
   }
}
