/*
 * Maps inflated layout roots to generated binding classes. b looks the layout id up in layoutIdMap
 * to get a binding type from 1 to 6, checks the root view's tag against the tag that layout
 * expects, then builds the matching binding. getLayoutId goes the other way, from a tag string to
 * a layout id through LayoutIdRegistry. collectDependencies lists the mappers of other libraries
 * so their layouts can be resolved too.
 */
package com.lp.diary.time.lock;

import layouts.LayoutIdRegistry;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.databinding.ButtonToolbarBinding;
import app.databinding.EditorBindingImpl;
import app.databinding.GuidePagerBindingImpl;
import app.databinding.HomeBindingImpl;
import app.databinding.TagSearchBindingImpl;
import app.databinding.TagSearchPanelBindingImpl;

import com.lp.common.uimodule.search.TagSearchListView;
import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.common.uimodule.viewpage.NoScrollViewPager;
import com.lp.diary.time.lock.feature.bottombar.HomePageBottomBar;
import com.lp.diary.time.lock.feature.panel.background.BgView;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
   /**
    * Keys are layout resource ids and values are binding type numbers 1 to 6 for the switch in b;
    * a key that is missing reads as 0.
    */
   public static final SparseIntArray layoutIdMap;

   // Maps layout resource ids to the binding types handled below.
   static {
      // The initial capacity of 6 fits the six entries put below, so the array does not have to
      // grow while it is filled.
      SparseIntArray map = new SparseIntArray(6);
      layoutIdMap = map;
      map.put(2131558434, 1);
      map.put(2131558437, 2);
      map.put(2131558438, 3);
      map.put(2131558444, 4);
      map.put(2131558463, 5);
      map.put(2131558464, 6);
   }

   /**
    * Returns a new list of five mappers, one per dependency library, on each call; the data
    * binding framework consults them for layouts this class does not list.
    */
   @Override
   public final List collectDependencies() {
      ArrayList dependencies = new ArrayList<>(5);
      dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      dependencies.add(new com.drake.brv.DataBinderMapperImpl());
      dependencies.add(new com.getkeepsafe.taptargetview.DataBinderMapperImpl());
      dependencies.add(new com.lp.diary.time.uimodule.DataBinderMapperImpl());
      dependencies.add(new com.ns.yc.yccustomtextlib.DataBinderMapperImpl());
      return dependencies;
   }

   /**
    * Returns null for layout ids that are not listed; for listed ids it either returns a new
    * binding or throws because of the view's tag.
    */
   @Override
   public final ViewDataBinding b(int layoutId, View view) {
      int bindingType = layoutIdMap.get(layoutId);
      // SparseIntArray.get yields 0 for an absent key, so this test filters out every unlisted id.
      // For example, an unknown id reads as 0 and falls through to the null return.
      if (bindingType > 0) {
         Object tag = view.getTag();
         // Every listed layout needs a tag to compare against, so a missing tag is a hard error
         // rather than a null return.
         if (tag == null) {
            throw new RuntimeException("view must have a tag");
         }

         switch (bindingType) {
         case 1:
            // Each case demands the exact tag string for its layout and puts the received tag in
            // the message, so a view whose tag names another layout is rejected with
            // IllegalArgumentException.
            if (!"layout/activity_cloud_picker_0".equals(tag)) {
               String message = "The tag for activity_cloud_picker is invalid. Received: " + tag;
               throw new IllegalArgumentException(message);
            }
            return new ButtonToolbarBinding(view);
         case 2:
            if (!"layout/activity_diary_editor_0".equals(tag)) {
               String message = "The tag for activity_diary_editor is invalid. Received: " + tag;
               throw new IllegalArgumentException(message);
            }
            return new EditorBindingImpl(view);
         case 3: {
            if (!"layout/activity_diary_preview_0".equals(tag)) {
               String message = "The tag for activity_diary_preview is invalid. Received: " + tag;
               throw new IllegalArgumentException(message);
            }
            // The array returned by i is read at fixed slot indexes 0 to 8, and each cast must
            // match the view at that slot, or a ClassCastException is thrown.
            Object[] views = ViewDataBinding.i(view, 9, GuidePagerBindingImpl.sViewsWithIds);
            ImageView firstImage = (ImageView) views[5];
            ImageView secondImage = (ImageView) views[6];
            ImageView thirdImage = (ImageView) views[7];
            ConstraintLayout topLayout = (ConstraintLayout) views[2];
            ConstraintLayout root = (ConstraintLayout) views[0];
            FrameLayout container = (FrameLayout) views[8];
            ViewPager2 pager = (ViewPager2) views[1];
            ConstraintLayout middleLayout = (ConstraintLayout) views[3];
            ConstraintLayout bottomLayout = (ConstraintLayout) views[4];
            GuidePagerBindingImpl binding = new GuidePagerBindingImpl(view, firstImage, secondImage, thirdImage, topLayout, root, pager, bottomLayout);
            // The dirty flags are first set to -1 (every bit set), then replaced by 2 while
            // holding the binding's monitor, and requestRebind is called only after that. The
            // synchronized write makes the final value visible to any thread that later locks the
            // binding.
            binding.mDirtyFlags = -1L;
            root.setTag(null);
            // Stores the binding on the inflated view under the key 2131362287, after clearing the
            // tag on the root found at slot 0.
            view.setTag(2131362287, binding);
            synchronized (binding) {
               binding.mDirtyFlags = 2L;
            }
            binding.requestRebind();
            return binding;
         }
         case 4: {
            if (!"layout/activity_home_0".equals(tag)) {
               String message = "The tag for activity_home is invalid. Received: " + tag;
               throw new IllegalArgumentException(message);
            }
            // Follows the same steps as the preview case with 8 slots, except that the final dirty
            // flag is 1 instead of 2.
            Object[] views = ViewDataBinding.i(view, 8, HomeBindingImpl.sViewsWithIds);
            FrameLayout overlayLayout = (FrameLayout) views[7];
            BgView bgView = (BgView) views[2];
            HomePageBottomBar bottomBar = (HomePageBottomBar) views[5];
            ConstraintLayout contentLayout = (ConstraintLayout) views[3];
            ConstraintLayout root = (ConstraintLayout) views[0];
            View backgroundView = (View) views[1];
            FrameLayout frameLayout = (FrameLayout) views[6];
            NoScrollViewPager pager = (NoScrollViewPager) views[4];
            HomeBindingImpl binding = new HomeBindingImpl(view, overlayLayout, bgView, bottomBar, contentLayout, root, backgroundView, frameLayout, pager);
            binding.mDirtyFlags = -1L;
            root.setTag(null);
            view.setTag(2131362287, binding);
            synchronized (binding) {
               binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
         }
         case 5: {
            if (!"layout/activity_tag_manager_0".equals(tag)) {
               String message = "The tag for activity_tag_manager is invalid. Received: " + tag;
               throw new IllegalArgumentException(message);
            }
            // Reads three slots: root at 0, top bar at 1 and list at 2. The tag switcher case
            // below reads the same slots for a different binding class.
            Object[] views = ViewDataBinding.i(view, 3, TagSearchBindingImpl.sViewsWithIds);
            ConstraintLayout root = (ConstraintLayout) views[0];
            TagSearchListView listView = (TagSearchListView) views[2];
            CommonCloseTopBar topBar = (CommonCloseTopBar) views[1];
            TagSearchBindingImpl binding = new TagSearchBindingImpl(view, root, listView, topBar);
            binding.mDirtyFlags = -1L;
            root.setTag(null);
            view.setTag(2131362287, binding);
            synchronized (binding) {
               binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
         }
         case 6: {
            if (!"layout/activity_tag_switcher_0".equals(tag)) {
               String message = "The tag for activity_tag_switcher is invalid. Received: " + tag;
               throw new IllegalArgumentException(message);
            }
            Object[] views = ViewDataBinding.i(view, 3, TagSearchPanelBindingImpl.sViewsWithIds);
            ConstraintLayout root = (ConstraintLayout) views[0];
            TagSearchListView listView = (TagSearchListView) views[2];
            CommonCloseTopBar topBar = (CommonCloseTopBar) views[1];
            TagSearchPanelBindingImpl binding = new TagSearchPanelBindingImpl(view, root, listView, topBar);
            binding.mDirtyFlags = -1L;
            root.setTag(null);
            view.setTag(2131362287, binding);
            synchronized (binding) {
               binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
         }
         default:
            break;
         }
      }

      // Reached only for unlisted layout ids, because every listed type either returns a binding
      // or throws.
      return null;
   }

   /**
    * Returns 0 both for a null tag and for a tag absent from LayoutIdRegistry.layoutIdLookup, so a
    * caller cannot tell these two cases apart.
    */
   @Override
   public final int getLayoutId(String tag) {
      if (tag == null) {
         return 0;
      }

      Integer layoutId = (Integer) LayoutIdRegistry.layoutIdLookup.get(tag);
      if (layoutId == null) {
         return 0;
      }

      // Unboxing here cannot throw, because the null check above has already returned.
      return layoutId;
   }
}
