/**
 * Checked exception with an optional message and no further state.
 */
public class NullSocketException
        extends Exception {

    public NullSocketException() {
        super();
    }

    public NullSocketException(String s) {
        super(s);
    }
}
