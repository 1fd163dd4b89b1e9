package app.util;

//Immutable wrapper around a string value.
public final class StringHolder {
    /**
     * The reference cannot be reassigned after construction.
     */
    public final String value;
    public StringHolder(String value){ this.value = value; }
}
