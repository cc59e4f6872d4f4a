// Stand-in for the class the data-binding build generates in the app (not served by any registry
// here): the app's merged mapper, which starts from the app module's own mapper. The app's mapper
// is loaded by name, so that this file builds on its own.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final DataBinderMapperImpl INSTANCE = new DataBinderMapperImpl();

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName("com.lp.diary.time.lock.DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app's data-binding mapper can't be made", e);
        }
    }
}
