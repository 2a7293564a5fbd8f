public class NullSocketException
        extends java.lang.Exception {

    public NullSocketException() {
        super();
    }

    public NullSocketException(java.lang.String s) {
        super(s);
    }
}
