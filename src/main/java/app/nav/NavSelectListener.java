package app.nav;

import com.google.android.material.navigation.NavigationBarView;

/**
 * 导航项选中监听接口
 */
public interface NavSelectListener extends NavigationBarView.OnItemSelectedListener {
    
}
