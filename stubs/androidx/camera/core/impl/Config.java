// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves; a camera is a device, so this
// stand-in holds only what the app's code calls.
package androidx.camera.core.impl;

/** A set of use case or capture options, each read by its Option key. */
public interface Config {

    /** Whether the option is set. */
    boolean containsOption(Option<?> id);

    /** The option's value; IllegalArgumentException when it is not set. */
    <ValueT> ValueT retrieveOption(Option<ValueT> id);

    /** The key of one option: its name and the class of its value. */
    final class Option<T> {
        private final String mId;
        private final Class<?> mValueClass;

        private Option(String id, Class<?> valueClass) {
            mId = id;
            mValueClass = valueClass;
        }

        public static <T> Option<T> create(String id, Class<?> valueClass) {
            return new Option<>(id, valueClass);
        }

        public String getId() {
            return mId;
        }

        public Class<?> getValueClass() {
            return mValueClass;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Option && mId.equals(((Option<?>) o).mId)
                    && mValueClass.equals(((Option<?>) o).mValueClass);
        }

        @Override
        public int hashCode() {
            return mId.hashCode() * 1000003 ^ mValueClass.hashCode();
        }

        @Override
        public String toString() {
            return "Option{id=" + mId + ", valueClass=" + mValueClass + "}";
        }
    }

    /** How an option set with this priority may be overridden when configs are merged. */
    enum OptionPriority {
        ALWAYS_OVERRIDE,
        HIGH_PRIORITY_REQUIRED,
        REQUIRED,
        OPTIONAL
    }
}
