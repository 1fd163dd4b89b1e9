package app.util;

//Distinguishes system sources from non-system ones.
public enum EventSource {
    NonSystem(0),
    System(1);
    /**
     * Numeric code per source: NonSystem is 0 and System is 1.
     */
    private int pos;
    EventSource(int pos){
        this.pos =pos;
    }
}
