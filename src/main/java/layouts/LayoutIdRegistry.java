package layouts;

import com.lp.diary.time.lock.R;

import java.util.HashMap;

/**
 * The app module's data-binding tag lookup: the root tag of each data-bound layout
 * ("layout/NAME_0") mapped to the layout's resource id.
 */
public final class LayoutIdRegistry {
    public static final HashMap<String, Integer> layoutIdLookup = new HashMap<>(6);

    static {
        layoutIdLookup.put("layout/activity_cloud_picker_0", R.layout.activity_cloud_picker);
        layoutIdLookup.put("layout/activity_diary_editor_0", R.layout.activity_diary_editor);
        layoutIdLookup.put("layout/activity_diary_preview_0", R.layout.activity_diary_preview);
        layoutIdLookup.put("layout/activity_home_0", R.layout.activity_home);
        layoutIdLookup.put("layout/activity_tag_manager_0", R.layout.activity_tag_manager);
        layoutIdLookup.put("layout/activity_tag_switcher_0", R.layout.activity_tag_switcher);
    }

    private LayoutIdRegistry() {
    }
}
