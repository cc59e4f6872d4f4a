package app.nav;

import com.google.android.material.navigation.h_2;

/**
 * 导航项选中监听接口
 */
public interface NavSelectListener extends h_2 {
    
}
