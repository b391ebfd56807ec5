package app.data;

/** What changed in a data source. */
public class ChangeEvent {

    /** The whole content may have changed. */
    public static final ChangeEvent UPDATE = new ChangeEvent();

    /** One item at an index changed. */
    public static class ItemUpdate extends ChangeEvent {
        /**
         * The item at index after the change.
         */
        public final Object item;
        public final int index;

        public ItemUpdate(Object item, int index) {
            this.item = item;
            this.index = index;
        }
    }
}
