/*
 * Routes DataSetObserver notifications to one of several widgets, chosen by the kind code given at
 * construction, and casts target to the type that kind expects, so a target of the wrong type
 * throws ClassCastException when its case runs. Kinds 0 to 4 stand for a DispatchLambda, a Y0_2
 * adapter, a ViewPager, a TabLayout and a CommonNavigator, and any other kind is handled as a
 * ListPopupWindow on change.
 */
package ui.callbacks;

import app.database.DispatchLambda;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Y0_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import navigator.NavigatorCache;

public final class ActionDataObserver extends DataSetObserver {
   public final int kind;
   public final Object target;

   public ActionDataObserver(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   private final void refresh() {
   }

   @Override
   public final void onChanged() {
      switch(this.kind) {
      case 0:
         super.onChanged();
         ((DispatchLambda)this.target).invoke();
         return;
      case 1:
         Y0_2 adapter = (Y0_2)this.target;
         // The flag is set true here and false on invalidation, each time before the matching
         // notify call.
         adapter.a = true;
         adapter.notifyDataSetChanged();
         return;
      case 2:
         ((ViewPager)this.target).f();
         return;
      case 3:
         ((TabLayout)this.target).h();
         return;
      case 4:
         CommonNavigator navigator = (CommonNavigator)this.target;
         NavigatorCache cache = navigator.f;
         // The new total is read from navigator.e before the per-item state is cleared and a() is
         // called.
         cache.totalCount = navigator.e.a();
         cache.deselectedItems.clear();
         cache.leavedPercents.clear();
         navigator.a();
         return;
      default:
         ListPopupWindow popup = (ListPopupWindow)this.target;
         // A data change re-shows only a popup that is already showing.
         if (popup.B.isShowing()) {
            popup.show();
         }

         return;
      }
   }

   @Override
   public void onInvalidated() {
      switch(this.kind) {
      case 1:
         Y0_2 adapter = (Y0_2)this.target;
         adapter.a = false;
         adapter.notifyDataSetInvalidated();
         return;
      case 2:
         ((ViewPager)this.target).f();
         return;
      case 3:
         ((TabLayout)this.target).h();
         return;
      case 4:
         break;
      case 5:
         ((ListPopupWindow)this.target).dismiss();
         break;
      // Kind 0 and kinds above 5 go to the base handler.
      default:
         super.onInvalidated();
         return;
      }
   }
}
