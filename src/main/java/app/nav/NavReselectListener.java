package app.nav;

import com.google.android.material.navigation.NavigationBarView;

/**
 * 导航重复选中监听接口
 */
public interface NavReselectListener extends NavigationBarView.OnItemReselectedListener {
    
}
